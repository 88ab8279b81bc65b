/*
 * Logs the user into Facebook and then either returns their profile or posts content, finishing
 * with a result for the caller. onCreate reads the intent extras to decide between login only and
 * sharing. It then clicks the hidden login button, or goes on at once when a token already exists.
 * Sharing goes through pendingAction: handlePendingAction records POST_STATUS_UPDATE and asks for
 * publish permission when needed, and performPendingAction clears it and dispatches on
 * contentType. Feed, photo and video posts return through requestCallback to handleShareResult,
 * which finishes with the post id and user details or offers a retry.
 */
package com.galberia.base;

import com.galberia.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.FacebookAuthorizationException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.galberia.app.GalberiaApplication;
import com.galberia.auth.AppHelper;
import com.galberia.facebook.FacebookUser;
import com.galberia.models.Card;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class FacebookActivity extends FragmentActivity {
	/**
	 * Holds the action to run once publish permission is present; it is saved across activity
	 * recreation under PENDING_ACTION_BUNDLE_KEY.
	 */
	protected PendingAction pendingAction = PendingAction.NONE;
	protected LoginButton loginButton;
	protected AccessToken accessToken;
	/**
	 * Chooses the share method in shareContent; it stays TEXT unless the EXTRA_Content_Type extra
	 * overrides it.
	 */
	protected FeedbackActivity.ContentType contentType = FeedbackActivity.ContentType.TEXT;
	/**
	 * Set to true in onCreate, so handlePendingAction runs the action even when it makes no
	 * permission request.
	 */
	protected boolean publishAllowed;
	protected CallbackManager callbackManager;
	protected GalberiaApplication application;
	protected ProfileTracker profileTracker;
	protected Profile currentProfile;
	protected Uri mediaUri;
	protected String shareMessage;
	/**
	 * True when the intent carries no message, no media and no achievement, in which case only the
	 * profile is fetched and returned.
	 */
	protected boolean loginOnly;
	protected Card card;
	protected String achievement;

	protected final String PENDING_ACTION_BUNDLE_KEY = "com.galberia.base.FacebookActivity:PendingAction";

	/**
	 * The login button uses this list as its read permissions when the current card lists Facebook
	 * permissions.
	 */
	protected String[] publishPermissions = AppHelper.getFacebookPermissions();

	protected String[] readPermissions = { "public_profile", "email",
			"user_birthday", "user_friends" };

	/**
	 * Picture for text-with-image posts, taken from the EXTRA_Content_url, picture or link extras.
	 */
	protected String pictureUrl;

	protected enum PendingAction {
		NONE, POST_STATUS_UPDATE
	}

	/**
	 * Shared by the feed, photo and video posts, so each of them ends in handleShareResult.
	 */
	GraphRequest.Callback requestCallback = new GraphRequest.Callback() {

		@Override
		public void onCompleted(GraphResponse response) {
			handleShareResult(response.getJSONObject(), response.getError());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		application = (GalberiaApplication) getApplicationContext();

		// onSaveInstanceState stores pendingAction.name(), so the restored string maps back to an
		// enum constant through valueOf.
		if (savedInstanceState != null) {
			String pendingActionName = savedInstanceState
					.getString(PENDING_ACTION_BUNDLE_KEY);
			pendingAction = FacebookActivity.PendingAction
					.valueOf(pendingActionName);
		}
		setContentView(R.layout.activity_facebook);

		// Must exist before the callbacks below are registered; onActivityResult forwards login
		// results to it.
		callbackManager = CallbackManager.Factory.create();

		// Receives LoginManager logins, such as the publish-permission request in
		// handlePendingAction. On success it only refreshes the profile, and the pending action
		// stays stored.
		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {

					@Override
					public void onSuccess(LoginResult loginResult) {
						currentProfile = Profile.getCurrentProfile();
					}

					@Override
					public void onCancel() {
						finish();
					}

					@Override
					public void onError(FacebookException exception) {

						// After an authorization failure with a token still present, the user is
						// logged out so the next attempt starts without the old token.
						if (exception instanceof FacebookAuthorizationException) {
							if (AccessToken.getCurrentAccessToken() != null) {
								LoginManager.getInstance().logOut();
							}
						}
						Toast.makeText(FacebookActivity.this,
								getString(R.string.str_Error)
										+ ":" + exception.toString(),
								Toast.LENGTH_LONG).show();
						finish();
					}
				});

		// The tracker's callback does nothing; onDestroy stops it.
		profileTracker = new ProfileTracker() {

			@Override
			protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
			}

		};

		// get the access Token
		accessToken = AccessToken.getCurrentAccessToken();

		// Must run before the login flow below, because loginOnly, contentType and the share
		// fields decide what happens after login.
		readIntentExtras();

		loginButton = (LoginButton) findViewById(R.id.fb_login_button);
		List<String> readPermissions = Arrays.asList(this.readPermissions);
		List<String> publishPermissions = Arrays.asList(this.publishPermissions);

		// When the card lists Facebook permissions, the button requests the publish list as read
		// permissions; otherwise it requests the fixed read list.
		if(application.getCurrentCard().getFbPermission() != null && application.getCurrentCard().getFbPermission().length > 0){
			loginButton.setReadPermissions(publishPermissions);
		}else {
		loginButton.setReadPermissions(readPermissions);
		}

		// After a button login, refresh the token and profile, then either fetch the profile or
		// start a post.
		loginButton.registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {

					@Override
					public void onSuccess(LoginResult loginResult) {
						accessToken = AccessToken.getCurrentAccessToken();
						currentProfile = Profile.getCurrentProfile();

						Log.i("FACEBOOK_ACTIVITY", "onCurrentProfileChanged: ");
						// loginOnly is cleared so a later successful login goes to posting instead
						// of fetching the profile again.
						if (loginOnly) {
							fetchUserProfile(currentProfile);
							loginOnly = false;
						} else {
							requestPostStatusUpdate();
						}
						// Runs whatever pendingAction still holds. If the post above already ran,
						// pendingAction is NONE and nothing happens.
						performPendingAction();
					}

					@Override
					public void onCancel() {
						finish();
					}

					@Override
					public void onError(FacebookException exception) {
						if (exception instanceof FacebookAuthorizationException) {
							if (AccessToken.getCurrentAccessToken() != null) {
								LoginManager.getInstance().logOut();
							}
						}
						Toast.makeText(FacebookActivity.this,
								getString(R.string.str_Error)
										+ ":" + exception.toString(),
								Toast.LENGTH_LONG).show();
						finish();
					}
				});
		// With this true, handlePendingAction runs the post even when it sends no
		// publish-permission request.
		publishAllowed = true;
		// The button stays hidden and is only clicked from code to start the login.
		loginButton.setVisibility(View.INVISIBLE);

		// Without a token, the login UI opens and the button callback carries on; with a token,
		// the same steps run directly here.
		if (isLoggedIn() == false) {
			loginButton.performClick();
		} else {
			
			if(application.getCurrentCard().getFbPermission() != null && application.getCurrentCard().getFbPermission().length > 0){
				AppHelper.getFacebookPermissions();
			}else {
				loginButton.setReadPermissions(readPermissions);
			}
			accessToken = AccessToken.getCurrentAccessToken();
			currentProfile = Profile.getCurrentProfile();

			Log.i("FACEBOOK_ACTIVITY", "onCurrentProfileChanged: ");
			if (loginOnly) {
				fetchUserProfile(currentProfile);
				loginOnly = false;
			} else {
				requestPostStatusUpdate();
			}
			// With publish permission, any action still pending runs now. Without it, the action
			// waits for the login callback.
			if (hasPublishPermission()) {
				performPendingAction();
			}
		}
	}

	/** Check if user is logged in or not. */
	public boolean isLoggedIn() {
		return AccessToken.getCurrentAccessToken() != null;
	}

	// Method to check whether it should be a login attempt or posting on
	// facebook
	protected void requestPostStatusUpdate() {
		// Every share start and every Retry goes through here, so permission handling stays in one
		// place.
		handlePendingAction(PendingAction.POST_STATUS_UPDATE, publishAllowed);
	}

	// get the user profile details
	private void fetchUserProfile(Profile currentProfile) {
		// Requests id, name, email and birthday for the logged-in user. It finishes with a
		// FacebookUser in the result intent, or with RESULT_CANCELED when the response carries no
		// object.
		final Intent resultIntent = new Intent();
		// Fetching user details
		GraphRequest request = GraphRequest.newMeRequest(
				AccessToken.getCurrentAccessToken(),
				new GraphRequest.GraphJSONObjectCallback() {

					@Override
					public void onCompleted(JSONObject object, GraphResponse response) {
						try {
							if (object != null) {
								// get all the required details from the object
								String email = "";
								String birthday = "";
								// optString returns an empty string for a missing key, so email
								// and birthday end up empty rather than null.
								if (object.optString("email") != null) {
									email = object.optString("email");
								}
								if (object.optString("birthday") != null) {
									birthday = object.optString("birthday");
								}
								// get user name
								String userName = object.optString("name");

								// split the name into first user name and last
								// user name
								String delimiter = "\\s+";
								// Splits on runs of whitespace. For example, "Ana Maria Lopez"
								// gives first name "Ana" and last name "Maria"; a single word
								// leaves the last name empty.
								String[] name = userName.split(delimiter);
								String userFirstName = name[0];
								String userLastName = "";
								if (name.length > 1) {
									userLastName = name[1];
								}

								// get Facebook user ID
								String userId = object.optString("id");

								String userPictureUrl = AccessToken
										.getCurrentAccessToken().getToken();

								// store all the details into one model called
								// FacebookUser
								FacebookUser fbUser = new FacebookUser(email,
										userFirstName, userLastName, userId,
										userPictureUrl, "", birthday);

								resultIntent.putExtra(
										(FacebookActivity.this
												.getString(R.string.facebook_user)),
										fbUser);
								setResult(Activity.RESULT_OK, resultIntent);
								finish();
							} else {
								setResult(Activity.RESULT_CANCELED, resultIntent);
								finish();

							}
						} catch (Exception e) {
							// An exception is printed only in non-release builds, and the activity
							// stays open without setting a result.
							boolean isRelease = GalberiaApplication.getAppliation().isRelease();
							if (!isRelease) {
								e.printStackTrace();
							}
						}
					}
				});
		Bundle parameters = new Bundle();
		// Only the fields listed here come back in the response object.
		parameters.putString("fields", "id,name,email,birthday");
		request.setParameters(parameters);
		// Runs asynchronously; the activity finishes only inside the callback.
		request.executeAsync();
	}

	// Read Intent extras from the calling activity.
	protected void readIntentExtras() {

		// get the facebook share message
		shareMessage = getIntent().getStringExtra("Facebook_ShareMessage");
		// get card account serializable
		card = (Card) getIntent().getSerializableExtra("EXTRA_CardAccount");
		// Each extra is read only when the bundle exists and holds that key, so missing extras
		// keep the field defaults.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null
				&& bundle.get("EXTRA_Media_Uri") != null) {
			mediaUri = (Uri) getIntent().getExtras().get(
					"EXTRA_Media_Uri");
		}
		if (bundle != null
				&& bundle.get("EXTRA_Content_Type") != null) {
			contentType = (FeedbackActivity.ContentType) getIntent()
					.getExtras()
					.get("EXTRA_Content_Type");
		}
		if (bundle != null
				&& bundle.get("EXTRA_Content_url") != null) {
			pictureUrl = getIntent().getStringExtra(
					"EXTRA_Content_url");
		}
		// Later checks overwrite earlier ones. With both EXTRA_Content_url and link present,
		// pictureUrl ends up as the link.
		if (bundle != null
				&& bundle.get("picture") != null) {
			pictureUrl = getIntent().getStringExtra(
					"picture");
		}
		if (bundle != null
				&& bundle.get("link") != null) {
			pictureUrl = getIntent().getStringExtra(
					"link");
		}

		// For example, an empty message with no media gives true; an achievement extra below then
		// turns it back to false.
		loginOnly = (shareMessage == null || shareMessage.equals(""))
				&& mediaUri == null;

		if (bundle != null
				&& bundle.get("EXTRA_ACHIEVEMENT") != null) {
			achievement = getIntent().getExtras()
					.get("EXTRA_ACHIEVEMENT").toString();
			loginOnly = false;
		}
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
		// Saves the pending action so a recreated activity can still run it after the permission
		// login returns.
		outState.putString(PENDING_ACTION_BUNDLE_KEY, pendingAction.name());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Passes login activity results to the SDK so the registered FacebookCallbacks run.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPause() {

		super.onPause();

	}

	@Override
	public void onDestroy() {

		// Stops the tracker before teardown.
		profileTracker.stopTracking();
		super.onDestroy();
	}

	/**
	 * With a current token and publish permission, the action runs now. With an unexpired token
	 * but no permission, it asks for publish_actions and leaves the action pending. In every other
	 * case, isPublishAllowed decides whether the action runs anyway.
	 */
	private void handlePendingAction(PendingAction action,
			boolean isPublishAllowed) {

		if (AccessToken.getCurrentAccessToken() != null) {
			pendingAction = action;
			if (hasPublishPermission()) {
				// We can do the action right away.
				performPendingAction();
				return;
			} else if (accessToken.isExpired() == false) {
				LoginManager.getInstance().logInWithPublishPermissions(this,
						Arrays.asList("publish_actions"));
				return;
			}
		}

		if (isPublishAllowed) {
			pendingAction = action;
			performPendingAction();
			return;
		}
	}

	// Check whether user has given permission to post to facebook or not
	protected boolean hasPublishPermission() {

		return accessToken != null
				&& accessToken.getPermissions().contains("publish_actions");
	}

	// Perform the action in case user has given permissions
	private void performPendingAction() {

		// pendingAction is cleared before dispatch, so a share that fails and retries starts from
		// NONE and one request is not run twice.
		final com.galberia.base.FacebookActivity.PendingAction previouslyPendingAction = pendingAction;
		pendingAction = PendingAction.NONE;
		switch (previouslyPendingAction) {
		case NONE:
			break;
		case POST_STATUS_UPDATE:

			shareContent(contentType);

			break;
		}
	}

	// Method to determine the content type that needs to be shared
	protected void shareContent(FeedbackActivity.ContentType type) {

		// Each content type goes to its own poster; ACHIEVEMENT posts to the achievements
		// endpoint.
		switch (type) {
		case IMAGE:
			sharePhoto();
			break;
		case VIDEO:
			shareVideo();
			break;
		case TEXT:
			shareText();
			break;
		case TEXT_WITH_IMAGE:
			shareTextWithImage();
			break;
		case ACHIEVEMENT:
			shareAchievement();
		default:
			break;
		}
	}

	private void sharePhoto() {

		try {
			// The message is the share text (or empty), a newline, the str_fb_msg string, a space,
			// then the card's marketing link.
			final String message = (shareMessage != null ? shareMessage : "")
					+ "\n"
					+ getString(R.string.str_fb_msg)
					+ " "
					+ card.getMarketingLink();
			// A null path posts nothing and the activity stays open.
			String path = AppHelper.getRealPathFromUri(
					FacebookActivity.this, mediaUri);
			if (path != null) {
				File imgFile = new File(path);
				// A FileNotFoundException here cancels the result and finishes the activity.
				ParcelFileDescriptor pfd = ParcelFileDescriptor.open(imgFile,
						ParcelFileDescriptor.MODE_READ_ONLY);
				Bundle params = new Bundle();
				params.putParcelable("picture", pfd);
				params.putString("caption", message);
				new GraphRequest(AccessToken.getCurrentAccessToken(), "me/photos", params,
						HttpMethod.POST, requestCallback).executeAsync();
			}
		} catch (FileNotFoundException e) {
			boolean isRelease = GalberiaApplication.getAppliation().isRelease();
			if (!isRelease) {
				e.printStackTrace();
			}
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
	}

	private void shareVideo() {

		try {
			final String message = (shareMessage != null ? shareMessage : "")
					+ "\n"
					+ getString(R.string.str_fb_msg)
					+ " "
					+ card.getMarketingLink();
			String path = AppHelper.getRealPathFromUri(
					FacebookActivity.this, mediaUri);
			if (path != null) {
				File videoFile = new File(path);
				ParcelFileDescriptor pfd = ParcelFileDescriptor.open(videoFile,
						ParcelFileDescriptor.MODE_READ_ONLY);
				Bundle params = new Bundle();
				// The video is keyed by its file name, while the message goes under description.
				params.putParcelable(videoFile.getName(), pfd);
				params.putString("description", message);
				new GraphRequest(AccessToken.getCurrentAccessToken(), "me/videos", params,
						HttpMethod.POST, requestCallback).executeAsync();
			}
		} catch (FileNotFoundException e) {
			boolean isRelease = GalberiaApplication.getAppliation().isRelease();
			if (!isRelease) {
				e.printStackTrace();
			}
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
	}

	protected void shareText() {

		// Without publish permission nothing is posted, and the action is stored for later.
		if (accessToken != null && hasPublishPermission()) {
			Bundle postParams = new Bundle();
			try {
				// Media URIs are routed first. Image-type URIs go to the photo post; video-type
				// URIs, URIs containing "VID" and the Google Photos provider go to the video post.
				// Any other media returns without posting.
				if (mediaUri != null
						&& mediaUri.toString().contains(
								getString(R.string.str_image_uri))) {
					sharePhoto();
					return;
				} else if (mediaUri != null) {
					if (mediaUri.toString().contains(
							getString(R.string.str_video_uri))
							|| mediaUri.toString().contains("VID")
							|| mediaUri
									.toString()
									.contains(
											"com.google.android.apps.photos.contentprovider")) {
						shareVideo();
					}
					return;
				} else {
					postParams
							.putString("name", card.getMarketingTitle());
					postParams.putString("link", card.getMarketingLink());
					postParams.putString("caption", " "); // needs at least one space
					postParams.putString("description",
							card.getMarketingInfo());
					postParams.putString("picture",
							card.getMarketingImageURL());
					postParams.putString("message",  shareMessage);
				}
			} catch (Exception e) {
				// On an exception, whatever parameters were already filled are still posted below.
				e.printStackTrace();
			}
			GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(),
					"/me/feed", postParams, HttpMethod.POST, requestCallback);
			request.executeAsync();
		} else {
			pendingAction = PendingAction.POST_STATUS_UPDATE;
		}
	}

	protected void handleShareResult(JSONObject object, FacebookRequestError error) {

		// A successful post passes its id on, which finishWithPostResult treats as success.
		if (error == null) {
			String id = object.optString("id");
			finishWithPostResult(id);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Error");
			builder.setMessage(error.getErrorMessage());
			builder.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							finishWithPostResult(null);
						}
					});
			// Retry calls requestPostStatusUpdate, so the permission checks in handlePendingAction
			// run again.
			builder.setPositiveButton("Retry",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							requestPostStatusUpdate();
						}
					}).show();
		}
	}

	/**
	 * Fetches email and birthday, takes the names and id from the current Profile, and returns
	 * them together with the post id. A null postId, as from Cancel, gives RESULT_CANCELED.
	 */
	protected void finishWithPostResult(final String postId) {

		final Intent resultIntent = new Intent();
		// Fetching user details
		GraphRequest request = GraphRequest.newMeRequest(
				AccessToken.getCurrentAccessToken(),
				new GraphRequest.GraphJSONObjectCallback() {

					@Override
					public void onCompleted(JSONObject object, GraphResponse response) {
						try {
							// get all the required details from the object
							String email = object.optString("email");
							String birthday = object.optString("birthday");

							// Any exception in this block, including one from a missing profile,
							// ends in RESULT_CANCELED through the catch.
							Profile profile = Profile.getCurrentProfile();
							String userFirstName = profile.getFirstName();
							String userLastName = profile.getLastName();
							String userId = profile.getId();
							String userPictureUrl = AccessToken.getCurrentAccessToken().getToken();

							// store all the details into one model called
							// FacebookUser
							FacebookUser fbUser = new FacebookUser(email,
									userFirstName, userLastName, userId,
									userPictureUrl, "", birthday);

							if (postId != null) {

								resultIntent.putExtra(
										(FacebookActivity.this
												.getString(R.string.facebook_post_id)),
										postId);
								resultIntent
										.putExtra(
												(FacebookActivity.this
														.getString(R.string.facebook_user)),
												fbUser);
								setResult(Activity.RESULT_OK, resultIntent);
							} else {
								setResult(Activity.RESULT_CANCELED,
										resultIntent);
							}
							finish();

						} catch (Exception e) {
							boolean isRelease = GalberiaApplication.getAppliation().isRelease();
							if (!isRelease) {
								e.printStackTrace();
							}
							setResult(Activity.RESULT_CANCELED);
							finish();
						}
					}
				});
		Bundle parameters = new Bundle();
		parameters.putString("fields", "id,name,email,birthday");
		request.setParameters(parameters);
		request.executeAsync();
	}

	/**
	 * Same feed post as shareText, but the picture comes from the intent's pictureUrl instead of
	 * the card.
	 */
	protected void shareTextWithImage() {

		if (accessToken != null && hasPublishPermission()) {
			Bundle postParams = new Bundle();
			try {
				postParams
						.putString("name", card.getMarketingTitle());
				postParams.putString("link", card.getMarketingLink());
				postParams.putString("caption", " ");
				postParams
						.putString("description", card.getMarketingInfo());
				postParams.putString("picture",
						pictureUrl);
				postParams.putString("message", shareMessage);
			} catch (Exception e) {
				e.printStackTrace();
			}
			GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(),
					"me/feed", postParams, HttpMethod.POST, requestCallback);
			request.executeAsync();
		} else {
			pendingAction = PendingAction.POST_STATUS_UPDATE;
		}
	}
	/**
	 * Posts only with publish permission. Its response is ignored, so this path sets no result and
	 * does not finish the activity.
	 */
	protected void shareAchievement() {


		if (hasPublishPermission()) {
			/* make the API call */
			Bundle params = new Bundle();
			params.putString("fb:explicitly_shared", "true");
			params.putString("achievement", achievement);
			new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/achievements", params,
										HttpMethod.POST, new GraphRequest.Callback() {
										   @Override
										   public void onCompleted(GraphResponse response) { }
							  }).executeAsync();
			
		}
	}
}
