package com.galberia.adapters;

import com.galberia.R;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.galberia.app.GalberiaApplication;
import com.galberia.models.User;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The referrals adapter
 * 
 * The purpose of this class is to provide the array
 * for the referral friends list.
 * 
 */
public class ReferralFriendsAdapter extends BaseAdapter implements Filterable {

	private ArrayList<User> users;
	// The full list from setUsers; each filter searches it, so a shorter search widens again.
	private ArrayList<User> allUsers;
	private LayoutInflater inflater;

	// The volley components
	private RequestQueue requestQueue;
	private ImageLoader imageLoader;
	private Activity activity;
	private com.galberia.adapters.ReferralFriendsAdapter.ReferralListener listener;

	// The views
	private View emptyView;
	private View listView;

	/**
	 * The selection interface for users
	 */
	public interface ReferralListener {

		void onReferralSelected(String userId);

		String getSelectedUserId();
	}

	/**
	 * The initialization constructor
	 * 
	 * @param users
	 *            The users
	 * @param activity
	 *            The current activity
	 * @param listener
	 *            The listener for user selection
	 */
	public ReferralFriendsAdapter(ArrayList<User> users, Activity activity, ReferralListener listener) {
		super();
		setUsers(users);
		this.inflater = LayoutInflater.from(activity);
		this.activity = activity;
		// Both views must be found in the activity's layout when the adapter is built, because the
		// filter switches between them.
		this.emptyView = activity.findViewById(R.id.tv_empty_list_refer);
		this.listView = activity.findViewById(R.id.Refer_lv_friendlist);
		this.listener = listener;

		// Initialize volley components
		requestQueue = Volley.newRequestQueue(activity);
		imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {

			private final android.support.v4.util.LruCache<String, Bitmap> cache = new android.support.v4.util.LruCache<String, Bitmap>(10);

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				cache.put(url, bitmap);
			}

			@Override
			public Bitmap getBitmap(String url) {
				return cache.get(url);
			}
		});
	}

	/**
	 * @return the user at the given position
	 */
	public User getUser(int position) {
		// Indexes the current list, which is the filtered one once a filter has published results.
		return users.get(position);
	}

	/**
	 * Sets the user list
	 * 
	 * @param users
	 *            The users
	 */
	public void setUsers(ArrayList<User> users) {
		this.users = users;
		this.allUsers = users;
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return getUser(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it changes when filtering reorders or removes users.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		try {

			// The view to be used
			ReferralViewHolder viewHolder = null;
			if (convertView != null) {

				// Get the holder
				viewHolder = (ReferralViewHolder) convertView.getTag();
			} else {

				// Create a new row and its holder
				convertView = inflater.inflate(R.layout.item_refferals_list, null);
				viewHolder = new ReferralViewHolder(convertView);
			}

			// Set the holder data
			viewHolder.nameView.setText(users.get(position).getFirstName() + " " + users.get(position).getLastName());
			// Only the listener's id is trimmed before the comparison, not the user's id.
			if (listener.getSelectedUserId() != null && listener.getSelectedUserId().trim().equals(getUser(position).getUserId()))
				viewHolder.selectBox.setChecked(true);
			else
				viewHolder.selectBox.setChecked(false);

			// A lone user is checked and reported to the listener on every bind. This also applies
			// when a filter narrows the list to one user.
			if (users.size() == 1) {
				viewHolder.selectBox.setChecked(true);
				listener.onReferralSelected(getUser(position).getUserId());
			}

			// Load the profile image
			viewHolder.pictureView.setImageUrl(getUser(position).getProfileImageUrl(), imageLoader);
		} catch (Exception e0) {
			if (!GalberiaApplication.getAppliation().isRelease())
				e0.printStackTrace();
		}

		return convertView;
	}

	@Override
	public Filter getFilter() {
		// A new filter is created on each call.
		return new FriendFilter();
	}

	/**
	 * The view holder
	 * 
	 */
	class ReferralViewHolder {

		// Fields
		private NetworkImageView pictureView;
		private TextView nameView;
		private CheckBox selectBox;

		public ReferralViewHolder(View row) {

			this.nameView = (TextView) row.findViewById(R.id.Refer_tv_FriendName);
			this.pictureView = (NetworkImageView) row.findViewById(R.id.Refer_iv_Pic);
			this.pictureView.setDefaultImageResId(R.drawable.name_icon);
			this.pictureView.setErrorImageResId(R.drawable.name_icon);
			this.selectBox = (CheckBox) row.findViewById(R.id.Refer_cb_Select);
			selectBox.setChecked(false);
			row.setTag(this);
		}
	}

	/**
	 * The friend filter
	 * 
	 */
	private class FriendFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			FilterResults filterResults = new FilterResults();

			// An empty constraint brings back the full list.
			if (constraint == null || constraint.length() == 0) {
				filterResults.values = allUsers;
				filterResults.count = allUsers.size();
			} else {
				List<User> filterlist = new ArrayList<User>();

				// Keep the users whose first name, last name or full name
				// contains <code>constraint</code>
				for (User user : allUsers) {

					// Both sides are trimmed, upper-cased and URL-encoded before comparing. For
					// example, "Ann Lee" becomes "ANN+LEE", and the constraint "ann l" becomes
					// "ANN+L", so it matches.
					if (encode(user.getFirstName()).contains(encode(constraint.toString())) 
							|| encode(user.getLastName()).contains(encode(constraint.toString())) 
							|| encode(user.getFirstName() + " " + user.getLastName()).contains(encode(constraint.toString())))
						filterlist.add(user);
				}
				filterResults.values = filterlist;
				filterResults.count = filterlist.size();
			}
			return filterResults;
		}

		/**
		 * Trims and upper-cases the string, then URL-encodes it as UTF-8
		 * 
		 * @param s
		 *            The string
		 * @return The encoded string
		 */
		private String encode(String s) {

			// s must not be null.
			s = s.trim().toUpperCase();
			try {
				return URLEncoder.encode(s, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				if (!GalberiaApplication.getAppliation().isRelease())
					e.printStackTrace();
			}
			// Reached only when UTF-8 is unsupported. The trimmed, upper-cased text is then
			// returned without encoding.
			return s;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {

			// With no matches the empty view is shown and users keeps its previous contents.
			if (results.count == 0) {
				emptyView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				notifyDataSetInvalidated();
			} else {
				emptyView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				// The filtered list replaces users, so the rows and getUser follow it from here
				// on.
				users = (ArrayList<User>) results.values;
				notifyDataSetChanged();
			}
		}
	}
}
