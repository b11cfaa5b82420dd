/*
 * Checks the gift voucher review totals and its history dialog. Two sold vouchers are seeded
 * through the shared sellVoucher and voucherMaster helpers, and the figures are read once the sold
 * total appears.
 */
package au.com.alrirex.activity.account;

import static au.com.alrirex.activity.account.AccountingJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;

import au.com.alrirex.AppTestRunner;

import net.alrirex.tapbiz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Gift voucher review: a lapsed voucher's balance counts as expired, and an unused one has no history. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GiftVoucherReviewTest {

    @Test
    public void lapsedBalanceIsExpiredAndUnusedVoucherHasNoHistory() throws Exception {
        home();
        sellVoucher(voucherMaster("Today only", 20, 25, 0), null);
        sellVoucher(voucherMaster("Year", 40, 40, 365), null);
        GiftVoucherReviewActivity a = Robolectric.buildActivity(GiftVoucherReviewActivity.class).setup().get();
        // Sold sums the second voucherMaster figures, 20 + 40 = 60, and value sums the third, 25 +
        // 40 = 65. The voucher whose last argument is 0 has lapsed, so its 25 counts as expired
        // and the other 40 as unused.
        waitFor(() -> "60.00".equals(text(a, R.id.sold)));
        assertEquals("65.00", text(a, R.id.value));
        assertEquals("25.00", text(a, R.id.expired));
        assertEquals("40.00", text(a, R.id.unused));

        ListView list = a.findViewById(R.id.gift_voucher_list);
        // Clicking row 1 opens a dialog that holds only the not-used message, because that voucher
        // was never redeemed.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        idle();
        AlertDialog history = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.msg_selected_voucher_not_used), shadowOf(history).getMessage().toString());
    }
}
