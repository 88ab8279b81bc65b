/*
 * Draws a points card as a horizontal bar split into 200-point pages, with label values, reward
 * icons and a total-points count, and animates points being added or taken away. setCheckinsArray
 * sums the check-ins, picks the page holding the total and starts loading reward images. showPage
 * then cuts the check-ins that fall on that page into green segments with black gaps between them.
 * onDraw lays out those segments and drives both animations by calling invalidate until each one
 * ends, then notifies the listener. The page index lives in fullCards, which swipes change and
 * which both showPage and the icon lookup read.
 */
package com.galberia.views;

import com.galberia.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.galberia.app.GalberiaApplication;
import com.galberia.models.CheckinDetails;
import com.galberia.models.RedeemableItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * View for utilizing and drawing a card.
 * It can animate points being earned and redeemed.
 */
public class PunchCardView extends View implements View.OnTouchListener {
	
	protected Context context;
	protected int width;
	protected int height;
	protected int padding;
	
	protected int pointsBoxLeft;
	protected int pointsBoxRight;
	protected int pointsBoxTop;
	protected int pointsBoxBottom;
	
	protected Bitmap backgroundBitmap;
	/**
	 * Fills and gaps alternate: even indices are green segments sized from segmentSizes, and odd
	 * indices are black gaps of gapWidth. The array is therefore twice as long as segmentSizes.
	 */
	protected ShapeDrawable[] segmentDrawables;
	protected ShapeDrawable barBackground;
	protected ArrayList<CheckinDetails> checkins;
	protected int barLeft;
	protected int barWidth;
	protected int gapWidth;
	protected int barTop;
	protected int barHeight;
	protected int barEnd;
	protected int cornerRadius;
	/**
	 * Horizontal pixels for one point, set by showPage from the bar width left over after the
	 * gaps.
	 */
	protected float pixelsPerPoint;
	
	protected float touchDownX;
    protected float touchDownY;
    protected float touchUpX;
    protected float touchUpY;
	
	protected boolean punchAnimating;
	protected ShapeDrawable punchDrawable;
	protected int punchStartX;
	protected int punchCurrentX;
	protected int punchEndX;
	protected int punchStep;
	
	protected int stampSize;
	protected float stampStepX;
	protected float stampStepY;
	
	protected boolean redeemAnimating;
	protected ShapeDrawable redeemDrawable;
	protected int redeemStartX;
	protected int redeemX;
	protected int redeemEndX;
	protected int redeemStep;
	
	protected Bitmap stampBitmap;
	protected int stampFrames;
	protected int iconOffset;
	protected int frameIndex;
	protected Bitmap starBitmap;
	protected float starScale;

	protected com.nostra13.universalimageloader.core.ImageLoader imageLoader;

    /**
     * Also serves as the page index shown: set to totalPoints / 200 and moved by swipes.
     */
    int fullCards;
    int totalPoints;
    int pointsInCurrentCard;
    ArrayList<Integer> labelValues;
    ArrayList<Integer> segmentSizes;

    RedeemableItem currentItem;
    /**
     * Reward icons keyed by their redeemable's max points, which onDraw matches against label
     * values. Weak references let the bitmaps be reclaimed.
     */
    HashMap<Integer, WeakReference<Bitmap>> bitmapCache;

    Drawable countBackground;

    int loadedCount;
    ArrayList<RedeemableItem> redeemables;
    int bitmapWidth;
    int bitmapHeight;
    float bitmapScale;

    public PunchCardView(Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        checkins = new ArrayList<CheckinDetails>();
        labelValues = new ArrayList<Integer>();
        segmentSizes = new ArrayList<Integer>();
        bitmapCache = new HashMap<Integer, WeakReference<Bitmap>>();
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    }

    public interface PointCardAnimationListener {
		public void onAnimationFinished();
	}
	
	protected PointCardAnimationListener animationListener;
	
	public void setPointCardAnimationListener(PointCardAnimationListener p_listener) {
		animationListener = p_listener;
	}

