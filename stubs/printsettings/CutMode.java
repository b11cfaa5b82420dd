// Stand-in for the ESC/POS Bluetooth printer SDK's CutMode: the paper cut mode.
package printsettings;

public enum CutMode {
    PARTIAL
}
