/*
 * Shows a searchable keyword list and a grid of partner accounts, and sends any choice to the
 * PartnerSave screen with a title and URL. On first creation it builds the shared AppState partner
 * list, index map and name list from site records for the saved language, and later instances
 * reuse them. Typing filters keywords from the keyword database by country. Picking a keyword
 * sends a request whose reply arrives in messageHandler, while picking a grid cell fetches a URL
 * over HTTP in KeywordUrlTask. When PartnerSave returns with its "serach" flag set, this activity
 * finishes with RESULT_OK.
 */
package com.TelsaTo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.TelsaTo.database.EnKeywordDbHelper;
import com.TelsaTo.database.KeywordDbHelper;
import com.TelsaTo.list.KeywordAdapter;
import com.TelsaTo.list.PartnerAdapter;
import com.TelsaTo.model.AccountInfo;
import com.TelsaTo.model.KeywordInfo;
import com.TelsaTo.model.StringPair;
import com.TelsaTo.observer.ActivityNavigator;
import com.TelsaTo.ui.DialogManager;
import com.TelsaTo.ui.net.PacketSender;
import com.TelsaTo.utility.AlertPopup;
import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.AppUtils;
import com.TelsaTo.utility.KeyboardHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Serves as click listener for its own buttons and containers, item listener for the partner grid,
 * and touch listener; the keyword list and search field get their own anonymous listeners in
 * onCreate.
 */
public class PartnerKeywordSerach extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, View.OnTouchListener {
    EditText searchInput;
    KeywordAdapter keywordAdapter;
    ListView keywordListView;
    /**
     * resultContainer holds the keyword results, suggestionContainer and backContainer collapse
     * the search when tapped, keywordHintContainer shows while the field is empty, and
     * focusContainer takes focus away from the search field.
     */
    RelativeLayout resultContainer, backContainer, suggestionContainer, keywordHintContainer, focusContainer;
    ImageView clearButton;

    PartnerAdapter gridAdapter = null;
    GridView partnerGrid = null;
    /**
     * Last grid thumbnail under a finger, set by gridTouchListener so that a later ACTION_UP
     * anywhere can clear its highlight.
     */
    ImageView touchedImage = null;

    /**
     * Keyword picked from the list, kept so messageHandler can title the save screen when the URL
     * reply arrives later.
     */
    String selectedKeyword = "";
    /**
     * True when the starting intent carried LoginWebView; finishSearch then sets an explicit
     * RESULT_OK result before closing.
     */
    boolean openedFromLogin = false;

    /**
     * Request code 100 is what onActivityResult checks to react when the save screen closes.
     */
    public void openSaveScreen(String keyword, String url) {
        Intent intent = new Intent(AppState.appContext, PartnerSave.class);
        intent.putExtra("title", keyword);
        intent.putExtra("url", url);
        startActivityForResult(intent, 100);
    }

    public void resetSearchView() {
        searchInput.clearFocus();
        KeyboardHelper.hideKeyboardAndDismiss(AppState.currentActivity, searchInput, null);

        // Moving focus to a neutral container keeps the search field from taking focus back and
        // reopening the keyboard.
        focusContainer.requestFocus();
        suggestionContainer.setVisibility(View.GONE);
        keywordHintContainer.setVisibility(View.GONE);

        resultContainer.setVisibility(View.GONE);
    }

    /**
     * Reached when the save screen reports a finished search; the keyboard is hidden first so it
     * does not stay up after the activity closes.
     */
    public void finishSearch() {
        KeyboardHelper.hideKeyboardAndDismiss(this, searchInput, null);
        if (openedFromLogin) {
            Intent result = new Intent();
            setResult(Activity.RESULT_OK, result);
        }
        finishActivities(Activity.RESULT_OK);
    }

    /**
     * Called on every resume. Clearing the text notifies afterTextChanged, which runs a search
     * with an empty keyword and shows the hint panel.
     */
    public void showSearchPanel() {
        searchInput.requestFocus();
        searchInput.setText("");

        // The keyboard request runs on a daemon thread after a half-second wait (see
        // KeyboardShowThread), so this method returns at once and the thread does not keep the
        // process alive.
        KeyboardShowThread keyboardShowThread = new KeyboardShowThread();
        Thread thread = new Thread(keyboardShowThread);
        thread.setDaemon(true);
        thread.start();

        suggestionContainer.setVisibility(View.VISIBLE);
        keywordHintContainer.setVisibility(View.VISIBLE);
    }

