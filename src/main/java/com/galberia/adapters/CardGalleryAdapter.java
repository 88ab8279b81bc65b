package com.galberia.adapters;

import com.galberia.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galberia.app.GalberiaApplication;
import com.galberia.models.Card;
import com.galberia.models.CheckinDetails;
import com.galberia.views.PunchCardLayout;

import java.util.ArrayList;

/**
 * The card gallery adapter
 * 
 * The purpose of this class is to allow users to scroll
 * between the front end and back end of the card.
 * 
 */
public class CardGalleryAdapter extends BaseAdapter {

	// Required punches
	protected static int requiredPunches = 2;

	// The card is inset from the left and right by this quantity (in dp)
	protected static int paddingDp = 60;

	// The calculated padding
	protected int paddingPx;
	protected int cardWidth = 0;

	// The shared instances
	protected Context context;
	/**
	 * The card is read when the adapter is created, so requiredPunches below comes from the card
	 * current at that moment.
	 */
	protected Card card = GalberiaApplication.getAppliation().getCurrentCard();
	protected LayoutInflater inflater;

	// The checkin details
	protected ArrayList<ArrayList<CheckinDetails>> checkinDetails;

	// The listener for redemption / points additions
	protected CardActionListener listener;

	/**
	 * Interface definition for a callback to be invoked on redemption /
	 * addpoints event
	 */
	public interface CardActionListener {

		// Called when redeem is tapped
		public void onRedeemTapped();

		// Called when add points is tapped
		public void onPunchTapped();

		// To get the checkin count
		int getCheckinCount();
	}

	/**
	 * Creates a new instance of the card gallery adapter
	 * 
	 * @param callback
	 *            The listener for button actions
	 * @param context
	 *            The context
	 * @param checkinDetails
	 *            The checkin details
	 * @param cardWidth
	 *            The width of the visible card
	 */
	public CardGalleryAdapter(CardActionListener callback, Context context, ArrayList<ArrayList<CheckinDetails>> checkinDetails, int cardWidth) {
		super();
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.checkinDetails = checkinDetails;
		this.listener = callback;
		// requiredPunches is static, so the most recently built adapter sets it for every
		// instance.
		requiredPunches = card.getRequiredPunches();
		this.cardWidth = cardWidth;
		// Converted once per adapter. For example, if 60 dp converts to 180 px, a cardWidth of
		// 1080 gives pages 900 px wide.
		paddingPx = GalberiaApplication.getAppliation().getDeviceResourceHandler().scaleToDensity(paddingDp);
	}

	@Override
	public int getCount() {

		try {
			return checkinDetails.size();
		} catch (Exception e0) {
			if (!GalberiaApplication.getAppliation().isRelease())
				e0.printStackTrace();
			// A null list gives an empty gallery instead of an error.
			return 0;
		}
	}

	@Override
	public Object getItem(int i) {
		return getCheckinsAt(i);
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	/**
	 * Gets the checkins at the given position
	 * 
	 * @param position
	 *            The position
	 * @return An array containing the checkins in that page
	 */
	public ArrayList<CheckinDetails> getCheckinsAt(int position) {

		try {
			return checkinDetails.get(position);
		} catch (Exception e0) {
			if (!GalberiaApplication.getAppliation().isRelease())
				e0.printStackTrace();
			// Null is returned for a missing list or an index out of range.
			return null;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row is inflated on every call and convertView is never reused, so each page gets
		// its own PunchCardLayout.
		try {

			// Construct the view
			convertView = inflater.inflate(R.layout.item_gallery_card, null);
			PunchCardLayout punCardLayout = new PunchCardLayout(context);
			View punCardView = punCardLayout.bindCard(getCheckinsAt(position), convertView.findViewById(R.id.CardItem_v_Card));
			int width = cardWidth - paddingPx;
			RelativeLayout.LayoutParams punCardLayoutParams = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT);

			// Get the controls
			TextView btnPunch = (TextView) convertView.findViewById(R.id.CardItem_btn_GalberiaRedeem);
			TextView tvSwipeToRedeem = (TextView) convertView.findViewById(R.id.CardItem_tv_SwipeToRedeem);
			bindRedeemControls(position, tvSwipeToRedeem, btnPunch);

			// Pass on the layout params
			punCardView.setLayoutParams(punCardLayoutParams);
			// The row takes the same width as the card inside it, so every page in the gallery is
			// one card wide.
			convertView.setLayoutParams(new Gallery.LayoutParams(width, Gallery.LayoutParams.MATCH_PARENT));

		} catch (Exception e0) {
			if (!GalberiaApplication.getAppliation().isRelease())
				e0.printStackTrace();
		}

		// Finished
		return convertView;
	}

	/**
	 * Sets up the redeem and the punch button
	 * 
	 * @param position
	 *            The position
	 * @param tvSwipeToRedeem
	 *            The textview showing the number of free items to be redeemed
	 * @param btnPunch
	 *            The punch button
	 */
	protected void bindRedeemControls(int position, TextView tvSwipeToRedeem, TextView btnPunch) {

		// Get the number of free items to be redeemed
		int numItemsToRedeem = listener.getCheckinCount() / requiredPunches;
		// Integer division, so partial rewards are dropped. For example, 7 checkins with 3
		// required punches gives 2 items. requiredPunches must be non-zero.
		String message = context.getString(R.string.msg_FreeRedeemItems, "" + numItemsToRedeem, getItemsLabel(numItemsToRedeem));

		// Checkins view
		tvSwipeToRedeem.setText(message);
		// Page 0 is the punch page and every later page is a redeem page.
		if (position == 0) {

			// With no current user the button asks the user to log in but still calls
			// onPunchTapped, and the listener handles that case.
			if (GalberiaApplication.getAppliation().getCurrentUser() == null) {
				btnPunch.setText(context.getString(R.string.str_tap_to_login));
				tvSwipeToRedeem.setVisibility(View.INVISIBLE);
			} else {
				btnPunch.setText(context.getString(R.string.str_tap_to_punch));
				// The swipe hint only appears when there is a second page to swipe to.
				if (checkinDetails.size() > 1)
					tvSwipeToRedeem.setVisibility(View.VISIBLE);
				else
					tvSwipeToRedeem.setVisibility(View.INVISIBLE);
			}
			btnPunch.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					listener.onPunchTapped();
				}
			});
		} else {

			// Set controls
			tvSwipeToRedeem.setVisibility(View.INVISIBLE);
			btnPunch.setText(context.getString(R.string.str_tap_to_redeem));
			btnPunch.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					listener.onRedeemTapped();
				}
			});
		}
	}

	/**
	 * Gets the correct label for the given count
	 * 
	 * @param count
	 *            The count of items
	 * @return "item" or "items"
	 */
	protected String getItemsLabel(int count) {

		// Only counts above 1 take the plural label, so 0 and 1 both read as singular.
		return (count > 1 ? context.getString(R.string.str_items) : context.getString(R.string.str_item));
	}
}
