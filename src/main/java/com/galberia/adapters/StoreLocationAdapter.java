/*
 * Lists business locations with name, formatted address, distance and tag-driven badges, and
 * filters them by a typed query. Two lists are kept: locations is the full set, and
 * filteredLocations is what the rows actually show. The constructor starts filteredLocations as a
 * copy of every location. The filter always searches the full list, and its publish step swaps
 * filteredLocations and tells the view to redraw. setFilteredLocations lets a caller replace the
 * shown list directly.
 */
package com.galberia.adapters;

import com.galberia.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galberia.app.GalberiaApplication;
import com.galberia.models.BusinessLocation;

import java.util.ArrayList;

/**
 * The store locations list adapter
 * 
 * The purpose of this class is to show all available store locations with a
 * filter option
 * 
 */
public class StoreLocationAdapter extends BaseAdapter implements Filterable {

	// The instances
	protected ArrayList<BusinessLocation> locations;
	/**
	 * The list the rows display; getCount, getLocation and getView all read this one, not
	 * locations.
	 */
	private ArrayList<BusinessLocation> filteredLocations;

	private LayoutInflater inflater;
	/**
	 * Created on the first getFilter call and then reused, so one filter serves every search.
	 */
	private StoreLocationFilter filter;
	private Context context;

	/**
	 * @param filteredLocations
	 *            the filtered locations to set, ignored when null or empty
	 */
	public void setFilteredLocations(ArrayList<BusinessLocation> filteredLocations) {

		// Null or empty input is ignored, so this setter can never clear the shown list. An empty
		// result can only come from the filter.
		if (filteredLocations != null && filteredLocations.size() > 0)
			this.filteredLocations = filteredLocations;
	}

	/**
	 * Returns the live list itself, not a copy.
	 */
	public ArrayList<BusinessLocation> getFilteredLocations() {
		return filteredLocations;
	}

