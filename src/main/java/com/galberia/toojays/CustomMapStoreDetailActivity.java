/*
 * Fills the store detail screen with the hours of operation, a formatted address and an optional
 * distance. It also chooses which phone controls show, depending on whether the store has a
 * non-blank phone number.
 */
package com.galberia.toojays;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galberia.StoreDetailsActivity;

public class CustomMapStoreDetailActivity extends StoreDetailsActivity {
	protected TextView businessDay4, businessTime4, cateringTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void setView() {
		// The parent populates the screen first; the lines below then overwrite the hours, address
		// and distance views it may have set.
		super.setView();


		if (!isStoreHoursOfOperationListEmpty()) {
			setHoursOfOperationWithDynamicView();

		} else {
			setEmptyHoursOfOperationView();
		}

	TextView storeNameTextView;
		storeNameTextView = (TextView) findViewById(R.id.view_map_detail_store_address);
		// Builds a two-line address, e.g. "12 Main St,\nSpringfield, FL,  33431 ", with the street
		// on the first line and city, state and postal code on the second.
		storeNameTextView.setText(businessLocation.getAddress()+ ",\n"+ businessLocation.getCityName()+ ", "+ businessLocation.getState()+ ",  " + businessLocation.getPostalCode()+ " ");

		if(!TextUtils.isEmpty(businessLocation.getDistance())) {
			((TextView)findViewById(R.id.view_map_detail_store_distance)).setText(businessLocation.getDistance() + " " + getResources().getString(R.string.str_distance_unit) + " ");
		}else{
			((TextView)findViewById(R.id.view_map_detail_store_distance)).setText("");
		}
	}

	@Override
	protected void checkPhoneAvailablity() {
		// A phone of only spaces counts as missing, because the value is trimmed before its length
		// is checked.
		if (businessLocation.getPhoneNumber()!=null && !(businessLocation
				.getPhoneNumber().trim().length()<=0)) {
			findViewById(R.id.view_map_detail_store_phone).setVisibility(View.GONE);
			findViewById(R.id.view_button_map_detail_call).setVisibility(View.VISIBLE);
			findViewById(R.id.view_map_detail_store_phone_string).setVisibility(View.VISIBLE);
			findViewById(R.id.layoutPhone).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.view_map_detail_store_phone_string).setVisibility(View.VISIBLE);
			findViewById(R.id.view_map_detail_store_phone).setVisibility(View.GONE);
			findViewById(R.id.layoutPhone).setVisibility(View.GONE);
		}
	}

}
