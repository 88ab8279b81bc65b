package com.galberia.auth;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.LocationRequest;
import com.galberia.ResourceIds;
import com.galberia.app.GalberiaApplication;

public class LocationProvider implements com.google.android.gms.common.api.f.b_2,
        com.google.android.gms.common.api.f.c_2, com.google.android.gms.location.d_2 {

    public final LocationCallback listener;
    public Context context;
    public com.google.android.gms.common.api.f apiClient;
    public LocationRequest locationRequest;
    boolean requestInProgress = false;

    public LocationProvider(Context context, LocationCallback listener) {
        this.context = context;
        this.listener = listener;
        if (checkPlayServices()) {
            createLocationRequest();
            buildApiClient();
            disconnect();
        }

    }

    public void disconnect() {
        if (apiClient != null) {
            apiClient.b();
        }
    }

    public void createLocationRequest() {
        locationRequest = LocationRequest.a();
        locationRequest.a(10000L);
        locationRequest.a(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.b(1000L);
        requestInProgress = false;
    }

    public synchronized void buildApiClient() {
        apiClient = new com.google.android.gms.common.api.f.a_2(context)
                .a((com.google.android.gms.common.api.f.b_2) this)
                .a((com.google.android.gms.common.api.f.c_2) this)
                .a(com.google.android.gms.location.e.a).b();
    }

    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(context);
        if (result != 0) {
            if (googleAPI.isUserResolvableError(result)) {
                Toast.makeText(context, ResourceIds.StringRes.str_play_service_update, Toast.LENGTH_LONG).show();
            }
            return false;
        }
        return true;
    }

    @Override
    public void a(Location l1) {
        Log.d("Location", "" + l1.getAccuracy());
        GalberiaApplication.getAppliation().setLocation(l1);
        listener.onLocationReceived(l1);

    }

    @Override
    public void a(Bundle bnd) {
        requestLocationUpdates();
        getLastKnownLocation();
    }

    @Override
    public void a(int i) {
        if (apiClient != null) {
            apiClient.b();
        }
    }

    @Override
    public void a(com.google.android.gms.common.b_2 connectionResult) {
        Log.i("Location", "Connection failed: ConnectionResult.getErrorCode() = "
                + connectionResult.c());
    }

    public Location getLastKnownLocation() {
        Location mCurrentLocation = null;
        if (apiClient != null) {
            if (Build.VERSION.SDK_INT >= 23
                    && (android.support.v4.a.a_2.b(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || android.support.v4.a.a_2.b(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                mCurrentLocation = com.google.android.gms.location.e.b.a(apiClient);
            } else {
                mCurrentLocation = com.google.android.gms.location.e.b.a(apiClient);
            }

            GalberiaApplication.getAppliation().setLocation(mCurrentLocation);
        }
        return mCurrentLocation;
    }

    public void requestLocationUpdates() {
        try {
            if (apiClient != null) {
                if (Build.VERSION.SDK_INT >= 23
                        && (android.support.v4.a.a_2.b(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        || android.support.v4.a.a_2.b(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                    com.google.android.gms.location.e.b.a(apiClient, locationRequest, this);
                } else {
                    com.google.android.gms.location.e.b.a(apiClient, locationRequest, this);
                }
            }
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
        getLastKnownLocation();
    }


    public void stopLocationUpdates() {
        if (apiClient != null && apiClient.d()) {
            com.google.android.gms.location.e.b.a(apiClient, this);
        }
    }

    public boolean isGpsEnabled() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public interface LocationCallback {
        void onLocationReceived(Location location);
    }

}
