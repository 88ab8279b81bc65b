/*
 * Application subclass that stores its instance in a static field after the base onCreate. Each
 * time the process starts, it writes false for the first-time flag, and it supplies the HMAC
 * client credentials and the release flag when the base class calls setKeys.
 */
package com.galberia.toojays;

import com.galberia.app.GalberiaApplication;
import com.galberia.toojays.utilities.Utils;

public class ToojaysApplication extends GalberiaApplication {

	private static ToojaysApplication myApplication;

	public ToojaysApplication() throws Throwable {
		super();
	}

	@Override
	public void onCreate() {
		
		super.onCreate();
		setMyApplication(this);
		// This runs on every process start, so anything reading IS_FIRST_TIME afterwards always
		// sees false.
		getAppliation().getDeviceResourceHandler().putBoolean(Utils.IS_FIRST_TIME, false);

	}

	public static ToojaysApplication getMyApplication() {
		return myApplication;
	}

	public static void setMyApplication(ToojaysApplication myApplication) {
		ToojaysApplication.myApplication = myApplication;
	}
	
	/**
	 * Called by GalberiaApplication to set the client id, secret and release mode used by the base
	 * configuration.
	 */
	@Override
	protected void setKeys() {
		// Configuration Starts here
		setHMacClientId("YOUR_HMAC_CLIENT_ID");
		setHMacSecretId("YOUR_HMAC_SECRET");
		setRelease(true);
		// Configuration Ends here
		
		
	}

}
