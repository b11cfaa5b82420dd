/*
 * Shows catalog photos in a grid that the user can reorder by drag and drop and can pinch to
 * scale. A long press puts the item's adapter position into the drag's clip data and switches the
 * visible cells into shaking edit mode. The drop handler reads that position back, asks
 * CatalogPhotoMgr to move the view order and tells the hosting context to reload. Touches with
 * more than one finger feed a scale detector, whose factor is passed to the context when it
 * implements OnPhotoScaleListener. Edit mode is turned off on drop, on drag end and on drag exit.
 */
package au.com.alrirex.activity.catalog;

import android.content.ClipData;
import android.content.Context;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.db.entity.HairStyle;

import app.db.mgr.CatalogPhotoMgr;
import app.util.LogUtil;

import net.alrirex.tapbiz.R;

public class CatalogPhotoGridView extends GridView {

	/**
	 * 50 dp in pixels, for example 100 px at density 2. Being static, it is computed once when the
	 * class loads, so BaseApplication.density must be set by then.
	 */
	private final static int cellSizePx = (int) (50 * BaseApplication.density);

	// this is for drag
	Context context;

	// these are for scale
	ScaleGestureDetector scaleDetector;

	ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			if (context instanceof OnPhotoScaleListener) {
				((OnPhotoScaleListener) context).onPhotoScale(detector
						.getScaleFactor());
			}
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// Returning false tells the detector the event was not handled, so it keeps
			// accumulating movement and the factor read in onScaleEnd stays relative to the
			// gesture's starting span rather than the last step.
			return false;
		}
	};

	// drag drop listener
	@Override
	public boolean onDragEvent(DragEvent event) {

		// This is the height of the whole grid, not of one cell.
		int itemHeight = getMeasuredHeight();

		switch (event.getAction()) {
		// Reaching the final return true here is what lets this view keep receiving the later
		// events of the drag.
		case DragEvent.ACTION_DRAG_STARTED:
			// Do nothing
			break;

		case DragEvent.ACTION_DRAG_EXITED:
			setEditMode(false);
			break;

		case DragEvent.ACTION_DROP:

			// Gets the item containing the dragged data
			ClipData.Item item = event.getClipData().getItemAt(0);

			// Gets the text data from the item.
			String dragData = (String) item.getText();

			// The text is the position the long-click listener wrote with String.valueOf, so this
			// is a plain integer round trip.
			int sourceCatPosition = Integer.valueOf(dragData);
			int dropPosition = pointToPosition((int) event.getX(),
					(int) event.getY());

			LogUtil.logDebug("CatalogPhotoGridView",
					"DROP started at = " + sourceCatPosition + ", ended at = "
							+ dropPosition);

			// Dropping outside any cell, or back on the source cell, changes nothing.
			if (dropPosition != INVALID_POSITION
					&& sourceCatPosition != dropPosition) {
				HairStyle sourceCatPhoto = (HairStyle) getAdapter().getItem(
						sourceCatPosition);
				HairStyle dropCatPhoto = (HairStyle) getAdapter().getItem(
						dropPosition);

				if (sourceCatPhoto != null && dropCatPhoto != null) {

					LogUtil.logDebug("CatalogPhotoGridView", "dragged  : "
							+ sourceCatPhoto.getViewOrder() + " dropped on ID : "
							+ dropCatPhoto.getViewOrder());

					// The context must implement CatalogImageView.CatalogImageListener, or the
					// cast below throws.
					CatalogPhotoMgr.moveViewOrder(sourceCatPhoto,
							dropCatPhoto);
					((CatalogImageView.CatalogImageListener) context)
							.onDataChanged();
				}
			}

			setEditMode(false);

			break;

		case DragEvent.ACTION_DRAG_ENDED:
			setEditMode(false);
			break;

		case DragEvent.ACTION_DRAG_LOCATION:
			// y is the distance from the bottom edge. With a 1000 px grid and cellSizePx 100, a
			// drag at 950 gives y = 50, so the grid scrolls 2 positions forward. A drag at 40
			// gives y = 960 > 900, so it scrolls 2 positions back.
			float y = itemHeight - event.getY();
			if (y < cellSizePx) {
				smoothScrollByOffset(2);
			} else if (y > (itemHeight - cellSizePx)) {
				smoothScrollByOffset(-2);
			}
			break;

		default:
			// Ignore all other events
			return super.onDragEvent(event);
		}
		return true;
	}

	/**
	 * Only attached children are touched, so cells that scroll into view later are not shaken by
	 * this call.
	 */
	void setEditMode(boolean enable) {
		// enable drag move
		((CatalogPhotoAdapter) getAdapter()).setAnimationEnabled(enable);

		for (int i = 0; i < getChildCount(); i++) {
			CatalogImageView civ = (CatalogImageView) getChildAt(i);
			LogUtil.logDebugFormat("CatalogPhotoGridView", "shrink and shake for child at %d start %b", i, enable);
			setItemShaking(civ, enable);
		}	
	}
	
	public void setItemShaking(CatalogImageView item, boolean enable) {
		Animation shakeAnimation = AnimationUtils.loadAnimation(context, R.anim.shake);
		
		// calculate corresponding padding
		int itemWidth = getWidth()/getNumColumns();
		// Example: a 1080 px grid with 3 columns gives 360 px cells and 36 px of padding on each
		// side, shrinking the image while it shakes.
		int padding = (int) (itemWidth * 0.1); // padding in pixel
		
		if(enable) {
			item.startAnimation(shakeAnimation);
			item.setPadding(padding, padding, padding, padding);
		} else {
			item.clearAnimation();
			item.setPadding(0, 0, 0, 0);
		}		
	}

	// item long click
	class LongClickListener implements AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {

			LogUtil.logDebugFormat("CatalogPhotoGridView", "item long click pos %d", position);

			// data to pass
			ClipData dragData = ClipData.newPlainText((String) view.getTag(),
					String.valueOf(position));
			DragShadowBuilder myShadow = new View.DragShadowBuilder(view);

			// start drag
			startDrag(dragData, myShadow, null, 0);
			setEditMode(true);

			return false;
		}
	};

	// scale listener
	public interface OnPhotoScaleListener {
		public void onPhotoScale(float scaleFactor);
	}

	public CatalogPhotoGridView(Context context) {
		super(context);

		this.context = context;
		setGravity(Gravity.CENTER);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		
		setOnItemLongClickListener(new LongClickListener());

		// scale
		scaleDetector = new ScaleGestureDetector(context, scaleListener);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only multi-pointer events reach the scale detector, so single-finger scrolls, clicks and
		// long presses go to GridView alone.
		if (ev.getPointerCount() > 1) {
			scaleDetector.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Runs the grid's own touch handling on every event but returns false, so child cells
		// still receive the events.
		onTouchEvent(ev);
		return false;
	}

}
