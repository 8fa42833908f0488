/*
 * Wallet home screen with one button for each of seven record categories: cards, passports, driver
 * licenses, addresses, social security numbers, bank accounts and memos. Each button opens the
 * shared list screen when the matching static list in AppState has entries, and the category's
 * save screen when that list is null or empty. onResume shows each non-empty list's size as a
 * badge, and onDestroy clears all seven lists and sets them to null. A tip dialog appears on every
 * create until its "don't show again" box is ticked.
 */
package com.TelsaTo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TelsaTo.database.SecuHalfDataHelper;
import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.AppUtils;
import com.TelsaTo.utility.WalletTipDialog;

public class ViewWallet extends BaseActivity implements View.OnClickListener{
	/**
	 * Count labels, one per category; their text is set only in onResume.
	 */
	TextView creditCardCount, passportCount, driverCount, addressCount, socialCount, bankCount, memoCount;
	/**
	 * Badge containers around the counts, hidden whenever the matching list is empty.
	 */
	RelativeLayout creditCardCountBg, passportCountBg, driverCountBg, addressCountBg, socialCountBg, bankCountBg, memoCountBg;
	
	/**
	 * Each category case first passes AppUtils.tryAcquireSlow and returns without navigating if it
	 * refuses. The back button and the login manager label skip that check and finish with
	 * RESULT_OK.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch(v.getId()) {
			case R.id.btn_back:
			case R.id.tv_login_manager:
				finishActivities(RESULT_OK);
				break;
			case R.id.btn_creditcard:
				if(!AppUtils.tryAcquireSlow()) return;
				// A null or empty list opens the empty save form (view false) instead of a list
				// with no rows. The other categories follow the same rule, each with its own list
				// and category extra.
				if(AppState.cardEntryList != null && AppState.cardEntryList.size() != 0) {
					// AddressList serves every category; the category extra, taken from AppState,
					// tells it which records to show.
					intent = new Intent(this, AddressList.class);
					intent.putExtra("category", AppState.cardCategory);
				} else
					intent = new Intent(AppState.appContext, CreditCardSave.class).putExtra("view", false);
				break;
			case R.id.btn_address:
				if(!AppUtils.tryAcquireSlow()) return;
				if(AppState.addressDataList != null && AppState.addressDataList.size() != 0) {
					intent = new Intent(this, AddressList.class);
					intent.putExtra("category", AppState.addressCategory);
				} else
					intent = new Intent(AppState.appContext, AddressSave.class).putExtra("view", false);
				break;
			case R.id.btn_passport:
				if(!AppUtils.tryAcquireSlow()) return;
				if(AppState.basicRecordList != null && AppState.basicRecordList.size() != 0){
					intent = new Intent(this, AddressList.class);
					intent.putExtra("category", AppState.passportCategory);
				}
				else
					intent = new Intent(AppState.appContext, PassportSave.class).putExtra("view", false);
				break;
			case R.id.btn_driver:
				if(!AppUtils.tryAcquireSlow()) return;
				if(AppState.compactRecordList != null && AppState.compactRecordList.size() != 0){
					intent = new Intent(this, AddressList.class);
					intent.putExtra("category", AppState.driverCategory);
				}
				else
					intent = new Intent(AppState.appContext, DriverLicenseSave.class).putExtra("view", false);
				break;
			case R.id.btn_social:
				if(!AppUtils.tryAcquireSlow()) return;
				if(AppState.accountEntryList != null && AppState.accountEntryList.size() != 0){
					intent = new Intent(this, AddressList.class);
					intent.putExtra("category", AppState.socialCategory);
				}
				else
					intent = new Intent(AppState.appContext, SocialSecuNumberSave.class).putExtra("view", false);
				break;
			case R.id.btn_bank:
				if(!AppUtils.tryAcquireSlow()) return;
				if(AppState.bankAccountDataList != null && AppState.bankAccountDataList.size() != 0) {
					intent = new Intent(this, AddressList.class);
					intent.putExtra("category", AppState.bankCategory);
				} else
					intent = new Intent(AppState.appContext, BankAccountSave.class).putExtra("view", false);
				break;
			case R.id.btn_memo:
				if(!AppUtils.tryAcquireSlow()) return;
				if(AppState.memberEntryList != null && AppState.memberEntryList.size() != 0) {
					intent = new Intent(this, AddressList.class);
					intent.putExtra("category", AppState.memoCategory);
				} else
					intent = new Intent(AppState.appContext, SafetyNoteSave.class).putExtra("view", false);
				break;
			default: break;
		}
		// intent stays null for back, the login manager label, unknown ids and a refused
		// tryAcquireSlow, so no activity starts.
		if (intent != null)
			startActivity(intent);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The status bar color comes from AppState; listeners follow for back, the login manager
		// label and the seven category buttons.
		setContentView(R.layout.sub_wallet);
		AppUtils.setStatusBarColor(this, AppState.statusBarColor);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.tv_login_manager).setOnClickListener(this);
		findViewById(R.id.btn_creditcard).setOnClickListener(this);
		findViewById(R.id.btn_passport).setOnClickListener(this);
		findViewById(R.id.btn_driver).setOnClickListener(this);
		findViewById(R.id.btn_address).setOnClickListener(this);
		findViewById(R.id.btn_social).setOnClickListener(this);
		findViewById(R.id.btn_bank).setOnClickListener(this);
		findViewById(R.id.btn_memo).setOnClickListener(this);
		
		creditCardCount   = (TextView) findViewById(R.id.tv_creditcard_count);
		passportCount   = (TextView) findViewById(R.id.tv_passport_count);
		driverCount   = (TextView) findViewById(R.id.tv_driver_count);
		addressCount   = (TextView) findViewById(R.id.tv_address_count);
		socialCount   = (TextView) findViewById(R.id.tv_social_count);
		bankCount = (TextView) findViewById(R.id.tv_bank_count);
		memoCount = (TextView) findViewById(R.id.tv_memo_count);
		
		creditCardCountBg = (RelativeLayout) findViewById(R.id.rl_creditcard_count_bg);
		passportCountBg   = (RelativeLayout) findViewById(R.id.rl_passport_count_bg);
		driverCountBg   = (RelativeLayout) findViewById(R.id.rl_driver_count_bg);
		addressCountBg   = (RelativeLayout) findViewById(R.id.rl_address_count_bg);
		socialCountBg   = (RelativeLayout) findViewById(R.id.rl_social_count_bg);
		bankCountBg = (RelativeLayout) findViewById(R.id.rl_bank_count_bg);
		memoCountBg = (RelativeLayout) findViewById(R.id.rl_memo_count_bg);
		
		// Every badge starts hidden; onResume shows the ones whose list has entries.
		creditCardCountBg.setVisibility(View.GONE);
		passportCountBg.setVisibility(View.GONE);
		driverCountBg.setVisibility(View.GONE);
		addressCountBg.setVisibility(View.GONE);
		socialCountBg.setVisibility(View.GONE);
		bankCountBg.setVisibility(View.GONE);
		memoCountBg.setVisibility(View.GONE);
		
		// The helper is built only on first use, but its cache is reloaded every time this screen
		// is created.
		if(AppState.secuHalfDataHelper == null)
			AppState.secuHalfDataHelper = new SecuHalfDataHelper(AppState.appContext);
		AppState.secuHalfDataHelper.reloadCache(null);
		// The social security entry is hidden for the Korean locale.
		locationKey = AppUtils.getLocaleLanguage(AppState.appContext);
		// The check ignores case, and a null language keeps the social entry visible.
		if(locationKey == null || !locationKey.toUpperCase().equals("KO")) { 
			findViewById(R.id.btn_social).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.btn_social).setVisibility(View.GONE);
		}

		// The "seen" flag is set by the tip's "don't show again" box (see showAlert).
		SharedPreferences wallTip = getApplicationContext().getSharedPreferences("wallet_tip", Context.MODE_PRIVATE);
		// Reads false until the tip's box has been ticked and saved, so a fresh install always
		// sees the tip at least once.
		boolean isDiscountSeen = wallTip.getBoolean("wallet_tip", false);
		if(isDiscountSeen == false) {			
			showAlert(51006, getString(R.string.popup_title_alert), getString(R.string.wallet_tip), getString(R.string.ok));
		}
	}
	
	/** The wallet tip (51006) shows in its own dialog, whose "don't show again" box ends it for good. */
	@Override
	public void showAlert(int id, String title, String message, String button) {
		if(id != 51006) {
			super.showAlert(id, title, message, button);
			return;
		}
		final WalletTipDialog tip = new WalletTipDialog(this);
		tip.showCenterButton(button, new View.OnClickListener() {
			public void onClick(View v) {
				// The flag is saved with commit only when the box is checked; closing without
				// ticking it brings the tip back on the next create.
				if(tip.getDontAskCheckBox().isChecked())
					getApplicationContext().getSharedPreferences("wallet_tip", Context.MODE_PRIVATE).edit().putBoolean("wallet_tip", true).commit();
				tip.dismiss();
			}
		});
		tip.show();
	}

