/*
 * EditText that applies a font loaded from the app's assets. The font file name comes either from
 * the CustomTextView styleable attribute in XML or from setFontName, and it is looked up under
 * "fonts/" and set as the typeface. Layout editor previews skip this loading.
 */
package com.dravitro.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.telrovan.mcscan.R;

public class CustomEditView extends EditText {

    public CustomEditView(Context context) {
        super(context);
        // isInEditMode is true only in the layout editor preview, where the asset font is not
        // loaded.
        if (isInEditMode()) {
            return;
        }
        init(null);
    }

    public CustomEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) {
            return;
        }
        init(attrs);
    }

    public CustomEditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (isInEditMode()) {
            return;
        }
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs!=null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CustomTextView);
            // Index 0 is the first attribute in the CustomTextView styleable; if that attribute is
            // absent, getString returns null and the default typeface stays.
            String fontName = typedArray.getString(0);
            if (fontName!=null) {
                // A name such as "Example.ttf" resolves to assets/fonts/Example.ttf; if that file
                // is missing, createFromAsset fails.
                Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontName);
                setTypeface(myTypeface);
            }
            // Returns the TypedArray for reuse, so it must not be read after this line.
            typedArray.recycle();
        }
    }

    public void setFontName(String fontname) {
        if (fontname != null) {
            Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontname);
            setTypeface(myTypeface);
        }
    }

    /**
     * The style, such as Typeface.BOLD, is passed to setTypeface, which can synthesise it when the
     * font file lacks that style.
     */
    public void setFontName(String fontname,int style){
        if (fontname != null) {
            Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontname);
            setTypeface(myTypeface,style);
        }
    }
}
