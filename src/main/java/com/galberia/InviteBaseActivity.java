/*
 * Builds one invite text and sends it one of two ways: straight to shareOnFacebook, or into a
 * dialog of the apps that accept a plain-text send intent. If the Facebook app is picked from that
 * dialog, it is also routed to shareOnFacebook.
 */
package com.galberia;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.Html;

import com.galberia.adapters.ShareAppsAdapter;
import com.galberia.app.GalberiaApplication;
import com.galberia.models.Card;
import com.galberia.models.User;
import com.galberia.toojays.utilities.Utils;

import java.util.List;

/**
 * Base of the invite screens: the share popup lists the sharing apps the app works with and hands
 * the chosen one the invite text; Facebook goes through shareOnFacebook.
 */
public abstract class InviteBaseActivity extends BaseActivity {

    /** Posts the invite text on Facebook; the screen that offers it overrides this. */
    protected void shareOnFacebook(String contentText) {
    }

    /** The card's invite text with the user's referral code and names filled in. */
    protected String getInviteText() {
        Card card = GalberiaApplication.getAppliation().getCurrentCard();
        User user = GalberiaApplication.getAppliation().getCurrentUser();
        // The invite description is used when present; the promo code title is used only when the
        // description is null or empty.
        String text = card.getShareInviteCodeDescription();
        if (text == null || text.length() == 0) {
            text = card.getSharePromoCodeTitle();
        }
        // HTML is reduced to plain text before the placeholders are filled. With referral code
        // AB12, "Use {{referral_code}}" becomes "Use AB12". String.valueOf turns a null field into
        // the text "null".
        text = Html.fromHtml(text == null ? "" : text).toString()
                .replace("{{referral_code}}", String.valueOf(user.getReferralCode()))
                .replace("{{first_name}}", String.valueOf(user.getFirstName()))
                .replace("{{last_name}}", String.valueOf(user.getLastName()));
        // A marketing link is appended after one space; without one, the text is returned as it
        // is.
        return card.getMarketingLink() == null ? text : text + " " + card.getMarketingLink();
    }

    protected void callInviteFrndPopup() {
        final String text = getInviteText();
        // getInviteFrinedType returns its argument unless a subclass overrides it, so the popup is
        // the default.
        if (getInviteFrinedType(InviteType.SHARE_POPUP) == InviteType.FACEBOOK) {
            shareOnFacebook(text);
            return;
        }
        final Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.text_InviteFriends))
                .putExtra(Intent.EXTRA_TEXT, text);
        final List<ResolveInfo> apps = Utils.ShareContentList(this, share);
        // When no app can take the text, a toast is shown in place of the dialog.
        if (apps.isEmpty()) {
            showToast(getString(R.string.str_UnableToShare));
            return;
        }
        new AlertDialog.Builder(this).setTitle(getString(R.string.text_InviteFriends))
                .setAdapter(new ShareAppsAdapter(this, apps.toArray()), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes the same list the adapter was built from, so dialog
                        // positions match list entries.
                        ResolveInfo app = apps.get(which);
                        // The Facebook app is sent to shareOnFacebook instead of receiving the
                        // send intent.
                        if (app.activityInfo.packageName.contains("com.facebook.katana")) {
                            shareOnFacebook(text);
                        } else {
                            // A copy of the send intent, made explicit for the chosen app's
                            // activity.
                            startActivity(new Intent(share).setComponent(
                                    new ComponentName(app.activityInfo.packageName, app.activityInfo.name)));
                        }
                    }
                }).show();
    }
}
