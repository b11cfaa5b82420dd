// Stand-in for the ESC/POS Bluetooth printer SDK's TextHeight: the text height multiplier.
package printsettings;

public enum TextHeight {
    X1, X2
}
