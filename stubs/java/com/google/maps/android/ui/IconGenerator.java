// Replacement for android-maps-utils' IconGenerator: draws a label into the given content view (its
// TextView with id "text", or the view itself when it is one) over the background, into a bitmap.
package com.google.maps.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galberia.R;

public class IconGenerator {
    private final FrameLayout container;
    private View contentView;
    private TextView textView;

    public IconGenerator(Context context) {
        // The frame starts without a background, where android-maps-utils starts with its default
        // bubble; only setBackground sets one here.
        container = new FrameLayout(context);
        textView = new TextView(context);
        setContentView(textView);
    }

    public void setContentView(View view) {
        container.removeAllViews();
        container.addView(view);
        contentView = view;
        View text = view.findViewById(R.id.text);
        textView = text instanceof TextView ? (TextView) text : (view instanceof TextView ? (TextView) view : null);
    }

    public void setBackground(Drawable background) {
        container.setBackground(background);
    }

    public void setTextAppearance(int resId) {
        if (textView != null) {
            textView.setTextAppearance(container.getContext(), resId);
        }
    }

    /**
     * No rotation or content padding is applied here, unlike android-maps-utils.
     */
    public Bitmap makeIcon(CharSequence text) {
        if (textView != null) {
            textView.setText(text);
        }
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        container.measure(spec, spec);
        int width = Math.max(1, container.getMeasuredWidth());
        int height = Math.max(1, container.getMeasuredHeight());
        container.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        container.draw(new Canvas(bitmap));
        return bitmap;
    }
}
