/*
 * Starts or stops BeaconService based on the device's Bluetooth state and, when campaign beacon
 * tracking is on in resources, asks the user to enable Bluetooth. The Estimote BeaconManager is
 * used only to query Bluetooth support and state. Every path changes the service through
 * setServiceRunning(), which uses the stored context. Exceptions are swallowed and printed only in
 * non-release builds.
 */
package com.galberia.auth;

import com.galberia.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.galberia.app.GalberiaApplication;
import com.galberia.util.BeaconService;

public class BluetoothBeaconManager {

    /**
     * When built from an Activity, this is the activity itself, so resources, dialogs and services
     * all go through it.
     */
    private Context appContext = null;
    /**
     * Stays null for the Context constructor, and requestBluetooth() then shows no prompt.
     */
    private Activity activity = null;
    private com.estimote.sdk.BeaconManager scanner = null;

    public BluetoothBeaconManager(Activity act){
        this.activity = act;
        this.appContext = act;
        this.scanner = new com.estimote.sdk.BeaconManager(act);
    }

    public BluetoothBeaconManager(Context ctx){
        this.appContext = ctx;
        this.scanner = new com.estimote.sdk.BeaconManager(ctx);
    }

    /**
     * Method to determine service state from device state.
     */
    public void syncServiceState(){
        try{
            setServiceRunning(false);

            if(scanner.hasBluetooth() == true){
                setServiceRunning(true);
            }
        }catch (Exception e){
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Method to request user to enable bluetooth.
     */
    public void requestBluetooth(){
        try{

            // With tracking disabled, the method returns before the service is touched.
            if(appContext.getResources().getBoolean(R.bool.doTrackBeaconsForCampaign) == false){
                return;
            }

            // The service stays stopped while a prompt is pending, because neither prompt path
            // restarts it.
            setServiceRunning(false);

            // The else branch covers both a device without Bluetooth and one where it is already
            // on, and both start the service.
            if(scanner.hasBluetooth() == true && scanner.isBluetoothEnabled() == false){
                if(activity != null){

                    if(appContext.getResources().getBoolean(R.bool.showSeperateScreenForBluetooth)){
                        Intent enableBtIntent = new Intent(appContext.getString(R.string.INTENT_ENABLE_BLUETOOTH));
                        // Request code 1009 marks the custom-screen path, and 1008 marks the
                        // system enable request sent from the dialog.
                        activity.startActivityForResult(enableBtIntent, 1009);
                    }
                    else{
                        // The dialog is built on appContext, which is the activity here because
                        // activity is non-null only through the Activity constructor.
                        AlertDialog.Builder alert = new AlertDialog.Builder(appContext);
                        alert.setTitle(appContext.getString(R.string.str_Title_BluetoothDeative));
                        alert.setMessage(appContext.getString(R.string.str_Body_BluetoothDeative));
                        alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                activity.startActivityForResult(enableBtIntent, 1008);
                            }
                        });

                        alert.setNegativeButton(android.R.string.cancel, null);
                        alert.show();
                    }
                }
            }
            else{
                setServiceRunning(true);
            }
        }
        catch (RuntimeException e){
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
    }

    public void setServiceRunning(boolean isRunning){
        try{
            Intent i = new Intent(appContext, BeaconService.class);

            if(isRunning){
                appContext.startService(i);
            }
            else{
                appContext.stopService(i);
            }
        }catch (Exception e){
            if (!GalberiaApplication.getAppliation().isRelease()) {
                e.printStackTrace();
            }
        }
    }
}
