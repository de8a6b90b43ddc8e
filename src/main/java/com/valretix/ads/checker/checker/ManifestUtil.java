/*
 * Reads the app's own manifest through PackageManager. It returns two things: the application
 * meta-data bundle, and the class names of all declared activities, services, receivers and
 * providers merged into one set. PackageChecker uses the bundle for meta-data checks and the set
 * for manifest-component checks. Each component kind is fetched by its own getPackageInfo call
 * with a single flag.
 */
package com.valretix.ads.checker.checker;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 *  获取清单文件中数据工具类
 */

class ManifestUtil {

    static Bundle getApplicationMetaDataInfoList(Context context) {
        // Starts as an empty Bundle, so a NameNotFoundException yields an empty result. On success
        // it is replaced by applicationInfo.metaData, which Android leaves null when the app
        // declares no meta-data.
        Bundle metaDataBundle = new Bundle();
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            metaDataBundle = applicationInfo.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return metaDataBundle;
    }

    static Set<String> getManifestInfoList(Context context) {
        // A set merges names from all four component kinds, so a class declared under two kinds
        // appears once. The helpers run in order; if one throws, names already added are kept and
        // the later kinds are skipped.
        Set<String> manifestInfo = new HashSet<>();
        try {
            manifestInfo.addAll(getActivityInfo(context));
            manifestInfo.addAll(getServiceInfos(context));
            manifestInfo.addAll(getReceiverInfos(context));
            manifestInfo.addAll(getProviderInfos(context));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return manifestInfo;
    }

    private static List<String> getActivityInfo(Context context) throws PackageManager.NameNotFoundException {
        List<String> result = new ArrayList<>();

        // Only GET_ACTIVITIES is requested, so packageInfo.activities is filled and the other
        // component arrays are not used here.
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                PackageManager.GET_ACTIVITIES);

        ActivityInfo[] infos = packageInfo.activities;
        // Android returns null when no components of the kind are declared; both null and an empty
        // array give an empty list.
        if (infos == null || infos.length < 1)
            return result;
        for (ActivityInfo info : infos) {
            // info.name holds the fully qualified class name, which is the form PackageChecker
            // compares manifestCheck entries against.
            result.add(info.name);
        }
        return result;
    }

    private static List<String> getServiceInfos(Context context) throws PackageManager.NameNotFoundException {
        List<String> result = new ArrayList<>();

        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                PackageManager.GET_SERVICES);

        ServiceInfo[] infos = packageInfo.services;
        if (infos == null || infos.length < 1)
            return result;
        for (ServiceInfo info : infos) {
            result.add(info.name);
        }
        return result;
    }

    private static List<String> getReceiverInfos(Context context) throws PackageManager.NameNotFoundException {
        List<String> result = new ArrayList<>();
        PackageInfo packageInfo = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_RECEIVERS);

        // The Android API describes receivers with ActivityInfo, so the same type as for
        // activities is iterated here.
        ActivityInfo[] infos = packageInfo.receivers;
        if (infos == null || infos.length < 1)
            return result;
        for (ActivityInfo info : infos) {
            result.add(info.name);
        }
        return result;
    }

    private static List<String> getProviderInfos(Context context) throws PackageManager.NameNotFoundException {
        List<String> result = new ArrayList<>();
        PackageInfo packageInfo = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);

        ProviderInfo[] infos = packageInfo.providers;
        if (infos == null || infos.length < 1)
            return result;
        for (ProviderInfo info : infos) {
            result.add(info.name);
        }
        return result;
    }
}
