/*
 * Watches for a beacon of the current card's business and reports entering and leaving its range.
 * Ranging searches a wide region (the card's beacon UUID, a major equal to the business id, any
 * minor) until a beacon appears. Monitoring then takes over on a region pinned to that beacon's
 * UUID, major and minor. Enter and exit callbacks flip isInsideRegion and call sendBeaconEvent,
 * and an exit drops back to ranging. Scanning is set up only when a card, a non-negative business
 * id and a beacon UUID all exist.
 */
package com.galberia.util;

import com.galberia.R;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.app.AnalyticsHelper;
import com.galberia.app.GalberiaApplication;
import com.galberia.app.RequestQueueHolder;
import com.galberia.constants.AppConstants;
import com.galberia.request.ApiError;
import com.galberia.request.BeaconRequest;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class BeaconService extends Service {
	private com.estimote.sdk.BeaconManager beaconScanner;
	private com.estimote.sdk.Region beaconRegion = null;
	/**
	 * While true, ranging results are ignored, so no second per-beacon region is started.
	 */
	private boolean isInsideRegion = false;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		boolean isRelease = !getResources().getBoolean(R.bool.isTesting);
		com.estimote.sdk.utils.L.enableDebugLogging(!isRelease);
		// Null when there is no card or its business id is negative; in that case, or when the
		// card has no beacon UUID, the service stops itself without scanning.
		Integer businessId = getCurrentBusinessId();
		if (businessId == null || GalberiaApplication.getAppliation().getCurrentCard() == null
				|| GalberiaApplication.getAppliation().getCurrentCard().getBeaconUuid() == null) {
			stopSelf();
		} else {
			setBeaconRegion(businessId);
			beaconScanner = new com.estimote.sdk.BeaconManager(this);
			// Each cycle scans for 5,000 ms, then waits 25,000 ms.
			beaconScanner.setBackgroundScanPeriod(TimeUnit.SECONDS.toMillis(5L), TimeUnit.SECONDS.toMillis(25L));
			beaconScanner.setForegroundScanPeriod(TimeUnit.SECONDS.toMillis(5L), TimeUnit.SECONDS.toMillis(25L));

			beaconScanner.setRangingListener(new com.estimote.sdk.BeaconManager.RangingListener() {
				@Override
				public void onBeaconsDiscovered(com.estimote.sdk.Region region, List beacons) {
					logBeacons(beacons);
					// Ranging is stopped before monitoring starts, so the two never run together.
					if (!isInsideRegion && beacons != null && beacons.size() > 0) {
						try {
							beaconScanner.stopRanging(beaconRegion);
						} catch (Exception ex) {
							if (!GalberiaApplication.getAppliation().isRelease()) {
								ex.printStackTrace();
							}
						}
						// The first listed beacon is used; its major and minor narrow the region
						// to that one beacon.
						com.estimote.sdk.Beacon nearestBeacon = (com.estimote.sdk.Beacon) beacons.get(0);
						try {
							beaconScanner.startMonitoring(new com.estimote.sdk.Region("regionId", nearestBeacon.getProximityUUID(),
									Integer.valueOf(nearestBeacon.getMajor()), Integer.valueOf(nearestBeacon.getMinor())));
							Log.d("BEACON Monitoring: ", "Beacon:" + nearestBeacon.getProximityUUID() + ", " + nearestBeacon.getMajor() + ", "
									+ nearestBeacon.getMinor());
						} catch (Exception e) {
							if (!GalberiaApplication.getAppliation().isRelease()) {
								e.printStackTrace();
							}
						}
					}
				}
			});
			beaconScanner.setMonitoringListener(new com.estimote.sdk.BeaconManager.MonitoringListener() {
				@Override
				public void onEnteredRegion(com.estimote.sdk.Region arg0) {
					isInsideRegion = true;
					sendBeaconEvent(arg0, true);
					Bundle bundle = new Bundle();
					bundle.putString(getString(R.string.ga_event_BeaconEntry),
							getString(R.string.ga_action_BeaconEntrySuccess));
					AnalyticsHelper.logEvent(getString(R.string.ga_Beacon_Service), bundle);

				}

				@Override
				public void onExitedRegion(com.estimote.sdk.Region arg0) {

					// Each step has its own try, so a failed stopMonitoring still lets ranging on
					// the wide region resume.
					try {
						beaconScanner.stopMonitoring(arg0);
					} catch (Exception ex) {
						if (!GalberiaApplication.getAppliation().isRelease()) {
							ex.printStackTrace();
						}
					}
					try {
						beaconScanner.startRanging(beaconRegion);
					} catch (Exception ex) {
						if (!GalberiaApplication.getAppliation().isRelease()) {
							ex.printStackTrace();
						}
					}

					isInsideRegion = false;
					sendBeaconEvent(arg0, false);
				}
			});

			startMonitoring();
		}
		// START_STICKY lets the system recreate the service after it is killed, which reruns these
		// checks.
		return START_STICKY;
	}

	private void setBeaconRegion(Integer businessId) {
		// A null minor matches any minor: with business id 42, any beacon with the card's UUID and
		// major 42 matches.
		beaconRegion = new com.estimote.sdk.Region("Galberia", GalberiaApplication.getAppliation().getCurrentCard().getBeaconUuid(),
				businessId, null);
	}

	private void startMonitoring() {
		// Without Bluetooth hardware, or with Bluetooth off, nothing connects or scans, and this
		// class does not retry.
		if (beaconScanner.hasBluetooth() && beaconScanner.isBluetoothEnabled()) {
			// Ranging can only begin once the SDK service reports ready.
			beaconScanner.connect(new com.estimote.sdk.BeaconManager.ServiceReadyCallback() {
				@Override
				public void onServiceReady() {
					try {
						beaconScanner.startRanging(beaconRegion);
					} catch (Exception ex) {
						if (!GalberiaApplication.getAppliation().isRelease()) {
							ex.printStackTrace();
						}
					}
				}
			});
		}
	}

	private Integer getCurrentBusinessId() {
		Integer businessId = null;
		try {
			// A business id of 0 is accepted; negative ids and any exception give null.
			if (GalberiaApplication.getAppliation().getCurrentCard() != null && GalberiaApplication.getAppliation().getCurrentCard().getBusinessId() > -1) {
				businessId = GalberiaApplication.getAppliation().getCurrentCard().getBusinessId();
			}
		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease()) {
				e.printStackTrace();
			}
		}
		return businessId;
	}

	private void logBeacons(List<com.estimote.sdk.Beacon> beacons) {
		for (com.estimote.sdk.Beacon beacon : beacons) {
			Log.d("Beacon Listed", "Beacon:" + beacon.getProximityUUID() + ", " + beacon.getMajor() + ", " + beacon.getMinor() + ", "
					+ com.estimote.sdk.Utils.computeAccuracy(beacon));
		}
	}

	@Override
	public void onCreate() {

		super.onCreate();
	}

	@Override
	public void onDestroy() {
		stopScanning();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	private void stopScanning() {
		// If the service stopped itself before creating a scanner, beaconScanner is null and the
		// resulting exception is caught here.
		try {
			beaconScanner.stopRanging(beaconRegion);
			beaconScanner.disconnect();
		} catch (Exception ex) {
			if (!GalberiaApplication.getAppliation().isRelease()) {
				ex.printStackTrace();
			}
		}
	}

	private void sendBeaconEvent(com.estimote.sdk.Region region, final boolean entry) {
		try {
			// The resource flag gates only the local in-range state and the broadcast; the network
			// report depends only on an auth token.
			if (getResources().getBoolean(R.bool.doTrackBeaconsForCampaign)) {
				GalberiaApplication.getAppliation().setIBeaconInrange(entry);
				sendBroadcast(new Intent(AppConstants.beaconDetectorReceiverIntentFilter));
			}

			if (GalberiaApplication.getAppliation().getAuthToken() == null) {
				return;
			}
			Response.Listener<String> successListener = new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					logSuccess(response);
				}

				private void logSuccess(String response) {
					Log.e("Beacon RESPONSE", "Success:" + response);
				}
			};
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					ApiError response = new ApiError(error);
					Log.e("Beacon RESPONSE", "Error:" + response.getBodyText());
				}
			};
			// The region is the per-beacon one from monitoring, so major 42 and minor 7 go out as
			// "42" and "7", with the current epoch milliseconds as a string.
			BeaconRequest beaconRequest = new BeaconRequest(getBaseContext(), null, region.getProximityUUID(),
					Integer.toString(region.getMajor()), Integer.toString(region.getMinor()), entry, successListener, errorListener,
					String.valueOf(System.currentTimeMillis()));
			RequestQueueHolder.getRequestQueue().add(beaconRequest);

			Log.d("CALL BEACON: ",
					"Entry:" + entry + ">>" + region.getProximityUUID() + ", " + region.getMajor() + ", " + region.getMinor());
		} catch (Exception ex) {
			if (!GalberiaApplication.getAppliation().isRelease()) {
				ex.printStackTrace();
			}
		}
	}
}
