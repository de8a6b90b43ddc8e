/*
 * Calls PackageChecker.checkAsync directly, with the example's asset config or inline JSON. One
 * listener catches the outcome in two fields. CheckListener runs on the thread that created the
 * checker, here the test thread. So results that arrive later are awaited by idling the main
 * looper in awaitResult. Tests cover the passed and failed parts of the response, an immediate
 * failure on malformed text, a parse failure on a missing array, and a class whose static
 * initializer throws.
 */
package com.valretix.ads.checker.checker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Checks run inside the example app, against its manifest, meta-data, assets and resources.
 */
@RunWith(RobolectricTestRunner.class)
public class PackageCheckerTest {
    /**
     * JUnit makes a fresh instance per test, so mResponse and mError start null; awaitResult stops
     * on whichever is set first.
     */
    private Context mContext = RuntimeEnvironment.getApplication();
    private String mResponse;
    private String mError;
    private CheckListener mListener = new CheckListener() {
        @Override
        public void onResponse(String response) {
            mResponse = response;
        }

        @Override
        public void onFailed(String error) {
            mError = error;
        }
    };

    @Test
    public void exampleConfigListsPassedTaskAndEveryMissingItem() throws Exception {
        InputStream config = mContext.getAssets().open("check_tasks.json");
        // A Scanner with the \\A delimiter reads the whole stream as one token, turning the asset
        // into a single string.
        new PackageChecker().checkAsync(mContext, new Scanner(config).useDelimiter("\\A").next(), mListener);
        awaitResult();

        // Passed tasks come first, then the text "未通过验证" and the failures; splitting there checks
        // that each task lands in the right part. If the marker were absent, indexOf would give -1
        // and substring would throw, failing the test.
        String passed = mResponse.substring(0, mResponse.indexOf("未通过验证"));
        String failed = mResponse.substring(passed.length());
        assertTrue(passed, passed.contains("VIDEO : DemoNet"));
        assertTrue(passed, passed.contains("BANNER : DemoNet"));
        // No DemoNet entry among the failures, so both of its ad types passed.
        assertTrue(failed, !failed.contains("DemoNet"));
        // One task per check kind, each missing its item. The Java literal \\ is a single
        // backslash in the expected text.
        for (String missing : new String[]{"ClassNet\nClass缺失：com.classnet.sdk.AdView",
                "ManifestNet\nManifest缺失：com.manifestnet.sdk.AdActivity", "MetaNet\nMetaData缺失：META_NET_APP_KEY",
                "AssetNet\nAssets缺失：asset_net\\ads.json", "ResNet\nResource缺失：res_net_logo"}) {
            assertTrue(failed, failed.contains(missing));
        }
        assertNull(mError);
    }

    @Test
    public void configThatIsNotJsonFailsAtOnce() {
        new PackageChecker().checkAsync(mContext, "{\"checkTask\": [", mListener);
        // No awaitResult is needed: a malformed string fails inside checkAsync before it returns,
        // so mError is already set.
        assertTrue(mError, mError.startsWith("Unterminated array"));
    }

    @Test
    public void taskWithoutCheckArrayFailsWithParseMessage() throws Exception {
        new PackageChecker().checkAsync(mContext, new JSONObject("{\"checkTask\":[{\"taskName\":\"NoResources\","
                + "\"adType\":[\"VIDEO\"],\"checkConfig\":{\"classCheck\":[],\"manifestCheck\":[],"
                + "\"metaDataCheck\":[],\"assetsCheck\":[]}}]}"), mListener);
        awaitResult();
        // Only resourceCheck is absent, and the check ends in a parse error with no partial
        // response, so mResponse stays null.
        assertEquals("JSON解析异常 : No value for resourceCheck", mError);
        assertNull(mResponse);
    }

    @Test
    public void classWhoseInitializerFailsIsReportedMissing() throws Exception {
        new PackageChecker().checkAsync(mContext, new JSONObject("{\"checkTask\":[{\"taskName\":\"BrokenNet\","
                + "\"adType\":[\"VIDEO\"],\"checkConfig\":{\"classCheck\":[\"" + BrokenInit.class.getName() + "\"],"
                + "\"manifestCheck\":[],\"metaDataCheck\":[],\"assetsCheck\":[],\"resourceCheck\":[]}}]}"), mListener);
        awaitResult();
        // A class that is present but whose static initializer throws is listed as missing, just
        // like an absent class.
        assertTrue(mResponse, mResponse.contains("BrokenNet\nClass缺失：" + BrokenInit.class.getName()));
    }

    /** A class that is there but can't be used, as when its SDK fails to start. */
    static class BrokenInit {
        static {
            // The if (true) lets the static block compile, since Java requires an initializer to
            // be able to complete normally.
            if (true) {
                throw new IllegalStateException("no native library");
            }
        }
    }

    private void awaitResult() throws InterruptedException {
        // Waits up to 500 passes of 10 ms, about five seconds, idling the main looper each time so
        // a result posted there reaches the listener. It stops as soon as either field is set.
        for (int i = 0; i < 500 && mResponse == null && mError == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
