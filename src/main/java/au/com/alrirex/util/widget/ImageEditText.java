/*
 * Edit text that shows placeholders as small icon images and stores them as HTML.
 * insertPlaceholder maps a placeholder view id to a PlaceholderType and inserts an img whose
 * source is the type name. DrawableImageGetter maps that name back to a FontAwesome icon drawn on
 * a rounded bbutton_success background sized from the text size. getTextForPreference writes the
 * content as cleaned HTML and setTextFromHtml rebuilds it, so the type name is the link between
 * stored text and icons.
 */
package au.com.alrirex.util.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.text.HtmlCompat;

import com.mikepenz.fontawesome_typeface_library.FontAwesome;

import app.util.LogUtil;

import net.alrirex.tapbiz.R;

import html.HtmlCleaner;

import com.mikepenz.iconics.IconicsDrawable;

/**
 * Extends EditText to support HTML img
 */
public class ImageEditText extends AppCompatEditText {

    public ImageEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constant names double as img source values; text saved under a name that no longer exists
     * falls back to the paw icon when loaded.
     */
    enum PlaceholderType{
        Customer,
        Time,
        Date,
        Stylist,
        ServiceMenu,
        Pet,
        Point,
        Reward
    }

    //replace the selected text by image
    public void insertPlaceholder(int imageResId) {
        // Any id not listed here maps to Pet.
        PlaceholderType type = null;
        if (imageResId == R.id.place_holder_customer) {
            type = PlaceholderType.Customer;
        } else if (imageResId == R.id.place_holder_time) {
            type = PlaceholderType.Time;
        } else if (imageResId == R.id.place_holder_date) {
            type = PlaceholderType.Date;
        } else if (imageResId == R.id.place_holder_stylist) {
            type = PlaceholderType.Stylist;
        } else if (imageResId == R.id.place_holder_service_menu) {
            type = PlaceholderType.ServiceMenu;
        } else if (imageResId == R.id.place_holder_point) {
            type = PlaceholderType.Point;
        } else if (imageResId == R.id.place_holder_reward) {
            type = PlaceholderType.Reward;
        } else {
            type = PlaceholderType.Pet;
        }
        LogUtil.logDebugFormat("ImageEditText", "imageName %s", type);

        // The same getter turns the type name into its icon drawable at once.
        Spanned spannedImg = HtmlCompat.fromHtml("<img src=\"" + type + "\" />", HtmlCompat.FROM_HTML_MODE_LEGACY, new DrawableImageGetter(), null);

        // After a backward selection start exceeds end, hence min and max; with no selection both
        // equal the cursor and the image is inserted there.
        int start = getSelectionStart();
        int end = getSelectionEnd();
        getText().replace(Math.min(start, end), Math.max(start, end), spannedImg, 0, spannedImg.length());

    }
    /**
     * The lazy pattern removes opening p tags that carry attributes, up to their first closing
     * bracket; plain p, closing p, underline and br tags are removed by the literal replaces
     * before HtmlCleaner.clean.
     */
    public String getTextForPreference(){
        String message = HtmlCompat.toHtml(this.getText(), HtmlCompat.FROM_HTML_MODE_LEGACY);
        LogUtil.logDebugFormat("ImageEditText", "get : original : %s", message);

        // remove unnecessary tags
        message = message.replaceAll("<p .+?>","")
                .replace("<p>","")
                .replace("</p>","")
                .replace("<u>","")
                .replace("</u>","")
                .replace("<br>","");
        message = HtmlCleaner.clean(message);
        LogUtil.logDebugFormat("ImageEditText", "get : converted : %s", message);
        return message;
    }
    /** both \n and Html tags are supported */
    public void setTextFromHtml(String text){
        // Null becomes empty text; raw newlines become br tags because HTML parsing treats them as
        // spaces and would lose the line breaks.
        if(text == null) text = "";
        LogUtil.logDebugFormat("ImageEditText", "set : original : %s", text);
        // convert \n to <br>
        text = text.replace("\n", "<br>");
        LogUtil.logDebugFormat("ImageEditText", "set : converted : %s", text);
        this.setText(HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY, new DrawableImageGetter(), null));
    }

    // convert image name to drawable
    private class DrawableImageGetter implements Html.ImageGetter {

        @Override
        public Drawable getDrawable(String source) {
            // Converts the pixel text size to sp; e.g. 48 px at scaled density 3 gives 16, so the
            // icon is sized 26 dp with 3 dp padding and corners.
            int dp = (int)(getTextSize() / getResources().getDisplayMetrics ().scaledDensity);
            LogUtil.logDebugFormat("ImageEditText", "souce %s sizeSp %d", source, dp);

            FontAwesome.Icon fontIcon;
            if(PlaceholderType.Customer.name().equals(source)){
                fontIcon = FontAwesome.Icon.faw_user;
            }else if(PlaceholderType.Time.name().equals(source)){
                fontIcon = FontAwesome.Icon.faw_clock;
            }else if(PlaceholderType.Date.name().equals(source)){
                fontIcon = FontAwesome.Icon.faw_calendar;
            }else if(PlaceholderType.Stylist.name().equals(source)){
                fontIcon = FontAwesome.Icon.faw_smile;
            }else if(PlaceholderType.ServiceMenu.name().equals(source)){
                fontIcon = FontAwesome.Icon.faw_list;
            }else if(PlaceholderType.Point.name().equals(source)){
                fontIcon = FontAwesome.Icon.faw_star;
            }else if(PlaceholderType.Reward.name().equals(source)){
                fontIcon = FontAwesome.Icon.faw_gift;
            }else{
                // Unknown sources get the paw icon, matching the Pet fallback in
                // insertPlaceholder.
                fontIcon = FontAwesome.Icon.faw_paw;
            }
            LogUtil.logDebugFormat("ImageEditText", "FA test %s %s %s", fontIcon.getFormattedName(), fontIcon.name(), fontIcon.toString());

            final IconicsDrawable drawable = new IconicsDrawable(getContext()).icon(fontIcon).color(Color.WHITE);
            return drawable.sizeDp(dp + 10)
                    .backgroundColor(getResources().getColor(R.color.bbutton_success))
                    .paddingDp(3)
                    .roundedCornersDp(3);
        }
    }
}
