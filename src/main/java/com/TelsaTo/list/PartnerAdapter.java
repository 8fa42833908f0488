/*
 * Builds partner cells from AccountInfo records. allItems holds every account, filteredItems those
 * shown now, sectionKeys one title per cell in order, and sectionIndex maps each title to indexes
 * into filteredItems. getView reads a cell's key, then its first index, then the account, so these
 * four must agree. filter and updateData rebuild that state and notify the view, and an optional
 * header cell at position 0 shifts the account cells down by one. Logos load from logoUrl through
 * LogoLoadListener or, lacking it, from the base logo URL plus title via bindPartner.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TelsaTo.R;
import com.TelsaTo.model.AccountInfo;
import com.TelsaTo.observer.ConstantValue;
import com.TelsaTo.utility.AppState;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * 회원 리스트에 표시할 회원 목록을 구성하기 위한 Adapter Class.
 */
public class PartnerAdapter extends ArrayAdapter<String> implements ListItem {
	/**
	 * Holds, for each filteredItems entry, its index in allItems. It is null until the first
	 * filter call and is left empty by an empty query.
	 */
	private ArrayList<Integer> 				filteredPositions 		= null;
	private ArrayList<AccountInfo> 		allItems 				= null;
	private ArrayList<AccountInfo> 		filteredItems 			= null;

	private ArrayList<String> 				sectionKeys 			= null;
	/**
	 * Maps a title to positions in filteredItems. A key's list may hold several positions, but
	 * getView shows only the first.
	 */
	private HashMap<String, ArrayList<Integer>> sectionIndex 	= null;

	private Context 						mContext 				= null;
	private int 							mLayoutRes 				= -1;

	LayoutInflater 							inflater 				= null;
	/**
	 * Cached sectionKeys size, reset whenever the keys are rebuilt; getCount adds one for the
	 * header.
	 */
	int 									itemCount 				= 0;

	/**
	 * Set in getView to the loading drawable of the most recently inflated row. bindPartner and
	 * the listeners use the drawable of their own row instead.
	 */
	AnimationDrawable 						loadingAnimation 		= null;
	boolean 								showHeader 				= false;
	boolean 								hideGradeIcon 			= false;

	/**
	 * Adjusted cell position to draw invisible. -1 matches no cell, so nothing is hidden while it
	 * keeps that value.
	 */
	private int hiddenPosition = -1;

    /**
     * Memory and disk caching, EXIF orientation and ARGB_8888 bitmaps; LogoLoadListener reuses
     * these for its fallback load.
     */
    DisplayImageOptions				imageOptions;

