package com.galberia.facebook;

import com.galberia.R;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.galberia.app.GalberiaApplication;
import com.galberia.auth.AppHelper;
import com.galberia.auth.SpinKitHelper;

import org.json.JSONObject;

public class SocialSitesActivity extends Activity
{
	private WebView webView;
	private ProgressDialog progressDialog;
	private boolean isFacebook = false;
	private boolean isTwitter = false;
	private String facebookPageUrl;
	private String twitterHandle;
	/**
	 * Read from resources in onCreate before the first showLoading call; both showLoading and
	 * hideLoading branch on it, so it must not change while an indicator is showing.
	 */
	boolean showSpinner = false;
	/** Called when the activity is first created. */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facebooklike);
		showSpinner = getResources().getBoolean(R.bool.showSpinkitDialog);
		Intent intent = getIntent();
		isFacebook = intent.getBooleanExtra("isFB",false);
		isTwitter = intent.getBooleanExtra("isTwitter",false);
		// Shown before either branch; on the Facebook path it stays up until a WebView page
		// finishes or the network check closes the screen.
		showLoading("", getResources().getString(R.string.loading_wait_message), false);
		webView =(WebView)findViewById(R.id.webView1);

		CookieManager.getInstance().setAcceptCookie(true);
		
		if(isFacebook){
			// The full URL is kept because the WebView fallback loads it, while openFacebookPage
			// uses only its last path segment for the lookup.
			facebookPageUrl = intent.getStringExtra("Facebook_Page");
			openFacebookPage();
		}else if(isTwitter){
			twitterHandle = intent.getStringExtra("Twitter_Handle");
			// The activity is finished before the external screen starts, so going back from it
			// does not return here.
			hideLoading();
			finish();
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name="+twitterHandle.substring(1))));
			} catch (Exception e) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/"+twitterHandle.substring(1))));
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Set WebView Configuration
	 */
	private void setupWebView() {
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
	    webSettings.setSupportMultipleWindows(true);
	    
		// Each link followed inside the page shows the loader again, and onPageFinished dismisses
		// it.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				showLoading("", getResources().getString(R.string.loading_wait_message), false);
				view.loadUrl(url);
				return false;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				hideLoading();
			}
		});
		
		// Offline, a toast is shown and the screen closes; online, only the Facebook flag leads to
		// a page load.
		if(AppHelper.isNetworkAvailable(this)){
			if(isFacebook) webView.loadUrl(facebookPageUrl);
		}else{
			Toast.makeText(this, getString(R.string.no_network_access), Toast.LENGTH_SHORT).show();
			hideLoading();
			finish();
		}
	}
	
	protected void showLoading(String loadingtitle, String loadingmessage,boolean isCancelable) {
		if (showSpinner) {
			showSpinnerLoading(loadingtitle, loadingmessage, isCancelable);
		} else {
			showProgressDialog(loadingtitle, loadingmessage, isCancelable);
		}
	}

	/**
	 * Can be called when nothing is showing: the dialog is checked for null and visibility, and
	 * any exception from dismissal is swallowed (printed only in non-release builds).
	 */
	protected void hideLoading() {
		try {
			if (showSpinner) {
				SpinKitHelper.dismissSpinKit();
			} else {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

			}
		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease())
				e.printStackTrace();
		}

	}
	
	protected void showSpinnerLoading(String loadingtitle,String loadingmessage, boolean isCancelable) {
		// Any current indicator is dismissed first, so repeated showLoading calls do not stack
		// indicators; this path ignores the title and message.
		hideLoading();
		SpinKitHelper.showSpinKit(SocialSitesActivity.this,isCancelable, true);
	}

	protected void showProgressDialog(String loadingtitle,String loadingmessage, boolean isCancelable) {
		hideLoading();
		try {
			// Shown as indeterminate, with isCancelable deciding whether back can close it.
			progressDialog = ProgressDialog.show(SocialSitesActivity.this,loadingtitle, loadingmessage, true, isCancelable);
		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease())
				e.printStackTrace();
		}
	}
	
	public void openFacebookPage(){
		String pageName = facebookPageUrl.substring(facebookPageUrl.lastIndexOf("/")+1);
		GraphRequest r = new GraphRequest(AccessToken.getCurrentAccessToken(), "/"+pageName, null, HttpMethod.GET, new GraphRequest.Callback() {				
			@Override
			public void onCompleted(GraphResponse response) {
				try {
					JSONObject json = response.getJSONObject();
					// A response with no JSON object or no "id" field throws here, so the catch
					// falls back to the WebView.
					String pageId = json.getString("id");
					Log.v("Facebook ", "FB:" + pageId);
					Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
					String facebookUrl = "fb://page/" + pageId;
					facebookIntent.setData(Uri.parse(facebookUrl));
					startActivity(facebookIntent);
					finish();
				} catch (Exception e) {
					if (!GalberiaApplication.getAppliation().isRelease())
						e.printStackTrace();
					setupWebView();
				}
			}
		});
		
		r.executeAsync();
	}
}
