/*
 * Sets up an on-screen ad-integration checker and routes diagnostic messages to it. Callers get a
 * Builder through create, chain settings, then call build. build returns early without the
 * floating-window permission and otherwise runs buildWindow on the main thread. buildWindow
 * assembles an info view from the collected settings, adds it to the shared static list
 * sInfoViews, and attaches it to a floating button with an activity filter. The static report
 * methods wrap their arguments in beans and hand them to every view in that list, so reports made
 * before any successful build reach nobody.
 */
package com.valretix.ads.checker;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Log;

import com.valretix.ads.checker.bean.AppInfoBean;
import com.valretix.ads.checker.bean.CacheBean;
import com.valretix.ads.checker.bean.ConfigErrorBean;
import com.valretix.ads.checker.bean.LogBean;
import com.valretix.ads.checker.view.FloatButtonView;
import com.valretix.ads.checker.view.FloatInfoBuilder;
import com.valretix.ads.checker.view.FloatValretixInfoView;
import com.valretix.ads.checker.view.FloatWindow;
import com.valretix.ads.checker.view.IFloatView;
import com.valretix.ads.checker.view.IValretixInfoView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 *  悬浮窗控制类,你需要使用这个类去实现对Mobgi Checker的控制
 *  @see Builder
 */

@SuppressWarnings("unused")
public class CheckerWindow {

    /**
     * No instances are made: all use goes through the static report methods and the Builder
     * returned by create.
     */
    private CheckerWindow() {}

    /**
     * Each call returns a fresh Builder. Calling build on several builders registers several info
     * views, and every report then reaches all of them.
     */
    public static Builder create(Context application) {
        return new CheckerWindow.Builder(application);
    }

    /**
     * 缓存进度
     */
    public static final int UNDEFINED = 0;// : 未定义状态
    public static final int LOG = 1;// log
    public static final int PRINT = 2;// : 打印状态
    public static final int BLOCK_ID_FROM_SERVER = 3;// : 从服务端拉取不到blockId
    public static final int BLOCK_ID_FROM_CLIENT = 4;// : 客户端blockId配置问题
    public static final int CONFIG_ID = 5;// : configId消息

    /**
     * The cache states continue the numbering after the message kinds, so every status code from 0
     * to 8 is distinct.
     */
    public static final int AD_CACHE_READY = 6;// : 缓存完成
    public static final int AD_CACHE_LOADING = 7;// : 缓存进行中
    public static final int AD_CACHE_FAILED = 8;// : 缓存失败

    /**
     *  广告形式
     */
    public static final int AD_TYPE_VIDEO = 256;// : 视频广告
    public static final int AD_TYPE_INTERSTITIAL = 512;// : 插屏
    public static final int AD_TYPE_NATIVE = 768;// : 原生广告
    public static final int AD_TYPE_SPLASH = 1024;// : 开屏广告
    public static final int AD_TYPE_BANNER = 1536;// : Banner广告
    public static final int AD_TYPE_NONE = 1280;// : 无广告形式

    /**
     * The ad type values 256..1536 sit in bits 8-11, which this mask covers, and the
     * status codes 0..8 fit the low byte INFO_MASK keeps. A combined value such as 256 | 6 = 262
     * splits back into 262 & 0xF00 = 256 and 262 & 0xFF = 6.
     */
    public static final int AD_TYPE_MASK = 0xF00;// 广告类型掩码
    public static final int INFO_MASK = 0xFF;// 激活状态掩码

    /**
     * Shared by all builds and all report calls. CopyOnWriteArrayList iterates over a snapshot, so
     * a view added by buildWindow while a report loop runs neither disturbs that loop nor throws
     * ConcurrentModificationException. The new view only sees later reports.
     */
    private static final List<IValretixInfoView> sInfoViews = new CopyOnWriteArrayList<>();

    /**
     *  配置错误信息上报
     * @param cacheStatus 上报的消息类型 {@link CheckerWindow} : Error
     * @param msg 错误消息
     */
    public static void reportConfigError(String cacheStatus, String msg) {
        // One bean is built per call and the same instance is passed to each view in registration
        // order. There is no empty check here, so the bean is built even when no view is
        // registered.
        ConfigErrorBean configErrorBean = new ConfigErrorBean()
                .setCacheStatus(cacheStatus).setMsg(msg);
        for (IValretixInfoView infoView : sInfoViews) {
            infoView.receiveConfigError(configErrorBean);
        }
    }

