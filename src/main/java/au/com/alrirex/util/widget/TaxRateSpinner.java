/*
 * Spinner over tax rates read from TaxRateDao, with a placeholder when none come back. The inner
 * adapter reads the taxRates list by position, showing each rate as a percent in the closed view
 * and the item's toString in the dropdown. Selection goes by id and falls back to position 0, and
 * selectOrCreateRate can append an unsaved rate with no id when the value is not among
 * EntityCache's rates.
 */
package au.com.alrirex.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import au.com.alrirex.db.entity.PriceItem;

import app.db.mgr.TaxRateDao;

import app.util.EntityCache;
import app.util.FormatUtil;
import app.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import net.alrirex.tapbiz.R;

public class TaxRateSpinner extends AppCompatSpinner {

    Context context;
    private List<PriceItem> taxRates;

    public TaxRateSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setup();
    }

    private void loadTaxRates() {
        taxRates = TaxRateDao.findAll(true);
        // On a null or empty result the list is replaced with one holding only a placeholder item.
        if (taxRates == null || taxRates.size() == 0) {
            taxRates = new ArrayList<>();
            // The placeholder has no id and a rate of 0.
            PriceItem item = new PriceItem();
            item.setName(context.getString(R.string.not_available));
            item.setRate(0d);
            taxRates.add(item);
        }
    }

    /**
     * Appends to the list the adapter reads, tells the adapter its data changed and selects the
     * new last position; the cast needs the BaseAdapter set in setup.
     */
    public void addTaxRate(PriceItem item) {
        taxRates.add(item);
        ((BaseAdapter)getAdapter()).notifyDataSetChanged();
        setSelection(taxRates.size() - 1);
    }

    /**
     * Searches EntityCache.getTaxRates(), not this spinner's list, with exact double equality, so
     * 10.0 matches a stored 10.0 but not 9.999. A match is selected by its id, which still falls
     * back to position 0 if that id is missing from taxRates. With no match, create appends an
     * item holding only the rate; otherwise the selection is unchanged. A null rate throws on
     * unboxing.
     */
    public void selectOrCreateRate(Double rate, boolean create) {
        // rate is in tax rate table
        for (PriceItem tr : EntityCache.getTaxRates()) {
            LogUtil.logDebugFormat("TaxRateSpinner", "looking for taxRate %f %f", rate, tr.getRate());
            if (rate.doubleValue() == tr.getRate().doubleValue()) {
                selectTaxRateById(tr.getId());
                return;
            }
        }
        // add new tax rate item
        if (create) {
            PriceItem pi = new PriceItem();
            pi.setRate(rate);
            addTaxRate(pi);
        }
    }

    public void setup() {
        loadTaxRates();
        setAdapter(new TaxRateAdapter());
    }

    public void selectDefaultTaxRate(boolean on) {
        // on picks the service default rate, otherwise the goods default; the id is unboxed to
        // int, so a null id throws.
        PriceItem dp = (on) ? EntityCache.getServiceDefaultTaxRate() : EntityCache.getGoodsDefaultTaxRate();
        Integer id = dp.getId();
        selectTaxRateById(id);
    }

    /**
     * The int is compared with getId() without unboxing the id, so an item with a null id never matches.
     * Position 0 is used as the fallback.
     */
    public void selectTaxRateById(int id) {
        for (int i = 0; i < taxRates.size(); i++) {
            if (Integer.valueOf(id).equals(taxRates.get(i).getId())) {
                setSelection(i);
                return;
            }
        }
        // if failed select first item
        setSelection(0);
    }

    /**
     * Returns null for the placeholder or an item appended by selectOrCreateRate, since neither is
     * given an id here.
     */
    public Integer getSelectedTaxRateId() {
        PriceItem tr = (PriceItem) getSelectedItem();
        return tr.getId();
    }

    /**
     * getView inflates a new view on every call rather than reusing convertView, and getItemId is
     * just the position.
     */
    private class TaxRateAdapter extends BaseAdapter {
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) TaxRateSpinner.this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
            }
            TextView text = (TextView) convertView;
            text.setText(taxRates.get(position).toString());
            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView text = (TextView) View.inflate(context, R.layout.spinner_textview, null);
            text.setText(FormatUtil.formatPercent(taxRates.get(position).getRate()));
            return text;
        }

        @Override
        public PriceItem getItem(int position) {
            return taxRates.get(position);
        }

        @Override
        public int getCount() {
            return taxRates.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }
}
