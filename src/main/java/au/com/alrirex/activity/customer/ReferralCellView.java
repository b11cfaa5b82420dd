/*
 * Shows one customer as a fixed-size, centred-name cell in the referral map, tracks whether it is
 * selected, and opens that customer's details on a single tap. The hosting context must be a
 * ReferralMapActivity, which also works as a BaseActivity: a tap clears the map's selection,
 * selects this cell, and then starts CustomerInfoActivity. The cell's colours are applied by
 * recolouring its GradientDrawable background in place.
 */
package au.com.alrirex.activity.customer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.db.entity.Customer;

import app.util.LogUtil;

import net.alrirex.tapbiz.R;

public class ReferralCellView extends FrameLayout {

	private Customer customer;
	private boolean selected;
	/**
	 * Cast to ReferralMapActivity and BaseActivity in select() and in the tap handler, so the view
	 * only works inside that activity.
	 */
	private Context context;

	// positioning
	private int marginLr = (int)(getResources().getInteger(R.integer.referral_cell_margin_lr) * BaseApplication.density);
	private int marginTb = (int)(getResources().getInteger(R.integer.referral_cell_margin_tb) * BaseApplication.density);
	/**
	 * Integer resources are in dp and are scaled by density into pixels; for example, a width of
	 * 100 at density 2 gives 200 px.
	 */
	private int cellWidth = (int)(getResources().getInteger(R.integer.referral_cell_width) * BaseApplication.density);
	private int cellHeight = (int)(getResources().getInteger(R.integer.referral_cell_height) * BaseApplication.density);

	public ReferralCellView(Context context, Customer customer) {
		super(context);
		this.context = context;
		this.customer = customer;
		gestureDetector = new GestureDetector(context, new ReferralGestureListener());

		TextView tv = new TextView(context);
		tv.setText(customer.getName());
		tv.setGravity(Gravity.CENTER);
		addView(tv);

		// The background must be a GradientDrawable, because highlight, select and deselect cast
		// it; deselect() then sets the initial white fill and sets selected to false.
		setBackgroundDrawable(getResources().getDrawable(R.drawable.referral_cel_background).mutate());
		deselect();
	}

	// clone argb color with alpha applied
	private int tintColor(int color, float alphaFraction) {
		int alpha = Color.alpha(color);
		// Only alpha is scaled and RGB is kept; for example, alpha 255 with fraction 0.4 rounds to
		// 102.
		alpha = Math.round(alpha * alphaFraction);
		return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
	}

	// set size & layout position, (x, y) is position in grid.
	void layoutAt(int x, int y) {
		// Needs FrameLayout.LayoutParams already attached, meaning the cell has been added to a
		// FrameLayout parent; the fields are changed in place and no relayout is requested here.
		LayoutParams lp = (LayoutParams)getLayoutParams();
		lp.height = cellHeight;
		lp.width = cellWidth;
		// Each column takes 2*marginLr + cellWidth; with a margin of 10 and a width of 100, column
		// 2 starts at 10 + 2*120 = 250, so neighbouring cells are 2*marginLr apart.
		lp.leftMargin = marginLr + x * (2 * marginLr + cellWidth);
		// Rows have no leading margin: row y starts at y*(marginTb + cellHeight).
		lp.topMargin = y * (marginTb + cellHeight);
	}

	/**
	 * Changes colours only; the selected flag and the activity's selected node are left as they
	 * are.
	 */
	public void highlight() {
		GradientDrawable gd = (GradientDrawable)getBackground();
		int color = tintColor(getResources().getColor(R.color.cyan_200), 0.4f);
		gd.setColor(color);
		gd.setStroke(getResources().getDimensionPixelSize(R.dimen.referral_cell_border), getResources().getColor(R.color.cyan_700));
	}

	public void deselect() {
		GradientDrawable gd = (GradientDrawable)getBackground();
		gd.setColor(Color.WHITE);
		gd.setStroke(getResources().getDimensionPixelSize(R.dimen.referral_cell_border), getResources().getColor(R.color.cyan_700));
		selected = false;
	}

	public void select() {
		GradientDrawable gd = (GradientDrawable)getBackground();
		int color = tintColor(getResources().getColor(R.color.orange_a200), 0.4f);
		gd.setColor(color);
		gd.setStroke(getResources().getDimensionPixelSize(R.dimen.referral_cell_border), getResources().getColor(R.color.orange_a700));
		// Records this cell as the activity's selected node, so a later clearSelection call can
		// reach it.
		selected = true;
		((ReferralMapActivity)context).setSelectedNode(this);
	}

	/**
	 * Reflects only select() and deselect(); highlight() does not change it.
	 */
	public boolean isChosen() {
		return selected;
	}

	public Customer getCustomer() {
		return customer;
	}

	GestureDetector gestureDetector;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	private class ReferralGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			((ReferralMapActivity)context).clearSelection();
			select();
			LogUtil.logDebug("Double Tap", "Tapped at: (" + e.getX() + "," + e.getY() + ")");
			Intent intent = new Intent(context, CustomerInfoActivity.class);
			intent.putExtra("customerEntity", customer);
			((BaseActivity)context).startActivity(intent);
			return true;
		}
	}
}
