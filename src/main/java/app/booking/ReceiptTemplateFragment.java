/*
 * Edits the receipt header text saved in AppPreferences and lets the user try it on a demo
 * Checkout from ReceiptBuilder: printing, opening the cash drawer, email, SMS, and sharing to
 * WhatsApp or LINE. loadSettings fills the fields from preferences on creation and on reset, and
 * only the save button writes them back. Sending and sharing require a saved first salon name,
 * which is checked in preferences rather than in the field, so unsaved edits are not used. A
 * test-type toggle picks receipt or invoice output and enables printing only for receipts. The
 * host must be a ReceiptActivity that is also a PrinterActivity, or the casts fail.
 */
package app.booking;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import au.com.alrirex.activity.admin.MailSettingActivity;
import au.com.alrirex.activity.admin.ReceiptActivity;
import au.com.alrirex.db.entity.Checkout;

import com.google.android.material.button.MaterialButtonToggleGroup;

import app.ui2.BaseFragment;
import app.ui2.PrinterActivity;
import app.util.AppPreferences;
import app.util.FormatUtil;
import app.util.LogUtil;
import app.util.MailSendTask;
import app.util.NetworkUtil;
import app.util.ReceiptBuilder;
import app.util.SystemUtil;

import net.alrirex.tapbiz.R;

public class ReceiptTemplateFragment extends BaseFragment {
  private EditText salonName1Field, salonName2Field, telField, businessNoField, paymentInfoField, emailField, phoneField;
  private MaterialButtonToggleGroup testTypeToggle;
  private Button receiptPrintButton;

  /**
   * Host activity, cast in onCreateView and used for strings, toasts and as the context for
   * rendering and sending.
   */
  ReceiptActivity activity;

