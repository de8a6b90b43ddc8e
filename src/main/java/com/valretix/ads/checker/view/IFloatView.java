/*
 * Supplies the one view that FloatWindow adds and hides per activity.
 */
package com.valretix.ads.checker.view;

import android.view.View;

/**
 *  FloatWindow显示的悬浮视图
 */

public interface IFloatView {
    View getView();
}
