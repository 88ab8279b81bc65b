/*
 * Shows a redemption's tracking code and a live countdown to its expiry, with an optional way to
 * cancel the redemption. On create it checks connectivity and inflates the layout. It then takes
 * the RedeemInfo from the intent when the redemption-list flag is set, and from the current user
 * otherwise. From that it computes the milliseconds left until the expiry date and runs a
 * one-second CountDownTimer that writes days, hours, minutes and seconds into text views.
 * Cancelling sends a CancelRedemptionRequest through the shared Volley queue: success marks
 * check-in data dirty and closes the screen, and failure shows a message in a dialog whose OK also
 * closes it. The timer is cancelled on back press and in onDestroy.
 */
package com.galberia.base;

import com.galberia.R;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.BaseActivity;
import com.galberia.app.AnalyticsHelper;
import com.galberia.app.GalberiaApplication;
import com.galberia.app.RequestQueueHolder;
import com.galberia.auth.AlertBanner;
import com.galberia.auth.AppHelper;
import com.galberia.auth.DateHelper;
import com.galberia.models.RedeemInfo;
import com.galberia.request.CancelRedemptionRequest;
import com.galberia.request.ErrorUtils;
import com.galberia.util.DialogHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;

public class RedeemPostAnimationActivity extends BaseActivity {
    /**
     * Created in performDefaultAction and used by showInfoDialog, so the error dialog depends on
     * the layout setup having run first.
     */
    protected DialogHelper     mDialog         = null;
    protected ProgressBar mProgressBar    = null;
    protected TextView         tvDays;
    protected TextView         tvdateTimeLabelDays;
    protected CountDownTimer   timer;
    protected TextView         tvCounterMin;
    protected TextView         tvCounterSec;
    protected TextView         tvCounterHrs;
    /**
     * Milliseconds until expiry, computed once in performDefaultAction and used as the countdown
     * length; it is zero when the expiry date cannot be parsed and negative when the expiry is
     * already past.
     */
    protected long             timeRemainingMilis;
    protected DateHelper          dateUtility       = null;
    protected ImageView        redemptionScreen_iv_QrCode;
    /**
     * Stays null when neither source supplies a redemption, in which case the code, text, timer
     * and cancel button are all left unset.
     */
    protected RedeemInfo       mRedeemInfo;

    
    /**
     * Called when activity is first created
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Requested after super.onCreate but before performDefaultAction calls setContentView,
        // because window features must be requested before content is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        
        // Runs before the layout is set, so the banner decision depends only on network state, not
        // on any view.
        performNoConnectionAction();
        
        performDefaultAction();
    }
    
    /**
     * Shows 'No Connection Alert' on screen if not already shown
     */
    protected void performNoConnectionAction() {
        // Check Network Connection 
        if( !AppHelper.isNetworkAvailable(this) ){
            AlertBanner.show(this);
        }
        
    }
    