  private final View.OnClickListener printClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Prints a demo checkout through the host PrinterActivity; the button is enabled only while
      // the receipt test type is checked.
      Checkout checkout = ReceiptBuilder.createDemoReceipt(getActivity());
      ((PrinterActivity) requireActivity()).printPayment(checkout, false);
    }
  };

  private final View.OnClickListener saveClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Salon name 1 is mandatory because isTemplateRegistered treats its saved value as the sign
      // that a template exists; the other fields may be saved empty.
      if (FormatUtil.isEmptyEditText(salonName1Field)) {
        showMessage(activity.getString(R.string.msg_mandate_common, activity.getString(R.string.salon_name) + " 1"));
        return;
      }

      AppPreferences.setReceiptSalonName1(salonName1Field.getText().toString());
      AppPreferences.setReceiptSalonName2(salonName2Field.getText().toString());
      AppPreferences.setReceiptTelNo(telField.getText().toString());
      AppPreferences.setReceiptOtherInfo(businessNoField.getText().toString());
      AppPreferences.setInvoicePaymentInfo(paymentInfoField.getText().toString());
      Toast.makeText(activity, R.string.msg_saved, Toast.LENGTH_SHORT).show();
    }
  };

  private final View.OnClickListener smsClickListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      // The number is stored as the last test number before sending, so it reappears the next time
      // the screen opens.
      if (FormatUtil.isEmptyEditText(phoneField)) {
        showMessage(getString(R.string.msg_mandate_common, getString(R.string.tel_no)));
        return;
      }

      AppPreferences.setLastReminderTestTel(phoneField.getText().toString());

      if (!isTemplateRegistered()) {
        showMessage(getString(R.string.msg_mandate_register_common, getString(R.string.template)));
        return;
      }

      sendSms();
    }
  };

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    rootView = inflater.inflate(R.layout.receipt_template, container, false);
    activity = (ReceiptActivity) getActivity();
    salonName1Field = (EditText) rootView.findViewById(R.id.salon_name_1);
    salonName2Field = (EditText) rootView.findViewById(R.id.salon_name_2);
    telField = (EditText) rootView.findViewById(R.id.tel);
    businessNoField = (EditText) rootView.findViewById(R.id.business_no);
    TextView paymentInfoLabel = (TextView) rootView.findViewById(R.id.payment_info_label);
    // The label shows the payment info title with the invoice title in brackets on a second line.
    paymentInfoLabel.setText(String.format("%s\n(%s)", getString(R.string.payment_info), getString(R.string.invoice)));
    paymentInfoField = (EditText) rootView.findViewById(R.id.payment_info);

    emailField = (EditText) rootView.findViewById(R.id.email);
    // The test email and phone fields start from the last values used for testing, not from the
    // template.
    emailField.setText(AppPreferences.getLastReminderTestEmail());

    phoneField = (EditText) rootView.findViewById(R.id.phone);
    phoneField.setText(AppPreferences.getLastReminderTestTel());

    Button saveButton = (Button) rootView.findViewById(R.id.button_save);
    saveButton.setOnClickListener(saveClickListener);

    View resetButton = rootView.findViewById(R.id.button_reset);
    resetButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Discards unsaved edits by reloading the stored values.
        loadSettings();
      }
    });

    rootView.findViewById(R.id.send_email).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (FormatUtil.isEmptyEditText(emailField)) {
          showMessage(getString(R.string.msg_mandate_common, getString(R.string.email)));
          return;
        }

        // Stored before the later checks, so the address is remembered even when sending stops at
        // one of them.
        AppPreferences.setLastReminderTestEmail(emailField.getText().toString());

        if (!isTemplateRegistered()) {
          showMessage(getString(R.string.msg_mandate_register_common, getString(R.string.template)));
          return;
        }

        // An empty Gmail account stops sending and instead offers to open MailSettingActivity.
        if (FormatUtil.isEmpty(AppPreferences.getGmailAccount())) {
          showConfirmDialog(R.string.msg_set_gmail_account, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
              Intent intent = new Intent(activity, MailSettingActivity.class);
              startActivity(intent);
            }
          });
          return;
        }

        // send test email
        Checkout checkout = ReceiptBuilder.createDemoReceipt(activity);
        // The receipt type mails a simple rendered receipt, and only when the network check
        // passes. Any other type goes through ReceiptBuilder.sendReceiptByEmail.
        if (testTypeToggle.getCheckedButtonId() == R.id.test_receipt) {
          if (NetworkUtil.checkNetworkAvailable(activity, true)) {
            String receipt = new ReceiptBuilder().renderSimpleReceipt(activity, checkout);
            LogUtil.logDebug("ReceiptTemplateFragment", "receipt : " + receipt);

            new MailSendTask(activity, emailField.getText().toString(), receipt, "1").execute();
          }
        } else {
          ReceiptBuilder.sendReceiptByEmail(requireActivity(), checkout, emailField.getText().toString(), true, false);
        }
      }
    });

    receiptPrintButton = (Button) rootView.findViewById(R.id.button_receipt_print);
    receiptPrintButton.setOnClickListener(printClickListener);

    Button smsButton = (Button) rootView.findViewById(R.id.smsSend);
    smsButton.setOnClickListener(smsClickListener);

    Button whatsAppButton = (Button) rootView.findViewById(R.id.whatsapp);
    whatsAppButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        shareReceipt(SystemUtil.ShareTarget.WHATSAPP);
      }
    });

    Button lineButton = (Button) rootView.findViewById(R.id.line);
    lineButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        shareReceipt(SystemUtil.ShareTarget.LINE);
      }
    });

    testTypeToggle = (MaterialButtonToggleGroup) rootView.findViewById(R.id.test_type_segment);
    testTypeToggle.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {

      @Override
      public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
        if (!isChecked) {
          return;
        }

        boolean isReceipt = checkedId == R.id.test_receipt;
        // Printing is available only for the receipt test type. The unchecked event is ignored so
        // the state follows the newly checked button.
        receiptPrintButton.setEnabled(isReceipt);
      }
    });

    View drawerButton = rootView.findViewById(R.id.button_drawer_open);
    drawerButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        ((PrinterActivity) requireActivity()).openCashDrawer();
      }
    });

    // load
    loadSettings();

    return rootView;
  }

  /**
   * Fills the template fields from preferences, both on creation and on reset.
   */
  private void loadSettings() {
    salonName1Field.setText(AppPreferences.getReceiptSalonName1());
    salonName2Field.setText(AppPreferences.getReceiptSalonName2());
    telField.setText(AppPreferences.getReceiptTelNo());
    businessNoField.setText(AppPreferences.getReceiptOtherInfo());
    paymentInfoField.setText(AppPreferences.getInvoicePaymentInfo());
  }

  /**
   * Needs a saved template, then renders the demo checkout as a receipt or invoice according to
   * the toggle and hands the text to the chosen app.
   */
  private void shareReceipt(SystemUtil.ShareTarget target) {
    if (!isTemplateRegistered()) {
      showMessage(getString(R.string.msg_mandate_register_common, getString(R.string.template)));
      return;
    }

    // Renders an invoice only when the invoice button is checked; otherwise a receipt is rendered.
    boolean isInvoice = testTypeToggle.getCheckedButtonId() == R.id.test_invoice;
    Checkout checkout = ReceiptBuilder.createDemoReceipt(activity);
    String receipt = (new ReceiptBuilder()).renderReceipt(activity, checkout, isInvoice, false);
    SystemUtil.shareVia(getActivity(), receipt, target);
  }

  private void sendSms() {
    boolean isInvoice = testTypeToggle.getCheckedButtonId() == R.id.test_invoice;
    // The number is stripped by FormatUtil before sending, and the message is the same receipt or
    // invoice text that sharing produces.
    String tel = FormatUtil.stripPhoneNumber(phoneField.getText().toString());
    String msg = (new ReceiptBuilder()).renderReceipt(getActivity(), ReceiptBuilder.createDemoReceipt(getActivity()), isInvoice, false);
    LogUtil.logDebug("ReceiptTemplateFragment", msg);
    SystemUtil.sendSms(getActivity(), tel, msg);
  }

  /**
   * The template counts as registered when the saved first salon name is non-empty, whatever the
   * field currently shows.
   */
  private boolean isTemplateRegistered() {
    // at least the first salon name has a value
    return !FormatUtil.isEmpty(AppPreferences.getReceiptSalonName1());
  }

  @Override
  public void onResume() {
    super.onResume();
  }
}
