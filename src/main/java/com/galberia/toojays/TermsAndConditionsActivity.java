/*
 * Shows the current card's terms-and-conditions page in a WebView with a loading spinner. The page
 * loads only when the card's URL is not empty and the network is reachable; otherwise an alert
 * banner is shown instead. Links open inside the same WebView, and Back steps through its history
 * before closing the screen.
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

import com.galberia.app.GalberiaApplication;
import com.galberia.auth.AlertBanner;
import com.galberia.auth.AppHelper;

public class TermsAndConditionsActivity extends Activity {

	WebView termsConditions;
	String url;
	private ProgressBar mProgress;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terms_conditions);
		termsConditions = (WebView) findViewById(R.id.webView);
		mProgress = (ProgressBar) findViewById(R.id.contentLoader);
		termsConditions.clearCache(true);
		termsConditions.clearHistory();
		// The URL comes from the current card. When it is empty, the WebView is left unconfigured
		// and blank.
		url = GalberiaApplication.getAppliation().getCurrentCard().getTermsAndConditionsUrl();

		if(!TextUtils.isEmpty(url)){
			loadWebViewWithContent();

		}		

	}

	private void loadWebViewWithContent() {
		WebSettings mWebSettings = termsConditions.getSettings(); 
		mWebSettings.setJavaScriptEnabled(true); 
		mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		mWebSettings.setSupportMultipleWindows(true); 
		mWebSettings.setPluginState(WebSettings.PluginState.ON);
		
		// Loading each clicked URL in this same view and returning true keeps navigation inside
		// the app, so Back can return through the pages.
		termsConditions.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	view.loadUrl(url);
                return true; 
            }
            @Override
            public void onPageFinished(WebView view, String url)  {
                mProgress.setVisibility(View.GONE);
            }
            
            	@Override
            	public void onReceivedError(WebView view, int errorCode,
            			String description, String failingUrl) {
            		mProgress.setVisibility(View.GONE);
            	}

            });
		
		// The spinner shows only while a load is in progress. The finished and error callbacks
		// both hide it, so a failed load does not leave it spinning.
		if (AppHelper.isNetworkAvailable(this)) {
			mProgress.setVisibility(View.VISIBLE);
			termsConditions.loadUrl(url);

		} else{
			AlertBanner.show(TermsAndConditionsActivity.this);
			mProgress.setVisibility(View.GONE);
		}
		termsConditions.setWebChromeClient(new WebChromeClient());


	}
	
	/**
	 * Back is consumed here. It moves back in the WebView history while there is any, and then
	 * closes the activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
			if ((keyCode == KeyEvent.KEYCODE_BACK)) {
				if(termsConditions.canGoBack()){
					termsConditions.goBack();
				}else finish();
				return true;
			}}
		return super.onKeyDown(keyCode, event);
	}
}
