/*
 * Lets the user pick one friend as their referrer for a check-in and posts that choice to the
 * check-in endpoint. The check-in id comes from the CHECKIN_ID extra. onResume fetches the friend
 * list while friendsJson is still null; the response is parsed, sorted by full name, given
 * profile-picture URLs and shown through ReferralFriendsAdapter. The choice is held in
 * selectedUserId, which row clicks and the adapter's onReferralSelected callback both write and
 * getSelectedUserId reads. Done submits the choice, while Skip, back, any other click, a
 * successful submit and confirming the no-friends dialog all end in navigateHome.
 */
package com.galberia;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.adapters.ReferralFriendsAdapter;
import com.galberia.app.AnalyticsHelper;
import com.galberia.app.GalberiaApplication;
import com.galberia.app.RequestQueueHolder;
import com.galberia.auth.AppHelper;
import com.galberia.request.ApiError;
import com.galberia.request.GenericPostRequest;
import com.galberia.util.DialogHelper;
import com.galberia.util.EndpointUrls;
import com.galberia.util.JsonParser;
import com.galberia.util.LoadingTask;
import com.galberia.models.CheckinDetails;
import com.galberia.models.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class ReferFriendActivity extends BaseAuthActivity implements View.OnClickListener,
      ReferralFriendsAdapter.ReferralListener{

   protected ListView friendListView;
   protected ReferralFriendsAdapter friendAdapter;
   /**
    * Id of the chosen friend, or null when nothing is chosen. Done refuses to submit while it is
    * null.
    */
   protected String selectedUserId;
   /**
    * Raw server response for the friend list. A non-null value stops onResume from fetching again.
    */
   protected String friendsJson;
   protected DialogHelper alertHelper ;

   /**
    * Taken from the CHECKIN_ID extra and used both for the fetch and as the last path segment of
    * the referral POST.
    */
   protected String checkinId = null;
   protected LoadingTask progressHelper = null;
   protected ArrayList<User> friends = null;

   // comparator for sorting List
   private static Comparator<User> NAME_COMPARATOR = new Comparator<User>() {
      @Override
      public int compare(final User o1, final User o2) {
         return compareByName(o1, o2);
      }

      public int compareByName(final User o1, final User o2) {
         return (o1.getFirstName() + " " +  o1.getLastName()).compareTo(o2.getFirstName() + " " + o2.getLastName());
      }
   };
   @Override
   protected boolean finishOnAuthFail() {
      // true means an authorization failure closes this screen.
      return true;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_refer_friend);
      alertHelper = new DialogHelper(ReferFriendActivity.this);

      checkinId = getIntent().getStringExtra("CHECKIN_ID");

      friends = new ArrayList<>();
      friendListView = (ListView) findViewById(R.id.Refer_lv_friendlist);
      friendListView.setTextFilterEnabled(true);
      friendListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

      // use an already fetched friend list, if any
      if (this.friendsJson != null) {
         this.friends = JsonParser.parseUserList(friendsJson);
         if (friends == null || friends.size() == 0) {
            showNoFriendsAlert();
         } else {
            setProfileImageUrls(friends);
            showFriendList(friends);
         }
      }

      // add the listview OnItemClickListener
      friendListView.setOnItemClickListener(new ListView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> parent, final View view,
                                 int position, long id) {
            // A row click toggles that row's checkbox. Unchecking clears the selection. Checking
            // takes the user id of the adapter item at that position, which may come from the
            // filtered list. Only one id is stored, and notifyDataSetChanged makes the adapter
            // rebind every row after the change.
            CheckBox cb = (CheckBox) view.findViewById(R.id.Refer_cb_Select);

            if (cb.isChecked()) {
               cb.setChecked(false);
               selectedUserId = null;
            } else {
               cb.setChecked(true);
               User selectedUser = (User) parent.getAdapter().getItem(position);
               selectedUserId = selectedUser.getUserId();
            }
            findViewById(R.id.tv_empty_list_refer).setVisibility(View.GONE);
            friendListView.setVisibility(View.VISIBLE);
            friendAdapter.notifyDataSetChanged();
         }
      });

      // to show referral friend message in UI.
      showReferMessageTip();

      setupSearchWatcher();
   }

   /**
    * Shows the current card's refer-friend message only when the layout has the tip view and the
    * message is non-blank and not the literal text "null". Any exception is swallowed and printed
    * only in non-release builds.
    */
   protected void showReferMessageTip() {
      try {
         // check if refer_friend_message_tip element is defined, otherwise skip
         if (findViewById(R.id.refer_friend_message_tip) != null) {
            String referFriendMessage = GalberiaApplication.getAppliation().getCurrentCard().getReferFriendMessage();
            if (referFriendMessage != null && referFriendMessage.trim().length() != 0 && !referFriendMessage.equals("null")) {
               TextView messageTip = (TextView) findViewById(R.id.refer_friend_message_tip);
               messageTip.setText(referFriendMessage);
            }
         }
      } catch (Exception e) {
         if (!GalberiaApplication.getAppliation().isRelease()) {
            e.printStackTrace();
         }
      }
   }

   /**
    * update the friend list after the filtering of search
    */
   protected void setupSearchWatcher() {
      // An empty query restores the full list through showFriendList; any other text is passed to
      // the adapter's filter. If text is typed before the list loads, friendAdapter is still null,
      // and the resulting exception is caught and printed only outside release builds.
      EditText searchInput = (EditText) findViewById(R.id.ReferFBFriend_editText_search);
      searchInput.addTextChangedListener(new TextWatcher() {

         @Override
         public void onTextChanged(CharSequence s, int start, int before, int count) {

         }

         @Override
         public void beforeTextChanged(CharSequence s, int start, int count, int after) {

         }

         @Override
         public void afterTextChanged(Editable s) {
            Log.e("Line 157",""+s.toString());
               try {
                  if (s.toString().equals("")) {
                     ReferFriendActivity.this.showFriendList(ReferFriendActivity.this.friends);
                  } else {
                     ReferFriendActivity.this.friendAdapter.getFilter().filter(s.toString());
                  }
               } catch (Exception e) {
                  if (!GalberiaApplication.getAppliation().isRelease()) {
                     e.printStackTrace();
                  }
               }
         }
      });
   }


   /**
    * The first call creates the adapter and attaches it to the list. Later calls swap in the new
    * list, hide the empty-list text and show the list before notifying the adapter.
    */
   protected void showFriendList(ArrayList<User> friendList) {
      if (friendAdapter == null) {
         friendAdapter = new ReferralFriendsAdapter(friendList, this, this);
         friendListView.setAdapter(friendAdapter);
      } else {
         friendAdapter.setUsers(friendList);
         findViewById(R.id.tv_empty_list_refer).setVisibility(View.GONE);
         friendListView.setVisibility(View.VISIBLE);
         friendAdapter.notifyDataSetChanged();
      }
   }


   @Override
   protected void onResume() {
      super.onResume();

      /*
       * If the friend list has not been fetched yet, retrieve it from the server
       */
      if (friendsJson == null) {
         fetchReferralFriends(checkinId);
      }
   }


   protected void fetchReferralFriends(String checkinId) {
      // On success the raw text is stored in friendsJson before parsing, so even an unparseable
      // response stops later refetches. The parsed list is sorted in place with NAME_COMPARATOR. A
      // null parse result leaves the screen unchanged, and an empty list shows the no-friends
      // dialog.
      final Response.Listener<String> friendsListener = new Response.Listener<String>() {
         @Override
         public void onResponse(String result) {
            dismissProgressDialog();
            ReferFriendActivity.this.friendsJson = result;
            friends = JsonParser.parseUserList(result);
            if (friends != null) {
               Collections.sort(friends,NAME_COMPARATOR);
               if (friends.size() == 0) {
                  showNoFriendsAlert();
               } else {
                  setProfileImageUrls(friends);
                  showFriendList(friends);
               }
            }
         }
      };

      // Dismisses the dialog, then lets isAuthorizationFailure(error, true) handle auth errors.
      // Only other errors are printed, and only in non-release builds.
      final Response.ErrorListener errorListener = new Response.ErrorListener() {
         @Override
         public void onErrorResponse(VolleyError error) {
            dismissProgressDialog();
            if (!isAuthorizationFailure(error, true)) {
               if (!GalberiaApplication.getAppliation().isRelease()) {
                  error.printStackTrace();
               }
            }
         }
      };
      // The progress dialog is shown before the request is queued, and both listeners dismiss it.
      showProgressDialog(null, getResources().getString(R.string.loading_wait_message), false);
      CheckinDetails.getRefferalFriends(getApplicationContext(), checkinId, friendsListener, errorListener);
   }


   /**
    * Done with no selection shows a toast and stays on screen. With a selection, it shows a
    * progress dialog and submits.
    */
   @Override
   public void onClick(View v) {
      // the done button has been clicked
      if (v.getId() == R.id.Refer_btn_Done) {
         if (selectedUserId != null) {
            showProgressDialog(null, getResources().getString(R.string.loading_wait_message), false);
            submitReferral(selectedUserId);
         } else {
            String message = getResources().getString(R.string.list_selector_error_2);
            Toast.makeText(this,message,Toast.LENGTH_SHORT).show();
         }
      } else if (v.getId() == R.id.Refer_btn_Skip) {
         navigateHome();
      } else {
         navigateHome();
      }
   }


   /**
    * Logs an analytics event, then posts friend_to_refer for this check-in. Success goes home, and
    * navigateHome dismisses the dialog. Failure dismisses the dialog and shows the extracted
    * server error in an alert, leaving the user here to try again.
    */
   private void submitReferral(String freindToRefer) {
      Bundle params = new Bundle();
      params.putString(getString(R.string.ga_event_WhoReferredYou), getString(R.string.ga_action_WhoReferredYou));
      AnalyticsHelper.logEvent(getString(R.string.ga_screen_WhoReferredYou), params);

      final Response.Listener<String> checkinResponseListener = new Response.Listener<String>() {
         @Override
         public void onResponse(String result) {
            navigateHome();
         }
      };

      final Response.ErrorListener errorListener = new Response.ErrorListener() {
         @Override
         public void onErrorResponse(VolleyError error) {
            dismissProgressDialog();
            String message = new ApiError(error).getBodyText();
            showAlertDialog(ReferFriendActivity.this, null, AppHelper.extractErrorMessage(message), new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int arg1) {
                  dialog.dismiss();
               }
            });

         }
      };

      Map<String, String> dataParams = new HashMap<String, String>();
      dataParams.put("friend_to_refer", freindToRefer);

      RequestQueue volleyRequestQueue = RequestQueueHolder.getRequestQueue();
      // Two paths are built from checkinId, the full check-in URL and the API_User_Checkins
      // endpoint path, and both are passed to GenericPostRequest. The last argument is the current
      // time in milliseconds as a string.
      String checkInPath = EndpointUrls.getInstance().getCheckinUrl() + "/" + this.checkinId;

      volleyRequestQueue.add(new GenericPostRequest(
            ReferFriendActivity.this,
            checkInPath,
            GalberiaApplication.getAppliation().getEndPoint(R.string.API_User_Checkins) + "/" + this.checkinId,
            dataParams,
            checkinResponseListener,
            errorListener,
            String.valueOf(System.currentTimeMillis())));
   }


   protected void navigateHome() {
      dismissProgressDialog();
      // finish this activity and move to the home screen
      this.finish();
      // finish only marks this activity to close, so the home intent below is still started.
      Intent intent = new Intent(getString(R.string.INTENT_HOME));
      // reuse the existing home activity instead of stacking a new one
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(intent);
   }

   /**
    * OK closes this screen and goes home. Cancel leaves the user on the empty screen.
    */
   protected void showNoFriendsAlert() {
      alertHelper.showConfirmDialog(getString(R.string.str_Message), getString(R.string.str_no_fri_found), false, new DialogHelper.ConfirmListener() {
         @Override
         public void onOkListner(String dialogText) {
            ReferFriendActivity.this.finish();
            ReferFriendActivity.this.navigateHome();
         }

         @Override
         public void onCancelListner() {

         }
      });
   }

   @Override
   public void onBackPressed() {
      // Back never returns to the previous screen; it always leaves for home.
      this.finish();
      navigateHome();
   }
   @Override
   public String getSelectedUserId() {
      return selectedUserId;
   }

   /**
    * Adapter callback. It overwrites any selection made by a row click, and a later row click
    * overwrites this one in turn.
    */
   @Override
   public void onReferralSelected(String selectedUserId) {
      this.selectedUserId = selectedUserId;
   }
   
   /**
    * Replaces each friend's profile image URL with a Facebook Graph picture URL built from that
    * friend's Facebook user id. A null id becomes the text "null" inside the URL.
    */
   protected void setProfileImageUrls(ArrayList<User> friends) {
      for (User friend : friends) {
         friend.setProfileImageUrl("https://graph.facebook.com/" + friend.getFbUserId() + "/picture?type=normal");
      }
   }
}
