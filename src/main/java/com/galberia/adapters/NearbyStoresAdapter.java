/*
 * Binds a list of business locations to rows that show each store's name and its distance in
 * miles, or a searching message while the distance is unknown. Inflated rows are reused: each one
 * carries a holder in its tag, so its text views are looked up only once. Count and item lookups
 * catch errors and return 0 or null instead of throwing.
 */
package com.galberia.adapters;

import com.galberia.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galberia.app.GalberiaApplication;
import com.galberia.models.BusinessLocation;

import java.util.ArrayList;

/**
 * Adapter for the list of nearby stores with their distances
 * 
 */
public class NearbyStoresAdapter extends BaseAdapter {

	protected LayoutInflater mInflater;
	protected ArrayList<BusinessLocation> arrStoreLocations;
	private Context context;

	/**
	 * The list is kept by reference, not copied, so changes the caller makes to it show up when
	 * the view next asks for rows.
	 */
	public NearbyStoresAdapter(ArrayList<BusinessLocation> arrStoreLocations, Context context) {

		this.arrStoreLocations = arrStoreLocations;
		this.mInflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {

		try {
			// A null list throws here and is reported as zero rows.
			return arrStoreLocations.size();
		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease())
				e.printStackTrace();
		}
		return 0;
	}

	@Override
	public BusinessLocation getItem(int index) {

		try {
			// An index outside the list, or a null list, gives null instead of an exception.
			return arrStoreLocations.get(index);
		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease())
				e.printStackTrace();
		}
		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		try {
			NearbyStoreViewHolder viewHolder = null;
			// A recycled row already holds its holder in the tag, set there by the holder's
			// constructor.
			if (convertView != null) {
				viewHolder = (NearbyStoreViewHolder) convertView.getTag();
			} else {
				convertView = mInflater.inflate(R.layout.near_by_list_item, null);

				viewHolder = new NearbyStoreViewHolder(convertView);

			}
			viewHolder.nameView.setText(getItem(position).getName());
			// A null or empty distance means the location is not known yet, so the searching text
			// is shown. Otherwise "2.4" becomes "2.4 " followed by the miles string.
			if (getItem(position).getDistance() != null && getItem(position).getDistance().length() > 0)
				viewHolder.distanceView.setText(getItem(position).getDistance() + " " + context.getString(R.string.miles));
			else
				viewHolder.distanceView.setText(context.getString(R.string.str_searching_location));
		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease())
				e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Keeps a row's two text views so they are found once for each inflated row.
	 */
	protected class NearbyStoreViewHolder {

		private TextView nameView;
		private TextView distanceView;

		public NearbyStoreViewHolder(View view) {

			nameView = (TextView) view.findViewById(R.id.tvStoreName);
			distanceView = (TextView) view.findViewById(R.id.tvDistance);
			view.setTag(this);
		}
	}
}
