/*
 * Builds a grid of stored customer photos from BookingMgr.getPhotoPaths, wrapping each non-empty
 * path in a HairStyle so CatalogPhotoAdapter can show it. A single tap returns that photo's full
 * path as the result and closes the screen; double taps and data-change callbacks do nothing.
 */
package au.com.alrirex.activity.catalog;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Toast;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.db.entity.HairStyle;

import app.db.mgr.BookingMgr;
import app.util.AppConstants;
import app.util.FormatUtil;
import app.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.alrirex.tapbiz.R;

/**
 * Lets the user pick one of the stored customer photos and returns its file path.
 */
public class PhotoSelectActivity extends BaseActivity implements CatalogImageView.CatalogImageListener {

	GridView photoGrid;	
	@Override
	protected void onBeforeSetup() {
		// The dialog theme is applied here, before setupContent builds the views.
		super.onBeforeSetup();
		// shown as a dialog on tablets
		if (BaseApplication.tablet) 
			applyDialogTheme();
	}
	
	@Override
	protected void setupContent() {
		setTitle(R.string.customer_photo);
		photoGrid = new GridView(this);
		photoGrid.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		photoGrid.setNumColumns(BaseApplication.tablet ? 4 : 3);
		// Spacing is 5 dp and padding 10 dp, converted to pixels: with density 2 that is 10 and 20
		// pixels.
		int space = (int)(5 * BaseApplication.density);
		photoGrid.setHorizontalSpacing(space);
		photoGrid.setVerticalSpacing(space);
		space = (int)(10 * BaseApplication.density);
		photoGrid.setPadding(space, space, space, space);
		setContentView(photoGrid);
		
		if (BaseApplication.tablet) {
			// On tablets the window size comes from BaseApplication.screenHeight and screenWidth: 90%
			// and 65% of those values.
			int height = (int)(BaseApplication.screenHeight * 0.9);
			int width = (int)(BaseApplication.screenWidth * 0.65);
			getWindow().setLayout(width, height);
		}

		List<String> path = BookingMgr.getPhotoPaths();
		// With no paths a message is shown and finish() is called, but the method still runs on
		// and sets an empty adapter.
		if (path.size() == 0) {
			Toast.makeText(this, R.string.msg_no_photo_found, Toast.LENGTH_SHORT).show();
			finish();
		}
		List<HairStyle> photoList = new ArrayList<HairStyle>();
		for (String p : path) {
			LogUtil.logDebugFormat("PhotoSelectActivity", "cust photo %s", p);
			// Empty path strings are skipped, so the grid can hold fewer photos than paths
			// returned.
			if (!FormatUtil.isEmpty(p)) {
				HairStyle cp = new HairStyle();
				cp.setPhoto1(p);
				photoList.add(cp);
			}
		}
		// The grid shows the photos in the reverse of the order getPhotoPaths returns them.
		Collections.reverse(photoList);
		CatalogPhotoAdapter adapter = new CatalogPhotoAdapter(this, photoList);
		photoGrid.setAdapter(adapter);
	}

	@Override
	public void onPhotoTap(HairStyle catalogPhoto) {
		LogUtil.logDebugFormat("PhotoSelectActivity", "photo selected : path %s", catalogPhoto.getPhoto1());
		// The stored name is joined to the customer directory with a slash, and that full path is
		// returned under the imageFilePath extra.
		setResult(RESULT_OK, new Intent().putExtra("imageFilePath", AppConstants.CUSTOMER_DIR + "/" + catalogPhoto.getPhoto1()));
		finish();
	}

	@Override
	public void onDataChanged() { /* no impl */ }

	@Override
	public void onPhotoDoubleTap(HairStyle catalogPhoto) { /* no impl */ }
}
