package com.galberia.views;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Image view showing a single punch hole of a card.
 */
public class PunchHoleView extends ImageView {

    /**
     * Creates a punch hole that fills an equal share of its row.
     */
    public PunchHoleView(Context context, float density, int holeId, int image, int padding) {
        super(context);
        // Zero width with weight 1 makes the row share its width equally among holes, whatever the
        // image size.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.MATCH_PARENT
        );

        params.weight = 1.0f;
        params.gravity = Gravity.CENTER_VERTICAL;

        setLayoutParams(params);
        setId(holeId);
        setScaleType(ScaleType.FIT_CENTER);
        setImageResource(image);
        setBackgroundResource(android.R.color.transparent);
    }
}
