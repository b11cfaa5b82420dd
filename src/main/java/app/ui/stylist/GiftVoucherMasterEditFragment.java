/*
 * Edit screen for one gift voucher master record, plugged into the shared master-data editor
 * through its override hooks. The base class supplies the inflated rootView, the targetEntity
 * being edited and the callback. setupViews binds the four input fields, populateFields copies
 * targetEntity into them, and save validates them in stages before inserting or updating through
 * GiftVoucherMasterMgr. clearFields empties the form and sends the host back to the list page.
 * canDelete blocks deletion while any issued voucher still refers to this master.
 */
package app.ui.stylist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import app.db.mgr.GiftVoucherMasterMgr;
import app.db.mgr.GiftVoucherMgr;
import app.ui.WidgetUtil;
import app.util.LogUtil;
import app.util.FormatUtil;

import au.com.alrirex.activity.admin.masterdata.MasterDataEditCommonFragment;
import au.com.alrirex.db.entity.BaseEntity;
import au.com.alrirex.db.entity.GiftVoucherMaster;

import java.util.ArrayList;
import java.util.List;

import net.alrirex.tapbiz.R;

public class GiftVoucherMasterEditFragment extends MasterDataEditCommonFragment{

	private static final String TAG = "GiftVoucherMasterEditFragment";

	EditText priceField, valueField, validDaysField, nameField;


	@Override
	protected void deleteEntity() {
		// Deletes by the id of targetEntity.
		GiftVoucherMasterMgr.delete(((GiftVoucherMaster) targetEntity).getId());
	}
	
	
	@Override
	protected void saveEntity() {
		// Persists targetEntity as it is, without reading the input fields.
		GiftVoucherMasterMgr.update((GiftVoucherMaster) targetEntity);
	}


	@Override
	protected void inflateLayout(LayoutInflater inflater, ViewGroup container) {
		rootView = inflater.inflate(R.layout.gift_voucher_master_edit_fragment, container, false);
	}
	
	
	@Override
	protected void populateFields(BaseEntity entity) {
		// All four values come from targetEntity. Price and value go through formatNumberPlain,
		// and valid days is written as a plain integer.
		nameField.setText(((GiftVoucherMaster) targetEntity).getName());
		priceField.setText(FormatUtil.formatNumberPlain(((GiftVoucherMaster) targetEntity).getPrice()));
		valueField.setText(FormatUtil.formatNumberPlain(((GiftVoucherMaster) targetEntity).getValue()));
		validDaysField.setText(Integer.toString(((GiftVoucherMaster) targetEntity).getValidDays()));
	}


