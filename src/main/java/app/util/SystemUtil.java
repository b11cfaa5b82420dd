/*
 * Assorted app helpers: a table of phone country codes, timed prompts for an expiry notice and a
 * store review, SDK setup, permission and device id lookups, and intents that open the store, a
 * browser, a share target or an SMS app. Both timed prompts follow one pattern: return early when
 * a stored flag says so, show when no ask date is stored or the stored date plus a fixed wait has
 * passed, then store the new ask date. The intent launchers try a second intent, or show an
 * information dialog, when no activity handles the first one. updateLocale applies the stored
 * language to a context and reloads LabelLookup labels.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import au.com.alrirex.BaseApplication;

import app.ui.AlertDialogBuilder;
import app.ui.ExpiryDialog;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

import net.alrirex.tapbiz.R;

public class SystemUtil {

	/**
	 * Kept sorted by its two-letter key because it is a TreeMap, so a key has the same position in
	 * getCountryCodeAt, getCountryCodeEntries and indexOfCountry. Several keys share a value, such
	 * as CA and US.
	 */
	private static Map<String, String> countryCodes;
	
	static {
		// Filled once when the class loads; no shown method changes it afterwards.
		countryCodes = new TreeMap<>();
		
		countryCodes.put("AC", "+247");
		countryCodes.put("AD", "+376");
		countryCodes.put("AE", "+971");
		countryCodes.put("AF", "+93");
		countryCodes.put("AG", "+1-268");
		countryCodes.put("AI", "+1-264");
		countryCodes.put("AL", "+355");
		countryCodes.put("AM", "+374");
		countryCodes.put("AN", "+599");
		countryCodes.put("AO", "+244");
		countryCodes.put("AR", "+54");
		countryCodes.put("AS", "+1-684");
		countryCodes.put("AT", "+43");
		countryCodes.put("AU", "+61");
		countryCodes.put("AW", "+297");
		countryCodes.put("AX", "+358-18");
		countryCodes.put("AZ", "+994");
		countryCodes.put("BA", "+387");
		countryCodes.put("BB", "+1-246");
		countryCodes.put("BD", "+880");
		countryCodes.put("BE", "+32");
		countryCodes.put("BF", "+226");
		countryCodes.put("BG", "+359");
		countryCodes.put("BH", "+973");
		countryCodes.put("BI", "+257");
		countryCodes.put("BJ", "+229");
		countryCodes.put("BM", "+1-441");
		countryCodes.put("BN", "+673");
		countryCodes.put("BO", "+591");
		countryCodes.put("BR", "+55");
		countryCodes.put("BS", "+1-242");
		countryCodes.put("BT", "+975");
		countryCodes.put("BW", "+267");
		countryCodes.put("BY", "+375");
		countryCodes.put("BZ", "+501");
		countryCodes.put("CA", "+1");
		countryCodes.put("CC", "+61");
		countryCodes.put("CD", "+243");
		countryCodes.put("CF", "+236");
		countryCodes.put("CG", "+242");
		countryCodes.put("CH", "+41");
		countryCodes.put("CI", "+225");
		countryCodes.put("CK", "+682");
		countryCodes.put("CL", "+56");
		countryCodes.put("CM", "+237");
		countryCodes.put("CN", "+86");
		countryCodes.put("CO", "+57");
		countryCodes.put("CR", "+506");
		countryCodes.put("CS", "+381");
		countryCodes.put("CU", "+53");
		countryCodes.put("CV", "+238");
		countryCodes.put("CX", "+61");
		countryCodes.put("CY", "+357");
		countryCodes.put("CZ", "+420");
		countryCodes.put("DE", "+49");
		countryCodes.put("DJ", "+253");
		countryCodes.put("DK", "+45");
		countryCodes.put("DM", "+1-767");
		countryCodes.put("DO", "+1-809"); // could be 809, 829, 849
		countryCodes.put("DZ", "+213");
		countryCodes.put("EC", "+593");
		countryCodes.put("EE", "+372");
		countryCodes.put("EG", "+20");
		countryCodes.put("EH", "+212");
		countryCodes.put("ER", "+291");
		countryCodes.put("ES", "+34");
		countryCodes.put("ET", "+251");
		countryCodes.put("FI", "+358");
		countryCodes.put("FJ", "+679");
		countryCodes.put("FK", "+500");
		countryCodes.put("FM", "+691");
		countryCodes.put("FO", "+298");
		countryCodes.put("FR", "+33");
		countryCodes.put("GA", "+241");
		countryCodes.put("GB", "+44");
		countryCodes.put("GD", "+1-473");
		countryCodes.put("GE", "+995");
		countryCodes.put("GF", "+594");
		countryCodes.put("GG", "+44");
		countryCodes.put("GH", "+233");
		countryCodes.put("GI", "+350");
		countryCodes.put("GL", "+299");
		countryCodes.put("GM", "+220");
		countryCodes.put("GN", "+224");
		countryCodes.put("GP", "+590");
		countryCodes.put("GQ", "+240");
		countryCodes.put("GR", "+30");
		countryCodes.put("GT", "+502");
		countryCodes.put("GU", "+1-671");
		countryCodes.put("GW", "+245");
		countryCodes.put("GY", "+592");
		countryCodes.put("HK", "+852");
		countryCodes.put("HN", "+504");
		countryCodes.put("HR", "+385");
		countryCodes.put("HT", "+509");
		countryCodes.put("HU", "+36");
		countryCodes.put("ID", "+62");
		countryCodes.put("IE", "+353");
		countryCodes.put("IL", "+972");
		countryCodes.put("IM", "+44");
		countryCodes.put("IN", "+91");
		countryCodes.put("IO", "+246");
		countryCodes.put("IQ", "+964");
		countryCodes.put("IR", "+98");
		countryCodes.put("IS", "+354");
		countryCodes.put("IT", "+39");
		countryCodes.put("JE", "+44");
		countryCodes.put("JM", "+1-876");
		countryCodes.put("JO", "+962");
		countryCodes.put("JP", "+81");
		countryCodes.put("KE", "+254");
		countryCodes.put("KG", "+996");
		countryCodes.put("KH", "+855");
		countryCodes.put("KI", "+686");
		countryCodes.put("KM", "+269");
		countryCodes.put("KN", "+1-869");
		countryCodes.put("KP", "+850");
		countryCodes.put("KR", "+82");
		countryCodes.put("KW", "+965");
		countryCodes.put("KY", "+1-345");
		countryCodes.put("KZ", "+7");
		countryCodes.put("LA", "+856");
		countryCodes.put("LB", "+961");
		countryCodes.put("LC", "+1-758");
		countryCodes.put("LI", "+423");
		countryCodes.put("LK", "+94");
		countryCodes.put("LR", "+231");
		countryCodes.put("LS", "+266");
		countryCodes.put("LT", "+370");
		countryCodes.put("LU", "+352");
		countryCodes.put("LV", "+371");
		countryCodes.put("LY", "+218");
		countryCodes.put("MA", "+212");
		countryCodes.put("MC", "+377");
		countryCodes.put("MD", "+373");
		countryCodes.put("ME", "+382");
		countryCodes.put("MG", "+261");
		countryCodes.put("MH", "+692");
		countryCodes.put("MK", "+389");
		countryCodes.put("ML", "+223");
		countryCodes.put("MM", "+95");
		countryCodes.put("MN", "+976");
		countryCodes.put("MO", "+853");
		countryCodes.put("MP", "+1-670");
		countryCodes.put("MQ", "+596");
		countryCodes.put("MR", "+222");
		countryCodes.put("MS", "+1-664");
		countryCodes.put("MT", "+356");
		countryCodes.put("MU", "+230");
		countryCodes.put("MV", "+960");
		countryCodes.put("MW", "+265");
		countryCodes.put("MX", "+52");
		countryCodes.put("MY", "+60");
		countryCodes.put("MZ", "+258");
		countryCodes.put("NA", "+264");
		countryCodes.put("NC", "+687");
		countryCodes.put("NE", "+227");
		countryCodes.put("NF", "+672");
		countryCodes.put("NG", "+234");
		countryCodes.put("NI", "+505");
		countryCodes.put("NL", "+31");
		countryCodes.put("NO", "+47");
		countryCodes.put("NP", "+977");
		countryCodes.put("NR", "+674");
		countryCodes.put("NU", "+683");
		countryCodes.put("NZ", "+64");
		countryCodes.put("OM", "+968");
		countryCodes.put("PA", "+507");
		countryCodes.put("PE", "+51");
		countryCodes.put("PF", "+689");
		countryCodes.put("PG", "+675");
		countryCodes.put("PH", "+63");
		countryCodes.put("PK", "+92");
		countryCodes.put("PL", "+48");
		countryCodes.put("PM", "+508");
		countryCodes.put("PR", "+1-787"); // could be 939
		countryCodes.put("PS", "+970");
		countryCodes.put("PT", "+351");
		countryCodes.put("PW", "+680");
		countryCodes.put("PY", "+595");
		countryCodes.put("QA", "+974");
		countryCodes.put("RE", "+262");
		countryCodes.put("RO", "+40");
		countryCodes.put("RS", "+381");
		countryCodes.put("RU", "+7");
		countryCodes.put("RW", "+250");
		countryCodes.put("SA", "+966");
		countryCodes.put("SB", "+677");
		countryCodes.put("SC", "+248");
		countryCodes.put("SD", "+249");
		countryCodes.put("SE", "+46");
		countryCodes.put("SG", "+65");
		countryCodes.put("SH", "+290");
		countryCodes.put("SI", "+386");
		countryCodes.put("SJ", "+47");
		countryCodes.put("SK", "+421");
		countryCodes.put("SL", "+232");
		countryCodes.put("SM", "+378");
		countryCodes.put("SN", "+221");
		countryCodes.put("SO", "+252");
		countryCodes.put("SR", "+597");
		countryCodes.put("ST", "+239");
		countryCodes.put("SV", "+503");
		countryCodes.put("SY", "+963");
		countryCodes.put("SZ", "+268");
		countryCodes.put("TA", "+290");
		countryCodes.put("TC", "+1-649");
		countryCodes.put("TD", "+235");
		countryCodes.put("TG", "+228");
		countryCodes.put("TH", "+66");
		countryCodes.put("TJ", "+992");
		countryCodes.put("TK", "+690");
		countryCodes.put("TL", "+670");
		countryCodes.put("TM", "+993");
		countryCodes.put("TN", "+216");
		countryCodes.put("TO", "+676");
		countryCodes.put("TR", "+90");
		countryCodes.put("TT", "+1-868");
		countryCodes.put("TV", "+688");
		countryCodes.put("TW", "+886");
		countryCodes.put("TZ", "+255");
		countryCodes.put("UA", "+380");
		countryCodes.put("UG", "+256");
		countryCodes.put("US", "+1");
		countryCodes.put("UY", "+598");
		countryCodes.put("UZ", "+998");
		countryCodes.put("VA", "+379");
		countryCodes.put("VC", "+1-784");
		countryCodes.put("VE", "+58");
		countryCodes.put("VG", "+1-284");
		countryCodes.put("VI", "+1-340");
		countryCodes.put("VN", "+84");
		countryCodes.put("VU", "+678");
		countryCodes.put("WF", "+681");
		countryCodes.put("WS", "+685");
		countryCodes.put("YE", "+967");
		countryCodes.put("YT", "+262");
		countryCodes.put("ZA", "+27");
		countryCodes.put("ZM", "+260");
		countryCodes.put("ZW", "+263");
	}
	
	public static void showExpiryReminder(androidx.appcompat.app.AppCompatActivity activity) {

		// Once collection is approved, the reminder never shows and no ask date is stored.
		if (AppPreferences.isDataCollectionApproved()) return;

		boolean showAsk = false;
		Date lastAskDate = AppPreferences.getLastDataCollectionAskDate();
		if (lastAskDate != null) {

			Calendar nextDate = Calendar.getInstance();
			nextDate.setTime(lastAskDate);
			// The reminder is due strictly after the last ask plus 14 days, at the same time of
			// day: asked on day 1 at 10:00, it shows again only after 10:00 on day 15.
			nextDate.add(Calendar.DAY_OF_YEAR, 14);
			Calendar today = Calendar.getInstance();
			showAsk = today.getTime().after(nextDate.getTime());

		} else {
			showAsk = true;
		}

		if (showAsk) {
			new ExpiryDialog(activity).show();
			// The ask date is stored as soon as the dialog is shown, whatever the user then does,
			// and this restarts the 14-day wait.
			AppPreferences.setLastDataCollectionAskDate(new Date());
		}
	}

	// open the play store page of this app
	public static void openAppInPlayStore(Context context) {
		// The package name comes from a string resource rather than from context.getPackageName().
		openPlayStore(context, context.getString(R.string.package_name));
	}

	public static void showRateDialog(Context context) {
		// no need to ask for the user that provided review already

		if (AppPreferences.isReviewOut()) return;

		// When PackageUtil.isTapPosApp reports true, the rating dialog is never shown.
		if (PackageUtil.isTapPosApp()) {
			return;
		}

		// no need to show to expired user
		if (SubscriptionUtil.isExpired() || SubscriptionUtil.isUserCanceled()) return;

		// check if number of days passed someweeks so that it does not ask
		// frequently
		boolean showAsk = false;
		Date lastAskDate = AppPreferences.getLastReviewAskDate();
		// show only once normally, and 3 times when debuggable
		int maxAsk = BaseApplication.debuggable ? 3 : 1;

		// The count cap is checked first: once the stored ask count reaches maxAsk, showAsk stays
		// false whatever the date. A debuggable build waits 3 minutes between asks and allows up
		// to 3; other builds wait 14 days and allow a single ask.
		if (AppPreferences.getReviewAskCount() < maxAsk) {
			if (lastAskDate != null) {

				Calendar nextDate = Calendar.getInstance();
				nextDate.setTime(lastAskDate);
				if (BaseApplication.debuggable) {
					nextDate.add(Calendar.MINUTE, 3);
				}
				else {
					nextDate.add(Calendar.DAY_OF_YEAR, 14);
				}
				Calendar today = Calendar.getInstance();
				showAsk = today.getTime().after(nextDate.getTime());

			} else {
				showAsk = true;
			}
		}

		if (showAsk) {
			// Main Dialog
			new AlertDialogBuilder(context).setTitle(R.string.rate_dialog_title)
					.setMessage(R.string.rate_dialog_message).setCancelable(true)
					.setPositiveButton(R.string.rate_dialog_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Opens the https store page. When the store package is installed the
							// intent is pinned to it; otherwise any handler for the link, such as
							// a browser, may open it.
							String packageName = context.getPackageName();
							// try open market intent ignoring market://
							Intent intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse("https://play.google.com/store/apps/details?id="
											+ packageName));
							if (PackageUtil.hasInstalledApp(context, "com.android.vending")) {
								intent.setPackage("com.android.vending");
							}
							context.startActivity(intent);
						}
						}
					)
					.setNeutralButton(R.string.rate_dialog_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// not clicked, do nothing, just close dialog
						}
					}
					)
					.setNegativeButton(R.string.rate_dialog_no, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// do not ask any more, send flag to preference
							LogUtil.logDebug("SystemUtil", "negative click : review");
							// This stored flag makes the first guard return early on every later
							// call.
							AppPreferences.setReviewOut(true);
						}
					}
					).show();
			// Date and count are updated when the dialog is shown, not on a button click, so
			// closing it with the neutral button still uses up an ask.
			AppPreferences.setLastReviewAskDate(new Date());
			AppPreferences
					.setReviewAskCount(AppPreferences.getReviewAskCount() + 1);
		}
	}

	// enable default options, with extra logging when debuggable
	public static void applyDefaultSettings() {
		// The SDK flags are set before fullyInitialize so that initialization runs with them;
		// debug mode and app-event logging are only turned on in debuggable builds.
		com.facebook.FacebookSdk.setAutoInitEnabled(true);
		com.facebook.FacebookSdk.setAutoLogAppEventsEnabled(true);
		com.facebook.FacebookSdk.setAdvertiserIDCollectionEnabled(true);

		if(BaseApplication.debuggable) {
			com.facebook.FacebookSdk.setIsDebugEnabled(true);
			com.facebook.FacebookSdk.addLoggingBehavior(com.facebook.LoggingBehavior.APP_EVENTS);
		}
		com.facebook.FacebookSdk.fullyInitialize();
	}

	public static String getCountryCode(String countryAlpha) {
		// An unknown key falls back to the +1 value stored under US. A null key makes TreeMap.get
		// throw NullPointerException, because the map uses the keys' natural ordering.
		String code = countryCodes.get(countryAlpha);
		if(code == null) {
			// fall back to the code for US
			code = countryCodes.get("US");
		}
		return code;
	}
	
	public static String getCountryCodeAt(int index) {
		// Copies the sorted keys into a new array on every call; an index outside 0 to size-1
		// throws ArrayIndexOutOfBoundsException.
		return (String) countryCodes.keySet().toArray()[index];
	}
	
	public static String[] getCountryCodeEntries() {
		List<String> codeStrArray = new ArrayList<>();
		Set<Entry<String, String>> codeSet = countryCodes.entrySet();
		for(Entry<String, String> entry : codeSet) {
			// Each entry becomes text such as "AU : +61", in the map's sorted key order, so array
			// positions match indexOfCountry.
			codeStrArray.add(String.format("%s : %s", entry.getKey(), entry.getValue()));
		}
		return codeStrArray.toArray(new String[countryCodes.size()]);
	}
	
	public static int indexOfCountry(String countryCode) {
		// Linear scan over the sorted entries that counts positions; it returns -1 when the key is
		// absent, so callers must check the result before passing it to getCountryCodeAt.
		int index = 0;
		Set<Entry<String, String>> codeSet = countryCodes.entrySet();
		for(Entry<String, String> entry : codeSet) {
			if(entry.getKey().equals(countryCode)) {
				return index;
			}
			index++;
		}
		return -1;
	}

	public static String getAndroidId(Context context) {
        // Reads the Settings.Secure ANDROID_ID value through the application context's content
        // resolver and writes it to the debug log.
        String androidId = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        LogUtil.logDebugFormat("SystemUtil", "device id : ", androidId);
		return androidId;
	}

	public static boolean hasCalendarPermission(Context context){
		    // Both the read and the write calendar permissions must be granted; if either is
		    // missing the method returns false.
		    if (androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) ==
				    PackageManager.PERMISSION_GRANTED &&
				  androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) ==
				    PackageManager.PERMISSION_GRANTED) {
			  return true;
		    }
		    else{
		    	return false;
		    }
	}

	/**
	 * Request code that the SMS helpers pass to startActivityForResult; it is a public static that
	 * is not final.
	 */
	public static int requestCode = 1202;

	// check if this application is installed
	private static boolean isAppInstalled(Context context, String packageName) {
		PackageManager packageManager = context.getPackageManager();
		// A package with no launch intent counts as not installed; otherwise at least one activity
		// must resolve that intent with MATCH_DEFAULT_ONLY.
		Intent intent = packageManager.getLaunchIntentForPackage(packageName);
		if(intent == null) {
			return false;
		}
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}

	/**
	 * Offers to open the store page for packageName. Cancel only closes the dialog, and the back
	 * button can also dismiss it because it is cancelable.
	 */
	private static void showInstallDialog(final Context context,final String packageName,String appName) {
		AlertDialogBuilder builder = new AlertDialogBuilder(context);
		builder.setTitle(R.string.information)
				.setMessage(context.getString(R.string.msg_app_is_not_installed,appName))
				.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// cancel clicked, do nothing
					}
				})
				.setPositiveButton(R.string.install,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// install clicked
						openPlayStore(context, packageName);
					}
				})
		.setCancelable(true)
		.show();
	}

	// open playstore with link
	public static void openPlayStore(Context context, String packageName) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Tries the market: scheme first, which only resolves when a store app handles it;
		// otherwise the same intent is reused with the https details page. NO_HISTORY keeps the
		// opened screen out of the back stack.
		intent.setData(Uri.parse("market://details?id=" + packageName));
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

		if (intent.resolveActivity(context.getPackageManager()) != null) {
			context.startActivity(intent);
		}
		else{
			// in case if no playstore installed
			intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
			context.startActivity(intent);
		}
	}

	// open a url in a browser
	public static void openUrl(Activity activity, String urlString) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// CATEGORY_BROWSABLE limits the handlers to those that accept links. If none resolves, the
		// exception is caught and an error dialog names the missing app as Browser.
		intent.addCategory(Intent.CATEGORY_BROWSABLE);

		// set the web address in intent
		intent.setData(Uri.parse(urlString));
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException noAppEx) {
			AlertDialogBuilder builder = new AlertDialogBuilder(activity);
			builder.setTitle(R.string.error)
					.setMessage(activity.getString(R.string.msg_app_is_not_installed,"Browser"))
					.setNegativeButton(R.string.ok,null)
					.setCancelable(true)
					.show();
		}
	}

	private static boolean shareViaWhatsApp(Context context,String text) {
		// Checks both package names. When both are installed the list comes from Arrays.asList and
		// is not changed after that; the single-package branches add to the ArrayList created
		// below.
		boolean whatsApp = isAppInstalled(context,"com.whatsapp");
		boolean whatsAppBusiness = isAppInstalled(context,"com.whatsapp.w4b");

		List<String> packageList = new ArrayList<>();
		if(whatsAppBusiness && whatsApp) {
			packageList = Arrays.asList("com.whatsapp","com.whatsapp.w4b");
		}
		else if(whatsApp) {
			packageList.add("com.whatsapp");
		}
		else if(whatsAppBusiness) {
			packageList.add("com.whatsapp.w4b");
		}
		else {
			// When neither package is installed, the install dialog points to the first package
			// name, and false tells the caller nothing was started.
			showInstallDialog(context, "com.whatsapp", "Whatsapp");
			return false;
		}
		List<Intent> otherAppIntentList = new ArrayList<Intent>();
		for(String packageName : packageList) {
			// Builds one plain-text ACTION_SEND intent per installed package; each is pinned to
			// its package and carries the text as EXTRA_TEXT.
			Intent otherAppIntent = new Intent(Intent.ACTION_SEND);
			otherAppIntent.setType("text/plain");
			otherAppIntent.setPackage(packageName);
			otherAppIntent.putExtra(Intent.EXTRA_TEXT, text);
			otherAppIntentList.add(otherAppIntent);
		}

		// One target is launched directly. With two, a chooser wraps the first intent and also
		// lists both as initial intents for the user to pick from. Both paths cast context to
		// Activity and use request code 888.
		if(otherAppIntentList.size() == 1) {
			((Activity) context).startActivityForResult(otherAppIntentList.get(0),888);
		}
		else {
			Intent chooserIntent = Intent.createChooser(otherAppIntentList.get(0),"Whatsapp");
			Intent[] intentArray = new Intent[otherAppIntentList.size()];
			intentArray = otherAppIntentList.toArray(intentArray);
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,intentArray);
			((Activity) context).startActivityForResult(chooserIntent,888);
		}
		return true;
	}

	// share content via line app
	private static boolean shareViaLine(Context context,String text) {

		if(!isAppInstalled(context,"jp.naver.line.android")) {
			showInstallDialog(context, "jp.naver.line.android", "Line");
			return false;
		}

		String shareString = "https://line.me/R/share?text=";
		Intent intent = null;
		try {
			// The text is URL-encoded as UTF-8 and appended to the share link; parseUri on this
			// https string gives a view intent for that link.
			String data = URLEncoder.encode(text, "UTF-8");
			intent = Intent.parseUri(shareString + data,Intent.URI_INTENT_SCHEME);
		} catch (URISyntaxException | UnsupportedEncodingException e) {
			e.printStackTrace();
			// An encoding or parse failure shows the same install dialog as a missing app and
			// returns false.
			showInstallDialog(context,"jp.naver.line.android","Line");
			return false;
		}

		((Activity)context).startActivityForResult(intent,888);

		return true;
	}

	// launch a share app
	public static boolean shareVia(Context context,String data,ShareTarget target) {
		// Only two targets are handled here; PAYPAL, LINE_OA and null fall through and return
		// false.
		if(target == ShareTarget.WHATSAPP) {
			return shareViaWhatsApp(context,data);
		}
		else if(target == ShareTarget.LINE) {
			return shareViaLine(context, data);
		}

		return false;
	}

	public enum ShareTarget {
		WHATSAPP,
		LINE,
		PAYPAL,
		LINE_OA
	}

	public static boolean sendSms(Context context, String phoneNo, String message) {
		// This path always uses startActivity, never startActivityForResult.
		return sendSmsWithResult(context,phoneNo,message, false);
	}

	public static boolean sendSmsWithResult(Context context, String phoneNo, String message, boolean forResult) {

		// The phone number is appended to the smsto: scheme without encoding.
		Uri smsToUri = Uri.parse("smsto:" + phoneNo);

		try {
			Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
			intent.putExtra("sms_body", message);

			// A result is only requested when the caller asks for one and the context is an
			// Activity, using requestCode; otherwise a plain startActivity is used.
			if(context instanceof Activity && forResult) {
				((Activity)context).startActivityForResult(intent,requestCode);
			}
			else {
				context.startActivity(intent);
			}

		} catch (ActivityNotFoundException ex) {
			// try another intent
			Intent alternateIntent = new Intent(Intent.ACTION_VIEW);
			// Used when no app handles ACTION_SENDTO: a view intent with the SMS/MMS directory
			// type and the same sms_body extra.
			alternateIntent.setDataAndType(smsToUri,"vnd.android-dir/mms-sms");
			alternateIntent.putExtra("sms_body",message);
			try {
				if (context instanceof Activity && forResult) {
					((Activity) context).startActivityForResult(alternateIntent, requestCode);
				} else {
					context.startActivity(alternateIntent);
				}
			}
			catch(ActivityNotFoundException ex2) {
				// show message if no suitable app is installed
				AlertDialogBuilder builder = new AlertDialogBuilder(context);
				builder.setTitle(R.string.information)
						.setMessage(context.getString(R.string.msg_app_is_not_installed, "SMS"))
						.setNegativeButton(R.string.ok, null)
						.setCancelable(true)
						.show();
				// Returns false only when both intents fail. A true result means one of them was
				// started, not that a message was sent.
				return false;
			}
		}
		return true;
	}

    // apply the app language to the context
    public static Context updateLocale(Context context) {

		// The stored language code decides the locale. For zh the locale has no country; any other
		// code keeps the country of the current configuration, so code en with country AU gives
		// en_AU.
		Configuration configuration = context.getResources().getConfiguration();
	     // get application current locale language
		String code = AppPreferences.getLanguageCode();

	     // get updated locale
		Locale locale;
	     if("zh".equals(code)) {
	        locale = new Locale(code);
	     }
	     else {
	        locale = new Locale(code, configuration.locale.getCountry());
	     }
		 LogUtil.logDebugFormat("SystemUtil","cc test 1: %s",configuration.locale.getCountry());
	     Locale langUpdated ;
	     // On N and later, the first current locale is read before setLocale replaces it, and a
	     // new context built from the changed configuration becomes the result. Before N the
	     // original context is kept, and its resources are updated further down.
	     if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
	        	langUpdated = configuration.getLocales().get(0);
				configuration.setLocale(locale);
				context = context.createConfigurationContext(configuration);
            }
	     else {
	    	   	langUpdated = configuration.locale;
	     	}
		 LogUtil.logDebugFormat("SystemUtil","lang update check %s %s",langUpdated.getLanguage(),code);
	     // Labels are reloaded only when the stored code is not empty and differs from the
	     // language in use before the change, for example stored fr while the configuration was
	     // en.
	     if (!FormatUtil.isEmpty(code) && !code.equals(langUpdated.getLanguage())) {
	    	 	if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					LogUtil.logDebugFormat("SystemUtil","lang update for >= N %s",code);
	    	 	}
	    	 	else {
	    	 		LogUtil.logDebugFormat("SystemUtil","lang update for < N %s",code);
					configuration.locale = locale;
					context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
	    	 	}
	    	 	// it has to be called to update the labels
	            LabelLookup.initLabels(context);
	     }
	     // Also loads the labels on the first call when the language already matched and the
	     // reload above was skipped.
	     if(!LabelLookup.isLoaded()) {
			LabelLookup.initLabels(context);
		 }
		LogUtil.logDebugFormat("SystemUtil","cc test 2: %s",configuration.locale.getCountry());
		 // Callers must use the returned context, because on N and later only this new context
		 // carries the changed locale.
		 return context;
    }
}
