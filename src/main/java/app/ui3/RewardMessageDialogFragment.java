/*
 * Shows a dialog that offers to send a loyalty reward message to one customer by SMS, email,
 * WhatsApp or LINE. The rewards and the customer travel in the fragment arguments and are read
 * back each time the dialog is built. One message text is built once and shared by all four
 * channels. The dialog can only be closed through its cancel button, which tells a host activity
 * that implements Listener.
 */
package app.ui3;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import app.ui.AlertDialogBuilder;
import app.ui2.MessageTemplate;
import app.util.AppPreferences;
import app.util.FormatUtil;
import app.util.MailSendTask;
import app.util.SystemUtil;

import au.com.alrirex.activity.admin.MailSettingActivity;
import au.com.alrirex.db.entity.Customer;
import au.com.alrirex.db.entity.LoyaltyReward;
import au.com.alrirex.util.widget.MessagingIconButton;

import java.util.ArrayList;
import java.util.List;

import net.alrirex.tapbiz.R;

/**
 * Instances should come from newInstance or newInstanceForList, because onCreateDialog requires
 * the arguments that these methods set.
 */
public class RewardMessageDialogFragment extends DialogFragment {
    /**
     * Read from the fragment arguments, so a dialog rebuilt after process death shows the same
     * customer and rewards.
     */
    List<LoyaltyReward> recipients;
    Customer customer;
    Listener listener;

    /**
     * Wraps a single reward in a list so that both entry points share the same argument layout.
     */
    public static RewardMessageDialogFragment newInstance(LoyaltyReward reward, Customer customer) {
        List<LoyaltyReward> list = new ArrayList<>();
        list.add(reward);
        return newInstanceForList(list, customer);
    }

    public static RewardMessageDialogFragment newInstanceForList(List<LoyaltyReward> rewards,
                                                                 Customer customer) {
        Bundle args = new Bundle();
        // Copies the rewards into an ArrayList so the bundle holds a serializable list that is not
        // shared with the caller.
        args.putSerializable("recipients", new ArrayList<>(rewards));
        args.putSerializable("customer", customer);
        RewardMessageDialogFragment f = new RewardMessageDialogFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener stays null when the host does not implement Listener, and cancel then does
        // nothing beyond closing.
        if(context instanceof Listener){
            listener = (Listener)context;
        }
    }

    public interface Listener {
        void cancel();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        recipients = (List<LoyaltyReward>) requireArguments().getSerializable("recipients");
        customer = (Customer) requireArguments().getSerializable("customer");
        AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.loyalty_reward_message_send, null);

        TextView senderCustomerName = view.findViewById(R.id.customer_name);
        senderCustomerName.setText(customer.getName());

        builder.setView(view);

        // Built once with the SMS reward template and captured by every button's click handler.
        final String message = MessageTemplate.buildLoyaltyMessage(recipients, customer,
                MessageTemplate.MessageType.SmsLoyaltyReward, getActivity());
        final Button smsButton = view.findViewById(R.id.smsSend);
        // SMS is offered only when the customer has a phone number. The number is stripped before
        // sending.
        boolean isSmsEnable = !FormatUtil.isEmpty(customer.getPhoneNumber());
        smsButton.setEnabled(isSmsEnable);
        smsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNumber = FormatUtil.stripPhoneNumber(customer.getPhoneNumber());
                SystemUtil.sendSmsWithResult(getActivity(),phoneNumber, message, true);
            }
        });

        Button emailButton = view.findViewById(R.id.emailSend);
        // Email needs an address that is both present and passes the format check.
        boolean isEmailEnable = !FormatUtil.isEmpty(customer.getEmail()) && FormatUtil.isValidEmail(customer.getEmail());
        emailButton.setEnabled(isEmailEnable);
        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // check if Gmail account is set
                String gmailAccount = AppPreferences.getGmailAccount();
                // Without a stored Gmail account, the mail settings screen opens and nothing is
                // sent. The user has to tap email again after setting an account.
                if (FormatUtil.isEmpty(gmailAccount)) {
                    Intent intent = new Intent(getActivity(), MailSettingActivity.class);
                    startActivity(intent);
                    Toast.makeText(getActivity(), R.string.msg_set_gmail_account, Toast.LENGTH_SHORT).show();
                } else {
                    // Only a host that implements MailSendTask.MailSentCallback (the payment screen) is told.
                    new MailSendTask(getActivity(), customer.getEmail(), message, "3",
                            getActivity() instanceof MailSendTask.MailSentCallback ? (MailSendTask.MailSentCallback) getActivity() : null).execute();
                }
            }
        });

        final MessagingIconButton btnWhatsapp = view.findViewById(R.id.whatsapp);
        final MessagingIconButton btnLine = view.findViewById(R.id.line);

        btnWhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVia(SystemUtil.ShareTarget.WHATSAPP, message);
            }
        });
        btnLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVia(SystemUtil.ShareTarget.LINE, message);
            }
        });

        // The button closes the dialog in every case, and the host is told only if it implements
        // Listener.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.cancel();
                        }
                    }
                }
        );
        builder.setTitle(R.string.reward_acquisition_message);

        builder.setCancelable(false);	// user cannot cancel without selecting choice
        // DialogFragment applies its own cancelable flag to the dialog it shows, so this is what
        // blocks back-press and outside-touch dismissal.
        setCancelable(false);

        return builder.create();
    }

    /**
     * Hands the same message to the system share helper for the chosen app.
     */
    private void sendVia(SystemUtil.ShareTarget target, String message){
        SystemUtil.shareVia(getActivity(), message, target);
    }
}
