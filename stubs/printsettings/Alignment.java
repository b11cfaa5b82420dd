// Stand-in for the ESC/POS Bluetooth printer SDK's Alignment: text alignment.
package printsettings;

public enum Alignment {
    LEFT, CENTER, RIGHT
}
