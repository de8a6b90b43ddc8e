/*
 * Keeps the info window's text model: app header, config id, config errors, per-source cache
 * states, check result and logs. It rebuilds the whole TextView text from these on every change.
 * Reports may come from any thread; each receive method posts its update to a main-looper Handler,
 * so the report fields change and render only on the main thread. show and dismiss add and remove
 * the ScrollView on the WindowManager and record this in mShowing. The check runs once, and its
 * result or failure text replaces "checking...".
 */
package com.valretix.ads.checker.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valretix.ads.checker.CheckerWindow;
import com.valretix.ads.checker.bean.AppInfoBean;
import com.valretix.ads.checker.bean.CacheBean;
import com.valretix.ads.checker.bean.ConfigErrorBean;
import com.valretix.ads.checker.bean.LogBean;
import com.valretix.ads.checker.checker.CheckListener;
import com.valretix.ads.checker.checker.PackageChecker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 *  信息窗口：应用信息、blockId、上报的配置和缓存状态、检查结果和日志。
 *  上报可来自任意线程，都在主线程上显示。
 */

public class FloatValretixInfoView implements IValretixInfoView {
    /**
     * Names of CheckerWindow's ad types, indexed by (type >> 8), and of its states, indexed by
     * the state's value.
     */
    private static final String[] AD_TYPE_NAMES = {"", "VIDEO", "INTERSTITIAL", "NATIVE", "SPLASH", "NONE", "BANNER"};
    /**
     * AD_TYPE_NAMES[0] is empty because type 0 means no ad type bits, which statusName prints as
     * the state name alone.
     */
    private static final String[] INFO_NAMES = {"UNDEFINED", "LOG", "PRINT", "BLOCK_ID_FROM_SERVER",
            "BLOCK_ID_FROM_CLIENT", "CONFIG_ID", "READY", "LOADING", "FAILED"};

    private Context mContext;
    /**
     * Bound to the main looper whatever thread builds the view, so posted reports run where
     * mTextView may be touched.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mLayoutParams;
    private ScrollView mRootView;
    private TextView mTextView;
    /**
     * Set only by show and dismiss; FloatButtonView reads it to choose which of the two to call.
     */
    private boolean mShowing = false;

    private String mAppInfo;
    /**
     * Empty until a config id is reported; each later report replaces it.
     */
    private String mConfigId = "";
    private List<String> mConfigErrors = new ArrayList<>();
    /**
     * The latest state of each ad source, keyed by its name and id, in the order first reported.
     */
    private Map<String, String> mCacheStates = new LinkedHashMap<>();
    /**
     * Stays empty when no check tasks were given, so the Check result section then shows one blank
     * line.
     */
    private String mCheckResult = "";
    private List<String> mLogs = new ArrayList<>();

    FloatValretixInfoView(Context context, WindowManager.LayoutParams layoutParams, int backgroundColor,
                          int textColor, int textSize, AppInfoBean appInfoBean, Set<String> blockIds) {
        mContext = context;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mLayoutParams = layoutParams;
        mTextView = new TextView(context);
        mTextView.setTextColor(textColor);
        mTextView.setTextSize(textSize);
        mRootView = new ScrollView(context);
        mRootView.setBackgroundColor(backgroundColor);
        mRootView.addView(mTextView);
        // Built once, so later changes to appInfoBean or blockIds do not reach the window. Block
        // ids appear in the Set's iteration order.
        mAppInfo = "App name: " + appInfoBean.getAppName()
                + "\nPackage name: " + appInfoBean.getPackageName()
                + "\nSDK version: " + appInfoBean.getSdkVersion()
                + "\nChannel id: " + appInfoBean.getChannelId()
                + "\nEnvironment: " + appInfoBean.getEnvironment()
                + "\nBlock ids: " + TextUtils.join(", ", blockIds);
        // Renders at once, so the header is already there if the window opens before any report.
        render();
    }

