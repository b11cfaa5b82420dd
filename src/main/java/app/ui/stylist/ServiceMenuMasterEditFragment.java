/*
 * Edits one service menu record by overriding the hooks of the shared master-data editor.
 * setupViews binds the widgets and pickers, populateFields loads an existing entity into them,
 * clearFields blanks them, and save validates the widgets and copies their values into an entity.
 * The icon and category pickers are activities launched for a result. onActivityResult either
 * stores the picked icon in iconName and iconId, which save reads later, or rebuilds the category
 * list. The category spinner always has an extra "not classified" entry at index 0, so category
 * positions are offset by one. Save, saveEntity and deleteEntity each end with an online booking
 * master refresh.
 */
package app.ui.stylist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import app.db.mgr.CategoryRepository;
import app.db.mgr.ServiceMenuDao;
import app.db.mgr.ServiceMenuQuery;
import app.ui.WidgetUtil;
import app.util.LogUtil;
import app.util.FormatUtil;
import app.util.PackageUtil;
import app.util.OnlineBookingUtil;

import au.com.alrirex.activity.admin.ServiceMenuIconSelectActivity;
import au.com.alrirex.activity.admin.masterdata.ItemCategoryActivity;
import au.com.alrirex.activity.admin.masterdata.MasterDataEditCommonFragment;
import au.com.alrirex.db.entity.BaseEntity;
import au.com.alrirex.db.entity.Category;
import au.com.alrirex.db.entity.ServiceMenuMaster;
import au.com.alrirex.util.widget.ServiceMenuIconView;

import java.util.List;

import net.alrirex.tapbiz.R;

/**
 * Fragment used to add/edit service menu
 * 
 */
public class ServiceMenuMasterEditFragment extends MasterDataEditCommonFragment {

	// layout widget
	EditText menuNameInput;
	EditText priceInput;
	Spinner genderSpinner;
	ServiceMenuIconView iconView;
	EditText defaultLengthInput;
	Button iconButton;
	CheckBox favoriteCheck;

	// model
	String iconName = null;
	/**
	 * Colour value returned by the icon picker together with iconName. Both stay null until a pick
	 * is made, and save changes the entity's icon only when iconName is non-null.
	 */
	Integer iconId = null;
	/**
	 * Working copy of the service length. It is written by the interval picker callback and by
	 * populateFields, and save stores it. clearFields sets 0.0 for a blank length.
	 */
	double defaultLengthHours; // in hours
	/**
	 * Index 0 of this spinner is always the "not classified" placeholder, both after setupViews
	 * and after onActivityResult rebuilds it.
	 */
	Spinner categorySpinner;

	public ServiceMenuMasterEditFragment(){
		super();
	}

	@Override
	protected void inflateLayout(LayoutInflater inflater, ViewGroup container) {
		// setupViews looks up every widget in rootView, so it relies on rootView having been
		// assigned here.
		rootView = inflater.inflate(R.layout.service_menu_master_edit_fragment, container,false);		
	}

	@Override
	protected boolean canDelete() {
		boolean canDelete= true;
		// Any recorded usage of this menu blocks deletion. The warning fills deleteWarning with
		// the menu name and the booking and service record labels.
		if( ServiceMenuQuery.findUsages(targetEntity.getId()).size()!=0 ){
			canDelete= false;
		}
		if(!canDelete){
				showMessage(String.format(deleteWarning, ((ServiceMenuMaster) targetEntity).getName(), getString(R.string.booking) + ", " + getString(R.string.service_record)));
		}
		return canDelete;
	}

