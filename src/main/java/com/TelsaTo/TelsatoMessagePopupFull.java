/*
 * Full-screen popup with only a close button: it loads PopupInfo's startPopupDisplayUrl into a
 * transparent WebView and, on close, calls PopupInfo.hideStartPopup when the seven-day box is
 * ticked, sets startPopupOpen to false and finishes with RESULT_OK.
 */
package com.TelsaTo;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

public class TelsatoMessagePopupFull extends BaseActivity implements android.view.View.OnClickListener, CompoundButton.OnCheckedChangeListener{
	
	// 레이아웃 오브젝트 관련
	Button closeButton   ; // 닫기 버튼
	WebView contentWebView;
	CheckBox sevenDayCheckBox; //7일간 보지 않음 체크박스
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.telsato_message_popup_full_view);	

        // 핸들러동록
        new CertTranHandler(cachedText);
        
        // 레이아웃 객체 추출
        RelativeLayout thisView     = (RelativeLayout)findViewById(R.id.message_popup_root_layout);
        closeButton   = (Button)findViewById(R.id.b_popup_close);
        
        // 클릭리스너 등록
        closeButton.setOnClickListener    (this);
        
        // 내용 설정
        contentWebView = (WebView)findViewById(R.id.wv); 
        
        contentWebView.setBackgroundColor(0x00000000);
        // 스크롤바 가리기
        contentWebView.setHorizontalScrollBarEnabled(false);
        contentWebView.setVerticalScrollBarEnabled(false);
        contentWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // 웹페이지 로딩
        contentWebView.loadUrl( PopupInfo.getInstance(this).startPopupDisplayUrl );
        
        // 7일간 보지 않음
        sevenDayCheckBox = ( CheckBox )findViewById(R.id.cb_7day);
        sevenDayCheckBox.setOnCheckedChangeListener(this);
        // The box starts unticked on each create and is read only in onClick.
        sevenDayCheckBox.setChecked(false);
	}

	@Override
	public void onResume() {
		super.onResume();
        // A new CertTranHandler is constructed with cachedText on every resume, as in onCreate.
        new CertTranHandler(cachedText);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.b_popup_close:
			
			// 7일간 보지 않음
			if(sevenDayCheckBox.isChecked() == true) {
				PopupInfo.hideStartPopup();
			}
			
			// The open flag is cleared on every close, ticked or not.
			PopupInfo.getInstance(this).startPopupOpen = false;
			finishActivities( RESULT_OK );
			break;
		}
	}

    //체크박스 변화 
	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
		
	}
	
	//물리 키 처리
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // The first back event returns false without calling the superclass; repeats and all other
	    // keys return true and count as handled.
	    if ((keyCode == KeyEvent.KEYCODE_BACK)) {
	    	if (event.getRepeatCount() == 0) { return false; }
	        return true;
	    } 
	    return true;
	}	
}
