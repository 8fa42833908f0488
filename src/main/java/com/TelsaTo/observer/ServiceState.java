package com.TelsaTo.observer;

import android.content.Intent;

import com.TelsaTo.model.AccountInfo;

import java.util.ArrayList;

/**
 * State that the PIN and account screen of the keyboard (IntroWeb) shares with the keyboard and
 * the accessibility service: the services and their intents, the domain being filled and the
 * accounts stored for it.
 */
public class ServiceState {

    public static final int stateIdle = ImeState.modeIdle;
    public static final int statePin = ImeState.modePin;
    public static int currentState = stateIdle;

    public static SimpleLoginAccessibilityService accessibilityService;
    public static Intent accessibilityIntent;
    public static Intent overlayServiceIntent;
    // Keyboard to return to when the app's keyboard hides (0: the previous input method).
    public static int previousKeyboard = 0;

    public static String currentDomain;
    public static ArrayList<AccountInfo> accountList;

    public static boolean autofillRunning = false;
    public static boolean keyboardVisible = false;
    public static boolean loginRequested = false;
    public static boolean multiAccount = false;
    public static boolean newAccountMode = false;
    public static boolean pinRequested = false;
    public static boolean pinScreenActive = false;
    public static boolean saveDone = false;
    public static boolean savePending = false;
    public static boolean serviceRunning = false;
}
