/*
 * Adapts a list of strings for a list view, keeping a fixed master copy and a filtered copy.
 * filter rebuilds the filtered copy and notifies the view, and getCount and getView read only that
 * copy. Each row shows its string with the part before the first plus sign in dark gray and the
 * rest in blue.
 */
package com.TelsaTo.list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.TelsaTo.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AreaCodeAdapter extends ArrayAdapter<String> {

	private Context context = null;
	private int layoutResource = -1;
	LayoutInflater inflater = null;
	/**
	 * Complete list that filter always searches; it is filled once in the constructor and not
	 * changed afterwards.
	 */
	private ArrayList<String> allItems;
	/**
	 * Rows currently shown; a row position is an index into this list, not into allItems.
	 */
	private ArrayList<String> filteredItems;
	
	public AreaCodeAdapter(Context context, int layoutResource, List<String> items) {
		super(context, layoutResource, items);
		// Any exception here makes the constructor return early, leaving the fields not yet set,
		// such as inflater, at their defaults.
		try {
			this.context = context;
			this.filteredItems = new ArrayList<String>();
			this.filteredItems.addAll(items);
			this.allItems = new ArrayList<String>();
			this.allItems.addAll(this.filteredItems);
			this.layoutResource = layoutResource;
			inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		} catch (Exception e) {
			return ;
		}
	}
	
	/**
	 * A null filterText throws NullPointerException on the first line. Both sides are lowercased
	 * with the default locale, so "AB" matches "xabz"; an empty filter restores every item in its
	 * original order.
	 */
	public void filter(String filterText) {
		String lowerFilter = filterText.toLowerCase(Locale.getDefault());
		this.filteredItems.clear();
		if (lowerFilter.length() == 0) {
			this.filteredItems.addAll(this.allItems);
		} else {
			for (int i = 0; i < this.allItems.size(); i++) {
				String allItem = this.allItems.get(i);
				if (allItem.toLowerCase(Locale.getDefault()).contains(lowerFilter)) {
					this.filteredItems.add(this.allItems.get(i)); 
				}
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the live filtered list rather than a copy, so changes the caller makes appear in the
	 * rows and are discarded by the next filter call.
	 */
	public ArrayList<String> getFilteredItems() {
		return filteredItems;
	}
	
	@Override
	public int getCount() {
		if (this.filteredItems != null) {
			return this.filteredItems.size();
		}
		else {
			return 0;
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		AreaCodeViewHolder areaCodeViewHolder = null;
		try {
			if (convertView == null) {
				areaCodeViewHolder = new AreaCodeViewHolder();
				convertView = inflater.inflate(this.layoutResource, null);
				areaCodeViewHolder.text = (TextView)convertView.findViewById(R.id.tv_area_name);
				convertView.setTag(areaCodeViewHolder);
			}
			else {
				areaCodeViewHolder = (AreaCodeViewHolder)convertView.getTag();
				areaCodeViewHolder.text.setText("");
			}
			
			if (this.filteredItems != null) {
				String item = this.filteredItems.get(position);
				
				int itemLength = item.length();
				// For "Name +12" the plus is at index 5, so "Name " (0 to 5) becomes gray and
				// "+12" (5 to 8) becomes blue; a string with no plus is set as plain text.
				int startIndex = item.indexOf("+");
				if (startIndex != -1) {
					try {
						SpannableString spannableString = new SpannableString(item);
						ForegroundColorSpan fcs = new ForegroundColorSpan(Color.rgb(72, 72, 72)); // DARKGRAY
						
						spannableString.setSpan(fcs, 0, startIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						StyleSpan styleSpan = new StyleSpan(Typeface.NORMAL);

						spannableString.setSpan(styleSpan, 0, startIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						fcs = new ForegroundColorSpan(Color.rgb(24, 109, 188)); // BLUE
						spannableString.setSpan(fcs, startIndex, itemLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						styleSpan = new StyleSpan(Typeface.NORMAL);
						spannableString.setSpan(styleSpan, startIndex, itemLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

						areaCodeViewHolder.text.setText(spannableString);

					} catch (Exception e) {
						// If building or applying any span throws, the row still shows the
						// unstyled string.
						areaCodeViewHolder.text.setText(item);
					}
				}
				else {
					areaCodeViewHolder.text.setText(item);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure makes this method return null instead of a row view.
			return null;
		}
		return convertView;
	}
	
	class AreaCodeViewHolder
	{
		TextView text;
	}
	
}
