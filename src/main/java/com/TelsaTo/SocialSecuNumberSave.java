/*
 * Lets the user add a new social-security-number record or view and edit an existing one, chosen
 * by the boolean intent extra "view". On OK, onClick packs the title, name and number into a
 * length-prefixed byte buffer, has AppUtils split it into a list, sends element 0 through
 * PacketSender and keeps the list in m_slData. Replies arrive on m_handler7: its 164 branch
 * inserts and its 167 branch updates a local SecuHalfDataHelper record using the returned key and
 * element 1, then clears m_slData. The helper, entry type and entry list are shared through
 * AppState.
 */
package com.TelsaTo;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.TelsaTo.ui.DialogManager;
import com.TelsaTo.ui.ByteUtils;
import com.TelsaTo.ui.net.PacketSender;
import com.TelsaTo.database.SecuHalfDataHelper;
import com.TelsaTo.model.AccountEntry;
import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.AppUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Acts as its own click listener for the buttons and its own focus listener for three of the input
 * fields.
 */
public class SocialSecuNumberSave extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {

	/**
	 * false in add mode and true in view/edit mode; set once in onCreate from the "view" extra,
	 * then read again by onClick to pick the title field and the send call.
	 */
	boolean m_view;
	/**
	 * Title field shown in view mode; its text labels the record in the 167 update branch.
	 */
	EditText m_etSocialViewCode;
    /**
     * Title field shown in add mode; read by the 164 insert branch. It gets no focus listener, so
     * its underline never changes.
     */
    EditText m_etSocialCode;
	Button m_okBtn;
	/**
	 * List built by AppUtils.splitDecryptedHalves on each OK click: element 0 is sent, element 1
	 * is stored when the success reply arrives. It is reset to null after every reply branch and
	 * in onDestroy, so the handler treats null as no pending save.
	 */
	ArrayList<byte[]> m_slData;

	EditText m_etName;
	EditText m_etNumber;

	ImageView ivNumberView;
	/**
	 * Position in AppState.accountEntryList of the shown entry; -1, the default when the extra is
	 * absent, skips decoding in onCreate.
	 */
	int m_view_index    = -1; // view position
	/**
	 * Identifier of the record being edited, from the "data_index" extra; passed to sendA1 and
	 * updateRecord. It stays empty in add mode.
	 */
	String m_data_index = "";

