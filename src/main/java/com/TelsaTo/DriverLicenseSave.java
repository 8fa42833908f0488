/*
 * Lets the user enter a record of eleven text fields (a title plus name, address, birth date, sex,
 * height, number, type, state, issuing country and expiry date), pack them into one
 * length-prefixed byte buffer and send it through PacketSender, either as a new save or as an
 * update of an existing entry. onCreate chooses save mode or view mode from the intent and, in
 * view mode, fills the fields from a decoded CompactRecord. The OK button builds the buffer and
 * splits it with AppUtils.splitDecryptedHalves into dataBlocks. Element 0 is sent whole or as
 * chunks queued in AppState.pendingChunks. Replies reach messageHandler, which on success writes
 * element 1 to the SecuHalfDataHelper store and then shows a result dialog. Dates, gender and
 * issuing country are picked through managed dialogs 1 to 4, built in onCreateDialog.
 */
package com.TelsaTo;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.TelsaTo.model.CompactRecord;
import com.TelsaTo.database.SecuHalfDataHelper;
import com.TelsaTo.ui.net.PacketSender;
import com.TelsaTo.ui.ByteUtils;
import com.TelsaTo.ui.DialogManager;
import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.AppUtils;
import com.TelsaTo.utility.AreaCodeDialog;
import com.TelsaTo.utility.KeyboardHelper;
import com.TelsaTo.utility.SexSelectDialog;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class DriverLicenseSave extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {

	Button btnOk;
	EditText driverViewInput;
	EditText driverSaveInput;
	EditText nameInput;
	EditText addressInput;
	TextView birthDateView;
	TextView sexView;
	EditText heightInput;
	EditText numberInput;
	EditText typeInput;
	EditText stateInput;
	TextView issuingCountryView;
	EditText expiryDateInput;
	RelativeLayout issuingCountryLayout;
	RelativeLayout sexLayout;
	/**
	 * Set by the OK handler to the two-part list from AppUtils.splitDecryptedHalves. Element 0
	 * goes over the wire, and element 1 is written to the local store when a success reply
	 * arrives. Each 164 or 167 reply and onDestroy set it back to null.
	 */
	ArrayList<byte[]> dataBlocks;

	/**
	 * False when adding a new entry and true when viewing and updating one. It is read from the
	 * "view" intent extra and selects the save or update send, and whether driverSaveInput or
	 * driverViewInput supplies the title.
	 */
	boolean viewMode;

	public SexSelectDialog genderDialog = null;

	/**
	 * Position in AppState.compactRecordList of the entry being shown. -1 is also the default when
	 * the extra is missing, and it skips decoding, so the fields stay empty.
	 */
	int viewIndex = -1;
	/**
	 * Key of the existing entry, taken from the "data_index" extra. View mode passes it to
	 * sendUpdate, sendUpdateFirstChunk and updateRecord; save mode leaves it empty.
	 */
	String dataIndex = "";

	/**
	 * Built with the no-argument Handler constructor while the activity is constructed on the main
	 * thread, so replies run on the UI thread and may touch views directly. Messages that
	 * MessageHelper.isHandled accepts are skipped; the rest switch on what, then on arg1.
	 */
	public Handler messageHandler = new Handler(){

		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			if(MessageHelper.isHandled(message)){
				return;
			}
			switch (message.what) {
			// Case 164 ends in insertRecord when arg1 is 9400, with message.obj supplying the
			// sequence string. Every other arg1 is handled as a failure.
			case 164:
				switch(message.arg1){
				case 9400:
					String seq = message.obj.toString();
					// AppState.secuHalfDataHelper may still be null at this point, so it is
					// created lazily here, as it is in onCreate.
					if(AppState.secuHalfDataHelper == null){
						AppState.secuHalfDataHelper = new SecuHalfDataHelper(AppState.appContext);
					}
					// The locally stored label follows the same rule as onClick: the save-mode
					// title, or the DriverLicenses string when that title is empty.
					String driverName = driverSaveInput.getText().toString();
					if(driverName.equals("")){
						driverName = getString(R.string.DriverLicenses);
					}
					// If dataBlocks was already cleared by an earlier reply, there is nothing
					// left to store, so this reply is ignored.
					if(dataBlocks == null){
						break;
					}
					// Only element 1 of dataBlocks is kept locally, together with the title and
					// the number field text. reloadCache then refreshes the cached entries for
					// this record type so other screens see the new one.
					AppState.secuHalfDataHelper.insertRecord(AppState.recordType, seq, dataBlocks.get(1), driverName, numberInput.getText().toString(), "");
					AppState.secuHalfDataHelper.reloadCache(AppState.recordType);
					// Dropping the list here means a repeated success reply finds null and stores
					// nothing a second time.
					if(dataBlocks != null){
						dataBlocks.clear();
						dataBlocks = null;
					}
					// The progress message opened in onClick is closed before the result dialog:
					// alert id 10022 for success, confirm id 10005 for failures.
					DialogManager.dismissMessageDialog();
					showAlert(10022, getString(R.string.popup_title_alert), getString(R.string.save_ok)
							, getString(R.string.ok));
					break;
				// Each failure also drops the packed data. Pressing OK again rebuilds the buffer
				// from the current field values anyway.
				case 9401:
					DialogManager.dismissMessageDialog();
					showConfirmDialog(10005, getString(R.string.popup_title_alert), getString(R.string.save_fail)
							, getString(R.string.ok), getString(R.string.dialog_btn_exit));
					if(dataBlocks != null){
						dataBlocks.clear();
						dataBlocks = null;
					}
					break;
				case 9402:
					DialogManager.dismissMessageDialog();
					showConfirmDialog(10005, getString(R.string.popup_title_alert), getString(R.string.save_fail_overflow)
							, getString(R.string.ok), getString(R.string.dialog_btn_exit));
					if(dataBlocks != null){
						dataBlocks.clear();
						dataBlocks = null;
					}
					break;
				default:
					DialogManager.dismissMessageDialog();
					showConfirmDialog(10005, getString(R.string.popup_title_alert), getString(R.string.unknown_error)
							, getString(R.string.ok), getString(R.string.dialog_btn_exit));
					if(dataBlocks != null){
						dataBlocks.clear();
						dataBlocks = null;
					}
					break;
				}
				break;
			// Case 167 mirrors 164 for view mode. arg1 9700 calls updateRecord with dataIndex
			// instead of inserting; 9701 and 9702 share the plain failure text; 9703 shows the
			// overflow text.
			case 167:
				switch (message.arg1) {
				case 9700:
					String seq = message.obj.toString();
					if(AppState.secuHalfDataHelper == null){
						AppState.secuHalfDataHelper = new SecuHalfDataHelper(AppState.appContext);
					}
					// In view mode the label comes from driverViewInput, matching the title that
					// onClick packed.
					String driverName = driverViewInput.getText().toString();
					if(driverName.equals("")){
						driverName = getString(R.string.DriverLicenses);
					}
					if(dataBlocks == null){
						break;
					}
					AppState.secuHalfDataHelper.updateRecord(AppState.recordType, dataIndex, seq, dataBlocks.get(1), driverName, numberInput.getText().toString(), "");
					AppState.secuHalfDataHelper.reloadCache(AppState.recordType);
					if(dataBlocks != null){
						dataBlocks.clear();
						dataBlocks = null;
					}
					DialogManager.dismissMessageDialog();
					showAlert(10022, getString(R.string.popup_title_alert), getString(R.string.save_ok)
							, getString(R.string.ok));
					break;
				case 9701:
				case 9702:
					DialogManager.dismissMessageDialog();
					showConfirmDialog(10005, getString(R.string.popup_title_alert), getString(R.string.save_fail)
							, getString(R.string.ok), getString(R.string.dialog_btn_exit));
					if(dataBlocks != null){
						dataBlocks.clear();
						dataBlocks = null;
					}
					break;
				case 9703:
					DialogManager.dismissMessageDialog();
					showConfirmDialog(10005, getString(R.string.popup_title_alert), getString(R.string.save_fail_overflow)
							, getString(R.string.ok), getString(R.string.dialog_btn_exit));
					if(dataBlocks != null){
						dataBlocks.clear();
						dataBlocks = null;
					}
					break;
				default:
					DialogManager.dismissMessageDialog();
					showConfirmDialog(10005, getString(R.string.popup_title_alert), getString(R.string.unknown_error)
							, getString(R.string.ok), getString(R.string.dialog_btn_exit));
					if(dataBlocks != null){
						dataBlocks.clear();
						dataBlocks = null;
					}
					break;
				}
				break;
			// Case 140 closes the progress message for any arg1. 7100 shows the itbackup text,
			// 7101 to 7103 show success, and other values show nothing more. dataBlocks is not
			// touched.
			case 140:
				DialogManager.dismissMessageDialog();
				switch (message.arg1) {
				case 7100:
					showAlert(10022, getString(R.string.popup_title_alert), getString(R.string.itbackup)
							, getString(R.string.ok));
					break;
				case 7101:
				case 7102:
				case 7103:
					showAlert(10022, getString(R.string.popup_title_alert), getString(R.string.save_ok)
							, getString(R.string.ok));
					break;
				}
				break;
			// Case 145 with arg1 7600 keeps the progress message open and calls
			// PacketSender.sendNextProfileRequest. 7601 to 7603 close it and report success, and
			// other values are ignored. dataBlocks is left as it is.
			case 145:
				switch (message.arg1) {
				case 7600:
					PacketSender.sendNextProfileRequest();
					break;
				case 7601:
				case 7602:
				case 7603:
					DialogManager.dismissMessageDialog();
					showAlert(10022, getString(R.string.popup_title_alert), getString(R.string.save_ok)
							, getString(R.string.ok));
					break;
				}
				break;
			}
		}
	};

	/**
	 * Shared by both choices of the gender dialog. Focus first moves to heightInput with the
	 * keyboard shown, then the clicked view's id picks the text for sexView. The choices only
	 * dismiss, so the Activity keeps the managed dialog for the next showDialog(2); the close
	 * button set in onCreateDialog removes it instead.
	 */
	View.OnClickListener genderClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			heightInput.requestFocus();
			KeyboardHelper.showKeyboard(AppState.currentActivity, heightInput);
			switch(arg0.getId()) {
			case R.id.ll_account_site:
				if(genderDialog != null) {
					genderDialog.dismiss();
				}
				// ll_account_site is the view wired through setAccountSiteClickListener, and it
				// writes the male string. ll_modify, wired through setModifyClickListener, writes
				// the female string.
				sexView.setText(getString(R.string.sex_male));
				break;
			case R.id.ll_modify:
				if(genderDialog != null) {
					genderDialog.dismiss();
				}
				sexView.setText(getString(R.string.sex_female));
				break;
			default:
				if(genderDialog != null) {
					genderDialog.dismiss();
				}
				break;
			}
		}
	};

	/**
	 * Guard shared by both date pickers. onPrepareDialog sets it to 0 for each showing, and the
	 * first onDateSet writes the field and sets it to 1. Cancel, the negative button and the back
	 * key also set it to 1, so no later onDateSet in that showing changes the field.
	 */
	int datePickerShown = 0;

	/**
	 * Focuses the birth date view so onFocusChange highlights its underline, then opens managed
	 * dialog 4, the birth date picker.
	 */
	public void showBirthDatePicker() {
		findViewById(R.id.et_birth_date).requestFocus();
		showDialog(4);
	}

	/**
	 * Dialog 3 is the expiry date picker; the expiry field is focused first for the same underline
	 * highlight.
	 */
	public void showExpiryDatePicker() {
		findViewById(R.id.et_expiry_date).requestFocus();
		showDialog(3);
	}

	/**
	 * Dialog 1 is the issuing country list built in onCreateDialog.
	 */
	public void showIssuingCountryDialog() {
		showDialog(1);
	}

	/**
	 * Dialog 2 is the gender picker whose choices go to genderClickListener.
	 */
	public void showGenderDialog() {
		showDialog(2);
	}

	/**
	 * Handles taps on the two date icons, the two picker rows, back, the title and OK. Every
	 * picker trigger and OK first call AppUtils.tryAcquireSlow and drop the tap when it returns
	 * false.
	 */
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.iv_birth_date:
			if(!AppUtils.tryAcquireSlow()) {
				return;
			}
			findViewById(R.id.et_birth_date).requestFocus();
			showBirthDatePicker();
			break;
		case R.id.iv_expiry_date:
			if(!AppUtils.tryAcquireSlow()) {
				return;
			}
			findViewById(R.id.et_expiry_date).requestFocus();
			showExpiryDatePicker();
			break;
		case R.id.rl_issuing_country:
			if(!AppUtils.tryAcquireSlow()) {
				return;
			}
			findViewById(R.id.et_issuing_country).requestFocus();
			showIssuingCountryDialog();
			break;
		case R.id.rl_sex:
			if(!AppUtils.tryAcquireSlow()) {
				return;
			}
			findViewById(R.id.et_sex).requestFocus();
			showGenderDialog();
			break;
		// Tapping the title or the back button finishes with RESULT_OK, the same as the back key
		// in onKeyDown.
		case R.id.tv_login_manager:
		case R.id.btn_back:
			finishActivities(RESULT_OK);
			break;
		case R.id.btn_ok:
			if(!AppUtils.tryAcquireSlow()) {
				return;
			}
			
			// The title is not part of this check. A save is refused only when all ten data fields
			// are empty, so a title on its own is never sent.
			if(nameInput.getText().length() == 0 &&
					addressInput.getText().length() == 0 && 
					birthDateView.getText().length() == 0 && 
					sexView.getText().length() == 0 && 
					heightInput.getText().length() == 0 && 
					numberInput.getText().length() == 0 && 
					typeInput.getText().length() == 0 && 
					stateInput.getText().length() == 0 && 
					issuingCountryView.getText().length() == 0 && 
					expiryDateInput.getText().length() == 0){
				Toast.makeText(AppState.appContext, getString(R.string.input_user_info_1), Toast.LENGTH_SHORT).show();
				break;
			}
			// This progress message stays up until messageHandler receives a 140, 164, 167 or 145
			// reply and dismisses it.
			DialogManager.showMessage(AppState.appContext, getString(R.string.setInfoPw), false);
			String name = "";
			if (!viewMode){
				if(!driverSaveInput.getText().toString().equals("")){
					name = driverSaveInput.getText().toString();
				}else{
					name = getString(R.string.DriverLicenses);
				}
			}else{
				if(!driverViewInput.getText().toString().equals("")){
					name = driverViewInput.getText().toString();
				}else{
					name = getString(R.string.DriverLicenses);
				}
			}

			byte[] data;

			// Size pass. The initial 12 covers the four bytes before recordType, the two bytes for
			// recordType and the six-character length of the title. Each later field adds six for
			// its length plus its UTF-8 byte count. Example: a title "Car" with all ten fields
			// empty gives 12 + 3 + 10 * 6 = 75 bytes.
			int dataLength = 12;
			try {
				// Sizes are UTF-8 byte counts, not character counts, so each non-ASCII character
				// adds two to four bytes.
				dataLength += name.getBytes("UTF-8").length;
			} catch (Exception e) {
				e.printStackTrace();
			}

			dataLength+=6;
			try {
				dataLength += nameInput.getText().toString().getBytes("UTF-8").length;
			} catch (Exception e) {
				e.printStackTrace();
			}

			dataLength+=6;
			try {
				dataLength += addressInput.getText().toString().getBytes("UTF-8").length;
			} catch (Exception e) {
				e.printStackTrace();
			}

			dataLength+=6;
			try {
				dataLength += birthDateView.getText().toString().getBytes("UTF-8").length;
			} catch (Exception e) {
				e.printStackTrace();
			}

			dataLength+=6;
			try {
				dataLength += sexView.getText().toString().getBytes("UTF-8").length;
			} catch (Exception e) {
				e.printStackTrace();
			}

			dataLength+=6;
			try {
				dataLength += heightInput.getText().toString().getBytes("UTF-8").length;
			} catch (Exception e) {
				e.printStackTrace();
			}

			dataLength+=6;
			try {
				dataLength += numberInput.getText().toString().getBytes("UTF-8").length;
			} catch (Exception e) {
				e.printStackTrace();
			}

			dataLength+=6;
			try {
				dataLength += typeInput.getText().toString().getBytes("UTF-8").length;
			} catch (Exception e) {
				e.printStackTrace();
			}

			dataLength+=6;
			try {
				dataLength += stateInput.getText().toString().getBytes("UTF-8").length;
			} catch (Exception e) {
				e.printStackTrace();
			}

			dataLength+=6;
			try {
				dataLength += issuingCountryView.getText().toString().getBytes("UTF-8").length;
			} catch (Exception e) {
				e.printStackTrace();
			}

			dataLength+=6;
			try {
				dataLength += expiryDateInput.getText().toString().getBytes("UTF-8").length;
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Write pass. The fields go in the same order as the size pass so every offset lines
			// up: header at 0, recordType at 4, then for the title and each of the ten fields a
			// six-character length string followed by its bytes.
			data = new byte[dataLength];
			int strStartIdx = 4;
			try {
				ByteUtils.putBytesUtf8(data, 0, AppState.headerCode.length(), AppState.headerCode);
			} catch (Exception e) {
				strStartIdx = 0;
				e.printStackTrace();
			}

			try {
				ByteUtils.putBytesUtf8(data, strStartIdx, AppState.recordType.length(), AppState.recordType);
				strStartIdx += 2;
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Example: a title "Car" writes its six-character length string at offset 6 and its
			// three bytes at offset 12, leaving the offset at 15 for the name field.
			try {
				int length = name.getBytes("UTF-8").length;
				String lengthStr = ByteUtils.padNumber(length, 6);
				ByteUtils.putBytesUtf8(data, strStartIdx, lengthStr.length(), lengthStr);
				strStartIdx += 6;
				ByteUtils.putBytesUtf8(data, strStartIdx, name.length(), name);
				strStartIdx += length;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}


			try {
				String nameStr = nameInput.getText().toString();
				int length = nameStr.getBytes("UTF-8").length;
				String lengthStr = ByteUtils.padNumber(length, 6);
				ByteUtils.putBytesUtf8(data, strStartIdx, lengthStr.length(), lengthStr);
				strStartIdx += 6;
				ByteUtils.putBytesUtf8(data, strStartIdx, nameStr.length(), nameStr);
				strStartIdx += length;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			try {
				String addressStr = addressInput.getText().toString();
				int length = addressStr.getBytes("UTF-8").length;
				String lengthStr = ByteUtils.padNumber(length, 6);
				ByteUtils.putBytesUtf8(data, strStartIdx, lengthStr.length(), lengthStr);
				strStartIdx += 6;
				ByteUtils.putBytesUtf8(data, strStartIdx, addressStr.length(), addressStr);
				strStartIdx += length;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			try {
				String birthDateStr = birthDateView.getText().toString();
				int length = birthDateStr.getBytes("UTF-8").length;
				String lengthStr = ByteUtils.padNumber(length, 6);
				ByteUtils.putBytesUtf8(data, strStartIdx, lengthStr.length(), lengthStr);
				strStartIdx += 6;
				ByteUtils.putBytesUtf8(data, strStartIdx, birthDateStr.length(), birthDateStr);
				strStartIdx += length;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			try {
				String SexStr = sexView.getText().toString();
				int length = SexStr.getBytes("UTF-8").length;
				String lengthStr = ByteUtils.padNumber(length, 6);
				ByteUtils.putBytesUtf8(data, strStartIdx, lengthStr.length(), lengthStr);
				strStartIdx += 6;
				ByteUtils.putBytesUtf8(data, strStartIdx, SexStr.length(), SexStr);
				strStartIdx += length;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			try {
				String heightStr = heightInput.getText().toString();
				int length = heightStr.getBytes("UTF-8").length;
				String lengthStr = ByteUtils.padNumber(length, 6);
				ByteUtils.putBytesUtf8(data, strStartIdx, lengthStr.length(), lengthStr);
				strStartIdx += 6;
				ByteUtils.putBytesUtf8(data, strStartIdx, heightStr.length(), heightStr);
				strStartIdx += length;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			try {
				String licenseNumberStr = numberInput.getText().toString();
				int length = licenseNumberStr.getBytes("UTF-8").length;
				String lengthStr = ByteUtils.padNumber(length, 6);
				ByteUtils.putBytesUtf8(data, strStartIdx, lengthStr.length(), lengthStr);
				strStartIdx += 6;
				ByteUtils.putBytesUtf8(data, strStartIdx, licenseNumberStr.length(), licenseNumberStr);
				strStartIdx += length;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			try {
				String typeStr = typeInput.getText().toString();
				int length = typeStr.getBytes("UTF-8").length;
				String lengthStr = ByteUtils.padNumber(length, 6);
				ByteUtils.putBytesUtf8(data, strStartIdx, lengthStr.length(), lengthStr);
				strStartIdx += 6;
				ByteUtils.putBytesUtf8(data, strStartIdx, typeStr.length(), typeStr);
				strStartIdx += length;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			try {
				String stateStr = stateInput.getText().toString();
				int length = stateStr.getBytes("UTF-8").length;
				String lengthStr = ByteUtils.padNumber(length, 6);
				ByteUtils.putBytesUtf8(data, strStartIdx, lengthStr.length(), lengthStr);
				strStartIdx += 6;
				ByteUtils.putBytesUtf8(data, strStartIdx, stateStr.length(), stateStr);
				strStartIdx += length;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			try {
				String issuingCountryStr = issuingCountryView.getText().toString();
				int length = issuingCountryStr.getBytes("UTF-8").length;
				String lengthStr = ByteUtils.padNumber(length, 6);
				ByteUtils.putBytesUtf8(data, strStartIdx, lengthStr.length(), lengthStr);
				strStartIdx += 6;
				ByteUtils.putBytesUtf8(data, strStartIdx, issuingCountryStr.length(), issuingCountryStr);
				strStartIdx += length;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// The last field does not advance the offset because nothing follows it; its bytes end
			// exactly at dataLength.
			try {
				String expiryDateStr = expiryDateInput.getText().toString();
				int length = expiryDateStr.getBytes("UTF-8").length;
				String lengthStr = ByteUtils.padNumber(length, 6);
				ByteUtils.putBytesUtf8(data, strStartIdx, lengthStr.length(), lengthStr);
				strStartIdx += 6;
				ByteUtils.putBytesUtf8(data, strStartIdx, expiryDateStr.length(), expiryDateStr);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// The buffer is split into two parts. Element 0 is sent below, and element 1 waits in
			// dataBlocks until a success reply stores it locally.
			dataBlocks = AppUtils.splitDecryptedHalves(data);

			// Chunking starts only when element 0 is strictly larger than AppState.maxChunkSize; a
			// buffer of exactly that size is still sent in one request.
			if (dataBlocks.get(0).length > AppState.maxChunkSize) {
				int dataBlockCount = 0;

				// Ceiling division. Example: 2500 bytes with a maximum of 1000 gives 3 chunks of
				// 1000, 1000 and 500, while 2000 bytes gives exactly 2.
				if (dataBlocks.get(0).length % AppState.maxChunkSize == 0) {
					dataBlockCount = (dataBlocks.get(0).length / AppState.maxChunkSize);
				} else {
					dataBlockCount = (dataBlocks.get(0).length / AppState.maxChunkSize) + 1;
				}

				// The shared queue is reused and emptied so chunks from an earlier send cannot mix
				// in. pendingTotalLength keeps the full size for the first-chunk request.
				if (AppState.pendingChunks == null) {
					AppState.pendingChunks = new ArrayList<byte[]>();
				}
				AppState.pendingChunks.clear();
				AppState.pendingTotalLength = dataBlocks.get(0).length;
				int i = 1;
				byte[] dataBlock = null;
				int startIndex = 0;
				while (i <= dataBlockCount) {
					// Only the final chunk can be shorter; every other chunk is exactly
					// maxChunkSize bytes.
					if (startIndex + AppState.maxChunkSize > dataBlocks.get(0).length) {
						dataBlock = new byte[dataBlocks.get(0).length - startIndex];
						System.arraycopy(dataBlocks.get(0), startIndex, dataBlock, 0, dataBlocks.get(0).length - startIndex);
					} else {
						dataBlock = new byte[AppState.maxChunkSize];
						System.arraycopy(dataBlocks.get(0), startIndex, dataBlock, 0, AppState.maxChunkSize);
					}
					startIndex += AppState.maxChunkSize;
					AppState.pendingChunks.add(dataBlock);
					i++;
				}

				// chunkKey and pendingDataIndex are kept in AppState next to the queue. The first
				// chunk is removed from the queue and sent now, and the remaining chunks stay in
				// AppState.pendingChunks.
				AppState.chunkKey = AppState.recordType;
				AppState.pendingDataIndex = dataIndex;
				if (!viewMode){
					PacketSender.sendSaveFirstChunk("1", "2", AppState.pendingTotalLength, AppState.chunkKey, AppState.pendingChunks.remove(0));
				}else{
					PacketSender.sendUpdateFirstChunk(AppState.pendingDataIndex, "1", "2", AppState.pendingTotalLength, AppState.pendingChunks.remove(0));
				}
			} else {
				// Small buffers go out in a single request: a save keyed by recordType in save
				// mode, or an update of dataIndex in view mode.
				if (!viewMode){
					PacketSender.sendSave(AppState.recordType, dataBlocks.get(0));
				}else{
					PacketSender.sendUpdate(dataIndex, dataBlocks.get(0));
				}
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Binds every view and wires the click, focus and editor listeners, then lays the screen out
	 * for save or view mode. MessageHelper is constructed with messageHandler here, before the OK
	 * button can trigger any send.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(R.color.white);
		setContentView(R.layout.activity_driver_license_info);
		AppUtils.setStatusBarColor(this, AppState.statusBarColor);
		new MessageHelper(messageHandler);

		btnOk = (Button) findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(this);

		driverViewInput = (EditText) findViewById(R.id.et_driver_view);
		driverSaveInput = (EditText) findViewById(R.id.et_driver_save);
		nameInput = (EditText) findViewById(R.id.et_name);
		addressInput = (EditText) findViewById(R.id.et_address);
		birthDateView = (TextView) findViewById(R.id.et_birth_date);
		sexView = (TextView) findViewById(R.id.et_sex);
		heightInput = (EditText) findViewById(R.id.et_height);
		numberInput = (EditText) findViewById(R.id.et_number);
		typeInput = (EditText) findViewById(R.id.et_type);
		stateInput = (EditText) findViewById(R.id.et_state);
		issuingCountryView = (TextView) findViewById(R.id.et_issuing_country);
		expiryDateInput = (EditText) findViewById(R.id.et_expiry_date);
		issuingCountryLayout = (RelativeLayout) findViewById(R.id.rl_issuing_country);
		sexLayout = (RelativeLayout) findViewById(R.id.rl_sex);

		issuingCountryLayout.setOnClickListener(this);
		sexLayout.setOnClickListener(this);
		findViewById(R.id.iv_birth_date).setOnClickListener(this);
		findViewById(R.id.iv_expiry_date).setOnClickListener(this);
		driverViewInput.setOnFocusChangeListener(this);
		nameInput.setOnFocusChangeListener(this);
		addressInput.setOnFocusChangeListener(this);
		birthDateView.setOnFocusChangeListener(this);
		heightInput.setOnFocusChangeListener(this);
		numberInput.setOnFocusChangeListener(this);
		typeInput.setOnFocusChangeListener(this);
		stateInput.setOnFocusChangeListener(this);
		expiryDateInput.setOnFocusChangeListener(this);

		// Pressing Next on the birth date field hides the keyboard and opens the gender picker.
		// Returning false leaves the default Next handling in place.
		birthDateView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_NEXT) {
					KeyboardHelper.hideKeyboardAndDismiss(AppState.currentActivity, birthDateView, null);
					showGenderDialog();
				}
				return false;
			}
		});

		// Next on the state field leads on to the issuing country list in the same way.
		stateInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_NEXT) {
					KeyboardHelper.hideKeyboardAndDismiss(AppState.currentActivity, addressInput, null);
					showIssuingCountryDialog();
				}
				return false;
			}
		});

		View backButton = (View)findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		TextView title = (TextView)findViewById(R.id.tv_login_manager);
		title.setOnClickListener(this);

		// A missing "view" extra means save mode.
		viewMode = getIntent().getBooleanExtra("view", false);
		if (!viewMode){
			findViewById(R.id.rl_view_title).setVisibility(View.GONE);
			findViewById(R.id.rl_view_top).setVisibility(View.GONE);
			findViewById(R.id.rl_save_top).setVisibility(View.VISIBLE);
			findViewById(R.id.rl_gap).setVisibility(View.VISIBLE);
			title.setText(getString(R.string.add_driver2));
		}else{
			title.setText(getString(R.string.view_driver));
			findViewById(R.id.rl_save_top).setVisibility(View.GONE);
			findViewById(R.id.rl_gap).setVisibility(View.GONE);
			findViewById(R.id.rl_view_title).setVisibility(View.VISIBLE);
			findViewById(R.id.rl_view_top).setVisibility(View.VISIBLE);

			// View mode reads the packed record bytes, the list position and the entry key from
			// the intent. Decoding needs both the bytes and the recordId of the matching
			// AppState.compactRecordList entry.
			byte[] viewData = getIntent().getByteArrayExtra("view_data");
			viewIndex = getIntent().getIntExtra("view_index", -1);
			dataIndex = getIntent().getStringExtra("data_index");
			if (viewIndex != -1){
				if(AppState.secuHalfDataHelper == null){
					AppState.secuHalfDataHelper = new SecuHalfDataHelper(AppState.appContext);
				}
				CompactRecord record = AppState.secuHalfDataHelper.decodeCompactRecord(AppState.compactRecordList.get(viewIndex).recordId, viewData);
				// A null decode shows alert id 10005 and leaves every field empty; otherwise all
				// eleven fields are filled from the record.
				if(record == null){
					showAlert(10005, getString(R.string.popup_title_alert), getString(R.string.getinfopass), getString(R.string.ok));
				}else{
					driverViewInput.setText(record.title);
					nameInput.setText(record.name);
					addressInput.setText(record.address);
					birthDateView.setText(record.birthDate);
					sexView.setText(record.sex);
					heightInput.setText(record.height);
					numberInput.setText(record.number);
					typeInput.setText(record.type);
					stateInput.setText(record.state);
					issuingCountryView.setText(record.issuingCountry);
					expiryDateInput.setText(record.expiryDate);
				}
			}
		}
	}

	/**
	 * Takes the text before the first "+" of the chosen entry as the issuing country; an entry
	 * without "+" leaves the field unchanged. Example: "abc +1" sets "abc " with the space kept.
	 * Focus then moves to the expiry field, and dialog 1 is removed so the Activity rebuilds it
	 * next time.
	 */
	AdapterView.OnItemClickListener areaItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			String area = (String) listDialog.getItems().get(position);
			int lh = area.indexOf("+");

			if(lh != -1) {
				issuingCountryView.setText(area.substring(0, lh));
			}
			expiryDateInput.requestFocus();
			removeDialog(1);
		}
	};

	/**
	 * A dialog returned by the base class takes priority. Otherwise ids 1 to 4 build the country
	 * list, the gender picker, the expiry picker and the birth date picker, and any other id
	 * yields null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = super.onCreateDialog(id);

		if (dialog != null) {
			return dialog;
		}

		switch (id) {
		case 1:
			// The list instance is created once: the Korean list when the locale language is "ko",
			// the default list otherwise. Height, title and listeners are set again on every
			// rebuild of dialog 1.
			if (listDialog == null) {
				String language = AppUtils.getLocaleLanguage(this);
				if (language != null && language.equals("ko")){
					listDialog = new AreaCodeDialog(this, Arrays.asList(AppState.areaCodesKorean));
				}else{
					listDialog = new AreaCodeDialog(this, Arrays.asList(AppState.areaCodesDefault));
				}
			}

			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// Half the screen height in pixels, for example 960 on a 1920-pixel-high display.
			listDialog.setContainerHeight(metrics.heightPixels / 2);
			listDialog.setTitleText(getString(R.string.select_area));
			listDialog.setItemClickListener(areaItemClickListener);
			listDialog.setCloseClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					removeDialog(1);
				}
			});
			dialog = listDialog;
			break;
		case 2:
			// The gender dialog instance is also reused across rebuilds, with its title and
			// listeners reapplied each time.
			if (genderDialog == null) {
				genderDialog = new SexSelectDialog(this);
			}
			genderDialog.setTitleText(getString(R.string.select_gender));
			genderDialog.setAccountSiteClickListener(genderClickListener);
			genderDialog.setModifyClickListener(genderClickListener);

			genderDialog.setCloseClickListener("", new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					removeDialog(2);
				}
			});
			dialog = genderDialog;
			break;
		case 3:
			// The picker opens on today's date. SimpleDateFormat "MM" yields 01 to 12, while
			// DatePickerDialog takes a zero-based month, hence the minus one.
			DatePickerDialog expiryDatePickerDialog, DlgTime;
			SimpleDateFormat yearFormat, monthFormat, dayFormat;
			Date currentDate;
			String year, month, day;
			currentDate = new Date(System.currentTimeMillis());
			yearFormat = new SimpleDateFormat("yyyy");
			monthFormat = new SimpleDateFormat("MM");
			dayFormat = new SimpleDateFormat("dd");
			year = yearFormat.format(currentDate);
			month = monthFormat.format(currentDate);
			day = dayFormat.format(currentDate);
			expiryDatePickerDialog = new DatePickerDialog(AppState.appContext,DatePickerDialog.THEME_HOLO_LIGHT,
					new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {

					// Only the first onDateSet of a showing writes. monthOfYear is zero-based, so
					// 0 is written as 1, and neither month nor day is zero-padded, for example
					// year/1/5.
					if (datePickerShown == 0){
						datePickerShown = 1;
						String dateString = year + "/" + (monthOfYear + 1) + "/"
								+ dayOfMonth;
						expiryDateInput.setText(dateString);
					}
				}
			}, Integer.parseInt(year), Integer.parseInt(month) - 1,
			Integer.parseInt(day));
			DlgTime = expiryDatePickerDialog;
			// Cancel, the negative button and the back key all set the guard. The key listener
			// returns false, so the normal cancel still runs after it. Cancel and the negative
			// button remove dialog 3, so the next showing starts on today again.
			expiryDatePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					datePickerShown = 1;
					removeDialog(3);
				}
			});
			expiryDatePickerDialog.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					datePickerShown = 1;
					removeDialog(3);
				}
			});
			expiryDatePickerDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface arg0, int arg1,
						KeyEvent arg2) {
					if(arg1 == KeyEvent.KEYCODE_BACK) {
						datePickerShown = 1;
					}
					return false;
				}
			});

			expiryDatePickerDialog.setTitle("");
			setDayVisibility(expiryDatePickerDialog, View.VISIBLE);
			dialog = expiryDatePickerDialog;
			break;
		// Built the same way as case 3, but it writes into birthDateView and removes dialog 4 on
		// cancel.
		case 4:
			DatePickerDialog birthDatePickerDialog;
			SimpleDateFormat yearFormat1, monthFormat1, dayFormat1;
			Date currentDate1;
			String year1, month1, day1;
			currentDate1 = new Date(System.currentTimeMillis());
			yearFormat1 = new SimpleDateFormat("yyyy");
			monthFormat1 = new SimpleDateFormat("MM");
			dayFormat1 = new SimpleDateFormat("dd");
			year1 = yearFormat1.format(currentDate1);
			month1 = monthFormat1.format(currentDate1);
			day1 = dayFormat1.format(currentDate1);
			birthDatePickerDialog = new DatePickerDialog(AppState.appContext,DatePickerDialog.THEME_HOLO_LIGHT,
					new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {

					if (datePickerShown == 0){
						datePickerShown = 1;
						String dateString = year + "/" + (monthOfYear + 1) + "/"
								+ dayOfMonth;
						birthDateView.setText(dateString);
					}
				}
			}, Integer.parseInt(year1), Integer.parseInt(month1) - 1,
			Integer.parseInt(day1));
			DlgTime = birthDatePickerDialog;
			birthDatePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					datePickerShown = 1;
					removeDialog(4);
				}
			});
			birthDatePickerDialog.setButton(Dialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					datePickerShown = 1;
					removeDialog(4);
				}
			});
			birthDatePickerDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface arg0, int arg1,
						KeyEvent arg2) {
					if(arg1 == KeyEvent.KEYCODE_BACK) {
						datePickerShown = 1;
					}
					return false;
				}
			});

			birthDatePickerDialog.setTitle("");
			setDayVisibility(birthDatePickerDialog, View.VISIBLE);
			dialog = birthDatePickerDialog;
			break;
		default:
			break;
		}

		return dialog;
	}

	/**
	 * Dropping the packed data here means any 164 or 167 reply that arrives after destruction
	 * finds dataBlocks null and stores nothing.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(dataBlocks != null){
			dataBlocks.clear();
			dataBlocks = null;
		}
	}

	/**
	 * Swaps each field's underline between the _sel drawable on focus and the _nor drawable on
	 * loss. sexView, issuingCountryView and driverSaveInput never register this listener, so their
	 * underlines do not change.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		int id = v.getId();
		if (hasFocus) {
			switch (id) {
			case R.id.et_driver_view:
				findViewById(R.id.iv_line_driver_view).setBackgroundResource(R.drawable.line_inputbox_sel);
				break;
			case R.id.et_name:
				findViewById(R.id.iv_line_name).setBackgroundResource(R.drawable.line_inputbox_sel);
				break;
			case R.id.et_address:
				findViewById(R.id.iv_line_address).setBackgroundResource(R.drawable.line_inputbox_sel);
				break;
			case R.id.et_birth_date:
				findViewById(R.id.iv_line_birth_date).setBackgroundResource(R.drawable.line_inputbox_sel);
				break;
			case R.id.et_height:
				findViewById(R.id.iv_line_height).setBackgroundResource(R.drawable.line_inputbox_sel);
				break;
			case R.id.et_number:
				findViewById(R.id.iv_line_number).setBackgroundResource(R.drawable.line_inputbox_sel);
				break;
			case R.id.et_type:
				findViewById(R.id.iv_line_type).setBackgroundResource(R.drawable.line_inputbox_sel);
				break;
			case R.id.et_state:
				findViewById(R.id.iv_line_state).setBackgroundResource(R.drawable.line_inputbox_sel);
				break;
			case R.id.et_expiry_date:
				findViewById(R.id.iv_line_expiry_date).setBackgroundResource(R.drawable.line_inputbox_sel);
				break;
			}
		} else {
			switch (id) {
			case R.id.et_driver_view:
				findViewById(R.id.iv_line_driver_view).setBackgroundResource(R.drawable.line_inputbox_nor);
				break;
			case R.id.et_name:
				findViewById(R.id.iv_line_name).setBackgroundResource(R.drawable.line_inputbox_nor);
				break;
			case R.id.et_address:
				findViewById(R.id.iv_line_address).setBackgroundResource(R.drawable.line_inputbox_nor);
				break;
			case R.id.et_birth_date:
				findViewById(R.id.iv_line_birth_date).setBackgroundResource(R.drawable.line_inputbox_nor);
				break;
			case R.id.et_height:
				findViewById(R.id.iv_line_height).setBackgroundResource(R.drawable.line_inputbox_nor);
				break;
			case R.id.et_number:
				findViewById(R.id.iv_line_number).setBackgroundResource(R.drawable.line_inputbox_nor);
				break;
			case R.id.et_type:
				findViewById(R.id.iv_line_type).setBackgroundResource(R.drawable.line_inputbox_nor);
				break;
			case R.id.et_state:
				findViewById(R.id.iv_line_state).setBackgroundResource(R.drawable.line_inputbox_nor);
				break;
			case R.id.et_expiry_date:
				findViewById(R.id.iv_line_expiry_date).setBackgroundResource(R.drawable.line_inputbox_nor);
				break;
			}
		}
	}

	/**
	 * The back key is consumed on ACTION_DOWN and finishes with RESULT_OK, matching the back
	 * button; other keys fall through to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			finishActivities(RESULT_OK);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Runs before every showing of a managed dialog, including a reused one, so the date guard is
	 * reset here rather than in onCreateDialog. The positive button is relabelled with the ok
	 * string only when it already exists.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		if (id == 3 || id == 4) {
			if(((DatePickerDialog) dialog).getButton(DatePickerDialog.BUTTON_POSITIVE) != null) {
				((DatePickerDialog) dialog).getButton(DatePickerDialog.BUTTON_POSITIVE).setText(getString(R.string.ok));
			}
			datePickerShown = 0;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
