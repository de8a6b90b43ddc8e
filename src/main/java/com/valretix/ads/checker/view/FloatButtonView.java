/*
 * Wraps a blue "Checker" button as an IFloatView. Each click toggles the given info window: it
 * dismisses the window when isShowing reports it on screen, and shows it otherwise.
 */
package com.valretix.ads.checker.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;

/**
 *  悬浮按钮，点击打开信息窗口，再次点击关闭
 */

public class FloatButtonView implements IFloatView {
    private Button mButton;

    public FloatButtonView(Context context, final FloatValretixInfoView infoView) {
        mButton = new Button(context);
        mButton.setText("Checker");
        mButton.setTextColor(Color.WHITE);
        mButton.setBackgroundColor(0xFF1565C0);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle trusts infoView's own flag, which show and dismiss keep in step with
                // the WindowManager.
                if (infoView.isShowing()) {
                    infoView.dismiss();
                } else {
                    infoView.show();
                }
            }
        });
    }

    @Override
    public View getView() {
        return mButton;
    }
}
