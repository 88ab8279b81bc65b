/*
 * Shows a mixed list of news notifications and reward offers, choosing the row type for each item
 * by isNews. getView inflates a new item_news_offers_v2 row every time, wraps it in a
 * NewsOffersViewHolder, and then processNews or processOffersList fills it. News rows hide the
 * offer title, description and arrow and pick an icon by Kind. Offer rows colour a strip, the
 * title and the date by expiry and load a thumbnail through Universal Image Loader. Read badges
 * appear only when the doShowBadges resource is true, and binding an unread news item marks it
 * read.
 */
package com.galberia.adapters;

import com.galberia.R;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galberia.app.GalberiaApplication;
import com.galberia.models.UserNotification;
import com.galberia.models.UserNotificationV2;
import com.galberia.models.UserNotificationV2.Kind;
import com.galberia.models.UserReward;
import com.galberia.models.UserReward.Expiry;
import com.galberia.auth.DateHelper;

import java.util.ArrayList;

public class NewsOffersAdapter extends BaseAdapter
{
	protected ArrayList<UserNotificationV2> arrUserOffersNotification;
	protected Context context;
	protected LayoutInflater mInflater;
	protected com.nostra13.universalimageloader.core.ImageLoader imageLoader;
	/**
	 * Used for offer thumbnails: cached in memory and on disk, with icon_default shown while
	 * loading and for an empty URI.
	 */
	protected com.nostra13.universalimageloader.core.DisplayImageOptions options;
	/**
	 * Only delays a load by 1500 ms; processNews uses it to swap an unread badge for the read one
	 * after the row has appeared.
	 */
	protected com.nostra13.universalimageloader.core.DisplayImageOptions optionsDelayedLoader;
	protected DateHelper dateUtility = null;
	/**
	 * Read once, in the constructor, from the doShowBadges boolean resource.
	 */
	private boolean doShowBadges = false;
	
	public NewsOffersAdapter(ArrayList<UserNotificationV2> arrUserOffersNotification, Context context)
	{
		super();
		this.arrUserOffersNotification = arrUserOffersNotification;
		this.mInflater = LayoutInflater.from(context);
		this.imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
		this.options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
								.cacheInMemory(true)
								.showImageOnLoading(R.drawable.icon_default)
								.showImageForEmptyUri(R.drawable.icon_default)
								.cacheOnDisk(true)
								.build();
		this.optionsDelayedLoader = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
										.delayBeforeLoading(1500)
										.build();
		this.context = context;
		this.doShowBadges = context.getResources().getBoolean(R.bool.doShowBadges);
		this.dateUtility = new DateHelper(context);
	}
	
	public ArrayList<UserNotificationV2> getItemList()
	{
		// Returns the live list, not a copy; changes made to it show only after
		// notifyDataSetChanged.
		return arrUserOffersNotification;
	}
	
	/**
	 * Removes item from list and calls notifyDataSetChanged. If position out of range returns null
	 * @param position
	 * @return
	 */
	public UserNotificationV2 removeItemFromList(int position)
	{
		UserNotificationV2 removedItem = null;
		try
		{
			// The item is fetched before removal so it can be returned; an out-of-range position
			// throws here, which leaves the list unchanged and returns null.
			removedItem = arrUserOffersNotification.get(position);
			arrUserOffersNotification.remove(position);
			notifyDataSetChanged();
		}
		catch (Exception e)
		{
			if(!(GalberiaApplication.getAppliation()).isRelease())
				e.printStackTrace();
		}
		return removedItem;
	}
	
	public void addItemFromList(int position, UserNotificationV2 userNotificationV2)
	{
		try
		{
			// Valid positions are 0..size inclusive; any other position throws, the exception is
			// caught, and nothing is added or refreshed.
			arrUserOffersNotification.add(position, userNotificationV2);
			notifyDataSetChanged();
		}
		catch (Exception e)
		{
			if(!(GalberiaApplication.getAppliation()).isRelease())
				e.printStackTrace();
		}
		
	}
	
	@Override
	public int getCount()
	{
		try
		{
			return arrUserOffersNotification.size();
		}
		catch (Exception e)
		{
			if(!(GalberiaApplication.getAppliation()).isRelease())
				e.printStackTrace();
		}
		return 0;
	}

