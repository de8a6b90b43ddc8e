/*
 * Collects optional size, colors, text size, app details, block ids and check tasks. build() then
 * makes a FloatValretixInfoView with overlay layout params and starts its check at once. Sizes and
 * colors are boxed Integers so that null means unset. build swaps in the DEFAULT_ constants for
 * any null, so a builder with none of them set still yields a full-width window 960 pixels high
 * with size 12 text.
 */
package com.valretix.ads.checker.view;

import android.content.Context;
import android.graphics.Color;
import android.view.WindowManager;

import com.valretix.ads.checker.bean.AppInfoBean;

import java.util.Set;

import org.json.JSONObject;

/**
 *  信息窗口的构建类，未设置的尺寸和颜色使用默认值
 */

public class FloatInfoBuilder {
    private static final int DEFAULT_WIDTH = WindowManager.LayoutParams.MATCH_PARENT;
    private static final int DEFAULT_HEIGHT = 960;
    private static final int DEFAULT_BACKGROUND_COLOR = 0xE0202020;
    private static final int DEFAULT_TEXT_COLOR = Color.WHITE;
    private static final int DEFAULT_TEXT_SIZE = 12;

    private Context mContext;
    /**
     * Null until set; passing null to a setter clears an earlier value back to its default.
     */
    private Integer mWidth;
    private Integer mHeight;
    private Integer mBackgroundColor;
    private Integer mTextColor;
    private Integer mTextSize;
    /**
     * Needed before build(): the info view's constructor reads every getter of this bean to make
     * its header.
     */
    private AppInfoBean mAppInfoBean;
    private String mJsonObjectString;
    /**
     * When both the object and the string are set, only the object is checked.
     */
    private JSONObject mJsonObject;
    private Set<String> mBlockIds;

    private FloatInfoBuilder(Context context) {
        mContext = context;
    }

    public static FloatInfoBuilder create(Context context) {
        return new FloatInfoBuilder(context);
    }

    public FloatInfoBuilder setWidth(Integer width) {
        mWidth = width;
        return this;
    }

    public FloatInfoBuilder setHeight(Integer height) {
        mHeight = height;
        return this;
    }

    public FloatInfoBuilder setBackgroundColor(Integer backgroundColor) {
        mBackgroundColor = backgroundColor;
        return this;
    }

    public FloatInfoBuilder setTextColor(Integer textColor) {
        mTextColor = textColor;
        return this;
    }

    public FloatInfoBuilder setTextSize(Integer textSize) {
        mTextSize = textSize;
        return this;
    }

    public FloatInfoBuilder setAppInfoBean(AppInfoBean appInfoBean) {
        mAppInfoBean = appInfoBean;
        return this;
    }

    public FloatInfoBuilder setJsonObjectString(String jsonObjectString) {
        mJsonObjectString = jsonObjectString;
        return this;
    }

    public FloatInfoBuilder setJsonObject(JSONObject jsonObject) {
        mJsonObject = jsonObject;
        return this;
    }

    public FloatInfoBuilder setBlockIdsFromClients(Set<String> blockIds) {
        mBlockIds = blockIds;
        return this;
    }

    /**
     * Builds the window, not yet shown, and starts its check of the config.
     */
    public FloatValretixInfoView build() {
        // With the default width, the params get MATCH_PARENT, a negative constant that fills the
        // screen, not a pixel count.
        FloatValretixInfoView infoView = new FloatValretixInfoView(mContext,
                FloatWindow.overlayParams(orDefault(mWidth, DEFAULT_WIDTH), orDefault(mHeight, DEFAULT_HEIGHT)),
                orDefault(mBackgroundColor, DEFAULT_BACKGROUND_COLOR), orDefault(mTextColor, DEFAULT_TEXT_COLOR),
                orDefault(mTextSize, DEFAULT_TEXT_SIZE), mAppInfoBean, mBlockIds);
        // check() creates the PackageChecker here, and CheckListener runs on the thread that
        // created it. So build() belongs on the main thread, where the text view lives. The check
        // starts before the window is shown, so its result can already be there at the first
        // click.
        infoView.check(mJsonObject, mJsonObjectString);
        return infoView;
    }

    /**
     * Unboxes value, or returns defaultValue when it is null; for example, mHeight null gives 960.
     */
    private static int orDefault(Integer value, int defaultValue) {
        return value == null ? defaultValue : value;
    }
}
