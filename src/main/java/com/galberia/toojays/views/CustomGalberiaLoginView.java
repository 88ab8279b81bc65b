/*
 * Login form built on GalberiaLoginView. After a successful login it routes a user who does not
 * exist yet to the details-editing screen, after storing the login type, and routes everyone else
 * to home. It then finishes the hosting activity, so the context must be a
 * CustomGalberiaLoginActivity or the cast throws. A cancel click only opens home.
 */
package com.galberia.toojays.views;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;

import com.galberia.app.GalberiaApplication;
import com.galberia.constants.AppConstants;
import com.galberia.models.User;
import com.galberia.toojays.CustomGalberiaLoginActivity;
import com.galberia.toojays.R;
import com.galberia.views.GalberiaLoginView;

public class CustomGalberiaLoginView extends GalberiaLoginView implements View.OnClickListener {

    public CustomGalberiaLoginView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        editTextGalberiaAccountSignInPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Puts the cursor in the email field first.
        editTextGalberiaAccountSignInEmail.requestFocus();
    }

    /**
     * Success hook called by the parent login view.
     */
    @Override
    protected void galberiaLoginSuccess() {
        User user = GalberiaApplication.getAppliation().getCurrentUser();
        if (GalberiaApplication.getAppliation().isUserNotExist(user)) {
            // Records the login type before the details screen opens. That screen is started
            // through an implicit intent whose action comes from a string resource.
            GalberiaApplication.getAppliation().getDeviceResourceHandler().putString(AppConstants.KEY_LOGIN_TYPE, mContext.getResources().getString(R.string.str_galberia_user_login));
            Intent i = new Intent(mContext.getString(R.string.INTENT_EDIT_FACEBOOK_DETAILS));
            mContext.startActivity(i);
        } else {
            startHomeScreen();
        }
        ((CustomGalberiaLoginActivity) mContext).finish();
    }

    /**
     * Starts home through an implicit action intent; this method does not finish the activity.
     */
    private void startHomeScreen() {
        Intent i = new Intent(mContext.getString(R.string.INTENT_HOME));
        mContext.startActivity(i);
    }

    @Override
    public void onClick(View v) {
        // Unlike a successful login, cancel leaves the login activity in place.
        if (v.getId() == R.id.btnCancel) {
            startHomeScreen();
        }

    }
}
