/*
 * Shows one reward offer: its title, description, image, an optional start date, and expiry text
 * coloured by the reward's expiry category, plus a Redeem button. onCreateView works in a fixed
 * order: read the serialized UserReward, build image options, bind views, load the image, fill in
 * the text, then compute the date state and apply it. Tapping Redeem checks the network, asks for
 * confirmation, and on OK passes the reward to the host activity. The host is reached through
 * RedemptionCallback, which onAttach casts from the context.
 */
package com.galberia.fragments;

import com.galberia.R;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.galberia.adapters.AdapterMarker;
import com.galberia.app.GalberiaApplication;
import com.galberia.auth.AlertBanner;
import com.galberia.auth.AppHelper;
import com.galberia.auth.DateHelper;
import com.galberia.models.UserReward;
import com.galberia.util.DialogHelper;

public class OfferDetailFragment extends Fragment implements View.OnClickListener  {

	/**
	 * Used by newInstance to store the reward and by onCreateView to read it back.
	 */
	private static final String DESCRIBABLE_KEY = "userReward_key";
	
	protected TextView txtOffersTitle;
	protected TextView txtOffersDesc;
	protected TextView txtOffersDateTime;
	protected TextView txtOffersStartDateTime;
	
	protected UserReward userReward;
	/**
	 * Stays false unless the reward has a start date that the date helper reports as in the
	 * future.
	 */
	protected boolean isFutureDate;
	protected ImageView offersImage;
	protected View offerImageContainer;
	/**
	 * Colour resource id chosen by performOfferExpireCalculation and applied by
	 * setDateTimeTextColor.
	 */
	protected int resId;
	protected String strDate;
	
	//Redemption
	protected RedemptionCallback iNewsDetailOfferV2Fragment = null;
	protected  View buttonRedeem;
	
	//dialogs
	protected DialogHelper mDialog;
	
	//image loading
	protected ImageLoader imageLoader;
	protected DisplayImageOptions options;
	protected String imageUrl;
	protected DateHelper dateUtility = null;
	protected Activity context = null;
	protected View view;
	
	/**
	 * The reward goes into the arguments bundle, which the framework restores when it re-creates
	 * the fragment, so onCreateView can always read it.
	 */
	public static OfferDetailFragment newInstance(UserReward offer) {
		OfferDetailFragment fragment = new OfferDetailFragment();
		Bundle args = new Bundle();
		args.putSerializable(DESCRIBABLE_KEY, offer);
		fragment.setArguments(args);
		return fragment;
	}

	//public constructor
	public OfferDetailFragment() {
		// Starts empty so the date view shows blank text when the reward has no expiry date.
		strDate = "";
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_news_offers_v2_detail, container, false);
		context = getActivity();
		dateUtility = new DateHelper(context);
		
		
		//get arguments
		userReward = (UserReward)(getArguments())
		                 .getSerializable(DESCRIBABLE_KEY);
		
		 // image download
        imageLoader = ImageLoader.getInstance();
        // Must run before setOfferImage, which passes these options to every displayImage call.
        setImageLoaderOptions();
        
		// Fills the view fields that every later step uses, so it must come before the text, image
		// and date work.
		setupView();
		setOfferImage();
		
		// Update view
        txtOffersTitle.setText(userReward.getName());
        txtOffersDesc.setText(userReward.getDescription());
        