	/**
	 * The initialization constructor
	 * 
	 * @param context
	 *            The context
	 * @param locations
	 *            The business locations
	 */
	public StoreLocationAdapter(Context context, ArrayList<BusinessLocation> locations) {

		this.locations = locations;
		// A separate copy, so replacing or changing the shown list leaves the full list as it was.
		this.filteredLocations = new ArrayList<BusinessLocation>(this.locations);
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {

		return filteredLocations != null ? filteredLocations.size() : 0;
	}

	@Override
	public Object getItem(int index) {

		return getLocation(index);
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	/**
	 * @return the filtered location at the given index
	 */
	public BusinessLocation getLocation(int index) {

		// The index points into the filtered list, so after a search position 0 is the first
		// match, not the first location.
		return filteredLocations.get(index);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		StoreLocationViewHolder viewHolder = null;
		if (convertView != null) {
			viewHolder = (StoreLocationViewHolder) convertView.getTag();
		} else {

			// Create a new row and its holder
			convertView = inflater.inflate(R.layout.view_fragment_tab_store_list_item, parent, false);
			viewHolder = new StoreLocationViewHolder(convertView);
		}

		// A trailing space is appended after the name.
		viewHolder.nameView.setText(getLocation(position).getName() + " ");
		viewHolder.addressView.setText(formatAddress(position, true));

		// A null distance shows as "0" plus the miles string. An empty string is not caught here,
		// so it shows the unit alone.
		if (getLocation(position).getDistance() != null)
			viewHolder.distanceView.setText(getLocation(position).getDistance() + this.context.getString(R.string.miles));
		else
			viewHolder.distanceView.setText("0" + context.getString(R.string.miles));

		
		// The wifi badge is hidden first so that a recycled row from a wifi store does not keep
		// showing it. The tag match is case-sensitive. If getStoreTags throws, the catch below
		// leaves the badge hidden.
		try {
			viewHolder.wifiLayout.setVisibility(View.INVISIBLE);
			if(getLocation(position).getStoreTags().contains("Wifi")){
				viewHolder.wifiLayout.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease())
				e.printStackTrace();
		}
		// The brand badges match against lower-cased tags, so the case of the tag does not matter.
		// Layouts without these image views give null from findViewById, and those rows are
		// skipped.
		try {
			if(viewHolder.brand1View!=null){
				if(getLocation(position).getStoreTags().toLowerCase().contains("cinnabon"))
					viewHolder.brand1View.setVisibility(View.VISIBLE);
				else
					viewHolder.brand1View.setVisibility(View.GONE);
			}
			if(viewHolder.brand2View!=null){
				if(getLocation(position).getStoreTags().toLowerCase().contains("coca cola"))
					viewHolder.brand2View.setVisibility(View.VISIBLE);
				else
					viewHolder.brand2View.setVisibility(View.GONE);
			}
			
		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease())
				e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * The flag picks which list the position indexes into. The filter passes false because it
	 * walks the full list by index.
	 */
	protected String formatAddress(int position, boolean areFilteredLocations) {

		BusinessLocation location = areFilteredLocations ? getLocation(position) : locations.get(position);
		String address = "";
		// When location_extra is true, each part that is not empty is trimmed and joined with ",
		// ". For example, an empty address with city "Austin" and state "TX" gives ", Austin, TX",
		// and the leading ", " is then cut to leave "Austin, TX".
		if (context.getResources().getBoolean(R.bool.location_extra)) {
			address += location.getAddress() != null && location.getAddress().length() > 0 ? location.getAddress().trim() : "";
			address += location.getCityName() != null && location.getCityName().length() > 0 ? ", " + location.getCityName().trim() : "";
			address += location.getState() != null && location.getState().length() > 0 ? ", " + location.getState().trim() : "";
			address += location.getCountry() != null && location.getCountry().length() > 0 ? ", " + location.getCountry().trim() : "";
			address += location.getPostalCode() != null && location.getPostalCode().length() > 0 ? ", " + location.getPostalCode().trim() : "";
			if (address.startsWith(", "))
				address = address.substring(2);
		} else
			address += location.getAddress() != null ? location.getAddress() : "";
		return address.trim();
	}

	/**
	 * The holder for a location list item views
	 * 
	 */
	protected static class StoreLocationViewHolder {

		ImageView brand1View = null;
		ImageView brand2View = null;
		TextView nameView;
		TextView addressView;
		TextView distanceView;
		LinearLayout wifiLayout;
		public StoreLocationViewHolder(View view) {

			nameView = (TextView) view.findViewById(R.id.view_text_item_location_name);
			addressView = (TextView) view.findViewById(R.id.view_text_item_location_address);
			distanceView = (TextView) view.findViewById(R.id.view_text_item_location_distance);
			brand1View = (ImageView) view.findViewById(R.id.view_text_item_business_brand1);
			brand2View = (ImageView) view.findViewById(R.id.view_text_item_business_brand2);
			
			// If the view found for the wifi id is not a LinearLayout, the cast fails and is
			// caught, and wifiLayout stays null.
			try {
				wifiLayout =(LinearLayout) view.findViewById(R.id.storeListWifi);
			} catch (Exception e) {
				if (!GalberiaApplication.getAppliation().isRelease())
					e.printStackTrace();
			}
			view.setTag(this);
		}
	}

	/**
	 * The store locations filter
	 * 
	 */
	private class StoreLocationFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			FilterResults filterResults = new FilterResults();

			// An empty query gives back a fresh copy of all locations, so the shown list never
			// shares the full list's storage.
			if (constraint == null || constraint.length() == 0) {
				ArrayList<BusinessLocation> allLocations = new ArrayList<BusinessLocation>(locations);
				filterResults.values = allLocations;
				filterResults.count = allLocations.size();
			} else {
				ArrayList<BusinessLocation> filterlist = new ArrayList<BusinessLocation>();

				// Keep the locations whose name or address contains
				// <code>constraint</code>
				for (int i = 0; i < locations.size(); i++) {

					// Matching is a case-insensitive substring test on the name or on the full
					// formatted address. For example, the query "main" matches a store at "12 Main
					// St".
					if (locations.get(i).getName().toLowerCase().contains(constraint.toString().toLowerCase()) 
							|| formatAddress(i, false).toLowerCase().contains(constraint.toString().toLowerCase()))
						filterlist.add(locations.get(i));
				}
				filterResults.values = filterlist;
				filterResults.count = filterlist.size();
			}
			return filterResults;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {

			// Save the <code>FilterResults</code> in the member
			filteredLocations = (ArrayList<BusinessLocation>) results.values;
			// Rows are redrawn from the list that was just swapped in.
			notifyDataSetChanged();
		}
	}

	@Override
	public Filter getFilter() {
		// Creates the filter on the first call; later calls return the same instance.
		if (filter == null)
			filter = new StoreLocationFilter();
		return filter;
	}
}
