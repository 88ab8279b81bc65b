package com.galberia.service;

import com.galberia.R;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.model.GeneratePresignedUrlRequest;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.ResponseHeaderOverrides;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.galberia.app.GalberiaApplication;
import com.galberia.app.RequestQueueHolder;
import com.galberia.auth.AppHelper;
import com.galberia.constants.AppConstants;
import com.galberia.facebook.FacebookUser;
import com.galberia.models.CheckinDetails;
import com.galberia.models.Feedback;
import com.galberia.models.User;
import com.galberia.request.FacebookUpgradeRequest;
import com.galberia.util.SerializationHelper;

import java.io.File;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;

/**
 * This will upload the media to amazon. Then on the basis of request it will proceed with a create checkin or an
 * update feedback request.
 * 
 */
public class FeedbackUploadService extends Service {

	/**
	 * Holds the pending request read on every start command and cleared in onDestroy.
	 */
	SharedPreferences preferences;

	SharedPreferences.Editor editor;

	/** Amazon Client instance */
	private com.amazonaws.services.s3.AmazonS3Client amazonClient;

	/** Bucket name on S3 */
	private String bucketName;

	/** Url of the media uploaded to S3. */
	private String uploadedUrl = "";

	/** Checkin Id for the respective feedback */
	private String checkinId;

	/** Uri of the media to upload. */
	private Uri mediaUri;

	/** Sharing message for the respective feedback */
	private String shareMsg;

	/** Facebook post ID for the respective feedback */
	private String facebookPostId;

	/** Republishable flag sent with the checkin */
	private int republishable = 0;

	/** A FacebookUser Instance */
	private FacebookUser facebookUser;

	private boolean feedbackRequest;

	private boolean updateFeedbackRequest;

	private IBinder binder = new FeedbackUploadBinder();