    /**
     * Sets Layout for activity 
     */
    protected void performDefaultAction() {
        setContentView(R.layout.activity_redeem_postanimation);
        // Zero for both animation resources replaces the incoming and outgoing transition with
        // none.
        overridePendingTransition(0, 0);
        
        mDialog = new DialogHelper(this);
        
        // Must exist before findTimeDifferenceFromExpiryDate below, which asks it for the date
        // pattern of the expiry string.
        this.dateUtility = new DateHelper(this);
        tvCounterMin = (TextView) findViewById(R.id.RedemptionScreen_tv_TimerMins);
        tvCounterSec = (TextView) findViewById(R.id.RedemptionScreen_tv_TimerSec);
        tvCounterHrs = (TextView) findViewById(R.id.RedemptionScreen_tv_TimerHours);
        redemptionScreen_iv_QrCode = (ImageView) findViewById(R.id.RedemptionScreen_iv_QrCode);
        
        // Redemption Info Object
        if (getIntent().getBooleanExtra(
                getString(R.string.INTENT_Extra_isFromRedemptionList), false)) {
            this.mRedeemInfo = (RedeemInfo) getIntent().getSerializableExtra(
                    getString(R.string.INTENT_Extra_RedeemInfo));
        } else {
            this.mRedeemInfo = GalberiaApplication.getAppliation().getCurrentUser().getRedeemInfo();
        }

        if (this.mRedeemInfo != null) {
            // For example, an expiry two hours after now gives 7,200,000, which the timer below
            // counts down in one-second steps.
            timeRemainingMilis = findTimeDifferenceFromExpiryDate();

            // Set Redemption Code on screen
            setRedemptionCode();

            // set redemption text from RedeemInfo or from xml
            try {
                // Any failure here, such as a missing view, is caught so that the timer and button
                // setup below still run.
                TextView tvRedemptionTxt = (TextView) findViewById(R.id.RedemptionScreen_tv_RedemptionTxt);
                if (this.mRedeemInfo.getRedemptionMsg() != null
                        && this.mRedeemInfo.getRedemptionMsg().length() > 0) {
                    tvRedemptionTxt.setText(this.mRedeemInfo.getRedemptionMsg());
                } else {
                    tvRedemptionTxt.setText(this.getResources().getString(
                            R.string.PostRedeem_RedemptionTxt));
                }
            } catch (Exception e) {
                if (!GalberiaApplication.getAppliation().isRelease()) {
                    e.printStackTrace();
                }
            }
            // onFinish is empty, so the counters keep the last values written by onTick rather
            // than being reset to zero.
            timer = new CountDownTimer(timeRemainingMilis, 1000) {
                public void onTick(long millisUntilFinished) {
                    // Handles layouts with and without the day views: when both day views exist,
                    // hours wrap at 24 and days are shown separately; otherwise the hours field
                    // holds the full hour count.
                    if (findViewById(R.id.RedemptionScreen_tv_days) != null
                            && findViewById(R.id.dateTimeLabelDays) != null) {
                        // For example, 93,784,000 ms gives secs 93784, mins 1563, hrs 26 and day
                        // 1, shown as 01 days, 2 hours, 3 minutes and 4 seconds.
                        long secs = millisUntilFinished / 1000;
                        long mins = secs / 60;
                        long hrs = mins / 60;
                        long day = hrs / 24;
                        tvDays = (TextView) findViewById(R.id.RedemptionScreen_tv_days);
                        tvdateTimeLabelDays = (TextView) findViewById(R.id.dateTimeLabelDays);
                        tvCounterHrs.setText(String.valueOf(hrs % 24));
                        tvCounterSec.setText(String.valueOf(secs % 60));
                        tvCounterMin.setText(String.valueOf(mins % 60));
                        // With less than a full day left, both day views are hidden rather than
                        // showing zero.
                        if (day > 0) {
                            tvDays.setVisibility(View.VISIBLE);
                            tvdateTimeLabelDays.setVisibility(View.VISIBLE);
                            // Both branches pad a one-digit day count with a leading zero; only
                            // the label differs, singular for exactly one day and plural
                            // otherwise.
                            if (String.valueOf(day).equals("1")) {
                                tvDays.setText(String.valueOf(day).length() == 1 ? "0"
                                        + String.valueOf(day) : String.valueOf(day));
                                tvdateTimeLabelDays.setText(getString(R.string.str_day));
                            } else {
                                tvDays.setText(String.valueOf(day).length() == 1 ? "0"
                                        + String.valueOf(day) : String.valueOf(day));
                                tvdateTimeLabelDays.setText(getString(R.string.str_days));
                            }
                        } else {
                            tvDays.setVisibility(View.GONE);
                            tvdateTimeLabelDays.setVisibility(View.GONE);
                        }
                    } else {
                        // With the same 93,784,000 ms this shows 26 hours, 3 minutes and 4
                        // seconds, since hours are not wrapped at 24.
                        tvCounterHrs.setText(String.valueOf(millisUntilFinished / 3600000));
                        tvCounterMin.setText(String.valueOf(millisUntilFinished / 60000 % 60));
                        tvCounterSec.setText(String.valueOf(millisUntilFinished / 1000 % 60));
                    }
                }

                public void onFinish() {
                }
            }.start();
            setRedemptionButton();
        }
    }
    
