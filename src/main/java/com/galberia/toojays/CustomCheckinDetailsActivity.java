/*
 * Shows the outcome of a check-in: points or reward earned, whether an amount is still pending,
 * and how many points remain until the next reward. The Next button moves on to feedback. The
 * check-in comes from the intent extra or, failing that, from a serialized copy in preferences,
 * which also becomes the current user's last check-in. If neither yields one, the activity
 * finishes before filling any views.
 */
package com.galberia.toojays;

import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galberia.CheckinDetailsActivity;
import com.galberia.app.GalberiaApplication;
import com.galberia.constants.AppConstants;
import com.galberia.models.CheckinDetails;
import com.galberia.util.PreferenceStore;
import com.galberia.util.SerializationHelper;

public class CustomCheckinDetailsActivity extends CheckinDetailsActivity {

    protected TextView txtTotalRewardPoints;
    @Override
    protected void performDefaultAction() {
        setContentView(R.layout.activity_checkin_details);

        mBtnNext = (Button) findViewById(R.id.btnMoveNext);
        txtTotalRewardPoints =(TextView) findViewById(R.id.txtTotalRewardPoints);

        mTextPendingPoints = (TextView) findViewById(R.id.text_pending_points);
        mMsgTv = (TextView) findViewById(R.id.txtPointsUpdateMsg);
        // Any failure while reading or deserializing the check-in ends the activity.
        try {
            mDeviceResourceHandler = PreferenceStore.getInstance(this);
            //////////Checkin Success///////
            mCurrentCheckin = (CheckinDetails) getIntent().getSerializableExtra("EXTRA_Checkin_Detail");
            if (mCurrentCheckin == null) {
                mCurrentCheckin = (CheckinDetails) SerializationHelper.deserialize(mDeviceResourceHandler.getString(AppConstants.checkinPushModelPref));
                GalberiaApplication.getAppliation().getCurrentUser().setLastCheckinDetails(mCurrentCheckin);
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            return;
        }
        // Covers deserialization that returns null without throwing.
        if (mCurrentCheckin == null) {
            finish();
            return;
        }
        setPointsEarned();
        // The pending-points label is shown only when the check-in reports a pending amount.
        if (mTextPendingPoints != null) {
            if (mCurrentCheckin.isCheckinAmountPending())
                mTextPendingPoints.setVisibility(View.VISIBLE);
            else
                mTextPendingPoints.setVisibility(View.GONE);
        }
        mBtnNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startFeedbackActivity(mCurrentCheckin.getCheckinId(), mCurrentCheckin.isFirstGalberia());
            }
        });
    }
    @Override
    protected void setPointsEarned() {
        int pointsEarned;
        String msg;
        String pointsMsg = Integer.toString(mCurrentCheckin.getPointsEarned());

        // Default text from a string resource; exactly one point replaces it with singular wording
        // below.
        mMsgTv.setText(Html.fromHtml(this.getString(R.string.str_checkin_points, mCurrentCheckin.getPointsEarned())));
        pointsEarned = mCurrentCheckin.getPointsEarned();
        if (pointsEarned == 1)
            mMsgTv.setText(Html.fromHtml("You earned <u>" + pointsMsg + "</u> point!"));

        // The int cast drops any fractional credit before the arithmetic below.
        double totalCredit= (int)GalberiaApplication.getAppliation().getBalanceDetails().getTotalPointCredits();
        // Balance before this check-in: for a total of 23 with 5 earned, 18.
        int redemptionPointBefore = (int)(totalCredit-pointsEarned);

        // Points counted toward the current reward: with a redemption mark of 10, 18 % 10 + 5 =
        // 13, so rewardEarned is 1 and expectedRedemPointsNext is 10 − 3 = 7. Needs a nonzero
        // mark, or the modulo throws ArithmeticException.
        int RedemptionPoint= ((redemptionPointBefore % GalberiaApplication.getAppliation().getCurrentCard().getRedemptionMark()) + pointsEarned);
        int rewardEarned = (RedemptionPoint/GalberiaApplication.getAppliation().getCurrentCard().getRedemptionMark());

        int expectedRedemPointsNext= (GalberiaApplication.getAppliation().getCurrentCard().getRedemptionMark()- (RedemptionPoint % GalberiaApplication.getAppliation().getCurrentCard().getRedemptionMark()));

        // A reward replaces the points message with the banked reward value times the number of
        // rewards, for example 5 × 1 gives $5.
        if (rewardEarned > 0) {
            pointsEarned =GalberiaApplication.getAppliation().getCurrentCard().getBankedRewardValue() * rewardEarned;
            msg = "" + pointsEarned;
            mMsgTv.setText(Html.fromHtml("You received <u>$" + msg + "</u> rewards!"));
          txtTotalRewardPoints.setVisibility(View.GONE);
        }

        // get points required to get reward
        if (((totalCredit-mCurrentCheckin.getPointsEarned()) % GalberiaApplication.getAppliation().getCurrentCard().getRedemptionMark() + mCurrentCheckin.getPointsEarned()) >= GalberiaApplication.getAppliation().getCurrentCard().getRedemptionMark()) {
            // Adds a plural suffix only when more than one point is still needed.
            String totalRewardPointsStr = getString(R.string.str_you_have_to_earn_more_next, expectedRedemPointsNext, ((expectedRedemPointsNext > 1) ? "s" : ""), GalberiaApplication.getAppliation().getCurrentCard().getBankedRewardValue());
            txtTotalRewardPoints.setText(Html.fromHtml(totalRewardPointsStr));
        } else {
            String totalRewardPointsStr = getString(R.string.str_you_have_to_earn_more, expectedRedemPointsNext, ((expectedRedemPointsNext > 1) ? "s" : ""), GalberiaApplication.getAppliation().getCurrentCard().getBankedRewardValue());
            txtTotalRewardPoints.setText(Html.fromHtml(totalRewardPointsStr));
        }
    }
}
