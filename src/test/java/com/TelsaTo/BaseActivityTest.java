package com.TelsaTo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.TelsaTo.utility.AppState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The screens' shared rules: the activity list and the idle lock. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    public static class Screen extends BaseActivity {
    }

    private static void setLockTime(String seconds) {
        RuntimeEnvironment.getApplication().getSharedPreferences("logout_time", Context.MODE_PRIVATE)
                .edit().putString("logout_time", seconds).commit();
    }

    private static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String nextStarted() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Before
    public void setUp() {
        AppState.foregroundCount = 0;
    }

    @After
    public void tearDown() {
        BaseActivity.stopSyncTimer();
        AppState.goPinCheck = false;
    }

    @Test
    public void screensJoinTheListAndFinishActivitiesClosesOneOrAll() {
        ActivityController<Screen> first = Robolectric.buildActivity(Screen.class).setup();
        ActivityController<Screen> second = Robolectric.buildActivity(Screen.class).setup();
        assertTrue(AppState.activityList.contains(first.get()));
        assertTrue(AppState.activityList.contains(second.get()));
        assertEquals(second.get(), AppState.currentActivity);

        second.get().finishActivities(Activity.RESULT_OK);
        assertTrue(second.get().isFinishing());
        assertFalse(first.get().isFinishing());
        second.pause().stop().destroy();
        assertFalse(AppState.activityList.contains(second.get()));

        ActivityController<Screen> third = Robolectric.buildActivity(Screen.class).setup();
        third.get().finishActivities(1);
        assertTrue(first.get().isFinishing());
        assertTrue(third.get().isFinishing());
    }

    private static TextView withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void sharedErrorDialogOkDismissesAndExitClosesEveryScreen() {
        Screen first = Robolectric.buildActivity(Screen.class).setup().get();
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        screen.showConfirmDialog(10001, "Alert", "Unknown error", "OK", "Exit");
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        assertNotNull(withText(root, "Unknown error"));

        withText(root, "OK").performClick();
        assertFalse(dialog.isShowing());
        assertFalse(screen.isFinishing());

        screen.showConfirmDialog(10001, "Alert", "Unknown error", "OK", "Exit");
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Exit").performClick();
        assertTrue(screen.isFinishing());
        assertTrue(first.isFinishing());
    }

    @Test
    public void noLockSettingNeverLocks() {
        setLockTime("999999999");
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        BaseActivity.startSyncTimer(screen);
        idle(4000);
        assertFalse(screen.isFinishing());
        assertNull(nextStarted());
    }

    @Test
    public void lockInTheBackgroundClosesScreensAndSendsTheNextStartToThePinCheck() {
        setLockTime("600");
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
        BaseActivity.startSyncTimer(controller.get());
        controller.pause().stop();
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("IsOnStop", 0).getBoolean("IsOnStop", false));

        idle(601);
        assertTrue(controller.get().isFinishing());
        assertTrue(AppState.goPinCheck);
        assertNull(nextStarted());
    }
}
