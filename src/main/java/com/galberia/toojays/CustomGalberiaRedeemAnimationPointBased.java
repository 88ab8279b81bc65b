/*
 * Shows the redemption animation page and sends a redemption to the server through
 * RedeemCheckinController. performDefaultAction reads the points, redeemable id, list origin and
 * reward flag from the launching intent. For a reward it also shows a card with the reward's
 * image, name, description and expiry, and takes the points from the reward's discount amount.
 * executeRedeemTask passes these values to the controller. Success stores the result on the
 * current user and opens the post-redemption page, while failure shows a non-cancelable error
 * dialog whose buttons close this page, and onDestroy dismisses that dialog through its field.
 */
package com.galberia.toojays;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galberia.base.RedeemAnimationActivity;
import com.galberia.request.RedeemEmptyRequest;
import com.galberia.util.SoundPlayer;
import com.galberia.models.RedeemInfo;
import com.galberia.models.UserReward;
import com.galberia.auth.RedeemCheckinController;
import com.galberia.auth.DateHelper;
import com.galberia.auth.AppHelper;

import java.util.ArrayList;

public class CustomGalberiaRedeemAnimationPointBased extends RedeemAnimationActivity {

    /**
     * Error dialog from the last failed redemption; it is null when none has been shown or after
     * onDestroy.
     */
    private Dialog dialog;
    protected RedeemEmptyRequest<ArrayList<RedeemInfo>> mRedemptionLisRequest;
    private RedeemInfo redeemInfo;
    /**
     * Set to this activity in performDefaultAction and used for strings, colours and the date
     * helper.
     */
    private Context context;
    private RedeemCheckinController mGalberiaUtility = null;
    /**
     * Points to be sent to the server.
     */
    private Double mPointsToRedeem = 0D;
    /**
     * Reward id sent with the redemption.
     */
    private int mRewardId = 0;
    private ToojaysApplication mAppState;
    /**
     * True when launched with "Is_From_List"; the 406 dialog's button then closes the page without
     * opening account history.
     */
    private Boolean mIsFromList = false;

    protected RelativeLayout mRedeemRewardLayout;
    private DateHelper dateUtility = null;
    UserReward userReward;

    protected RelativeLayout mParentCardView;

