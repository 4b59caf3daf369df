/*
 * Lazily inflates the customer-service panel on the first setVisible(true) and adds it centered as
 * an overlay through FloatBall's helpers. Its two text lines are filled from the contact values
 * that the init request left in SdkData. setVisible(false) only hides the panel, while dismiss
 * removes it, so the next show inflates it again with the current values.
 */
package com.belvenor.jqgamesdk.ball;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.belvenor.jqgamesdk.common.JqGameController;
import com.belvenor.jqgamesdk.data.SdkData;
import com.belvenor.jqgamesdk.utils.CommonUtils;

/**
 * The customer-service panel: the QQ and phone that init gave, and a close button that brings the
 * float ball back.
 */
public class FloatMenu {

    private static FloatMenu sInstance;
    private View mView;

    public static FloatMenu getInstance() {
        if (sInstance == null) {
            sInstance = new FloatMenu();
        }
        return sInstance;
    }

    public void setVisible(boolean visible) {
        // Hiding before the panel exists does not build it.
        if (visible && mView == null) {
            Context context = CommonUtils.getContext();
            View menu = LayoutInflater.from(context).inflate(CommonUtils.getResId("jq_float_menu", "layout"), null);
            ((TextView) menu.findViewById(CommonUtils.getResId("jq_link_qq", "id")))
                    .setText(context.getString(CommonUtils.getResId("service_qq", "string"), SdkData.linkQq));
            ((TextView) menu.findViewById(CommonUtils.getResId("jq_link_tel", "id")))
                    .setText(context.getString(CommonUtils.getResId("service_tel", "string"), SdkData.linkTel));
            menu.findViewById(CommonUtils.getResId("jq_close", "id")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    JqGameController.showFloatBall();
                }
            });
            // WRAP_CONTENT lets the layout decide both width and height. If overlays are not
            // permitted, mView stays null and nothing is shown.
            if (FloatBall.addOverlay(menu, WindowManager.LayoutParams.WRAP_CONTENT, Gravity.CENTER)) {
                mView = menu;
            }
        }
        if (mView != null) {
            mView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Also called by the close button before the ball is asked for again.
     */
    public void dismiss() {
        if (mView != null) {
            FloatBall.windowManager().removeView(mView);
            mView = null;
        }
    }
}