	 @Override
	    public void onDestroy() {
	        super.onDestroy();
	      // Each list is cleared and set to null. Until it is set again, its badge keeps its state
	      // in onResume and its button opens the save form.
	      if(AppState.cardEntryList!=null) {  
	    	  AppState.cardEntryList.clear();
	    	  AppState.cardEntryList = null;
	      }if(AppState.addressDataList!=null){
	    	  AppState.addressDataList.clear();
	    	  AppState.addressDataList = null;
	      }if(AppState.basicRecordList!=null)
	      {  
	    	  AppState.basicRecordList.clear();
	    	  AppState.basicRecordList = null;
	      }
	      if(AppState.compactRecordList!=null) 
	      {
	    	  AppState.compactRecordList.clear();
	    	  AppState.compactRecordList = null;
	      }
	      if(AppState.accountEntryList!=null)
	      {	    	  
	    	  AppState.accountEntryList.clear();
	    	  AppState.accountEntryList= null;
	    	 
	      } if(AppState.bankAccountDataList!=null) {
	    	  AppState.bankAccountDataList.clear();
	    	  AppState.bankAccountDataList = null;
	      }if(AppState.memberEntryList!=null) {
	    	  AppState.memberEntryList.clear();
	    	  AppState.memberEntryList = null;
	      }
	    }
	    
