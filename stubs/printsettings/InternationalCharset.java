// Stand-in for the ESC/POS Bluetooth printer SDK's InternationalCharset: the international character set.
package printsettings;

public enum InternationalCharset {
    JAPAN
}
