/*
 * Shows bookmarks as thumbnail tiles, each with a title, a logo image loaded from app storage and
 * a close control. The constructor copies the bookmarks, fixes the row count and decodes the first
 * bookmark's image file to get one tile size for every row. getView inflates and sizes new tiles
 * and starts the logo loads through the shared image loader. It also tags each touchable view with
 * its row position, so the touch and click listeners passed in can tell which bookmark was hit.
 * Recycled tiles are rebound unless the position-0 reuse check skips them.
 */
package com.TelsaTo.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TelsaTo.R;
import com.TelsaTo.model.BookmarkInfo;
import com.TelsaTo.utility.AppState;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class BookmarkAdapter extends ArrayAdapter<BookmarkInfo>{
	
	/**
	 * Private copy of the constructor's list; later changes to the caller's list are not seen
	 * here.
	 */
	private ArrayList<BookmarkInfo> items = null;
	View.OnTouchListener touchListener;
	View.OnClickListener clickListener;
	private Context context = null;
	private int layoutResource = -1;
	LayoutInflater inflater = null;
	/**
	 * Counts consecutive recycled requests for position 0; a request for any other recycled
	 * position resets it to 0.
	 */
	int reuseCount = 0;
	/**
	 * Set once in the constructor; getCount returns it, so the row count does not follow later
	 * changes.
	 */
	int itemCount = 0;
	/**
	 * Pixel size of the first bookmark's decoded image, applied to every tile; stays 0 when there
	 * are no bookmarks.
	 */
	int thumbnailWidth = 0;
	int thumbnailHeight = 0;
	DisplayImageOptions displayOptions;
	/**
	 * 9 dp converted to pixels and subtracted from the logo height; at a density of 2.0 this is 18
	 * pixels.
	 */
	int logoInset = 0;

	public BookmarkAdapter(Context context, int layoutResource, ArrayList<BookmarkInfo> items, View.OnTouchListener tl, View.OnClickListener cl) {
		super(context, layoutResource, items);
		try {
			this.context = context;
			this.touchListener = tl;
			this.clickListener = cl;
			this.items = new ArrayList<BookmarkInfo>();
			if (items != null) {
				this.items.addAll(items);
			}
			this.layoutResource = layoutResource;
			inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (this.items != null) {
				itemCount = this.items.size();
			}
			else {
				itemCount = 0;
			}
			
			Display d = AppState.currentActivity.getWindowManager().getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics();
			d.getMetrics(metrics);
			
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder(); 
			builder.cacheInMemory(true);
			builder.cacheOnDisk(true);
			builder.considerExifParams(true);
			builder.bitmapConfig(Bitmap.Config.ARGB_8888);
			displayOptions = builder.build();
			if (this.items != null && this.items.size() > 0) {
				BookmarkInfo bookmark = this.items.get(0);
				// The file path joins the files directory, folderPath and imagePath with no
				// separator added. If decodeFile returns null, getWidth throws and the catch ends
				// the constructor, leaving the thumbnail size and logoInset at 0.
				Bitmap bm = BitmapFactory.decodeFile(this.context.getFilesDir().getPath().toString() + bookmark.folderPath + bookmark.imagePath);
				this.thumbnailWidth = bm.getWidth();
				this.thumbnailHeight = bm.getHeight();
			}
			logoInset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9, this.context.getResources().getDisplayMetrics());

		} catch (Exception e) {
			return ;
		}
	}
	
	public void loadThumbnail(ImageView thumbImageView, String path) {
		ImageLoader.getInstance().displayImage("file:///" + path, thumbImageView, displayOptions, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
			}
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
			}
		}, new ImageLoadingProgressListener() {
			@Override
			public void onProgressUpdate(String imageUri, View view,
					int current, int total) {
			}
		});
	}
	
	@Override
	public int getCount() {
		return itemCount;
	}

	@Override
	public long getItemId(int position) {
		// Row ids are simply positions, so an id names a slot, not a particular bookmark.
		return position;
	}
	
	class BookmarkViewHolder
	{
		ImageView logo;
		ImageView background;
		TextView title;
		RelativeLayout subContainer;
		Button closeButton;
		ImageView closeIcon;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
        try {
        	BookmarkViewHolder bitemHolder;
            if (convertView == null) {
            	bitemHolder = new BookmarkViewHolder();
            	convertView = inflater.inflate(this.layoutResource, null);

            	bitemHolder.logo = (ImageView)convertView.findViewById(R.id.iv_bookmark_info_logo);
            	RelativeLayout container = (RelativeLayout)convertView.findViewById(R.id.rl_container);
            	bitemHolder.subContainer = (RelativeLayout)convertView.findViewById(R.id.rl_sub_container);
            	bitemHolder.title = (TextView)convertView.findViewById(R.id.tv_bookmark_info_title);
            	bitemHolder.background = (ImageView)convertView.findViewById(R.id.iv_bookmark_info_background);
            	bitemHolder.background.setOnTouchListener(this.touchListener);
            	// The background's tag holds the row position for the touch listener and is also
            	// read by the reuse check in the recycled branch.
            	bitemHolder.background.setTag(position);
            	bitemHolder.background.setBackgroundResource(R.drawable.main_thumbnail_box_transparent);
            	
            	bitemHolder.closeButton = (Button)convertView.findViewById(R.id.btn_x);
            	bitemHolder.closeIcon = (ImageView)convertView.findViewById(R.id.btn_x2);
            	bitemHolder.closeButton.setTag(position);
            	bitemHolder.closeIcon.setTag(position); //Part of button
            	bitemHolder.closeButton.setOnClickListener(this.clickListener);
            	bitemHolder.closeIcon.setOnClickListener(this.clickListener);
            	
            	BookmarkInfo bookmark = this.items.get(position);
            	bitemHolder.title.setText("" + bookmark.title);
            	
               	String path = this.context.getFilesDir().getPath().toString() + bookmark.folderPath;
            	path = path + bookmark.imagePath;
            	loadThumbnail(bitemHolder.logo, path);
            	
            	// Sizes are set only when a tile is inflated, and every tile shares one size. For
            	// a 200x150 thumbnail with an 18 px inset, the logo becomes 200x132 and the title
            	// gets only the width.
            	android.view.ViewGroup.LayoutParams lp = bitemHolder.subContainer.getLayoutParams();
            	lp.width = this.thumbnailWidth;
            	lp.height = this.thumbnailHeight;
            	lp = bitemHolder.logo.getLayoutParams();
            	lp.width = this.thumbnailWidth;
            	lp.height = this.thumbnailHeight - logoInset;
            	lp = bitemHolder.background.getLayoutParams();
            	lp.width = this.thumbnailWidth;
            	lp.height = this.thumbnailHeight;
            	lp = bitemHolder.title.getLayoutParams();
            	lp.width = this.thumbnailWidth;
            	convertView.setTag(bitemHolder);
            }
            else {
            	// Reset the logo image of a recycled view so the last shown logo isn't kept.
            	// Repeated requests for position 0 are counted and skipped after the first two.
            	bitemHolder = (BookmarkViewHolder)convertView.getTag();
            	if (position == 0) {
            		reuseCount++;
            	}
            	else {
            		reuseCount = 0;
            	}
            	// Trace: the first recycled request for position 0 raises reuseCount to 1 and
            	// rebinds, which sets the tag to 0. A second one in a row raises it to 2 and is
            	// skipped while the background tag already holds 0. When the tag differs, the tile
            	// rebinds whatever the count.
            	if (reuseCount < 2 || !Integer.valueOf(position).equals(bitemHolder.background.getTag())) { //Safe guard against old recycled view.
            		// Clearing first stops the previous bookmark's logo from showing while the new
            		// load runs.
            		bitemHolder.logo.setImageBitmap(null);
            		bitemHolder.background.setTag(position);
            		bitemHolder.background.setBackgroundResource(R.drawable.main_thumbnail_box_transparent);
                	
                	BookmarkInfo bookmark = this.items.get(position);
                	bitemHolder.title.setText("" + bookmark.title);
                	bitemHolder.closeButton.setTag(position);
                	bitemHolder.closeIcon.setTag(position); //part of button
               		String path = this.context.getFilesDir().getPath().toString() + bookmark.folderPath;
                	path = path + bookmark.imagePath;
                	loadThumbnail(bitemHolder.logo, path);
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
