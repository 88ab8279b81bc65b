/*
 * Edit text that gives every instance a fixed background drawable and, when the layout sets one, a
 * font loaded from the app's assets. The font path is read from index 0 of the TypefacedTextView
 * styleable. All of this is skipped inside the layout editor.
 */
package com.galberia.toojays.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.galberia.toojays.R;

public class TypefacedEditText extends EditText {
    public TypefacedEditText(final Context aContext, final AttributeSet attrs) {

        super(aContext, attrs);

        if (!isInEditMode()) {
            final TypedArray array = aContext.obtainStyledAttributes(attrs,
                    R.styleable.TypefacedTextView);
            final String fontName = array.getString(0);
            setBackgroundResource(R.drawable.text_box_bg);
            // Safe to recycle here because the font name string has already been read.
            array.recycle();
            if (fontName != null) {
                final Typeface typeface = Typeface.createFromAsset(aContext.getAssets(),
                        fontName);
                setTypeface(typeface);
            }
        }
    }
}
