/*
 * Static helpers for Android screens. They gate an action behind either a password dialog or a
 * biometric prompt, start share, dial and SMS intents, show a row of service icons with duplicates
 * removed, restyle a view tree by walking its tags, and attach a duration picker to a text field.
 * The icon size and the tag strings are class-wide state, filled when the class loads, and
 * showServiceIcons and applyViewStyling read them. Authentication results always reach the caller
 * through AuthCallback. Biometric events arrive on a background executor and are posted back to
 * the UI thread before the callback runs.
 */
package app.ui;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import androidx.biometric.BiometricPrompt;
import androidx.core.content.FileProvider;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.db.entity.ServiceMenuMaster;
import au.com.alrirex.util.widget.ServiceMenuIconView;

import app.util.AppConstants;
import app.util.EntityCache;
import app.util.FontAwesomeDrawable;
import app.util.FormatUtil;
import app.util.LogUtil;
import app.util.PackageUtil;
import app.util.AppPreferences;
import app.util.SystemUtil;

import java.io.File;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.alrirex.tapbiz.R;

public class WidgetUtil {

	/**
	 * Pixel size for every service icon. The static block sets it from a dp value multiplied by
	 * the screen density.
	 */
	private static int iconSize;

	/**
	 * These tags are filled in the static block from string resources. applyViewStyling compares
	 * view tags against them, so assigning a new value here changes which views get which
	 * typeface.
	 */
	public static String sectionTitleTag;
	public static String fieldTitleTag;
	public static String listHeaderTag;
	/**
	 * Resolved through the application context while the class loads, so BaseApplication must
	 * already have its context before WidgetUtil is first used.
	 */
	private static final String stylistTag = BaseApplication.getAppContext().getString(R.string.tag_layout_stylist);
	private static final String hideIfPosTag = BaseApplication.getAppContext().getString(R.string.tag_layout_hide_if_pos);
	/**
	 * One background thread receives all BiometricPrompt events, so results from successive
	 * prompts are delivered in order.
	 */
	private static final ExecutorService authExecutor = Executors.newSingleThreadExecutor();

