/*
 * Tutorial screen: a ViewPager of tutorial pages with an icon indicator and a skip button. Where
 * skip and Back lead depends on extras set by the caller. showWelcome sends skip on to the custom
 * home screen, and isFromRewardScreen sends Back there.
 */
package com.galberia.toojays;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galberia.toojays.adapters.TutorialAdapter;
import com.viewpagerindicator.IconPageIndicator;

public class TutorialActivity extends FragmentActivity {

	private ViewPager viewPager;
	ImageView skipButton;
	TextView header_txt;
	private IconPageIndicator iconPageIndicator;
	private TutorialAdapter tutorialPagerAdapter;

	private static final String TAG = TutorialActivity.class.getName();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_tutorial_screen);
		skipButton = (ImageView) findViewById(R.id.skipButton);
		viewPager = (ViewPager) findViewById(R.id.dialog_tutorial_view_pager);
		iconPageIndicator = (IconPageIndicator) findViewById(R.id.dialog_tutorial_icon_page_indicator);
		header_txt = (TextView) findViewById(R.id.header_text);
		// Loads the header font from the app's assets on each create.
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/dearjoe5casual.ttf");
		header_txt.setTypeface(font);
		init();
	}

	private void init() {
		tutorialPagerAdapter = new TutorialAdapter(getSupportFragmentManager());
		viewPager.setAdapter(tutorialPagerAdapter);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				Log.v(TAG, "onPageSelected position = " + position);
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}
			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// Bound after the adapter is set, because the indicator reads its icons from the pager's
		// adapter.
		iconPageIndicator.setViewPager(viewPager);
		skipButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opened from the splash with showWelcome, skip continues to home. Opened from
				// elsewhere, it just closes and returns to the caller.
				if(getIntent() != null && getIntent().getBooleanExtra("showWelcome", false)){
					Intent intent = new Intent(TutorialActivity.this, CustomHomeActivity.class);
					startActivity(intent);
					finish();
				}else finish();
				
			}
		});

	}

	/**
	 * When the screen is not from the reward screen and no user is signed in, Back is ignored. The
	 * user must use skip to leave.
	 */
	@Override
	public void onBackPressed() {
		if(getIntent().getBooleanExtra("isFromRewardScreen", false)){
			Intent intent = new Intent(TutorialActivity.this,CustomHomeActivity.class);
			startActivity(intent);
			finish();
		}else	if (ToojaysApplication.getMyApplication().getCurrentUser() != null) {
			super.onBackPressed();
		}

	}


}
