package com.valretix.ads.checker;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 *  悬浮窗权限检查
 */

public class FloatPermissionUtil {

    /**
     * Before API 23 the manifest permission is granted at install, so there is nothing to ask.
     */
    public static boolean checkPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return true;
    }
}
