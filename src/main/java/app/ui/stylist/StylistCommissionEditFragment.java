/*
 * Edits a stylist's commission record: up to three percentage rates separated by two sale
 * thresholds, plus an optional end date. A record without an end date shows latestRateText in the
 * end-date field. A text watcher and onDatePicked both refill that text when the field is emptied.
 * isEndDateUnset treats that text or an empty field as "no end date", which save stores as null.
 * latestRateText is built in onAttach, before the fragment creates its views, so setupViews and
 * clearFields can read it. save checks the stylist, the pairing of rates with thresholds, the 100
 * cap and the threshold order. It then refuses a second record for the same stylist with the same
 * end date, and only after that inserts or updates.
 */
package app.ui.stylist;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.db.mgr.StylistCommissionMgr;
import app.ui.DatePickerUtil;
import app.util.LogUtil;
import app.util.FormatUtil;

import au.com.alrirex.activity.admin.masterdata.MasterDataEditCommonFragment;
import au.com.alrirex.db.entity.BaseEntity;
import au.com.alrirex.db.entity.StylistCommission;
import au.com.alrirex.util.widget.StylistSpinner;

import java.util.Currency;
import java.util.List;
import java.util.Locale;

import net.alrirex.tapbiz.R;

/**
 * Fragment used to create/edit StylistCommission
 * 
 */
public class StylistCommissionEditFragment extends MasterDataEditCommonFragment implements DatePickerUtil.OnDatePickedListener{

	// constructor, make readOnly = true
	public StylistCommissionEditFragment(){
		super();
		readOnly= true;	
	}
	
	@Override
	protected void inflateLayout(LayoutInflater inflater, ViewGroup container) {
		rootView = inflater.inflate(R.layout.stylist_commission_edit, container, false);		
	}

	// widget
	EditText rate1Input;
	EditText rate2Input;
	EditText rate3Input;
	EditText threshold1Input;
	EditText threshold2Input;
	EditText endDateInput;
	StylistSpinner stylistSpinner;
	/**
	 * Placeholder for "no end date": the not-available text followed by the latest-rate label in
	 * brackets. It is set in onAttach and compared in isEndDateUnset.
	 */
	String latestRateText;

	/**
	 * Deletion is always allowed. First the entity is named from the stylist, " - ", the end-date
	 * label, ":" and the current end-date text, which may be the placeholder.
	 */
	@Override
	protected boolean canDelete(){
		((StylistCommission)(targetEntity)).setName((stylistSpinner.getSelectedItem().getName() + " - " + getString(R.string.end_date) + ":" + endDateInput.getText()));
		return true;
	} 
	
