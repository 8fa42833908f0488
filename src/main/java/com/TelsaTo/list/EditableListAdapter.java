/*
 * Shows account rows, each with an id text and edit and delete buttons, from a list held by
 * reference. The row container and both buttons share one click listener passed in. Each of them
 * carries the row position as its tag, so the listener can find the account. setItems swaps the
 * list and refreshes the rows.
 */
package com.TelsaTo.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TelsaTo.R;
import com.TelsaTo.model.AccountInfo;
import com.TelsaTo.utility.AppUtils;

import java.util.ArrayList;

public class EditableListAdapter extends ArrayAdapter<AccountInfo>{
	
	private ArrayList<AccountInfo> items = null;
	private Context context = null;
	private int layoutResource = -1;
	private View.OnClickListener clickListener = null;
	LayoutInflater inflater = null;
	
	public EditableListAdapter(Context context, int layoutResource, ArrayList<AccountInfo> items, View.OnClickListener cl) {
		super(context, layoutResource, items);
		try {
			this.context = context;
			// Kept by reference, not copied, so the caller's changes appear once the adapter is
			// notified.
			this.items = items;
			this.clickListener = cl;
			this.layoutResource = layoutResource;
			inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		} catch (Exception e) {
			return ;
		}
	}
	
	/**
	 * Replaces the list by reference; a null list makes getCount return 0.
	 */
	public void setItems(ArrayList<AccountInfo> items) {
		this.items = items;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		if (this.items != null) {
			return this.items.size();
		}
		else {
			return 0;
		}
	}
	
	static class EditableListViewHolder
	{
		TextView idText;
		RelativeLayout rowContainer;
		Button editButton;
		Button deleteButton;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		EditableListViewHolder rowHolder = null;
        try {
            if (convertView == null) {
            	rowHolder = new EditableListViewHolder();
            	convertView = inflater.inflate(this.layoutResource, null);
                rowHolder.idText = (TextView)convertView.findViewById(R.id.tv_id);
  	        	rowHolder.rowContainer = (RelativeLayout)convertView.findViewById(R.id.rl_row);
                rowHolder.editButton = (Button)convertView.findViewById(R.id.btn_edit);
                rowHolder.deleteButton = (Button)convertView.findViewById(R.id.btn_del);
                rowHolder.rowContainer.setOnClickListener(this.clickListener);
                rowHolder.editButton.setOnClickListener(this.clickListener);
                rowHolder.deleteButton.setOnClickListener(this.clickListener);
                convertView.setTag(rowHolder);
            } else {
            	rowHolder = (EditableListViewHolder)convertView.getTag();
            	// Clearing on reuse stops a row whose id yields no text from showing the previous
            	// account's id.
            	rowHolder.idText.setText("");
            }
            
            AccountInfo account = this.items.get(position);
            // Set on every bind because recycled views still carry their old positions.
            rowHolder.rowContainer.setTag(position);
            rowHolder.editButton.setTag(position);
            rowHolder.deleteButton.setTag(position);
            // The text is the decrypted id followed by idDisplay. Decryption runs twice, once for
            // the null check and once for the text. If any check fails, the text is left as
            // cleared or as inflated.
            if (account != null && account.id != null && AppUtils.decryptToString(account.id) != null) {
            	rowHolder.idText.setText(AppUtils.decryptToString(account.id) + account.idDisplay);
            }
        } catch (Exception e) {
			e.printStackTrace();
			// Any failure makes this method return null instead of a row view.
			return null;
		}
		
		return convertView;
	}

}
