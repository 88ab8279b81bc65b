/*
 * Draws a circular progress indicator: a filled pie wedge that starts at the top and grows
 * clockwise, a small green dot at the top of an outer ring, and the ring itself. setFilling turns
 * a percentage into a sweep angle and calls invalidate, so onDraw recomputes the geometry from the
 * current view size.
 */
package com.galberia.toojays.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.galberia.toojays.R;

public class CardView extends View {

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(context.getResources().getColor(R.color.card_background_color));

        mSmallCirclePaint = new Paint();
        mSmallCirclePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mSmallCirclePaint.setStrokeWidth(3);
        mSmallCirclePaint.setColor(context.getResources().getColor(R.color.green));

        mCirclePaint = new Paint();
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setStrokeWidth(3);
        mCirclePaint.setColor(context.getResources().getColor(R.color.card_background_color));
    }

    /**
     * Android canvas angles start at 3 o'clock and run clockwise, so 270 puts the wedge's start at
     * 12 o'clock.
     */
    private int startAngle = 270;
    private int sweepAngle = 0;
    /**
     * Gap in pixels between the pie's edge and the outer ring; the dot's centre sits on the ring.
     */
    private int outerCircleConstant = 30;
    Paint paint = new Paint();
    Paint mSmallCirclePaint;
    Paint mCirclePaint;
    RectF rectF;
    int centerX;
    int centerY;
    int radius;

    @Override
    protected void onDraw(Canvas canvas) {
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        // For a 260px-wide view, centerX is 130 and the radius is 100, so the outer ring's radius
        // of 130 reaches the view's side edges.
        radius = (int) (centerX / 1.3);
        rectF = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        canvas.drawArc(rectF, startAngle, sweepAngle, true, paint);
        canvas.drawCircle(centerX, centerY - radius - outerCircleConstant, 10, mSmallCirclePaint);
        canvas.drawCircle(centerX, centerY, radius + outerCircleConstant, mCirclePaint);
    }

    public void setFilling(int i) {
        // Integer arithmetic: 25 gives 90 degrees and 33 gives 118. Values above 100 sweep past a
        // full circle.
        sweepAngle = i * 360 / 100;
        invalidate();
    }
}
