/*
 * Handles incoming Firebase push messages for the signed-in user. Each message first refreshes the
 * badge count: fetchNewsAndOfferFromServer loads notifications and rewards, sums the unread ones,
 * and once both lists have arrived it saves the total and calls handleNotification. If the stored
 * auth token contains "Basic", the user is re-fetched through a UserRequest before that.
 * handleNotification then routes by the payload's user id: data for another user is only saved to
 * preferences, while messages for the current user raise a system notification and may also save
 * check-in or transaction data and broadcast it. Routing ends with check-in data marked dirty and
 * a push broadcast.
 */
package com.galberia;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.reflect.TypeToken;
import com.galberia.app.AnalyticsHelper;
import com.galberia.app.GalberiaApplication;
import com.galberia.app.RequestQueueHolder;
import com.galberia.auth.IntPrefs;
import com.galberia.constants.AppConstants;
import com.galberia.models.CheckinDetails;
import com.galberia.models.User;
import com.galberia.models.UserNotification;
import com.galberia.models.UserReward;
import com.galberia.request.NotificationAndRewardFetcher;
import com.galberia.request.UserRequest;
import com.galberia.util.PreferenceStore;
import com.galberia.util.SerializationHelper;

import java.util.ArrayList;

public class GalberiaMessagingService extends FirebaseMessagingService {

	private static final String TAG = "FirebaseMsgService";
	/**
	 * Unread notifications plus unread rewards. It is reset to zero for each message; each fetch
	 * sums its own total and copies it here, on the main thread, before routing.
	 */
	protected int badgeCount = 0;

	 @Override
     public void onMessageReceived(RemoteMessage remoteMessage) {
         String from = remoteMessage.getFrom();
         Log.d(TAG, "From: " + from);
         Log.i(TAG, "Received message");
         // With no application instance the message is dropped. With no current user,
         // fetchNewsAndOfferFromServer does nothing, so no notification or broadcast follows.
         if(GalberiaApplication.getAppliation()!=null ){
              User userDetails = GalberiaApplication.getAppliation().getCurrentUser();
              badgeCount = 0;
              if(userDetails != null && userDetails.getAuthToken()!=null && userDetails.getAuthToken().contains("Basic")){
                  //need to login again
                  updateUserAuthenticationToken(remoteMessage);
              }else{
                  fetchNewsAndOfferFromServer(remoteMessage,userDetails);
              }
         }
     }
	 
	 @Override
     public void onSendError(String s, Exception e) {
         super.onSendError(s, e);
         Log.i(TAG, "Received error: " + s);
     }

	/**
	 * Re-fetches the user before the message is handled. On success the new user is saved and the
	 * normal badge-count fetch runs with it. On failure the message is handled at once with the
	 * stored user, so no badge count is saved in that case.
	 */
	protected void updateUserAuthenticationToken(final RemoteMessage remoteMessage){
		 
		// Initiate operation to fetch User object from server
		 Response.Listener<User> newUserReceivedListener = new Response.Listener<User>() {
		     @Override
		     public void onResponse(User user) {
				 saveUserAndRefetch(user);
		     }

			protected void saveUserAndRefetch(User user) {
				
				User.saveUpdatedUser(user);
				fetchNewsAndOfferFromServer(remoteMessage,user);
			}
		 };

		 Response.ErrorListener errorListener = new Response.ErrorListener() {
		     @Override
		     public void onErrorResponse(VolleyError error) {
				 handleNotification(remoteMessage, GalberiaApplication.getAppliation().getCurrentUser());
		     }
		 };
		 
		 RequestQueueHolder.getRequestQueue().add(new UserRequest(this, (new TypeToken<User>(){}).getType(), newUserReceivedListener,errorListener, String.valueOf(System.currentTimeMillis())));
	}

