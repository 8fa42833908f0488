package com.TelsaTo.Browser;

import static com.TelsaTo.TestScreens.await;
import static com.TelsaTo.TestScreens.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.view.inputmethod.EditorInfo;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.TelsaTo.CertTranHandler;
import com.TelsaTo.R;
import com.TelsaTo.database.AppInfoDbHelper;
import com.TelsaTo.database.LoginInfoDbHelper;
import com.TelsaTo.model.AccountInfo;
import com.TelsaTo.stubserver.AccountsFlow;
import com.TelsaTo.stubserver.ServerState;
import com.TelsaTo.TestScreens;
import com.TelsaTo.TestServer;
import com.TelsaTo.stubserver.StubServer;
import com.TelsaTo.ui.DialogManager;
import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.AppUtils;
import com.TelsaTo.utility.Base64Codec;
import com.melvivio.nfilter.command.view.CommandData;
import com.melvivio.nfilter.util.NFilterUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

/** The login browser: its address bar, and the logins it fills into a page and saves from it, with the server replacement on a loopback port. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowWebIconDatabase.class, RecordingWebView.class})
public class LoginWebViewTest {

    static final String PAGE = "http://localhost:19093/login.html";

    Application app;
    StubServer server;
    ServerState.User user;

    /** Where the PIN check leaves the app: linked to the server replacement and logged in, the data key made. */
    @Before
    public void signedInUser() throws Exception {
        app = RuntimeEnvironment.getApplication();
        RecordingWebView.loaded.clear();
        server = TestServer.startLinked();
        user = server.state.addUser("82", "1012345678", "user@example.com");
        new AppInfoDbHelper(app).insert("82", "1012345678", "web", "guid-1", "user@example.com", "device-1");
        AppState.appInfoList = new AppInfoDbHelper(app).getAll();
        DialogManager.lock.makeDek32Bytes("135790".getBytes());
        AppState.sessionToken = "session-1";
        AppState.loginInfoDb = new LoginInfoDbHelper(app);
        new TestServer.Link().logIn("82", "1012345678", "user@example.com");
    }

    @After
    public void stopServer() {
        CertTranHandler.getInstance().stopCertTran();
        server.stop();
    }

    /** A login saved earlier, as the app saves it: the server keeps the second half of the ID and the first of the password. */
    void storeLogin(String domain, String id, String pw, boolean onServer) {
        ArrayList<byte[]> idParts = AppUtils.splitAndEncrypt(id);
        ArrayList<byte[]> pwParts = AppUtils.splitEncryptedHalves(pw);
        String key = String.format("%012d", ++user.lastLoginKey);
        if (onServer) user.logins.put(key, new AccountsFlow.Login(idParts.get(1), pwParts.get(0), domain));
        AppState.loginInfoDb.insertEntry("", 0, AppUtils.maskSecondHalf(id),
                Base64Codec.encode(DialogManager.lock.idToSha256(id.getBytes())), idParts.get(0), pwParts.get(1),
                domain, domain, PAGE, "", "", key, "web", 1);
    }

    /** Lets a tap through the app's double-tap guard, which remembers the last tap across tests. */
    static void tap(View view) throws Exception {
        TestScreens.clearTapGuard();
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    static LoginWebView open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginWebView.class);
        intent.putExtra("url", url);
        LoginWebView screen = Robolectric.buildActivity(LoginWebView.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /** The page finishes loading and its script answers the browser's isLogin() prompt. */
    static void pageLoadedWithLoginForm(LoginWebView screen, String url) {
        WebView web = screen.webView;
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        shadowOf(web).getWebChromeClient().onJsPrompt(web, url, "getIsLogin", "true", new JsPromptResult(r -> { }));
        ShadowLooper.idleMainLooper();
    }

    static String lastLoaded(LoginWebView screen) {
        return shadowOf(screen.webView).getLastLoadedUrl();
    }

    @Test
    public void anAddressWithoutSchemeGetsOneAndAWordIsSearched() {
        LoginWebView screen = open("localhost:19093/login.html");
        assertEquals("https://localhost:19093/login.html", lastLoaded(screen));

        screen.urlEdit.setText("weather");
        screen.urlEdit.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertTrue(lastLoaded(screen).endsWith("/search?q=weather"));
    }

    @Test
    public void theSavedLoginForThePageIsFilledIntoIt() throws Exception {
        storeLogin("localhost", "alice", "s3cret", true);
        LoginWebView screen = open(PAGE);
        pageLoadedWithLoginForm(screen, PAGE);

        // the server hands back its halves of the login (1407: 136/6800)
        await("the filled login", () -> RecordingWebView.loaded.contains("javascript:LoginData('alice','s3cret');"));
    }

    @Test
    public void aLoginTheServerRefusesIsNotFilled() throws Exception {
        storeLogin("localhost", "alice", "s3cret", false);
        LoginWebView screen = open(PAGE);
        pageLoadedWithLoginForm(screen, PAGE);

        // the server knows no such record (136/6801)
        await("the refusal", () -> ShadowDialog.getLatestDialog() != null && dialogText().contains(screen.getString(R.string.account_no_confirm)));

        for (String url : RecordingWebView.loaded) {
            assertFalse(url, url.startsWith("javascript:LoginData(") || url.startsWith("javascript:setLoginData("));
        }
    }

    @Test
    public void aLoginTypedForAPageWithoutOneIsSavedWithTheServersKey() throws Exception {
        LoginWebView screen = open(PAGE);
        pageLoadedWithLoginForm(screen, PAGE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.choiceView).getVisibility());

        ((EditText) screen.findViewById(R.id.id_fill_edittext)).setText("bob");
        ((EditText) screen.findViewById(R.id.pw_fill_edittext)).setText("pa55word");
        tap(screen.findViewById(R.id.btn_fill_id));
        // the server keeps its halves and answers the save (1401: 135/6700) with its record key
        await("the saved login", () -> AppState.loginInfoDb.loadByNormalizedDomain("localhost") != null);

        ArrayList<AccountInfo> saved = AppState.loginInfoDb.loadByNormalizedDomain("localhost");
        assertEquals(1, saved.size());
        AccountsFlow.Login kept = user.logins.get(saved.get(0).mail);
        assertEquals("bob", AppUtils.verifyConcatenated(saved.get(0).id, kept.idHalf, saved.get(0).idHash));
        assertEquals("pa55word", AppUtils.decryptConcatenated(kept.pwHalf, saved.get(0).pw));
    }

    @Test
    public void aPasswordTypedOnTheKeypadForThePageIsSavedAsItsPassword() throws Exception {
        LoginWebView screen = open(PAGE);
        pageLoadedWithLoginForm(screen, PAGE);

        ((EditText) screen.findViewById(R.id.id_fill_edittext)).setText("bob");
        CommandData typed = new CommandData();
        typed.setData("pw_fill_edittext".getBytes());
        typed.setStatus(8);
        typed.setFooter("77777777");
        typed.setLabel(NFilterUtils.bytesToString(NFilterUtils.getInstance().transformBytes("pa55word".getBytes())));
        screen.onKeypadCommand(typed);
        assertEquals("bob", ((EditText) screen.findViewById(R.id.id_fill_edittext)).getText().toString());
        tap(screen.findViewById(R.id.btn_fill_id));
        await("the saved login", () -> AppState.loginInfoDb.loadByNormalizedDomain("localhost") != null);

        AccountInfo saved = AppState.loginInfoDb.loadByNormalizedDomain("localhost").get(0);
        assertEquals("pa55word", AppUtils.decryptConcatenated(user.logins.get(saved.mail).pwHalf, saved.pw));
    }

    @Test
    public void theFirstTutorialPopupsOkShowsTheBanner() throws Exception {
        app.getSharedPreferences("tutorial_1_20160406", 0).edit().putBoolean("tutorial_1_20160406", true).commit();
        Intent intent = new Intent(app, LoginWebView.class).putExtra("url", PAGE).putExtra("activity_name", "Tutorial");
        LoginWebView screen = Robolectric.buildActivity(LoginWebView.class, intent).setup().get();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);

        tap(ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_b_popup_center));
        assertEquals(View.VISIBLE, screen.bannerPanel.getVisibility());
    }

    @Test
    public void aLoginWithoutPasswordIsNotSaved() throws Exception {
        LoginWebView screen = open(PAGE);
        pageLoadedWithLoginForm(screen, PAGE);

        ((EditText) screen.findViewById(R.id.id_fill_edittext)).setText("bob");
        tap(screen.findViewById(R.id.btn_fill_id));

        assertTrue(dialogText().contains(screen.getString(R.string.passwordInputPlz)));
        assertEquals(null, AppState.loginInfoDb.loadByNormalizedDomain("localhost"));
    }

    @Test
    public void thePcButtonShowsThePcDialogWhichLeadsToThePcGuide() throws Exception {
        LoginWebView screen = open(PAGE);
        tap(screen.findViewById(R.id.btn_pc));

        android.app.Dialog pc = ShadowDialog.getLatestDialog();
        assertTrue(pc instanceof com.TelsaTo.utility.PcDialog);
        tap(pc.findViewById(R.id.custom_dialog_b_popup_view));
        assertEquals(com.TelsaTo.ViewTutorialPc.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** The add-a-login form the browser opens for the login page. */
    static InputIdPwView_Inner addLoginForm(LoginWebView screen) throws Exception {
        pageLoadedWithLoginForm(screen, PAGE);
        tap(screen.findViewById(R.id.btn_newMake));
        Intent add = shadowOf(screen).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(InputIdPwView_Inner.class, add).setup().get();
    }

    /** The password typed on the secure keypad the password field opens, as the keypad reports it. */
    static void typeOnKeypad(InputIdPwView_Inner form, String pw) {
        form.findViewById(R.id.et_partner_info_pw).requestFocus();
        ShadowLooper.idleMainLooper();
        com.melvivio.nfilter.SecureKeypad keypad = ReflectionHelpers.getField(form, "secureKeypad");
        CommandData typed = new CommandData();
        typed.setData("et_partner_info_pw".getBytes());
        typed.setStatus(pw.length());
        typed.setFooter(pw.replaceAll(".", "7"));   // the stand-in characters the field shows
        typed.setLabel(NFilterUtils.bytesToString(NFilterUtils.getInstance().transformBytes(pw.getBytes())));
        keypad.callback.onResult(typed);
    }

    /** The form closes handing back FillMode Y; the one login of the page reads back as typed with the server's halves. */
    void assertSavedAndClosed(InputIdPwView_Inner form, String id, String pw) throws Exception {
        await("the form closed", form::isFinishing);
        assertEquals("Y", shadowOf(form).getResultIntent().getStringExtra("FillMode"));
        ArrayList<AccountInfo> saved = AppState.loginInfoDb.loadByNormalizedDomain("localhost");
        assertEquals(1, saved.size());
        AccountsFlow.Login kept = user.logins.get(saved.get(0).mail);
        assertEquals(id, AppUtils.verifyConcatenated(saved.get(0).id, kept.idHalf, saved.get(0).idHash));
        assertEquals(pw, AppUtils.decryptConcatenated(kept.pwHalf, saved.get(0).pw));
    }

    @Test
    public void aLoginAddedFromTheBrowserOnTheKeypadIsSaved() throws Exception {
        InputIdPwView_Inner form = addLoginForm(open(PAGE));
        ((EditText) form.findViewById(R.id.autoCompleteTextView)).setText("carol");
        typeOnKeypad(form, "Pa55word!");
        // saved (1401: 135), the site's logo looked up (1405: 150), the save reported (1412: 140)
        tap(form.findViewById(R.id.btn_ok));

        assertSavedAndClosed(form, "carol", "Pa55word!");
    }

    @Test
    public void theSameIdAddedAgainOverwritesTheSavedLoginUnderItsKey() throws Exception {
        storeLogin("localhost", "carol", "old-pass", true);
        InputIdPwView_Inner form = addLoginForm(open(PAGE));
        ((EditText) form.findViewById(R.id.autoCompleteTextView)).setText("carol");
        typeOnKeypad(form, "N3w-pass");
        tap(form.findViewById(R.id.btn_ok));
        // asked first; the change (1402: 141) keeps the record key
        tap(TabsAndBookmarksTest.viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), form.getString(R.string.overwrite)));

        assertSavedAndClosed(form, "carol", "N3w-pass");
        assertEquals(1, user.logins.size());
    }

    @Test
    public void aSiteInTheSavedListOpens() throws Exception {
        storeLogin("localhost", "alice", "s3cret", true);
        LoginWebView screen = open("http://localhost:19093/start.html");

        tap(screen.findViewById(R.id.btn_star));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.favoriteView).getVisibility());
        android.widget.GridView sites = screen.findViewById(R.id.lv_partner_info_grid);
        sites.performItemClick(null, 1, 1);   // row 0 is the search row
        ShadowLooper.idleMainLooper();

        assertEquals(PAGE, lastLoaded(screen));
    }

    @Test
    public void theTabButtonOpensTheTabsAndThePickedTabLoads() throws Exception {
        LoginWebView screen = open(PAGE);
        tap(screen.findViewById(R.id.rl_btn_multi_top));
        org.robolectric.shadows.ShadowActivity.IntentForResult tabs = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MultiTab.class.getName(), tabs.intent.getComponent().getClassName());
        assertEquals(PAGE, tabs.intent.getStringExtra("url"));

        // the tab screen holds two tabs and the user picks the second
        AppState.tabList.clear();
        AppState.tabList.add(new com.TelsaTo.model.TabItem("1", PAGE, "Login"));
        AppState.tabList.add(new com.TelsaTo.model.TabItem("2", "http://localhost:19093/other.html", "Other"));
        shadowOf(screen).receiveResult(tabs.intent, android.app.Activity.RESULT_OK,
                new Intent().putExtra("screnshot_select_index", 1));
        ShadowLooper.idleMainLooper();

        assertEquals("http://localhost:19093/other.html", lastLoaded(screen));
        assertEquals("2", ((TextView) screen.findViewById(R.id.tv_web_count_top)).getText().toString());
    }

    @Test
    public void aBookmarkIsAddedForThePageAndOpensFromTheList() throws Exception {
        LoginWebView screen = open(PAGE);
        tap(screen.findViewById(R.id.iv_bookmark_star));
        org.robolectric.shadows.ShadowActivity.IntentForResult add = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(BookMarkSave.class.getName(), add.intent.getComponent().getClassName());

        BookMarkSave save = Robolectric.buildActivity(BookMarkSave.class, add.intent).setup().get();
        ((EditText) save.findViewById(R.id.et_favorite_title)).setText("Login page");
        tap(save.findViewById(R.id.btn_save));
        shadowOf(screen).receiveResult(add.intent, android.app.Activity.RESULT_OK, shadowOf(save).getResultIntent());
        assertEquals("1", screen.findViewById(R.id.iv_bookmark_star).getTag());

        screen.webView.loadUrl("http://localhost:19093/other.html");
        tap(screen.findViewById(R.id.btn_bookmark));
        org.robolectric.shadows.ShadowActivity.IntentForResult list = shadowOf(screen).getNextStartedActivityForResult();
        BookMarkList marks = Robolectric.buildActivity(BookMarkList.class, list.intent).setup().get();
        android.widget.GridView grid = marks.findViewById(R.id.gv_bookmark_list);
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        shadowOf(screen).receiveResult(list.intent, android.app.Activity.RESULT_OK, shadowOf(marks).getResultIntent());
        ShadowLooper.idleMainLooper();

        assertEquals(PAGE, lastLoaded(screen));
    }

    @Test
    public void theListFromTheMenuAsksForThePinEachTimeTheSessionIsGone() throws Exception {
        AppState.sessionToken = null;   // the lock ended the session
        LoginWebView screen = open(PAGE);
        for (int i = 0; i < 2; i++) {
            tap(screen.findViewById(R.id.rl_menu_group7));
            Intent pin = shadowOf(screen).getNextStartedActivity();
            assertEquals(com.TelsaTo.ViewPinCheckLoadData.class.getName(), pin.getComponent().getClassName());
            // the PIN screen is left without a PIN
            Robolectric.buildActivity(com.TelsaTo.ViewPinCheckLoadData.class, pin).setup().pause().stop().destroy();
        }
    }
}
