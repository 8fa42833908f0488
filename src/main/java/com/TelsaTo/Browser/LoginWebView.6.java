package com.TelsaTo.Browser;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import com.TelsaTo.BaseActivity;
import com.TelsaTo.R;
import com.TelsaTo.ViewMakePass;
import com.TelsaTo.ViewPinCheckLoadData;
import com.TelsaTo.ui.DialogManager;
import com.TelsaTo.ui.net.PacketSender;
import com.TelsaTo.database.BookmarkDbHelper;
import com.TelsaTo.list.PartnerListAdapter;
import com.TelsaTo.model.AccountInfo;
import com.TelsaTo.model.BookmarkInfo;
import com.TelsaTo.observer.ActivityNavigator;
import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.AppUtils;
import com.TelsaTo.ui.ByteUtils;
import com.TelsaTo.utility.KeyboardHelper;
import java.util.ArrayList;

/**
 * Browser screen: hosts the WebView and handles the toolbar, bookmark, multi-tab and saved-account
 * fill actions.
 */
public class LoginWebView extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, View.OnTouchListener, AdapterView.OnItemLongClickListener, View.OnLongClickListener {
    EditText inputField;
    DrawerLayout drawerLayout;
    RelativeLayout drawerPanel;
    int contentTopOffsetPx;
    RelativeLayout backLayout;
    int lastKeyboardHeight;
    EditText urlEdit;
    CustomEditText idField;
    EditText pwField;
    WebView webView;
    Button starButton;
    ImageView starIcon;
    Button actionButton;
    String cachedUrl = "";
    String lastSource = "";
    String inputBuffer = "";
    String extraText = "";
    int passwordScore = 0;
    int captureCycleLimit = 22;
    /**
     * Request codes that tell the bookmark list result apart from the bookmark save result.
     */
    int bookmarkListRequest = 10003;
    int bookmarkSaveRequest = 10004;
    int keyboardHeight = 0;
    int baseKeyboardHeight = 0;
    int currentState = -1;
    String currentUrl4 = "";
    String savedUrl = "";
    String savedSiteKey = "";
    String encryptedPw = "";
    String noteInputText = "";
    String accountEmail = "";
    String accountPhone = "";
    String currentUrl = "";
    String currentUrl2 = "";
    String descriptionInputText = "";
    String siteKey = "";
    String pageTitle = "";
    boolean isBackupPending = false;
    Runnable hideRunnable = null;
    com.melvivio.nfilter.a_2 secureKeypad = null;
    ArrayList<byte[]> encryptedIdList = null;
    ArrayList<byte[]> encryptedKeyList = null;
    ArrayList<AccountInfo> accountList = null;
    ArrayList<AccountInfo> accountList2 = null;
    AccountInfo selectedAccount = null;
    PartnerListAdapter accountAdapter = null;
    public Handler mHandler;