    /**
     *  缓存消息
     * @param name 广告平台名称
     * @param blockId 广告源ID
     * @param cacheStatus 缓存状态 : {@link CheckerWindow} : CacheStatus
     * @param msg 缓存消息
     */
    public static void reportCache(String name, String blockId, String cacheStatus, String msg) {
        // The arguments map onto the bean in a different order: name becomes the third-party name
        // and blockId the third-party id.
        CacheBean cacheBean = new CacheBean().setCacheStatus(cacheStatus).setThirdId(blockId)
                .setThirdName(name).setMsg(msg);
        for (IValretixInfoView infoView : sInfoViews) {
            infoView.receiveCacheStatus(cacheBean);
        }
    }

    /**
     *  上报ConfigId
     * @param configId ConfigId
     */
    public static void reportConfigId(String configId) {
        if (sInfoViews.isEmpty()) {
            return;
        }
        for (IValretixInfoView infoView : sInfoViews) {
            infoView.receiveConfigId(configId);
        }
    }

    /**
     *  上报日志消息,相当于普通log日志类
     * @param msg 上报的消息
     */
    public static void reportLog(String msg) {
        // Returning before the LogBean is made means logging does no work when no checker window
        // has been built.
        if (sInfoViews.isEmpty()) {
            return;
        }
        LogBean logBean = new LogBean();
        logBean.setMessage(msg);
        for (IValretixInfoView infoView : sInfoViews) {
            infoView.receiveLog(logBean);
        }
    }

    /**
     *  Valretix Checker的构建类,你需要把你自己的配置信息传入，一般在Application中进行初始化
     */
    public static class Builder {
        /**
         * Set once in the constructor. setCheckTasksFromAssets reads assets through it, and
         * buildWindow hands it to every view it creates.
         */
        private Context mApplication;
        /**
         * A set, so a block id given more than once, in one call or across calls, is kept once.
         */
        private Set<String> mBlockIds = new HashSet<>();
        private Class[] mActivities = null;
        /**
         * The Integer styling fields stay null until their setters run, and buildWindow passes
         * them to FloatInfoBuilder unchanged, null included.
         */
        private Integer mTextColor = null;
        private Integer mTextSize = null;
        private Integer mWidth = null;
        private Integer mHeight = null;
        private Integer mBackgroundColor = null;
        /**
         * The string fields default to an empty string rather than null, so AppInfoBean receives
         * "" for any value never set.
         */
        private String mAppName = "";
        private String mSdkVersion = "";
        private String mPackageName = "";
        /**
         * mCheckJson and mCheckJsonStr are separate inputs: setting one does not clear the other,
         * and both are handed to FloatInfoBuilder.
         */
        private JSONObject mCheckJson = null;
        private String mCheckJsonStr = "";
        private String mChannelId = "";
        private String mEnvironment = "";

        private Builder(Context applicationContext) {
            // A non-Application context such as an Activity is swapped for its application
            // context, so the builder and the views it creates don't keep a shorter-lived context.
            if (!(applicationContext instanceof Application)) {
                applicationContext = applicationContext.getApplicationContext();
            }
            mApplication = applicationContext;
        }

        /**
         * @param appName visible on the right of ValretixChecker
         */
        public Builder setAppName(String appName) {
            mAppName = appName;
            return this;
        }

        /**
         * @param environment visible on the right of ValretixChecker
         */
        public Builder setEnvironment(String environment) {
            mEnvironment = environment;
            return this;
        }

        /**
         * @param valretixSdkVersion visible on the right of ValretixChecker
         */
        public Builder setSdkVersion(String valretixSdkVersion) {
            mSdkVersion = valretixSdkVersion;
            return this;
        }

        /**
         * @param packageName visible on the right of ValretixChecker
         */
        public Builder setPackageName(String packageName) {
            mPackageName = packageName;
            return this;
        }

        /**
         * an expression of the 'Placement ID'
         * support list: [blockId1, blockId2, blockId3, blockId4, blockId5]
         */
        public Builder addBlockId(@Nullable String... blockIdStr) {
            // A null varargs array is ignored; otherwise every element is merged into the set.
            // Example: addBlockId("a", "b") then addBlockId("b") leaves {a, b}.
            if (blockIdStr != null) {
                mBlockIds.addAll(Arrays.asList(blockIdStr));
            }
            return this;
        }