        //set/update date time color
        performOfferExpireCalculation();
        // Uses the strDate and resId that performOfferExpireCalculation just set.
        setDateTimeTextColor(strDate, resId);
        buttonRedeem.setOnClickListener(this);
        return view;
	}
	
	protected void setupView(){
		buttonRedeem= view.findViewById(R.id.fragment_newsdetailv2_btnRedeem);
		offersImage = (ImageView) view.findViewById(R.id.fragment_newsdetailv2_pic);
		txtOffersTitle = (TextView) view.findViewById(R.id.fragment_newsdetailv2_title);
		txtOffersDesc = (TextView) view.findViewById(R.id.fragment_newsdetailv2_desc);
		txtOffersDateTime = (TextView) view.findViewById(R.id.fragment_newsdetailv2_date);
	}
	
	protected void performOfferExpireCalculation() {
		String startTime = null;
		String startTimeZone = null;

		if (userReward.getStartDateTZ() != null) {
			startTimeZone = userReward.getStartDateTZ();
			isFutureDate = dateUtility.isFutureDate(context,startTimeZone);
		}

		if (isFutureDate) {
			// The start-date view is optional in the layout; without it the start date is simply
			// not shown.
			if (view.findViewById(R.id.fragment_newsdetailv2_start_date) != null) {
				txtOffersStartDateTime = (TextView) view.findViewById(R.id.fragment_newsdetailv2_start_date);
				txtOffersStartDateTime.setVisibility(View.VISIBLE);
				if (userReward.getStartDateTZ() != null) {
					startTime = userReward.getStartDateTZ();
					// The raw start value is converted to the user's timezone and formatted with
					// the resource pattern before it goes into the display string.
					startTime = dateUtility.convertToUserTimezone(startTime,context.getString(R.string.date_offersExpiryTimeFormat));
					txtOffersStartDateTime.setText(getResources().getString(R.string.str_offers_start_date,startTime));
				}
			}
		}else{
			if (view.findViewById(R.id.fragment_newsdetailv2_start_date) != null) {
				txtOffersStartDateTime = (TextView) view.findViewById(R.id.fragment_newsdetailv2_start_date);
				txtOffersStartDateTime.setVisibility(View.GONE);
			}
		}

		buttonRedeem.setVisibility(View.VISIBLE);
		txtOffersDateTime.setVisibility(View.VISIBLE);

		// If offer expiry classification is already there
		if (userReward.getOfferExpiry() != null) {
			setOfferDateColor(userReward.getOfferExpiry());
		} else {
			resId = R.color.NewsV2_offers_olderthanweek;
		}
		
		// A null or empty expiry date leaves strDate as it was, which is "" from the constructor.
		if (!TextUtils.isEmpty(userReward.getExpiryDate())){
			strDate = userReward.getExpiryDate();
		}
	}
	
	
	/**
	 * TODAY gets the today colour; TOMORROW and THIS_WEEK share the this-week colour; EMPTY and
	 * any other value get the older-than-week colour. The == checks compare object identity, so
	 * expiry must be one of these exact instances.
	 */
	protected void setOfferDateColor(AdapterMarker expiry) {
		if (expiry == UserReward.Expiry.TODAY) {
			resId = R.color.NewsV2_offers_today;
		} else if (expiry == UserReward.Expiry.TOMORROW) {
			resId = R.color.NewsV2_offers_thisweek;
		} else if (expiry == UserReward.Expiry.THIS_WEEK) {
			resId = R.color.NewsV2_offers_thisweek;
		} else if (expiry == UserReward.Expiry.OLDER_THAN_WEEK) {
			resId = R.color.NewsV2_offers_olderthanweek;
		} else if (expiry == UserReward.Expiry.EMPTY) {
			resId = R.color.NewsV2_offers_olderthanweek;
		}else{
			resId = R.color.NewsV2_offers_olderthanweek;
		} 
	}
	
	protected void setOfferImage() {
		// With no thumbnail, imageUrl stays null and the loader shows the default icon set by
		// showImageForEmptyUri.
		if (!TextUtils.isEmpty(userReward.getThumbnail())) {
			imageUrl = userReward.getThumbnail();
		}
		if (view.findViewById(R.id.fragment_newsdetailv2_pic_container) != null) {
			offerImageContainer = view.findViewById(R.id.fragment_newsdetailv2_pic_container);
			imageLoader.displayImage(imageUrl, offersImage, options,new SimpleImageLoadingListener() {

				@Override
				public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					if (loadedImage != null
							|| (imageUri != null && imageUri.length() > 0)) {
						// Scale type changes only while the fragment is attached, because
						// getString needs an attached fragment.
						if (getActivity() != null&& OfferDetailFragment.this.isAdded()) {
							int imageWidth = loadedImage.getWidth();
							int imageHeight = loadedImage.getHeight();
							int containerHeight = offerImageContainer.getHeight();
							int containerWidth = offerImageContainer.getWidth();
							// An exact pixel match uses FIT_XY; otherwise CENTER_CROP is used. For
							// example, a 600x300 bitmap in a 600x300 container is stretched to
							// fit, while an 800x400 bitmap is cropped. A URI that contains the
							// thumbnail resource name then switches to CENTER_INSIDE.
							if (imageWidth == containerWidth
									&& imageHeight == containerHeight) {
								offersImage.setScaleType(ImageView.ScaleType.FIT_XY);
							} else {
								offersImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
							}
							if (imageUri.contains(getString(R.string.str_galberia_thumb_image_name))) {
								offersImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
							}
						}
						// Displays the image again after the scale type is set, using the same
						// options, which turn on memory and disk caching.
						imageLoader.displayImage(imageUrl, offersImage, options);
					}
				}
			});

		} else {
			// Layouts without the container load the image with no scale-type change.
			imageLoader.displayImage(imageUrl, offersImage, options);
		}
	}
	
	protected void setImageLoaderOptions(){
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.showImageOnLoading(R.drawable.icon_default)
				.showImageForEmptyUri(R.drawable.icon_default)
				.cacheOnDisk(true)
				.build();
	}
	
	protected void setDateTimeTextColor(String dayWeek, int colorId) {
		// colorId is a colour resource id, resolved here into a colour value.
		txtOffersDateTime.setTextColor(context.getResources().getColor(colorId));
		txtOffersDateTime.setText(dayWeek);
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// A host that does not implement RedemptionCallback makes this cast throw
		// ClassCastException.
		iNewsDetailOfferV2Fragment =(RedemptionCallback) context;
	}
	
	@Override
	public void onClick(View onClick) {
		// Only the Redeem button is registered with this listener in onCreateView.
		if(onClick.getId() == R.id.fragment_newsdetailv2_btnRedeem){
			try {
				if (AppHelper.isNetworkAvailable(getActivity())) {
					confirmRedeem(userReward);
				} else {
					// Offline, a banner is shown and no confirmation dialog opens.
					AlertBanner.show(getActivity());

				}
			} catch (Exception e) {
				if (!GalberiaApplication.getAppliation().isRelease())
					e.printStackTrace();
			}
		}
	}
	
	protected void confirmRedeem(final UserReward userReward){
		mDialog =new DialogHelper(getActivity());
		mDialog.showConfirmDialog(getString(R.string.str_redeem),getString(R.string.reddem_confirmation_msg),true,new DialogHelper.ConfirmListener() {
			
			@Override
			public void onOkListner(String response) {
				// The host is told only when the user confirms; cancel does nothing.
				iNewsDetailOfferV2Fragment.onRedemptionClick(userReward);
			}
			
			@Override
			public void onCancelListner() {}
		});
	}
	
	public interface RedemptionCallback {
		void onRedemptionClick(UserReward reward);
	}
}
