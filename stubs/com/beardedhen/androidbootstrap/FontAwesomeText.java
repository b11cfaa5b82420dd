// Stand-in for android-bootstrap's FontAwesomeText: a frame holding a text view (child 0) that
// shows a FontAwesome glyph, by its "fa-..." name, in the font asset fontawesome-webfont.ttf.
// It knows the glyphs the app asks for; another name shows nothing.
package com.beardedhen.androidbootstrap;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class FontAwesomeText extends FrameLayout {
    private static final Map<String, String> GLYPHS = new HashMap<>();
    static {
        GLYPHS.put("fa-envelope-o", "\uf003");
        GLYPHS.put("fa-star", "\uf005");
        GLYPHS.put("fa-pencil-square-o", "\uf044");
        GLYPHS.put("fa-usd", "\uf155");
        GLYPHS.put("fa-paper-plane-o", "\uf1d9");
    }
    private static Typeface font;

    private final TextView text;

    public FontAwesomeText(Context context) {
        this(context, null);
    }

    public FontAwesomeText(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (font == null) font = Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");
        text = new TextView(context);
        text.setTypeface(font);
        addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setIcon(String faIcon) {
        String glyph = GLYPHS.get(faIcon);
        text.setText(glyph == null ? "" : glyph);
    }

    public void setTextColor(int color) {
        text.setTextColor(color);
    }

    public void setTextSize(int unit, float size) {
        text.setTextSize(unit, size);
    }
}