	/**
	 * Reads the user id, title, subtitle and message text from the data map. If the message names
	 * a user other than the current one, a transaction id (used when present) or else the check-in
	 * fields are stored for that user, and no notification is shown. If it names the current user
	 * or no user, an "rd" key selects the scan-successful path; otherwise the pos_checkin_enabled
	 * flag decides between full check-in processing and a plain notification.
	 */
	protected void handleNotification(RemoteMessage remoteMessage,User userDetails){

		String message = remoteMessage.getData().get("payload");
		String ruserId = remoteMessage.getData().get("u");
		String scanTitle = remoteMessage.getData().get("title");
		String scanSubtitle = remoteMessage.getData().get("subtitle");

		if(ruserId!=null && userDetails!=null && userDetails.getUserId().equals(ruserId.trim())==false){
			String checkinId = null;
            String transactionId = null;

            checkinId = remoteMessage.getData().get("i");
            transactionId = remoteMessage.getData().get("t");

            if(checkinId != null || transactionId != null){
                if(transactionId != null){
                    saveTransactionIdToSharedPreference(this, transactionId, ruserId);
                }else{
                    String location = remoteMessage.getData().get("l");
                    String points = remoteMessage.getData().get("p");
                    String firstPunch = remoteMessage.getData().get("f");
                    saveCheckinDataToSharedPreference(this, message, ruserId, checkinId, location, points, Boolean.valueOf(firstPunch));
                }
            }
        }else if(userDetails != null && (ruserId == null || ruserId.trim().equals(userDetails.getUserId().trim()))){
            // checkin notification for current user
            if(getResources().getBoolean(R.bool.pos_checkin_enabled)) {
            	// Scan Successful Notification
            	if(remoteMessage.getData().get("rd")!=null)
            		processScanSuccessFulNotificationReceived(this, message, scanTitle, scanSubtitle);
            	else
            		processNotificationReceived(this, remoteMessage, message);
            }else {
            	// Scan Successful Notification
            	if(remoteMessage.getData().get("rd")!=null)
            		processScanSuccessFulNotificationReceived(this, message, scanTitle, scanSubtitle);
                else {
                	if (!TextUtils.isEmpty(message)){
                		generateNotification(this, message, scanTitle, scanSubtitle);
                		
            		}
                }
            }
        }
        
        // Runs for every message that reaches this method, including those for other users or with
        // a null current user, so listeners of this broadcast refresh their check-in data.
        GalberiaApplication.getAppliation().setCheckinDirty(true);
        Intent intent = new Intent(AppConstants.pushNotificationReceiverIntentFilter);
        sendBroadcast(intent);
	}

	/**
	 * Stores badgeCount under the user id taken from the message's "u" value; if saving throws, a
	 * zero count is stored instead.
	 */
	protected void fetchBadgeCount(RemoteMessage remoteMessage,int badgeCount){
		String ruserId = remoteMessage.getData().get("u");
		try {
            User.saveBadgeCount(GalberiaMessagingService.this, badgeCount,ruserId);
        }catch (Exception e){
            User.saveBadgeCount(GalberiaMessagingService.this, 0,ruserId);
    	}
	}

    /**
     * pointsEarned must parse as a decimal int; otherwise parseInt throws NumberFormatException
     * after the location has been set but before anything is written to preferences.
     */
    protected void saveCheckinDataToSharedPreference(Context context, String message, String userId, String checkinId, String location, String pointsEarned, Boolean firstPunch){
        GalberiaApplication.getAppliation().setCheckinLocation(location);
        CheckinDetails checkinDetails = new CheckinDetails();
        checkinDetails.setUserId(userId);
        checkinDetails.setCheckinId(checkinId);
        checkinDetails.setPointsEarned(Integer.parseInt(pointsEarned));
        checkinDetails.setFirstGalberiaAtBusiness(firstPunch);
        checkinDetails.setPayloadMessage(message);

        PreferenceStore store = PreferenceStore.getInstance(context);
        store.putBoolean(AppConstants.checkinPushReceivedPref, true);
        store.putString(AppConstants.checkinPushModelPref, SerializationHelper.serialize(checkinDetails));
    }