	@Override
	protected void clearFields() {
		// Position 0 is the blank added by setTopBlank, which save rejects.
		stylistSpinner.setSelection(0, true);
		// Double.toString(0) yields "0.0", so every rate and threshold starts as a zero value
		// rather than as empty text.
		String rate0= Double.toString(0);
		rate1Input.setText(rate0);
		rate2Input.setText(rate0);
		rate3Input.setText(rate0);
		threshold1Input.setText(rate0);
		threshold2Input.setText(rate0);
		// Goes through the watcher, which leaves non-empty text alone.
		endDateInput.setText(latestRateText);
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		rate1Input = (EditText)rootView.findViewById(R.id.rate1);
		rate2Input = (EditText)rootView.findViewById(R.id.rate2);
		rate3Input = (EditText)rootView.findViewById(R.id.rate3);
		threshold1Input = (EditText)rootView.findViewById(R.id.threshold1);
		threshold2Input = (EditText)rootView.findViewById(R.id.threshold2);

		endDateInput = (EditText)rootView.findViewById(R.id.end_date);
		boolean showButton = true;
		boolean clearInitial = false;
		// The picker reports back through this fragment's onDatePicked.
		DatePickerUtil.setupDatePickerWithOptions(endDateInput, this, showButton, clearInitial);
		// Set before the watcher is attached, so this first fill does not pass through it.
		endDateInput.setText(latestRateText);

		// make sure "latest rate" is set when end date is empty.
		endDateInput.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
				LogUtil.logDebugFormat("StylistCommissionEditFragment", "afterTextChanged %s", s);
				// Clearing the field, by hand or through setText, refills it at once. The nested
				// change this causes sees non-empty text and stops, so there is no loop.
				if(FormatUtil.isEmpty(s.toString())) endDateInput.setText(latestRateText);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});

		stylistSpinner = (StylistSpinner)rootView.findViewById(R.id.stylist_spinner);
		stylistSpinner.setTopBlank(getString(R.string.not_selected));
		stylistSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		String currencySymbol;
		// Currency.getInstance throws IllegalArgumentException for a locale whose country has no
		// ISO currency, such as a language-only locale. The dollar sign is used then.
		try {
		    Locale defaultLocale = Locale.getDefault();
		    Currency currency = Currency.getInstance(defaultLocale);
		    currencySymbol = currency.getSymbol();
		}catch(IllegalArgumentException e){
			currencySymbol = "$"; 
			e.printStackTrace();
		}
		// Both threshold labels read as the sale label, a space and the symbol.
		String	prefixText = getString(R.string.sale)+ " " + currencySymbol;
		((TextView)rootView.findViewById(R.id.threshold1_prefix)).setText(prefixText);
		((TextView)rootView.findViewById(R.id.threshold2_prefix)).setText(prefixText);
	}

	@Override
	protected void save(boolean isNew) {
		StylistCommission scom = (StylistCommission)targetEntity;
		// Index 0 is the top blank, so save stops here before reading any input if no stylist is
		// chosen.
		if(stylistSpinner.getSelectedItemPosition()==0){
			showMessage(getString(R.string.msg_mandate_common, getString(R.string.stylist)));
			return;
		}
		
		if(isNew) {
			scom = new StylistCommission();
		}

		// Values are copied into the entity before the checks below, which read them back from it.
		scom.setStylistId(stylistSpinner.getSelectedItem().getId());
		scom.setPrimaryRate1(FormatUtil.readDouble(rate1Input));
		scom.setPrimaryRate2(FormatUtil.readDouble(rate2Input));
		scom.setPrimaryRate3(FormatUtil.readDouble(rate3Input));

		scom.setRateChangeThreshold1(FormatUtil.readDouble(threshold1Input));
		scom.setRateChangeThreshold2(FormatUtil.readDouble(threshold2Input));

		// The placeholder or an empty field both mean no end date, which is stored as null.
		if(isEndDateUnset()){
			scom.setEndDate(null);
		}else{
			scom.setEndDate(FormatUtil.parseDate(endDateInput.getText().toString()));
		}

		// Rate 1 is required. Rate 2 and threshold 1 must be both set or both empty, and so must
		// rate 3 and threshold 2. For example, rate 2 = 10 with threshold 1 empty is refused with
		// the "*1" marker.
		if(scom.getPrimaryRate1()==null){
			showMessage(getString(R.string.msg_mandate_common, getString(R.string.initial_rate)));
			return;
		}else if(scom.getPrimaryRate2()!=null && scom.getRateChangeThreshold1()==null){
			showMessage(getString(R.string.msg_mandate_common, "*1"));
			return;			
		}else if(scom.getPrimaryRate2()==null && scom.getRateChangeThreshold1()!=null){
			showMessage(getString(R.string.msg_mandate_common, getString(R.string.second_rate)));
			return;			
		}

		if(scom.getPrimaryRate3()!=null && scom.getRateChangeThreshold2()==null){
			showMessage(getString(R.string.msg_mandate_common, "*2"));
			return;			
		}else if(scom.getPrimaryRate3()==null && scom.getRateChangeThreshold2()!=null){
			showMessage(getString(R.string.msg_mandate_common, getString(R.string.third_rate)));
			return;			
		}

		// Rates above 100 are refused. 100 itself passes this check.
		if((scom.getPrimaryRate1()!=null && scom.getPrimaryRate1()>100) || 
		   (scom.getPrimaryRate2()!=null && scom.getPrimaryRate2()>100) ||		
		   (scom.getPrimaryRate3()!=null && scom.getPrimaryRate3()>100)){
			showMessage(getString(R.string.msg_not_valid_common, getString(R.string.commission_rate)));
			return;
		}

		// When both thresholds exist, threshold 2 must be strictly greater: 500 and 500 are
		// refused. Threshold 2 without threshold 1 is refused with the second-rate label.
		if(scom.getRateChangeThreshold1()!=null && scom.getRateChangeThreshold2()!=null && scom.getRateChangeThreshold1() >= scom.getRateChangeThreshold2()){
			showMessage(getString(R.string.msg_x_must_be_larger_than_y, "*2", "*1"));
			return;			
		}else if(scom.getRateChangeThreshold2()!=null && scom.getRateChangeThreshold1()==null){
			showMessage(getString(R.string.msg_mandate_common, getString(R.string.second_rate)));
			return;			
		}

		List<StylistCommission> scomList= StylistCommissionMgr.query(stylistSpinner.getSelectedItem().getId(), false); // commissions of the selected stylist
		for ( StylistCommission sco : scomList ){
			LogUtil.logDebugFormat("StylistCommissionEditFragment", "isEndDateEmpty %b : getEndDate %s", isEndDateUnset(), sco.getEndDate());
			// Skipping its own id lets an edit keep its end date. Otherwise two records of one
			// stylist may not both lack an end date or share the same date. A new entity's id is
			// compared too, and it matches no stored id.
			if(!sco.getId().equals(scom.getId()) && 
				(( (isEndDateUnset() && sco.getEndDate()==null) )|| // both without end date
				 ( scom.getEndDate()!=null && scom.getEndDate().equals(sco.getEndDate())) 		// duplicated end date and end date is not empty
				)
			){			
				showMessage(getString(R.string.msg_item_duplicated, getString(R.string.end_date)));
				return;
			}			
		}
		
		if (isNew) {
			StylistCommissionMgr.insert(scom);
		} else {
			StylistCommissionMgr.update(scom);
		}
		Toast.makeText(getActivity(), R.string.msg_saved, Toast.LENGTH_SHORT).show();
		// Reached only after a successful write. Each failed check returns earlier with the form
		// unchanged.
		resetEditor();
	}

	@Override
	protected void saveEntity() {
		// Writes targetEntity as it stands, without the checks that save applies.
		StylistCommissionMgr.update((StylistCommission)targetEntity);
	}

	@Override
	protected void deleteEntity() {
		StylistCommissionMgr.delete((StylistCommission)targetEntity);
	}
	
	@Override
	protected void populateFields(BaseEntity item) {
		StylistCommission scom = (StylistCommission)item;
		LogUtil.logDebug("StylistCommissionEditFragment", "item selected : id : " + scom.getId() +
				" stylistId: " + scom.getStylistId());
		// Rates are percentages but are formatted with formatMoney, as the list adapter does.
		rate1Input.setText(FormatUtil.formatMoney(scom.getPrimaryRate1()));
		rate2Input.setText(FormatUtil.formatMoney(scom.getPrimaryRate2()));
		rate3Input.setText(FormatUtil.formatMoney(scom.getPrimaryRate3()));
		threshold1Input.setText(FormatUtil.formatMoney(scom.getRateChangeThreshold1()));
		threshold2Input.setText(FormatUtil.formatMoney(scom.getRateChangeThreshold2()));
		// If formatting a null end date yields empty text, the watcher replaces it with the
		// placeholder.
		endDateInput.setText(FormatUtil.formatDateOnly(scom.getEndDate()));
		stylistSpinner.selectById(scom.getStylistId());
	}
	
	@Override
	public void onDatePicked(){
		LogUtil.logDebug("StylistCommissionEditFragment", "onDateSet");
		// Same rule as the watcher: an end date emptied through the picker shows the placeholder
		// again.
		if(FormatUtil.isEmptyEditText(endDateInput)) endDateInput.setText(latestRateText);		
	}
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Built here because getString needs an attached context, and onAttach runs before the
        // fragment creates its views.
        latestRateText= String.format("%s [%s]",getString(R.string.not_available), getString(R.string.latest_rate));
    }
    
    private boolean isEndDateUnset(){
    	// Either the placeholder text or an empty field counts as no end date.
    	return( latestRateText.equals(endDateInput.getText().toString()) || FormatUtil.isEmptyEditText(endDateInput) );    	
    }
}
