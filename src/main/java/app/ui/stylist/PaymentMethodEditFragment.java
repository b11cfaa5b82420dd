/*
 * Fills a form from a payment method and writes it back through PaymentMethodMgr, as hooks called
 * by the shared master-data edit base. inflateLayout must run before setupViews, which looks its
 * widgets up in rootView. populateFields and clearFields then fill or empty those widgets, and
 * save validates the form, copies the fields into an entity and inserts or updates it.
 */
package app.ui.stylist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import app.db.mgr.PaymentMethodMgr;
import app.ui.WidgetUtil;
import app.util.FormatUtil;

import au.com.alrirex.activity.admin.masterdata.MasterDataEditCommonFragment;
import au.com.alrirex.db.entity.BaseEntity;
import au.com.alrirex.db.entity.PaymentMethod;

import net.alrirex.tapbiz.R;

/**
 * Edit form for a payment method: name, surcharge and process type (code "1": paid through the
 * card reader).
 */
public class PaymentMethodEditFragment extends MasterDataEditCommonFragment {

	private EditText nameEdit;
	private EditText surchargeEdit;
	private CheckBox cardReaderCheck;

	@Override
	protected void inflateLayout(LayoutInflater inflater, ViewGroup container) {
		rootView = inflater.inflate(R.layout.payment_method_edit_fragment, container, false);
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		nameEdit = (EditText) rootView.findViewById(R.id.name);
		surchargeEdit = (EditText) rootView.findViewById(R.id.surcharge);
		surchargeEdit.setHint(R.string.surcharge);
		WidgetUtil.setNumericInputType(surchargeEdit);
		cardReaderCheck = (CheckBox) rootView.findViewById(R.id.card_reader);
	}

	@Override
	protected void populateFields(BaseEntity entity) {
		nameEdit.setText(((PaymentMethod) entity).getName());
		surchargeEdit.setText(FormatUtil.formatNumberPlain(((PaymentMethod) entity).getSurcharge()));
		// Any process type code other than "1", null included, leaves the box unchecked.
		cardReaderCheck.setChecked("1".equals(((PaymentMethod) entity).getProcessTypeCode()));
	}

	@Override
	protected void clearFields() {
		nameEdit.setText("");
		surchargeEdit.setText("");
		cardReaderCheck.setChecked(false);
	}

	@Override
	protected void save(boolean isNew) {
		if (FormatUtil.isEmptyEditText(nameEdit)) {
			showMessage(getString(R.string.msg_mandate_common, getString(R.string.name)));
			// Without a name nothing is written and the form keeps its input.
			return;
		}

		// When editing, targetEntity itself receives the form values before the update.
		PaymentMethod method = isNew ? new PaymentMethod() : (PaymentMethod) targetEntity;
		method.setName(nameEdit.getText().toString());
		// an empty surcharge is stored as none
		method.setSurcharge(FormatUtil.readDouble(surchargeEdit));
		// Unchecking stores null rather than another code.
		method.setProcessTypeCode(cardReaderCheck.isChecked() ? "1" : null);
		if (isNew) {
			PaymentMethodMgr.insert(method);
		} else {
			PaymentMethodMgr.update(method);
		}
		Toast.makeText(getActivity(), R.string.msg_saved, Toast.LENGTH_SHORT).show();
		resetEditor();
	}

	@Override
	protected void saveEntity() {
		// Writes targetEntity as it stands, without reading the form fields first, unlike save.
		PaymentMethodMgr.update((PaymentMethod) targetEntity);
	}

	@Override
	protected void deleteEntity() {
		PaymentMethodMgr.delete(targetEntity.getId());
	}

	@Override
	protected boolean canDelete() {
		// Deletion is offered for every payment method.
		return true;
	}
}
