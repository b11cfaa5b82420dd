/*
 * Edits the stored reminder, confirmation or loyalty-reward templates, chosen by the messageType
 * extra of the host activity's intent, and lets the user test-send a sample built from them. Every
 * change in the body editor and subject field is written straight into preferences, under a key
 * picked by the kind flags and, for the body, by the SMS/Others toggle. Changing the toggle
 * reloads that channel's body. Each send button runs validateInputs first, then builds a message
 * from demo data through MessageTemplate and passes it to SMS, a mail task or a share target.
 */
package app.messaging;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import au.com.alrirex.activity.admin.MailSettingActivity;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.BookingServiceMenu;
import au.com.alrirex.db.entity.Customer;
import au.com.alrirex.db.entity.LoyaltyReward;
import au.com.alrirex.db.entity.ServiceMenuMaster;
import au.com.alrirex.db.entity.WeeklySchedule;
import au.com.alrirex.util.widget.ImageEditText;

import com.google.android.material.button.MaterialButtonToggleGroup;

import app.ui2.BaseFragment;
import app.ui2.MessageTemplate;
import app.ui2.MessageTemplate.MessageType;
import app.util.AppPreferences;
import app.util.LogUtil;
import app.util.FormatUtil;
import app.util.PackageUtil;
import app.util.MailSendTask;
import app.util.NetworkUtil;
import app.util.SystemUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.alrirex.tapbiz.R;

public class MessageTemplateFragment extends BaseFragment {

    EditText telField;
    EditText emailField;
    TextView charCountView;
    ImageEditText bodyEditor;
    MaterialButtonToggleGroup templateTypeGroup;
    /**
     * Both flags are set once in onCreateView and then stay fixed; they test disjoint message
     * types, so at most one is true, and when both are false the fragment edits the reminder
     * templates. Confirmation is tested before loyalty reward wherever templates are read or
     * written.
     */
    boolean isConfirmation = false;
    boolean isLoyaltyReward = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A missing or unrecognised extra leaves both flags false, which selects the reminder
        // templates.
        MessageType messageType = (MessageType) getActivity().getIntent().getSerializableExtra("messageType");
        isConfirmation = messageType == MessageType.SmsConfirmation || messageType == MessageType.OthersConfirmation;
        isLoyaltyReward = messageType == MessageType.SmsLoyaltyReward || messageType == MessageType.OthersLoyaltyReward;

        LogUtil.logDebugFormat("MessageTemplateFragment", "isConfirmation ? %b isRLoyaltyReward %b", isConfirmation, isLoyaltyReward);
        rootView = inflater.inflate(R.layout.message_template, container, false);

        bodyEditor = (ImageEditText) rootView.findViewById(R.id.message_template_body);
        EditText subjectField = (EditText) rootView.findViewById(R.id.subject);
        emailField = (EditText) rootView.findViewById(R.id.email);
        telField = (EditText) rootView.findViewById(R.id.tel);
        charCountView = (TextView) rootView.findViewById(R.id.char_count);
        templateTypeGroup = (MaterialButtonToggleGroup) rootView.findViewById(R.id.template_type_segment);

        // restore saved info
        subjectField.setText(isConfirmation ? AppPreferences.getConfirmationMessageTitle()
                : isLoyaltyReward ? AppPreferences.getTemplateLoyaltyRewardTitle() : AppPreferences.getTemplateReminderSubject());
        emailField.setText(AppPreferences.getLastReminderTestEmail());
        telField.setText(AppPreferences.getLastReminderTestTel());
        // Loads the SMS body because SMS is the starting selection; the Others body is loaded only
        // when the toggle changes.
        bodyEditor.setTextFromHtml(isConfirmation ? AppPreferences.getTemplateConfirmationSmsBody()
                : isLoyaltyReward ? AppPreferences.getTemplateLoyaltyRewardSmsBody() : AppPreferences.getTemplateReminderSmsBody());
        updateCharCount();

        // sms is default
        subjectField.setVisibility(View.GONE);

