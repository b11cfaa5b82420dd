/*
 * Drives the home screen. It builds a pager with a menu page and, except in TapPos and trial
 * builds, a dashboard page, and it wires the admin, info, license and sync controls. At setup it
 * restores subscription purchases through a new billing client until the sir flag is set, then
 * runs one-time upgrade steps keyed on the last recorded version code. Each time
 * onOrientationResume runs, it re-checks the subscription, license text, system time, app version
 * and auto backup. It also probes remote sync data on a worker thread to decide whether to show
 * the sync button. A restore continues through BillingSetupListener, PurchaseHistoryListener and
 * RestoreCallback, which calls back into updateLicenseStatus.
 */
package au.com.alrirex.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.admin.AdminPreferenceActivity;
import au.com.alrirex.activity.admin.BackupRestoreActivity;
import au.com.alrirex.activity.admin.DataSyncActivity;
import au.com.alrirex.activity.admin.LicenseActivity;

import app.database.DemoDataSeeder;
import app.ui.AlertDialogBuilder;
import app.ui.ExpiryDialog;
import app.ui.WidgetUtil;
import app.ui2.DashboardFragment;
import app.ui2.MenuFragment;
import app.ui2.VersionCheckTask;
import app.util.AppConstants;
import app.util.BackupHeader;
import app.util.BackupUtil;
import app.util.DataSyncExecutor;
import app.util.FormatUtil;
import app.util.ImageSyncUtil;
import app.util.LogUtil;
import app.util.PackageUtil;
import app.util.AppPreferences;
import app.util.SubscriptionCheckTask;
import app.util.SubscriptionUtil;
import app.util.SystemTimeUtil;
import app.util.SystemUtil;
import app.util.NetworkUtil;
import app.util.VersionChecker;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.dropbox.core.DbxException;

import app.dropbox.DropboxClient;
import app.dropbox.DropboxManager;

import java.io.File;
import java.util.List;

import com.android.billingclient.api.PurchasesUpdatedListener;

import net.alrirex.tapbiz.R;

public class MenuActivity extends BaseActivity implements PurchasesUpdatedListener {
    /**
     * Time of the last accepted admin click, in elapsedRealtime milliseconds. Only
     * adminClickListener reads it, to drop repeated clicks within one second.
     */
    private long lastClickTime = 0;
    /**
     * Both fragments are created once in setupContent and handed out by MenuPagerAdapter by
     * position.
     */
    MenuFragment menuFragment;
    DashboardFragment dashboardFragment;
    ViewPager mainPager;
    ImageView menuAdminImage, menuInfoImage;
    Button syncButton;
    TextView licenseExpireText;

    /**
     * Skipped for the TapPos app. It builds a fresh billing client with this activity as the
     * purchase listener and starts a connection. Everything after that happens asynchronously:
     * BillingSetupListener queries subscription history, and PurchaseHistoryListener handles the
     * records.
     */
    private void restorePurchases() {
        if (PackageUtil.isTapPosApp())
            return;
        LogUtil.logDebug(logTag, "restore");
        BillingClient billingClient = BillingClient.newBuilder(MenuActivity.this)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        billingClient.startConnection(new BillingSetupListener(MenuActivity.this, billingClient));
    }

    /**
     * Branches are tested in order and the first match wins. An active subscription clears the
     * text even if other flags are set, and grace period or on-hold is reported before expiry. The
     * method is package-private so RestoreCallback can refresh the text after a restore.
     */
    final void updateLicenseStatus() {
        LogUtil.logDebug(logTag, "license check");

        TextView expire = (TextView) findViewById(R.id.license_expire_soon);
        if (SubscriptionUtil.isSubscribed()) {
            LogUtil.logDebug(logTag, "subscription valid");
            expire.setText("");
        } else if (SubscriptionUtil.isGracePeriod() || SubscriptionUtil.isOnHold()) { // in grace period or on hold
            expire.setText(getString(R.string.msg_check_license_payment_setting));
        } else if (SubscriptionUtil.isPurchased() && SubscriptionUtil.isExpired()) {
            expire.setText(R.string.msg_subscription_expired);
        } else if (SubscriptionUtil.isPaused()) {
            // The paused text is built from four string resources plus the stored ard date, in the
            // form "<license> : <paused> [ <resume>(<date>) ]".
            expire.setText(String.format("%s : %s [ %s(%s) ]",
                    getString(R.string.license),
                    getString(R.string.paused),
                    getString(R.string.resume),
                    FormatUtil.formatDate(AppPreferences.getStoredArdDate(), false)));
        } else {
            // Any state matched by none of the branches above leaves the text empty.
            expire.setText("");
        }
        SubscriptionUtil.logSubscriptionState();
    }

