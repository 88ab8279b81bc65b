package com.galberia.adapters;

import com.galberia.R;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galberia.app.GalberiaApplication;
import com.galberia.models.BusinessLocation;

import java.util.ArrayList;

/**
 * The favorite stores list adapter
 * 
 * The purpose of this class is to display all available
 * stores inside the favourite store selection view.
 * This class also handles to display the favourite and 
 * non favourite stores individually.
 * 
 */
public class FavoriteStoreListAdapter extends StoreListAdapter{

	/**
	 * The initialization constructor
	 * 
	 * @param storeLocations			the business locations with distance data
	 * @param userSelectedStores		the favourite store locations for the current user
	 * @param context					the current context
	 */
	public FavoriteStoreListAdapter(ArrayList<BusinessLocation> storeLocations, ArrayList<BusinessLocation> userSelectedStores, Context context){
		super(storeLocations, userSelectedStores, context);
		
	    // The rows show a copy of the full store list given to the parent, so later changes to
	    // the caller's list do not reach the rows.
	    mPublishArrStoreLocations = new ArrayList<BusinessLocation>(storeLocations);
	}
	
	
	/**
	 * Custom initializations dependent on child views.
	 * 
	 * @param userSelectedStores	the favourite business locations for the current user
	 */
	@Override
	protected void perfromOtherInitializations(ArrayList<BusinessLocation> userSelectedStores){
		// DO NOTHING
	}

	/**
	 * The main adapter function to construct the list xml
	 * view
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A failure while binding is only printed outside release builds, and the row is returned
		// in whatever state it reached.
		try {
			ViewHolder viewHolder = null;
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = mInflater.inflate(R.layout.record_fav_storelist, null);
				viewHolder = new ViewHolder(convertView);

			}
			// The checkbox is reset from the model on every bind because recycled rows keep the
			// state of the store they showed before.
			viewHolder.favouriteBox.setChecked(mPublishArrStoreLocations.get(position).isSelected()); 
			viewHolder.nameView.setText(mPublishArrStoreLocations.get(position).getName());
			viewHolder.addressView.setText(mPublishArrStoreLocations.get(position).getAddress());
			viewHolder.distanceView.setText(mPublishArrStoreLocations.get(position).getDistance());
			
		} catch (Exception e) {
			if (!GalberiaApplication.getAppliation().isRelease())
				e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * The view holder for each stores list item row
	 */
	protected class ViewHolder {

		private TextView nameView;
		private TextView addressView;
		private TextView distanceView;
		private CheckBox favouriteBox;

		public ViewHolder(View row) {

			nameView = (TextView) row.findViewById(R.id.tvStoreName);
			distanceView = (TextView) row.findViewById(R.id.tvDistance);
			addressView = (TextView) row.findViewById(R.id.tvAddressOfBusiness);
			favouriteBox = (CheckBox) row.findViewById(R.id.favourite);
			favouriteBox.setChecked(false);
			row.setTag(this);
		}
	} 
}
