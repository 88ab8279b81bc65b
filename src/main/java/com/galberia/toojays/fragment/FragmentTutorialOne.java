/*
 * Renders one page of a five-page tutorial, chosen by the integer "position" argument that is read
 * when the fragment attaches. Once the view exists, it reads point values and the misc4 JSON from
 * the application's current card. Each page's header and description come from the JSON entry at
 * that position, with built-in strings as the fallback, some of them formatted with the card's
 * values. The header uses a font loaded from the app's assets, and each page has a fixed image.
 */
package com.galberia.toojays.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galberia.app.GalberiaApplication;
import com.galberia.toojays.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentTutorialOne extends Fragment {
    public static final String POSITION = "position";
    int position;
    int rewardValue, fbPoint, visitPoint, redMark;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Arguments must be set before the fragment attaches, since position is read here and
        // every later lookup depends on it.
        position = getArguments().getInt(POSITION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tutorial_1, container, false);
        return view;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These card values fill the fallback descriptions: fbPoint for page 1, and redMark and
        // rewardValue for page 2.
        redMark = GalberiaApplication.getAppliation().getCurrentCard().getRedemptionMark();
        rewardValue = GalberiaApplication.getAppliation().getCurrentCard().getBankedRewardValue();
        fbPoint = GalberiaApplication.getAppliation().getCurrentCard().getFbGiftCount();

        TextView txtHeader = (TextView) view.findViewById(R.id.tut_header_text);
        ImageView imageView = (ImageView) view.findViewById(R.id.tut_image);

        TextView txtDesc = (TextView) view.findViewById(R.id.tut_text);

        // The typeface is loaded from assets each time the view is created and is applied to the
        // header only.
        Typeface type = Typeface.createFromAsset(getActivity().getAssets(), "fonts/dearjoe5casual.ttf");
        txtHeader.setTypeface(type);
        // misc4 must hold JSON with a "tutorial" array indexed by page position. Bad JSON or a
        // missing array throws a JSONException, which is caught below. A missing page, "title"
        // or "description" then gives an empty text, so the page's built-in string is used.
        String misc4= GalberiaApplication.getAppliation().getCurrentCard().getMisc4();
        // jsonArray stays null when parsing fails, and tutorialText treats that as no page, so
        // every text falls back.
        JSONArray jsonArray = null;
        try {
            JSONObject jsonObject = new JSONObject(misc4);
            jsonArray = jsonObject.getJSONArray("tutorial");
        }catch (JSONException e){
            e.printStackTrace();
        }

        // Only positions 0 to 4 are handled; any other value leaves the layout's own texts and
        // image as they are.
        switch (position) {
            case 0: {
                String heading = tutorialText(jsonArray, "title");
                String des = tutorialText(jsonArray, "description");

                txtHeader.setText(TextUtils.isEmpty(heading) ? getString(R.string.welcome) : heading);
                txtDesc.setText(TextUtils.isEmpty(des) ? getString(R.string.tut_txt_1) : des);

                imageView.setImageResource(R.drawable.tut_gfx_1);
                break;
            }
            case 1: {
                String heading = tutorialText(jsonArray, "title");
                String des = tutorialText(jsonArray, "description");
                txtHeader.setText(TextUtils.isEmpty(heading) ? getString(R.string.str_signup) : heading);

                txtDesc.setText(TextUtils.isEmpty(des) ? getString(R.string.tut_txt_2, fbPoint) : des);
                imageView.setImageResource(R.drawable.tut_gfx_2);
                break;
            }
            case 2: {
                String heading = tutorialText(jsonArray, "title");
                String des = tutorialText(jsonArray, "description");

                txtHeader.setText(TextUtils.isEmpty(heading) ? getString(R.string.earn_reward) : heading);
                txtDesc.setText(TextUtils.isEmpty(des)? getString(R.string.tut_txt_3, redMark, rewardValue) : des);
                imageView.setImageResource(R.drawable.tut_gfx_3);
                break;
            }

            case 3: {
                String heading = tutorialText(jsonArray, "title");
                String des = tutorialText(jsonArray, "description");
                txtHeader.setText(TextUtils.isEmpty(heading) ? getString(R.string.redeeming_rewards) : heading);
                txtDesc.setText(TextUtils.isEmpty(des) ? getString(R.string.tut_txt_4) : des);
                imageView.setImageResource(R.drawable.tut_gfx_4);
                break;
            }

            case 4: {
                String heading = tutorialText(jsonArray, "title");
                String des = tutorialText(jsonArray, "description");
                // The fallback header for this page gets a leading space; a JSON title is used as
                // is.
                txtHeader.setText(TextUtils.isEmpty(heading) ? " "+getString(R.string.refer_friends) : heading);
                // The fallback description is formatted with the fixed number 30, not a card
                // value.
                txtDesc.setText(TextUtils.isEmpty(des) ? getString(R.string.tut_txt_5, 30) : des);

                imageView.setImageResource(R.drawable.tut_gfx_5);
                break;
            }

        }
    }

    /**
     * Returns the key's text from the JSON object at this fragment's position, or "" when the
     * array is null or has no object there. optString also gives "" for a missing key. For
     * example, position 3 with a two-entry array yields "", so the page's built-in string is
     * shown.
     */
    private String tutorialText(JSONArray jsonArray, String key) {
        JSONObject page = jsonArray == null ? null : jsonArray.optJSONObject(position);
        return page == null ? "" : page.optString(key);
    }


}
