/*
 * Lists the store locations that the host activity's map fragment already holds, and opens a
 * detail screen when one is tapped. It relies on the host being StoreLocatorActivity, which it
 * casts to repeatedly, and on the map fragment being available when the view is created. The
 * adapter is null if there were no locations at creation. In that case filterLocations and
 * refreshList do nothing, and reloadLocations rebuilds the adapter from the map fragment, sorted
 * by distance. At creation, any text already in the host's search box is applied as a filter; a
 * filter with no matches falls back to reloadLocations.
 */
package com.galberia.fragments;

import com.galberia.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.ListView;

import com.galberia.StoreLocatorActivity;
import com.galberia.adapters.StoreLocationAdapter;
import com.galberia.models.BusinessLocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class StoreListFragment extends Fragment {

	protected View rootView;
	protected ListView listView;

	protected StoreMapFragment mapFragment;
	protected  StoreListFragment storeListFragment;
	protected  ArrayList<BusinessLocation> businessLocations;
	protected  StoreLocationAdapter adapter = null;
	protected Activity  activity =null;

	public static StoreListFragment newInstance() {
		StoreListFragment fr = new StoreListFragment();
		return fr;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.view_fragment_tab_store_list, container,false);
		activity  = getActivity();
		// Both instances come from the host, so this fragment only works inside
		// StoreLocatorActivity.
		mapFragment = ( (StoreLocatorActivity)activity).getGalberiaMapFragmentInstance();
		storeListFragment = ( (StoreLocatorActivity)activity).getGalberiaMapStoreListFragmentInstance();
		listView = (ListView) rootView.findViewById(R.id.view_list_locations);

		businessLocations =  mapFragment.getBusinessLocation();
		// With no locations, no adapter is created, but the click listener is still attached.
		if (businessLocations != null && businessLocations.size() > 0) {
			adapter = createAdapter();
			listView.setAdapter(adapter);
		}
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The detail screen is started by an action string from resources, carrying the
				// location the adapter returns for the tapped position.
				startActivity(new Intent(getString(R.string.INTENT_STORE_DETAIL)).putExtra(
						"EXTRA_MAP_BUSINESS_LOCATION",
						adapter.getLocation(position)));
			}
		});
		
		applySearchFilter();	

		return rootView;
	}

	protected void applySearchFilter(){
		//. Apply intial filtering/search if available.
		if(((StoreLocatorActivity) activity).getResources().getBoolean(R.bool.enableLocationFiltering)){
			
			// The initial filter is skipped when the host reports that a search was already
			// performed.
			if(((StoreLocatorActivity) activity).isSearchPerformed())
				return;
			
			if(((StoreLocatorActivity) activity).searchLocationEditText.getText() != null &&
				((StoreLocatorActivity) activity).searchLocationEditText.getText().toString().trim().length() > 0){
				filterLocations(((StoreLocatorActivity) activity).searchLocationEditText.getText().toString(),
						new Filter.FilterListener() {
				@Override
				public void onFilterComplete(int count) {
				
				// Zero matches triggers a rebuild from the map fragment's full list, so the user
				// sees every location rather than an empty list.
				if(adapter.getFilteredLocations().size() == 0){
					Log.e("Size Locations","Zero");
					reloadLocations();
					
				}else{
					Log.e("Size MLocations","Non Zero");
				}
				}
				});
			}
		}
	}

	/**
	 * Same as the private overload but without a completion listener; does nothing while the
	 * adapter is null.
	 */
	public void filterLocations(String searchText){
		if(adapter !=null){
			adapter.getFilter().filter(searchText);
		}
	}

	private void filterLocations(String searchText, Filter.FilterListener listener){
		if(adapter !=null){
			adapter.getFilter().filter(searchText, listener);
		}
	}
	//update location list
	public void refreshList() {
		if(adapter != null){
			if (businessLocations != null && businessLocations.size() > 0) {
				// Sorts only when the first two entries both have a distance; reloadLocations
				// sorts without this check.
				if(businessLocations.size() >= 2 && businessLocations.get(0).getDistance() != null && businessLocations.get(1).getDistance() != null) {
					sortByDistance();
				}
				// Gives the adapter the list held since creation or the last reload, replacing
				// whatever filtered list it showed.
				adapter.setFilteredLocations(businessLocations);
                adapter.notifyDataSetChanged();
			} 
			Log.e("Notify","Data Set Changed");
		}
	}

	public void reloadLocations(){
		if(mapFragment != null){
			businessLocations =  mapFragment.getBusinessLocation();
			if (businessLocations != null && businessLocations.size() > 0) {
				// Sorted before the adapter is built so the rebuilt list is shown in distance
				// order.
				sortByDistance();
				adapter = createAdapter();
				listView.setAdapter(adapter);
			}
		}
	}
	
	/**
	 * Entries with a null distance sort after all others. Distances must parse as doubles,
	 * or parseDouble throws NumberFormatException.
	 */
	protected void sortByDistance(){
		Collections.sort(businessLocations,
				new Comparator<BusinessLocation>() {
					@Override
					public int compare(BusinessLocation lhs,BusinessLocation rhs) {
						if(lhs.getDistance() != null && rhs.getDistance() != null) {
							double lhsDistance = Double.parseDouble(lhs.getDistance());
							double rhsDistance = Double.parseDouble(rhs.getDistance());

							// Distances compare as numbers, not text, so "2.5" sorts before "10".
							return Double.valueOf(lhsDistance).compareTo(rhsDistance);
						}
						if(lhs.getDistance() != null) {
							return -1;
						}
						if(rhs.getDistance() != null) {
							return 1;
						}
						return 0;
					}
				});

	}
	
	/**
	 * create custom adapter
	 */
	
	protected StoreLocationAdapter createAdapter(){
		// Also stores the new adapter in the field, so callers that ignore the return value still
		// update it.
		adapter = new StoreLocationAdapter(activity, businessLocations);
		return adapter;
	}

}
