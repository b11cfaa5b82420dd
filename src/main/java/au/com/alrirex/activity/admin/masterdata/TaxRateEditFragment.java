/*
 * Fills and saves the tax rate form. populateFields shows a stored rate and clearFields empties
 * the form. save checks the name and rate, copies the fields into a new or the current PriceItem
 * and writes it through TaxRateDao. saveEntity and deleteEntity act on targetEntity without
 * reading the form, and canDelete blocks deletion while goods use the rate.
 */
package au.com.alrirex.activity.admin.masterdata;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import au.com.alrirex.db.entity.BaseEntity;
import au.com.alrirex.db.entity.PriceItem;

import app.db.mgr.GoodsMasterMgr;
import app.db.mgr.TaxRateDao;
import app.ui.WidgetUtil;
import app.util.FormatUtil;
import app.util.PackageUtil;

import java.text.DecimalFormat;

import net.alrirex.tapbiz.R;

/**
 * Edit form for a tax rate: name, rate in percent and whether it is the default for services and
 * for goods. TaxRateDao keeps exactly one default of each kind.
 */
public class TaxRateEditFragment extends MasterDataEditCommonFragment {

	private EditText nameEdit;
	private EditText rateEdit;
	private CheckBox serviceDefaultCheck;
	private CheckBox goodsDefaultCheck;

	@Override
	protected void inflateLayout(LayoutInflater inflater, ViewGroup container) {
		rootView = inflater.inflate(R.layout.tax_rate_edit_fragment, container, false);
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		nameEdit = (EditText) rootView.findViewById(R.id.name);
		rateEdit = (EditText) rootView.findViewById(R.id.rate);
		// The rate is typed as a number; FormatUtil.readDouble parses it in save.
		WidgetUtil.setNumericInputType(rateEdit);
		serviceDefaultCheck = (CheckBox) rootView.findViewById(R.id.service_default);
		goodsDefaultCheck = (CheckBox) rootView.findViewById(R.id.goods_default);
		// POS and trial builds have no services
		if (PackageUtil.isTapPosOrTrial()) {
			// The box is only hidden: it still holds the loaded value, and save writes that value
			// back.
			serviceDefaultCheck.setVisibility(View.GONE);
		}
	}

	@Override
	protected void populateFields(BaseEntity entity) {
		PriceItem taxRate = (PriceItem) entity;
		nameEdit.setText(taxRate.getName());
		// Allows up to ten decimals with no grouping, so 10.0 shows as "10" and 1234.5 as
		// "1234.5". The default format would round to three decimals and could add grouping
		// separators.
		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(10);
		df.setGroupingUsed(false);
		rateEdit.setText(df.format(taxRate.getRate()));
		serviceDefaultCheck.setChecked(taxRate.isServiceDefaultFlg());
		goodsDefaultCheck.setChecked(taxRate.isGoodsDefaultFlg());
	}

	@Override
	protected void clearFields() {
		nameEdit.setText("");
		rateEdit.setText("");
		serviceDefaultCheck.setChecked(false);
		goodsDefaultCheck.setChecked(false);
	}

	@Override
	protected void save(boolean isNew) {
		if (FormatUtil.isEmptyEditText(nameEdit)) {
			showMessage(getString(R.string.msg_mandate_common, getString(R.string.name)));
			return;
		}
		Double rate = FormatUtil.readDouble(rateEdit);
		// A null from readDouble stops the save before any field is set.
		if (rate == null) {
			showMessage(getString(R.string.msg_mandate_common, getString(R.string.tax_rate)));
			return;
		}

		// An edit changes targetEntity itself before the update.
		PriceItem taxRate = isNew ? new PriceItem() : (PriceItem) targetEntity;
		taxRate.setName(nameEdit.getText().toString());
		taxRate.setRate(rate);
		taxRate.setServiceDefaultFlg(serviceDefaultCheck.isChecked());
		taxRate.setGoodsDefaultFlg(goodsDefaultCheck.isChecked());
		if (isNew) {
			TaxRateDao.insert(taxRate);
		} else {
			TaxRateDao.update(taxRate);
		}
		Toast.makeText(getActivity(), R.string.msg_saved, Toast.LENGTH_SHORT).show();
		resetEditor();
	}

	@Override
	protected void saveEntity() {
		TaxRateDao.update((PriceItem) targetEntity);
	}

	@Override
	protected void deleteEntity() {
		// Deletes by id, unlike saveEntity, which passes the entity.
		TaxRateDao.delete(targetEntity.getId());
	}

	/**
	 * A rate that goods still use is kept; the list's goods button shows which goods they are.
	 */
	@Override
	protected boolean canDelete() {
		// Any goods item still using this rate's id blocks the delete.
		boolean deletable = GoodsMasterMgr.findByTaxRateId(targetEntity.getId()).size() == 0;
		if (!deletable) {
			showMessage(String.format(deleteWarning, ((PriceItem) targetEntity).getName(), getString(R.string.goods)));
		}
		return deletable;
	}
}
