package com.TelsaTo.Browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.TelsaTo.R;
import com.TelsaTo.database.BookmarkDbHelper;
import com.TelsaTo.model.TabItem;
import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.LinkedList;

/** The browser's tab screen and its bookmark screens. */
@RunWith(RobolectricTestRunner.class)
public class TabsAndBookmarksTest {

    static final String LOGIN = "http://localhost:19093/login.html";
    static final String OTHER = "http://localhost:19093/other.html";

    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppState.appContext = app;
        AppState.tabList = new LinkedList<>();
        AppState.tabList.add(new TabItem("1", LOGIN, "Login"));
        AppState.tabList.add(new TabItem("2", OTHER, "Other"));
        AppState.bookmarkDb = new BookmarkDbHelper(app);
        // the browser screen, which opens these, has set up the image loader
        com.TelsaTo.BaseActivity.initImageLoader(app);
    }

    /** Runs a view animation to its end, as the screen's frames would. */
    static void finishAnimation(View view) {
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
    }

    static MultiTab openTabs(int current) {
        app().getSharedPreferences("webpage_index", 0).edit().putInt("webpage_index", current).commit();
        Intent intent = new Intent(app(), MultiTab.class)
                .putExtra("url", AppState.tabList.get(current).url).putExtra("title", "Page")
                .putExtra("timestamp", AppState.tabList.get(current).timestamp).putExtra("activity_name", "ViewMain");
        MultiTab tabs = Robolectric.buildActivity(MultiTab.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return tabs;
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void aPickedTabIsHandedBack() throws Exception {
        MultiTab tabs = openTabs(1);
        ListView list = tabs.findViewById(R.id.lv_histroy);
        LoginWebViewTest.tap(list.findViewWithTag("screen_imageview0"));
        finishAnimation(tabs.findViewById(R.id.iv_main));

        assertTrue(tabs.isFinishing());
        assertEquals(0, shadowOf(tabs).getResultIntent().getIntExtra("screnshot_select_index", -1));
    }

    @Test
    public void closingATabBeforeTheCurrentOneKeepsTheCurrentTab() throws Exception {
        MultiTab tabs = openTabs(1);
        ListView list = tabs.findViewById(R.id.lv_histroy);
        LoginWebViewTest.tap(list.findViewWithTag("btn_x_big0"));
        finishAnimation(list.findViewWithTag("rl_con0"));

        assertEquals(1, AppState.tabList.size());
        assertEquals(OTHER, AppState.tabList.get(0).url);
        assertEquals(0, tabs.getCurrentIndex());
        assertTrue(app.getSharedPreferences("urlList", 0).getString("urlList", "").contains("other.html"));
    }

    static View viewWithText(View view, String text) {
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) return view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = viewWithText(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    static void writeCapture() {
        AppUtils.saveBitmapJpeg(app(), Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888), "/bookmark", "/templete.jpg");
    }

    static void saveBookmark(String title, String url) throws Exception {
        writeCapture();
        BookMarkSave save = Robolectric.buildActivity(BookMarkSave.class,
                new Intent(app(), BookMarkSave.class).putExtra("url", url).putExtra("title", title)).setup().get();
        LoginWebViewTest.tap(save.findViewById(R.id.btn_save));
    }

    @Test
    public void savingABookmarkedAddressAgainReplacesIt() throws Exception {
        saveBookmark("Login", LOGIN);
        saveBookmark("Login again", LOGIN);

        assertEquals(1, AppState.bookmarkDb.getBookmarks().size());
        assertEquals("Login again", AppState.bookmarkDb.getBookmarks().get(0).title);
    }

    @Test
    public void aBookmarkIsDeletedFromTheList() throws Exception {
        saveBookmark("Login", LOGIN);
        saveBookmark("Other", OTHER);
        BookMarkList marks = Robolectric.buildActivity(BookMarkList.class,
                new Intent(app, BookMarkList.class).putExtra("url", OTHER).putExtra("title", "Other")).setup().get();
        ShadowLooper.idleMainLooper();
        GridView grid = marks.findViewById(R.id.gv_bookmark_list);
        int index = AppState.bookmarkList.get(0).url.equals(LOGIN) ? 0 : 1;

        LoginWebViewTest.tap(grid.getChildAt(index).findViewById(R.id.btn_x));
        assertTrue(com.TelsaTo.TestScreens.dialogText().contains("Login"));
        LoginWebViewTest.tap(viewWithText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), marks.getString(R.string.ok)));

        assertEquals(1, AppState.bookmarkDb.getBookmarks().size());
        assertEquals(OTHER, AppState.bookmarkDb.getBookmarks().get(0).url);
        assertEquals(1, grid.getAdapter().getCount());
    }
}
