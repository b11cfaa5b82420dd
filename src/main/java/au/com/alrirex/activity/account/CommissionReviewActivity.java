/*
 * Shows a commission review for a chosen date term as two pages, a summary fragment and a detail
 * fragment, set up through the TermDataActivity base. When loadData is called with the chosen
 * range, the service and goods commission maps are refilled from CommissionDao and kept in
 * package-visible fields. showDetail selects a stylist in the detail fragment and, when a view
 * pager exists, moves to the detail page.
 */
package au.com.alrirex.activity.account;

import android.view.Menu;
import android.view.MenuItem;

import androidx.viewpager.widget.ViewPager;

import app.db.mgr.CommissionDao;

import au.com.alrirex.activity.TermDataActivity;
import au.com.alrirex.db.entity.SalesItem;

import java.util.Date;
import java.util.List;
import java.util.Map;

import net.alrirex.tapbiz.R;

public class CommissionReviewActivity extends TermDataActivity {
    Map<Integer, List<SalesItem>> serviceRecords;
    Map<Integer, List<SalesItem>> goodsRecords;

    void showDetail(Integer stylistId) {
        ((CommissionDetailFragment) detailFragment).selectStylist(stylistId);
        // Page index 1 is the detail fragment, the second page given to setupPages. Without a
        // pager no scroll is needed, and the call is skipped.
        if (viewPager != null) {
            viewPager.setCurrentItem(1, true);
        }
    }

    @Override
    protected void onBeforeSetup() {
        // This runs in the pre-setup hook, so the flag is in place before setupContent builds the
        // screen.
        noTitleBar = true;
    }

    @Override
    protected void setupContent() {
        setTitle(R.string.commission_review);
        setTermLayout(R.layout.commission_review);
        applyDefaultPreset();
        setupPages(new CommissionSummaryFragment(), new CommissionDetailFragment(), R.id.summary_layout, R.id.detail_layout, getString(R.string.summary), getString(R.string.detail));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        // The help item is hidden by default and shown only on this screen. onOptionsItemSelected
        // below handles its tap.
        menu.findItem(R.id.menu_help).setVisible(true);
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_help) {
            // Returning true marks the help item as handled, so the base class does not also
            // process it.
            openHelp(360000896194L);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void loadData(Date fromDate, Date toDate) {
        // serviceRecords hold service commissions and goodsRecords hold goods commissions, each
        // keyed by Integer, for the chosen from and to dates.
        serviceRecords = CommissionDao.serviceCommissions(fromDate, toDate);
        goodsRecords = CommissionDao.goodsCommissions(fromDate, toDate);
    }
}