    public CustomGalberiaRedeemAnimationPointBased() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void performDefaultAction() {
        setContentView(R.layout.activity_galberia_animation);
        mAppState = (ToojaysApplication) getApplicationContext();
        context = this;
        dateUtility = new DateHelper(context);
        // Both default to 0 when the intent lacks the extra; a reward further down may replace the
        // points.
        mPointsToRedeem = getIntent().getDoubleExtra("PointsToRedeem", 0);
        mRedeemableId = getIntent().getIntExtra("RedeemableId", 0);

        mRedeemRewardLayout = (RelativeLayout) findViewById(R.id.layout_redeem_rewards);
        mGalberiaUtility = new RedeemCheckinController(this);
        mSoundPlayer = new SoundPlayer(this);
        mSoundFileId = mSoundPlayer.loadSound(R.raw.cash_register_drawer_open);
        mIsFromList = getIntent().getBooleanExtra("Is_From_List", false);

        // The reward flag's extra key comes from a string resource, not a literal.
        isReward = getIntent().getBooleanExtra(getString(R.string.str_reward_intent), false);
        if (isReward) {
            mRedeemRewardLayout.setVisibility(View.VISIBLE);

            mParentCardView = (RelativeLayout) findViewById(R.id.RedeemAnimation_rl_CardParent);
            userReward = (UserReward) getIntent().getSerializableExtra("reward");
            if (userReward != null) {
                mRewardId = userReward.getId();
                if(userReward.getDiscountAmount() != null){
                    // A reward's discount amount replaces the points from the intent, so "5.00"
                    // becomes 5.0. Text that does not parse as a double throws
                    // NumberFormatException here.
                    mPointsToRedeem = Double.parseDouble(userReward.getDiscountAmount());
                }
                // setRewardCard reads the userReward field directly for the end date, so this call
                // depends on the field having been set above.
                setRewardCard(userReward.getName(), userReward.getDescription(), userReward.getDiscountAmount(), userReward.getEndDate(), userReward.getThumbnail());
            }
        } else {
            // INVISIBLE hides the reward card but keeps its space in the layout.
            mRedeemRewardLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void setRewardCard(String name, String description, String discount_amount, String endDate, String thumbnail) {
        /*Populate Data Fields*/
        ImageView imageView = findViewById(R.id.redeemableImage);
        TextView discountAmount = findViewById(R.id.newsdetailv2_date);


        // Images are cached in memory and on disk, with the default icon shown while loading and
        // for an empty URI.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageOnLoading(R.drawable.icon_default)
                .showImageForEmptyUri(R.drawable.icon_default)
                .cacheOnDisk(true)
                .build();

        /*Populate Data Fields*/
        if (thumbnail != null) {
            ImageLoader.getInstance().displayImage(thumbnail, imageView, options);
        }

        /*Populate name*/
        if (name == null || name.equals("")) {
            // A null or empty name hides this view rather than showing blank text; the description
            // below follows the same rule.
            findViewById(R.id.redeemableName).setVisibility(View.GONE);
        } else {
            findViewById(R.id.redeemableName).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.redeemableName)).setText(name);
        }

        /*Populate description*/
        if (description == null || description.equals("")) {
            findViewById(R.id.redeemableDescription).setVisibility(View.GONE);
        } else {
            findViewById(R.id.redeemableDescription).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.redeemableDescription)).setText(description);
        }

        /*Populate end date*/
        String endDateval = "";
        // Default colour, kept for the FAR case; each other case picks its own colour.
        int color = R.color.NewsV2_offers_olderthanweek;

        // The text goes into the view held as discountAmount. FAR gives the expiry prefix plus the
        // date in the offers format. PASSED gives the expired text in grey. TODAY gives the prefix
        // plus "today" and, when an end date exists, its time. WITHIN_WEEK gives the prefix plus
        // the date in the this-week colour.
        switch (dateUtility.getDateStatus(context, userReward.getEndDateTZ())) {
            case FAR:
                endDateval = context.getString(R.string.str_expires) + dateUtility.convertToLocalDate(getApplicationContext(), userReward.getEndDateTZ(), getString(R.string.date_offersExpiryTimeFormat));
                break;
            case PASSED:
                endDateval = context.getString(R.string.str_expired);
                color = R.color.NewsV2_text_grey;
                break;
            case TODAY:
                String todayDateDueDate = context.getString(R.string.str_expires) + context.getString(R.string.str_Today);
                if (userReward.getEndDateTZ() != null)
                    endDateval = todayDateDueDate + dateUtility.convertToLocalDate(getApplicationContext(), userReward.getEndDateTZ(), getString(R.string.date_offersTodayExpiryTimeFormat));
                else
                    endDateval = todayDateDueDate;
                color = R.color.NewsV2_offers_today;
                break;
            case WITHIN_WEEK:
                endDateval = context.getString(R.string.str_expires) + dateUtility.convertToLocalDate(getApplicationContext(), userReward.getEndDateTZ(), getString(R.string.date_offersExpiryTimeFormat));
                color = R.color.NewsV2_offers_thisweek;
                break;
        }

        discountAmount.setTextColor(context.getResources().getColor(color));
        discountAmount.setText(endDateval);

    }

    /**
     * Executes a redeem task with the points entered and redeem id set earlier.
     */
    @Override
    protected void executeRedeemTask() {
        // mRedeemableId comes from the intent and mRewardId stays 0 unless a reward was passed;
        // isReward tells the controller which kind of redemption this is.
        mGalberiaUtility.redeem(mPointsToRedeem, mRedeemableId, mRewardId, isReward, new RedeemCheckinController.RedeemListener() {

            @Override
            public void hasRedeemSucceeded(RedeemInfo mRedeemInfo) {

                redeemInfo = mRedeemInfo;
                // The result is stored on the current user before the post-redemption page opens.
                mAppState.getCurrentUser().setRedeemInfo(mRedeemInfo);
                startPostRedeemActivity(mRedeemInfo);
                finish();
            }

            @Override
            public void hasRedeemFailed(int responseCode, String responseMsg) {
                // A 406 offers a view-code button; every other code offers a help button that
                // starts a feedback email.
                if (responseCode == 406) {

                    showAleartDialogOnError(
                            getString(R.string.str_Error),
                            responseMsg,
                            getString(R.string.str_ViewCode),
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    // With a network and a non-list launch, the account history
                                    // opens and the dialog is dismissed. In every branch the page
                                    // then finishes, and without a network a toast explains why.
                                    if (AppHelper.isNetworkAvailable(CustomGalberiaRedeemAnimationPointBased.this)) {
                                        if (!mIsFromList) {
                                            Intent i = new Intent(getString(R.string.INTENT_ACCOUNT_HISTORY));
                                            startActivity(i);
                                            dialog.dismiss();
                                        }
                                        finish();
                                    } else {
                                        Toast.makeText(CustomGalberiaRedeemAnimationPointBased.this, getString(R.string.no_network_access), Toast.LENGTH_SHORT).show();
                                        finish();
                                    }
                                }
                            });
                } else {
                    showAleartDialogOnError(
                            getString(R.string.str_Error),
                            responseMsg,
                            getString(R.string.str_need_help),
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    AppHelper.sendFeedbackEmail(CustomGalberiaRedeemAnimationPointBased.this);
                                    finish();
                                }
                            });
                }
            }

            private void showAleartDialogOnError(String mTitle,
                                                 String mMessage, String mbuttonName, View.OnClickListener mOnCLick) {
                // Stored in the field rather than a local so onDestroy can dismiss it if the page
                // is torn down while it shows.
                dialog = new Dialog(CustomGalberiaRedeemAnimationPointBased.this);
                dialog.setContentView(R.layout.dialog_redemption_failure);
                dialog.setTitle(mTitle);
                // Not cancelable, so the user leaves only through the OK button, which finishes
                // the page, or the second button given by the caller.
                dialog.setCancelable(false);

                Button button_Ok = (Button) dialog.findViewById(R.id.redemption_btn_ok);
                Button button_help = (Button) dialog.findViewById(R.id.redemption_btn_help);

                button_help.setText(mbuttonName);
                TextView tv_ErrMsg = (TextView) dialog.findViewById(R.id.redemption_tv_errormsg);
                tv_ErrMsg.setText(mMessage);

                button_Ok.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();

                    }
                });

                button_help.setOnClickListener(mOnCLick);
                dialog.show();
            }
        });
    }


    @Override
    protected void onStop() {
        // Cancels an outstanding redemption-list request before the page stops.
        if (mRedemptionLisRequest != null && !mRedemptionLisRequest.isCanceled()) {
            mRedemptionLisRequest.cancel();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {

        // Dismissing here avoids keeping a dialog attached to a destroyed activity; the field is
        // then cleared.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroy();
    }

    protected void startPostRedeemActivity(RedeemInfo mRedeemInfo) {
        // The redemption result travels as an extra under a key from string resources, and this
        // page finishes once the next one starts.
        Intent postReedemIntent = new Intent(getString(R.string.INTENT_REDEEM_POST_ANIMATION));
        postReedemIntent.putExtra(getString(R.string.INTENT_Extra_RedeemInfo),
                mRedeemInfo);

        startActivity(postReedemIntent);
        finish();

    }

}