    /**
     * Does nothing unless a subscription was purchased, isCheckedToday is false and a network is
     * available. When offline, it simply waits for a later resume to try again.
     */
    private void checkSubscriptionValidity() {
        if (SubscriptionUtil.isPurchased() && !SubscriptionUtil.isCheckedToday()) {
            if (NetworkUtil.isNetworkAvailable(this)) {
                LogUtil.logDebug(logTag, "checking the sub validity");
                // With both spt and pid stored, SubscriptionCheckTask can verify directly. Here it
                // is started without a callback, unlike the restore path in
                // PurchaseHistoryListener.
                if (AppPreferences.getStoredSpt() != null && AppPreferences.getStoredPid() != null) {
                    SubscriptionCheckTask task = new SubscriptionCheckTask(this);
                    task.startSync(false);
                } else {
                    restorePurchases(); // no stored purchase info, get it from the purchase history
                }
            }
        }
    }

    /**
     * Static so it can be called with any Context. It runs only when VersionChecker reports a
     * check is due and a network is up. THREAD_POOL_EXECUTOR lets the task run in parallel instead
     * of queuing behind other AsyncTasks on the default serial executor.
     */
    public static void checkAppVersion(Context context) {
        if (VersionChecker.isCheckDue() && NetworkUtil.isNetworkAvailable(context)) {
            LogUtil.logDebug("MenuActivity", "versionCheck run:");
            VersionCheckTask checkTask = new VersionCheckTask(context);
            checkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    // show dialog notifying authentication
    static void showAuthenticationDialog(final Context context) {
        AlertDialogBuilder builder = new AlertDialogBuilder(context);
        builder.setTitle(R.string.information);
        builder.setMessage(R.string.msg_expired_authentication);
        builder.setPositiveButton(R.string.authenticate, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Class clazz;
                if (AppPreferences.isAutoBackupEnabled()) {
                    clazz = BackupRestoreActivity.class;
                } else {
                    clazz = DataSyncActivity.class;
                }
                Intent intent = new Intent(context, clazz);
                context.startActivity(intent);
            }});
        // Cancelable, so the back key dismisses the dialog without opening either screen.
        builder.setCancelable(true);
        builder.show();
    }