	@Override
	protected void clearFields() {
		menuNameInput.setText("");
		priceInput.setText("");
		genderSpinner.setSelection(0);
		categorySpinner.setSelection(0);
		// A blank length shows the not-available text, the same way populateFields displays a null
		// or zero length.
		defaultLengthInput.setText(getString(R.string.not_available));
		defaultLengthHours=0.0;
		favoriteCheck.setChecked(false);
		iconName= null;
		iconId=null;
		// Showing the select button and hiding the icon view marks "no icon yet". Save treats a
		// GONE icon view as a missing mandatory icon.
		iconButton.setVisibility(View.VISIBLE);
		iconView.setVisibility(View.GONE);
	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		menuNameInput = (EditText)rootView.findViewById(R.id.menu);
		priceInput = (EditText)rootView.findViewById(R.id.price);
		genderSpinner = (Spinner)rootView.findViewById(R.id.gender_spinner);
		iconView = (ServiceMenuIconView)rootView.findViewById(R.id.icon);
		defaultLengthInput =(EditText)rootView.findViewById(R.id.default_length);
		favoriteCheck = (CheckBox)rootView.findViewById(R.id.favorite);

		// hide gender selection in this app variant
		if(PackageUtil.isTapGroomApp()){
			// With the row hidden, the spinner keeps whatever clearFields or populateFields
			// selected, so new menus are saved with the code for position 0.
			rootView.findViewById(R.id.gender_layout).setVisibility(View.GONE);
		}

		// gender spinner
		String[] labels = {
				getString(R.string.any),
				getString(R.string.ladies),
				getString(R.string.mens),
		};
		genderSpinner = (Spinner)rootView.findViewById(R.id.gender_spinner);
		// The label order fixes the mapping that save and populateFields use: positions 0, 1 and 2
		// become gender codes "10", "11" and "12".
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_textview, labels);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		genderSpinner.setAdapter(adapter);

		// icon
		iconButton = (Button)rootView.findViewById(R.id.button_icon_select);
		// Both the button and the icon view open the picker, so an icon already shown can be
		// replaced by tapping it.
		iconButton.setOnClickListener(iconClickListener);
		iconView.setOnClickListener(iconClickListener);
		
