package au.com.alrirex.activity.marketing;

import static au.com.alrirex.Drive.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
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
import org.robolectric.shadows.ShadowDialog;

import app.db.mgr.BookingMgr;
import app.db.mgr.CustomerMgr;
import app.util.AppConstants;
import app.util.AppPreferences;
import au.com.alrirex.AppTestRunner;
import au.com.alrirex.activity.MenuActivity;
import au.com.alrirex.activity.customer.ReferralMapActivity;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.Customer;
import net.alrirex.tapbiz.R;

/** Jobs M1 to M3 and M5: the marketing menu, targeted direct mail, booking reminders and the SMS credit history. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MarketingJobsTest {

    static PreferenceFragmentCompat entries(MarketingPreferenceActivity menu) {
        return (PreferenceFragmentCompat) menu.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Home, the marketing tile, then the entry with the given title. */
    static <T extends android.app.Activity> T marketingEntry(int title) {
        MenuActivity home = home();
        click(home.findViewById(R.id.menu_marketing));
        MarketingPreferenceActivity menu = follow(home);
        clickPreference(entries(menu), menu.getString(title));
        return follow(menu);
    }

    static Customer customer(String name, String email, String phone) {
        Customer c = new Customer();
        c.setName(name);
        c.setGenderCode("11");
        c.setEmail(email);
        c.setPhoneNumber(phone);
        return CustomerMgr.register(c);
    }

    @Test
    public void m1_theProtectedMenuOpensWithThePasswordAndEachEntryOpensItsScreen() {
        MenuActivity home = home();
        AppPreferences.setAdminPassword("2468");
        AppPreferences.setSecurityAuthMethod(AppConstants.MODE_SINGLE);
        AppPreferences.setMarketingPasswordProtected(true);
        click(home.findViewById(R.id.menu_marketing));
        AlertDialog gate = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) gate.findViewById(R.id.password)).setText("2468");
        gate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        MarketingPreferenceActivity menu = follow(home);

        Object[][] rows = {{R.string.targeted_direct_mail, MarketingActivity.class}, {R.string.booking_reminder, ReminderSendActivity.class},
                {R.string.customer_referral_map, ReferralMapActivity.class}};
        for (Object[] row : rows) {
            clickPreference(entries(menu), menu.getString((Integer) row[0]));
            Intent next = shadowOf(menu).getNextStartedActivity();
            assertEquals(((Class<?>) row[1]).getName(), next.getComponent().getClassName());
            assertNotNull(menu.getPackageManager().resolveActivity(next, 0));
        }
    }

    static List<String> names(MarketingActivity m) {
        ListView list = m.findViewById(R.id.ResultListView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(text(list.getAdapter().getView(i, null, list), R.id.name));
        }
        return names;
    }

    static List<String> search(MarketingActivity m, int button) {
        click(m.findViewById(button));
        return names(m);
    }

    static HashSet<String> set(String... names) {
        return new HashSet<>(Arrays.asList(names));
    }

    @Test
    public void m2_eachSearchFindsItsCustomersAndTheTickedOnesGetMailOrSms() {
        MarketingActivity m = marketingEntry(R.string.targeted_direct_mail);
        String c1 = "Demo Customer 1", c2 = "Demo Customer 2", c3 = "Demo Customer 3", old = "Old Client";
        // a new customer who came once, 100 days ago, to Jack, and paid 80
        Customer client = customer(old, "old@client.example", "0400 111 222");
        Booking visit = booking(client, 2, day(-100, 10, 0), 60, 80d);
        visit.setNewCustomerFlg(true);
        visit.setServiceMenuList(null);
        BookingMgr.updateBooking(visit);
        pay(client, day(-100, 11, 0), 0, Collections.singletonList(BookingMgr.getBookingById(visit.getId())));

        ((EditText) m.findViewById(R.id.x1)).setText("1");
        ((EditText) m.findViewById(R.id.y1)).setText("90");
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
        assertEquals(Arrays.asList(c1, c2, c3, old), search(m, R.id.button_marketing8));

        // tick the first and the last customer
        ListView list = m.findViewById(R.id.ResultListView);
        for (int row : new int[] {0, 3}) {
            ((CheckBox) list.getAdapter().getView(row, null, list).findViewById(R.id.marketing_checkbox)).performClick();
        }
        AppPreferences.setStoredGa2("salon@mail.example");
        click(m.findViewById(R.id.button_email));
        Intent mail = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"salon@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertArrayEquals(new String[] {"customer1@demo.example", "old@client.example"}, mail.getStringArrayExtra(Intent.EXTRA_BCC));
        click(m.findViewById(R.id.button_sms));
        Intent sms = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:0123456789;0400111222", sms.getDataString());
    }
}
