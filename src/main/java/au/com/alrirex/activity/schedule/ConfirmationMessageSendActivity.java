/*
 * Sends a booking confirmation to the booking's customer by email, SMS, WhatsApp or LINE.
 * setupContent reads the booking and its date list from the intent and sizes the window. It then
 * fills the email and phone fields from the customer and wires the buttons, so it must run before
 * any click handler. Every send path builds its text with MessageTemplate from booking and
 * bookDates. Email uses the OthersConfirmation type, SMS uses SmsConfirmation, and the messenger
 * buttons use OthersConfirmation. SMS and completed email close the screen; messenger sharing
 * leaves it open.
 */
package au.com.alrirex.activity.schedule;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.activity.admin.ConfirmationMessageTemplateActivity;
import au.com.alrirex.activity.admin.MailSettingActivity;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.util.widget.MessagingIconButton;

import app.ui2.MessageTemplate;
import app.util.AppPreferences;
import app.util.LogUtil;
import app.util.FontAwesomeDrawable;
import app.util.FormatUtil;
import app.util.MailSendTask;
import app.util.SystemUtil;

import java.util.ArrayList;
import java.util.Date;

import net.alrirex.tapbiz.R;

/**
 * Send a booking confirmation message (email/sms/messenger)
 */
public class ConfirmationMessageSendActivity extends BaseActivity implements MailSendTask.MailSentCallback {
    private Booking booking;
    private EditText emailInput, phoneInput;
    /**
     * Built in setupContent from the "bookDateList" extra, with one Date per millisecond value.
     */
    private ArrayList<Date> bookDates;


    private View.OnClickListener emailSendListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no Gmail account saved, the user is sent to mail settings and the typed address
            // is kept; nothing is sent.
            if (FormatUtil.isEmpty(AppPreferences.getGmailAccount())) {
                // Gmail id not registered
                Intent intent = new Intent(ConfirmationMessageSendActivity.this, MailSettingActivity.class);
                startActivity(intent);
                Toast.makeText(ConfirmationMessageSendActivity.this, R.string.msg_set_gmail_account, Toast.LENGTH_SHORT).show();
            } else if (FormatUtil.isEmptyEditText(emailInput)) {
                // email not entered
                showError(getString(R.string.msg_mandate_common, getString(R.string.email)));
            } else {
                // entered
                if (!FormatUtil.isValidEmail(emailInput.getText().toString())) {
                    // invalid format
                    showError(getString(R.string.msg_not_valid_common, getString(R.string.email)));
                    // An invalid address only shows an error and leaves the screen open for
                    // correction.
                    return;
                }
                String addr = emailInput.getText().toString();
                String msg = MessageTemplate.buildMessage(booking, bookDates, MessageTemplate.MessageType.OthersConfirmation, ConfirmationMessageSendActivity.this);

                // This activity is passed as the MailSentCallback, so a completed send reaches
                // onMailSent, which closes the screen.
                MailSendTask mailSendTask = new MailSendTask(ConfirmationMessageSendActivity.this, addr, msg, "2", ConfirmationMessageSendActivity.this);
                mailSendTask.execute();
            }
        }
    };

    private View.OnClickListener smsSendListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (FormatUtil.isEmptyEditText(phoneInput)) {
                showError(getString(R.string.msg_mandate_common, getString(R.string.tel_no)));
            } else {
                sendSms();
            }
        }
    };

    private void sendViaMessenger(SystemUtil.ShareTarget target) {
        String msg = MessageTemplate.buildMessage(booking, bookDates, MessageTemplate.MessageType.OthersConfirmation, this);
        SystemUtil.shareVia(this, msg, target);
    }

    void sendSms() {
        // The typed number is stripped before sending, so the user can enter it with formatting.
        String number = FormatUtil.stripPhoneNumber(phoneInput.getText().toString());
        String msg = MessageTemplate.buildMessage(booking, bookDates, MessageTemplate.MessageType.SmsConfirmation, this);
        LogUtil.logDebug(logTag, msg);
        // send message.
        SystemUtil.sendSms(this, number, msg);
        // The screen closes right after the send is handed to SystemUtil, without waiting on any
        // outcome.
        finish();
    }

    @Override
    protected void onBeforeSetup() {
        setTitle(R.string.booking_confirmation);
    }

    @Override
    protected void setupContent() {

        setContentView(R.layout.booking_confirmation_send);

        // get data
        Intent intent = getIntent();
        booking = (Booking)intent.getSerializableExtra("booking");
        // get book dates
        long[] bookDateList = intent.getLongArrayExtra("bookDateList");
        bookDates = new ArrayList<Date>();
        // The "bookDateList" extra is required; a null array throws here. Each long is read as
        // epoch milliseconds.
        for (long date : bookDateList) {
            bookDates.add(new Date(date));
        }

        // A fixed 450 dp height is scaled to pixels, for example 900 px at density 2.0. On a phone
        // with screenWidth 1000 the width is 900.
        int height = (int)(450*BaseApplication.density);
        int width;
        if (BaseApplication.tablet) {
            // tablet
            if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                    == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                width = (int) (BaseApplication.screenWidth * 0.55);
            } else {
                width = (int) (BaseApplication.screenWidth * 0.65);
            }
        } else {
            width = (int)(BaseApplication.screenWidth * 0.9);
        }
        getWindow().setLayout(width, height);

        // email send button
        emailInput = (EditText)findViewById(R.id.email);
        // The booking must carry a customer; a null customer throws here and on the phone and
        // messenger setup below.
        emailInput.setText(booking.getCustomer().getEmail());

        phoneInput = (EditText)findViewById(R.id.phone);
        phoneInput.setText(booking.getCustomer().getPhoneNumber());

        findViewById(R.id.emailSend).setOnClickListener(emailSendListener);
        // sms send button
        findViewById(R.id.smsSend).setOnClickListener(smsSendListener);
        // cancel button
        Button canButton = (Button)findViewById(R.id.button_cancel);
        FontAwesomeDrawable.addIcon(canButton, "fa-times");
        canButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Do not send sms
                LogUtil.logDebug(logTag, "not send");
                finish();
            }
        });

        // Setup Whatsapp
        MessagingIconButton whatsappButton = (MessagingIconButton) findViewById(R.id.whatsapp);
        whatsappButton.setCustomer(booking.getCustomer());
        whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendViaMessenger(SystemUtil.ShareTarget.WHATSAPP);
            }
        });

        // Setup Line
        MessagingIconButton lineButton = (MessagingIconButton) findViewById(R.id.line);
        lineButton.setCustomer(booking.getCustomer());
        lineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendViaMessenger(SystemUtil.ShareTarget.LINE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // A result with request code 888 closes this screen; other request codes are ignored.
            case 888:
                finish();
                break;
            default:
                // Do nothing
        }
    }

    //create options menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        MenuItem item = menu.add(getString(R.string.template));
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                //start template activity
                Intent intent = new Intent(ConfirmationMessageSendActivity.this, ConfirmationMessageTemplateActivity.class);
                // The template editor opens on the SMS confirmation template, the type that
                // sendSms builds from.
                intent.putExtra("messageType", MessageTemplate.MessageType.SmsConfirmation);
                startActivity(intent);
                return true;
            }

        });
        // Returning true makes the added Template item show in the menu.
        return true;
    }

    @Override
    public void onMailSent() {
        // Called once the mail task reports success; a toast confirms it before the screen closes.
        Toast.makeText(this, R.string.msg_msg_sent, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    protected void onPause() {
        // Adds nothing beyond the superclass behaviour.
        super.onPause();
    }
}
