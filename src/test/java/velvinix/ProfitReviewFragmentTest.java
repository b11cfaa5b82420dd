/*
 * Robolectric tests of the profit review screen built on the AccountingJobsTest helpers home,
 * idle, text and waitFor. The first test picks a term, clicks through to payment review and
 * derives the expected date range with Calendar. The second test turns tips off before the screen
 * is built and then checks which views end up gone.
 */
package velvinix;

import static au.com.alrirex.activity.account.AccountingJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import app.util.AppPreferences;
import app.util.FormatUtil;
import au.com.alrirex.AppTestRunner;
import au.com.alrirex.activity.account.PaymentReviewActivity;
import au.com.alrirex.activity.account.ProfitReviewActivity;

import java.util.Calendar;

import net.alrirex.tapbiz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/** Profit review: the sales detail opens the payment review on the same term; tip columns go when tips are off. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfitReviewFragmentTest {

    @Test
    public void salesDetailOpensPaymentsOfTheChosenTerm() throws Exception {
        home();
        ProfitReviewActivity a = Robolectric.buildActivity(ProfitReviewActivity.class).setup().get();
        Spinner term = a.findViewById(R.id.term);
        term.setSelection(6); // last month
        // Lets the spinner's selection handling run before the button is clicked, so the new term
        // is the one passed on.
        idle();
        a.findViewById(R.id.button_sales_detail).performClick();
        // Robolectric records the started intent instead of launching it. The test builds
        // PaymentReviewActivity from that intent itself, so whatever extras carry the term reach
        // the new screen.
        Intent next = shadowOf(a).getNextStartedActivity();
        PaymentReviewActivity payments = Robolectric.buildActivity(PaymentReviewActivity.class, next).setup().get();
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        // Example: run on 31 March, add(-1) gives 28 or 29 February, and day 1 gives 1 February.
        // getActualMaximum then gives the last day of that month for the end field.
        lastMonth.set(Calendar.DAY_OF_MONTH, 1);
        assertEquals(FormatUtil.formatDateOnly(lastMonth.getTime()), text(payments, R.id.start));
        lastMonth.set(Calendar.DAY_OF_MONTH, lastMonth.getActualMaximum(Calendar.DAY_OF_MONTH));
        assertEquals(FormatUtil.formatDateOnly(lastMonth.getTime()), text(payments, R.id.end));
    }

    @Test
    public void tipColumnsAreHiddenWhenTipsAreOff() throws Exception {
        home();
        // Set before the activity is built, so the screen sees tips as off while it is set up.
        AppPreferences.setTipEnabled(false);
        ProfitReviewActivity a = Robolectric.buildActivity(ProfitReviewActivity.class).setup().get();
        waitFor(() -> a.findViewById(R.id.total_tip).getVisibility() == View.GONE);
        assertEquals(View.GONE, a.findViewById(R.id.tip_sales_sum).getVisibility());
        // The profit total stays visible, which shows that only the tip views are hidden.
        assertEquals(View.VISIBLE, a.findViewById(R.id.total_profit).getVisibility());
    }
}