    /**
     * Walks the check-ins in order with a running total and keeps only the part of each that lies
     * between 200*index and 200*(index+1). Example for page 1 with check-ins of 150, 100 and 200
     * points: the first ends at 150 and is skipped, and the second crosses 200 and adds 50. The
     * third crosses 400 and is cut to 400 - 250 = 150, then the loop stops. Segments are [50, 150]
     * and pointsInCurrentCard is 200.
     */
    public void showPage(int index) {
        int minPoints = 200 * index;
        int maxPoints = 200 * (index+1);
        boolean atMin = false;
        boolean atMax = false;

        int totalCheckinPoints = 0;
        segmentSizes.clear();

        pointsInCurrentCard = 0;
        for (CheckinDetails checkIn : checkins) {
            int checkInPoints = checkIn.getPointsAvailable();
            totalCheckinPoints += checkInPoints;
            if (totalCheckinPoints <= minPoints) {
                // We haven't checked in enough points yet.
                continue;
            }

            if (!atMin) {
                atMin = true;
                checkInPoints = totalCheckinPoints - minPoints;
            }

            if (totalCheckinPoints > maxPoints) {
                atMax = true;
                checkInPoints = maxPoints - (totalCheckinPoints - checkInPoints);
            }

            // Parts of one point or less are dropped, so they neither take a gap nor count toward
            // the page.
            if (checkInPoints > 1) {
                pointsInCurrentCard += checkInPoints;
                segmentSizes.add(checkInPoints);
            }

            if (atMax) {
                break;
            }
        }

        // Example: a 420 pixel bar with two segments and 10 pixel gaps gives (420 - 20) / 200 = 2
        // pixels per point.
        pixelsPerPoint = (float)(barWidth - (segmentSizes.size()*gapWidth)) / 200;

        // Corner radius pairs run top-left, top-right, bottom-right, bottom-left. So radii rounds
        // only the left end, and radiiEnd rounds only the right end.
        float[] radii = 
        {
        		cornerRadius, cornerRadius, 
        		0, 0, 
        		0, 0, 
        		cornerRadius, cornerRadius
        };
        
        float[] radiiEnd =
        {
                0, 0,
                cornerRadius, cornerRadius,
                cornerRadius, cornerRadius,
                0, 0
        };

        segmentDrawables = new ShapeDrawable[segmentSizes.size()*2];
        for (int i=0;i<segmentDrawables.length; i++)
        {
        	if (i%2!=0)
        	{
        		segmentDrawables[i] = new ShapeDrawable(new RectShape());
        		segmentDrawables[i].getPaint().setColor(Color.BLACK);
        	}
        	else
        	{
        		// The first fill is rounded on the left. The last fill is rounded on the right
        		// only when the page is full, which matches onDraw stretching it to the bar end in
        		// that case.
        		if (i==0)
        			segmentDrawables[i] = new ShapeDrawable(new RoundRectShape(radii, null, null));
        		else if (i == segmentDrawables.length-2 && pointsInCurrentCard >= 200)
                    segmentDrawables[i] = new ShapeDrawable(new RoundRectShape(radiiEnd, null, null));
        		else
        			segmentDrawables[i] = new ShapeDrawable(new RectShape());
        		segmentDrawables[i].getPaint().setColor(Color.GREEN);
        	}
        }

        labelValues.clear();
        // Five labels, 50 points apart, from page start to page end, for example 200 to 400 on
        // page 1.
        for(int j=0 ; j < 5; j++) {
            labelValues.add(minPoints + (j*50));
        }
        invalidate();
    }
	
