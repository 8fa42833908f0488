/*
 * Shows the saved login accounts either as a grid grouped by domain or as a flat list, and lets
 * the user search, sort, open, edit or delete them, with Back leading to a web home page. Almost
 * all data lives in static AppState fields. reloadList reads accountList from loginInfoDb in the
 * current sortOrder, and switchToGrid or switchToList push it into the matching adapter and
 * reapply the search text. Tapping an item stores AppState.selectedIndex and opens the action
 * sheet (dialog 10013), whose rows lead to launchAccount, openEditor or the delete confirmation.
 * Server replies reach messageHandler, which onResume registers on every resume; it updates the
 * database, refreshes the list and shows result dialogs.
 */
package com.TelsaTo;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TelsaTo.list.PartnerAdapter;
import com.TelsaTo.list.PartnerListAdapter;
import com.TelsaTo.model.AccessAppInfo;
import com.TelsaTo.model.AccountInfo;
import com.TelsaTo.database.AccessAppDbHelper;
import com.TelsaTo.database.LoginInfoDbHelper;
import com.TelsaTo.ui.net.PacketSender;
import com.TelsaTo.observer.ActivityNavigator;
import com.TelsaTo.ui.DialogManager;
import com.TelsaTo.utility.AlertPopup;
import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.AppUtils;
import com.TelsaTo.utility.PartnerModifyDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The activity is its own listener for item clicks, clicks and touches. onItemClick serves both
 * the GridView and the ListView. onClick serves the toolbar, the sort menu, search cancel and the
 * tutorial layers.
 */