    protected void setRedemptionButton(){
        // The cancel button is shown and wired only when this boolean resource is true; otherwise
        // it keeps its visibility from the layout.
        if (this.getResources().getBoolean(R.bool.enableRedemptionCancellation)){
            Button button = (Button) findViewById(R.id.RedemptionScreen_btn_CancelCode);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // A new local dialog helper is used here, which shadows the activity's mDialog
                    // field.
                    DialogHelper mDialog = new DialogHelper(RedeemPostAnimationActivity.this);
                    mDialog.showCustomConfirmDialog(
                            getString(R.string.str_cancel_redemption_title),
                            getString(R.string.str_cancel_redemption_msg),
                            true,
                            getString(android.R.string.ok),
                            getString(android.R.string.cancel),
                            new DialogHelper.ConfirmListener() {
                                // Confirming starts the network cancellation; dismissing the
                                // dialog changes nothing.
                                public void onOkListner(String postId) {
                                    cancelRedemptionCode();
                                }
                                public void onCancelListner() {

                                }
                            }
                    );
                }
            });
        }
    }
    
    protected void cancelRedemptionCode(){
        // The progress dialog stays up until one of the two Volley listeners below dismisses it.
        showProgressDialog("", getString(R.string.str_updating), false);
        try {
            // Cancel Reward redemption
            Response.Listener<String> listener = new Response.Listener<String>() {
                public void onResponse(String response) {
                    handleSuccess(response);
                }
                // handle response
                public void handleSuccess(String serverResponse) {
                    // Sets the same application-wide check-in dirty flag that setCheckinDirty
                    // sets, before the progress dialog is dismissed and the activity finishes.
                    GalberiaApplication.getAppliation().setCheckinDirty(true);
                    dismissProgressDialog();
                    finish();
                }
            };
            Response.ErrorListener errorlistener = new Response.ErrorListener() {
                public void onErrorResponse(VolleyError error) {
                    dismissProgressDialog();
                    String errorMessage = null;
                    try {
                        // When no network response arrived, this dereference throws and is caught,
                        // leaving errorMessage null so that ErrorUtils supplies the text below.
                        errorMessage = new String(error.networkResponse.data, "utf-8");
                    } catch (Exception exception) {
                        if (!GalberiaApplication.getAppliation().isRelease()) {
                            exception.printStackTrace();
                        }
                    }
                    if (errorMessage == null) {
                        errorMessage = ErrorUtils.getErrorMessage(error,
                                RedeemPostAnimationActivity.this);
                    }
                    // getErrorMsg reduces a JSON-array body to its first element before it is
                    // shown; the dialog's OK then finishes the activity.
                    showInfoDialog("Error", getErrorMsg(errorMessage));
                }
            };
            // The current time in milliseconds, as a string, is the tag passed to the request.
            String tag_json_obj = String.valueOf(System.currentTimeMillis());
            RequestQueueHolder.getRequestQueue()
                    .add(new CancelRedemptionRequest(RedeemPostAnimationActivity.this,
                            mRedeemInfo.getId(), listener,errorlistener,tag_json_obj));
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Set Redemption Code on screen
     */
    protected void setRedemptionCode() {
        TextView tvRedemptionCode = (TextView) findViewById(R.id.RedemptionScreen_tv_RedemptionCode);
        // The tracking code is shown as plain text; no QR image is set here, although its view is
        // looked up in performDefaultAction.
        tvRedemptionCode.setText(this.mRedeemInfo.getTrackingCode());
    }

    /**
     * Set Expiry Date on screen, counted from the current time
     */
    protected void setCurrentDateOnScreen() {
        Calendar expiryCal = Calendar.getInstance();
        Calendar c = Calendar.getInstance();
        expiryCal.setTime(c.getTime());
        // getExpiryTime() is divided by 60 with integer division before being added as hours, so
        // 90 adds one hour and 59 adds none.
        expiryCal.add(Calendar.HOUR_OF_DAY, this.mRedeemInfo.getExpiryTime() / 60);

        try {
            SimpleDateFormat date_sdf = new SimpleDateFormat(
                    getString(R.string.date_postRedemptionFormat));
            TextView redemptionScreen_tv_Date = (TextView) findViewById(R.id.RedemptionScreen_tv_Date);
            // The pattern comes from a string resource; a bad pattern or a missing view drops into
            // the catch, which shows today's date from getDate instead.
            redemptionScreen_tv_Date.setText(date_sdf.format(expiryCal.getTime()));
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
            // Fall back to today's date
            ((TextView) findViewById(R.id.RedemptionScreen_tv_Date)).setText(getDate());
        }

    }

    /**
     * Parses the expiringOn string in the configured default time zone and shows it formatted in
     * the device's time zone.
     */
    protected void setExpiryDateOnPostRedeemScreen() {
        try {
            String timeZone = getString(R.string.timeZoneDefault);
            TimeZone tZone = TimeZone.getTimeZone(timeZone);

            // detectDateFormat picks the parse pattern from the shape of the expiry string itself,
            // so differently shaped server dates can be parsed.
            SimpleDateFormat formater = new SimpleDateFormat(this.dateUtility.detectDateFormat(this.mRedeemInfo.getExpiringOn()));
            formater.setTimeZone(tZone);

            SimpleDateFormat targetFormater = new SimpleDateFormat(
                    getString(R.string.date_postRedemptionFormat));
            targetFormater.setTimeZone(TimeZone.getDefault());

            Date expiryDate = null;
            try {
                expiryDate = formater.parse(this.mRedeemInfo.getExpiringOn());
                TextView redemptionScreen_tv_Date = (TextView) findViewById(R.id.RedemptionScreen_tv_Date);
                redemptionScreen_tv_Date.setText(targetFormater.format(expiryDate));
            } catch (Exception e) {
                if (!GalberiaApplication.getAppliation().isRelease()) {
                    e.printStackTrace();
                }
                // Fall back to today's date
                ((TextView) findViewById(R.id.RedemptionScreen_tv_Date)).setText(getDate());
            }
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Returns Todays' date in MM/DD/YYYY Format
     */
    protected String getDate() {
        // Builds the date from separate Calendar reads, so a call made exactly at midnight could
        // mix two days; day 5 of the third month gives 03/05/ followed by the four-digit year.
        SimpleDateFormat monthdate = new SimpleDateFormat("MM", Locale.US);
        int date = Calendar.getInstance().get(Calendar.DATE);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        String dateNow = String.format("%02d", date).toString();

        String month = monthdate.format(Calendar.getInstance().getTime());
        // The %02d on the year only pads years below 10, so a normal year is shown in full.
        String currentDate = month + "/" + dateNow + "/" + String.format("%02d", year).toString();
        return currentDate;
    }
    
    /**
     * Updates isCheckinDirty flag
     */
    protected void setCheckinDirty(){
        GalberiaApplication.getAppliation().setCheckinDirty(true);
    }
    

    /**
     * Returns a total time difference between two dates (i.e. expiry date from current date)
     * in milliseconds
     * 
     * @return timeRemaining in milliseconds (long), 0 if the expiry date can't be parsed
     */
    protected long findTimeDifferenceFromExpiryDate() {
        // Stays zero when the pattern cannot be detected or parsing fails, which makes the
        // countdown finish at once.
        long timeRemaining = 0;
        
        String timeZone = getString(R.string.timeZoneDefault);
        TimeZone tZone = TimeZone.getTimeZone(timeZone);

        SimpleDateFormat formater = new SimpleDateFormat(this.dateUtility.detectDateFormat(this.mRedeemInfo.getExpiringOn()));
        // The expiry string is read as being in the configured default zone, not the device zone,
        // so devices in any time zone count down to the same instant.
        formater.setTimeZone(tZone);

        SimpleDateFormat targetFormater = new SimpleDateFormat(
                getString(R.string.date_postRedemptionTimerFormat));
        targetFormater.setTimeZone(TimeZone.getDefault());

        try{
            Date expiredDate = null;
            
            expiredDate = formater.parse(this.mRedeemInfo.getExpiringOn());
            
            Date currentDate = Calendar.getInstance().getTime();

            // Negative when the expiry has passed; the value is returned as is, with no clamping
            // to zero.
            long timeDifferenceInMillis = expiredDate.getTime() - currentDate.getTime();
            timeRemaining = timeDifferenceInMillis;
                
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
        
        return timeRemaining;
    }
    
    /**
     * Returns the time left until the creation date plus the expiry time,
     * counted from the current date, in milliseconds
     * 
     * @return timeRemaining in milliseconds (long), 0 if the creation date can't be parsed
     */
    protected long findTimeDifferenceFromCreationDate() {
        long timeRemaining = 0;
        
        String timeZone = getString(R.string.timeZoneDefault);
        TimeZone tZone = TimeZone.getTimeZone(timeZone);

        // Parses the creation date in the configured default zone, using a pattern detected from
        // that string.
        SimpleDateFormat formater = new SimpleDateFormat(this.dateUtility.detectDateFormat(this.mRedeemInfo.getCreatedAt()));
        formater.setTimeZone(tZone);

        SimpleDateFormat targetFormater = new SimpleDateFormat(
                getString(R.string.date_postRedemptionTimerFormat));
        targetFormater.setTimeZone(TimeZone.getDefault());

        try{
            Date expiredDate = null;
            
            expiredDate = formater.parse(this.mRedeemInfo.getCreatedAt());
            
            Calendar c = Calendar.getInstance();
            c.setTime(expiredDate);
            // Adds getExpiryTime()/60 whole hours to the creation time; for example, a value of
            // 120 on a redemption created one hour ago leaves 3,600,000 ms.
            c.add(Calendar.HOUR_OF_DAY, this.mRedeemInfo.getExpiryTime() / 60);

            Date currentDate = Calendar.getInstance().getTime();

            long timeDifferenceInMillis = c.getTimeInMillis() - currentDate.getTime();
            timeRemaining = timeDifferenceInMillis;
                
        } catch (Exception e) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
        
        return timeRemaining;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On back, the timer is stopped and check-in data is marked dirty before the default key
        // handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            setCheckinDirty();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected String getErrorMsg(String errMsg) {
        JSONArray jsonArray;
        try {
            // A body such as ["x"] becomes x; a non-array body fails to parse and is returned
            // unchanged, and an empty array also returns the input unchanged.
            jsonArray = new JSONArray(errMsg);
            if (jsonArray.length() > 0)
                errMsg = jsonArray.get(0).toString();
        } catch (JSONException e1) {
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e1.printStackTrace();
            }
        }
        return errMsg;
    }

    @Override
    protected void showInfoDialog(String title, String message) {
        // OK on this dialog finishes the activity, so every error shown through it also closes the
        // screen.
        mDialog.showConfirmDialog(title, message,false, new DialogHelper.ConfirmListener() {
            @Override
            public void onOkListner(String postId) {
                   finish();
            }
            
            @Override
            public void onCancelListner() {
               
            }
        });
    }
    /**
     * Hide Alert Banner
     * 
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy(){
        // Cancelling here stops further onTick calls from writing to the views of a destroyed
        // activity.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Dismisses the no-connection banner that performNoConnectionAction may have shown.
        AlertBanner.dismiss(this);

        super.onDestroy();
    }
    
    /**
     * Post accessPageEvent to Google Analytics
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Logs the page event on every start, including each return to this screen, not just at
        // creation.
        AnalyticsHelper.logEvent(getString(R.string.ga_GalberiaRedeemPostAnimationPage), null);
    }
    @Override
    protected boolean finishOnAuthFail() {
        // Returns true to the base activity's hook for authentication failure.
        return true;
    }
    @Override
    protected View addBottomBar() {
        // Returning null gives the base activity no bottom bar view for this screen.
        return null;
    }
}
