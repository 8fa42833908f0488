package com.TelsaTo.utility;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TelsaTo.R;
import com.TelsaTo.list.AreaCodeAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 국가별 전화번호 국가번호 목록 보여주는 다이얼로그
 *
 */
public class AreaCodeDialog extends Dialog {
    Context context;                                // 컨텍스트
    AreaCodeAdapter adapter = null;                 // 국가별 전화번호 국가번호 리스트뷰에 데이터 삽입 어댑터
    TextView titleView;                             // 다이얼로그 제목
    Button closeButton;                             // 종료 버튼
    ListView listView;                              // 다이얼로그에 출력되는 국가별 전화번호 국가번호 목록 리스트
    EditText searchEdit;                                   // 국가별 나라 검색 에디트 박스
    RelativeLayout container;                       // 다이얼로그 컨테이너

    // 생성자
    public AreaCodeDialog(Context context, List<String> list) {
        super(context);

        this.context = context;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.custom_area_code_list_dialog);

        titleView = findViewById(R.id.custom_dialog_push_title);
        closeButton = findViewById(R.id.custom_dialog_b_popup_close);
        listView = findViewById(R.id.lv_popup_account_list);
        container = findViewById(R.id.rl_center);

        // The adapter holds the filter state; getItems returns its filtered items, not the
        // original list.
        adapter = new AreaCodeAdapter(this.context, R.layout.listview_dialog_area_code_info, list); // using adapter for filling data into listview

        listView.setAdapter(adapter);   // setter adapter into listview

        searchEdit = findViewById(R.id.editsearch);
        searchEdit.addTextChangedListener(new TextWatcher() { // ListView 검색 구현하기 위한 텍스트 체인지 핸들러 처리

            @Override
            public void afterTextChanged(Editable s) {
                // Lowercased with the default locale before filtering, so the adapter must compare
                // against lowercase text.
                String text = searchEdit.getText().toString().toLowerCase(Locale.getDefault());
                // Called after every edit; an empty string comes through when the box is cleared.
                adapter.filter(text);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });

        setCancelable(false);
    }

    // 필터링 된 국가 목록 가져오기
    public ArrayList<String> getItems() {
        // Item positions from the click listener refer to this filtered list.
        return adapter.getFilteredItems();
    }

    // 다이얼로그 세로 크기 설정
    public void setContainerHeight(int containerHeight) {
        // Assumes the container sits in a RelativeLayout; another parent type makes this cast
        // fail.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
        layoutParams.height = containerHeight;

        container.setLayoutParams(layoutParams);
    }

    // 국가별 전화번호 국가번호 목록 리스트 선택 리스너 설정
    public void setItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    // 다이얼로그 닫기 버튼 클릭 리스너 설정
    public void setCloseClickListener(View.OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }

    //  ListView 검색 부분 초기화 및 제목 설정
    public void setTitleText(String title) {
        // Clearing the search text fires afterTextChanged, which resets the filter before the
        // title is shown.
        searchEdit.setText("");
        titleView.setText(title);
    }

    // The names the e-mail/phone screen calls.
    public void setHeaderText(String title) { setTitleText(title); }
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) { setItemClickListener(listener); }
    public void setCloseListener(View.OnClickListener listener) { setCloseClickListener(listener); }

    // 핸드폰 BACK버튼으로 종료 방지, 대신 종료버튼 사용하길 요청
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is consumed so the dialog closes only through the close button listener.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) return true;

        return super.onKeyDown(keyCode, event);
    }

    // 타이틀 세팅
    @Override
    public void setTitle(int id) {
        // Overridden because the window has no title bar; the title goes into the layout's own
        // title view.
        titleView.setText(context.getResources().getString(id));
    }
}