	@Override
	public UserNotificationV2 getItem(int position)
	{
		try
		{
			return arrUserOffersNotification.get(position);
		}
		catch (Exception e)
		{
			if(!(GalberiaApplication.getAppliation()).isRelease())
				e.printStackTrace();
		}
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	/**
	 * View for all list items, a new row is inflated every time
	 */
	@Override
	public View getView (int position, View convertView, ViewGroup parent)
	{
		try
		{
			// Never uses convertView, so every row gets fresh views and no state from another item
			// can carry over.
			convertView = mInflater.inflate(R.layout.item_news_offers_v2, null);
			NewsOffersViewHolder holder = new NewsOffersViewHolder(convertView);
			// If getItem returns null, the resulting exception is caught and the inflated but
			// unfilled row is still returned.
			if(getItem(position).isNews())
			{
				processNews(holder, getItem(position).getNotifications(), position);
			}
			else
			{
				processOffersList(holder, getItem(position).getOffers());
			}
		}
		catch (Exception e)
		{
			if(!(GalberiaApplication.getAppliation()).isRelease())
				e.printStackTrace();
		}
		return (convertView);
	}
	
	
	protected void processOffersList(NewsOffersViewHolder holder, UserReward offerRecord)
	{
		holder.newsView.setVisibility(View.GONE);		
		holder.arrowView.setVisibility(View.VISIBLE);
		// The overlay image is optional in the layout, so it is null-checked before use.
		if(holder.overlayImageView != null)
			holder.overlayImageView.setVisibility(View.VISIBLE);
	
		holder.titleView.setText(offerRecord.getName());
		holder.descriptionView.setText(offerRecord.getDescription());

		// Default colour for the strip and title, kept for a null or unlisted expiry marker.
		int color = R.color.NewsV2_offers_olderthanweek;
		boolean applyToDescription = false;

		// Compared by identity against the Expiry constants. TODAY maps to the today colour,
		// TOMORROW and THIS_WEEK to the this-week colour, and OLDER_THAN_WEEK to the older colour,
		// and these four also colour the date. EMPTY, any other value and null keep the older
		// colour without colouring the date.
		AdapterMarker marker = offerRecord.getOfferExpiry();

		if(marker != null)
		{
			if(marker == Expiry.TODAY)
			{
				color = R.color.NewsV2_offers_today;
				applyToDescription = true;
			}
			else if(marker == Expiry.TOMORROW)
			{
				color = R.color.NewsV2_offers_thisweek;
				applyToDescription = true;
			}
			else if(marker == Expiry.THIS_WEEK)
			{
				color = R.color.NewsV2_offers_thisweek;
				applyToDescription = true;
			}
			else if(marker == Expiry.OLDER_THAN_WEEK)
			{
				color = R.color.NewsV2_offers_olderthanweek;
				applyToDescription = true;
			}
			else if(marker == Expiry.EMPTY)
			{
				color = R.color.NewsV2_offers_olderthanweek;
				applyToDescription = false;
			}
			else
			{
				color = R.color.NewsV2_offers_olderthanweek;
				applyToDescription = false;
			}
		}
		else
		{
			color = R.color.NewsV2_offers_olderthanweek;
			applyToDescription = false;
		}
		
		// isOffer is always true here, so the badge reflects only whether the offer has a read
		// time.
		setBadge(holder.statusView, true, offerRecord);	
		String strTime = "";
		// A null or empty expiry date leaves the date view blank.
		if(!TextUtils.isEmpty(offerRecord.getExpiryDate() ))
			strTime = offerRecord.getExpiryDate() ;
		setColor(holder, color, applyToDescription);
		holder.dateTimeView.setText(strTime);	
		
		String strImageUrl = "";
		
		// An empty thumbnail is passed on as an empty URI, which the options map to icon_default.
		if(!TextUtils.isEmpty(offerRecord.getThumbnail() ))
			strImageUrl = offerRecord.getThumbnail() ;
		imageLoader.displayImage(strImageUrl, holder.imageView, options);
	}
	
	protected void setBadge(ImageView badgeView, boolean isOffer, UserReward offerRecord)
	{
		if (doShowBadges)
		{
			// An offer with a null read time shows the unread badge; everything else shows the
			// read badge.
			if (isOffer && offerRecord.getReadAt() == null)
				badgeView.setImageResource(R.drawable.notification_unread);
			else
				badgeView.setImageResource(R.drawable.notification_read);
		}
		else
		{
			// With badges off, the view is hidden instead of being given an image.
			badgeView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Set color of either the background strip and title, or those and the date, if applicable
	 * @param holder
	 * @param iColor
	 * @param applyToDescription whether the date text is colored too
	 */
	protected void setColor(NewsOffersViewHolder holder, int iColor, boolean applyToDescription)
	{
		
		// iColor is a colour resource id: the strip takes it as a background resource, while the
		// text colour needs the resolved colour value.
		holder.coloredView.setBackgroundResource(iColor);
		holder.titleView.setTextColor(context.getResources().getColor(iColor));
		if(applyToDescription)
		{
			holder.dateTimeView.setTextColor(context.getResources().getColor(iColor));
		}
	}
	
	
	
	protected void processNews(NewsOffersViewHolder holder, UserNotification notificationRecord, int position)
	{	
		// SYSTEM, CAMPAIGN and NEWS each have their own icon, and any other kind falls back to the
		// news icon.
		if(this.getItem(position).getKind() == Kind.SYSTEM)
		{
			holder.imageView.setImageResource(R.drawable.icon_system_notification);
		}
		else if(this.getItem(position).getKind() == Kind.CAMPAIGN)
		{
			holder.imageView.setImageResource(R.drawable.icon_campaign);
		}
		else if(this.getItem(position).getKind() == Kind.NEWS)
		{
			holder.imageView.setImageResource(R.drawable.icon_news);
		}
		else
		{
			holder.imageView.setImageResource(R.drawable.icon_news);
		}

		holder.coloredView.setBackgroundResource(R.color.news_colored_view_bg);
		holder.titleView.setVisibility(View.GONE);
		holder.descriptionView.setVisibility(View.GONE);
		holder.arrowView.setVisibility(View.GONE);
		holder.newsView.setText(notificationRecord.getMessage());
		if(holder.overlayImageView != null)
			holder.overlayImageView.setVisibility(View.GONE);
		
		try
		{
			// If reformatDate throws, the error is caught on its own, so the badge below is still
			// set and the date view keeps its layout text.
			holder.dateTimeView.setText(dateUtility.reformatDate(context, notificationRecord.getCreatedAt(), context.getResources().getString(R.string.date_UserNotificationFormat)));
		}
		catch (Exception e)
		{
			if(!(GalberiaApplication.getAppliation()).isRelease())
				e.printStackTrace();
		}
		if(doShowBadges)
		{
			if(notificationRecord.getReadAt() == null)
			{
				holder.statusView.setImageResource(R.drawable.notification_unread);
				imageLoader.displayImage("drawable://" + R.drawable.notification_read, holder.statusView, optionsDelayedLoader);
				notificationRecord.setReadAt("");
			}
			else
			{
				holder.statusView.setImageResource(R.drawable.notification_read);
			}
		}
		else
		{
			holder.statusView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Holds the row's views; overlayImageView stays null when the layout has no overlay view.
	 */
	protected class NewsOffersViewHolder
	{
		public View coloredView;
		public View arrowView;
		public ImageView imageView;
		public ImageView overlayImageView;
		public ImageView statusView;
		public TextView titleView;
		public TextView descriptionView;
		public TextView newsView; 
		public TextView dateTimeView;
		
		/**
		 * Locates and assigns views inside the row, the overlay image is optional
		 * @param rowView
		 */
		public NewsOffersViewHolder(View rowView)
		{
			coloredView = rowView.findViewById(R.id.item_notification_coloredView);		
			arrowView = rowView.findViewById(R.id.item_notification_arrow);						
			titleView = (TextView)rowView.findViewById(R.id.item_notification_offer_title);
			descriptionView = (TextView)rowView.findViewById(R.id.item_notification_offer_desc);
			newsView = (TextView)rowView.findViewById(R.id.item_notification_news);
			dateTimeView = (TextView)rowView.findViewById(R.id.item_notification_tv_date_time);
			imageView =  (ImageView)rowView.findViewById(R.id.item_notification_image);
			statusView = (ImageView)rowView.findViewById(R.id.item_notification_status);
			if(rowView.findViewById(R.id.item_notification_image_overlay) != null)
				overlayImageView =  (ImageView)rowView.findViewById(R.id.item_notification_image_overlay);
			
			// Stored as the row's tag, though getView here never reads it back because rows are
			// not recycled.
			rowView.setTag(this);
		}
	}
}
