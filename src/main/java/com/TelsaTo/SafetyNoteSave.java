/*
 * Provides the screen for writing a new note or editing an existing one. It packs the note name,
 * subject and contents into a length-prefixed byte block and hands it to PacketSender. The
 * intent's "view" flag picks the mode: when set, the stored record is decoded into the fields and
 * the save is keyed by dataIndex; otherwise it is keyed by AppState.memberEntryType. SaveNoteTask
 * builds the block off the main thread, splits it with AppUtils.splitDecryptedHalves into
 * dataBlocks, sends the first part whole or in chunks, and keeps the second part. messageHandler
 * then handles result messages: on its storing branches it writes the kept part through
 * SecuHalfDataHelper and reloads the cache, and on failure branches it shows a dialog and releases
 * dataBlocks.
 */
package com.TelsaTo;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.TelsaTo.database.SecuHalfDataHelper;
import com.TelsaTo.model.MemberEntry;
import com.TelsaTo.ui.net.PacketSender;
import com.TelsaTo.ui.ByteUtils;
import com.TelsaTo.ui.DialogManager;
import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.AppUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class SafetyNoteSave extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {

	EditText safetyViewInput;
	EditText safetySaveInput;
	EditText subjectInput;
	EditText contentsInput;
	Button okButton;
	LinearLayout partnerContentLayout;
	/**
	 * Read once from the "view" intent extra in onCreate; true means an existing note is being
	 * edited, which selects safetyViewInput for the name, sendA1/sendB1 for sending and
	 * updateRecord for storing.
	 */
	boolean viewMode;
	/**
	 * Position in AppState.memberEntryList of the record being viewed; it stays -1 in new-note
	 * mode or when the extra is missing, and -1 skips decoding.
	 */
	int viewIndex = -1;
	/**
	 * Identifier of the edited note from the "data_index" extra, passed to sendA1/sendB1 and
	 * updateRecord; it stays empty for a new note and becomes null if an edit intent lacks the
	 * extra.
	 */
	String dataIndex = "";
	/**
	 * Result of splitDecryptedHalves for the current save: element 0 is transmitted and element 1
	 * is stored locally by messageHandler. It is cleared and set to null once a 164 or 167 result
	 * is handled, or when the activity is destroyed.
	 */
	ArrayList<byte[]> dataBlocks;
	/**
	 * Created during construction on the main thread, so handleMessage runs there and may update
	 * views and dialogs.
	 */
	public Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// A true result means CertTranHandler consumed the message, so none of the cases below
			// run.
			if(CertTranHandler.handleMessage(msg))
				return;
			switch(msg.what){
				// New-note result: arg1 9400 takes the storing path and other values show a
				// failure dialog. Every inner case returns, so control never falls through into
				// the 167 case.
				case 164:
					switch(msg.arg1) {
					case 9400:
						// The text of msg.obj is passed to insertRecord together with element 1 of
						// dataBlocks.
						String Jsonmessage = msg.obj.toString();
						// Creates the shared helper on first use; later messages reuse the same
						// instance held in AppState.
						if(AppState.secuHalfDataHelper == null)
							AppState.secuHalfDataHelper = new SecuHalfDataHelper(AppState.appContext);
						
						String safetyNoteName = safetySaveInput.getText().toString();
						
						// An empty name falls back to the SafeNotes string, the same fallback
						// SaveNoteTask used when it packed the block.
						if(safetyNoteName.equals(""))
							safetyNoteName = getString(R.string.SafeNotes);
						
						// If dataBlocks was already released, for example after onDestroy, this
						// returns without storing, dismissing the progress dialog or showing a
						// result.
						if(dataBlocks == null)
							return;
						AppState.secuHalfDataHelper.insertRecord(AppState.memberEntryType, Jsonmessage, dataBlocks.get(1), safetyNoteName, subjectInput.getText().toString(), "");
						// Reloads the cache for the same memberEntryType so the cached entries for
						// that type include the new row.
						AppState.secuHalfDataHelper.reloadCache(AppState.memberEntryType);
						
						if(dataBlocks != null){ 
							dataBlocks.clear();
							dataBlocks = null;							
						}
						DialogManager.dismissMessageDialog();
						showAlert(10022, getString(R.string.popup_title_alert), getString(R.string.save_ok), getString(R.string.ok));
						return;
					case 9401:
						DialogManager.dismissMessageDialog();						
						// Failure dialogs use id 10005 with OK and exit buttons; dataBlocks is
						// released afterwards just as on success.
						showConfirmDialog(10005, getString(R.string.popup_title_alert), getString(R.string.save_fail), getString(R.string.ok), getString(R.string.dialog_btn_exit));
						
						if(dataBlocks != null){ 
							dataBlocks.clear();
							dataBlocks = null;						
						}
						return;						
					case 9402:
						DialogManager.dismissMessageDialog();						
						// 9402 differs from 9401 only in showing the save_fail_overflow text.
						showConfirmDialog(10005, getString(R.string.popup_title_alert), getString(R.string.save_fail_overflow), getString(R.string.ok), getString(R.string.dialog_btn_exit));
						
						if(dataBlocks != null){ 
							dataBlocks.clear();
							dataBlocks = null;							
						}
						return;
					default:
						DialogManager.dismissMessageDialog();						
						showConfirmDialog(10005,getString(R.string.popup_title_alert), getString(R.string.unknown_error), getString(R.string.ok), getString(R.string.dialog_btn_exit));
						
						if(dataBlocks != null){ 
							dataBlocks.clear();
							dataBlocks = null;							
						}
						return;						
					}
				// Edit result: mirrors the 164 case, but takes the name from safetyViewInput and
				// calls updateRecord for dataIndex instead of inserting a new row.
				case 167:
					switch(msg.arg1) {
					case 9700:
						String JSONMessage = msg.obj.toString();
						if(AppState.secuHalfDataHelper == null)
							AppState.secuHalfDataHelper = new SecuHalfDataHelper(AppState.appContext);
						
						String safetyNoteName2 = safetyViewInput.getText().toString();
						
						if(safetyNoteName2.equals("")) {
							safetyNoteName2 = getString(R.string.SafeNotes);
						}
						if(dataBlocks == null)
							return;
						AppState.secuHalfDataHelper.updateRecord(AppState.memberEntryType, dataIndex, JSONMessage, dataBlocks.get(1), safetyNoteName2, subjectInput.getText().toString(), "");
						AppState.secuHalfDataHelper.reloadCache(AppState.memberEntryType);
						if(dataBlocks != null){ 
							dataBlocks.clear();
							dataBlocks = null;							
						}
						DialogManager.dismissMessageDialog();
						showAlert(10022, getString(R.string.popup_title_alert), getString(R.string.save_ok), getString(R.string.ok));
						return;					
					// 9701 and 9702 share the generic save_fail dialog, while 9703 shows the
					// overflow text.
					case 9701:
					case 9702:
						DialogManager.dismissMessageDialog();						
						showConfirmDialog(10005,getString(R.string.popup_title_alert), getString(R.string.save_fail), getString(R.string.ok), getString(R.string.dialog_btn_exit));
						
						if(dataBlocks != null){ 
							dataBlocks.clear();
							dataBlocks = null;							
						}
						return;
					case 9703:					
						DialogManager.dismissMessageDialog();
						showConfirmDialog(10005, getString(R.string.popup_title_alert), getString(R.string.save_fail_overflow), getString(R.string.ok), getString(R.string.dialog_btn_exit));
						
						if(dataBlocks != null){ 
							dataBlocks.clear();
							dataBlocks = null;							
						}
						return;
					default:
						DialogManager.dismissMessageDialog();						
						showConfirmDialog(10005,getString(R.string.popup_title_alert), getString(R.string.unknown_error), getString(R.string.ok), getString(R.string.dialog_btn_exit));
						
						if(dataBlocks != null){ 
							dataBlocks.clear();
							dataBlocks = null;							
						}
						return;						
					}					
					
				// Unlike 164 and 167, this case dismisses the dialog before checking arg1 and
				// leaves dataBlocks untouched; arg1 values not listed show nothing.
				case 140:
					DialogManager.dismissMessageDialog();
					switch(msg.arg1) {
					case 7101:
					case 7102:
					case 7103:
						showAlert(10022, getString(R.string.popup_title_alert), getString(R.string.save_ok), getString(R.string.ok));
						break;
					case 7100:
						// 7100 shows the itbackup text instead of save_ok.
						showAlert(10022, getString(R.string.popup_title_alert), getString(R.string.itbackup), getString(R.string.ok));						
						break;
					}
					break;
				// 7600 keeps the progress dialog open and calls PacketSender.sendL1. 7601 to 7603
				// end the wait with the save_ok alert. Other arg1 values do nothing.
				case 145:
					switch(msg.arg1) {
					case 7600:
						PacketSender.sendL1();
						break;
					case 7601:
					case 7602:
					case 7603:
						DialogManager.dismissMessageDialog();
						showAlert(10022 ,getString(R.string.popup_title_alert), getString(R.string.save_ok), getString(R.string.ok));
						break;
					}					
					break;
				}
		}
	};

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		// The back button and the title text both leave through finishActivities(-1), the same
		// path that onKeyDown uses for the hardware back key.
		case R.id.btn_back:
		case R.id.tv_login_manager:
			finishActivities(-1);
			break;
		case R.id.btn_ok:
			
			// Rate-limits taps so a double tap does not start two save tasks that would share
			// dataBlocks and pendingChunks.
			if(!AppUtils.tryAcquireSlow())
				return;
			
			// A save needs a subject or contents; the name alone is not enough, since an empty
			// name defaults to the SafeNotes string anyway.
			if(subjectInput.getText().length() == 0 && contentsInput.getText().length() == 0){
				Toast.makeText(AppState.appContext, getString(R.string.input_user_info_1), Toast.LENGTH_SHORT).show();					
			} else {				
				// The task shows the progress dialog and builds and sends the block; the outcome
				// arrives later as a message to messageHandler.
				new SaveNoteTask().execute();
			}
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);		
		getWindow().setBackgroundDrawableResource(R.color.white);
		setContentView(R.layout.activity_safety_note_info);
		AppUtils.setStatusBarColor(this, AppState.statusBarColor);
		// messageHandler is handed to CertTranHandler here, before the OK button can start a save.
		new CertTranHandler(messageHandler);
		
		okButton = (Button) findViewById(R.id.btn_ok);
		okButton.setOnClickListener(this);
		partnerContentLayout = (LinearLayout) findViewById(R.id.ll_parter_content);
		safetyViewInput = (EditText) findViewById(R.id.et_safety_view);
		safetySaveInput = (EditText) findViewById(R.id.et_safety_save);
		subjectInput = (EditText) findViewById(R.id.et_subject);
		contentsInput = (EditText) findViewById(R.id.et_contents);
		// While the contents field has focus in view mode, partnerContentLayout is pulled up 80dp
		// by a negative top margin (80dp is 240px at density 3.0); losing focus restores a zero
		// margin. In new-note mode the margin is 0 either way.
		contentsInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					int margin = 0;
					if(viewMode){
						margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
					}
					// Fresh LayoutParams replace the old ones, so the BELOW tv_title rule has to
					// be added again each time or the layout would lose its anchor under the
					// title.
					RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
					layoutParam.setMargins(0, -margin, 0, 0);
					layoutParam.addRule(RelativeLayout.BELOW, R.id.tv_title);
					partnerContentLayout.setLayoutParams(layoutParam);
				}else{
					RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
					layoutParam.setMargins(0, 0, 0, 0);
					layoutParam.addRule(RelativeLayout.BELOW, R.id.tv_title);
					partnerContentLayout.setLayoutParams(layoutParam);
				}
			}
		});
		
		safetyViewInput.setOnFocusChangeListener(this);		
		subjectInput.setOnFocusChangeListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		
		TextView viewManager = (TextView) findViewById(R.id.tv_login_manager);
		viewManager.setOnClickListener(this);		
		Intent intent = getIntent();
		// Defaults to false, so an intent without the extra opens the new-note layout.
		viewMode = intent.getBooleanExtra("view", false);
		// New-note mode hides the view title and top rows and shows the save row and gap; view
		// mode does the reverse.
		if(!viewMode){			
			findViewById(R.id.rl_view_title).setVisibility(View.GONE);
			findViewById(R.id.rl_view_top).setVisibility(View.GONE);			
			findViewById(R.id.rl_save_top).setVisibility(View.VISIBLE);
			findViewById(R.id.rl_gap).setVisibility(View.VISIBLE);
			viewManager.setText(getString(R.string.add_safety_note2));
		}else{
			viewManager.setText(getString(R.string.view_safety_note));
			findViewById(R.id.rl_save_top).setVisibility(View.GONE);
			findViewById(R.id.rl_gap).setVisibility(View.GONE);
			findViewById(R.id.rl_view_title).setVisibility(View.VISIBLE);
			findViewById(R.id.rl_view_top).setVisibility(View.VISIBLE);
			// The bytes in view_data are decoded below using the recordId of the matching
			// memberEntryList entry.
			byte[] e = intent.getByteArrayExtra("view_data");
			viewIndex = intent.getIntExtra("view_index", -1);
			dataIndex = intent.getStringExtra("data_index");
			// viewIndex -1 means no record was passed, so the fields stay empty; otherwise it
			// indexes AppState.memberEntryList, whose key is used to decode the record.
			if(viewIndex != -1){
				if(AppState.secuHalfDataHelper == null)
					AppState.secuHalfDataHelper = new SecuHalfDataHelper(AppState.appContext);
				
				MemberEntry record = AppState.secuHalfDataHelper.decodeMinimalRecord(AppState.memberEntryList.get(viewIndex).recordId, e);
				// A null record shows the getinfopass alert and leaves all three fields empty.
				if(record == null) {
					showAlert(10005, getString(R.string.popup_title_alert), getString(R.string.getinfopass), getString(R.string.ok));
				}else{
					safetyViewInput.setText(record.title);
					subjectInput.setText(record.subject);
					contentsInput.setText(record.contents);
				}
			}
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		return super.onCreateDialog(id);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// After this, a late storing message finds dataBlocks null and returns before touching the
		// database.
		if(dataBlocks != null){ 
			dataBlocks.clear();
			dataBlocks = null;							
		}
	}
	
	@Override
	public void onFocusChange(View view, boolean focus) {
		int viewId = view.getId();
		
		if(focus) {
			switch(viewId) {
				case R.id.et_safety_view:
					findViewById(R.id.iv_line_safety_view).setBackgroundResource(R.drawable.line_inputbox_sel);
				break;
				
				case R.id.et_subject:
					findViewById(R.id.iv_line_subject).setBackgroundResource(R.drawable.line_inputbox_sel);
				break;
			}
		} else {
			switch(viewId) {
				case R.id.et_safety_view:
					findViewById(R.id.iv_line_safety_view).setBackgroundResource(R.drawable.line_inputbox_nor);
				break;
				
				case R.id.et_subject:
					findViewById(R.id.iv_line_subject).setBackgroundResource(R.drawable.line_inputbox_nor);
				break;
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the ACTION_DOWN of the back key is consumed, so the screen closes once per press;
		// all other keys go to the base class.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
	    	finishActivities(-1);
	    	return true;
	    }
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause(){
		super.onPause();
	}
	
	@Override
	public void onResume(){
		super.onResume();		
	}
	
	/**
	 * Runs once per accepted OK tap. onPostExecute does nothing, so the end of a save is signalled
	 * only through messageHandler.
	 */
	public class SaveNoteTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// This progress dialog is closed by messageHandler, not by the task.
			DialogManager.showMessage(AppState.appContext, getString(R.string.setInfoPw), false);
		}
		
		@Override
		protected String doInBackground(Void... params) {
			
			// The name source follows viewMode: safetySaveInput for a new note and safetyViewInput
			// when editing, with the SafeNotes string when the field is empty.
			String safetyNoteName = "";
			if(!viewMode)
				if(!safetySaveInput.getText().toString().equals(""))
					safetyNoteName = safetySaveInput.getText().toString();
				else
					safetyNoteName = getString(R.string.SafeNotes);
			else
				if(!safetyViewInput.getText().toString().equals(""))
					safetyNoteName = safetyViewInput.getText().toString();
				else
					safetyNoteName = getString(R.string.SafeNotes);				

			// The starting 12 covers the 4-byte header, the 2-byte user key and the name's 6-byte
			// length field; subject and contents each add 6 more below. For name "Notes", subject
			// "Hi" and contents "abc" the buffer is 12+5+6+2+6+3 = 34 bytes.
			int totalSouceLength = 12;
			int safetyNoteNameLength = 0;
			int subjectLength = 0;
			int contentsLength = 0;
			int userKeySize = 2;
			try {
				// Sizes are counted in UTF-8 bytes, not characters, so a character that encodes to
				// 3 bytes adds 3 to the buffer size.
				safetyNoteNameLength = safetyNoteName.getBytes("UTF-8").length;
				totalSouceLength += safetyNoteNameLength;
			} catch(Exception e) {
				e.printStackTrace();
			}
			
			totalSouceLength += 6;
			
			try {
				subjectLength = subjectInput.getText().toString().getBytes("UTF-8").length;
				totalSouceLength += subjectLength;
			} catch(Exception e) {
				e.printStackTrace();
			}
			
			totalSouceLength += 6;

			try{
				contentsLength = contentsInput.getText().toString().getBytes("UTF-8").length;
				totalSouceLength += contentsLength;
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// For the 34-byte example the layout is: header 0-3, key 4-5, name length 6-11, name
			// 12-16, subject length 17-22, subject 23-24, contents length 25-30, contents 31-33.
			byte[] sourceBlockData = new byte[totalSouceLength];
			// the header is taken to be 4 bytes; if it cannot be written, the user key starts at 0
			int totalPos = 4;
			
			String fitHalfHeader = AppState.headerCode;
			try {
				ByteUtils.putBytesUtf8(sourceBlockData, 0, fitHalfHeader.length(), fitHalfHeader);
			} catch(Exception e) {
				e.printStackTrace();
				totalPos = 0;
			}

			try {
				String strUserKey = AppState.memberEntryType;
				ByteUtils.putBytesUtf8(sourceBlockData, totalPos, strUserKey.length(), strUserKey);
				totalPos += userKeySize;
			} catch(Exception e) {
				e.printStackTrace();
			}
			
			try {
				int lengthValue = safetyNoteName.getBytes("UTF-8").length;
				// The byte length is written as a 6-character field from ByteUtils.padNumber,
				// filling the 6 bytes reserved for each length.
				String lengthField = ByteUtils.padNumber(lengthValue, 6);					
				ByteUtils.putBytesUtf8(sourceBlockData, totalPos, lengthField.length(), lengthField);
				totalPos += 6;
				ByteUtils.putBytesUtf8(sourceBlockData, totalPos, safetyNoteName.length(), safetyNoteName);
				totalPos += safetyNoteNameLength;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			try {
				String subjectName = subjectInput.getText().toString();						
				int lengthValue = subjectName.getBytes("UTF-8").length;
				String lengthField = ByteUtils.padNumber(lengthValue, 6);
				ByteUtils.putBytesUtf8(sourceBlockData, totalPos, lengthField.length(), lengthField);
				totalPos += 6;
				ByteUtils.putBytesUtf8(sourceBlockData, totalPos, subjectName.length(), subjectName);
				totalPos += subjectLength;
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			
			try {
				String strContent = contentsInput.getText().toString();
				int lengthValue = strContent.getBytes("UTF-8").length;
				String lengthField = ByteUtils.padNumber(lengthValue, 6);
				ByteUtils.putBytesUtf8(sourceBlockData, totalPos, lengthField.length(), lengthField);
				totalPos += 6;
				// No advance follows the contents, because it is the last field in the block.
				ByteUtils.putBytesUtf8(sourceBlockData, totalPos, strContent.length(), strContent);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			// Elements 0 and 1 of the result are used: element 0 is sent below, and element 1 is
			// kept for messageHandler to store.
			dataBlocks = AppUtils.splitDecryptedHalves(sourceBlockData);
			// Payloads larger than one chunk are sent in pieces: the first piece goes out now and
			// the rest are left in AppState.pendingChunks for the packet layer to send on later
			// replies.
			if(dataBlocks.get(0).length > AppState.chunkSize){
				// chunkCount is the ceiling of length / chunkSize. For example, 2500 bytes with a
				// chunkSize of 1000 leaves a remainder of 500, giving 3 chunks, while exactly 2000
				// bytes gives 2.
				int chunkCount = 0;
				int offset = 0;
				if(dataBlocks.get(0).length % AppState.chunkSize == 0)
					chunkCount = dataBlocks.get(0).length / AppState.chunkSize;
				else
					chunkCount = dataBlocks.get(0).length / AppState.chunkSize + 1;				
			
				if(AppState.pendingChunks == null)
					AppState.pendingChunks = new ArrayList<byte[]>();
					
				// pendingChunks is shared global state, so leftovers from an earlier transfer are
				// cleared before it is refilled.
				AppState.pendingChunks.clear();

				// totalLength holds the unsplit size and is passed along with the first chunk.
				AppState.totalLength = dataBlocks.get(0).length;

				for(int i = 1; i <= chunkCount; i++) { 
					byte chunk[];
					
					// The last chunk is trimmed to what remains: in the 2500-byte example the
					// first two chunks copy 1000 bytes each, and offset 2000 leaves a 500-byte
					// chunk.
					if(AppState.chunkSize + offset > dataBlocks.get(0).length){
						chunk = new byte[dataBlocks.get(0).length - offset];
						System.arraycopy(dataBlocks.get(0), offset, chunk, 0, dataBlocks.get(0).length - offset);
					} else {
						chunk = new byte[AppState.chunkSize];
						System.arraycopy(dataBlocks.get(0), offset, chunk, 0, AppState.chunkSize);
					}
					offset += AppState.chunkSize;
					AppState.pendingChunks.add(chunk);
				}

				// The key and index are stored next to pendingChunks so they are at hand for the
				// chunks sent later.
				AppState.chunkKey = AppState.memberEntryType;
				AppState.chunkDataIndex = dataIndex;
				
				// remove(0) takes the first chunk out before sending, so pendingChunks holds only
				// the chunks not yet sent.
				if(!viewMode)
					PacketSender.sendU1("1", "2", AppState.totalLength, AppState.chunkKey, AppState.pendingChunks.remove(0));
				else 
					PacketSender.sendB1(AppState.chunkDataIndex, "1", "2", AppState.totalLength, AppState.pendingChunks.remove(0));
				
			} else {			
				// A block that fits in one chunk is sent whole: sendT1 with the entry type for a
				// new note, or sendA1 with dataIndex for an edit. pendingChunks is not touched on
				// this path.
				if(!viewMode) 
					PacketSender.sendT1(AppState.memberEntryType, dataBlocks.get(0));
				else 
					PacketSender.sendA1(dataIndex, dataBlocks.get(0));
			}
			
			// The result is unused, since onPostExecute ignores it.
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			
		}
		
	}
}
