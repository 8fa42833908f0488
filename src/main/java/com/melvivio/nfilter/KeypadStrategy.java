/*
 * Builds and starts the keypad engine that matches the start time stored in a FilterState. The
 * constructor creates a KeyboardHelper, picks one of three AnimationPresenter implementations by
 * comparing the state's start time with fixed constants, and sets the helper's grid from the
 * layout name and the SDK level mapped by NFilterUtils. It then hands the helper to the engine and
 * starts it. release later refreshes the same helper and passes it to the same engine. unscramble
 * is a separate static string transform.
 */
package com.melvivio.nfilter;

import android.content.Context;
import android.os.Build;
import android.view.View;

import com.melvivio.nfilter.util.DebugLogger;
import com.melvivio.nfilter.util.NFilterUtils;

public class KeypadStrategy {
    private AnimationPresenter viewEngine = null;
    private KeyboardHelper settings = null;

    /**
     * The three constants compared here are the same ones SecureKeypad.createView branches on,
     * since createView stores its start time in the state. A start time that matches none of them
     * leaves viewEngine null, and the onAttachView call below then throws NullPointerException.
     */
    public KeypadStrategy(Context context, FilterState state) {
        settings = new KeyboardHelper(context);
        String layout = settings.getLayoutName();

        // pick the engine for the keypad style and set its grid size
        if (state.getStartTime() == 6868156910171058480L) {
            DebugLogger.log(XorStringDecoder.decode(""), XorStringDecoder.decode(""));
            viewEngine = new KeypadLauncher(context, state);
            if (layout.equals(XorStringDecoder.decode(""))) {
                settings.setGrid(11, 4);
            } else {
                int deviceType = NFilterUtils.mapRangeToLevel(Build.VERSION.SDK_INT);
                DebugLogger.log(XorStringDecoder.decode(""), XorStringDecoder.decode("") + deviceType);
                // Because && binds tighter than ||, the result is 9 only when deviceType is 4 and
                // the layout name equals the last string. For example, deviceType 4 with a
                // matching name gives 9; deviceType 3, or 4 with any other name, gives 5.
                settings.setGrid(11, deviceType == 3 && settings.getLayoutName().equals(XorStringDecoder.decode("")) || deviceType != 4 || !settings.getLayoutName().equals(XorStringDecoder.decode("")) ? 5 : 9);
            }
        } else if (state.getStartTime() == -2516352365369848050L) {
            DebugLogger.log(XorStringDecoder.decode(""), XorStringDecoder.decode(""));
            viewEngine = new KeypadView(context, state);
            int deviceType = NFilterUtils.mapRangeToLevel(Build.VERSION.SDK_INT);

            DebugLogger.log(XorStringDecoder.decode(""), XorStringDecoder.decode("") + deviceType);
            if (deviceType == 4 && settings.getLayoutName().equals(XorStringDecoder.decode("")))
                settings.setGrid(3, 8);
            else
                settings.setGrid(3, 4);
        } else if (state.getStartTime() == -2515736638855147762L) {
            DebugLogger.log(XorStringDecoder.decode(""), XorStringDecoder.decode(""));
            viewEngine = new NFilterKeypad(context, state);
            if(NFilterUtils.mapRangeToLevel(Build.VERSION.SDK_INT) == 4 && settings.getLayoutName().equals(XorStringDecoder.decode("")))
                settings.setGrid(3, 8);
            else
                settings.setGrid(3, 4);
        }
        // The grid is set on the helper before the engine receives it, so the engine starts with
        // the chosen size.
        viewEngine.onAttachView(settings);
        viewEngine.start();
        // The anchor view is made visible only after the engine has been attached and started.
        state.getAnchorView().setVisibility(View.VISIBLE);

        attachView(state.getAnchorView());

    }

    /**
     * Does nothing if no engine was built. Otherwise it refreshes the helper first and then passes
     * it to the engine, so the engine lays itself out again with current settings.
     * SecureKeypad.update calls this for the layout-XML renderer.
     */
    public void release() {
        if (viewEngine != null) {
            DebugLogger.log(KeypadStrategy.class.getName() + XorStringDecoder.decode(""), XorStringDecoder.decode(""));
            settings.onResume();
            viewEngine.onLayoutChanged(settings);
        }
    }

    private void attachView(View view) {

    }

    // XOR with 0x34 and 0x3e alternately, starting from the last character
    public static String unscramble(String s) {
        // Example for a three-character input: index 2 is XORed with 0x34, index 1 with 0x3e, and
        // index 0 with 0x34 again. So a last character 'A' (0x41) becomes 'u' (0x75). Applying the
        // method twice returns the input, and an empty string gives an empty string.
        char[] chars = new char[s.length()];
        for (int i = s.length() - 1; i >= 0; i--) {
            chars[i] = (char) (s.charAt(i) ^ (char) (0x34));
            // The inner decrement steps to the next index within the same pass. The loop's own
            // decrement then skips past it, and this check stops the loop when the length is odd.
            if (--i < 0) {
                break;
            }
            chars[i] = (char) (s.charAt(i) ^ (char) (0x3e));
        }
        return new String(chars);
    }
}
