package com.valretix.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valretix.ads.checker.CheckerWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 *  The example's start (see README): Robolectric stands in for the device that runs the example
 *  app. It prints what the info window shows, then whether the floating button shows on the
 *  second screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        // the user grants "Display over other apps" in Settings, then opens the app
        ShadowSettings.setCanDrawOverlays(true);
        Robolectric.buildActivity(MainActivity.class).setup();

        // what an ad SDK reports
        CheckerWindow.reportConfigId("config-2026-12");
        CheckerWindow.reportConfigError(String.valueOf(CheckerWindow.BLOCK_ID_FROM_CLIENT), "block id banner-block-9 is unknown");
        CheckerWindow.reportCache("DemoNet", "video-block-1",
                String.valueOf(CheckerWindow.AD_TYPE_VIDEO | CheckerWindow.AD_CACHE_READY), "loaded in 420 ms");
        Thread sdkThread = new Thread(new Runnable() {
            @Override
            public void run() {
                CheckerWindow.reportLog("DemoNet video ad shown");
            }
        });
        sdkThread.start();
        sdkThread.join();

        System.out.println(openInfoWindow());

        Robolectric.buildActivity(SecondActivity.class).setup();
        System.out.println("\nFloating button shown on SecondActivity: " + (window(Button.class).getVisibility() == View.VISIBLE));
    }

    /**
     * Clicks the floating button and returns what the info window shows once the reports so far
     * and the check, if any, have arrived.
     */
    public static String openInfoWindow() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        window(Button.class).performClick();
        TextView info = (TextView) window(ScrollView.class).getChildAt(0);
        for (int i = 0; i < 500 && info.getText().toString().contains("checking..."); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return info.getText().toString();
    }

    /**
     * The first window of that kind that the app has added to its WindowManager.
     */
    public static <T extends View> T window(Class<T> type) {
        WindowManager windowManager = RuntimeEnvironment.getApplication().getSystemService(WindowManager.class);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        return null;
    }
}
