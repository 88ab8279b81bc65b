/*
 * Base for reward redemption screens. onCreate creates the redeem and check-in controller, reads
 * the location id from the intent and then loads the cash register sound. Subclasses do the
 * redemption in executeRedeemTask. Badge counters are lowered after a reward is redeemed.
 */
package com.galberia;

import android.os.Bundle;

import com.galberia.app.AnalyticsHelper;
import com.galberia.app.GalberiaApplication;
import com.galberia.auth.IntPrefs;
import com.galberia.auth.RedeemCheckinController;
import com.galberia.util.DialogHelper;
import com.galberia.util.SoundPlayer;

public abstract class RewardBaseActivity extends BaseActivity {

	protected GalberiaApplication mAppState;
	protected DialogHelper mDialog;
	/**
	 * Stays -1 until performBaseCreate loads the sound, so code that runs earlier sees no loaded
	 * sound.
	 */
	protected int mSoundFileId = -1;
	protected SoundPlayer mSoundPlayer = null;
	protected String locationIdToRedemptioon = null;
	protected RedeemCheckinController mGalberiaUtility = null;

	protected abstract void executeRedeemTask();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGalberiaUtility = new RedeemCheckinController(this);
		// Null when the launching intent has no extra under this key.
		locationIdToRedemptioon = getIntent().getStringExtra(getString(R.string.location_id));

		// Runs after the controller and location id are set, at the end of onCreate.
		performBaseCreate();

	}

	protected void performBaseCreate() {
		mAppState = (GalberiaApplication) getApplicationContext();
		mDialog = new DialogHelper(this);
		mSoundPlayer = new SoundPlayer(RewardBaseActivity.this);
		mSoundFileId = mSoundPlayer.loadSound(R.raw.cash_register_drawer_open);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {

		super.onPostCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsHelper.logEvent(getString(R.string.ga_Screen_CardRedeemAnimation), null);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	
	protected void updateRewardBadgeCount(boolean isReward) {
		int badgeCounterT = IntPrefs.getCounterT(this);
		// Only a reward with counter T above zero lowers the counters, and W drops only if it is
		// also above zero. For example, T 2 and W 1 become T 1 and W 0; with T 0 nothing changes,
		// even if W is positive.
		if (isReward && badgeCounterT > 0) {
			badgeCounterT--;
			IntPrefs.setCounterT(this, badgeCounterT);
			int counterW = IntPrefs.getCounterW(this);
			if (counterW > 0) {
				counterW--;
				IntPrefs.setCounterW(this, counterW);
			}
		}
	}

	@Override
	protected boolean finishOnAuthFail() {

		return true;
	}

}