    @Override
    protected void resetData() {
        super.resetData();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Activity-level dispatch sees every touch before any view does, so lifting a finger
        // anywhere restores the last touched thumbnail's transparent background.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (touchedImage != null) {
                touchedImage.setBackgroundResource(R.drawable.thumbnail_transparent_new);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 100 is the request code from openSaveScreen; the returned "serach" extra decides whether
        // this screen closes too.
        if (requestCode == 100) {
            if (data.getBooleanExtra("serach", false)) {
                finishSearch();
            }
        }
    }

    public void onClick(View v) {
        // The back button and the login manager label both close the screen with RESULT_OK. The
        // clear button empties the field, which also reruns the search through afterTextChanged.
        switch (v.getId()) {
            case R.id.btn_back_serach:
            case R.id.tv_login_manager_serach:
                finishActivities(Activity.RESULT_OK);
                break;
            case R.id.iv_xbutton:
                searchInput.setText("");
                resultContainer.setVisibility(View.GONE);
                break;
            // Tapping either container collapses the search UI (see resetSearchView).
            case R.id.rl_container3:
            case R.id.rl_container4:
                resetSearchView();
                break;
            default:
                break;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The partner data lives in AppState, so it is built only while partnerList is null; later
        // instances reuse the same lists and map.
        if (AppState.partnerList == null) {
            AppState.partnerList = new ArrayList<>();
            AppState.partnerIndexMap = new HashMap<>();
            AppState.partnerNames = new ArrayList<>();

            SharedPreferences languagePrefs = this.getApplicationContext().getSharedPreferences("Tempete_Set_Language", Context.MODE_PRIVATE);
            // The stored code defaults to "US". "KO" or "ko" becomes "KR", "EN" or "en" becomes
            // "US", and any other value is passed on unchanged.
            String localeCode = languagePrefs.getString("Tempete_Set_Language", "US");
            if (localeCode.equals("KO") || localeCode.equals("ko")) {
                localeCode = "KR";
            } else if (localeCode.equals("EN") || localeCode.equals("en")) {
                localeCode = "US";
            }
            ArrayList<StringPair> keywordNations = AppState.siteInfoDb.findSitesByNationCode(localeCode);
            // A null result for the chosen code is retried once with "US".
            if (keywordNations == null) {
                keywordNations = AppState.siteInfoDb.findSitesByNationCode("US");
            }
            for (int index = 0; index < keywordNations.size(); index++) {
                String name = ActivityNavigator.resolveName(keywordNations.get(index).second);
                // The pair's second element is resolved to a display name and also passed into the
                // account. The name selects a private preferences file whose same-named string is
                // stored too, and the other fields get fixed zero, empty or null values with type
                // "web".
                AppState.partnerList.add(new AccountInfo(0, "", 0, 0, "", null, null, null, name, name, keywordNations.get(index).second,
                        this.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE).getString(name, ""), null, null, "web", 0));
            }
            // Group account indices by category; a category already in the map is not listed again
            for (int index = 0; index < AppState.partnerList.size(); index++) {
                // Only accounts with a non-empty url are grouped. One with a null or empty url
                // skips the map but still adds its domain to partnerNames, so that name has no
                // indices unless another account of that domain has a URL. Example: domains a, b,
                // a, all with URLs, give map a:[0,2], b:[1] and names [a, b].
                String url = AppState.partnerList.get(index).url;
                String name = AppState.partnerList.get(index).domain;
                if (url != null && !url.equals("")) {
                    if (AppState.partnerIndexMap.isEmpty() || AppState.partnerIndexMap.get(name) == null || AppState.partnerIndexMap.get(name).size() == 0) {
                        ArrayList<Integer> indices = new ArrayList<>();
                        indices.add(index);
                        AppState.partnerIndexMap.put(name, indices);
                    } else {
                        ArrayList<Integer> indices = AppState.partnerIndexMap.get(name);
                        indices.add(index);
                        AppState.partnerIndexMap.put(name, indices);
                        continue;
                    }
                }
                AppState.partnerNames.add(name);
            }
        }

        setContentView(R.layout.activity_partner_keyword_serach);
        AppUtils.setStatusBarColor(this, AppState.statusBarColor);
        openedFromLogin = getIntent().getBooleanExtra("LoginWebView", false);

        // Every branch builds the adapter over the same partnerNames, partnerList and
        // partnerIndexMap, so a grid position indexes partnerNames, which onItemClick relies on.
        if (AppState.partnerGridEnabled && !AppState.partnerGridBlocked) {
            int count = AppState.partnerGridLevel;
            gridAdapter = count > 1 ? new PartnerAdapter(this, R.layout.gridview_partner_info, AppState.partnerNames, AppState.partnerList, AppState.partnerIndexMap,
                    gridTouchListener, Boolean.valueOf(false), Boolean.valueOf(true)) : new PartnerAdapter(this, R.layout.gridview_partner_info, AppState.partnerNames,
                    AppState.partnerList, AppState.partnerIndexMap, gridTouchListener, Boolean.valueOf(false), Boolean.valueOf(true));
        } else {
            gridAdapter = new PartnerAdapter(this, R.layout.gridview_partner_info, AppState.partnerNames, AppState.partnerList, AppState.partnerIndexMap,
                    gridTouchListener, Boolean.valueOf(false), Boolean.valueOf(true));
        }
        partnerGrid = findViewById(R.id.lv_partner_info_grid);
        partnerGrid.setAdapter(gridAdapter);
        partnerGrid.setOnItemClickListener(this);
        RelativeLayout rl_container = findViewById(R.id.rl_container);
        partnerGrid.setVisibility(View.VISIBLE);
        // gridAdapter is already set at this point, so refreshGrid only re-binds it.
        refreshGrid();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The keyword databases and the keyword list are shared through AppState and created only
        // when absent.
        if (AppState.keywordDb == null) {
            AppState.keywordDb = new KeywordDbHelper(this);
        }

        if (AppState.keywords == null) {
            AppState.keywords = new ArrayList<>();
            // The full list from the database serves as AppState.keywords until the first search
            // replaces it.
            AppState.keywords = AppState.keywordDb.getAllKeywords();
        }
        if (AppState.enKeywordDb == null) {
            AppState.enKeywordDb = new EnKeywordDbHelper(this);
        }
        suggestionContainer = findViewById(R.id.rl_container4);
        suggestionContainer.setOnClickListener(this);
        backContainer = findViewById(R.id.rl_container3);
        backContainer.setOnClickListener(this);
        resultContainer = findViewById(R.id.rl_container2);
        resultContainer.setVisibility(View.GONE);
        focusContainer = findViewById(R.id.rl_container_1);
        keywordHintContainer = findViewById(R.id.rl_keyword_hint);
        clearButton = findViewById(R.id.iv_xbutton);
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(this);

        View  backButton = findViewById(R.id.btn_back_serach);
        backButton.setOnClickListener(this);

        View loginManagerButton = findViewById(R.id.tv_login_manager_serach);
        loginManagerButton.setOnClickListener(this);

        // Its rows are refilled by filterItems on each text change.
        keywordAdapter = new KeywordAdapter(this, R.layout.listview_partner_keyword);
        keywordListView = findViewById(R.id.lv_keyword_list);
        keywordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is a leading entry that saves the typed text with an empty URL. Keyword
                // rows start at 1, so position 5 reads item 4.
                if (position == 0) {
                    openSaveScreen(searchInput.getText().toString(), "");
                } else {
                    ArrayList<KeywordInfo> items;
                    // The message dialog stays up until messageHandler receives reply 163.
                    // selectedKeyword must be set before the request is sent so that reply can use
                    // it.
                    DialogManager.showMessage(AppState.appContext, getString(R.string.getInfoPw), false);
                    items = keywordAdapter.getItems();
                    selectedKeyword = items.get(position - 1).keyword;
                    PacketSender.requestKeywordUrl(items.get(position - 1).keyword, 0, items.get(position - 1).nationCode);
                }
            }
        });
        keywordListView.setAdapter(keywordAdapter);
        keywordListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any change of scroll state, including the start of a scroll, hides the keyboard
                // so it does not cover the list.
                KeyboardHelper.hideKeyboardAndDismiss(AppState.currentActivity, searchInput, null);
            }

            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

            }
        });

        searchInput = findViewById(R.id.et_serach_keyword);
        searchInput.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Only panel visibility changes on release. The false return below lets the
                // EditText still take the touch for focus and cursor. Unlike afterTextChanged, the
                // empty-text branch also shows the suggestion container.
                if (MotionEvent.ACTION_UP == event.getAction()) {
                    if (searchInput.getText().length() == 0) {
                        resultContainer.setVisibility(View.GONE);
                        clearButton.setVisibility(View.GONE);
                        suggestionContainer.setVisibility(View.VISIBLE);
                        keywordHintContainer.setVisibility(View.VISIBLE);
                    } else {
                        resultContainer.setVisibility(View.VISIBLE);
                        clearButton.setVisibility(View.VISIBLE);
                        keywordHintContainer.setVisibility(View.GONE);
                    }
                }
                return false;
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // The text is lowercased in the device's default locale, e.g. "Bank" becomes
                // "bank". toInitialConsonants derives a second form from it, and both forms go to
                // searchKeywords together with locationKey from onResume.
                String keyword = searchInput.getText().toString().toLowerCase(Locale.getDefault());
                String initial = AppUtils.toInitialConsonants(keyword);
                // The result is also stored in AppState.keywords, which replaces the full
                // list loaded in onCreate.
                ArrayList<KeywordInfo> search = AppState.keywords = AppState.keywordDb.searchKeywords(initial, keyword, locationKey);
                keywordAdapter.filterItems(keyword, search);

                // Empty text hides the results and the clear button and shows the hint; any text
                // does the opposite.
                if (keyword.length() == 0) {
                    resultContainer.setVisibility(View.GONE);
                    clearButton.setVisibility(View.GONE);
                    keywordHintContainer.setVisibility(View.VISIBLE);
                } else {
                    resultContainer.setVisibility(View.VISIBLE);
                    clearButton.setVisibility(View.VISIBLE);
                    keywordHintContainer.setVisibility(View.GONE);
                }
            }
        });
    }

    protected Dialog onCreateDialog(int id) {
        // The base class gets the first chance; only ids it does not build are handled here, and
        // an unknown id returns the null it gave.
        Dialog dialog = super.onCreateDialog(id);
        if (dialog != null) {
            return dialog;
        }
        // Dialog 2 asks a yes/no question with a checkbox and reuses a single AlertPopup instance
        // across shows.
        if (id == 2) {
            if (alertDialog == null) {
                alertDialog = new AlertPopup(this);
            }
            alertDialog.setTitle(getString(com.TelsaTo.R.string.popup_title_alert));
            alertDialog.showCheckBox(true);
            alertDialog.setMessage(getString(R.string.mobile_tutorial_cancel));
            alertDialog.setPositiveButton(getString(com.TelsaTo.R.string.yes), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String recentUrl;

                    removeDialog(2);
                    // A checked box stores tutorial_viewing as false in its own preferences file.
                    if (alertDialog.isChecked()) {
                        SharedPreferences prefs = getApplicationContext().getSharedPreferences("tutorial_viewing", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("tutorial_viewing", false);
                        editor.commit();
                    }

                    // Opens the last saved LoginWebViewUrl in the "ViewMain" target, or the home
                    // URL when none is saved. It records whichever URL was opened under
                    // go_web_url, then closes this screen.
                    recentUrl = getApplicationContext().getSharedPreferences("LoginWebViewUrl", Context.MODE_PRIVATE).getString("LoginWebViewUrl", null);
                    if (recentUrl != null) {
                        ActivityNavigator.openUrl(AppState.appContext, recentUrl, "ViewMain");
                        SharedPreferences.Editor recentEditor = getApplicationContext().getSharedPreferences("go_web_url", Context.MODE_PRIVATE).edit();
                        recentEditor.putString("go_web_url", recentUrl);
                        recentEditor.commit();
                    } else {
                        ActivityNavigator.openUrl(AppState.appContext, AppUtils.getHomeUrl(AppState.appContext), "ViewMain");
                        SharedPreferences.Editor recentEditor = getApplicationContext().getSharedPreferences("go_web_url", Context.MODE_PRIVATE).edit();
                        recentEditor.putString("go_web_url", AppUtils.getHomeUrl(AppState.appContext));
                        recentEditor.commit();
                    }
                    finishActivities(Activity.RESULT_OK);
                }
            });
            alertDialog.setNegativeButton(getString(com.TelsaTo.R.string.no), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    removeDialog(2);
                }
            });

            return alertDialog;
        } else if (id == 990000) {
            // Id 990000 hands back the shared progress dialog held by DialogManager.
            return DialogManager.progressDialog;
        }

        return dialog;
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The index is stored before the task is created, because KeywordUrlTask copies
        // selectedPartnerIndex at construction.
        AppState.selectedPartnerIndex = position;
        ArrayList<Integer> indices = AppState.partnerIndexMap.get(AppState.partnerNames.get(AppState.selectedPartnerIndex));
        // A name listed only for accounts with empty URLs has no entry in the map, so tapping it
        // does nothing.
        if (indices == null) {
            return;
        }
        // The first account in the group supplies the keyword sent to the server.
        new KeywordUrlTask().execute(AppState.partnerList.get(indices.get(0)).title);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only Back is consumed; other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Finishes only on ACTION_DOWN; returning true keeps the default Back handling from
            // also running.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                finishActivities(Activity.RESULT_OK);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onPause() {
        super.onPause();
    }

    public void onResume() {
        super.onResume();

        CertTranHandler cert_handler = new CertTranHandler(messageHandler);
        // locationKey is refreshed before showSearchPanel, whose text reset runs a search that
        // uses it.
        locationKey = AppUtils.getCountryUpper(AppState.appContext);
        AppState.pendingPopup = false;
        AppState.pendingWebReturn = false;
        AppState.pendingReload = false;
        showSearchPanel();
    }

    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (touchedImage != null) {
                touchedImage.setBackgroundResource(R.drawable.thumbnail_transparent_new);
            }
        }
        return false;
    }

    /**
     * Makes the grid visible and binds gridAdapter, creating it only if null, with the same
     * arguments as onCreate; an existing adapter is reused unchanged.
     */
    public void refreshGrid() {
        partnerGrid.setVisibility(View.VISIBLE);
        if (AppState.partnerGridEnabled && !AppState.partnerGridBlocked) {
            if (AppState.partnerGridLevel > 1) {
                if (gridAdapter == null) {
                    gridAdapter = new PartnerAdapter(this, R.layout.gridview_partner_info, AppState.partnerNames, AppState.partnerList,
                            AppState.partnerIndexMap, gridTouchListener, Boolean.valueOf(false), Boolean.valueOf(true));
                }
            } else if (gridAdapter == null) {
                gridAdapter = new PartnerAdapter(this, R.layout.gridview_partner_info, AppState.partnerNames, AppState.partnerList,
                        AppState.partnerIndexMap, gridTouchListener, Boolean.valueOf(false), Boolean.valueOf(true));
            }
        } else if (gridAdapter == null) {
            gridAdapter = new PartnerAdapter(this, R.layout.gridview_partner_info, AppState.partnerNames, AppState.partnerList, AppState.partnerIndexMap, gridTouchListener,
                    Boolean.valueOf(false), Boolean.valueOf(true));
        }
        partnerGrid.setAdapter(gridAdapter);
    }

    private View.OnTouchListener gridTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            // The adapter is expected to attach this listener to ImageViews whose tag is an
            // Integer, or these casts throw.
            touchedImage = (ImageView) v;
            int index = ((Integer) touchedImage.getTag()).intValue();
            if (touchedImage != null) {
                // Down shows the selected frame and up removes the background; returning false
                // lets the grid still deliver the item click to onItemClick.
                if (action == MotionEvent.ACTION_DOWN) {
                    touchedImage.setBackgroundResource(R.drawable.thumbnail_sel_new);
                } else if (action == MotionEvent.ACTION_UP) {
                    touchedImage.setBackgroundResource(0);
                }
            }
            return false;
        }
    };
    public Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // CertTranHandler gets the first pick of each message; only messages it does not
            // handle reach the switch.
            if (CertTranHandler.handleMessage(msg)) {
            } else {
                switch (msg.what) {
                    // 163 is the keyword URL reply: arg1 9300 carries the URL in obj and 9301
                    // means there is none. Both close the wait dialog and open the save screen
                    // titled with selectedKeyword.
                    case 163:
                        DialogManager.dismissMessageDialog();
                        switch (msg.arg1) {
                            case 9300:
                                String url = msg.obj.toString();
                                openSaveScreen(selectedKeyword, url);
                                break;
                            case 9301:
                                openSaveScreen(selectedKeyword, "");
                                break;
                        }
                        break;
                }
            }
        }
    };

    private class KeywordUrlTask extends AsyncTask<String, Void, Void> {
        String keyword;
        /**
         * Captured at construction, so a later grid tap that changes selectedPartnerIndex does not
         * affect a running task.
         */
        int partnerIndex = AppState.selectedPartnerIndex;

        protected Void doInBackground(String... url) {

            String address;
            try {
                String[] urlString = url;
                if (urlString != null) {
                    // With several arguments the last one wins; onItemClick passes exactly one.
                    for (String singleUrl : urlString) {
                        keyword = singleUrl;
                    }
                }

                DefaultHttpClient client = new DefaultHttpClient();
                try {
                    // \p{Z} removes every Unicode separator, so "my bank" becomes "mybank". Any
                    // spaces still replaced below come from partnerUrlFormat or the country code.
                    String removeSpaceKeyword = keyword.replaceAll("\\p{Z}", "");
                    String nation = AppUtils.getCountryUpper(AppState.appContext);
                    address = String.format(AppState.partnerUrlFormat, removeSpaceKeyword, nation);
                    address = address.replaceAll(" ", "%20");
                    HttpGet httpGet = new HttpGet(address);
                    HttpResponse response = client.execute(httpGet);
                    HttpEntity entity = response.getEntity();
                    // A status of 400 or above, a missing body, or an exception all fall back to
                    // openResolvedUrl(null), which uses the account's saved URL.
                    if (entity != null && response.getStatusLine().getStatusCode() < 400) {
                        String responseData = EntityUtils.toString(entity);
                        // Strips every backslash and double quote, so a JSON string body "a\/b"
                        // becomes a/b; a body that strips down to nothing counts as no URL.
                        responseData = responseData.replaceAll("\\\\", "");
                        responseData = responseData.replaceAll("\"", "");

                        if (responseData.equals("")) {
                            openResolvedUrl(null);
                        } else {
                            openResolvedUrl(responseData);
                        }
                    } else {
                        openResolvedUrl(null);
                    }
                } catch (Exception e) {
                    openResolvedUrl(null);
                } finally {
                    // Runs after both success and failure, so the client's connections are
                    // released either way.
                    client.getConnectionManager().shutdown();
                }
            } catch (Exception ex) {
                // Catches failures outside the inner request block and again falls back to the
                // saved URL.
                ex.printStackTrace();
                openResolvedUrl(null);
            }
            return null;
        }

        /**
         * Uses the category chosen when the task started. A null url opens the account's saved
         * URL, and any other value replaces it.
         */
        public void openResolvedUrl(String url) {
            // Both branches take the title from the first account index of the captured category.
            if (url == null) {
                ArrayList<Integer> indices = AppState.partnerIndexMap.get(AppState.partnerNames.get(partnerIndex));
                openSaveScreen(AppState.partnerList.get(indices.get(0)).title, AppState.partnerList.get(indices.get(0)).url);
            } else {
                ArrayList<Integer> indices = AppState.partnerIndexMap.get(AppState.partnerNames.get(partnerIndex));
                openSaveScreen(AppState.partnerList.get(indices.get(0)).title, url);
            }
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onPostExecute(Void result) {
        }
    }

    class KeyboardShowThread extends Thread {
        KeyboardShowThread() {
        }

        /**
         * Waits half a second before asking the input method manager to show the keyboard for
         * searchInput; an interrupt only cuts the wait short.
         */
        public void run() {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(searchInput, 0);
        }
    }
}