    protected void processNotificationReceived(Context context, RemoteMessage remoteMessage, String message){
        String userId = remoteMessage.getData().get("u");
        String checkinId = remoteMessage.getData().get("i");
        String transactionId = remoteMessage.getData().get("t");
        String location = remoteMessage.getData().get("l");
        String pointsEarned = remoteMessage.getData().get("p");
        String firstPunch = remoteMessage.getData().get("f");
        String scanTitle = remoteMessage.getData().get("title");
        String scanSubtitle = remoteMessage.getData().get("subtitle");
        // Boolean.valueOf gives true only for "true" in any letter case, so a missing "f" value
        // means false.
        Boolean isFirstPunch = Boolean.valueOf(firstPunch);

        // A transaction id takes priority: the check-in branch runs only when the transaction id
        // is absent, and with neither id only a plain notification is shown.
        if(checkinId != null || transactionId != null){
            if(transactionId == null){
                saveCheckinDataToSharedPreference(context, message, userId, checkinId, location, pointsEarned, isFirstPunch);
                if(!TextUtils.isEmpty(message))
                	generateNotification(context, message, scanTitle, scanSubtitle);
                GalberiaApplication.getAppliation().setCheckinDirty(true);
                Intent intent = new Intent(AppConstants.checkinReceiverIntentFilter);
                sendBroadcast(intent);

                // Each branch logs one analytics event under the rewards screen name, keyed as
                // either a check-in push or a transaction push.
                Bundle bundle = new Bundle();
                bundle.putString(getString(R.string.ga_event_CheckinPush), getString(R.string.ga_action_PushNotificationSuccess));
                AnalyticsHelper.logEvent(getString(R.string.ga_Screen_Rewards), bundle);
            }else{
                saveTransactionIdToSharedPreference(context, transactionId, userId);
                if(!TextUtils.isEmpty(message))
                	generateNotificationForCheckin(context, message, checkinId, scanTitle, scanSubtitle);
                Intent intent = new Intent(AppConstants.checkinReceiverIntentFilter);
                sendBroadcast(intent);

                Bundle bundle = new Bundle();
                bundle.putString(getString(R.string.ga_event_TransactionPush), getString(R.string.ga_action_TransactionReceived));
                AnalyticsHelper.logEvent(getString(R.string.ga_Screen_Rewards), bundle);
            }
        }else{
        	
        	if(!TextUtils.isEmpty(message))
            generateNotification(context, message, scanTitle, scanSubtitle);
        }
    }

    /**
     * The scan flag is saved and the broadcast sent before the notification, and both happen even
     * when the message text is empty.
     */
    protected void processScanSuccessFulNotificationReceived(Context context, String message, String scanTitle, String scanSubtitle) {
    	saveScanSuccessfulToSharedPreference(context);
    	Intent intent = new Intent(AppConstants.pushNotificationReceiverIntentFilter);
        sendBroadcast(intent);
    	// Display the Scan Successful Notification
    	if(!TextUtils.isEmpty(message))
    	generateNotificationForScanSuccessful(context, message,scanTitle,scanSubtitle);
	}

	protected void saveScanSuccessfulToSharedPreference(Context context) {
    	PreferenceStore store = PreferenceStore.getInstance(context);
		store.putBoolean(AppConstants.scanSuccessfulPushReceivedPref, true);			
	}

	/**
	 * Clears the check-in flag, so after a transaction push only the transaction flag is set,
	 * together with the transaction id and the user id it belongs to.
	 */
	protected void saveTransactionIdToSharedPreference(Context context, String transactionId, String userId){
        PreferenceStore store = PreferenceStore.getInstance(context);
        store.putBoolean(AppConstants.checkinPushReceivedPref, false);
        store.putBoolean(AppConstants.transactionPushReceivedPref, true);
        store.putString(AppConstants.transactionIdPref, transactionId);
        store.putString(AppConstants.userIdPref, userId);
    }

