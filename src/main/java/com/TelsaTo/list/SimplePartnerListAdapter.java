/*
 * Binds a plain list of accounts where each row shows only the decrypted id. The adapter keeps the
 * caller's list by reference, so getCount and getView see any change the caller makes to it.
 * getView inflates a row or reuses one, attaches the touch listener to the row background, and
 * tags that background with the row position. It hides the logo, spinner and title, and shows the
 * id only when one is stored.
 */
package com.TelsaTo.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.TelsaTo.R;
import com.TelsaTo.model.AccountInfo;
import com.TelsaTo.utility.AppUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

public class SimplePartnerListAdapter extends ArrayAdapter<AccountInfo> {
	
	/**
	 * The same list object that was passed in, not a copy.
	 */
	private ArrayList<AccountInfo> items = null;
	private Context context = null;
	private int itemLayoutRes = -1;
	LayoutInflater inflater = null;
	AnimationDrawable loadingAnimation = null;

	View.OnTouchListener touchListener = null;

	/**
	 * Overwritten by each getView call with the item just bound, so it holds the last row drawn,
	 * not a selection.
	 */
	AccountInfo currentItem = null;

	public SimplePartnerListAdapter(Context context, int iRes, ArrayList<AccountInfo> item, View.OnTouchListener touchListener){		
		super(context, iRes, item);
		
		// Exceptions are swallowed; if inflater stays null, getView throws on inflation.
		try {
			this.context = context;
			this.items = item;
			this.itemLayoutRes = iRes;
			
			this.touchListener = touchListener;
			
			DisplayImageOptions.Builder cb = new DisplayImageOptions.Builder();
			cb.cacheInMemory(true);
			cb.cacheOnDisk(true);
			cb.considerExifParams(true);
			cb.bitmapConfig(Bitmap.Config.ARGB_8888);

			cb.build();
			
			inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
		} catch(Exception e) { }
		
	}
	
	@Override
	public int getCount(){
		return items != null ? items.size() : 0;
		
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
	    View rowView = convertView;
	    // New rows get their views looked up once and the touch listener attached to the
	    // background, when one is given.
	    if(rowView == null){
	    	holder = new ViewHolder();
	    	
	        rowView = inflater.inflate(itemLayoutRes, null);
	        
	        ImageView arrow = (ImageView)rowView.findViewById(R.id.iv_arrow);
	        holder.logoView = (ImageView)rowView.findViewById(R.id.iv_partner_info_logo);
	        holder.loadingView = (ImageView)rowView.findViewById(R.id.iv_loading);
	        holder.backgroundView = (ImageView)rowView.findViewById(R.id.iv_partner_info_background);
	        ImageView separatorLine = (ImageView)rowView.findViewById(R.id.iv_line);
	        holder.titleView = (TextView)rowView.findViewById(R.id.tv_partner_info_title);
	        holder.idView = (TextView)rowView.findViewById(R.id.tv_partner_info_id);
	        if(touchListener != null) {
	        	holder.backgroundView.setOnTouchListener(touchListener);
	        }
	        holder.backgroundView.setBackgroundResource(R.drawable.main_thumbnail_box_transparent);
		    
	        holder.loadingView.setBackgroundResource(R.drawable.loading_imgdownload_animation);
	        // Overwritten with each newly inflated row's spinner drawable.
	        loadingAnimation = (AnimationDrawable)holder.loadingView.getBackground();
	        
	        rowView.setTag(holder);
	        rowView.setTag(holder);
	    }else {
	    	// A recycled row has its texts cleared and its spinner stopped, so the previous item's
	    	// id does not linger when the new one has none to show.
	    	holder = (ViewHolder)rowView.getTag();
	        	
	    	holder.titleView.setText("");
	    	holder.idView.setText("");
	        holder.backgroundView.setBackgroundResource(R.drawable.main_thumbnail_box_transparent);
	        holder.loadingView.setVisibility(View.GONE);
			((AnimationDrawable) holder.loadingView.getBackground()).stop();
	    }
	    
	    
	    // Position tag that the touch listener can read to know which row was touched.
	    holder.backgroundView.setTag(position);
	    if(items != null){
	    	
    		// Logo, spinner and title are hidden on every bind, so each row shows only the id
    		// line.
    		holder.loadingView.setVisibility(View.GONE);
    		holder.logoView.setVisibility(View.GONE);
    		holder.titleView.setVisibility(View.GONE);
    		
	    	currentItem = items.get(position);
	    	
    		// The id text is the decrypted id followed by idDisplay, set only when decryption
    		// returns non-null. Visibility below depends only on whether the stored id is null or
    		// empty.
    		if(currentItem.id != null && AppUtils.decryptToString(currentItem.id) != null) {
    			holder.idView.setText(AppUtils.decryptToString(currentItem.id) + currentItem.idDisplay);
    		}
			if(currentItem.id == null || currentItem.id.equals("")){
				holder.idView.setVisibility(View.GONE);
			} else {
				holder.idView.setVisibility(View.VISIBLE);
			}
	    }
	        
	    return rowView;
	}
	
	class ViewHolder {
		ImageView logoView;
		ImageView loadingView;
		ImageView backgroundView;
		TextView titleView;
		TextView idView;
	}
}
