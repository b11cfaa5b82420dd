/*
 * Shows a pet's vaccination records in a list, one row per record, and marks the expiry date in
 * orange once it has passed. The items come from the shared master-data adapter base and are
 * replaced as a whole through setItems. Reordering is turned off.
 */
package app.ui3;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.util.FormatUtil;

import au.com.alrirex.activity.admin.masterdata.MasterDataListAdapter;
import au.com.alrirex.db.entity.BaseEntity;
import au.com.alrirex.db.entity.Vaccination;

import java.util.Date;
import java.util.List;

import net.alrirex.tapbiz.R;

public class PetVaccinationListAdapter extends MasterDataListAdapter {
    private final String tag = "PetVaccinationListAdapter";

    public PetVaccinationListAdapter(Context context) {
        super(context);
    }

    @Override
    public void setItems(List<BaseEntity> items) {
        // Swaps in the new list reference and redraws. The list must hold only Vaccination
        // objects, because getItem and getView cast every element.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Items must be set before the list view asks for rows, because a null list is not checked
        // here.
        return items.size();
    }

    @Override
    public Vaccination getItem(int position) {
        return (Vaccination)items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the entity id, so each record must already have an id.
        return items.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given, so every field and colour below must be set on
        // each call.
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.pet_vaccination_list_record, parent, false);
        }

        TextView applyDateView = view.findViewById(R.id.apply_date);
        TextView expiryDateView = view.findViewById(R.id.expiry_date);
        TextView vaccinationView = view.findViewById(R.id.vaccination);
        TextView memoView = view.findViewById(R.id.memo);

        Vaccination vaccination = (Vaccination)items.get(position);
        applyDateView.setText(FormatUtil.formatDateOnly(vaccination.getApplyDate()));
        expiryDateView.setText(FormatUtil.formatDateOnly(vaccination.getExpiryDate()));
        // A record counts as overdue only when it has an expiry date that is strictly earlier than
        // now. Records with no expiry are never orange.
        if (vaccination.getExpiryDate() != null && new Date().after(vaccination.getExpiryDate())) {
            expiryDateView.setTextColor(context.getResources().getColor(R.color.orange_a700));
        } else {
            // Resets the colour to the vaccination text's colour, so that a recycled row that was
            // overdue does not stay orange.
            expiryDateView.setTextColor(vaccinationView.getCurrentTextColor());
        }
        vaccinationView.setText(vaccination.getVaccination());
        memoView.setText(vaccination.getMemo());

        return view;
    }

    @Override
    public void moveItem(int fromPosition, int toPosition) {
        // no sort
    }
}
