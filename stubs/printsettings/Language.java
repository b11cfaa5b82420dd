// Stand-in for the ESC/POS Bluetooth printer SDK's Language: the printer's language.
package printsettings;

public enum Language {
    JAPANESE
}
