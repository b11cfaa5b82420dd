/*
 * Shows the host SalesReportActivity's sales figures and breakdown tables. onCreateView binds the
 * text and list views, asks the TermDataActivity host to refresh with the SUMMARY target, and then
 * hides sections that don't apply: service, stylist, tip and customer sections when
 * isTapPosOrTrial holds, the tip sections when tips are disabled, and the kennel section when
 * kennels are off. refreshView writes each amount through FormatUtil, gives every list a new
 * adapter over the matching activity list, and calls fitListHeight, which sets a fixed height from
 * the adapter's row count.
 */
package au.com.alrirex.activity.report;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.TermDataActivity;

import app.ui2.BaseFragment;

import app.util.AppPreferences;
import app.util.LogUtil;
import app.util.EntityCache;
import app.util.FormatUtil;
import app.util.ImageUtil;
import app.util.PackageUtil;

import item.SalesItemListAdapter;
import item.StylistSalesListAdapter;

import net.alrirex.tapbiz.R;

public class SalesReportSalesFragment extends BaseFragment {

    TextView totalSaleView;
    TextView taxView;
    TextView voucherRedeemView;
    TextView serviceSaleView;
    TextView goodsSaleView;
    TextView voucherSaleView;
    TextView tipView;

    TextView totalInvoiceView;
    TextView serviceInvoiceView;
    TextView goodsInvoiceView;
    TextView voucherInvoiceView;

    /**
     * Each list gets a fresh adapter on every refreshView and is then resized by fitListHeight.
     */
    ListView stylistList;
    ListView goodsList;
    ListView tipList;
    ListView serviceList;
    ListView paymentTypeList;
    ListView genderList;
    ListView customerTypeList;
    ListView kennelList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.logDebug("SalesReportSalesFragment", "load onCreateView");
        rootView = inflater.inflate(R.layout.sales_report_sales, container, false);

        // total
        totalSaleView = rootView.findViewById(R.id.total_sale);
        taxView = rootView.findViewById(R.id.tax);
        voucherRedeemView = rootView.findViewById(R.id.voucher_redeem);

        // sales
        serviceSaleView = rootView.findViewById(R.id.service_sale);
        goodsSaleView = rootView.findViewById(R.id.goods_sale);
        voucherSaleView = rootView.findViewById(R.id.voucher_sale);
        tipView = rootView.findViewById(R.id.tip);

        totalInvoiceView = rootView.findViewById(R.id.total_invoice);
        serviceInvoiceView = rootView.findViewById(R.id.service_invoice);
        goodsInvoiceView = rootView.findViewById(R.id.goods_invoice);
        voucherInvoiceView = rootView.findViewById(R.id.voucher_invoice);

        // list
        stylistList = rootView.findViewById(R.id.stylist_list);
        kennelList = rootView.findViewById(R.id.kennel_list);
        paymentTypeList = rootView.findViewById(R.id.payment_type_list);
        serviceList = rootView.findViewById(R.id.service_list);
        goodsList = rootView.findViewById(R.id.goods_list);
        tipList = rootView.findViewById(R.id.tip_list);
        genderList = rootView.findViewById(R.id.gender_list);
        customerTypeList = rootView.findViewById(R.id.customer_type_list);

        ((TermDataActivity)getActivity()).refreshPages(TermDataActivity.RefreshTarget.SUMMARY);

        // The tip sections can be hidden by either this package check or the tip setting below.
        if(PackageUtil.isTapPosOrTrial()) {
            rootView.findViewById(R.id.gender_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.customer_type_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.service_sale_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.service_invoice_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.service_detail_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.stylist_detail_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.tip_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.tip_detail_layout).setVisibility(View.GONE);
        }

        if(!AppPreferences.isTipEnabled()) {
            rootView.findViewById(R.id.tip_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.tip_detail_layout).setVisibility(View.GONE);
        }

