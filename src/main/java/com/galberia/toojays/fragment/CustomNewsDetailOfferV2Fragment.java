/*
 * Shows the detail page for one UserReward on top of OfferDetailFragment, using its own layout.
 * newInstance packs the reward into the arguments. onCreateView inflates the layout, reads the
 * reward back and binds the views through setupView. It then fills in the image, title and
 * description, followed by the expiry text and its color. A donate button, shown only for rewards
 * with properties, opens CustomDonateActivity for the reward's id, while the redeem button uses
 * the fragment itself as its click listener.
 */
package com.galberia.toojays.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galberia.auth.DateHelper;
import com.galberia.fragments.OfferDetailFragment;
import com.galberia.models.UserReward;
import com.galberia.toojays.CustomDonateActivity;
import com.galberia.toojays.R;
import com.galberia.toojays.utilities.Utils;

public class CustomNewsDetailOfferV2Fragment extends OfferDetailFragment {

    protected View btnDonate;

    /**
     * The reward travels in the arguments under "userReward_key", the same key onCreateView reads,
     * so the two must stay in step; arguments are kept when the system re-creates the fragment.
     */
    public static OfferDetailFragment newInstance(UserReward userReward) {
        CustomNewsDetailOfferV2Fragment fragment = new CustomNewsDetailOfferV2Fragment();
        Bundle args = new Bundle();
        args.putSerializable("userReward_key", userReward);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        
        // The view is inflated before setupView because every lookup there goes through this view.
        view = inflater.inflate(R.layout.fragment_news_offers_v2_detail, container, false);
        context = getActivity();

        dateUtility = new DateHelper(context);
        userReward = (UserReward)getArguments().getSerializable("userReward_key");

        imageLoader = ImageLoader.getInstance();
        setImageLoaderOptions();
        // setupView binds the views that setOfferImage and the following lines write into, so it
        // has to come first.
        setupView();
        setOfferImage();

        txtOffersTitle.setText(userReward.getName());
        txtOffersDesc.setText(userReward.getDescription());
        // The donate button shows only when the properties string is non-null, not the text "null"
        // in any letter case, and not empty; for example "" or "NULL" hides it.
        if (userReward.getRewardProperties() != null && !userReward.getRewardProperties().equalsIgnoreCase("null") && !userReward.getRewardProperties().isEmpty()) {
            if (!userReward.getRewardProperties().isEmpty())
                this.btnDonate.setVisibility(View.VISIBLE);
            else
                this.btnDonate.setVisibility(View.GONE);
        } else {
            this.btnDonate.setVisibility(View.GONE);
        }

        performOfferExpireCalculation();

        // strDate and resId are passed only after performOfferExpireCalculation has run.
        setDateTimeTextColor(strDate, resId);

        // The fragment is the redeem button's listener, so clicks go to the onClick it inherits.
        buttonRedeem.setOnClickListener(this);

        return view;
    }

    @Override
    protected void setupView() {
        // The lookups below run after the parent's setupView, so the references this layout binds
        // are the ones kept.
        super.setupView();

        buttonRedeem = view.findViewById(R.id.fragment_newsdetailv2_btnRedeem);
        offersImage = (ImageView)view.findViewById(R.id.fragment_newsdetailv2_pic);
        txtOffersTitle = (TextView)view.findViewById(R.id.fragment_newsdetailv2_title);
        txtOffersDesc = (TextView)view.findViewById(R.id.fragment_newsdetailv2_desc);
        txtOffersDateTime = (TextView)view.findViewById(R.id.fragment_newsdetailv2_date);
        this.btnDonate = view.findViewById(R.id.fragment_newsdetailv2_btnDonate);

        btnDonate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(), CustomDonateActivity.class).putExtra("id", userReward.getId()));
            }
        });
    }

    @Override
    protected void setDateTimeTextColor(String value, int resId) {
        // The same color resource is applied to both the date text and the title.
        txtOffersDateTime.setText(value);
        txtOffersDateTime.setTextColor(Utils.getColor(context, resId));
        txtOffersTitle.setTextColor(Utils.getColor(context, resId));
    }
}
