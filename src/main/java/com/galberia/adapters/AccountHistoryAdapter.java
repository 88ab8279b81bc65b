/*
 * Binds a list of AccountHistory records to list rows, one row per record. getView reuses a
 * recycled row's AccountHistoryViewHolder from its tag, or inflates item_account_history and
 * builds a holder. styleRow then picks the colours and the arrow visibility, the bindText calls
 * fill each TextView, and onBindRow lets a subclass add to the row last. Errors while counting,
 * fetching or binding are caught, and their stack traces are printed only when the application
 * reports a non-release build.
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
import com.galberia.models.AccountHistory;
import com.galberia.auth.DateHelper;

import java.util.ArrayList;

public class AccountHistoryAdapter extends BaseAdapter
{
	protected Context context;
	/**
	 * Held by reference, not copied, and read on every call, so changes to the caller's list show
	 * up the next time the list view asks for rows.
	 */
	protected ArrayList<AccountHistory> accountHistories;
	/**
	 * Created in the constructor and used only to reformat each record's date for the date view.
	 */
	protected DateHelper dateUtility = null;
	protected LayoutInflater inflater;
	
	/**
	 * @param context ListView activity context
	 * @param accountHistories List of AccountHistory items
	 */
	public AccountHistoryAdapter(ArrayList<AccountHistory> accountHistories, Context context)
	{
		this.accountHistories = accountHistories;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.dateUtility = new DateHelper(context);
	}
	
	@Override
	public int getCount()
	{
		// Stays 0 when the list is null, because the size call then throws and the exception is
		// swallowed.
		int count = 0;
		try
		{
			count = accountHistories.size();
		}
		catch (Exception e)
		{
			if(!(GalberiaApplication.getAppliation()).isRelease())
				e.printStackTrace();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return getHistory(position);
	}
	
	/**
	 * Returns null instead of throwing when the list is null or the position is outside 0..size-1.
	 */
	public AccountHistory getHistory(int position)
	{
		AccountHistory history = null;
		try
		{
			history = accountHistories.get(position);
		}
		catch (Exception e)
		{
			if(!(GalberiaApplication.getAppliation()).isRelease())
				e.printStackTrace();
		}
		return history;
	}

	@Override
	public long getItemId(int position)
	{
		// Every row reports id 0, so item ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		AccountHistoryViewHolder holder;
		try
		{
			// A recycled row already carries its holder in its tag, set by the holder's
			// constructor, so its views are not looked up again.
			if (convertView != null)
			{
			  holder = (AccountHistoryViewHolder) convertView.getTag();
			}
			else
			{
				// Inflated without a parent; the holder's constructor stores itself as this row's
				// tag.
				convertView = inflater.inflate(R.layout.item_account_history, null);
				holder = new AccountHistoryViewHolder(convertView);
			}

			// Styling runs before the text binding and sets every colour in both branches, so a
			// recycled row never keeps the colours of its previous record.
			styleRow(holder, getHistory(position));
			bindText(getHistory(position).getTitle(), holder.titleView);
			bindText(getHistory(position).getDescription(), holder.messageView);
			bindText(getHistory(position).getProcessedValue(), holder.pointsView);
			bindText(getHistory(position).getSubValue(), holder.secondaryPointsView);
			bindText(getHistory(position).getBarColumnFirst(), holder.footerPointsView);
			bindText(getHistory(position).getBarColumnSecond(), holder.footerRewardsView);
			bindText(getHistory(position).getBarColumnThird(), holder.footerItemsView);
			// The date goes through DateHelper.reformatDate with the date_UserNotificationFormat
			// pattern taken from resources.
			bindText(dateUtility.reformatDate(context, getHistory(position).getDate(), context.getResources().getString(R.string.date_UserNotificationFormat)), holder.dateView);
			
			// Called after all standard binding, so an override can change anything set above.
			onBindRow(position, holder);
		}
		catch (Exception e)
		{
			// If any step throws, the views not yet reached keep whatever they showed before, and
			// the row is returned only partly bound.
			if(!(GalberiaApplication.getAppliation()).isRelease())
				e.printStackTrace();
		}
		return convertView;
	}
	
	/**
	 * Sets the text to the given TextView, if text is null an empty string is set, otherwise a previous string may show on a recycled row.
	 * @param text
	 * @param textView
	 */
	protected void bindText(String text, TextView textView)
	{
		bindText(text, textView, "", "");
	}
	
	/**
	 * Same as bindText(String, TextView) but with begin and end tags.
	 * @param text
	 * @param textView
	 * @param begin Eg. <bold>
	 * @param end Eg. </bold>
	 */
	protected void bindText(String text, TextView textView, String begin, String end)
	{
		// Begin and end are joined as plain strings, so bindText("120", v, "<b>", "</b>") shows
		// the literal text <b>120</b>.
		if(text != null)
			textView.setText(begin + text + end);
		else
			textView.setText("");
	}
	
	protected void styleRow(AccountHistoryViewHolder holder, AccountHistory history)
	{
		// A pending refresh overrides the redemption colouring: both point views get the pending
		// point colour whatever the event name is.
		if(history.isPendingRefresh())
		{
			holder.bodyView.setBackgroundColor(context.getResources().getColor(R.color.AccountHistory_bg_body_pending));
			holder.footerView.setBackgroundColor(context.getResources().getColor(R.color.AccountHistory_bg_footer_pending));
			holder.footerItemsView.setTextColor(context.getResources().getColor(R.color.AccountHistory_footer_text_pending));
			holder.footerRewardsView.setTextColor(context.getResources().getColor(R.color.AccountHistory_footer_text_pending));
			holder.footerPointsView.setTextColor(context.getResources().getColor(R.color.AccountHistory_footer_text_pending));
			holder.pointsView.setTextColor(context.getResources().getColor(R.color.AccountHistory_text_point_pending));
			holder.secondaryPointsView.setTextColor(context.getResources().getColor(R.color.AccountHistory_text_point_pending));
		}
		else
		{
			holder.bodyView.setBackgroundColor(context.getResources().getColor(R.color.AccountHistory_bg_body));
			holder.footerView.setBackgroundColor(context.getResources().getColor(R.color.AccountHistory_bg_footer));
			holder.footerItemsView.setTextColor(context.getResources().getColor(R.color.AccountHistory_footer_text));
			holder.footerRewardsView.setTextColor(context.getResources().getColor(R.color.AccountHistory_footer_text));
			holder.footerPointsView.setTextColor(context.getResources().getColor(R.color.AccountHistory_footer_text));
		
			// Event names containing "Redemption" (case-sensitive) use the positive point colour,
			// and all other names use the negative one.
			if(history.getEventName().contains("Redemption"))
			{
				holder.pointsView.setTextColor(context.getResources().getColor(R.color.AccountHistory_text_point_positive));
				holder.secondaryPointsView.setTextColor(context.getResources().getColor(R.color.AccountHistory_text_point_positive));
			} else {
				holder.pointsView.setTextColor(context.getResources().getColor(R.color.AccountHistory_text_point_negative));
				holder.secondaryPointsView.setTextColor(context.getResources().getColor(R.color.AccountHistory_text_point_negative));
			}
		}

		// The details arrow shows only for redemption events whose getEventDeatils value is
		// non-null; the pending state does not affect it.
		if (history.getEventName().contains("Redemption"))
		{
			if(history.getEventDeatils() == null)
				holder.detailsArrow.setVisibility(View.INVISIBLE);
			else
				holder.detailsArrow.setVisibility(View.VISIBLE);
		}
		else
			holder.detailsArrow.setVisibility(View.INVISIBLE);

	}
	
	/**
	 * Empty hook for subclasses, called at the end of getView with the position and the row's
	 * holder.
	 */
	protected void onBindRow(int position, AccountHistoryViewHolder holder)
	{
	}
	
	/**
	 * Caches the row's views so a recycled row skips findViewById. bodyView, footerView and
	 * detailsArrow are plain Views because only their background or visibility is set.
	 */
	protected class AccountHistoryViewHolder
	{
		public TextView dateView;
		public TextView titleView;
		public TextView messageView;
		public TextView pointsView;
		public TextView secondaryPointsView;
		public View bodyView;

		public View footerView;
		public TextView footerItemsView;
		public TextView footerRewardsView;
		public TextView footerPointsView;
		
		public View detailsArrow;

		/**
		 * Locates and assigns views inside the row
		 * @param row
		 */
		public AccountHistoryViewHolder(View row)
		{
			bodyView = row.findViewById(R.id.AccountHistory_body);
			footerView = row.findViewById(R.id.AccountHistory_footer);
			pointsView = (TextView)row.findViewById(R.id.AccountHistory_body_points);
			titleView = (TextView)row.findViewById(R.id.AccountHistory_body_title);
			dateView = (TextView)row.findViewById(R.id.AccountHistory_body_date);
			secondaryPointsView = (TextView)row.findViewById(R.id.AccountHistory_body_points_secondary);
			messageView = (TextView)row.findViewById(R.id.AccountHistory_body_message);
			footerRewardsView = (TextView)row.findViewById(R.id.AccountHistory_footer_Rewards);
			footerPointsView = (TextView)row.findViewById(R.id.AccountHistory_footer_points);
			footerItemsView = (TextView)row.findViewById(R.id.AccountHistory_footer_items);
			detailsArrow = row.findViewById(R.id.AccountHistory_deatils_arrow);
			
			// The tag is how getView finds this holder again when the row is recycled.
			row.setTag(this);
		}
	}
}
