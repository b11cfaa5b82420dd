package au.com.alrirex.activity.admin.masterdata;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.db.entity.BaseEntity;
import au.com.alrirex.db.entity.NamedItem;

import app.ui.stylist.ItemSelectListener;
import app.ui2.BaseFragment;

import java.util.Date;

import net.alrirex.tapbiz.R;

/**
 * Base edit page for master-data screens. A subclass's form is placed inside a common frame with
 * add, save, delete and activate buttons. The add button saves the form as a new record. The other
 * buttons act on targetEntity, the record chosen from the list through showEntity. After a delete
 * or an activation change, resetEditor empties the form and asks the host to show the list page
 * again.
 */
public abstract class MasterDataEditCommonFragment extends BaseFragment {

	// record being edited; null while a new record is entered
	protected BaseEntity targetEntity;

	// true where the record's active state is not stored: no activate/deactivate button
	protected boolean readOnly;

	// formats with the record name and what uses it, for canDelete
	protected String deleteWarning;
	protected String purchasedFormat;

	// the hosting MasterDataActivity
	protected ItemSelectListener callback;

	private Button saveButton;
	private Button deleteButton;
	private Button activateButton;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host activity must implement ItemSelectListener, or this cast throws.
		callback = (ItemSelectListener) context;
		deleteWarning = getString(R.string.msg_can_not_delete_parent_record_as_child_record_exists);
		purchasedFormat = getString(R.string.msg_can_not_delete_parent_record_as_child_record_exists);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View frame = inflater.inflate(R.layout.master_data_edit_common_fragment, container, false);
		ViewGroup content = (ViewGroup) frame.findViewById(R.id.edit_content);
		inflateLayout(inflater, content);
		// inflateLayout must have set rootView by now. rootView is then pointed at the frame, so
		// the frame is what this method returns.
		content.addView(rootView);
		rootView = frame;

		frame.findViewById(R.id.button_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Add always stores a new record, even while an existing one is shown.
				save(true);
			}
		});
		saveButton = (Button) frame.findViewById(R.id.button_save);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save(false);
			}
		});
		deleteButton = (Button) frame.findViewById(R.id.button_delete);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// canDelete shows the reason itself, so here the click simply ends.
				if (!canDelete())
					return;
				((BaseActivity) getActivity()).showDialog(getString(R.string.confirmation),
						getString(R.string.msg_confirmation_delete, ((NamedItem) targetEntity).getName()), true,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// This runs only when the dialog's confirm button is pressed.
								deleteEntity();
								Toast.makeText(getActivity(), R.string.msg_deleted, Toast.LENGTH_SHORT).show();
								resetEditor();
							}
						});
			}
		});
		activateButton = (Button) frame.findViewById(R.id.button_activate);
		activateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pressing the button toggles the state. An active record gets the current time as
				// its delete timestamp, and an inactive one has it cleared; saveEntity then stores
				// the record unchanged otherwise.
				targetEntity.setDeleteTstamp(targetEntity.isActive() ? new Date() : null);
				saveEntity();
				Toast.makeText(getActivity(), R.string.msg_saved, Toast.LENGTH_SHORT).show();
				resetEditor();
			}
		});

		// updateButtons comes last because it needs the buttons found above and the state
		// setupViews leaves.
		setupViews(savedInstanceState);
		updateButtons();
		return rootView;
	}

	/**
	 * Loads a record from the list into the editor.
	 */
	public void showEntity(BaseEntity entity) {
		// This must only be called after onCreateView: updateButtons dereferences the buttons,
		// which are null before then.
		targetEntity = entity;
		populateFields(entity);
		updateButtons();
	}

	/**
	 * Empties the editor for a new record and reloads the list.
	 */
	protected void resetEditor() {
		targetEntity = null;
		clearFields();
		updateButtons();
		callback.showListPage();
	}

	/**
	 * The add button is never hidden. Save and delete appear only while a record is selected.
	 * Activate is also hidden when readOnly is set.
	 */
	private void updateButtons() {
		boolean selected = targetEntity != null;
		saveButton.setVisibility(selected ? View.VISIBLE : View.GONE);
		deleteButton.setVisibility(selected ? View.VISIBLE : View.GONE);
		activateButton.setVisibility(selected && !readOnly ? View.VISIBLE : View.GONE);
		// The label names the action the button will take, so an active record shows deactivate.
		if (selected)
			activateButton.setText(targetEntity.isActive() ? R.string.deactivate : R.string.activate);
	}

	/**
	 * Sets rootView.
	 */
	protected abstract void inflateLayout(LayoutInflater inflater, ViewGroup container);

	protected abstract void setupViews(Bundle savedInstanceState);

	protected abstract void populateFields(BaseEntity entity);

	protected abstract void clearFields();

	/**
	 * Validates the fields and inserts a new record (isNew) or updates targetEntity.
	 */
	protected abstract void save(boolean isNew);

	/**
	 * Stores targetEntity as it is.
	 */
	protected abstract void saveEntity();

	protected abstract void deleteEntity();

	/**
	 * Shows why not when the record is still in use.
	 */
	protected abstract boolean canDelete();
}
