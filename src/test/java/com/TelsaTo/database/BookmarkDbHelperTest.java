package com.TelsaTo.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.TelsaTo.model.BookmarkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BookmarkDbHelperTest {

    @Test
    public void savesListsAndDeletesABookmark() {
        BookmarkDbHelper db = new BookmarkDbHelper(RuntimeEnvironment.getApplication());
        assertNull(db.getBookmarks());

        db.insertBookmark("BookMark", "/", "Example", "http://127.0.0.1/a", "");
        db.insertBookmark("Directory", "/", "Folder", "http://127.0.0.1/dir", "");

        ArrayList<BookmarkInfo> list = db.getBookmarks();
        assertEquals(1, list.size());
        assertEquals("Example", list.get(0).title);
        assertTrue(db.existsByUrl("http://127.0.0.1/a"));

        db.deleteByUrl("http://127.0.0.1/a");
        assertFalse(db.existsByUrl("http://127.0.0.1/a"));
        db.deleteDirectories();
        assertNull(db.getBookmarks());
    }
}
