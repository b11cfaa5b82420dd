// Stand-in for the ESC/POS Bluetooth printer SDK's TextWidth: the text width multiplier.
package printsettings;

public enum TextWidth {
    X1, X2
}
