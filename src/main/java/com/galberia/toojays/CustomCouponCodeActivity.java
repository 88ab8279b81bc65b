/*
 * Shows an alert banner when resuming offline, dismisses it on destroy, and flags the home
 * screen's promo state before moving to offers.
 */
package com.galberia.toojays;

import com.galberia.CouponCodeActivity;
import com.galberia.auth.AlertBanner;
import com.galberia.auth.AppHelper;

public class CustomCouponCodeActivity extends CouponCodeActivity {

	@Override
	protected void onResume() {
		if (!AppHelper.isNetworkAvailable(this)) {
			AlertBanner.show(this);
	   } 
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		AlertBanner.dismiss(this);
		super.onDestroy();
	}

	@Override
	protected void moveToNewsOffers() {
		CustomHomeActivity.isPromoCodeApplied = true;
		super.moveToNewsOffers();
	}

}