	/**
	 * Picks a flow from the stored auth method. In single mode, a non-cancelable dialog compares
	 * the typed text with the admin password using exact, case-sensitive equality. In multi mode,
	 * the biometric prompt runs only when permission, hardware and enrolled fingerprints are all
	 * present. Any other mode succeeds at once without a prompt.
	 */
	public static void checkSecurity(final AuthCallback callback, final BaseActivity activity) {
		// compare local pin and user input,,,

		if(AppPreferences.getSecurityAuthMethod() == AppConstants.MODE_SINGLE) {
			AlertDialogBuilder builder = new AlertDialogBuilder(activity);
			LayoutInflater inflater =
					(LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View layout = inflater.inflate(R.layout.password_confirmation, null);
			builder.setTitle(R.string.confirmation);
			builder.setView(layout);
			builder.setPositiveButton(
					R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							EditText editText = layout.findViewById(R.id.password);
							final String password = editText.getText().toString();
							if (AppPreferences.getAdminPassword().equals(password)) {
								callback.onSuccess();
							} else {
								activity.showErrorRes(R.string.msg_password_wrong);
								callback.onFailure();
							}
						}
					});
			builder.setNegativeButton(
					R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							callback.onFailure();
							dialog.dismiss();
						}
					});
			// Back press and outside taps cannot close the dialog, so it closes only through OK or
			// Cancel, and each of those reports a result to the callback.
			builder.setCancelable(false);
			builder.create().show();
		} else if(AppPreferences.getSecurityAuthMethod() == AppConstants.MODE_MULTI) {

			// fingerprint check
			if (activity.checkSelfPermission(Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED) {
				FingerprintManager fingerprintManager = (FingerprintManager) activity.getSystemService(Context.FINGERPRINT_SERVICE);
				if (fingerprintManager != null && fingerprintManager.isHardwareDetected()) {
					// With no fingerprint enrolled, an error dialog offers to open settings and
					// the callback is not called on this path.
					if(!fingerprintManager.hasEnrolledFingerprints()) {
						String message = String.format(activity.getString(R.string.msg_request_setup), activity.getString(R.string.finger_print));
						activity.showErrorDialog(message, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Android P and later can open fingerprint enrollment directly;
								// older versions open the general security settings screen
								// instead.
								Intent intent = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) ? new Intent(Settings.ACTION_FINGERPRINT_ENROLL) : new Intent(Settings.ACTION_SECURITY_SETTINGS);
								activity.startActivity(intent);
							}
						});
					} else {
						// Callbacks run on authExecutor rather than the main thread, so each
						// result is wrapped in runOnUiThread before it reaches the caller, who is
						// likely to touch views.
						BiometricPrompt biometricPrompt = new BiometricPrompt(activity,
								authExecutor, new BiometricPrompt.AuthenticationCallback() {
							@Override
							public void onAuthenticationError(int errorCode, CharSequence errString) {
								super.onAuthenticationError(errorCode, errString);
								LogUtil.logDebugFormat("checkSecurity", "Authentication error %d %s", errorCode, errString);
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										callback.onFailure();
									}
								});
							}

							// A finger that is not recognised leaves the prompt open for another
							// try, so this is only logged. A cancel or a lockout arrives through
							// onAuthenticationError instead.
							@Override
							public void onAuthenticationFailed() {
								super.onAuthenticationFailed();
								LogUtil.logDebug("checkSecurity", "onAuthenticationFailed");
							}

							@Override
							public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
								super.onAuthenticationSucceeded(result);
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										callback.onSuccess();
									}
								});
							}
						});

						// BiometricPrompt.PromptInfo requires negative button text when device
						// credentials are not allowed. Pressing that button comes back as an
						// authentication error, which becomes onFailure.
						BiometricPrompt.PromptInfo promptInfo =
								new BiometricPrompt.PromptInfo.Builder()
										.setTitle(activity.getString(R.string.authenticate))
										.setNegativeButtonText(activity.getString(R.string.cancel))
										.build();

						biometricPrompt.authenticate(promptInfo);
					}
				} else { // no fingerprint - fall back to password
					// The device has no fingerprint hardware. The stored mode drops to single, so
					// the next checkSecurity call shows the password dialog instead.
					callback.onFailure();
					AppPreferences.setSecurityAuthMethod(AppConstants.MODE_SINGLE);
				}
			} else { // no permission
				// The same downgrade happens when USE_FINGERPRINT is not granted.
				callback.onFailure();
				AppPreferences.setSecurityAuthMethod(AppConstants.MODE_SINGLE);
			}
		} else {
			// No known mode is stored, so the action is allowed without any prompt.
			callback.onSuccess();
		}
	}

	/**
	 * Every capture goes to the same cache file, so each new capture replaces the last one.
	 * FileProvider.getUriForFile throws unless a provider with this authority covers the cache
	 * directory.
	 */
	public static Uri getCaptureUri() {
		File photo = new File(BaseApplication.getAppContext().getCacheDir(), "capture.jpg");
		return FileProvider.getUriForFile(BaseApplication.getAppContext(), BaseApplication.getAppContext().getString(R.string.package_name) + ".file.provider", photo);
	}

	/**
	 * The authority here comes from the runtime package name, while getCaptureUri builds it from a
	 * string resource. The read-grant flag lets the chosen app open the content URI without
	 * storage permission.
	 */
	public static void shareFile(Context ctx, File captureFile) {
		// share captured file using share intent
		Uri capturedFileUri = FileProvider.getUriForFile(ctx, ctx.getApplicationContext().getPackageName() + ".file.provider", captureFile);
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_STREAM, capturedFileUri);
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		ctx.startActivity(Intent.createChooser(shareIntent, ctx.getString(R.string.select)));
	}

	/**
	 * Returns true when at least one activity handles the action in the default category.
	 */
	public static boolean isIntentAvailable(Context ctx, String intentType) {
		Intent intent = new Intent(intentType);
		final PackageManager mgr = ctx.getPackageManager();
		List<ResolveInfo> list = mgr.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}

	/**
	 * Rebuilds the icon row from scratch. With null or empty ids, only the selection button shows.
	 * Otherwise the button is hidden and one icon is added per distinct id, in order of first
	 * appearance. For example, ids 3, 5, 3 give icons for 3 and 5. An id missing from EntityCache
	 * adds nothing.
	 */
	public static void showServiceIcons(Context ctx, LinearLayout serviceIconLayout, Button serviceSelectionButton, List<Integer> serviceIds) {
		// remove icons
		serviceIconLayout.removeAllViews();

		if(serviceIds == null || serviceIds.size() == 0) {
			serviceSelectionButton.setVisibility(View.VISIBLE);
			return;
		}
		// now there are items
		serviceSelectionButton.setVisibility(View.GONE);
		LogUtil.logDebug("WidgetUtil", "not selected setting visibility gone");

		// Holds the ids already shown. An id that was not found is never added, so a later repeat
		// of it is looked up again.
		List<Integer> addedId = new ArrayList<>();
		for(Integer id : serviceIds) {
			if(!addedId.contains(id)) {
				ServiceMenuMaster service = EntityCache.findServiceMenuById(id);
				if(service != null) {
					ServiceMenuIconView v = new ServiceMenuIconView(ctx, service);
					v.setIconSize(iconSize);
					v.applyRightMargin();
					serviceIconLayout.addView(v);
					addedId.add(id);
				}
			}
		}
	}

	/**
	 * Does nothing for an empty number. The error branch casts ctx to BaseActivity, so callers
	 * that have no dial app must pass a BaseActivity.
	 */
	public static void dialNumber(Context ctx, String phone) {
		if(FormatUtil.isEmpty(phone)) {
			return;
		}

		if (isIntentAvailable(ctx, Intent.ACTION_DIAL) || isIntentAvailable(ctx, Intent.ACTION_CALL)) {
			Intent phoneIntent = null;
			if (isIntentAvailable(ctx, Intent.ACTION_DIAL)) {
				LogUtil.logDebug("WidgetUtil", "intent for ACTION_DIAL found");
				phoneIntent = new Intent(Intent.ACTION_DIAL);
			}

			if (phoneIntent != null) {
				// Uri.fromParts treats the number as the scheme-specific part and encodes it, so
				// characters such as '#' stay part of the number.
				phoneIntent.setData(Uri.fromParts("tel", phone, null));
				ctx.startActivity(Intent.createChooser(phoneIntent, ""));
			}
		} else {
			// display error msg
			((BaseActivity) ctx).showErrorRes(R.string.msg_dial_app_not_found);
		}
	}

	/**
	 * True only when all of these hold: the default IME id contains "com.sec", the device is not a
	 * tablet, the locale's decimal separator is not '.', and the price roundoff code is not "0".
	 * For example, a ',' separator with roundoff code "2" on a phone gives true.
	 */
	private static boolean isSecKeyboardWithPhone(Context ctx) {
		String curInputMethod = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
		LogUtil.logDebugFormat("WidgetUtil", "current IME : %s", curInputMethod);
		if(curInputMethod != null && curInputMethod.contains("com.sec") && !BaseApplication.tablet) { // Samsung phone
			DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
			char decimalSeparator = symbols.getDecimalSeparator();
			if(decimalSeparator != '.' && !"0".equals(AppPreferences.getPriceRoundoffCode())) {
				LogUtil.logDebug("WidgetUtil", "com.sec keyboard with phone,,, need to use phone pad for number pad,,,");
				return true;
			}
		}
		return false;
	}

	/**
	 * apply font and others
	 */
	public static void applyViewStyling(View view) {
		// Null views are ignored, so callers may pass the result of findViewById directly.
		if(view == null) {
			return;
		}

		Context ctx = view.getContext();

		// special case
		// hide if stylist,,, if there is only one stylist available,,,, don't bother
		if(view.getTag() != null && view.getTag().equals(stylistTag)
				&& (EntityCache.getStylists().size() == 1 || PackageUtil.isTapPosOrTrial())) {
			view.setVisibility(View.GONE);
		}

		if(view.getTag() != null && view.getTag().equals(hideIfPosTag)
				&& PackageUtil.isTapPosOrTrial()) {
			view.setVisibility(View.GONE);
		}

		// Depth-first walk. A ViewGroup goes through the hide checks but gets no typeface; only
		// leaf TextViews, including Button and Switch subclasses, get fonts and icons.
		if(view instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) view;
			for(int i = 0; i < vg.getChildCount(); i++) {
				applyViewStyling(vg.getChildAt(i));
			}
		} else if(view instanceof TextView){
			TextView tv = (TextView) view;
			if(tv.getTag() != null) {
				if(tv.getTag().equals(sectionTitleTag)) {
					tv.setTypeface(BaseApplication.georgiaFont);
				} else if(tv.getTag().equals(fieldTitleTag)) {
					tv.setTypeface(BaseApplication.typewriterFont);
				} else if(tv.getTag().equals(listHeaderTag)) {
					tv.setTypeface(BaseApplication.courierFont);
				}
				// if switch with field title tag
				if(tv instanceof Switch && tv.getTag().equals(fieldTitleTag)) {
					((Switch) tv).setSwitchTypeface(BaseApplication.typewriterFont);
				}
			}

			// button bar buttons,,, show as font awesome icon,,,
			if(tv instanceof Button && ctx.getString(R.string.buttonBarButton).equals(view.getTag())) {
				// The button's current label is compared with localized string resources to choose
				// an icon name and whether the label stays visible. This must run after the label
				// is set. An unrecognised label passes a null icon name with no text.
				String fontName;
				boolean showText;
				LogUtil.logDebugFormat("WidgetUtil", "buttonBarButton %s %s", view.getTag(), ((Button)view).getText());
				String text = ((Button) view).getText().toString();
				if (text.equals(ctx.getString(R.string.save))) { // save
					fontName = "fa-floppy-o";
					showText = false;
				} else if (text.equals(ctx.getString(R.string.add)) || text.equals(ctx.getString(R.string.create))) { // add + create
					fontName = "fa-plus";
					showText = false;
				} else if (text.equals(ctx.getString(R.string.clear))) { // clear
					fontName = "fa-eraser";
					showText = false;
				} else if (text.equals(ctx.getString(R.string.delete))) { //delete
					fontName = "fa-trash-o";
					showText = false;
				} else if (text.equals(ctx.getString(R.string.check_out)) || text.equals(ctx.getString(R.string.pay))) { // checkout + pay
					fontName = "fa-usd";
					showText = true;
				} else if (text.equals(ctx.getString(R.string.edit))) { //edit
					fontName = "fa-pencil-square-o";
					showText = false;
				} else if (text.equals(ctx.getString(R.string.return_str))) { //return
					fontName = "fa-undo";
					showText = false;
				} else if (text.equals(ctx.getString(R.string.cancel))) { //cancel
					fontName = "fa-times";
					showText = false;
				} else if (text.equals(ctx.getString(R.string.ok)) || text.equals(ctx.getString(R.string.yes))) { // ok + yes
					fontName = "fa-circle-o";
					showText = false;
				} else if (text.equals(ctx.getString(R.string.service_record))) { // service record
					fontName = "fa-folder-o";
					showText = true;
				} else if (text.equals(ctx.getString(R.string.card_reader))) { // card reader
					fontName = "fa-credit-card";
					showText = false;
				} else if (text.equals(ctx.getString(R.string.activate)) || text.equals(ctx.getString(R.string.deactivate))) { // activate/deactivate
					fontName = "fa-star-half-o";
					showText = false;
				} else if (text.equals(ctx.getString(R.string.search))) { // search
					fontName = "fa-search";
					showText = true;
				} else if (text.equals(ctx.getString(R.string.refund))) { // refund
					fontName = "fa-retweet";
					showText = true;
				} else if (text.equals(ctx.getString(R.string.revert))) { // revert
					fontName = "fa-undo";
					showText = false;
				} else { // not specified button
					showText = false;
					fontName = null;
				}

				FontAwesomeDrawable.addTopIcon((TextView) view, fontName, showText, false);
			}
		}
	}

	/**
	 * Makes the field read-only and opens a picker on each tap. The list is rebuilt on every tap,
	 * so a changed interval preference takes effect on the next one. Options are multiples of the
	 * interval up to 360 minutes, optionally preceded by "not available".
	 */
	public static void setupTimeIntervalPicker(TextView textView, boolean addNotAvailable, String title, DurationCallback callback) {
		final Context ctx = textView.getContext();
		final Locale locale = textView.getContext().getResources().getConfiguration().locale;
		textView.setInputType(InputType.TYPE_NULL);
		textView.setFocusable(false);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final ArrayList<String> timeIntervalCandidateString = new ArrayList<>();
				// without the "not available" entry, index 0 already stands for one interval
				int optionOffset;
				// With "not available" present, picker index i means i intervals, so index 0 is
				// zero duration. Without it, index 0 is already one interval, so the offset adds 1
				// back.
				if(addNotAvailable) {
					optionOffset = 0;
					timeIntervalCandidateString.add(ctx.getString(R.string.not_available));
				} else {
					optionOffset = 1;
				}

				// generate value
				for(int i = AppPreferences.getTimeInterval(); i <= 360; i+= AppPreferences.getTimeInterval()) {
					LogUtil.logDebugFormat("WidgetUtil", "default length : %d", i);
					timeIntervalCandidateString.add(FormatUtil.formatMinutes(i, locale));
				}
				// run dialog
				float initialIntervalDuration = (callback == null)? 0 : callback.getDuration();
				LogUtil.logDebugFormat("WidgetUtil", "initialIntervalDuration : %f", initialIntervalDuration);
				// Example: a 15 minute interval, no "not available", and 1.5 hours stored give
				// round(1.5*60/15)-1 = 5. NumberPicker clamps an out-of-range value when wrapping
				// is off, so a stored 0 gives index -1, which shows the first option.
				int initialIndex =  Math.round(initialIntervalDuration * 60 / AppPreferences.getTimeInterval()) - optionOffset;
				AlertDialogBuilder timeIntervalPickerDlgBuilder = new AlertDialogBuilder(ctx);
				final NumberPicker picker = new NumberPicker(ctx);
				picker.setMinValue(0);
				// setDisplayedValues needs exactly max-min+1 entries, which size-1 guarantees.
				picker.setMaxValue(timeIntervalCandidateString.size() - 1);
				picker.setDisplayedValues(timeIntervalCandidateString.toArray(new String[0]));
				picker.setWrapSelectorWheel(false);
				picker.setValue(initialIndex);
				// Blocking descendant focus stops the picker's inner text field from taking focus
				// and opening the keyboard.
				picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
				timeIntervalPickerDlgBuilder.setView(picker);
				timeIntervalPickerDlgBuilder.setTitle(title);
				timeIntervalPickerDlgBuilder.setCancelable(true);
				timeIntervalPickerDlgBuilder.setNegativeButton(R.string.cancel, null);
				timeIntervalPickerDlgBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						int value = picker.getValue();
						textView.setText(timeIntervalCandidateString.get(value));
						// Inverse of the index calculation. With the example above, index 5 gives
						// (5+1)*15/60 = 1.5 hours.
						float duration = (value + optionOffset) * (float)AppPreferences.getTimeInterval() / 60f;
						LogUtil.logDebugFormat("WidgetUtil", "time interval duration %s %f", textView.getText(), duration);
						if(callback != null) {
							callback.setDuration(duration);
						}
					}

				});
				timeIntervalPickerDlgBuilder.create().show();
			}
		});


	}

	/**
	 * Durations are in hours. The picker converts them to minutes by multiplying by 60 and
	 * dividing by the interval.
	 */
	public interface DurationCallback {
		public float getDuration();
		public void setDuration(float duration);
	}

	/**
	 * Shows the number as the title, with call and SMS buttons. The buttons do not dismiss the
	 * dialog; only Cancel closes it.
	 */
	public static void showPhoneActionDialog(final Context ctx, final String phone) {
		AlertDialogBuilder builder = new AlertDialogBuilder(ctx);
		LayoutInflater inflater = LayoutInflater.from(ctx);
		final View layout = inflater.inflate(R.layout.phone_number_action, null);
		layout.findViewById(R.id.button_phone).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialNumber(ctx, phone);
			}
		});
		layout.findViewById(R.id.button_sms).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SystemUtil.sendSmsWithResult(ctx, phone, null, false);
			}
		});
		builder.setView(layout);
		builder.setNegativeButton(R.string.cancel, null);
		// display dialog
		builder.setTitle(phone);
		builder.show();
	}

	static {
		// icon size
		int iconDpi;
		// Tablets taller than 720 in height divided by density get 50 dp icons, other tablets 38
		// dp, and phones 32 dp. For example, a phone with density 2.0 gets 64 px.
		if(BaseApplication.tablet) {
			if((BaseApplication.screenHeight / BaseApplication.density) > 720) {
				iconDpi = 50;
			} else {
				iconDpi = 38;
			}
		} else {
			iconDpi = 32;
		}
		iconSize = (int)(iconDpi * BaseApplication.density);
		LogUtil.logDebugFormat("WidgetUtil", "icon size dpi %d", iconDpi);

		// These run when the class loads, before any static method can be called, so
		// applyViewStyling always sees filled tags.
		sectionTitleTag = BaseApplication.getAppContext().getString(R.string.sectionTitle);
		fieldTitleTag = BaseApplication.getAppContext().getString(R.string.fieldTitle);
		listHeaderTag = BaseApplication.getAppContext().getString(R.string.listHeader);
	}

	/**
	 * Switches to the phone keypad only when isSecKeyboardWithPhone returns true; otherwise the
	 * field keeps its existing input type.
	 */
	public static void setNumericInputType(EditText editText) {
		if(isSecKeyboardWithPhone(editText.getContext())) {
			editText.setInputType(InputType.TYPE_CLASS_PHONE);
		}
	}
}
