// Stand-in for Epson ePOS2's ReceiveListener: told of the result of a job sent to the printer.
package com.epson.epos2.printer;

public interface ReceiveListener {
    void onPtrReceive(Printer printer, int code, PrinterStatusInfo status, String printJobId);
}
