package com.TelsaTo.Browser;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.TelsaTo.BaseActivity;
import com.TelsaTo.PartnerKeywordSerach;
import com.TelsaTo.PartnerList;
import com.TelsaTo.PartnerListInTutorial;
import com.TelsaTo.R;
import com.TelsaTo.ViewTutorial;
import com.TelsaTo.ViewTutorialPc;
import com.TelsaTo.list.PartnerAdapter;
import com.TelsaTo.observer.ActivityNavigator;
import com.TelsaTo.observer.EmailValidator;
import com.TelsaTo.model.AccountInfo;
import com.TelsaTo.ui.DialogManager;
import com.TelsaTo.ui.net.PacketSender;
import com.TelsaTo.utility.TutorialPopupDialog;
import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.AlertPopup;
import com.TelsaTo.utility.HomeChangeDialog;
import com.TelsaTo.utility.PcDialog;
import com.TelsaTo.utility.PartnerModifyDialog;
import java.util.ArrayList;

/**
 * Browser activity: a WebView with a partner list panel and a home-URL editor. List row 0 is a
 * search entry, so partner rows are offset by one from the adapter's indexes.
 */
public class LoginWebView extends BaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener, View.OnTouchListener,
        AdapterView.OnItemLongClickListener, View.OnLongClickListener {

    RelativeLayout bannerPanel;
    RelativeLayout backLayout;
    Button starButton;
    EditText urlEdit;
    WebView webView;

    String downloadUrl = "";
    String currentUrl = "";
    String currentUrl2 = "";
    String currentUrl3;
    String currentUrl4 = "";
    String addressInputText = "";
    String encryptedPw = "";
    String accountEmail = "";
    String accountPhone = "";
    String emailFieldId = "";
    String cookieText = "";
    String lastSource = "";
    String errorMessage = "";
    String loginId = "";
    String cachedUrl = "";

    int errorCount = 0;
    int timeoutSeconds = 22;
    int keypadCount;
    int bookmarkRequestCode = 0x2713;
    int resultCode;
    int bottomOffsetDp = 53;
    int contentTopOffsetPx;

    JsResult pendingJsResult;

    boolean isEmailPanelOpen = false;
    boolean forceReload = false;
    boolean isPanelAnimating = false;
    boolean isEditing = false;
    boolean choiceAnimating = false;
    boolean isEmailPanelVisible = false;

    ImageView currentIcon = null;

    WebChromeClient.CustomViewCallback customViewCallback = null;
    CustomChromeClient chromeClient = null;
    RelativeLayout keypadPanel;

    Runnable delayRunnable = null;
    PartnerAdapter itemAdapter = null;
    com.melvivio.nfilter.a_2 secureKeypad = null;
    ArrayList<AccountInfo> displayedAccounts = null;
    AccountInfo selectedAccount = null;
    View.OnClickListener dialogClickListener;
    private BroadcastReceiver downloadReceiver;

    @Override
    protected Dialog onCreateDialog(int dialogId) {
        // Dialogs built by the base class win. An id the base class handles never reaches this
        // switch, and the default case returns null.
        Dialog dialog = super.onCreateDialog(dialogId);
        if (dialog != null) return dialog;

        switch (dialogId) {
            case 1:
                // One AlertPopup instance serves ids 1 to 6. Each case overwrites its title,
                // message and buttons, so whatever a case does not set keeps the value from the
                // last alert shown.
                if (alertDialog == null)
                    alertDialog = new AlertPopup(this);
                String siteName = ActivityNavigator.getSiteName(currentUrl2);
                String celebrationText = getString(R.string.mobile_tutorial_celebration);
                // With no known site name, fall back to the generic alert title and the second
                // celebration text.
                if (siteName == null || siteName.equals("")) {
                    siteName = getString(R.string.popup_title_alert);
                    celebrationText = getString(R.string.mobile_tutorial_celebration2);
                }
                alertDialog.setTitleText(siteName);
                alertDialog.setMessageText(getString(R.string.mobile_tutorial_celebration0) + siteName + celebrationText);
                alertDialog.setOkButton(
                        getString(R.string.mobile_tutorial_celebration_ok),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // removeDialog rather than dismiss, so the next showDialog(1) runs
                                // onCreateDialog again and picks up the current currentUrl2.
                                removeDialog(1);
                            }
                        });
                alertDialog.setCancelButton(
                        getString(R.string.mobile_tutorial_celebration_no),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                removeDialog(1);
                            }
                        });
                alertDialog.setCloseListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removeDialog(1);
                    }
                });
                return alertDialog;

            case 2:
                if (alertDialog == null)
                    alertDialog = new AlertPopup(this);
                alertDialog.setTitleText(getString(R.string.popup_title_alert));
                // errorMessage must be set before showDialog(2); removeDialog below makes each
                // showing read it afresh.
                alertDialog.setMessageText(errorMessage);
                alertDialog.setSingleButton(getString(R.string.ok),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                removeDialog(2);
                            }
                        });
                alertDialog.setCloseListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removeDialog(2);
                    }
                });
                return alertDialog;

            case 3:
                if (alertDialog == null)
                    alertDialog = new AlertPopup(this);
                alertDialog.setTitleText(getString(R.string.popup_title_alert));
                alertDialog.setMessageText(getString(R.string.del_qa));
                alertDialog.setOkButton(getString(R.string.ok),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                removeDialog(3);
                                // selectedAccount must be non-null when this dialog is shown.
                                PacketSender.deleteAccount(selectedAccount.accountKey);
                            }
                        });
                alertDialog.setCancelButton(getString(R.string.cancel),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                removeDialog(3);
                            }
                        });
                alertDialog.setCloseListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removeDialog(3);
                    }
                });
                return alertDialog;

            case 4:
                if (alertDialog == null)
                    alertDialog = new AlertPopup(this);
                alertDialog.setTitleText(getString(R.string.popup_title_alert));
                alertDialog.setMessageText(getString(R.string.getinfopass));
                alertDialog.setSingleButton(getString(R.string.ok),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                removeDialog(4);
                                closeInputPanel();
                            }
                        });
                alertDialog.setCloseListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removeDialog(4);
                        closeInputPanel();
                    }
                });
                return alertDialog;

            case 5:
                if (alertDialog == null)
                    alertDialog = new AlertPopup(this);
                alertDialog.setTitleText(getString(R.string.popup_title_alert));
                alertDialog.setMessageText(getString(R.string.del_qa));
                alertDialog.setOkButton(getString(R.string.yes),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                removeDialog(5);
                                // Accounts with no key were never sent to the server, so they skip
                                // the delete request and go straight to the delete result.
                                AccountInfo account = AppState.accountList
                                        .get(AppState.selectedIndex);
                                String n = account.accountKey;
                                if (n != null && !n.equals(""))
                                    PacketSender.deleteAccount(account.accountKey);
                                else
                                    showDeleteResult();
                            }
                        });
                alertDialog.setCancelButton(getString(R.string.no),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                removeDialog(5);
                            }
                        });
                return alertDialog;

            case 6:
                if (alertDialog == null)
                    alertDialog = new AlertPopup(this);
                alertDialog.setTitleText(getString(R.string.popup_title_alert));
                alertDialog.setMessageText(getString(R.string.buy_plz));
                alertDialog.setOkButton(getString(R.string.buy),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                removeDialog(6);
                            }
                        });
                alertDialog.setCancelButton(getString(R.string.cancel),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                removeDialog(6);
                            }
                        });
                alertDialog.setCloseListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removeDialog(6);
                    }
                });
                return alertDialog;

            case 10013:
                if (loadingDialog == null)
                    loadingDialog = new PartnerModifyDialog(this);
                // downloadUrl carries the partner title set by onItemLongClick just before
                // showDialog(10013).
                loadingDialog.setTitleText(downloadUrl);
                // All four actions share one listener, which has to tell them apart by the clicked
                // view.
                loadingDialog.setAccountDelClickListener(dialogClickListener);
                loadingDialog.setAccountSiteClickListener(dialogClickListener);
                loadingDialog.setText3ClickListener(dialogClickListener);
                loadingDialog.setModifyClickListener(dialogClickListener);
                loadingDialog.setCloseClickListener("",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Clear the long-click flag so the next tap on a list row is
                                // handled as an item click.
                                AppState.isLongClicked = false;
                                removeDialog(10013);
                            }
                        });
                return loadingDialog;

            case 21014:
                if (imageDialog == null)
                    imageDialog = new TutorialPopupDialog(this);
                int resId = getResources().getIdentifier("new_tutorial_04_popup",
                        "drawable", getPackageName());
                imageDialog.setImage(resId);
                imageDialog.setButton(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removeDialog(21014);
                        SharedPreferences.Editor editor = getApplicationContext()
                                .getSharedPreferences("tutorial_viewing", 0)
                                .edit();
                        editor.putBoolean("tutorial_viewing", false);
                        // commit writes synchronously, so the tutorial flag is already false when
                        // the steps below run.
                        editor.commit();
                        enableControls();
                        starButton.performClick();
                        // 0 is View.VISIBLE.
                        bannerPanel.setVisibility(0);
                        // Centre the banner under the first third of the screen, shifted left by 12dp
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bannerPanel.getLayoutParams();
                        // Example: screenWidth 1080, banner width 200, density 3 gives 360 - 100 -
                        // 36 = 224 px.
                        layoutParams.leftMargin = AppState.screenWidth / 3
                                - layoutParams.width / 2
                                - (int) TypedValue
                                .applyDimension(
                                        TypedValue.COMPLEX_UNIT_DIP, 12.0F,
                                        getResources().getDisplayMetrics());
                        bannerPanel.setLayoutParams(layoutParams);
                    }
                });
                return imageDialog;

            case 21020:
                if (imageDialog == null)
                    imageDialog = new TutorialPopupDialog(this);
                int resId2 = getResources().getIdentifier(
                        "new_tutorial_mobile06", "drawable", getPackageName());
                imageDialog.setImage(resId2);
                // With the close button hidden, OK is the only way out, and it always goes on to
                // ViewTutorial.
                imageDialog.setCloseVisible(false);
                imageDialog.setButton(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removeDialog(21020);
                        enableControls();
                        startActivity(new Intent(AppState.currentContext, ViewTutorial.class));
                    }
                });
                return imageDialog;

            case 21021:
                if (waitDialog == null)
                    waitDialog = new PcDialog(this);
                waitDialog.setTitle(title);
                waitDialog.setOkButton(positiveText, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removeDialog(21021);
                        startActivity(new Intent(AppState.currentContext,
                                ViewTutorialPc.class));
                    }
                });
                waitDialog.setCancelButton(negativeText, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removeDialog(21021);
                    }
                });
                waitDialog.setCloseListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removeDialog(21021);
                    }
                });
                // Close is hidden here too, leaving only the two buttons.
                waitDialog.setCloseVisible(false);
                return waitDialog;

            case 990000:
                // The shared progress dialog from DialogManager is returned as is, not built here.
                return DialogManager.progressDialog;

            default:
                return dialog;
        }
    }

    @Override
    public void onDestroy() {
        setWebViewWindowManager(null);

        if (secureKeypad != null) {
            // d(8) is called only when c() returns 0, while u() runs for any non-null keypad.
            if (secureKeypad.c() == 0) {
                secureKeypad.d(8);
            }
            secureKeypad.u();
        }

        DialogManager.dismissMessageDialog();
        isEditing = false;
        accountEmail = "";
        accountEmail = null;
        accountPhone = "";
        accountPhone = null;

        if (displayedAccounts != null) {
            displayedAccounts.clear();
            displayedAccounts = null;
        }

        selectedAccount = null;
        // Drop the static references so AppState does not keep this destroyed activity or its
        // WebView.
        AppState.webViewRef = null;
        AppState.webActivityRef = null;
        EmailValidator.isActive = false;
        // The WebView is torn down before super.onDestroy.
        destroyWebView();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The first row opens the partner keyword search
        if (position == 0) {
            Intent intent = new Intent(AppState.appContext, PartnerKeywordSerach.class);
            intent.putExtra("LoginWebView", true);
            // The char literal widens to the int request code 10000.
            this.startActivityForResult(intent, '\u2710');
        } else {
            // Subtract 1 for the search row at position 0, so list row 1 maps to adapter index 0.
            AppState.selectedIndex = this.itemAdapter.getPartnerIndex(position - 1);
            // onItemLongClick returns false, so the same press can also arrive here as a click.
            // While isLongClicked is set, that click does nothing, and the flag is cleared below
            // either way.
            if (!AppState.isLongClicked && AppState.domainList.size() > AppState.selectedIndex) {
                ArrayList partnerIndexes = (ArrayList) AppState.domainIndexMap.get(AppState.domainList.get(AppState.selectedIndex));
                if (partnerIndexes != null) {
                    this.hideSearchPanels();
                    // Reset per-site state before a different partner's page is loaded.
                    this.cookieText = "";
                    this.cachedUrl = "";

                    for (int index = 0; index < partnerIndexes.size(); ++index) {
                        AccountInfo account;
                        // Only accounts with a non-empty accountKey get their use count raised,
                        // and each such account in the group gets +1, e.g. 4 becomes 5.
                        if ((account = AppState.accountList.get((Integer) partnerIndexes.get(index))) != null && account.accountKey != null && !account.accountKey.equals("")) {
                            int useCount = account.useCount + 1;
                            AppState.loginInfoDb.updateUseCount(account.id, useCount);
                        }
                    }

                    // The group must hold at least one index: the first account's URL is the one
                    // loaded, even when the group has several accounts.
                    this.loadUrlOrSearch((AppState.accountList.get((Integer) partnerIndexes.get(0))).url);
                    this.closeListPanel();
                }
            }

            AppState.isLongClicked = false;
        }

    }


    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                   long id) {
        downloadUrl = "";
        if (position == 0)
            return false;

        if (currentIcon != null)
            currentIcon
                    .setBackgroundResource(R.drawable.thumbnail_transparent_new);

        position--;
        AppState.isLongClicked = true;
        AppState.selectedIndex = itemAdapter.getPartnerIndex(position);
        if (AppState.domainList.size() > AppState.selectedIndex) {
            ArrayList arrayList = AppState.domainIndexMap.get(AppState.domainList
                    .get(AppState.selectedIndex));
            if (arrayList != null) {
                downloadUrl = AppState.accountList.get((Integer) arrayList.get(0)).title;
                showDialog(10013);
            }
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a back key-down is handled here. Key-ups and other keys go to the base class.
        if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != 0)
            return super.onKeyDown(keyCode, event);

        // The first tutorial flag is checked first. When both flags are set, back leads to
        // PartnerList, not the tutorial list.
        if (getApplicationContext().getSharedPreferences("tutorial_1_20160406", 0)
                .getBoolean("tutorial_1_20160406", false)) {
            dismissUrlPanel();
            startActivity(new Intent(AppState.currentContext, PartnerList.class));
            finishActivities(-1);
            return false;
        } else if (getApplicationContext().getSharedPreferences("tutorial_mb_use_20160419", 0)
                .getBoolean("tutorial_mb_use_20160419", false)) {
            dismissUrlPanel();
            Intent intent = new Intent(AppState.currentContext, PartnerListInTutorial.class);
            intent.putExtra("oneRemain", true);
            startActivity(intent);
            finishActivities(-1);
            return false;
        } else {
            AppState.isLongClicked = false;
            urlEdit.clearFocus();

            DialogManager.dismissMessageDialog();
            EmailValidator.isActive = false;

            // Each back press undoes one layer, in this order: fullscreen custom view, list panel,
            // keypad, animating panel, web history. Only when none applies does the base class
            // handle it.
            if (hasCustomView()) {
                hideCustomView();
                return false;
            } else if (backLayout.getVisibility() == View.VISIBLE
                    && !choiceAnimating) {
                closeListPanel();
                return false;
            } else if (secureKeypad != null && secureKeypad.c() == 0) {
                LinearLayout keypadParent = (LinearLayout) this
                        .findViewById(R.id.nf_char_keypad_parent);
                // A visible character keypad brings back the option bar and hint. Otherwise the
                // input panel closes, unless the email panel is showing.
                if (keypadParent.getVisibility() == View.VISIBLE) {
                    showOptionBar();
                    showHintArrow();
                } else if (!isEmailPanelVisible) {
                    closeInputPanel();
                }
                return false;
            } else if (isPanelAnimating) {
                isPanelAnimating = false;
                closeInputPanel();
                return false;
            } else if (webView.canGoBack()) {
                webView.goBack();
                return false;
            } else
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_home || id == R.id.rl_home) {
            if (pinDialog == null)
                pinDialog = new HomeChangeDialog(this);
            String homeUrl = getApplicationContext()
                    .getSharedPreferences("StateHomeUrl", 0)
                    .getString("StateHomeUrl", "");
            pinDialog.setPhoneNumber(homeUrl);
            pinDialog.setConfirmClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // An empty entry shows an alert and leaves the dialog open. Nothing is saved.
                    if (pinDialog.getPhoneNumber().equals("")) {
                        showAlert(10018, "",
                                getString(R.string.urlInputPlz), "");
                    } else {
                        SharedPreferences prefs = getApplicationContext()
                                .getSharedPreferences("StateHomeUrl", 0);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("StateHomeUrl", pinDialog.getPhoneNumber());
                        editor.commit();
                        pinDialog.dismiss();
                    }
                }
            });
            pinDialog.setCloseClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Fills the field with currentUrl4 and leaves the dialog open.
                    pinDialog.setPhoneNumber(currentUrl4);
                }
            });
            pinDialog.setXClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    pinDialog.dismiss();
                }
            });
            pinDialog.show();
        }
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replace the stored intent so later getIntent calls see this link, not the one that
        // started the activity.
        setIntent(intent);

        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            String param1 = "";

            // getQueryParameter throws on opaque URIs. The exception is swallowed, param1 stays
            // empty, and the whole URI is stored instead.
            try {
                param1 = uri.getQueryParameter("param1");
            } catch (Exception e) {
            }

            // Either way "AppLink" ends up holding one string: the param1 value when present,
            // otherwise the full URI.
            if (param1 == null || param1.equals("")) {
                SharedPreferences prefs = getApplicationContext().getSharedPreferences("AppLink", 0);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("AppLink", uri.toString());
                editor.commit();
            } else {
                SharedPreferences prefs = getApplicationContext().getSharedPreferences("AppLink", 0);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("AppLink", param1);
                editor.commit();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        showOptionBar();
        stopHintArrows();
        isEditing = false;
        DialogManager.dismissMessageDialog();

        try {
            // unregisterReceiver throws when the receiver is not registered, so a pause without a
            // matching registration is ignored.
            unregisterReceiver(downloadReceiver);
        } catch (Exception e) {
        }

        try {
            // Either branch can throw before the views exist; failures here are ignored so the
            // WebView is still paused below.
            if (backLayout.getVisibility() == View.VISIBLE)
                cancelDelayedTask();
            else
                starButton.setPressed(false);
        } catch (Exception e) {
        }

        if (webView != null) {
            // Save the URL before stopLoading and clearCache change the WebView's state.
            currentUrl = webView.getUrl();
            webView.clearCache(true);
            webView.stopLoading();
            // pauseTimers affects every WebView in the process, not only this one.
            webView.pauseTimers();
        }
    }
}
