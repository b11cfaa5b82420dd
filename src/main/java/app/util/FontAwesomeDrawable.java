/*
 * Draws a single icon-font glyph, looked up by name, as a square Android Drawable, optionally over
 * a solid background colour. Sizes given in dp are turned into pixels once in the constructor.
 * draw() centres the glyph horizontally and places it vertically from the font ascent. The static
 * helpers build a drawable and attach it as the top compound drawable of a TextView.
 */
package app.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.widget.TextView;

import app.icon.IconMap;

import net.alrirex.tapbiz.R;

// font awesome icon drawable
public class FontAwesomeDrawable extends Drawable {
	private final Paint paint;

	private final Context context;

	private final int textResId;
	private final float textSize;
	private final float baselineHeight;
	private final int intrinsicHeight;
	private final int intrinsicWidth;
	private final int color;
	private final boolean fakeBold;
	private final boolean antiAlias;
	private final float shadowDx;
	private final float shadowDy;
	private final float shadowRadius;
	private final int shadowColor;

	private String iconName;
	/**
	 * Stays transparent unless the constructor that takes a background colour is used.
	 */
	private int backgroundColor = Color.TRANSPARENT;

	private FontAwesomeDrawable(int textResId, int dp, int textSize, int color, boolean antiAlias,
							   boolean fakeBold, float shadowRadius, float shadowDx, float shadowDy, int shadowColor, Context context) {
		this.context = context;

		this.textResId = textResId;
		this.textSize = dpToPx(textSize);
		// The glyph is placed against 97% of the box height rather than the full height.
		this.baselineHeight = (float) dpToPx(dp) * 0.97f;
		this.intrinsicHeight = dpToPx(dp);
		this.intrinsicWidth = dpToPx(dp);
		this.color = color;
		this.antiAlias = antiAlias;
		this.fakeBold = fakeBold;
		this.shadowRadius = shadowRadius;
		this.shadowDx = shadowDx;
		this.shadowDy = shadowDy;
		this.shadowColor = shadowColor;

		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(color);
		paint.setTextSize(this.textSize);
		Typeface font = FormatUtil.getIconTypeface();
		paint.setTypeface(font);
		paint.setAntiAlias(antiAlias);
		paint.setFakeBoldText(fakeBold);
		paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
	}

	public FontAwesomeDrawable(String iconName, int dp, int textSize, int color, int backgroundColor, Context context) {
		this(0, dp, textSize, color, true, false, 0f, 0f, 0f, Color.TRANSPARENT, context);
		this.iconName = iconName;
		this.backgroundColor = backgroundColor;
	}

	public static void addTopIcon(TextView target, String iconName, boolean selected, boolean force) {
		LogUtil.logDebugFormat("DrawableFontAwesome", "addTopIcon %s %b %b", iconName, selected, force);
		// Index 1 of getCompoundDrawables() is the top drawable; without force, an existing one is
		// kept.
		if(!force && target.getCompoundDrawables()[1] != null) return;
		if(iconName == null) iconName = "fa-question";
		// color text
		int colorResId = R.color.bottom_button_text;
		int color = target.getResources().getColor(colorResId);
		target.setTextColor(color);
		// The background is changed only when selected; an unselected call leaves the earlier
		// background as it is.
		if(selected) {
			int left_drawable_current = target.getResources().getColor(R.color.bottom_button_bar_background_emphasis);
			target.setBackgroundColor(left_drawable_current);
		}

		FontAwesomeDrawable drawable = new FontAwesomeDrawable(iconName,
				target.getResources().getInteger(R.integer.tool_bar_button_size_dpi),
				color, target.getContext());
		int intrinsicHeight = drawable.getIntrinsicHeight();
		// setCompoundDrawables uses the drawable's own bounds, so they must be set first, here to
		// the intrinsic square.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), intrinsicHeight);
		target.setCompoundDrawables(null, drawable, null, null);
	}

    /**
     * Scales by the horizontal physical dpi over DENSITY_DEFAULT (160); e.g. xdpi 320 turns 20 dp
     * into 40 px.
     */
    private int dpToPx(int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

	public static FontAwesomeDrawable create(String iconName, Context context) {
		int color = context.getResources().getColor(R.color.cyan_700);
		int sizeDpi = 20;
		return new FontAwesomeDrawable(iconName, sizeDpi, color, context);
	}

	@Override
	public void draw(Canvas canvas) {
		float centreX = intrinsicWidth / 2.0f;
		float centreY = baselineHeight;
		String iconText = null;
		if(iconName != null) {
			iconText = IconMap.getIcons().get(iconName);
			if (iconText == null) { // fall back to a default icon when not found
				iconText = IconMap.getIcons().get("fa-star");
			}
		} else {
			// With no icon name, the glyph comes from the string resource textResId.
			iconText = context.getResources().getString(textResId);
		}
		// 背景色
		canvas.save();
		// The clip is saved and restored so the fill stays inside the bounds and does not limit
		// the text drawn next.
		canvas.clipRect(getBounds());
		canvas.drawColor(backgroundColor);
		canvas.restore();
		// vertical position derived from the text ascent
		float yPos = (centreY - paint.ascent()) / 2.0f;
		// ascent() is negative. For a 40 px box (baseline 38.8) and an ascent of -30, the text
		// baseline lands at (38.8 + 30) / 2 = 34.4.
		canvas.drawText(iconText, centreX, yPos, paint);
	}

	@Override
	public int getIntrinsicHeight() {
		return intrinsicHeight;
	}

	@Override
	public int getIntrinsicWidth() {
		return intrinsicWidth;
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha) {
		// Alpha and colour filter go to the text paint only; the background fill from drawColor is
		// not affected.
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}

	/**
	 * Uses the box size as the text size and keeps a transparent background.
	 */
	public FontAwesomeDrawable(String iconName, int dp, int color, Context context) {
		this(0, dp, dp, color, true, false, 0f, 0f, 0f, Color.TRANSPARENT, context);
		this.iconName = iconName;
	}

	/**
	 * Always replaces any existing top drawable and does not mark the view selected.
	 */
	public static void addIcon(TextView target, String iconName) {
		addTopIcon(target, iconName, false, true);
	}
}