public class PartnerList extends BaseActivity implements OnItemClickListener, OnClickListener,
        OnTouchListener {
    /** 0: default or after a deletion, 1: after saved data has been reloaded */
    int listState = 0;
    
    /**
     * Domain of the tapped account. onItemClick sets it just before showDialog(10013), and
     * onCreateDialog passes it to the action sheet when the sheet is built.
     */
    String selectedAccountId = "";

    /**
     * Current filter text. The TextWatcher stores it lower-cased in the default locale, and
     * reloadList overwrites it with the raw field text. The grid and list buttons pass it on so
     * the filter survives a change of view.
     */
    String searchText = "";
    
    /**
     * Built once by setupGrid at the end of onCreate; later refreshes go through updateData and
     * filter on this same instance.
     */
    PartnerAdapter gridAdapter = null;

    /**
     * Built once by setupList at the end of onCreate; later refreshes go through replaceItems and
     * filter on this same instance.
     */
    PartnerListAdapter listAdapter = null;

    TextView loginManagerTitle = null;
    
    TextView loginManagerSubtitle = null;
    
    GridView gridView = null;
    
    ListView listView = null;
    
    Button gridMenuButton = null;

    Button listMenuButton = null;

    Button sortButton = null;
    
    RelativeLayout movePlusLayout = null;
    
    EditText searchEdit;
    
    /**
     * Stays true until the end of the first onResume. While it is true, switchToGrid and
     * switchToList only change views and the stored mode, and leave the adapters as onCreate built
     * them.
     */
    boolean firstResume = true;
    
    RelativeLayout cancelLayout;
    
    /**
     * Last thumbnail pressed, set by thumbnailTouchListener. dispatchTouchEvent and onTouch give
     * it the transparent background on ACTION_UP.
     */
    ImageView touchedImage = null;
    
    /**
     * Read from the oneRemain intent extra in onCreate. When true, handleBack and openWebUrl open
     * the web page without testing whether this is the app's last activity.
     */
    boolean singleRemain = false;
    
    /**
     * Given to both adapters as the thumbnail touch listener. It highlights a thumbnail while it
     * is pressed, using the grid or the list drawable according to AppState.isGridMode, and clears
     * the highlight on ACTION_UP. The view must be an ImageView whose tag is an Integer, or the
     * casts throw.
     */
    private View.OnTouchListener thumbnailTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            touchedImage = (ImageView) v;
            int index = ((Integer) touchedImage.getTag()).intValue();
            if (AppState.isGridMode) {
                if (touchedImage == null)
                    return false;

                if (action == MotionEvent.ACTION_DOWN) {
                    touchedImage.setBackgroundResource(R.drawable.thumbnail_sel_new);
                } else if (action == MotionEvent.ACTION_UP) {
                    touchedImage.setBackgroundResource(0);
                }
            } else {
                if (touchedImage == null)
                    return false;

                if (action == MotionEvent.ACTION_DOWN) {
                    touchedImage.setBackgroundResource(R.drawable.list_sel);
                } else if (action == MotionEvent.ACTION_UP) {
                    touchedImage.setBackgroundResource(0);
                }
            }
            // Returning false does not consume the event, so normal touch handling, including the
            // item click, carries on.
            return false;
        }
    };

    RelativeLayout mbTutorialLayout;

    RelativeLayout tutorialLayout;

    LinearLayout navList;
    RelativeLayout dimLayout;
    LinearLayout fingerContainer;
    RelativeLayout menuHelpLayout;
    RelativeLayout menuSettingLayout;
    RelativeLayout menuVersionLayout;
    /**
     * Press feedback for the three sort-menu rows: menu_sel background on ACTION_DOWN and none on
     * ACTION_UP. The rows carry help, setting and version ids, but onClick uses them as the
     * registration-date, visit and name sort options. Returning false lets the row's onClick still
     * fire.
     */
    public OnTouchListener menuTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                switch (v.getId()) {
                case R.id.rl_menu_help:
                    menuHelpLayout.setBackgroundResource(R.drawable.menu_sel);
                    break;
                case R.id.rl_menu_setting:
                    menuSettingLayout.setBackgroundResource(R.drawable.menu_sel);
                    break;
                case R.id.rl_menu_version:
                    menuVersionLayout.setBackgroundResource(R.drawable.menu_sel);
                    break;
                default:
                    break;
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                switch (v.getId()) {
                case R.id.rl_menu_help:
                    menuHelpLayout.setBackgroundResource(0);
                    break;
                case R.id.rl_menu_setting:
                    menuSettingLayout.setBackgroundResource(0);
                    break;
                case R.id.rl_menu_version:
                    menuVersionLayout.setBackgroundResource(0);
                    break;
                default:
                    break;

                }
            }
            return false;
        }
    };
    Animation showMenuAnimation;
    Animation hideMenuAnimation;

    RelativeLayout tutorialGoWebLayout;

    /**
     * Shared by the delete, site, modify and background parts of the action sheet. Every path
     * first calls resetSearchView, which removes dialog 10013, and clears itemClickConsumed so the
     * next item tap is accepted.
     */
    View.OnClickListener dialogClickListener = new View.OnClickListener() {
        // Index group of the selected domain, kept in a listener field between clicks.
        ArrayList<Integer> group;

        @Override
        public void onClick(View view) {
            AppState.itemClickConsumed = false;

            switch (view.getId()) {
            case R.id.ll_account_del:
                resetSearchView();
                // In grid mode selectedIndex is a position in domainList, not in accountList. A
                // one-account group is turned into that account's accountList index before the
                // confirmation dialog: e.g. selectedIndex 1, domainList ["a.com","b.com"], group
                // of "b.com" = [3] gives selectedIndex 3. A larger group instead opens
                // PartnerListMulti in delete mode with the group's accounts, and the break skips
                // dialog 1.
                if (AppState.isGridMode) {
                    group = AppState.domainIndexMap.get(AppState.domainList.get(AppState.selectedIndex));
                    if (group.size() == 1) {
                        //메인리스트에서 클릭
                        AppState.selectedIndex = group.get(0);
                    }
                    else {
                        // 멀티아이디에서 클릭
                        group = AppState.domainIndexMap.get(AppState.domainList.get(AppState.selectedIndex));
                        AppState.multiAccountList = AppState.loginInfoDb.search(AppState.accountList.get(group.get(0)).domain, false);
                        AppState.multiDeleteMode = true;
                        Intent i = new Intent(AppState.appContext, PartnerListMulti.class);
                        i.putExtra("flag", "delete");
                        startActivity(i);
                        break;
                    }
                }
                // The positive button of dialog 1 deletes AppState.accountList.get(selectedIndex),
                // so selectedIndex must be an accountList index by now. That holds in list mode
                // and after the grid conversion above.
                showDialog(1);
                break;
            case R.id.ll_account_site:
                resetSearchView();
                launchAccount(false);
                break;
            case R.id.ll_modify:
                resetSearchView();
                openEditor();
                break;
            default:
                resetSearchView();
                break;
            }
        }

    };

    @Override
    protected void resetData() {
        super.resetData();

    }

    /**
     * Receives server replies through the MessageHelper that onResume builds with this handler.
     * MessageHelper.handleCommon goes first, and if it handles the message nothing below runs.
     * message.what selects the request kind and arg1 its result code; unlisted codes fall through
     * without action.
     */
    public Handler messageHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                            super.handleMessage(message);

                            if (MessageHelper.handleCommon(message))

                                            return;

                            switch (message.what) {
                            // Kind 136 closes the progress message. Results 6800 to 6802 then open
                            // PartnerInfo; any other result only closes the message.
                            case 136:
                                            DialogManager.dismissMessageDialog();

                                            switch (message.arg1) {
                                            case 6800:
                                            case 6801:
                                            case 6802:
                                                startActivity(new Intent(AppState.appContext, PartnerInfo.class));
                                                            break;
                                            }

                                            break;

                            case 141:
                            	switch (message.arg1) {
                                // Applies the pending overwrite. The password of pendingAccount is
                                // updated from syncValues entry 1, together with syncFlag and
                                // syncKeyData. The sorted list is then reloaded and pushed into
                                // the visible adapter. listState becomes 1, so later replies of
                                // kinds 140 and 145 use the saved wording. syncValues must still
                                // hold at least two entries here, so clearCachedLists may only run
                                // after the update.
                                case 7200:
                                    AppState.overwritePending = false;

                                    AppState.loginInfoDb.updatePassword(AppState.pendingAccount.id, AppState.pendingAccount.domain,
                                                    AppState.syncValues.get(1), AppState.syncFlag, AppState.syncKeyData);

                                    AppState.accountList = AppState.loginInfoDb.reloadSorted();

                                    if (AppState.isGridMode) {
                                        gridAdapter.updateData(AppState.domainList, AppState.accountList, AppState.domainIndexMap);
                                    } else {
                                        listAdapter.replaceItems(AppState.accountList);
                                    }

                                    listState = 1;

                                    DialogManager.dismissMessageDialog();
                                    clearCachedLists();
                                	showConfirmDialog(10018, getString(R.string.popup_title_alert),
                                			getString(R.string.save_ok),
                                            getString(R.string.ok),
                                            getString(R.string.dialog_btn_exit));

                                    // Returns instead of breaking because the caches were already
                                    // cleared above; the clearCachedLists after the inner switch
                                    // is only for the failure codes.
                                    return;
                                
                                // Codes 7201 and 7202, like any other code, close the popup and
                                // show the same unknown-error dialog. They then reach the
                                // clearCachedLists after the switch, so the sync caches are
                                // dropped on failure too.
                                case 7201:
                                	DialogManager.dismissPopup();
                                	showConfirmDialog(10001, getString(R.string.popup_title_alert),
                                			getString(R.string.unknown_error),
                                            getString(R.string.ok),
                                            getString(R.string.dialog_btn_exit));
                                    break;
                                    
                                case 7202:
                                	DialogManager.dismissPopup();
                                	showConfirmDialog(10001, getString(R.string.popup_title_alert),
                                			getString(R.string.unknown_error),
                                            getString(R.string.ok),
                                            getString(R.string.dialog_btn_exit));
                                    break;
                                    
                                default:
                                	DialogManager.dismissPopup();
                                	showConfirmDialog(10001, getString(R.string.popup_title_alert),
                                			getString(R.string.unknown_error),
                                            getString(R.string.ok),
                                            getString(R.string.dialog_btn_exit));
                                    break;
                                }
                            	clearCachedLists();
                            	break;

                            // Kind 140 closes the popup and chooses the wording by listState: 0
                            // gives the deletion message and 1 the saved one. With listState 1,
                            // result 7100 shows itbackup as a single-button alert, and 7101 to
                            // 7103 show save_ok with an exit button. Other results only close the
                            // popup.
                            case 140:
                                            DialogManager.dismissPopup();
                                            switch (message.arg1) {
                                            case 7100:
                                            	if (listState == 0) {
                                            		showAlert(10018,
                                                            getString(R.string.popup_title_alert),
                                                            getString(R.string.del_ok),
                                                            getString(R.string.ok));
                                                } else if (listState == 1) {
                                                	showAlert(10018,
                                                            getString(R.string.popup_title_alert),
                                                            getString(R.string.itbackup),
                                                            getString(R.string.ok));
                                                }
                                                break;
                                            case 7101:
                                            case 7102:
                                            case 7103:
                                            	if (listState == 0) {
                                            		showAlert(10018,
                                                            getString(R.string.popup_title_alert),
                                                            getString(R.string.del_ok),
                                                            getString(R.string.ok));
                                                } else if (listState == 1) {
                                                	showConfirmDialog(10018, getString(R.string.popup_title_alert),
                                                			getString(R.string.save_ok),
                                                            getString(R.string.ok),
                                                            getString(R.string.dialog_btn_exit));
                                                }
                                                break;
                                            }
                            break;

                            case 142:
                                            switch (message.arg1) {
                                            // Removes the local entry of the selected account,
                                            // reloads the list and reports by deleteEntry's return
                                            // value. Exactly 1 counts as success and resets
                                            // listState to 0; any other value shows del_fail.
                                            // These are the same steps as deleteAccount.
                                            case 7300:
                                            	AccountInfo vti = AppState.accountList.get(AppState.selectedIndex);
                                                int deleteResult = AppState.loginInfoDb.deleteEntry(vti.index,
                                                                vti.domain);
                                            	
                                            	reloadList();
                                            	if (deleteResult == 1) {
                                            		listState = 0;
                                                showAlert(10018,
                                                        getString(R.string.popup_title_alert),
                                                        getString(R.string.del_ok),
                                                        getString(R.string.ok));
                                                } else {
                                                	showAlert(10018,
                                                            getString(R.string.popup_title_alert),
                                                            getString(R.string.del_fail),
                                                            getString(R.string.ok));
                                                }
                                                
                                                            break;
                                            case 7301:
                                                            DialogManager.dismissPopup();
                                                            showConfirmDialog(10001, getString(R.string.popup_title_alert),
                                                            		getString(R.string.del_fail),
                                                            		getString(R.string.ok),
                                                            		getString(R.string.dialog_btn_exit));
                                                            break;
                                            // 7302 has no branch of its own and shares the
                                            // default: the popup closes and the unknown-error
                                            // dialog appears.
                                            case 7302:
                                            default:
                                            	DialogManager.dismissPopup();
                                            	showConfirmDialog(10001, getString(R.string.popup_title_alert),
                                            			getString(R.string.unknown_error),
                                                        getString(R.string.ok),
                                                        getString(R.string.dialog_btn_exit));
                                                break;
                                            }

                                            break;

                            // Kind 148 always closes the popup. Result 7900 also opens
                            // RandNumInput and then finishes the activities through
                            // finishActivities.
                            case 148:
                                DialogManager.dismissPopup();
                                switch (message.arg1) {
                                            case 7900:
                                                Intent intent = new Intent(AppState.appContext, RandNumInput.class);
                                                startActivity(intent);
                                                finishActivities(RESULT_OK);
                                
                                                            break;
                                            }

                            	break;

                            // 7600 resends the pending request through PacketSender. 7601 to 7603
                            // report the way kind 140 does, except that any nonzero listState
                            // counts as saved here.
                            case 145:
                            	switch (message.arg1) {
                                case 7600:
                                	PacketSender.sendPendingRequest();
                                    break;

                            	case 7601:
                            	case 7602:
                            	case 7603:
									if (listState == 0) {
										showAlert(10018,
												getString(R.string.popup_title_alert),
												getString(R.string.del_ok),
												getString(R.string.ok));
									} else {
										showConfirmDialog(10018, getString(R.string.popup_title_alert),
												getString(R.string.save_ok),
                                                getString(R.string.ok),
                                                getString(R.string.dialog_btn_exit));
									}
									break;
                            	}
                            
                            	break;
                            	
                            // Result 6600 resets the three PC-login flags. onResume then stops
                            // showing the PC login popup, and the multi-account login screen can
                            // open again.
                            case 134:
                                if (message.arg1 == 6600) {
                                    AppState.pcLoginPending = false;
                                    AppState.pcLoginStarted = false;
                                    AppState.multiLoginShown = false;
                                }
                                break;
                            }

            }
    };

    /**
     * Stores grid as the chosen view in the grid_or_list preferences, as the string "true" that
     * onCreate reads back. It also hides the add button and shows the grid. After the first
     * onResume it refreshes the grid adapter from AppState, reloading accountList only if that is
     * null. A null or empty searchText leaves the grid unfiltered; e.g. "mail" filters it and ""
     * does not.
     */
    public void switchToGrid(String searchText) {
        SharedPreferences sp = getApplicationContext().getSharedPreferences("grid_or_list", 0);
        SharedPreferences.Editor edit;
        edit = sp.edit();
        edit.putString("grid_or_list", "true");
        // commit writes synchronously and returns only after the value is stored.
        edit.commit();

        AppState.isGridMode = true;

        // The add button is shown only in list mode. In grid mode, position 0 of the grid opens
        // the same keyword search, as onItemClick shows.
        movePlusLayout.setVisibility(View.GONE);

        gridMenuButton.setSelected(true);
        listMenuButton.setSelected(false);

        gridView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);

        if (!firstResume) {
            if (AppState.accountList == null) {
                AppState.accountList = AppState.loginInfoDb.reloadSorted();
            }

            gridAdapter.updateData(AppState.domainList, AppState.accountList, AppState.domainIndexMap);

            if (searchText != null && !searchText.equals("")) {
                gridAdapter.filter(searchText);
            }
        }
    }

    /**
     * Binds the grid adapter and builds it on first use. dimmed and colorFilter are passed
     * straight to the PartnerAdapter constructor; onCreate sets colorFilter true only while the
     * tutorial flag is on. In every login state a new adapter is made only if none exists, so
     * later calls rebind the old one and ignore new flag values.
     */
    public void setupGrid(boolean colorFilter, boolean dimmed) {
        gridMenuButton.setSelected(true);
        listMenuButton.setSelected(false);

        gridView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);

        if (AppState.loginRequested && !AppState.loginCompleted) {
            if (AppState.loginAccountCount > 1) {
                if (gridAdapter == null)
                    gridAdapter = new PartnerAdapter(this, R.layout.gridview_partner_info, AppState.domainList, AppState.accountList,
                                    AppState.domainIndexMap, thumbnailTouchListener, dimmed, colorFilter);
            } else if (gridAdapter == null)
                gridAdapter = new PartnerAdapter(this, R.layout.gridview_partner_info, AppState.domainList, AppState.accountList,
                                AppState.domainIndexMap, thumbnailTouchListener, dimmed, colorFilter);
        } else {
            if (gridAdapter == null)
                gridAdapter = new PartnerAdapter(this, R.layout.gridview_partner_info, AppState.domainList, AppState.accountList,
                                AppState.domainIndexMap, thumbnailTouchListener, dimmed, colorFilter);
        }

        gridView.setAdapter(gridAdapter);
    }

    /**
     * Mirror of switchToGrid for the list. It stores "false", shows the add button and refreshes
     * listAdapter with replaceItems, then applies a non-empty searchText, all only after the first
     * onResume.
     */
    public void switchToList(String searchText) {
        listMenuButton.setSelected(true);
        gridMenuButton.setSelected(false);

        gridView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);

        SharedPreferences sp = getApplicationContext().getSharedPreferences("grid_or_list", 0);
        SharedPreferences.Editor edit;
        edit = sp.edit();
        edit.putString("grid_or_list", "false");
        edit.commit();

        AppState.isGridMode = false;

        movePlusLayout.setVisibility(View.VISIBLE);

        if (!firstResume) {
            if (AppState.accountList == null) {
                AppState.accountList = AppState.loginInfoDb.reloadSorted();
            }

            listAdapter.replaceItems(AppState.accountList);

            if (searchText != null && !searchText.equals("")) {
                listAdapter.filter(searchText);
            }
        }
    }

    /**
     * Same one-time creation as setupGrid, for the list adapter. It is built with the application
     * context, thumbnailTouchListener and null as the last argument.
     */
    public void setupList() {
        listMenuButton.setSelected(true);
        gridMenuButton.setSelected(false);

        gridView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);

        if (AppState.loginRequested && !AppState.loginCompleted) {
            if (AppState.loginAccountCount > 1) {
                if (listAdapter == null)
                    listAdapter = new PartnerListAdapter(AppState.appContext, R.layout.listview_partner_info, AppState.accountList,
                                    thumbnailTouchListener, null);
            } else if (listAdapter == null)
                listAdapter = new PartnerListAdapter(AppState.appContext, R.layout.listview_partner_info, AppState.accountList,
                                thumbnailTouchListener, null);
        } else {
            if (listAdapter == null)
                listAdapter = new PartnerListAdapter(AppState.appContext, R.layout.listview_partner_info, AppState.accountList,
                                thumbnailTouchListener, null);
        }

        listView.setAdapter(listAdapter);
    }

    /**
     * Opens editing for the selection. In grid mode it looks up the group of the selected domain
     * and fills multiAccountList with search on the group's first domain. A group of several
     * accounts opens PartnerListMulti with flag "login" while a login request is unfinished, and
     * "edit" otherwise. For a single account, or in list mode, an account with a non-empty mail
     * gets a progress message and an account-info request, and nothing starts here. Without mail,
     * PartnerInfo opens.
     */
    public void openEditor() {
        Intent intent;

        if (AppState.isGridMode) {
            ArrayList<Integer> group = AppState.domainIndexMap.get(AppState.domainList.get(AppState.selectedIndex));
            // Select editor based on whether the account is part of a group or not
            if (group == null)
                return;
            // search runs even for a one-account group; the single branch below clears that list
            // again.
            AppState.multiAccountList = AppState.loginInfoDb.search(AppState.accountList.get(group.get(0)).domain, true);

            if (group.size() != 1) {
            	if (AppState.loginRequested && !AppState.loginCompleted) {
            		intent = new Intent(AppState.appContext, PartnerListMulti.class);
            		intent.putExtra("flag", "login");
            	} else {
                intent = new Intent(AppState.appContext, PartnerListMulti.class);
                intent.putExtra("flag", "edit");
            	}
            }
            else {
            	// From here on selectedIndex points into accountList, not domainList: e.g. a group
            	// [4] turns selectedIndex 2 into 4, and the get below reads account 4.
            	AppState.selectedIndex = group.get(0);

                if (AppState.multiAccountList != null)
                    AppState.multiAccountList.clear();

                AccountInfo vti = AppState.accountList.get(AppState.selectedIndex);
                if (vti.mail != null && !vti.mail.equals("")) {
                    DialogManager.showMessage(AppState.appContext, AppState.appContext.getString(R.string.getInfoPw), false);
                    PacketSender.requestAccountInfo(vti.mail);
                    return;
                }

                intent = new Intent(AppState.appContext, PartnerInfo.class);
            }
        } else {
            AccountInfo vti = AppState.accountList.get(AppState.selectedIndex);
            if (vti.mail != null && !vti.mail.equals("")) {
                DialogManager.showMessage(AppState.appContext, AppState.appContext.getString(R.string.getInfoPw), false);
                PacketSender.requestAccountInfo(vti.mail);
                return;
            }

            intent = new Intent(AppState.appContext, PartnerInfo.class);
        }

        startActivity(intent);
    }

    /**
     * While the tutorial flag is set, Back only shows dialog 2. Otherwise the stored
     * LoginWebViewUrl is used, or AppUtils.getHomeUrl when none is stored. That URL opens in
     * ViewMain only if singleRemain is set, or if the most recent task holds exactly one activity
     * and its top activity has the package name tested below. The activities are finished in both
     * cases. An empty task list does nothing at all.
     */
    @SuppressWarnings("deprecation")
	public void handleBack() {
        // Check if tutorial is ongoing
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("tutorial_1_20160406", 0);
        if (sharedPref.getBoolean("tutorial_1_20160406", false)) {
            showDialog(2);
            return;
        }

        String ssoHomeUrl = getApplicationContext().getSharedPreferences("LoginWebViewUrl", 0).getString(
                "LoginWebViewUrl", null);

        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // getRunningTasks returns at most 100 entries with the most recent task first; that first
        // entry is the one tested below. The call is deprecated, hence the suppression above.
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(100);// max
                                                                                 // value

        boolean taskEmpty = taskInfo.isEmpty();
        if (ssoHomeUrl != null) {

            if (!taskInfo.isEmpty()) {
                if (taskInfo.size() > 0) {

                    if (taskInfo.size() > 0) {
                        ActivityManager.RunningTaskInfo ti = taskInfo.get(0);

                        // Check if activity stack is one and package name is same with current package
                        if (singleRemain || (ti.numActivities == 1 && ti.topActivity.getPackageName().equals("com.TelsaTo"))) {
                            ActivityNavigator.openUrl(AppState.appContext, ssoHomeUrl, "ViewMain");
                        }

                        finishActivities(RESULT_OK);
                    }
                }
            }
        } else {
            if (!taskEmpty) {
                if (taskInfo.size() > 0) {

                    if (taskInfo.size() > 0) {
                        ActivityManager.RunningTaskInfo ti = taskInfo.get(0);

                        // Check if activity stack is one and package name is same with current package
                        if (!singleRemain) {
                            if (ti.numActivities == 1 && ti.topActivity.getPackageName().equals("com.TelsaTo")) {
                                String homeUrl = AppUtils.getHomeUrl(AppState.appContext);
                                ActivityNavigator.openUrl(AppState.appContext, homeUrl, "ViewMain");
                            }
                        } else {
                            ActivityNavigator.openUrl(AppState.appContext, AppUtils.getHomeUrl(AppState.appContext), "ViewMain");
                        }

                        finishActivities(RESULT_OK);
                    }
                }
            }
        }
    }

    /**
     * Stores url as go_web_url, opens it in ViewMain under the same last-activity test as
     * handleBack, and finishes the activities. When the task list is empty nothing happens, not
     * even the preference write.
     */
    @SuppressWarnings("deprecation")
	public void openWebUrl(String url) {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(100);// max value

        boolean taskEmpty = taskInfo.isEmpty();
        if (!taskEmpty) {
            if (taskInfo.size() > 0) {
                if (taskInfo.size() > 0) {
                    ActivityManager.RunningTaskInfo ti = taskInfo.get(0);

                    SharedPreferences sp = getApplicationContext().getSharedPreferences("go_web_url", 0);
                    SharedPreferences.Editor edit;
                    edit = sp.edit();
                    edit.putString("go_web_url", url);
                    edit.commit();

                    // Check if activity stack is one and package name is same with current package
                    if (singleRemain || (ti.numActivities == 1 && ti.topActivity.getPackageName().equals("com.TelsaTo"))) {
                        ActivityNavigator.openUrl(AppState.appContext, url, "ViewMain");
                    }
                }

                finishActivities(RESULT_OK);
            }
        }
    }

    /**
     * clearAnimation comes first so the fill-after state of the show or hide animation no longer
     * decides how the menu is drawn. INVISIBLE is the state that onClick tests before it opens the
     * menu again.
     */
    public void hideSortMenu() {
        navList.clearAnimation();
        navList.setVisibility(View.INVISIBLE);
        dimLayout.setVisibility(View.GONE);
    }

    /**
     * Called by every row of the account action sheet, and alone for a tap elsewhere on it: the
     * sheet closes, and the search field loses focus and the keyboard, as in the keyword search.
     */
    public void resetSearchView() {
        // removeDialog discards the sheet rather than hiding it, so the next showDialog(10013)
        // rebuilds it through onCreateDialog with the current selectedAccountId.
        removeDialog(10013);
        searchEdit.clearFocus();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
    }

    /**
     * Drops the sync values and extras shared through AppState: each list is emptied and then the
     * field is set to null. A field that is already null is skipped. Any other holder of the same
     * list object sees it empty afterwards.
     */
    public void clearCachedLists() {
        if (AppState.syncValues != null) {
            AppState.syncValues.clear();
            AppState.syncValues = null;
        }

        if (AppState.syncExtras != null) {
            AppState.syncExtras.clear();
            AppState.syncExtras = null;
        }
    }

    /**
     * Rereads every account in the current sortOrder, creating the database helper first if
     * needed. It takes the search field text, not lower-cased, as searchText. It then redisplays
     * through switchToGrid or switchToList, which also write the view mode to preferences again.
     */
    public void reloadList() {
        if (AppState.loginInfoDb == null)
            AppState.loginInfoDb = new LoginInfoDbHelper(this);

        AppState.accountList = AppState.loginInfoDb.reloadSorted();

        searchText = searchEdit.getText().toString();

        if (AppState.isGridMode) {
            switchToGrid(searchText);
        } else {
            switchToList(searchText);
        }
    }

    public void hideTutorial() {
        mbTutorialLayout.setVisibility(View.GONE);

    }

    // 어플 앱인지 검색해서 
    public void launchAccount(boolean dismiss) {
        try {
            if (AppState.accessAppDb == null) {
                AppState.accessAppDb = new AccessAppDbHelper(this);
                AppState.accessAppList = AppState.accessAppDb.reloadCache();
            }

            // In grid mode the data is reloaded when any part is missing. If the domain map or
            // list is still null or empty, the method returns without doing anything.
            if (AppState.isGridMode) {

                if (AppState.accountList == null || AppState.domainIndexMap == null || AppState.domainList == null || AppState.domainList.size() == 0) {
                    reloadList();
                }

                if (AppState.domainIndexMap == null || AppState.domainList == null) {
                    return;
                }

                if (AppState.domainIndexMap.size() == 0 || AppState.domainList.size() == 0) {
                    return;
                }

            	// The group's first account supplies the domain for the app lookup, the purpose
            	// and the url. The visit loops below cover every account in the group.
            	ArrayList<Integer> gg = AppState.domainIndexMap.get(AppState.domainList.get(AppState.selectedIndex)); //그룹아이디를 받는다.
                AccessAppInfo apn = AppState.accessAppDb.findByDomain(AppState.accountList.get(gg.get(0)).domain); //ID로 어플정보 조회
                if (AppState.accountList.get(gg.get(0)).purpose != null && !AppState.accountList.get(gg.get(0)).purpose.equals("web")) {
                    if (apn != null) {
                        Intent launchIntent = AppState.appContext.getPackageManager().getLaunchIntentForPackage(apn.packageName);
                        if (launchIntent != null) {
                            startActivity(launchIntent);
                        } else {
                            // Visit counts are written after openWebUrl returns. e.g. group [2,
                            // 5], where only account 5 has a mail and visitCount 3, writes 4 for
                            // account 5 and leaves account 2 unchanged.
                            openWebUrl(AppState.accountList.get(gg.get(0)).url);

                            for (int i = 0; i < gg.size(); i++) {
                                AccountInfo visit = AppState.accountList.get(gg.get(i));
                                if (visit != null) {
                                    if (visit.mail != null && !visit.mail.equals("")) {
                                        int count = visit.visitCount + 1;
                                        AppState.loginInfoDb.updateVisitCount(visit.index, count);
                                    }
                                }
                            }

                            return;
                        }
                    } else {
                        openWebUrl(AppState.accountList.get(gg.get(0)).url);

                        for (int i = 0; i < gg.size(); i++) {
                            AccountInfo visit = AppState.accountList.get(gg.get(i));
                            if (visit != null) {
                                if (visit.mail != null && !visit.mail.equals("")) {
                                    int count = visit.visitCount + 1;
                                    AppState.loginInfoDb.updateVisitCount(visit.index, count);
                                }
                            }
                        }
                    }
                } else {
                    openWebUrl(AppState.accountList.get(gg.get(0)).url);

                    for (int i = 0; i < gg.size(); i++) {
                        AccountInfo visit = AppState.accountList.get(gg.get(i));
                        if (visit != null) {
                            if (visit.mail != null && !visit.mail.equals("")) {
                                int count = visit.visitCount + 1;
                                AppState.loginInfoDb.updateVisitCount(visit.index, count);
                            }
                        }
                    }
                }
            } else {
            	// List mode works only on accountList[selectedIndex]. It makes the same app-or-web
            	// choice and at most one visit update.
            	AccessAppInfo apn = AppState.accessAppDb.findByDomain(AppState.accountList.get(AppState.selectedIndex).domain);
                // Check if application installed, the info exists
                if (AppState.accountList.get(AppState.selectedIndex).purpose != null && !AppState.accountList.get(AppState.selectedIndex).purpose.equals("web")) {
                    if (apn != null) {
                        Intent launchIntent = AppState.appContext.getPackageManager().getLaunchIntentForPackage(apn.packageName);
                        if (launchIntent != null) {
                            startActivity(launchIntent);
                        } else {
                            AccountInfo visit = AppState.accountList.get(AppState.selectedIndex);
                            openWebUrl(AppState.accountList.get(AppState.selectedIndex).url);
                            if (visit != null) {
                                if (visit.mail != null && !visit.mail.equals("")) {
                                    int count = visit.visitCount + 1;
                                    AppState.loginInfoDb.updateVisitCount(visit.index, count);
                                }

                            }

                            return;
                        }
                    } else {
                        AccountInfo visit = AppState.accountList.get(AppState.selectedIndex);
                        openWebUrl(AppState.accountList.get(AppState.selectedIndex).url);
                        if (visit != null)
                            if (visit.mail != null && !visit.mail.equals("")) {
                                int count = visit.visitCount + 1;
                                AppState.loginInfoDb.updateVisitCount(visit.index, count);

                            }
                    }
                } else {
                    AccountInfo visit = AppState.accountList.get(AppState.selectedIndex);
                    openWebUrl(AppState.accountList.get(AppState.selectedIndex).url);

                    if (visit != null) {
                        if (visit.mail != null && !visit.mail.equals("")) {
                            int count = visit.visitCount + 1;
                            AppState.loginInfoDb.updateVisitCount(visit.index, count);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, such as an index out of range, ends up here. Clearing
            // itemClickConsumed lets the next item tap be handled.
            AppState.itemClickConsumed = false;
        }
    }

    /**
     * Looks the two title views up again on each call; this is also what fills those fields in
     * onCreate. The title text is the same in every case, and only the subtitle follows sortOrder.
     * Registration order and visit order each cover both directions, and any other value shows
     * name order.
     */
    public void updateLoginTitle() {
        loginManagerTitle = (TextView) findViewById(R.id.tv_login_manager);
        loginManagerSubtitle = (TextView) findViewById(R.id.tv_login_manager_sub);
        if (AppState.sortOrder == AppState.sortRegistDay || AppState.sortOrder == AppState.sortRegistDayReverse) {
            loginManagerTitle.setText(getString(R.string.main_login_site));
            loginManagerSubtitle.setText(getString(R.string.regist_day_order_title));
        } else if (AppState.sortOrder == AppState.sortVisit || AppState.sortOrder == AppState.sortVisitReverse) {
            loginManagerTitle.setText(getString(R.string.main_login_site));
            loginManagerSubtitle.setText(getString(R.string.visit_order));
        } else {
            loginManagerTitle.setText(getString(R.string.main_login_site));
            loginManagerSubtitle.setText(getString(R.string.abc_order));
        }
    }

    public void showGoWebTutorial() {
        tutorialLayout.setVisibility(View.GONE);
        tutorialGoWebLayout.setVisibility(View.VISIBLE);
    }

	/**
	 * Runs for every touch on the window before any view gets it, so any release, even outside the
	 * thumbnail, clears the last thumbnail's highlight. The event is then passed on unchanged.
	 */
	@Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if ((event.getAction() == MotionEvent.ACTION_UP) && (touchedImage != null)) {
            touchedImage.setBackgroundResource(R.drawable.thumbnail_transparent_new);
        }

        return super.dispatchTouchEvent(event);
    }

    @SuppressWarnings("deprecation")
	@Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Dismisses cancel button for search
        case R.id.rl_cancel:
        	cancelLayout.setVisibility(View.GONE);
            searchEdit.setText("");
            searchEdit.clearFocus();
            InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
            break;

        // Tutorial click
        case R.id.rl_tutorial:
            showGoWebTutorial();
            break;

        case R.id.rl_tutorial_go_web:
            tutorialGoWebLayout.setVisibility(View.GONE);
            break;
        case R.id.btn_back:
        case R.id.tv_login_manager:
            handleBack();
            break;
        case R.id.btn_sort:
            // The menu opens only from INVISIBLE. Hiding plays the hide animation, and its end
            // callback calls hideSortMenu, so the menu becomes INVISIBLE only once the animation
            // has finished.
            if (navList.getVisibility() == View.INVISIBLE) {
                navList.setVisibility(View.VISIBLE);
                dimLayout.setVisibility(View.VISIBLE);
                navList.clearAnimation();
                navList.startAnimation(showMenuAnimation);
            } else {
                navList.clearAnimation();
                navList.startAnimation(hideMenuAnimation);
                dimLayout.setVisibility(View.GONE);
            }
            break;

        // Menu - sort by registration date, toggling the direction
        case R.id.rl_menu_help:
            // A row acts only while the menu is VISIBLE. Choosing the current order flips it to
            // its reverse, and from any other order it switches to the forward one: e.g.
            // sortRegistDay gives sortRegistDayReverse, and sortVisit gives sortRegistDay.
            // reloadList rereads the data in the new order before the subtitle changes.
            if (navList.getVisibility() == View.VISIBLE) {
                hideSortMenu();
                if (AppState.sortOrder == AppState.sortRegistDay) {
                    AppState.sortOrder = AppState.sortRegistDayReverse;
                    reloadList();
                    updateLoginTitle();
                } else {
                    AppState.sortOrder = AppState.sortRegistDay;
                    reloadList();
                    updateLoginTitle();
                }
            }
            break;

        // Menu - sort by visits, toggling the direction
        case R.id.rl_menu_setting:
            // Same rule for visits: sortVisit becomes sortVisitReverse, and any other order
            // becomes sortVisit.
            if (navList.getVisibility() == View.VISIBLE) {
                hideSortMenu();
                if (AppState.sortOrder == AppState.sortVisit) {
                    AppState.sortOrder = AppState.sortVisitReverse;
                    reloadList();
                    updateLoginTitle();
                } else {
                    AppState.sortOrder = AppState.sortVisit;
                    reloadList();
                    updateLoginTitle();
                }
            }
            break;

        // Menu - sort by name, toggling the direction
        case R.id.rl_menu_version:
            // Same rule for names: sortName becomes sortNameReverse, and any other order becomes
            // sortName.
            if (navList.getVisibility() == View.VISIBLE) {
                hideSortMenu();
                if (AppState.sortOrder == AppState.sortName) {
                    AppState.sortOrder = AppState.sortNameReverse;
                    reloadList();
                    updateLoginTitle();
                } else {
                    AppState.sortOrder = AppState.sortName;
                    reloadList();
                    updateLoginTitle();
                }
            }
            break;
        case R.id.ll_finger_container:
            fingerContainer.setVisibility(View.GONE);
            break;
        case R.id.rl_mb_tutorial:
            hideTutorial();
            break;
        case R.id.rl_move_plus:
        	// When AppUtils.tryAcquireSlow returns false the click is ignored and no search screen
        	// starts.
        	if (!AppUtils.tryAcquireSlow()) 
        		return;
            startActivity(new Intent(AppState.appContext, PartnerKeywordSerach.class));
            break;
        case R.id.rl_dim:
            navList.clearAnimation();
            navList.startAnimation(hideMenuAnimation);
            dimLayout.setVisibility(View.GONE);
            break;
        case R.id.btn_title_grid_menu:
            switchToGrid(searchText);
            break;
        case R.id.btn_title_list_menu:
            switchToList(searchText);
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppState.mainScreenActive = false;
        
        Intent intent = getIntent();
        singleRemain = intent.getBooleanExtra("oneRemain", false);

        setContentView(R.layout.activity_partner_list);

        AppUtils.setStatusBarColor(this, AppState.statusBarColor);

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.tv_login_manager).setOnClickListener(this);
        
        searchEdit = (EditText) findViewById(R.id.et_list_serach);
        cancelLayout = (RelativeLayout) findViewById(R.id.rl_cancel);
        cancelLayout.setOnClickListener(this);
        
        SharedPreferences pref = getApplicationContext().getSharedPreferences("tutorial_1_20160406", 0);
        // Must run before the tutorial check, because it assigns the title fields that the check
        // writes to.
        updateLoginTitle();
        
        // With the tutorial flag on and no PC login pending, the view switch and subtitle are
        // hidden, the title changes, and the status bar is darkened with a translucent color.
        if (pref.getBoolean("tutorial_1_20160406", false) && !AppState.pcLoginPending) {
        	findViewById(R.id.rl_list_select).setVisibility(View.INVISIBLE);
            loginManagerSubtitle.setVisibility(View.INVISIBLE);
            loginManagerTitle.setText(getString(R.string.saveInfo_ing));
            String color = "#77000000";
            AppUtils.setStatusBarColor(this, color);
       }
        
        AppState.listRefreshRequested = false;
        
        SharedPreferences sp = getApplicationContext().getSharedPreferences("grid_or_list", 0);
        String grid_or_list = sp.getString("grid_or_list", null);
        if (grid_or_list != null) {
            if (grid_or_list.equals("true")) {
                AppState.isGridMode = true;
            } else {
                AppState.isGridMode = false;
            }
        } else {
            // Grid is the default when nothing has been stored yet. Any stored value other than
            // "true" means list.
            AppState.isGridMode = true;
        }

        searchEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    cancelLayout.setVisibility(View.VISIBLE);
                } else {
                    cancelLayout.setVisibility(View.GONE);
                }
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filters the adapter of the current mode, so it relies on setupGrid or setupList
                // having built that adapter.
                searchText = searchEdit.getText().toString().toLowerCase(Locale.getDefault());
                if (AppState.isGridMode) {
                    gridAdapter.filter(searchText);
                } else {
                    listAdapter.filter(searchText);
                }
            }
        });

        gridView = (GridView) findViewById(R.id.lv_partner_info_grid);
        // gridAdapter is still null at this point, and both views are given it. setupGrid and
        // setupList at the end of onCreate bind the real adapters.
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(PartnerList.this);

        listView = (ListView) findViewById(R.id.lv_partner_info_list);
        listView.setAdapter(gridAdapter);
        listView.setOnItemClickListener(PartnerList.this);
        gridMenuButton = (Button) findViewById(R.id.btn_title_grid_menu);
        gridMenuButton.setOnClickListener(this);
        listMenuButton = (Button) findViewById(R.id.btn_title_list_menu);
        listMenuButton.setOnClickListener(this);

        movePlusLayout = (RelativeLayout) findViewById(R.id.rl_move_plus);
        movePlusLayout.setOnClickListener(this);

        RelativeLayout container = (RelativeLayout) findViewById(R.id.rl_container);

        tutorialGoWebLayout = (RelativeLayout) findViewById(R.id.rl_tutorial_go_web);
        tutorialGoWebLayout.setOnClickListener(this);
        tutorialGoWebLayout.setVisibility(View.GONE);

        sortButton = (Button) findViewById(R.id.btn_sort);
        sortButton.setOnClickListener(this);

        dimLayout = (RelativeLayout) findViewById(R.id.rl_dim);
        dimLayout.setOnClickListener(this);

        fingerContainer = (LinearLayout) findViewById(R.id.ll_finger_container);
        fingerContainer.setOnClickListener(this);
        fingerContainer.setVisibility(View.GONE);

        navList = (LinearLayout) findViewById(R.id.lv_activity_main_nav_list);
        tutorialLayout = (RelativeLayout) findViewById(R.id.rl_tutorial);

        menuHelpLayout = (RelativeLayout) findViewById(R.id.rl_menu_help);
        menuHelpLayout.setOnClickListener(this);
        menuHelpLayout.setOnTouchListener(menuTouchListener);

        menuSettingLayout = (RelativeLayout) findViewById(R.id.rl_menu_setting);
        menuSettingLayout.setOnClickListener(this);
        menuSettingLayout.setOnTouchListener(menuTouchListener);

        menuVersionLayout = (RelativeLayout) findViewById(R.id.rl_menu_version);
        menuVersionLayout.setOnClickListener(this);
        menuVersionLayout.setOnTouchListener(menuTouchListener);

        // setFillAfter keeps each animation's end state applied after it finishes. The hide
        // animation's end callback then sets INVISIBLE, the state that onClick tests.
        showMenuAnimation = AnimationUtils.loadAnimation(this, R.anim.menu_visible);
        showMenuAnimation.setFillAfter(true);
        showMenuAnimation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });

        hideMenuAnimation = AnimationUtils.loadAnimation(this, R.anim.menu_invisible);
        hideMenuAnimation.setFillAfter(true);
        hideMenuAnimation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                hideSortMenu();
            }
        });

        if (AppState.isGridMode) {
            gridView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);

            gridMenuButton.setSelected(true);
            listMenuButton.setSelected(false);

        } else {
            listView.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);

            gridMenuButton.setSelected(false);
            listMenuButton.setSelected(true);
        }

        // A pending overwrite is confirmed through dialog 10008. The flag is cleared later by the
        // 7200 reply in messageHandler.
        if (AppState.overwritePending) {
        	String titleString = getString(R.string.popup_title_alert);
        	String bodyString = getString(R.string.overwrite_data);
        	String leftButtonText = getString(R.string.overwrite);
        	String rightButtonText = getString(R.string.cancel);
        	showConfirmDialog(10008, titleString, bodyString, leftButtonText, rightButtonText);
        }

        // saveCompleted is used up once: it is cleared before the saved dialog appears, and that
        // dialog has empty button texts.
        if (AppState.saveCompleted) {
            AppState.saveCompleted = false;
            showConfirmDialog(10018, getString(R.string.popup_title_alert),
                    getString(R.string.save_ok), "","");
        }

        // Dim version
        if (pref.getBoolean("tutorial_1_20160406", false) && !AppState.pcLoginPending) {
        	// The tutorial layer catches clicks through onClick, and the grid is built with its
        	// color filter on. Without the tutorial only the dim flag is set.
        	tutorialLayout.setVisibility(View.VISIBLE);
            tutorialLayout.setOnClickListener(this);
            setupGrid(true, true);
        } else {
            setupGrid(false, true);
        }

        setupList();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = super.onCreateDialog(id);
        if (dialog != null) {
            return dialog;
        }

        switch (id) {
        case 1:
        	if (alertDialog == null) {
        		alertDialog = new AlertPopup(this);
            }
            alertDialog.setTitle(getString(R.string.popup_title_alert));
            alertDialog.setMessage(getString(R.string.del_qa));

            alertDialog.setPositiveButton(getString(R.string.yes), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeDialog(1);

                    // An account without mail is deleted locally at once. One with mail is handed
                    // to PacketSender.requestDelete, and nothing is removed here.
                    AccountInfo acct = AppState.accountList.get(AppState.selectedIndex);
                    if (acct.mail == null || acct.mail.equals(""))
                        deleteAccount();
                    else
                        PacketSender.requestDelete(acct.mail);
                }
            });

            alertDialog.setNegativeButton(getString(R.string.no), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeDialog(1);

                }
            });
        	return alertDialog;

        case 2:
        	if (alertDialog == null) {
        		alertDialog = new AlertPopup(this);
            }
            alertDialog.setTitle(getString(R.string.popup_title_alert));
            alertDialog.setCheckBoxVisible(true);

            alertDialog.setMessage(getString(R.string.mobile_tutorial_cancel));

            alertDialog.setPositiveButton(getString(R.string.yes), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeDialog(2);
                    // A checked box turns tutorial_viewing off. Then the stored LoginWebViewUrl,
                    // or the AppUtils home, opens in ViewMain and is saved as go_web_url. The
                    // activities finish, and the tutorial flag read by handleBack and onItemClick
                    // is cleared.
                    if (alertDialog.isChecked() == true) {
                        SharedPreferences sharePref = getApplicationContext().getSharedPreferences(
                                "tutorial_viewing", 0);
                        SharedPreferences.Editor edit = sharePref.edit();
                        edit.putBoolean("tutorial_viewing", false);
                        edit.commit();
                    }
                    String ssoHomeUrl = getApplicationContext().getSharedPreferences("LoginWebViewUrl", 0).getString(
                            "LoginWebViewUrl", null);
                    if (ssoHomeUrl != null) {
                        ActivityNavigator.openUrl(AppState.appContext, ssoHomeUrl, "ViewMain");
                        SharedPreferences sp = getApplicationContext().getSharedPreferences("go_web_url", 0);
                        SharedPreferences.Editor edit;
                        edit = sp.edit();
                        edit.putString("go_web_url", ssoHomeUrl);
                        edit.commit();
                    } else {

                        String homeUrl = AppUtils.getHomeUrl(AppState.appContext);
                        ActivityNavigator.openUrl(AppState.appContext, homeUrl, "ViewMain");
                        SharedPreferences sp = getApplicationContext().getSharedPreferences("go_web_url", 0);
                        SharedPreferences.Editor edit;
                        edit = sp.edit();
                        edit.putString("go_web_url", AppUtils.getHomeUrl(AppState.appContext));
                        edit.commit();
                    }

                    finishActivities(RESULT_OK);

                    SharedPreferences sp = getApplicationContext()
                            .getSharedPreferences("tutorial_1_20160406", 0);
                    SharedPreferences.Editor edit;
                    edit = sp.edit();
                    edit.putBoolean("tutorial_1_20160406", false);
                    edit.commit();
                }
            });

            alertDialog.setNegativeButton(getString(R.string.no), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeDialog(2);
                }
            });

            return alertDialog;
        // The action sheet is rebuilt on each show because resetSearchView and the close button
        // remove it, and that rebuild is what brings in the new account id. Closing it also clears
        // itemClickConsumed.
        case 10013:
            if (loadingDialog == null) {
            	loadingDialog = new PartnerModifyDialog(this);
            }
            loadingDialog.setAccountId(selectedAccountId);
            loadingDialog.setDeleteClickListener(dialogClickListener);
            loadingDialog.setSiteClickListener(dialogClickListener);
            loadingDialog.setModifyClickListener(dialogClickListener);
            loadingDialog.setBackgroundClickListener(dialogClickListener);
            loadingDialog.setCloseButton("", new View.OnClickListener() {
				@Override
                public void onClick(View v) {
                    AppState.itemClickConsumed = false;
                    removeDialog(10013);
                }
            });

            return loadingDialog;
        case 990000:
            return DialogManager.progressDialog;
        	
        default:
            break;
        }

        return dialog;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        if (position == 0 && AppState.isGridMode) {
            startActivity(new Intent(AppState.appContext, PartnerKeywordSerach.class));
            return;

        } else {
            SharedPreferences sharePref = getApplicationContext()
                    .getSharedPreferences("tutorial_1_20160406", 0);
            boolean tutorial = sharePref.getBoolean("tutorial_1_20160406", false);

            // Action differs based on whether the tutorial is ongoing
            if (tutorial) {
                // While the tutorial flag is on, a tap launches the site at once without the
                // action sheet, unless itemClickConsumed is set. The flag is cleared either way,
                // so only one tap is skipped.
                if (!AppState.itemClickConsumed) {
                    if (AppState.isGridMode) {
                        Integer cp = gridAdapter.getRealPosition(position - 1);
                        AppState.selectedIndex = cp;
                    } else {
                        Integer cp = listAdapter.getOriginalPosition(position);
                        AppState.selectedIndex = cp;
                    }
                    launchAccount(false);
                }
                AppState.itemClickConsumed = false;
                return;
            }

            if (AppState.isGridMode) {
                AppState.selectedIndex = gridAdapter.getRealPosition(position - 1);
            } else {
                AppState.selectedIndex = listAdapter.getOriginalPosition(position);
            }

            AccountInfo vti;

            if (AppState.isGridMode) {
            	// An index past the end of domainList, or a domain without a group, returns before
            	// anything opens.
            	if (AppState.domainList.size() <= AppState.selectedIndex)
            		return;
                ArrayList<Integer> group = AppState.domainIndexMap.get(AppState.domainList.get(AppState.selectedIndex));
                if (group == null)
                    return;

                vti = AppState.accountList.get(group.get(0));
            } else {
                vti = AppState.accountList.get(AppState.selectedIndex);
            }

            // The sheet shows the domain of the group's first account in grid mode, or of the
            // tapped account in list mode.
            selectedAccountId = vti.domain;

            showDialog(10013);
        }

    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the down event of Back is handled here. Other keys go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            SharedPreferences sp = getApplicationContext().getSharedPreferences(
                    "tutorial_1_20160406", 0);
            // During the tutorial, Back steps from the go-web layer back to the first tutorial
            // layer. If neither layer is showing, it brings up the go-web layer instead. Both
            // cases return false and nothing else runs.
            if (sp.getBoolean("tutorial_1_20160406", false) && !AppState.pcLoginPending) {

                if (tutorialGoWebLayout.getVisibility() == View.VISIBLE) {
                    tutorialLayout.setVisibility(View.VISIBLE);
                    tutorialGoWebLayout.setVisibility(View.GONE);
                    return false;
                }
                if (tutorialLayout.getVisibility() != View.VISIBLE
                        && tutorialGoWebLayout.getVisibility() != View.VISIBLE) {
                    tutorialLayout.setVisibility(View.GONE);
                    tutorialGoWebLayout.setVisibility(View.VISIBLE);
                    return false;
                }
            }

            // An open sort menu closes with the hide animation, and the key counts as handled.
            if (navList.getVisibility() == View.VISIBLE) {
                navList.clearAnimation();
                navList.startAnimation(hideMenuAnimation);
                dimLayout.setVisibility(View.GONE);
                return true;
            }

            // handleBack runs first. If an action sheet was ever built, it is removed and false is
            // returned.
            handleBack();
            if (loadingDialog != null) {
                removeDialog(10013);
                return false;
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // Runs on every return to the screen. It registers messageHandler through a new
        // MessageHelper and this activity with ActivityNavigator, clears the screen flags and
        // reloads the list. It shows the PC login prompt when one is pending.
        super.onResume();

        new MessageHelper(messageHandler);

        AppState.listRefreshRequested = false;
        AppState.infoScreenActive = false;
        AppState.multiScreenActive = false;

        ActivityNavigator.register(this);

        reloadList();

        if (AppState.pcLoginPending)
            DialogManager.showPopup(this, getString(R.string.pc_id_pass_input_plz), false);

        // For an unfinished login with more than one account, PartnerListMulti opens in login mode
        // and the activities finish. multiLoginShown makes this happen only once until 6600 resets
        // it.
        if (AppState.loginRequested && !AppState.loginCompleted && !AppState.multiLoginShown) {
            if (AppState.loginAccountCount > 1) {
                if (AppState.loginAccountList != null)
                    AppState.loginAccountList.clear();

                // loginAccountList is emptied and then replaced by the accounts that match
                // loginSiteId.
                AppState.loginAccountList = AppState.loginInfoDb.search(AppState.loginSiteId, false);

                AppState.multiLoginShown = true;

                Intent intent = new Intent(AppState.appContext, PartnerListMulti.class);
                intent.putExtra("flag", "login");
                startActivity(intent);
                finishActivities(RESULT_OK);
            }
        }

        // Cleared last, so the reloadList in the first onResume leaves the adapters from onCreate
        // untouched.
        firstResume = false;
    }

    /**
     * Deletes accountList[selectedIndex] locally by its index and domain and reloads the list. It
     * reports success only when deleteEntry returns exactly 1. Unlike the 7300 reply, it leaves
     * listState unchanged.
     */
    void deleteAccount() {
        if (AppState.loginInfoDb == null)
            AppState.loginInfoDb = new LoginInfoDbHelper(this);

        
        AccountInfo vti = AppState.accountList.get(AppState.selectedIndex);
        int deleteResult = AppState.loginInfoDb.deleteEntry(vti.index, vti.domain);
        
        reloadList();
        if (deleteResult == 1) {
        showAlert(10018,
                getString(R.string.popup_title_alert),
                getString(R.string.del_ok),
                getString(R.string.ok));
        } else {
        	showAlert(10018,
                    getString(R.string.popup_title_alert),
                    getString(R.string.del_fail),
                    getString(R.string.ok));
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent ev) {
        // Reset the touched icon's background on release
        if ((ev.getAction() == MotionEvent.ACTION_UP) && (touchedImage != null)) {
            touchedImage.setBackgroundResource(R.drawable.thumbnail_transparent_new);
        }

        return false;
    }
}
