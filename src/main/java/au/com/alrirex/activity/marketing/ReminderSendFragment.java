/*
 * Drives the reminder screen: it lists bookings for a chosen date and stylist, lets the user tick
 * some and email them a reminder from a background task, and sets up the automatic reminder mode
 * (off, semi-auto, full-auto) with its send time, target day and SMS country. Full-auto mode also
 * ties in Firebase sign-in and Play Billing: a sign-in result can start the purchase flow, a
 * completed purchase is consumed, and then its credits are transferred and the balance is re-read
 * in background tasks started on the main thread. Settings live in AppPreferences, which the
 * listeners write as soon as a control changes. refreshBookingList rebuilds the adapter from the
 * date field and stylist spinner whenever either changes or the fragment resumes.
 */
package au.com.alrirex.activity.marketing;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.admin.MailSettingActivity;
import au.com.alrirex.activity.customer.CustomerInfoActivity;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.Customer;
import au.com.alrirex.util.AutoBookingReminderReceiver;
import au.com.alrirex.util.widget.StylistSpinner;

import app.db.mgr.BookingMgr;
import app.db.mgr.CustomerMgr;
import app.ui.AlertDialogBuilder;
import app.ui.DatePickerUtil;
import app.ui.ExpiryDialog;
import app.ui2.BaseFragment;
import app.ui2.MessageTemplate;
import app.util.AppPreferences;
import app.util.CreditService;
import app.util.LogUtil;
import app.util.FormatUtil;
import app.util.PackageUtil;
import app.util.MailSender;
import app.util.NetworkUtil;
import app.util.SystemUtil;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.common.collect.ImmutableList;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.ProductDetailsResponseListener;

import net.alrirex.tapbiz.R;

import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.mail.AuthenticationFailedException;

