/*
 * Backs a list of tab rows, each showing a title and a screenshot read from the app's files
 * directory as multitab/half_<timestamp>.jpg. The constructor copies the items into its own list,
 * builds one set of image display options, and converts 150 dp into a pixel slide distance.
 * getView inflates a row or reuses one, tags its buttons, container and image with the row
 * position, and hands the image path to the shared ImageLoader. A newly inflated row slides in
 * from the right, taking longer the further down it is, unless animation was disabled; the two
 * listeners passed in handle clicks.
 */
package com.TelsaTo.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TelsaTo.R;
import com.TelsaTo.model.TabItem;
import com.TelsaTo.utility.AppState;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.LinkedList;

public class MultiTabAdapter extends ArrayAdapter<TabItem> {
	
	/**
	 * Private copy of the constructor's list. getCount and getView read only this copy, so later
	 * changes to the LinkedList that the base ArrayAdapter holds do not reach the rows.
	 */
	private ArrayList<TabItem> tabItems = null;
	private Context context = null;
	private int itemLayoutRes = -1;
	LayoutInflater inflater = null;
	View.OnClickListener itemClickListener = null;
	View.OnClickListener imageClickListener = null;
	/**
	 * Pixel width of 150 dp at the current density, for example 450 px at density 3.0. It is the
	 * starting X offset of each row's slide-in animation.
	 */
	int slideDistance = 0;
	boolean animationDisabled = false;
	DisplayImageOptions imageOptions;
	
	public MultiTabAdapter(Context context, int iRes, LinkedList<TabItem> tabItems, View.OnClickListener imageClickListener, View.OnClickListener itemClickListener,
			boolean disableAnimation) {
		super(context, iRes, tabItems);
		
		// Any exception is swallowed, and fields after the failing step keep their defaults. If
		// tabItems is null, addAll throws after tabItems is already an empty list, so getCount
		// returns 0 and getView is never reached.
		try {
			this.context = context;
			DisplayImageOptions.Builder cb = new DisplayImageOptions.Builder();
			cb.cacheInMemory(true);
			cb.cacheOnDisk(true);
			cb.considerExifParams(true);
			cb.bitmapConfig(Bitmap.Config.ARGB_8888);

			this.imageOptions = cb.build(); 
			
			this.tabItems = new ArrayList<TabItem>();
			this.tabItems.addAll(tabItems);
			this.imageClickListener = imageClickListener;
			this.itemClickListener = itemClickListener;

			this.itemLayoutRes = iRes;
			this.animationDisabled = disableAnimation;
			
			slideDistance = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, this.context.getResources().getDisplayMetrics());
			inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		} catch(Exception e) { }
	}
	
	public void loadImage(final ImageView imageView, String path) {
		
		ImageLoader.getInstance().displayImage(
				"file:///" + path, 
				imageView, imageOptions, new SimpleImageLoadingListener() {

					@Override
					public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) { }

					@Override
					public void onLoadingStarted(String arg0, View arg1) { }

					@Override
					public void onLoadingFailed(String arg0, View arg1, FailReason arg2) { }
					
				}, new ImageLoadingProgressListener() {

					@Override
					public void onProgressUpdate(String arg0, View arg1, int arg2, int arg3) { }
					
				});
	}
	
	@Override
	public int getCount(){
		return tabItems != null ? tabItems.size() : 0;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			final TabViewHolder holder;
		    View rowView = convertView;
		    // A fresh row needs its child views looked up once and its listeners attached. Reused
		    // rows keep both and only get their per-position data refreshed.
		    if(rowView == null){
		    	holder = new TabViewHolder();
		    	
		        rowView = inflater.inflate(itemLayoutRes, null);
		
		        holder.closeButton = (Button)rowView.findViewById(R.id.btn_x);
		        holder.expandButton = (ImageView)rowView.findViewById(R.id.btn_x2);
		        holder.titleView = (TextView)rowView.findViewById(R.id.tv_title);
		 
		        // The position is appended to each tag so the shared click listeners can tell
		        // which control and which row fired. For example, "btn_x3" is the close button of
		        // row 3, and both buttons report to itemClickListener.
		        holder.closeButton.setTag("btn_x" + position);
		        holder.expandButton.setTag("btn_x_big" + position);

		        holder.closeButton.setOnClickListener(itemClickListener);
		        holder.expandButton.setOnClickListener(itemClickListener);
		        
		        holder.container = (RelativeLayout)rowView.findViewById(R.id.rl_con);
		        holder.container.setTag("rl_con" + position);
		        
		        holder.screenView = (ImageView)rowView.findViewById(R.id.subView);
		        holder.screenView.setTag("screen_imageview" + position);
		        holder.screenView.setOnClickListener(imageClickListener);		        

		        holder.titleView.setText(tabItems.get(position).title);
		        
		        // Builds an absolute path such as <filesDir>/multitab/half_1234.jpg from the
		        // item's timestamp.
		        loadImage(holder.screenView, AppState.appContext.getFilesDir().getPath().toString() + "/multitab/half_" + tabItems.get(position).timestamp + ".jpg");
		        
		        // 뒤쪽 위치일수록 슬라이드 애니메이션 시간이 길어진다
		        if (holder.slideAnimation == null) {
					// A new holder always starts with a null animation, so this branch always
					// creates it on inflation, translating from slideDistance to 0 on X.
					holder.slideAnimation = new TranslateAnimation(slideDistance, 0, 0, 0);
		    	}
				// Duration grows linearly with position: row 0 takes 150 ms and row 4 takes 750
				// ms, so lower rows arrive later.
				holder.slideAnimation.setDuration((position+1)*150);
				// The animated flag is always false on a new holder, so only animationDisabled
				// decides whether the slide plays.
				if (!holder.animated && !animationDisabled) {
			        holder.container.clearAnimation();
					holder.container.startAnimation(holder.slideAnimation);
				}

			    holder.animated = true;
		        
		        rowView.setTag(holder);
		    }else {
		    	// A recycled row replays no animation and keeps its listeners. Every
		    	// position-dependent tag, the title and the image are rewritten, so clicks report
		    	// the new position.
		    	holder = (TabViewHolder)rowView.getTag();
		    	
		        holder.container.setTag("rl_con" + position);
		        loadImage(holder.screenView, AppState.appContext.getFilesDir().getPath().toString() + "/multitab/half_" + tabItems.get(position).timestamp + ".jpg");
		        holder.screenView.setTag("screen_imageview" + position);
		        holder.titleView.setText(tabItems.get(position).title);
		        
		        holder.closeButton.setTag("btn_x" + position);
		        holder.expandButton.setTag("btn_x_big" + position);
		    }
		    
		    return rowView;
		} catch (Exception e) {
			// After logging, getView returns null instead of a row.
			e.printStackTrace();
		}
		return null;
	}	
	
	/**
	 * Caches a row's child views in the row's tag so they are looked up only on inflation. It also
	 * holds the row's slide animation and a flag marking it as played.
	 */
	class TabViewHolder {
		RelativeLayout container;
		ImageView screenView;
		TextView titleView;
		Button closeButton;
		ImageView expandButton;
		Animation slideAnimation = null;
		boolean animated = false;
	}
}
