// Stand-in for the ESC/POS Bluetooth printer SDK's CodePage: the character code page.
package printsettings;

public enum CodePage {
    SHIFT_JIS_CODE
}
