/*
 * Shows a RecyclerView list of ModelDonate rows, each with a title and an optional description,
 * inflated from item_donate_view. The list is held by reference and read on every bind, so the
 * item count and the bound rows both come from the list given to the constructor.
 */
package com.galberia.toojays.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galberia.toojays.R;
import com.galberia.toojays.modal.ModelDonate;

import java.util.ArrayList;
import java.util.List;

public class CustomAdapterDonateRedeem extends RecyclerView.Adapter<CustomAdapterDonateRedeem.MyViewHolder> {

    List<ModelDonate> rowItems;
    Context context;
    List<String> array_cellno = new ArrayList<String>();
    SharedPreferences prefs;

    /**
     * The list is stored as passed, not copied, so changes the caller makes to it appear once the
     * adapter is notified.
     */
    public CustomAdapterDonateRedeem(Context context, List<ModelDonate> items) {
        this.context = context;
        this.rowItems = items;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent,
                                           int viewType) {
        // Create a new view.
        View v = LayoutInflater.from(context).inflate(R.layout.item_donate_view, parent, false);

        return new MyViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        holder.txtTitle.setText(rowItems.get(position).getName());

        // TextUtils.isEmpty is true for both null and zero-length text, so a row with no
        // description hides the field instead of leaving blank space.
        if (!TextUtils.isEmpty(rowItems.get(position).getDescription()) && !rowItems.get(position).getDescription().equals("")) {
            holder.txtDesc.setVisibility(View.VISIBLE);
            holder.txtDesc.setText(rowItems.get(position).getDescription());
        } else {
            // Visibility is set in both branches because holders are reused. Without this GONE, a
            // description shown for an earlier row would stay visible under a later one.
            holder.txtDesc.setVisibility(View.GONE);
        }
    }

    // get number of itemsData in list
    @Override
    public int getItemCount() {
        return rowItems.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView txtTitle, txtDesc;
        ImageView imgDisplay;

        public MyViewHolder(View view) {
            super(view);


            txtTitle = (TextView) view.findViewById(R.id.item_notification_offer_title);
            txtDesc = (TextView) view.findViewById(R.id.item_desc);
            imgDisplay = (ImageView) view.findViewById(R.id.item_image);

        }
    }
}
