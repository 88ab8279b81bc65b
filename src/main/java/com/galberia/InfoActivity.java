/*
 * Shows the information screen. The layout is set on creation, and the current card's app
 * disclaimer is written into the disclaimer view only when that view exists and the disclaimer is
 * not empty; otherwise the layout's own text stays. Each onStart logs the info screen to
 * analytics, and finishOnAuthFail returns false to the base class.
 */
package com.galberia;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.galberia.app.AnalyticsHelper;
import com.galberia.app.GalberiaApplication;

public class InfoActivity extends BaseAuthActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		performDefaultAction();
	}

	protected void performDefaultAction() {

		setContentView(R.layout.activity_info_screen);
		if (findViewById(R.id.Info_tv_AppDisclaimer) != null
				&& !TextUtils.isEmpty(GalberiaApplication.getAppliation()
						.getCurrentCard().getAppDisclaimer())) {

			((TextView) findViewById(R.id.Info_tv_AppDisclaimer))
					.setText(GalberiaApplication.getAppliation()
							.getCurrentCard().getAppDisclaimer());

		}

	}

	@Override
	protected void onStart() {
		super.onStart();

		AnalyticsHelper.logEvent(getString(R.string.ga_Screen_Info), null);
	}

	@Override
	protected boolean finishOnAuthFail() {
		return false;
	}

}
