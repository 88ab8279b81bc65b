/*
 * Shows offer details in a vertical pager, one fragment per offer, with up and down arrow buttons.
 * Expired offers are removed from the inherited offers list before the pager is used. The
 * inherited index field is kept in step with the visible page by the arrow clicks, and the arrow
 * images switch between enabled and disabled forms at the first and last pages.
 */
package com.galberia.toojays;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.galberia.auth.DateHelper;
import com.galberia.fragments.OfferDetailFragment;
import com.galberia.models.UserReward;
import com.galberia.OfferDetailActivity;
import com.galberia.toojays.fragment.CustomNewsDetailOfferV2Fragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class CustomNewsOffersV2DetailActivity extends OfferDetailActivity {
	ImageView img_next, img_previous;
	protected TabsPagerAdapter mAdapter;
	protected ArrayList<UserReward> expiredReward = new ArrayList<UserReward>();


	@Override
	protected void performDefaultAction() {
		super.performDefaultAction();
		if (offers != null && offers.size() > 0){
		// Drop offers that have already expired
		removeExpiredOffers(offers);
		}
		img_next = (ImageView)findViewById(R.id.btnNext);
		img_previous = (ImageView)findViewById(R.id.btnPrevious);

		// Both arrows send clicks to this activity's onClick, which tells them apart by view id.
		img_next.setOnClickListener(this);
		img_previous.setOnClickListener(this);

	}

	/**
	 * The empty body means the parent's version does not run, so the inherited index is left as it
	 * is.
	 */
	@Override
	protected void setOfferIndex(){

	}


	@Override
	protected void setViewPager() {

			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					processOnPageSelected(position);
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

					// Example with three offers: at position 2 the down arrow is disabled and the
					// up arrow enabled; at position 0 the up arrow is disabled and the down arrow
					// enabled.
					if (position == offers.size()-1)
					{
						img_next.setImageResource(R.drawable.down_arrow_disable);
					}
					if (position > 0)
					{
						img_previous.setImageResource(R.drawable.up_arrow);
					}
					if (position == 0)
					{
						img_previous.setImageResource(R.drawable.up_arrow_disable);
					}
					if (offers.size() -1 > position){
						img_next.setImageResource(R.drawable.down_arrow);
					}
					// Page-selected handling also runs on every scroll callback, not only when a
					// page settles.
					processOnPageSelected(position);
				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}

			});



		mAdapter = new TabsPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(mAdapter);
		// The pager opens at the inherited index once the adapter is attached.
		viewPager.setCurrentItem(index);
	}


	public class TabsPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Holds the fragment most recently built for each position, keyed by the index as text; a
		 * rebuilt position replaces its earlier entry.
		 */
		private HashMap<String, Fragment> hashMap = new HashMap<>();

		public TabsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int index) {

			// A new fragment is created for each request, built from the offer at that position.
			OfferDetailFragment fragment = CustomNewsDetailOfferV2Fragment.newInstance(offers.get(index));

			hashMap.put("" + index, fragment);
			return fragment;
		}

		@Override
		public int getCount() {
			// If offers is null, size() throws; the error is caught and the pager reports zero
			// pages.
			try {
				return offers.size();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		}

	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btnNext) {

			try {
				// Next moves only when the index is before the last offer. The index is
				// incremented before the pager moves, e.g. with three offers, index 1 becomes 2
				// and the down arrow is disabled.
				if (offers.size() - 1 > index) {
					viewPager.setCurrentItem(++index);
					if (index == offers.size() - 1) {
						img_next.setImageResource(R.drawable.down_arrow_disable);
					}
					if (index > 0) {
						img_previous.setImageResource(R.drawable.up_arrow);
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		else if (id == R.id.btnPrevious) {

			try {
				// Previous moves only when the index is above 0, decrementing first; reaching 0
				// disables the up arrow.
				if (index > 0) {
					viewPager.setCurrentItem(--index);
					if (index == 0) {
						img_previous.setImageResource(R.drawable.up_arrow_disable);
					}
					if (offers.size() - 1 > index) {
						img_next.setImageResource(R.drawable.down_arrow);
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	protected void removeExpiredOffers(ArrayList<UserReward> offers) {

		// Expired offers from an earlier call are cleared, so each run starts from an empty
		// expired list.
		if(expiredReward!=null && expiredReward.size()>0){
			expiredReward.clear();
		}

		DateHelper dateHelper = new DateHelper(this);

		for (int i = 0; i < offers.size(); i++) {

			UserReward userReward = offers.get(i);

			if (userReward!= null && userReward.getEndDateTZ()!= null && !userReward.getEndDateTZ().isEmpty()) {
				String endDate = userReward.getEndDateTZ();

				// The end date is converted to a local date string in the expiry format; offers
				// with a missing or empty end date are never treated as expired.
				endDate = dateHelper.convertToLocalDate(this, endDate, getString(R.string.date_offersExpiryTimeFormat));

				SimpleDateFormat sdf1 = new SimpleDateFormat(getString(R.string.date_offersExpiryTimeFormat));

				Date endDateVal = null;
				try {
					if (!TextUtils.isEmpty(endDate))
						endDateVal = sdf1.parse(endDate);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				SimpleDateFormat sdf2 = new SimpleDateFormat(getString(R.string.date_offersExpiryTimeFormat));
				// The current time is formatted and then parsed with the same pattern, so it is
				// cut to the same precision as the end date before the two are compared.
				String currentTimeStamp = sdf2.format(new Date());

				SimpleDateFormat sdf3 = new SimpleDateFormat(getString(R.string.date_offersExpiryTimeFormat));
				Date currentTime = null;
				try {
					currentTime = sdf3.parse(currentTimeStamp);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// An offer counts as expired only when both dates parsed and now is strictly after
				// its end; an unparsable date leaves the offer in place.
				if (currentTime != null && endDateVal != null && currentTime.after(endDateVal)) {
					expiredReward.add(userReward);
				}
			}
		}

		for (int i = 0; i < expiredReward.size(); i++) {


			for (int j = 0; j < offers.size(); j++) {
				SimpleDateFormat sdf1 = new SimpleDateFormat(getString(R.string.date_offersExpiryTimeFormat));

				UserReward userReward = offers.get(j);
				Date expiredDate = null, validOfferDate = null;
				if (userReward != null) {
					try {
						String validOfferEndDate = dateHelper.convertToLocalDate(this, offers.get(j).getEndDateTZ(), getString(R.string.date_offersExpiryTimeFormat));
						if (!TextUtils.isEmpty(validOfferEndDate))
						   validOfferDate = sdf1.parse(validOfferEndDate);

						String expiredOfferEndDate = dateHelper.convertToLocalDate(this, expiredReward.get(i).getEndDateTZ(), getString(R.string.date_offersExpiryTimeFormat));
						if (!TextUtils.isEmpty(expiredOfferEndDate))
						  expiredDate = sdf1.parse(expiredOfferEndDate);

					} catch (ParseException e) {
						e.printStackTrace();
					}

					if (validOfferDate != null && expiredDate != null) {
						// Offers are matched by equal local end date rather than by identity, so
						// any offer whose end date equals an expired offer's end date is removed
						// as well.
						if (validOfferDate.compareTo(expiredDate) == 0) {
							offers.remove(j);
						}
					}
				}
			}

		}
	}
}
