/*
 * Keeps one ball view in an overlay window, built lazily on the first show and reused until
 * destroy removes it. addOverlay and windowManager are shared with FloatMenu, so both panels use
 * the same permission check and window settings. A click on the ball hands control to the menu,
 * and the menu's close button calls back into the controller to show the ball again.
 */
package com.belvenor.jqgamesdk.ball;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.belvenor.jqgamesdk.utils.CommonUtils;

/**
 * The float ball: a small view in an overlay window of the application context. A click hides it
 * and shows the customer-service menu.
 */
public class FloatBall {

    /**
     * Process-wide instance, created on first use without locking, so it is meant for main-thread
     * callers.
     */
    private static FloatBall sInstance;
    private View mView;

    public static FloatBall getInstance() {
        if (sInstance == null) {
            sInstance = new FloatBall();
        }
        return sInstance;
    }

    static WindowManager windowManager() {
        return (WindowManager) CommonUtils.getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Adds the view as an overlay when the app may draw overlays; tells whether it was added.
     */
    static boolean addOverlay(View view, int size, int gravity) {
        // From Android 6.0 the user must grant the overlay permission. Without it nothing is
        // added, the caller's view field stays null, and a later show tries again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(CommonUtils.getContext())) {
            return false;
        }
        // Apps may use only TYPE_APPLICATION_OVERLAY from Android 8.0, and TYPE_PHONE before that.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        // FLAG_NOT_FOCUSABLE lets key input and the back button keep going to the window
        // underneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(size, size, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = gravity;
        windowManager().addView(view, params);
        return true;
    }

    public FloatBall show() {
        if (mView == null) {
            Context context = CommonUtils.getContext();
            TextView ball = new TextView(context);
            ball.setText(CommonUtils.getResId("customer_service", "string"));
            ball.setTextColor(Color.WHITE);
            ball.setGravity(Gravity.CENTER);
            ball.setBackgroundResource(CommonUtils.getResId("jq_float_ball", "drawable"));
            ball.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setVisible(false);
                    FloatMenu.getInstance().setVisible(true);
                }
            });
            // Converts 48 dp to pixels, e.g. 48 × 3.0 = 144 px on a density-3.0 screen.
            int size = (int) (48 * context.getResources().getDisplayMetrics().density);
            if (addOverlay(ball, size, Gravity.START | Gravity.CENTER_VERTICAL)) {
                mView = ball;
            }
        }
        // Runs even when addOverlay failed; setVisible then does nothing, since mView is null.
        setVisible(true);
        return this;
    }

    public void setVisible(boolean visible) {
        if (mView != null) {
            mView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Clearing mView lets the next show build and add a fresh view.
     */
    public void destroy() {
        if (mView != null) {
            windowManager().removeView(mView);
            mView = null;
        }
    }
}
