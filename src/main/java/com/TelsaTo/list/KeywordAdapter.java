/*
 * Supplies rows for a keyword suggestion list. filterItems copies the caller's suggestions into
 * items and sorts them, and getView draws the rows. Row 0 stands for the typed query, shown in
 * quotes with an add icon, and row n shows items[n-1] with an internet icon. The query and its
 * length are stored by filterItems and read later by getView and highlightText, so filterItems
 * must run before the query can appear. Colored spans mark the query in row 0 and each
 * suggestion's matched range in the other rows.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.TelsaTo.R;
import com.TelsaTo.model.KeywordInfo;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class KeywordAdapter extends ArrayAdapter<KeywordInfo> {
	Context mContext = null;

	int layoutRes = -1;
	ArrayList<KeywordInfo> items = null;
	LayoutInflater inflater = null;
	/**
	 * Query as typed, with its case kept, shown inside the quotes of row 0. keywordLength is its
	 * length and ends the blue span in highlightText.
	 */
	String keyword = "";
	int keywordLength = 0;
	
	public KeywordAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);

		try {
			mContext = context;

			items = new ArrayList<KeywordInfo>();
			layoutRes = textViewResourceId;

			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		} catch (Exception ex) {
		}
	}

	/**
	 * Replaces items with a sorted copy of the given suggestions. It leaves items empty when the
	 * query is empty or the list is null. Every path notifies the view and returns false.
	 */
	public boolean filterItems(String keyword, ArrayList<KeywordInfo> receiveKeywordSuggestionList) {
		this.keywordLength = keyword.length();
		this.keyword = keyword;

		// The lowered copy only feeds the emptiness test; the stored keyword keeps its case.
		keyword = keyword.toLowerCase(Locale.getDefault());

		items.clear();

		if (keyword.length() == 0) {
			// 검색어가 없으면 목록을 비운 채로 둔다.
		} else {
			
			if (receiveKeywordSuggestionList == null) {
				notifyDataSetChanged();
				return false;
			}

			items.addAll(receiveKeywordSuggestionList);
			// Sorts by keyword text using the default-locale Collator in nameComparator.
			Collections.sort(items, nameComparator);
		}
		
		notifyDataSetChanged();
		return false;
	}

	/**
	 * Colors text that is assumed to start with a quote followed by the query: char 0 black, chars
	 * 1 to keywordLength blue, the rest black. For query "ab" and text "\"ab\" x", the spans are
	 * [0,1), [1,3) and [3,6). If a bound falls outside the text, setSpan throws and the catch
	 * shows the plain text instead.
	 */
	public void highlightText(String text, TextView tv) {
		try {
			int len = text.length();
			// 글자의 길이를 수정하기 때문에
			// Spannable(Interface)화 된 String(예 SpannableString)에 작성
			SpannableString ss2 = new SpannableString(text);

			ss2.setSpan(new ForegroundColorSpan(Color.rgb(0,0,0)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss2.setSpan(new StyleSpan(Typeface.NORMAL), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			ss2.setSpan(new ForegroundColorSpan(Color.rgb(24,109,188)), 1, keywordLength + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss2.setSpan(new StyleSpan(Typeface.NORMAL), 1, keywordLength + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			ss2.setSpan(new ForegroundColorSpan(Color.rgb(0,0,0)), keywordLength + 1, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss2.setSpan(new StyleSpan(Typeface.NORMAL), keywordLength + 1, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			tv.setText(ss2);

		} catch (Exception ex) {
			tv.setText(text);
		}
	}

	public ArrayList<KeywordInfo> getItems() {
		return items;
	}

	@Override
	public int getCount() {
		// Counts one row more than the suggestions, for the query row at position 0, so the count
		// is 1 even with no suggestions.
		return (items != null)? items.size() + 1 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			KeywordViewHolder holder;

			if (convertView == null) {
				holder = new KeywordViewHolder();

				// A new row is inflated only when none is recycled; its views are found once and
				// kept in the tag holder.
				convertView = inflater.inflate(layoutRes, null);
				holder.keywordText = (TextView) convertView.findViewById(R.id.tv_keyword);
				holder.markIcon = (ImageView) convertView.findViewById(R.id.iv_left_mark);
				
				convertView.setTag(holder);
			} else {
				holder = (KeywordViewHolder) convertView.getTag();
				// Recycled rows have their old text cleared before rebinding.
				holder.keywordText.setText("");
			}

			if (position == 0) {
				//add 아이콘
				holder.markIcon.setBackgroundResource(R.drawable.save_btn_add); 
			}else {
				//인터넷 아이콘
				holder.markIcon.setBackgroundResource(R.drawable.save_icon_internet);				
			}

			// With no suggestions, the single row shows the quoted query. With suggestions but a
			// stored length of zero, the row is left blank.
			if ((items.size() == 0)) {
				//매칭 자료 없음
				highlightText("\""+ keyword + "\" " + mContext.getString(R.string.accountInfo), holder.keywordText);
				return convertView;
			}else if(keywordLength == 0){
				return convertView;
			} 

			if (position == 0) {
				// 입력한 검색어 항목
				highlightText("\""+ keyword + "\" " + mContext.getString(R.string.accountInfo), holder.keywordText);
				return convertView;
			}

			// position-1 skips the query row, so row 1 shows items[0].
			String keywordTemp = items.get(position-1).keyword;
			try {
				int len = keywordTemp.length(); 
				// 글자의 길이를 수정하기 때문에
				// Spannable(Interface)화 된 String(예 SpannableString)에 작성
				SpannableString ss2 = new SpannableString(keywordTemp);

			int	first	= items.get(position-1).matchStart; 
			// matchLength is a count, so the blue span ends at first + last. For example,
			// matchStart 2 and matchLength 3 on "abcdefg" give black [0,2), blue [2,5) and black
			// [5,7).
			int last	= items.get(position-1).matchLength;	
				
				ss2.setSpan(new ForegroundColorSpan(Color.rgb(0,0,0)), 0, first, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss2.setSpan(new StyleSpan(Typeface.NORMAL), 0, first, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				ss2.setSpan(new ForegroundColorSpan(Color.rgb(24,109,188)), first , last + first, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss2.setSpan(new StyleSpan(Typeface.NORMAL), first , last + first, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				ss2.setSpan(new ForegroundColorSpan(Color.rgb(0,0,0)), last + first , len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss2.setSpan(new StyleSpan(Typeface.NORMAL), last + first , len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				holder.keywordText.setText(ss2);
				
				return convertView;
				
			} catch (Exception ex) {
				// Any bad span bound lands here, and the suggestion is shown unstyled.
				holder.keywordText.setText(keywordTemp);
			}
			
			return convertView;
		} catch (Exception ex) {
			ex.printStackTrace();
		}//catch

		// Reached only after an exception while building the row, which is printed first.
		return null;
	}//getView
	
	class KeywordViewHolder {
		TextView keywordText;
		ImageView markIcon;
	}
	
	/**
	 * Orders suggestions by their keyword strings with a Collator for the default locale, so the
	 * order follows locale rules rather than raw char codes.
	 */
	public Comparator<KeywordInfo> nameComparator = new Comparator<KeywordInfo>() {
	private final Collator collator = Collator.getInstance();
	@Override
	public int compare(KeywordInfo item, KeywordInfo item2) {
	 return collator.compare(item.keyword, item2.keyword);
		}
	};
}//class
