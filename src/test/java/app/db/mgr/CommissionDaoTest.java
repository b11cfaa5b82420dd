/*
 * Sets two commission tiers for the stylist of today's first unpaid booking, takes two payments,
 * and then reads the result on CommissionReviewActivity. It checks the service total and the rate
 * shown on each of the two detail rows under the first group. rate inflates a single child row
 * from the list adapter to read its rate text.
 */
package app.db.mgr;

import static au.com.alrirex.activity.account.AccountingJobsTest.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import app.util.AppConstants;
import au.com.alrirex.AppTestRunner;
import au.com.alrirex.activity.account.CommissionReviewActivity;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.StylistCommission;

import java.util.Date;

import net.alrirex.tapbiz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/** Service commission takes the stylist's next rate once the month's earlier sales reach its threshold. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommissionDaoTest {

    /**
     * Builds the child view with no view to reuse and no parent, then reads R.id.rate from it;
     * group 0 is the group under test.
     */
    static String rate(ExpandableListAdapter a, int child) {
        View row = a.getChildView(0, child, false, null, null);
        return ((TextView) row.findViewById(R.id.rate)).getText().toString();
    }

    @Test
    public void rateRisesWithTheMonthsEarlierSales() throws Exception {
        home();
        // home() starts with demo data; the first unpaid booking of today decides which stylist
        // the tiers belong to.
        Booking b = BookingMgr.findUnpaidBookings(new Date(), new Date()).get(0);
        StylistCommission tiers = new StylistCommission();
        tiers.setStylistId(b.getStylistId());
        tiers.setPrimaryRate1(10.0);
        tiers.setRateChangeThreshold1(150.0);
        tiers.setPrimaryRate2(20.0);
        StylistCommissionMgr.insert(tiers);
        // First payment, 200: the month's earlier sales are 0, below the 150 threshold, so 10%
        // gives 20. Second payment, 100: the earlier sales are 200, past 150, so 20% gives 20.
        // Together they make 40.00.
        pay(0, 200, 0, AppConstants.PRINT_OFF, "10");
        pay(0, 100, 0, AppConstants.PRINT_OFF, "10");

        CommissionReviewActivity a = Robolectric.buildActivity(CommissionReviewActivity.class).setup().get();
        // Polled with waitFor, since the test does not assume the totals are filled in by the time
        // setup returns.
        waitFor(() -> "40.00".equals(text(a, R.id.service_total)));
        ExpandableListView detail = a.findViewById(R.id.commission_detail_list);
        // Waits until the adapter exists and its first group holds both payment rows before
        // reading them.
        waitFor(() -> detail.getExpandableListAdapter() != null && detail.getExpandableListAdapter().getChildrenCount(0) == 2);
        assertEquals("10.0%", rate(detail.getExpandableListAdapter(), 0));
        assertEquals("20.0%", rate(detail.getExpandableListAdapter(), 1));
    }
}
