package com.galberia.base;

import com.galberia.R;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.galberia.app.AnalyticsHelper;
import com.galberia.app.GalberiaApplication;

/**
 * Screen offering links to the current card's Facebook page, Twitter handle and Instagram page.
 * Each button is hidden when its link is null or empty, so only usable links are shown.
 */
public class FBTwitterLikeActivity extends Activity {

	// facebook, twitter and instagram buttons.
	protected Button fbButton;
	protected Button twitterButton;
	protected Button instagramButton;

	// store facebook page link.
	protected String fbPage;

	// store twitter handle
	protected String twitterHandle;
	protected String instagramPage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}

	// to initialize the variables.
	protected void initViews() {
		// set the content view first.
		setContentView(R.layout.activity_fb_twitter);
		// get the facebook page link form card model.
		fbPage = GalberiaApplication.getAppliation().getCurrentCard().getFbPage();

		// get the twitter handle from card model.
		twitterHandle = GalberiaApplication.getAppliation().getCurrentCard()
				.getTwitterHandle();

		instagramPage = GalberiaApplication.getAppliation().getCurrentCard()
				.getInstagramPage();

		// initialize the buttons.
		fbButton = (Button) findViewById(R.id.btn_fb);
		twitterButton = (Button) findViewById(R.id.btn_twitter);
		
		// update buttons UI.
		updateButtonVisibility();
	}

	// to handle the UI.
	protected void updateButtonVisibility() {
		// Not every layout has an Instagram button. When it is absent, instagramButton stays null
		// and the Instagram visibility check below is skipped.
		if (findViewById(R.id.btn_instagram) != null) {
			instagramButton = (Button) findViewById(R.id.btn_instagram);
		}
		// hide Facebook button if 'fbPage' is null or empty.
		if (fbPage == null || fbPage.equals("")) {
			// GONE rather than INVISIBLE, so the remaining buttons close up the space.
			fbButton.setVisibility(View.GONE);
		}
		// hide Twitter button if 'twitterHandle' is null or empty.
		if (twitterHandle == null || twitterHandle.equals("")) {
			twitterButton.setVisibility(View.GONE);
		}

		if (instagramButton != null) {
			if (instagramPage == null || instagramPage.equals("")) {
				instagramButton.setVisibility(View.GONE);
			}
		}
	}

	// on Click Handler
	public void onClickHandler(View view) {

		// One intent serves both Facebook and Twitter. The isFB/isTwitter extras tell the target
		// screen which page to show. Instagram does not use it and opens its page directly.
		Intent intent = new Intent(getResources().getString(
				R.string.INTENT_SOCIAL_SITES_INTEGRATION));

		// to start facebook integration page activity.
		if (view.getId() == R.id.btn_fb) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("isTwitter", false);
			intent.putExtra("isFB", true);
			intent.putExtra("Facebook_Page", fbPage);
			startActivity(intent);

			// log facebook page liked event analytics
			Bundle params = new Bundle();
			params.putString(
					getString(R.string.ga_event_likeFbPage),
					getString(R.string.ga_action_likeFbPage));
			AnalyticsHelper.logEvent(
					getString(R.string.ga_Screen_Feedback), params);
		}
		// to start twitter integration page activity.
		else if (view.getId() == R.id.btn_twitter) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("isTwitter", true);
			intent.putExtra("isFB", false);
			intent.putExtra("Twitter_Handle", twitterHandle);
			startActivity(intent);

			// log twitter follow event analytics
			Bundle params = new Bundle();
			params.putString(
					getString(R.string.ga_event_followTwitter),
					getString(R.string.ga_action_followTwitter));
			AnalyticsHelper.logEvent(
					getString(R.string.ga_Screen_Feedback), params);
		}
		else if (view.getId() == R.id.btn_instagram) {
			openInstagramPage();
			// log instagram follow event analytics
			Bundle params = new Bundle();
			params.putString(
					getString(R.string.ga_event_followInstagram),
					getString(R.string.ga_action_followInstagram));
			AnalyticsHelper.logEvent(
					getString(R.string.ga_Screen_Feedback), params);
		}
	}
	
	protected void openInstagramPage() {
		try {
			    // instagramPage is handed to whatever app handles ACTION_VIEW for that URI. A
			    // failure to parse or start is caught and only printed outside release builds, so
			    // the tap then does nothing visible.
			    Uri uri = Uri.parse(instagramPage);
				Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(likeIng);
		} catch (Exception e) {
			boolean isRelease = GalberiaApplication.getAppliation().isRelease();
			if (!isRelease) {
				e.printStackTrace();
			}
		}
	}

	// on button click handler.
	public void onClick_Button(View view) {
		// if user clicked on the skip or done button.
		if (view.getId() == R.id.buttonSkip
				|| view.getId() == R.id.buttonDone) {
			// Skip and Done both just close the screen; neither sets a result.
			finish();
		}
	}
}
