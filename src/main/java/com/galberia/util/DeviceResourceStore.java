/*
 * Singleton front for the application's device resource handler that stores strings, booleans and
 * a per-user check-in time; each method is synchronized on the one instance.
 */
package com.galberia.util;

import com.galberia.app.GalberiaApplication;

public class DeviceResourceStore {
	private static DeviceResourceStore instance;

	public static DeviceResourceStore getInstance() {
		if (instance == null) {
			instance = new DeviceResourceStore();
		}
		return instance;
	}

	public synchronized void saveCheckinTime() {
		// The key is the prefix plus the user id, so user 15 gives SP_CHECK_MULTIPLECHECKINS15; a
		// current user must exist.
		GalberiaApplication.getAppliation().getDeviceResourceHandler().putLong("SP_CHECK_MULTIPLECHECKINS"
				+ GalberiaApplication.getAppliation().getCurrentUser().getUserId(), System.currentTimeMillis());
	}

	public synchronized void saveString(String data, String fileName) {
		GalberiaApplication.getAppliation().getDeviceResourceHandler().putString(fileName, data);
	}

	public synchronized void saveBoolean(boolean data, String fileName) {
		GalberiaApplication.getAppliation().getDeviceResourceHandler().putBoolean(fileName, data);
	}

	public synchronized Boolean getBoolean(String fileName) {
		// A missing key reads as false.
		return GalberiaApplication.getAppliation().getDeviceResourceHandler().getBoolean(fileName,
				false);
	}

	public synchronized String getString(String fileName) {
		return GalberiaApplication.getAppliation().getDeviceResourceHandler().getString(fileName);
	}
}
