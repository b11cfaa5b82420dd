/*
 * A spinner whose dialog clicks first call onBlurStyleClicked on the hosting PainterActivity, then
 * run Spinner's own selection handling; its context must be a PainterActivity.
 */
package au.com.alrirex.activity.service.drawing;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.Spinner;

public class BlurStyleSpinner extends Spinner {

    public BlurStyleSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /* 
     * (non-Javadoc)
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((PainterActivity) getContext()).onBlurStyleClicked();
        super.onClick(dialog, which);
    }

}
