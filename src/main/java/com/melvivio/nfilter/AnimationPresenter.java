package com.melvivio.nfilter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;

import com.melvivio.nfilter.command.view.ResultListener;

import java.security.SecureRandom;
import java.util.Vector;

/**
 * Base of the keypad views (KeypadView, SecureKeypad2 and, through KeypadController, the others).
 * KeypadStrategy, NFilterViewBuilder and NFilterChar drive a keypad through onAttachView (lays it out and
 * binds its keys), start (shows it), onLayoutChanged, releaseListeners and clearBuffers; deleteLast removes
 * the last key typed (also repeated by the handler while the delete key is held).
 */
public abstract class AnimationPresenter implements MessageListener {
    private static final long REPEAT_DELAY = 100L;

    protected Context context;
    protected Activity activity;
    protected FilterState state;
    protected Resources resources;
    protected String packageName;
    protected SecureKeyStore keyStore;
    protected WeakMessageHandler handler;
    protected Vector<ResultListener> listeners = new Vector<>();
    protected ImageButton[] buttons;
    /** Whether the keypad's background takes touches. */
    protected boolean clickable;
    /** Whether a tap on the keypad's background closes it. */
    protected boolean dismissable;
    /** Whether the keypad's control buttons show. */
    protected boolean visible;

    private final SecureRandom random = new SecureRandom();

    public AnimationPresenter(Context context, FilterState state) {
        this.context = context;
        this.activity = context instanceof Activity ? (Activity) context : null;
        this.state = state;
        this.resources = context.getResources();
        this.packageName = context.getPackageName();
        this.keyStore = new SecureKeyStore(activity);
        this.handler = new WeakMessageHandler(this);
        if (state.getCommandView() != null) {
            listeners.add(state.getCommandView());
        }
        clickable = state.isSelected();
        dismissable = state.isFailed();
        visible = state.isShown();
    }

    public abstract void deleteLast();

    public abstract boolean onAttachView(KeyboardHelper helper);

    public abstract void onLayoutChanged(KeyboardHelper helper);

    /** Whether the keypad's screen is still there to show it on. */
    public boolean isReady() {
        return state != null && (activity == null || !activity.isFinishing());
    }

    /** Shows the keypad, sliding it up from its place. */
    public void start() {
        View view = state.getAnchorView();
        if (view == null) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        TranslateAnimation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        slide.setDuration(state.getDelay());
        view.startAnimation(slide);
    }

    protected View findViewByResId(int id) {
        if (activity != null) {
            return activity.findViewById(id);
        }
        View root = state.getAnchorView();
        return root == null ? null : root.findViewById(id);
    }

    public View findViewByName(String name) {
        return findViewByResId(resources.getIdentifier(name, ResourceType.ID.toString(), packageName));
    }

    /** The id of the named resource of the given type, 0 for none. */
    protected int resolveId(String name, ResourceType type) {
        return name == null ? 0 : resources.getIdentifier(name, type.toString(), packageName);
    }

    /** A key other than the one touched, to show pressed in its place. */
    protected int resolveKey(int count, Integer touched) {
        int index = random.nextInt(count);
        while (count > 1 && touched != null && index == touched) {
            index = random.nextInt(count);
        }
        return index;
    }

    @Override
    public void onMessageReceived(Message msg) {
        if (msg.what == 0) {
            deleteLast();
            handler.sendEmptyMessageDelayed(0, REPEAT_DELAY);
        }
    }

    public void releaseListeners() {
        handler.removeMessages(0);
        handler.detach();
        listeners.clear();
    }

    public void clearBuffers() {
        buttons = null;
        keyStore = null;
    }
}
