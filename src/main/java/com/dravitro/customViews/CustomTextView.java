/*
 * TextView with the same font handling as CustomEditView. A font file name, read from the first
 * CustomTextView styleable attribute or passed to setFontName, is loaded from assets under
 * "fonts/" and applied as the typeface.
 */
package com.dravitro.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.telrovan.mcscan.R;

public class CustomTextView extends TextView {

    public CustomTextView(Context context) {
        super(context);
        // In the layout editor preview, init is skipped, so no asset font is loaded there.
        if (isInEditMode()) {
            return;
        }
        init(null);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) {
            return;
        }
        init(attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (isInEditMode()) {
            return;
        }
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CustomTextView);
            // Null when the XML sets no font attribute; the inherited typeface is then kept.
            String fontName = typedArray.getString(0);
            if (fontName != null) {
                // The path is "fonts/" plus the given name, so the name must include the file
                // extension.
                Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontName);
                setTypeface(myTypeface);
            }
            // Recycled only after the string is read, because the array must not be used once
            // recycled.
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
     * Same asset lookup, with a style such as bold or italic applied on top of the loaded
     * typeface.
     */
    public void setFontName(String fontname, int style) {
        if (fontname != null) {
            Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontname);
            setTypeface(myTypeface,style);
        }
    }
}