	    @Override
	    public boolean onKeyDown(int keycode, KeyEvent e) {

	        // A back key-down finishes with RESULT_OK, like the back button, and is consumed;
	        // other keys and back key-ups go to the base class.
	        switch(keycode) {

	            case KeyEvent.KEYCODE_BACK:
	            	if(e.getAction() == KeyEvent.ACTION_DOWN) {
	            		finishActivities(RESULT_OK);
	            		return true;
	            	}
	        }
	        return super.onKeyDown(keycode, e);
	    }
	    
	    @Override
	    public void onPause(){
	    	super.onPause();
	    }
	    
	    @Override
	    public void onResume(){
	    	super.onResume();
	    	// For each list, null leaves the badge as it was, an empty list hides the badge and
	    	// clears its text, and otherwise the size is shown, so three saved cards display "3".
	    	if(AppState.cardEntryList!=null)
	    		if(AppState.cardEntryList.size() == 0)
	    		{
	    			creditCardCountBg.setVisibility(View.GONE);
	    			creditCardCount.setText("");
	    		}
	    		else{
	    			creditCardCountBg.setVisibility(View.VISIBLE);
	    			creditCardCount.setText(String.valueOf(AppState.cardEntryList.size()));
	    		}
	    	if(AppState.basicRecordList!=null)
	    		if(AppState.basicRecordList.size() == 0)
	    		{
	    			passportCountBg.setVisibility(View.GONE);
	    			passportCount.setText("");
	    		}
	    		else{
	    			passportCountBg.setVisibility(View.VISIBLE);
	    			passportCount.setText(String.valueOf(AppState.basicRecordList.size()));
	    		}
	    	if(AppState.compactRecordList!=null)
	    		if(AppState.compactRecordList.size() == 0)
	    		{
	    			driverCountBg.setVisibility(View.GONE);
	    			driverCount.setText("");
	    		}
	    		else{
	    			driverCountBg.setVisibility(View.VISIBLE);
	    			driverCount.setText(String.valueOf(AppState.compactRecordList.size()));
	    		}
	    	if(AppState.addressDataList!=null)
	    		if(AppState.addressDataList.size() == 0)
	    		{
	    			addressCountBg.setVisibility(View.GONE);
	    			addressCount.setText("");
	    		}
	    		else{
	    			addressCountBg.setVisibility(View.VISIBLE);
	    			addressCount.setText(String.valueOf(AppState.addressDataList.size()));
	    		}
	    	if(AppState.accountEntryList!=null)
	    		if(AppState.accountEntryList.size() == 0)
	    		{
	    			socialCountBg.setVisibility(View.GONE);
	    			socialCount.setText("");
	    		}
	    		else{
	    			socialCountBg.setVisibility(View.VISIBLE);
	    			socialCount.setText(String.valueOf(AppState.accountEntryList.size()));
	    		}
	    	if(AppState.bankAccountDataList!=null)
	    		if(AppState.bankAccountDataList.size() == 0) {
	    			bankCountBg.setVisibility(View.GONE);
	    			bankCount.setText("");
	    		} else {
	    			bankCountBg.setVisibility(View.VISIBLE);
	    			bankCount.setText(String.valueOf(AppState.bankAccountDataList.size()));
	    		}
	    	if(AppState.memberEntryList!=null)
	    		if(AppState.memberEntryList.size() == 0) {
	    			memoCountBg.setVisibility(View.GONE);
	    			memoCount.setText("");
	    		} else {
	    			memoCountBg.setVisibility(View.VISIBLE);
	    			memoCount.setText(String.valueOf(AppState.memberEntryList.size()));
	    		}
	    }
}
