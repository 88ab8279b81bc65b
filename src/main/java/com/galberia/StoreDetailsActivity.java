/*
 * Shows one store's details: name, address, distance, phone, opening hours, tag-driven badges, and
 * a map with its pin. The store arrives as a serialized BusinessLocation extra that both setView
 * and onMapReady read, so performDefaultAction must set it before either uses it. If fine-location
 * permission is already granted, a single location fix is taken and stored both locally and
 * app-wide. onMapReady reads the app-wide location to place a user marker, and bookUber uses it as
 * the pickup point. Buttons dial the store, open map directions or launch a ride app, and the
 * progress-dialog overrides pick their style from showSpinkitDialog.
 */
package com.galberia;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.galberia.app.AnalyticsHelper;
import com.galberia.app.GalberiaApplication;
import com.galberia.auth.LocationProvider;
import com.galberia.auth.SpinKitHelper;
import com.galberia.models.BusinessLocation;
import com.galberia.permission.PermissionUtils;

import java.util.List;

public class StoreDetailsActivity extends BaseFragmentActivity implements OnMapReadyCallback {

	protected GoogleMap mGoogleMap;
	protected LocationProvider locationManager;
	protected Location currentLocation;
	protected Button callBranch;
	protected View viewSeperator1;
	protected View brandImage1;
	protected View brandImage2;
	protected TextView phoneTextView;
	protected BusinessLocation businessLocation;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_store_details);
		// The permission is only checked here, never requested; without it no updates start, and
		// currentLocation relies on the location cached by the application.
		checkRuntimeLocationPermission();
		performDefaultAction();
	}

	protected void checkRuntimeLocationPermission(){
		if (PermissionUtils.hasPermissions(StoreDetailsActivity.this,
				Manifest.permission.ACCESS_FINE_LOCATION)) {
			// Once User granted the permission we can initiate Location Update
			startLocationUpdates();
		}
	}
	protected void performDefaultAction() {
		initializeUiComponents();
		// Read after initializeUiComponents has asked for the map and before setView, which
		// dereferences it immediately.
		businessLocation = (BusinessLocation)getIntent().getSerializableExtra("EXTRA_MAP_BUSINESS_LOCATION");
		setView();
	}
	private void initializeUiComponents() {
		((SupportMapFragment) this.getSupportFragmentManager().findFragmentById(R.id.fragment_google_map_store_view)).getMapAsync(this);
		viewSeperator1 = (View) findViewById(R.id.view_map_store_sep_1);
		brandImage1 = (View) findViewById(R.id.view_map_detail_business_brand1);
		brandImage2 = (View) findViewById(R.id.view_map_detail_business_brand2);
	}

	protected void startLocationUpdates() {
		// Keeps the first non-null fix, shares it through the application and stops updates, so
		// only one fix is taken; onDestroy also stops updates in case none arrived.
		locationManager = new LocationProvider(StoreDetailsActivity.this,
				new LocationProvider.LocationCallback() {
					@Override
					public void onLocationChanged(Location location) {
						if (location != null) {
							currentLocation = location;
							GalberiaApplication.getAppliation().setLocation(location);
							locationManager.stopLocationUpdates();
						}
					}
				});
	}

	protected void addMarker() {
		 // The store pin uses a custom drawable and is titled with the store name.
		 mGoogleMap.addMarker(new MarkerOptions().position(
										new LatLng(businessLocation
												.getLatitude(), businessLocation
												.getLongitude())).icon(
										BitmapDescriptorFactory.fromResource(R.drawable.map_pin_store)))
										.setTitle(businessLocation.getName());
	}
	
	protected void setView() {
        ((TextView)findViewById(R.id.view_map_text_store_name)).setText(businessLocation.getName());
 		((TextView)findViewById(R.id.view_map_detail_store_name)).setText(businessLocation.getName());
        ((TextView) findViewById(R.id.view_map_detail_store_address)).setText(businessLocation.getAddress() + ", " + businessLocation.getCityName() + ", "
				+ businessLocation.getState() + ", " + businessLocation.getPostalCode()+" ");
        TextView distTxtView = ((TextView) findViewById(R.id.view_map_detail_store_distance));
		// A store distance of 1.2 shows as 1.2 followed by the unit string; a null distance shows
		// 0 with the unit.
		if (getDistance()!=null){
			distTxtView.setText(getDistance()+" "+getResources().getString(R.string.str_distance_unit)+" ");
		}else{
			distTxtView.setText("0 "+getResources().getString(R.string.str_distance_unit)+" ");
		}
		
		checkPhoneAvailablity();
		// Hours are shown row by row only when at least one entry has a start time; otherwise a
		// single no-hours row replaces the list.
		if(!isStoreHoursOfOperationListEmpty()){
		    setHoursOfOperationWithDynamicView();
        }else{
            setEmptyHoursOfOperationView();
        }
		
		// The wifi badge and the ride button are each wrapped, so a failure in either still lets
		// the remaining setup run.
		try {
			setFreeWifiAvailable();
		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease()) {
				e.printStackTrace();
			}
		}
		setBranding();
		try {
			initUber();
		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease()) {
				e.printStackTrace();
			}
		}
	}

	protected void initUber() {
		// The ride button appears only when the lowercased, trimmed store tags contain the keyword
		// checked here and the current card has a non-empty client id; every other path hides it.
		if (!TextUtils.isEmpty(businessLocation.getStoreTags())
				&& businessLocation.getStoreTags().toLowerCase().trim()
						.contains("uber")) {
			String ubercliendId = GalberiaApplication.getAppliation()
					.getCurrentCard().getUberClientId();
			if (ubercliendId != null && ubercliendId.length() > 0) {
				((View) findViewById(R.id.view_map_detail_book_uber))
						.setVisibility(View.VISIBLE);
				((View) findViewById(R.id.view_map_detail_book_uber))
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								bookUber(businessLocation);
								// The analytics event is logged after bookUber returns, whichever
								// path bookUber took.
								AnalyticsHelper.logEvent(getString(R.string.ga_event_uber),
										null);
							}
						});

			} else {
				((View) findViewById(R.id.view_map_detail_book_uber))
						.setVisibility(View.GONE);
			}
		} else {
			((View) findViewById(R.id.view_map_detail_book_uber)).setVisibility(View.GONE);
		}
	}
	

	protected void setBranding() {
		if (brandImage1 != null) {
			// Brand badges match their tag case-insensitively; a null tag string hides the badge,
			// while a missing view is left untouched.
			if (businessLocation.getStoreTags() != null && businessLocation.getStoreTags().toLowerCase().contains("cinnabon")) {
				brandImage1.setVisibility(View.VISIBLE);
			} else {
				brandImage1.setVisibility(View.GONE);
			}
		}
		if (brandImage2 != null) {
			if (businessLocation.getStoreTags() != null && businessLocation.getStoreTags().toLowerCase().contains("coca cola")) {
				brandImage2.setVisibility(View.VISIBLE);
			} else {
				brandImage2.setVisibility(View.GONE);
			}
		}
	}
	
	protected void setFreeWifiAvailable() {
		
		LinearLayout freeWifi=((LinearLayout)findViewById(R.id.storeListWifi));
		// Unlike the brand checks, this match is case-sensitive, so only the exact text Wifi in
		// the tags shows the badge; the hidden badge is INVISIBLE and keeps its space in the
		// layout.
		if(businessLocation.getStoreTags()!=null && businessLocation.getStoreTags().contains("Wifi")){
			freeWifi.setVisibility(View.VISIBLE);
		
		}else{
			freeWifi.setVisibility(View.INVISIBLE);
			
		}
	}
	
	protected void setHoursOfOperationWithDynamicView() {
		LinearLayout mainlayoutofHourofOpration = (LinearLayout) findViewById(R.id.storeclocktiming_container);
		// Clears earlier rows so repeated calls do not stack duplicates; entries without a start
		// time are skipped inside addHoursofOperationView.
		if (mainlayoutofHourofOpration.getChildCount() > 0)
			mainlayoutofHourofOpration.removeAllViews();
        // Only reached when isStoreHoursOfOperationListEmpty returned false, which guarantees a
        // non-null LocationExtra.
        for (BusinessLocation.StoreTiming storeTiming : businessLocation.getLocationExtra().getArrStoreTiming()) {
			addHoursofOperationView(mainlayoutofHourofOpration, storeTiming);
		}
	}

	protected void addHoursofOperationView(LinearLayout hoursofOpration,
			BusinessLocation.StoreTiming storeTiming) {
		 if (storeTiming.getStartTime() != null && storeTiming.getStartTime().length()>0){
			 View view = View.inflate(this, R.layout.view_business_timing, null);
	            TextView storeTime = (TextView) view.findViewById(R.id.view_text_store_clock_timing);
	            TextView storeDay = (TextView) view.findViewById(R.id.view_text_store_day_timing);
	            // An end time that trims to a single character has its first hyphen removed, so an
	            // end of - adds nothing; longer end times are appended as they are, directly after
	            // the start time.
	            String lastChrs=storeTiming.getEndTime().trim();
	            if (lastChrs.length()==1){
	            	lastChrs=storeTiming.getEndTime().replaceFirst("-", "");
	            }else{
	            	lastChrs=storeTiming.getEndTime();
	            }
	            	
	            storeTime.setText(storeTiming.getStartTime() + lastChrs);
	            storeDay.setText(storeTiming.getDay());
	            hoursofOpration.addView(view);
		 }
		
		
	}

    protected void setEmptyHoursOfOperationView() {
        LinearLayout mainlayoutofHourofOpration = (LinearLayout) findViewById(R.id.storeclocktiming_container);
        // Removes any existing rows first, then adds one timing row whose time text carries the
        // no-hours message.
        View view = View.inflate(this, R.layout.view_business_timing, null);
        if (mainlayoutofHourofOpration.getChildCount() > 0)
            mainlayoutofHourofOpration.removeAllViews();
        TextView storeTime = (TextView) view.findViewById(R.id.view_text_store_clock_timing);
        storeTime.setText(R.string.str_no_hours_of_operation);
        mainlayoutofHourofOpration.addView(view);
    }
    /**
     * Left empty, so with no phone the phone text, call button and label keep their layout
     * visibility.
     */
    protected void setPhoneUnavilDeatils(){
    }
	
    protected void setPhoneNumberWithDetails(){
    	((TextView)findViewById(R.id.view_map_detail_store_phone)).setText(businessLocation.getPhoneNumber());
    	findViewById(R.id.view_map_detail_store_phone).setVisibility(View.VISIBLE);
    	findViewById(R.id.view_button_map_detail_call).setVisibility(View.VISIBLE);
    	findViewById(R.id.view_map_detail_store_phone_string).setVisibility(View.VISIBLE);
    }

	/**
	 * Returns true when LocationExtra is null, the timing list is empty, or no entry has a
	 * non-empty start time; a single entry with a start time makes it false.
	 */
	protected boolean isStoreHoursOfOperationListEmpty(){

	boolean isTimingBlank=true;
    BusinessLocation.LocationExtra locationExtra = businessLocation.getLocationExtra();
    if (locationExtra != null) {
        if(businessLocation.getLocationExtra().getArrStoreTiming().size()>0){
            List<BusinessLocation.StoreTiming> storeTiming = businessLocation.getLocationExtra().getArrStoreTiming();

            // Hours are non-empty as soon as one entry has a start time
            for (BusinessLocation.StoreTiming timing : businessLocation.getLocationExtra().getArrStoreTiming()){
                if(timing.getStartTime()!=null && timing.getStartTime().length()>0){
                    isTimingBlank=false;
                    break;
                }
            }
        }

    }
    return isTimingBlank;

}
	protected String getDistance(){
    	return businessLocation.getDistance();
    }
	
	protected void checkPhoneAvailablity() {
		 if (isPhoneNumberAvailable()) {
	            setPhoneNumberWithDetails();
	        }else{
	        	setPhoneUnavilDeatils();
	        }	
	}
	
	/**
	 * ACTION_DIAL opens the dialer with the store number filled in, without placing the call; only
	 * the call button's id reacts, and a missing dialer is caught.
	 */
	public void callBranch(View v){
		if (v.getId() == R.id.view_button_map_detail_call) {
			try {
				Intent callIntent = new Intent(Intent.ACTION_DIAL);
				callIntent.setData(Uri.parse("tel:" + businessLocation.getPhoneNumber()));
				startActivity(callIntent);
			} catch (Exception e) {
				if (!GalberiaApplication.getAppliation().isRelease()) {
					e.printStackTrace();
				}
			}
		}
	}
	public void showRoute(View v){
		try{
			 // Builds a directions query to the store's coordinates, with a travel-mode parameter
			 // chosen from the distance.
			 String routePath="http://maps.google.com/maps?daddr="+businessLocation.getLatitude()+","+businessLocation.getLongitude();
			// Walking directions for stores within 3 distance units, driving otherwise
			if (!TextUtils.isEmpty(businessLocation.getDistance())) {
				// A distance of 2.5 or exactly 3.0 gives walking mode w, and 4 gives driving mode
				// d; a value that is not a number throws here, and the catch skips both navigation
				// and analytics.
				double distance = Double.parseDouble(businessLocation.getDistance());
				if (distance <= 3.0) {
					routePath+="&mode=w";
				} else {
					routePath+="&mode=d";
				}
			}else{
				routePath+="&mode=d";
			}
			 Intent GMapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(routePath));
			 // Pinned to the Google Maps app package; if that app is missing, startActivity throws
			 // and the catch suppresses it, so nothing opens.
			 GMapIntent.setPackage("com.google.android.apps.maps") ;
			 startActivity(GMapIntent);
			 Bundle params = new Bundle();  
             params.putString(getString(R.string.ga_event_GetDirections), getString(R.string.ga_action_GetDirections));
             AnalyticsHelper.logEvent(getString(R.string.ga_Screen_StoreLocator), params);
		}catch(Exception e){
			if (!GalberiaApplication.getAppliation().isRelease()) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public void onBackPressed() {
		// The spinner shown after super.onBackPressed has started finishing is dismissed again in
		// onDestroy.
		super.onBackPressed();
		showProgressDialog("", getResources().getString(R.string.loading_wait_message), false);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (locationManager != null) {
			locationManager.stopLocationUpdates();
		}
		dismissProgressDialog();

	}
	 @Override
	 protected void showProgressDialog(String title, String message,
				boolean cancelable)
		{
			// showSpinkitDialog chooses the spinner helper over a native ProgressDialog.
			if (showSpinkitDialog)
				showSpinkitProgressDialog(title, message, cancelable);
			else
				showNativeProgressDialog(title, message, cancelable);
		}
	 @Override
	 protected void dismissProgressDialog()
		{
			try
			{
				if (showSpinkitDialog)
					SpinKitHelper.dismissSpinKit();
				else if (mProgressDialog != null && mProgressDialog.isShowing())
					mProgressDialog.dismiss();
			}
			catch (Exception e)
			{
				if (!GalberiaApplication.getAppliation().isRelease())
					e.printStackTrace();
			}
		}
	 @Override
	 protected void showSpinkitProgressDialog(String title, String message,
				boolean cancelable)
		{
			// Each show path dismisses first, so repeated calls replace the current indicator
			// rather than stacking a second one.
			dismissProgressDialog();
			SpinKitHelper.showSpinKit(StoreDetailsActivity.this, cancelable, true);
		}
	 @Override
	 protected void showNativeProgressDialog(String title, String message,
				boolean cancelable)
		{
			dismissProgressDialog();
			try
			{
				mProgressDialog = ProgressDialog.show(this, title, message, true, cancelable);
			}
			catch (Exception e)
			{
				if (!GalberiaApplication.getAppliation().isRelease())
					e.printStackTrace();
			}
		}
	 @Override
		protected boolean finishOnAuthFail()
		{
			return false;
		}
	 protected boolean isPhoneNumberAvailable(){
		 // A null or empty phone number counts as unavailable.
		 return (businessLocation.getPhoneNumber()!=null && businessLocation.getPhoneNumber().length()>0) ? true
					:  false ;
	 }
	 protected MarkerOptions setDefaultMaker(boolean doUseDefaultpin,LatLng latLng){
		 // Passing true gives the map's default marker; false uses the custom current-location
		 // drawable.
		 return doUseDefaultpin?
					 new MarkerOptions().position(
					 latLng)
					: new MarkerOptions().position(
					 latLng)
		            .icon(BitmapDescriptorFactory
											.fromResource(R.drawable.map_pin_current_location));
	 }
	 protected void bookUber(BusinessLocation businessLocation) {

			if (!TextUtils.isEmpty(businessLocation.getStoreTags())
					&& businessLocation.getStoreTags().toLowerCase().trim()
							.contains("uber")) {

				String ubercliendId = GalberiaApplication.getAppliation()
						.getCurrentCard().getUberClientId();
				if (ubercliendId != null && ubercliendId.length() > 0) {
					try {
						// getPackageInfo throws NameNotFoundException when the ride app is not
						// installed, which jumps to the store-page fallback.
						getPackageManager().getPackageInfo("com.ubercab", PackageManager.GET_ACTIVITIES);
						String uberUrl;
						// With a known currentLocation the link sets both pickup and dropoff;
						// without one, only the dropoff and its nickname (name plus full address)
						// are sent.
						if (currentLocation != null) {
							uberUrl = "uber://?action=setPickup&client_id="
									+ ubercliendId + "&pickup[latitude]="
									+ currentLocation.getLatitude()
									+ "&pickup[longitude]="
									+ currentLocation.getLongitude()
									+ "&dropoff[latitude]="
									+ businessLocation.getLatitude()
									+ "&dropoff[longitude]="
									+ businessLocation.getLongitude()
									+ "&dropoff[nickname]="
									+ businessLocation.getName()+" "
									+ businessLocation.getAddress()+", "+businessLocation.getCityName()+", "
					                 +businessLocation.getState()+", "+businessLocation.getPostalCode();
							
						} else {
							uberUrl = "uber://?action=setPickup&client_id="
									+ ubercliendId + "&dropoff[latitude]="
									+ businessLocation.getLatitude()
									+ "&dropoff[longitude]="
									+ businessLocation.getLongitude()
									+ "&dropoff[nickname]="
									+ businessLocation.getName()+" "
									+ businessLocation.getAddress()+", "+businessLocation.getCityName()+", "
					                 +businessLocation.getState()+", "+businessLocation.getPostalCode();
						}
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(uberUrl));
						startActivity(intent);
						return;
					} catch (PackageManager.NameNotFoundException e) {
						// Tries the market scheme first; if no app handles it, the web store page
						// is opened instead.
						try {
							// Uber app not installed: open its store page
							Intent intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse("market://details?id=com.ubercab"));
							startActivity(intent);
							return;
						} catch (ActivityNotFoundException anfe) {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri
									.parse("https://play.google.com/store/apps/details?id=com.ubercab")));
						}

					}
				}
			}
		}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		mGoogleMap=googleMap;
		addMarker();
		// Centres on the store at zoom level 10 with an animated move.
		CameraUpdate yourLocation = CameraUpdateFactory.newLatLngZoom(new LatLng(businessLocation.getLatitude(), businessLocation.getLongitude()), 10.0F);
		mGoogleMap.animateCamera(yourLocation);
		// Replaces currentLocation with the app-wide location; when one exists, a user marker is
		// added, with its pin chosen by the doShowDefaultMapPin resource.
		currentLocation =GalberiaApplication.getAppliation().getLocation();
		if (currentLocation != null) {
				
			 mGoogleMap.addMarker(setDefaultMaker(getResources().getBoolean(R.bool.doShowDefaultMapPin),new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()))).setTitle(getString(R.string.str_UserOnMap));
				
		}
	}
}
