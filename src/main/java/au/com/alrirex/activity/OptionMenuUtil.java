/*
 * Builds and handles the shared options menu. addMenuIcons inflates the menu, gives each item
 * present a Font Awesome icon in one colour, and hides the entry for the screen already showing.
 * handleMenuItem turns a selected item into navigation or finishing the activity. BaseActivity
 * calls both from its menu callbacks, passing itself, so the context and activity are the current
 * screen.
 */
package au.com.alrirex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import au.com.alrirex.activity.admin.AdminPreferenceActivity;
import au.com.alrirex.activity.catalog.CatalogPhotoListActivity;
import au.com.alrirex.activity.checkout.CheckOutActivity;
import au.com.alrirex.activity.customer.CustomerSearchActivity;
import au.com.alrirex.activity.schedule.ScheduleActivity;

import app.util.LogUtil;
import app.util.FontAwesomeDrawable;

import net.alrirex.tapbiz.R;

public class OptionMenuUtil {
    /**
     * The context is cast to Activity to reach its menu inflater, so it must be an Activity. Each
     * item is looked up with a null check, so a menu that lacks an item just skips it.
     */
    static void addMenuIcons(Menu menu, Context context) {
        ((Activity) context).getMenuInflater().inflate(R.menu.option_menu, menu);

        // The colour is read once and reused for every icon, each drawn at size 28.
        int fontColor = context.getResources().getColor(R.color.cyan_50);
        LogUtil.logDebugFormat("OptionMenuUtil", "context class %s", context.getClass());
        if (menu.findItem(R.id.menu_home) != null) {
            menu.findItem(R.id.menu_home).setIcon(new FontAwesomeDrawable("fa-home", 28, fontColor, context));
        }
        if (menu.findItem(R.id.menu_schedule) != null) {
            MenuItem scheduleMenuItem = menu.findItem(R.id.menu_schedule);
            // Hidden items are not given an icon, because they are never drawn.
            if (context instanceof ScheduleActivity) { // if in Schedule, hide
                scheduleMenuItem.setVisible(false);
            } else {
                scheduleMenuItem.setIcon(new FontAwesomeDrawable("fa-calendar", 28, fontColor, context));
            }
        }
        if (menu.findItem(R.id.menu_customer) != null) {
            MenuItem customerMenuItem = menu.findItem(R.id.menu_customer);
            // A customer screen hides its own entry, just as the schedule, catalog, checkout and
            // settings screens do below.
            if (context instanceof CustomerSearchActivity) { // if in Customer Search, hide
                customerMenuItem.setVisible(false);
            } else {
                customerMenuItem.setIcon(new FontAwesomeDrawable("fa-group", 28, fontColor, context));
            }
        }
        if (menu.findItem(R.id.menu_catalog) != null) {
            MenuItem catalogMenuItem = menu.findItem(R.id.menu_catalog);

            if (context instanceof CatalogPhotoListActivity) { // if in Catalog List, hide
                catalogMenuItem.setVisible(false);
            } else {
                catalogMenuItem.setIcon(new FontAwesomeDrawable("fa-book", 28, fontColor, context));
            }
        }
        if (menu.findItem(R.id.menu_checkout) != null) {
            MenuItem checkOutMenuItem = menu.findItem(R.id.menu_checkout);
            if (context instanceof CheckOutActivity) { //  if in Checkout, hide
                checkOutMenuItem.setVisible(false);
            } else {
                checkOutMenuItem.setIcon(new FontAwesomeDrawable("fa-shopping-cart", 28, fontColor, context));
            }
        }

        if (menu.findItem(R.id.menu_reminder) != null)
            menu.findItem(R.id.menu_reminder).setIcon(new FontAwesomeDrawable("fa-envelope-o", 28, fontColor, context));
        if (menu.findItem(R.id.menu_help) != null) {
            menu.findItem(R.id.menu_help).setIcon(new FontAwesomeDrawable("fa-question-circle", 28, fontColor, context));
        }
        if (menu.findItem(R.id.menu_setting) != null) {
            MenuItem setting = menu.findItem(R.id.menu_setting);
            if (context instanceof AdminPreferenceActivity) { //  if in admin pref, hide
                setting.setVisible(false);
            } else {
                setting.setIcon(new FontAwesomeDrawable("fa-cog", 28, fontColor, context));
            }
        }

        // The return item gets an icon but starts hidden. Nothing here makes it visible.
        if (menu.findItem(R.id.menu_return) != null) {
            menu.findItem(R.id.menu_return).setIcon(new FontAwesomeDrawable("fa-undo", 28, fontColor, context));
            menu.findItem(R.id.menu_return).setVisible(false); // hidden by default

        }
        if (menu.findItem(R.id.menu_print) != null) {
            menu.findItem(R.id.menu_print).setIcon(new FontAwesomeDrawable("fa-print", 28, fontColor, context));

        }
        if (menu.findItem(R.id.menu_payment_list) != null) {
            menu.findItem(R.id.menu_payment_list).setIcon(new FontAwesomeDrawable("fa-credit-card-alt", 28, fontColor, context));

        }
    }

    /**
     * Returns true for every item, including ids with no branch below, such as reminder, help,
     * print and payment list, which get no action here.
     */
    static boolean handleMenuItem(MenuItem item, Activity activity) {
        // The up arrow and the home item both go to MenuActivity. CLEAR_TOP removes the activities
        // above an existing MenuActivity in the task instead of stacking another copy.
        if (item.getItemId() == android.R.id.home || item.getItemId() == R.id.menu_home) { // back button, default back to menu
            Intent intent = new Intent();
            intent.setClass(activity, MenuActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);

        } else if (item.getItemId() == R.id.menu_setting) {
            Intent intent = new Intent(activity, AdminPreferenceActivity.class);
            activity.startActivity(intent);
        } else if (item.getItemId() == R.id.menu_return) {
            // Return only finishes the current activity, going back to whatever is beneath it.
            activity.finish();
        } else if (item.getItemId() == R.id.menu_catalog) {
            Intent intent = new Intent(activity, CatalogPhotoListActivity.class);
            activity.startActivity(intent);
        } else if (item.getItemId() == R.id.menu_customer) {
            Intent intent = new Intent(activity, CustomerSearchActivity.class);
            // Customer search and schedule use the same clear-top flags as home, while settings,
            // catalog and checkout are pushed on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } else if (item.getItemId() == R.id.menu_schedule) {
            Intent intent = new Intent(activity, ScheduleActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } else if (item.getItemId() == R.id.menu_checkout) {
            Intent intent = new Intent(activity, CheckOutActivity.class);
            activity.startActivity(intent);
        }
        return true;  // always handled
    }
}
