/*
 * Walks from the main menu into the accounting settings and changes preferences through their real
 * dialogs. It then checks that checkout, the accounting menu and the expense screen read the new
 * values back. settings() follows the menu to AdminPreferenceActivity and on to
 * AccountingSettingActivity. openDialog opens one preference's dialog, type or choose fills it,
 * and ok or choose ends the step with idle(), so a dialog must be open before it is filled.
 */
package au.com.alrirex.activity.admin;

import static au.com.alrirex.activity.account.AccountingJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;

import app.util.AppPreferences;
import app.util.FormatUtil;
import au.com.alrirex.AppTestRunner;
import au.com.alrirex.activity.MenuActivity;
import au.com.alrirex.activity.account.AccountPreferenceActivity;
import au.com.alrirex.activity.account.ExpenseManagementActivity;
import au.com.alrirex.activity.checkout.CheckOutActivity;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import net.alrirex.tapbiz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountingSettingActivityTest {

    public static AccountingSettingActivity settings(MenuActivity menu) throws Exception {
        menu.findViewById(R.id.menu_admin).performClick();
        AdminPreferenceActivity admin = follow(menu, AdminPreferenceActivity.class);
        prefs(admin).findPreference(admin.getString(R.string.accounting)).performClick();
        return follow(admin, AccountingSettingActivity.class);
    }

    public static AlertDialog openDialog(PreferenceFragmentCompat f, String key) {
        f.findPreference(key).performClick();
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Types the keys one by one into the dialog's field, as the keyboard does. */
    static EditText type(AlertDialog d, String keys) {
        EditText edit = d.findViewById(android.R.id.edit);
        // Clearing first means the field holds only these keys. Appending one character at a time
        // puts each through the field's input handling on its own.
        edit.setText("");
        for (char c : keys.toCharArray()) {
            edit.append(String.valueOf(c));
        }
        return edit;
    }

    static void ok(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    public static void choose(AlertDialog d, int index) {
        ListView list = d.getListView();
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        idle();
    }

    @Test
    public void settingsAreReadBackWhereUsed() throws Exception {
        MenuActivity menu = home();
        PreferenceFragmentCompat f = prefs(settings(menu));

        AlertDialog currency = openDialog(f, "currency.symbol");
        // "EURO" comes back as "EUR" and "4x2" as "42", showing the symbol field stops at three
        // characters and the number field drops non-digits.
        assertEquals("EUR", type(currency, "EURO").getText().toString());
        ok(currency);
        AlertDialog number = openDialog(f, "next.payment.no");
        assertEquals("42", type(number, "4x2").getText().toString());
        ok(number);
        // Picks entry 0 of the round-off list and entry 3 of the start-month list, which is April
        // when January is 0. Clicking tip.enable.flg then switches tips off.
        choose(openDialog(f, "price.roundoff.code"), 0);
        choose(openDialog(f, "financial.year.start.month"), 3);
        f.findPreference("tip.enable.flg").performClick();
        idle();

        // checkout shows the next number and whole amounts with the new symbol
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The payment number reads 42 from the setting, and an empty checkout's total shows as
        // EUR0, with no decimals.
        menu.findViewById(R.id.menu_check_out).performClick();
        CheckOutActivity checkout = follow(menu, CheckOutActivity.class);
        assertEquals("42", text(checkout, R.id.payment_no));
        assertEquals("EUR0", text(checkout, R.id.total));

        // the accounting menu drops tips, and this financial year starts in April
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The accounting preferences now have no Tip entry, because tips were switched off above.
        AccountPreferenceActivity acc = accounting(menu);
        assertNull(prefs(acc).findPreference(acc.getString(R.string.tip)));
        prefs(acc).findPreference(acc.getString(R.string.expense)).performClick();
        ExpenseManagementActivity expenses = follow(acc, ExpenseManagementActivity.class);
        android.widget.Spinner term = expenses.findViewById(R.id.term);
        // Term entry 13 gives a start of 1 April, matching the financial-year month chosen above.
        term.setSelection(13);
        idle();
        Calendar start = Calendar.getInstance();
        start.setTime(FormatUtil.parseDate(text(expenses, R.id.start)));
        assertEquals(Calendar.APRIL, start.get(Calendar.MONTH));
        assertEquals(1, start.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void emptyPaymentNumberIsRefused() throws Exception {
        home();
        // Seeds 7 so the dialog opens showing it. Typing nothing and pressing OK must leave the
        // stored number at 7.
        AppPreferences.setNextPaymentNo(7);
        AccountingSettingActivity a = org.robolectric.Robolectric.buildActivity(AccountingSettingActivity.class).setup().get();
        AlertDialog number = openDialog(prefs(a), "next.payment.no");
        assertEquals("7", ((EditText) number.findViewById(android.R.id.edit)).getText().toString());
        type(number, "");
        ok(number);
        assertEquals(7, AppPreferences.getNextPaymentNo());
    }
}
