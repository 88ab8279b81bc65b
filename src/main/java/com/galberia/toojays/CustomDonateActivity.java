/*
 * Lists donation causes fetched from the server and, when one is tapped, posts a donation of the
 * item named by the intent's "id" extra to that cause. fetchOffers sends a DonateRequest, and the
 * reply passes through removeExpiredOffer, which sets each entry's thumbnail. renderOfferListData
 * then stores the list and binds the adapter. An empty list, or a successful donation, shows a
 * non-cancelable dialog whose OK returns to CustomNewsActivity with FLAG_ACTIVITY_CLEAR_TOP. A
 * progress dialog covers both requests.
 */
package com.galberia.toojays;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.BaseActivity;
import com.galberia.app.GalberiaApplication;
import com.galberia.app.RequestQueueHolder;
import com.galberia.auth.AppHelper;
import com.galberia.auth.DateHelper;
import com.galberia.request.UserUpdateRequest;
import com.galberia.toojays.adapters.CustomAdapterDonateRedeem;
import com.galberia.toojays.modal.ModelDonate;
import com.galberia.toojays.requests.DonateRequest;
import com.galberia.toojays.requests.DonateRequestPost;
import com.galberia.toojays.utilities.OnRecyclerItemClickListener;
import com.galberia.toojays.utilities.RecyclerTouchListener;
import com.galberia.util.DialogHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CustomDonateActivity extends BaseActivity {
    private RecyclerView listViewOffers;
    private Context mContext;
    /**
     * Id of the tapped cause, set just before doDonate reads it.
     */
    int donate_id;
    protected ArrayList<ModelDonate> offerList;
    private static final String PARAM_CLIENT_ID = "client";
    private static final String PARAM_X_PCH_HEADER = "x-pch-digest";
    private static final String PARAM_X_PCH_HASH = "x-pch-hash";
    private static final String PARAM_HASH = "hash";
    protected static final String PARAM_Authorization = "Authorization";

    /**
     * Item to donate, taken from the "id" extra; stays 0 when the extra is absent.
     */
    int id;

    @Override
    protected View addBottomBar() {

        return null;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_donate);
        mContext=this;
        if (getIntent() != null && getIntent().hasExtra("id")) {
            id = getIntent().getIntExtra("id",0);
        }
        listViewOffers = (RecyclerView) findViewById(R.id.recycler_donate);
        listViewOffers.setFocusable(false);
        // Nested scrolling is turned off on every API level, directly from Lollipop on and through
        // ViewCompat below it.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            listViewOffers.setNestedScrollingEnabled(false);
        } else {
            ViewCompat.setNestedScrollingEnabled(listViewOffers, false);
        }

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        listViewOffers.setLayoutManager(mLayoutManager);





        listViewOffers.addOnItemTouchListener(new RecyclerTouchListener(this, listViewOffers, new OnRecyclerItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Positions index offerList, the same list given to the adapter, which is filled
                // only once the fetch succeeds.
                donate_id = offerList.get(position).getId();
                doDonate();
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }) {
        });
        fetchOffers();
    }


     protected void fetchOffers(){

         showProgressDialog("", "Loading..", false);

         RequestQueueHolder.getRequestQueue().add(new DonateRequest(mContext, new Response.Listener<ArrayList<ModelDonate>>() {

             @Override
             public void onResponse(ArrayList<ModelDonate> response) {
                 dismissProgressDialog();
                 onOffersReceived(response);
             }
         }, new Response.ErrorListener() {
             @Override
             public void onErrorResponse(VolleyError error) {
                 // On failure only the progress dialog closes; the list stays empty and no message
                 // is shown.
                 dismissProgressDialog();
             }
         },String.valueOf(System.currentTimeMillis())));
     }





    protected void onOffersReceived(ArrayList<ModelDonate> offersList) {
        removeExpiredOffer(offersList);
        renderOfferListData(offersList);
        dismissProgressDialog();
    }









    /**
     * Each entry goes through setThumbnailImage and the list keeps its size; an exception stops
     * the loop, leaving later entries without a thumbnail.
     */
    protected void removeExpiredOffer(ArrayList<ModelDonate> offersList) {
        SimpleDateFormat sdf = new SimpleDateFormat(mContext.getString(R.string.date_offersExpiryTimeFormat));
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                mContext.getString(R.string.date_offersExpiryTimeFormat));

        String currentTime = dateFormat.format(new Date());
        try {
            Date toDayTime = dateFormat.parse(currentTime);
            DateHelper dateHelper = new DateHelper(mContext);
            for (Iterator<ModelDonate> it = offersList.iterator(); it
                    .hasNext(); ) {
                ModelDonate offer = it.next();


                setThumbnailImage(offer);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Set the thumbnail url to the offer's image url
     *
     * @param offer offer to update
     */
    protected void setThumbnailImage(ModelDonate offer) {
        offer.setThumbnail(offer.getImage());
    }

    protected void renderOfferListData(ArrayList<ModelDonate> offersList) {
        this.offerList=offersList;
        getAdapterNewsOffersV2List();
    }

    public void getAdapterNewsOffersV2List()
    {
        // A non-empty list replaces the empty-state placeholder; an empty one hides the list and
        // offers only the OK exit back to news.
        if (offerList.size()>0)
        {
            findViewById(R.id.NoNewsOfferInfo).setVisibility(View.GONE);
            listViewOffers.setVisibility(View.VISIBLE);
        }
        else if (offerList.size()<1)
        {
            listViewOffers.setVisibility(View.GONE);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("There is no reward to donate.")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            Intent intent = new Intent(CustomDonateActivity.this, CustomNewsActivity.class);

                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    });
            final AlertDialog alert = builder.create();
            alert.show();
        }

        // Repeats the visibility choice, so the list is visible exactly when it has entries; the
        // adapter is bound even for an empty list.
        if (offerList.size() == 0) {
            listViewOffers.setVisibility(View.GONE);
        } else {
            listViewOffers.setVisibility(View.VISIBLE);
        }
        CustomAdapterDonateRedeem adapter = new CustomAdapterDonateRedeem(this,offerList);
        listViewOffers.setAdapter(adapter);
        dismissProgressDialog();
    }

    public void doDonate(){
      // The request body names the cause, the item and the fixed donation type "reward".
      Map<String, String> params = new HashMap<String, String>();
      params.put("social_cause_id", String.valueOf(donate_id).trim());
      params.put("item_to_donate", String.valueOf(id).trim());
      params.put("donation_type", "reward");
        showProgressDialog("", "Loading....", true);
        Response.Listener<String> responseListener = new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Strips brackets and double quotes so a JSON array reply such as
                        // ["Thanks"] is shown as Thanks.
                        String message = response.replaceAll("\\[","").replaceAll("\\]","").replaceAll("\"","");

                        dismissProgressDialog();

                        AlertDialog.Builder builder = new AlertDialog.Builder(CustomDonateActivity.this);
                        builder.setMessage(message)
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {
                                        Intent intent = new Intent(CustomDonateActivity.this, CustomNewsActivity.class);

                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                        final AlertDialog alert = builder.create();
                        alert.show();
                    }
                };
        Response.ErrorListener  errorListener =     new Response.ErrorListener () {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissProgressDialog();
                        new DialogHelper(CustomDonateActivity.this).showMessageDialog(
                                "The donation could not be completed. Please try again.",
                                getString(R.string.str_alert));
                    }
                };
        // The prompt callback may arrive off the UI thread, so the notification dialog is posted
        // through runOnUiThread.
        DonateRequestPost requestNews = new DonateRequestPost(this,
                params,  responseListener, errorListener,String.valueOf(System.currentTimeMillis()),new UserUpdateRequest.NotificationPromptListener() {
            @Override
            public void promptNotificationOff() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showNotificationOffDialog();
                    }
                });
            }
        });
        RequestQueueHolder.getRequestQueue().add(requestNews);
    }

    protected void showNotificationOffDialog() {
        DialogHelper dialogHelper = new DialogHelper(this);
        dialogHelper.showMessageDialog(
                getString(R.string.enable_settings_pn),
                getString(R.string.str_alert));
    }

    /**
     * Adds the client id and the given hash as query parameters to the path through
     * AppHelper.appendQueryParams, logs the path and returns the result; it uses no instance
     * state.
     */
    public static String getDetailedUrl(String path, String hash) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(PARAM_CLIENT_ID, GalberiaApplication
                .getAppliation().getHMacClientId()));

        params.add(new BasicNameValuePair(PARAM_HASH, hash));

        Log.e("baseApiUrl", path);
        String apiUrl = AppHelper.appendQueryParams(path, params);
        return apiUrl;
    }


}
