/*
 * Builds a reward-redemption panel that lets the user pick one affordable item and confirm
 * spending points on it. The constructor inflates a root layout, shows the point balance and adds
 * one row per item through RedeemItemView; a row is clickable only when the balance covers its max
 * points. Clicking a row records the item's id, points and discount, plus the stored location id,
 * in shared fields. The redeem button runs confirmRedeem, which checks those fields against a
 * minimum and, after a confirmation dialog, passes them to the RedeemListener.
 */
package com.galberia.views;

import com.galberia.R;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galberia.models.RedeemableItem;
import com.galberia.util.DialogHelper;

import java.util.ArrayList;

/**
 * Not a View subclass: callers must add getView() to their own layout for the panel to appear.
 */
public class RedeemRewardsView {
    protected Context context;
    protected LinearLayout rootLayout, itemsLayout;
    protected TextView pointsTextView;
    protected LayoutInflater inflater;

    /**
     * Balance used for the affordability test; set in the constructor and by refresh before rows
     * are rebuilt.
     */
    protected int redeemablePoints = -1;

    /**
     * Max points of the selected item, where 0 means nothing is selected; reset to 0 whenever rows
     * are rebuilt.
     */
    protected int selectedMaxPoints = 0;
    protected String discountAmount = "";
    protected int selectedItemId = 0, locationId;
    protected RedeemSlot[] slots = new RedeemSlot[]{new RedeemSlot(), new RedeemSlot(), new RedeemSlot()};
    /**
     * Item ids of affordable rows; onClick walks this list to highlight the chosen row and restore
     * the others.
     */
    protected ArrayList<Integer> selectableItemIds = new ArrayList<Integer>();
    protected ArrayList<RedeemableItem> items;

    protected RedeemListener redeemListener;
    protected DialogHelper dialog;

    public RedeemRewardsView(Context context, int redeemablePoints, ArrayList<RedeemableItem> items) {
        this.selectedMaxPoints = 0;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        dialog = new DialogHelper(this.context);

        rootLayout = new LinearLayout(this.context);
        rootLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        inflater.inflate(R.layout.view_reward, rootLayout, true);

        pointsTextView = (TextView) rootLayout.findViewById(R.id.Redeem_tv_reddemable);
        Button redeemButton = (Button) rootLayout.findViewById(R.id.Redeem_btn_popUp);
        redeemButton.setOnClickListener(clickListener);
        Log.e("redeemablePoint ", redeemablePoints + "");
        pointsTextView.setText("Redeemable points: " + redeemablePoints);

        itemsLayout = (LinearLayout) rootLayout.findViewById(R.id.Redeem_ll_ParentRewardItems);

        this.redeemablePoints = redeemablePoints;
        this.items = items;
        addItemViews(this.items);
    }

    /**
     * Rebuilds every row against a new balance. Because addItemViews resets the selected max
     * points to 0, a previous selection fails confirmRedeem's limit check, when that limit is
     * above 0, until a row is clicked again.
     */
    public void refresh(int redeemablePoints) {
        pointsTextView.setText("Redeemable points: " + redeemablePoints);
        this.redeemablePoints = redeemablePoints;
        itemsLayout.removeAllViews();
        slots[0].points = 0;
        slots[1].points = 0;
        slots[2].points = 0;
        addItemViews(this.items);
    }

    protected void addItemViews(ArrayList<RedeemableItem> items) {
        selectedMaxPoints = 0;
        for (int i = 0; i < items.size(); i++) {
            RedeemItemView itemView = new RedeemItemView(items.get(i));
            itemsLayout.addView(itemView.createView());
        }
    }

    public View getView() {
        return rootLayout;
    }

    public void setRedeemListener(RedeemListener listener) {
        redeemListener = listener;
    }

    protected void confirmRedeem() {
        // The points are fixed when the check runs, while the item id, discount and location id
        // are read when OK is pressed.
        final int maxPoints = selectedMaxPoints;

        // REDEEM_LIMIT is a string resource parsed as an int, so a non-numeric value throws
        // NumberFormatException. With no row selected maxPoints is 0, which fails any positive
        // limit and shows a toast. A missing listener ends the method with no message.
        if (maxPoints < Integer.parseInt(context.getString(R.string.REDEEM_LIMIT))) {
            Toast.makeText(context, context.getString(R.string.reddem_selection_msg), Toast.LENGTH_SHORT).show();
            return;
        } else if (redeemListener == null) {
            return;
        }

        dialog.showConfirmDialog(
                "Message",
                context.getString(R.string.reddem_confirmation_msg),
                true,
                new DialogHelper.ConfirmListener() {
                    @Override
                    public void onOkListner(String message) {
                        redeemListener.onRedeem(maxPoints, selectedItemId, discountAmount, locationId);
                    }

                    @Override
                    public void onCancelListner() {

                    }
                });
    }

