/*
 * After the base screen's default setup, fills the disclaimer text view, when the layout has one,
 * with the current card's app disclaimer.
 */
package com.galberia.toojays;

import android.widget.TextView;

import com.galberia.InfoActivity;
import com.galberia.app.GalberiaApplication;

public class CustomInfoActivity extends InfoActivity {
	
	@Override
	protected void performDefaultAction() {
	    super.performDefaultAction();
	    
        if (findViewById(R.id.Info_tv_AppDisclaimer) != null){
        	// Any exception while reading the disclaimer is printed, and the view keeps its
        	// earlier text.
        	try{
		        String appDisclaimer = new String(GalberiaApplication.getAppliation().getCurrentCard().getAppDisclaimer());
		        TextView tvAppDisclaimer = (TextView) findViewById(R.id.Info_tv_AppDisclaimer);
		        tvAppDisclaimer.setText(appDisclaimer);
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }
	}
}
