/*
 * Fills the invite-friends screen from the current card and user. It shows a share text with the
 * user's details filled in and the referral code, makes the code tap-to-copy, and wires a share
 * button that opens the base class's invite popup. Text is filled in only for a signed-in user,
 * but both listeners are attached either way.
 */
package com.galberia.toojays;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galberia.InviteFriendsActivity;
import com.galberia.app.GalberiaApplication;

public class CustomInviteFriendsActivity extends InviteFriendsActivity {

    TextView InviteFrndDiscText;

    TextView InviteFrndInviteCode;

    View InviteFrndShare;

    @Override
    protected void performDefaultBehaviour() {

        InviteFrndDiscText = (TextView) findViewById(R.id.InviteFrndDiscText);
        InviteFrndInviteCode = (TextView) findViewById(R.id.InviteFrndInviteCode);
        InviteFrndShare = (Button) findViewById(R.id.InviteFrndShare);

        if (GalberiaApplication.getAppliation().getCurrentUser() != null) {

            String shareDescription = GalberiaApplication.getAppliation().getCurrentCard().getShareInviteCodeDescription();
            String shareTitle = GalberiaApplication.getAppliation().getCurrentCard().getSharePromoCodeTitle();

            // The card's invite-code description is preferred. When it is null or empty, the
            // promo-code title becomes the template. Each {{referral_code}}, {{first_name}} and
            // {{last_name}} is replaced, so "Use {{referral_code}}" with code ABC becomes "Use
            // ABC", and the result is rendered as HTML.
            if(shareDescription != null && shareDescription.length() > 0) {
                InviteFrndDiscText.setText(Html.fromHtml(
                        shareDescription
                                .replace("{{referral_code}}", GalberiaApplication.getAppliation().getCurrentUser().getReferralCode())
                                .replace("{{first_name}}", GalberiaApplication.getAppliation().getCurrentUser().getFirstName())
                                .replace("{{last_name}}", GalberiaApplication.getAppliation().getCurrentUser().getLastName())
                ));
            }else{
                InviteFrndDiscText.setText(Html.fromHtml(
                        shareTitle
                                .replace("{{referral_code}}", GalberiaApplication.getAppliation().getCurrentUser().getReferralCode())
                                .replace("{{first_name}}", GalberiaApplication.getAppliation().getCurrentUser().getFirstName())
                                .replace("{{last_name}}", GalberiaApplication.getAppliation().getCurrentUser().getLastName())
                ));
            }

            // Spaces pad the code on screen. The copy handler trims them, so " ABC " is copied as
            // "ABC".
            InviteFrndInviteCode.setText(" " + GalberiaApplication.getAppliation().getCurrentUser().getReferralCode() + " ");
        }

        InviteFrndInviteCode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String textToCopy = InviteFrndInviteCode.getText().toString().trim();
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("", textToCopy);
                clipboard.setPrimaryClip(clip);

                // After copying, the hint label switches to the copied-to-clipboard message.
                TextView tapToCopy = (TextView) findViewById(R.id.tap);
                tapToCopy.setText(getString(R.string.str_copied_clipboard));
            }
        });

        InviteFrndShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callInviteFrndPopup();
            }
        });
    }

}
