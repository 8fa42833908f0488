package com.TelsaTo.utility;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.TelsaTo.R;

/**
 * List dialog that picks a card type. Each row carries the view id the card screen switches on
 * (R.id.ll_visa ...) and the card name; a tap goes to the item listener. The X button calls the
 * close listener (or dismisses when there is none), and so does back.
 */
public class SelectionDialog extends Dialog {

	private static final int[][] ITEMS = {
			{R.id.ll_visa, R.string.card_VISA},
			{R.id.ll_master, R.string.card_MasterCard},
			{R.id.ll_visaelection, R.string.card_Visa_Electron},
			{R.id.ll_american, R.string.card_American_Express},
			{R.id.ll_diners, R.string.card_Diners_Club},
			{R.id.ll_discover, R.string.card_Discover},
			{R.id.ll_jcb, R.string.card_JCB},
			{R.id.ll_maestro, R.string.card_Maestro},
			{R.id.ll_solo, R.string.card_Solo},
			{R.id.ll_switch, R.string.card_Switch},
	};

	private final TextView titleView;
	private final TextView closeButton;
	private final LinearLayout list;
	private View.OnClickListener closeListener;

	public SelectionDialog(Context context) {
		super(context);
		titleView = new TextView(context);
		closeButton = new TextView(context);
		LinearLayout root = EmailChangeDialog.column(this, context, titleView, closeButton);
		int pad = root.getPaddingTop();

		list = new LinearLayout(context);
		list.setOrientation(LinearLayout.VERTICAL);
		for (int[] item : ITEMS) {
			LinearLayout row = new LinearLayout(context);
			row.setId(item[0]);
			row.setPadding(0, pad / 2, 0, pad / 2);
			row.setClickable(true);
			TextView name = new TextView(context);
			name.setText(item[1]);
			name.setTextColor(Color.BLACK);
			name.setTextSize(16);
			row.addView(name);
			list.addView(row);
		}
		ScrollView scroll = new ScrollView(context);
		scroll.addView(list);
		root.addView(scroll);
		setContentView(root, new ViewGroup.LayoutParams((int) (300 * context.getResources().getDisplayMetrics().density),
				ViewGroup.LayoutParams.WRAP_CONTENT));

		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (closeListener != null) closeListener.onClick(v);
				else dismiss();
			}
		});
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (closeListener != null) closeListener.onClick(closeButton);
			}
		});
	}

	public void setTitleText(String title) {
		titleView.setText(title);
	}

	/** The listener gets the tapped row, whose id names the card type. */
	public void setItemClickListener(View.OnClickListener listener) {
		for (int i = 0; i < list.getChildCount(); i++) {
			list.getChildAt(i).setOnClickListener(listener);
		}
	}

	public void setCloseButton(String text, View.OnClickListener listener) {
		if (text != null && !text.equals("")) {
			closeButton.setText(text);
		}
		closeListener = listener;
	}
}
