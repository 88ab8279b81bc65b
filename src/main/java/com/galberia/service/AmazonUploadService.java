package com.galberia.service;

import com.galberia.R;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;
import android.util.Log;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.model.GeneratePresignedUrlRequest;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.ResponseHeaderOverrides;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.galberia.app.GalberiaApplication;
import com.galberia.base.FeedbackActivity.ContentType;
import com.galberia.constants.AppConstants;
import com.galberia.models.CheckinDetails;
import com.galberia.models.Feedback;

import java.io.File;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * @see IntentService
 * @class AmazonUploadService
 * 
 */
public class AmazonUploadService extends IntentService {

	/** Amazon Client instance */
	private com.amazonaws.services.s3.AmazonS3Client amazonClient;

	/** Bucket name on S3 */
	private String bucketName;

	/** Checkin Id for the respective feedback */
	private String checkinId;

	/** Content type of the media being uploaded */
	private ContentType contentType;

	/** Boolean value to get whether user is uploading image or not. */
	private static boolean isUserImageUpload;

	/** Boolean value to get whether a receipt image is being uploaded or not. */
	private static boolean isImageUpload;

	/**
	 * IntentService handles queued intents one at a time on a worker thread with this name.
	 */
	public AmazonUploadService() {

		super("galberia-amazon-upload");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.IntentService#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Initializes the amazon client
	 * 
	 */
	private void initAmazonClient() {

		try {

			amazonClient = null;
			String mAccessKey = GalberiaApplication.getAppliation().getCurrentCard().getAwsAccessKeyId();
			String mSecretKey = GalberiaApplication.getAppliation().getCurrentCard().getAwsSecretAccessKey();

			// Setting the credentials for Amazon client with the credentials from dashboard.
			if (mAccessKey != null && mSecretKey != null) {
				final BasicAWSCredentials credentials = new BasicAWSCredentials(mAccessKey, mSecretKey);

				// Initialize the S3 client
				amazonClient = new com.amazonaws.services.s3.AmazonS3Client(credentials);
				amazonClient.setConfiguration(new com.amazonaws.ClientConfiguration().withSignerOverride("S3SignerType"));
				amazonClient.setEndpoint(getString(R.string.aws_s3_endpoint));
			} else {
				// In case of user image upload, send broadcast for the showing error to the ui.
				if (isUserImageUpload) {
					// An empty url together with a non-empty error message tells the receiver that
					// the upload failed.
					sendBroadcast(new Intent(AppConstants.awsImageUrlReceiverIntentFilter).putExtra(AppConstants.awsImageKey, "")
							.putExtra(AppConstants.awsImageErrorPermission, "Amazon Key is null from dashboard."));
				}
				Log.e("AmazonUploadService", "Amazon Key is null from dashboard.");
			}
		} catch (Exception e) {

			if (!GalberiaApplication.getAppliation().isRelease()) {

				e.printStackTrace();
			}
		}

	}

	/**
	 * Uploads the media to Amazon S3, generates a url for it and delivers the url either by broadcast or with the
	 * feedback request.
	 * 
	 */
	@Override
	protected void onHandleIntent(Intent intent) {

		// Will hold the file path on sdcard
		String mFilePath = null;
		// Will hold the uri of media
		Uri mediaUri = null;

		/** Getting boolean value to decide whether current image upload is of user or not. */
		isUserImageUpload = intent.getBooleanExtra(getString(R.string.bool_user_image_upload), false);

		// The client is rebuilt from the current card's keys for every intent, just before it is
		// handled.
		initAmazonClient();

		try {

			/**
			 * To check whether the media is image or video. Depending on the content type the key name will be
			 * decided.
			 */
			isImageUpload = intent.getExtras().getBoolean(getString(R.string.bool_image_upload));

			/** If the upload requests for user image upload, then changes accordingly. */
			if (isUserImageUpload) {
				// For user images this key holds a String path. The video branch reads a Uri under
				// the same key, so each cast must match what the caller put there.
				mFilePath = (String) (intent.getExtras().get("EXTRA_Media_Uri"));
				contentType = ContentType.IMAGE;
			} else if (isImageUpload) {
				mFilePath = (String) (intent.getExtras().get(getString(R.string.media_uri)));
				checkinId = (String) (intent.getExtras().get(getString(R.string.s3_checkin_id)));
				contentType = ContentType.IMAGE;
			} else {
				mediaUri = (Uri) intent.getExtras().get("EXTRA_Media_Uri");
				mFilePath = getFilePath(mediaUri);
				// A missing checkin id throws here and reaches the generic catch. Video uploads
				// send no error broadcast, so this failure is only logged.
				checkinId = intent.getExtras().get("EXTRA_Checkin_Id").toString();
				contentType = (ContentType) intent.getExtras().get("EXTRA_Content_Type");
			}

			// Get the creds from the currently selected business if exists else keep defaults
			bucketName = getBucketName();

			String mAmazonKey = null;
			/**
			 * For Updating profile image also creating checkin with receipt image, key name is different.
			 */
			// Setting static check for user image.
			if (isUserImageUpload || isImageUpload) {

				try {
					// Object key is "Android ", then the formatted day, a separator, and the user
					// id directly followed by the millisecond time. For example, user 42 at time
					// 1000 ends in "/421000".
					mAmazonKey = "Android " + new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date()) + File.separator
							+ GalberiaApplication.getAppliation().getCurrentUser().getUserId() + System.currentTimeMillis();
				} catch (Exception e) {
					if (!GalberiaApplication.getAppliation().isRelease()) {
						e.printStackTrace();
					}
				}
			} else {
				// A video key is the checkin id alone, so a repeat upload for the same checkin
				// reuses the key.
				mAmazonKey = checkinId;
			}

			// Uploads the file to Amazon S3
			PutObjectRequest mAmazonUpload = new PutObjectRequest(bucketName, mAmazonKey, new File(mFilePath));

			amazonClient.putObject(mAmazonUpload);

			// Setting the mime type of the media.
			ResponseHeaderOverrides mPuclicAccessControl = new ResponseHeaderOverrides();
			if (isUserImageUpload) {
				mPuclicAccessControl.setContentType(getMimeType(Uri.parse(intent.getExtras().getString("EXTRA_Media_Uri"))));
			} else if (isImageUpload) {
				mPuclicAccessControl.setContentType(getMimeType(Uri.parse(mFilePath)));
			} else {
				mPuclicAccessControl.setContentType(getMimeType((Uri) intent.getExtras().get("EXTRA_Media_Uri")));
			}

			// Creating Access url for public
			Date expirationDate = new Date(System.currentTimeMillis() + 1492168928);

			GeneratePresignedUrlRequest mGeneratePublicUrl = new GeneratePresignedUrlRequest(bucketName, mAmazonKey);

			// Expiry is the current time plus a fixed offset in milliseconds.
			mGeneratePublicUrl.setExpiration(expirationDate);
			mGeneratePublicUrl.setResponseHeaders(mPuclicAccessControl);

			// Getting amazon uri of the media
			URL generatedUrl = amazonClient.generatePresignedUrl(mGeneratePublicUrl);

			// A receipt image goes back by broadcast with the proceed flag true. User images and
			// videos go through sendResult.
			if (isImageUpload) {
				Intent mIntent = new Intent();
				mIntent.setAction(getString(R.string.url_receiver_action));
				mIntent.putExtra(getString(R.string.receipt_image_url), generatedUrl.toString());
				mIntent.putExtra(getString(R.string.bool_procced_checkin), true);
				sendBroadcast(mIntent);
			} else {
				// Sending background service response back to the receiver.
				sendResult(generatedUrl.toString());
			}

		} catch (com.amazonaws.AmazonServiceException ex) {

			// Receipt-image and user-image uploads report failure to the UI. Video failures are
			// only logged.
			if (isImageUpload) {
				sendErrorBroadcast();
			} else if (isUserImageUpload) {
				sendUserImageErrorBroadcast();
			}

			if (!GalberiaApplication.getAppliation().isRelease()) {
				ex.printStackTrace();
			}
		} catch (com.amazonaws.AmazonClientException ex) {

			if (isImageUpload) {
				sendErrorBroadcast();
			} else if (isUserImageUpload) {
				sendUserImageErrorBroadcast();
			}

			if (!GalberiaApplication.getAppliation().isRelease()) {
				ex.printStackTrace();
			}

		} catch (Exception ex) {
			if (isImageUpload) {
				sendErrorBroadcast();
			} else if (isUserImageUpload) {
				sendUserImageErrorBroadcast();
			}

			if (!GalberiaApplication.getAppliation().isRelease()) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * This method sends a broadcast telling that the url could not be generated.
	 * 
	 */
	private void sendErrorBroadcast() {

		// Sending Broadcast with the error url
		Intent in = new Intent();
		in.setAction(getString(R.string.url_receiver_action));
		// On failure the url extra holds the error_in_url text and the proceed flag is false.
		// Receivers tell the outcome apart by the flag.
		in.putExtra(getString(R.string.receipt_image_url), getString(R.string.error_in_url));
		in.putExtra(getString(R.string.bool_procced_checkin), false);
		sendBroadcast(in);
	}

	/**
	 * Sends a broadcast telling the user image screen that the upload failed.
	 * 
	 */
	private void sendUserImageErrorBroadcast() {

		sendBroadcast(new Intent(AppConstants.awsImageUrlReceiverIntentFilter).putExtra(AppConstants.awsImageKey, "")
				.putExtra(AppConstants.awsImageErrorPermission, "Upload to Amazon failed."));
	}

	/**
	 * Sends the url by broadcast for a user image, else updates the feedback with it.
	 * 
	 * @param url
	 */
	protected void sendResult(String url) {

		// An empty error extra marks success, the opposite of the failure broadcast sent from
		// initAmazonClient.
		if (isUserImageUpload) {
			// Will run if it is user image upload.
			sendBroadcast(new Intent(AppConstants.awsImageUrlReceiverIntentFilter).putExtra(AppConstants.awsImageKey, url).putExtra(
					AppConstants.awsImageErrorPermission, ""));
		} else {
			// Callback for feedback call.
			Listener<Feedback> listener = new Listener<Feedback>() {

				@Override
				public void onResponse(Feedback response) {

					handleFeedback(response);
				}

				public void handleFeedback(Feedback response) {

					if (response != null) {
						Log.e("response :-", response.getCreateFeedbackId());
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

			// Content types other than IMAGE and VIDEO send no update.
			if (contentType == ContentType.IMAGE) {
				CheckinDetails.updateFeedbackRequestAmazon(this, checkinId, url, "", listener, errorlistener);
			} else if (contentType == ContentType.VIDEO) {
				CheckinDetails.updateFeedbackRequestAmazon(this, checkinId, "", url, listener, errorlistener);
			}

		}
	}

	private String getBucketName() {

		// This cast requires the application class to be GalberiaApplication.
		GalberiaApplication mApplication = (GalberiaApplication) getApplicationContext();

		String mBucketName = null;

		// Returns null when there is no card, no bucket name, or a name that is only whitespace.
		// Otherwise it returns the trimmed name.
		if (mApplication != null && mApplication.getCurrentCard() != null && mApplication.getCurrentCard().getAwsBucketName() != null) {

			if (mApplication.getCurrentCard().getAwsBucketName().trim().length() > 0) {
				mBucketName = mApplication.getCurrentCard().getAwsBucketName().trim();
			}
		}
		return mBucketName;
	}

	/**
	 * Get the content path
	 * 
	 * @param path
	 * @return String
	 */
	private String getFilePath(Uri path) {

		String mPath = path.getPath();
		// Content URIs are resolved through the MediaStore DATA column. Other schemes, or a query
		// with no row, fall back to the URI path.
		if (path.toString().startsWith("content://")) {
			String[] projection = { Media.DATA };

			Cursor cursor = getApplicationContext().getContentResolver().query(path, projection, null, null, null);

			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						mPath = cursor.getString(0);
					}
				} finally {
					cursor.close();
				}
			}
		}
		return mPath;
	}

	/**
	 * Get the type of the media
	 * 
	 * @param uri
	 * @return String
	 */
	protected String getMimeType(Uri uri) {

		return getContentResolver().getType(uri);
	}
}