    @Override
    public void onClick(View view) {
        // Runs for every click, including ids that no case handles.
        showRefreshButton();
        Intent intent;
        int requestCode;
        String urlStr;
        int i = 0;
        switch (view.getId()) {
            case R.id.btn_bookmark:
                // If the gate is not acquired the click is dropped without any other effect.
                if (!AppUtils.tryAcquireSlow()) {
                    return;
                }
                dismissUrlPanel();
                intent = new Intent(AppState.currentActivity, BookMarkList.class);
                intent.putExtra("url", this.currentUrl4);
                intent.putExtra("title", this.pageTitle);
                // The current page is captured to one fixed file that every bookmark action
                // overwrites.
                AppUtils.saveBitmapJpeg(AppState.appContext, captureScreenshot(this.webView), "/bookmark", "/templete.jpg");
                requestCode = this.bookmarkListRequest;
                break;
            case R.id.btn_existMake: {
                if (!AppUtils.tryAcquireSlow()) {
                    return;
                }
                // Visibility 0 is View.VISIBLE: an open keypad is swapped for the option bar
                // before the choice layer closes.
                if (((LinearLayout) findViewById(R.id.nf_char_keypad_parent)).getVisibility() == 0) {
                    showOptionBar();
                }
                closeChoiceLayer();
                hideSoftKeyboard();
                this.inputBuffer = "";
                if (this.accountList == null) {
                    this.accountList = new ArrayList<>();
                }
                this.accountList.clear();
                // accountList2 keeps every stored account and accountList is reused as the
                // filtered view handed to the adapter.
                ArrayList<AccountInfo> accounts = AppState.accountDb.getAccounts();
                this.accountList2 = accounts;
                if (accounts != null && accounts.size() != 0) {
                    // Only accounts that hold stored credentials are offered.
                    for (; i < this.accountList2.size(); i++) {
                        if (this.accountList2.get(i).credentials != null) {
                            this.accountList.add(this.accountList2.get(i));
                        }
                    }
                    this.accountAdapter.setItems(this.accountList);
                    // Message 3 goes out only after the adapter holds the filtered items.
                    Message message = this.mHandler.obtainMessage();
                    message.what = 3;
                    this.mHandler.sendMessage(message);
                } else {
                    showConfirmDialog(10000, getString(R.string.popup_title_alert), getString(R.string.no_regist_account), getString(R.string.ok), "");
                }
                // The progress indicator is hidden on both paths, whether or not accounts were
                // found.
                DialogManager.dismissPopup();
                return;
            }
            case R.id.btn_fill_id: {
                if (!AppUtils.tryAcquireSlow()) {
                    return;
                }
                hideSecureKeypad();
                int messageId;
                // Checks run in order: empty ID, then ID shorter than AppState.minIdLength, then
                // empty password; the first failing check picks the alert text.
                if (this.idField.getText().toString().equals("")) {
                    messageId = R.string.IDInputPlz;
                } else if (this.idField.getText().toString().length() < AppState.minIdLength) {
                    messageId = R.string.id_limit_message;
                } else {
                    if (!this.pwField.getText().toString().equals("")) {
                        prepareSave();
                        this.inputBuffer = "";
                        this.savedUrl = this.currentUrl2;
                        this.savedSiteKey = this.siteKey;
                        // The lookup key is the hex digest of the ID's bytes in the platform
                        // default charset, so stored keys must be hashed with the same encoding to
                        // match.
                        byte[] idHash = DialogManager.lock.idToSha256(this.idField.getText().toString().getBytes());
                        AppState.matchedAccount = AppState.accountDb.findAccount(ByteUtils.toHex(idHash), this.siteKey);
                        try {
                            DialogManager.showPopup(this, getString(R.string.setInfoPw), false);
                            AppState.pendingSiteKey = null;
                            AppState.pendingUrl = this.currentUrl2;
                            AppState.pendingSiteKey = this.siteKey;
                            this.passwordScore = 0;
                            int level;
                            // A non-empty encryptedPw takes precedence over the visible password
                            // field; both branches split the password and score it the same way.
                            if (this.encryptedPw != null && !this.encryptedPw.equals("")) {
                                String password = new String(com.melvivio.nfilter.util.b_2.i().r(this.encryptedPw));
                                this.encryptedKeyList = AppUtils.splitPassword(password);
                                level = DialogManager.lock.checkPassWord(password.getBytes());
                            } else {
                                this.encryptedKeyList = AppUtils.splitPassword(this.pwField.getText().toString());
                                level = DialogManager.lock.checkPassWord(this.pwField.getText().toString().getBytes());
                            }
                            this.passwordScore = level;
                            this.encryptedIdList = AppUtils.splitId(this.idField.getText().toString());
                            DialogManager.showPopup(AppState.appContext, getString(R.string.setInfoPw), false);
                            AppState.idBytes = this.encryptedIdList.get(1);
                            AppState.pwBytes = this.encryptedKeyList.get(0);
                            DialogManager.showPopup(AppState.appContext, getString(R.string.setInfoPw), false);
                            // The ID list is read at index 1 and the password list at index 0, so
                            // splitId must return at least two entries and splitPassword at least
                            // one; the same pair is also kept in AppState.idBytes and
                            // AppState.pwBytes.
                            PacketSender.sendSaveAccount(this.encryptedKeyList.get(0), this.encryptedIdList.get(1), this.siteKey, "2");
                            return;
                        } catch (Exception e) {
                            AppState.pendingSiteKey = null;
                            DialogManager.dismissPopup();
                            showConfirmDialog(10000, getString(R.string.popup_title_alert), getString(R.string.save_fail), getString(R.string.ok), "");
                            return;
                        }
                    }
                    // Reached only when the password is empty, because the save branch above
                    // returns on success and on failure.
                    messageId = R.string.passwordInputPlz;
                }
                showAlert(10018, "", getString(messageId), "");
                return;
            }
            case R.id.btn_home:
            case R.id.rl_home:
                if (!AppUtils.tryAcquireSecondary()) {
                    return;
                }
                // An empty string is passed when no home URL has been stored.
                urlStr = getApplicationContext().getSharedPreferences("StateHomeUrl", 0).getString("StateHomeUrl", "");
                loadUrlOrSearch(urlStr);
                dismissUrlPanel();
                return;
            case R.id.btn_left:
            case R.id.rl_left:
                // At either end of the history this button does nothing.
                if (this.webView.canGoBack()) {
                    this.webView.goBack();
                    hideSearchPanels();
                    return;
                }
                return;
            case R.id.btn_menu:
                this.drawerLayout.openDrawer(this.drawerPanel);
                KeyboardHelper.hideKeyboardAndDismiss(AppState.currentActivity, this.urlEdit, null);
                dismissUrlPanel();
                return;
            case R.id.btn_newMake: {
                if (!AppUtils.tryAcquireSlow()) {
                    return;
                }
                Intent intent2 = new Intent(AppState.currentActivity, InputIdPwView_Inner.class);
                intent2.putExtra("domain", ActivityNavigator.extractDomain(this.currentUrl2));
                intent2.putExtra("url", this.currentUrl2);
                intent2.putExtra("mode", this.currentState);
                if (this.selectedAccount != null) {
                    intent2.putExtra("index", this.selectedAccount.index);
                }
                // ID and password extras are sent only when both values are non-empty; the index
                // is sent only when an account is selected.
                if (!(this.accountEmail == null || this.accountEmail.equals("") || this.accountPhone == null || this.accountPhone.equals(""))) {
                    intent2.putExtra("id", this.accountEmail);
                    intent2.putExtra("pw", this.accountPhone);
                }
                startActivityForResult(intent2, 1);
                return;
            }
            case R.id.btn_pc:
            case R.id.rl_pc:
                if (!AppUtils.tryAcquireSecondary()) {
                    return;
                }
                showConfirmDialog(21021, getString(R.string.popup_title_alert), "", getString(R.string.main_free_use), getString(R.string.close));
                dismissUrlPanel();
                return;
            case R.id.btn_refresh:
                reloadPage();
                dismissUrlPanel();
                return;
            case R.id.btn_right:
            case R.id.rl_right:
                if (this.webView.canGoForward()) {
                    this.webView.goForward();
                    hideSearchPanels();
                    return;
                }
                return;
            case R.id.btn_star:
            case R.id.rl_star:
                if (!AppUtils.tryAcquire()) {
                    return;
                }
                if (this.baseKeyboardHeight != this.keyboardHeight) {
                    // 48 is SOFT_INPUT_ADJUST_NOTHING; a keyboard height that differs from the
                    // base height means the system keyboard is open, so it is closed before the
                    // account list shows.
                    getWindow().setSoftInputMode(48);
                    hideSoftKeyboard();
                    setBottomMargin(50);
                } else if (this.secureKeypad != null && this.secureKeypad.c() == 0) {
                    if (((LinearLayout) findViewById(R.id.nf_char_keypad_parent)).getVisibility() == 0) {
                        showOptionBar();
                    } else if (this.backLayout.getVisibility() == 0) {
                        closeAccountPanel();
                    } else {
                        closeChoiceLayer();
                    }
                }
                // With no user key, or with the cipher in state 1, the PIN screen runs instead of
                // the account list.
                if (AppState.userKey == null || AppState.userKey.equals("") || DialogManager.lock.dekIsNull() == 1) {
                    if (!AppState.pinCheckShowing) {
                        // The flag is set before starting the PIN screen so repeated taps do not
                        // open it twice.
                        AppState.pinCheckShowing = true;
                        Intent intent1 = new Intent(AppState.currentActivity, ViewPinCheckLoadData.class);
                        intent1.putExtra("sp_click", true);
                        intent1.putExtra("login_web_view", true);
                        startActivity(intent1);
                        finishActivities(-1);
                        return;
                    }
                    return;
                }
                showSavedAccounts();
                return;
            case R.id.btn_x:
                // The typed text is kept in currentUrl4 before the field is cleared.
                this.currentUrl4 = this.urlEdit.getText().toString();
                this.urlEdit.setText("");
                return;
            case R.id.iv_bookmark_star:
            case R.id.iv_bookmark_star2: {
                if (!AppUtils.tryAcquireSlow()) {
                    return;
                }
                // Tag "0": the page is not bookmarked yet, so open the save screen.
                if (((String) this.starIcon.getTag()).equals("0")) {
                    intent = new Intent(AppState.currentActivity, BookMarkSave.class);
                    intent.putExtra("url", this.currentUrl4);
                    intent.putExtra("title", this.pageTitle);
                    AppUtils.saveBitmapJpeg(AppState.appContext, captureScreenshot(this.webView), "/bookmark", "/templete.jpg");
                    requestCode = this.bookmarkSaveRequest;
                    break;
                }
                Toast.makeText(AppState.appContext, getString(R.string.bookmark_delete), 1000).show();
                // Tag "0" marks the page as not bookmarked, so resetting it first lets the next
                // tap open the save screen again.
                this.starIcon.setTag("0");
                if (AppState.bookmarkDb == null) {
                    AppState.bookmarkDb = new BookmarkDbHelper(AppState.appContext);
                }
                ArrayList list = AppState.bookmarkDb.findBookmarksByUrl(this.currentUrl4);
                if (list != null && list.size() > 0) {
                    // Folder and file name are joined with no separator, so each carries its own
                    // leading slash; a bookmark stored as "/bookmark" and "/templete.jpg" resolves
                    // to filesDir + "/bookmark/templete.jpg".
                    AppUtils.deleteFile(getFilesDir().getPath().toString() + ((BookmarkInfo) list.get(0)).folder
                            + ((BookmarkInfo) list.get(0)).fileName);
                    AppState.bookmarkDb.deleteByUrl(this.currentUrl4);
                }
                this.starIcon.setBackgroundResource(R.drawable.icon_star_nor);
                return;
            }
            case R.id.rl_btn_multi_top:
            case R.id.rl_multi: {
                if (!AppUtils.tryAcquireSlow()) {
                    return;
                }
                if (this.starButton != null) {
                    this.starButton.setBackgroundResource(R.drawable.draw_btn_star_button);
                }
                this.urlEdit.clearFocus();
                this.webView.buildDrawingCache();
                int width = this.webView.getWidth();
                int height = this.webView.getHeight();
                Bitmap drawingCache = this.webView.getDrawingCache();
                Bitmap bitmap = null;
                Bitmap halfBitmap = null;
                if (drawingCache != null) {
                    // Both sides are halved, then the top half is cut out: a 1080x1920 view gives
                    // a 540x960 thumbnail and a 540x480 half image.
                    bitmap = Bitmap.createScaledBitmap(drawingCache, width / 2, height / 2, true);
                    halfBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight() / 2);
                }
                // The drawing cache is released before the null check, so it is not left built
                // when capture fails.
                this.webView.destroyDrawingCache();
                if (bitmap == null) {
                    return;
                }
                // Unix seconds name both files and are passed to MultiTab, which is how it finds
                // them; two taps within one second reuse the same names.
                String x = String.valueOf(System.currentTimeMillis() / 1000);
                AppUtils.saveBitmapJpeg(AppState.appContext, bitmap, "/multitab", "/" + x + ".jpg");
                AppUtils.saveBitmapJpeg(AppState.appContext, halfBitmap, "/multitab", "/half_" + x + ".jpg");
                destroyWebView();
                Intent intent3 = new Intent(AppState.currentActivity, MultiTab.class);
                intent3.putExtra("timestamp", x);
                intent3.putExtra("activity_name", AppState.activityName);
                intent3.putExtra("url", this.currentUrl4);
                intent3.putExtra("title", this.pageTitle);
                intent3.putExtra("go_url", this.currentUrl);
                startActivityForResult(intent3, 2);
                return;
            }
            case R.id.rl_cancel:
                cancelSelection();
                return;
            case R.id.rl_choice_dim:
            case R.id.rl_screen_dim:
                if (this.baseKeyboardHeight != this.keyboardHeight) {
                    getWindow().setSoftInputMode(48);
                    hideSoftKeyboard();
                    setBottomMargin(50);
                    return;
                }
                // Same precedence as the star button: system keyboard first, then the keypad and
                // account panel, and otherwise the choice layer closes.
                if (this.secureKeypad == null || this.secureKeypad.c() != 0) {
                    if (this.backLayout.getVisibility() == 0) {
                        closeAccountPanel();
                        return;
                    }
                } else if (((LinearLayout) findViewById(R.id.nf_char_keypad_parent)).getVisibility() == 0) {
                    showOptionBar();
                    return;
                } else if (this.backLayout.getVisibility() == 0) {
                    closeAccountPanel();
                    return;
                }
                closeChoiceLayer();
                return;
            case R.id.rl_list_serach:
                this.inputField.requestFocus();
                ((InputMethodManager) getSystemService("input_method")).toggleSoftInput(2, 1);
                return;
            case R.id.rl_tip:
                if (!AppUtils.tryAcquireSlow()) {
                    return;
                }
                dismissUrlPanel();
                if (AppState.tipType == 0 || AppState.tipType == 1) {
                    // The flag records that a backup request was sent, for use when the reply
                    // arrives.
                    this.isBackupPending = true;
                    PacketSender.sendBackupRequest();
                    return;
                } else if (AppState.tipType == 2) {
                    Intent intent4 = new Intent(AppState.appContext, ViewMakePass.class);
                    startActivity(intent4);
                    return;
                } else if (AppState.tipType == 3) {
                    this.drawerLayout.openDrawer(this.drawerPanel);
                    return;
                } else if (AppState.tipType == 4) {
                    String[] strArr = new String[1];
                    strArr[0] = AppState.supportEmail;
                    Intent intent5 = new Intent("android.intent.action.SEND");
                    intent5.setType("plaine/text");
                    intent5.putExtra("android.intent.extra.EMAIL", strArr);
                    intent5.putExtra("android.intent.extra.SUBJECT", "");
                    intent5.putExtra("android.intent.extra.TEXT", "");
                    // 268435456 is FLAG_ACTIVITY_NEW_TASK.
                    intent5.addFlags(268435456);
                    startActivity(intent5);
                    return;
                } else if (AppState.tipType == 5) {
                    showAlert(21012, "", "", "");
                    return;
                } else {
                    // Tip types other than 0 through 5 do nothing.
                    return;
                }
            case R.id.rl_tip_pc_install:
                if (!AppUtils.tryAcquireSlow()) {
                    return;
                }
                showAlert(21012, "", "", "");
                return;
            default:
                return;
        }
        // Only the bookmark-list and bookmark-save branches break out of the switch; every other
        // case returns, so intent and requestCode are set on every path that reaches this line.
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Config changes are passed on to the keypad only when one has been created.
        if (this.secureKeypad != null) {
            this.secureKeypad.a();
        }
        int i = configuration.orientation;
    }
}
