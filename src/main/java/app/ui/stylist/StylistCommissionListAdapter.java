/*
 * Turns a list of commissions into rows for a sectioned list view. setItems inserts a header
 * entity before each run of records sharing a stylist id. The other methods tell headers from
 * records by whether the entity's id is null. Headers are bare StylistCommission objects that hold
 * only the stylist name, so they render with the section header layout and are disabled. Record
 * rows show the rates, thresholds and end date. A header appears at every change of stylist id, so
 * input that alternates between stylists gets repeated headers.
 */
package app.ui.stylist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.util.LogUtil;
import app.util.FormatUtil;

import au.com.alrirex.activity.admin.masterdata.MasterDataListAdapter;
import au.com.alrirex.db.entity.BaseEntity;
import au.com.alrirex.db.entity.StylistCommission;

import java.util.Currency;
import java.util.List;
import java.util.Locale;

import net.alrirex.tapbiz.R;

/*
 * Groups the commissions under a header row per stylist
 */
public class StylistCommissionListAdapter extends MasterDataListAdapter {

	private final String logTag = "StylistCommissionListAdapter";

	public StylistCommissionListAdapter(Context context) {
		super(context);
	}

	@Override
	public void setItems(List<BaseEntity> allItems) {
		
		// The shared items list is rebuilt from scratch on each call.
		items.clear();
		Integer prevId = null;
		StylistCommission sco;
		StylistCommission headerSco;
		for (int i = 0; i < allItems.size(); i++) {
			sco = (StylistCommission) allItems.get(i);
			// A header is added only when the stylist id differs from the previous record's. For
			// example, ids 4, 4, 7 give header, 4, 4, header, 7: five rows.
			if(i == 0 || !sco.getStylistId().equals(prevId)){
				headerSco = new StylistCommission();
				headerSco.setStylistName(sco.getStylistName());
				items.add(headerSco);
			}
			items.add(sco);
			prevId= sco.getStylistId();
		}
		LogUtil.logDebug(logTag, "gropedGMList.size " + items.size());

		notifyDataSetChanged();
	}

	@Override
	public StylistCommission getItem(int position) {
		return (StylistCommission) items.get(position);
	}

	/**
	 * Headers are exactly the rows that isEnabled rejects.
	 */
	public boolean isHeaderPosition(int position) {
		boolean result = !isEnabled(position);
		return result;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public long getItemId(int position) {
		// Headers have no id and report 0.
		return items.get(position).getId() == null ? 0 : items.get(position).getId();
	}
	
	@Override
	public int getItemViewType(int position) {
		// Type 0 marks headers and 1 marks records. getView chooses the layout to inflate by this
		// type.
		if (isHeaderPosition(position))
			return 0;
		return 1;
	}
	
	@Override
	public boolean isEnabled(int position) {
		return getItem(position).getId() != null; // default entity id is set to null, so we use it to find a header.
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View target;
		if (getItemViewType(position) == 0) {
			target = inflater.inflate(R.layout.listview_section_header, null);
			TextView mName = (TextView) target.findViewById(R.id.section_name);
			mName.setText(getItem(position).getStylistName()); // header rows carry the stylist name
		} else {
			target = inflater.inflate(R.layout.stylist_commission_list_record, parent, false);
			TextView rate1 = (TextView) target.findViewById(R.id.rate1);
			TextView rate2 = (TextView) target.findViewById(R.id.rate2);
			TextView rate3 = (TextView) target.findViewById(R.id.rate3);
			TextView threshold1Label = (TextView) target.findViewById(R.id.start_zero);
			TextView threshold1 = (TextView) target.findViewById(R.id.threshold1);
			TextView threshold2 = (TextView) target.findViewById(R.id.threshold2);
			TextView endDate = (TextView) target.findViewById(R.id.end_date);

			// Falls back to the dollar sign when the default locale has no ISO currency, as the
			// edit fragment does.
			String currencySymbol="$";
			try {
			    Locale defaultLocale = Locale.getDefault();
			    Currency currency = Currency.getInstance(defaultLocale);
			    currencySymbol = currency.getSymbol();
			}catch(IllegalArgumentException e){
				// nothing to do
			}

			// The first band always starts from zero and is labelled with the symbol, zero and "
			// ~".
			threshold1Label.setText(currencySymbol + FormatUtil.formatNumberPlain(0d) + " ~");
			
			final StylistCommission scom = (StylistCommission) items.get(position);
			rate1.setText(FormatUtil.formatMoney(scom.getPrimaryRate1())+ "%");
			// A missing second or third rate, or a missing threshold, shows the not-available
			// text. A present threshold reads as the start of its band, such as the symbol, 500
			// and " ~".
			if(scom.getPrimaryRate2()==null) {
				rate2.setText(context.getString(R.string.not_available));
			}else{
				rate2.setText(FormatUtil.formatMoney(scom.getPrimaryRate2())+ "%");				
			}
			if(scom.getPrimaryRate3()==null) {
				rate3.setText(context.getString(R.string.not_available));
			}else{
				rate3.setText(FormatUtil.formatMoney(scom.getPrimaryRate3())+ "%");				
			}
			if(scom.getRateChangeThreshold1()==null){
				threshold1.setText(context.getString(R.string.not_available));							
			}else{
				threshold1.setText(currencySymbol + FormatUtil.formatNumberPlain(scom.getRateChangeThreshold1()) + " ~");
			}
			if(scom.getRateChangeThreshold2()==null){
				threshold2.setText(context.getString(R.string.not_available));				
			}else{
				threshold2.setText(currencySymbol + FormatUtil.formatNumberPlain(scom.getRateChangeThreshold2()) + " ~"); 
			}
			endDate.setText(FormatUtil.formatDateOnly(scom.getEndDate()));
		}
		return target;
	}

	@Override
	public void moveItem(int from, int to) {
	}
}
