/*
 * Image button for one messaging app, chosen by an XML attribute or an enable method. setCustomer
 * turns the background orange only when the customer's flag matches an enabled app, and makes it
 * transparent otherwise, including for a null customer.
 */
package au.com.alrirex.util.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageButton;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.db.entity.Customer;

import net.alrirex.tapbiz.R;

public class MessagingIconButton extends AppCompatImageButton {

    boolean lineEnabled = false;
    boolean whatsappEnabled = false;

    public MessagingIconButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // One density-independent pixel of padding on each side.
        int padding = (int) (BaseApplication.density * 1);
        this.setPadding(padding, padding, padding, padding);
        this.setBackground(null);
        this.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // get app name
        TypedArray ta = context.obtainStyledAttributes(attrs, net.branerel.R.styleable.MessagingIconButton, 0, 0);

        try {
            // Matched case-insensitively; any other value leaves the button without an image until
            // an enable method is called.
            String app = ta.getString(0);
            if("whatsapp".equalsIgnoreCase(app)){
                enableWhatsapp();
            }
            if("line".equalsIgnoreCase(app)){
                enableLine();
            }
        } finally {
            ta.recycle();
        }
    }

    public void enableLine(){
        lineEnabled = true;
        this.setImageResource(R.drawable.line_icon);
    }

    public void enableWhatsapp(){
        whatsappEnabled = true;
        this.setImageResource(R.drawable.whatsapp_icon);
    }

    public void setCustomer(Customer customer){
        // If both apps are enabled, either flag is enough to highlight.
        if(customer == null || !(lineEnabled && customer.isLineFlg() ||  whatsappEnabled && customer.isWhatsappFlg())){
            this.setBackgroundColor(Color.TRANSPARENT);
            return;
        }

        this.setBackgroundColor(getResources().getColor(R.color.orange_a400));
    }
}
