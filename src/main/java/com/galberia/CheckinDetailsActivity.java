/*
 * Shows the points a check-in earned, then sends the user on to a survey or feedback screen.
 * onCreate calls performDefaultAction, which reads the check-in from the launching intent or,
 * failing that, from the copy saved in preferences when the push arrived, and closes the screen if
 * neither gives one. Both the next button and back call startFeedbackActivity, which opens the
 * next screen and finishes this one. onDestroy clears the saved push keys only when the activity
 * is really finishing.
 */
package com.galberia;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galberia.app.GalberiaApplication;
import com.galberia.constants.AppConstants;
import com.galberia.models.CheckinDetails;
import com.galberia.util.PreferenceStore;
import com.galberia.util.SerializationHelper;

public class CheckinDetailsActivity extends BaseAuthActivity	
{
	protected Button mBtnNext;
	protected TextView mMsgTv;
	protected TextView mTextPendingPoints;

	/**
	 * Stays null until performDefaultAction loads it; the click and back handlers read it without
	 * a null check.
	 */
	protected CheckinDetails mCurrentCheckin = null;

	protected PreferenceStore mDeviceResourceHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		performDefaultAction();
	}
	
	@Override
	protected boolean finishOnAuthFail() {
		return true;
	}
	
	protected void performDefaultAction() {
		setContentView(R.layout.activity_checkin_details);

		mMsgTv				= findViewById(R.id.txtPointsUpdateMsg);
		// If this lookup throws, the field stays null and the pending-points block below is
		// skipped.
		try {
			mTextPendingPoints	= findViewById(R.id.text_pending_points);
		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease()) {
				e.printStackTrace();
			}
		}
		mBtnNext 			= findViewById(R.id.btnMoveNext);

		try {
			mDeviceResourceHandler = PreferenceStore.getInstance(this);
			// The intent extra takes priority; preferences are only read when the extra is absent.
			mCurrentCheckin = (CheckinDetails) getIntent().getSerializableExtra("EXTRA_Checkin_Detail");
			if (mCurrentCheckin == null) {
				// Fall back to the check-in stored when the push arrived
				mCurrentCheckin = (CheckinDetails) SerializationHelper.deserialize(mDeviceResourceHandler.getString(AppConstants.checkinPushModelPref));
				GalberiaApplication.getAppliation().getCurrentUser().setLastCheckinDetails(mCurrentCheckin);
			}
		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease()) {
				e.printStackTrace();
			}
			finish();
			return;
		}
		// Either source can still give null, and finishing here keeps the handlers below from
		// dereferencing a missing check-in.
		if (mCurrentCheckin == null) {
			finish();
			return;
		}

		mBtnNext.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startFeedbackActivity(mCurrentCheckin.getCheckinId(), mCurrentCheckin.isFirstGalberia());
			}			
		});

		setPointsEarned();
		if (mTextPendingPoints != null) {
			if (mCurrentCheckin.isCheckinAmountPending()) {
				mTextPendingPoints.setVisibility(View.VISIBLE);
				// An empty message leaves the view shown with the layout's own text.
				if (!TextUtils.isEmpty(mCurrentCheckin.getPendingCheckinMessage())) {
					mTextPendingPoints.setText(mCurrentCheckin.getPendingCheckinMessage());
				}
			} else {
				mTextPendingPoints.setVisibility(View.GONE);
			}
		}
	}
	
	protected void setPointsEarned() 
	{
		getResources().getString(R.string.str_checkin_points_msg);
		if (mCurrentCheckin != null)
		{
			// Only the number is shown, so 25 points earned sets the text to "25".
			String msg = Integer.toString(mCurrentCheckin.getPointsEarned());
			
			mMsgTv.setText(msg);
		}
	}	
	
	protected void startFeedbackActivity(String checkinId, Boolean isFirstGalberia)
	{				
		// A survey URL that is null or only whitespace, such as "  ", falls through to the
		// feedback branch.
		if (mCurrentCheckin != null && mCurrentCheckin.getSurveyUrl() != null &&
				mCurrentCheckin.getSurveyUrl().trim().length() > 0)
		{
			String url = mCurrentCheckin.getSurveyUrl();			
			Intent myIntent 	= new Intent(getApplicationContext().getString(R.string.INTENT_CHECKIN_SURVEY));
			myIntent.putExtra("SURVEY_URL_EXTRA", url);
			myIntent.putExtra("EXTRA_Checkin_Id", checkinId);
			myIntent.putExtra("EXTRA_Is_First_Galberia", isFirstGalberia);
			myIntent.putExtra("EXTRA_Check_Referrals", true);
			// CLEAR_TOP closes any activities above the target if it is already in the task,
			// instead of stacking a second copy.
			myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
	        startActivity(myIntent);
	        finish();
		}
		else
		{
			// Same extras as the survey branch, minus the URL; only the intent action differs.
			Intent myIntent 	= new Intent(getApplicationContext().getString(R.string.INTENT_GALBERIA_FEEDBACK));
			myIntent.putExtra("EXTRA_Checkin_Id", checkinId);
			myIntent.putExtra("EXTRA_Is_First_Galberia", isFirstGalberia);
			myIntent.putExtra("EXTRA_Check_Referrals", true);
			myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
	        startActivity(myIntent);
	        finish();
		}
	}
	
	@Override
	/**
	 * Called when the user hits the 'back' button.  Opens the survey or
	 * feedback screen for the current check-in.
	 */
	public void onBackPressed()
	{		
		// Back acts like the next button; startFeedbackActivity has already called finish() before
		// super runs.
		startFeedbackActivity(mCurrentCheckin.getCheckinId(), mCurrentCheckin.isFirstGalberia());
		super.onBackPressed();
	}	
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		try {
			// The handler is null when getInstance threw during setup, and then nothing is
			// removed.
			if (mDeviceResourceHandler != null && isFinishing()) {
				// Both push keys are cleared together, so the stored check-in can serve as a
				// fallback until this screen finishes; a rotation keeps it for the new screen.
				mDeviceResourceHandler.remove(AppConstants.checkinPushReceivedPref);
				mDeviceResourceHandler.remove(AppConstants.checkinPushModelPref);
			}
		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease()) {
				e.printStackTrace();
			}
		}
	}
}
