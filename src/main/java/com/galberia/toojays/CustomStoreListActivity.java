/*
 * Shows the more button only when more than five locations are loaded: six show it, while five,
 * none or a null list hide it.
 */
package com.galberia.toojays;

import android.view.View;

import com.galberia.StoreSelectorActivity;

public class CustomStoreListActivity extends StoreSelectorActivity {
    @Override protected void showMoreButton() {
        if ((mLocations != null) && (mLocations.size() > 5)) {
            findViewById(R.id.moreBtn).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.moreBtn).setVisibility(View.GONE);
        }
    }
}