	@Override
	public void onCreate() {

		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {

		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		preferences = getSharedPreferences(AppConstants.feedbackValuesPref, Context.MODE_PRIVATE);
		editor = preferences.edit();

		feedbackRequest = preferences.getBoolean(getString(R.string.bool_feedback_request), false);
		updateFeedbackRequest = preferences.getBoolean(getString(R.string.bool_update_feedback_request), false);
		// An empty stored value yields an empty Uri that matches none of the image or video
		// checks, so no request follows the upload.
		mediaUri = Uri.parse(preferences.getString("mediaUri", ""));
		republishable = preferences.getInt("republishable", 0);
		facebookPostId = preferences.getString("facebookPostId", "");
		shareMsg = preferences.getString("shareMsg", "");

		// The user is deserialized from this service's preferences, but only when the device
		// resource handler holds a value under the same key.
		if (GalberiaApplication.getAppliation().getDeviceResourceHandler().getString("Facebook_Login_FacebookUser") != null) {
			facebookUser = (FacebookUser) SerializationHelper.deserialize(preferences.getString("Facebook_Login_FacebookUser", null));
		}

		if (preferences.getString("checkinId", "") != null) {
			checkinId = preferences.getString("checkinId", "");
		}

		// Every start command starts a new upload.
		initAmazonClient();

		return Service.START_STICKY;
	}

	/**
	 * Initializes the amazon client
	 * 
	 */
	private void initAmazonClient() {

		try {

			String mAccessKey = GalberiaApplication.getAppliation().getCurrentCard().getAwsAccessKeyId();
			String mSecretKey = GalberiaApplication.getAppliation().getCurrentCard().getAwsSecretAccessKey();

			// Setting the credentials for Amazon client with the credentials from dashboard.
			if (mAccessKey != null && mSecretKey != null) {
				final BasicAWSCredentials credentials = new BasicAWSCredentials(mAccessKey, mSecretKey);

				// Initialize the S3 client
				amazonClient = new com.amazonaws.services.s3.AmazonS3Client(credentials);
				amazonClient.setConfiguration(new com.amazonaws.ClientConfiguration().withSignerOverride("S3SignerType"));
				amazonClient.setEndpoint(getString(R.string.aws_s3_endpoint));

				// Upload media to amazon.
				uploadMedia();
			} else {
				Log.e("AmazonUploadService", "Amazon Key is null from dashboard.");
			}
		} catch (Exception e) {

			if (!GalberiaApplication.getAppliation().isRelease()) {

				e.printStackTrace();
			}
		}

	}

	/**
	 * Returns the name of the environment the application is running against
	 * 
	 * @return String
	 */
	protected String getEnvironment() {

		// This name becomes the first segment of the object key.
		return isProduction() ? "Production" : "Staging";
	}

	/**
	 * Checks if the app is running the production or staging endpoint
	 * 
	 * @return boolean
	 */
	protected boolean isProduction() {

		boolean isProd = false;
		// Returns true when the production URL appears anywhere in the configured endpoint list.
		String[] hostUrls = getResources().getStringArray(R.array.galberia_endpoints);
		for (String host : hostUrls) {
			if (getResources().getString(R.string.BASE_PRODUCTION_API).equals(host)) {
				isProd = true;
				break;
			}
		}

		return isProd;
	}

	/**
	 * This upload the media to amazon on a background thread.
	 * 
	 */
	private void uploadMedia() {

		// Executes the task in the background
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {

				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... arg0) {

				try {
					// A null bucket name throws here and follows the failure path below.
					bucketName = getBucketName().trim();

					final Calendar calendar = Calendar.getInstance();

					String year = String.valueOf(calendar.get(Calendar.YEAR));
					// Calendar.MONTH is zero-based, so adding 1 gives 1 to 12. There is no zero
					// padding, so the 5th of March gives ".../3/5/".
					String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
					String day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));

					// For example, "Staging/Android/Feedback/<year>/3/5/" followed by the user id
					// directly joined to the millisecond time.
					String mIdentifier = getEnvironment() + File.separator + "Android" + File.separator + "Feedback" + File.separator
							+ year + File.separator + month + File.separator + day + File.separator
							+ GalberiaApplication.getAppliation().getCurrentUser().getUserId() + System.currentTimeMillis();

					// Converting the uri into file path of the file
					String mFilePath = AppHelper.getRealPathFromUri(FeedbackUploadService.this, mediaUri);

					// Uploads the file to Amazon S3
					PutObjectRequest mAmazonUpload = new PutObjectRequest(bucketName, mIdentifier, new File(mFilePath));

					amazonClient.putObject(mAmazonUpload);

					ResponseHeaderOverrides mPuclicAccessControl = new ResponseHeaderOverrides();

					// Creating Access url for public
					Date expirationDate = new Date(System.currentTimeMillis() + 1492168928);

					GeneratePresignedUrlRequest mGeneratePublicUrl = new GeneratePresignedUrlRequest(bucketName, mIdentifier);

					mGeneratePublicUrl.setExpiration(expirationDate);
					mGeneratePublicUrl.setResponseHeaders(mPuclicAccessControl);

					// Getting amazon uri of the media
					URL generatedUrl = amazonClient.generatePresignedUrl(mGeneratePublicUrl);

					// On failure uploadedUrl keeps its empty default.
					uploadedUrl = generatedUrl.toString();

				} catch (Exception ex) {

					uploadedUrl = "";
					if (!GalberiaApplication.getAppliation().isRelease()) {

						ex.printStackTrace();
					}

					// On failure this service and the notification service are stopped, and the
					// cancel broadcast goes out before the notification service stops.
					if (isServiceRunning(FeedbackUploadService.this, FeedbackUploadService.class)) {
						FeedbackUploadService.this.stopService(new Intent(FeedbackUploadService.this, FeedbackUploadService.class));

						if (isServiceRunning(FeedbackUploadService.this, UploadNotificationService.class)) {
							Intent cancelIntent = new Intent();
							cancelIntent.setAction("AmazonUploadCancelReceiver");
							sendBroadcast(cancelIntent);

							FeedbackUploadService.this.stopService(new Intent(FeedbackUploadService.this, UploadNotificationService.class));
						}
					}
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {

				super.onPostExecute(result);
				// Runs on the main thread even after a failed upload, in which case no request
				// is sent.
				onUploadComplete(result);
			}

			/**
			 * Proceed with the respective call depending on the request
			 * 
			 * @param result
			 */
			protected void onUploadComplete(Void result) {

				if (uploadedUrl.length() == 0) {
					return;
				}

				// A checkin takes priority when both flags are set. With neither flag set, nothing
				// is sent.
				if (feedbackRequest) {
					createCheckin(uploadedUrl);
				} else if (updateFeedbackRequest) {
					updateFeedback(uploadedUrl);
				}
			}

		}.execute();

	}

