package com.galberia.util;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.ResourceIds;
import com.galberia.app.AnalyticsHelper;
import com.galberia.app.GalberiaApplication;
import com.galberia.app.RequestQueueHolder;
import com.galberia.constants.AppConstants;
import com.galberia.request.ApiError;
import com.galberia.request.BeaconRequest;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class BeaconService extends Service {
	private com.e.a.c_2 beaconScanner;
	private com.e.a.h beaconRegion = null;
	private boolean isInsideRegion = false;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The release flag is the inverse of the isTesting resource.
		boolean isRelease = !getResources().getBoolean(ResourceIds.Bool.isTesting);
		com.e.a.c.b_2.a(isRelease);
		// Stops at once when the business id, the current card or its beacon UUID is missing.
		// beaconScanner then stays null.
		Integer businessId = getBusinessId2();
		if (businessId == null || GalberiaApplication.getAppliation().getCurrentCard() == null
				|| GalberiaApplication.getAppliation().getCurrentCard().getBeaconUuid() == null) {
			stopSelf();
		} else {
			setBeaconRegion(businessId);
			// Each start command builds a new scanner and replaces the field.
			beaconScanner = new com.e.a.c_2(this);
			// Both calls get 5 s and 25 s converted to milliseconds, that is 5000 and 25000.
			beaconScanner.b(TimeUnit.SECONDS.toMillis(5L), TimeUnit.SECONDS.toMillis(25L));
			beaconScanner.a(TimeUnit.SECONDS.toMillis(5L), TimeUnit.SECONDS.toMillis(25L));

			beaconScanner.a(new com.e.a.g() {
				@Override
				public void a(com.e.a.h region, List beacons) {
					logBeacons(beacons);
					// Acts only while outside the region and with at least one beacon listed. The
					// entry callback below sets the flag, so later lists are ignored until exit.
					if (!isInsideRegion && beacons != null && beacons.size() > 0) {
						// A failure in this call is caught on its own, so the new region below is
						// still built.
						try {
							beaconScanner.b(beaconRegion);
						} catch (Exception ex) {
							if (!GalberiaApplication.getAppliation().isRelease()) {
								ex.printStackTrace();
							}
						}
						// The first list entry is taken as the nearest. Its three values form a
						// new region keyed "regionId".
						com.e.a.b_2 nearestBeacon = (com.e.a.b_2) beacons.get(0);
						try {
							beaconScanner.c(new com.e.a.h("regionId", nearestBeacon.a(),
									Integer.valueOf(nearestBeacon.b()), Integer.valueOf(nearestBeacon.c())));
							Log.d("BEACON Monitoring: ", "Beacon:" + nearestBeacon.a() + ", " + nearestBeacon.b() + ", "
									+ nearestBeacon.c());
						} catch (Exception e) {
							if (!GalberiaApplication.getAppliation().isRelease()) {
								e.printStackTrace();
							}
						}
					}
				}
			});
			beaconScanner.a(new com.e.a.f() {
				@Override
				public void a(com.e.a.h arg0) {
					// Blocks the list callback above until the exit callback clears the flag.
					isInsideRegion = true;
					sendBeaconEvent(arg0, true);
					Bundle bundle = new Bundle();
					bundle.putString(getString(ResourceIds.ResString.ga_event_BeaconEntry),
							getString(ResourceIds.ResString.ga_action_BeaconEntrySuccess));
					AnalyticsHelper.logEvent(getString(ResourceIds.ResString.ga_Beacon_Service), bundle);

				}

				@Override
				public void b(com.e.a.h arg0) {

					// Each step has its own try, so the flag is still cleared and the exit event
					// still sent when one step fails.
					try {
						beaconScanner.d(arg0);
					} catch (Exception ex) {
						if (!GalberiaApplication.getAppliation().isRelease()) {
							ex.printStackTrace();
						}
					}
					try {
						beaconScanner.a(beaconRegion);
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
		// START_STICKY lets the system restart the service, which runs this method again.
		return START_STICKY;
	}

	private void setBeaconRegion(Integer businessId) {
		beaconRegion = new com.e.a.h("Galberia", GalberiaApplication.getAppliation().getCurrentCard().getBeaconUuid(),
				businessId, null);
	}

	private void startMonitoring() {
		// The callback is registered only when both a() and b() return true. Otherwise nothing
		// here passes beaconRegion to the scanner.
		if (beaconScanner.a() && beaconScanner.b()) {
			beaconScanner.a(new com.e.a.i() {
				@Override
				public void a() {
					try {
						beaconScanner.a(beaconRegion);
					} catch (Exception ex) {
						if (!GalberiaApplication.getAppliation().isRelease()) {
							ex.printStackTrace();
						}
					}
				}
			});
		}
	}

	/**
	 * Returns null when there is no current card or its business id is negative. A business id of
	 * 0 is accepted.
	 */
	private Integer getBusinessId2() {
		Integer businessId = null;
		try {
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

	private void logBeacons(List<com.e.a.b_2> beacons) {
		for (com.e.a.b_2 beacon : beacons) {
			Log.d("Beacon Listed", "Beacon:" + beacon.a() + ", " + beacon.b() + ", " + beacon.c() + ", "
					+ com.e.a.j.a(beacon));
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

	/**
	 * Also reached after onStartCommand stopped early with a null scanner. The exception that
	 * follows is caught here.
	 */
	private void stopScanning() {
		try {
			beaconScanner.b(beaconRegion);
			beaconScanner.d();
		} catch (Exception ex) {
			if (!GalberiaApplication.getAppliation().isRelease()) {
				ex.printStackTrace();
			}
		}
	}

	private void sendBeaconEvent(com.e.a.h region, final boolean entry) {
		try {
			// The campaign broadcast goes out even when there is no auth token. Only the server
			// call below needs one.
			if (getResources().getBoolean(ResourceIds.Bool.doTrackBeaconsForCampaign)) {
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
			// The timestamp is sent as epoch milliseconds in text form.
			BeaconRequest beaconRequest = new BeaconRequest(getBaseContext(), null, region.b(),
					Integer.toString(region.c()), Integer.toString(region.d()), entry, successListener, errorListener,
					String.valueOf(System.currentTimeMillis()));
			RequestQueueHolder.getRequestQueue().add(beaconRequest);

			Log.d("CALL BEACON: ",
					"Entry:" + entry + ">>" + region.b() + ", " + region.c() + ", " + region.d());
		} catch (Exception ex) {
			if (!GalberiaApplication.getAppliation().isRelease()) {
				ex.printStackTrace();
			}
		}
	}
}
