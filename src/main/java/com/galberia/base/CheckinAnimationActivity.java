/*
 * Runs a check-in and plays it on a punch card. Once the base class hands over the existing
 * check-ins, they are loaded into the card and a check-in request is sent. On success the card
 * animates the points earned, and the user's last check-in details are stored right away. Only
 * when that animation ends does a sound play and the details screen open. A failed check-in with
 * code 406 opens the manual barcode screen instead.
 */
package com.galberia.base;

import com.galberia.R;

import android.content.Intent;
import android.os.Bundle;

import com.galberia.CheckinBaseActivity;
import com.galberia.auth.RedeemCheckinController;
import com.galberia.models.CheckinDetails;
import com.galberia.views.PunchCardView;

import java.util.ArrayList;

/**
 * @desription activity displays the punch card and its animations.
 */
public class CheckinAnimationActivity extends CheckinBaseActivity {
	protected PunchCardView mCardView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subclasses may override performDefaultAction to use another layout, but mCardView must
		// still be set, because createCheckins and getCheckinPostExecute both use it.
		performDefaultAction();
	}

	// sets the layout and looks up the punch card view
	protected void performDefaultAction() {
		setContentView(R.layout.activity_galberia_animation);
		mCardView = (PunchCardView) findViewById(R.id.cardView);
	}

	@Override
	protected void createCheckins() {
		mGalberiaUtility.checkin(manual, new RedeemCheckinController.CheckinListener() {
			@Override
			public void hasCheckinSucceded(CheckinDetails details) {
				// The listener is registered before setGalberiaAnimation starts the animation, so
				// the finish callback is already in place when it fires.
				mCardView
						.setPointCardAnimationListener(new PunchCardView.PointCardAnimationListener() {
							@Override
							public void onAnimationFinished() {
								mSoundPlayer.playSound(mSoundFileId);
								startCheckinDetailActivity(details);
							}
						});
				mCardView.setGalberiaAnimation(details.getPointsEarned());
				// update the application state.
				mAppState.getCurrentUser().setLastCheckinDetails(details);
			}

			@Override
			public void hasCheckinFailed(int errorCode) {
				// Any other error code is ignored and the activity stays open.
				if (errorCode == 406) {
					startActivityForResult(
							new Intent(getString(R.string.INTENT_MANUAL_BARCODE)), 7004);
				}
			}
		});
	}

	@Override
	protected boolean finishOnAuthFail() {
		return true;
	}

	/**
	 * method to start the checkin details activity.
	 * 
	 * @param details
	 */
	protected void startCheckinDetailActivity(CheckinDetails details) {
		// finish is called before the details screen starts, so this activity does not stay behind
		// it; CLEAR_TOP also drops activities above an existing instance of that screen.
		finish();
		Intent i = new Intent(getString(R.string.INTENT_CHECKIN_DETAILS));
		i.putExtra("EXTRA_Checkin_Detail", details);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}

	@Override
	protected void getCheckinPostExecute(ArrayList<CheckinDetails> checkins) {
		// The card gets the earlier check-ins first, so the new check-in animates on top of them.
		mCardView.setCheckinsArray(checkins);
		createCheckins();
	}
}
