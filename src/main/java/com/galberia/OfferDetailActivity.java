package com.galberia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.app.AnalyticsHelper;
import com.galberia.app.GalberiaApplication;
import com.galberia.app.RequestQueueHolder;
import com.galberia.auth.IntPrefs;
import com.galberia.fragments.OfferDetailFragment;
import com.galberia.models.User;
import com.galberia.models.UserReward;
import com.galberia.request.RewardReadRequest;

import java.util.ArrayList;

/**
 * Shows the user's offers one per page, with buttons to move to the next
 * and previous offer.
 * 
 */
public class OfferDetailActivity extends BaseActivity implements
		View.OnClickListener, OfferDetailFragment.RedemptionCallback {

	/**
	 * viewpager object that holds list of offers
	 * 
	 */
	protected ViewPager viewPager;

	/**
	 * {@link OfferPagerAdapter} instance
	 * 
	 */
	protected OfferPagerAdapter mAdapter;

	/**
	 * ImageButton Object button points to the next offer from the current offer
	 * 
	 */
	protected ImageButton buttonNext;

	/**
	 * ImageButton object button that points the previous offer from the current
	 * offer
	 * 
	 */
	protected ImageButton buttonPrevious;

	/**
	 * This list maintains the reference of all the offers passed to this screen.
	 * 
	 */
	protected ArrayList<UserReward> offers = null;

	/**
	 * This list maintains the reference of all the expired offers, currently
	 * this list is not used
	 * 
	 */
	protected ArrayList<UserReward> expiredReward = new ArrayList<UserReward>();

	/**
	 * this integer value points the current offer from the list of offers that
	 * will be plugin into the view pager.
	 * 
	 */
	protected int index = 0;

	/**
	 * Intent object that will open redeem screen.
	 * 
	 */
	protected Intent redeemIntent = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// performDefaultAction must run first, because setViewPager reads offers and index.
		performDefaultAction();
		setViewPager();

	}

	protected void performDefaultAction() {
		setContentView(R.layout.activity_news_v2_detail);
		viewPager = (ViewPager) findViewById(R.id.News_V2_Detail_pager);
		buttonNext = (ImageButton) findViewById(R.id.btnNext);
		buttonPrevious = (ImageButton) findViewById(R.id.btnPrevious);
		buttonNext.setOnClickListener(this);
		buttonPrevious.setOnClickListener(this);

		offers = (ArrayList<UserReward>) getIntent().getSerializableExtra(
				getString(R.string.Extra_UserReward_List));
		index = getIntent().getIntExtra(
				getString(R.string.Extra_UserReward_Index), 0);
		// A null list or an out-of-range index throws here and is caught, leaving index as passed
		// in. getCount then returns 0 for a null list.
		try {
			if (offers.get(index).getName() != null) {
				setOfferIndex();
			}
		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease()) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * This method moves the offer index past a birthday reward
	 * 
	 */
	protected void setOfferIndex() {
		// The match ignores case and surrounding whitespace, so "  Birthday Reward " moves the
		// start index forward by one when a later offer exists. Only the starting offer is checked,
		// and the reward stays in the pager.
		String name = offers.get(index).getName().trim().toLowerCase();
		if (name != null && name.contains("birthday reward")
				&& index < offers.size() - 1) {
			index++;
		}
	}

	/**
	 * This method add the listener to the view pager and shows the current,
	 * next, previous offers.
	 * 
	 */
	protected void setViewPager() {
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				processOnPageSelected(arg0);

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

				// The arrows are recomputed from the position on every scroll callback. With a
				// single offer, position 0 is both first and last, so both arrows show disabled.
				if (arg0 == offers.size() - 1) {
					ImageButton down = (ImageButton) findViewById(R.id.btnNext);
					down.setImageResource(R.drawable.down_arrow_disable);
				}

				if (arg0 > 0) {
					ImageButton up = (ImageButton) findViewById(R.id.btnPrevious);
					up.setImageResource(R.drawable.up_arrow);
				}

				if (arg0 == 0) {
					ImageButton up = (ImageButton) findViewById(R.id.btnPrevious);
					up.setImageResource(R.drawable.up_arrow_disable);
				}

				if ((offers.size() - 1) > arg0) {
					ImageButton down = (ImageButton) findViewById(R.id.btnNext);
					down.setImageResource(R.drawable.down_arrow);
				}
				// This also runs on every scroll callback. The readAt mark set there keeps repeats
				// from sending more requests.
				processOnPageSelected(arg0);

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		mAdapter = new OfferPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(mAdapter);
		viewPager.setCurrentItem(index);
	}

	/**
	 * this method marks an unread offer as read and sends it to the server;
	 * after the server confirms, the badge count of the offer tab is decreased by one
	 * 
	 * @param arg0 position of the offer
	 */
	protected void processOnPageSelected(int arg0) {
		try {
			// A null readAt means unread. It is set to "" right away, before the server answers,
			// so only one request goes out per offer even if the request fails.
			if (offers.get(arg0).getReadAt() == null) {
				notifyRewardItemAsRead(offers.get(arg0).getId());
				offers.get(arg0).setReadAt("");
			}
		} catch (Exception ex) {
			if (!GalberiaApplication.getAppliation().isRelease()) {
				ex.printStackTrace();
			}

		}
	}

	protected void notifyRewardItemAsRead(final int rewardId) {
		Response.Listener<String> readResponseListener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				handleReadResponse(response);
			}

			protected void handleReadResponse(String response) {
				// The badge is only reduced when decreaseBadgeCount reports a change.
				if (GalberiaApplication.getAppliation() != null
						&& GalberiaApplication.getAppliation().getCurrentCard() != null) {

					if (GalberiaApplication.getAppliation().getCurrentCard()
							.decreaseBadgeCount()) {
						updateOfferBadgeCount();
					}
				}
			}
		};
		Response.ErrorListener readErrorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		};
		RewardReadRequest rewardReadRequest = new RewardReadRequest(this, rewardId + "", null, getResources().getString(R.string.str_read_via_app),
				readResponseListener, readErrorListener, String.valueOf(System.currentTimeMillis()));
		RequestQueueHolder.getRequestQueue().add(rewardReadRequest);

	}

	protected void updateOfferBadgeCount() {
		// allowBadgeforOtherTab chooses which counter is reduced. A stored 0 is left as is, so 3
		// becomes 2 but 0 stays 0.
		if (!getResources().getBoolean(R.bool.allowBadgeforOtherTab)) {
			int maxBadgeCount = User.fetchBadgeCount(this);
			if (maxBadgeCount != 0) {
				--maxBadgeCount;
				User.saveBadgeCount(this, maxBadgeCount, GalberiaApplication.getAppliation().getCurrentUser().getUserId());
			}
		} else {
			int maxBadge = IntPrefs.getCounterT(this);
			if (maxBadge != 0){
				--maxBadge;
				IntPrefs.setCounterT(this, maxBadge);
			}
		}
	}

	/**
	 * This method redirects users to the redemption screen
	 *
	 */
	@Override
	public void onRedemptionClick(UserReward reward) {
		Bundle bundle = new Bundle();
		bundle.putString(getString(R.string.ga_event_OfferRedemption),getString(R.string.ga_action_OfferRedemption));
		AnalyticsHelper.logEvent(this.getString(R.string.ga_Screen_Notifications),bundle);
		redeemIntent = new Intent(
				getString(R.string.INTENT_REDEEM_ANIMATION));
		redeemIntent.putExtra(
				getString(R.string.str_extra_serializable_reward),
				(UserReward) reward);
		redeemIntent.putExtra(
				getString(R.string.str_reward_intent), true);
		// With showLocationListOnOfferRedemption set, redeemIntent is kept and started from
		// onActivityResult once a location is chosen. Otherwise it starts at once.
		if (getResources().getBoolean(
				R.bool.showLocationListOnOfferRedemption)) {
			startLocationSelectorActivity(LocationSelectorType.REDEEM);
		} else {
			startActivity(redeemIntent);
			finish();
		}
	}

	@Override
	protected boolean finishOnAuthFail() {
		return true;
	}

	@Override
	protected View addBottomBar() {
		return null;
	}

	@Override
	public void onClick(View v) {
		index = viewPager.getCurrentItem();
		if (v.getId() == R.id.btnNext) {
			try {
				// index is taken from the pager's current page before each move.
				if ((offers.size() - 1) > index) {

					viewPager.setCurrentItem(++index);
					if (index == (offers.size() - 1)) {
						ImageButton down = (ImageButton) findViewById(R.id.btnNext);
						down.setImageResource(R.drawable.down_arrow_disable);
					}
					if (index > 0) {
						ImageButton up = (ImageButton) findViewById(R.id.btnPrevious);
						up.setImageResource(R.drawable.up_arrow);
					}
				}
			} catch (Exception e) {
				if (!GalberiaApplication.getAppliation().isRelease()) {
					e.printStackTrace();
				}
			}
		} else if (v.getId() == R.id.btnPrevious) {
			try {
				if (index > 0) {
					viewPager.setCurrentItem(--index);
					if (index == 0) {
						ImageButton up = (ImageButton) findViewById(R.id.btnPrevious);
						up.setImageResource(R.drawable.up_arrow_disable);
					}
					if ((offers.size() - 1) > index) {
						ImageButton down = (ImageButton) findViewById(R.id.btnNext);
						down.setImageResource(R.drawable.down_arrow);
					}
				}
			} catch (Exception e) {
				if (!GalberiaApplication.getAppliation().isRelease()) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Pager adapter that supplies one offer detail fragment per offer
	 *
	 */
	public class OfferPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {

		public OfferPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {

			// Each page gets a new fragment built from the offer at that position.
			return OfferDetailFragment
					.newInstance(offers.get(position));
		}

		@Override
		public int getCount() {
			try{
				return OfferDetailActivity.this.offers.size();
			} catch(Exception e) {
				if (!GalberiaApplication.getAppliation().isRelease()) {
					e.printStackTrace();
				}
			}
			return 0;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// On RESULT_OK, the location id from the "current_user" preferences (-1 when absent) is
		// added to the pending redeem intent as a string.
		if (requestCode == 7007) {
			if (resultCode == Activity.RESULT_OK) {
				SharedPreferences prefs = getSharedPreferences("current_user", Context.MODE_PRIVATE);
				int mLocationId = prefs.getInt(OfferDetailActivity.this.getString(R.string.location_id), -1);
				if (redeemIntent != null) {
					redeemIntent.putExtra(OfferDetailActivity.this
							.getString(R.string.location_id), Integer
							.toString(mLocationId));
					startActivity(redeemIntent);
					finish();
				}
			}
		} else {
			// Other request codes are handled by the base activity.
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsHelper.logEvent(this.getString(R.string.ga_NewsOffersV2DetailActivity), null);
	}
}