	/**
	 * Replies are dispatched on msg.what, then on msg.arg1. Most branches dismiss the progress
	 * dialog opened in onClick and show a popup: alert 10022 for the 7100 and success codes,
	 * confirm 10005 with an exit button for failure and unknown codes.
	 */
	public Handler m_handler7 = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
            // CertTranHandler gets the first look at every message; when it reports the message
            // handled, nothing below runs.
            if(CertTranHandler.handleMessage(msg)) {
                return;
            }
			switch (msg.what) {
			case 140:
                DialogManager.dismissMessageDialog();
				switch (msg.arg1) {
    				case 7100:
                        showAlert(
                                10022 ,
                                getString(R.string.popup_title_alert) ,
                                getString(R.string.itbackup) ,
                                getString(R.string.ok));
					break;

    				case 7101:
    				case 7102:
    				case 7103:
                        showAlert(
                                10022 ,
                                getString(R.string.popup_title_alert) ,
                                getString(R.string.save_ok) ,
                                getString(R.string.ok));
					break;
				}
				break;
				
			case 145:
    			switch(msg.arg1) {
    				case 7600:
        				// 7600 starts another request with sendL1 and leaves the progress dialog
        				// showing; only the 7601 to 7603 codes close it here.
        				PacketSender.sendL1();
        				break;

       				case 7601:
       				case 7602:
       				case 7603:
                        DialogManager.dismissMessageDialog();
                        showAlert(
                                10022 ,
                                getString(R.string.popup_title_alert) ,
                                getString(R.string.save_ok) ,
                                getString(R.string.ok));
        				break;
    			}
				break;

			case 164:
				switch(msg.arg1) {
					case 9400: {
                        // The key returned in msg.obj becomes the record key for the local insert.
                        String strKey = msg.obj.toString();
                        // The helper is created lazily on first use and then shared through
                        // AppState.
                        if (AppState.secuHalfDataHelper == null) {
                            AppState.secuHalfDataHelper = new SecuHalfDataHelper(AppState.appContext);
                        }

                        String input = m_etSocialCode.getText().toString();
                        // An empty title falls back to the default string resource, the same rule
                        // onClick used when packing the buffer, so the stored label matches what
                        // was sent.
                        if (input.equals("")) {
                            input = getString(R.string.SocialSecurityNumber);
                        }

                        // With no pending data, for example a repeated reply after the list was
                        // cleared, the branch returns without touching the database or closing the
                        // progress dialog.
                        if(m_slData == null) {
                            return;
                        }
                        // Stores element 1 of the split buffer, not the sent element 0, together
                        // with the title and the name; the last argument is an empty string.
                        AppState.secuHalfDataHelper.insertRecord(AppState.accountEntryType, strKey, m_slData.get(1), input, m_etName.getText().toString(), "");

                        // The cache for the current entry type is reloaded right after the write,
                        // before the alert is shown.
                        AppState.secuHalfDataHelper.reloadCache(AppState.accountEntryType);

                        // Clearing the list here makes any later reply for this save stop at the
                        // null guard above.
                        if(m_slData != null) {
                            m_slData.clear();
                            m_slData = null;
                        }

                        DialogManager.dismissMessageDialog();
                        showAlert(
                                10022 ,
                                getString(R.string.popup_title_alert) ,
                                getString(R.string.save_ok) ,
                                getString(R.string.ok));
                        return;
					}

					case 9401:
                        DialogManager.dismissMessageDialog();
                        showConfirmDialog(
                                10005 ,
                                getString(R.string.popup_title_alert) ,
                                getString(R.string.save_fail) ,
                                getString(R.string.ok) ,
                                getString(R.string.dialog_btn_exit));

                        if(m_slData != null) {
                            m_slData.clear();
                            m_slData = null;
                        }
                        return;

                    // Differs from 9401 only in showing the overflow message instead of the
                    // generic failure.
                    case 9402:
                        DialogManager.dismissMessageDialog();
                        showConfirmDialog(
                                10005 ,
                                getString(R.string.popup_title_alert) ,
                                getString(R.string.save_fail_overflow) ,
                                getString(R.string.ok) ,
                                getString(R.string.dialog_btn_exit));

                        if(m_slData != null) {
                            m_slData.clear();
                            m_slData = null;
                        }
                        return;

					// Every branch under 164, the default included, returns, so control never
					// falls through into case 167.
					default:
                        DialogManager.dismissMessageDialog();
                        showConfirmDialog(
                                10005 ,
                                getString(R.string.popup_title_alert) ,
                                getString(R.string.unknown_error) ,
                                getString(R.string.ok) ,
                                getString(R.string.dialog_btn_exit));

                        if(m_slData != null) {
                            m_slData.clear();
                            m_slData = null;
                        }
                        return;
				}

            case 167:
                switch(msg.arg1) {
                    case 9700: {
                        // Same sequence as the 9400 insert, but it updates the record named by
                        // m_data_index and reads the view-mode title field.
                        String strKey = msg.obj.toString();
                        if (AppState.secuHalfDataHelper == null) {
                            AppState.secuHalfDataHelper = new SecuHalfDataHelper(AppState.appContext);
                        }

                        String input = m_etSocialViewCode.getText().toString();
                        if (input.equals("")) {
                            input = getString(R.string.SocialSecurityNumber);
                        }

                        if(m_slData == null) {
                            return;
                        }
                        AppState.secuHalfDataHelper.updateRecord(AppState.accountEntryType, m_data_index, strKey, m_slData.get(1), input, m_etName.getText().toString(), "");

                        AppState.secuHalfDataHelper.reloadCache(AppState.accountEntryType);

                        if(m_slData != null) {
                            m_slData.clear();
                            m_slData = null;
                        }

                        DialogManager.dismissMessageDialog();
                        showAlert(
                                10022 ,
                                getString(R.string.popup_title_alert) ,
                                getString(R.string.save_ok) ,
                                getString(R.string.ok));
                        return;
                    }

                    // 9701 and 9702 share the generic failure message; 9703 shows the overflow
                    // one.
                    case 9701:
                    case 9702:
                        DialogManager.dismissMessageDialog();
                        showConfirmDialog(
                                10005 ,
                                getString(R.string.popup_title_alert) ,
                                getString(R.string.save_fail) ,
                                getString(R.string.ok) ,
                                getString(R.string.dialog_btn_exit));

                        if(m_slData != null) {
                            m_slData.clear();
                            m_slData = null;
                        }
                        return;

                    case 9703:
                        DialogManager.dismissMessageDialog();
                        showConfirmDialog(
                                10005 ,
                                getString(R.string.popup_title_alert) ,
                                getString(R.string.save_fail_overflow) ,
                                getString(R.string.ok) ,
                                getString(R.string.dialog_btn_exit));

                        if(m_slData != null) {
                            m_slData.clear();
                            m_slData = null;
                        }
                        return;

                    default:
                        DialogManager.dismissMessageDialog();
                        showConfirmDialog(
                                10005 ,
                                getString(R.string.popup_title_alert) ,
                                getString(R.string.unknown_error) ,
                                getString(R.string.ok) ,
                                getString(R.string.dialog_btn_exit));

                        if(m_slData != null) {
                            m_slData.clear();
                            m_slData = null;
                        }
                        return;
                }
			}
		}
	};
	
	//=============================================================================
	// 클릭 처리
	public void onClick(View v) {
		switch (v.getId()) 
	    {	    
	    // The back button and the title text both close the screen with RESULT_OK.
	    case R.id.btn_back:
	    case R.id.tv_login_manager:
	    	finishActivities(RESULT_OK);
			break;
			
	    case R.id.btn_ok:        
        	// Saving is gated on AppUtils.tryAcquireSlow(). When that is false, the click does
        	// nothing and no progress dialog is shown.
        	if(!AppUtils.tryAcquireSlow())
        	return;

        	// The progress dialog opens before the buffer is built; the reply branches in
        	// m_handler7 close it.
        	DialogManager.showMessage(AppState.appContext, getString(R.string.setInfoPw), false);

        	byte[] tmpData = null;
            int nOffset = 0;

            int TotalLen = 0;
            String socialCode = "";
            // The title source depends on the mode, and an empty title becomes the default string.
            if(m_view == false) {
                if(!m_etSocialCode.getText().toString().equals("")) {
                    socialCode = m_etSocialCode.getText().toString();
                } else {
                    socialCode = getString(R.string.SocialSecurityNumber);
                }
            }else {
                if(!m_etSocialViewCode.getText().toString().equals("")) {
                    socialCode = m_etSocialViewCode.getText().toString();
                } else {
                    socialCode = getString(R.string.SocialSecurityNumber);
                }
            }

            // The 12 bytes cover the 4-byte header, the 2-byte entry type and the 6-byte length
            // field of the title. Example: title "ABC", name "Kim" and number "123456" give 12 + 3
            // = 15, then 15 + 6 + 3 = 24, then 24 + 6 + 6 = 36 bytes.
            TotalLen = 2 + 10 ;
            // A failed encoding only prints the exception and leaves that text's size out of
            // TotalLen; the next two try blocks follow the same pattern.
            try {
                TotalLen += socialCode.getBytes( "UTF-8" ).length;
            }catch( Exception e ){
                e.printStackTrace();
            }

            int nNameLength = 0;
            try {
                nNameLength = m_etName.getText().toString().getBytes("UTF-8").length;
            }catch( Exception e){
                e.printStackTrace();
            }
            int nNumLength = 0;
            try {
                nNumLength = m_etNumber.getText().toString().getBytes("UTF-8").length;
            }catch( Exception e ){
                e.printStackTrace();
            }

            TotalLen += 6 + nNameLength;
            TotalLen += 6 + nNumLength;

            // Buffer layout: header, entry type, then title, name and number, each as a 6-byte
            // length field from ByteUtils.padNumber followed by its UTF-8 text.
            tmpData = new byte[ TotalLen ];

            // 헤더 4바이트, 사용자 2바이트
            try {
                ByteUtils.putBytesUtf8(tmpData, nOffset, AppState.headerCode.length(), AppState.headerCode);
                // The offset advances by the fixed 4-byte slot, whatever the length of headerCode.
                nOffset += 4;
            } catch( Exception e ){ e.printStackTrace();
                // On failure the offset goes back to 0, so the entry type is then written at the
                // start of the buffer.
                nOffset = 0;
            }
            try {
                ByteUtils.putBytesUtf8(tmpData, nOffset, AppState.accountEntryType.length(), AppState.accountEntryType);
                nOffset += 2;
            } catch( Exception e ){ e.printStackTrace(); }

            try {
                byte [] byFieldCount = socialCode.getBytes("UTF-8");
                // The length field holds the UTF-8 byte count, not the character count; for
                // example a three-character Korean title counts as 9.
                String szLen = ByteUtils.padNumber(byFieldCount.length, 6);
                ByteUtils.putBytesUtf8(tmpData, nOffset, szLen.length(), szLen);
                nOffset += 6;
                ByteUtils.putBytesUtf8(tmpData, nOffset, socialCode.length(), socialCode);
                // The offset moves by the byte count, matching the space reserved in TotalLen.
                nOffset += byFieldCount.length;
            }catch( UnsupportedEncodingException e ){
                e.printStackTrace();
            }

            try {
                String szName = m_etName.getText().toString();
                String szLen = ByteUtils.padNumber(szName.getBytes("UTF-8").length, 6);
                ByteUtils.putBytesUtf8(tmpData, nOffset, szLen.length(), szLen);
                nOffset += 6;
                ByteUtils.putBytesUtf8(tmpData, nOffset, szName.length(), szName);
                nOffset += szName.getBytes("UTF-8").length;
            }catch( UnsupportedEncodingException e ){
                e.printStackTrace();
            }

            try {
                String szNumber = m_etNumber.getText().toString();
                String szLen = ByteUtils.padNumber(szNumber.getBytes("UTF-8").length, 6);
                ByteUtils.putBytesUtf8(tmpData, nOffset, szLen.length(), szLen);
                nOffset += 6;
                // The number is the last field, so no offset update follows it.
                ByteUtils.putBytesUtf8(tmpData, nOffset, szNumber.length(), szNumber);
            }catch( UnsupportedEncodingException e ){
                e.printStackTrace();
            }

            // The filled buffer goes to AppUtils.splitDecryptedHalves, and elements 0 and 1 are
            // then passed to AppUtils.decryptConcatenatedBytes before element 0 is sent.
            m_slData = AppUtils.splitDecryptedHalves(tmpData);
            AppUtils.decryptConcatenatedBytes(m_slData.get(0), m_slData.get(1));

            // Add mode sends with the entry type and edit mode with m_data_index; the replies are
            // handled in m_handler7.
            if(m_view == false) {
                PacketSender.sendT1(AppState.accountEntryType, m_slData.get(0));
            }else {
                PacketSender.sendA1(m_data_index, m_slData.get(0));
            }
	        break;
	        	        
	    case R.id.iv_number:
	    	// Toggles masking. TYPE_CLASS_TEXT is 1 and TYPE_TEXT_VARIATION_PASSWORD is 128, so a
	    	// masked field has type 129, and 129 - 1 = 128 switches it to plain text; any other
	    	// type, plain text included, becomes masked.
	    	if(m_etNumber.getInputType()-1 == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
	    		m_etNumber.setInputType(InputType.TYPE_CLASS_TEXT);
	    	}else {
	    		m_etNumber.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	    	}
	        m_etNumber.setSelection(m_etNumber.length());
	    	break;	    	
	    }
	}	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setBackgroundDrawableResource(R.color.white);
		setContentView(R.layout.activity_social_secu_number_info);
		AppUtils.setStatusBarColor(this, AppState.themeColor);
        // Constructs a CertTranHandler around m_handler7 before any view is looked up.
        new CertTranHandler(m_handler7);

		m_okBtn = (Button) findViewById(R.id.btn_ok);
		m_okBtn.setOnClickListener(this);
		m_etSocialViewCode = ((EditText) findViewById(R.id.et_social_view));
        m_etSocialCode = ((EditText) findViewById(R.id.et_social_save));
		m_etName = ((EditText) findViewById(R.id.et_name));
		m_etNumber = ((EditText) findViewById(R.id.et_number));
		ivNumberView = ((ImageView) findViewById(R.id.iv_number));
		ivNumberView.setOnClickListener(this);

		findViewById(R.id.btn_back).setOnClickListener(this);
		TextView tvTitle = ((TextView) findViewById(R.id.tv_login_manager));
		tvTitle.setOnClickListener(this);

		// Only the view-mode title, name and number fields get focus listeners.
		m_etSocialViewCode.setOnFocusChangeListener(this);
		m_etName.setOnFocusChangeListener(this);
		m_etNumber.setOnFocusChangeListener(this);

		// A missing "view" extra counts as false: add mode shows the save header and gap and hides
		// the view title and top.
		if(getIntent().getBooleanExtra("view", false) == false) {
			m_view = false;
			findViewById(R.id.rl_view_title).setVisibility(View.GONE);
			findViewById(R.id.rl_view_top).setVisibility(View.GONE);
			findViewById(R.id.rl_save_top).setVisibility(View.VISIBLE);
			findViewById(R.id.rl_gap).setVisibility(View.VISIBLE);
			tvTitle.setText(getString(R.string.add_social2));
		}
		else {
			m_view = true;
			tvTitle.setText(getString(R.string.view_social));
			findViewById(R.id.rl_save_top).setVisibility(View.GONE);
			findViewById(R.id.rl_gap).setVisibility(View.GONE);
			findViewById(R.id.rl_view_title).setVisibility(View.VISIBLE);
			findViewById(R.id.rl_view_top).setVisibility(View.VISIBLE);
			// In view mode the stored bytes and the list position come from the intent; decoding
			// needs both, plus the recordId of that list entry.
			byte[] baMrg = getIntent().getByteArrayExtra("view_data");
			m_view_index = getIntent().getIntExtra("view_index", -1);
			m_data_index = getIntent().getStringExtra("data_index");

			if(m_view_index != -1) {
                if(AppState.secuHalfDataHelper == null) {
                    AppState.secuHalfDataHelper = new SecuHalfDataHelper(AppState.appContext);
                }

                // Requires m_view_index to be a valid position in AppState.accountEntryList; when
                // decodeSimpleRecord returns null, an alert is shown and the fields stay unfilled.
                AccountEntry tempEntry = AppState.secuHalfDataHelper.decodeSimpleRecord(AppState.accountEntryList.get(m_view_index).recordId, baMrg);

                if(tempEntry == null) {
                    showAlert(
                            10005 ,
                            getString(R.string.popup_title_alert) ,
                            getString(R.string.getinfopass) ,
                            getString(R.string.ok));
                } else {
                    m_etSocialViewCode.setText(tempEntry.title);
                    m_etName.setText(tempEntry.name);
                    m_etNumber.setText(tempEntry.number);
                }
			}			
		}
	}


	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}	

	@Override
	public void onDestroy() {
		super.onDestroy();
        // Drops any pending split data if the screen closes before a reply arrives.
        if(m_slData != null) {
            m_slData.clear();
            m_slData = null;
        }
	}

	//=============================================================================
	/** Dialog 호출 Method */
	@Override
	protected Dialog onCreateDialog(int id) {
	 // Adds no dialogs of its own; the superclass decides.
	 Dialog dg = super.onCreateDialog(id);
	 return dg;
	}

	//=============================================================================
	// 뒤로 가기 키 처리
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// RESULT_OK is -1 in Android, so the hardware back key gives the same result as the back
		// button. Other keys and actions go to the superclass.
		if (((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)))
		{
			finishActivities(-1);
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

		// Each watched field swaps its underline drawable: line_inputbox_sel while focused,
		// line_inputbox_nor otherwise.
		if(hasFocus) {
			switch (v.getId()) {
			case R.id.et_social_view:
				findViewById(R.id.iv_line_social_view).setBackgroundResource(R.drawable.line_inputbox_sel);
				break;
			case R.id.et_name:
				findViewById(R.id.iv_line_name).setBackgroundResource(R.drawable.line_inputbox_sel);
				break;

			case R.id.et_number:
				findViewById(R.id.iv_line_number).setBackgroundResource(R.drawable.line_inputbox_sel);
				break;
			}
		}else {
			switch (v.getId()) {
			case R.id.et_social_view:
				findViewById(R.id.iv_line_social_view).setBackgroundResource(R.drawable.line_inputbox_nor);
				break;
			case R.id.et_name:
				findViewById(R.id.iv_line_name).setBackgroundResource(R.drawable.line_inputbox_nor);
				break;

			case R.id.et_number:
				findViewById(R.id.iv_line_number).setBackgroundResource(R.drawable.line_inputbox_nor);
				break;
			}
		}

	}

}
