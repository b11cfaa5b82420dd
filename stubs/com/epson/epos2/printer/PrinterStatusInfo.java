// Stand-in for Epson ePOS2's PrinterStatusInfo: whether the printer is connected and online
// (Printer.TRUE or Printer.FALSE).
package com.epson.epos2.printer;

public class PrinterStatusInfo {

    private final int connection;
    private final int online;

    PrinterStatusInfo(int connection, int online) {
        this.connection = connection;
        this.online = online;
    }

    public int getConnection() {
        return connection;
    }

    public int getOnline() {
        return online;
    }
}