	@Override
	protected void save(boolean newFlg) {
		GiftVoucherMaster gv = ((GiftVoucherMaster) targetEntity);

		// Validation runs in stages, and each stage returns early with one message. Emptiness is
		// checked first, then parsing, then name uniqueness. Example: a blank name and a price of
		// "abc" only reports the blank name, because the parse stage is never reached.
		if (FormatUtil.isEmptyEditText(priceField)
				|| FormatUtil.isEmptyEditText(nameField)
				|| FormatUtil.isEmptyEditText(valueField)
				|| FormatUtil.isEmptyEditText(validDaysField)) {
			// Lists every empty field in a fixed order (name, price, value, valid days), so one
			// message names all of them joined by commas.
			List<String> fieldName = new ArrayList<String>();
			if (FormatUtil.isEmptyEditText(nameField)) {
				fieldName.add(getString(R.string.voucher_name));
			}
			if (FormatUtil.isEmptyEditText(priceField)) {
				fieldName.add(getString(R.string.price));
			}
			if (FormatUtil.isEmptyEditText(valueField)) {
				fieldName.add(getString(R.string.value));
			}
			if (FormatUtil.isEmptyEditText(validDaysField)) {
				fieldName.add(getString(R.string.valid_days));
			}
			showMessage(getString(R.string.msg_mandate_common, FormatUtil.joinWithComma(fieldName)));
			return;
		}
		else if (FormatUtil.readDouble(priceField) == null 
				|| FormatUtil.readInteger(validDaysField) == null  
				|| FormatUtil.readDouble(valueField) == null) {
			// The name is not checked here because it is free text. Only the numeric fields can
			// fail to parse.
			List<String> fieldName = new ArrayList<String>();
			if (FormatUtil.readDouble(priceField) == null) {
				fieldName.add(getString(R.string.price));
			}
			if (FormatUtil.readDouble(valueField) == null) {
				fieldName.add(getString(R.string.value));
			}
			if (FormatUtil.readInteger(validDaysField) == null){
				fieldName.add(getString(R.string.valid_days));
			}
			showMessage(getString(R.string.msg_not_valid_common, FormatUtil.joinWithComma(fieldName)));
			return;
		}

		// For a new record a fresh entity replaces targetEntity, so the record being shown is left
		// untouched.
		if (newFlg){
			gv = new GiftVoucherMaster();
		}
		boolean nullFlg = Boolean.valueOf(gv == null);

		// The name is set before the duplicate check because isNameAvailable compares gv's own
		// name and id.
		gv.setName(nameField.getText().toString());

		if(!isNameAvailable(gv)){
			showMessage(getString(R.string.msg_item_duplicated, getString(R.string.voucher_name)));
			return;
		}

		LogUtil.logDebug(TAG, "newFlg : " + newFlg);
		LogUtil.logDebug(TAG, "voucherIsNull : " + nullFlg);

		// Each numeric setter has its own catch, so the message names the exact field that failed
		// to convert.
		try {
			gv.setPrice(FormatUtil.readDouble(priceField));
		} catch (NumberFormatException nfe){
			showMessage(getString(R.string.msg_not_valid_common, getString(R.string.price)));
			return;
		}
		try {
			gv.setValue(FormatUtil.readDouble(valueField));
		} catch (NumberFormatException nfe){
			showMessage(getString(R.string.msg_not_valid_common, getString(R.string.value)));
			return;
		}
		try {
			gv.setValidDays(FormatUtil.readInteger(validDaysField));
		} catch (NumberFormatException nfe){
			showMessage(getString(R.string.msg_not_valid_common, getString(R.string.valid_days)));
			return;
		}

		// newFlg alone picks insert or update. The entity's id is not consulted.
		if (newFlg) {
			GiftVoucherMasterMgr.insert(gv);
		} else {
			GiftVoucherMasterMgr.update(gv);
		}

		Toast.makeText(getActivity(), R.string.msg_saved, Toast.LENGTH_SHORT).show();
		// Resets the editor after a successful save.
		resetEditor();
	}


	@Override
	protected boolean canDelete() {
		// The master can be deleted only when no voucher refers to its id. Otherwise a message
		// built from purchasedFormat, the voucher name and the purchased-customer label is shown.
		List<?> list = GiftVoucherMgr.findByMasterId(((GiftVoucherMaster) targetEntity).getId());
		boolean flg = list.size() == 0;
		if(!flg) {
			showMessage(String.format(purchasedFormat, ((GiftVoucherMaster) targetEntity).getName(), getString(R.string.purchased_customer)));
		}
		return flg;
	}

	@Override
	protected void clearFields() {
		nameField.setText("");
		priceField.setText("");
		valueField.setText("");
		validDaysField.setText("");
		// After the fields are blanked, the host is asked to show the list page.
		callback.showListPage();		
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		nameField = rootView.findViewById(R.id.voucher_name);
		priceField = rootView.findViewById(R.id.price);
		// Only price and value get numeric input. Valid days is still checked by readInteger in
		// save.
		WidgetUtil.setNumericInputType(priceField);
		valueField = rootView.findViewById(R.id.value);
		WidgetUtil.setNumericInputType(valueField) ;
		validDaysField = rootView.findViewById(R.id.valid_days);
	}

	/**
	 * Compares against GiftVoucherMasterMgr.getAll(true), matching names exactly and
	 * case-sensitively. A record with the same id is skipped, so an edit can keep its own name. A
	 * new entity has no id yet, so equals against it is false and any exact name match counts as a
	 * duplicate.
	 */
	private boolean isNameAvailable(GiftVoucherMaster testItem){
		List<GiftVoucherMaster> items = GiftVoucherMasterMgr.getAll(true);
		for(GiftVoucherMaster checkItem : items){
			LogUtil.logDebug(TAG, "check name:"+checkItem.getName() +" checkId:"+checkItem.getId());
			LogUtil.logDebug(TAG, "test :"+(testItem == null));
			LogUtil.logDebugFormat(TAG, "checkgm id %d name %s VS target id %d name %s",
					checkItem.getId(), checkItem.getName(), testItem.getId(), testItem.getName());
			if(!checkItem.getId().equals(testItem.getId()) && checkItem.getName().equals(testItem.getName())){
				LogUtil.logDebug(TAG,"already registered name: "+testItem.getName());
				return false;
			}
		}
		return true;
	}

}
