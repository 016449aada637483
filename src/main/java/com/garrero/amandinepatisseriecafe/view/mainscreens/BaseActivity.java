/*
 * Base of the app's screens: onCreate sets the shared base_activity layout, finds the title bar
 * and content area, fetches the app controllers and the blurred background, and sets up the
 * LayoutModule on the root. Subclasses call super.onCreate, then inflate their own layout into
 * baseContent and set the title through config. After the first global layout, onLayoutReady runs
 * and then the layout module is told it is ready. Each resume frees the lock and reports a
 * screen_view event, and leaving the app reports the seconds since onCreate.
 */
package com.garrero.amandinepatisseriecafe.view.mainscreens;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.garrero.amandinepatisseriecafe.R;
import com.garrero.amandinepatisseriecafe.controller.AnalyticHooks;
import com.garrero.amandinepatisseriecafe.controller.GarreRoApplication;
import com.garrero.amandinepatisseriecafe.controller.app.AppCredentialsController;
import com.garrero.amandinepatisseriecafe.controller.app.AppDataController;
import com.garrero.amandinepatisseriecafe.controller.app.AppShoppingCartController;
import com.garrero.amandinepatisseriecafe.model.BaseAnalyticData;
import com.garrero.amandinepatisseriecafe.util.DisplayUtil;
import com.garrero.amandinepatisseriecafe.view.extension.CNTextView;
import com.garrero.amandinepatisseriecafe.view.module.LayoutModule;

/**
 * Base of every screen: the title bar, the content area, the controllers, the layout module,
 * a double-tap lock and the soft keyboard listener.
 */
public abstract class BaseActivity extends FragmentActivity {

    /** Share of the screen height the root must shrink by before the keyboard counts as shown. */
    private static final float KEYBOARD_SCREEN_SHARE = .15f;

    /**
     * Root of base_activity; it is handed to the LayoutModule and measured by the keyboard
     * listener.
     */
    protected ViewGroup base;
    /**
     * The container that subclasses inflate their screen layout into.
     */
    protected ViewGroup baseContent;
    protected View titleBar;
    protected View titleDivider;
    /**
     * Created in onCreate after setContentView, so it is null until super.onCreate has run.
     */
    protected TitleBarConfig config;
    protected AppCredentialsController appCreds;
    protected AppDataController appData;
    protected AppShoppingCartController appCart;

    private LayoutModule layoutModule;
    /**
     * Wall-clock time of onCreate, used as the start for getActiveTime.
     */
    private long createdAt;
    /**
     * Set by lockUp, and cleared by unLock or the next onResume. The class only stores it; what it
     * blocks depends on the code reading isLocked.
     */
    private boolean locked;

    /** Receives the soft keyboard's changes, see setupKeyboardListener. */
    public interface KeyboardListener {
        void onKeyboardHide();

        void onKeyboardShow(int visibleKeyboardHeight, int keyboardTopYLocation);
    }

    /** The title bar: its title and the view at its left. */
    public class TitleBarConfig {
        /**
         * These initializers call findViewById, so a TitleBarConfig can only be built after
         * setContentView has run.
         */
        private final CNTextView title = (CNTextView) findViewById(R.id.base_title);
        private final ViewGroup leftButton = (ViewGroup) findViewById(R.id.base_left_button);

        public void setTitle(String text) {
            title.setText(text);
        }

        public void setTitleColor(int color) {
            title.setTextColor(color);
        }

        /** Inflates the layout into the bar's left button and returns it. */
        public View leftButtonInflateView(int layout) {
            // Inflating with the button as parent but not attached lets the view take the button's
            // layout params. It also returns the new view itself rather than the parent. Each call
            // adds another child.
            View view = getLayoutInflater().inflate(layout, leftButton, false);
            leftButton.addView(view);
            return view;
        }

