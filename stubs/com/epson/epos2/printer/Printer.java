// Stand-in for Epson ePOS2's Printer: no device is driven. It records the commands it takes in its
// command buffer; sendData writes the buffered commands to the log (tag "Printer"), reports the job
// to the receive listener, and leaves the buffer to clearCommandBuffer, as the SDK does.
package com.epson.epos2.printer;

import android.content.Context;
import android.util.Log;

import com.epson.epos2.Epos2Exception;

import java.util.ArrayList;
import java.util.List;

public class Printer {

    public static final int FALSE = 0;
    public static final int TRUE = 1;
    public static final int PARAM_DEFAULT = -2;
    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_RIGHT = 2;
    public static final int FONT_A = 0;
    public static final int FONT_B = 1;
    public static final int COLOR_1 = 1;
    public static final int CUT_FEED = 1;
    public static final int DRAWER_2PIN = 0;
    public static final int PULSE_100 = 0;

    private final List<String> commands = new ArrayList<>();
    private String target;
    private ReceiveListener listener;

    public Printer(int series, int lang, Context context) throws Epos2Exception {
    }

    /**
     * No device is contacted, the timeout is ignored and any target succeeds. The ePOS2 SDK
     * connects to the printer and throws Epos2Exception when it cannot.
     */
    public void connect(String target, int timeout) throws Epos2Exception {
        this.target = target;
    }

    public void disconnect() throws Epos2Exception {
        target = null;
    }

    public PrinterStatusInfo getStatus() {
        int connected = target != null ? TRUE : FALSE;
        return new PrinterStatusInfo(connected, connected);
    }

    public void setReceiveEventListener(ReceiveListener listener) {
        this.listener = listener;
    }

    /**
     * Only logs the buffered commands, then calls the listener at once on the caller's thread with
     * code 0 and an empty job id. The SDK sends the commands to the printer and reports the result
     * later.
     */
    public void sendData(int timeout) throws Epos2Exception {
        for (String command : commands) {
            Log.i("Printer", target + " " + command);
        }
        if (listener != null) {
            listener.onPtrReceive(this, 0, getStatus(), "");
        }
    }

    public void clearCommandBuffer() {
        commands.clear();
    }

    public void addText(String data) throws Epos2Exception {
        commands.add("text " + data);
    }

    public void addTextAlign(int align) throws Epos2Exception {
        commands.add("textAlign " + align);
    }

    public void addTextFont(int font) throws Epos2Exception {
        commands.add("textFont " + font);
    }

    public void addTextLang(int lang) throws Epos2Exception {
        commands.add("textLang " + lang);
    }

    public void addTextSize(int width, int height) throws Epos2Exception {
        commands.add("textSize " + width + " " + height);
    }

    public void addTextStyle(int reverse, int underline, int bold, int color) throws Epos2Exception {
        commands.add("textStyle " + reverse + " " + underline + " " + bold + " " + color);
    }

    public void addFeedUnit(int unit) throws Epos2Exception {
        commands.add("feedUnit " + unit);
    }

    public void addFeedLine(int line) throws Epos2Exception {
        commands.add("feedLine " + line);
    }

    public void addCut(int type) throws Epos2Exception {
        commands.add("cut " + type);
    }

    public void addPulse(int drawer, int time) throws Epos2Exception {
        commands.add("pulse " + drawer + " " + time);
    }
}
