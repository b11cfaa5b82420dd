/*
 * Tests the yearly report. Payments and one expense are stored in two months, and the report is
 * opened through the home menu and the report menu. The figures are read from the grid and from
 * the shared CSV export. A second test picks the ending month with a date picker, then checks the
 * twelve-month window in the CSV and that a new activity shows the same month.
 */
package au.com.alrirex.activity.report;

import static au.com.alrirex.Drive.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.db.mgr.ExpenseMgr;
import app.db.mgr.ServiceMenuDao;
import app.util.DateFormatter;
import app.util.FormatUtil;
import au.com.alrirex.AppTestRunner;
import au.com.alrirex.activity.MenuActivity;
import au.com.alrirex.db.entity.Customer;
import au.com.alrirex.db.entity.Expense;
import net.alrirex.tapbiz.R;

@RunWith(AppTestRunner.class)
public class AnnualReportActivityTest {

    /** The month's label cell and the five figures added after it. */
    static List<String> monthRow(ViewGroup grid, Date month) {
        // This relies on the grid placing each month's label cell directly before its five figure
        // cells.
        View label = byText(grid, FormatUtil.formatLocalizedYearMonth(month));
        int at = grid.indexOfChild(label);
        List<String> row = new ArrayList<>();
        for (int i = 1; i <= 5; i++) row.add(((TextView) grid.getChildAt(at + i)).getText().toString());
        return row;
    }

    /** The figures of the CSV line that starts with the label, to a cent. */
    static List<Double> csvRow(String csv, String label) {
        for (String line : csv.split("\n")) {
            if (line.startsWith(label + ",")) {
                List<Double> row = new ArrayList<>();
                // Each figure is rounded to cents, so a parsed 14.999999 becomes 15.0 and can
                // equal the exact doubles in the asserts.
                for (String f : line.substring(label.length() + 1).split(",")) row.add(Math.round(Double.parseDouble(f) * 100) / 100d);
                return row;
            }
        }
        // The whole CSV goes into the failure message, so a missing label shows what was exported.
        throw new AssertionError("no line " + label + " in " + csv);
    }

    @Test
    public void twelveMonthsOfSalesTaxAndExpensesWithCsvExport() {
        MenuActivity home = home();
        Customer customer = customer("Yearly", "11");
        Date thisMonth = dayOfMonth(0, 1, 10);
        Date earlier = dayOfMonth(2, 15, 10);
        // This month takes 110 of service plus 55 of goods, which is 165 gross and splits as 150
        // net plus 15 tax at 10 percent; the earlier month's 220 splits as 200 plus 20.
        pay(customer, thisMonth, 0, Collections.singletonList(booking(customer, 0, thisMonth, 60, 110d, ServiceMenuDao.listAllServiceMenus().get(0))), goodsSale(0, 1, 55d));
        pay(customer, earlier, 0, Collections.singletonList(booking(customer, 0, earlier, 60, 220d, ServiceMenuDao.listAllServiceMenus().get(0))));
        Expense rent = new Expense();
        // The rent of 110 at 10 percent shows as 100 net and 10 tax. Profit is gross sales minus
        // gross expense: 165 - 110 = 55 this month, 220 in the earlier month, and 275 in total.
        rent.setPrice(110d);
        rent.setTaxRate(10d);
        rent.setPaymentDate(thisMonth);
        ExpenseMgr.insert(rent);

        click(home.findViewById(R.id.menu_report));
        ReportPreferenceActivity menu = follow(home);
        clickPreference((androidx.preference.PreferenceFragmentCompat) menu.getSupportFragmentManager().getFragments().get(0),
                menu.getString(R.string.yearly_report));
        AnnualReportActivity report = follow(menu);

        ViewGroup grid = report.findViewById(R.id.yearGridLayout);
        // net sale, sale tax, net expense, expense tax, profit
        assertEquals(List.of("150.00", "15.00", "100.00", "10.00", "55.00"), monthRow(grid, thisMonth));
        assertEquals(List.of("200.00", "20.00", "0.00", "0.00", "220.00"), monthRow(grid, earlier));

        click(byText(report.getWindow().getDecorView(), "Export"));
        String csv = sharedText(report);
        DateFormatter month = new DateFormatter("yyyy-MM", Locale.US);
        assertEquals(List.of(150d, 15d, 100d, 10d, 55d), csvRow(csv, month.format(thisMonth)));
        assertEquals(List.of(200d, 20d, 0d, 0d, 220d), csvRow(csv, month.format(earlier)));
        assertEquals(List.of(350d, 35d, 100d, 10d, 275d), csvRow(csv, report.getString(R.string.total)));

        // The print click is only logged, and any Throwable is printed and swallowed, so printing
        // never decides this test's result.
        try { System.out.println("PRINT " + shadowOf(report).clickMenuItem(R.id.menu_print)); } catch (Throwable t) { t.printStackTrace(System.out); }
        System.out.println("AFTER PRINT");
    }

    @Test
    public void theTwelveMonthsEndAtThePickedMonthWhichIsKeptForNextTime() {
        Customer customer = customer("Yearly", "11");
        Date earlier = dayOfMonth(2, 15, 10);
        pay(customer, dayOfMonth(0, 1, 10), 0, Collections.<au.com.alrirex.db.entity.Booking>emptyList(), goodsSale((Integer) 1, 1, 55d));
        pay(customer, earlier, 0, Collections.<au.com.alrirex.db.entity.Booking>emptyList(), goodsSale((Integer) 1, 1, 33d));
        AnnualReportActivity report = org.robolectric.Robolectric.buildActivity(AnnualReportActivity.class).setup().get();
        settle();

        android.widget.EditText ending = report.findViewById(R.id.ending_month);
        // The month field opens its picker on an ACTION_UP touch, so a touch event is sent instead
        // of a click.
        ending.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTime(earlier);
        // The picker is set to the first day of the earlier month, then confirmed with its
        // positive button.
        picker.updateDate(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH), 1);
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        click(byText(report.getWindow().getDecorView(), "Export"));
        String csv = sharedText(report);

        DateFormatter month = new DateFormatter("yyyy-MM", Locale.US);
        // The line at index 12, the thirteenth, must hold the picked month, so the twelve months
        // end at it.
        assertEquals(true, csv.split("\n")[12].startsWith(month.format(earlier) + ","));
        // Only the earlier sale of 33 falls in the window, split as 30 plus 3, and this month's 55
        // is left out.
        assertEquals(List.of(30d, 3d, 0d, 0d, 33d), csvRow(csv, report.getString(R.string.total)));
        // A new activity shows the picked month, so the choice outlives the activity that made it.
        AnnualReportActivity again = org.robolectric.Robolectric.buildActivity(AnnualReportActivity.class).setup().get();
        assertEquals(FormatUtil.formatLocalizedYearMonth(earlier), ((android.widget.TextView) again.findViewById(R.id.ending_month)).getText().toString());
    }
}