		// item category
		categorySpinner = (Spinner)rootView.findViewById(R.id.category_spinner);
		// The returned list is changed in place by inserting the placeholder at index 0. That is
		// why populateFields, which queries again, adds one to each index.
		List<Category> categoryList = CategoryRepository.findAll(3);
		// The placeholder has only a name and no repository id. save stores whatever id it has
		// when it is selected.
		Category notClassifiedCategory = new Category();
		notClassifiedCategory.setCategoryName(getString(R.string.not_classified));
		categoryList.add(0, notClassifiedCategory);
		ArrayAdapter<Category> categoryAdapter = new ArrayAdapter<Category>(getActivity(), android.R.layout.simple_spinner_dropdown_item, categoryList);
		categorySpinner.setAdapter(categoryAdapter);
		rootView.findViewById(R.id.button_category).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ItemCategoryActivity.class);
				// Launched with REQUEST_GEN. On return, onActivityResult reloads the categories
				// whatever the result code, so changes made there show up.
				intent.putExtra("itemCategoryMode", 3);
				startActivityForResult(intent,REQUEST_GEN);
			}			
		});

		// default length time interval picker
		WidgetUtil.setupTimeIntervalPicker(defaultLengthInput, true, getString(R.string.default_service_length), new WidgetUtil.DurationCallback() {
			@Override
			public void setDuration(float f) {
				// The picker reports the length in hours as a float, which is widened here into
				// the double field.
				defaultLengthHours = f;
			}

			@Override
			public float getDuration(){
				// Narrowed to float because the callback interface works in float hours.
				return (float)defaultLengthHours;
			}
		});
	}

	@Override
	protected void save(boolean isNew) {
		ServiceMenuMaster serviceMenu = (ServiceMenuMaster) targetEntity;
		// Name, price and an icon are mandatory. The icon counts as present only while iconView is
		// visible, which populateFields and a successful pick both set.
		if(FormatUtil.isEmptyEditText(menuNameInput) || FormatUtil.isEmptyEditText(priceInput) || iconView.getVisibility()==View.GONE ){
			// Builds a comma-separated list of only the missing labels. For example, an empty name
			// and no icon give the menu label, ", " and the icon label.
			String fields = "";
			if(FormatUtil.isEmptyEditText(menuNameInput)) fields+= getString(R.string.menu);
			if(FormatUtil.isEmptyEditText(priceInput)) fields+= (fields.length()!=0)? ", " + getString(R.string.price): getString(R.string.price);
			if(iconView.getVisibility()==View.GONE) fields+= (fields.length()!=0)? ", " + getString(R.string.icon): getString(R.string.icon);
			showMessage(getString(R.string.msg_mandate_common, fields));
			return;
		}
		if( FormatUtil.readDouble(priceInput) == null ){ // check if price input is number format.
			showMessage(getString(R.string.msg_not_valid_common, getString(R.string.price)));
			return;
		}

		// A new record is filled into a fresh entity. An edit writes straight into targetEntity.
		if( isNew ){
			serviceMenu = new ServiceMenuMaster();
		}

		// record values
		serviceMenu.setMenu(menuNameInput.getText().toString()); 
		serviceMenu.setFavoriteFlg(favoriteCheck.isChecked());	
		serviceMenu.setPrice(FormatUtil.readDouble(priceInput));
		// Without a new pick, the stored icon and colour are left as they are, so editing other
		// fields keeps the icon.
		if( iconName != null ){
			serviceMenu.setIcon(iconName);
			// Icon names containing "service_menu_icon" are saved with no colour. Any other icon
			// keeps the picker's colour, which is -1 if that extra was missing.
			if(iconName.contains("service_menu_icon")){
				serviceMenu.setIconColor(null);
			}else{
				serviceMenu.setIconColor(iconId);
			}
		}

		// A position other than 0, 1 or 2 leaves the stored gender code as it was.
		if( genderSpinner.getSelectedItemPosition() == 0 ){ // any
			serviceMenu.setGenderCode("10");
		}else if( genderSpinner.getSelectedItemPosition() == 1 ){
			serviceMenu.setGenderCode("11");
		}else if( genderSpinner.getSelectedItemPosition() == 2 ){
			serviceMenu.setGenderCode("12");
		}
		
		// Index 0 stores the placeholder's id. Any other index stores the id of the category shown
		// at that position.
		serviceMenu.setCategoryId(((Category)categorySpinner.getSelectedItem()).getId());
		LogUtil.logDebug("ServiceMenuMasterEditFragment", "category id : " + serviceMenu.getCategoryId());
		
		// Stored in hours. A blank length holds 0.0.
		serviceMenu.setDefaultLength(defaultLengthHours);

		if (isNew) {
			ServiceMenuDao.insertServiceMenu(serviceMenu);
		} else {
			ServiceMenuDao.updateServiceMenu(serviceMenu);
		}
		Toast.makeText(getActivity(), R.string.msg_saved, Toast.LENGTH_SHORT).show();
		// Reached only after a successful write. Every validation failure returns earlier and
		// leaves the form as typed.
		resetEditor();
		// Runs after both insert and update, as it does in saveEntity and deleteEntity.
		OnlineBookingUtil.refreshMasterIfNeeded();
	}

	@Override
	protected void populateFields(BaseEntity item) {
		ServiceMenuMaster serviceMenu;
		serviceMenu = (ServiceMenuMaster)item;
		menuNameInput.setText(serviceMenu.getMenu());
		favoriteCheck.setChecked(serviceMenu.isFavoriteFlg());
		priceInput.setText(FormatUtil.formatNumberPlain(serviceMenu.getPrice()));
		WidgetUtil.setNumericInputType(priceInput);
		// The length is stored in hours and shown in minutes: 1.5 hours becomes Math.round(90.0) =
		// 90, formatted for the device locale. Null or 0 show the not-available text.
		defaultLengthInput.setText((serviceMenu.getDefaultLength()==null || serviceMenu.getDefaultLength()==0)?
				getString(R.string.not_available):
					FormatUtil.formatMinutes((int) Math.round(serviceMenu.getDefaultLength() * 60), getContext().getResources().getConfiguration().locale) );
		// Copies the stored value so that saving without touching the picker writes the same
		// length back; a missing length is read as 0.0, the blank state.
		defaultLengthHours = (serviceMenu.getDefaultLength()==null)? 0.0 : serviceMenu.getDefaultLength();

		// An unrecognised code makes no setSelection call, so the spinner keeps its previous
		// position.
		if("10".equals(serviceMenu.getGenderCode())){ // any
			genderSpinner.setSelection(0);
		}else if("11".equals(serviceMenu.getGenderCode())){
			genderSpinner.setSelection(1);
		}else if("12".equals(serviceMenu.getGenderCode())){
			genderSpinner.setSelection(2);
		}

		// An existing menu counts as having an icon, so save's icon check passes without a new
		// pick.
		iconView.setImage(serviceMenu);
		iconView.setVisibility(View.VISIBLE);
		iconButton.setVisibility(View.GONE);
				
		if(serviceMenu.getCategoryId()==null){
			categorySpinner.setSelection(0);
		}else{
			// The list is queried again without the placeholder. If no category id matches, the
			// spinner keeps its previous selection.
			List<Category> categoryList = CategoryRepository.findAll(3);
			for(int i=0;i<categoryList.size();i++){
				if( categoryList.get(i).getId().equals(serviceMenu.getCategoryId())) categorySpinner.setSelection(i+1); // this should be +1 as "not classified" was added on top of the list.				
			}
		}
	}

	@Override
	protected void saveEntity() {
		// Writes targetEntity as it stands, reading no widgets and doing none of save's checks,
		// then refreshes the booking master.
		ServiceMenuDao.updateServiceMenu((ServiceMenuMaster)targetEntity);
		OnlineBookingUtil.refreshMasterIfNeeded();
	}

	/**
	 * Request codes that let onActivityResult tell the category editor's return apart from the
	 * icon picker's.
	 */
	private final static int REQUEST_GEN=1;
	private final static int ICON_SELECT= 2;

	/**
	 * Shared by the select button and the icon view.
	 */
	private final View.OnClickListener iconClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View view) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), ServiceMenuIconSelectActivity.class);
			startActivityForResult(intent, ICON_SELECT);
		}		
	}; 

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// The selected id is remembered, the spinner gets a fresh list with the placeholder in
		// front, and the same id is selected again if it still exists.
		if( requestCode == REQUEST_GEN ){
			Integer categoryId = ((Category)categorySpinner.getSelectedItem()).getId();
			LogUtil.logDebug("ServiceMenuMasterEditFragment", "original selected " + categoryId );
			List<Category> categoryList = CategoryRepository.findAll(3);
			Category notClassifiedCategory = new Category();
			notClassifiedCategory.setCategoryName(getString(R.string.not_classified));
			categoryList.add(0, notClassifiedCategory);
			ArrayAdapter<Category> categoryAdapter = new ArrayAdapter<Category>(getActivity(), android.R.layout.simple_spinner_dropdown_item, categoryList);
			categorySpinner.setAdapter(categoryAdapter);
			if(categoryList.size() != 0){ 
				// If the old category is gone, or the placeholder was selected, no setSelection
				// call is made on the new adapter.
				for(int i=1; i<categoryList.size(); i++){ // notice from 1 as 0 is "not classified" option.
					if (categoryList.get(i).getId().equals(categoryId))	categorySpinner.setSelection(i);
				}
			}			
		}else if( requestCode == ICON_SELECT){
			// A cancelled pick changes nothing, so the earlier icon state stays.
			if( resultCode == Activity.RESULT_OK){
				iconName = data.getStringExtra(ServiceMenuIconSelectActivity.EXTRA_ICON_NAME);
				iconId = data.getIntExtra(ServiceMenuIconSelectActivity.EXTRA_ICON_COLOR, -1);
				// The mask logs the same colour as an unsigned 32-bit value, so -1 also prints as
				// 4294967295.
				LogUtil.logDebugFormat("ServiceMenuMasterEditFragment", "icon selected : %s %d %d", iconName, iconId, iconId &0xffffffffL);
				iconView.setIcon(iconName, iconId);
				iconView.setVisibility(View.VISIBLE);
				// Showing the icon and hiding the button is what makes save accept the icon as
				// chosen.
				iconButton.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void deleteEntity() {
		// Deletes by id and refreshes the booking master, as the save paths do.
		ServiceMenuDao.deleteServiceMenu(targetEntity.getId());
		OnlineBookingUtil.refreshMasterIfNeeded();
	}
}
