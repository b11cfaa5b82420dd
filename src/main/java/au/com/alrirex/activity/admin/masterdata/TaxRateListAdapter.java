/*
 * Adapts tax rates, held as PriceItem rows, for a drag-sortable master list. Each row shows the
 * name, the rate as a percentage and check marks for the service and goods default flags. It also
 * has a button that opens a dialog listing the goods that use that rate. Dragging a row stores the
 * new view order and asks the callback to reload the list page.
 */
package au.com.alrirex.activity.admin.masterdata;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.activity.checkout.GoodsSelectDialogFragment;
import au.com.alrirex.db.entity.BaseEntity;
import au.com.alrirex.db.entity.Goods;
import au.com.alrirex.db.entity.PriceItem;

import app.db.mgr.GoodsMasterMgr;
import app.db.mgr.TaxRateDao;

import app.util.FontAwesomeDrawable;
import app.util.LogUtil;
import app.util.PackageUtil;

import java.text.DecimalFormat;
import java.util.List;

import net.alrirex.tapbiz.R;

public class TaxRateListAdapter extends MasterDataListAdapter {

    private final String logTag = "TaxRateListAdapter";

    FontAwesomeDrawable checkDrawable;

    public TaxRateListAdapter(Context context) {
        super(context);
        // set check icon
        checkDrawable = new FontAwesomeDrawable("fa-check", (int) context.getResources().getDimension(R.dimen.list_height) - 3, Color.GREEN, context);
    }

    @Override
    public void setItems(List<BaseEntity> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void moveItem(int from, int to) {
        if (from == to)
            return;
        // Only the stored order changes here; the rows are rebuilt when the list page reloads.
        TaxRateDao.moveViewOrder(getItem(from), getItem(to));
        callback.showListPage();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored and a new row is inflated on every call, so the hidden area and
        // click listener below always start from a fresh layout.
        View v = inflater.inflate(R.layout.tax_rate_list_record, parent, false);
        if (PackageUtil.isTapPosOrTrial()) {
            View serDefaultRow = v.findViewById(R.id.service_default_area);
            serDefaultRow.setVisibility(View.GONE);
        }

        final PriceItem taxRate = (PriceItem) items.get(position);
        TextView name = (TextView) v.findViewById(R.id.name);
        TextView rate = (TextView) v.findViewById(R.id.rate);
        name.setText(taxRate.getName());
        DecimalFormat df = new DecimalFormat();
        // DecimalFormat keeps at most three fraction digits by default; raising the limit to 10
        // shows 8.12345 as "8.12345 %" instead of "8.123 %", while 10.0 still shows as "10 %".
        df.setMaximumFractionDigits(10);
        rate.setText(df.format(taxRate.getRate()) + " %");
        ImageView serviceImg = (ImageView) v.findViewById(R.id.service_default);
        ImageView goodsImg = (ImageView) v.findViewById(R.id.goods_default);
        // Setting a null drawable clears the check mark, so a row with the flag off shows nothing
        // in that cell.
        if (taxRate.isServiceDefaultFlg()) {
            LogUtil.logDebug(logTag, "setting service image drawable");
            serviceImg.setImageDrawable(checkDrawable);
        } else serviceImg.setImageDrawable(null);
        if (taxRate.isGoodsDefaultFlg()) goodsImg.setImageDrawable(checkDrawable);
        else goodsImg.setImageDrawable(null);

        // affected goods listing
        Button goodsListBtn = (Button) v.findViewById(R.id.list_item);
        goodsListBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The goods are looked up when the button is clicked, not when the row is bound,
                // so the dialog lists them as they are at that moment.
                List<Goods> goodsList = GoodsMasterMgr.findByTaxRateId(taxRate.getId());
                // context must be a BaseActivity for the cast that supplies the fragment manager.
                new GoodsSelectDialogFragment(goodsList, null)
                        .show(((BaseActivity) context).getSupportFragmentManager(), logTag);
            }
        });
        setRowBackground(v, taxRate);
        return v;
    }

    @Override
    public PriceItem getItem(int position) {
        return (PriceItem) items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is unboxed to long, so every tax rate needs a non-null id.
        return items.get(position).getId();
    }
}
