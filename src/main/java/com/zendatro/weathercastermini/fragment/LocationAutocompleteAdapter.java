/*
 * Supplies an autocomplete box with stored locations that match the typed text. The Filter checks
 * the first character of the constraint: a digit sends the query to the zipcode lookup and
 * anything else goes to the city lookup, both through DataLayer. The returned list becomes the
 * adapter's source, and the same digit test switches the display Mode. Rows are built by the inner
 * TextRowMaker, which asks the current Mode for each location's title, so the list contents and
 * the title format change together on each published result.
 */
package com.zendatro.weathercastermini.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zendatro.weathercastermini.R;
import com.zendatro.weathercastermini.feeds.DBLocationData;
import com.zendatro.weathercastermini.shared.DataLayer;
import com.zendatro.weathercastermini.util.Debug;
import com.zendatro.weathercastermini.view.ListViewRowMaker;

import java.util.List;

/**
 * Convert the DBLocationData objects into views into the autocomplete menu
 * @see android.widget.ArrayAdapter
 */
public class LocationAutocompleteAdapter extends BaseAdapter implements Filterable {
	
	// City or zipcode lookup
	public enum Mode
	{
		CITY {
			@Override
			public String getTitleForLocation(DBLocationData data) {
				return data.getAttribute(DBLocationData.KEY_ATTR_CITY) + ", " + data.getAttribute(DBLocationData.KEY_ATTR_STATE);
			}
		}, ZIPCODE {
			@Override
			public String getTitleForLocation(DBLocationData data) {
				return data.getAttribute(DBLocationData.KEY_ATTR_ZIPCODE);
			}
		};
		
		/**
		 * Each constant formats a row title. CITY joins the city and state with a comma and a
		 * space, and ZIPCODE returns only the zipcode attribute.
		 */
		public abstract String getTitleForLocation(DBLocationData data);
	}
	
	private Mode mMode = Mode.CITY;

	private final Context mContext;
	private final LayoutInflater mInflater;
	/**
	 * mSource stays null until the first filter result is published, and getCount treats null as
	 * an empty list.
	 */
	private List<DBLocationData> mSource;
	
	private final TextRowMaker mTextRowMaker = new TextRowMaker();
	
	public LocationAutocompleteAdapter(Context context) {
		mContext = context.getApplicationContext();
		mInflater = LayoutInflater.from(context);
	}

	public Mode getMode() {
		return mMode;
	}

	@Override
	public int getCount() {
		return mSource == null ? 0 : mSource.size();
	}
	
	@Override
	public DBLocationData getItem(int position) {
		return mSource.get(position);
	}
	
	/**
	 * Every row reports id 0, so this adapter gives no per-item ids.
	 */
	@Override
	public long getItemId(int position) {
		
		// Signify we don't need the position
		return 0;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
	
		return mTextRowMaker.populateView(position, view, parent, this);
		
	}
	
	@Override
	public Filter getFilter() {
		return mFilter;
	}
	
	private final Filter mFilter = new Filter() {
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results)
		{
			// publishResults runs on the UI thread after performFiltering finishes on a worker
			// thread, so mSource is swapped on the thread that draws the list. For a null
			// constraint, the empty FilterResults sets mSource to null and the list shows nothing,
			// while mMode keeps its previous value.
			if(results != null)
			{
				try {
					mSource = (List<DBLocationData>) results.values;
					if (constraint != null) {
						// For example, typing 7 selects ZIPCODE and rows show only the zipcode,
						// while typing D selects CITY and rows show "city, state".
						mMode = Character.isDigit(constraint.charAt(0)) ? Mode.ZIPCODE : Mode.CITY;
					}
					notifyDataSetChanged();
				} catch (ClassCastException cce) {
					Debug.Log.e(Debug.getTag(getClass()), "unable to publish filter results", cce);
				}
			}
		}
		
		@Override
		protected FilterResults performFiltering(CharSequence constraint)
		{
			
			FilterResults filterResults;
			
			if (constraint == null) {
				Debug.Log.w(Debug.getTag(getClass()), "Trying to filter with a null constraint!");
				filterResults = new FilterResults();
			} else {
				// Only the first character decides which lookup runs, so text that mixes digits
				// and letters is routed by whichever comes first.
				char c = constraint.charAt(0);
				
				if (Character.isDigit(c)) {
					filterResults = performZipcodeFiltering(constraint);
				} else {
					filterResults = performCityFiltering(constraint);
				}
				
			}
			
			return filterResults;
		}
		
		private FilterResults performCityFiltering(CharSequence constraint)
		{
			List<DBLocationData> values = DataLayer.getLocationsByCity(mContext, constraint.toString());
			FilterResults results = new FilterResults();
			results.values = values;
			results.count = values.size();
			return results;
		}
		
		@Deprecated
		private FilterResults performZipcodeFiltering(CharSequence constraint)
		{
			
			// Zip codes are decimal even with leading zeros
			String zip = constraint.toString();
			
			List<DBLocationData> values = DataLayer.getLocationsByZipCode(mContext, zip);
			
			FilterResults results = new FilterResults();
			
			results.values = values;
			results.count = values.size();
			
			return results;
		}
	};

	public String getTitle(DBLocationData locItem) {
		return mMode.getTitleForLocation(locItem);
	}
	
	private class TextRowMaker implements ListViewRowMaker {

		private class ViewHolder extends RowViewHolder
		{
			private final TextView textView;

			public ViewHolder(View view) {
				super(view);
				textView = view.findViewById(R.id.text);
			}
		}

		@Override
		public View populateView(int position, View view, ViewGroup parent, ListAdapter adapter) {
			final ViewHolder holder;

			if (view == null) {
				view = mInflater.inflate(R.layout.text_row, parent, false);
				holder = new ViewHolder(view);
				view.setTag(holder);
				// The text color is set only when a row is inflated. Recycled rows keep that
				// color, so it is not applied again.
				holder.textView.setTextColor(mContext.getResources().getColor(R.color.black));
			} else { // get view holder back... faster than findViewById
				holder = (ViewHolder) view.getTag();
			}

			// Note that the adapter is not necessarily this adapter, as we
			// may be wrapping this one
			final DBLocationData info = (DBLocationData) adapter.getItem(position);

			// The title uses this adapter's current mMode even when the item came from a wrapping
			// adapter.
			String text = getTitle(info);
			
			holder.textView.setText(text);
			
			return view;
			
		}
	}
}