    public class RedeemItemView implements View.OnClickListener {
        int position = -1, itemId = -1, maxPoints = -1;
        RedeemableItem item;
        View itemView;

        protected RedeemItemView(RedeemableItem item) {
            this.item = item;
            // Both values are strings parsed here, so a non-numeric id or max points throws
            // NumberFormatException and the row is not built.
            maxPoints = Integer.valueOf(item.getMaxPoints());
            itemId = Integer.valueOf(item.getId());

        }

        protected View createView() {
            // Inflating with rootLayout as parent without attaching gives the row layout params;
            // addItemViews then adds it to itemsLayout.
            itemView = inflater.inflate(R.layout.view_redeem_item, rootLayout, false);
            // The item id becomes the view id and the item becomes the tag, so onClick can find
            // rows with findViewById and read their items back.
            itemView.setId(itemId);
            itemView.setTag(item);

            CustomImageView itemImgView = (CustomImageView) itemView.findViewById(R.id.CustomImageView_redeemItemImg);
            itemImgView.loadImage(item.getImage());

            TextView tv = (TextView) itemView.findViewById(R.id.redeemItemName_tv);
            tv.setText(item.getName());

            tv = (TextView) itemView.findViewById(R.id.redeemItemDescription_tv);
            tv.setText(item.getDescription());

            tv = (TextView) itemView.findViewById(R.id.redeemItemMaxPoints_tv);
            tv.setText(item.getMaxPoints());

            // Integer division is above 0 only once the balance reaches the max points; for
            // example 250 / 100 = 2 makes the row clickable, while 80 / 100 = 0 greys it out with
            // no listener. A max of 0 is never selectable.
            if (maxPoints != 0 && redeemablePoints / maxPoints > 0) {
                selectableItemIds.add(itemId);
                itemView.setOnClickListener(this);
            } else {
                itemView.setBackgroundColor(context.getResources().getColor(android.R.color.darker_gray));
            }

            return itemView;
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();

            // Every affordable row is visited: the clicked one becomes the selection with a blue
            // background and an active dot, and the rest go back to white with the plain dot.
            for (int someSelectableItemId : selectableItemIds) {
                if (someSelectableItemId == id) {
                    selectedItemId = Integer.parseInt(((RedeemableItem) view.getTag()).getId());
                    selectedMaxPoints = Integer.parseInt(((RedeemableItem) view.getTag()).getMaxPoints());
                    discountAmount = ((RedeemableItem) view.getTag()).getDiscountAmount();
                    // The location id comes from the current_user preferences and is -1 when none
                    // is stored.
                    locationId =   context.getSharedPreferences("current_user", Context.MODE_PRIVATE).getInt(context.getString(R.string.location_id), -1);
                    view.setBackgroundColor(context.getResources().getColor(R.color.blue));
                    ImageView im = (ImageView) view.findViewById(R.id.reedeemDot_iv);
                    im.setImageResource(R.drawable.dot_active);
                } else {
                    View av = (itemsLayout.findViewById(someSelectableItemId));
                    maxPoints = Integer.parseInt(((RedeemableItem) av.getTag()).getMaxPoints());

                    if (maxPoints != 0 && redeemablePoints / maxPoints > 0) {
                        av.setBackgroundColor(context.getResources().getColor(R.color.white));
                    }
                    ImageView im = (ImageView) av.findViewById(R.id.reedeemDot_iv);
                    im.setImageResource(R.drawable.dot);
                }
            }
        }
    }

    public class RedeemSlot {
        /**
         * Zeroed for all three slots by refresh.
         */
        private int points = 0;
    }

    public interface RedeemListener {
        /**
         * Receives the checked max points, the selected item id, its discount string and the
         * stored location id.
         */
        void onRedeem(int maxPoint, int itemId, String discountAmount, int locationId);
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            confirmRedeem();
        }
    };
}