        // Also fires when validateInputs clears focus before a send, so an object-replacement
        // character in the body is reported at send time too.
        bodyEditor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                LogUtil.logDebugFormat("MessageTemplateFragment", "focus change : %b", hasFocus);
                // conflict with OBJ
                if (FormatUtil.containsObjectReplacementChar(bodyEditor.getTextForPreference())) {
                    showMessage(String.format(Locale.getDefault(), getString(R.string.msg_not_valid_common), "[OBJ]"));
                }
            }
        });

        bodyEditor.addTextChangedListener(new TextWatcher() {

            // HTML snapshot of the body taken before each edit, used to undo an edit that brings
            // in an object-replacement character.
            String previousText;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText = HtmlCompat.toHtml(bodyEditor.getText(), HtmlCompat.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                LogUtil.logDebug("MessageTemplateFragment", "afterTextChanged");

                String templateBody = bodyEditor.getTextForPreference();
                // Contains OBJ, ignore this change
                if (FormatUtil.containsObjectReplacementChar(templateBody)) {
                    LogUtil.logDebugOrReport("MessageTemplateFragment",
                            String.format("isSMS : %b isConfirmation : %b isLoyalty :%b \n editing templateBody : %s \n stored template : %s",
                            isSmsTemplate(), isConfirmation, isLoyaltyReward, templateBody, AppPreferences.getTemplateReminderSmsBody()));
                    // set previous text
                    bodyEditor.setTextFromHtml(previousText);
                    return;
                }

                // save body
                if (isConfirmation) {
                    if (isSmsTemplate()) {
                        AppPreferences.putTemplateConfirmationSmsBody(templateBody);
                    } else {
                        AppPreferences.putTemplateConfirmationOthersBody(templateBody);
                    }
                } else if (isLoyaltyReward) {
                    if (isSmsTemplate()) {
                        AppPreferences.putTemplateLoyaltyRewardSmsBody(templateBody);
                        LogUtil.logDebug("MessageTemplateFragment", "loyalty template saved");
                    } else {
                        AppPreferences.putTemplateLoyaltyRewardEmailBody(templateBody);
                    }
                } else {
                    if (isSmsTemplate()) {
                        AppPreferences.putTemplateReminderSmsBody(templateBody);
                    } else {
                        AppPreferences.putTemplateReminderEmailBody(templateBody);
                    }
                }
                // Recounts after every saved edit, including under Others, where the count view is
                // hidden.
                updateCharCount();
            }
        });

        subjectField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Three title keys, one per kind; the subject is shared by both channels and is
                // visible only under Others.
                String title = subjectField.getText().toString();
                // save Title
                if (isConfirmation) {
                    AppPreferences.setConfirmationMessageTitle(title);
                } else if (isLoyaltyReward) {
                    AppPreferences.putTemplateLoyaltyRewardTitle(title);
                } else {
                    AppPreferences.putTemplateReminderSubject(title);
                }
            }
        });

        // setup button
        rootView.findViewById(R.id.send_sms)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Steps in order: templates must exist, a test number must be entered, the
                        // number is remembered for next time, then the SMS form of the message is
                        // sent.
                        if (!validateInputs()) return;
                        if (FormatUtil.isEmptyEditText(telField)) {
                            showMessage(getString(R.string.msg_mandate_common, getString(R.string.tel_no)));
                            return;
                        }

                        AppPreferences.setLastReminderTestTel(telField.getText().toString());
                        sendSms();
                    }
                });

        rootView.findViewById(R.id.send_email)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!validateInputs()) return;
                        if (FormatUtil.isEmptyEditText(emailField)) {
                            showMessage(getString(R.string.msg_mandate_common, getString(R.string.email)));
                            return;
                        }

                        // The address is remembered even if sending stops afterwards for a missing
                        // mail account or no network.
                        AppPreferences.setLastReminderTestEmail(emailField.getText().toString());
                        LogUtil.logDebug("MessageTemplateFragment", "gmail account : " + AppPreferences.getGmailAccount());
                        // Without a configured mail account the confirm dialog offers the mail
                        // settings screen and nothing is sent; the user has to press send again
                        // afterwards.
                        if (FormatUtil.isEmpty(AppPreferences.getGmailAccount())) {
                            showConfirmDialog(R.string.msg_set_gmail_account,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent i = new Intent(getActivity(), MailSettingActivity.class);
                                            startActivity(i);
                                        }
                                    });
                            return;
                        }

                        // check online
                        if (!NetworkUtil.checkNetworkAvailable(getActivity(), true)) return;

                        // Sends the full Others form of the message; the last argument is chosen
                        // by testing loyalty reward first, then confirmation, else "0".
                        MailSendTask task = new MailSendTask(getActivity(), emailField.getText().toString(),
                                buildMessage(false), isLoyaltyReward ? "3" : isConfirmation ? "2" : "0");
                        task.execute();
                    }
                });

        rootView.findViewById(R.id.whatsapp)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendViaChannel(SystemUtil.ShareTarget.WHATSAPP);
                    }
                });

        rootView.findViewById(R.id.line)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendViaChannel(SystemUtil.ShareTarget.LINE);
                    }
                });

        // SMS/Others segment
        templateTypeGroup.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                // When the selection moves, the toggle group also reports the button being
                // unchecked, so only the newly checked event is handled.
                if (!isChecked) return;

                LogUtil.logDebug("MessageTemplateFragment", "templateTypeGroupChange: ");
                if (checkedId == R.id.template_type_sms) {
                    subjectField.setVisibility(View.GONE);
                    // reload template and refresh char count
                    charCountView.setVisibility(View.VISIBLE);
                    // Loading the stored body makes the editor show this channel's own template,
                    // since edits are saved per channel.
                    bodyEditor.setTextFromHtml(isConfirmation ? AppPreferences.getTemplateConfirmationSmsBody()
                            : (isLoyaltyReward ? AppPreferences.getTemplateLoyaltyRewardSmsBody() : AppPreferences.getTemplateReminderSmsBody()));
                } else {
                    subjectField.setVisibility(View.VISIBLE);
                    updateCharCount();
                    charCountView.setVisibility(View.GONE);
                    // reload template
                    bodyEditor.setTextFromHtml(isConfirmation ? AppPreferences.getTemplateConfirmationOthersBody()
                            : (isLoyaltyReward ? AppPreferences.getTemplateLoyaltyRewardEmailBody() : AppPreferences.getTemplateReminderEmailBody()));
                }
            }
        });

        // add listener for place holder buttons
        rootView.findViewById(R.id.place_holder_customer).setOnClickListener(placeholderClickListener);
        Button dateHolder = (Button) rootView.findViewById(R.id.place_holder_date);
        dateHolder.setOnClickListener(placeholderClickListener);
        Button timeHolder = (Button) rootView.findViewById(R.id.place_holder_time);
        timeHolder.setOnClickListener(placeholderClickListener);
        Button serviceMenuHolder = (Button) rootView.findViewById(R.id.place_holder_service_menu);
        serviceMenuHolder.setOnClickListener(placeholderClickListener);
        Button stylistHolder = (Button) rootView.findViewById(R.id.place_holder_stylist);
        stylistHolder.setOnClickListener(placeholderClickListener);
        Button petHolder = (Button) rootView.findViewById(R.id.place_holder_pet);
        petHolder.setOnClickListener(placeholderClickListener);
        Button pointHolder = (Button) rootView.findViewById(R.id.place_holder_point);
        pointHolder.setOnClickListener(placeholderClickListener);
        Button rewardHolder = (Button) rootView.findViewById(R.id.place_holder_reward);
        rewardHolder.setOnClickListener(placeholderClickListener);

        // Loyalty messages are built without a booking, so the booking placeholders are hidden and
        // the date button is relabelled; reminders and confirmations hide the point and reward
        // buttons instead.
        if (isLoyaltyReward) {
            // remove booking related holder
            timeHolder.setVisibility(View.GONE);
            serviceMenuHolder.setVisibility(View.GONE);
            stylistHolder.setVisibility(View.GONE);
            petHolder.setVisibility(View.GONE);

            // change date holder naming
            dateHolder.setText(R.string.point_expiry);

        } else {
            // remove loyalty reward related holder
            pointHolder.setVisibility(View.GONE);
            rewardHolder.setVisibility(View.GONE);

            // pet - only for groom app
            petHolder.setVisibility(PackageUtil.isTapGroomApp() ? View.VISIBLE : View.INVISIBLE);
        }

        return rootView;
    }

    /**
     * Shared by all placeholder buttons; the clicked button's view id tells the editor which
     * placeholder to insert.
     */
    View.OnClickListener placeholderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            bodyEditor.insertPlaceholder(v.getId());
        }
    };

    /**
     * Builds an unsaved sample booking (id -1, starting now) with a demo customer, a stylist and
     * two service menus whose masters have ids 1 and 2, giving the booking placeholders sample
     * values.
     */
    private Booking createDemoBooking() {
        Booking booking = new Booking();
        booking.setId(-1);
        booking.setStartDateTime(new Date());
        Customer customer = new Customer();
        customer.setName(getString(R.string.demo_user_1));
        booking.setCustomer(customer);
        WeeklySchedule stylist = new WeeklySchedule();
        stylist.setName(getString(R.string.demo_stylist_1));
        booking.setStylist(stylist);
        booking.setCustomer(customer);

        List<BookingServiceMenu> demoServiceMenuList = new ArrayList<>();
        BookingServiceMenu serviceMenu1 = new BookingServiceMenu();
        serviceMenu1.setServiceMenuName(getString(R.string.demo_menu_1));
        ServiceMenuMaster masterEntity = new ServiceMenuMaster();
        masterEntity.setId(1);
        masterEntity.setMenu(serviceMenu1.getServiceMenuName());
        serviceMenu1.setServiceMenuMaster(masterEntity);
        demoServiceMenuList.add(serviceMenu1);

        BookingServiceMenu serviceMenu2 = new BookingServiceMenu();
        serviceMenu2.setServiceMenuName(getString(R.string.demo_menu_3));
        ServiceMenuMaster masterEntity2 = new ServiceMenuMaster();
        masterEntity2.setId(2);
        masterEntity2.setMenu(serviceMenu2.getServiceMenuName());
        serviceMenu2.setServiceMenuMaster(masterEntity2);
        demoServiceMenuList.add(serviceMenu2);

        booking.setServiceMenuList(demoServiceMenuList);
        return booking;
    }

    /**
     * One sample reward with a 10.0 discount rate and 20 points, acquired now.
     */
    private List<LoyaltyReward> createDemoLoyaltyRewards(){
        LoyaltyReward loyaltyReward = new LoyaltyReward();
        loyaltyReward.setDiscountRate(10.0);
        loyaltyReward.setAcquireDate(new Date());
        loyaltyReward.setPoint(20);

        List<LoyaltyReward> loyaltyRewardList = new ArrayList<>();
        loyaltyRewardList.add(loyaltyReward);

        return loyaltyRewardList;
    }

    /**
     * truncate true picks the SMS message type and false the Others type; sendSms passes true,
     * while email and sharing pass false. Loyalty messages use demo rewards plus only the demo
     * booking's customer, and the other kinds use the whole demo booking.
     */
    private String buildMessage(boolean truncate) {
        String msg;
        if (isLoyaltyReward) {
            msg = MessageTemplate.buildLoyaltyMessage(createDemoLoyaltyRewards(), createDemoBooking().getCustomer(),
                    truncate ? MessageType.SmsLoyaltyReward : MessageType.OthersLoyaltyReward, getActivity());
        } else {
            msg = MessageTemplate.buildBookingMessage(createDemoBooking(), isConfirmation ?
                    truncate ? MessageType.SmsConfirmation : MessageType.OthersConfirmation :
                    truncate ? MessageType.SmsReminder : MessageType.OthersReminder, getActivity());
        }
        LogUtil.logDebug("MessageTemplateFragment", msg);
        return msg;
    }

    private void sendViaChannel(SystemUtil.ShareTarget target) {
        if (!validateInputs()) return;
        // sharing : use full template
        SystemUtil.shareVia(getActivity(), buildMessage(false), target);
    }

    /**
     * If the stripped number is empty, nothing is sent and no message is shown, even though the
     * tel field passed its emptiness check.
     */
    void sendSms() {
        // tel
        String tel = FormatUtil.stripPhoneNumber(telField.getText().toString());
        if (!FormatUtil.isEmpty(tel)) {
            SystemUtil.sendSms(getActivity(), tel, buildMessage(true));

        }
    }

    /**
     * Clearing focus first fires the body's focus listener. A kind fails only when both its SMS
     * and Others bodies are empty, so a reminder with an empty SMS body but a stored email body
     * passes.
     */
    boolean validateInputs() {
        bodyEditor.clearFocus();
        if ((!isConfirmation && !isLoyaltyReward && FormatUtil.isEmpty(AppPreferences.getTemplateReminderSmsBody())
                && FormatUtil.isEmpty(AppPreferences.getTemplateReminderEmailBody()))
                || (isConfirmation && FormatUtil.isEmpty(AppPreferences.getTemplateConfirmationSmsBody())
                && FormatUtil.isEmpty(AppPreferences.getTemplateConfirmationOthersBody()))
                || (isLoyaltyReward && FormatUtil.isEmpty(AppPreferences.getTemplateLoyaltyRewardSmsBody())
                && FormatUtil.isEmpty(AppPreferences.getTemplateLoyaltyRewardEmailBody()))) {
            showMessage(getString(R.string.msg_mandate_register_common, getString(R.string.template)));
            return false;
        }
        return true;
    }

    /**
     * Image tags are removed so they add nothing to the length, the rest is turned from HTML into
     * plain text, and the per-SMS figure is 153 when that text passes the GSM charset check,
     * otherwise 70. Example: "Hi<img src=a.png>" becomes "Hi", shown as length 2, with 153 if "Hi"
     * passes the check.
     */
    void updateCharCount() {
        String body = bodyEditor.getTextForPreference();
        body = body.replaceAll("<img src=[^>]*>", "");  // ignore emoticon image count
        String fixedPart = Html.fromHtml(body).toString();
        boolean gsmCharset = FormatUtil.isGsmCharset(fixedPart);
        LogUtil.logDebugFormat("MessageTemplateFragment", "char count %d gsm:%b %s", fixedPart.length(), FormatUtil.isGsmCharset(fixedPart), fixedPart);
        String info = String.format("%s : %d  (1SMS = %d)",
                getString(R.string.fixed_part),
                fixedPart.length(),
                gsmCharset ? 153 : 70);
        charCountView.setText(info);
    }

    /**
     * Reflects the toggle at call time, so each save follows the channel currently selected.
     */
    boolean isSmsTemplate() {
        return templateTypeGroup.getCheckedButtonId() == R.id.template_type_sms;
    }
}