public class ReminderSendFragment extends BaseFragment
		implements DatePickerUtil.OnDatePickedListener, PurchasesUpdatedListener {

	private static final String TAG = "ReminderSendFragment";

	/**
	 * Request codes for the sign-in screen; onActivityResult treats both as sign-ins, but only
	 * RC_SIGN_IN goes on to start a purchase afterwards.
	 */
	private static final int RC_SIGN_IN = 112;
	private static final int RC_SIGN_OUT = 113;
	/**
	 * Product id to base SMS credits; getCreditsForSku credits only purchases whose product id
	 * appears here, and the billing query asks for that same single product.
	 */
	private static final Map<String, Integer> skuCredits = new HashMap<>();

	static {
		skuCredits.put("sms.300", 300);
	}

	/**
	 * Host activity, cast in onCreateView; its reminderDate seeds the date field.
	 */
	ReminderSendActivity activity;
	EditText dateEdit;
	StylistSpinner stylistSpinner;
	ListView bookingListView;
	MaterialButtonToggleGroup reminderTypeSegment;

	Button sendButton;
	/**
	 * Replaced together on every refreshBookingList; the adapter's checked positions index into
	 * bookingList, so both must come from the same refresh.
	 */
	ReminderSendListAdapter bookingAdapter;
	List<Booking> bookingList;

	LinearLayout sendTimeLayout;

	/**
	 * Id of the last accepted auto-reminder toggle; used to restore the selection when approval is
	 * cancelled and to skip the approval dialog once full-auto is already on.
	 */
	int reminderMode = R.id.reminder_off;
	MaterialButtonToggleGroup autoReminderTypeSegment;
	Spinner targetSpinner;
	EditText autoSendTimeEdit;
	CheckBox selectAllCheckBox;
	Button viewSmsHistoryButton;
	Button purchaseSmsCreditButton;
	TextView smsCreditView;
	Button refreshCreditButton;
	TextView firebaseAccountText;

	private BillingClient billingClient;

	/**
	 * Set by the product details query; launchPurchase builds its flow from it, and the purchase
	 * button stays disabled until then.
	 */
	ProductDetails skuDetails;
	/**
	 * Currency of the queried product's one-time offer; feeds the credit adjustment and the
	 * purchase button label.
	 */
	private String currencyCode;

	/**
	 * Requires at least one ticked booking and at least one reminder template body (SMS or email)
	 * before confirmConfirmSend's dialog is shown.
	 */
	View.OnClickListener sendClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (bookingAdapter.getCheckedPositions().size() == 0) {
				showMessageRes(R.string.not_selected);
				return;
			}
			if (FormatUtil.isEmpty(AppPreferences.getTemplateReminderSmsBody()) && FormatUtil.isEmpty(AppPreferences.getTemplateReminderEmailBody())) {
				showMessage(getString(R.string.msg_mandate_register_common, getString(R.string.template)));
				return;
			}
			confirmSend();
		}
	};

	/**
	 * Emails each checked booking off the UI thread; a result of 0 means mail authentication
	 * failed and the user is offered the mail settings screen, 1 means the loop ran to the end.
	 */
	private class SendRemindersTask extends AsyncTask<Void, Integer, Integer> {

		@Override
		protected void onPostExecute(Integer res) {
			reloadData();

			if (res == 0) {
				showConfirmDialog(R.string.msg_email_authentication_fail, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(activity, MailSettingActivity.class);
						startActivity(intent);
					}
				});
			} else {
				Toast.makeText(activity, R.string.msg_msg_sent, Toast.LENGTH_SHORT).show();
				refreshBookingList();
			}
			super.onPostExecute(res);
		}

		@Override
		protected void onPreExecute() {
			setSubtitle(getString(R.string.msg_sending));
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... params) {

			return sendReminders();
		}

		/**
		 * Walks the checked positions in order and skips customers without an email. After each
		 * successful send the booking gets a sent time and is saved, with its service menu list
		 * set to null before the update. An authentication failure ends the loop at once with 0,
		 * so later bookings are not tried; any other exception skips only that booking. Example:
		 * three ticked bookings where the second throws a network error leaves the first and third
		 * stamped, and the result is 1.
		 */
		private int sendReminders() {
			String from = AppPreferences.getGmailAccount();
			int i = 1;
			for (Integer index : bookingAdapter.getCheckedPositions()) {
				// The 1-based counter advances for every checked booking, including ones skipped
				// for lacking an email.
				publishProgress(i);
				Booking booking = bookingList.get(index);
				String toEmail = booking.getCustomer().getEmail();
				if (!FormatUtil.isEmpty(toEmail)) {
					try {
						MailSender ms = new MailSender(requireActivity());
						MessageTemplate messageActivity = (MessageTemplate) requireActivity();
						ms.sendMail(
								AppPreferences.getTemplateReminderSubject(),
								MessageTemplate.buildBookingMessage(booking, MessageTemplate.MessageType.OthersReminder, getActivity()),
								from,
								toEmail,
								AppPreferences.isReminderCcMyself() ? from : null);
						booking.setReminderSentDateTime(new Date());
						booking.setServiceMenuList(null);
						BookingMgr.updateBooking(booking);
					} catch (AuthenticationFailedException e) {
						e.printStackTrace();
						return 0;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				i++;
			}
			return 1;
		}
	}

	/**
	 * Consumes the purchase so the same product can be bought again. Only a consume result of 0
	 * leads to the credit transfer; any other code just re-reads the balance, so no credits are
	 * transferred for an unconsumed purchase.
	 */
	private void consumePurchase(String purchaseToken, String sku, String orderId, Integer credits) {
		ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
		billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
			@Override
			public void onConsumeResponse(BillingResult billingResult, String token) {
				final int responseCode = billingResult.getResponseCode();
				LogUtil.logDebugFormat(TAG, "onConsumeResponse : %d", responseCode);
				// The billing callback is moved onto the main thread because AsyncTask.execute
				// must be called there.
				getMainHandler().post(() -> onConsumeResult(responseCode, purchaseToken, sku, orderId, credits));
			}

			private void onConsumeResult(int responseCode, String purchaseToken, String sku, String orderId, Integer credits) {
				if (responseCode == 0) {
					new CreditPurchaseTask(purchaseToken, sku, orderId).execute(credits);
				} else {
					new RefreshCreditTask().execute();
				}
			}
		});
	}

	/**
	 * Linear lookup of the product id in skuCredits; returns null for a null or unknown id.
	 * Example: "sms.300" gives 300, or 300 - 100 = 200 when the currency is JPY or the SMS country
	 * is JP. currencyCode is set only once product details arrive, so before that only the country
	 * check can apply.
	 */
	private Integer getCreditsForSku(String purchasedSku) {
		if (purchasedSku == null) {
			return null;
		}
		LogUtil.logDebugFormat(TAG, "purchased sku : %s", purchasedSku);
		for (Map.Entry<String, Integer> entry : skuCredits.entrySet()) {
			LogUtil.logDebugFormat(TAG, "check against sku : %s", entry.getKey());
			if (entry.getKey().equals(purchasedSku)) {
				LogUtil.logDebugFormat(TAG, "find credit : %d", entry.getValue());
				Integer baseValue = entry.getValue();
				Integer credits;
				// Japanese currency or country gets 100 fewer credits
				if ("JPY".equals(currencyCode) || "JP".equals(AppPreferences.getSmsCountryCode())) {
					credits = baseValue - 100;
				} else {
					credits = baseValue;
				}
				return credits;
			}
		}
		return null;
	}

	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
		final int responseCode = billingResult.getResponseCode();
		LogUtil.logDebugFormat(TAG, "purchase updated : %d", responseCode);
		if (responseCode != 0 || purchases == null) {
			LogUtil.logDebugFormat(TAG, "purchase update : other error : %d", responseCode);
			return;
		}

		for (Purchase purchase : purchases) {
			handlePurchase(purchase);
		}
	}

	/**
	 * Transfers a consumed purchase's credits in the background, keyed by token, product id and
	 * order id, then refreshes the displayed balance; credits[0] is the count onConsumeResult
	 * passes to execute.
	 */
	private class CreditPurchaseTask extends AsyncTask<Integer, Void, Void> {

		String purchaseToken;
		String sku;
		String orderId;

		CreditPurchaseTask(String purchaseToken, String sku, String orderId) {
			this.purchaseToken = purchaseToken;
			this.sku = sku;
			this.orderId = orderId;
		}

		@Override
		protected void onPreExecute() {
			resetState();
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			reloadData();
			new RefreshCreditTask().execute();
		}

		@Override
		protected Void doInBackground(Integer... credits) {
			CreditService.transferCredit(credits[0], purchaseToken, sku, orderId);
			return null;
		}
	}

	/**
	 * Maps the checked toggle to a send type; anything other than SMS or email, including no
	 * selection, falls through to MESSAGING.
	 */
	private ReminderSendListAdapter.ReminderSendType getSelectedMethod() {
		if (reminderTypeSegment.getCheckedButtonId() == R.id.sms) {
			return ReminderSendListAdapter.ReminderSendType.SMS;
		} else if (reminderTypeSegment.getCheckedButtonId() == R.id.email) {
			return ReminderSendListAdapter.ReminderSendType.EMAIL;
		} else {
			return ReminderSendListAdapter.ReminderSendType.MESSAGING;
		}
	}

	@Override
	public void onDatePicked() {
		LogUtil.logDebug(TAG, "date set");
		refreshBookingList();
	}

	/**
	 * Only a purchase of a known product made for this app's package is consumed and credited, and
	 * the first product id decides the credits; anything else is logged and left unconsumed, and
	 * every other state only shows a message.
	 */
	private void handlePurchase(Purchase purchase) {

		// 1: purchased
		if (purchase.getPurchaseState() == 1) {
			LogUtil.logDebugFormat(TAG, "purchased : %s", purchase.getOriginalJson());
			LogUtil.logDebugFormat(TAG, "purchaseState : %d", purchase.getPurchaseState());
			Integer credits = getCreditsForSku(purchase.getProducts().get(0));
			if (credits != null && BaseApplication.packageName.equals(purchase.getPackageName())) {
				consumePurchase(purchase.getPurchaseToken(), purchase.getProducts().get(0), purchase.getOrderId(), credits);
			} else {
				LogUtil.logDebugFormat(TAG, "sku not found : %s or wrong package", purchase.getSkus().get(0), purchase.getPackageName());
			}
		} else {
			showMessage("Payment is currently in PENDING state");
		}
	}

	/**
	 * Opens the Play purchase screen for skuDetails; the outcome arrives in onPurchasesUpdated,
	 * and the code returned here is only logged. It is reached from the purchase button, which is
	 * enabled only after skuDetails is set, or after a sign-in started from that button.
	 */
	private void launchPurchase() {
		ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
				ImmutableList.of(
						BillingFlowParams.ProductDetailsParams.newBuilder()
								.setProductDetails(skuDetails)
								.build()
				);

		BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
				.setProductDetailsParamsList(productDetailsParamsList)
				.build();
		BillingResult billingResult = billingClient.launchBillingFlow(requireActivity(), billingFlowParams);
		LogUtil.logDebugFormat(TAG, "launchPurchase : %d", billingResult.getResponseCode());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RC_SIGN_IN || requestCode == RC_SIGN_OUT) {
			IdpResponse response = IdpResponse.fromResultIntent(data);
			if (resultCode == Activity.RESULT_OK) {
				// Sign in succeeded
				FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
				LogUtil.logDebugFormat(TAG, "%s %s", user.getEmail(), user.getDisplayName());
				AppPreferences.setFirebaseAccount(user.getEmail());
				AutoBookingReminderReceiver.scheduleAlarm(requireActivity().getApplicationContext());
				updateFirebaseAccount();
				if (requestCode == RC_SIGN_IN) {
					launchPurchase();
				}
			} else {
				// Sign in failed or canceled
				resetAutoReminder();
				updateFirebaseAccount();
				if (response != null && response.getError() != null) {
					showMessage(response.getError().getMessage());
				}
			}
		}
	}

	/**
	 * Disconnects full-auto: it clears the stored account, signs out of Firebase, shows zero
	 * credits and cancels the reminder alarm.
	 */
	private void resetAutoReminder() {
		AppPreferences.setFirebaseAccount(null);
		FirebaseAuth.getInstance().signOut();
		smsCreditView.setText(Integer.toString(0));
		AutoBookingReminderReceiver.cancelAlarm(requireActivity().getApplicationContext());
	}

	/**
	 * Opens the FirebaseUI email sign-in screen; resignInOnly selects RC_SIGN_OUT, so the result
	 * restores the account without launching a purchase.
	 */
	private void launchSignIn(boolean resignInOnly) {
		// Choose authentication providers
		List<AuthUI.IdpConfig> providers = Collections.singletonList(
				new AuthUI.IdpConfig.EmailBuilder()
						.build()
		);

		String link = PackageUtil.isTapPosOrTrial() ? "examplesalon" : getString(R.string.app_name).toLowerCase();
		Intent signInIntent = AuthUI.getInstance()
				.createSignInIntentBuilder()
				.setAvailableProviders(providers)
				.setLogo(R.drawable.logo_icon)
				.setTosAndPrivacyPolicyUrls("https://www." + link + ".example/privacy.php")
				.build();

		startActivityForResult(signInIntent, resignInOnly ? RC_SIGN_OUT : RC_SIGN_IN);
	}

	/**
	 * Checks the network, then requires a Gmail sender account and offers the mail settings screen
	 * if it is missing. Only then does it ask the user to confirm the number of bookings, and Yes
	 * starts SendRemindersTask.
	 */
	private void confirmSend() {
		if (NetworkUtil.checkNetworkAvailable(activity, true)) {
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
			List<Integer> checkedPositions = bookingAdapter.getCheckedPositions();
			new AlertDialogBuilder(activity).setTitle(activity.getString(R.string.send))
					.setMessage(activity.getString(R.string.msg_send_reminder, Integer.toString(checkedPositions.size())))
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							new SendRemindersTask().execute();
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.reminder_send, container, false);
		activity = (ReminderSendActivity) getActivity();

		selectAllCheckBox = rootView.findViewById(R.id.select_all);
		firebaseAccountText = rootView.findViewById(R.id.firebase_account);

		// date
		dateEdit = rootView.findViewById(R.id.date);
		// TYPE_NULL keeps the soft keyboard away, so the date changes only through the picker.
		dateEdit.setInputType(InputType.TYPE_NULL);
		Date date = activity.reminderDate;
		// With no date from the activity the field defaults to tomorrow; for example, opening the
		// screen on the 14th shows the 15th.
		if (date == null) {
			Calendar tomorrow = new GregorianCalendar();
			tomorrow.setTime(new Date());
			tomorrow.add(Calendar.DAY_OF_YEAR, 1);
			date = tomorrow.getTime();
		}
		dateEdit.setText(FormatUtil.formatDateOnly(date));
		DatePickerUtil.setupDatePickerWithListener(dateEdit, this);

		// stylist filter
		stylistSpinner = rootView.findViewById(R.id.stylist_spinner);
		stylistSpinner.addAllStylistOption();
		stylistSpinner.refreshWithSpecialItems();
		stylistSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				refreshBookingList();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		bookingListView = rootView.findViewById(R.id.bookingList);
		bookingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// navigate
				Intent intent = new Intent(activity, CustomerInfoActivity.class);
				Customer c = new Customer();
				c.setId(bookingList.get(pos).getCustomerId());
				c = CustomerMgr.searchDefault(c).get(0);
				intent.putExtra("customerEntity", c);
				startActivity(intent);
			}
		});

		// sending method
		reminderTypeSegment = rootView.findViewById(R.id.reminder_type_segment);
		LogUtil.logDebugFormat(TAG, "methodSegment : %b %d %d", reminderTypeSegment == null, AppPreferences.getLastReminderSendMethod(), reminderTypeSegment.getChildCount());
		// The last send method is restored by child index, not by id, and the listener below
		// stores the index the same way, so the stored value follows the order of the buttons in
		// the layout.
		reminderTypeSegment.check(reminderTypeSegment.getChildAt(AppPreferences.getLastReminderSendMethod()).getId());
		reminderTypeSegment.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
			@Override
			public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
				if (isChecked) {
					AppPreferences.setLastReminderSendMethod(group.indexOfChild(group.findViewById(checkedId)));
					refreshBookingList();
				}
			}
		});

		// button
		sendButton = rootView.findViewById(R.id.send);
		sendButton.setOnClickListener(sendClickListener);

		// The send button, and select-all through refreshBookingList, are shown only for email,
		// the only method this screen sends in bulk.
		sendButton.setVisibility(reminderTypeSegment.getCheckedButtonId() == R.id.email ? View.VISIBLE : View.INVISIBLE);
		selectAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				// Guards against a tick before the first list load, because bookingAdapter is
				// created only together with bookingList.
				if (bookingList == null) {
					return;
				}

				if (isChecked) {
					bookingAdapter.checkAll();
				} else {
					bookingAdapter.clearChecked();
				}
			}
		});
		viewSmsHistoryButton = rootView.findViewById(R.id.view_sms_history);
		autoReminderTypeSegment = rootView.findViewById(R.id.auto_reminder_type_segment);
		purchaseSmsCreditButton = rootView.findViewById(R.id.purchase_sms_credit);
		refreshCreditButton = rootView.findViewById(R.id.refresh_credit);
		sendTimeLayout = rootView.findViewById(R.id.send_time_layout);

		LinearLayout fullAutoLayout = rootView.findViewById(R.id.full_auto_layout);
		fullAutoLayout.setVisibility(View.GONE);

		sendTimeLayout.setVisibility(View.VISIBLE);
		// Stored modes 0, 1 and 2 map to the off, semi-auto and full-auto toggles; 0 hides the
		// send time row, and any other value leaves reminderMode at reminder_off.
		if (AppPreferences.getAutoReminderMode() == 0) {
			sendTimeLayout.setVisibility(View.GONE);
		} else if (AppPreferences.getAutoReminderMode() == 1) {
			reminderMode = R.id.reminder_semi_auto;
		} else if (AppPreferences.getAutoReminderMode() == 2) {
			reminderMode = R.id.reminder_full_auto;
			fullAutoLayout.setVisibility(View.VISIBLE);
			updateFirebaseAccount();
		}

		// The saved mode is checked before the listener is attached, so restoring it does not
		// rerun the listener's side effects.
		autoReminderTypeSegment.check(reminderMode);
		autoReminderTypeSegment.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
			@Override
			public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
				if (!isChecked) {
					return;
				}
				LogUtil.logDebugFormat(TAG, "on button checked %d", checkedId == R.id.reminder_full_auto ? 2 : checkedId == R.id.reminder_semi_auto ? 1 : 0);
				if (checkedId == R.id.reminder_full_auto || checkedId == R.id.reminder_semi_auto) {
					if (FormatUtil.isEmpty(AppPreferences.getTemplateReminderSmsBody()) && FormatUtil.isEmpty(AppPreferences.getTemplateReminderEmailBody())) {
						showMessage(getString(R.string.msg_mandate_register_common, getString(R.string.template)));
						if (!BaseApplication.tablet) {
							ViewPager vp = requireActivity().findViewById(R.id.reminder_send);
							if (vp != null) {
								vp.setCurrentItem(1, true);
							}
						}
						// Checking off re-enters this listener with reminder_off, which cancels
						// the alarm, clears the account and records off as the mode.
						autoReminderTypeSegment.check(R.id.reminder_off);
						return;
					}
				}

				if (checkedId == R.id.reminder_full_auto) {
					// check if prerequisite is fulfilled
					if (!AppPreferences.isDataCollectionApproved() && reminderMode != R.id.reminder_full_auto) {
						ExpiryDialog dialog = new ExpiryDialog(requireActivity());
						dialog.setCallback(new ExpiryDialog.PrerequisiteCallback() {
							@Override
							public void onApproved() {
								// toggle off and on again so this listener runs once more
								autoReminderTypeSegment.check(R.id.reminder_off);
								autoReminderTypeSegment.check(R.id.reminder_full_auto);
							}

							@Override
							public void onCancel() {
								// reminderMode still holds the previous mode, so checking it again
								// reruns this listener for that mode.
								autoReminderTypeSegment.check(reminderMode);
							}
						});
						dialog.show();
						return;
					}
					fullAutoLayout.setVisibility(View.VISIBLE);
				} else {
					fullAutoLayout.setVisibility(View.GONE);
				}
				// Stores 1 for semi-auto, 2 for full-auto and 0 for off, the same codes read when
				// the view is created.
				AppPreferences.setAutoReminderMode(checkedId == R.id.reminder_semi_auto ? 1 : checkedId == R.id.reminder_full_auto ? 2 : 0);
				sendTimeLayout.setVisibility(View.VISIBLE);
				if (checkedId == R.id.reminder_semi_auto) {
					AutoBookingReminderReceiver.scheduleAlarm(requireActivity().getApplicationContext());
				} else if (checkedId == R.id.reminder_full_auto) {
					updateFirebaseAccount();
					// In full-auto the alarm is scheduled only once a Firebase account is stored;
					// otherwise it waits for a successful sign-in, which schedules it in
					// onActivityResult.
					if (!FormatUtil.isEmpty(AppPreferences.getFirebaseAccount())) {
						AutoBookingReminderReceiver.scheduleAlarm(requireActivity().getApplicationContext());
					}
				} else {
					AutoBookingReminderReceiver.cancelAlarm(requireActivity().getApplicationContext());
					resetAutoReminder();
					sendTimeLayout.setVisibility(View.GONE);
				}

				// Recorded last, so the approval and cancel paths above still see the previous
				// mode.
				reminderMode = checkedId;
			}
		});

		autoSendTimeEdit = rootView.findViewById(R.id.reminder_auto_send_time);
		// Shared with the time picker listeners; it carries only the stored hour and minute, for
		// formatting the field.
		final Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, AppPreferences.getAutoReminderSendTime());
		calendar.set(Calendar.MINUTE, AppPreferences.getAutoReminderSendMinutes());
		autoSendTimeEdit.setText(FormatUtil.formatTime(calendar.getTime()));
		autoSendTimeEdit.setInputType(InputType.TYPE_NULL);
		// With no keyboard and no focus, a tap goes straight to the click listener that opens the
		// time picker.
		autoSendTimeEdit.setFocusable(false);

		autoSendTimeEdit.setOnClickListener(new TimePickerClickListener(this, calendar));

		viewSmsHistoryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Viewing history needs an account; without one, a re-sign-in runs that will not
				// start a purchase.
				if (FormatUtil.isEmpty(AppPreferences.getFirebaseAccount())) {
					launchSignIn(true);
				} else {
					Intent intent = new Intent();
					intent.setClass(requireActivity(), SmsHistoryActivity.class);
					startActivity(intent);
				}
			}
		});

		// Stays disabled until product details arrive and updateSmsButton enables it.
		purchaseSmsCreditButton.setEnabled(false);
		purchaseSmsCreditButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (FormatUtil.isEmpty(AppPreferences.getFirebaseAccount())) {
					launchSignIn(false);
				} else {
					launchPurchase();
				}
			}
		});

		smsCreditView = rootView.findViewById(R.id.sms_credit);
		// The balance is fetched when the view is created only in full-auto mode.
		if (AppPreferences.getAutoReminderMode() == 2) {
			new RefreshCreditTask().execute();
		}

		refreshCreditButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (FormatUtil.isEmpty(AppPreferences.getFirebaseAccount())) {
					launchSignIn(true);
					return;
				}
				// lookup unacknowledged purchase
				QueryPurchasesParams purchaseHistoryRequest = QueryPurchasesParams.newBuilder()
						.setProductType("inapp").build();
				billingClient.queryPurchasesAsync(purchaseHistoryRequest, new PurchasesResponseListener() {
					@Override
					public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchaseHistory) {
						boolean purchased = false;
						for (Purchase purchase : purchaseHistory) {
							handlePurchase(purchase);
							purchased = true;
						}
						if (!purchased) {
							// Posted to the main thread because RefreshCreditTask must be started
							// there.
							getMainHandler().post(this::refreshCredits);
						}
					}

					private void refreshCredits() {
						new RefreshCreditTask().execute();
					}
				});
			}
		});

		// target booking day of the auto reminder
		String[] targetEntries = new String[8];
		// Each index is the day offset: 0 is the same day, 1 the next day and 2 to 7 are that many
		// days later, so the stored offset is used directly as the selection.
		targetEntries[0] = getString(R.string.same_day);
		targetEntries[1] = getString(R.string.next_day);
		for (int i = 2; i <= 7; i++) {
			targetEntries[i] = getString(R.string.x_days_later, i);
		}
		targetSpinner = rootView.findViewById(R.id.target_spinner);
		ArrayAdapter<String> targetSpinnerAdapter = new ArrayAdapter<>(
				requireActivity(),
				R.layout.spinner_textview,
				targetEntries
		);
		targetSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		targetSpinner.setAdapter(targetSpinnerAdapter);
		// prev setting
		targetSpinner.setSelection(AppPreferences.getAutoReminderTargetBookingOffset());
		targetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// A changed target day reschedules the alarm in either auto mode.
				AppPreferences.setAutoReminderTargetBookingOffset(position);
				if (AppPreferences.getAutoReminderMode() == 2 || AppPreferences.getAutoReminderMode() == 1) {
					AutoBookingReminderReceiver.scheduleAlarm(requireActivity().getApplicationContext());
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// in-app billing
		billingClient = BillingClient.newBuilder(requireActivity())
				.setListener(this)
				.enablePendingPurchases()
				.build();
		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {

				int responseCode = billingResult.getResponseCode();
				// Only a successful setup (0) queries the product; otherwise the purchase button
				// stays disabled.
				if (responseCode == 0) {
					// Get sku info and show it on the purchase button
					List<QueryProductDetailsParams.Product> productList = ImmutableList.of(
							QueryProductDetailsParams.Product.newBuilder()
									.setProductId("sms.300")
									.setProductType("inapp")
									.build());
					QueryProductDetailsParams queryProductDetailsParams =
							QueryProductDetailsParams.newBuilder()
									.setProductList(productList)
									.build();
					billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
						@Override
						public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
							final int responseCode = billingResult.getResponseCode();
							// Skipped when the fragment is no longer attached, since the callback
							// can arrive after the screen is gone.
							if (list.size() > 0 && getActivity() != null && isAdded()) {
								LogUtil.logDebugFormat(TAG, "onSkuDetailsResponse : %d size:%d", responseCode, list.size());
								for (ProductDetails pd : list) {
									// currencyCode is set before the credit lookup so the JPY
									// adjustment applies to this product.
									currencyCode = Objects.requireNonNull(pd.getOneTimePurchaseOfferDetails()).getPriceCurrencyCode();
									Integer credits = getCreditsForSku(pd.getProductId());
									if (credits != null) {
										skuDetails = pd;
										final String sku = pd.getProductId();
										final String title = pd.getTitle();
										final String price = pd.getOneTimePurchaseOfferDetails().getFormattedPrice();
										double priceValue = pd.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
										NumberFormat fm = NumberFormat.getInstance();
										fm.setMaximumFractionDigits(2);
										fm.setMinimumFractionDigits(0);
										// price is in micros
										String creditPrice = fm.format(priceValue / 1000000.0 / credits);
										getMainHandler().post(() -> updateSmsButton(price, credits, creditPrice, sku, title));
									}

								}
							}
						}

						// Enables the purchase button and labels it with the price, the credit
						// count and the per-SMS price in the product's currency.
						private void updateSmsButton(String price, Integer credits, String creditPrice, String sku, String title) {
							purchaseSmsCreditButton.setEnabled(true);
							purchaseSmsCreditButton.setText(String.format("%s  %s / %s SMS  (%s %s/SMS)", getString(R.string.purchase), price, credits, currencyCode, creditPrice));
							LogUtil.logDebugFormat(TAG, "sku:%s price:%s title %s", sku, price, title);
						}
					});
				}
			}

			@Override
			public void onBillingServiceDisconnected() {
			}
		});

		// country code selection
		Spinner countryCodeSpinner = rootView.findViewById(R.id.country_code_spinner);
		ArrayAdapter<String> countryCodeSpinnerAdapter = new ArrayAdapter<>(
				requireActivity(),
				android.R.layout.simple_spinner_item,
				SystemUtil.getCountryCodeEntries()
		);
		countryCodeSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		countryCodeSpinner.setAdapter(countryCodeSpinnerAdapter);
		// prev setting
		countryCodeSpinner.setSelection(SystemUtil.indexOfCountry(AppPreferences.getSmsCountryCode()));
		countryCodeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				AppPreferences.setSmsCountryCode(SystemUtil.getCountryCodeAt(position));
				LogUtil.logDebugFormat(TAG, "code : %s index:%d", AppPreferences.getSmsCountryCode(), position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		rootView.findViewById(R.id.reminder_help).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectById(360018690054L);
			}
		});

		return rootView;
	}

	/**
	 * Shows the stored account and, when one is present, re-reads the balance; viewing history is
	 * enabled only while an account is stored.
	 */
	private void updateFirebaseAccount() {
		final boolean connected = !FormatUtil.isEmpty(AppPreferences.getFirebaseAccount());
		if (connected) {
			firebaseAccountText.setText(String.format("%s", AppPreferences.getFirebaseAccount()));
			new RefreshCreditTask().execute();
		} else {
			firebaseAccountText.setText(null);
		}
		viewSmsHistoryButton.setEnabled(connected);
	}

	/**
	 * Fetches the credit balance off the UI thread and shows it in smsCreditView.
	 */
	private class RefreshCreditTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPostExecute(Integer res) {
			smsCreditView.setText(Integer.toString(res));
			reloadData();
		}

		@Override
		protected void onPreExecute() {
			resetState();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			return CreditService.getBalance();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		reloadData();
	}

	@Override
	public void onResume() {
		// Rebuilds the list each time the screen resumes, re-reading bookings for the current date
		// and stylist.
		refreshBookingList();
		super.onResume();
	}

	/**
	 * Rebuilds the list from the date text and the selected stylist. A new adapter starts with
	 * nothing ticked, so select-all is unticked to match, and send is disabled for an empty list.
	 */
	private void refreshBookingList() {
		sendButton.setVisibility(reminderTypeSegment.getCheckedButtonId() == R.id.email ? ViewGroup.VISIBLE : ViewGroup.INVISIBLE);
		selectAllCheckBox.setVisibility(sendButton.getVisibility());

		// load booking list
		Date date = FormatUtil.parseDate(dateEdit.getText().toString());

		bookingList = BookingMgr.findByStylistAndDate(date, stylistSpinner.getSelectedItem());
		LogUtil.logDebug(TAG, "bookingList.size() : " + bookingList.size());

		bookingAdapter = new ReminderSendListAdapter(activity, bookingList, getSelectedMethod());
		bookingListView.setAdapter(bookingAdapter);
		sendButton.setEnabled(bookingList.size() > 0);
		selectAllCheckBox.setChecked(false);
	}

	/**
	 * Creates a new Handler bound to the main looper on each call; it is used to move billing
	 * callbacks onto the UI thread.
	 */
	private Handler getMainHandler() {
		return new Handler(Looper.getMainLooper());
	}
}