	/**
	 * Create and show a simple notification containing the received push
	 * message.
	 */
	protected void generateNotification(Context context, String message, String scanTitle, String scanSubtitle) {
		
		// Tapping opens the news-and-offers screen; SINGLE_TOP with CLEAR_TOP brings an existing
		// instance forward and removes activities above it instead of stacking a new copy.
		Intent intent = new Intent(context.getString(R.string.INTENT_NEWS_OFFERS)).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
				 Intent.FLAG_ACTIVITY_CLEAR_TOP);
				 // Before the notification is shown, the read-via-push event type and the message
				 // text are stored through the device resource handler, the text under emptyPref.
				 GalberiaApplication.getAppliation().getDeviceResourceHandler().putString(
				 AppConstants.readMarkEventTypePref,
				 getResources().getString(R.string.str_read_via_push));
				 GalberiaApplication.getAppliation().getDeviceResourceHandler().putString(AppConstants.emptyPref,
				 message);
				 // Casting the millisecond clock to int keeps only its low 32 bits; used as the
				 // notification id, it normally gives separate messages separate notifications
				 // instead of replacing one another.
				 showNotification(context, message, intent,(int) System.currentTimeMillis(),scanTitle,scanSubtitle);

	}

	/**
	 * Create and show a simple notification containing the received push
	 * message.
	 */
	protected void generateNotificationForScanSuccessful(Context context, String message, String scanTitle, String scanSubtitle) {
		Intent intent = new Intent(context.getString(R.string.INTENT_HOME)).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
				 Intent.FLAG_ACTIVITY_CLEAR_TOP);
	     showNotification(context, message, intent,(int) System.currentTimeMillis(),scanTitle,scanSubtitle);
	}

	/**
	 * Show a simple notification containing the received push message.
	 */
	protected void generateNotificationForCheckin(Context context, String message, String checkinId, String scanTitle, String scanSubtitle) {
		Intent intent = new Intent(context.getString(R.string.INTENT_HOME)).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
				 Intent.FLAG_ACTIVITY_CLEAR_TOP);
		int notificationId = (int) System.currentTimeMillis();

        // A numeric check-in id becomes the notification id, so a second notification for the same
        // check-in replaces the first; a non-numeric id leaves the time-based id in place.
        if(checkinId != null){
            try {
                notificationId = Integer.parseInt(checkinId);
            }catch (Exception e){}
        }
		showNotification(context, message, intent,notificationId,scanTitle,scanSubtitle);
	}
	
	/*
	 * Unified method to handle Notification Style , title , subtitle print and intent set for Notification Scan Successful/Regular Notification. 
	 */
	protected void showNotification(Context context, String message, Intent intent,int notificationId, String scanTitle, String scanSubtitle) {
		int sdk = android.os.Build.VERSION.SDK_INT;
		String title = scanTitle;
		if(TextUtils.isEmpty(scanTitle)) {
			title = context.getString(R.string.galberia_app_name);
		}
		// The title falls back to the app name when the push has none. From API 16 the platform
		// builder is used with BigTextStyle so long text expands and the subtitle shows as
		// sub-text; older versions use NotificationCompat with a ticker and no subtitle. Both
		// cancel on tap.
		if(sdk >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			// JELLY BEAN
			NotificationManager nm = (NotificationManager)
			getSystemService(Context.NOTIFICATION_SERVICE);
			android.app.Notification.Builder builder = new android.app.Notification.Builder(this);
			builder.setWhen(System.currentTimeMillis());
			builder.setContentTitle(title);
			
			if (!TextUtils.isEmpty(scanSubtitle)) {
				builder.setSubText(scanSubtitle);
			}
			builder.setContentText(message)
			.setSmallIcon(R.drawable.launcher)
			.setContentIntent(PendingIntent.getActivity(context, 0, intent, 0))
			.setAutoCancel(true);
			android.app.Notification notification = new android.app.Notification.BigTextStyle(builder)
			.bigText(message).build();
			nm.notify(notificationId, notification);
			} else {
			android.app.NotificationManager notificationManager = (android.app.NotificationManager) context
			.getSystemService(context.NOTIFICATION_SERVICE);
			android.support.v4.app.NotificationCompat.Builder contentView = new android.support.v4.app.NotificationCompat.Builder(
			context)
			.setWhen(System.currentTimeMillis())
			.setSmallIcon(R.drawable.launcher)
			.setTicker(message)
			.setContentTitle(title)
			.setContentText(message)
			.setContentIntent(PendingIntent.getActivity(context, 0, intent, 0))
			.setAutoCancel(true);
			android.app.Notification nf = contentView.build();
			notificationManager.notify(notificationId, nf);
		}
	}
	
	 
	 /**
	  * 
	  * Fetches the user's notifications and rewards from the server to update the badge count,
	  * then handles the received message.
	  * 
	  * @param userDetails 
	  */
	
	protected void fetchNewsAndOfferFromServer(final RemoteMessage remoteMessage,final User userDetails){
		
		// Without a user id nothing happens, so the message is never routed. The single-element
		// arrays give the anonymous callbacks shared mutable state: index 0 marks rewards
		// received, index 1 notifications received, and fetchBadgeTotal holds the running sum.
		// Whichever callback arrives second routes the message, so it is handled once after both
		// lists are in; for example, 3 unread notifications and 2 unread rewards give a badge of
		// 5.
		if(userDetails!=null && userDetails.getUserId()!=null){
			final boolean[] rewardListReceived= new boolean[]{false,false};
			final int[] fetchBadgeTotal = new int[]{0};
			new NotificationAndRewardFetcher(getApplicationContext(), new NotificationAndRewardFetcher.DataLoadListener() {

				@Override
				public void onNotificationsLoaded(ArrayList<UserNotification> notifylist) {
					 
					int unreadCount=0;
					for(UserNotification notification:notifylist){
						if(notification.getReadAt()==null)unreadCount++;
					}
					
					// The unread-notification count is also saved by itself through IntPrefs
					// before it is added to the total.
					IntPrefs.setCounterU(getApplicationContext(), unreadCount);
					badgeCount = fetchBadgeTotal[0] += unreadCount;
					rewardListReceived[1]=true;
					if(rewardListReceived[0]){
						// When allowBadgeforOtherTab is true the badge total is not saved, and the
						// message is only routed.
						if(getApplicationContext().getResources().getBoolean(R.bool.allowBadgeforOtherTab)){
							handleNotification(remoteMessage,userDetails);
						}else {
							fetchBadgeCount(remoteMessage,badgeCount);
							handleNotification(remoteMessage,userDetails);
						}
					}
					
				}

				@Override
				public void onRewardsLoaded(ArrayList<UserReward> rewardsList) {
					int unreadCount=0;
					// Rewards are counted as unread by readAt only when a current card exists and
					// its decreaseBadgeCount returns true; otherwise every reward in the list
					// counts as unread.
					if(GalberiaApplication.getAppliation() != null && GalberiaApplication.getAppliation().getCurrentCard() != null){
	                    Boolean canDecrementBadgeCount = GalberiaApplication.getAppliation().getCurrentCard().decreaseBadgeCount();
	                    if(canDecrementBadgeCount)
	                    	unreadCount = performReadAtFilterOnRewardList(rewardsList);
	                    else
	                    	unreadCount = rewardsList.size();
	                }else
	                	unreadCount = rewardsList.size();
					
					badgeCount = fetchBadgeTotal[0] += unreadCount;
					rewardListReceived[0]=true;
					if(rewardListReceived[1]){
						if(getApplicationContext().getResources().getBoolean(R.bool.allowBadgeforOtherTab)){
							handleNotification(remoteMessage,userDetails);
						}else {
							fetchBadgeCount(remoteMessage,badgeCount);
							handleNotification(remoteMessage,userDetails);
						}
						
					}

				}

			}).loadData();
		}
	}
	
	/*
	Counts the rewards that have not been read yet
	@param rewardList
	 */
	protected int performReadAtFilterOnRewardList(ArrayList<UserReward> rewardsList) {
		int unreadCount = 0;
		
		for(UserReward reward : rewardsList){
        	if(reward.getReadAt() == null)
		    	unreadCount++;
		    }
		return unreadCount;
	}
}