	/**
	 * Replaces the check-in list and restarts icon loading; with 450 total points, fullCards
	 * becomes 2. Redeemables come from the current card only when none were set before. With no
	 * redeemables the page is shown at once; otherwise onBitmapLoaded shows it as loads complete.
	 */
	public void setCheckinsArray(ArrayList<CheckinDetails> p_checkins)
	{
        com.nostra13.universalimageloader.core.DisplayImageOptions options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .build();

        this.checkins = p_checkins;

        totalPoints = 0;
        loadedCount = 0;
        for(CheckinDetails checkIn : checkins) {
            totalPoints += checkIn.getPointsAvailable();
        }
        fullCards = totalPoints / 200;


        // give default redeemables
        if(redeemables == null) {
            redeemables = GalberiaApplication.getAppliation().getCurrentCard().getRedeemables();
        }

        if(redeemables != null && redeemables.size() > 0) {
            for(int i = 0; i < redeemables.size(); i++) {
                currentItem = redeemables.get(i);
                // Final copy for the callback, since currentItem changes on every pass before the
                // loads finish.
                final RedeemableItem loadingItem = currentItem;
                Log.e("currentItem",currentItem.getImage());
                Log.e("currentItem Amount :-",currentItem.getDiscountAmount());
                Log.e("Max Ponits Amount :-",currentItem.getMaxPoints());
                imageLoader.loadImage(currentItem.getImage(), options, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                        // The icon size goes into shared fields, so every cached icon is drawn at
                        // the size of the last one loaded.
                        bitmapWidth = (int)(bitmap.getWidth() * bitmapScale);
                        bitmapHeight = (int)(bitmap.getHeight() * bitmapScale);

                        if (bitmap != null) {
                            // The max points string must parse as an integer, or parseInt throws
                            // inside the callback.
                            bitmapCache.put(Integer.parseInt(loadingItem.getMaxPoints()),
                                    new WeakReference<Bitmap>(bitmap));
                        }

                        onBitmapLoaded();

                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
            }
        } else {
            showPage(fullCards);
        }
	}

    /**
     * Counts finished loads and shows the current page once the count reaches the number of
     * redeemables minus one. Failed or cancelled loads are not counted.
     */
    public void onBitmapLoaded() {
        loadedCount++;
        if(loadedCount >= redeemables.size() - 1) {
            showPage(fullCards);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch(event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            {
                touchDownX = event.getX();
                touchDownY = event.getY();
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            {
                touchUpX = event.getX();
                touchUpY = event.getY();

                float deltaX = touchUpX - touchDownX;
                float deltaY = touchUpY - touchDownY;

                if(Math.abs(deltaX) > 100)
                {
                    if(deltaX > 0) // leftToRight
                    {
                        if(fullCards == 0) {
                            return false;
                        }

                        fullCards--;
                        showPage(fullCards);
                        return true;
                    }
                    else if(deltaX < 0) // rightToLeft
                    {
                        if(fullCards == totalPoints/200) {
                            return false;
                        }

                        fullCards++;
                        showPage(fullCards);
                        return true;
                    }
                }
            }
        }
        return false;
    }

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		// Takes the full width offered and the height field plus 10 pixels, whatever the height
		// spec asks for.
		int expectedWidth = MeasureSpec.getSize(widthMeasureSpec);
		int expectedHeight = this.height + 10;
		this.setMeasuredDimension(expectedWidth, expectedHeight);
	}
	
	/**
	 * Limits the added points so the page does not go past 200: with 180 points shown and 50 asked
	 * for, only 20 are animated. The punch grows from the right edge of the last gap, or from the
	 * bar start when there are no segments.
	 */
	public void setGalberiaAnimation(int pointCount)
	{
		punchAnimating = true;
		
		// Limit the requested points so the card does not go beyond 200 points
		int availablePoints = pointsInCurrentCard;
		int requestedPoints = pointCount;
		int totalPoints = requestedPoints + availablePoints;
	    if (totalPoints > 200)
	    	requestedPoints = 200 - availablePoints;
		
		punchDrawable = new ShapeDrawable(new RectShape());
		punchDrawable.getPaint().setColor(Color.GREEN);
		
		if (segmentDrawables!=null && segmentDrawables.length > 0)
		{
			ShapeDrawable segmentToUse = segmentDrawables[segmentSizes.size()*2-1];
			punchStartX = segmentToUse.getBounds().left + segmentToUse.getBounds().width();
		}
		else
		{
			punchStartX = barLeft + padding;
		}

		// Example: 20 points at 2 pixels per point end 40 pixels right of the start.
		punchEndX = punchStartX + (int)(requestedPoints*pixelsPerPoint); 

		int animationLength = 20;
		if (requestedPoints < 20)
			animationLength = Math.max(requestedPoints, 1);
		// Never more than 20 frames. Example: 100 pixels give a step of 5 over 20 frames.
		punchStep = Math.max(1, (punchEndX - punchStartX)/animationLength);
	    punchCurrentX = punchStartX;
	    frameIndex = 0;

	    // Setup drawing of stamps
	    stampFrames = animationLength;
		// The stamp uses the same frame count as the growth, and onDraw flies it in once the
		// growth ends.
		stampBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_stamp);
		invalidate();
	}
	/**
	 * Covers points from the right with white, limited to the points shown on this page. Any
	 * exception, such as when there are no segments, clears the redeem flag and still notifies the
	 * listener.
	 */
	public void setRedeemAnimation(int pointCount)
	{
		try
		{
			redeemAnimating = true;
			int requestedPoints = pointCount;
		    int availablePoints = pointsInCurrentCard;
		    if (availablePoints - requestedPoints < 0)
		    	requestedPoints = availablePoints;
			
			redeemDrawable = new ShapeDrawable(new RectShape());
			redeemDrawable.getPaint().setColor(Color.WHITE);
			
			ShapeDrawable segmentToUse = segmentDrawables[segmentSizes.size()*2-1];
			redeemStartX = segmentToUse.getBounds().left + segmentToUse.getBounds().width();

	        redeemEndX = redeemStartX - (int)(requestedPoints*pixelsPerPoint);
	        
	        int animationLength = 20;
			if (requestedPoints < 20)
				animationLength = requestedPoints;
	        redeemStep = requestedPoints/animationLength;
	        
		    redeemX = redeemStartX;
	        
	        starBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.star_image);
	        
	        stampFrames = animationLength;
	        frameIndex = 0;

	        invalidate();
		}
		catch(Exception e)
		{
			redeemAnimating = false;
			if (!GalberiaApplication.getAppliation().isRelease())
			{
				e.printStackTrace();
			}
			if (animationListener != null)
			{
				animationListener.onAnimationFinished();
			}
		}
	}
	
	
	/**
	 * backgroundBitmap, barBackground and countBackground must be set, since they are drawn
	 * without checks. The order is background, bar, points box and total, labels with icons,
	 * segments, then any running animation on top.
	 */
	@Override
	public void onDraw(Canvas canvas)
	{
        pointsBoxLeft = width - padding * 3;
        pointsBoxRight = width + 13;
        pointsBoxTop = (int)(height * 0.21f) - (int)((15 * getResources().getDisplayMetrics().density) + 0.5f) * 3 / 2;
        pointsBoxBottom = pointsBoxTop + (int)((15 * getResources().getDisplayMetrics().density) + 0.5f) * 9 / 4;

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
		
		canvas.drawBitmap(backgroundBitmap, null, new Rect(padding, 0, padding+width, height), paint);
		
		barBackground.setBounds(barLeft+padding, barTop, barLeft+barWidth+padding, barTop+barHeight);
		barBackground.draw(canvas);

        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize((int)((15 * getResources().getDisplayMetrics().density)+0.5f));
        textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(getResources().getColor(R.color.purple_text));

        countBackground.setBounds(pointsBoxLeft, pointsBoxTop, pointsBoxRight, pointsBoxBottom);
        countBackground.draw(canvas);

        int textLength = (int)textPaint.measureText(Integer.toString(totalPoints));
        // Works out to the centre of the box, because the text is center-aligned and the two
        // half-widths cancel.
        int countX = pointsBoxLeft + ((pointsBoxRight - pointsBoxLeft - textLength) / 2) + textLength / 2;
        canvas.drawText(Integer.toString(totalPoints), countX, height * 0.21F, textPaint);

        // Labels sit at quarters of the bar: with barWidth 400, at 0, 100, 200, 300 and 400 pixels
        // from its left edge. The integer division truncates before the float conversion.
        float step = barWidth / 4;
        int imageY = barTop - barHeight * 5 / 2;
        textPaint.setTextSize((int)((15 * getResources().getDisplayMetrics().density)+0.5f));
        textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.WHITE);

