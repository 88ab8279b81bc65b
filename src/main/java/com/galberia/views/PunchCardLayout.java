/*
 * Builds a punch card from an inflated card layout, putting one image per hole into two rows.
 * createCard inflates the layout and hands it to bindCard. bindCard stores the card, adds a hole
 * with a status-specific image and a tap popup for each check-in, then pads with plain holes up to
 * the current card's required count. The current card also sets how many holes go in the first
 * row. The disclaimer text is applied last, and it reads the card view that bindCard just stored.
 */
package com.galberia.views;

import com.galberia.R;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galberia.app.GalberiaApplication;
import com.galberia.models.CheckinDetails;
import com.galberia.quickaction.CheckinItem;
import com.galberia.quickaction.QuickActionPopup;

import java.util.ArrayList;

/**
 * Layout that builds a card view whose holes are shown using PunchHoleView.
 */
public class PunchCardLayout extends RelativeLayout {
	private LinearLayout firstRow;
	private LinearLayout secondRow;
	
	protected LinearLayout container;
	protected LayoutInflater inflater;
	
	protected View cardView;
	private int holePadding;
	private RelativeLayout.LayoutParams containerParams;
	private Context context;
	protected GalberiaApplication app;
	private float density;
	

	public PunchCardLayout(Context p_context) {
		this(p_context, null);
	}

	public PunchCardLayout(Context p_context, AttributeSet attrs) {
		super(p_context, attrs);
		
		cardView = null;
		context = null;
		holePadding = -1;
		containerParams = null;
		container = null;
		inflater = null;

		this.context = p_context;
		// The context field must be set before this line. The application must be a
		// GalberiaApplication, or the cast throws.
		app = (GalberiaApplication) context.getApplicationContext();

		container = new LinearLayout(context);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		density = context.getResources().getDisplayMetrics().density;
		
		// Wrap-content parameters with a 10 pixel right margin, in raw pixels and not scaled by
		// density.
		containerParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		containerParams.setMargins(0, 0, 10, 0);
		container.setLayoutParams(containerParams);
	}

    /**
     * Needs cardView set by bindCard first. The text view is left unchanged when the disclaimer is
     * null, empty or the literal string "null"; otherwise its text is set and the font is loaded
     * from assets on every call.
     */
    public void updateMinCheckinText() {
        TextView minCheckinView = (TextView)cardView.findViewById(R.id.textview_min_checkin_amount);
        if(minCheckinView != null) {
            String declaimer = GalberiaApplication.getAppliation().getCurrentCard().getDeclaimer();

            if(declaimer == null || declaimer.length() == 0 || declaimer.equals("null")) {
                return;
            }

            minCheckinView.setText(declaimer);
            minCheckinView.setTypeface(Typeface.createFromAsset(
                    context.getAssets(), "fonts/application_font.ttf")
            );
        }
    }
	/*
	 * Inflates a new card view and binds the given check-ins to it.
	 */
	public View createCard(ArrayList<CheckinDetails> p_checkins) {
		// With attachToRoot false, the container only supplies layout parameters, and the returned
		// view has no parent yet.
		View card = inflater.inflate(R.layout.view_card, container, false);
		return bindCard(p_checkins, card);
	}
	/**
	 * Holes are numbered from 0, and the number becomes their view id. Example: with 5 punches on
	 * the first row, 10 required and 3 check-ins, holes 0 to 2 show check-in images and open
	 * popups. Holes 3 and 4 are plain filled holes in the first row, and holes 5 to 9 are plain
	 * filled holes in the second row.
	 */
	public View bindCard(ArrayList<CheckinDetails> p_checkins, View card) {
		cardView = card;

        int i = 0;
        int lastIndex = (p_checkins != null) ? p_checkins.size() : 0;

		/**
		 * Find the two rows of punch holes in the UI
		 */
		firstRow = (LinearLayout)card.findViewById(R.id.Card_ll_GalberiaFirstRow);
		secondRow = (LinearLayout)card.findViewById(R.id.Card_ll_lGalberiaSecondRow);

        // Multiplying by zero makes this 0 for any density.
        holePadding = (int) Math.round(0 * density);
		/**
		 * Add PunchHoleView components iteratively to the layout and also attach an onClickListener
		 * for each Punch hole view
		 */
        for (i = 0; i < lastIndex; i++) {
            int drawableId;
            // Referral and gift check-ins get their own images; any other status uses the
            // empty-hole image.
            if (p_checkins.get(i).getChekinStatus() == CheckinDetails.CheckinStatus.REFERRAL) {
            	drawableId = R.drawable.card_hole_referral;
            }
            else if (p_checkins.get(i).getChekinStatus() == CheckinDetails.CheckinStatus.GIFT) {
            	drawableId = R.drawable.card_hole_gift;
            }
            else {
                drawableId = R.drawable.card_hole_empty;
            }

            if (i < GalberiaApplication.getAppliation().getCurrentCard().getPunchesOnFirstRow()) {
            	PunchHoleView punchHole = new PunchHoleView(context, 0.25f, i, drawableId, holePadding);
            	
            	punchHole = attachClickListener(i, punchHole, p_checkins.get(i));
				
                firstRow.addView(punchHole);
            } else {
            	PunchHoleView punchHole = new PunchHoleView(context, 0.25f, i, drawableId, holePadding);
                PunchHoleView holeView = attachClickListener(i, punchHole, p_checkins.get(i));
                secondRow.addView(holeView);
            }
		}
		
		// The first loop leaves i at the check-in count, so this loop carries on numbering from
		// there. If the check-ins already reach the required count, it adds nothing.
		lastIndex = GalberiaApplication.getAppliation().getCurrentCard().getRequiredPunches();

        for(; i < lastIndex; i++){
            if(i < GalberiaApplication.getAppliation().getCurrentCard().getPunchesOnFirstRow()) {
                firstRow.addView(new PunchHoleView(context, 0.25f, i, R.drawable.card_hole_filled, holePadding));
            } else {
                secondRow.addView(new PunchHoleView(context, 0.25f, i, R.drawable.card_hole_filled, holePadding));
            }
        }

        updateMinCheckinText();

		return card;
	}

	/**
	 * Each hole gets its own popup holding one item for its check-in, shown anchored to the tapped
	 * hole. If building it throws, the method returns null instead of the hole and prints the
	 * stack trace only outside release builds.
	 */
	private PunchHoleView attachClickListener(int index, PunchHoleView punchHole, CheckinDetails checkIn) {
		try
		{
			final QuickActionPopup popup = new QuickActionPopup(context);
	        CheckinItem item = new CheckinItem(index, checkIn);
	        popup.addItem(item);
	        punchHole.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                popup.show(v);
	            }
	        });
		}
		catch(Exception e)
		{
			if (!GalberiaApplication.getAppliation().isRelease())
			{
				e.printStackTrace();
			}
			punchHole = null;
		}
    	return punchHole;
	}

}
