/*
 * Shows the stored records of one category, picked by the "category" intent extra, and routes each
 * action to that category's AppState list and save screen. A tap calls showEntry, which shows a
 * progress message and sends a view request. handler2 takes the reply, decrypts it with the
 * entry's cipherKey and opens the save screen in view mode. A long press stores the row in
 * AppState.selectedPosition and selectedIndex and opens dialog 111. That dialog's delete sends a
 * request that handler2 completes by removing the record and calling refreshList. onResume
 * registers handler2 and rebuilds the list each time.
 */
package com.TelsaTo;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.TelsaTo.database.SecuHalfDataHelper;
import com.TelsaTo.ui.DialogManager;
import com.TelsaTo.ui.net.PacketSender;
import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.AppUtils;
import com.TelsaTo.utility.PartnerModifyDialog;

import java.util.ArrayList;

/**
 * The activity is its own click, item-click, long-click and touch listener. Every action chooses
 * its branch by comparing category with the seven AppState category constants, in the same order
 * each time. A category matching none of them leaves the list empty and makes the add button and
 * tap do nothing. Callers must supply the "category" extra, because onCreate calls category.equals
 * on it directly.
 */
public class AddressList extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnTouchListener {
    ListView listView;
    /**
     * Stays null until the first refreshList with a known category creates it. Later calls reuse
     * it through replaceItems, so it keeps the category it was built with.
     */
    com.TelsaTo.list.ItemListAdapter adapter = null;
    /**
     * Holds the last ImageView passed to itemTouchListener. The long-press, dispatch and onTouch
     * handlers reset its background to clear the pressed highlight.
     */
    ImageView selectedView = null;
    /**
     * Overwritten in onCreate by the intent extra; the empty initial value is never compared.
     */
    public String category = "";
    /**
     * The row whose view reply handler2 decrypts. It is set by both onItemClick and
     * onItemLongClick, so it matches the row of the last request only while no other row is
     * touched before the reply arrives.
     */
    int selectedIndex = 0;
    TextView plusLabel;