        public void setLeftButtonClickListener(View.OnClickListener listener) {
            leftButton.setOnClickListener(listener);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createdAt = System.currentTimeMillis();
        appCreds = AppCredentialsController.getInstance();
        appData = AppDataController.getInstance();
        appCart = AppShoppingCartController.getInstance();

        // Must come before the findViewById calls and before TitleBarConfig is built.
        setContentView(R.layout.base_activity);
        base = (ViewGroup) findViewById(R.id.base);
        baseContent = (ViewGroup) findViewById(R.id.baseContent);
        titleBar = findViewById(R.id.base_title_bar);
        titleDivider = findViewById(R.id.base_title_divider);
        config = new TitleBarConfig();

        // BlurAppBackgroundImageHandler leaves the blurred app background in the cache.
        Bitmap blur = GarreRoApplication.getImageCache().get("Blur");
        if (blur != null) {
            base.setBackground(new BitmapDrawable(getResources(), blur));
        }

        layoutModule = new LayoutModule(base);
        // The first global layout is the first point where base has a measured size.
        base.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the callback runs only once, even if onLayoutReady changes the
                // layout.
                base.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                onLayoutReady();
                layoutModule.ready();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Callers lock and then leave the screen; coming back frees the screen again.
        unLock();
        // Reported on every resume, so returning to a screen counts as another view.
        AnalyticHooks.handleAnalyticData(new BaseAnalyticData("screen_view", getScreenName(), null, null));
    }

    @Override
    protected void onUserLeaveHint() {
        // Runs when the activity goes to the background by the user's choice, such as pressing
        // Home; the screen then reports the app as closed.
        super.onUserLeaveHint();
        onCloseApp();
    }

    /** Runs when the user leaves the app from this screen; reports the time spent on it. */
    protected void onCloseApp() {
        AnalyticHooks.handleAnalyticData(new BaseAnalyticData("app_closed", getScreenName(), "time_in_seconds_on_screen", getActiveTime()));
    }

    /** Called once the first layout is measured, before the layout module's onReady callbacks. */
    protected void onLayoutReady() {
    }

    /** The name this screen is reported under when it shows. */
    public abstract String getScreenName();

    /** Seconds since onCreate. */
    public long getActiveTime() {
        // Integer division drops the fraction, so 59,999 ms gives 59. The time counts from
        // onCreate and includes any time spent paused.
        return (System.currentTimeMillis() - createdAt) / 1000;
    }

    public void lockUp() {
        locked = true;
    }

    public void unLock() {
        locked = false;
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * Watches the root's height: a shrink by more than a share of the screen is the keyboard
     * showing, the return to the full height its hiding.
     */
    public void setupKeyboardListener(final KeyboardListener listener) {
        // Each call adds another listener that is never removed; all of them measure the same base
        // view.
        base.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private int fullHeight;
            private boolean shown;

            @Override
            public void onGlobalLayout() {
                int height = base.getHeight();
                // fullHeight is the tallest height seen so far, so a root that first lays out
                // already shrunk is taken as full height.
                fullHeight = Math.max(fullHeight, height);
                int keyboard = fullHeight - height;
                // On a 1920 px high screen the threshold is 288 px. A root going from 1800 to 1000
                // px means an 800 px keyboard, which counts as shown.
                boolean showing = keyboard > DisplayUtil.getScreenSize().y * KEYBOARD_SCREEN_SHARE;
                // Only changes between shown and hidden are reported, not every layout pass.
                if (showing == shown) {
                    return;
                }
                shown = showing;
                if (showing) {
                    int[] location = new int[2];
                    base.getLocationOnScreen(location);
                    // The keyboard's top is taken as the bottom edge of the shrunk root on screen.
                    listener.onKeyboardShow(keyboard, location[1] + height);
                } else {
                    listener.onKeyboardHide();
                }
            }
        });
    }

    public AppCredentialsController getAppCreds() {
        return appCreds;
    }

    public AppDataController getAppData() {
        return appData;
    }

    public LayoutModule getLayoutModule() {
        return layoutModule;
    }
}
