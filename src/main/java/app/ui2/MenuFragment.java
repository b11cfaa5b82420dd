/*
 * Builds the main menu screen: inflates the menu layout, shows the app version, and wires menu
 * images to a shared click listener that opens the matching screen. Which items are wired depends
 * on PackageUtil.isTapPosOrTrial: that mode wires only goods management, the other mode wires
 * customer, catalog, schedule and marketing, and both wire stats, accounting, check out and
 * report. Marketing, goods, stats, accounting and report open only after WidgetUtil.checkSecurity
 * succeeds when their AppPreferences flag asks for a password. Every wired image also gets a touch
 * listener that darkens it while pressed.
 */
package app.ui2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import app.ui.AuthCallback;
import app.ui.WidgetUtil;
import app.util.LogUtil;
import app.util.PackageUtil;
import app.util.AppPreferences;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.MenuActivity;
import au.com.alrirex.activity.account.AccountPreferenceActivity;
import au.com.alrirex.activity.admin.masterdata.GoodsMasterActivity;
import au.com.alrirex.activity.catalog.CatalogPhotoListActivity;
import au.com.alrirex.activity.checkout.CheckOutActivity;
import au.com.alrirex.activity.customer.CustomerSearchActivity;
import au.com.alrirex.activity.marketing.MarketingPreferenceActivity;
import au.com.alrirex.activity.report.ReportPreferenceActivity;
import au.com.alrirex.activity.schedule.ScheduleActivity;
import au.com.alrirex.activity.stats.StatsPreferenceActivity;

import java.util.Locale;

import net.alrirex.tapbiz.R;

public class MenuFragment extends BaseFragment {

    /**
     * Set in onAttach only when the host is a MenuActivity; used as the context for every intent
     * the menu builds.
     */
    MenuActivity menuActivity;

