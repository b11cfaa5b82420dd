// Stand-in for the ESC/POS Bluetooth printer SDK's Font: the text font.
package printsettings;

public enum Font {
    SMALL
}
