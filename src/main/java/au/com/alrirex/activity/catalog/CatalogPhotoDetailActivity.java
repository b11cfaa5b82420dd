/*
 * Shows one catalog photo record (a HairStyle) and lets the user view, edit, save or delete it.
 * setupContent reads the record from the launching intent and builds an image fragment and an info
 * fragment. On tablets the two fragments sit in separate containers; on phones they are two pages
 * of a swipe pager. The buttons switch between view mode (edit, return) and edit mode (save,
 * cancel, and delete when a record exists), and a missing record opens straight into edit mode.
 * Save and delete write through CatalogPhotoMgr, set a result code for the caller and then finish.
 */
package au.com.alrirex.activity.catalog;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.db.entity.HairStyle;

import app.db.mgr.CatalogPhotoMgr;
import app.util.AppConstants;
import app.util.LogUtil;
import app.util.FormatUtil;

import java.io.File;

import net.alrirex.tapbiz.R;

public class CatalogPhotoDetailActivity extends BaseActivity {

	// requset/response code
	static int RESULT_INSERTED = 1;
	/**
	 * Along with RESULT_INSERTED, these are passed to setResult just before finish so the calling
	 * screen can tell whether a row was added, changed or removed.
	 */
	static int RESULT_UPDATED = 2;
	static int RESULT_DELETED = 3;

	// buttons
	Button saveButton;
	Button editButton;
	Button deleteButton;
	Button cancelButton;
	Button returnButton;

	// fragments
	private CatalogPhotoImageFragment imageFragment;
	private CatalogPhotoInfoFragment infoFragment;

	/**
	 * Null when the intent carried no record, which marks a new item; the object is only created
	 * when the user saves.
	 */
	HairStyle catalogPhoto;

