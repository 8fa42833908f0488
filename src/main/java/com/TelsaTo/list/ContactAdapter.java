/*
 * Lists contacts as checkable rows, each with a name and a phone label, and supports a search
 * filter. Every contact is kept in one list and the shown subset in another; filter rebuilds the
 * subset, and getCount and getView read only the subset, so row positions index it. Each item's
 * checked flag picks the row and checkbox backgrounds. One click listener passed in serves every
 * row and finds its row through the position stored in the container's tag.
 */
package com.TelsaTo.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TelsaTo.R;
import com.TelsaTo.model.SortableItem;
import com.TelsaTo.utility.AppUtils;

import java.util.ArrayList;
import java.util.Locale;

public class ContactAdapter extends ArrayAdapter<SortableItem> {
	
	private ArrayList<SortableItem> filteredContacts = null;
	/**
	 * Complete list, filled once in the constructor, that filter always searches.
	 */
	private ArrayList<SortableItem> allContacts = null;
	View.OnClickListener clickListener;
	private Context context = null;
	private int layoutResource = -1;
	LayoutInflater inflater = null;
	
	public ContactAdapter(Context context, int layoutResource, ArrayList<SortableItem> items, View.OnClickListener cl) {
		super(context, layoutResource, items);
		try {
			this.context = context;
			this.filteredContacts = new ArrayList<SortableItem>();
			this.allContacts = new ArrayList<SortableItem>();
			this.filteredContacts.addAll(items);
			this.allContacts.addAll(items);
			this.clickListener = cl;
			this.layoutResource = layoutResource;
			inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		catch (Exception e) {
			return ;
		}
	}

	/**
	 * Keeps a contact when the lowercased filter occurs in its lowercased value, in the lowercased
	 * result of AppUtils.toInitialConsonants for that value, or in its label with every hyphen
	 * removed. For example, the label "12-34" matches "1234". An empty filter restores every
	 * contact, and a null one throws NullPointerException.
	 */
	public void filter(String filterText) {
		String lowerFilter = filterText.toLowerCase(Locale.getDefault());
		this.filteredContacts.clear();
		if (lowerFilter.length() == 0) {
			this.filteredContacts.addAll(this.allContacts);
		}
		else {
			for (int i = 0; i < this.allContacts.size(); i++) {
				String label2 = this.allContacts.get(i).label.replaceAll("-", "");
				if (this.allContacts.get(i).value.toLowerCase(Locale.getDefault()).contains(lowerFilter) ||
					AppUtils.toInitialConsonants(this.allContacts.get(i).value).toLowerCase(Locale.getDefault()).contains(lowerFilter)  ||
					label2.toLowerCase(Locale.getDefault()).contains(lowerFilter)) {
					this.filteredContacts.add(this.allContacts.get(i)); 
				}
			}
		}
		notifyDataSetChanged();
	}	
	
	/**
	 * Returns the live shown list, so positions from row tags index it directly.
	 */
	public ArrayList<SortableItem> getFilteredContacts() {
		return this.filteredContacts;
	}
	
	/**
	 * Stores the given list by reference without calling notifyDataSetChanged, so the rows change
	 * only after a later notify; the next filter call clears this same list.
	 */
	public void setFilteredContacts(ArrayList<SortableItem> items) {
		this.filteredContacts = items;
	}
	
	@Override
	public int getCount() {
		if (this.filteredContacts != null) {
			return this.filteredContacts.size();
		}
		else {
			return 0;
		}
	}
	
	class ContactViewHolder
	{
		RelativeLayout container;
		TextView nameText;
		TextView phoneText;
		ImageView checkBox;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ContactViewHolder citemHolder = null;
		
        try {
            if (convertView == null) {
           		citemHolder = new ContactViewHolder();
            	convertView = inflater.inflate(this.layoutResource, null);
            	citemHolder.container = (RelativeLayout)convertView.findViewById(R.id.rl_container);
            	citemHolder.container.setOnClickListener(this.clickListener);
            	citemHolder.container.setBackgroundResource(R.drawable.list_nor);
            	citemHolder.checkBox = (ImageView)convertView.findViewById(R.id.iv_checkbox);
	    		citemHolder.nameText = (TextView)convertView.findViewById(R.id.tv_name);
	    		citemHolder.phoneText = (TextView)convertView.findViewById(R.id.tv_phonenumber);
	    		convertView.setTag(citemHolder);
            }
            else {
            	citemHolder = (ContactViewHolder)convertView.getTag();
	    		citemHolder.nameText.setText("");
	    		citemHolder.phoneText.setText("");
            }
    		// Set on every bind because a recycled row still carries the position it had before.
    		citemHolder.checkBox.setTag(position);
    		citemHolder.container.setTag(position);
    		
    		SortableItem contact = this.filteredContacts.get(position);
    		if (contact != null) {
    			String name = contact.value;
    			String phone = contact.label;
    			citemHolder.nameText.setText(name);
    			citemHolder.phoneText.setText(phone);
    			// The name is hidden when the value is null or equals the label; INVISIBLE keeps
    			// the view's space in the layout.
    			if (contact.value != null && !contact.value.equals(contact.label)) {
    				citemHolder.nameText.setVisibility(View.VISIBLE);
				} else {
					citemHolder.nameText.setVisibility(View.INVISIBLE);
				}
    			
    			// Both backgrounds are set on every bind so a recycled row does not keep the
    			// selection look of the contact it showed before.
    			if (this.filteredContacts.get(position).checked) {
        			citemHolder.container.setBackgroundResource(R.drawable.list_sel);
        			citemHolder.checkBox.setBackgroundResource(R.drawable.checkbox_sel);
	    		}
	    		else {
	    			citemHolder.container.setBackgroundResource(R.drawable.list_nor);
	    			citemHolder.checkBox.setBackgroundResource(R.drawable.checkbox_nor);
	    		}
            }

        } catch (Exception e) {
			e.printStackTrace();
			// Any failure makes this method return null instead of a row view.
			return null;
		}
		
		return convertView;
	}
}
