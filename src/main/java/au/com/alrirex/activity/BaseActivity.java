/*
 * Base for the app's screens: it sets the theme and soft-input mode and locks orientation
 * (landscape on tablets, portrait on phones) before the content is built, and it builds content
 * only once the current orientation already matches that lock. onCreate and onResume are final and
 * drive the subclass hooks in a fixed order: onBeforeSetup, then setupContent and initContent, and
 * later onOrientationResume. A single spinner dialog is shared through a show/hide counter. Menu
 * building and menu clicks go through OptionMenuUtil, and helper methods show error, info, licence
 * and trial-limit dialogs and acknowledge billing purchases.
 */
package au.com.alrirex.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.admin.LicenseActivity;

import app.db.mgr.BookingMgr;
import app.db.mgr.CatalogPhotoMgr;
import app.db.mgr.PaymentRepository;
import app.ui.AlertDialogBuilder;
import app.ui.WidgetUtil;
import app.util.AppConstants;
import app.util.LogUtil;
import app.util.FontAwesomeDrawable;
import app.util.PackageUtil;
import app.util.SubscriptionUtil;
import app.util.SystemUtil;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.AcknowledgePurchaseParams;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import net.alrirex.tapbiz.R;

/**
 * base activity
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Not assigned in this class. When it is non-null on a phone, back collapses it and onCreate
     * adds a floating button that toggles it.
     */
    protected SlidingMenu slidingMenu;

    /**
     * Resolved at runtime from the concrete class, so each subclass logs under its own simple
     * name.
     */
    public String logTag = this.getClass().getSimpleName();

    /**
     * Set by applyDialogTheme or by the theme-attribute check in onCreate. When true, onCreate
     * does not request an orientation.
     */
    protected boolean isDialogTheme;
    public boolean hideActionBar = false;
    public boolean noTitleBar = false;
    public ProgressDialog progressDialog;
    /**
     * Counts showProgress calls not yet matched by hideProgress. The dialog is dismissed only when
     * the count drops to zero or below. onStart, onPause and a dismissal reset it to 0.
     */
    int progressCount = 0;
    /**
     * Only applyDialogTheme sets this. It stops onCreateOptionsMenu from adding the shared menu
     * icons.
     */
    private boolean skipOptionsMenu;
    /**
     * Keeps the context exactly as passed in, before SystemUtil.updateLocale wraps it.
     */
    protected Context baseContext;

    @Override
    protected void attachBaseContext(final Context base) {
        this.baseContext = base;
        // The superclass gets the context returned by updateLocale, so this activity's resources
        // resolve through it.
        super.attachBaseContext(SystemUtil.updateLocale(base));
    }

    /**
     * apply dialog theme
     */
    protected void applyDialogTheme() {
        // If this is called from onBeforeSetup, it runs after onCreate's setTheme(MainTheme), so
        // the dialog theme replaces it. It also runs before the orientation check, so the
        // orientation lock is skipped.
        skipOptionsMenu = true; // no option menu for dialog theme
        setTheme(R.style.DialogTheme);
        isDialogTheme = true;
    }

    /**
     * set view enable/disable and visual effect
     */
    public void setViewsEnabled(boolean enabled, View... views) {
        // Disabling takes a different path for each view type. Every view is disabled first, and
        // an EditText gets the light primary text colour.
        if (!enabled) {
            for (View view : views) {
                view.setEnabled(false);
                if (view instanceof EditText) {
                    ((TextView) view).setTextColor(getResources().getColor(android.R.color.primary_text_light));
                } else if (view instanceof CheckBox || view instanceof RadioButton) {
                    // Check boxes and radio buttons are re-enabled but made non-clickable at 80%
                    // opacity. They keep their checked appearance, but taps do nothing.
                    view.setEnabled(true);
                    view.setAlpha(0.8f);
                    view.setClickable(false);
                }
            }
        } else {
            // Enabling resets enabled, clickable and alpha together, which undoes either disable
            // path.
            for (View view : views) {
                view.setEnabled(true);
                view.setClickable(true);
                view.setAlpha(1.0f);
            }
        }
    }

    /**
     * The OK button runs listener. When isOk is true, a Cancel button that only dismisses is added
     * as well.
     */
    public void showDialog(String title, String message, boolean isOk, DialogInterface.OnClickListener listener) {
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok, listener);
        if (isOk) {
            builder.setNegativeButton(R.string.cancel, null);
        }
        Dialog dialog = builder.create();
        // The dialog is not shown once the activity is finishing, so no window is attached to an
        // activity that is going away.
        if (dialog != null && !isFinishing()) {
            dialog.show();
        }
    }

    /**
     * open help page on browser. if anchor is set, open the article and go down to anchor
     */
    public void openHelpArticle(long articleId, String anchor) {
        // The article id is appended to the help base address, and a non-null anchor is added
        // after '#'. For example, article 42 with anchor "tax" ends in "42#tax".
        String url = "http://help.example/hc/articles/" + articleId;
        if (anchor != null) {
            url += "#" + anchor;
        }
        LogUtil.logDebugFormat(logTag, "open help %s", url);

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse(url));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AlertDialogBuilder builder = new AlertDialogBuilder(this);
            builder.setTitle(R.string.error);
            builder.setMessage(getString(R.string.msg_app_is_not_installed, "Browser"));
            builder.setNegativeButton(R.string.ok, null);
            builder.setCancelable(true);
            builder.show();
        }
    }

    /*
     * to support smartphone (sliding menu)
     */
    @Override
    public void onBackPressed() {
        LogUtil.logDebug(logTag, "back pressed");
        // for phone, if not on first page of view pager, move to first page; if sliding menu is showing, close it. otherwise pass to super
        if (!BaseApplication.tablet) {
            // The first child of the content root is the inflated layout. When that layout's first
            // child is a ViewPager on page 2, back moves it to page 0 and goes no further. A
            // second back press then falls through.
            ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
            ViewGroup mainFrame = (ViewGroup) contentView.getChildAt(0);
            if (mainFrame != null && mainFrame.getChildAt(0) instanceof ViewPager) {

                ViewPager viewPager = (ViewPager) mainFrame.getChildAt(0);

                if (viewPager.getCurrentItem() != 0) { // if on first page of pager, pass on
                    viewPager.setCurrentItem(0);
                    return;
                }
            }
            // Only after the pager check does an open sliding menu get collapsed. On tablets both
            // checks are skipped.
            if (slidingMenu != null && slidingMenu.isMenuShowing()) { // if sliding menu is showing, make it collapse
                slidingMenu.showContent(true);
                return;
            }
        }
        super.onBackPressed(); // pass to super
    }

    /**
     * Final, so subclasses customise through onBeforeSetup, setupContent, initContent and the
     * fields read here.
     */
    @Override
    protected final void onCreate(Bundle savedInstanceState) {

        LogUtil.logDebugFormat(logTag, "savedInstanceState null : %b", savedInstanceState == null);

        // detect dialog theme so that screen orientation is not requested for it
        try {
            // Reads the theme's themeName attribute. Any failure is swallowed, which leaves
            // isDialogTheme as it was.
            TypedValue attrVal = new TypedValue();
            getTheme().resolveAttribute(R.attr.themeName, attrVal, true);
            if ("dialogTheme".equals(attrVal.string)) {
                isDialogTheme = true;
            }
        } catch (Exception e) {
            // ignored
        }

        // MainTheme is set before onBeforeSetup, so a subclass can still replace it there.
        setTheme(R.style.MainTheme);
        onBeforeSetup();
        // The window pans instead of resizing for the keyboard, and the keyboard starts hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // lock orientation: landscape on tablet, portrait on phone
        if (!isDialogTheme) {
            if (BaseApplication.tablet) {
                LogUtil.logDebug(logTag, "isTablet : " + BaseApplication.tablet);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        } else {
            LogUtil.logDebug(logTag, "not requesting orientation as dialog theme");
        }

        // The cached screen size must be ready before the small-screen check below reads
        // BaseApplication.screenHeight.
        initDisplayInfo();
        super.onCreate(savedInstanceState);
        LogUtil.logDebug(logTag, "super onCreate checking orientation");

        // Height in dp is pixels divided by density. For example, 1920 px at 3.0 gives 640 dp and
        // keeps the bar, while 854 px at 1.5 gives about 569 dp and applies hideActionBar or
        // noTitleBar. Both flags must already be set, for example in onBeforeSetup.
        if (!BaseApplication.tablet && (BaseApplication.screenHeight / BaseApplication.density < 580)) {// Hide title bar on small screen
            //  dp = screen height(px)/density
            if (hideActionBar) {
                ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                    actionBar.hide();
                }
            } else if (noTitleBar) {
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setDisplayShowHomeEnabled(false);
                    getSupportActionBar().setDisplayShowTitleEnabled(false);
                }
            }
        }

        // When the device is not yet in the locked orientation, setupContent and initContent are
        // skipped in this pass.
        if (isOrientationMatched()) {
            setupContent();
            initContent(savedInstanceState);
        }
        // Styling runs after the content hooks, so it reaches the views they created.
        WidgetUtil.applyViewStyling(getWindow().getDecorView().findViewById(android.R.id.content));
        // The button is added only on phones, only when slidingMenu was set by the hooks above,
        // and only when main_layout is a FrameLayout it can be stacked into.
        if (!BaseApplication.tablet && slidingMenu != null) {
            LogUtil.logDebug(logTag, "adding FAB prep");
            View root = findViewById(R.id.main_layout);
            if (root instanceof FrameLayout) {
                LogUtil.logDebug(logTag, "adding FAB");

                FrameLayout container = (FrameLayout) root;
                // The button is inflated against the container for its layout params, but attached
                // manually with addView.
                FloatingActionButton fab = (FloatingActionButton) LayoutInflater.from(this).inflate(R.layout.fab, container, false);
                container.addView(fab);

                fab.setImageDrawable(new FontAwesomeDrawable("fa-reorder", 32, getResources().getColor(R.color.white), this));
                fab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if (slidingMenu != null) {
                            slidingMenu.toggle();
                        }
                    }
                });
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Activities with the dialog theme get no shared icons. The superclass result is still
        // returned.
        if (!skipOptionsMenu) { // dialog does not have actionbar
            OptionMenuUtil.addMenuIcons(menu, this);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        hideProgress();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Dismisses the dialog no matter how many calls are pending and zeroes the count, so the
        // spinner does not stay up behind another screen.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressCount = 0;
        }
    }

    /**
     * Final, and gated the same way as onCreate, so onOrientationResume runs only when the
     * orientation matches.
     */
    @Override
    protected final void onResume() {
        super.onResume();
        LogUtil.logDebug(logTag, "super onResume checking orientation");

        if (isOrientationMatched()) {
            onOrientationResume();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        progressCount = 0;
    }


    /**
     * show license warning message with button to go to Check license price activity
     */
    public void showLicenseMessage(String message) {
        // Not cancelable, so the user must press a button. OK only dismisses the dialog, and the
        // neutral button opens LicenseActivity.
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.setTitle(R.string.information);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        });
        builder.setNeutralButton(R.string.check_license_price, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(BaseActivity.this, LicenseActivity.class);
                startActivity(intent);
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    public void showProgress() {
        showProgressWithMessage(null);
    }

    public void showProgressWithMessage(String message) {
        // Created lazily once and reused for every later call. It cannot be cancelled by the user.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
        }
        if (message != null) {
            progressDialog.setMessage(message);
        } else {
            // The message is cleared when none is given, so text from an earlier call does not
            // linger.
            progressDialog.setMessage(null);
        }
        if (!isFinishing()) {
            progressDialog.show();
        }
        // The count is incremented even when the dialog was not shown because the activity is
        // finishing.
        progressCount++;
        LogUtil.logDebugFormat(logTag, "progressDialog : show %d", progressCount);
    }

    /**
     * show trial limit message
     */
    private void showTrialLimitMessage() {
        // The POS/trial or standard message is picked, formatted with AppConstants.pageLimit,
        // parsed as HTML and flattened to plain text for the dialog.
        String message = Html.fromHtml(getString(PackageUtil.isTapPosOrTrial() ? R.string.msg_trial_limit_pos : R.string.msg_trial_limit, AppConstants.pageLimit)).toString();
        showLicenseMessage(message);
    }

    /**
     * call init before setting up content view
     */
    protected void onBeforeSetup() {
    }

    /**
     * Called from onCreate after super.onCreate, and only when the orientation matches.
     */
    protected abstract void setupContent();

    /**
     * Runs straight after setupContent and receives the saved state. The default does nothing.
     */
    protected void initContent(Bundle savedInstanceState) {
    }

    /**
     * functions to do in resume, such as data loading
     */
    protected void onOrientationResume() {
    }

    public void showDialogOptional(String title, String message, DialogInterface.OnClickListener listener) {
        // A non-null listener gives OK plus Cancel. A null listener gives OK only.
        showDialog(title, message, listener != null, listener); // add cancel if listener
    }

    public void showErrorRes(int messageId) {
        showError(getString(messageId));
    }

    public void showErrorResDialog(int messageId, DialogInterface.OnClickListener listener) {
        showErrorDialog(getString(messageId), listener);
    }

    public void showError(String message) {
        showErrorDialog(message, null);
    }

    public void showErrorDialog(String message, DialogInterface.OnClickListener listener) {
        // Every error helper (showErrorRes, showError, showErrorResDialog) ends here with the
        // Error title.
        showDialogOptional(getString(R.string.error), message, listener);
    }

    public void openHelp(long articleId) {
        openHelpArticle(articleId, null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every selection goes to OptionMenuUtil, which reports it as handled.
        return OptionMenuUtil.handleMenuItem(item, this);
    }

    public void showInfoRes(int messageId) {
        showInfo(getString(messageId));
    }

    public void showInfo(String message) {
        showDialogOptional(getString(R.string.information), message, null);
    }

    /**
     * check if orientation matched to platform
     */
    protected boolean isOrientationMatched() {
        // Returns true for a tablet in landscape or a phone in portrait. A phone held in
        // landscape, for example, returns false.
        if ((BaseApplication.tablet && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                || (!BaseApplication.tablet && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)) {
            LogUtil.logDebug(logTag, "orientation match ");
            return true;
        }
        LogUtil.logDebug(logTag, "orientation not match ");
        return false;
    }

    protected void acknowledgePurchase(Purchase purchase, BillingClient billingClient) {
        // A null or already-acknowledged purchase is not sent. It only releases one progress
        // count.
        if (purchase != null && !purchase.isAcknowledged()) {
            billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build(), new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    // On success, a licence dialog is shown whose OK opens the rate dialog. Any
                    // other response code shows an error. Both outcomes then release one progress
                    // count.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        LogUtil.logDebug(logTag, "subscription purchase acknowledged");
                        showDialog(getString(R.string.license), getString(R.string.msg_license_registered), false, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SystemUtil.showRateDialog(BaseActivity.this);
                            }
                        });
                    } else {
                        showError("Failed to acknowledge the subscription purchase.");
                    }
                    hideProgress();
                }
            });
        } else {
            hideProgress();
        }
    }

    /**
     * store screen height and width once, oriented for the device type
     */
    private void initDisplayInfo() {
        // screenHeight 0 means not yet set, so this fills the shared size once per process, and
        // only while the orientation matches.
        if (BaseApplication.screenHeight == 0 && isOrientationMatched()) {
            // if not initialized
            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            LogUtil.logDebug(logTag, "initialize from metrix : density : " + metrics.density + " densityDpi : " + metrics.densityDpi + " height pixels:" + metrics.heightPixels + " widthPixels : " + metrics.widthPixels + " xdpi : " + metrics.xdpi + " ydpi : " + metrics.ydpi + " rotation : " + display.getRotation());

            BaseApplication.screenWidth = metrics.widthPixels;
            BaseApplication.screenHeight = metrics.heightPixels;
            // Width and height are swapped to fit the device type. For example, a phone reporting
            // 1920 wide by 1080 high is stored as width 1080 and height 1920.
            if ((BaseApplication.tablet && BaseApplication.screenHeight > BaseApplication.screenWidth)
                    || (!BaseApplication.tablet && BaseApplication.screenHeight < BaseApplication.screenWidth)) { // tablet keeps width > height, phone keeps height > width
                LogUtil.logDebug(logTag, "switching height and width");
                int temp = BaseApplication.screenHeight;
                BaseApplication.screenHeight = BaseApplication.screenWidth;
                BaseApplication.screenWidth = temp;
            }
            LogUtil.logDebug(logTag, "after adjust : w " + BaseApplication.screenWidth + " h " + BaseApplication.screenHeight);
        } else {
            LogUtil.logDebug(logTag, "Skipping to set display info");
        }
    }

    public void hideProgress() {
        // For example, two showProgress calls give a count of 2. The first hideProgress leaves 1
        // and the dialog stays up; the second reaches 0 and dismisses it.
        progressCount--;
        LogUtil.logDebugFormat(logTag, "progressDialog : dismiss %d", progressCount);
        if (progressCount > 0) {
            return;
        }
        // Dismissal is skipped while the activity is finishing or the dialog is not showing. In
        // that case the count stays where it fell.
        if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
            progressDialog.dismiss();
            progressCount = 0;
        }
    }

    /**
     * check trial limit. return true if subscribed or the count is still below the limit,
     * otherwise show the trial limit message and return false.
     */
    public boolean checkTrialLimit(int type) {
        // Subscribed users pass without any count being read.
        if (SubscriptionUtil.isSubscribed()) {
            return true;
        }

        boolean result = false;
        int count = 0;
        // Type 1 counts payments, 2 counts bookings and 3 counts catalog photos. Any other type
        // leaves the count at 0.
        switch (type) {
            case 1:
                count = PaymentRepository.countPayments();
                break;
            case 2:
                count = BookingMgr.getCount();
                break;
            case 3:
                count = CatalogPhotoMgr.count();
                break;
        }
        // The limit is exclusive. With a limit of 10, a count of 9 passes, while 10 shows the
        // trial message and returns false.
        if (count < AppConstants.pageLimit) {
            result = true;
        } else {
            showTrialLimitMessage();
        }
        return result;
    }
}
