/*
 * Lists apps that can take a share, with each row showing the app's label and icon. The items are
 * plain objects, but getView casts each one to ResolveInfo. Rows are reused through a holder kept
 * in the view tag.
 */
package com.galberia.adapters;

import com.galberia.R;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;


public class ShareAppsAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Every entry must be a ResolveInfo, because getView casts it without checking.
	 */
	Object[] items;
	Context context;

	public ShareAppsAdapter(Context context, Object[] items) {
		super();
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		this.context = context;
	}

	@Override
	public int getCount() {

		return items.length;
	}

	@Override
	public Object getItem(int i) {

		return items[i];
	}

	@Override
	public long getItemId(int i) {

		// The row id is simply the position.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {

		ShareAppViewHolder shareAppViewHolder;
		// A new row has its label and icon views looked up once and stored in the tag, and a
		// recycled row reads them back from there.
		if (view == null) {

			view = inflater.inflate(R.layout.share_popup_items, null);
			shareAppViewHolder = new ShareAppViewHolder();
			shareAppViewHolder.label = ((TextView) view.findViewById(R.id.tv_share));
			shareAppViewHolder.icon = ((ImageView) view.findViewById(R.id.img_logo));
			view.setTag(shareAppViewHolder);
		}
		else {

			shareAppViewHolder = (ShareAppViewHolder) view.getTag();
		}

		// The label and icon come from the application that owns the matched activity. They are
		// loaded through the package manager on every bind.
		shareAppViewHolder.label.setText(((ResolveInfo) items[i]).activityInfo.applicationInfo.loadLabel(context.getPackageManager()).toString());
		shareAppViewHolder.icon.setImageDrawable(((ResolveInfo) items[i]).activityInfo.applicationInfo.loadIcon(context.getPackageManager()));
		return view;
	}

	class ShareAppViewHolder {

		TextView label;
		ImageView icon;
	}
}
