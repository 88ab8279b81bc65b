/*
 * A screen with no layout of its own: it only shows a confirmation dialog and then closes.
 * Confirming starts the redeem-animation screen, found by its intent action, and passes on the
 * amount read from the incoming intent. Either answer finishes this screen.
 */
package com.galberia.toojays;

import android.content.Intent;
import android.os.Bundle;

import com.galberia.BaseActivity;
import com.galberia.util.DialogHelper;

/**
 * Starts a redemption of the user's banked rewards ("redeemablePoint"): once the user confirms,
 * the redeem animation redeems that amount; otherwise the screen closes.
 */
public class CreateNewRedemptionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra reads as 0, and that 0 is still passed on as the amount to redeem.
        final double redeemablePoint = getIntent().getDoubleExtra("redeemablePoint", 0);
        new DialogHelper(this).showConfirmDialog(getString(R.string.str_PleaseConfirm),
                getString(R.string.reddem_confirmation_msg), true, new DialogHelper.ConfirmListener() {
                    @Override
                    public void onOkListner(String data) {
                        startActivity(new Intent(getString(R.string.INTENT_REDEEM_ANIMATION))
                                .putExtra("PointsToRedeem", redeemablePoint));
                        // Finishing after starting the animation keeps this empty screen out of
                        // the back stack.
                        finish();
                    }

                    @Override
                    public void onCancelListner() {
                        finish();
                    }
                });
    }

    @Override
    protected boolean finishOnAuthFail() {
        return true;
    }
}
