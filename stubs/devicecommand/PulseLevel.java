// Stand-in for the ESC/POS Bluetooth printer SDK's PulseLevel: the drawer-kick pulse level.
package devicecommand;

public enum PulseLevel {
    TWO
}
