/*
 * Adds one IFloatView to the application's WindowManager as a wrap-content overlay on the start
 * edge, centred vertically. It then shows or hides the view each time any activity of the app
 * resumes, by that activity's class. setView must come before build, which reads it. The view is
 * added once and not removed here. overlayParams is also used by FloatInfoBuilder, so the button
 * and the info window share one window type and flags.
 */
package com.valretix.ads.checker.view;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import java.util.Arrays;

/**
 *  把IFloatView作为悬浮窗加到应用的WindowManager上，并按Activity过滤显示
 */

public class FloatWindow {
    private Context mApplication;
    private IFloatView mFloatView;
    /**
     * Read only when mActivities is non-empty; see isShownIn.
     */
    private boolean mShowInActivities;
    private Class[] mActivities;

    private FloatWindow(Context application) {
        mApplication = application;
    }

    public static FloatWindow create(Context application) {
        return new FloatWindow(application);
    }

    public FloatWindow setView(IFloatView floatView) {
        mFloatView = floatView;
        return this;
    }

    /**
     * @param show true: the view shows only in these activities; false: it is hidden in them.
     *             A null or empty list hides it nowhere.
     */
    public FloatWindow setActivitiesFilter(boolean show, Class... activities) {
        mShowInActivities = show;
        mActivities = activities;
        return this;
    }

    public void build() {
        // Final so that the lifecycle callback can change its visibility later.
        final View view = mFloatView.getView();
        WindowManager.LayoutParams params = overlayParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        // START follows layout direction, so in right-to-left locales the button sits on the right
        // edge.
        params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        ((WindowManager) mApplication.getSystemService(Context.WINDOW_SERVICE)).addView(view, params);
        ((Application) mApplication.getApplicationContext()).registerActivityLifecycleCallbacks(
                new Application.ActivityLifecycleCallbacks() {
                    // Only a resume changes visibility; a pause leaves the button as it was. The
                    // callback is registered after addView. An activity already resumed before
                    // build keeps the button visible, since a new view is VISIBLE, until the next
                    // resume.
                    @Override
                    public void onActivityResumed(Activity activity) {
                        view.setVisibility(isShownIn(activity.getClass()) ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    }

                    @Override
                    public void onActivityStarted(Activity activity) {
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                    }
                });
    }

    private boolean isShownIn(Class activityClass) {
        if (mActivities == null || mActivities.length == 0) {
            return true;
        }
        // Compares membership with the mode. With show false and SecondActivity listed,
        // SecondActivity gives true == false, so it is hidden, and MainActivity gives false ==
        // false, so it is shown. Only the exact class matches, so a subclass of a listed activity
        // is not in the list.
        return Arrays.asList(mActivities).contains(activityClass) == mShowInActivities;
    }

    /**
     * An overlay window over the app's screens that never takes the key focus.
     */
    static WindowManager.LayoutParams overlayParams(int width, int height) {
        // TYPE_PHONE applies below API 26 and TYPE_APPLICATION_OVERLAY from then on; both need the
        // draw-over-apps permission that FloatPermissionUtil checks.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // FLAG_NOT_FOCUSABLE also lets touches outside the window reach the app below. TRANSLUCENT
        // keeps the alpha of the background colors.
        return new WindowManager.LayoutParams(width, height, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
    }
}