    /**
     * Runs the check once, on the JSONObject if one was set, else on the string if it is not
     * empty. It is called on the main thread, so the result arrives there.
     */
    void check(JSONObject json, String jsonString) {
        CheckListener listener = new CheckListener() {
            @Override
            public void onResponse(String response) {
                mCheckResult = response;
                render();
            }

            @Override
            public void onFailed(String error) {
                mCheckResult = "检查失败 : " + error;
                render();
            }
        };
        // The object wins when both are given. With neither, no checker runs and mCheckResult
        // stays empty.
        if (json != null) {
            mCheckResult = "checking...";
            // "checking..." is set before the call because PackageCheckerTest shows a malformed
            // string failing inside checkAsync itself. The failure text the listener writes must
            // not then be overwritten by "checking...". ExampleRun.openInfoWindow waits while this
            // marker shows.
            new PackageChecker().checkAsync(mContext, json, listener);
        } else if (!TextUtils.isEmpty(jsonString)) {
            mCheckResult = "checking...";
            new PackageChecker().checkAsync(mContext, jsonString, listener);
        }
        // Renders even when no check runs, and after an immediate failure, showing whatever
        // mCheckResult holds by then.
        render();
    }

    public boolean isShowing() {
        return mShowing;
    }

    public void show() {
        // mShowing is set only after addView returns, so it stays false if adding throws.
        mWindowManager.addView(mRootView, mLayoutParams);
        mShowing = true;
    }

    public void dismiss() {
        mWindowManager.removeView(mRootView);
        mShowing = false;
    }

    @Override
    public void receiveConfigError(final ConfigErrorBean configErrorBean) {
        // The bean is read inside the Runnable, on the main thread, so the reporter must not
        // change it before the post has run.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mConfigErrors.add(statusName(configErrorBean.getCacheStatus()) + " : " + configErrorBean.getMsg());
                render();
            }
        });
    }

    @Override
    public void receiveCacheStatus(final CacheBean cacheBean) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The key is the name plus the id, e.g. "DemoNet (v-1)". A later report for the
                // same key replaces its line. LinkedHashMap keeps the key's first position, so a
                // LOADING line turns into READY in place.
                String source = cacheBean.getThirdName() + " (" + cacheBean.getThirdId() + ")";
                mCacheStates.put(source, source + " : " + statusName(cacheBean.getCacheStatus())
                        + " " + cacheBean.getMsg());
                render();
            }
        });
    }

    @Override
    public void receiveConfigId(final String configId) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mConfigId = configId;
                render();
            }
        });
    }

    @Override
    public void receiveLog(final LogBean logBean) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mLogs.add(logBean.getMessage());
                render();
            }
        });
    }

    /**
     * A status such as "262" (AD_TYPE_VIDEO | AD_CACHE_READY) reads "VIDEO READY"; one with no
     * ad type, such as "3", reads "BLOCK_ID_FROM_SERVER". A value that is not a number is shown
     * as it is.
     */
    private static String statusName(String cacheStatus) {
        int status;
        try {
            status = Integer.parseInt(cacheStatus);
        } catch (NumberFormatException e) {
            // String.valueOf shows a null status as "null", since parseInt(null) also throws
            // NumberFormatException.
            return String.valueOf(cacheStatus);
        }
        // For "262", the type bits shifted down give 1 and the info bits give 6. The names are
        // then AD_TYPE_NAMES[1] and INFO_NAMES[6].
        int type = (status & CheckerWindow.AD_TYPE_MASK) >> 8;
        int info = status & CheckerWindow.INFO_MASK;
        // An info value past the table prints as its number; for example, 9 stays "9".
        String infoName = info < INFO_NAMES.length ? INFO_NAMES[info] : String.valueOf(info);
        // A status with no type bits, such as the config error 4, prints as the state name alone.
        if (type == 0) {
            return infoName;
        }
        // An unknown type is printed shifted back up, so type 7 shows as "1792", the value it had
        // in the status bits.
        return (type < AD_TYPE_NAMES.length ? AD_TYPE_NAMES[type] : String.valueOf(type << 8)) + " " + infoName;
    }

    /**
     * Rebuilds all text from the fields each time instead of appending, so a replaced cache state
     * and the check result update in place. The cost grows with the number of logs.
     */
    private void render() {
        StringBuilder sb = new StringBuilder(mAppInfo);
        sb.append("\nConfig id: ").append(mConfigId);
        appendSection(sb, "Config errors", mConfigErrors);
        appendSection(sb, "Cache states", mCacheStates.values());
        // Wrapped in a one-item list so the check result shares appendSection's layout.
        appendSection(sb, "Check result", Collections.singletonList(mCheckResult));
        appendSection(sb, "Logs", mLogs);
        mTextView.setText(sb);
    }

    private static void appendSection(StringBuilder sb, String title, Collection<String> lines) {
        // Each section starts after a blank line with its title between dashes; an empty list
        // leaves just the title.
        sb.append("\n\n—— ").append(title).append(" ——");
        for (String line : lines) {
            sb.append("\n").append(line);
        }
    }
}
