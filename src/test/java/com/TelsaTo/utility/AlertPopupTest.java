package com.TelsaTo.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlertPopupTest {

    @Test
    public void showsTextAndButtonsAndCallsTheGivenListeners() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> calls = new ArrayList<String>();
        AlertPopup popup = new AlertPopup(activity);
        popup.setTitleText("Alert");
        popup.setMessage("Delete?");
        popup.setYesButton("Yes", new View.OnClickListener() {
            public void onClick(View v) { calls.add("yes"); }
        });
        popup.setNoButton("No", new View.OnClickListener() {
            public void onClick(View v) { calls.add("no"); }
        });
        popup.setCloseListener(new View.OnClickListener() {
            public void onClick(View v) { calls.add("close"); }
        });
        popup.show();

        assertEquals("Alert", popup.titleView.getText().toString());
        assertEquals("Delete?", popup.messageView.getText().toString());
        assertEquals("Yes", popup.leftButton.getText().toString());
        assertEquals(View.VISIBLE, popup.rightButton.getVisibility());

        popup.leftButton.performClick();
        popup.rightButton.performClick();
        popup.closeButton.performClick();
        popup.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[yes, no, close, close]", calls.toString());
    }

    @Test
    public void aButtonWithoutListenerDismissesAndTheCheckBoxCountsOnlyWhenShown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlertPopup popup = new AlertPopup(activity);
        popup.setSingleButton("OK", null);
        popup.checkBox.setChecked(true);
        assertFalse(popup.isChecked());
        popup.setCheckBoxVisible(true);
        assertTrue(popup.isCheckBoxChecked());

        popup.show();
        popup.leftButton.performClick();
        assertFalse(popup.isShowing());
    }
}