        /**
         * @param activities Activities that donot show ValretixChecker
         */
        public Builder activitiesNotShow(@Nullable Class... activities) {
            // Replaces rather than extends any earlier array. buildWindow passes it to FloatWindow
            // with false as the filter flag.
            mActivities = activities;
            return this;
        }

        /**
         * @param textColor textColor Visible in InfoDialog
         */
        public Builder setTextColor(int textColor) {
            mTextColor = textColor;
            return this;
        }

        /**
         * @param textSize textSize Visible in InfoDialog
         */
        public Builder setTextSize(int textSize) {
            mTextSize = textSize;
            return this;
        }

        /**
         * @param width width of InfoDialog
         */
        public Builder setWidth(int width) {
            mWidth = width;
            return this;
        }

        /**
         * @param height height of InfoDialog
         */
        public Builder setHeight(int height) {
            mHeight = height;
            return this;
        }

        /**
         * @param backgroundColor backgroundColor of InfoDialog
         */
        public Builder setBackgroundColor(int backgroundColor) {
            mBackgroundColor = backgroundColor;
            return this;
        }

        /**
         * @param json pass in your json config here
         */
        public Builder setChecksTasks(JSONObject json) {
            mCheckJson = json;
            return this;
        }

        /**
         * @param jsonStr pass in your json config here
         */
        public Builder setChecksTasks(String jsonStr) {
            mCheckJsonStr = jsonStr;
            return this;
        }

        /**
         * @param channelId visible on ValretixChecker
         */
        public Builder setChannelId(String channelId) {
            mChannelId = channelId;
            return this;
        }

        /**
         * @param fileName name of the json config file in assets
         */
        public Builder setCheckTasksFromAssets(String fileName) {
            // Lines are concatenated without their line breaks, which leaves JSON structure intact
            // because newlines between tokens are only whitespace. Bytes are decoded with the
            // platform default charset.
            StringBuilder jsonString = new StringBuilder();
            AssetManager assetManager = mApplication.getAssets();
            try (BufferedReader bf = new BufferedReader(new InputStreamReader(assetManager.open(fileName)))) {
                String line;
                while ((line = bf.readLine()) != null) {
                    jsonString.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Runs even after an IOException, so whatever was read before the failure, possibly
            // nothing, replaces any earlier setChecksTasks(String) value.
            mCheckJsonStr = jsonString.toString();
            return this;
        }

        public void build() {
            // Fails fast if no context was resolved, before touching permissions or views.
            if (mApplication == null) {
                throw new IllegalArgumentException("Context cannot be null!");
            }
            // Without the floating-window permission, build only logs and returns. No view is
            // registered, so later reports go nowhere.
            if (!FloatPermissionUtil.checkPermission(mApplication)) {
                Log.d("ValretixAds", "没有悬浮窗使用权限，需要手动打开");
                return;
            }
            // buildWindow creates views, so it must run on the main thread. Called there, it runs
            // now; from any other thread it is posted to the main Looper, and build returns before
            // the window exists.
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                buildWindow();
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        buildWindow();
                    }
                });
            }

        }

        private void buildWindow() {
            // Builder fields are read at this moment, so for a posted build, setters called after
            // build() but before the post runs still take effect.
            AppInfoBean appInfoBean = new AppInfoBean()
                    .setAppName(mAppName)
                    .setPackageName(mPackageName)
                    .setSdkVersion(mSdkVersion)
                    .setChannelId(mChannelId)
                    .setEnvironment(mEnvironment);

            FloatValretixInfoView infoWindow = FloatInfoBuilder.create(mApplication)
                    .setWidth(mWidth)
                    .setHeight(mHeight)
                    .setAppInfoBean(appInfoBean)
                    .setBackgroundColor(mBackgroundColor)
                    .setTextColor(mTextColor)
                    .setTextSize(mTextSize)
                    .setJsonObjectString(mCheckJsonStr)
                    .setJsonObject(mCheckJson)
                    .setBlockIdsFromClients(mBlockIds)
                    .build();
            // Registered before the floating button is attached; from here on every static report
            // reaches this view.
            sInfoViews.add(infoWindow);

            // The button is built around the info view. FloatWindow is then given the button and
            // the activity filter.
            IFloatView floatButton = new FloatButtonView(mApplication, infoWindow);
            FloatWindow.create(mApplication)
                    .setView(floatButton)
                    .setActivitiesFilter(false, mActivities)
                    .build();
        }
    }
}