    /**
     * Only the buttons wired in the current mode are assigned; the others stay null, so the
     * listener's identity checks never match them.
     */
    ImageView customerButton, catalogButton, scheduleButton, marketingButton, accountingButton, statsButton,
            checkOutButton, reportButton, goodsButton;
    PackageInfo packageInfo;
    /**
     * Elapsed-realtime milliseconds of the last tap that was acted on.
     */
    private long lastClickTime = 0;

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Drops taps within 1000 ms of the last accepted one; for example, with an accepted
            // tap at 5000, a tap at 5600 is ignored and one at 6100 goes through. Ignored taps do
            // not move the timestamp.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            // Buttons are matched by reference, so the first field equal to v decides which screen
            // opens.
            if (v == customerButton) {
                Intent intent = new Intent(menuActivity, CustomerSearchActivity.class);
                startActivity(intent);
            } else if (v == catalogButton) {
                Intent intent = new Intent(menuActivity, CatalogPhotoListActivity.class);
                startActivity(intent);
            } else if (v == scheduleButton) {
                Intent intent = new Intent(menuActivity, ScheduleActivity.class);
                startActivity(intent);
            } else if (v == marketingButton) {
                Intent intent = new Intent(menuActivity, MarketingPreferenceActivity.class);
                startIntentWithAuth(AppPreferences.isMarketingPasswordProtected(), intent);
            } else if (v == goodsButton) {
                Intent intent = new Intent(menuActivity, GoodsMasterActivity.class);
                startIntentWithAuth(AppPreferences.isGoodsPasswordProtected(), intent);
            } else if (v == statsButton) {
                Intent intent = new Intent(menuActivity, StatsPreferenceActivity.class);
                startIntentWithAuth(AppPreferences.isStatisticsPasswordProtected(), intent);
            } else if (v == accountingButton) {
                Intent intent = new Intent(menuActivity, AccountPreferenceActivity.class);
                startIntentWithAuth(AppPreferences.isAccountingPasswordProtected(), intent);
            } else if (v == checkOutButton) {
                Intent intent = new Intent(menuActivity, CheckOutActivity.class);
                startActivity(intent);
            } else if (v == reportButton) {
                Intent intent = new Intent(menuActivity, ReportPreferenceActivity.class);
                startIntentWithAuth(AppPreferences.isReportPasswordProtected(), intent);
            }
        }
    };

    /**
     * When passwordProtected is true, the intent starts only from the success callback of the
     * security check, and a failure leaves the user on the menu; otherwise it starts at once. The
     * intent is final because the anonymous callback captures it.
     */
    private void startIntentWithAuth(boolean passwordProtected, final Intent intent) {
        if (passwordProtected) {
            WidgetUtil.checkSecurity(new AuthCallback() {

                @Override
                public void onSuccess() {
                    startActivity(intent);

                }

                @Override
                public void onFailure() {
                    // do nothing
                }
            }, menuActivity);
        } else {
            startActivity(intent);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Other hosts leave menuActivity null.
        if (context instanceof MenuActivity) {
            menuActivity = (MenuActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.menu, container, false);
        // version
        try {
            // Reads the installed version name for the version label; if the package lookup fails,
            // the stack trace is printed and the label keeps its layout text.
            packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(),
                    PackageManager.GET_META_DATA);

            ((TextView) rootView.findViewById(R.id.version)).setText(String.format(Locale.getDefault(), "V %s",
                    packageInfo.versionName));

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // These five are looked up in both modes, though goodsButton gets its listener only in the
        // isTapPosOrTrial branch.
        statsButton = (ImageView) rootView.findViewById(R.id.menu_stats);
        accountingButton = (ImageView) rootView.findViewById(R.id.menu_accounting);
        checkOutButton = (ImageView) rootView.findViewById(R.id.menu_check_out);
        reportButton = (ImageView) rootView.findViewById(R.id.menu_report);
        goodsButton = (ImageView) rootView.findViewById(R.id.goods_manage);

        if(PackageUtil.isTapPosOrTrial()){
            goodsButton = (ImageView) rootView.findViewById(R.id.goods_manage);

            applyPressEffect(goodsButton);
            goodsButton.setOnClickListener(clickListener);

        } else {
            // This mode wires the customer-facing items, hides the stock goods row, and on tablets
            // removes the two spacers only when the layout has both.
            customerButton = (ImageView) rootView.findViewById(R.id.menu_customer);
            catalogButton = (ImageView) rootView.findViewById(R.id.menu_catalog);
            scheduleButton = (ImageView) rootView.findViewById(R.id.menu_schedule);
            marketingButton = (ImageView) rootView.findViewById(R.id.menu_marketing);

            applyPressEffect(customerButton);
            customerButton.setOnClickListener(clickListener);

            applyPressEffect(catalogButton);
            catalogButton.setOnClickListener(clickListener);

            applyPressEffect(scheduleButton);
            scheduleButton.setOnClickListener(clickListener);

            applyPressEffect(marketingButton);
            marketingButton.setOnClickListener(clickListener);

            // hide stock goods item
            rootView.findViewById(R.id.goods_stock_layout).setVisibility(View.GONE);

            // hide the spacers on tablets
            if (BaseApplication.tablet && rootView.findViewById(R.id.spacer_for_pos1) != null
                    && rootView.findViewById(R.id.spacer_for_pos2) != null) {

                rootView.findViewById(R.id.spacer_for_pos1).setVisibility(View.GONE);
                rootView.findViewById(R.id.spacer_for_pos2).setVisibility(View.GONE);

            }
        }

        // Stats, accounting, check out and report are wired in both modes.
        applyPressEffect(statsButton);
        statsButton.setOnClickListener(clickListener);

        applyPressEffect(accountingButton);
        accountingButton.setOnClickListener(clickListener);

        applyPressEffect(checkOutButton);
        checkOutButton.setOnClickListener(clickListener);

        applyPressEffect(reportButton);
        reportButton.setOnClickListener(clickListener);

        return rootView;
    }

    /**
     * Image button press effect
     */
    public static void applyPressEffect(final View targetView) {
        // The cast in the listener requires targetView to be an ImageView with a drawable set.
        targetView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Logs every touch event, including moves.
                LogUtil.logDebugFormat("MenuFragment", "button ontouch event : %s", event.toString());
                switch (event.getAction()) {
                    // Down tints with DKGRAY at alpha 160 of 255, about 63 percent opacity, in
                    // SRC_ATOP mode so only the image's drawn pixels darken.
                    case MotionEvent.ACTION_DOWN:
                        // Apply a translucent dark gray color filter
                        ((ImageView) view).getDrawable().setColorFilter(
                                ColorUtils.setAlphaComponent(Color.DKGRAY, 160),
                                PorterDuff.Mode.SRC_ATOP);
                        // invalidate redraws the view so the filter change shows at once.
                        view.invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                    // Cancel also clears the tint, so it does not stay when the gesture is taken
                    // away instead of ending in a normal lift.
                    case MotionEvent.ACTION_CANCEL:
                        // Remove the color filter after ACTION_UP
                        ((ImageView) view).getDrawable().clearColorFilter();
                        view.invalidate();
                }
                // Returning false leaves the event unconsumed, so the view's normal click handling
                // and the menu's click listener still run.
                return false;
            }
        });
    }
}
