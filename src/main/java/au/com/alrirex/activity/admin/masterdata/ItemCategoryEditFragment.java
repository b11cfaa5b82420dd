/*
 * Edits the name of a category whose kind is the activity's categoryMode, and guards its deletion.
 * canDelete blocks deleting a category still used by goods (mode 1), expenses (mode 2) or service
 * menus (mode 3), and shows a warning that names the category and the kind of record using it.
 * save checks for a name, then inserts or updates through CategoryRepository, passing the mode
 * each time so the repository acts on the right category kind.
 */
package au.com.alrirex.activity.admin.masterdata;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import au.com.alrirex.db.entity.BaseEntity;
import au.com.alrirex.db.entity.Category;

import app.db.mgr.CategoryRepository;
import app.db.mgr.ExpenseMgr;
import app.db.mgr.GoodsMasterMgr;
import app.db.mgr.ServiceMenuDao;

import app.util.FormatUtil;

import net.alrirex.tapbiz.R;

public class ItemCategoryEditFragment extends MasterDataEditCommonFragment {

	TextView idView;
	EditText nameEdit;

	@Override
	protected boolean canDelete() {
		boolean deletable = true;
		String classification = null;
		int categoryMode = ((ItemCategoryActivity) getActivity()).categoryMode;
		// For any mode other than 1, 2 or 3 no usage check runs, so deletion is allowed.
		if (categoryMode == 1) {
			deletable = (GoodsMasterMgr.findByCategoryId(targetEntity.getId()).size() == 0);
			classification = getString(R.string.goods);
		}
		else if (categoryMode == 2) {
			deletable = (ExpenseMgr.getByCategory(targetEntity.getId()).size() == 0);
			classification = getString(R.string.expense);
		}
		else if (categoryMode == 3) {
			deletable = (ServiceMenuDao.listServiceMenusByCategory(targetEntity.getId()).size() == 0);
			classification = getString(R.string.service_menu);
		}

		if (!deletable) {
			// deleteWarning is formatted with the category name first and the record kind second.
			showMessage(String.format(deleteWarning, ((Category) targetEntity).getCategoryName(), classification));
		}
		return deletable;
	}

	@Override
	protected void clearFields() {
		idView.setText("");
		nameEdit.setText("");
	}

	@Override
	protected void setupViews(Bundle bundle) {
		idView = (TextView) rootView.findViewById(R.id.id);
		nameEdit = (EditText) rootView.findViewById(R.id.name);
	}

	@Override
	protected void save(boolean isNewMode) {
		Category category = (Category) targetEntity;

		// A blank name stops the save before any entity is created or changed.
		if (FormatUtil.isEmptyEditText(nameEdit)) {
			showMessage(getString(R.string.msg_mandate_common, getString(R.string.name)));
			return;
		}

		// New mode starts from a fresh Category and ignores targetEntity; edit mode changes
		// targetEntity in place.
		if (isNewMode)
			category = new Category();
		category.setCategoryName(nameEdit.getText().toString());

		if (isNewMode)
			CategoryRepository.insert(category, ((ItemCategoryActivity) getActivity()).categoryMode);
		else
			CategoryRepository.update(category, ((ItemCategoryActivity) getActivity()).categoryMode);
		Toast.makeText(getActivity(), R.string.msg_saved, Toast.LENGTH_SHORT).show();

		resetEditor();
	}

	@Override
	protected void populateFields(BaseEntity entity) {
		// The entity must already have an id, since it is converted to text without a null check.
		idView.setText(((Category) entity).getId().toString());
		nameEdit.setText(((Category) entity).getCategoryName());
	}

	@Override
	protected void inflateLayout(LayoutInflater inflater, ViewGroup container) {
		rootView = inflater.inflate(R.layout.item_category_edit_fragment, container, false);
	}

	@Override
	protected void saveEntity() {
		// Writes targetEntity as it stands, without the name check that save performs.
		CategoryRepository.update((Category) targetEntity, ((ItemCategoryActivity) getActivity()).categoryMode);
	}

	@Override
	protected void deleteEntity() {
		CategoryRepository.delete((Category) targetEntity, ((ItemCategoryActivity) getActivity()).categoryMode);
	}
}
