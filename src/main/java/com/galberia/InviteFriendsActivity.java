/*
 * Shows the signed-in user's referral code with a share description, copies the code on tap, and
 * shares a marketing link through the Facebook share dialog. onCreate first fills the views from
 * the current user and card, then creates the CallbackManager and registers the share callback on
 * it, so registration always has a manager to use. The share button defers to callInviteFrndPopup,
 * and shareOnFacebook is the override that builds the link share. The share dialog's outcome comes
 * back through onActivityResult, which hands it to the same CallbackManager so the toast or the
 * error dialog can run.
 */
package com.galberia;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.galberia.app.GalberiaApplication;

public class InviteFriendsActivity extends InviteBaseActivity {

    protected CallbackManager callbackManager;
    protected TextView InviteFrndDiscText;
    protected TextView InviteFrndInviteCode;
    protected View InviteFrndShare;
    protected ShareDialog shareDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friends);
        performDefaultBehaviour();
        // Must exist before registerCallBackManager runs, since the share callback is registered
        // on it and onActivityResult forwards to it.
        callbackManager = CallbackManager.Factory.create();
        registerCallBackManager();
    }

    protected void registerCallBackManager() {
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager,
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        // A long toast is the only feedback on success; cancelling shows nothing.
                        Toast.makeText(InviteFriendsActivity.this, getString(R.string.fb_share_success), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException error) {
                        String errString = getString(R.string.generic_error);
                        // Uses the SDK's message only when it is present and is not the literal
                        // text null; a message of "null", an empty message or a null error all
                        // show the generic error string.
                        if (error != null && !TextUtils.isEmpty(error.getMessage()) && !error.getMessage().equalsIgnoreCase("null")) {
                            errString = error.getMessage();
                        }
                        showErrorAlertDialog(InviteFriendsActivity.this, getString(R.string.str_Error), errString,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });

                    }
                });
    }

    @Override
    protected void shareOnFacebook(String contentText) {
        // When the dialog cannot show link content, nothing is shared and no message appears.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            // The link is the current card's marketing link and contentText becomes the quote;
            // AUTOMATIC leaves the choice of share mode to the SDK.
            ShareLinkContent linkContent = new ShareLinkContent.Builder().setContentUrl(Uri.parse(GalberiaApplication.getAppliation().getCurrentCard().getMarketingLink())).setQuote(contentText).build();
            shareDialog.show(linkContent, ShareDialog.Mode.AUTOMATIC);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    protected void performDefaultBehaviour() {
        InviteFrndDiscText = (TextView) findViewById(R.id.InviteFrndDiscText);
        InviteFrndInviteCode = (TextView) findViewById(R.id.InviteFrndInviteCode);
        InviteFrndShare = (Button) findViewById(R.id.InviteFrndShare);

        // With no current user, the description and code keep whatever the layout holds, but both
        // click listeners below are still attached.
        if (GalberiaApplication.getAppliation().getCurrentUser() != null) {
            String sharePromoCodeTitle = GalberiaApplication.getAppliation().getCurrentCard().getSharePromoCodeTitle();
            String shareInviteCodeDesc = GalberiaApplication.getAppliation().getCurrentCard().getShareInviteCodeDescription();
            // The invite-code description takes priority over the promo-code title; when both are
            // null or empty, the description is left untouched.
            if (shareInviteCodeDesc != null && shareInviteCodeDesc.length() > 0) {
                setInviteFriendDescription(shareInviteCodeDesc);
            } else if (sharePromoCodeTitle != null && sharePromoCodeTitle.length() > 0) {
                setInviteFriendDescription(sharePromoCodeTitle);
            }
            InviteFrndInviteCode.setText(GalberiaApplication.getAppliation().getCurrentUser().getReferralCode());
        }

        InviteFrndInviteCode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Copies the code exactly as displayed, trimmed, under an empty clip label; the
                // toast is shown even when no clip was set.
                String referCode = InviteFrndInviteCode.getText().toString().trim();
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("", referCode);
                if (clip != null) {
                    clipboard.setPrimaryClip(clip);
                }
                showCopiedToClipboardMsg();

            }
        });
        InviteFrndShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                callInviteFrndPopup();
            }
        });
    }

    /**
     * Fills the three placeholders from the current user and renders the result as HTML, so tags
     * in the card text format the view; for example, Use {{referral_code}} with code AB12 becomes
     * Use AB12.
     */
    protected void setInviteFriendDescription(String message) {
        String temp = message.replace("{{referral_code}}", GalberiaApplication.getAppliation().getCurrentUser().getReferralCode())
                .replace("{{first_name}}", GalberiaApplication.getAppliation().getCurrentUser().getFirstName())
                .replace("{{last_name}}", GalberiaApplication.getAppliation().getCurrentUser().getLastName());

        InviteFrndDiscText.setText(Html.fromHtml(temp));

    }

    @Override
    protected InviteType getInviteFrinedType(InviteType selectedInviteType) {
        // Always returns SHARE_POPUP, ignoring the type passed in.
        return InviteType.SHARE_POPUP;
    }

    protected void showCopiedToClipboardMsg() {
        Toast.makeText(getApplicationContext(), getString(R.string.str_copied_clipboard),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding to the CallbackManager is what delivers the share result to the callbacks
        // registered above.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