	@Override
	protected void setupContent() {
		setTitle(R.string.catalog);
		// set content view
		setContentView(R.layout.catalog_photo_detail_main);

		// read parameter
		catalogPhoto = (HairStyle) getIntent().getSerializableExtra("catalogPhoto");

		// create fragments
		imageFragment = new CatalogPhotoImageFragment();
		infoFragment = new CatalogPhotoInfoFragment();

		// Only the image fragment receives the record as an argument, under the key
		// catalogPhotoObj; the info fragment gets no arguments here.
		Bundle bundle = new Bundle();
		bundle.putSerializable("catalogPhotoObj", catalogPhoto);
		imageFragment.setArguments(bundle);

		// The tablet flag chooses the layout: both fragments are shown at once, or they are paged
		// one at a time by PhotoPagerAdapter.
		if (BaseApplication.tablet) {
			// for tablet
			// start transaction
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			// set contents
			ft.replace(R.id.catalog_photo_image, imageFragment);
			ft.replace(R.id.catalog_photo_info, infoFragment);
			// commit
			ft.commit();
			LogUtil.logDebug(logTag, "fragment transaction commint");
		} else {
			// for phone
			PhotoPagerAdapter pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
			ViewPager pager = findViewById(R.id.view_pager_main);
			PagerTabStrip pts = findViewById(R.id.pager_tab_strip);
			pts.setTabIndicatorColor(getResources().getColor(R.color.orange_a400));
			pts.setDrawFullUnderline(true);
			pager.setAdapter(pagerAdapter);
		}
		// buttons
		saveButton = findViewById(R.id.button_save);
		editButton = findViewById(R.id.button_edit);
		deleteButton = findViewById(R.id.button_delete);
		cancelButton = findViewById(R.id.button_cancel);
		returnButton = findViewById(R.id.button_return_to_catalog_list);

		// for new item, show save & cancel mode
		updateButtonVisibility(catalogPhoto == null ? true : false);

		// button event
		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// set edit mode UI
				updateButtonVisibility(true);
				imageFragment.setEditMode(true);
				infoFragment.setCheckboxesEnabled(true);
			}
		});

		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!checkTrialLimit(3)) return;

				// Creating the record here rather than at startup means a new item that is
				// cancelled leaves no object and no row behind.
				if (catalogPhoto == null)
					catalogPhoto = new HairStyle();
				// Image changes are saved first. If that returns false, nothing is written to the
				// database and the screen stays open. Otherwise the info fragment copies its
				// fields into the record.
				if (imageFragment.savePendingChanges()) {
					infoFragment.saveToPhoto();

					// call db save
					if (catalogPhoto.getId() == null) {
						// A null id means the record has no database row yet. The id returned by
						// insert is stored so the object matches its new row.
						int id = CatalogPhotoMgr.insert(catalogPhoto);
						catalogPhoto.setId(id);
						setResult(RESULT_INSERTED);
					} else {
						CatalogPhotoMgr.update(catalogPhoto);
						setResult(RESULT_UPDATED);
					}
					// show message
					Toast.makeText(CatalogPhotoDetailActivity.this, R.string.msg_saved, Toast.LENGTH_SHORT).show();

					finish();
				}
			}
		});

		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// delete files
				if(!FormatUtil.isEmpty(catalogPhoto.getPhoto1())) {
					// Each of the three photo names is handled the same way: if it is not empty,
					// it is resolved against CATALOG_DIR and deleted. A failed file delete is only
					// logged, and the database row is still removed below.
					LogUtil.logDebug(logTag, "deleting : " + catalogPhoto.getPhoto1());
					File file1 = new File(AppConstants.CATALOG_DIR, catalogPhoto.getPhoto1());
					if(!file1.delete()) LogUtil.logError(logTag, "can not delete file : " + catalogPhoto.getPhoto1());
				}
				if(!FormatUtil.isEmpty(catalogPhoto.getPhoto2())) {
					LogUtil.logDebug(logTag, "deleting : " + catalogPhoto.getPhoto2());
					File file2 = new File(AppConstants.CATALOG_DIR, catalogPhoto.getPhoto2());
					if(!file2.delete()) LogUtil.logError(logTag, "can not delete file : " + catalogPhoto.getPhoto2());
				}
				if(!FormatUtil.isEmpty(catalogPhoto.getPhoto3())) {
					LogUtil.logDebug(logTag, "deleting : " + catalogPhoto.getPhoto3());
					File file3 = new File(AppConstants.CATALOG_DIR, catalogPhoto.getPhoto3());
					if(!file3.delete()) LogUtil.logError(logTag, "can not delete file : " + catalogPhoto.getPhoto3());
				}

				// delete db
				CatalogPhotoMgr.delete(catalogPhoto);

				// show message
				Toast.makeText(CatalogPhotoDetailActivity.this, R.string.msg_deleted, Toast.LENGTH_SHORT).show();

				// finishing delete mode
				setResult(RESULT_DELETED);
				finish();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no saved row to fall back to, cancel closes the screen. Otherwise it
				// reloads the photos and fields from the stored record and returns to view mode.
				if (catalogPhoto == null || catalogPhoto.getId() == null) {
					finish();
				} else {
					// finishing edit mode
					imageFragment.refreshPhotos();
					imageFragment.setEditMode(false);
					infoFragment.loadFromPhoto();
					infoFragment.setCheckboxesEnabled(false);
					updateButtonVisibility(false);
				}
			}
		});

		// return button
		returnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish activity
				finish();
			}
		});
	}

	private void updateButtonVisibility(boolean editMode) {

		editButton.setVisibility(editMode ? View.GONE : View.VISIBLE);
		returnButton.setVisibility(editMode ? View.GONE : View.VISIBLE);
		// Delete shows only in edit mode and only when a record exists, so a new item offers just
		// save and cancel.
		deleteButton.setVisibility(editMode ? (catalogPhoto == null ? View.GONE : View.VISIBLE) : View.GONE);
		saveButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
		cancelButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent){
		super.onActivityResult(requestCode,resultCode,intent);
	}

	/**
	 * Pages the activity's own two fragment instances on phones. Page 0 is the image fragment and
	 * any other index is the info fragment.
	 */
	class PhotoPagerAdapter extends FragmentStatePagerAdapter {

		public PhotoPagerAdapter(FragmentManager fm) {
			// 1: resume only the current fragment
			super(fm, 1);
		}

		@Override
		public Fragment getItem(int i) {
			if (i == 0) {
				return imageFragment;
			} else {
				return infoFragment;
			}
		}

		@Override
		public CharSequence getPageTitle(int position) {
			if (position == 0) {
				return getString(R.string.image);
			} else {
				return getString(R.string.information);
			}
		}

		@Override
		public int getCount() {
			// Two pages, matching the two branches of getItem and getPageTitle.
			return 2;
		}

		@Override
		public Parcelable saveState() {
			// Returning null means the pager receives no saved fragment state to restore.
			return null;
		}

	}

}
