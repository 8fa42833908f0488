/*
 * A layout that fills itself with a Button and an ImageView of the same full size. The image draws
 * over the button, and both constructors build the children the same way.
 */
package com.melvivio.nfilter.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Button 위에 ImageView를 겹쳐 담는 커스텀 View
 */
public class NFilterKeyButton extends RelativeLayout {

	private Context context = null;

	/**
	 * 버튼 생성자
	 */
	public NFilterKeyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	/**
	 * 버튼 생성자
	 */
	public NFilterKeyButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initViews();
	}

	/**
	 * 뷰를 초기화 및 생성 처리를 한다.
	 */
	private void initViews() {
		LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		Button button = new Button(context);
		button.setLayoutParams(params);
		ImageView imageView = new ImageView(context);
		imageView.setLayoutParams(params);

		// The ImageView is added second, so it sits above the button in drawing order and receives
		// touches first where it is hit.
		addView(button);
		addView(imageView);
	}
}
