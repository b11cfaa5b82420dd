package au.com.alrirex.activity.checkout;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import au.com.alrirex.db.entity.Checkout;
import au.com.alrirex.db.entity.Customer;

import app.db.mgr.CustomerMgr;
import app.ui2.PrinterActivity;
import app.util.AppPreferences;
import app.util.FormatUtil;
import app.util.ReceiptBuilder;
import app.util.SystemUtil;

import net.alrirex.tapbiz.R;

/**
 * Shows the receipt (or invoice) of the payment it is handed and prints it, mails it or sends it by
 * SMS. A refund ("payment.action.refund") is rendered and printed as a refund receipt. Email and
 * phone start from the paying customer's.
 */
public class ReceiptSendActivity extends PrinterActivity {

	private Checkout payment;
	private boolean refund;
	private boolean isInvoice;
	private String receiptText;

	private EditText emailField;
	private EditText phoneField;

	@Override
	protected void setupContent() {
		payment = (Checkout) getIntent().getSerializableExtra("payment");
		refund = getIntent().getBooleanExtra("payment.action.refund", false);
		isInvoice = payment.isInvoiceFlg();
		// checkout hands a sale over with the tax taken out of its items, as it shows them
		if (!refund) {
			payment.addTaxToSales();
		}

		setTitle(isInvoice ? R.string.invoice : R.string.receipt);
		setContentView(R.layout.receipt_send_activity);

		receiptText = new ReceiptBuilder().renderReceipt(this, payment, isInvoice, refund);
		((TextView) findViewById(R.id.receipt_text)).setText(receiptText);

		emailField = (EditText) findViewById(R.id.email);
		phoneField = (EditText) findViewById(R.id.phone);
		Customer customer = CustomerMgr.findById(payment.getCustomerId());
		if (customer != null) {
			emailField.setText(customer.getEmail());
			phoneField.setText(customer.getPhoneNumber());
		}

		View printButton = findViewById(R.id.button_receipt_print);
		// the printer renders receipts only
		printButton.setVisibility(isInvoice ? View.GONE : View.VISIBLE);
		printButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				printPayment(payment, refund);
			}
		});

		findViewById(R.id.send_email).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (FormatUtil.isEmptyEditText(emailField)) {
					showError(getString(R.string.msg_mandate_common, getString(R.string.email)));
					return;
				}
				if (FormatUtil.isEmpty(AppPreferences.getReceiptSalonName1())) {
					showError(getString(R.string.msg_mandate_register_common, getString(R.string.template)));
					return;
				}
				ReceiptBuilder.sendReceiptByEmail(ReceiptSendActivity.this, payment, emailField.getText().toString(), isInvoice, refund);
			}
		});

		findViewById(R.id.smsSend).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (FormatUtil.isEmptyEditText(phoneField)) {
					showError(getString(R.string.msg_mandate_common, getString(R.string.tel_no)));
					return;
				}
				SystemUtil.sendSms(ReceiptSendActivity.this, FormatUtil.stripPhoneNumber(phoneField.getText().toString()), receiptText);
			}
		});
	}
}
