/*
 * Drives the checker under Robolectric. Each test grants the overlay permission, builds the
 * checker through MainActivity or directly on the application, then finds the added windows with
 * ExampleRun.window. openInfoWindow clicks the button, then idles the main looper and waits out
 * "checking..." until posted reports and async check results are in the text. Tests assert on
 * window params, visibility and the rendered text, including the decoded status names and the
 * failure messages.
 */
package com.valretix.ads.checker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.valretix.example.ExampleRun.openInfoWindow;
import static com.valretix.example.ExampleRun.window;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valretix.example.MainActivity;
import com.valretix.example.SecondActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

/**
 * Runs inside the example app (its manifest, resources and assets), set up as its MainActivity
 * does or through the Builder directly.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckerWindowTest {
    private Application mApplication;

    @Before
    public void grantOverlayPermission() {
        // Granted before any build, since withoutPermissionNothingIsBuilt shows nothing is added
        // without it; that test turns it off again.
        mApplication = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
    }

    @Test
    public void buttonOpensAndClosesInfoWindowWithAppDetails() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Button button = window(Button.class);
        assertNotNull(button);
        // Until a click, only the button is on the WindowManager; the info window exists but has
        // not been added.
        assertNull(window(ScrollView.class));

        button.performClick();
        ScrollView infoWindow = window(ScrollView.class);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) infoWindow.getLayoutParams();
        // These come from MainActivity's setWidth and setHeight.
        assertEquals(900, params.width);
        assertEquals(1200, params.height);
        TextView text = (TextView) infoWindow.getChildAt(0);
        assertEquals(Color.WHITE, text.getCurrentTextColor());
        // Each header line comes from the info view's constructor. "Checker Example" is the
        // application label that MainActivity loads through the package manager.
        for (String shown : new String[]{"App name: Checker Example", "Package name: com.valretix.example",
                "SDK version: 3.2.0", "Channel id: demo-channel", "Environment: test", "video-block-1",
                "banner-block-2", "interstitial-block-3"}) {
            assertTrue(shown, text.getText().toString().contains(shown));
        }

        // A second click dismisses the window, which removes the ScrollView from the
        // WindowManager.
        button.performClick();
        assertNull(window(ScrollView.class));
    }

    @Test
    public void buildOffTheMainThreadIsPostedAndUsesDefaults() throws Exception {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Built on a plain thread with nothing but the application set.
                CheckerWindow.create(mApplication).build();
            }
        });
        thread.start();
        thread.join();
        // Nothing is added yet: the build was posted to the main looper, which Robolectric runs
        // only when it is idled.
        assertNull(window(Button.class));

        shadowOf(Looper.getMainLooper()).idle();
        window(Button.class).performClick();
        ScrollView infoWindow = window(ScrollView.class);
        // FloatInfoBuilder's defaults, MATCH_PARENT wide and 960 high, since nothing set a size.
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, infoWindow.getLayoutParams().width);
        assertEquals(960, infoWindow.getLayoutParams().height);
        // setTextSize takes sp while getTextSize returns pixels, so dividing by scaledDensity
        // recovers the default 12.
        assertEquals(12f, ((TextView) infoWindow.getChildAt(0)).getTextSize()
                / mApplication.getResources().getDisplayMetrics().scaledDensity, 0.01f);
    }

    @Test
    public void withoutPermissionNothingIsBuilt() {
        // Overrides the grant from the @Before method.
        ShadowSettings.setCanDrawOverlays(false);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(window(Button.class));
    }

    @Test
    public void buttonIsHiddenOnlyOnActivitiesNotShow() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Button button = window(Button.class);
        assertEquals(View.VISIBLE, button.getVisibility());

        // Pausing first mirrors a real switch of screens; only the next activity's resume changes
        // the button's visibility.
        main.pause();
        ActivityController<SecondActivity> second = Robolectric.buildActivity(SecondActivity.class).setup();
        // SecondActivity is in MainActivity's activitiesNotShow list, so its resume hides the
        // button.
        assertEquals(View.GONE, button.getVisibility());

        second.pause();
        // Resuming MainActivity again shows the button once more, so the hiding lasts only while a
        // listed activity is in front.
        main.resume();
        assertEquals(View.VISIBLE, button.getVisibility());
    }

    @Test
    public void reportsFromAnyThreadShowInInfoWindow() throws Exception {
        // No block ids or tasks are set, so the reports alone fill the window.
        CheckerWindow.create(mApplication).build();
        Thread sdkThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Two reports for one name and id; the later READY line must replace LOADING,
                // which the assertions check.
                CheckerWindow.reportCache("DemoNet", "v-1", String.valueOf(CheckerWindow.AD_TYPE_VIDEO | CheckerWindow.AD_CACHE_LOADING), "loading");
                CheckerWindow.reportCache("DemoNet", "v-1", String.valueOf(CheckerWindow.AD_TYPE_VIDEO | CheckerWindow.AD_CACHE_READY), "ready");
                CheckerWindow.reportCache("OtherNet", "i-2", String.valueOf(CheckerWindow.AD_TYPE_INTERSTITIAL | CheckerWindow.AD_CACHE_FAILED), "no fill");
                // A config error status has no ad type bits, so it prints as the bare state name.
                CheckerWindow.reportConfigError(String.valueOf(CheckerWindow.BLOCK_ID_FROM_SERVER), "no block ids");
                CheckerWindow.reportConfigId("config-7");
                CheckerWindow.reportLog("first");
                CheckerWindow.reportLog("second");
            }
        });
        sdkThread.start();
        // join only ends the reporting thread; each report stays a posted Runnable until
        // openInfoWindow idles the main looper.
        sdkThread.join();
        String text = openInfoWindow();

        assertTrue(text, text.contains("DemoNet (v-1) : VIDEO READY ready"));
        assertTrue(text, !text.contains("LOADING"));
        assertTrue(text, text.contains("OtherNet (i-2) : INTERSTITIAL FAILED no fill"));
        assertTrue(text, text.contains("BLOCK_ID_FROM_SERVER : no block ids"));
        assertTrue(text, text.contains("Config id: config-7"));
        // Logs keep their arrival order, one per line.
        assertTrue(text, text.contains("first\nsecond"));
    }

    @Test
    public void checkOfExampleConfigShowsPassedAndFailedTasks() throws Exception {
        // MainActivity passes check_tasks.json from the example's assets as the check tasks.
        Robolectric.buildActivity(MainActivity.class).setup();
        String text = openInfoWindow();
        // DemoNet's task passes, while ClassNet's task lists its missing class on the line after
        // the task name.
        assertTrue(text, text.contains("VIDEO : DemoNet"));
        assertTrue(text, text.contains("ClassNet\nClass缺失：com.classnet.sdk.AdView"));
    }

    @Test
    public void configThatIsNotJsonShowsTheFailure() throws Exception {
        // The failure comes through onFailed, which the view prefixes with "检查失败 : ". The
        // assertion matches only the start of the message.
        CheckerWindow.create(mApplication).setChecksTasks("not json").build();
        String text = openInfoWindow();
        assertTrue(text, text.contains("检查失败 : Value not of type java.lang.String"));
    }

    @Test
    public void taskWithoutCheckArraysShowsTheFailure() throws Exception {
        // A task with none of the check arrays; the failure names classCheck.
        CheckerWindow.create(mApplication)
                .setChecksTasks(new JSONObject("{\"checkTask\":[{\"taskName\":\"Bare\",\"adType\":[],\"checkConfig\":{}}]}"))
                .build();
        String text = openInfoWindow();
        assertTrue(text, text.contains("检查失败 : JSON解析异常 : No value for classCheck"));
    }
}