    // take care of changes done by new version
    public static void handleVersionChange(final AppCompatActivity activity,
                                           PackageInfo pi) {
        // Compares pi.versionCode with the code stored at the last run. Equal means a normal
        // launch, 0 means a fresh install, and anything else means an update. The stored value is
        // overwritten only after the install or update branch, so each upgrade step runs once per
        // new version.
        int currentVer = pi.versionCode;

        // already checked the version and it's identical, only show the reminders
        LogUtil.logDebug("MenuActivity", "already checked ver : " + AppPreferences.getVersionHistoryChecked());
        LogUtil.logDebug("isFirstLaunchAfterUpdateOrInitialInstall", "current ver : " + currentVer);
        // Same version: only the rate, expiry and backup reminders are shown. The early return
        // also skips storing the version and the data collection prompt.
        if (AppPreferences.getVersionHistoryChecked() == currentVer) {
            SystemUtil.showRateDialog(activity);
            SystemUtil.showExpiryReminder(activity);
            BackupUtil.showBackupReminder(activity);
            return;
        }

        // Seeding runs on a plain background thread and only fills an empty database, so a
        // database that already has rows is left unchanged.
        if (AppPreferences.getVersionHistoryChecked() == 0) {
            LogUtil.logDebug("isFirstLaunchAfterUpdateOrInitialInstall", "initial install");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DemoDataSeeder seeder = new DemoDataSeeder();
                    if (seeder.isDatabaseEmpty()) {
                        seeder.seedDemoData(activity);
                    }
                }
            }).start();
        } else {
            // Upgrade steps are keyed on the stored version and are cumulative: each one applies
            // when the stored code is below its threshold. Updating from a stored 250 can run all
            // three steps; updating from 320 runs only the one below 360.
            if (AppPreferences.getVersionHistoryChecked() < 279) {
                // Prompts only if Dropbox is not linked while auto backup or multi-device sync is
                // enabled.
                if (!DropboxManager.isLinked()
                        && (AppPreferences.isAutoBackupEnabled() || AppPreferences.isUseMultiDeviceSync())) {
                    showAuthenticationDialog(activity);
                }
            }

            if (PackageUtil.isTapPosTrialApp()) {
                if (AppPreferences.getVersionHistoryChecked() < 300) {
                    // Trial builds updating from below 300 revoke the Dropbox token in the
                    // background. The client is reset in finally even if revocation throws. The
                    // authentication prompt is then shown from onPostExecute on the UI thread.
                    if (DropboxManager.isLinked()) {
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                try {
                                    DropboxClient.getClient().auth().tokenRevoke();
                                } catch (DbxException e) {
                                    e.printStackTrace();
                                } finally {
                                    DropboxClient.reset();
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void result) {
                                showAuthenticationDialog(activity);
                            }
                        }.execute();
                    }
                }
            }

            if (AppPreferences.getVersionHistoryChecked() < 360) {
                if (DropboxManager.isLinked()) {
                    ImageSyncUtil.migrateSyncFolders();
                }
            }

            // app just updated
            AlertDialogBuilder builder = new AlertDialogBuilder(activity);
            builder.setTitle(R.string.information);
            LinearLayout linear = new LinearLayout(activity);
            TextView message = new TextView(activity);
            message.setText(activity.getString(R.string.msg_updated_new_version, pi.versionName));
            linear.addView(message);
            // Padding is 10 scaled by BaseApplication.density. For example, density 2.0 gives 20
            // pixels. The int cast truncates, so 1.33 gives 13.
            int padding = (int) (10 * BaseApplication.density);
            linear.setPadding(padding, padding, padding, padding);
            builder.setView(linear);
            builder.setPositiveButton(R.string.whats_new, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SystemUtil.openUrl(activity, "http://www.facebook.com/sample.company");
                }
            });
            builder.setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.create().show();
            AppPreferences.setReviewAskCount(0);
        }
        // Reached only on install or update. Recording the version here sends the next launch down
        // the reminders-only path.
        AppPreferences.setVersionHistoryChecked(currentVer);
        // Cleared on every install and update, so the schedule instruction counts as not yet
        // shown.
        AppPreferences.setScheduleInstructionShown(false);

        // After install or update, the prompt appears whenever data collection approval is
        // missing. Sending diagnostics is gated on the same preference.
        if (!AppPreferences.isDataCollectionApproved()) {
            ExpiryDialog dialog = new ExpiryDialog(activity);
            dialog.show();
        }
    }

    @Override
    protected void setupContent() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.hide();

        setContentView(R.layout.home);
        menuFragment = new MenuFragment();
        dashboardFragment = new DashboardFragment();

        // The adapter reads menuFragment and dashboardFragment, so both must exist before it is
        // created.
        MenuPagerAdapter adapter = new MenuPagerAdapter(getSupportFragmentManager());

        mainPager = (ViewPager) findViewById(R.id.view_pager_main);

        PagerTabStrip pagerTabStrip = (PagerTabStrip) findViewById(R.id.pager_tab_strip);
        pagerTabStrip.setTabIndicatorColor(getResources().getColor(R.color.orange_a400));
        pagerTabStrip.setBackgroundColor(getResources().getColor(R.color.light_gray_clear));
        pagerTabStrip.setDrawFullUnderline(true);

        mainPager.setAdapter(adapter);

        // TapPos and trial builds have a one-page adapter, so the tab strip is hidden.
        if (PackageUtil.isTapPosOrTrial())
            pagerTabStrip.setVisibility(View.GONE);

        menuAdminImage = (ImageView) findViewById(R.id.menu_admin);
        menuInfoImage = (ImageView) findViewById(R.id.menu_info);
        syncButton = (Button) findViewById(R.id.sync);
        licenseExpireText = (TextView) findViewById(R.id.license_expire_soon);

        licenseExpireText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MenuActivity.this, LicenseActivity.class);
                startActivity(intent);
            }
        });

        // Only the admin and info images get listeners here. The sync button's listener is set in
        // onOrientationResume.
        MenuFragment.applyPressEffect(menuAdminImage);
        menuAdminImage.setOnClickListener(adminClickListener);
        MenuFragment.applyPressEffect(menuInfoImage);
        menuInfoImage.setOnClickListener(infoClickListener);

        // restore purchases until the initial restore is done
        LogUtil.logDebug(logTag, "initial restored ? " + AppPreferences.isSirFlag());
        // The sir flag is set by PurchaseHistoryListener only once a stored spt exists, so the
        // restore repeats on every setup until then.
        if (!AppPreferences.isSirFlag())
            restorePurchases();

        // check app version
        PackageInfo pi = null;
        try {
            pi = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        handleVersionChange(this, pi);
    }

    @Override
    protected void onOrientationResume() {

        if (!PackageUtil.isTapPosApp()) {       // skipped for the POS app
            // verify subscription status
            checkSubscriptionValidity();
            updateLicenseStatus();

            if (!BaseApplication.debuggable) {
                //  check system time when non debuggable mode
                if (SystemTimeUtil.shouldCheckSystemTime(this)) {
                    new SystemTimeUtil().checkSystemTime(this);
                }
            }
        }

        // Unlike the subscription checks above, the version check runs for the POS app too.
        checkAppVersion(this);

        // && binds tighter than ||, so the connectivity part reads as (wifi-only off and any
        // network) or (wifi-only on and wifi connected). For example, wifi-only on with only
        // mobile data fails. Nothing starts while an import or export is running.
        if (!BaseApplication.importing && !BaseApplication.exporting
                && BackupUtil.isAutoBackupDue()
                && (!AppPreferences.isAutoBackupWifiOnly() && NetworkUtil.isNetworkAvailable(this)    // any connection
                || AppPreferences.isAutoBackupWifiOnly() && NetworkUtil.isWifiConnected(this))) {   // wifi connection
            LogUtil.logDebug(logTag, "start automatic backup");
            // Even when a backup is due, it runs only if Dropbox is linked, and it is given the
            // application context rather than this activity.
            if (DropboxManager.isLinked()) {
                BackupUtil.runOnlineBackup(getApplicationContext(), true);
            }
        }

        // show button if online data is importable/newer
        syncButton.setVisibility(View.GONE);
        // The listener is set again on every resume. The button stays hidden unless the remote
        // check below finds newer data.
        syncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MenuActivity.this, DataSyncActivity.class);
                startActivity(intent);
            }
        });

        if (AppPreferences.isUseMultiDeviceSync()
                && NetworkUtil.isNetworkAvailable(this)
                && DropboxManager.isLinked()) {
            // The Handler is created on the calling UI thread, so the posted runnable touches
            // syncButton on the main thread while the load runs on a worker thread.
            final Handler handler = new Handler();
            Thread thread = (new Thread(new Runnable() {
                // Carries the loaded header from the worker thread to the posted runnable.
                BackupHeader backupHeader;

                @Override
                public void run() {
                    backupHeader = DataSyncExecutor.loadRemoteProperties();

                    // update UI when loading is made
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A null header leaves the button hidden.
                            if (backupHeader != null) {
                                try {
                                    long onlineTS = backupHeader.getDbTimestamp();
                                    boolean isIOS = backupHeader.isSecondsTimestamp();
                                    int version = backupHeader.getAppVersionCode();
                                    LogUtil.logDebugFormat(logTag, "onlineTS %d localTS %d isIOS %b", new File(AppConstants.DATABASE_FILE).lastModified(), onlineTS, isIOS);

                                    // The button is shown only when the remote database timestamp
                                    // is greater than the local file's lastModified value and
                                    // DataSyncExecutor accepts the remote data. isSecondsTimestamp
                                    // is passed as isIOS, along with the app version. For example,
                                    // local 1000, online 2000 and importable shows the button.
                                    if (new File(AppConstants.DATABASE_FILE).lastModified() < onlineTS
                                            && DataSyncExecutor.isOnlineDataImportable(MenuActivity.this, isIOS, version)) {
                                        syncButton.setVisibility(View.VISIBLE);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }

            }));
            thread.start();
        }
    }

    /**
     * Ignores clicks within 1000 ms of the last accepted one. A click at 5000 ms is taken and sets
     * lastClickTime; one at 5600 ms is dropped; one at 6100 ms is taken.
     */
    private final View.OnClickListener adminClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // prevent multiple click
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            // Opens admin preferences only for menuAdminImage, the view this listener is attached
            // to.
            if (v == menuAdminImage) {
                // admin setting page
                Intent intent = new Intent(MenuActivity.this, AdminPreferenceActivity.class);
                startActivity(intent);
            }
        }
    };

    private final View.OnClickListener infoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each tap inflates a fresh contact info view and dialog. The diagnostics button
            // inside gets its listener after the dialog is shown.
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View infoView = inflater.inflate(R.layout.contact_info, null);
            WidgetUtil.applyViewStyling(infoView);

            AlertDialogBuilder builder = new AlertDialogBuilder(MenuActivity.this);
            final TextView link = (TextView) infoView.findViewById(R.id.privacy_policy_link);
            // The privacy link uses the lowercased app name as its domain part. TapPos, trial and
            // AuAlriRex builds use a fixed name instead.
            String domainName = getString(R.string.app_name).toLowerCase();
            if (PackageUtil.isTapPosOrTrial() || PackageUtil.isAuAlriRexApp()) {
                domainName = "sampleco";
            }
            link.setText(String.format("https://www.%s.example/privacy.php", domainName));

            builder.setView(infoView);
            builder.setTitle(R.string.contact_info);
            builder.create().show();

            // sends device and app info with a backup file attached
            infoView.findViewById(R.id.send_diagnostic_info).setOnClickListener(new View.OnClickListener() {
                // Puts version code, package, tablet flag, SDK level, and device model and
                // manufacturer into the mail body. If package info is missing, only the first two
                // lines are dropped.
                private void sendDiagnostics() {
                    StringBuilder builder = new StringBuilder();
                    try {
                        PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
                        builder.append("App Version : ").append(pi.versionCode).append("\n");
                        builder.append("Package : ").append(pi.packageName).append("\n");
                    } catch (PackageManager.NameNotFoundException e) {
                        LogUtil.logDebug(logTag, e.getMessage());
                    }
                    builder.append("isTablet : ").append(BaseApplication.tablet).append("\n");
                    builder.append("Android Version : ").append(Build.VERSION.SDK_INT).append("\n");
                    builder.append("Device : ").append(Build.MODEL).append(" / ").append(Build.MANUFACTURER).append("\n");

                    // A new default backup is created on each send. It is shared through the
                    // FileProvider authority packageName + ".file.provider", which must match a
                    // provider declared in the manifest for getUriForFile to succeed.
                    File file = BackupUtil.createDefaultBackup();
                    Uri uri = FileProvider.getUriForFile(MenuActivity.this, getApplicationContext().getPackageName() + ".file.provider", file);

                    LogUtil.logDebug("Diagnosis", builder.toString());

                    Intent i = new Intent(Intent.ACTION_SEND);
                    // message/rfc822 narrows the chooser toward mail apps. When no app can handle
                    // the intent, a toast is shown instead of letting ActivityNotFoundException
                    // escape.
                    i.setType("message/rfc822");
                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{"info@sampleco.example"});
                    i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.send_diagnostic_info));
                    i.putExtra(Intent.EXTRA_TEXT, builder.toString());
                    i.putExtra(Intent.EXTRA_STREAM, uri); // uri from FileProvider
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // Read Permission of the files
                    try {
                        startActivity(Intent.createChooser(i, "Send mail..."));
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(MenuActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onClick(View v) {
                    // Diagnostics go out only with data collection approval. Without it,
                    // ExpiryDialog asks first: sendDiagnostics runs on approval, and cancel sends
                    // nothing.
                    if (!AppPreferences.isDataCollectionApproved()) {
                        ExpiryDialog expiryDialog = new ExpiryDialog(MenuActivity.this);
                        expiryDialog.setCallback(new ExpiryDialog.PrerequisiteCallback() {
                            @Override
                            public void onApproved() {
                                sendDiagnostics();
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                        expiryDialog.show();
                    } else {
                        sendDiagnostics();
                    }
                }
            });
        }
    };

    /**
     * The constructor's second argument, 1, is the library's
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only the visible page's fragment is resumed.
     */
    class MenuPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

        public MenuPagerAdapter(FragmentManager fm) {
            super(fm, 1);
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 maps to the dashboard. With a count of 1, only position 0
            // is ever requested.
            if (position == 0) return menuFragment;
            return dashboardFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) return getString(R.string.menu);
            return getString(R.string.dashboard);
        }

        @Override
        public int getCount() {
            // TapPos and trial builds get only the menu page.
            if (PackageUtil.isTapPosOrTrial()) return 1;
            return 2;
        }

        @Override
        public Parcelable saveState() {
            // Returning null means the adapter saves no fragment state, so there is nothing for it
            // to restore.
            return null;
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Required because restorePurchases registers this activity as the billing client's
        // purchase listener; here it only logs.
        LogUtil.logDebug(logTag, "onPurchaseUpdated : not expected to be called");
    }
}
