/*
 * Shows the post-redemption screen for a redeemed item, adding a QR image of the tracking code and
 * custom exit rules to RedeemPostAnimationActivity. It overrides base-class hooks:
 * setRedemptionCode also draws the QR code, performDefaultAction wires the done button, and
 * findTimeDifferenceFromExpiryDate supplies the time left. Both the done button and Back read the
 * same boolean intent extra, INTENT_Extra_isFromRedemptionList, to decide whether to just close or
 * to go home.
 */
package com.galberia.toojays;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galberia.auth.BarcodeIntentEncoder;
import com.galberia.base.RedeemPostAnimationActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class CustomGalberiaRedeemPostAnimationPage extends RedeemPostAnimationActivity {

    protected ImageView RedemptionScreen_iv_QrCode;
    protected ImageLoader imageLoader;
    LinearLayout timeLayout;
    private Button Redeem_done;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override protected void performDefaultAction() {
        super.performDefaultAction();
        Redeem_done = (Button) findViewById(R.id.Redeem_done);
        // When the screen was opened from the redemption list, it just closes back to that list.
        // Otherwise it opens the home intent with FLAG_ACTIVITY_CLEAR_TOP and then finishes, so
        // this screen is not left on the back stack.
        Redeem_done.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // DISPLAY THE HOME PAGE ONLY IF ISFROMREDEMPTION LIST_FLAG IS FALSE;

                if (getIntent().getBooleanExtra(getString(R.string.INTENT_Extra_isFromRedemptionList), false)) {
                    finish();
                } else {
                    Intent intent = new Intent(getString(R.string.INTENT_HOME));
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    //show qr code for the tracking code
    private void setQrCodeForTrackingCode() {
        // The intent is never started. It only carries the encode settings to
        // BarcodeIntentEncoder, and the resulting bitmap goes into the QR image view.
        Intent intent = new Intent("com.google.zxing.client.android.ENCODE");
        intent.putExtra("SCREEN_TAG", getString(R.string.zxing_scan_screen_msg));
        intent.putExtra("ENCODE_TYPE", "TEXT_TYPE");
        intent.putExtra("ENCODE_DATA", mRedeemInfo.getTrackingCode());
        intent.putExtra("ENCODE_FORMAT", "QR_CODE");
        intent.putExtra("ENCODE_SHOW_CONTENTS", false);
        intent.setClassName(this, "com.google.zxing.client.android.encode.EncodeActivity");
        BarcodeIntentEncoder barcodeEncoder = new BarcodeIntentEncoder(this, intent);
        redemptionScreen_iv_QrCode.setImageBitmap(barcodeEncoder.encodeBarcode());
    }

    @Override protected void setRedemptionCode() {
        super.setRedemptionCode();
        setQrCodeForTrackingCode();
    }

    @Override public void onBackPressed() {

        // Back is honoured only when the screen was opened from the redemption list. In every
        // other case the press is ignored, which leaves the done button as the way out.
        if (getIntent().getBooleanExtra(getString(R.string.INTENT_Extra_isFromRedemptionList), false)) {
            super.onBackPressed();
        }
    }

    /**
     * Returns the milliseconds from now until mRedeemInfo's expiry, negative once it has passed:
     * an expiry ten minutes ahead gives about 600000. The expiry is parsed in the timeZoneDefault
     * zone with dateFormat1, and with dateFormat2 if the first attempt throws. If both fail, the
     * result stays 0.
     */
    @Override protected long findTimeDifferenceFromExpiryDate() {
        long duration = 0;
        TimeZone galberiaGMTZone = TimeZone.getTimeZone(this.getString(R.string.timeZoneDefault));
        SimpleDateFormat jsonDateFormat1 = new SimpleDateFormat(getString(R.string.dateFormat1));
        jsonDateFormat1.setTimeZone(galberiaGMTZone);
        SimpleDateFormat postRedemptionDisplayFormat = new SimpleDateFormat(this.getString(R.string.date_postRedemptionTimerFormat));
        postRedemptionDisplayFormat.setTimeZone(TimeZone.getDefault());

        try {
            Date expiringOnDate = jsonDateFormat1.parse(mRedeemInfo.getExpiringOn());
            Date nowDate = Calendar.getInstance().getTime();
            duration = expiringOnDate.getTime() - nowDate.getTime();
        } catch (Exception e) {
            try {
                SimpleDateFormat jsonDateFormat2 = new SimpleDateFormat(getString(R.string.dateFormat2));
                jsonDateFormat2.setTimeZone(galberiaGMTZone);

                Date expiringOnDate2 = jsonDateFormat2.parse(mRedeemInfo.getExpiringOn());
                Date nowDate2 = Calendar.getInstance().getTime();
                duration = expiringOnDate2.getTime() - nowDate2.getTime();
            } catch (ParseException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
        }
        return duration;
    }
}
