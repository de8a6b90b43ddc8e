/*
 * Sets up the checker from the first screen's onCreate by chaining its builder: app details for
 * the info window's header, the window's size and colors, the block ids, SecondActivity as a
 * screen where the button is hidden, and an asset of check tasks, then build().
 */
package com.valretix.example;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;

import com.valretix.ads.checker.CheckerWindow;

/**
 *  The example host app's first screen: it sets up the checker as an app that embeds it does.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // CheckerWindowTest expects these values back: the 900 by 1200 size on the info window's
        // layout params, and the three block ids in its header text.
        CheckerWindow.create(this)
                .setAppName(getApplicationInfo().loadLabel(getPackageManager()).toString())
                .setPackageName(getPackageName())
                .setSdkVersion("3.2.0")
                .setChannelId("demo-channel")
                .setEnvironment("test")
                .setWidth(900)
                .setHeight(1200)
                .setBackgroundColor(0xE0102040)
                .setTextColor(Color.WHITE)
                .setTextSize(13)
                .addBlockId("video-block-1", "banner-block-2")
                .addBlockId("interstitial-block-3")
                .activitiesNotShow(SecondActivity.class)
                .setCheckTasksFromAssets("check_tasks.json")
                .build();
    }
}
