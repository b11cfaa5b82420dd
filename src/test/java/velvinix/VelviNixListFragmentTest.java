/*
 * Robolectric tests of the tip list screen. tips() records two paid tips: 5 with PRINT_OFF
 * (withheld) and 3 with PRINT_ON, whose booking is marked settled at its payment time. One test
 * settles every outstanding tip, then reverts every settled one, and checks that only the withheld
 * tip returns to outstanding. The other test exports the list and reads the CSV written to the
 * cache folder.
 */
package velvinix;

import static au.com.alrirex.activity.account.AccountingJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import app.db.mgr.BookingMgr;
import app.db.mgr.TipRepository;
import app.util.AppConstants;
import app.util.FileUtil;
import app.util.FormatUtil;
import au.com.alrirex.AppTestRunner;
import au.com.alrirex.activity.account.VelviNixActivity;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.Checkout;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

import net.alrirex.tapbiz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/** Tip list: direct tips are settled at checkout and cannot be picked; reverting returns withheld ones; export. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VelviNixListFragmentTest {

    static VelviNixActivity tips() throws Exception {
        pay(0, 110, 5, AppConstants.PRINT_OFF, "10");
        Checkout direct = pay(0, 110, 3, AppConstants.PRINT_ON, "10");
        // The direct tip's booking is given a settle date equal to its payment time, so it starts
        // out on the settled side and never appears as outstanding.
        Booking d = BookingMgr.findByPaymentId(direct.getId()).get(0);
        d.setTipSettleDate(direct.getPaymentDateTime());
        BookingMgr.updateBooking(d);
        VelviNixActivity a = Robolectric.buildActivity(VelviNixActivity.class).setup().get();
        ListView list = a.findViewById(R.id.tip_main_list);
        // Returns only once both tips are in the list, so callers act on a loaded screen.
        waitFor(() -> list.getAdapter().getCount() == 2);
        return a;
    }

    /**
     * Finds today's withheld (PRINT_OFF) tip, re-queried each call so it shows the current stored
     * settle date. If there is none, it throws AssertionError, which fails the test.
     */
    static Booking withheld() {
        for (Booking b : TipRepository.queryTips(new Date(), new Date())) {
            if (b.getTipType() == AppConstants.PRINT_OFF) return b;
        }
        throw new AssertionError();
    }

    @Test
    public void revertReturnsWithheldTipsButNotDirectOnes() throws Exception {
        home();
        VelviNixActivity a = tips();
        // Only the withheld tip is outstanding here, so select all and settle mark just that one.
        // waitFor then polls until its settle date is stored.
        a.findViewById(R.id.tip_outstanding).performClick();
        ((CheckBox) a.findViewById(R.id.select_all)).setChecked(true);
        a.findViewById(R.id.settle_button).performClick();
        waitFor(() -> withheld().getTipSettleDate() != null);

        // The settled tab now lists both tips, and the same button acts as revert.
        a.findViewById(R.id.tip_settled).performClick();
        ListView list = a.findViewById(R.id.tip_main_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(a.getString(R.string.revert), ((android.widget.Button) a.findViewById(R.id.settle_button)).getText().toString());
        ((CheckBox) a.findViewById(R.id.select_all)).setChecked(true);
        a.findViewById(R.id.settle_button).performClick();
        // Selecting all and reverting brings the outstanding total back to 5. The withheld tip's
        // settle date is cleared, while the direct 3 stays settled even though it was selected.
        waitFor(() -> FormatUtil.formatNumber(5.0, true).equals(text(a, R.id.total_outstanding)));
        assertNull(withheld().getTipSettleDate());
        assertEquals(FormatUtil.formatNumber(3.0, true), text(a, R.id.total_settled));
    }

    @Test
    public void exportMarksDirectTipsAndSettleDates() throws Exception {
        home();
        VelviNixActivity a = tips();
        a.findViewById(R.id.button_data_export).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivity().getAction());
        // The export is found by its tip_ prefix in the app's cache folder.
        File[] files = new File(FileUtil.getCacheDir().getPath()).listFiles((d, n) -> n.startsWith("tip_"));
        List<String> lines = Files.readAllLines(files[0].toPath());
        // One header line plus one row per tip.
        assertEquals(3, lines.size());
        // The withheld row ends with 5.00 and two empty columns. The direct row instead has YES
        // after 3.00.
        assertTrue(lines.get(1), lines.get(1).endsWith(",5.00,,"));
        assertTrue(lines.get(2), lines.get(2).contains(",3.00,YES,"));
    }
}
