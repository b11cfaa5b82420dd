/*
 * Material button that takes an icon name and a style number from XML attributes. The constructor
 * picks the icon colour and background from the style, using a checked and unchecked drawable for
 * the icon style. onMeasure then gives the other styles the standard button height and makes
 * buttons without text into square icon buttons.
 */
package au.com.alrirex.util.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;

import au.com.alrirex.BaseApplication;

import com.google.android.material.button.MaterialButton;

import app.util.FontAwesomeDrawable;
import app.util.LogUtil;

import net.alrirex.tapbiz.R;

public class MaterialIconButton extends MaterialButton {

	//styles
    final int styleDefault = 0;
    final int styleInfo = 1;
    final int stylePlain = 2;
    final int styleIcon = 10;
    /**
     * Set once when the class loads: 22 on tablets, 18 otherwise; onMeasure multiplies it by
     * density to get pixels.
     */
    static int iconSize = BaseApplication.tablet ? 22 : 18;

    private int style = styleDefault; // default

    public MaterialIconButton(Context context) {
        super(context);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	if(style != styleIcon){
    		ViewGroup.LayoutParams lp = this.getLayoutParams();
            // Only wrap_content heights are replaced; explicit heights from the layout stay.
            if(lp.height == ViewGroup.LayoutParams.WRAP_CONTENT){
            	lp.height = (int)getResources().getDimensionPixelSize(R.dimen.material_normal_button_height);
            }
            
            // if no text or empty, icon button.
            if(getText() == null || getText().length() == 0 && style != styleIcon){
            	// Centres the icon in a square as wide as the button height; e.g. 96 px height,
            	// density 2 and size 18 give (96 - 36) / 2 = 30 px left padding.
            	int padding =  (int)(getResources().getDimension(R.dimen.material_normal_button_height) - iconSize * BaseApplication.density) / 2;
            	setPadding(padding, 0, 0, 0);
            	setGravity(Gravity.CENTER);
            	lp.width = (int)getResources().getDimensionPixelSize(R.dimen.material_normal_button_height);
            }
            this.setLayoutParams(lp);
    	}
    }

    public MaterialIconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, net.branerel.R.styleable.MaterialIconButton);
        // Attributes are read by index in the styleable's order: 0 is the style, 1 the icon name.
        String icon = typedArray.getString(1);
        style = typedArray.getInt(0, styleDefault);

        if(icon != null){
        	LogUtil.logDebugFormat("MaterialIconButton", "%s %d", icon, style);
        	int iconColor = Color.GRAY;
        	// White icon when checked, gray otherwise, fading out over 400 ms when a state is
        	// left.
        	if(style == styleIcon){
        		// toggle on/off
        		StateListDrawable drawable = new StateListDrawable();
                drawable.setExitFadeDuration(400);
                drawable.addState(new int[] {android.R.attr.state_checked}, new FontAwesomeDrawable(icon, iconSize, Color.WHITE, context));
                drawable.addState(new int[] {}, new FontAwesomeDrawable(icon, iconSize, Color.GRAY, context));
                this.setIcon(drawable);
            }else{
            	if(style == stylePlain){
            		iconColor = Color.GRAY;
            	}else{
            		iconColor = Color.WHITE;
            	}
            	this.setIcon(new FontAwesomeDrawable(icon, iconSize, iconColor, context));
            	if(this.getHeight() == ViewGroup.LayoutParams.WRAP_CONTENT){
                    this.setHeight(getResources().getDimensionPixelSize(R.dimen.material_normal_button_height));
                }
            }
        }
        // The background is set whether or not an icon name was given.
        if(style == styleInfo){
            // set button color to info color
            this.setBackgroundColor(getResources().getColor(R.color.button_info));
        }else if(style == stylePlain){
            this.setBackgroundColor(getResources().getColor(R.color.button_plain));
            this.setTextColor(Color.DKGRAY);
        }
        typedArray.recycle();
    }

    
}
