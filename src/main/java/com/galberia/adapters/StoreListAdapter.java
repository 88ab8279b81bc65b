/*
 * Extends NearbyStoresAdapter with a searchable, sorted store list. Rows are drawn from
 * mPublishArrStoreLocations, the currently published list, while StoreFilter always works from the
 * inherited arrStoreLocations. An empty query returns all stores by distance with up to three
 * favourites moved to the top, and any other query keeps stores whose name or address contains it,
 * sorted by name. publishResults swaps in the new list, hands it to an optional
 * PublishResultsListener and refreshes the view.
 */
package com.galberia.adapters;

import com.galberia.R;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.galberia.app.GalberiaApplication;
import com.galberia.models.BusinessLocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StoreListAdapter extends NearbyStoresAdapter implements Filterable
{
	protected StoreFilter mStoreListFilter;
	/**
	 * The list that getCount, getItem and getView read; it is replaced wholesale each time the
	 * filter publishes.
	 */
	protected ArrayList<BusinessLocation> mPublishArrStoreLocations;
	/**
	 * Holds at most three favourites, taken in list order at construction; only these get the
	 * favourite icon and are moved to the top.
	 */
	protected ArrayList<BusinessLocation> favItemsList;
	protected Context mContext;
	
	public interface PublishResultsListener
	{
		public void onPublishResults(ArrayList<BusinessLocation> object);
	}
	
	public PublishResultsListener publishFilterResults;
	
	public StoreListAdapter(ArrayList<BusinessLocation> arrStoreLocations, ArrayList<BusinessLocation> publishArrStoreLocations, Context context)
	{
		super(arrStoreLocations, context);
		mContext = context;
		perfromOtherInitializations(publishArrStoreLocations);
	}

	/**
	 * The caller's list is copied, so later changes to that list do not change the rows shown.
	 */
	protected void perfromOtherInitializations(ArrayList<BusinessLocation> publishArrStoreLocations)
	{
		mPublishArrStoreLocations = new ArrayList<BusinessLocation>();
		mPublishArrStoreLocations.addAll(publishArrStoreLocations);
		
		favItemsList = new ArrayList<>();
		// Stops after the third favourite: with favourites at indexes 1, 4, 6 and 9, only those at
		// 1, 4 and 6 are kept.
		for(int i = 0; i < mPublishArrStoreLocations.size() && favItemsList.size() < 3; i++) 
		{
			if(mPublishArrStoreLocations.get(i).isFav())
			{
				favItemsList.add(mPublishArrStoreLocations.get(i));
			}
		}
	}
	
	public PublishResultsListener getPublishFilterResults()
	{
		return publishFilterResults;
	}

	public void setPublishFilterResults(PublishResultsListener publishFilterResults)
	{
		this.publishFilterResults = publishFilterResults;
	}
	
	@Override
	public int getCount()
	{
		try
		{
			return mPublishArrStoreLocations.size();
		}
		catch (Exception e)
		{
			if(!(GalberiaApplication.getAppliation()).isRelease())
				e.printStackTrace();
		}
		return 0;
	}

	@Override
	public Filter getFilter()
	{
		// One filter instance is created lazily and then reused.
		if(mStoreListFilter == null)
			mStoreListFilter = new StoreFilter();
		
		return mStoreListFilter;
	}

	@Override
	public BusinessLocation getItem(int position)
	{
		try
		{
			return mPublishArrStoreLocations.get(position);
		}
		catch (Exception e)
		{
			if(!(GalberiaApplication.getAppliation()).isRelease())
				e.printStackTrace();
		}
		return null;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent)
	{
		StoreViewHolder holder;
		try
		{
			if (row != null)
			{
			  holder = (StoreViewHolder) row.getTag();
			}
			else
			{
			  row = mInflater.inflate(R.layout.record_storelist, null);
			  holder = new StoreViewHolder(row);
			}

		    // A favourite beyond the first three shows no icon; contains depends on
		    // BusinessLocation equality.
		    if(mPublishArrStoreLocations.get(position).isFav() && favItemsList.contains(mPublishArrStoreLocations.get(position)))
		    {
		    	holder.favouriteIcon.setVisibility(View.VISIBLE);
		    }
		    else
		    {
		    	holder.favouriteIcon.setVisibility(View.GONE);
		    }
		    
			holder.nameView.setText(mPublishArrStoreLocations.get(position).getName());
			
			if (mPublishArrStoreLocations.get(position).getCityName() != null && mPublishArrStoreLocations.get(position).getCityName().length() > 0)
			{
				holder.addressView.setText(mPublishArrStoreLocations.get(position).getAddress() + ", " + mPublishArrStoreLocations.get(position).getCityName());
			}
			else
			{
				holder.addressView.setText(mPublishArrStoreLocations.get(position).getAddress());
			}

			// A null or empty distance is shown as 0 followed by the miles string.
			if (mPublishArrStoreLocations.get(position).getDistance() != null && mPublishArrStoreLocations.get(position).getDistance().length() > 0)
			{
				holder.distanceView.setText(mPublishArrStoreLocations.get(position).getDistance() + mContext.getString(R.string.miles));
			}
			else
			{
				holder.distanceView.setText("0" + mContext.getString(R.string.miles));
			}
		}
		catch (Exception e)
		{
			if(!(GalberiaApplication.getAppliation()).isRelease())
				e.printStackTrace();
		}
		return row;
	}
	
	private class StoreFilter extends Filter
	{
		@Override
		protected FilterResults performFiltering(CharSequence constraint)
		{
			 FilterResults results = new FilterResults();
			 // Runs on the Filter worker thread; it reads arrStoreLocations and favItemsList and
			 // builds new lists instead of changing them.
			 if(constraint == null || constraint.length() == 0)
			 {
				 // Copied so that sorting and moving do not reorder the source list.
				 ArrayList<BusinessLocation> fullList = new ArrayList<BusinessLocation>(arrStoreLocations);
				 sortListByLocations(fullList);
				 
				 // favourites are moved to the top, keeping their order
				 for(int i = favItemsList.size() - 1; i >=0; i--)
				 {
					 // Walking the favourites from last to first and moving each one to index 0
					 // keeps their order. With favourites [A, B] and list [x, A, y, B], moving B
					 // gives [B, x, A, y], and then moving A gives [A, B, x, y].
					 reArrange(fullList, favItemsList.get(i));
				 }
				 
                results.values = fullList;
                results.count = fullList.size();
			 } 
			 else
			 {
				 ArrayList<BusinessLocation> filteredList = new ArrayList<BusinessLocation>();
                 for (int i = 0; i < arrStoreLocations.size(); i++)
                 {
                	 BusinessLocation businessLocation = arrStoreLocations.get(i);
                	 
                	 // Case-insensitive substring match on the name or the address; both must be
                	 // non-null for every store.
                	 if(businessLocation.getName().toLowerCase().contains(constraint.toString().toLowerCase()) || businessLocation.getAddress().toLowerCase().contains(constraint.toString().toLowerCase()))
                		 filteredList.add(arrStoreLocations.get(i));
                 }
                 // Name order uses String.compareTo, which is case-sensitive, so names with
                 // uppercase initials sort before lowercase ones.
                 sortListByNames(filteredList);
                 results.values = filteredList;
                 results.count = filteredList.size();				 
			 }
			 return results;
		}

		@SuppressWarnings({ "unchecked" })
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results)
		{
			// Runs on the main thread; the listener receives the same list the adapter now
			// displays.
			mPublishArrStoreLocations = (ArrayList<BusinessLocation>) results.values;
			if(publishFilterResults != null)
				publishFilterResults.onPublishResults(mPublishArrStoreLocations);
			notifyDataSetChanged();
		}	
	}
	
	public void sortListByLocations(List<BusinessLocation > dataList)
	{
		Collections.sort(dataList, new Comparator<Object>()
		{
			@Override
			public int compare(Object lhs, Object rhs)
			{
				return compareDistance( (BusinessLocation) lhs, (BusinessLocation) rhs);
			}
			
			public int compareDistance(BusinessLocation businessLocationLhs, BusinessLocation businessLocationRhs)
			{
				// Distances are parsed as numbers, with null treated as "0", so "10.5" sorts after
				// "9" even though it would come first as text; a non-numeric distance makes
				// parseDouble throw.
				return Double.valueOf(Double.parseDouble(businessLocationLhs.getDistance() != null ? businessLocationLhs.getDistance() : "0")).compareTo(Double.valueOf(Double.parseDouble(businessLocationRhs.getDistance() != null ? businessLocationRhs.getDistance() : "0")));
			}
		});
	}
	
	public void sortListByNames(List<BusinessLocation > dataList)
	{
		Collections.sort(dataList, new Comparator<Object>()
		{
			@Override
			public int compare(Object lhs, Object rhs)
			{
				return compareNames( (BusinessLocation) lhs, (BusinessLocation) rhs);
			}
			
			public int compareNames(BusinessLocation businessLocationLhs, BusinessLocation businessLocationRhs)
			{
				return businessLocationLhs.getName().compareTo(businessLocationRhs.getName());
			}
		});
	}
	
	public void reArrange(ArrayList<BusinessLocation> listItems, BusinessLocation item)
	{
		// indexOf relies on equals; an item not in the list leaves the list unchanged.
		int location = listItems.indexOf(item);
		if(location >= 0)
		{
			// remove returns the item, which is then inserted at the front, shifting the items
			// before it down one place.
			listItems.add(0, listItems.remove(location));
		}
	}
	
	/**
	 * Caches the row's four views and stores itself as the row's tag, so getView can reuse it.
	 */
	protected class StoreViewHolder
	{
		private TextView nameView;
		private TextView distanceView;
		private TextView addressView;
		private ImageView favouriteIcon;
		
		public StoreViewHolder(View row)
		{
			nameView = (TextView)row.findViewById(R.id.tvStoreName);
			distanceView = (TextView)row.findViewById(R.id.tvDistance);
			addressView = (TextView)row.findViewById(R.id.tvAddressOfBusiness);
			favouriteIcon = (ImageView)row.findViewById(R.id.favourite);
			row.setTag(this);
		}
	}
	
}
