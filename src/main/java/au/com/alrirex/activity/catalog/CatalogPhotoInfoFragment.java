/*
 * Edits the memo and tag checkboxes of the HairStyle shared with CatalogPhotoDetailActivity.
 * onCreateView inflates the views and labels each group heading and checkbox from AppPreferences.
 * loadFromPhoto copies the entity's memo and flags into the views and saveToPhoto copies them
 * back, so both need onCreateView to have run first. The entity comes from the activity, or from
 * the "catalogPhotoObj" argument when the activity has none. The inputs start enabled only when no
 * entity is found.
 */
package au.com.alrirex.activity.catalog;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.ui2.BaseFragment;
import app.util.LogUtil;
import app.util.AppPreferences;

import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.db.entity.HairStyle;

import net.alrirex.tapbiz.R;

public class CatalogPhotoInfoFragment extends BaseFragment {
	
	EditText memoText;
	CheckBox flgMens, flgLadies, flgShort, flgMedium, flgLong, flgColor, flgPermanent, flgStraight, flgEasyToSet, flgWedding;
	HairStyle catalogPhoto;

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		LogUtil.logDebug("CatalogPhotoInfoFragment", "onActivityCreated");
		if(catalogPhoto == null) {
			catalogPhoto = ((CatalogPhotoDetailActivity)getActivity()).catalogPhoto;
		}
		
		// fall back to the photo passed in the arguments
		if(catalogPhoto == null && getArguments() != null) {
			LogUtil.logDebug("CatalogPhotoInfoFragment", "get cp  from bundle");
			catalogPhoto = (HairStyle) getArguments().getSerializable("catalogPhotoObj");
		}		
		
		// Leaves the inputs at their layout defaults when no entity was found; the next line
		// enables them for that case.
		loadFromPhoto();
		setCheckboxesEnabled(catalogPhoto == null);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// Takes the entity as early as possible; later methods repeat the lookup only if this left
		// it null.
		if(catalogPhoto == null) {
			catalogPhoto = ((CatalogPhotoDetailActivity)activity).catalogPhoto;
		}
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		LogUtil.logDebug("CatalogPhotoInfoFragment", "onCreateView");
		rootView = inflater.inflate(R.layout.catalog_photo_detail_info_fragment, container, false);
		memoText = (EditText)rootView.findViewById(R.id.memo);

        // labels
        ((TextView)rootView.findViewById(R.id.tag_1)).setText(AppPreferences.getCatalogTag1());
        // The preferences supply only the label text; the view id fixes which entity flag each box
        // maps to. Here ladies takes tag 11 and mens tag 12.
        flgLadies = (CheckBox)rootView.findViewById(R.id.flg_ladies);
        flgLadies.setText(AppPreferences.getCatalogTag11());
        flgMens = (CheckBox)rootView.findViewById(R.id.flg_mens);
        flgMens.setText(AppPreferences.getCatalogTag12());

        ((TextView)rootView.findViewById(R.id.tag_2)).setText(AppPreferences.getCatalogTag2());
        flgShort = (CheckBox)rootView.findViewById(R.id.flg_short);
        flgShort.setText(AppPreferences.getCatalogTag21());
        flgMedium = (CheckBox)rootView.findViewById(R.id.flg_medium);
        flgMedium.setText(AppPreferences.getCatalogTag22());
        flgLong = (CheckBox)rootView.findViewById(R.id.flg_long);
        flgLong.setText(AppPreferences.getCatalogTag23());

        ((TextView)rootView.findViewById(R.id.tag_3)).setText(AppPreferences.getCatalogTag3());
        flgColor = (CheckBox)rootView.findViewById(R.id.flg_color);
        flgColor.setText(AppPreferences.getCatalogTag31());
        flgPermanent = (CheckBox)rootView.findViewById(R.id.flg_permanent);
        flgPermanent.setText(AppPreferences.getCatalogTag32());
        flgStraight = (CheckBox)rootView.findViewById(R.id.flg_straight);
        flgStraight.setText(AppPreferences.getCatalogTag33());
        flgEasyToSet = (CheckBox)rootView.findViewById(R.id.flg_easy_to_set);
        flgEasyToSet.setText(AppPreferences.getCatalogTag34());
        flgWedding = (CheckBox)rootView.findViewById(R.id.flg_wedding);
        flgWedding.setText(AppPreferences.getCatalogTag35());

		return rootView;
    }
	
	/**
	 * Writes into the views, so it must run after onCreateView; a null entity leaves them
	 * unchanged.
	 */
	void loadFromPhoto() {
		if(catalogPhoto == null) {
			catalogPhoto = ((CatalogPhotoDetailActivity)getActivity()).catalogPhoto;
		}
		
		if(catalogPhoto != null) {
			memoText.setText(catalogPhoto.getMemo());
			flgMens.setChecked(catalogPhoto.isMensFlg());
			flgLadies.setChecked(catalogPhoto.isLadiesFlg());		
			flgShort.setChecked(catalogPhoto.isShortFlg());	
			flgMedium.setChecked(catalogPhoto.isMediumFlg());
			flgLong.setChecked(catalogPhoto.isLongFlg());
			flgColor.setChecked(catalogPhoto.isColorFlg());	
			flgPermanent.setChecked(catalogPhoto.isPermanentFlg());	
			flgStraight.setChecked(catalogPhoto.isStraightFlg());
			// The easy-to-set box maps to the entity's easy-to-style flag, here and in
			// saveToPhoto.
			flgEasyToSet.setChecked(catalogPhoto.isEasyToStyleFlg());
			flgWedding.setChecked(catalogPhoto.isWeddingFlg());			
		}
	}
	
	/**
	 * Overwrites every field it covers with the current view state. The entity must exist after
	 * the lookup, since nothing checks for null.
	 */
	void saveToPhoto() {
		if(catalogPhoto == null) {
			catalogPhoto = ((CatalogPhotoDetailActivity)getActivity()).catalogPhoto;
		}

		catalogPhoto.setMemo(memoText.getText().toString());
		catalogPhoto.setMensFlg(flgMens.isChecked());
		catalogPhoto.setLadiesFlg(flgLadies.isChecked());		
		catalogPhoto.setShortFlg(flgShort.isChecked());	
		catalogPhoto.setMediumFlg(flgMedium.isChecked());
		catalogPhoto.setLongFlg(flgLong.isChecked());
		catalogPhoto.setColorFlg(flgColor.isChecked());	
		catalogPhoto.setPermanentFlg(flgPermanent.isChecked());	
		catalogPhoto.setStraightFlg(flgStraight.isChecked());
		catalogPhoto.setEasyToStyleFlg(flgEasyToSet.isChecked());
		catalogPhoto.setWeddingFlg(flgWedding.isChecked());			
	}
	
	/**
	 * Enables or disables the memo and all ten checkboxes together through the hosting
	 * BaseActivity, which this cast requires.
	 */
	void setCheckboxesEnabled(boolean enable) {
		((BaseActivity)getActivity()).setViewsEnabled(enable, memoText, flgMens, flgLadies, flgShort, flgMedium, 
				flgLong, flgColor, flgPermanent, flgStraight, flgEasyToSet, flgWedding);
	}

}
