package au.com.alrirex.activity.marketing;

import static au.com.alrirex.Drive.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import app.db.mgr.BookingMgr;
import app.db.mgr.CustomerMgr;
import app.util.AppConstants;
import app.ui2.MessageTemplate;
import app.util.AppPreferences;
import app.util.CreditService;
import app.util.FormatUtil;
import au.com.alrirex.MailStandIn;
import server.GmailServer;
import server.WebServiceServer;
import au.com.alrirex.AppTestRunner;
import au.com.alrirex.activity.MenuActivity;
import au.com.alrirex.activity.customer.ReferralMapActivity;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.Customer;
import net.alrirex.tapbiz.R;

/** The marketing menu, targeted direct mail, booking reminders and the SMS credit history. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MarketingJobsTest {

    /**
     * The cast assumes the fragment in R.id.fragment_container is a preference fragment, and a
     * different fragment type throws ClassCastException. The menu entries are clicked by title
     * through this fragment.
     */
    static PreferenceFragmentCompat entries(MarketingPreferenceActivity menu) {
        return (PreferenceFragmentCompat) menu.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Home, the marketing tile, then the entry with the given title. */
    public static <T extends android.app.Activity> T marketingEntry(int title) {
        // No password dialog is answered here, so callers rely on the marketing password
        // protection being off. The generic return type moves the cast to the caller's assignment,
        // where a mismatched activity type throws ClassCastException.
        MenuActivity home = home();
        click(home.findViewById(R.id.menu_marketing));
        MarketingPreferenceActivity menu = follow(home);
        clickPreference(entries(menu), menu.getString(title));
        return follow(menu);
    }

    /**
     * Every customer gets gender code "11". The email and the phone may be null, as the refusal
     * test needs, and the method returns whatever CustomerMgr.register returns.
     */
    static Customer customer(String name, String email, String phone) {
        Customer c = new Customer();
        c.setName(name);
        c.setGenderCode("11");
        c.setEmail(email);
        c.setPhoneNumber(phone);
        return CustomerMgr.register(c);
    }

    @Test
    public void theProtectedMenuOpensWithThePasswordAndEachEntryOpensItsScreen() {
        MenuActivity home = home();
        // The password, the auth method and the protection flag are set after home() and before
        // the tile click, so that click meets the gate dialog rather than opening the menu
        // directly.
        AppPreferences.setAdminPassword("2468");
        AppPreferences.setSecurityAuthMethod(AppConstants.MODE_SINGLE);
        AppPreferences.setMarketingPasswordProtected(true);
        click(home.findViewById(R.id.menu_marketing));
        // The newest dialog is taken as the gate, and the cast assumes it is an AlertDialog.
        AlertDialog gate = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) gate.findViewById(R.id.password)).setText("2468");
        gate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        MarketingPreferenceActivity menu = follow(home);

        // Each row pairs the string resource of a menu title with the activity class that its
        // preference must start.
        Object[][] rows = {{R.string.targeted_direct_mail, MarketingActivity.class}, {R.string.booking_reminder, ReminderSendActivity.class},
                {R.string.customer_referral_map, ReferralMapActivity.class}};
        for (Object[] row : rows) {
            clickPreference(entries(menu), menu.getString((Integer) row[0]));
            // Robolectric removes the intent from its queue when it is read, so each pass checks
            // only the intent started by its own click.
            Intent next = shadowOf(menu).getNextStartedActivity();
            assertEquals(((Class<?>) row[1]).getName(), next.getComponent().getClassName());
            // The target must also resolve through the package manager, which means it is declared
            // in the manifest and not only named in the intent.
            assertNotNull(menu.getPackageManager().resolveActivity(next, 0));
        }
    }

    /**
     * Each row view is built fresh with getView(i, null, list), so the names follow adapter order,
     * and an empty result gives an empty list.
     */
    static List<String> names(MarketingActivity m) {
        ListView list = m.findViewById(R.id.ResultListView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(text(list.getAdapter().getView(i, null, list), R.id.name));
        }
        return names;
    }

    /**
     * This helper assumes the button click fills the result list before it returns.
     */
    static List<String> search(MarketingActivity m, int button) {
        click(m.findViewById(button));
        return names(m);
    }

    /**
     * The tests compare against a set where the order of results is not asserted; duplicate names
     * collapse into one entry.
     */
    static HashSet<String> set(String... names) {
        return new HashSet<>(Arrays.asList(names));
    }

    @Test
    public void eachSearchFindsItsCustomersAndTheTickedOnesGetMailOrSms() {
        MarketingActivity m = marketingEntry(R.string.targeted_direct_mail);
        // The three demo customers already exist before the test, because only Old Client is
        // registered here.
        String c1 = "Demo Customer 1", c2 = "Demo Customer 2", c3 = "Demo Customer 3", old = "Old Client";
        // a new customer who came once, 100 days ago, to Jack, and paid 80
        Customer client = customer(old, "old@client.example", "0400 111 222");
        Booking visit = booking(client, 2, day(-100, 10, 0), 60, 80d);
        // The booking is flagged as a new customer and its service menu list is cleared, and
        // updateBooking stores both changes before the payment.
        visit.setNewCustomerFlg(true);
        visit.setServiceMenuList(null);
        BookingMgr.updateBooking(visit);
        // The booking is reloaded by id, so the payment carries the stored, updated record.
        pay(client, day(-100, 11, 0), 0, Collections.singletonList(BookingMgr.getBookingById(visit.getId())));

        ((EditText) m.findViewById(R.id.x1)).setText("1");
        ((EditText) m.findViewById(R.id.y1)).setText("90");
        // Each assert fixes the result one search button must give against this data: search 1
        // with x1 "1" and y1 "90" finds only Old Client, and search 2 finds the three demo
        // customers.
        assertEquals(Arrays.asList(old), search(m, R.id.button_marketing1));
        assertEquals(set(c1, c2, c3), new HashSet<>(search(m, R.id.button_marketing2)));
        ((EditText) m.findViewById(R.id.x3)).setText("120");
        assertEquals(Arrays.asList(old), search(m, R.id.button_marketing3));
        assertEquals(set(c1, c2, c3, old), new HashSet<>(search(m, R.id.button_marketing4)));
        assertEquals(Arrays.asList(old), search(m, R.id.button_marketing5));
        assertEquals(set(c1, c2, c3), new HashSet<>(search(m, R.id.button_marketing6)));
        ((Spinner) m.findViewById(R.id.x7)).setSelection(5);
        assertEquals(Arrays.asList(c1), search(m, R.id.button_marketing7));
        assertEquals(Arrays.asList(c1), search(m, R.id.button_marketing9));
        pick(m.findViewById(R.id.x10), "Jack");
        assertEquals(Arrays.asList(old), search(m, R.id.button_marketing10));
        // Search 8 is asserted in order, which fixes the rows ticked below: row 0 is Demo Customer
        // 1 and row 3 is Old Client.
        assertEquals(Arrays.asList(c1, c2, c3, old), search(m, R.id.button_marketing8));

        // tick the first and the last customer
        ListView list = m.findViewById(R.id.ResultListView);
        for (int row : new int[] {0, 3}) {
            ((CheckBox) list.getAdapter().getView(row, null, list).findViewById(R.id.marketing_checkbox)).performClick();
        }
        // The Gmail account becomes the only To address, and the addresses of the ticked customers
        // go to BCC in row order.
        AppPreferences.setGmailAccount("salon@mail.example");
        click(m.findViewById(R.id.button_email));
        Intent mail = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"salon@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertArrayEquals(new String[] {"customer1@demo.example", "old@client.example"}, mail.getStringArrayExtra(Intent.EXTRA_BCC));
        click(m.findViewById(R.id.button_sms));
        Intent sms = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The numbers are joined with ";" in the smsto URI, and "0400 111 222" must appear without
        // its spaces as 0400111222.
        assertEquals("smsto:0123456789;0400111222", sms.getDataString());
    }

    @Test
    public void aClearedNumberFieldShowsAnErrorInsteadOfCrashing() {
        MarketingActivity m = marketingEntry(R.string.targeted_direct_mail);
        ((EditText) m.findViewById(R.id.x1)).setText("");
        // With x1 empty the search must raise a dialog and leave the activity running rather than
        // throw.
        click(m.findViewById(R.id.button_marketing1));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(m.isFinishing());
    }

    @Test
    public void bulkMailAndSmsAreRefusedWholeWhenATickedCustomerLacksTheAddress() {
        MarketingActivity m = marketingEntry(R.string.targeted_direct_mail);
        // With no email and no phone, this customer makes every bulk send that includes it fail.
        customer("No Contact", null, null);
        AppPreferences.setGmailAccount("salon@mail.example");
        search(m, R.id.button_marketing8);
        // Nothing is ticked yet, so the email button shows a dialog whose text only has to contain
        // the customer string.
        click(m.findViewById(R.id.button_email));
        assertTrue(dialogText().contains(m.getString(R.string.customer)));
        ((CheckBox) m.findViewById(R.id.all_checkbox)).performClick();
        click(m.findViewById(R.id.button_email));
        assertEquals(m.getString(R.string.msg_no_email), dialogText());
        click(m.findViewById(R.id.button_sms));
        assertEquals(m.getString(R.string.msg_no_phone), dialogText());
        // No intent was started at all, so a refusal sends to none of the ticked customers rather
        // than skipping only the one without an address.
        assertNull(shadowOf(m).getNextStartedActivity());
    }

    static String dialogText() {
        // This throws NullPointerException when no dialog has been shown or the dialog has no
        // message view.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    static ListView bookings(View page) {
        return page.findViewById(R.id.bookingList);
    }

    /**
     * Each call inflates a new row view, and clicks on it reach the listeners that getView
     * attached.
     */
    static View row(View page, int i) {
        ListView list = bookings(page);
        return list.getAdapter().getView(i, null, list);
    }

    @Test
    public void remindersGoByMailSmsAndLineAndTheCreditAccountSignsIn() throws Exception {
        GmailServer gmail = MailStandIn.gmail();
        WebServiceServer web = MailStandIn.webService();
        AppPreferences.setGmailAccount("salon@mail.example");
        AppPreferences.putTemplateReminderSubject("Your booking");
        // The placeholders are replaced by the customer's name and the booking time, as the
        // asserts on the mail and SMS bodies show.
        AppPreferences.putTemplateReminderSmsBody("Hi " + MessageTemplate.CUSTOMER_PLACEHOLDER + ", see you at " + MessageTemplate.TIME_PLACEHOLDER);
        AppPreferences.putTemplateReminderEmailBody("Dear " + MessageTemplate.CUSTOMER_PLACEHOLDER + ", see you at " + MessageTemplate.TIME_PLACEHOLDER);
        ReminderSendActivity reminders = marketingEntry(R.string.booking_reminder);
        MailStandIn.googleAccount(reminders, "salon@mail.example", "token-1");
        // Customer 1 and customer 3 get one booking each for tomorrow, at 10:00 and 11:00, each
        // lasting an hour with no fee.
        Booking emma = booking(CustomerMgr.findById(1), 0, day(1, 10, 0), 60, null);
        Booking olivia = booking(CustomerMgr.findById(3), 1, day(1, 11, 0), 60, null);
        String time = FormatUtil.formatTime(emma.getStartDateTime());
        View page = reminders.sendFragment.getView();
        // tomorrow's bookings of Emma, by mail
        click(page.findViewById(R.id.email));
        pick(page.findViewById(R.id.stylist_spinner), "Emma");
        assertEquals(1, bookings(page).getAdapter().getCount());
        row(page, 0).findViewById(R.id.cb).performClick();
        // The send needs the positive button of the confirm dialog, and settle() runs before the
        // outbox is read.
        click(page.findViewById(R.id.send));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // The first mail in the outbox is raw text, so headers and body are checked with contains.
        String mail = MailStandIn.outbox().get(0);
        assertTrue(mail.contains("To: customer1@demo.example"));
        assertTrue(mail.contains("Subject: Your booking"));
        assertTrue(mail.contains("Dear Demo Customer 1, see you at " + time));
        // Sending stamps the reminder date on the booking, and the row's sent_date then shows it
        // instead of the not-available text.
        assertNotNull(BookingMgr.getBookingById(emma.getId()).getReminderSentDateTime());
        assertNotEquals(reminders.getString(R.string.not_available), text(row(page, 0), R.id.sent_date));

        // Olivia's booking by SMS through the SMS app, then by LINE
        click(page.findViewById(R.id.sms));
        pick(page.findViewById(R.id.stylist_spinner), "Olivia");
        click(row(page, 0).findViewById(R.id.send_sms));
        Intent sms = shadowOf(reminders).getNextStartedActivity();
        // Unlike the bulk SMS from the search screen, the reminder keeps the spaces of the stored
        // number.
        assertEquals("smsto:0123 456 789", sms.getDataString());
        assertEquals("Hi Demo Customer 3, see you at " + FormatUtil.formatTime(olivia.getStartDateTime()), sms.getStringExtra("sms_body"));
        assertNotNull(BookingMgr.getBookingById(olivia.getId()).getReminderSentDateTime());
        installLine(reminders);
        // The third child of the segment selects the LINE mode; installLine must run first so the
        // app can find LINE.
        click(((ViewGroup) page.findViewById(R.id.reminder_type_segment)).getChildAt(2));
        click(row(page, 0).findViewById(R.id.line));
        // The LINE share is started for a result, and its URL carries the email template text
        // encoded with "+" for spaces.
        assertTrue(shadowOf(reminders).getNextStartedActivityForResult().intent.getDataString().startsWith("https://line.me/R/share?text=Dear+Demo+Customer+3"));

        // automatic reminders: semi-automatic sets the alarm, full-automatic needs the credit account
        AppPreferences.setDataCollectionApproved(true);
        click(page.findViewById(R.id.reminder_semi_auto));
        assertEquals(1, AppPreferences.getAutoReminderMode());
        AlarmManager alarms = (AlarmManager) reminders.getApplicationContext().getSystemService(android.content.Context.ALARM_SERVICE);
        // Semi-automatic mode stores mode 1 and schedules an alarm on the application context's
        // AlarmManager.
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
        click(page.findViewById(R.id.reminder_full_auto));
        assertEquals(2, AppPreferences.getAutoReminderMode());
        assertEquals(View.VISIBLE, page.findViewById(R.id.full_auto_layout).getVisibility());

        // the credit account: the sign-in stand-in answers with the owner's address, whose ledger holds 5 credits
        String owner = "owner" + System.nanoTime() + "@mail.example";
        AppPreferences.setFirebaseAccount(owner);
        assertTrue(CreditService.transferCredit(5, "purchase-1", "sms.300", "order-1"));
        // The account is cleared after the transfer, so the refresh click has to go through the
        // sign-in activity.
        AppPreferences.setFirebaseAccount(null);
        click(page.findViewById(R.id.refresh_credit));
        Intent signIn = shadowOf(reminders).peekNextStartedActivityForResult().intent;
        // The sign-in result is delivered by hand as RESULT_OK with the owner's email in the
        // "email" extra.
        shadowOf(reminders).receiveResult(signIn, android.app.Activity.RESULT_OK, new Intent().putExtra("email", owner));
        settle();
        assertEquals(owner, text(page, R.id.firebase_account));
        assertEquals("5", text(page, R.id.sms_credit));
        // a refresh reads the balance again
        JSONArray one = new JSONArray().put(new JSONObject().put("phone", "+61400000000").put("message", "x"));
        assertTrue(CreditService.sendSms(one));
        click(page.findViewById(R.id.refresh_credit));
        // Sending one message costs one credit, so the refreshed balance goes from 5 to 4.
        assertEquals("4", text(page, R.id.sms_credit));
        click(page.findViewById(R.id.view_sms_history));
        assertEquals(SmsHistoryActivity.class.getName(), shadowOf(reminders).getNextStartedActivity().getComponent().getClassName());
        web.stop();
        gmail.stop();
    }

    /**
     * LINE's main activity is registered with a MAIN, LAUNCHER and DEFAULT filter, so intents and
     * queries for that package resolve. addActivityIfNotPresent keeps repeated calls from adding a
     * duplicate.
     */
    static void installLine(android.app.Activity a) {
        ShadowPackageManager pm = shadowOf(a.getPackageManager());
        ComponentName main = new ComponentName("jp.naver.line.android", "jp.naver.line.android.Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(main, f);
    }

    @Test
    public void historyShowsTheMonthsMovementsWithTheRunningBalance() throws Exception {
        WebServiceServer web = MailStandIn.webService();
        AppPreferences.setFirebaseAccount("history" + System.nanoTime() + "@mail.example");
        assertTrue(CreditService.transferCredit(10, "purchase-2", "sms.300", "order-2"));
        // A transfer of 10 followed by one SMS leaves a balance of 9.
        assertTrue(CreditService.sendSms(new JSONArray().put(new JSONObject().put("phone", "+61400000000").put("message", "x"))));

        ReminderSendActivity reminders = marketingEntry(R.string.booking_reminder);
        click(reminders.sendFragment.getView().findViewById(R.id.view_sms_history));
        SmsHistoryActivity history = follow(reminders);
        assertEquals("9", text(history.findViewById(android.R.id.content), R.id.current_balance));
        ListView list = history.findViewById(R.id.sms_history_list);
        assertEquals(3, list.getAdapter().getCount());
        List<String> rows = new ArrayList<>();
        // Each row's texts are joined with "|", so an empty cell shows up as "||" in the patterns
        // below.
        for (int i = 0; i < 3; i++) rows.add(String.join("|", texts(list.getAdapter().getView(i, null, list))));
        // The running balance steps from the opening row, to 10 after the purchase of 10, to 9
        // after the SMS of 1.
        assertTrue(rows.get(0), rows.get(0).startsWith(history.getString(R.string.opening_balance) + "||"));
        assertTrue(rows.get(1), rows.get(1).matches(".*\\|10\\|\\|10\\|" + history.getString(R.string.purchase)));
        assertTrue(rows.get(2), rows.get(2).matches(".*\\|\\|1\\|9\\|"));

        // the month before holds nothing; back to this month shows the movements again
        click(history.findViewById(R.id.button_month_back));
        // The previous month shows only one row, and returning to this month brings back all
        // three.
        assertEquals(1, list.getAdapter().getCount());
        click(history.findViewById(R.id.button_month_next));
        assertEquals(3, list.getAdapter().getCount());
        web.stop();
    }
}
