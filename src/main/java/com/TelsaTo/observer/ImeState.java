package com.TelsaTo.observer;

import android.content.Intent;
import android.os.Handler;
import android.view.Surface;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.TelsaTo.CertTranHandler;
import com.TelsaTo.model.AccountInfo;
import com.TelsaTo.utility.AppState;
import com.TelsaTo.utility.MessageCustomPopup;

import java.util.ArrayList;

/**
 * State of the app's keyboard (InputIME) shared between the service instance, its popups and the
 * screens it opens: the running instance, the current mode, the site in front and the accounts
 * offered for it.
 */
public class ImeState {

    // Modes of the keyboard panel.
    public static final int modeIdle = 0;
    public static final int modeInput = 1;
    public static final int modeInputExtra = 2;
    public static final int modePin = 3;
    public static final int modeSearch = 4;
    public static final int modeMulti = 5;
    public static final int modeFill = 6;
    public static final int modeSelected = 7;
    public static int mode = modeIdle;

    public static final int rotationLandscape = Surface.ROTATION_90;
    public static final int rotationReverseLandscape = Surface.ROTATION_270;

    // Delay (ms) before the keyboard closes itself after a fill or on exit.
    public static int exitDelay = 300;
    // The PIN typed on the keyboard has four digits, like the PIN keypad.
    public static int maxPinLength = 4;
    public static String iconBaseUrl = AppState.webUrl + "/icon/";

    public static InputIME ime;
    public static InputMethodManager inputMethodManager;
    public static WindowManager windowManager;
    public static MessageCustomPopup popup;
    public static MessageCustomPopup subPopup;
    public static CertTranHandler certHandler;
    public static Handler exitHandler;
    public static Runnable exitRunnable;
    public static Intent serviceIntent;
    public static Class<?> observer;

    // The site or app in front, and the accounts stored for it.
    public static String domain = "";
    public static String searchDomain = "";
    // the page's address when a web page is in front; none for an app (its login is keyed by the domain)
    public static String pageUrl = null;
    public static String currentUrl = "";
    public static String currentHost = "";
    public static String currentPackage = "";
    public static String currentTitle = "";
    public static String siteIcon = "";
    public static String siteName = "";
    public static String siteTitle = "";
    public static String lastText = "";
    public static ArrayList<AccountInfo> accounts;
    public static int keypadStep = 0;

    public static boolean accountSelected = false;
    public static boolean accountsLoaded = false;
    public static boolean blockShow = false;
    public static boolean blockShowSecure = false;
    public static boolean bound = false;
    public static boolean certInProgress = false;
    public static boolean certStarted = false;
    public static boolean exitOnHide = false;
    public static boolean exitRequested = false;
    public static boolean exiting = false;
    public static boolean fillCancelled = false;
    public static boolean fillLogSent = false;
    public static boolean fillPending = false;
    public static boolean idFilled = false;
    public static boolean imeActive = false;
    public static boolean inputStarted = false;
    public static boolean keepPopup = false;
    public static boolean keypadLocked = false;
    public static boolean keypadShown = false;
    public static boolean newAccount = false;
    public static boolean observeEnabled = false;
    public static boolean observeId = false;
    public static boolean observePw = false;
    public static boolean passwordReceived = false;
    public static boolean pinPending = false;
    public static boolean pinRequested = false;
    public static boolean pwFillClicked = false;
    public static boolean pwFilled = false;
    public static boolean pwOnlyMode = false;
    public static boolean refreshOnHide = false;
    public static boolean resourceDownloading = false;
    public static boolean serviceRestarted = false;
    public static boolean serviceRunning = false;
    public static boolean showRequested = false;
    public static boolean skipStartCheck = false;
    public static boolean watchEnabled = false;
}
