/*
 * Lets the user enter a bank account record of ten fields, either new or as an edit of an existing
 * one, and sends it to a server. On OK, onClick checks that some field is filled and packs a
 * header, a key and length-prefixed UTF-8 fields into one byte array. It splits that array with
 * AppUtils.splitDecryptedHalves, sends the first half in one packet or in chunks, and keeps both
 * halves in dataList. messageHandler receives the reply, stores the second half locally through
 * SecuHalfDataHelper on success, and clears dataList on each success or failure reply. viewMode,
 * read once in onCreate, decides between insert and update along this whole path.
 */
package com.TelsaTo;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.TelsaTo.model.BankAccountData;
import com.TelsaTo.database.SecuHalfDataHelper;
import com.TelsaTo.ui.net.PacketSender;
import com.TelsaTo.ui.ByteUtils;
import com.TelsaTo.ui.DialogManager;
import com.TelsaTo.utility.AccountSelectDialog;
import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.AppUtils;
import com.TelsaTo.utility.KeyboardHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Implements both listener interfaces itself, so the buttons, the type row and every underlined
 * input box report to this one activity.
 */
public class BankAccountSave extends BaseActivity implements View.OnClickListener, android.view.View.OnFocusChangeListener
{
	Button okButton;
	EditText bankViewEdit;
	EditText bankSaveEdit;
	EditText bankNameEdit;
	EditText holderNameEdit;
	TextView accountTypeView;
	EditText bankCodeEdit;
	EditText accountNumberEdit;
	EditText swiftEdit;
	EditText ibanEdit;
	EditText pinEdit;
	EditText phoneEdit;
	EditText addressEdit;
	RelativeLayout typeLayout;
	
	/**
	 * Holds the two halves from splitDecryptedHalves between sending and the server reply: index 0
	 * is what gets sent and index 1 is what the reply handler stores locally. It is null before
	 * the first send and after any handled save reply.
	 */
	ArrayList<byte []> dataList;
	/**
	 * Comes from the "view" intent extra. False means adding a new record (sendNew, insertRecord);
	 * true means editing an existing one (sendEdit, updateRecord).
	 */
	boolean viewMode;
	public AccountSelectDialog accountTypeDialog = null;
	
	/**
	 * Set from the "view_index" extra. The default of -1 skips decoding a record in onCreate.
	 */
	int viewIndex = -1;
	/**
	 * Record key from the "data_index" extra, passed to sendEdit, sendEditChunked and updateRecord
	 * in edit mode.
	 */
	String dataIndex = "";
	
