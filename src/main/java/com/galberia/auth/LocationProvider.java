/*
 * Obtains device location through the Play services fused provider and pushes each fix both into
 * the application object and to a LocationCallback. The constructor checks Play services, builds a
 * high-accuracy request and a client, and starts connecting; once connected, onConnected registers
 * for updates and reads the last known fix. Methods that touch the client check it for null, so
 * when Play services are unavailable the client is never built and they do nothing. Updates keep
 * arriving at onLocationChanged until stopLocationUpdates removes them.
 */
package com.galberia.auth;

import com.galberia.R;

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
import com.galberia.app.GalberiaApplication;

public class LocationProvider implements com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks,
        com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener, com.google.android.gms.location.LocationListener {

    public final LocationCallback listener;
    public Context context;
    public com.google.android.gms.common.api.GoogleApiClient apiClient;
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

    /**
     * Calls connect when a client was built; the outcome arrives later at onConnected or
     * onConnectionFailed through the callbacks registered in buildApiClient.
     */
    public void disconnect() {
        if (apiClient != null) {
            apiClient.connect();
        }
    }

    public void createLocationRequest() {
        locationRequest = LocationRequest.create();
        // Updates are requested every 10,000 ms but accepted as often as every 1,000 ms when fixes
        // are available sooner.
        locationRequest.setInterval(10000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setFastestInterval(1000L);
        requestInProgress = false;
    }

    public synchronized void buildApiClient() {
        // Registers this object as connection and failure callback, so the client must be built
        // before it is connected.
        apiClient = new com.google.android.gms.common.api.GoogleApiClient.Builder(context)
                .addConnectionCallbacks((com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks) this)
                .addOnConnectionFailedListener((com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener) this)
                .addApi(com.google.android.gms.location.LocationServices.API).build();
    }

    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(context);
        // Any result other than 0 counts as unavailable; a toast appears only when the user can
        // resolve the problem, and false is returned either way.
        if (result != 0) {
            if (googleAPI.isUserResolvableError(result)) {
                Toast.makeText(context, R.string.str_play_service_update, Toast.LENGTH_LONG).show();
            }
            return false;
        }
        return true;
    }

    @Override
    public void onLocationChanged(Location l1) {
        Log.d("Location", "" + l1.getAccuracy());
        // Each fix is stored in the application before the listener is told, so a listener reading
        // the application location sees the new value.
        GalberiaApplication.getAppliation().setLocation(l1);
        listener.onLocationChanged(l1);

    }

    @Override
    public void onConnected(Bundle bnd) {
        // requestLocationUpdates already reads the last known fix, so this call repeats that read.
        requestLocationUpdates();
        getLastKnownLocation();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // A suspended connection is reconnected right away, and onConnected then registers updates
        // again.
        if (apiClient != null) {
            apiClient.connect();
        }
    }

    @Override
    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {
        Log.i("Location", "Connection failed: ConnectionResult.getErrorCode() = "
                + connectionResult.getErrorCode());
    }

    public Location getLastKnownLocation() {
        Location mCurrentLocation = null;
        if (apiClient != null) {
            // On API 23 and above the last location is read only with fine or coarse permission
            // granted; below 23 it is read without a check.
            if (Build.VERSION.SDK_INT >= 23
                    && (android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                mCurrentLocation = com.google.android.gms.location.LocationServices.FusedLocationApi.getLastLocation(apiClient);
            } else if (Build.VERSION.SDK_INT < 23) {
                mCurrentLocation = com.google.android.gms.location.LocationServices.FusedLocationApi.getLastLocation(apiClient);
            }

            // The result is stored even when null, replacing any location the application held
            // before.
            GalberiaApplication.getAppliation().setLocation(mCurrentLocation);
        }
        return mCurrentLocation;
    }

    public void requestLocationUpdates() {
        // Exceptions from registering, such as a missing permission, are caught so the last known
        // location is still read afterwards.
        try {
            if (apiClient != null) {
                if (Build.VERSION.SDK_INT >= 23
                        && (android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        || android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                    com.google.android.gms.location.LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
                } else {
                    com.google.android.gms.location.LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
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
        // Updates are removed only from a connected client; before connection or without Play
        // services this does nothing.
        if (apiClient != null && apiClient.isConnected()) {
            com.google.android.gms.location.LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
        }
    }

    public boolean isGpsEnabled() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Reports only the GPS provider setting, independent of Play services or the client.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public interface LocationCallback {
        void onLocationChanged(Location location);
    }

}
