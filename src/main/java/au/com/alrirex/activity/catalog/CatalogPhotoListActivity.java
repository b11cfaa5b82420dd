/*
 * Shows the catalog as a grid of HairStyle photos that can be filtered by ten style check boxes,
 * resized by a seek bar or pinch, and edited in a detail screen. The control panel is the
 * in-layout view on tablets and a sliding menu on phones, and every control is looked up through
 * it. Check box changes rebuild the shared filter and call reloadPhotos, which queries
 * CatalogPhotoMgr and feeds the grid's adapter. Single taps on a CatalogImageView open a zoom
 * preview. Double taps open CatalogPhotoDetailActivity with request code 0, and onActivityResult
 * searches again and restores the saved scroll offset. The thirteen tag names are kept in
 * AppPreferences and edited in place.
 */
package au.com.alrirex.activity.catalog;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.db.entity.HairStyle;

import app.db.mgr.CatalogPhotoMgr;
import app.util.AppConstants;
import app.util.FontAwesomeDrawable;
import app.util.FormatUtil;
import app.util.ImageUtil;
import app.util.LogUtil;
import app.util.AppPreferences;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.File;
import java.util.List;

import net.alrirex.tapbiz.R;

public class CatalogPhotoListActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, 
		CatalogImageView.CatalogImageListener, CatalogPhotoGridView.OnPhotoScaleListener {

	// minimum number of grid columns
	private static final int columnBase = BaseApplication.tablet ? 2: 1;
	
	CatalogPhotoGridView photoGrid;
	/**
	 * Search criteria for CatalogPhotoMgr.search: null after clearSelection, otherwise a HairStyle
	 * whose ten flags copy the check boxes.
	 */
	HairStyle filter;

	EditText tag1Edit;
	EditText tag11Edit;
	EditText tag12Edit;
	EditText tag2Edit;
	EditText tag21Edit;
	EditText tag22Edit;
	EditText tag23Edit;
	EditText tag3Edit;
	EditText tag31Edit;
	EditText tag32Edit;
	EditText tag33Edit;
	EditText tag34Edit;
	EditText tag35Edit;
	TextView tag1Label;
	TextView tag11Label;
	TextView tag12Label;
	TextView tag2Label;
	TextView tag21Label;
	TextView tag22Label;
	TextView tag23Label;
	TextView tag3Label;
	TextView tag31Label;
	TextView tag32Label;
	TextView tag33Label;
	TextView tag34Label;
	TextView tag35Label;

	CheckBox mensCheck;
	CheckBox ladiesCheck;
	CheckBox shortCheck;
	CheckBox mediumCheck;
	CheckBox longCheck;
	CheckBox colorCheck;
	CheckBox permanentCheck;
	CheckBox straightCheck;
	CheckBox easyToSetCheck;
	CheckBox weddingCheck;
	Button registerNewButton;
	
	ImageButton tagEditButton;
	ImageButton tagRevertButton;
	ImageButton tagSaveButton;
	
	View controlPanel;

	/**
	 * Id of the photo last opened by double tap; onActivityResult uses it to tell whether an
	 * updated photo is still in the results. Opening the register-new screen does not change it.
	 */
	Integer lastPhotoId;
	List<HairStyle> catalogPhotos;
	/**
	 * Grid scroll offset restored when the detail screen returns; set to 0 whenever the filter
	 * changes or is cleared.
	 */
	int scrollPosition = 0;

	/**
	 * Zoom preview from the last single tap, kept so a new one is not opened while it is showing.
	 */
	Dialog previewDialog;
	SeekBar imageSizeBar;

	/**
	 * True only inside clearSelection while it unchecks the boxes.
	 */
	boolean suppressCheckEvents = false;
	
	@Override
	protected void setupContent() {
		setTitle(R.string.catalog);
		setContentView(R.layout.catalog_photo_list);
		
		// On tablets the control panel is part of the content layout; on phones it is replaced
		// below by the sliding menu's own view, so every findViewById for a control must go
		// through controlPanel rather than the activity.
		controlPanel = findViewById(R.id.catalog_list_control);
		if( !BaseApplication.tablet) {
			slidingMenu = new SlidingMenu(this);
			slidingMenu.setMode(0);
			slidingMenu.setTouchModeAbove(0);
			slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
			slidingMenu.setShadowDrawable(R.drawable.shadow);
			slidingMenu.setBehindWidthRes(R.dimen.slidingmenu_width_catalog);
			slidingMenu.setFadeDegree(0.35f);
			slidingMenu.attachToActivity(this, 1);
			slidingMenu.setMenu(R.layout.catalog_list_control);
			slidingMenu.setSelectorEnabled(true);
			controlPanel = slidingMenu.getMenu();
			slidingMenu.toggle();			
		}
		
		// Edit, revert and save switch setEditMode between labels and edit fields; revert just
		// leaves edit mode, which reloads the stored tag names and drops the typed text.
		tagEditButton = (ImageButton)controlPanel.findViewById(R.id.tag_edit);
		tagEditButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				setEditMode(true);
			}		
		});
		
		tagRevertButton = (ImageButton)controlPanel.findViewById(R.id.tag_revert);
		tagRevertButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				setEditMode(false);
			}
		});
		
		tagSaveButton = (ImageButton)controlPanel.findViewById(R.id.tag_save);
		tagSaveButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				saveTags();
			}					
		});
		
		tag1Edit = (EditText)controlPanel.findViewById(R.id.tag_1_edit);
		tag1Label = (TextView)controlPanel.findViewById(R.id.tag_1);
		tag11Edit = (EditText)controlPanel.findViewById(R.id.tag_1_1_edit);
		tag11Label = (TextView)controlPanel.findViewById(R.id.tag_1_1);
		tag12Edit = (EditText)controlPanel.findViewById(R.id.tag_1_2_edit);
		tag12Label = (TextView)controlPanel.findViewById(R.id.tag_1_2);
		
		tag2Edit = (EditText)controlPanel.findViewById(R.id.tag_2_edit);
		tag2Label = (TextView)controlPanel.findViewById(R.id.tag_2);
		tag21Edit = (EditText)controlPanel.findViewById(R.id.tag_2_1_edit);
		tag21Label = (TextView)controlPanel.findViewById(R.id.tag_2_1);
		tag22Edit = (EditText)controlPanel.findViewById(R.id.tag_2_2_edit);
		tag22Label = (TextView)controlPanel.findViewById(R.id.tag_2_2);
		tag23Edit = (EditText)controlPanel.findViewById(R.id.tag_2_3_edit);
		tag23Label = (TextView)controlPanel.findViewById(R.id.tag_2_3);
		
		tag3Edit = (EditText)controlPanel.findViewById(R.id.tag_3_edit);
		tag3Label = (TextView)controlPanel.findViewById(R.id.tag_3);
		tag31Edit = (EditText)controlPanel.findViewById(R.id.tag_3_1_edit);
		tag31Label = (TextView)controlPanel.findViewById(R.id.tag_3_1);
		tag32Edit = (EditText)controlPanel.findViewById(R.id.tag_3_2_edit);
		tag32Label = (TextView)controlPanel.findViewById(R.id.tag_3_2);
		tag33Edit = (EditText)controlPanel.findViewById(R.id.tag_3_3_edit);
		tag33Label = (TextView)controlPanel.findViewById(R.id.tag_3_3);
		tag34Edit = (EditText)controlPanel.findViewById(R.id.tag_3_4_edit);
		tag34Label = (TextView)controlPanel.findViewById(R.id.tag_3_4);
		tag35Edit = (EditText)controlPanel.findViewById(R.id.tag_3_5_edit);
		tag35Label = (TextView)controlPanel.findViewById(R.id.tag_3_5);
		
		// Labels and edit fields are loaded from AppPreferences here, so this call must come after all tag
		// views are looked up.
		setEditMode(false);

		mensCheck = (CheckBox)controlPanel.findViewById(R.id.flg_mens);
		ladiesCheck = (CheckBox)controlPanel.findViewById(R.id.flg_ladies);
		shortCheck = (CheckBox)controlPanel.findViewById(R.id.flg_short);
		mediumCheck = (CheckBox)controlPanel.findViewById(R.id.flg_medium);
		longCheck = (CheckBox)controlPanel.findViewById(R.id.flg_long);		
		colorCheck = (CheckBox)controlPanel.findViewById(R.id.flg_color);
		permanentCheck = (CheckBox)controlPanel.findViewById(R.id.flg_permanent);
		straightCheck = (CheckBox)controlPanel.findViewById(R.id.flg_straight);
		easyToSetCheck = (CheckBox)controlPanel.findViewById(R.id.flg_easy_to_set);
		weddingCheck = (CheckBox)controlPanel.findViewById(R.id.flg_wedding);

		mensCheck.setOnCheckedChangeListener(this);
		ladiesCheck.setOnCheckedChangeListener(this);
		shortCheck.setOnCheckedChangeListener(this);
		mediumCheck.setOnCheckedChangeListener(this);
		longCheck.setOnCheckedChangeListener(this);
		colorCheck.setOnCheckedChangeListener(this);
		permanentCheck.setOnCheckedChangeListener(this);
		straightCheck.setOnCheckedChangeListener(this);
		easyToSetCheck.setOnCheckedChangeListener(this);
		weddingCheck.setOnCheckedChangeListener(this);
		
		imageSizeBar = (SeekBar)controlPanel.findViewById(R.id.SeekBarImageSize);
		// The last column choice is restored before setMax runs. No listener is attached yet, so
		// neither call reloads anything, and setMax lowers a stored value above the new max to
		// that max.
		imageSizeBar.setProgress(AppPreferences.getLastCatalogListColumnNum());

		int photoSize = 70; 
		if(BaseApplication.tablet)
			photoSize = 100;
		// The seek bar's max follows from BaseApplication.screenWidth, photo size and density. With
		// screenWidth 1080, density 2 and photoSize 70 the max is (int)(1080 / 140) - 1 = 6, so
		// columns range from columnBase up to columnBase + 6.
		imageSizeBar.setMax((int)(BaseApplication.screenWidth / (photoSize * BaseApplication.density)) - 1);

		FrameLayout mainLayout = (FrameLayout)findViewById(R.id.photo_main_layout);
		photoGrid = new CatalogPhotoGridView(this);
		mainLayout.addView(photoGrid);
		// Columns are progress plus columnBase: progress 2 gives 3 columns on a phone and 4 on a
		// tablet.
		photoGrid.setNumColumns(imageSizeBar.getProgress() + columnBase);
		photoGrid.setHorizontalSpacing(0);
		photoGrid.setVerticalSpacing(0);
		
		// First search, which also creates the adapter, so it must come after the grid is created.
		reloadPhotos();
				
		Button clearButton = (Button)controlPanel.findViewById(R.id.button_clear);
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The boxes are cleared with events suppressed, so only this one reload runs,
				// starting from the top of the list.
				clearSelection();
				scrollPosition = 0;
				reloadPhotos();
			}
		});
				
		registerNewButton = (Button)controlPanel.findViewById(R.id.button_regist_new);
		FontAwesomeDrawable.addIcon(registerNewButton, "fa-picture-o");
		registerNewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing opens when checkTrialLimit(3) returns false. The detail screen starts
				// with no catalogPhoto extra and the same request code 0 as a double tap, so
				// onActivityResult handles both cases.
				if( !checkTrialLimit(3))
					return; 
				Intent intent = new Intent(CatalogPhotoListActivity.this, CatalogPhotoDetailActivity.class);
		 		startActivityForResult(intent, 0);								
			}
		});
		
		// Registered last so the setProgress and setMax calls made during setup do not trigger it.
		imageSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				LogUtil.logDebug(logTag, Integer.toString(progress));
				photoGrid.setNumColumns(progress + columnBase);
				reloadPhotos();
				AppPreferences.setLastCatalogListColumnNum(progress);
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) { /* no impl */ }
			@Override 
			public void onStopTrackingTouch(SeekBar seekBar) { /* no impl */ }
		});
	}
	
	/**
	 * Shows either the read-only labels or the edit fields. Both are always refilled from AppPreferences,
	 * so leaving edit mode without saving discards unsaved edits.
	 */
	private void setEditMode(boolean editMode) {
		// Save and revert are offered only while editing, and the edit button only when not
		// editing.
		tagSaveButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
		tagRevertButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
		tagEditButton.setVisibility(editMode ? View.GONE : View.VISIBLE);

		tag1Label.setText(AppPreferences.getCatalogTag1());
		tag1Edit.setText(AppPreferences.getCatalogTag1());
		tag11Label.setText(AppPreferences.getCatalogTag11());
		tag11Edit.setText(AppPreferences.getCatalogTag11());
		tag12Label.setText(AppPreferences.getCatalogTag12());
		tag12Edit.setText(AppPreferences.getCatalogTag12());
		tag1Label.setVisibility(editMode ? View.GONE : View.VISIBLE);
		tag1Edit.setVisibility(editMode ? View.VISIBLE : View.GONE);
		tag11Label.setVisibility(editMode ? View.GONE : View.VISIBLE);
		tag11Edit.setVisibility(editMode ? View.VISIBLE : View.GONE);
		tag12Label.setVisibility(editMode ? View.GONE : View.VISIBLE);
		tag12Edit.setVisibility(editMode ? View.VISIBLE : View.GONE);
		
		tag2Label.setText(AppPreferences.getCatalogTag2());
		tag2Edit.setText(AppPreferences.getCatalogTag2());
		tag21Label.setText(AppPreferences.getCatalogTag21());
		tag21Edit.setText(AppPreferences.getCatalogTag21());
		tag22Label.setText(AppPreferences.getCatalogTag22());
		tag22Edit.setText(AppPreferences.getCatalogTag22());
		tag23Label.setText(AppPreferences.getCatalogTag23());
		tag23Edit.setText(AppPreferences.getCatalogTag23());
		tag2Label.setVisibility(editMode ? View.GONE : View.VISIBLE);
		tag2Edit.setVisibility(editMode ? View.VISIBLE : View.GONE);
		tag21Label.setVisibility(editMode ? View.GONE : View.VISIBLE);
		tag21Edit.setVisibility(editMode ? View.VISIBLE : View.GONE);
		tag22Label.setVisibility(editMode ? View.GONE : View.VISIBLE);
		tag22Edit.setVisibility(editMode ? View.VISIBLE : View.GONE);
		tag23Label.setVisibility(editMode ? View.GONE : View.VISIBLE);
		tag23Edit.setVisibility(editMode ? View.VISIBLE : View.GONE);
		
		tag3Label.setText(AppPreferences.getCatalogTag3());
		tag3Edit.setText(AppPreferences.getCatalogTag3());
		tag31Label.setText(AppPreferences.getCatalogTag31());
		tag31Edit.setText(AppPreferences.getCatalogTag31());
		tag32Label.setText(AppPreferences.getCatalogTag32());
		tag32Edit.setText(AppPreferences.getCatalogTag32());
		tag33Label.setText(AppPreferences.getCatalogTag33());
		tag33Edit.setText(AppPreferences.getCatalogTag33());
		tag34Label.setText(AppPreferences.getCatalogTag34());
		tag34Edit.setText(AppPreferences.getCatalogTag34());
		tag35Label.setText(AppPreferences.getCatalogTag35());
		tag35Edit.setText(AppPreferences.getCatalogTag35());
		tag3Label.setVisibility(editMode ? View.GONE : View.VISIBLE);
		tag3Edit.setVisibility(editMode ? View.VISIBLE : View.GONE);		
		tag31Label.setVisibility(editMode ? View.GONE : View.VISIBLE);
		tag31Edit.setVisibility(editMode ? View.VISIBLE : View.GONE);
		tag32Label.setVisibility(editMode ? View.GONE : View.VISIBLE);
		tag32Edit.setVisibility(editMode ? View.VISIBLE : View.GONE);
		tag33Label.setVisibility(editMode ? View.GONE : View.VISIBLE);
		tag33Edit.setVisibility(editMode ? View.VISIBLE : View.GONE);
		tag34Label.setVisibility(editMode ? View.GONE : View.VISIBLE);
		tag34Edit.setVisibility(editMode ? View.VISIBLE : View.GONE);
		tag35Label.setVisibility(editMode ? View.GONE : View.VISIBLE);
		tag35Edit.setVisibility(editMode ? View.VISIBLE : View.GONE);		
	}
	
	/**
	 * Unchecks all ten boxes and drops the filter but does not reload; each caller searches again
	 * afterwards.
	 */
	private void clearSelection() {
		suppressCheckEvents = true; // need to suppress check event. otherwise it perform search.

		mensCheck.setChecked(false);
		ladiesCheck.setChecked(false);
		shortCheck.setChecked(false);
		mediumCheck.setChecked(false);
		longCheck.setChecked(false);
		colorCheck.setChecked(false);
		permanentCheck.setChecked(false);
		straightCheck.setChecked(false);
		easyToSetCheck.setChecked(false);
		weddingCheck.setChecked(false);
		
		filter = null;
		suppressCheckEvents = false;
	}
	
	private void saveTags() {
		// All thirteen fields are checked before any is stored, so one empty field shows the
		// error, saves nothing and leaves the user in edit mode.
		EditText[] editList = {tag1Edit, tag11Edit, tag12Edit, tag2Edit, tag21Edit, tag22Edit, tag23Edit,
				tag3Edit, tag31Edit, tag32Edit, tag33Edit, tag34Edit, tag35Edit };
		
		for( EditText e : editList ) {
			if( FormatUtil.isEmptyEditText(e)) {
				showErrorRes(R.string.msg_catalog_tag_category_mandate);
				return;
			}
		}
		
		AppPreferences.setCatalogTag1(tag1Edit.getText().toString());
		AppPreferences.setCatalogTag11(tag11Edit.getText().toString());
		AppPreferences.setCatalogTag12(tag12Edit.getText().toString());
		AppPreferences.setCatalogTag2(tag2Edit.getText().toString());
		AppPreferences.setCatalogTag21(tag21Edit.getText().toString());
		AppPreferences.setCatalogTag22(tag22Edit.getText().toString());
		AppPreferences.setCatalogTag23(tag23Edit.getText().toString());
		AppPreferences.setCatalogTag3(tag3Edit.getText().toString());
		AppPreferences.setCatalogTag31(tag31Edit.getText().toString());
		AppPreferences.setCatalogTag32(tag32Edit.getText().toString());
		AppPreferences.setCatalogTag33(tag33Edit.getText().toString());
		AppPreferences.setCatalogTag34(tag34Edit.getText().toString());
		AppPreferences.setCatalogTag35(tag35Edit.getText().toString());
		
		// Leaving edit mode refills the labels from the values just stored.
		setEditMode(false);
	}
	
	/**
	 * Searches with the current filter. The first call creates the adapter; later calls hand the
	 * new list to the existing adapter, so the grid keeps the same adapter instance.
	 */
	public void reloadPhotos() {
		catalogPhotos = CatalogPhotoMgr.search(filter);
		if(photoGrid.getAdapter() == null)
			photoGrid.setAdapter(new CatalogPhotoAdapter(this, catalogPhotos));
		else
			((CatalogPhotoAdapter)photoGrid.getAdapter()).setItems(catalogPhotos);
		LogUtil.logDebug(logTag, "Display Catalog Photo List");		
	}
	
	@Override
	public void onPhotoDoubleTap(HairStyle catalogPhoto) {
		// The scroll offset and photo id are saved before leaving, so onActivityResult can return
		// to the same place and look for the edited photo.
		scrollPosition = photoGrid.getScrollY();
		LogUtil.logDebugFormat(logTag, "current scroll position %d", scrollPosition);
		lastPhotoId = catalogPhoto.getId();
		Intent intent = new Intent(this, CatalogPhotoDetailActivity.class);
		intent.putExtra("catalogPhoto", catalogPhoto);
 		startActivityForResult(intent, 0);		
 		// A preview opened by an earlier single tap is closed so it is not still showing on
 		// return.
 		if(previewDialog != null)
 			previewDialog.dismiss();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.logDebug(logTag, "onActivityResult request: " + requestCode + " result: " + resultCode);
		// Only results from the detail screen are handled; this class starts it only with request
		// code 0.
		if(requestCode != 0)
			return;
		
		// Any other result code, such as a detail screen closed without changes, skips all three
		// branches; the current list is then given to the adapter again and the scroll offset
		// restored.
		LogUtil.logDebug(logTag, "onActivity Result Data UPDATED/CREATED/DELETED, search again,,,");
		// After an insert the check boxes and filter are cleared before searching, so the old
		// selection no longer limits the list.
		if( resultCode == CatalogPhotoDetailActivity.RESULT_INSERTED ) {
			clearSelection();
			catalogPhotos = CatalogPhotoMgr.search(filter);
		} else if( resultCode == CatalogPhotoDetailActivity.RESULT_DELETED ) {
			catalogPhotos = CatalogPhotoMgr.search(filter);
		} else if( resultCode == CatalogPhotoDetailActivity.RESULT_UPDATED ) {
			// After an update the list is searched again with the same filter. If the photo last
			// double-tapped is not in the result, because the edit moved it out of the current
			// filter, the boxes are cleared and the search runs with null.
			catalogPhotos = CatalogPhotoMgr.search(filter);
			boolean catalogFound = false;
			for( HairStyle catalogPhoto : catalogPhotos) {
				if(catalogPhoto.getId().equals(lastPhotoId)) {
					catalogFound = true;
					LogUtil.logDebug(logTag, "catalog found with same condition");						
				}
			}
			if( !catalogFound ) {
				clearSelection();
				catalogPhotos = CatalogPhotoMgr.search(null);	
			}
		}
		
		((CatalogPhotoAdapter)photoGrid.getAdapter()).setItems(catalogPhotos);

		// scroll to previous position
		photoGrid.setScrollY(scrollPosition);
	}
	
	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		LogUtil.logDebug(logTag, "onCheckedChanged");
		if(suppressCheckEvents )
			return;
		
		// A fresh filter is built from all ten boxes, not just the one that changed. With every
		// box unchecked it is still a non-null HairStyle with all flags false, unlike the null
		// left by clearSelection.
		filter = new HairStyle();
		filter.setMensFlg(mensCheck.isChecked());
		filter.setLadiesFlg(ladiesCheck.isChecked());
		filter.setShortFlg(shortCheck.isChecked());
		filter.setMediumFlg(mediumCheck.isChecked());
		filter.setLongFlg(longCheck.isChecked());
		filter.setColorFlg(colorCheck.isChecked());
		filter.setPermanentFlg(permanentCheck.isChecked());
		filter.setStraightFlg(straightCheck.isChecked());
		filter.setEasyToStyleFlg(easyToSetCheck.isChecked());
		filter.setWeddingFlg(weddingCheck.isChecked());

		// A new filter starts from the top of the grid.
		scrollPosition = 0;
		reloadPhotos();
	}

	@Override
	public void onPhotoScale(float scaleFactor) {
		LogUtil.logDebug(logTag,"onScaleEnd : scale factor : " + scaleFactor);
		// Pinching in (factor below 1) adds a column, up to the seek bar max; spreading (above 1)
		// removes one, down to progress 0; exactly 1 does nothing. Each step goes through
		// setProgress, so the seek bar listener reloads and stores it: progress 2 with factor 0.8
		// becomes 3, which is 4 columns on a phone.
		if( scaleFactor < 1 && imageSizeBar.getProgress() < imageSizeBar.getMax())
			imageSizeBar.setProgress(imageSizeBar.getProgress() + 1);
		else if( scaleFactor > 1 && imageSizeBar.getProgress() != 0 )
			imageSizeBar.setProgress(imageSizeBar.getProgress() - 1);
	}

	@Override
	public void onPhotoTap(HairStyle catalogPhoto) {
		// Opens a zoom preview of the photo's first image file in the catalog directory, only when
		// no preview is showing, so repeated taps do not stack dialogs.
		if(previewDialog == null || !previewDialog.isShowing()) {
			previewDialog = ImageUtil.createZoomDialog(this, new File(AppConstants.CATALOG_DIR, catalogPhoto.getPhoto1()));
			previewDialog.show();
		}
	}
	
	@Override
	public void onDataChanged() {
		// Searches again with the current filter, leaving the check boxes as they are.
		reloadPhotos();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Passes every touch event on unchanged to the base class.
		return super.dispatchTouchEvent(ev);
	}

}