        int textY = barTop - 10;
        int pointsInLowerFullCard = fullCards * 200;
        for(int i=0; i < labelValues.size(); i++) {
            int currentX = (int)(barLeft + padding + (step * i));
            canvas.drawText(Integer.toString(labelValues.get(i)), currentX, textY, textPaint);

            // The key i*50 + fullCards*200 equals the i-th label value, so an icon shows above a
            // label whose value matches a redeemable's max points. Any exception while drawing it
            // is caught and printed only outside release builds.
            if(bitmapCache.containsKey(i*50 + pointsInLowerFullCard)) {
                WeakReference<Bitmap> temp = bitmapCache.get(i*50 + pointsInLowerFullCard);

                try {
                    canvas.drawBitmap(temp.get(), null, new Rect(currentX - (iconOffset / 2),
                            imageY, currentX - (iconOffset / 2) + bitmapWidth, imageY + bitmapHeight), paint);
                } catch (Exception ex) {
                    if (!GalberiaApplication.getAppliation().isRelease()) {
                        ex.printStackTrace();
                    }
                }
            }
        }
		
		int leftEdge = padding+barLeft;
		if (segmentDrawables!=null && segmentDrawables.length>=0)
		{
			for (int i=0; i<segmentDrawables.length; i++)
			{
                // On a full page the last fill is stretched to the bar end and the loop stops, so
                // the filled bar reaches the end exactly.
                if(i == segmentDrawables.length-2 && pointsInCurrentCard >= 200) {
                    segmentDrawables[i].setBounds(leftEdge, barTop, padding + barLeft + barWidth, barTop + barHeight);
                    segmentDrawables[i].draw(canvas);
                    break;
                }

                float segmentWidth = 0;
				if (i % 2 == 0)
					segmentWidth = segmentSizes.get(i/2) * pixelsPerPoint;
				else
					segmentWidth = gapWidth;
					
				segmentDrawables[i].setBounds(leftEdge, barTop, leftEdge + (int)segmentWidth, barTop + barHeight);
				segmentDrawables[i].draw(canvas);
				// Compound assignment to an int truncates, so each segment start is rounded down.
				leftEdge += segmentWidth;
			}

			// The punch animation runs only inside this block, so it needs segmentDrawables to be
			// non-null.
			if (punchAnimating)
			{
				punchDrawable.setBounds(punchStartX, barTop, punchCurrentX, barTop + barHeight);
				
				// Each frame widens the punch by punchStep up to punchEndX, and then the stamp
				// phase starts.
				if (punchCurrentX  < punchEndX)
				{
					invalidate();
					punchCurrentX = Math.min(punchCurrentX + punchStep, punchEndX);
				}
				else
				{
					if (frameIndex == 0)
					{
						// Computed once on the first stamp frame: the stamp moves from the bar end
						// at the top of the view toward the bar over stampFrames steps.
						stampStepX = (barEnd-punchCurrentX)/stampFrames;
						stampStepY = barTop/stampFrames;
					}
					
					// Runs for stampFrames + 1 frames, with frameIndex going from 0 to stampFrames
					// inclusive.
					if (frameIndex <= stampFrames)
					{
						int stepI = (int)(barEnd - (frameIndex*stampStepX));
						int stepJ = (int)(frameIndex*stampStepY);
						canvas.drawBitmap(stampBitmap, null, new Rect(stepI, stepJ, stepI + stampSize, stepJ + stampSize),paint);
						frameIndex++;
						invalidate();
					}
					else
					{
						// Draw final rect over punch hole
						int stepI = punchCurrentX - punchStep;
						int stepJ = barTop - 4;
						canvas.drawBitmap(stampBitmap, null, new Rect(stepI, stepJ, stepI + stampSize, stepJ + stampSize), paint);

						punchAnimating = false;
						if (animationListener != null)
						{
							animationListener.onAnimationFinished();
						}
					}
				}
				punchDrawable.draw(canvas);
			}
		}

