/*
 * Routes receipt printing and cash-drawer opening to one of two transports, chosen by
 * AppPreferences.getReceiptPrinterType(). The first is an Epson Printer that connectPrinter opens for each job.
 * The second is a DeviceConnection that connectDevice creates after the Bluetooth permission step.
 * Both paths first require a receipt printer target in AppPreferences, and printing also requires
 * receiptSalonName1 to be set. Each job connects, sends and then calls disconnectPrinter, which
 * also runs in onPause, so no connection is kept between jobs. Permission results are forwarded to
 * onBluetoothPermissionResult, which may then call connectDevice.
 */
package app.ui2

import android.widget.Toast
import au.com.alrirex.activity.BaseActivity
import au.com.alrirex.db.entity.Checkout
import com.epson.epos2.Epos2Exception
import com.epson.epos2.printer.Printer
import com.epson.epos2.printer.PrinterStatusInfo
import com.epson.epos2.printer.ReceiveListener
import app.util.FormatUtil
import app.util.LogUtil
import app.util.AppPreferences
import app.util.ReceiptBuilder
import printing.DeviceConnection
import devicecommand.PulseLevel
import net.alrirex.tapbiz.R

/**
 * Base Activity that handles the receipt printer connection, receipt printing and the cash drawer.
 * Subclasses can use this to perform common printer functions easily.
 */
abstract class PrinterActivity : BaseActivity(), ReceiveListener {

    // Epson printer
    open var printer: Printer? = null

    // connection used when the Epson printer type is not selected
    open var deviceConnection: DeviceConnection? = null

    open fun openCashDrawer() {
        // With no target saved, the user is asked to pick a printer and nothing is sent to any
        // device.
        if (FormatUtil.isEmpty(AppPreferences.getReceiptPrinterTarget())) {
            val msg = getString(R.string.msg_common_select, getString(R.string.printer))
            showError(msg)
        } else {
            if (isBluetoothMode) {
                // connectPrinter assigns printer before connecting, so the non-null assertions
                // below hold whenever it returns true.
                if (!connectPrinter()) return
                try {
                    printer!!.addPulse(Printer.DRAWER_2PIN, Printer.PULSE_100)
                    printer!!.sendData(Printer.PARAM_DEFAULT)
                } catch (e: Epos2Exception) {
                    val msg = String.format("%s : %s", getString(R.string.error), e.message)
                    showError(msg)
                    e.printStackTrace()
                }
                // The buffer is cleared even after a failed send, so the pulse command is not
                // carried into the next job on a reused Printer.
                printer!!.clearCommandBuffer()
                disconnectPrinter()
            } else {
                // This may connect at once or only ask for permissions; when it only asks,
                // deviceConnection is still null here and the drawer is not opened by this call.
                requestBluetoothPermissions()
                if (deviceConnection != null) {
                    deviceConnection!!.openDrawer(PulseLevel.TWO, 25, 250)
                    deviceConnection!!.close()
                }
            }
        }
    }

    /**
     * Builds and sends the full receipt for the checkout, with printCompany passed through to
     * ReceiptBuilder.renderReceiptFull.
     */
    open fun printPayment(payment: Checkout, printCompany: Boolean) {
        // Printing is refused with an error until receiptSalonName1 holds a value, before the
        // printer target is even checked.
        if (!isMandateRegistered) {
            showError(
                getString(
                    R.string.msg_mandate_register_common,
                    getString(R.string.template)
                )
            )
            return
        }
        if (FormatUtil.isEmpty(AppPreferences.getReceiptPrinterTarget())) {
            val msg = getString(R.string.msg_common_select, getString(R.string.printer))
            showError(msg)
        } else {
            // print to printer
            if (isBluetoothMode) {
                // When connectPrinter fails, nothing is printed and no error is shown here.
                if (connectPrinter()) printPaymentOnPrinter(payment, printCompany)
            } else {
                requestBluetoothPermissions()
                if (deviceConnection != null) printPaymentOnDevice(payment, printCompany)
            }
        }
    }

    // call back for receipt
    override fun onPtrReceive(printerObj: Printer, code: Int, status: PrinterStatusInfo, printJobId: String) {
        // noop
    }