	/**
	 * Runs on the main thread and gets server replies, keyed first by msg.what and then by the
	 * result code in msg.arg1.
	 */
	public Handler messageHandler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg); 
			// CertTranHandler gets the first look at every message; if it reports the message as
			// handled, none of the cases below run.
			if(CertTranHandler.handleMessage(msg))
				return;
			
			switch(msg.what)
			{
				case 145:
				{
					switch(msg.arg1)
					{
						case 7600:
						{
							// A chunked upload was acknowledged, so the next step is sent. Any
							// chunks still waiting are in AppState.pendingChunks.
							PacketSender.sendL1();
						}
						break;
						
						// Each of these three codes ends the exchange, so the progress dialog is
						// dismissed before the success alert appears.
						case 7601:
						case 7602:
						case 7603:
						{
							DialogManager.dismissMessageDialog();
							showAlert(10022, getString(R.string.popup_title_alert), getString(R.string.save_ok), getString(R.string.ok));
						}
						break;
					}
				}
				break;
				case 167:
				{
					switch(msg.arg1)
					{
						case 9700:
						{
							// Success reply to an edit: msg.obj carries the data to store, and the
							// title comes from bankViewEdit, falling back to the default category
							// string when empty.
							String savedBankData = msg.obj.toString();
							if(AppState.secuHalfDataHelper == null)
								AppState.secuHalfDataHelper = new SecuHalfDataHelper(AppState.appContext);
							
							String bankName = bankViewEdit.getText().toString();
							if(bankName.equals(""))
								bankName = getString(R.string.BankAccounts);
							
							// If dataList was already cleared, there is no second half to store,
							// so the case stops before writing anything.
							if(dataList == null)
								break;
							// Overwrites the local record under dataIndex with the reply data, the
							// locally kept half dataList.get(1), the title and the bank name.
							AppState.secuHalfDataHelper.updateRecord(AppState.encryptedBytes, dataIndex, savedBankData, dataList.get(1), bankName, bankNameEdit.getText().toString(), "");
							// Reloads the helper's cache so that lists reading it see the record
							// just written.
							AppState.secuHalfDataHelper.reloadCache(AppState.encryptedBytes);
							
							// Drops the halves once stored, so a later reply cannot write them a
							// second time.
							if(dataList != null)
							{
								dataList.clear();
								dataList = null;
							}
							
							DialogManager.dismissMessageDialog();
							showAlert(10022, getString(R.string.popup_title_alert), getString(R.string.save_ok), getString(R.string.ok));
						}
						break;
						
						// Failed edit: dialog 10001 offers OK and exit, and the pending halves are
						// discarded without being stored.
						case 9701:
						case 9702:
						{
							DialogManager.dismissMessageDialog();
							showConfirmDialog(10001, getString(R.string.popup_title_alert), getString(R.string.save_fail), getString(R.string.ok), getString(R.string.dialog_btn_exit));
							
							if(dataList != null)
							{
								dataList.clear();
								dataList = null;
							}
						}
						break;
						
						default:
						{
							DialogManager.dismissMessageDialog();
							showConfirmDialog(10001, getString(R.string.popup_title_alert), getString(R.string.unknown_error), getString(R.string.ok), getString(R.string.dialog_btn_exit));
							
							if(dataList != null)
							{
								dataList.clear();
								dataList = null;
							}
						}
						break;
					}
				}
				break;
				
				case 164:
				{
					switch(msg.arg1)
					{
						case 9400:
						{
							// Success reply to a new record: same steps as the edit case, except
							// that the title comes from bankSaveEdit and insertRecord adds a row
							// instead of updating dataIndex.
							String savedBankData = msg.obj.toString();
							if(AppState.secuHalfDataHelper == null)
								AppState.secuHalfDataHelper = new SecuHalfDataHelper(AppState.appContext);
							
							String bankName = bankSaveEdit.getText().toString();
							if(bankName.equals(""))
								bankName = getString(R.string.BankAccounts);
							
							if(dataList == null)
								break;
							AppState.secuHalfDataHelper.insertRecord(AppState.encryptedBytes, savedBankData, dataList.get(1), bankName, bankNameEdit.getText().toString(), "");
							AppState.secuHalfDataHelper.reloadCache(AppState.encryptedBytes);
							
							if(dataList != null)
							{
								dataList.clear();
								dataList = null;
							}
							
							DialogManager.dismissMessageDialog();
							showAlert(10022, getString(R.string.popup_title_alert), getString(R.string.save_ok), getString(R.string.ok));
						}
						break;
						
						// Failed insert: same cleanup as the failed edit, with the halves dropped
						// unsaved.
						case 9401:
						{
							DialogManager.dismissMessageDialog();
							showConfirmDialog(10001, getString(R.string.popup_title_alert), getString(R.string.save_fail), getString(R.string.ok), getString(R.string.dialog_btn_exit));
							
							if(dataList != null)
							{
								dataList.clear();
								dataList = null;
							}
						}
						break;
						
						default:
						{
							DialogManager.dismissMessageDialog();
							showConfirmDialog(10001, getString(R.string.popup_title_alert), getString(R.string.unknown_error), getString(R.string.ok), getString(R.string.dialog_btn_exit));
							
							if(dataList != null)
							{
								dataList.clear();
								dataList = null;
							}
						}
					}
				}
				break;
				
				case 140:
				{
					// The progress dialog is dismissed for every arg1 here, including codes with
					// no alert of their own.
					DialogManager.dismissMessageDialog();
					
					switch(msg.arg1)
					{
					case 7100:
						showAlert(10022, getString(R.string.popup_title_alert), getString(R.string.itbackup), getString(R.string.ok));
						break;
					case 7101:
					case 7102:
					case 7103:
						showAlert(10022, getString(R.string.popup_title_alert), getString(R.string.save_ok), getString(R.string.ok));
						break;
					}
					
				}
				break;
			}
		}
	};

	/**
	 * Back button and title both close the screen through finishActivities(-1); OK builds and
	 * sends the record; the type row opens the picker; the eye icon toggles PIN masking.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_back:
		case R.id.tv_login_manager:
			finishActivities(-1);
			break;
			
		case R.id.btn_ok:
		{
			// Returns at once, with no packet built, whenever AppUtils.tryAcquireSlow refuses the
			// call.
			if (!AppUtils.tryAcquireSlow()) return;
			
			// Refuses to send only when all ten fields are empty; one filled field is enough to go
			// on.
			if(bankNameEdit.getText().length() == 0 && 
			 holderNameEdit.getText().length() == 0 && 
			 accountTypeView.getText().length() == 0 &&
			 bankCodeEdit.getText().length() == 0 && 
			 accountNumberEdit.getText().length() == 0 && 
			 swiftEdit.getText().length() == 0 &&
			 ibanEdit.getText().length() == 0 && 
			 pinEdit.getText().length() == 0 && 
			 phoneEdit.getText().length() == 0 &&
			 addressEdit.getText().length() == 0)
			{
				Toast.makeText(AppState.appContext, getString(R.string.input_user_info_1), Toast.LENGTH_SHORT).show();
				return;
			}
			
			// The progress message stays up until messageHandler dismisses it on a reply.
			DialogManager.showMessage(AppState.appContext, getString(R.string.setInfoPw), false);
			
			String category;
			// The category label comes from the title box that is visible in the current mode, and
			// falls back to the default string when that box is blank.
			if(!viewMode) 
			{
				if(!bankSaveEdit.getText().toString().equals(""))
					category = bankSaveEdit.getText().toString();
				else
					category = getString(R.string.BankAccounts);
			}
			else 
			{
				if(!bankViewEdit.getText().toString().equals(""))
					category = bankViewEdit.getText().toString();
				else
					category = getString(R.string.BankAccounts);
			}
			
			// header (4) + key (2) + category length prefix (6)
			int totalLength = 12;
			try {
				totalLength += category.getBytes("UTF-8").length;
			} catch (Exception e) {
				e.printStackTrace();
			}
	
			//len
			totalLength += 6;
			try {
				totalLength += bankNameEdit.getText().toString().getBytes("UTF-8").length;
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			totalLength += 6;
			try {
				totalLength += holderNameEdit.getText().toString().getBytes("UTF-8").length;
			} catch (Exception e) {
				e.printStackTrace();
			}
			totalLength += 6;
			try {
				totalLength += accountTypeView.getText().toString().getBytes("UTF-8").length;
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			totalLength += 6;
			try {
				totalLength += bankCodeEdit.getText().toString().getBytes("UTF-8").length;
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			totalLength += 6;
			try {
				totalLength += accountNumberEdit.getText().toString().getBytes("UTF-8").length;
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			totalLength += 6;
			try {
				totalLength += swiftEdit.getText().toString().getBytes("UTF-8").length;
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			totalLength += 6;
			try {
				totalLength += ibanEdit.getText().toString().getBytes("UTF-8").length;
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			totalLength += 6;
			try {
				totalLength += pinEdit.getText().toString().getBytes("UTF-8").length;
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			totalLength += 6;
			try {
				totalLength += phoneEdit.getText().toString().getBytes("UTF-8").length;
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			totalLength += 6;
			try {
				totalLength += addressEdit.getText().toString().getBytes("UTF-8").length;
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Sized from the sums above, so each later write has to advance indx by exactly what
			// was counted for it.
			byte[] totalData = new byte[totalLength];
			
			// The first four bytes are set aside for the header code. If writing it throws, indx
			// drops to 0 and the key is written at the start.
			int indx = 4;
			try {
				String hashCode = AppState.headerCode;
	    		ByteUtils.putBytesUtf8(totalData, 0, hashCode.length(), hashCode);
			} catch (Exception e) {
				e.printStackTrace();
				indx = 0;
			}
			
			try {
				String hashCode = AppState.encryptedBytes;
				ByteUtils.putBytesUtf8(totalData, indx, hashCode.length(), hashCode);
				// Only 2 bytes are counted for the key, matching the key slot in the 12-byte base.
				indx += 2;
			} catch (Exception e) {
				e.printStackTrace();
			}
	
			try {
				int size = category.getBytes("UTF-8").length;
				// The size is turned into a 6-character string and written as text, so each field
				// reads as a 6-character length followed by the field's bytes.
				String sizeString = ByteUtils.padNumber(size, 6);
				ByteUtils.putBytesUtf8(totalData, indx, sizeString.length(), sizeString);
				indx += 6;
				ByteUtils.putBytesUtf8(totalData, indx, category.length(), category);
				// Advances by the byte count, not category.length(), so the next prefix starts
				// right after the encoded text.
				indx += size;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
	
			//bank name
			try {
				String dstr = bankNameEdit.getText().toString();
				int size = dstr.getBytes("UTF-8").length;
				String sizeString = ByteUtils.padNumber(size, 6);
				ByteUtils.putBytesUtf8(totalData, indx, sizeString.length(), sizeString);
				indx += 6;
				ByteUtils.putBytesUtf8(totalData, indx, dstr.length(), dstr);
				indx += size;
	
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
	
			//holder name
			try {
				String dstr = holderNameEdit.getText().toString();
				int size = dstr.getBytes("UTF-8").length;
				String sizeString = ByteUtils.padNumber(size, 6);
				ByteUtils.putBytesUtf8(totalData, indx, sizeString.length(), sizeString);
				indx += 6;
				ByteUtils.putBytesUtf8(totalData, indx, dstr.length(), dstr);
				indx += size;
	
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
	
			//account type
			try {
				String dstr = accountTypeView.getText().toString();
				int size = dstr.getBytes("UTF-8").length;
				String sizeString = ByteUtils.padNumber(size, 6);
				ByteUtils.putBytesUtf8(totalData, indx, sizeString.length(), sizeString);
				indx += 6;
				ByteUtils.putBytesUtf8(totalData, indx, dstr.length(), dstr);
				indx += size;
	
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			//bank code
			try {
				String dstr = bankCodeEdit.getText().toString();
				int size = dstr.getBytes("UTF-8").length;
				String sizeString = ByteUtils.padNumber(size, 6);
				ByteUtils.putBytesUtf8(totalData, indx, sizeString.length(), sizeString);
				indx += 6;
				ByteUtils.putBytesUtf8(totalData, indx, dstr.length(), dstr);
				indx += size;
	
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			//account number
			try {
				String dstr = accountNumberEdit.getText().toString();
				int size = dstr.getBytes("UTF-8").length;
				String sizeString = ByteUtils.padNumber(size, 6);
				ByteUtils.putBytesUtf8(totalData, indx, sizeString.length(), sizeString);
				indx += 6;
				ByteUtils.putBytesUtf8(totalData, indx, dstr.length(), dstr);
				indx += size;
	
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			//swift
			try {
				String dstr = swiftEdit.getText().toString();
				int size = dstr.getBytes("UTF-8").length;
				String sizeString = ByteUtils.padNumber(size, 6);
				ByteUtils.putBytesUtf8(totalData, indx, sizeString.length(), sizeString);
				indx += 6;
				ByteUtils.putBytesUtf8(totalData, indx, dstr.length(), dstr);
				indx += size;
	
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			//iban
			try {
				String dstr = ibanEdit.getText().toString();
				int size = dstr.getBytes("UTF-8").length;
				String sizeString = ByteUtils.padNumber(size, 6);
				ByteUtils.putBytesUtf8(totalData, indx, sizeString.length(), sizeString);
				indx += 6;
				ByteUtils.putBytesUtf8(totalData, indx, dstr.length(), dstr);
				indx += size;
	
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			//pin
			try {
				String dstr = pinEdit.getText().toString();
				int size = dstr.getBytes("UTF-8").length;
				String sizeString = ByteUtils.padNumber(size, 6);
				ByteUtils.putBytesUtf8(totalData, indx, sizeString.length(), sizeString);
				indx += 6;
				ByteUtils.putBytesUtf8(totalData, indx, dstr.length(), dstr);
				indx += size;
	
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			//phone
			try {
				String dstr = phoneEdit.getText().toString();
				int size = dstr.getBytes("UTF-8").length;
				String sizeString = ByteUtils.padNumber(size, 6);
				ByteUtils.putBytesUtf8(totalData, indx, sizeString.length(), sizeString);
				indx += 6;
				ByteUtils.putBytesUtf8(totalData, indx, dstr.length(), dstr);
				indx += size;
	
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
	
			//address
			try {
				String dstr = addressEdit.getText().toString();
				int size = dstr.getBytes("UTF-8").length;
				String sizeString = ByteUtils.padNumber(size, 6);
				ByteUtils.putBytesUtf8(totalData, indx, sizeString.length(), sizeString);
				indx += 6;
				ByteUtils.putBytesUtf8(totalData, indx, dstr.length(), dstr);
				indx += size;
	
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
	
			// From here on only the halves are used: index 0 goes to the server and index 1 waits
			// in dataList for the reply handler.
			dataList = AppUtils.splitDecryptedHalves(totalData);
			
			// 청크 전송 여부 확인
			if (dataList.get(0).length > AppState.chunkSize)
			{
				// 청크 형태로 넘김
				int chunkIndex = 0;
				int sIndex = 0;
				
				// Chunk count is the length divided by chunkSize, rounded up. For chunkSize 1000,
				// a length of 2500 gives 3 chunks and a length of 2000 gives 2.
				if (dataList.get(0).length % AppState.chunkSize == 0) {
					chunkIndex = dataList.get(0).length / AppState.chunkSize;
				}else
				{
					chunkIndex = (dataList.get(0).length / AppState.chunkSize) + 1;
				}
				
				if (AppState.pendingChunks == null)
					AppState.pendingChunks = new ArrayList<byte[]>();
				
				// The shared queue is emptied first, so chunks left from an earlier upload are
				// never sent with this one.
				AppState.pendingChunks.clear();
				// Total length is stored before any chunk goes out, because the first chunked send
				// passes AppState.totalLength.
				AppState.totalLength = dataList.get(0).length;
				
				for (int i=1; i<=chunkIndex; i++)
				{
					byte[] chunkData;
					// Only the last chunk can be short: for length 2500 and chunkSize 1000, sIndex
					// reaches 2000 and the final chunk holds the remaining 500 bytes.
					if ((sIndex +AppState.chunkSize) > dataList.get(0).length)
					{
						chunkData = new byte[dataList.get(0).length - sIndex];
						
						System.arraycopy(dataList.get(0), sIndex, chunkData, 0x00, (dataList.get(0).length - sIndex));
					}else
					{
						chunkData = new byte[AppState.chunkSize];
						
						System.arraycopy(dataList.get(0), sIndex, chunkData, 0x00, AppState.chunkSize);
					}
					
					sIndex += AppState.chunkSize;
					AppState.pendingChunks.add(chunkData);
				}
							
				// The key and record index are kept in AppState so that later chunk sends can
				// reuse them after this method returns.
				AppState.chunkKey = AppState.encryptedBytes;
				AppState.chunkDataIndex = dataIndex;
				
				if (!viewMode)
				{
					// remove(0) sends the first chunk with the opening request and leaves the rest
					// queued in order.
					PacketSender.sendNewChunked("1", "2", AppState.totalLength, AppState.chunkKey, AppState.pendingChunks.remove(0));
				}else
				{
					PacketSender.sendEditChunked(AppState.chunkDataIndex, "1", "2", AppState.totalLength, AppState.pendingChunks.remove(0));
				}
				
			}else
			{
				// Halves no larger than chunkSize go out in a single packet: new records by key,
				// edits by dataIndex.
				if(!viewMode)
					PacketSender.sendNew(AppState.encryptedBytes, dataList.get(0));
				else
					PacketSender.sendEdit(dataIndex, dataList.get(0));
			}
		}
		break;
		case R.id.rl_type:
		{
			if (!AppUtils.tryAcquireSlow()) return;
			// Focus moves to the type field before the picker opens, so the field is the focused
			// one when a choice is made.
			findViewById(R.id.et_type).requestFocus();
			showAccountTypeDialog();
		}
		break;
		case R.id.iv_pin:
		{
			// TYPE_CLASS_TEXT is 1 and TYPE_TEXT_VARIATION_PASSWORD is 128, so an input type of
			// 129 means masked. 129 − 1 = 128 switches to plain text; any other value switches
			// back to masked.
			if(pinEdit.getInputType() - 1 == InputType.TYPE_TEXT_VARIATION_PASSWORD)
			{
				pinEdit.setInputType(InputType.TYPE_CLASS_TEXT);
				findViewById(R.id.iv_pin).setContentDescription(getString(R.string.text_hide_btn));
			}
			else
			{
				pinEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				findViewById(R.id.iv_pin).setContentDescription(getString(R.string.text_show_btn));
			}
			// Changing the input type moves the cursor, so it is put back at the end of the PIN.
			pinEdit.setSelection(pinEdit.length());
		}
		break;
		}
	}

	/**
	 * Inflates the layout, wires the listeners, and in view mode fills every field from the
	 * decoded record passed in by the caller.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(R.color.white);
		setContentView(R.layout.activity_bank_account_info);
		AppUtils.setStatusBarColor(this, AppState.statusBarColor);

		// Built with messageHandler before any button can send, so replies have a handler to
		// reach.
		new CertTranHandler(messageHandler);

		okButton = (Button)findViewById(R.id.btn_ok);
		okButton.setOnClickListener(this);

		typeLayout = (RelativeLayout) findViewById(R.id.rl_type);
		typeLayout.setOnClickListener(this);

		bankViewEdit = (EditText) findViewById(R.id.et_bank_view);
		bankSaveEdit = (EditText) findViewById(R.id.et_bank_save);
		bankNameEdit = (EditText) findViewById(R.id.et_bank_name);
		holderNameEdit = (EditText) findViewById(R.id.et_name);
		accountTypeView = (TextView) findViewById(R.id.et_type);
		bankCodeEdit = (EditText) findViewById(R.id.et_bank_code);
		accountNumberEdit = (EditText) findViewById(R.id.et_account_number);
		swiftEdit = (EditText) findViewById(R.id.et_swift);
		ibanEdit = (EditText) findViewById(R.id.et_iban);
		pinEdit = (EditText) findViewById(R.id.et_pin);
		phoneEdit = (EditText) findViewById(R.id.et_phone);
		addressEdit = (EditText) findViewById(R.id.et_address);

		findViewById(R.id.iv_pin).setOnClickListener(this);
		
		// bankSaveEdit and the type view get no focus listener, so their underlines never change.
		bankViewEdit.setOnFocusChangeListener(this);
		bankNameEdit.setOnFocusChangeListener(this);
		holderNameEdit.setOnFocusChangeListener(this);
		bankCodeEdit.setOnFocusChangeListener(this);
		accountNumberEdit.setOnFocusChangeListener(this);
		swiftEdit.setOnFocusChangeListener(this);
		ibanEdit.setOnFocusChangeListener(this);
		pinEdit.setOnFocusChangeListener(this);
		phoneEdit.setOnFocusChangeListener(this);
		addressEdit.setOnFocusChangeListener(this);

		// 이름 input box에서 키패드의 다음 버튼 클릭 시
        holderNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Pressing Next on the holder name hides the keyboard and opens the type picker,
                // because the type is picked from a dialog rather than typed.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {	// 다음 버튼
                    // 키보드 있으면 끄고 없으면 아무것도 안함
                    KeyboardHelper.hideKeyboardAndDismiss(AppState.currentActivity, holderNameEdit, null);
					showAccountTypeDialog();
                }
                // Returning false leaves the action unconsumed, so the default Next handling still
                // runs.
                return false;
            }
        });
		
		findViewById(R.id.btn_back).setOnClickListener(this);

		final TextView topTitle = (TextView)findViewById(R.id.tv_login_manager);
		topTitle.setOnClickListener(this);

		// Toggles between the two sets of title views and picks the title text by mode.
		viewMode = getIntent().getBooleanExtra("view", false);
		if(!viewMode)
		{
			findViewById(R.id.rl_view_title).setVisibility(View.GONE);
			findViewById(R.id.rl_view_top).setVisibility(View.GONE);
			findViewById(R.id.rl_save_top).setVisibility(View.VISIBLE);
			findViewById(R.id.rl_gap).setVisibility(View.VISIBLE);
			topTitle.setText(getString(R.string.add_bank2));
		}
		else
		{
			topTitle.setText(getString(R.string.view_bank));
			findViewById(R.id.rl_save_top).setVisibility(View.GONE);
			findViewById(R.id.rl_gap).setVisibility(View.GONE);
			findViewById(R.id.rl_view_title).setVisibility(View.VISIBLE);
			findViewById(R.id.rl_view_top).setVisibility(View.VISIBLE);

			byte[] encData = getIntent().getByteArrayExtra("view_data");
			viewIndex = getIntent().getIntExtra("view_index", -1);
			dataIndex = getIntent().getStringExtra("data_index");

			// A record is decoded only when the caller passed a valid index into
			// AppState.bankAccountDataList, whose recordId is the stored index.
			if(viewIndex != -1)
			{
				if(AppState.secuHalfDataHelper == null)
					AppState.secuHalfDataHelper = new SecuHalfDataHelper(AppState.appContext);

				// Decodes encData using the recordId of the list entry at viewIndex. A null result
				// means the record could not be read, and an alert is shown instead of filling the
				// fields.
				BankAccountData accData = AppState.secuHalfDataHelper.decodeNarrowRecord(AppState.bankAccountDataList.get(viewIndex).recordId, encData);

				if(accData == null)
					showAlert(10005, getString(R.string.popup_title_alert), getString(R.string.getinfopass), getString(R.string.ok));
				else
				{
					bankViewEdit.setText(accData.title);
					bankNameEdit.setText(accData.bankName);
					holderNameEdit.setText(accData.holderName);
					accountTypeView.setText(accData.accountType);
					bankCodeEdit.setText(accData.bankCode);
					accountNumberEdit.setText(accData.accountNumber);
					swiftEdit.setText(accData.swift);
					ibanEdit.setText(accData.iban);
					pinEdit.setText(accData.pin);
					phoneEdit.setText(accData.phone);
					addressEdit.setText(accData.address);
				}
			}
		}
	}
	
	/**
	 * Shared by the six rows of the type picker: it copies the chosen type into accountTypeView,
	 * then closes the dialog.
	 */
	View.OnClickListener accountTypeListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Focus and keyboard move straight on to the bank code, the next field after the type.
			bankCodeEdit.requestFocus();
			KeyboardHelper.showKeyboard(AppState.currentActivity, bankCodeEdit);
			switch(view.getId()) {
			case R.id.ll_account_type_1:
				accountTypeView.setText(accountTypeDialog.getAccountType1());
				break;
			case R.id.ll_account_type_2:
				accountTypeView.setText(accountTypeDialog.getAccountType2());
				break;
			case R.id.ll_account_type_3:
				accountTypeView.setText(accountTypeDialog.getAccountType3());
				break;
			case R.id.ll_account_type_4:
				accountTypeView.setText(accountTypeDialog.getAccountType4());
				break;
			case R.id.ll_account_type_5:
				accountTypeView.setText(accountTypeDialog.getAccountType5());
				break;
			case R.id.ll_account_type_6:
				accountTypeView.setText(accountTypeDialog.getAccountType6());
				break;
			}
			
			if(accountTypeDialog != null)
				accountTypeDialog.dismiss();
		}
	};
	
	/**
	 * Goes through the managed-dialog API, so the dialog comes from onCreateDialog with id 2.
	 */
	public void showAccountTypeDialog()
	{
		showDialog(2);
	}
	
	/**
	 * Dialogs that the base class creates take priority; only when it returns null is id 2 built
	 * here.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog result = super.onCreateDialog(id);
		
		if(result != null)
		{
			return result;
		}
		else
		{
			switch(id) {
			case 2:
				// The same AccountSelectDialog object is reused on later creations, and its title
				// and listeners are set again each time.
				if(accountTypeDialog == null)
					accountTypeDialog = new AccountSelectDialog(this);
				accountTypeDialog.setDialogTitle(getString(R.string.select_account_type));
				accountTypeDialog.setAccountTypeClickListener(accountTypeListener);
				accountTypeDialog.setCloseClickListener("", new View.OnClickListener()
				{

					@Override
					public void onClick(View v) {
						// removeDialog discards the managed instance, so the next showDialog(2)
						// calls onCreateDialog again.
						removeDialog(2);
					}

				});
				result = accountTypeDialog;
				break;
			}
		}
		
		return result;
	}

	/**
	 * Drops any halves still waiting for a reply when the screen is destroyed.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();

		if(dataList != null)
		{
			dataList.clear();
			dataList = null;
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	/**
	 * A back key press goes through the same finishActivities(-1) as the back button and is
	 * consumed, so the default back handling does not run.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {

			finishActivities(-1);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Swaps the underline drawable under the box that gained or lost focus: selected style on
	 * gain, normal style on loss.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		int resId;
		View view;
		if(hasFocus)
			resId = R.drawable.line_inputbox_sel;
		else
			resId = R.drawable.line_inputbox_nor;

		// Boxes with no case here, such as the type view, leave every underline as it is.
		switch(v.getId())
		{
			case R.id.et_bank_view:
				view = findViewById(R.id.iv_line_bank_view);
				view.setBackgroundResource(resId);
				break;
			case R.id.et_bank_name:
				view = findViewById(R.id.iv_line_bank_name);
				view.setBackgroundResource(resId);
				break;
			case R.id.et_name:
				view = findViewById(R.id.iv_line_name);
				view.setBackgroundResource(resId);
				break;
			case R.id.et_bank_code:
				view = findViewById(R.id.iv_line_bank_code);
				view.setBackgroundResource(resId);
				break;
			case R.id.et_account_number:
				view = findViewById(R.id.iv_line_account_number);
				view.setBackgroundResource(resId);
				break;
			case R.id.et_swift:
				view = findViewById(R.id.iv_line_swift);
				view.setBackgroundResource(resId);
				break;
			case R.id.et_iban:
				view = findViewById(R.id.iv_line_iban);
				view.setBackgroundResource(resId);
				break;
			case R.id.et_pin:
				view = findViewById(R.id.iv_line_pin);
				view.setBackgroundResource(resId);
				break;
			case R.id.et_phone:
				view = findViewById(R.id.iv_line_phone);
				view.setBackgroundResource(resId);
				break;
			case R.id.et_address:
				view = findViewById(R.id.iv_line_address);
				view.setBackgroundResource(resId);
				break;
		}
	}
}
