/*
 * Shows the FAQ page of the current card in a WebView, reusing the terms-and-conditions layout
 * with an FAQ header. onCreate clears the cache and history and loads the page only when the card
 * has a non-empty FAQ URL. loadWebViewWithContent configures the view, keeps link clicks inside it
 * and shows a progress bar until the page finishes or fails. The Back key walks back through the
 * WebView's history before closing the screen.
 */
package com.galberia.toojays;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galberia.auth.AlertBanner;
import com.galberia.auth.AppHelper;

public class FaqActivity extends Activity {
    TextView headerText;
    WebView  termsConditions;
    private  ProgressBar mProgress;
    String   url;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_conditions);
        termsConditions = ((WebView) findViewById(R.id.webView));
        mProgress = (ProgressBar) findViewById(R.id.contentLoader);
        headerText        = (TextView) findViewById(R.id.header);
        headerText.setText(getString(R.string.str_faq));
        termsConditions.clearCache(true);
        termsConditions.clearHistory();
        url = ToojaysApplication.getMyApplication().getCurrentCard().getFaqUrl();

        if (!TextUtils.isEmpty(url)) {
            loadWebViewWithContent();
        }
    }

    private void loadWebViewWithContent() {
        WebSettings settings = termsConditions.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        termsConditions.getSettings().setDomStorageEnabled(true);
        termsConditions.getSettings().setAppCachePath(getApplicationContext().getFilesDir().getAbsolutePath() + "/cache");

        termsConditions.setWebChromeClient(new WebChromeClient());

        termsConditions.setWebViewClient(new WebViewClient() {
            // Loading the URL in the same view and returning true keeps every followed link inside
            // this WebView rather than handing it to another app.
            @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override public void onPageFinished(WebView view, String url) {
                mProgress.setVisibility(View.GONE);
            }

            @Override public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                mProgress.setVisibility(View.GONE);
            }
        });

        // Without a network the page is never requested: the banner is shown, the bar stays hidden
        // and the WebView stays blank.
        if (AppHelper.isNetworkAvailable(this)) {
            mProgress.setVisibility(View.VISIBLE);
            termsConditions.loadUrl(url);
        } else {
            AlertBanner.show(this);
            mProgress.setVisibility(View.GONE);
        }

        termsConditions.setWebChromeClient(new WebChromeClient());
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the pages visited in the WebView and finishes only when none
        // are left. Returning true consumes the key, so the default Back handling does not also
        // run.
        if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
            switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:

                if (termsConditions.canGoBack()) {
                    termsConditions.goBack();
                } else {
                    finish();
                }

                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }
}
