/*
 * Square ImageView that turns touches into tap callbacks carrying the HairStyle last given to
 * setCatalogPhoto, or null if none was set. Each touch goes to a GestureDetector; its listener
 * sends confirmed single taps to onPhotoTap and double taps to onPhotoDoubleTap on the listener
 * given at construction.
 */
package au.com.alrirex.activity.catalog;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import app.util.LogUtil;
import au.com.alrirex.db.entity.HairStyle;

import java.lang.reflect.Field;

// control double tap/single tap
public class CatalogImageView extends ImageView { 

	interface CatalogImageListener {
		void onPhotoTap(HairStyle catalogPhoto);
		void onPhotoDoubleTap(HairStyle catalogPhoto);
		void onDataChanged();		
	}
	
	private CatalogImageListener listener;
	private HairStyle catalogPhoto;
	GestureDetector gestureDetector;
	
    /**
     * The listener is also used as the view's Context, so it must be an object that is a Context
     * as well, such as an activity that implements the interface.
     */
    public CatalogImageView(CatalogImageListener l) {
		super((Context)l);
		listener = l;
		gestureDetector = new GestureDetector(new TapGestureListener());

        // enable crop-to-padding through reflection
        try {
            // Sets ImageView's private mCropToPadding field; if the field cannot be found or set,
            // the stack trace is printed and the view is built without it.
            Field cropToPadding = ImageView.class.getDeclaredField("mCropToPadding");
            cropToPadding.setAccessible(true);
            cropToPadding.set(this, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // ensure square photo
        int width = getMeasuredWidth();
        // Height is forced to the measured width, so a cell 120 pixels wide measures 120 by 120.
        setMeasuredDimension(width, width);
    }
	
	public HairStyle getCatalogPhoto() {
		return catalogPhoto;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}
	
	public void setCatalogPhoto(HairStyle catalogPhoto) {
		this.catalogPhoto = catalogPhoto;
	}
	
	// forwards single and double taps to the listener
	private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			LogUtil.logDebug("CatalogImageView", "image tapped");
			listener.onPhotoTap(getCatalogPhoto());			
			return true;
		}

		@Override
	    public boolean onDoubleTap(MotionEvent e) {
			listener.onPhotoDoubleTap(getCatalogPhoto());			
	        return true;        
	    }

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true for the down event makes onTouchEvent return true, so the rest of the
			// gesture keeps arriving and taps can be detected.
			return true;
		}
	}
}
