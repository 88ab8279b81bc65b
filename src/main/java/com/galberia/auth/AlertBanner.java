/*
 * Shows a banner view over an activity's content and removes it after a resource-configured delay
 * or when its close button is tapped. A static instance holds the current view: show() inflates a
 * fresh view on each call and swaps it in, attach() adds it to the activity and arms the timer,
 * and hide() detaches it. One Handler, created with the first instance, runs every auto-hide task.
 */
package com.galberia.auth;

import com.galberia.R;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;


public class AlertBanner {

   private View view;
   /**
    * Built with the no-argument Handler constructor, so it is tied to the Looper of the thread
    * that creates the first banner.
    */
   private Handler handler;
   /**
    * Kept so that the next schedule can cancel it; the task calls hide(), which acts on whatever
    * view is current at that moment.
    */
   private Runnable dismissTask;
    private static AlertBanner instance;

   private AlertBanner(View view) {
       this.view = view;
       this.handler = new Handler();
   }

   /**
    * A view is inflated on every call and becomes the banner's view. Later calls detach that
    * banner and attach the new view to the given activity.
    */
   public static void show(Activity activity) {
       LayoutInflater layoutInflater = activity.getLayoutInflater();
       View view = layoutInflater.inflate(R.layout.view_alert, null);

       if (instance == null) {
           instance = new AlertBanner(view);
           instance.attach(activity);
       } else {
           // Removes the old view before its reference is overwritten, since afterwards nothing
           // could reach it to take it off screen.
           instance.hide();
           instance.view = view;
           instance.attach(activity);
       }
   }

   /**
    * Only the static reference is cleared. A banner already on screen and its pending task are
    * left alone, and the next show() builds a new instance with its own Handler.
    */
   public static void dismiss(Activity activity) {
       instance = null;
   }

   private void attach(final Activity activity) {
       // A view that already has a parent is not added again.
       if (view == null || view.getParent() != null) {
           return;
       }

       // Inflating with a null root leaves the view without layout params, so the full-width,
       // wrap-content default is normally used.
       ViewGroup.LayoutParams params = view.getLayoutParams();
       if (params == null) {
           params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
       }

       // For a finishing activity, nothing is added, and no close listener or timer is set up.
       if (activity != null && !activity.isFinishing()) {
           activity.addContentView(view, params);

           Button buttonClose = (Button) view.findViewById(R.id.button_close);
           if (buttonClose != null) {
               buttonClose.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       hide();
                   }
               });
           }

           scheduleDismiss(activity);
       }
   }

   private void scheduleDismiss(Activity activity) {
       if (handler != null) {
           // Without this cancel, a task left from an earlier banner could hide the new view
           // before its own delay runs out.
           if (dismissTask != null) {
               handler.removeCallbacks(dismissTask);
           }

           dismissTask = new Runnable() {
               @Override
               public void run() {
                   hide();
               }
           };

           int delayMs = 3000;
           if (activity != null) {
               delayMs = activity.getResources().getInteger(R.integer.crouton_dismiss_time);
           }

           handler.postDelayed(dismissTask, (long) delayMs);
       }
   }

   private void hide() {
       if (view != null) {
           ViewGroup parent = (ViewGroup) view.getParent();
           if (parent != null) {
               parent.removeView(view);
           }
           // Clearing the view makes a second call, for example the timer firing after a close
           // tap, do nothing.
           view = null;
       }
   }
}