    /**
	 * Adapter 생성자. 설정값들을 변수에 저장한다.
	 * 
	 * @param context		win activity
	 * @param textViewResID	listview의 item(xml)
	 * @param keys			동일 해쉬값 개수(화면에 더해 줄 개수)
	 * @param all			회원에 대한 정보
	 * @param index			각 회원에 대한 해쉬값
	 * @param touchListener 터치 리스너
	 * @param showHeader	p+ 나타낼지
	 * @param hideGradeIcon	클릭후 부여한 등급 나타낼지
	 */
	public PartnerAdapter(Context context, int textViewResID,
			ArrayList<String> keys, ArrayList<AccountInfo> all,
			HashMap<String, ArrayList<Integer>> index,
			View.OnTouchListener touchListener, Boolean showHeader, Boolean hideGradeIcon) {
		// The superclass gets keys too, but getCount is overridden, so the row count comes from
		// itemCount.
		super(context, textViewResID, keys);

		try {
			// showHeader and hideGradeIcon are Boolean objects unboxed here. A null throws, and
			// the empty catch then leaves every later field at its initial value.
			this.hideGradeIcon = hideGradeIcon;

			mContext = context;

			filteredItems = new ArrayList<AccountInfo>();
			// allItems starts empty when all is null, so a later updateData can fill it.
			allItems = new ArrayList<AccountInfo>();
			// A null all leaves both lists empty but non-null, so filter and updateData can still
			// clear and fill them.
			if (all != null) {
				filteredItems.addAll(all);
				allItems.addAll(filteredItems);
			}

			sectionKeys = new ArrayList<String>();
			if (keys != null) {
				sectionKeys.addAll(keys);
			}

			sectionIndex = new HashMap<String, ArrayList<Integer>>();
			// index is copied only when keys is given, which keeps sectionIndex empty alongside an
			// empty key list.
			if (keys != null) {
				sectionIndex.putAll(index);
			}

			this.showHeader = showHeader;

			mLayoutRes = textViewResID;

			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

	        builder.cacheInMemory(true);
	        builder.cacheOnDisk(true);
	        builder.considerExifParams(true);
	        builder.bitmapConfig(Bitmap.Config.ARGB_8888);

	        imageOptions = builder.build();

	        itemCount = 0;
	        if (sectionKeys != null) {
				itemCount = sectionKeys.size();
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * 회원 리스트를 필터링 한다.
	 * 
	 * @param charText		필터링할 text
	 */
	public void filter(String charText) {
		if (allItems == null) {
			return;
		}

		// charText must not be null; the lower-casing call would throw before anything is cleared.
		charText = charText.toLowerCase(Locale.getDefault());

		if (filteredPositions == null) {
			filteredPositions = new ArrayList<Integer>();
		}
		
		filteredPositions.clear();
		filteredItems.clear();
		
		if (charText.length() == 0) {
			// 검색어가 없으므로 전체 회원이 표시된다.
			filteredItems.addAll(allItems);
		} else {
			// Matches against the title and url only up to their first dot, both lowered. Title
			// "Abc.Def" becomes "abc", so query "bc" matches it while "def" does not.
			for (int i = 0; i < allItems.size(); i++) {
				String title = allItems.get(i).title;
				String url = allItems.get(i).url;

				int n;
				// 첫 번째 '.' 부터 삭제
				n = title.indexOf(".");
				if (n != -1) {
					title = title.substring(0, n);
				}

				n = url.indexOf(".");
				if (n != -1) {
					url = url.substring(0, n);
				}

				if (url.toLowerCase(Locale.getDefault()).contains(charText)
						|| title.toLowerCase(Locale.getDefault())
								.contains(charText)) {
					filteredItems.add(allItems.get(i)); // 검색적합회원 저장
					// Records where the match sits in allItems, so getRealPosition can map a
					// filtered index back.
					filteredPositions.add(Integer.valueOf(i));                    
				}
			}
		}

		// 검색후 num key 배열 다시 만듬
		sectionKeys.clear();
	    sectionIndex.clear();

	    // Regroups the filtered accounts by title into new cell keys.
	    if (filteredItems != null && filteredItems.size() != 0) {
	    	for (int i = 0; i < filteredItems.size(); i++) {
				String url = filteredItems.get(i).domain;
				String name = filteredItems.get(i).title;	//title

				ArrayList<Integer> list;

				// An account with no domain always starts a fresh one-entry list under its title
				// and appends another key. This replaces any list already stored for that title.
				if (url == null || url.equals("")) {
					list = new ArrayList<Integer>();
				} else {
					// An account with a domain joins the existing non-empty list for its title
					// without adding a key. For example, two such accounts titled "A" at positions
					// 0 and 1 give one key "A" mapped to [0, 1].
					if (!sectionIndex.isEmpty() && sectionIndex.get(name) != null && sectionIndex.get(name).size() != 0) {
						list = sectionIndex.get(name);
						list.add(Integer.valueOf(i));
						sectionIndex.put(name, list);
						continue;
					}
				    list = new ArrayList<Integer>();
				}

				list.add(Integer.valueOf(i));
				sectionIndex.put(name, list);
				sectionKeys.add(name);
			}
	    }

		if (sectionKeys != null) {
		 	itemCount = sectionKeys.size();
		}

	    notifyDataSetChanged();
	}

	/**
	 * Maps a filtered position to its allItems index. Before any filter call it returns the
	 * position unchanged. After an empty query, or for an index past the list, the failed get is
	 * caught and the position is returned as given.
	 */
	public int getRealPosition(int position) {
		if (filteredPositions == null) {
			return position;
		}

		try {
			return filteredPositions.get(position).intValue();
		} catch (Exception ex) {}

		return position;
	}

	/**
	 * list 데이터를 업데이트 한다.
	 * 
	 * @param keys		새로 업데이트할 keys
	 * @param all		새로 업데이트할 all
	 * @param indexer	새로 업데이트할 indexer
	 * 
	 */
	public void updateData(ArrayList<String> keys, ArrayList<AccountInfo> all,
			HashMap<String, ArrayList<Integer>> indexer) {
		if (filteredItems != null) {
			filteredItems.clear();
		}

		if (allItems != null) {
			allItems.clear();
		}

		// allItems and filteredItems both receive the same accounts, so the indexes in indexer
		// must refer to positions in all.
		if (all != null) {
			filteredItems.addAll(all);
			allItems.addAll(all);
		}

		if (sectionKeys != null) {
			sectionKeys.clear();
		}

		if (keys != null) {
			sectionKeys.addAll(keys);
		}

		if (sectionIndex != null) {
			sectionIndex.clear();
		}

		// A null or empty indexer leaves sectionIndex empty, so every cell then draws the no-image
		// placeholder.
		if (indexer != null && indexer.size() != 0) {
			sectionIndex.putAll(indexer);
		}

		itemCount = 0;
		if (sectionKeys != null) {
			itemCount = sectionKeys.size();
		}
		
		notifyDataSetChanged();
	}

	/**
	 * 회원 정보를 셋팅해 준다.
	 *
	 * @param holder	셋팅해줄 값들에 대한 정보
	 * @param info		회원에 대한 정보
	 */
	public void bindPartner(ViewHolder holder, AccountInfo info) {
		// Resets the logo to a 20dp square centered horizontally and hides the title before
		// choosing a source. getView calls this only with null or with an account lacking logoUrl.
		final AnimationDrawable loadingAnimation = (AnimationDrawable) holder.loadingIcon.getBackground();
		int dp20 = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.f, AppState.appContext.getResources().getDisplayMetrics());
		int dp20b = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.f, AppState.appContext.getResources().getDisplayMetrics());
		RelativeLayout.LayoutParams logoLp = new RelativeLayout.LayoutParams(dp20, dp20b);
		logoLp.addRule(RelativeLayout.CENTER_HORIZONTAL , RelativeLayout.TRUE); 
		holder.logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
		holder.logo.setLayoutParams(logoLp);
		holder.titleText.setVisibility(View.GONE);
		
		if (info == null) {

			holder.loadingIcon.setVisibility(View.GONE);
			// loadingAnimation is the drawable of this row's own loading icon.
			loadingAnimation.stop();
			// A missing account gets the no-image picture.
			holder.logo.setImageResource(R.drawable.no_img);
	
		} else {

			if (info.logoUrl == null || info.logoUrl.equals("")) {
				
				// Loads from the base logo URL plus title. The title text is set at once but is
				// shown only when loading completes or fails.
				ImageLoader.getInstance().displayImage(ConstantValue.logoBaseUrl + info.title, holder.logo, imageOptions, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						holder.loadingIcon.setVisibility(View.GONE);
						loadingAnimation.stop();
						holder.titleText.setVisibility(View.VISIBLE);
					}
		
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						holder.loadingIcon.setVisibility(View.VISIBLE);
						loadingAnimation.start();
					}
		
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						holder.loadingIcon.setVisibility(View.GONE);
						loadingAnimation.stop();
						holder.logo.setImageResource(R.drawable.no_img);
						holder.titleText.setVisibility(View.VISIBLE);
					}
				}, 
		
				new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View view, int current, int total) {
					}
				});
				
				holder.titleText.setText(info.title);
			
			} else {
				// With a logoUrl, no load is started here; only the loading icon is shown and the
				// title hidden.
				holder.loadingIcon.setVisibility(View.VISIBLE);
				loadingAnimation.start();
				holder.titleText.setVisibility(View.GONE);
			} 
		}
	}

	@Override
	public int getCount() {
		// With the header on, an itemCount of 3 yields 4 rows, row 0 being the add cell.
		return showHeader? itemCount + 1 : itemCount;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder holder;

			if (convertView == null) {
				// view가 재활용되지 않은 경우
				holder = new ViewHolder();

				// A fresh row's views are looked up once and kept in the holder tag. The loading
				// icon gets the animation drawable that every later cast to AnimationDrawable
				// relies on.
				convertView = inflater.inflate(mLayoutRes, null);
				
				holder.nullIcon = (ImageView) convertView.findViewById(R.id.iv_null);

				holder.logo = (ImageView) convertView.findViewById(R.id.iv_partner_info_logo);

				RelativeLayout top = (RelativeLayout) convertView.findViewById(R.id.rl_top);

				holder.plusLayout = (RelativeLayout) convertView.findViewById(R.id.rl_partner_info_plus);
				holder.plusLayout.setVisibility(View.GONE);

				holder.background = (RelativeLayout) convertView.findViewById(R.id.rl_partner_info_background);
				holder.loadingIcon = (ImageView) convertView.findViewById(R.id.iv_loading);
				holder.titleText = (TextView) convertView.findViewById(R.id.tv_partner_info_title);

				holder.backgroundImage = (ImageView) convertView.findViewById(R.id.iv_partner_info_background);
				holder.backgroundImage.setBackgroundResource(R.drawable.thumbnail_transparent);

				holder.templateBackground = (ImageView) convertView.findViewById(R.id.iv_partner_info_templete_background);
				holder.templateBackground.setVisibility(View.GONE);

				holder.gradeIcon = (ImageView) convertView.findViewById(R.id.iv_icon_grade);
				holder.gradeIcon.setVisibility(View.VISIBLE);

				holder.loadingIcon.setBackgroundResource(R.drawable.loading_imgdownload_animation);
                loadingAnimation = (AnimationDrawable) holder.loadingIcon.getBackground();
                loadingAnimation.stop();

                convertView.setTag(holder);
			} else {
				// view가 재활용된 경우
				holder = (ViewHolder) convertView.getTag();

				// Recycled rows carry the previous cell's logo, backgrounds and icon states, so
				// each is reset before rebinding.
				holder.logo.setImageBitmap(null);

				holder.background.setBackgroundResource(0);
				holder.backgroundImage.setBackgroundResource(R.drawable.thumbnail_transparent);
				holder.templateBackground.setVisibility(View.GONE);
				holder.gradeIcon.setVisibility(View.VISIBLE);

				holder.loadingIcon.setVisibility(View.GONE);
            	((AnimationDrawable) holder.loadingIcon.getBackground()).stop();

				holder.plusLayout.setVisibility(View.GONE);
				holder.titleText.setVisibility(View.GONE);
			}

			// Both tags hold the raw row position, before the header offset is removed below.
			holder.gradeIcon.setTag(Integer.valueOf(position));
			holder.backgroundImage.setTag(Integer.valueOf(position));

			if (position == 0 && showHeader) {
				// ADD PARTNER 버튼
				holder.gradeIcon.setVisibility(View.INVISIBLE);
				holder.loadingIcon.setVisibility(View.GONE);
				holder.logo.setVisibility(View.GONE);
				holder.plusLayout.setVisibility(View.VISIBLE);

				holder.nullIcon.setVisibility(View.INVISIBLE);
				
			} else {

				if (showHeader) {
					// Turns the row into a key index: with a header, row 3 reads sectionKeys[2].
					position--;
				}

				holder.logo.setVisibility(View.VISIBLE);
				holder.titleText.setVisibility(View.VISIBLE);
				holder.background.setBackgroundResource(R.drawable.thumbnail_bg_01);

				// A position past the key count leaves an invisible, empty cell.
				if (sectionKeys == null || sectionKeys.size() < position) {
					holder.logo.setVisibility(View.INVISIBLE);
					holder.titleText.setVisibility(View.INVISIBLE);
					holder.background.setVisibility(View.INVISIBLE);
				} else {

					String key = sectionKeys.get(position);

					ArrayList<Integer> list = sectionIndex.get(key);

					// A key with no positions, or no filtered accounts at all, falls back to the
					// placeholder logo.
					if (list == null || list.size() == 0 || filteredItems == null || filteredItems.size() == 0) {
						// 해당 키의 회원이 없으면 기본 이미지 표시
						bindPartner(holder, null);

						if (position == hiddenPosition) {
							convertView.setVisibility(View.INVISIBLE);
						}

						return convertView;
					}

					// Only the first account under a key is drawn.
					int index = list.get(0).intValue();
					
					AccountInfo info = filteredItems.get(index);

					// The account url becomes the cell's accessibility description.
					convertView.setContentDescription(info.url);
					
					// hideGradeIcon overrides the grade logic: the grade icon is hidden and
					// nullIcon shown for every account.
					if (hideGradeIcon) {
						holder.gradeIcon.setVisibility(View.INVISIBLE);
						holder.nullIcon.setVisibility(View.VISIBLE);
					} else if (info.mail == null || info.mail.equals("")) {
						// 보관함 등급 없음
						holder.background.setBackgroundResource(R.drawable.thumbnail_bg_02);
						holder.templateBackground.setVisibility(View.VISIBLE);
					
						holder.gradeIcon.setVisibility(View.INVISIBLE);
						holder.nullIcon.setVisibility(View.INVISIBLE);
					} else {
						// 보관함 등급 배경화면 표시
						holder.gradeIcon.setVisibility(View.VISIBLE);
						// pwLv values 1 to 4 map to red, orange, yellow and green; any other value
						// hides the icon.
						if(info.pwLv == 1){
							holder.gradeIcon.setVisibility(View.VISIBLE);
							holder.gradeIcon.setBackgroundResource(R.drawable.icon_small_red);
						}else if(info.pwLv == 2){
							holder.gradeIcon.setVisibility(View.VISIBLE);
							holder.gradeIcon.setBackgroundResource(R.drawable.icon_small_orange);
						}else if(info.pwLv == 3){
							holder.gradeIcon.setVisibility(View.VISIBLE);
							holder.gradeIcon.setBackgroundResource(R.drawable.icon_small_yellow);
						}else if(info.pwLv == 4){
							holder.gradeIcon.setVisibility(View.VISIBLE);
							holder.gradeIcon.setBackgroundResource(R.drawable.icon_small_green);
						}else{						
							holder.gradeIcon.setVisibility(View.INVISIBLE);
						}	

						holder.nullIcon.setVisibility(View.VISIBLE);
					}

					// 회원 정보에 대해 logo 리스트에 회원의 logo를 설정
					if (info.logoUrl == null || info.logoUrl.equals("")) {						
						
						// With no logoUrl, bindPartner loads the logo from the base URL by title.
						bindPartner(holder, info);
						
						if (position == hiddenPosition) {
							convertView.setVisibility(View.INVISIBLE);
						}

						return convertView;
					}

					holder.logo.setImageBitmap(null);
					
					// The custom logo gets a larger 60 by 40 dp box centered in its parent, where
					// -1 is RelativeLayout.TRUE. At density 2.0 that is 120 by 80 pixels.
					int dp60 = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60.f, AppState.appContext.getResources().getDisplayMetrics());
					int dp40 = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40.f, AppState.appContext.getResources().getDisplayMetrics());
					RelativeLayout.LayoutParams logoLp = new RelativeLayout.LayoutParams(dp60, dp40);
					logoLp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
					holder.logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
					holder.logo.setLayoutParams(logoLp);
					holder.titleText.setVisibility(View.GONE);
					
					// If this URL fails, LogoLoadListener retries with the base URL and title.
					ImageLoader.getInstance().displayImage(info.logoUrl, holder.logo, imageOptions, new LogoLoadListener(this, holder, info), 
										
						new ImageLoadingProgressListener() {
							@Override
							public void onProgressUpdate(String imageUri, View view, int current, int total) {
							}
						}
					);

					if (position == hiddenPosition) {
						convertView.setVisibility(View.INVISIBLE);
					}
				}
			}

			// Header cells and fully bound cells reach this check; cells returned early made their
			// own check above.
			if (position == hiddenPosition) {
				convertView.setVisibility(View.INVISIBLE);
			}

			return convertView;
		} catch (Exception ex) {
			// Any exception while binding is printed, and null is returned for the row.
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Holds the views of one inflated row, found once and stored as its tag so recycled rows skip
	 * the lookups.
	 */
	class ViewHolder {
		ImageView nullIcon;
		ImageView logo;
		ImageView loadingIcon;
		ImageView backgroundImage;
		ImageView gradeIcon;
		ImageView templateBackground;

		RelativeLayout plusLayout;
		RelativeLayout background;

		TextView titleText;
	}
}
