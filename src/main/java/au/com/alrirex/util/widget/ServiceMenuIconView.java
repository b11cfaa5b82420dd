/*
 * Image view that shows a service menu icon, found by name among the drawable resources, inside a
 * rounded, outlined background. setIcon stores the name and colour, sets the image and a new
 * GradientDrawable background, then styles it from the current width. onSizeChanged styles it
 * again once the real width is known. Icons without a colour count as legacy and get no padding or
 * outline.
 */
package au.com.alrirex.util.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.db.entity.ServiceMenuMaster;

import app.util.LogUtil;

import java.lang.reflect.Field;

import net.alrirex.tapbiz.R;

public class ServiceMenuIconView extends ImageView {
    private Integer iconColor;
    private String iconName;
    /**
     * Fill colour shared by all instances, read from resources on first use; 0 means not loaded
     * yet.
     */
    private static int baseColor;
    
    public ServiceMenuIconView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public ServiceMenuIconView(Context context, ServiceMenuMaster smm){
        super(context);
        setImage(smm);
    }
    
    private boolean isLegacyIcon(){
    	return iconColor == null;
    }
    
    /**
     * Requires LinearLayout params to be present already, e.g. from setIconSize; the right margin
     * is 3 dp converted to pixels.
     */
    public void applyRightMargin(){
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)this.getLayoutParams();
        lp.setMargins(0, 0 , (int)(BaseApplication.density * 3), 0);
    }
    
    public void setIconSize(int size){
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size,size);
        this.setLayoutParams(lp);
    }
    
    public void setImage(ServiceMenuMaster smm){
        if(smm != null) setIcon(smm.getIcon(), smm.getIconColor());
    }
    
	private void applyAppearance(int size) {
    	// The cast needs a GradientDrawable or null background; setIcon installs one before any
    	// coloured icon reaches the styling branch.
    	GradientDrawable drawable = (GradientDrawable)this.getBackground();
		
        if(isLegacyIcon()){
        	this.setPadding(0, 0, 0, 0);
        	LogUtil.logDebug("ServiceMenuIconView", "adjustAppearance : old icon");
        }else if(size > 0){
        	// Scales with width: 64 px gives 8 px padding and corner radius and a 4 px outline in
        	// the icon colour.
        	int padding = size / 8;
        	this.setPadding(padding, padding, padding, padding);
        	drawable.setCornerRadius(padding);
        	drawable.setStroke(size / 16, iconColor);
            
        	if(baseColor == 0){
        		Resources res = getContext().getResources();
            	baseColor = res.getColor(R.color.sm_base);
            	LogUtil.logDebug("ServiceMenuIconView", "getting base color from resource");
        	}
        	drawable.setColor(baseColor);
            LogUtil.logDebugFormat("ServiceMenuIconView", "padding %dpx %fdp radius %fpx %fdp color %d", padding, padding / BaseApplication.density, (float) padding, padding / BaseApplication.density, iconColor);
        }else{
        	LogUtil.logDebug("ServiceMenuIconView", "adjustAppearance size 0");
        }
	}
    
    public void setIcon(String name, Integer color) {
        // The name must be non-null; a trailing .png is dropped to get the resource field name.
        name = name.replace(".png", "");
        this.iconName = name;
        this.iconColor = color;

        Class res = net.branerel.R.drawable.class;
        Field field;
        int drawableId;
        try {
        	// Reads the static int field of that name on the drawable class; if it is missing, the
        	// error is logged and the previous image stays.
        	field = res.getField(name);
        	drawableId = field.getInt(null);
        	setImageResource(drawableId);
        } catch (Exception e) {
        	e.printStackTrace();
            LogUtil.logError("ServiceMenuIconView", "icon image not found " + name);
        }
        
        // to adjust size, need to set GradientDrawable.
        GradientDrawable drawable = new GradientDrawable();
        this.setBackgroundDrawable(drawable);
        // Before layout the width is 0, so a coloured icon is left unstyled here and onSizeChanged
        // applies the styling later.
        applyAppearance(this.getWidth());
        LogUtil.logDebugFormat("ServiceMenuIconView", "name : %s size : %d %d color %d", name, this.getWidth(), this.getHeight(), color);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        LogUtil.logDebugFormat("ServiceMenuIconView", "onMeasure %d %d %d %d", widthMeasureSpec, heightMeasureSpec, this.getWidth(), this.getHeight());
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	super.onSizeChanged(w, h, oldw, oldh);
        LogUtil.logDebugFormat("ServiceMenuIconView", "onSizeChanged %d %d %d %d", w, h, oldw, oldh);
        applyAppearance(w);
    }
}
