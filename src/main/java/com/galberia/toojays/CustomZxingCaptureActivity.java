package com.galberia.toojays;

import android.os.Bundle;

/**
 * Adds no behaviour. onCreate only delegates to com.galberia.CustomZxingCaptureActivity, which
 * shares the simple name.
 */
public class CustomZxingCaptureActivity extends com.galberia.CustomZxingCaptureActivity {

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
