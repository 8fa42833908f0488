package com.TelsaTo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.TelsaTo.database.SiteInfoDatabase;
import com.TelsaTo.model.StringPair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResourcesTest {

    @Test
    public void agreeScreenHoldsTheViewsAgreeMainCasts() {
        Context context = RuntimeEnvironment.getApplication();
        View root = LayoutInflater.from(context).inflate(R.layout.agree_main, null);

        CheckBox agree1 = (CheckBox) root.findViewById(R.id.cb_agree1);
        agree1.performClick();
        assertTrue(agree1.isChecked());
        assertTrue(root.findViewById(R.id.ll_loading0) instanceof RelativeLayout);
        // ViewIntroInfo loads its first page as "drawable://2131231342".
        assertEquals("intro_info_01", context.getResources().getResourceEntryName(2131231342));
    }

    @Test
    public void bundledSiteDatabaseAnswersANationCode() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File db = context.getDatabasePath("site_information.db");
        db.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open("site_information.db");
             FileOutputStream out = new FileOutputStream(db)) {
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        }

        ArrayList<StringPair> sites = new SiteInfoDatabase(context).findSitesByNationCode("US");
        assertTrue(sites.size() > 1);
        assertEquals("Google", sites.get(0).first);
        assertTrue(sites.get(0).second.startsWith("https://"));
        assertEquals(null, new SiteInfoDatabase(context).findSitesByNationCode("ZZ"));
    }
}
