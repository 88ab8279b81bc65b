/*
 * Invite-code screen that shows a styled skip hint and at once opens the favourite-location
 * picker, flagged as coming from the invite flow.
 */
package com.galberia.toojays;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.galberia.InviteCodeActivity;

public class CustomInviteCode extends InviteCodeActivity {

    TextView tvSkipInviteCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tvSkipInviteCode = (TextView) findViewById(R.id.text_skip_invite_code);

        tvSkipInviteCode.setText(Html.fromHtml("Don’t have an invite code? <br></br> Tap <font color='#ceb149'><b>skip</b></font> to continue."));

        // Runs only on first creation. A recreated activity has saved state, so the picker is not
        // started a second time.
        if (savedInstanceState == null) {
            callFavLocation();
        }
    }


    private void callFavLocation() {
        Intent verifyOtpIntent = new Intent(this, FavLocationActivity.class);
        verifyOtpIntent.putExtra("isFromInvite", true);
        startActivity(verifyOtpIntent);
    }
}
