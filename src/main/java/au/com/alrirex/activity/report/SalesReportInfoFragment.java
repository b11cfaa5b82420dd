/*
 * Draws six pie charts from item lists held by the host SalesReportActivity, and a toggle switches
 * all of them between counts and amounts. onCreateView binds the charts, hides four chart sections
 * when isTapPosOrTrial holds, and asks the TermDataActivity host to refresh with the DETAIL
 * target. refreshView reads the activity's lists and hands each one to populateChart, which sorts
 * the items, folds the tail into one slice and sets the labels. onResume calls sizeChart on every
 * chart to give it a square box sized from the screen width. The toggle redraws through
 * refreshView, while the refresh button goes back through the host's refreshPages.
 */
package au.com.alrirex.activity.report;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.TermDataActivity;

import app.ui2.BaseFragment;

import app.util.AppPreferences;
import app.util.LogUtil;
import app.util.GraphUtil;
import app.util.ImageUtil;
import app.util.PackageUtil;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.google.android.material.button.MaterialButtonToggleGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.alrirex.tapbiz.R;

import app.model.PieItem;

public class SalesReportInfoFragment extends BaseFragment {
    private MaterialButtonToggleGroup pieChartTypeToggle;
    private PieChart customerTypePieChart;
    private PieChart paymentTypePieChart;
    private PieChart stylistPieChart;
    private PieChart servicePieChart;
    private PieChart goodsPieChart;
    private PieChart genderPieChart;

    /**
     * Sorted items past this many are folded into one extra "others" slice, so a chart shows at
     * most 11 slices.
     */
    final int maxSlices = 10;
    /**
     * Used for both the X and Y animation each time a chart is repopulated.
     */
    final int animationMillis = 800;

    /**
     * Makes the chart square, with its width taken as a share of the screen width; on a tablet
     * that width is also scaled by the weight of the info layout, or by 0.55 if that layout isn't
     * found.
     */
    private void sizeChart(PieChart chart) {
        chart.setBackgroundColor(getResources().getColor(R.color.webview_background));
        chart.setExtraOffsets(10f, 10f, 10f, 10f);
        ViewGroup.LayoutParams params = chart.getLayoutParams();
        // div halves the width only on tablets when isTapPosOrTrial is false; percent is 0.75 when
        // it is true, otherwise 0.9 on tablets and 0.8 on phones.
        int div = (!PackageUtil.isTapPosOrTrial() && BaseApplication.tablet) ? 2 : 1;
        double percent = (PackageUtil.isTapPosOrTrial()) ? 0.75 : (BaseApplication.tablet ? 0.9 : 0.8);
        if(BaseApplication.tablet) {
            LinearLayout infoLayout = (LinearLayout)getActivity().findViewById(R.id.sales_report_info_layout);
            float weight = 0.55f;
            if(infoLayout != null){
                weight = ((LinearLayout.LayoutParams)infoLayout.getLayoutParams()).weight;
            }
            // Example: a 2000 px tablet with weight 0.55 and isTapPosOrTrial false gives 2000 ×
            // 0.55 / 2 × 0.9 = 495 px, and a 1080 px phone gives 1080 × 0.8 = 864 px; the int cast
            // truncates.
            params.width = (int) (BaseApplication.screenWidth * weight / div * percent);
            LogUtil.logDebugFormat("SalesReportInfoFragment", "layout weight %f w: %d", weight,  params.width);
        } else {
            params.width = (int) (BaseApplication.screenWidth / div * percent);
        }
        // Height copies width, so each pie is drawn in a square box.
        params.height = params.width;
    }

