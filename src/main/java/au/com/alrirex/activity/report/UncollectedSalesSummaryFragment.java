/*
 * Totals the host UncollectedSalesActivity's rows into four amount-and-count pairs: all rows,
 * invoiced rows, rows with SR and rows without SR. onCreateView binds the eight text views, and
 * refreshView recomputes every figure from the current rows each time it runs.
 */
package au.com.alrirex.activity.report;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ui2.BaseFragment;

import app.util.LogUtil;
import app.util.FormatUtil;

import app.model.SaleRow;

import net.alrirex.tapbiz.R;

public class UncollectedSalesSummaryFragment extends BaseFragment {
    private static String TAG = "UncollectedSalesSummaryFragment";

    private TextView totalSalesView;
    private TextView totalCountView;
    private TextView invoicedSalesView;
    private TextView invoicedCountView;
    private TextView withSrSalesView;
    private TextView withSrCountView;
    private TextView withoutSrSalesView;
    private TextView withoutSrCountView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.logDebug(TAG, "load onCreateView");
        rootView = inflater.inflate(R.layout.uncollected_sales_summary, container, false);
        totalSalesView = rootView.findViewById(R.id.total_sales);
        totalCountView = rootView.findViewById(R.id.total_count);
        invoicedSalesView = rootView.findViewById(R.id.invoiced_sales);
        invoicedCountView = rootView.findViewById(R.id.invoiced_count);
        withSrSalesView = rootView.findViewById(R.id.with_sr_sales);
        withSrCountView = rootView.findViewById(R.id.with_sr_count);
        withoutSrSalesView = rootView.findViewById(R.id.without_sr_sales);
        withoutSrCountView = rootView.findViewById(R.id.without_sr_count);
        return rootView;
    }

    @Override
    public void refreshView() {
        // All accumulators start at zero, so with no rows every figure is zero.
        double invoiced = 0d;
        int invoicedCount = 0;
        double withSr = 0d;
        int withSrCount = 0;
        double withoutSr = 0d;
        int withoutSrCount = 0;
        double total = 0d;
        int totalCount = 0;
        // Each row falls into exactly one of three groups, and invoiced takes priority over SR, so
        // the three counts add up to totalCount. Example: an invoiced row with SR of 100, an
        // SR-only row of 50 and a plain row of 30 give 100/1, 50/1, 30/1 and a total of 180/3.
        for(SaleRow row : ((UncollectedSalesActivity)getActivity()).rows) {
            if(row.isInvoiced()) {
                invoiced = invoiced + row.getSales();
                invoicedCount++;
            } else if(row.isWithSr()){
                withSr = withSr + row.getSales();
                withSrCount++;
            } else {
                withoutSr = withoutSr + row.getSales();
                withoutSrCount++;
            }
            total = total + row.getSales();
            totalCount++;
        }
        totalSalesView.setText(FormatUtil.formatNumberPlain(total));
        totalCountView.setText(String.format("%d", totalCount));
        invoicedSalesView.setText(FormatUtil.formatNumberPlain(invoiced));
        invoicedCountView.setText(Integer.toString(invoicedCount));
        withSrSalesView.setText(FormatUtil.formatNumberPlain(withSr));
        withSrCountView.setText(Integer.toString(withSrCount));
        withoutSrSalesView.setText(FormatUtil.formatNumberPlain(withoutSr));
        withoutSrCountView.setText(Integer.toString(withoutSrCount));
    }

}