    open fun printPaymentOnPrinter(payment: Checkout, printCompany: Boolean) {
        // The receipt is rendered as commands into the Printer's buffer, and sendData then pushes
        // them out in one step.
        val builder = ReceiptBuilder(printer)
        builder.renderReceiptFull(this, payment, false, printCompany, false)
        try {
            // A send failure is shown to the user; the buffer is still cleared and the printer
            // disconnected afterwards.
            printer!!.sendData(Printer.PARAM_DEFAULT)
        } catch (e: Epos2Exception) {
            val msg = String.format("%s : %s", getString(R.string.error), e.message)
            showError(msg)
            e.printStackTrace()
        }
        logPrinterStatus("before buffer")
        printer!!.clearCommandBuffer()
        logPrinterStatus("after clear buffer")
        disconnectPrinter()
    }

    /**
     * Rendering writes straight to deviceConnection, so only the closing step remains once
     * renderReceiptFull returns.
     */
    open fun printPaymentOnDevice(payment: Checkout, printCompany: Boolean) {
        val builder = ReceiptBuilder(deviceConnection)
        builder.renderReceiptFull(this, payment, false, printCompany, false)
        // With printer null, this closes deviceConnection and clears the field, so the next job
        // has to connect again.
        disconnectPrinter()
    }

    override fun onPause() {
        super.onPause()
        // Releases whichever transport is open when the activity leaves the foreground.
        disconnectPrinter()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Lets the Bluetooth helper react to request code 7 after the framework has handled the
        // result.
        onBluetoothPermissionResult(requestCode, grantResults)
    }

    open fun disconnectPrinter() {
        // Only one transport is released per call: deviceConnection is closed only when printer is
        // null.
        if (printer != null) {

            try {
                printer?.disconnect()
                // The reference is dropped only after disconnect succeeds; if disconnect throws,
                // printer keeps the old instance.
                printer = null
            } catch (e: Epos2Exception) {
                e.printStackTrace()
            }
        } else if (deviceConnection != null) {
            deviceConnection?.close()
            deviceConnection = null
        }
    }

    /**
     * Returns true when a new Printer, built from the saved model and language codes, has
     * connected to receiptPrinterTarget.
     */
    open fun connectPrinter(): Boolean {
        logPrinterStatus("before connect")
        // printer already connected: disconnect before opening it again
        if (printer?.status?.connection == 1) {
            disconnectPrinter()
        }
        try {
            printer = Printer(AppPreferences.getReceiptPrinterModelCode(), AppPreferences.getReceiptPrinterLanguageCode(), this)
            printer?.connect(AppPreferences.getReceiptPrinterTarget(), Printer.PARAM_DEFAULT)
        } catch (e: Epos2Exception) {
            // The listener is not registered on this path, and the unconnected instance is
            // dropped from the field.
            showErrorRes(R.string.msg_failed_to_connect_printer)
            e.printStackTrace()
            printer = null
            return false
        }
        printer?.setReceiveEventListener(this)
        LogUtil.logDebugFormat(logTag, "printer %s opened", AppPreferences.getReceiptPrinterTarget())
        return true
    }

    /**
     * Replaces any existing deviceConnection with a fresh one aimed at the saved printer target.
     */
    open fun connectDevice() {
        deviceConnection = DeviceConnection()

        val result = deviceConnection!!.connect(
            AppPreferences.getReceiptPrinterTarget()
        )
        // On failure the field is set back to null, which makes the null checks in openCashDrawer
        // and printPayment skip the device work.
        if (result !== DeviceConnection.RESULT_SUCCESS) {
            showErrorRes(R.string.msg_failed_to_connect_printer)
            deviceConnection = null
        }
    }

    private val isMandateRegistered: Boolean
        /*
	 * check if mandate is entered
	 */
        get() = !FormatUtil.isEmpty(AppPreferences.getReceiptSalonName1())

    /**
     * Logs the printer's connection and online status values, or null for both when no printer
     * exists.
     */
    private fun logPrinterStatus(label: String) {
        LogUtil.logDebugFormat(
            logTag,
            "#%s# printer connection : %d online :%d",
            label,
            printer?.status?.connection,
            printer?.status?.online
        )
    }

    /**
     * Decides which transport the print and drawer methods use.
     */
    open val isBluetoothMode: Boolean
        get() = AppPreferences.getReceiptPrinterType() == 0

    open fun showPermissionDenied() {
        Toast.makeText(this, getString(R.string.msg_need_permission_to_operate), Toast.LENGTH_SHORT)
            .show()
    }
}
