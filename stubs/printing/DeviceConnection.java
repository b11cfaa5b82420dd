// Stand-in for the ESC/POS Bluetooth printer SDK's connection to a printer: no device is driven.
// connect takes the printer's address, and every command after it is written to the log
// (tag "DeviceConnection") as the printer would take it.
package printing;

import android.util.Log;

import devicecommand.PulseLevel;
import printsettings.Alignment;
import printsettings.CodePage;
import printsettings.CutMode;
import printsettings.Font;
import printsettings.InternationalCharset;
import printsettings.Language;
import printsettings.TextHeight;
import printsettings.TextWidth;

public class DeviceConnection {

    public static final int RESULT_SUCCESS = 0;

    private String target;

    /**
     * Always returns success without reaching any printer, whereas connecting to a real printer
     * that is off or out of range gives a failure code.
     */
    public int connect(String target) {
        this.target = target;
        return RESULT_SUCCESS;
    }

    public void close() {
        target = null;
    }

    private void command(String command) {
        Log.i("DeviceConnection", target + " " + command);
    }

    public void initialize() {
        command("initialize");
    }

    public void resetFormat() {
        command("resetFormat");
    }

    public void setTextSize(TextWidth width, TextHeight height) {
        command("textSize " + width + " " + height);
    }

    public void setLanguage(Language language) {
        command("language " + language);
    }

    public void enableMultiByteMode() {
        command("multiByteMode");
    }

    public void setCodePage(CodePage codePage) {
        command("codePage " + codePage);
    }

    public void setInternationalCharset(InternationalCharset charset) {
        command("internationalCharset " + charset);
    }

    public void setAlignment(Alignment alignment) {
        command("alignment " + alignment);
    }

    public void setFont(Font font) {
        command("font " + font);
    }

    public void addText(String text) {
        command("text " + text);
    }

    public void feedLines(int lines) {
        command("feedLines " + lines);
    }

    public void cut(CutMode mode) {
        command("cut " + mode);
    }

    public void openDrawer(PulseLevel pulse, int onTime, int offTime) {
        command("openDrawer " + pulse + " " + onTime + " " + offTime);
    }
}
