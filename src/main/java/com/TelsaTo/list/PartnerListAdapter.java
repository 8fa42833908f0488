/*
 * Backs a searchable list of accounts. allItems holds every account and filteredItems the visible
 * subset; filter() rebuilds the subset from a query and records in filteredIndices where each kept
 * row sits in allItems, so getOriginalPosition can map a visible position back. replaceItems
 * refills both lists and drops that mapping. getView binds rows from filteredItems only: an
 * initial-letter header and separator when sorting by initial, a four-step password gauge, a logo
 * with a domain-based fallback image, and the decrypted id. The loader callbacks start and stop
 * each row's spinner.
 */
package com.TelsaTo.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TelsaTo.R;
import com.TelsaTo.model.AccountInfo;
import com.TelsaTo.observer.EmailValidator;
import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.AppUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Locale;

public class PartnerListAdapter extends ArrayAdapter<AccountInfo> {

	/**
	 * Null until the first filter() call. Entry k is the allItems index of visible row k. It is
	 * empty after a blank query or replaceItems, and getOriginalPosition then maps each position
	 * to itself.
	 */
	private ArrayList<Integer> filteredIndices = null;
	private ArrayList<AccountInfo> filteredItems = null;
	/**
	 * Full, unfiltered list. filter() only reads it, and replaceItems is the only method that
	 * changes it after construction.
	 */
	private ArrayList<AccountInfo> allItems = null;
	private Context context = null;
	private int itemLayoutRes = -1;
	LayoutInflater inflater = null;
	AnimationDrawable loadingAnimation = null;
	
	DisplayImageOptions imageOptions;
	
	View.OnTouchListener touchListener = null;
	View.OnClickListener clickListener = null;
	
	public PartnerListAdapter(Context context, int iRes, ArrayList<AccountInfo> item,
			View.OnTouchListener touchListener, View.OnClickListener listener){		
		super(context, iRes, item);
		
		// Exceptions are swallowed, so a failure leaves later fields, such as inflater and
		// imageOptions, null.
		try {
			this.context = context;
			this.filteredItems = new ArrayList<AccountInfo>();
			this.touchListener = touchListener;
			this.clickListener = listener;
			
			// allItems starts empty without items, so a later replaceItems can fill it.
			this.allItems = new ArrayList<AccountInfo>();
			if(item != null) {
				filteredItems.addAll(item);
				this.allItems.addAll(this.filteredItems);
			}
			
			this.itemLayoutRes = iRes;
			inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			DisplayImageOptions.Builder cb = new DisplayImageOptions.Builder();
			cb.cacheInMemory(true);
			cb.cacheOnDisk(true);
			cb.considerExifParams(true);
			cb.bitmapConfig(Bitmap.Config.ARGB_8888);

			this.imageOptions = cb.build();
			
		} catch(Exception e) { }
		
	}

	public void filter(String word) {
		// allItems is null only if the constructor failed before assigning it. A null word is not
		// guarded and throws on toLowerCase.
		if(allItems == null) return;
		
		// The query and both fields are lowercased with the same default locale, so matching
		// ignores case.
		String str = word.toLowerCase(Locale.getDefault());
		filteredItems.clear();
		if (filteredIndices == null) {
			filteredIndices = new ArrayList<Integer>();
		}
		filteredIndices.clear();
		
		// An empty query restores every item, but leaves filteredIndices empty rather than filled
		// with 0..n-1.
		if (str.length() == 0) {
			filteredItems.addAll(allItems);
		}
		else {
			for(int i = 0; i < allItems.size(); i++) { 
				String name = allItems.get(i).domain;
				String title = allItems.get(i).title;
				
				// Only the text before the first dot is searched. "naver.com" becomes "naver", so
				// a query like "com" does not match every domain.
				if(name.indexOf(".") != -1) {
					name = name.substring(0, name.indexOf("."));
				}
				if(title.indexOf(".") != -1) {
					title = title.substring(0, title.indexOf("."));
				}
				
				// Worked case: query "Mail" becomes "mail"; domain "gmail.com" is cut to "gmail",
				// which contains "mail", so the item is kept and its index is recorded.
				if(title.toLowerCase(Locale.getDefault()).contains(str) || 
					name.toLowerCase(Locale.getDefault()).contains(str)){
					
					filteredItems.add(allItems.get(i));
					filteredIndices.add(i);
				}
			}
		}
		
		notifyDataSetChanged();
	}

