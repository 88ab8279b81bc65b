/*
 * Runs the post-check-in feedback screen, where the user may pick an emoticon or star rating, type
 * a message, attach one photo or video, and submit it, optionally sharing to Facebook first.
 * Pressing Done goes through done(): with Facebook sharing on, the share dialog runs and its
 * success callback continues to shareOnGalberia or straight to the upload service; otherwise
 * shareOnGalberia submits via FeedbackSubmitter and, on success, hands any media to
 * UploadNotificationService through the feedback SharedPreferences. Camera, gallery and video
 * pickers return through onActivityResult keyed by request code, which sets mediaUri, mediaAction
 * and the thumbnail that the later share steps read. After submitting or skipping,
 * startHomeActivity picks the invitation or rewards screen using checkin details loaded by the
 * inner AsyncTask.
 */
package com.galberia.base;

import com.galberia.R;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.galberia.BaseActivity;
import com.galberia.app.AnalyticsHelper;
import com.galberia.app.GalberiaApplication;
import com.galberia.auth.AppHelper;
import com.galberia.auth.FeedbackSubmitter;
import com.galberia.constants.AppConstants;
import com.galberia.facebook.FacebookUser;
import com.galberia.models.Card;
import com.galberia.models.CheckinDetails;
import com.galberia.models.User;
import com.galberia.permission.PermissionUtils;
import com.galberia.service.UploadNotificationService;
import com.galberia.util.LoadingTask;
import com.galberia.util.SerializationHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FeedbackActivity extends BaseActivity implements PermissionUtils.PermissionCallbacks {

    /**
     * Bundle keys for onSaveInstanceState and onRestoreInstanceState; the two visibility keys
     * record whether the bitmap and mediaUri were non-null at save time.
     */
    private static final String BITMAP_STORAGE_KEY = "viewbitmap";

    private static final String VIDEO_STORAGE_KEY = "viewvideo";
    private static final String IMAGEVIEW_VISIBILITY_STORAGE_KEY = "imageviewvisibility";
    private static final String VIDEOVIEW_VISIBILITY_STORAGE_KEY = "videoviewvisibility";
    /**
     * Used twice: as the SharedPreferences file name in readAndSaveUserInvitationFlag and, with
     * the current user id appended, as the boolean key inside that file, so each user on the
     * device gets a separate flag.
     */
    protected final String SP_ShowInviteFriendForFirstTime = "SP_ShowInviteFriendForFirstTime";
    protected CompoundButton mChkBxShareFB;
    protected CompoundButton mChkBxMakePublic;
    protected EditText mShareMsgEditText;
    /**
     * Sent with the feedback and to the upload service; done() resets it to 0 and sets 1 only when
     * the make-public checkbox is checked.
     */
    protected int republishable = 0;
    /**
     * Trimmed message text captured on Done; the Facebook success callback reads it to decide
     * whether to continue with shareOnGalberia.
     */
    protected String mShareThoughts = "";
    /**
     * Passed to submitFeedback; it stays null until a video or gallery pick sets it, and the pick
     * handlers in this class set TEXT.
     */
    protected ContentType contentType;
    /**
     * Created once in performDefaultAction; shareOnGalberia replaces its listener on every call.
     */
    protected FeedbackSubmitter mMessageShare = null;
    /**
     * Ratings preferences; the Done click writes the chosen rating here as a float string.
     */
    protected SharedPreferences mPref;
    /* new rating globals */
    protected ImageView rate_1, rate_2, rate_3, rate_4, rate_5;
    /**
     * Star views are looked up only in the star branch of setRatingLayout, and stars 7 to 10 only
     * when max_rating exceeds 6, 7, 8 or 9 in turn; the others stay null.
     */
    protected ImageView rate_star_1, rate_star_2, rate_star_3, rate_star_4, rate_star_5, rate_star_6, rate_star_7,
            rate_star_8, rate_star_9, rate_star_10;
    protected LinearLayout ratingLayout;
    protected LinearLayout llEmoticons;
    protected LinearLayout llStarEmoticons;
    protected CallbackManager mCallbackManager;
    protected ShareDialog mShareDialog;
    /**
     * The single attached photo or video; while non-null, setMediaView keeps both media buttons
     * disabled, and done() and the share callbacks take their media branches.
     */
    protected Uri mediaUri;
    /**
     * Request code of the source that produced mediaUri (786, 787, 788 or 1007), or -1 for none;
     * shareOnFacebook switches on it to choose video, photo or link content.
     */
    protected int mediaAction;
    Bitmap bp;
    /**
     * Handoff store for startUploadServices, which writes the upload parameters here through
     * mEditorFeedback before starting UploadNotificationService.
     */
    SharedPreferences mPrefFeedback;
    SharedPreferences.Editor mEditorFeedback;
    protected ImageView iViewImgThumbnail, iViewhideThumbnail;
    protected String[] mImageFormat;
    /**
     * Target file for camera capture; launchCameraIntent points the camera at it, and the 1007
     * result rewrites it with the resized, rotated JPEG.
     */
    protected File camFile;
    protected Uri camUri;
    protected Dialog showMediaDialog;
    protected String checkinId;
    protected User mCurrentUser;
    protected LoadingTask handler = null;
    protected String jsonData = null;
    /**
     * Null until CheckinDetailsFetchTask finishes, and it stays null when the campaign flag is
     * off; doShowFbInvitation then returns false.
     */
    protected ArrayList<CheckinDetails> mCheckinDetails = null;
    protected boolean doShowInviteFriendForFirstTime = false;
    protected boolean isFirstGalberia;
    protected boolean checkReferrals;
    protected boolean isAlreadyReferred = false;
    /**
     * One flag per emoticon slot, rate_1 to rate_5; at most one is true, because onRate calls
     * unrated() before setting a slot.
     */
    protected boolean[] isRate = {false, false, false, false, false};
    /**
     * Score sent for the emoticon rating, 0 when none is chosen; it is not the slot number, since
     * onRate maps slots to scores by max_rating.
     */
    protected int rate_value = 0;
    /**
     * Same scheme as isRate for stars 1 to 10, managed by onStarRate and unratedStar.
     */
    protected boolean[] isStarRate = {false, false, false, false, false, false, false, false, false, false};
    protected int rate_star_value = 0;
    /**
     * Scale from the last checkin details; setRatingLayout uses it to choose emoticons (5 or
     * below, or above 10) or stars (6 to 10).
     */
    protected int max_rating = 0;
    /**
     * Post id from a successful Facebook share; null when Facebook was not used. It is passed on
     * to submitFeedback and the upload service.
     */
    protected String facebookPostId;
    private boolean isFriendAvailable;

    private Card card = null;
    /**
     * Fallback returned by getDefaultMessage when the card has no usable marketing message.
     */
    private String defaultMessage = "upload";
    private Bitmap mImageBitmap;

    {
        // Starts at -1 so that, before any pick, shareOnFacebook falls to its default link branch.
        mediaAction = -1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because a window feature cannot be requested after
        // content has been added.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_feedback_screen);

        // Binds views and reads startup state from the layout, so it has to follow setContentView;
        // registerShareFbDialog then prepares the share dialog used by done().
        performDefaultAction();
        registerShareFbDialog();
    }

    /**
     * Register the Facebook SDK callback manager and share dialog.
     */
    protected void registerShareFbDialog() {
        // Instantiate Callback Manager
        mCallbackManager = CallbackManager.Factory.create();
        // The callback manager delivers share results only when onActivityResult forwards them to
        // it, which its default branch does.
        mShareDialog = new ShareDialog(this);
        mShareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                // Every share outcome closes the progress dialog shown by done().
                dismissProgressDialog();
                // Get the post ID
                if (result != null)
                    facebookPostId = result.getPostId();

                // The post id is stored first so shareOnGalberia and startUploadServices can
                // include it. Text or a rating still needs a submit; media alone is queued as a
                // new feedback request with (true, false) and the user goes home; with nothing at
                // all the final branch still submits.
                if (mShareThoughts != null && mShareThoughts.trim().length() > 0) {
                    shareOnGalberia();
                } else {
                    if (rate_value > 0 || rate_star_value > 0) {
                        shareOnGalberia();
                    } else {
                        if (mediaUri != null) {
                            startUploadServices(true, false, null);
                            startHomeActivity();
                        } else {
                            shareOnGalberia();
                        }
                    }
                }
            }

            @Override
            public void onCancel() {
                dismissProgressDialog();
            }

            @Override
            public void onError(FacebookException error) {
                dismissProgressDialog();
                // Clearing mediaAction makes a later shareOnFacebook treat attached media as of
                // unknown source and share only a link, and only when a message exists.
                mediaAction = -1;
                // Uses the generic error text when the exception is null, has no message, or has
                // the literal message null.
                String errorMsg = (error == null || TextUtils.isEmpty(error.getMessage())
                        || error.getMessage().equalsIgnoreCase("null"))
                        ? getString(R.string.generic_error)
                        : error.getMessage();
                showErrorAlertDialog(FeedbackActivity.this, getString(R.string.str_Error), errorMsg,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                arg0.dismiss();
                            }
                        });

            }
        });

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The visibility flags mirror whether each value was non-null; for example a picked video
        // leaves mediaUri non-null, so the video flag is saved as true.
        outState.putParcelable(BITMAP_STORAGE_KEY, mImageBitmap);
        outState.putParcelable(VIDEO_STORAGE_KEY, mediaUri);
        outState.putBoolean(IMAGEVIEW_VISIBILITY_STORAGE_KEY, (mImageBitmap != null));
        outState.putBoolean(VIDEOVIEW_VISIBILITY_STORAGE_KEY, (mediaUri != null));
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onStart, when performDefaultAction has already bound iViewImgThumbnail, so
        // the view can be updated here.
        mImageBitmap = savedInstanceState.getParcelable(BITMAP_STORAGE_KEY);
        mediaUri = savedInstanceState.getParcelable(VIDEO_STORAGE_KEY);
        if (mImageBitmap != null) {
            iViewImgThumbnail.setVisibility(
                    savedInstanceState.getBoolean(IMAGEVIEW_VISIBILITY_STORAGE_KEY) ? View.VISIBLE : View.INVISIBLE);
            iViewImgThumbnail.setImageBitmap(mImageBitmap);
        }
        if (mediaUri != null) {
            // Only URIs whose text contains video get a thumbnail rebuilt; it is a micro thumbnail
            // made from the resolved file path, and it is skipped when that path cannot be
            // resolved.
            if (mediaUri.toString().contains("video")) {

                iViewImgThumbnail.setVisibility(
                        savedInstanceState.getBoolean(VIDEOVIEW_VISIBILITY_STORAGE_KEY) ? View.VISIBLE : View.INVISIBLE);
                Log.e("mediaUri line 132:-s", "" + mediaUri);
                String fillPath = AppHelper.getRealPathFromUri(FeedbackActivity.this, mediaUri);
                if (fillPath != null) {
                    Bitmap thumb = ThumbnailUtils.createVideoThumbnail(fillPath, MediaStore.Images.Thumbnails.MICRO_KIND);
                    iViewImgThumbnail.setImageBitmap(thumb);
                }

            }
        }


    }

    /**
     * Collects startup state in an order that matters: the preferences and mAppState are set
     * before use, setRatingLayout finds its own views, and the share views are found before
     * manageFacebookShareVisibility sets the Facebook checkbox.
     */
    protected void performDefaultAction() {
        mPref = getSharedPreferences(AppConstants.ratingsPref, Context.MODE_PRIVATE);
        mPrefFeedback = getSharedPreferences(AppConstants.feedbackValuesPref, Context.MODE_PRIVATE);
        mEditorFeedback = mPrefFeedback.edit();
        mAppState = (GalberiaApplication) getApplicationContext();

        mediaUri = null;
        iViewImgThumbnail = null;
        // Reads the current user's last checkin details to decide between no rating, emoticons and
        // stars.
        setRatingLayout();
        mShareMsgEditText = findViewById(R.id.Feedback__et_ShareOnFB);
        mChkBxMakePublic = findViewById(R.id.Feedback_cb_MakePublic);
        mChkBxShareFB = findViewById(R.id.Feedback_cb_ShareFB);
        iViewImgThumbnail = findViewById(R.id.Feedback_img_thumbnail);
        iViewhideThumbnail = findViewById(R.id.Feedback_btn_hideThumbnail);

        // The current card supplies the hint here and, later, the Facebook page and handle, the
        // marketing link and the sharing flag.
        card = mAppState.getCurrentCard();
        String message = card.getMarketingMessage();
        if (message != null)
            mShareMsgEditText.setHint(message);

        mMessageShare = new FeedbackSubmitter(this);
        mCurrentUser = GalberiaApplication.getAppliation().getCurrentUser();

        Intent startingIntent = getIntent();
        // Extras from the launching intent; both booleans default to false when absent, which also
        // prevents the first-time page launch below.
        checkinId = startingIntent.getStringExtra("EXTRA_Checkin_Id");
        isFirstGalberia = startingIntent.getBooleanExtra("EXTRA_Is_First_Galberia", false);
        checkReferrals = startingIntent.getBooleanExtra("EXTRA_Check_Referrals", false);
        // Must follow the lookup of mChkBxShareFB, because it sets that checkbox.
        manageFacebookShareVisibility();

        // On First Punch launch FB and/or Twitter with Like Page / Follow Feature
        try {
            // The page screen opens only on the first check-in and only when the card has a
            // non-empty Facebook page or Twitter handle; any exception here is swallowed and
            // printed only in non-release builds.
            if (getResources().getBoolean(R.bool.doHaveAccessToFacebookTwitterLikePage)) {
                // Fetch Facebook page Page and Twitter Handle.
                String fbPage = mAppState.getCurrentCard().getFbPage();
                String twitterHandle = mAppState.getCurrentCard().getTwitterHandle();

                if (((fbPage != null && !fbPage.equals(""))
                        || (twitterHandle != null && !twitterHandle.equals(""))) && isFirstGalberia) {

                    Intent intentFbTestScreen = new Intent(
                            getResources().getString(R.string.INTENT_FB_TWITTER));
                    intentFbTestScreen
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intentFbTestScreen
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intentFbTestScreen);
                }
            }
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease())
                e.printStackTrace();
        }


        // Fetch the checkin details when the Facebook campaign is enabled in the resources
        if (getResources().getBoolean(R.bool.isFacebookCampaignEnable)) {
            // Without this task mCheckinDetails remains null, so startHomeActivity cannot take its
            // invitation branch.
            new CheckinDetailsFetchTask().execute();
        }
        AppHelper.toggleKeyboard(this, mShareMsgEditText);
    }

    protected void setRatingLayout() {
        ratingLayout = findViewById(R.id.Rating_Layout);

        // The rating block is shown only when the last checkin allows ratings. Emoticons cover
        // max_rating up to 5 and above 10; stars cover 6 to 10.
        if (GalberiaApplication.getAppliation().getCurrentUser().getLastCheckinDetails().isRatingAllowed()) {
            ratingLayout.setVisibility(LinearLayout.VISIBLE);
            llEmoticons = findViewById(R.id.ll_emoticons);
            llStarEmoticons = findViewById(R.id.ll_star_emoticons);
            rate_1 = findViewById(R.id.rate_1);
            rate_2 = findViewById(R.id.rate_2);
            rate_3 = findViewById(R.id.rate_3);
            rate_4 = findViewById(R.id.rate_4);
            rate_5 = findViewById(R.id.rate_5);
            max_rating = GalberiaApplication.getAppliation().getCurrentUser().getLastCheckinDetails().getMaxRating();

            // All five emoticons stay visible for 0, 1 and anything above 10; the next branches
            // hide slots so the visible faces match the scale.
            if (max_rating == 0 || max_rating == 1 || max_rating > 10) {
                llEmoticons.setVisibility(LinearLayout.VISIBLE);
                llStarEmoticons.setVisibility(LinearLayout.GONE);
            } else if (max_rating == 2) {
                llEmoticons.setVisibility(LinearLayout.VISIBLE);
                llStarEmoticons.setVisibility(LinearLayout.GONE);

                // Scale 2 keeps rate_1 and rate_5, which onRate scores 1 and 2.
                rate_2.setVisibility(ImageView.GONE);
                rate_3.setVisibility(ImageView.GONE);
                rate_4.setVisibility(ImageView.GONE);
            } else if (max_rating == 3) {
                llEmoticons.setVisibility(LinearLayout.VISIBLE);
                llStarEmoticons.setVisibility(LinearLayout.GONE);
                // Scale 3 keeps rate_1, rate_3 and rate_5, scored 1, 2 and 3.
                rate_2.setVisibility(ImageView.GONE);

                rate_4.setVisibility(ImageView.GONE);
            } else if (max_rating == 4) {
                llEmoticons.setVisibility(LinearLayout.VISIBLE);
                llStarEmoticons.setVisibility(LinearLayout.GONE);
                // Scale 4 keeps rate_1, rate_3, rate_4 and rate_5, scored 1, 2, 3 and 4.
                rate_2.setVisibility(ImageView.GONE);
            } else if (max_rating <= 5) {
                llEmoticons.setVisibility(LinearLayout.VISIBLE);
                llStarEmoticons.setVisibility(LinearLayout.GONE);
            } else {
                // Stars 1 to 6 are always looked up here; each higher star is found and shown only
                // when the scale reaches it, so a scale of 8 shows stars 1 to 8 and leaves stars 9
                // and 10 null.
                llEmoticons.setVisibility(LinearLayout.GONE);
                llStarEmoticons.setVisibility(LinearLayout.VISIBLE);

                rate_star_1 = findViewById(R.id.rate_star_1);
                rate_star_2 = findViewById(R.id.rate_star_2);
                rate_star_3 = findViewById(R.id.rate_star_3);
                rate_star_4 = findViewById(R.id.rate_star_4);
                rate_star_5 = findViewById(R.id.rate_star_5);
                rate_star_6 = findViewById(R.id.rate_star_6);

                if (max_rating > 6) {
                    rate_star_7 = findViewById(R.id.rate_star_7);
                    rate_star_7.setVisibility(ImageView.VISIBLE);
                }

                if (max_rating > 7) {
                    rate_star_8 = findViewById(R.id.rate_star_8);
                    rate_star_8.setVisibility(ImageView.VISIBLE);
                }

                if (max_rating > 8) {
                    rate_star_9 = findViewById(R.id.rate_star_9);
                    rate_star_9.setVisibility(ImageView.VISIBLE);
                }

                if (max_rating > 9) {
                    rate_star_10 = findViewById(R.id.rate_star_10);
                    rate_star_10.setVisibility(ImageView.VISIBLE);
                }
            }
        } else {
            ratingLayout.setVisibility(LinearLayout.GONE);
        }
    }

    /**
     * Each emoticon tap resets all slots, lights only the tapped one and maps it to a score;
     * tapping the slot that is already selected does nothing. For example, with max_rating 4,
     * rate_4 scores 3 and rate_5 scores 4.
     */
    public void onRate(View v) {
        final int id = v.getId();

        if (id == R.id.rate_1) {
            if (!isRate[0]) {
                unrated();

                rate_1.setBackgroundResource(R.drawable.rate_poor);
                isRate[0] = true;
                rate_value = 1;
            }
        } else if (id == R.id.rate_2) {
            if (!isRate[1]) {
                unrated();

                isRate[1] = true;
                rate_2.setBackgroundResource(R.drawable.rate_bad);
                rate_value = 2;
            }
        } else if (id == R.id.rate_3) {
            if (!isRate[2]) {
                unrated();

                isRate[2] = true;
                rate_3.setBackgroundResource(R.drawable.rate_good);

                // On scales 3 and 4 the middle face is the second visible one, so it scores 2.
                if (max_rating == 3 || max_rating == 4) {
                    rate_value = 2;
                } else {
                    rate_value = 3;
                }
            }
        } else if (id == R.id.rate_4) {
            if (!isRate[3]) {
                unrated();

                isRate[3] = true;
                rate_4.setBackgroundResource(R.drawable.rate_vgood);

                if (max_rating == 4) {
                    rate_value = 3;
                } else {
                    rate_value = 4;
                }
            }
        } else if (id == R.id.rate_5) {
            if (!isRate[4]) {
                unrated();

                isRate[4] = true;
                rate_5.setBackgroundResource(R.drawable.rate_excellent);

                // The rightmost face scores the top of the scale: 2, 3 or 4 for those scales, and
                // 5 for any other max_rating.
                if (max_rating == 2) {
                    rate_value = 2;
                } else if (max_rating == 3) {
                    rate_value = 3;
                } else if (max_rating == 4) {
                    rate_value = 4;
                } else {
                    rate_value = 5;
                }
            }
        }
    }

    /**
     * Tapping star n resets every star, fills stars 1 to n and stores n; tapping the highest
     * filled star again is ignored because its flag is still set. Tapping a lower star rates down,
     * so tapping 7 and then 3 leaves three stars lit and a score of 3.
     */
    public void onStarRate(View v) {
        final int id = v.getId();

        if (id == R.id.rate_star_1) {
            if (!isStarRate[0]) {
                unratedStar();

                rate_star_1.setBackgroundResource(R.drawable.rate_star);
                isStarRate[0] = true;
                rate_star_value = 1;
            }
        } else if (id == R.id.rate_star_2) {
            if (!isStarRate[1]) {
                unratedStar();

                isStarRate[1] = true;
                rate_star_1.setBackgroundResource(R.drawable.rate_star);
                rate_star_2.setBackgroundResource(R.drawable.rate_star);
                rate_star_value = 2;
            }
        } else if (id == R.id.rate_star_3) {
            if (!isStarRate[2]) {
                unratedStar();

                isStarRate[2] = true;
                rate_star_1.setBackgroundResource(R.drawable.rate_star);
                rate_star_2.setBackgroundResource(R.drawable.rate_star);
                rate_star_3.setBackgroundResource(R.drawable.rate_star);
                rate_star_value = 3;
            }
        } else if (id == R.id.rate_star_4) {
            if (!isStarRate[3]) {
                unratedStar();

                isStarRate[3] = true;
                rate_star_1.setBackgroundResource(R.drawable.rate_star);
                rate_star_2.setBackgroundResource(R.drawable.rate_star);
                rate_star_3.setBackgroundResource(R.drawable.rate_star);
                rate_star_4.setBackgroundResource(R.drawable.rate_star);
                rate_star_value = 4;
            }
        } else if (id == R.id.rate_star_5) {
            if (!isStarRate[4]) {
                unratedStar();

                isStarRate[4] = true;
                rate_star_1.setBackgroundResource(R.drawable.rate_star);
                rate_star_2.setBackgroundResource(R.drawable.rate_star);
                rate_star_3.setBackgroundResource(R.drawable.rate_star);
                rate_star_4.setBackgroundResource(R.drawable.rate_star);
                rate_star_5.setBackgroundResource(R.drawable.rate_star);
                rate_star_value = 5;
            }
        } else if (id == R.id.rate_star_6) {
            if (!isStarRate[5]) {
                unratedStar();

                isStarRate[5] = true;
                rate_star_1.setBackgroundResource(R.drawable.rate_star);
                rate_star_2.setBackgroundResource(R.drawable.rate_star);
                rate_star_3.setBackgroundResource(R.drawable.rate_star);
                rate_star_4.setBackgroundResource(R.drawable.rate_star);
                rate_star_5.setBackgroundResource(R.drawable.rate_star);
                rate_star_6.setBackgroundResource(R.drawable.rate_star);
                rate_star_value = 6;
            }
        } else if (id == R.id.rate_star_7) {
            if (!isStarRate[6]) {
                unratedStar();

                isStarRate[6] = true;
                rate_star_1.setBackgroundResource(R.drawable.rate_star);
                rate_star_2.setBackgroundResource(R.drawable.rate_star);
                rate_star_3.setBackgroundResource(R.drawable.rate_star);
                rate_star_4.setBackgroundResource(R.drawable.rate_star);
                rate_star_5.setBackgroundResource(R.drawable.rate_star);
                rate_star_6.setBackgroundResource(R.drawable.rate_star);
                rate_star_7.setBackgroundResource(R.drawable.rate_star);
                rate_star_value = 7;
            }
        } else if (id == R.id.rate_star_8) {
            if (!isStarRate[7]) {
                unratedStar();

                isStarRate[7] = true;
                rate_star_1.setBackgroundResource(R.drawable.rate_star);
                rate_star_2.setBackgroundResource(R.drawable.rate_star);
                rate_star_3.setBackgroundResource(R.drawable.rate_star);
                rate_star_4.setBackgroundResource(R.drawable.rate_star);
                rate_star_5.setBackgroundResource(R.drawable.rate_star);
                rate_star_6.setBackgroundResource(R.drawable.rate_star);
                rate_star_7.setBackgroundResource(R.drawable.rate_star);
                rate_star_8.setBackgroundResource(R.drawable.rate_star);
                rate_star_value = 8;
            }
        } else if (id == R.id.rate_star_9) {
            if (!isStarRate[8]) {
                unratedStar();

                isStarRate[8] = true;
                rate_star_1.setBackgroundResource(R.drawable.rate_star);
                rate_star_2.setBackgroundResource(R.drawable.rate_star);
                rate_star_3.setBackgroundResource(R.drawable.rate_star);
                rate_star_4.setBackgroundResource(R.drawable.rate_star);
                rate_star_5.setBackgroundResource(R.drawable.rate_star);
                rate_star_6.setBackgroundResource(R.drawable.rate_star);
                rate_star_7.setBackgroundResource(R.drawable.rate_star);
                rate_star_8.setBackgroundResource(R.drawable.rate_star);
                rate_star_9.setBackgroundResource(R.drawable.rate_star);
                rate_star_value = 9;
            }
        } else if (id == R.id.rate_star_10) {
            if (!isStarRate[9]) {
                unratedStar();

                isStarRate[9] = true;
                rate_star_1.setBackgroundResource(R.drawable.rate_star);
                rate_star_2.setBackgroundResource(R.drawable.rate_star);
                rate_star_3.setBackgroundResource(R.drawable.rate_star);
                rate_star_4.setBackgroundResource(R.drawable.rate_star);
                rate_star_5.setBackgroundResource(R.drawable.rate_star);
                rate_star_6.setBackgroundResource(R.drawable.rate_star);
                rate_star_7.setBackgroundResource(R.drawable.rate_star);
                rate_star_8.setBackgroundResource(R.drawable.rate_star);
                rate_star_9.setBackgroundResource(R.drawable.rate_star);
                rate_star_10.setBackgroundResource(R.drawable.rate_star);
                rate_star_value = 10;
            }
        }
    }

    /**
     * Clears the score and every flag and restores the unselected artwork; rate_2 to rate_5 are
     * null-checked but rate_1 is used directly, so this requires the emoticon views found in
     * setRatingLayout.
     */
    private void unrated() {
        rate_value = 0;

        if (rate_5 != null)
            rate_5.setBackgroundResource(R.drawable.unrate_excellent);
        if (rate_4 != null)
            rate_4.setBackgroundResource(R.drawable.unrate_vgood);
        if (rate_3 != null)
            rate_3.setBackgroundResource(R.drawable.unrate_good);
        if (rate_2 != null)
            rate_2.setBackgroundResource(R.drawable.unrate_bad);

        rate_1.setBackgroundResource(R.drawable.unrate_poor);

        isRate[4] = false;
        isRate[3] = false;
        isRate[2] = false;
        isRate[1] = false;
        isRate[0] = false;
    }

    /**
     * Stars 6 to 10 may be null on smaller scales and are checked; stars 1 to 5 are used directly,
     * so this is only valid after the star branch of setRatingLayout has run.
     */
    private void unratedStar() {
        rate_star_value = 0;
        if (rate_star_10 != null)
            rate_star_10.setBackgroundResource(R.drawable.unrate_star);
        if (rate_star_9 != null)
            rate_star_9.setBackgroundResource(R.drawable.unrate_star);
        if (rate_star_8 != null)
            rate_star_8.setBackgroundResource(R.drawable.unrate_star);
        if (rate_star_7 != null)
            rate_star_7.setBackgroundResource(R.drawable.unrate_star);
        if (rate_star_6 != null)
            rate_star_6.setBackgroundResource(R.drawable.unrate_star);

        rate_star_5.setBackgroundResource(R.drawable.unrate_star);
        rate_star_4.setBackgroundResource(R.drawable.unrate_star);
        rate_star_3.setBackgroundResource(R.drawable.unrate_star);
        rate_star_2.setBackgroundResource(R.drawable.unrate_star);
        rate_star_1.setBackgroundResource(R.drawable.unrate_star);

        isStarRate[9] = false;
        isStarRate[8] = false;
        isStarRate[7] = false;
        isStarRate[6] = false;
        isStarRate[5] = false;
        isStarRate[4] = false;
        isStarRate[3] = false;
        isStarRate[2] = false;
        isStarRate[1] = false;
        isStarRate[0] = false;
    }

    /**
     * Writes the flag under the prefix plus the current user id and commits synchronously, so the
     * value is stored before the next check-in reads it.
     */
    protected void showInviteFriendWriteInSharedPref(SharedPreferences sharedPref, boolean flag) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(SP_ShowInviteFriendForFirstTime
                + GalberiaApplication.getAppliation().getCurrentUser().getUserId(), flag);
        editor.commit();
    }

    /**
     * Keeps a one-shot flag: the first check-in stores true, and the next check-in that reads true
     * copies it into doShowInviteFriendForFirstTime and writes false back, so later check-ins read
     * false.
     */
    protected void readAndSaveUserInvitationFlag() {

        try {
            // Read from shared preference whether it is the first punch
            SharedPreferences sharedPref = getSharedPreferences(SP_ShowInviteFriendForFirstTime, Context.MODE_PRIVATE);
            boolean flag = false;
            if (isFirstGalberia) {
                // it is the first punch. So write true in shared Preference.
                showInviteFriendWriteInSharedPref(sharedPref, true);
            } else {
                doShowInviteFriendForFirstTime = sharedPref
                        .getBoolean(
                                SP_ShowInviteFriendForFirstTime
                                        + GalberiaApplication.getAppliation().getCurrentUser()
                                        .getUserId(),
                                false);

                // Execute below code when it is the second punch or greater than it.
                if (doShowInviteFriendForFirstTime) {
                    // Erase the preferences since it is next punch after
                    // invitation is made in
                    // first punch.
                    showInviteFriendWriteInSharedPref(sharedPref, flag);
                }
            }
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease())
                e.printStackTrace();
        }
    }

    /**
     * Shared click handler for several views; the three if chains are independent, but each view
     * id matches at most one branch.
     */
    public void onClickHandler(View view) {
        if (view.getId() == R.id.Feedback_btn_FBShare_Skip) {
            AppHelper.hideKeyboard(FeedbackActivity.this, view);
            skip();
        } else if (view.getId() == R.id.Feedback_btn_FBShare_Done) {
            SharedPreferences.Editor editor = null;

            // The rating is stored as a float string, so rate_value 3 becomes 3.0; if both scores
            // were positive, the star value commits last and wins.
            if (rate_value > 0) {
                editor = mPref.edit();
                editor.putString(AppConstants.ratingsValuePref, Float.toString(rate_value));
                editor.commit();
            }

            if (rate_star_value > 0) {
                editor = mPref.edit();
                editor.putString(AppConstants.ratingsValuePref, Float.toString((float) rate_star_value));
                editor.commit();
            }
            // With no text, no media and ratings not allowed there is nothing to send, so the user
            // goes straight home; otherwise done() repeats its own checks.
            mShareThoughts = ((EditText) findViewById(R.id.Feedback__et_ShareOnFB)).getText()
                    .toString().trim();
            if (mShareThoughts.equalsIgnoreCase("") && mediaUri == null && !GalberiaApplication.getAppliation().getCurrentUser().getLastCheckinDetails().isRatingAllowed()) {
                skip();
            } else {
                done();
            }

            AppHelper.hideKeyboard(FeedbackActivity.this, view);
        } else if (view.getId() == R.id.Feedback_cb_ShareFB) {
            toggleCheckBox(mChkBxShareFB);
        } else if (view.getId() == R.id.Feedback_cb_MakePublic) {
            toggleCheckBox(mChkBxMakePublic);
        }
        if (view.getId() == R.id.Feedback_btn_img) {
            showDialogTakeMediaFileImg();
        } else if (view.getId() == R.id.Feedback_btn_video) {
            showDialogTakeMediaFileVideo();
        }
        if (view.getId() == R.id.Feedback_btn_hideThumbnail) {
            Log.e("Hide Thumbanil", "Hide Thumbanil");
            hideThumbnail();
        }
    }

    protected void toggleCheckBox(CompoundButton chkBox) {
        chkBox.setChecked(!chkBox.isChecked());
    }

    /**
     * Check weather sharing is enable on Facebook and display the visibility
     * accordingly.
     *
     */
    protected void manageFacebookShareVisibility() {
        // The checkbox follows the card: when sharing is off it is hidden and unchecked, so done()
        // takes the non-Facebook path for such cards.
        if (GalberiaApplication.getAppliation().getCurrentCard().isFacebookSharing()) {
            findViewById(R.id.Feedback_container_fbShare).setVisibility(View.VISIBLE);
            mChkBxShareFB.setChecked(true);
        } else {
            findViewById(R.id.Feedback_container_fbShare).setVisibility(View.GONE);
            mChkBxShareFB.setChecked(false);
        }
    }

    /**
     * Skips the Share control and navigates to card.
     */
    protected void skip() {
        startHomeActivity();
    }

    /**
     * Done with shares and navigate to card.
     */
    protected void done() {
        // The progress dialog and analytics event come before the checks, so both skip branches
        // still log the post event; startHomeActivity then closes the dialog.
        showProgressDialog(null, getString(R.string.loading_wait_message), false);

        Bundle params = new Bundle();
        params.putString(getString(R.string.ga_event_PostFeedback),
                getString(R.string.ga_event_PostFeedback));
        AnalyticsHelper.logEvent(getString(R.string.ga_Screen_Feedback), params);
        mShareThoughts = ((EditText) findViewById(R.id.Feedback__et_ShareOnFB)).getText()
                .toString().trim();

        if (mShareThoughts.equalsIgnoreCase("") && mediaUri == null && !GalberiaApplication.getAppliation().getCurrentUser().getLastCheckinDetails().isRatingAllowed()) {
            skip();
            return;
        } else if (rate_value == 0 && rate_star_value == 0 && mShareThoughts.equalsIgnoreCase("") && mediaUri == null) {
            skip();
            return;
        }
        republishable = 0;

        // republishable value is 1 if make my post public is checked,
        // otherwise 0 for private
        if (mChkBxMakePublic.isChecked()) {
            republishable = 1;
        }
        // If Facebook sharing is selected then post on FB. Otherwise post on Galberia User timeline.
        if (mChkBxShareFB.isChecked()) {
            // Facebook gets the text together with any media, or the media with an empty message;
            // a rating alone skips Facebook and submits directly.
            if (mShareThoughts != null && mShareThoughts.trim().length() > 0) {
                shareOnFacebook(mShareThoughts, mediaUri);
            } else if (mediaUri != null) {
                shareOnFacebook("", mediaUri);
            } else {
                shareOnGalberia();
            }
        } else {
            // Without Facebook, media alone goes straight to the upload service and navigates
            // home. With text or a rating, shareOnGalberia submits first, and its success callback
            // starts the media upload as an update request.
            if (mediaUri != null && mediaUri.toString().length() > 0) {
                // Media only: queued as a new feedback request (true, false) without any submit.
                if (mShareThoughts.equalsIgnoreCase("") && mShareThoughts.length() <= 0 && rate_value <= 0 && rate_star_value <= 0) {
                    startUploadServices(true, false, null);
                    dismissProgressDialog();
                    startHomeActivity();
                } else {
                    dismissProgressDialog();
                    shareOnGalberia();
                }
            } else {
                shareOnGalberia();
            }

        }

    }

    /**
     * Opens at most one share dialog, whose result returns through the callback registered in
     * registerShareFbDialog. A message without media, or with media of unknown source, becomes a
     * link share; an empty message in those cases opens nothing.
     */
    protected void shareOnFacebook(String shareMsg, Uri mediaUri) {

        if (mediaUri != null) {
            // Request codes: 786 video capture, 788 video gallery, 787 image gallery, 1007 camera image
            switch (mediaAction) {
                case 786:
                    shareFbVideo(mediaUri);
                    break;
                case 788:
                    shareFbVideo(mediaUri);
                    break;
                case 787:
                    shareFbPhoto(mediaUri);
                    break;
                case 1007:
                    shareFbPhoto(mediaUri);
                    break;

                default:
                    if (!TextUtils.isEmpty(shareMsg)) {
                        shareFbLink(shareMsg);
                    }
                    break;
            }

        } else {
            if (!TextUtils.isEmpty(shareMsg)) {
                shareFbLink(shareMsg);
            }
        }
    }

    protected void shareFbLink(String shareMsg) {

        // Shares the card's marketing link with the message as the quote; when the dialog cannot
        // show link content, nothing happens.
        if (ShareDialog.canShow(ShareLinkContent.class)) {

            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(GalberiaApplication.getAppliation().getCurrentCard().getMarketingLink()))
                    .setQuote(shareMsg)
                    .build();

            mShareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
        }
    }

    protected void shareFbVideo(Uri mediaUri) {
        ///////////////////////// VIDEO UPLOAD /////////////////////////
        if (ShareDialog.canShow(ShareVideoContent.class)) {

            // The video is handed to the SDK by its local URI.
            ShareVideo video = new ShareVideo.Builder()
                    .setLocalUrl(mediaUri)
                    .build();

            ShareVideoContent videoContent = new ShareVideoContent.Builder()
                    .setVideo(video)
                    .build();

            mShareDialog.show(videoContent, ShareDialog.Mode.AUTOMATIC);
        }

        ///////////////////////// VIDEO UPLOAD ENDS /////////////////////////
    }

    protected void shareFbPhoto(Uri mediaUri) {
        ///////////////////////// PHOTO UPLOAD /////////////////////////
        if (ShareDialog.canShow(SharePhotoContent.class)) {
            try {
                // The picked image is decoded into memory and shared as a bitmap; if decoding
                // fails, the progress dialog is dismissed and a toast is shown instead of the
                // share dialog.
                Bitmap image = AppHelper.getBitmapFromUri(mediaUri, FeedbackActivity.this);

                SharePhoto sharePhoto = new SharePhoto.Builder().setBitmap(image).build();

                SharePhotoContent photoContent = new SharePhotoContent.Builder().addPhoto(sharePhoto).build();

                mShareDialog.show(photoContent, ShareDialog.Mode.AUTOMATIC);
            } catch (Exception e) {
                e.printStackTrace();
                dismissProgressDialog();
                Toast.makeText(FeedbackActivity.this, getString(R.string.str_UnableToShare),
                        Toast.LENGTH_SHORT).show();
            }
        }
        ///////////////////////// PHOTO UPLOAD ENDS /////////////////////////
    }

    /**
     * Start home activity. Depending upon various configuration, it either
     * launches the Facebook invitation or the rewards screen.
     */
    protected void startHomeActivity() {

        // Dismissed here so that every exit path from done() and the share callbacks closes the
        // progress dialog.
        dismissProgressDialog();

        // The invitation path finishes this activity; the rewards path does not call finish here
        // and relies on the intent flags set in startRewardsActivity.
        if (doShowFbInvitation()) {
            startFbInvitation();
            finish();
        } else {
            startRewardsActivity();
        }

    }

    /**
     * Checks whether to show the Invitation Activity.
     *
     * @return true, if checks if is want to show fb invitation
     */
    protected boolean doShowFbInvitation() {
        try {
            // True only for builds with the campaign enabled, Facebook users and loaded checkin
            // details: on the first check-in (size 1), or when the count is a multiple of the
            // configured interval minus one, so an interval of 4 gives true for sizes 3, 6 and 9.
            // Any exception yields false.
            if (getResources().getBoolean(R.bool.isFacebookCampaignEnable)
                    && GalberiaApplication.getAppliation().getCurrentUser().isFbUser()) {
                if (mCheckinDetails != null) {
                    if (mCheckinDetails.size() == 1) {
                        return true;
                    } else if ((mCheckinDetails.size() % (getResources().getInteger(
                            R.integer.FacebookCampaignInterval) - 1)) == 0) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease())
                e.printStackTrace();
            return false;
        }
    }

    /**
     * Call when activity returns any result
     *
     * @param requestCode the request code
     * @param resultCode the result code
     * @param data the returned data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returning result first closes a pending progress dialog, before the request code is
        // examined.
        dismissProgressDialog();
        switch (requestCode) {

            case 1007:

                if (resultCode == RESULT_OK) {

                    try {
                        // bitmap factory
                        if (camFile != null) {
                            Bitmap bitmap = null;
                            bitmap = AppHelper.decodeSampledBitmap(camFile.getAbsolutePath(), 1000, 700);
                            bitmap = optimizeImage(bitmap, camFile.getAbsolutePath());
                            camFile.createNewFile();
                            FileOutputStream fileOutputStream = new FileOutputStream(camFile);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                            iViewImgThumbnail.setVisibility(View.VISIBLE);
                            iViewhideThumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            iViewImgThumbnail.setImageBitmap(bitmap);
                            iViewhideThumbnail.setVisibility(View.VISIBLE);
                            fileOutputStream.flush();
                            fileOutputStream.close();
                        }


                        mediaUri = AppHelper.getImageUri(FeedbackActivity.this, camFile);
                        setMediaView();
                        // Set only after the image is ready, so an exception above leaves
                        // mediaAction unchanged.
                        mediaAction = requestCode;

                    } catch (Exception e) {
                        if (!GalberiaApplication.getAppliation().isRelease())
                            e.printStackTrace();
                    }
                }

                break;
            case 786:
                setMediaUri(resultCode, data, requestCode);
                break;

            case 788:
                setMediaUri(resultCode, data, requestCode);
                break;
            case 787:

                // A gallery image is accepted only when the result carries a data URI;
                // setMediaTypeForGallery then checks its format.
                if (resultCode == RESULT_OK) {

                    if (data != null && data.getData() != null) {
                        setMediaTypeForGallery(data, requestCode);
                    }
                }

                break;

            default:
                // Unknown codes, including Facebook share dialog results, go to the superclass and
                // to the callback manager, which invokes the share callback.
                super.onActivityResult(requestCode, resultCode, data);
                mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Checks a captured or picked video: anything longer than 10 seconds or larger than 50 MB is
     * rejected with a toast and mediaUri is cleared. Integer division truncates both, so 10,900 ms
     * gives 10 and passes, and 52,000,000 bytes gives 49 MB and passes.
     */
    protected void setMediaUri(int resultCode, Intent data, int req) {

        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            contentType = ContentType.TEXT;
            mediaUri = data.getData();

            // If the path cannot be resolved, mediaUri keeps the picked URI but no thumbnail is
            // set and mediaAction is left unchanged.
            String path = AppHelper.getRealPathFromUri(FeedbackActivity.this, mediaUri);
            if (path != null) {
                try {
                    MediaPlayer mp = MediaPlayer.create(FeedbackActivity.this,
                            Uri.parse(path));
                    int duration = mp.getDuration();
                    mp.release();

                    File file = new File(path);
                    long sizeInMb = file.length() / (1024 * 1024);

                    if (duration / 1000 > 10) {
                        mediaUri = null;
                        Toast.makeText(FeedbackActivity.this,
                                getString(R.string.str_error_max_limit),
                                Toast.LENGTH_SHORT).show();
                    } else if (sizeInMb > 50) {
                        mediaUri = null;
                        Toast.makeText(FeedbackActivity.this,
                                getString(R.string.str_error_max_size),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        setThumbnail(mediaUri);
                        mediaAction = req;
                    }

                } catch (Exception e) {
                    // Any failure while checking the file drops the media.
                    mediaUri = null;
                    if (!GalberiaApplication.getAppliation().isRelease())
                        e.printStackTrace();
                }
            }

        } else {
            dismissProgressDialog();
        }
    }

    /**
     * Submits the trimmed text (or an empty string), republishable, facebookPostId and contentType
     * through FeedbackSubmitter. On success any media is queued as an update request (false, true)
     * after the submit; on failure the screen closes when offline, and otherwise a toast is shown
     * and the user stays.
     */
    protected void shareOnGalberia() {
        mMessageShare.setListener(new FeedbackSubmitter.Callback() {

            @Override
            public void onFailure() {
                dismissProgressDialog();
                if (!AppHelper.isNetworkAvailable(FeedbackActivity.this)) {
                    finish();
                } else {
                    // With a network present, the user stays on this screen and can press Done
                    // again.
                    Toast.makeText(FeedbackActivity.this, getString(R.string.str_UnableToShare),
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess() {
                if (mediaUri != null) {
                    startUploadServices(false, true, null);
                    startHomeActivity();
                } else {
                    startHomeActivity();
                }
            }
        });

        if (((EditText) findViewById(R.id.Feedback__et_ShareOnFB))
                .getText().toString().trim().equals("")) {
            mMessageShare.submitFeedback("", republishable, facebookPostId, contentType);
        } else {
            mMessageShare
                    .submitFeedback(((EditText) findViewById(R.id.Feedback__et_ShareOnFB))
                            .getText().toString().trim(), republishable, facebookPostId, contentType);
        }
    }

    protected void startFbInvitation() {
        startActivity(new Intent(getString(R.string.INTENT_INVITE_FRIENDS)));
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Logged on every start, including returns from the camera, gallery and share screens.
        AnalyticsHelper.logEvent(getString(R.string.ga_Screen_Feedback), null);
    }

    /**
     * The dialog is kept in a field so the listeners can dismiss it before launching the camera or
     * gallery; each call replaces it with a new dialog.
     */
    protected void showDialogTakeMediaFileImg() {
        showMediaDialog = new Dialog(FeedbackActivity.this);
        showMediaDialog.setContentView(R.layout.dialog_take_media_file);
        showMediaDialog.setTitle(getString(R.string.str_select_file));

        showMediaDialog.findViewById(R.id.Dialog_tv_takePhoto).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showMediaDialog.dismiss();
                        startCameraForPic();
                    }
                });

        showMediaDialog.findViewById(R.id.Dialog_tv_gallery).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showMediaDialog.dismiss();
                        startGallery();
                    }
                });

        showMediaDialog.show();
    }

    /**
     * Same pattern as the image dialog, offering video capture and the video gallery instead.
     */
    protected void showDialogTakeMediaFileVideo() {
        showMediaDialog = new Dialog(FeedbackActivity.this);

        showMediaDialog.setContentView(R.layout.dialog_take_media_file_video);
        showMediaDialog.setTitle(getString(R.string.str_select_file));

        showMediaDialog.findViewById(R.id.Dialog_tv_takeVideo).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showMediaDialog.dismiss();
                        startCameraForVideo();
                    }
                });

        showMediaDialog.findViewById(R.id.Dialog_tv_gallery).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showMediaDialog.dismiss();
                        startGalleryVideo();
                    }
                });

        showMediaDialog.show();

    }

    /**
     * Shows the thumbnail and its close button and disables both media buttons, so only one
     * attachment exists at a time.
     */
    protected void setThumbnail(Uri selectedImageUri) {
        iViewImgThumbnail.setVisibility(View.VISIBLE);
        iViewhideThumbnail.setVisibility(View.VISIBLE);
        findViewById(R.id.Feedback_btn_video).setEnabled(false);
        findViewById(R.id.Feedback_btn_img).setEnabled(false);

        setMediaView();

        Log.e(" selectedImageUri :- ", selectedImageUri.toString());
        // A URI is treated as video if it contains the configured video marker, VID, or the photos
        // content-provider authority; videos get a mini thumbnail from the resolved file path, and
        // any other URI is decoded as a bitmap.
        if (selectedImageUri.toString().contains(getString(R.string.str_video_uri))
                || selectedImageUri.toString().contains("VID")
                || selectedImageUri.toString().contains("com.google.android.apps.photos.contentprovider")) {
            String fillPath = AppHelper.getRealPathFromUri(FeedbackActivity.this, selectedImageUri);
            if (fillPath != null) {
                Bitmap thumb = ThumbnailUtils.createVideoThumbnail(fillPath, MediaStore.Images.Thumbnails.MINI_KIND);
                iViewImgThumbnail.setImageBitmap(thumb);
            }
        } else {
            try {
                Bitmap image = AppHelper.getBitmapFromUri(selectedImageUri, FeedbackActivity.this);
                iViewImgThumbnail.setImageBitmap(image);
            } catch (Exception e) {
                if (!GalberiaApplication.getAppliation().isRelease())
                    e.printStackTrace();
            }

        }
    }

    /**
     * Needs both camera and storage permission; missing ones are requested one at a time with
     * codes 124 (camera) and 123 (storage), and onPermissionsGranted continues the chain.
     */
    protected void startCameraForPic() {
        if (PermissionUtils.hasPermissions(this, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            launchCameraIntent();
        } else if (PermissionUtils.hasPermissions(this, Manifest.permission.CAMERA)) {
            requestPermission(123, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            requestPermission(124, Manifest.permission.CAMERA);
        }
    }

    protected void launchCameraIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Any existing file at the output path is deleted so that the camera writes a fresh one.
        camFile = AppHelper.getOutputMediaFile(FeedbackActivity.this, "img");
        if (camFile.exists()) {
            camFile.delete();
        }

        // The content URI comes from FileProvider with this app's authority; the 1007 result reads
        // camFile directly rather than this URI.
        camUri = FileProvider.getUriForFile(this, getProviderAuthority(), camFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, camUri);
        startActivityForResult(intent, 1007);
    }

    /**
     * FileProvider.getUriForFile throws IllegalArgumentException unless this authority matches a
     * provider declared for the app.
     */
    protected String getProviderAuthority() {
        return getString(R.string.app_provider_authority);
    }

    protected void startCameraForVideo() {
        // No output extra is passed, so the video comes back as the result intent's data URI,
        // which setMediaUri reads; camFile is set and cleared here but never handed to the camera.
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        camFile = AppHelper.getOutputMediaFile(FeedbackActivity.this, "video");
        if (camFile.exists()) {
            camFile.delete();
        }
        startActivityForResult(intent, 786);
    }

    private void startGalleryVideo() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("video/*");
        startActivityForResult(intent, 788);
    }

    protected void startGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        startActivityForResult(intent, 787);
    }

    /**
     * Returns the card's marketing message unless it is null or blank, in which case the upload
     * fallback is returned; a message of only spaces therefore gives upload.
     */
    protected String getDefaultMessage() {
        String massage = card.getMarketingMessage();

        if (massage != null && massage.trim().length() > 0) {
            return massage;
        } else {
            return defaultMessage;
        }
    }

    /**
     * Compares the upper-cased resolved path against each configured format, and the first match
     * accepts the URI; a path ending IMG_1.jpg would match a format entry jpg. No match, including
     * a null path, shows a toast and clears mediaUri; an exception clears it silently.
     */
    protected void setMediaTypeForGallery(Intent data, int req) {
        try {
            mImageFormat = getResources().getStringArray(R.array.image_formats);
            String path = AppHelper.getRealPathFromUri(FeedbackActivity.this, data.getData());

            for (int i = 0; i < mImageFormat.length; i++) {
                if (path != null && path.toUpperCase().contains(mImageFormat[i].toUpperCase())) {
                    contentType = ContentType.TEXT;
                    mediaUri = data.getData();
                    setThumbnail(mediaUri);
                    mediaAction = req;
                    return;
                }
            }
            Toast.makeText(FeedbackActivity.this,
                    getString(R.string.str_select_image_from_gallery),
                    Toast.LENGTH_SHORT).show();
            mediaUri = null;
            contentType = ContentType.TEXT;
        } catch (Exception e) {
            mediaUri = null;
            contentType = ContentType.TEXT;
        }
    }

    protected void startRewardsActivity() {
        // CLEAR_TOP brings an existing instance of the home screen in this task forward and
        // removes the activities above it.
        Intent intentRewards = new Intent(getString(R.string.INTENT_HOME));
        intentRewards.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intentRewards);
    }

    /**
     * While media is attached, both buttons are disabled and dimmed to half opacity; otherwise
     * they are enabled at full opacity.
     */
    protected void setMediaView() {
        if (mediaUri == null) {
            findViewById(R.id.Feedback_btn_video).setEnabled(true);
            findViewById(R.id.Feedback_btn_img).setEnabled(true);
            findViewById(R.id.Feedback_btn_video).setAlpha((float) 1.0);
            findViewById(R.id.Feedback_btn_img).setAlpha((float) 1.0);
        } else {
            findViewById(R.id.Feedback_btn_video).setEnabled(false);
            findViewById(R.id.Feedback_btn_img).setEnabled(false);
            findViewById(R.id.Feedback_btn_video).setAlpha((float) 0.5);
            findViewById(R.id.Feedback_btn_img).setAlpha((float) 0.5);
        }
    }

    /**
     * Drops the attachment; mediaAction keeps its old value until the next pick overwrites it.
     */
    protected void hideThumbnail() {
        mediaUri = null;
        iViewImgThumbnail.setVisibility(View.INVISIBLE);
        iViewhideThumbnail.setVisibility(View.INVISIBLE);

        findViewById(R.id.Feedback_btn_video).setEnabled(true);
        findViewById(R.id.Feedback_btn_img).setEnabled(true);
        setMediaView();
    }

    /**
     * Only the 90 and 180 degree EXIF orientations are applied; any other value, such as 270 or a
     * mirrored one, returns the bitmap unchanged, as does an IOException while reading EXIF.
     */
    protected Bitmap optimizeImage(Bitmap bitmap, String path) {

        // rotation korte hobe ..

        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    bitmap = AppHelper.rotateBitmap(bitmap, 90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    bitmap = AppHelper.rotateBitmap(bitmap, 180);
                    break;

            }
        } catch (IOException e) {
            if (!GalberiaApplication.getAppliation().isRelease())
                e.printStackTrace();
        }
        return bitmap;

    }

    /**
     * Hands the upload to UploadNotificationService through the feedback preferences: stale keys
     * are cleared, the new values are written, and commit runs synchronously before startService,
     * so the values are already stored when the service starts. mediaUri must be non-null here,
     * because its string is always written.
     */
    protected void startUploadServices(boolean isFeedbackRequest, boolean isUpdateFeedbackRequest, FacebookUser facebookUser) {

        clearData();

        mEditorFeedback.putBoolean(getString(R.string.bool_feedback_request), isFeedbackRequest);
        mEditorFeedback.putBoolean(getString(R.string.bool_update_feedback_request),
                isUpdateFeedbackRequest);


        String shareMsg = mShareMsgEditText.getText().toString().trim();

        if (facebookUser != null)
            mEditorFeedback.putString("Facebook_Login_FacebookUser", SerializationHelper.serialize(facebookUser));
        // Optional values are written only when present; because clearData removed them first,
        // they stay absent otherwise.
        if (!shareMsg.equals(""))
            mEditorFeedback.putString("shareMsg", shareMsg);
        if (facebookPostId != null)
            mEditorFeedback.putString("facebookPostId", facebookPostId);

        mEditorFeedback.putInt("republishable", republishable);
        Log.e("media uri 1302", mediaUri.toString());
        mEditorFeedback.putString("mediaUri", mediaUri.toString());
        // The checkin id comes from the current user's last checkin details, not from the intent
        // extra read in performDefaultAction.
        if (GalberiaApplication.getAppliation().getCurrentUser().getLastCheckinDetails().getCheckinId() != null) {
            Log.e("Checkin ID", GalberiaApplication.getAppliation().getCurrentUser().getLastCheckinDetails().getCheckinId());
            mEditorFeedback.putString("checkinId", GalberiaApplication.getAppliation().getCurrentUser().getLastCheckinDetails().getCheckinId());
        }
        mEditorFeedback.commit();
        Log.e("services", "start services");
        startService(new Intent(FeedbackActivity.this, UploadNotificationService.class));
    }

    /**
     * Removes earlier handoff values and commits, before startUploadServices writes the new ones.
     */
    private void clearData() {
        Log.e("clearData", "clearData");
        mEditorFeedback.remove("isFeedbackRequest");
        mEditorFeedback.remove("isUpdateFeedbackRequest");
        mEditorFeedback.remove("mediaUri");
        mEditorFeedback.remove("republishable");
        mEditorFeedback.remove("facebookPostId");
        mEditorFeedback.remove("shareMsg");
        mEditorFeedback.remove("checkinId");
        mEditorFeedback.commit();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // 124: camera permission request, 123: storage permission request
        switch (requestCode) {
            case 124:
                // Once camera is granted, storage is still needed; the camera launches only when
                // both are held.
                if (PermissionUtils.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    launchCameraIntent();
                else
                    requestPermission(123, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;

            case 123:
                if (PermissionUtils.hasPermissions(this, Manifest.permission.CAMERA))
                    launchCameraIntent();
                break;

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets PermissionUtils call onPermissionsGranted or onPermissionsDenied with
        // the same request code.
        PermissionUtils.dispatchPermissionResults(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A permanent denial opens the settings dialogs; otherwise camera gets a denial dialog,
        // while storage uses the settings dialog in both cases.
        if (PermissionUtils.hasNoRationale(this, perms)) {
            switch (requestCode) {
                case 124:
                    showNeverAskCameraPermissionSettingDialog(requestCode);
                    break;

                case 123:
                    showNeverAskStoragePermissionSettingDialog();
                    break;
            }
        } else {
            switch (requestCode) {
                case 124:
                    showDenialCameraPermissionDialog(requestCode);
                    break;

                case 123:
                    showNeverAskStoragePermissionSettingDialog();
                    break;

            }
        }
    }

    @Override
    protected View addBottomBar() {
        return null;
    }

    @Override
    protected boolean finishOnAuthFail() {
        return true;
    }

    /**
     * Value type passed to submitFeedback; the pick handlers in this class assign TEXT.
     */
    public enum ContentType {
        IMAGE,
        VIDEO,
        TEXT,
        TEXT_WITH_IMAGE,
        ACHIEVEMENT
    }

    /**
     * The Class CheckinDetailsFetchTask.
     */
    protected class CheckinDetailsFetchTask extends AsyncTask<Object, Void, ArrayList<CheckinDetails>> {

        /* (non-Javadoc)
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        protected ArrayList<CheckinDetails> doInBackground(Object... params) {
            // Runs off the main thread and returns the list held by the application object.
            return fetchCheckinDetails(params);
        }

        /* (non-Javadoc)
         * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
         */
        @Override
        protected void onPostExecute(ArrayList<CheckinDetails> checkinDetails) {
            // Runs on the main thread after the progress dialog from onPreExecute: updates the
            // invitation flag, stores the list for doShowFbInvitation and closes the dialog.
            applyCheckinDetails(checkinDetails);
        }

        /* (non-Javadoc)
         * @see android.os.AsyncTask#onPreExecute()
         */
        @Override
        protected void onPreExecute() {
            showProgressDialog(null, getString(R.string.str_FetchingData), false);
        }

        /**
         * Apply Checkin details to show and save the flag used to decide whether to
         * show Facebook Invitation.
         *
         * @param checkinDetails {@link ArrayList}
         */
        protected void applyCheckinDetails(ArrayList<CheckinDetails> checkinDetails) {
            // Fetch User Invitation from shared pref and Write the flag as per
            // previous value.
            readAndSaveUserInvitationFlag();

            // Stored only at this point, so a Done press that finishes before the task completes
            // sees mCheckinDetails still null.
            mCheckinDetails = checkinDetails;
            dismissProgressDialog();
        }

        /**
         * Fetch the user checkin details and return it to update.
         *
         * @param params {@link Object}
         * @return {@link ArrayList}
         */
        protected ArrayList<CheckinDetails> fetchCheckinDetails(Object... params) {
            // Do really fetching of Checkin Details.
            ArrayList<CheckinDetails> checkinDetails = GalberiaApplication.getAppliation().getCheckinDetails();

            return checkinDetails;
        }

    }

}
