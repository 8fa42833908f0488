package com.TelsaTo;

import static com.TelsaTo.TestScreens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ViewFlipper;

import com.TelsaTo.ui.net.PacketSender;
import com.TelsaTo.utility.AppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** The settings, help and tutorial screens, with the server replacement where they talk to it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest extends SettingsTestBase {

	private static String started(Activity from) {
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void lockTimeIsSavedAndSent() throws Exception {
		logIn();
		ViewTimeSet timeSet = Robolectric.buildActivity(ViewTimeSet.class).setup().get();
		timeSet.findViewById(R.id.rl_time_set_5).performClick();
		timeSet.findViewById(R.id.btn_back).performClick();

		assertEquals("300", app.getSharedPreferences("logout_time", Context.MODE_PRIVATE).getString("logout_time", null));
		assertEquals(ViewAccAndKeyboardSetting.class.getName(), started(timeSet));
		assertTrue(timeSet.isFinishing());
		await("lock time on the server", new Callable<Boolean>() {
			public Boolean call() {
				return "300".equals(user.logoutTime);
			}
		});

	}

	@Test
	public void pushIsTurnedOffAndOnAtTheServer() throws Exception {
		logIn();
		ActivityController<ViewAccAndKeyboardSetting> controller = Robolectric.buildActivity(ViewAccAndKeyboardSetting.class).setup();
		ViewAccAndKeyboardSetting screen = controller.get();
		assertEquals(app.getString(R.string.on), text(screen, R.id.tv_push_set));

		screen.findViewById(R.id.btn_push_set).performClick();
		assertEquals(app.getString(R.string.off), text(screen, R.id.tv_push_set));
		await("push off on the server", new Callable<Boolean>() {
			public Boolean call() {
				return "2".equals(user.push);
			}
		});

		pastTapGuard();
		screen.findViewById(R.id.btn_push_set).performClick();
		assertEquals(app.getString(R.string.on), text(screen, R.id.tv_push_set));
		await("push on on the server", new Callable<Boolean>() {
			public Boolean call() {
				return "1".equals(user.push);
			}
		});
		controller.pause().stop().destroy();
	}

	@Test
	public void versionShowsTheInstalledAndTheLatestAndOpensTheUpdate() {
		AppState.latestVersion = "1.1";
		ViewVersion screen = Robolectric.buildActivity(ViewVersion.class).setup().get();
		assertEquals("1.0", text(screen, R.id.tv_stateVersion));
		assertEquals("1.1", text(screen, R.id.tv_newVersion));
		Button update = (Button) screen.findViewById(R.id.btn_ok);
		assertTrue(update.isEnabled());

		update.performClick();
		Intent store = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(AppState.updateUrl, store.getDataString());
		assertTrue(screen.isFinishing());

		// up to date: nothing to update
		AppState.latestVersion = "1.0";
		ViewVersion current = Robolectric.buildActivity(ViewVersion.class).setup().get();
		assertFalse(current.findViewById(R.id.btn_ok).isEnabled());
		assertEquals(app.getString(R.string.state_new_version), text(current, R.id.btn_ok));
	}

	@Test
	public void helpOpensTermsPrivacyFaqAndSupportMailFromThisMachine() {
		ViewHelp help = Robolectric.buildActivity(ViewHelp.class).setup().get();

		help.findViewById(R.id.rl_use).performClick();
		Intent terms = shadowOf(help).getNextStartedActivity();
		assertEquals(AgreeSub.class.getName(), terms.getComponent().getClassName());
		AgreeSub termsPage = Robolectric.buildActivity(AgreeSub.class, terms).setup().get();
		assertEquals(AppState.termsUrl, shadowOf((WebView) termsPage.findViewById(R.id.agree_webview)).getLastLoadedUrl());

		pastTapGuard();
		help.findViewById(R.id.rl_defence).performClick();
		assertEquals(4, shadowOf(help).getNextStartedActivity().getIntExtra("mode", 0));

		pastTapGuard();
		help.findViewById(R.id.rl_faq).performClick();
		Intent faq = shadowOf(help).getNextStartedActivity();
		ViewFAQ faqPage = Robolectric.buildActivity(ViewFAQ.class, faq).setup().get();
		String url = shadowOf((WebView) faqPage.findViewById(R.id.webview_faq)).getLastLoadedUrl();
		assertTrue(url, url.startsWith(AppState.webUrl + "/"));

		pastTapGuard();
		help.findViewById(R.id.rl_qua).performClick();
		Intent mail = shadowOf(help).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(AppState.supportEmail, mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void leavingNeedsAReasonAndThenClosesTheAccount() throws Exception {
		logIn();
		ViewHelp help = Robolectric.buildActivity(ViewHelp.class).setup().get();
		help.findViewById(R.id.rl_leave).performClick();
		ViewLeave leave = Robolectric.buildActivity(ViewLeave.class, shadowOf(help).getNextStartedActivity()).setup().get();

		// no reason: the screen asks for one and goes nowhere
		leave.findViewById(R.id.bt_leave).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(withText(ShadowDialog.getLatestDialog(), app.getString(R.string.leave_reason_empty)).isEmpty());
		assertNull(shadowOf(leave).getNextStartedActivity());

		((EditText) leave.findViewById(R.id.et_leave_reason)).setText("I use another app");
		leave.findViewById(R.id.bt_leave).performClick();
		Intent pinCheck = shadowOf(leave).getNextStartedActivity();
		assertEquals(ViewPinCheckLoadData.class.getName(), pinCheck.getComponent().getClassName());
		assertTrue(leave.isFinishing());

		// once the PIN is right, the PIN check sends the withdrawal with the reason it was given
		PacketSender.withdraw(pinCheck.getStringExtra("whitdraw_text"));
		link.await(178, 10600);
		assertFalse(server.state.users.contains(user));
		assertEquals("I use another app", server.state.leaveReasons.get(0));
	}

	/** Swipes the tutorial's pages to the last one and one further, then back once. */
	private static void walk(Activity tutorial, int pages) {
		ViewFlipper flipper = (ViewFlipper) tutorial.findViewById(R.id.viewFlipper);
		assertEquals(pages, flipper.getChildCount());
		assertEquals(0, flipper.getDisplayedChild());
		for (int i = 0; i < pages; i++)
			swipe(flipper, 400, 100);
		assertEquals(pages - 1, flipper.getDisplayedChild());
		swipe(flipper, 100, 400);
		assertEquals(pages - 2, flipper.getDisplayedChild());
	}

	private static void swipe(ViewFlipper flipper, float fromX, float toX) {
		flipper.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		flipper.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	@Test
	public void eachTutorialWalksItsPages() {
		BaseActivity.initImageLoader(app);
		ViewTutorial menu = Robolectric.buildActivity(ViewTutorial.class).setup().get();

		menu.findViewById(R.id.rl_faq).performClick();
		Intent another = shadowOf(menu).getNextStartedActivity();
		assertEquals(ViewTutorialAnother.class.getName(), another.getComponent().getClassName());
		walk(Robolectric.buildActivity(ViewTutorialAnother.class, another).setup().get(), 5);

		pastTapGuard();
		menu.findViewById(R.id.rl_defence).performClick();
		Intent browser = shadowOf(menu).getNextStartedActivity();
		assertEquals(ViewTutorialBrowser.class.getName(), browser.getComponent().getClassName());
		walk(Robolectric.buildActivity(ViewTutorialBrowser.class, browser).setup().get(), 6);

		pastTapGuard();
		menu.findViewById(R.id.rl_use).performClick();
		Intent pc = shadowOf(menu).getNextStartedActivity();
		assertEquals(ViewTutorialPc.class.getName(), pc.getComponent().getClassName());
		walk(Robolectric.buildActivity(ViewTutorialPc.class, pc).setup().get(), 4);

		// the one-page PC tutorial returns to the menu, which then goes on to the main view
		ViewTutorialPc1 last = Robolectric.buildActivity(ViewTutorialPc1.class).setup().get();
		last.findViewById(R.id.btn_back).performClick();
		Intent back = shadowOf(last).getNextStartedActivity();
		assertEquals(ViewTutorial.class.getName(), back.getComponent().getClassName());
		assertTrue(back.getBooleanExtra("oneRemain", false));
	}
}