		if (redeemAnimating)
		{
			int rightEdge = redeemStartX;
			int leftEdge2 = redeemX;
			// The bounds span from redeemX to redeemStartX.
			redeemDrawable.setBounds(leftEdge2, barTop, leftEdge2 + rightEdge - leftEdge2, barTop + barHeight);
			// The white cover grows left by redeemStep each frame until redeemX reaches
			// redeemEndX. A star then grows for 11 frames, with frameIndex going from 0 to 10.
			if (redeemX > redeemEndX)
			{
				invalidate();
				redeemX -= redeemStep;
				redeemDrawable.draw(canvas);
			}
			else
			{
				redeemDrawable.draw(canvas);
				if (frameIndex <= 10)
				{
					// The star's side grows from stampSize by stampSize*starScale per frame, and
					// difference centres it vertically on the bar.
					int scale = (int)(stampSize+stampSize*starScale*frameIndex);
					int difference = (scale-barHeight)/2;
					canvas.drawBitmap(starBitmap, null, new Rect(redeemX, barTop-difference, redeemX + scale,barTop-difference + scale), paint);
					frameIndex++;
					invalidate();
				}
				else
				{
					redeemAnimating = false;
					// Resetting frameIndex leaves it at 0 for the next animation.
					frameIndex = 0;
					if (animationListener != null)
					{
						animationListener.onAnimationFinished();
					}
				}
			}
		}
	}
}
