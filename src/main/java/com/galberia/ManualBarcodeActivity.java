/*
 * Lets the user type a barcode by hand and returns it to the caller as an activity result, using
 * the same "SCAN_RESULT" extra that CheckinRewardsActivity reads after a scan. An offline banner
 * is shown at creation and dismissed on destroy.
 */
package com.galberia;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galberia.auth.AlertBanner;
import com.galberia.auth.AppHelper;

public class ManualBarcodeActivity extends BaseActivity{
	
	protected EditText editText;
	protected TextView textSubmit;
    @Override    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.activity_manual_barcode);
        performNoConnectionAction();
        editText = (EditText) findViewById(R.id.view_edit_text_barcode);
        editText.setSelection(0);
        textSubmit = (TextView) findViewById(R.id.view_button_barcode_submit);
        editText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
        
	}
    
    protected void performNoConnectionAction() {
		if(!AppHelper.isNetworkAvailable(this)){
			AlertBanner.show(this);
		}
	}
    
    public void onSubmit(View v){
    	// Blank or whitespace-only input, and input that fails AppHelper.isValidBarcode, each show
    	// an error dialog and keep the screen open; only a valid trimmed code is returned.
    	if (editText.getText() != null && editText.getText().toString().trim().length() != 0) {
    		if(AppHelper.isValidBarcode(editText.getText().toString().trim())){
    			// The result intent reuses the launching intent's action and adds a "manual" flag
    			// set to true.
    			Intent intent = new Intent(this.getIntent().getAction());
    			intent.putExtra("SCAN_RESULT", editText.getText().toString().trim());
				intent.putExtra("manual", true);
				setResult(RESULT_OK, intent);
				finish();
    		}else{
    			AppHelper.showAlertDialog(ManualBarcodeActivity.this, getString(R.string.str_Error), getString(R.string.str_invalid_manual_barcode));
    		}
    	}else{
    		AppHelper.showAlertDialog(ManualBarcodeActivity.this, getString(R.string.str_Error), getString(R.string.info_text_blank_barcode_number));
    	}
    }
    
    public void finishActivity(View v){
    	  
    	  // When launched with EXTRA_Intent_From_Zxing set, cancelling opens the home screen
    	  // instead of returning to a caller; otherwise it returns result code 2010 with the
    	  // launching action.
    	  if(this.getIntent().getBooleanExtra("EXTRA_Intent_From_Zxing", false)){
		  Intent intent = new Intent(getString(R.string.INTENT_HOME));
  		  startActivity(intent);
  		  finish();
		  }else{
    	  Intent intent = new Intent(this.getIntent().getAction());
  		  setResult(2010, intent);
  		  finish();
		  }
    }
    
    @Override
    protected void onDestroy() {
    	AlertBanner.dismiss(this);
    	super.onDestroy();
    }
    
    @Override
    protected boolean finishOnAuthFail() {
    	return true;
    }
}
