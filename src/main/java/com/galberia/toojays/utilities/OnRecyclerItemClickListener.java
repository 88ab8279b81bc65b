package com.galberia.toojays.utilities;

import android.view.View;

/**
 * Callbacks for a tap and a long press on the item view at a given position.
 */
public interface OnRecyclerItemClickListener {

	/**
	 * Click event over the item view.
	 *
	 * @param view
	 * @param position
	 */
	void onClick(View view, int position);

	/**
	 * Long Press event over the view.
	 *
	 * @param view
	 * @param position
	 */
	void onLongClick(View view, int position);

}
