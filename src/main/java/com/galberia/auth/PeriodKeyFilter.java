/*
 * Swallows a quick repeat of key code 46 outside text fields, using a flag that a delayed Handler
 * task resets.
 */
package com.galberia.auth;

import android.os.Handler;
import android.view.View;
import android.widget.EditText;

public class PeriodKeyFilter
{

    private boolean lastPeriodPressed = false;

    public PeriodKeyFilter() {
        super();

    }

    // Consumes a second press of key code 46 that follows within 200 ms of the first
    public boolean filterKey(int keyCode, View view) {
        if (keyCode == 46 && !(view instanceof EditText)) {
            if (lastPeriodPressed) {
                lastPeriodPressed = false;
                return true;
            } else {
                lastPeriodPressed = true;
                // new Handler() binds to the calling thread's Looper, so filterKey must run on
                // such a thread; after 200 ms the flag clears and the next press passes again.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        lastPeriodPressed = false;
                    }
                }, 200);
                return false;
            }
        } else {
            return false;
        }
    }
}
