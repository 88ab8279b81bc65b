/*
 * Stores three integer counters in PreferenceStore, keyed by AppConstants entries: T uses
 * rewardBadgeKey, W uses totalOffersKey and U uses newsBadgeKey. Each setter and getter pair
 * shares one key, so a set overwrites the earlier value and the next get returns it. Every call
 * looks up the store again through getInstance(context) instead of caching it.
 */
package com.galberia.auth;

import android.content.Context;

import com.galberia.constants.AppConstants;
import com.galberia.util.PreferenceStore;

public class IntPrefs {

   public static void setCounterT(Context context, int counter) {
       PreferenceStore store = PreferenceStore.getInstance(context);
       String key = AppConstants.rewardBadgeKey;
       store.putInt(key, Integer.valueOf(counter));
   }

   public static int getCounterT(Context context) {
       PreferenceStore store = PreferenceStore.getInstance(context);
       String key = AppConstants.rewardBadgeKey;
       // A key that has never been written reads as 0. The same default applies to W and U.
       return store.getInt(key, Integer.valueOf(0));
   }

   public static void setCounterW(Context context, int counter) {
       PreferenceStore store = PreferenceStore.getInstance(context);
       String key = AppConstants.totalOffersKey;
       store.putInt(key, Integer.valueOf(counter));
   }

   public static int getCounterW(Context context) {
       PreferenceStore store = PreferenceStore.getInstance(context);
       String key = AppConstants.totalOffersKey;
       return store.getInt(key, Integer.valueOf(0));
   }

   public static void setCounterU(Context context, int counter) {
       PreferenceStore store = PreferenceStore.getInstance(context);
       String key = AppConstants.newsBadgeKey;
       store.putInt(key, Integer.valueOf(counter));
   }

   public static int getCounterU(Context context) {
       PreferenceStore store = PreferenceStore.getInstance(context);
       String key = AppConstants.newsBadgeKey;
       return store.getInt(key, Integer.valueOf(0));
   }
}
