/*
 * Lists business locations for choosing a favourite store. The row whose location id equals the id
 * from the IFavoriteLocationListAdapter callback is ticked. Rows come from the shown list
 * mPublishArrStoreLocations, while filtering searches the full arrStoreLocations by name or
 * assembled address and then swaps in the shown list. After each filter pass, the hosting
 * FavLocationActivity is told whether the result is empty, and the list is redrawn.
 */
package com.galberia.toojays.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.TextView;

import com.galberia.adapters.FavoriteStoreListAdapter;
import com.galberia.models.BusinessLocation;
import com.galberia.toojays.FavLocationActivity;
import com.galberia.toojays.R;

import java.util.ArrayList;

public class CustomAdaptorStoreSelectionWithCheck extends FavoriteStoreListAdapter {

    private ArrayList mSearchedStoreLocations;
    FavLocationActivity favLocationActivity;
    protected StoreListFilter mStoreListFilter;
    private IFavoriteLocationListAdapter iFavoriteLocationListAdapter;

    public CustomAdaptorStoreSelectionWithCheck(ArrayList<BusinessLocation> mStoreLocation, ArrayList<BusinessLocation> publishArrStoreLocations, Context context, IFavoriteLocationListAdapter iFavoriteLocationListAdapter) {
        super(mStoreLocation, publishArrStoreLocations, context);

        // The context must be a FavLocationActivity, or this cast throws. The activity is later
        // told whether the filtered list is empty.
        favLocationActivity = (FavLocationActivity) context;
        this.iFavoriteLocationListAdapter = iFavoriteLocationListAdapter;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            ViewHolder viewHolder = null;
            // Recycled rows carry their holder in the tag, so view lookups run once per inflated
            // row.
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();

            } else {
                convertView = mInflater.inflate(R.layout.record_fav_storelist, null);
                viewHolder = new ViewHolder(convertView);
            }

            // The box is explicitly unchecked on a mismatch, so a recycled row does not keep a
            // tick from the location it showed before.
            if (this.iFavoriteLocationListAdapter.getFavoriteLocationId() == mPublishArrStoreLocations.get(position).getLocationId()) {
                viewHolder.favourite.setChecked(true);
            } else {
                viewHolder.favourite.setChecked(false);
            }
            viewHolder.storeName.setText(mPublishArrStoreLocations.get(position).getName());
            viewHolder.address.setText(getLocationAddress(position, false));
            // A null or empty distance is shown as 0 with the miles suffix.
            if (mPublishArrStoreLocations.get(position).getDistance() != null && mPublishArrStoreLocations.get(position).getDistance().length() > 0) {
                viewHolder.distance.setText(mPublishArrStoreLocations.get(position).getDistance() + mContext.getString(R.string.miles));
            } else {
                viewHolder.distance.setText("0" + mContext.getString(R.string.miles));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return convertView;
    }

    @Override
    public Filter getFilter() {
        // A single filter is created on first use and reused afterwards.
        if (mStoreListFilter == null) {
            mStoreListFilter = new StoreListFilter();
        }
        return mStoreListFilter;
    }

    private class StoreListFilter extends Filter {
        /**
         * Runs on a background thread. A non-empty query keeps locations whose lower-cased name or
         * full address contains the lower-cased query. A null or empty query copies the whole
         * list.
         */
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            mSearchedStoreLocations = new ArrayList();
            if (constraint != null && constraint.length() > 0) {
                for (int i = 0; i < arrStoreLocations.size(); i++) {
                    if (arrStoreLocations.get(i).getName().toLowerCase().contains(constraint.toString().toLowerCase())
                            || getLocationAddress(i, true).toLowerCase().contains(constraint.toString().toLowerCase())) {
                        mSearchedStoreLocations.add((BusinessLocation) arrStoreLocations.get(i));
                    }
                }
            } else {
                mSearchedStoreLocations = new ArrayList(arrStoreLocations);
            }
            results.values = mSearchedStoreLocations;
            results.count = mSearchedStoreLocations.size();
            return results;
        }

        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // On the UI thread, the shown list is replaced by the results, and the optional
            // listener receives the same list.
            mPublishArrStoreLocations = (ArrayList) filterResults.values;

            if (publishFilterResults != null) {
                publishFilterResults.onPublishResults(mPublishArrStoreLocations);
            }

            // updateView(true) is passed when nothing matched, false otherwise.
            if (CustomAdaptorStoreSelectionWithCheck.this.mPublishArrStoreLocations.size() > 0) {
                favLocationActivity.updateView(false);
            } else {
                favLocationActivity.updateView(true);
            }

            notifyDataSetChanged();

        }
    }

    protected class ViewHolder {
        private TextView storeName;
        private TextView distance;
        private TextView address;
        private CheckBox favourite;

        public ViewHolder(View view) {
            this.storeName = (TextView) view.findViewById(R.id.tvStoreName);
            this.distance = (TextView) view.findViewById(R.id.tvDistance);
            this.address = (TextView) view.findViewById(R.id.tvAddressOfBusiness);
            this.favourite = (CheckBox) view.findViewById(R.id.favourite);
            this.favourite.setChecked(false);
            view.setTag(this);
        }
    }

    /**
     * Joins address, city, state and postal code with comma and space, plus a trailing space, e.g.
     * "1 Oak Rd, Springfield, IL, 62701 ". The flag picks the full list (true) or the shown list
     * (false), and i must be a valid index into that list.
     */
    private String getLocationAddress(int i, boolean isSearchedObject) {
        StringBuilder address = new StringBuilder("");
        BusinessLocation businessLocation = isSearchedObject?arrStoreLocations.get(i): mPublishArrStoreLocations.get(i);

        address.append(businessLocation.getAddress()).
                append(", ").
                append(businessLocation.getCityName()).
                append(", ").
                append(businessLocation.getState()).
                append(", ").
                append(businessLocation.getPostalCode()).
                append(" ");
        return address.toString();
    }

    /**
     * Lets the owner supply and change the favourite location id that getView compares against.
     */
    public interface IFavoriteLocationListAdapter {
        public int getFavoriteLocationId();

        public void setFavoriteLocationId(int favoriteLocationId);
    }
}
