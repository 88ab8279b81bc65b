/*
 * Binds a mixed list of news notifications and reward offers into rows built from
 * item_news_offers_v2, filling each row as news or as an offer. News rows get a message, a date,
 * an optional read badge and an Edit/Done toggle; the toggle's state lives in isNewsEditing and is
 * passed to the hosting CustomNewsActivity. Offer rows get a title, description, thumbnail and an
 * expiry label. The label's wording and colour come from the end date's status, optionally refined
 * by a calendar-day comparison. The inflater, image loader, date utility and item list used here
 * come from the base class.
 */
package com.galberia.toojays.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.galberia.adapters.NewsOffersAdapter;
import com.galberia.models.UserNotification;
import com.galberia.models.UserNotificationV2;
import com.galberia.models.UserReward;
import com.galberia.toojays.CustomNewsActivity;
import com.galberia.toojays.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CustomAdapterNewsOffersV2List extends NewsOffersAdapter {

	Context mcontext;
	/**
	 * When false, read/unread icons are hidden on both news and offer rows. It is read from a
	 * boolean resource in the constructor.
	 */
	private boolean doShowBadges = false;
	/**
	 * Shared by all news rows. Each bind copies it into the edit button's tag and label, so every
	 * news row shows the same Edit/Done state.
	 */
	private boolean isNewsEditing = false;
	
	public CustomAdapterNewsOffersV2List(ArrayList<UserNotificationV2> userNotificationsList, Context context) {
		super(userNotificationsList, context);
		mcontext = context;
		doShowBadges = mcontext.getResources().getBoolean(R.bool.doShowBadges);
		// Offer thumbnails use these options: cached in memory and on disk, with the launcher icon
		// shown while loading or when the URL is empty.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.showImageOnLoading(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.cacheOnDisk(true)
				.build();
	}
	
	/**
	 * Looks up every row view once. The overlay image is optional and stays null when the layout
	 * lacks it, so callers null-check it.
	 */
	protected class ViewHolder {
		public ImageView imageItem, recordStatus;
		public RelativeLayout item_notification_body, headerLayout;
		public TextView newsDesc, dateTime, offerTitle, offerDesc, NewsV2_edit;
		public ImageView imageNotificationOverlay;
		public View coloredView, arrow, view_sep;
		TextView itemNotificationOfferHeader;
		public ViewHolder(View view) {
			coloredView = view.findViewById(R.id.item_notification_coloredView);
			arrow = view.findViewById(R.id.item_notification_arrow);
			view_sep = view.findViewById(R.id.view_sep);
			NewsV2_edit = (TextView)view.findViewById(R.id.NewsV2_edit);
			itemNotificationOfferHeader = (TextView)view.findViewById(R.id.item_notification_offer_header);
			headerLayout = (RelativeLayout)view.findViewById(R.id.header_layout);
			offerTitle = (TextView)view.findViewById(R.id.item_notification_offer_title);
			offerDesc = (TextView)view.findViewById(R.id.item_notification_offer_desc);
			newsDesc = (TextView)view.findViewById(R.id.item_notification_news);
			dateTime = (TextView)view.findViewById(R.id.item_notification_tv_date_time);
			item_notification_body = (RelativeLayout)view.findViewById(R.id.item_notification_body);
			imageItem = (ImageView)view.findViewById(R.id.item_notification_image);
			recordStatus = (ImageView)view.findViewById(R.id.item_notification_status);
			if(view.findViewById(R.id.item_notification_image_overlay) != null){
				imageNotificationOverlay = (ImageView)view.findViewById(R.id.item_notification_image_overlay);
			}
			view.setTag(this);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		// Any exception while binding is printed and swallowed, and the row is returned as far as
		// it was filled.
		try {
			final ViewHolder viewHolder;
				// A new row and holder are built on every call, so no state carries over from a
				// previous row.
				convertView = mInflater.inflate(R.layout.item_news_offers_v2, null);
				viewHolder = new ViewHolder(convertView);
			
			// isNews picks the branch: news rows read getNotifications(), offer rows read
			// getOffers().
			if (getItem(position).isNews()) {
				processNews(viewHolder, getItem(position).getNotifications(), position);
			} else {
				processOffers(viewHolder, getItem(position).getOffers());
			}
		} catch (Exception e) {
			e.printStackTrace();			
		}
		return convertView;
	}

	protected void processNews(final ViewHolder viewHolder, UserNotification notification, final int position) {
		viewHolder.imageItem.setVisibility(View.GONE);
		viewHolder.recordStatus.setVisibility(View.GONE);
		viewHolder.itemNotificationOfferHeader.setText(context.getString(R.string.news));
		viewHolder.coloredView.setVisibility(View.GONE);
		
		
		viewHolder.arrow.setVisibility(View.GONE);
		// The arrow is shown only for news that carries a survey id.
		if(getItem(position).getNotifications().getUser_survey_id()!=null){
			viewHolder.arrow.setVisibility(View.VISIBLE);
		}else{
			viewHolder.arrow.setVisibility(View.GONE);
		}
		viewHolder.coloredView.setBackgroundResource(R.color.news_colored_view_bg);
		viewHolder.offerTitle.setVisibility(View.GONE);
		viewHolder.offerDesc.setVisibility(View.GONE);
		viewHolder.newsDesc.setText(notification.getMessage());
		
		if(viewHolder.imageNotificationOverlay != null){
			viewHolder.imageNotificationOverlay.setVisibility(View.GONE);
		}
			
		// If the date cannot be reformatted, the date text is left unset rather than the whole row
		// failing.
		try {
			viewHolder.dateTime.setText(dateUtility.reformatDate(context, notification.getCreatedAt(),
					context.getResources().getString(R.string.date_UserNotificationFormat)));
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (doShowBadges) {
			// An unread item (readAt null) gets the unread icon, then readAt is set in memory so
			// later binds of the same object show it as read.
			if (notification.getReadAt() == null) {
				viewHolder.recordStatus.setImageResource(R.drawable.notification_unread);
				imageLoader.displayImage("drawable://2131231090", viewHolder.recordStatus, optionsDelayedLoader);
				notification.setReadAt("");
			} else {
				viewHolder.recordStatus.setImageResource(R.drawable.notification_read);
			}
		} else {
			viewHolder.recordStatus.setVisibility(View.GONE);
		}
		
		viewHolder.view_sep.setVisibility(View.VISIBLE);
		
		// The header with the edit toggle shows only on the news row whose id matches the item at
		// the index equal to the offer count. With 3 offers that is position 3, which is the first
		// news row when offers come first.
		if(getItem(getSizeOfOffers()).getNotifications().getId().equals(notification.getId())){
			viewHolder.headerLayout.setVisibility(View.VISIBLE);
		}else{
			viewHolder.headerLayout.setVisibility(View.GONE);
		}

		// The tag mirrors the adapter's edit state: null or false means not editing. Each click flips it,
		// updates the label and tells the activity.
		viewHolder.NewsV2_edit.setTag(isNewsEditing);
		viewHolder.NewsV2_edit.setText(isNewsEditing ? R.string.str_news_done : R.string.str_news_edit);
		viewHolder.NewsV2_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The refresh redraws rows on a later layout pass, after this handler has updated
				// isNewsEditing, so every news row picks up the new label.
				CustomAdapterNewsOffersV2List.this.notifyDataSetChanged();
				if (viewHolder.NewsV2_edit.getTag() != null && (Boolean)viewHolder.NewsV2_edit.getTag()) {
					viewHolder.NewsV2_edit.setTag(false);
					isNewsEditing = false;
					enableNewsDeletion(false);
					viewHolder.NewsV2_edit.setText(R.string.str_news_edit);
				}
				else{
					viewHolder.NewsV2_edit.setTag(true);
					isNewsEditing = true;
					enableNewsDeletion(true);
					viewHolder.NewsV2_edit.setText(R.string.str_news_done);
				}
			}
		});
	}

	/**
	 * Counts the non-news entries in the full list; returns 0 for an empty list or one holding
	 * only news.
	 */
	private int getSizeOfOffers() {
		int offerCount = 0;
		for(int i = 0; i < arrUserOffersNotification.size(); i++){
			if(!arrUserOffersNotification.get(i).isNews()){
				offerCount++;
			}
		}
		return offerCount;
	}

	/**
	 * The adapter's context must be a CustomNewsActivity; any other context makes this cast throw.
	 */
	private void enableNewsDeletion(boolean enableDeletion) {
		((CustomNewsActivity)mcontext).enableDeletion(enableDeletion);
	}

	protected void processOffers(ViewHolder viewHolder, UserReward userReward) {
		viewHolder.headerLayout.setVisibility(View.GONE);
		viewHolder.newsDesc.setVisibility(View.GONE);
		viewHolder.arrow.setVisibility(View.VISIBLE);
		if(viewHolder.imageNotificationOverlay != null){
			viewHolder.imageNotificationOverlay.setVisibility(View.VISIBLE);
		}
		
		viewHolder.offerTitle.setText(userReward.getName());
		viewHolder.offerDesc.setText(userReward.getDescription());

		// Starts empty, so an offer with no end date shows no expiry text unless a status branch
		// below sets one.
		String str_offer_expiry = "";
		boolean shouldTint = true;
		// tintColor is the colour finally applied. olderOffersColor holds the colour chosen by the
		// date status and is copied into tintColor unless the day-level check below overrides it.
		int tintColor = R.color.NewsV2_offers_thisweek, olderOffersColor = R.color.NewsV2_offers_olderthanweek;
		if(userReward.getEndDateTZ()!=null) {
			str_offer_expiry = dateUtility.convertToLocalDate(context, userReward.getEndDateTZ(),
					context.getString(R.string.date_NewsAndoffersExpiryTimeFormat));
		}
		// PASSED shows expired text in grey with a read badge. TODAY and WITHIN_24HR use the today
		// colour, WITHIN_WEEK uses the this-week colour, and FAR keeps the older-than-week colour.
		switch (dateUtility.getDateStatus(context, userReward.getEndDateTZ())) {
			case PASSED:
				str_offer_expiry = context.getString(R.string.str_expired);
				setBadge(viewHolder.recordStatus, false, userReward);
				olderOffersColor  = R.color.NewsV2_text_grey;
				break;
			case TODAY:
				str_offer_expiry = context.getString(R.string.str_expires) + context.getString(R.string.str_Today);
				setBadge(viewHolder.recordStatus, true, userReward);
				olderOffersColor  = R.color.NewsV2_offers_today;
				break;
			case WITHIN_24HR:
				str_offer_expiry = context.getString(R.string.str_expires) + str_offer_expiry;
				setBadge(viewHolder.recordStatus, true, userReward);
				olderOffersColor  = R.color.NewsV2_offers_today;
				break;
			case WITHIN_WEEK:
				str_offer_expiry = context.getString(R.string.str_expires) + str_offer_expiry;
				setBadge(viewHolder.recordStatus, true, userReward);
				olderOffersColor  = R.color.NewsV2_offers_thisweek;
				break;
			case FAR:
				str_offer_expiry = context.getString(R.string.str_expires) + str_offer_expiry;
				setBadge(viewHolder.recordStatus, true, userReward);
				break;
			default:
				// For any other status, tinting is turned off so the date text keeps its current
				// colour.
				setBadge(viewHolder.recordStatus, true, userReward);
				shouldTint = false;
		}

		// With the business-timezone option on, the end date is compared with today by calendar
		// day only, and the result overrides the label for today and tomorrow.
		if(context.getResources().getBoolean(R.bool.enableBusinesTimezoneForOfferExpiry) && userReward.getEndDateTZ()!=null && !userReward.getEndDateTZ().isEmpty()) {
			SimpleDateFormat sfd = new SimpleDateFormat(dateUtility.detectDateFormat(userReward.getEndDateTZ()));
			Date date1 = null;
			try {
				date1 = sfd.parse(userReward.getEndDateTZ());
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// Formatting both dates as day-month-year and parsing them back drops the time of day,
			// so diff is a whole number of days in milliseconds.
			sfd = new SimpleDateFormat("dd-MM-yyyy");
			String selecteddate = sfd.format(date1);

			String todaydate = sfd.format(new Date());

			long diff;
			try {
				diff = sfd.parse(selecteddate).getTime() - sfd.parse(todaydate).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
				diff = 0;
			}

			// Example: an end date one calendar day after today gives diff = 86,400,000 ms, so hrs
			// = 24. The same day gives 0.
			long hrs = diff / (60 * 60 * 1000);

			// For tomorrow (hrs 24 to 47) only the label changes; tintColor keeps its starting
			// this-week value rather than the status colour.
			if (hrs >= 24 && hrs < 48) {
				str_offer_expiry = context.getString(R.string.str_expires) + context.getString(R.string.str_Tomorrow);


			} else if (hrs >= 0 && hrs < 24) {
				str_offer_expiry = context.getString(R.string.str_expires) + context.getString(R.string.str_Today);
				tintColor = R.color.NewsV2_offers_today;
			} else {
				// For fewer than 0 hours, or 48 or more, the colour picked by the switch bucket is
				// used.
				tintColor = olderOffersColor;
			}
		}
		else {
			tintColor = olderOffersColor;
		}

		// Colours the bar and the title; the date text is coloured only when shouldTint is true.
		setColor(viewHolder, tintColor, shouldTint);
		viewHolder.dateTime.setText(str_offer_expiry);
		
		imageLoader.displayImage(userReward.getThumbnail(), viewHolder.imageItem, options);
	}

	@Override
	protected void setBadge(ImageView view, boolean isfuture, UserReward userReward) {
		if (doShowBadges) {
			if (isfuture && userReward.getReadAt() == null) {
				view.setImageResource(R.drawable.notification_unread);
			} else {
				view.setImageResource(R.drawable.notification_read);
			}
		} else {
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * The colour id is used directly as the bar's background resource and resolved through the
	 * context's resources for the text colours.
	 */
	protected void setColor(ViewHolder viewHolder, int colorId, boolean notPassed) {
		viewHolder.coloredView.setBackgroundResource(colorId);
		viewHolder.offerTitle.setTextColor(context.getResources().getColor(colorId));
		if (notPassed) {
			viewHolder.dateTime.setTextColor(context.getResources().getColor(colorId));
		}
	}
}
