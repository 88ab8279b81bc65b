/*
 * Loads a survey page from the intent's URL into a WebView, hiding the loading spinner when the
 * page finishes or fails. Next and Back both hand off to the feedback screen with the check-in id
 * and the first-visit flag. Without network it shows an alert banner instead of loading.
 */
package com.galberia.toojays;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.galberia.app.AnalyticsHelper;
import com.galberia.auth.AlertBanner;
import com.galberia.auth.AppHelper;

public class CustomCheckinSurveyActivity extends  AppCompatActivity  {
    protected String surveyUrl;
    protected String checkinId;
    protected boolean isFirstGalberia;
    protected  Button btnMoveNext;
    protected WebView mWebView;
    protected ProgressBar mProgress;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkin_survey);
        performDefaultAction();
    }
    /**
     * Missing string extras stay null, and a missing first-visit flag defaults to false.
     */
    protected void performDefaultAction() {
        mProgress = (ProgressBar) findViewById(R.id.contentLoader);
        mWebView = (WebView) findViewById(R.id.webViewSurvey);
        btnMoveNext = (Button) findViewById(R.id.btnMoveNext);
        surveyUrl = getIntent().getStringExtra(
                "SURVEY_URL_EXTRA");
        checkinId = getIntent().getStringExtra(
                "EXTRA_Checkin_Id");
        isFirstGalberia = getIntent().getBooleanExtra(
                "EXTRA_Is_First_Galberia", false);
        mProgress.setVisibility(View.VISIBLE);
        loadWebViewWithContent();

        btnMoveNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startFeedbackActivity(checkinId, isFirstGalberia);
            }
        });
    }

    protected void loadWebViewWithContent() {
        // Every link is loaded in this same WebView; returning true keeps the system from handling
        // the URL elsewhere.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    String url) {
                view.loadUrl(url);
                return true;
            }

            public void onPageFinished(WebView view, String url) {
                mProgress.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                mProgress.setVisibility(View.GONE);
            }
        });

        // A null or blank URL loads nothing, so the spinner made visible above stays on screen.
        if (AppHelper.isNetworkAvailable(this)) {
            if (null != surveyUrl
                    && surveyUrl.trim().length() > 0) {
               mWebView.loadUrl(surveyUrl.trim());
            }
        } else {
            AlertBanner.show(this);
            mProgress.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsHelper.logEvent(
                getString(R.string.ga_screen_Surveys), null);
    }

    @Override
    public void onBackPressed() {
        // startFeedbackActivity already finishes this activity before the default back handling
        // runs.
        startFeedbackActivity(checkinId, isFirstGalberia);
        super.onBackPressed();
    }

    /**
     * The target comes from a string resource; FLAG_ACTIVITY_CLEAR_TOP removes activities above an
     * existing instance of it, and this screen always finishes.
     */
    protected void startFeedbackActivity(String checkinId, Boolean isFirstGalberia){
        Intent i = new Intent(getApplicationContext()
                .getString(R.string.INTENT_GALBERIA_FEEDBACK));
        i.putExtra("EXTRA_Checkin_Id", checkinId);
        i.putExtra("EXTRA_Is_First_Galberia", isFirstGalberia);
        i.putExtra("EXTRA_Check_Referrals", true);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();

    }
    protected boolean finishOnAuthFail() {
        return false;
    }

}