    /**
     * Given to every adapter this activity builds. On ACTION_DOWN it paints the pressed row with
     * list_sel, and on ACTION_UP it clears that background. The cast requires the adapter to
     * attach it only to ImageViews; any other view type throws ClassCastException here.
     */
    private View.OnTouchListener itemTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            selectedView = (ImageView)v;
            if (selectedView != null)
            {
                if (action == MotionEvent.ACTION_DOWN)
                    selectedView.setBackgroundResource(R.drawable.list_sel);
                else if (action == MotionEvent.ACTION_UP)
                    selectedView.setBackgroundResource(0);
            }
            // Not consuming the event lets the list still receive it, so item clicks and long
            // clicks keep working.
            return false;
        }
    };

    /**
     * Receives the results of view and delete requests. onResume hands it to a new
     * CertTranHandler, and that handler's static handleMessage gets each message first. Only
     * messages it does not claim reach the 165 and 166 branches.
     */
    public Handler handler2 = new Handler(){
        @Override
        public void handleMessage(Message msg_error) {
            super.handleMessage(msg_error);
            // A true result means the message was consumed elsewhere, so no dialog is dismissed
            // and no alert is shown.
            if (CertTranHandler.handleMessage(msg_error)) {
                return;
            }
            // 165: reply with the item's data, 166: reply to a delete request
            if (msg_error.what == 165) {
                // arg1 carries the result code. Only 9500 leads to decryption; any other code
                // shows the getinfopass alert.
                final int ret = msg_error.arg1;
                // Dismissed before the switch, so the progress message from showEntry closes
                // whatever the result code turns out to be.
                DialogManager.dismissMessageDialog();
                switch (ret) {
                    case 9500:
                        try {
                            // If obj is not a byte array, the cast throws and the outer catch
                            // shows the same alert as a failed decryption.
                            final byte[] strProtData = (byte[]) msg_error.obj;
                            // Every branch below follows the same steps with its own list and save
                            // screen. It decrypts using the cipherKey of the entry at
                            // selectedIndex, and a null result shows the alert. Otherwise it
                            // starts the screen with view=true, the decrypted bytes, the row index
                            // and the record id. Example: selectedIndex 2 in the credit card
                            // category reads cardEntryList.get(2).cipherKey, then puts
                            // view_index=2 and data_index=cardEntryList.get(2).recordId.
                            if (category.equals(AppState.creditCardCategory)) {
                                // If the list shrank after the request so that selectedIndex is
                                // out of range, get throws and the catch below shows the alert
                                // instead of opening a screen.
                                byte[] bData = AppUtils.decryptConcatenatedBytes(strProtData, AppState.cardEntryList.get(selectedIndex).cipherKey);
                                if (bData == null) {
                                    showAlert(10018, getString(R.string.popup_title_alert), getString(R.string.getinfopass), getString(R.string.ok));
                                } else {
                                    Intent intent = new Intent(AppState.appContext, CreditCardSave.class);
                                    intent.putExtra("view", true);
                                    intent.putExtra("view_data", bData);
                                    intent.putExtra("view_index", selectedIndex);
                                    intent.putExtra("data_index", AppState.cardEntryList.get(selectedIndex).recordId);
                                    startActivity(intent);
                                }
                            } else if (category.equals(AppState.passportCategory)) {
                                byte[] bData = AppUtils.decryptConcatenatedBytes(strProtData, AppState.basicRecordList.get(selectedIndex).cipherKey);
                                if (bData == null) {
                                    showAlert(10018, getString(R.string.popup_title_alert), getString(R.string.getinfopass), getString(R.string.ok));
                                } else {
                                    Intent intent = new Intent(AppState.appContext, PassportSave.class);
                                    intent.putExtra("view", true);
                                    intent.putExtra("view_data", bData);
                                    intent.putExtra("view_index", selectedIndex);
                                    intent.putExtra("data_index", AppState.basicRecordList.get(selectedIndex).recordId);
                                    startActivity(intent);
                                }
                            } else if (category.equals(AppState.driverLicenseCategory)) {
                                byte[] bData = AppUtils.decryptConcatenatedBytes(strProtData, AppState.compactRecordList.get(selectedIndex).cipherKey);
                                if (bData == null) {
                                    showAlert(10018, getString(R.string.popup_title_alert), getString(R.string.getinfopass), getString(R.string.ok));
                                } else {
                                    Intent intent = new Intent(AppState.appContext, DriverLicenseSave.class);
                                    intent.putExtra("view", true);
                                    intent.putExtra("view_data", bData);
                                    intent.putExtra("view_index", selectedIndex);
                                    intent.putExtra("data_index", AppState.compactRecordList.get(selectedIndex).recordId);
                                    startActivity(intent);
                                }
                            } else if (category.equals(AppState.addressBookCategory)) {
                                byte[] bData = AppUtils.decryptConcatenatedBytes(strProtData, AppState.addressDataList.get(selectedIndex).cipherKey);
                                if (bData == null) {
                                    showAlert(10018, getString(R.string.popup_title_alert), getString(R.string.getinfopass), getString(R.string.ok));
                                } else {
                                    Intent intent = new Intent(AppState.appContext, AddressSave.class);
                                    intent.putExtra("view", true);
                                    intent.putExtra("view_data", bData);
                                    intent.putExtra("view_index", selectedIndex);
                                    intent.putExtra("data_index", AppState.addressDataList.get(selectedIndex).recordId);
                                    startActivity(intent);
                                }
                            } else if (category.equals(AppState.socialSecurityCategory)) {
                                byte[] bData = AppUtils.decryptConcatenatedBytes(strProtData, AppState.accountEntryList.get(selectedIndex).cipherKey);
                                if (bData == null) {
                                    showAlert(10018, getString(R.string.popup_title_alert), getString(R.string.getinfopass), getString(R.string.ok));
                                } else {
                                    Intent intent = new Intent(AppState.appContext, SocialSecuNumberSave.class);
                                    intent.putExtra("view", true);
                                    intent.putExtra("view_data", bData);
                                    intent.putExtra("view_index", selectedIndex);
                                    intent.putExtra("data_index", AppState.accountEntryList.get(selectedIndex).recordId);
                                    startActivity(intent);
                                }
                            } else if (category.equals(AppState.bankAccountCategory)) {
                                byte[] bData = AppUtils.decryptConcatenatedBytes(strProtData, AppState.bankAccountDataList.get(selectedIndex).cipherKey);
                                if (bData == null) {
                                    showAlert(10018, getString(R.string.popup_title_alert), getString(R.string.getinfopass), getString(R.string.ok));
                                } else {
                                    Intent intent = new Intent(AppState.appContext, BankAccountSave.class);
                                    intent.putExtra("view", true);
                                    intent.putExtra("view_data", bData);
                                    intent.putExtra("view_index", selectedIndex);
                                    intent.putExtra("data_index", AppState.bankAccountDataList.get(selectedIndex).recordId);
                                    startActivity(intent);
                                }
                            } else if (category.equals(AppState.safetyNoteCategory)) {
                                byte[] bData = AppUtils.decryptConcatenatedBytes(strProtData, AppState.memberEntryList.get(selectedIndex).cipherKey);
                                if (bData == null) {
                                    showAlert(10018, getString(R.string.popup_title_alert), getString(R.string.getinfopass), getString(R.string.ok));
                                } else {
                                    Intent intent = new Intent(AppState.appContext, SafetyNoteSave.class);
                                    intent.putExtra("view", true);
                                    intent.putExtra("view_data", bData);
                                    intent.putExtra("view_index", selectedIndex);
                                    intent.putExtra("data_index", AppState.memberEntryList.get(selectedIndex).recordId);
                                    startActivity(intent);
                                }
                            }
                        } catch (Exception e) {
                            showAlert(10018, getString(R.string.popup_title_alert), getString(R.string.getinfopass), getString(R.string.ok));
                        }
                        break;
                    // A non-9500 code opens nothing and leaves the lists unchanged.
                    default:
                        showAlert(10018, getString(R.string.popup_title_alert), getString(R.string.getinfopass), getString(R.string.ok));
                        break;
                }
            }

            else if (msg_error.what == 166) {
                // Only 9600 counts as success; any other code shows del_fail and removes nothing
                // locally.
                final int ret = msg_error.arg1;
                // Closes the progress message that the dialog's delete button showed before
                // sending.
                DialogManager.dismissMessageDialog();
                switch (ret) {
                    case 9600:
                        try {
                            // Each branch reads the recordId before removing the entry, because
                            // after remove the same position refers to the next record. The
                            // database delete and the list removal sit in separate try blocks, so
                            // either one still runs if the other throws.
                            if (category.equals(AppState.creditCardCategory)) {
                                try {
                                    // Removes the stored record through the shared helper, keyed
                                    // by the id the delete request was sent for.
                                    AppState.secuHalfDataHelper.deleteRecord(AppState.cardEntryList.get(AppState.selectedPosition).recordId);
                                } catch (Exception e) {
                                }
                                try {
                                    // Removing by int position shifts later entries down by one.
                                    // Example: deleting position 1 of three entries leaves the old
                                    // entry 2 at position 1.
                                    AppState.cardEntryList.remove(AppState.selectedPosition);
                                } catch (Exception e) {
                                }
                            } else if (category.equals(AppState.passportCategory)) {
                                try {
                                    AppState.secuHalfDataHelper.deleteRecord(AppState.basicRecordList.get(AppState.selectedPosition).recordId);
                                } catch (Exception e) {
                                }
                                try {
                                    AppState.basicRecordList.remove(AppState.selectedPosition);
                                } catch (Exception e) {
                                }
                            } else if (category.equals(AppState.driverLicenseCategory)) {
                                try {
                                    AppState.secuHalfDataHelper.deleteRecord(AppState.compactRecordList.get(AppState.selectedPosition).recordId);
                                } catch (Exception e) {
                                }
                                try {
                                    AppState.compactRecordList.remove(AppState.selectedPosition);
                                } catch (Exception e) {
                                }
                            } else if (category.equals(AppState.addressBookCategory)) {
                                try {
                                    AppState.secuHalfDataHelper.deleteRecord(AppState.addressDataList.get(AppState.selectedPosition).recordId);
                                } catch (Exception e) {
                                }
                                try {
                                    AppState.addressDataList.remove(AppState.selectedPosition);
                                } catch (Exception e) {
                                }
                            } else if (category.equals(AppState.socialSecurityCategory)) {
                                try {
                                    AppState.secuHalfDataHelper.deleteRecord(AppState.accountEntryList.get(AppState.selectedPosition).recordId);
                                } catch (Exception e) {
                                }
                                try {
                                    AppState.accountEntryList.remove(AppState.selectedPosition);
                                } catch (Exception e) {
                                }
                            } else if (category.equals(AppState.bankAccountCategory)) {
                                try {
                                    AppState.secuHalfDataHelper.deleteRecord(AppState.bankAccountDataList.get(AppState.selectedPosition).recordId);
                                } catch (Exception e) {
                                }
                                try {
                                    AppState.bankAccountDataList.remove(AppState.selectedPosition);
                                } catch (Exception e) {
                                }
                            } else if (category.equals(AppState.safetyNoteCategory)) {
                                try {
                                    AppState.secuHalfDataHelper.deleteRecord(AppState.memberEntryList.get(AppState.selectedPosition).recordId);
                                } catch (Exception e) {
                                }
                                try {
                                    AppState.memberEntryList.remove(AppState.selectedPosition);
                                } catch (Exception e) {
                                }
                            }
                        } catch (Exception e) {
                        }
                        // Runs whatever the branch did, since every exception above is caught. It
                        // rebuilds the rows from the now shorter AppState list before the
                        // confirmation appears.
                        refreshList();
                        showAlert(10018, getString(R.string.popup_title_alert), getString(R.string.del_ok), getString(R.string.ok));
                        break;
                    // The local record and list entry stay as they were, so the row remains
                    // visible.
                    default:
                        showAlert(10018, getString(R.string.popup_title_alert),
                                getString(R.string.del_fail), getString(R.string.ok));
                        break;
                }
			}
        }

    };
    /**
     * Shared by the options dialog's delete, text3 and modify buttons. Each press first clears
     * suppressItemClick so that the next ordinary tap opens an entry again.
     */
    View.OnClickListener dialogClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AppState.suppressItemClick = false;
            switch(v.getId()) {
                // Closes the options dialog, then shows a progress message and sends a delete for
                // the recordId at AppState.selectedPosition. handler2 finishes the work under
                // message 166 and dismisses that progress message.
                case R.id.ll_account_del: {
                    if (loadingDialog != null) loadingDialog.dismiss();
                    try {
                        if (category.equals(AppState.creditCardCategory)) {
                            try {
                                // The progress message is shown before sendDelete, so the dismiss
                                // in handler2 always has a matching message to close.
                                DialogManager.showMessage(AppState.appContext, AppState.appContext.getString(R.string.getInfoPw), false);
                                PacketSender.sendDelete(AppState.cardEntryList.get(AppState.selectedPosition).recordId);
                            } catch (Exception e) {
                            }
                        } else if (category.equals(AppState.passportCategory)) {
                            try {
                                DialogManager.showMessage(AppState.appContext, AppState.appContext.getString(R.string.getInfoPw), false);
                                PacketSender.sendDelete(AppState.basicRecordList.get(AppState.selectedPosition).recordId);
                            } catch (Exception e) {
                            }
                        } else if (category.equals(AppState.driverLicenseCategory)) {
                            try {
                                DialogManager.showMessage(AppState.appContext, AppState.appContext.getString(R.string.getInfoPw), false);
                                PacketSender.sendDelete(AppState.compactRecordList.get(AppState.selectedPosition).recordId);
                            } catch (Exception e) {
                            }
                        } else if (category.equals(AppState.addressBookCategory)) {
                            try {
                                DialogManager.showMessage(AppState.appContext, AppState.appContext.getString(R.string.getInfoPw), false);
                                PacketSender.sendDelete(AppState.addressDataList.get(AppState.selectedPosition).recordId);
                            } catch (Exception e) {
                            }
                        } else if (category.equals(AppState.socialSecurityCategory)) {
                            try {
                                DialogManager.showMessage(AppState.appContext, AppState.appContext.getString(R.string.getInfoPw), false);
                                PacketSender.sendDelete(AppState.accountEntryList.get(AppState.selectedPosition).recordId);
                            } catch (Exception e) {
                            }
                        } else if (category.equals(AppState.bankAccountCategory)) {
                            try {
                                DialogManager.showMessage(AppState.appContext, AppState.appContext.getString(R.string.getInfoPw), false);
                                PacketSender.sendDelete(AppState.bankAccountDataList.get(AppState.selectedPosition).recordId);
                            } catch (Exception e) {
                            }
                        } else if (category.equals(AppState.safetyNoteCategory)) {
                            try {
                                DialogManager.showMessage(AppState.appContext, AppState.appContext.getString(R.string.getInfoPw), false);
                                PacketSender.sendDelete(AppState.memberEntryList.get(AppState.selectedPosition).recordId);
                            } catch (Exception e) {
                            }
                        }
                    } catch (Exception e) {

                    }
                    break;
                }
                // Closes the dialog and reuses the tap flow for the long-pressed row. The reply is
                // then decrypted with selectedIndex, which onItemLongClick set to the same
                // position.
                case R.id.ll_modify:
                    if (loadingDialog != null) loadingDialog.dismiss();
                    showEntry(AppState.selectedPosition);
                    break;
                // Any other button id only closes the dialog.
                default:
                    if (loadingDialog != null) loadingDialog.dismiss();
                    break;
            }
        }
    };

    /**
     * The back button and the title both end the activity with RESULT_OK. The add row opens the
     * save screen that matches the category.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finishActivities(RESULT_OK);
                break;
            case R.id.tv_login_manager:
                finishActivities(RESULT_OK);
                break;
            // Picks the save screen for the current category. An unknown category returns before
            // startActivity, so no screen opens and intent is never used while null.
            case R.id.rl_address_plus:
                Intent intent = null;
                if (category.equals(AppState.creditCardCategory))
                {
                    intent = new Intent(AppState.appContext, CreditCardSave.class);
                }
                else if (category.equals(AppState.passportCategory))
                {
                    intent = new Intent(AppState.appContext, PassportSave.class);
                }
                else if (category.equals(AppState.driverLicenseCategory))
                {
                    intent = new Intent(AppState.appContext, DriverLicenseSave.class);
                }
                else if (category.equals(AppState.addressBookCategory))
                {
                    intent = new Intent(AppState.appContext, AddressSave.class);
                }
                else if (category.equals(AppState.socialSecurityCategory))
                {
                    intent = new Intent(AppState.appContext, SocialSecuNumberSave.class);
                }
                else if (category.equals(AppState.bankAccountCategory))
                {
                    intent = new Intent(AppState.appContext, BankAccountSave.class);
                }
                else if (category.equals(AppState.safetyNoteCategory))
                {
                    intent = new Intent(AppState.appContext, SafetyNoteSave.class);
                }
                else
                {
                    return;
                }
                // view=false starts the save screen empty for a new entry. handler2 instead sends
                // view=true together with view_data for an existing one.
                intent.putExtra("view", false);
                startActivity(intent);
                break;
        }
    }

	/**
	 * Reads the category and prepares the shared helper, the title and the add label, but does not
	 * fill the list. refreshList in onResume does that, so the rows appear on first start and
	 * again after each return.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Must come before the findViewById calls below, which look up views in this layout.
        setContentView(R.layout.activity_address_list);

        AppUtils.setStatusBarColor(this, AppState.statusBarColor);
        findViewById(R.id.rl_address_plus).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.lv_address_list);
        Intent intent = getIntent();
        // Read before any comparison below, which calls equals on it and so needs a non-null
        // value.
        category = intent.getStringExtra("category");
        findViewById(R.id.btn_back).setOnClickListener(this);
        ((TextView)findViewById(R.id.tv_login_manager)).setOnClickListener(this);
        plusLabel = (TextView)findViewById(R.id.tv_plus);

        // Created once with the application context and kept on AppState. Later activities reuse
        // the same helper rather than opening a new one.
        if (AppState.secuHalfDataHelper == null)
        {
            AppState.secuHalfDataHelper = new SecuHalfDataHelper(AppState.appContext);
        }

        // Each branch reloads the helper's cache for its own category only, then sets the matching
        // title and add-button text. An unknown category skips all of this.
        if (category.equals(AppState.creditCardCategory))
        {
            AppState.secuHalfDataHelper.reloadCache(AppState.creditCardCategory);
            ((TextView)findViewById(R.id.tv_login_manager)).setText(getString(R.string.CreditCards));
            plusLabel.setText(getString(R.string.add_credit_card));
        }
        else if (category.equals(AppState.passportCategory))
        {
            AppState.secuHalfDataHelper.reloadCache(AppState.passportCategory);
            ((TextView)findViewById(R.id.tv_login_manager)).setText(getString(R.string.Passports));
            plusLabel.setText(getString(R.string.add_passport));
        }
        else if (category.equals(AppState.driverLicenseCategory))
        {
            AppState.secuHalfDataHelper.reloadCache(AppState.driverLicenseCategory);
            ((TextView)findViewById(R.id.tv_login_manager)).setText(getString(R.string.DriverLicenses));
            plusLabel.setText(getString(R.string.add_driver));
        }
        else if (category.equals(AppState.addressBookCategory))
        {
            AppState.secuHalfDataHelper.reloadCache(AppState.addressBookCategory);
            ((TextView)findViewById(R.id.tv_login_manager)).setText(getString(R.string.AddressBooks));
            plusLabel.setText(getString(R.string.add_address_book));
        }
        else if (category.equals(AppState.socialSecurityCategory))
        {
            AppState.secuHalfDataHelper.reloadCache(AppState.socialSecurityCategory);
            ((TextView)findViewById(R.id.tv_login_manager)).setText(getString(R.string.SocialSecurityNumber));
            plusLabel.setText(getString(R.string.add_social));
        }
        else if (category.equals(AppState.bankAccountCategory))
        {
            AppState.secuHalfDataHelper.reloadCache(AppState.bankAccountCategory);
            ((TextView)findViewById(R.id.tv_login_manager)).setText(getString(R.string.BankAccounts));
            plusLabel.setText(getString(R.string.add_bank));
        }
        else if (category.equals(AppState.safetyNoteCategory))
        {
            AppState.secuHalfDataHelper.reloadCache(AppState.safetyNoteCategory);
            ((TextView)findViewById(R.id.tv_login_manager)).setText(getString(R.string.SafeNotes));
            plusLabel.setText(getString(R.string.add_safety_note));
        }

        // Registered last, after the category and views are set, because the handlers read both.
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
	}

    /**
     * Lets the base class build its dialogs first; only id 111 is handled here. The
     * PartnerModifyDialog is created once and kept in loadingDialog, then given its title, buttons
     * and listeners again on each build.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = super.onCreateDialog(id);
        // A non-null result from the base class means it owns this id, so the options dialog is
        // not built.
        if (dialog != null) return dialog;
        switch(id) {
            case 111:
                if (loadingDialog==null) loadingDialog = new PartnerModifyDialog(this);
                loadingDialog.setTitleText(getString(R.string.select_value));
                loadingDialog.hideAccountSite();
                loadingDialog.setAccountDelButton(dialogClickListener, getString(R.string.info_del));
                loadingDialog.setText3ClickListener(dialogClickListener);
                loadingDialog.setModifyClickListener(dialogClickListener);
                // Closing clears suppressItemClick and calls removeDialog(111), which discards the
                // managed dialog. The next showDialog(111) therefore calls this method again and
                // reapplies every setting to the same loadingDialog object.
                loadingDialog.setCloseClickListener("", new android.view.View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        AppState.suppressItemClick = false;
                        removeDialog(111);
                    }
                });

                return loadingDialog;
        }
        // For ids other than 111 this returns the base class result, which the check above has
        // shown to be null.
        return dialog;
    }

	/**
	 * A long press also lets a click through, because onItemLongClick returns false.
	 * suppressItemClick, set by the long press, stops that click from also opening the row. The
	 * flag is cleared after every click, so only the first click following a long press is
	 * skipped.
	 */
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        if (!AppState.suppressItemClick)
        {
            selectedIndex = position;
            showEntry(position);
        }
        AppState.suppressItemClick = false;
	}

    /**
     * Copies the category's AppState list into a new ArrayList, so the adapter holds its own list
     * rather than the shared one. The first call creates the adapter and attaches it to the
     * ListView; later calls hand it the new copy through replaceItems. A null list returns without
     * touching the adapter, and an unknown category changes nothing. Example: after a passport
     * delete leaves basicRecordList with two entries, the copy has two items and replaces the
     * previous three.
     */
    public void refreshList()
    {    	
    		if (category.equals(AppState.creditCardCategory))
    		{                
                if (AppState.cardEntryList == null) return;
                ArrayList<Object> tempArray = new ArrayList<Object>();
                tempArray.addAll(AppState.cardEntryList);

                if (adapter == null)
    			{
    				adapter = new com.TelsaTo.list.ItemListAdapter(AddressList.this, R.layout.listview_address_info, tempArray, itemTouchListener, null, AppState.creditCardCategory);
    				listView.setAdapter(adapter);
    			}
                else adapter.replaceItems(tempArray);
    		}        
    		else if (category.equals(AppState.passportCategory))
    		{
                if (AppState.basicRecordList == null) return;
                ArrayList<Object> tempArray = new ArrayList<Object>();
                tempArray.addAll(AppState.basicRecordList);

                if (adapter == null)
    			{
    				adapter = new com.TelsaTo.list.ItemListAdapter(AddressList.this, R.layout.listview_address_info, tempArray, itemTouchListener, null, AppState.passportCategory);
    				listView.setAdapter(adapter);
    			}    				    
                else adapter.replaceItems(tempArray);
            }        
    		else if (category.equals(AppState.driverLicenseCategory))
    		{
                if (AppState.compactRecordList == null) return;
                ArrayList<Object> tempArray = new ArrayList<Object>();
                tempArray.addAll(AppState.compactRecordList);

                if (adapter == null)
    			{
    				adapter = new com.TelsaTo.list.ItemListAdapter(AddressList.this, R.layout.listview_address_info, tempArray, itemTouchListener, null, AppState.driverLicenseCategory);
    				listView.setAdapter(adapter);
    			}    				    
                else adapter.replaceItems(tempArray);
            }        
    		else if (category.equals(AppState.addressBookCategory))
    		{
                if (AppState.addressDataList== null) return;
                ArrayList<Object> tempArray = new ArrayList<Object>();
                tempArray.addAll(AppState.addressDataList);

                if (adapter== null)
    			{
    				adapter = new com.TelsaTo.list.ItemListAdapter(AddressList.this, R.layout.listview_address_info, tempArray, itemTouchListener, null, AppState.addressBookCategory);
    				listView.setAdapter(adapter);
    			}    				    
                else adapter.replaceItems(tempArray);
            }        
    		else if (category.equals(AppState.socialSecurityCategory))
    		{
                if (AppState.accountEntryList == null) return;
                ArrayList<Object> tempArray = new ArrayList<Object>();
                tempArray.addAll(AppState.accountEntryList);

                if (adapter == null)
    			{
    				adapter = new com.TelsaTo.list.ItemListAdapter(AddressList.this, R.layout.listview_address_info, tempArray, itemTouchListener, null, AppState.socialSecurityCategory);
    				listView.setAdapter(adapter);
    			}    				    
                else adapter.replaceItems(tempArray);
            }        
    		else if (category.equals(AppState.bankAccountCategory))
    		{
                if (AppState.bankAccountDataList == null) return;
                ArrayList<Object> tempArray = new ArrayList<Object>();
                tempArray.addAll(AppState.bankAccountDataList);

                if (adapter == null)
    			{
    				adapter = new com.TelsaTo.list.ItemListAdapter(AddressList.this, R.layout.listview_address_info, tempArray, itemTouchListener, null, AppState.bankAccountCategory);
    				listView.setAdapter(adapter);
    			}    				    
                else adapter.replaceItems(tempArray);
            }        
    		else if (category.equals(AppState.safetyNoteCategory))
    		{
                if (AppState.memberEntryList == null) return;
                ArrayList<Object> tempArray = new ArrayList<Object>();
                tempArray.addAll(AppState.memberEntryList);

                if (adapter == null)
    			{
    				adapter = new com.TelsaTo.list.ItemListAdapter(AddressList.this, R.layout.listview_address_info, tempArray, itemTouchListener, null, AppState.safetyNoteCategory);
    				listView.setAdapter(adapter);
    			}    				    
                else adapter.replaceItems(tempArray);
            }        
    }

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

    @Override
	public void onPause() {
        super.onPause();
	}

	/**
	 * Registers handler2 before the list is rebuilt, so replies to requests made from this screen
	 * reach it. Rebuilding on every resume makes the rows match the AppState list each time the
	 * activity returns to the foreground.
	 */
	@Override
	public void onResume() {
        super.onResume();
        new CertTranHandler(handler2);
        refreshList();
	}

	/**
	 * Clears any pressed highlight and sets suppressItemClick to block the click that follows. It
	 * stores the row in AppState.selectedPosition for delete and modify, and in selectedIndex for
	 * decrypting the view reply, then opens the options dialog. Returning false leaves the event
	 * unconsumed, which is why that extra click arrives.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> l, View view, int position, long id) {
        // remember the pressed row for the options dialog
        if (selectedView!=null)
            selectedView.setBackgroundResource(R.drawable.thumbnail_transparent_new);
        AppState.suppressItemClick = true;
        AppState.selectedPosition = position;
        selectedIndex = position;
        showDialog(111);
        return false;
	}

    /**
     * On the down press, Back finishes with RESULT_OK and consumes the key, so the base handling
     * does not also run. The key's up event and all other keys fall through to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    finishActivities(RESULT_OK);
                    return true;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Every finger lift anywhere in the window resets the last pressed row's background before
     * normal dispatch. This covers lifts that itemTouchListener does not receive.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP)
        {
            if (selectedView!=null)
                selectedView.setBackgroundResource(R.drawable.thumbnail_transparent_new);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Does the same reset as dispatchTouchEvent for the view it is attached to. It returns false
     * so that view still gets its own handling.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_UP)
        {
            if (selectedView!=null)
                selectedView.setBackgroundResource(R.drawable.thumbnail_transparent_new);
        }
        return false;
    }

    /**
     * Shows a progress message and then sends a view request for the recordId at the given
     * position in the category's list. handler2 handles the reply under message 165 and dismisses
     * the message. An unknown category sends nothing.
     */
    public void showEntry(int position)
    {
        try {
            if (category.equals(AppState.creditCardCategory))
            {
                DialogManager.showMessage(AppState.appContext, AppState.appContext.getString(R.string.getInfoPw), false);
                PacketSender.sendView(AppState.cardEntryList.get(position).recordId);
            }
            else if (category.equals(AppState.passportCategory))
            {
                DialogManager.showMessage(AppState.appContext, AppState.appContext.getString(R.string.getInfoPw), false);
                PacketSender.sendView(AppState.basicRecordList.get(position).recordId);
            }
            else if (category.equals(AppState.driverLicenseCategory))
            {
                DialogManager.showMessage(AppState.appContext, AppState.appContext.getString(R.string.getInfoPw), false);
                PacketSender.sendView(AppState.compactRecordList.get(position).recordId);
            }
            else if (category.equals(AppState.addressBookCategory))
            {
                DialogManager.showMessage(AppState.appContext, AppState.appContext.getString(R.string.getInfoPw), false);
                PacketSender.sendView(AppState.addressDataList.get(position).recordId);
            }
            else if (category.equals(AppState.socialSecurityCategory))
            {
                DialogManager.showMessage(AppState.appContext, AppState.appContext.getString(R.string.getInfoPw), false);
                PacketSender.sendView(AppState.accountEntryList.get(position).recordId);
            }
            else if (category.equals(AppState.bankAccountCategory))
            {
                DialogManager.showMessage(AppState.appContext, AppState.appContext.getString(R.string.getInfoPw), false);
                PacketSender.sendView(AppState.bankAccountDataList.get(position).recordId);
            }
            else if (category.equals(AppState.safetyNoteCategory))
            {
                DialogManager.showMessage(AppState.appContext, AppState.appContext.getString(R.string.getInfoPw), false);
                PacketSender.sendView(AppState.memberEntryList.get(position).recordId);
            }
        } catch (Exception e)
        {
            // If the position is out of range, get throws before anything is sent. Clearing the
            // flag here lets the next tap open a row again.
            AppState.suppressItemClick = false;
        }
    }
}