	public int getOriginalPosition(int position) {
		// Until filter() has run, visible and original positions are the same.
		if (filteredIndices == null) return position;
		
		int originalPos = position;
		try {
			// Example: allItems [a, b, c] filtered to [b, c] gives indices [1, 2], so position 0
			// maps to 1. An empty list or an out-of-range position throws, the exception is
			// caught, and the position is returned unchanged.
			originalPos = filteredIndices.get(position);
		} catch (Exception ex) { }
		
		return originalPos;
	}
	
	/**
	 * Refills both lists from newItem and drops the last filter's mapping, so positions map to
	 * themselves until filter() runs again.
	 */
	public void replaceItems(ArrayList<AccountInfo> newItem) {
		if(filteredIndices != null)
			filteredIndices.clear();
		if(filteredItems != null) 
			filteredItems.clear();
		if(allItems != null) 
			allItems.clear();
		
		// With a null newItem both lists stay empty, and getCount becomes 0.
		if(newItem != null) {
			filteredItems.addAll(newItem);
			allItems.addAll(newItem);
		}
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount(){
		// Counts the filtered list, so getView's positions index filteredItems, not allItems.
		return filteredItems != null ? filteredItems.size() : 0;
		
	}
	
	/**
	 * Compared alongside AppState.sortOrder in getView, so either one equal to SORT_BY_INITIAL
	 * turns on headers.
	 */
	int sortMode = 0;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			PartnerViewHolder holder;
		    View rowView = convertView;
		    // On inflation the header and template background start hidden and the grade gauge
		    // visible. The touch and click listeners go on backgroundView only when non-null.
		    if(rowView == null){
		    	holder = new PartnerViewHolder();
		    	
		        rowView = inflater.inflate(itemLayoutRes, null);

		        holder.logoView = (ImageView)rowView.findViewById(R.id.iv_partner_info_logo);
		        holder.loadingView = (ImageView)rowView.findViewById(R.id.iv_loading);
		        holder.titleView = (TextView)rowView.findViewById(R.id.tv_partner_info_title);
		        holder.idView = (TextView)rowView.findViewById(R.id.tv_partner_info_id);
		        holder.separatorLine = (ImageView)rowView.findViewById(R.id.iv_line);
		        
		        holder.headerLayout = (RelativeLayout)rowView.findViewById(R.id.rl_header);
		        holder.headerLayout.setVisibility(View.GONE);
		        
		        holder.gradeLayout = (LinearLayout)rowView.findViewById(R.id.ll_grade);
		        holder.gradeLayout.setVisibility(View.VISIBLE);
		        holder.gradeIcon = (ImageView)rowView.findViewById(R.id.iv_icon_grade);
		        holder.gaugeFirst = (ImageView)rowView.findViewById(R.id.iv_gauge1);
		        holder.gaugeSecond = (ImageView)rowView.findViewById(R.id.iv_gauge2);
		        holder.gaugeThird = (ImageView)rowView.findViewById(R.id.iv_gauge3);
		        holder.gaugeFourth = (ImageView)rowView.findViewById(R.id.iv_gauge4);
		        
	        	holder.headerText = (TextView)rowView.findViewById(R.id.tv_header_text);
		        holder.backgroundView = (ImageView)rowView.findViewById(R.id.iv_partner_info_background);
		        holder.templateBackgroundView = (ImageView)rowView.findViewById(R.id.iv_partner_info_templete_background);
		        holder.templateBackgroundView.setVisibility(View.GONE);

		        if (touchListener != null) {
		    		holder.backgroundView.setOnTouchListener(touchListener);
		        }
		        if (clickListener != null) {
		        	holder.backgroundView.setOnClickListener(clickListener);
		        }
		        holder.backgroundView.setBackgroundResource(R.drawable.main_thumbnail_box_transparent);
		        
		        holder.loadingView.setBackgroundResource(R.drawable.loading_imgdownload_animation);
		        // Holds the spinner drawable of the most recently inflated row; the loader
		        // callbacks use the local of the same name instead.
		        loadingAnimation = (AnimationDrawable)holder.loadingView.getBackground();
		        
		        rowView.setTag(holder);
		    }else {
		    	holder = (PartnerViewHolder)rowView.getTag();
		    	
		        // A recycled row is reset, clearing the logo, header and spinner and greying all
		        // four gauges, so the previous position's state cannot show through before this
		        // item is bound.
		        holder.logoView.setImageBitmap(null);
		        holder.backgroundView.setBackgroundResource(R.drawable.main_thumbnail_box_transparent);
		        holder.templateBackgroundView.setVisibility(View.GONE);
		        holder.headerLayout.setVisibility(View.GONE);
		        holder.headerText.setText("");
		        holder.loadingView.setVisibility(View.GONE);
		        ((AnimationDrawable) holder.loadingView.getBackground()).stop();
		        holder.gradeLayout.setVisibility(View.VISIBLE);
		        holder.gaugeFirst.setBackgroundResource(R.drawable.gray_nor);
		        holder.gaugeSecond.setBackgroundResource(R.drawable.gray_nor);
		        holder.gaugeThird.setBackgroundResource(R.drawable.gray_nor);
		        holder.gaugeFourth.setBackgroundResource(R.drawable.gray_nor);
		    }
		    
		    // Read from this row's own loading view and made final so the anonymous loader
		    // listeners below start and stop this row's spinner.
		    final AnimationDrawable loadingAnimation = (AnimationDrawable) holder.loadingView.getBackground();
		    
		    // The tag is a position in the filtered list; getOriginalPosition turns it into an
		    // allItems index.
		    holder.backgroundView.setTag(position);
			// The separator is visible by default and hidden below only when the next row starts a
			// new initial group.
			holder.separatorLine.setVisibility(View.VISIBLE);
		    if(filteredItems != null){
		    	AccountInfo accountInfo = filteredItems.get(position);
		    	
		    	// An account with no mail shows the template background and no gauge.
		    	if(accountInfo.mail == null || accountInfo.mail.equals("")) {
		    		holder.templateBackgroundView.setVisibility(View.VISIBLE);
		    		holder.gradeLayout.setVisibility(View.GONE);
		    		
		    	} else {
		    		holder.gradeLayout.setVisibility(View.VISIBLE);
			    	// pwLv 1 to 4 colours that many gauge segments, in red, orange, yellow and
			    	// green. For example, pwLv 3 gives three yellow segments and one gray.
			    	if (accountInfo.pwLv == 1) {
			    		holder.gradeLayout.setVisibility(View.VISIBLE);
			    		holder.gradeIcon.setBackgroundResource(R.drawable.icon_small_red);
			    		holder.gaugeFirst.setBackgroundResource(R.drawable.red_sel);
			    		holder.gaugeSecond.setBackgroundResource(R.drawable.gray_nor);
			    		holder.gaugeThird.setBackgroundResource(R.drawable.gray_nor);
			    		holder.gaugeFourth.setBackgroundResource(R.drawable.gray_nor);
			    	} else if (accountInfo.pwLv == 2) {
			    		holder.gradeLayout.setVisibility(View.VISIBLE);
			    		holder.gradeIcon.setBackgroundResource(R.drawable.icon_small_orange);
			    		holder.gaugeFirst.setBackgroundResource(R.drawable.orange_sel);
			    		holder.gaugeSecond.setBackgroundResource(R.drawable.orange_sel);
			    		holder.gaugeThird.setBackgroundResource(R.drawable.gray_nor);
			    		holder.gaugeFourth.setBackgroundResource(R.drawable.gray_nor);
			    	} else if (accountInfo.pwLv == 3) {
			    		holder.gradeLayout.setVisibility(View.VISIBLE);
			    		holder.gradeIcon.setBackgroundResource(R.drawable.icon_small_yellow);
			    		holder.gaugeFirst.setBackgroundResource(R.drawable.yellow_sel);
			    		holder.gaugeSecond.setBackgroundResource(R.drawable.yellow_sel);
			    		holder.gaugeThird.setBackgroundResource(R.drawable.yellow_sel);
			    		holder.gaugeFourth.setBackgroundResource(R.drawable.gray_nor);
			    	} else if (accountInfo.pwLv == 4) {
			    		holder.gradeLayout.setVisibility(View.VISIBLE);
			    		holder.gradeIcon.setBackgroundResource(R.drawable.icon_small_green);
			    		holder.gaugeFirst.setBackgroundResource(R.drawable.green_sel);
			    		holder.gaugeSecond.setBackgroundResource(R.drawable.green_sel);
			    		holder.gaugeThird.setBackgroundResource(R.drawable.green_sel);
			    		holder.gaugeFourth.setBackgroundResource(R.drawable.green_sel);
			    	} else {
			    		// Any other level hides the gauge with INVISIBLE, which still keeps its
			    		// space in the layout.
			    		holder.gradeLayout.setVisibility(View.INVISIBLE);
			    	}
		    	}
		    	
		    	if(accountInfo != null) {
		    		
			    	// 가나다 순 일때.. [표시줄]
			    	{
			    		// A header is shown when this row's initial differs from the previous
			    		// row's. The separator is hidden when the next row's initial differs. Each
			    		// initial is the first character of name, passed through
			    		// AppUtils.toInitialConsonants and uppercased, so an empty name throws.
			    		if(AppState.sortOrder == AppState.SORT_BY_INITIAL 
				    			|| sortMode == AppState.SORT_BY_INITIAL) {
				    				    		
				    		String header = accountInfo.domain.substring(0, 1);
				    		header = AppUtils.toInitialConsonants(header);
				    		header = header.toUpperCase();
				    		
			    			// The first row always shows a header, because there is no previous
			    			// row to compare with.
			    			if(position == 0){  // 첫번째 아이템.
			    				holder.headerLayout.setVisibility(View.VISIBLE);
			    				holder.headerText.setText(header);
			    				
			    				// 다음 아이템의 첫글자가 다르면 구분선을 숨긴다.
			    				if(filteredItems.size() > position +1 && !header.equals(AppUtils.toInitialConsonants(filteredItems.get(position+1).domain.substring(0, 1)).toUpperCase())){
			    					holder.separatorLine.setVisibility(View.INVISIBLE);
			    				}
			    			} else {
			    				
			    				String prevHeader = filteredItems.get(position-1).domain.substring(0, 1);
			    				prevHeader = AppUtils.toInitialConsonants(prevHeader);
			    				prevHeader = prevHeader.toUpperCase();

			    				// Example with domains "apple", "amazon", "bing": row 0 shows "A"
			    				// and keeps its separator; row 1 hides its header and its
			    				// separator because "bing" follows; row 2 shows "B".
			    				if(!header.equals(prevHeader)){
			    					holder.headerLayout.setVisibility(View.VISIBLE);
			    					holder.headerText.setText(header);

			    				} else {
			    					holder.headerLayout.setVisibility(View.GONE);
				    				holder.headerText.setText("");
			    				}
			    				
			    				// 다음 아이템의 첫글자가 다르면 구분선을 숨긴다.
			    				if(filteredItems.size() > position +1 && !header.equals(AppUtils.toInitialConsonants(filteredItems.get(position+1).domain.substring(0, 1)).toUpperCase())){
			    					holder.separatorLine.setVisibility(View.INVISIBLE);
			    				}
			    			}
			    		}
			    	}
			    	
			    	// 이미지 뷰 로딩
		    		if (accountInfo.logoUrl != null && !accountInfo.logoUrl.equals("")) {

		    			// Logo path with a URL: a 60x40 dp box centred in the parent loads
		    			// logoUrl. On failure the box shrinks to 20x20 dp and IMAGE_BASE_URL plus
		    			// the domain is tried. If that also fails, the no_img drawable is shown.
		    			holder.logoView.setImageBitmap(null);
		    			int width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, context.getResources().getDisplayMetrics());
						int height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, context.getResources().getDisplayMetrics());
						
						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height); 
						layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

			    		holder.logoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			    		holder.logoView.setLayoutParams(layoutParams);
			    		
			    		final PartnerViewHolder holderRef = holder;

			    		ImageLoader.getInstance().displayImage(accountInfo.logoUrl, holder.logoView, 
			    				imageOptions, new SimpleImageLoadingListener() {
								@Override
								public void onLoadingComplete(String imageUri, View arg1, Bitmap arg2) {
									// Each stage's callbacks show the spinner when loading starts
									// and hide and stop it on completion or failure.
									holderRef.loadingView.setVisibility(View.GONE);
									loadingAnimation.stop();
								}
	
								@Override
								public void onLoadingStarted(String arg0, View arg1) {
									holderRef.loadingView.setVisibility(View.VISIBLE);
									loadingAnimation.start();
								}
	
								@Override
								public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
									
									holderRef.loadingView.setVisibility(View.GONE);
									loadingAnimation.stop();
									
									// Sizes here use AppState.appContext's display metrics,
									// because this runs later in a loader callback.
									int width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, AppState.appContext.getResources().getDisplayMetrics());
									int height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, AppState.appContext.getResources().getDisplayMetrics());
									RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height); 
									layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);

						    		holderRef.logoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
						    		holderRef.logoView.setLayoutParams(layoutParams);
						    		
						    		ImageLoader.getInstance().displayImage(EmailValidator.IMAGE_BASE_URL + accountInfo.domain, holderRef.logoView, 
						    				imageOptions, new SimpleImageLoadingListener() {
										@Override
										public void onLoadingComplete(String imageUri, View arg1, Bitmap arg2) {
											holderRef.loadingView.setVisibility(View.GONE);
											loadingAnimation.stop();
										}
			
										@Override
										public void onLoadingStarted(String arg0, View arg1) {
											holderRef.loadingView.setVisibility(View.VISIBLE);
											loadingAnimation.start();
										}
			
										@Override
										public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
											
											holderRef.loadingView.setVisibility(View.GONE);
											loadingAnimation.stop();
											
											// Last fallback after both the logo URL and the domain
											// image have failed.
											holderRef.logoView.setImageResource(R.drawable.no_img);
										
									}}, new ImageLoadingProgressListener() {
										@Override
										public void onProgressUpdate(String arg0, View arg1, int arg2, int arg3) {}
										
									});
									
							}}, new ImageLoadingProgressListener() {
								@Override
								public void onProgressUpdate(String arg0, View arg1, int arg2, int arg3) {}
								
							});
		    		} else {
						// With no logoUrl the logo goes straight to the 20x20 dp centred box and
						// the domain-based image URL.
						int width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());
						int height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());
						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height); 
						layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

			    		holder.logoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			    		holder.logoView.setLayoutParams(layoutParams);
						
			    		if (accountInfo.logoUrl == null || accountInfo.logoUrl.equals("")) {

				    		ImageLoader.getInstance().displayImage(EmailValidator.IMAGE_BASE_URL + accountInfo.domain, holder.logoView, 
				    				imageOptions, new SimpleImageLoadingListener() {
									@Override
									public void onLoadingComplete(String imageUri, View arg1, Bitmap arg2) {
										holder.loadingView.setVisibility(View.GONE);
										loadingAnimation.stop();
									}
		
									@Override
									public void onLoadingStarted(String arg0, View arg1) {
										holder.loadingView.setVisibility(View.VISIBLE);
										loadingAnimation.start();
									}
		
									@Override
									public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
										
										holder.loadingView.setVisibility(View.GONE);
										loadingAnimation.stop();
										
										holder.logoView.setImageResource(R.drawable.no_img);
										
								}}, new ImageLoadingProgressListener() {
									@Override
									public void onProgressUpdate(String arg0, View arg1, int arg2, int arg3) {}
									
								});
			    			
							holder.loadingView.setVisibility(View.GONE);
							loadingAnimation.stop();
			    		} else {
			    			
				    		holder.loadingView.setVisibility(View.VISIBLE);
				    		loadingAnimation.start();
			    		}
			    		
		    		}
			    	
			    	// The title is set unconditionally. The id text below is set only when
			    	// decryption returns non-null.
			    	holder.titleView.setText(accountInfo.title);
	    			
		    		if(accountInfo.id != null && AppUtils.decryptToString(accountInfo.id) != null) {
		    			// Shows the decrypted id followed by idDisplay; decryptToString is called
		    			// once for the check and again for the text.
		    			holder.idView.setText(AppUtils.decryptToString(accountInfo.id) + accountInfo.idDisplay);
		    		}
					// Visibility depends only on the stored id being null or empty, not on whether
					// decryption succeeded.
					if(accountInfo.id == null || accountInfo.id.equals("")){
						holder.idView.setVisibility(View.GONE);
					} else {
						holder.idView.setVisibility(View.VISIBLE);
					}
		    	}
		    }
		        
		    return rowView;
		} catch (Exception e) {
			// After logging, getView returns null instead of a row.
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Caches a row's child views in the row's tag: logo and spinner, background layers, title and
	 * id, header and separator, and the grade icon with four gauge segments.
	 */
	class PartnerViewHolder {
		ImageView logoView;
		ImageView loadingView;
		ImageView backgroundView;
		ImageView templateBackgroundView;
		TextView titleView;
		TextView idView;
		RelativeLayout headerLayout;
		TextView headerText;
		ImageView separatorLine;
		
		LinearLayout gradeLayout;
		ImageView gradeIcon;
		ImageView gaugeFirst;
		ImageView gaugeSecond;
		ImageView gaugeThird;
		ImageView gaugeFourth;
		
	}
}