	/**
	 * 
	 * @return String
	 * 
	 */
	private String getBucketName() {

		GalberiaApplication mApplication = (GalberiaApplication) getApplicationContext();

		String mBucketName = null;

		if (mApplication != null && mApplication.getCurrentCard() != null && mApplication.getCurrentCard().getAwsBucketName() != null) {

			if (mApplication.getCurrentCard().getAwsBucketName().trim().length() > 0) {
				mBucketName = mApplication.getCurrentCard().getAwsBucketName().trim();
			}
		}
		return mBucketName;
	}

	/**
	 * Update the feedback with image or video based on the file selected(VID, form content provider)
	 * 
	 * @param mAmazonUrl
	 * 
	 */
	private void updateFeedback(String mAmazonUrl) {

		// Callback for feedback call.
		Listener<Feedback> listener = new Listener<Feedback>() {

			@Override
			public void onResponse(Feedback response) {

				handleFeedback(response);
			}

			public void handleFeedback(Feedback response) {

				if (response != null) {
					Log.e("Update feedback id:-", response.getCreateFeedbackId());
				}
			}
		};

		// Error callback for the feedback call
		ErrorListener errorlistener = new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				if (!GalberiaApplication.getAppliation().isRelease()) {

					error.printStackTrace();
				}

			}
		};
		// Media counts as an image if the URI contains str_image_uri. It counts as a video for
		// str_video_uri, "VID", or the Photos provider. Anything else, or a null checkin id, sends
		// nothing.
		if (mediaUri.toString().contains(getString(R.string.str_image_uri)) && checkinId != null) {
			CheckinDetails.updateFeedbackRequestAmazon(this, checkinId, mAmazonUrl, "", listener, errorlistener);
		} else if (checkinId != null
				&& (mediaUri.toString().contains(getString(R.string.str_video_uri)) || mediaUri.toString().contains("VID") || mediaUri
						.toString().contains("com.google.android.apps.photos.contentprovider"))) {
			CheckinDetails.updateFeedbackRequestAmazon(this, checkinId, "", mAmazonUrl, listener, errorlistener);
		}

	}

	/**
	 * Create the checkin with the respective media based on the file selected(VID, form content provider)
	 * 
	 * @param mAmazonUrl
	 * 
	 */
	private void createCheckin(String mAmazonUrl) {

		// Callback for feedback call.
		Listener<Feedback> listener = new Listener<Feedback>() {

			@Override
			public void onResponse(Feedback response) {

				handleFeedback(response);
			}

			public void handleFeedback(Feedback response) {

				if (response != null) {
					Log.e("CreateResponse :-", response.getCreateFeedbackId());
				}

				// The Facebook upgrade runs only after a checkin response, only with a stored
				// Facebook user, and only for a GALBERIA login.
				if (facebookUser != null) {
					if (GalberiaApplication.getAppliation().getCurrentUser().getLoginType() == User.LoginType.GALBERIA) {
						updateUser(facebookUser);
					}
				}
			}
		};

		// Error callback for the feedback call
		ErrorListener errorlistener = new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				if (!GalberiaApplication.getAppliation().isRelease()) {

					error.printStackTrace();
				}

			}
		};
		// When the game-based requests here apply, the block below is skipped.
		if (GalberiaApplication.getAppliation().getResources().getBoolean(R.bool.isGameBasedCheckin)) {

			if (GalberiaApplication.getAppliation().getCurrentUser().getLastCheckinDetails() == null
					&& GalberiaApplication.getAppliation().getCheckinId() != null) {
				// Creating new check-in
				if (mediaUri.toString().contains(getString(R.string.str_image_uri))) {
					CheckinDetails.updateCheckins(FeedbackUploadService.this, checkinId, shareMsg, String.valueOf(republishable),
							facebookPostId, listener, errorlistener, mAmazonUrl, "");
				} else if (mediaUri.toString().contains(getString(R.string.str_video_uri))
						|| mediaUri.toString().contains("VID")
						|| mediaUri.toString().contains("com.google.android.apps.photos.contentprovider")) {
					CheckinDetails.updateCheckins(FeedbackUploadService.this, checkinId, shareMsg, String.valueOf(republishable),
							facebookPostId, listener, errorlistener, "", mAmazonUrl);
				}
				return;
			}
		}

		if (mediaUri.toString().contains(getString(R.string.str_image_uri))) {
			CheckinDetails.updateCheckins(FeedbackUploadService.this, checkinId, shareMsg, String.valueOf(republishable), facebookPostId,
					listener, errorlistener, mAmazonUrl, "");
		} else if (mediaUri.toString().contains(getString(R.string.str_video_uri))
				|| mediaUri.toString().contains("VID")
				|| mediaUri.toString().contains("com.google.android.apps.photos.contentprovider")) {
			CheckinDetails.updateCheckins(this, checkinId, shareMsg, String.valueOf(republishable), facebookPostId, listener, errorlistener,
					"", mAmazonUrl);
		}
	}

	/**
	 * This will upgrade the galberia user to facebook
	 * 
	 * @param facebookUser
	 * 
	 */
	protected void updateUser(FacebookUser facebookUser) {

		// Listener for update user
		Listener<User> listener = new Listener<User>() {

			@Override
			public void onResponse(User response) {

				handleUser(response);
			}

			public void handleUser(User response) {

				Log.v("USER UPDATE", "user updated");
			}
		};

		// Error listener for update user
		ErrorListener errorlistener = new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				if (error != null && error.getMessage() != null && error.getMessage().length() > 0) {
					Log.v("USER UPDATE", error.getMessage());
				}

			}
		};

		RequestQueueHolder.getRequestQueue().add(
				new FacebookUpgradeRequest(FeedbackUploadService.this, (GalberiaApplication.getAppliation()).getCurrentUser().getAuthToken(),
						null, facebookUser.getFacebookId(), facebookUser.getAccessToken(), facebookUser.getEmail(), listener, errorlistener,
						String.valueOf(System.currentTimeMillis())));

	}

	/**
	 * Clears the stored values and stops the notification service if it is running
	 * 
	 */
	@Override
	public void onDestroy() {

		// Preferences are cleared first. A later sticky restart then reads defaults with both
		// flags false, so no checkin or feedback call follows its upload.
		clearPreferences();

		// The cancel broadcast goes out before the notification service is stopped. That service's
		// onDestroy then resets the saved progress count.
		if (isServiceRunning(this, UploadNotificationService.class)) {
			Intent mIntent = new Intent();
			mIntent.setAction("AmazonUploadCancelReceiver");
			sendBroadcast(mIntent);

			stopService(new Intent(FeedbackUploadService.this, UploadNotificationService.class));
		}
		super.onDestroy();
	}

	/**
	 * Removes the stored feedback values from the preferences.
	 * 
	 */
	private void clearPreferences() {

		editor.remove("isFeedbackRequest");
		editor.remove("isUpdateFeedbackRequest");
		editor.remove("mediaUri");
		editor.remove("republishable");
		editor.remove("facebookPostId");
		editor.remove("shareMsg");
		editor.remove("checkinId");

		// commit writes synchronously, so the values are gone before the service finishes.
		editor.commit();

	}

	/**
	 * To check whether the service is running background.
	 * 
	 * @param mContext
	 * @param serviceClass
	 * @return boolean
	 * 
	 */
	private boolean isServiceRunning(Context mContext, Class<?> serviceClass) {

		ActivityManager manager = (ActivityManager) mContext.getSystemService(ACTIVITY_SERVICE);
		// Matches on fully qualified class name. Returns true if any listed running service has
		// that class.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	public class FeedbackUploadBinder extends Binder {

	}

}
