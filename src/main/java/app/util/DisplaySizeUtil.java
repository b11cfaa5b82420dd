package app.util;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import au.com.alrirex.BaseApplication;

import net.alrirex.tapbiz.R;

public class DisplaySizeUtil {

	/**
	 * Sizes the main photo frame at 3:4 (width 0.75 of height) and the two small frames at half of
	 * it.
	 */
	public static void adjustPhotoFrames(View view) {
	    int h, w;

		if (BaseApplication.tablet) {
            // Tablet height starts from BaseApplication.screenHeight less 60 dp, scaled by 0.72.
            h = (int) ((BaseApplication.screenHeight - 60 * BaseApplication.density) * 0.72);
            w = (int) (h * 0.75);
            // When 0.48 of the width from BaseApplication.screenWidth (less 40 dp) cannot hold 1.5
            // frame widths, width is derived from that space and height follows at 4:3.
            if ((BaseApplication.screenWidth - 40 * BaseApplication.density) * 0.48 < w * 1.5) {
                // frames do not fit the available space: shrink them
                LogUtil.logDebug("DisplaySizeAdjustUtil", " re-adjust size,,, ");
                w = (int) (((BaseApplication.screenWidth - 40 * BaseApplication.density) * 0.48 - 20 * BaseApplication.density) * 0.66);
                h = (int) (w / 0.75);
            }
        } else {
            w = (int) ((BaseApplication.screenWidth - 20 * BaseApplication.density) * 0.66);
            h = (int) (w / 0.75);
        }
		LogUtil.logDebug("DisplaySizeAdjustUtil", "photo frame adjusted : y " + h / BaseApplication.density + " x: " + w / BaseApplication.density);

        FrameLayout layout1 = (FrameLayout) view.findViewById(R.id.FrameLayoutPhoto1);
        layout1.setLayoutParams(new LinearLayout.LayoutParams(w, h));

        FrameLayout layout2 = (FrameLayout) view.findViewById(R.id.FrameLayoutPhoto2);
        // Integer halving, so an odd w or h loses one pixel.
        layout2.setLayoutParams(new LinearLayout.LayoutParams(w / 2, h / 2));

        FrameLayout layout3 = (FrameLayout) view.findViewById(R.id.FrameLayoutPhoto3);
        layout3.setLayoutParams(new LinearLayout.LayoutParams(w / 2, h / 2));
	}
}
