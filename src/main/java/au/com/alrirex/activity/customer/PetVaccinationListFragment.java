/*
 * Lists the vaccination records of the pet currently held by PetVaccinationActivity, plugging a
 * PetVaccinationListAdapter into the common master-data list fragment.
 */
package au.com.alrirex.activity.customer;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import app.db.mgr.PetVaccinationDao;
import app.ui3.PetVaccinationListAdapter;

import au.com.alrirex.activity.admin.masterdata.MasterDataActivity;
import au.com.alrirex.activity.admin.masterdata.MasterDataCommonListFragment;
import au.com.alrirex.db.entity.BaseEntity;

import java.util.List;

import net.alrirex.tapbiz.R;

public class PetVaccinationListFragment extends MasterDataCommonListFragment {

  @Override
  protected void initListViews() {
    adapter = new PetVaccinationListAdapter(getActivity());
  }

  @Override
  protected void loadRecords(boolean includeAll) {
    // The records are stored in the activity's items field, where the base list reads them; the
    // raw List cast is needed because a List of vaccinations cannot be assigned to a List of
    // BaseEntity directly.
    PetVaccinationActivity activity = (PetVaccinationActivity) getActivity();
    ((MasterDataActivity) getActivity()).items = (List<BaseEntity>) (List) PetVaccinationDao.listVaccinationsByPet(activity.pet.getId());
  }

  @Override
  protected void inflateLayout(LayoutInflater inflater, ViewGroup container) {
    // set root view
    rootView = inflater.inflate(R.layout.pet_vaccination_list, container, false);
    // set list view
    listView = rootView.findViewById(R.id.vaccination_history);
  }
}
