/*
 * Turns a list of DrawerRecord items into drawer menu rows. It inflates a fresh tupple_drawer_menu
 * view for each position and fills its title, icon, highlight and click listener from that record.
 */
package com.galberia.adapters;

import com.galberia.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galberia.models.DrawerRecord;

import java.util.ArrayList;

public class DrawerMenuAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
    private ArrayList<DrawerRecord > records;
    private Context context;
    
    public DrawerMenuAdapter(Context context, ArrayList<DrawerRecord> records) {
    	this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.records = records;
	}

	@Override
	public int getCount() {
		// A null list and an empty list both give a count of 0.
		if(records != null && records.size() > 0)
			return records.size();
		else
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return getRecord (position);
	}
	
	public DrawerRecord getRecord(int position) {
		// Not guarded: a position outside the list throws.
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		// The recycled row passed in is ignored, and a new view is built each time.
		row = buildView(position);
		return row;
	}
	
	protected View buildView(int position) {
		View view = inflater.inflate(R.layout.tupple_drawer_menu, null);
		
		TextView tvTitle = (TextView)view.findViewById(R.id.TuppleDrawer_tv_Title);
		ImageView ivImage = (ImageView)view.findViewById(R.id.TuppleDrawer_iv_Image);
		
		tvTitle.setText(getRecord(position).getName());
		ivImage.setImageResource(getRecord(position).getImageResource());
		
		// Only active records set a background; because every row is freshly inflated, inactive
		// rows need no reset.
		if(getRecord(position).isActive())
			view.setBackgroundColor(context.getResources().getColor(R.color.bg_Drawer_ItemSelected));
		
		if(getRecord(position).getOnDrawerItemClickListener() != null)
			view.setOnClickListener(getRecord (position).getOnDrawerItemClickListener());
		
		// The row's id becomes its position and its tag the record's name, so either one can
		// identify the row from the view passed to a click listener.
		view.setId(position);
		
		view.setTag(getRecord(position).getName());
		
		return view;
	}
}