        if(!AppPreferences.isUseKennel()) {
            rootView.findViewById(R.id.kennel_layout).setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void refreshView() {
        SalesReportActivity activity = (SalesReportActivity) getActivity();
        // Nothing is written while the fragment has no host activity.
        if(activity == null) {
            return;
        }

        // sales
        serviceSaleView.setText(FormatUtil.formatNumberPlain(activity.serviceSale));
        tipView.setText(FormatUtil.formatNumberPlain(activity.tip));
        goodsSaleView.setText(FormatUtil.formatNumberPlain(activity.goodsSale));
        voucherSaleView.setText(FormatUtil.formatNumberPlain(activity.voucherSale));

        // total
        voucherRedeemView.setText(FormatUtil.formatNumberPlain(activity.voucherRedeem));
        taxView.setText(FormatUtil.formatNumberPlain(activity.tax));
        totalSaleView.setText(FormatUtil.formatNumberPlain(activity.totalSale));

        // invoice
        rootView.findViewById(R.id.invoice_layout).setVisibility(activity.totalInvoice > 0 ? View.VISIBLE : View.GONE);

        // The invoice figures are written even when their section is hidden, which happens
        // whenever totalInvoice is zero or less.
        totalInvoiceView.setText(FormatUtil.formatNumberPlain(activity.totalInvoice));
        serviceInvoiceView.setText(FormatUtil.formatNumberPlain(activity.serviceInvoice));
        goodsInvoiceView.setText(FormatUtil.formatNumberPlain(activity.goodsInvoice));
        voucherInvoiceView.setText(FormatUtil.formatNumberPlain(activity.voucherInvoice));

        // List
        genderList.setAdapter(new SalesItemListAdapter(getActivity(), activity.genderCountItemList));
        // Each list is resized right after its adapter is set, because fitListHeight reads the row
        // count from the new adapter.
        fitListHeight(genderList);
        customerTypeList.setAdapter(new SalesItemListAdapter(getActivity(), activity.customerTypeItemList));
        fitListHeight(customerTypeList);
        paymentTypeList.setAdapter(new SalesItemListAdapter(getActivity(), activity.paymentTypeSalesItemList));
        fitListHeight(paymentTypeList);
        // Stylist rows use their own adapter type, which fitListHeight can treat as taller rows.
        stylistList.setAdapter(new StylistSalesListAdapter(getActivity(), activity.stylistSaleItemList));
        fitListHeight(stylistList);
        tipList.setAdapter(new SalesItemListAdapter(getActivity(), activity.tipSalesItemList));
        fitListHeight(tipList);
        serviceList.setAdapter(new SalesItemListAdapter(getActivity(), activity.serviceSalesItemList));
        fitListHeight(serviceList);
        goodsList.setAdapter(new SalesItemListAdapter(getActivity(), activity.goodsSalesItemList));
        fitListHeight(goodsList);
        kennelList.setAdapter(new SalesItemListAdapter(getActivity(), activity.kennelSalesItemList));
        fitListHeight(kennelList);
    }

    Bitmap getScreenshot() {
        return ImageUtil.captureView(rootView.findViewById(R.id.scroll_content_view));
    }

    /**
     * Gives the list a fixed height that holds every row. Example: 4 rows, a record height of 40
     * px and a divider of 2 px give 4 × 40 + 3 × 2 = 166 px; the stylist list with more than one
     * cached stylist gives 4 × 40 × 3 + 6 = 486 px.
     */
    void fitListHeight(ListView view) {
        Adapter adapter = view.getAdapter();
        // A list with no adapter keeps its current size, divider and border.
        if(adapter == null) { return; }

        // stylist records take three record heights when more than one cached item exists, others take one
        int lines = (view.getAdapter() instanceof StylistSalesListAdapter) &&
                EntityCache.getStylists().size() > 1? 3 : 1;

        ViewGroup.LayoutParams params = view.getLayoutParams();
        int itemCount = adapter.getCount();
        // An empty adapter gives a height of 0, and Math.max keeps the divider count from going to
        // -1.
        params.height = getResources().getDimensionPixelSize(R.dimen.sales_report_detail_item_record_height) * itemCount * lines +
                view.getDividerHeight() * Math.max(itemCount - 1, 0);
        view.setLayoutParams(params);
        view.requestLayout();

        // The divider and border are set after the height, so the divider height used above is
        // whatever the list had before this call; from the second call on, it is the density-based
        // value set here.
        view.setDivider(new ColorDrawable(getResources().getColor(R.color.cyan_500)));
        view.setDividerHeight((int) BaseApplication.density);
        view.setBackgroundResource(R.drawable.report_table_border);

    }
}