    /**
     * Rebuilds one chart from itemList, using each item's count when byCount is true and its value
     * otherwise. The work is done on a copy, so the sort and the merging below leave the caller's
     * list in its original order and size.
     */
    private void populateChart(PieChart chart, List<PieItem> itemList, boolean byCount) {
        List<PieItem> dataList = new ArrayList<PieItem>(itemList);
        List<PieEntry> entries = new ArrayList<>();
        double totalValue = 0;
        PieDataSet pieDataSet = new PieDataSet(entries, "");
        pieDataSet.setDrawIcons(false);
        pieDataSet.setSliceSpace(3f);
        pieDataSet.setSelectionShift(5f);
        pieDataSet.setXValuePosition(PieDataSet.ValuePosition.INSIDE_SLICE);
        pieDataSet.setYValuePosition(PieDataSet.ValuePosition.INSIDE_SLICE);
        pieDataSet.setValueLineColor(Color.DKGRAY);

        // Largest first by the chosen measure, so the slices kept below are the biggest ones.
        Collections.sort(dataList, new Comparator<PieItem>() {
            @Override
            public int compare(PieItem lhs, PieItem rhs) {
                return byCount ? Integer.compare(rhs.getCount(), lhs.getCount()) : Double.compare(rhs.getValue(), lhs.getValue());
            }
        });

        // everything beyond the largest slices is merged into one "others" slice
        if(dataList.size() > maxSlices) {
            // The "others" item sums both the count and the value of the tail, so it is right in
            // either mode. Example: 13 items leave 10 slices plus this one built from the last 3,
            // and it is appended after them even if its sum is larger.
            PieItem candidate = new PieItem();
            List<PieItem> candidateList = dataList.subList(maxSlices, dataList.size());
            LogUtil.logDebugFormat("SalesReportInfoFragment", "itemList size %d, othersList %s",
                    dataList.size(), candidateList.size());
            candidate.setLabel(getString(R.string.others));
            for(PieItem c : candidateList) {
                candidate.setCount(candidate.getCount() + c.getCount());
                candidate.setValue(candidate.getValue() + c.getValue());
            }
            // The tail is summed through candidateList before this clear; clearing through a
            // second sub-list view changes the list structurally, and after that candidateList can
            // no longer be used.
            dataList.subList(maxSlices, dataList.size()).clear();
            LogUtil.logDebugFormat("SalesReportInfoFragment", "itemList removed size %d othersItem %d %f",
                    dataList.size(), candidate.getCount(), candidate.getValue());
            dataList.add(candidate);
        }

        // Items whose chosen measure is zero or less get no entry, so entries can be shorter than
        // dataList and the total counts only the drawn slices.
        if(dataList.size() > 0) {
            for (PieItem item : dataList) {
                String name = item.getLabel();
                if (byCount) {
                    if (item.getCount() > 0) {
                        entries.add(new PieEntry(item.getCount(), name));
                        totalValue += item.getCount();
                    }
                } else {
                    if (item.getValue() > 0) {
                        entries.add(new PieEntry((float) item.getValue(), name));
                        // In value mode the running total keeps its fractional part, so the
                        // percentages use the exact sum.
                        totalValue += item.getValue();
                    }
                }
            }

            final double total = totalValue;
            // A slice label shows the whole-number value and its truncated share of the total,
            // with the currency symbol in value mode. Example: 250.75 out of 1000 gives "250
            // (25%)" after the symbol; because both parts are truncated, the shown percentages can
            // add up to less than 100.
            pieDataSet.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value) {
                    return String.format("%s%d (%d%%)",
                            byCount ? "" : AppPreferences.getCurrencySymbol(),
                            (int)value,
                            (int)(value / total * 100f));
                }
            });
        }

        // One colour for each drawn entry, so the count matches what is left after non-positive
        // items are skipped.
        pieDataSet.setColors(GraphUtil.createColors(entries.size()));
        PieData pieData = new PieData(pieDataSet);
        pieData.setValueTextSize(11f);
        pieData.setValueTextColor(Color.DKGRAY);
        chart.setData(pieData);

        // The animation replays on every populate, so switching between count and value animates
        // again.
        chart.animateXY(animationMillis, animationMillis);
        // The centre text is the total truncated to a whole number, with the currency symbol in
        // value mode, and the total label on a second line.
        chart.setCenterText(String.format("%s%d\n%s", byCount ? "" : AppPreferences.getCurrencySymbol(), (int) totalValue, getString(R.string.total)));
        chart.setDescription(null);
        chart.setEntryLabelColor(Color.DKGRAY);
        chart.setHoleColor(Color.TRANSPARENT);
        // The legend is off; slice names are drawn as entry labels on the slices instead.
        chart.getLegend().setEnabled(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        LogUtil.logDebug("SalesReportInfoFragment", "load onCreateView");
        rootView = inflater.inflate(R.layout.sales_report_info, container, false);

        // When isTapPosOrTrial holds, the gender, stylist, service and customer-type chart
        // sections are hidden, but their charts are still bound, sized and filled.
        if(PackageUtil.isTapPosOrTrial()) {
            rootView.findViewById(R.id.gender_graph_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.stylist_graph_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.service_graph_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.customer_type_count_graph_layout).setVisibility(View.GONE);
        }

        stylistPieChart = rootView.findViewById(R.id.stylist_sale_pie_chart);
        servicePieChart = rootView.findViewById(R.id.service_sale_pie_chart);
        goodsPieChart = rootView.findViewById(R.id.goods_sale_pie_chart);
        genderPieChart = rootView.findViewById(R.id.gender_pie_chart);
        paymentTypePieChart = rootView.findViewById(R.id.payment_type_sale_pie_chart);
        customerTypePieChart = rootView.findViewById(R.id.customer_type_pie_chart);

        pieChartTypeToggle = rootView.findViewById(R.id.pie_chart_type_segment);
        pieChartTypeToggle.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                // The listener also fires for the button being unchecked, so acting only on
                // isChecked redraws once for each switch.
                if(isChecked) {
                    refreshView();
                }
            }
        });

        // This button, like the end of onCreateView, asks the host to refresh with the DETAIL
        // target; the cast expects the host to be a TermDataActivity.
        rootView.findViewById(R.id.button_refresh).setOnClickListener(new View.OnClickListener(){
            @Override public void onClick(View v) {
                ((TermDataActivity)getActivity()).refreshPages(TermDataActivity.RefreshTarget.DETAIL);
            }
        });

        ((TermDataActivity)getActivity()).refreshPages(TermDataActivity.RefreshTarget.DETAIL);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sizing runs on every resume, including charts whose sections are hidden.
        sizeChart(genderPieChart);
        sizeChart(customerTypePieChart);
        sizeChart(stylistPieChart);
        sizeChart(servicePieChart);
        sizeChart(goodsPieChart);
        sizeChart(paymentTypePieChart);
    }

    @Override
    public void refreshView() {
        SalesReportActivity activity = (SalesReportActivity) getActivity();
        // A refresh can arrive while the fragment has no host; in that case nothing is drawn.
        if(activity == null) {
            LogUtil.logDebug("SalesReportInfoFragment", "activity is null");
            return;
        }
        // Count mode applies only when the button with id count is checked; any other button, or
        // none, gives value mode.
        boolean byCount = pieChartTypeToggle.getCheckedButtonId() == R.id.count;
        LogUtil.logDebugFormat("SalesReportInfoFragment", "showing stylistSaleItemList cound :%d", activity.stylistSaleItemList.size());
        List<PieItem> stylistItemList = new ArrayList<>();
        // Stylist rows are PieItem arrays, and only the element at index 2 feeds the chart.
        for(PieItem[] row : activity.stylistSaleItemList) {
            stylistItemList.add(row[2]);
        }
        populateChart(stylistPieChart, stylistItemList, byCount);
        LogUtil.logDebugFormat("SalesReportInfoFragment", "showing serviceSalesItemList cound :%d", activity.serviceSalesItemList.size());
        populateChart(servicePieChart, activity.serviceSalesItemList, byCount);
        LogUtil.logDebugFormat("SalesReportInfoFragment", "showing goodsSalesItemList cound :%d", activity.goodsSalesItemList.size());
        populateChart(goodsPieChart, activity.goodsSalesItemList, byCount);
        LogUtil.logDebugFormat("SalesReportInfoFragment", "showing genderCountItemList cound :%d", activity.genderCountItemList.size());
        populateChart(genderPieChart, activity.genderCountItemList, byCount);
        LogUtil.logDebugFormat("SalesReportInfoFragment", "showing customerTypeItemList cound :%d", activity.customerTypeItemList.size());
        populateChart(customerTypePieChart, activity.customerTypeItemList, byCount);
        LogUtil.logDebugFormat("SalesReportInfoFragment", "showing paymentTypeSalesItemList cound :%d", activity.paymentTypeSalesItemList.size());
        populateChart(paymentTypePieChart, activity.paymentTypeSalesItemList, byCount);
    }

    Bitmap getScreenshot() {
        return ImageUtil.captureView(rootView.findViewById(R.id.scroll_content_view));
    }
}
