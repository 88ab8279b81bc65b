/*
 * Runs the base feedback setup, then unchecks the Facebook share box and hides its container so
 * sharing stays off.
 */
package com.galberia.toojays;

import android.view.View;

import com.galberia.base.FeedbackActivity;

public class CustomFeedbackActivity extends FeedbackActivity {

    @Override
    protected void performDefaultAction() {
        super.performDefaultAction();
        mChkBxShareFB.setChecked(false);
        findViewById(R.id.Feedback_container_fbShare).setVisibility(View.GONE);
        mChkBxShareFB.setChecked(false);
    }


}
