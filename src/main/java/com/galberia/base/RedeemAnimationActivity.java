/*
 * Redeems points or a reward and plays the redemption on a punch card. performDefaultAction reads
 * the redemption values from the intent and loads the user's check-ins into the card
 * asynchronously. onPostCreate then checks the network and sends the redeem with those values. On
 * success the card animates the redeemed points, and when the animation finishes a sound plays,
 * the reward badge count is updated and the post-redeem screen replaces this one. A failure shows
 * a dialog with the server's message instead.
 */
package com.galberia.base;

import com.galberia.R;

import android.content.Intent;
import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.RewardBaseActivity;
import com.galberia.auth.AlertBanner;
import com.galberia.auth.AppHelper;
import com.galberia.auth.RedeemCheckinController;
import com.galberia.models.CheckinDetails;
import com.galberia.models.RedeemInfo;
import com.galberia.models.UserReward;
import com.galberia.views.PunchCardView;

import java.util.ArrayList;

public class RedeemAnimationActivity extends RewardBaseActivity {
	protected PunchCardView mCardView = null;
	protected ArrayList<CheckinDetails> mCheckinsArray = null;
	/**
	 * Points sent to the redeem call and animated on the card; for rewards they are parsed from
	 * the discount amount.
	 */
	protected double mPointsToRedeem = 0;
	protected int mRedeemableId = 0;
	protected int mRewardId = 0;
	protected boolean isReward;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		performDefaultAction();
	}

	// sets the layout, looks up the punch card view and loads the checkins
	protected void performDefaultAction() {
		setContentView(R.layout.activity_galberia_animation);
		mCardView = (PunchCardView) findViewById(R.id.cardView);
		// Redemption details are read now, for the redeem that onPostCreate sends, and again with
		// the checkins once this request answers. On error the card keeps no checkins.
		processCheckinDetails();
		CheckinDetails.getCheckins(RedeemAnimationActivity.this, new Response.Listener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onResponse(Object response) {
				onCheckinsLoaded((ArrayList<CheckinDetails>) response);
			}

			public void onCheckinsLoaded(ArrayList<CheckinDetails> checkins) {
				mCheckinsArray = checkins;
				 processCheckinDetails();
			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mCheckinsArray = null;
				processCheckinDetails();
			}
		});
	}

	/**
	 * Safe to call more than once: it only loads checkins when some are present and re-reads the
	 * same intent values each time.
	 */
	protected void processCheckinDetails() {
		if (mCheckinsArray != null) {
			mCardView.setCheckinsArray(mCheckinsArray);
		}
		Intent i = getIntent();
		 isReward = i.getBooleanExtra(getString(R.string.str_reward_intent), false);
		//Retrieve  the points to redeem from the intent extras
		if(isReward){
		UserReward userReward = (UserReward) i.getSerializableExtra(getString(R.string.str_extra_serializable_reward));
		if(userReward.getDiscountAmount() != null)
		{mPointsToRedeem = Double.parseDouble(userReward.getDiscountAmount());}
		mRedeemableId = userReward.getRedeemableId();
		mRewardId = userReward.getId();
		}else{
		// Plain redeem: the ints come from the extras and default to 0 when missing, and mRewardId
		// is reset to 0.
		mPointsToRedeem = i.getIntExtra("PointsToRedeem", 0);
		mRedeemableId = i.getIntExtra("RedeemableId", 0);
		mRewardId = 0;
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		processCheckin();
	}

	// checking for network availability
	// starting the redemption
	protected void processCheckin() {
		// Without a network, a banner shows and the activity closes without redeeming.
		if (AppHelper.isNetworkAvailable(this)) {
			executeRedeemTask();
		} else {
			AlertBanner.show(this);
			finish();
		}
	}

	@Override
	protected void executeRedeemTask() {
		mGalberiaUtility.redeem(mPointsToRedeem, mRedeemableId, mRewardId, isReward, new RedeemCheckinController.RedeemListener() {
			@Override
			public void hasRedeemSucceeded(RedeemInfo details) {
				mCardView
						.setPointCardAnimationListener(new PunchCardView.PointCardAnimationListener() {
							@Override
							public void onAnimationFinished() {
								mSoundPlayer.playSound(mSoundFileId);
	                            // Updates the badge count before leaving, with isReward telling
	                            // which kind of redeem just finished.
	                            updateRewardBadgeCount(isReward);
								startPostRedeemActivity();
								finish();
							}
						});
				// The cast truncates: 7.9 points animate as 7, while the redeem call used the full
				// 7.9.
				mCardView.setRedeemAnimation((int) mPointsToRedeem);
				// sets the redeeminfo
				mAppState.getCurrentUser().setRedeemInfo(details);
			}

			@Override
			public void hasRedeemFailed(int code, String message) {
				// The activity is not finished here.
				AppHelper.showRedemptionFailureDialog(RedeemAnimationActivity.this, message);
			}
		});
	}

	protected void startPostRedeemActivity() {
		Intent i = new Intent(
				getString(R.string.INTENT_REDEEM_POST_ANIMATION));
		startActivity(i);
	}
}
