/*
 * Builds and wires a keypad. The constructor reads size, margin and rule values from a FilterState
 * and creates a KeyboardHelper sized from them. It then picks a presenter by a long code in the
 * config, sets the helper's grid for that presenter, and attaches and starts the presenter. After
 * that, start resumes the helper and passes the layout to the presenter again, pause releases the
 * presenter's listeners, and destroy clears the presenter's buffers and drops every reference. All
 * setup happens in the constructor, so a builder is ready as soon as it exists.
 */
package com.melvivio.nfilter;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.RelativeLayout;

import com.melvivio.nfilter.util.DebugLogger;
import com.melvivio.nfilter.util.NFilterUtils;

public class NFilterViewBuilder {
    /**
     * These four references are filled in by configure and set back to null by destroy, so code
     * that reads them after destroy gets nulls.
     */
    public Context context = null;
    public FilterState config = null;
    public AnimationPresenter presenter = null;
    public KeyboardHelper layout = null;

    public NFilterViewBuilder(Context context, FilterState config) {
        configure(context, config);
    }

    /**
     * Called only from destroy, after the presenter has already been used to clear its buffers.
     */
    private void releaseFields() {
        this.presenter = null;
        this.context = null;
        this.config = null;
        this.layout = null;
    }

    private void configure(Context context, FilterState config) {
        int width;
        this.config = config;
        this.context = context;
        // A non-zero total is read as a percentage of the first entry of getDisplaySize. For
        // example, a value of 1080 with a total of 50 gives a helper width of 1080 * 50 / 100 =
        // 540.
        int ratio = config.getTotal();
        int leftmargin = config.getTheme();
        int rightmargin = config.getOrientation();
        int bottommargin = config.getState();
        int[] rules = config.getIds();
        if (ratio != 0) {
            width = (int) ((((float) NFilterUtils.getDisplaySize(this.context)[0]) * ((float) ratio)) / 100.0f);
            this.layout = new KeyboardHelper(this.context, width);
            // In this branch the anchor view must be non-null and must sit in a RelativeLayout,
            // because its params are cast to RelativeLayout.LayoutParams and any other params type
            // throws ClassCastException.
            RelativeLayout.LayoutParams layoutparam = (RelativeLayout.LayoutParams) this.config.getAnchorView().getLayoutParams();
            layoutparam.width = width;
            // A margin of 0 means the existing value is kept, so this path cannot force a margin
            // to exactly 0.
            if (leftmargin != 0) {
                layoutparam.leftMargin = leftmargin;
            }
            if (rightmargin != 0) {
                layoutparam.rightMargin = rightmargin;
            }
            if (bottommargin != 0) {
                layoutparam.bottomMargin = bottommargin;
            }
            // Each id is added as a rule with subject -1, which is RelativeLayout.TRUE, the form
            // that verbs such as parent alignment take.
            if (rules != null) {
                for (int i = 0; i < rules.length; i++) {
                    layoutparam.addRule(rules[i], -1);
                }
            }
            this.config.getAnchorView().setLayoutParams(layoutparam);
        } else if (config.getAlpha() > 0.0f) {
            if (config.isResizable()) {
                this.layout = new KeyboardHelper(context, true, config.getAlpha(), true);
            } else {
                this.layout = new KeyboardHelper(context, true, config.getAlpha(), false);
            }
        } else {
            this.layout = new KeyboardHelper(this.context);
        }
        String layoutname = this.layout.getLayoutName();
        // The sum of height and width is compared with 2080 in the branches below. For example, a
        // height of 1200 and a width of 1000 give 2200, which selects the doubled grid on a
        // non-landscape layout.
        int size = this.layout.getHeight() + this.layout.getWidth();
        StringBuilder message = new StringBuilder().append(XorStringDecoder.decode("")).append(size);
        DebugLogger.log(XorStringDecoder.decode(""), message.toString());
        this.config.setText(XorStringDecoder.decode(""));
        View v = this.config.getContentView();
        // The keypad type picks the presenter and its grid size.
        if (this.config.getStartTime() == 6868156910171058480L) {
            DebugLogger.log(XorStringDecoder.decode(""), XorStringDecoder.decode(""));
            this.presenter = new KeypadLauncher(this.context, this.config);
            if (layoutname.equals(XorStringDecoder.decode(""))) {
                this.layout.setGrid(11, 4);
            } else {
                // mapRangeToLevel turns the SDK level into a bucket, and only buckets 3 to 6 can
                // select the taller grids.
                int api = NFilterUtils.mapRangeToLevel(Build.VERSION.SDK_INT);
                DebugLogger.log(XorStringDecoder.decode(""), new StringBuilder().append(XorStringDecoder.decode("")).append(api).toString());
                // The first matching branch wins. A bucket from 3 to 6 with a matching layout name
                // gives an 11 by 6 grid, which becomes 22 by 12 when the layout is not landscape
                // and size is over 2080. Every other case gets 11 by 5.
                if ((api == 3 || api == 4 || api == 5 || api == 6) && layoutname.equals(XorStringDecoder.decode(""))) {
                    DebugLogger.log(XorStringDecoder.decode(""), XorStringDecoder.decode(""));
                    this.layout.setGrid(11, 6);
                    if (!this.config.isLandscape() && size > 2080) {
                        this.layout.setGrid(22, 12);
                    }
                } else if ((api == 3 || api == 4 || api == 5 || api == 6) && layoutname.equals(XorStringDecoder.decode(""))) {
                    DebugLogger.log(XorStringDecoder.decode(""), XorStringDecoder.decode(""));
                    this.layout.setGrid(11, 6);
                } else {
                    DebugLogger.log(XorStringDecoder.decode(""), XorStringDecoder.decode(""));
                    this.layout.setGrid(11, 5);
                }
            }
            // v is the optional content view. When it is present, a view looked up by resource
            // name in the app's package is made visible (0 is View.VISIBLE), and that lookup must
            // find a view.
            if (v != null) {
                v.findViewById(context.getResources().getIdentifier(XorStringDecoder.decode(""), XorStringDecoder.decode(""), context.getPackageName())).setVisibility(0);
            }
        } else if (this.config.getStartTime() == -2516352365369848050L) {
            DebugLogger.log(XorStringDecoder.decode(""), XorStringDecoder.decode(""));
            this.presenter = new SecureKeypadView(this.context, this.config);
            int api = NFilterUtils.mapRangeToLevel(Build.VERSION.SDK_INT);
            DebugLogger.log(XorStringDecoder.decode(""), new StringBuilder().insert(0, XorStringDecoder.decode("")).append(api).toString());
            if ((api == 3 || api == 4 || api == 5 || api == 6) && layoutname.equals(XorStringDecoder.decode(""))) {
                // Same scheme as the first presenter, at a smaller scale: 3 by 5, doubled to 6 by
                // 10 on a non-landscape layout with size over 2080, and 3 by 4 otherwise.
                this.layout.setGrid(3, 5);
                if (!this.config.isLandscape() && size > 2080) {
                    this.layout.setGrid(6, 10);
                }
            } else if ((api == 3 || api == 4 || api == 5 || api == 6) && layoutname.equals(XorStringDecoder.decode(""))) {
                this.layout.setGrid(3, 5);
            } else {
                this.layout.setGrid(3, 4);
            }
            if (v != null) {
                v.findViewById(context.getResources().getIdentifier(XorStringDecoder.decode(""), XorStringDecoder.decode(""), context.getPackageName())).setVisibility(0);
            }
        } else if (this.config.getStartTime() == -2515736638855147762L) {
            DebugLogger.log(XorStringDecoder.decode(""), XorStringDecoder.decode(""));
            this.presenter = new SecureKeypadView2(this.context, this.config);
            int api = NFilterUtils.mapRangeToLevel(Build.VERSION.SDK_INT);
            if ((api == 3 || api == 4 || api == 5 || api == 6) && layoutname.equals(XorStringDecoder.decode(""))) {
                // This presenter uses 4 by 5, doubled to 8 by 10 under the same condition, and 4
                // by 4 otherwise.
                this.layout.setGrid(4, 5);
                if (!this.config.isLandscape() && size > 2080) {
                    this.layout.setGrid(8, 10);
                }
            } else if ((api == 3 || api == 4 || api == 5 || api == 6) && layoutname.equals(XorStringDecoder.decode(""))) {
                this.layout.setGrid(4, 5);
            } else {
                this.layout.setGrid(4, 4);
            }
            if (v != null) {
                v.findViewById(context.getResources().getIdentifier(XorStringDecoder.decode(""), XorStringDecoder.decode(""), context.getPackageName())).setVisibility(0);
            }
        } else if (this.config.getStartTime() == -5966904678378991858L) {
            DebugLogger.log(XorStringDecoder.decode(""), XorStringDecoder.decode(""));
            this.presenter = new SecureKeypad2(this.context, this.config);
            int api = NFilterUtils.mapRangeToLevel(Build.VERSION.SDK_INT);
            DebugLogger.log(XorStringDecoder.decode(""), new StringBuilder().insert(0, XorStringDecoder.decode("")).append(api).toString());
            if ((api == 3 || api == 4 || api == 5 || api == 6) && layoutname.equals(XorStringDecoder.decode(""))) {
                this.layout.setGrid(3, 5);
                if (!this.config.isLandscape() && size > 2080) {
                    this.layout.setGrid(6, 10);
                }
            } else if ((api == 3 || api == 4 || api == 5 || api == 6) && layoutname.equals(XorStringDecoder.decode(""))) {
                this.layout.setGrid(3, 5);
            } else {
                this.layout.setGrid(3, 4);
            }
        }
        // The presenter receives the fully sized helper with its grid set before start runs.
        this.presenter.onAttachView(this.layout);
        this.presenter.start();
        // The anchor view is shown only when there is no content view. When a content view exists,
        // only the first three branches make anything visible.
        if (v == null && this.config.getAnchorView() != null) {
            this.config.getAnchorView().setVisibility(0);
        }
    }

    /**
     * Does nothing before a presenter exists or after destroy. It resumes the helper before
     * handing it to onLayoutChanged.
     */
    public void start() {
        if (this.presenter != null) {
            this.layout.onResume();
            this.presenter.onLayoutChanged(this.layout);
        }
    }

    /**
     * Only releases the presenter's listeners and leaves the helper untouched.
     */
    public void pause() {
        AnimationPresenter animationPresenter = this.presenter;
        if (animationPresenter != null) {
            animationPresenter.releaseListeners();
        }
    }

    /**
     * The presenter's buffers are cleared before the references are dropped. After this, start and
     * pause do nothing because presenter is null.
     */
    public void destroy() {
        AnimationPresenter animationPresenter = this.presenter;
        if (animationPresenter != null) {
            animationPresenter.clearBuffers();
        }
        releaseFields();
    }
}
