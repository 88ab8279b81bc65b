/*
 * Schedules a daily broadcast to SessionRefreshReceiver whenever a user is signed in, both on
 * creation and on each start command.
 */
package com.galberia.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.galberia.app.GalberiaApplication;

public class LoginDataUpdateService extends Service {

	@Override
	public void onCreate() {

		super.onCreate();
		try {
			if (GalberiaApplication.getAppliation() != null && GalberiaApplication.getAppliation().getCurrentUser() != null) {
				scheduleLoginDataUpdate();
			}
		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease()) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		try {
			if (GalberiaApplication.getAppliation() != null && GalberiaApplication.getAppliation().getCurrentUser() != null) {
				scheduleLoginDataUpdate();
			}
		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease()) {
				e.printStackTrace();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void scheduleLoginDataUpdate() {
		Log.e("startLoginDataUpdate","startLoginDataUpdate");
		PendingIntent pendingIntent;
		AlarmManager alarmManager;
		Intent alarmReceiver = new Intent(this, SessionRefreshReceiver.class);
		// The same intent, request code 0 and flags 0 give the same PendingIntent each time, so
		// AlarmManager replaces the earlier alarm instead of adding another.
		pendingIntent = PendingIntent.getBroadcast(this, 0, alarmReceiver, 0);
		alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// Fires first 2,000 ms from now, then every 86,400,000 ms (24 hours); ELAPSED_REALTIME
		// does not wake a sleeping device, so a due alarm waits until the device is awake.
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 2000, 1000 * 60 * 60 * 24,
				pendingIntent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
