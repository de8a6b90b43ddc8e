/*
 * Verifies that the pieces each third-party ad integration needs are present in the running app,
 * as listed in a JSON task list. checkAsync parses the JSON and, on one background thread, loads
 * manifest data through ManifestUtil. checkSync then runs each task's class, manifest, meta-data,
 * asset and resource checks. Each task's name, followed by its missing items, is filed under every
 * ad type it lists, in either the pass or the fail map, and formatResponse turns both maps into
 * one text report. The result goes back through mHandler to every registered CheckListener as
 * onResponse, or as onFailed when checking throws.
 */
package com.valretix.ads.checker.checker;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  检查核心类，针对于aar文件中的资源进行核查
 */

public class PackageChecker {

    /**
     * checkAsync shuts this executor down right after submitting the one check. The queued run
     * still finishes, and isStart keeps any later call from submitting again.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();

    /**
     * Keys the task JSON must use. All except taskName are read with get methods, so a missing one
     * throws and fails the whole run.
     */
    private static final String KEY_CHECK_TASK = "checkTask";
    private static final String KEY_TASK_NAME = "taskName";
    private static final String KEY_AD_TYPE = "adType";
    private static final String KEY_CHECK_CONFIG = "checkConfig";
    private static final String KEY_CLASS_CHECK = "classCheck";
    private static final String KEY_MANIFEST_CHECK = "manifestCheck";
    private static final String KEY_METADATA_CHECK = "metaDataCheck";
    private static final String KEY_ASSET_CHECK = "assetsCheck";
    private static final String KEY_RESOURCE_CHECK = "resourceCheck";
    private static final String KEY_RESOURCE_NAME = "resourceName";
    private static final String KEY_TYPE = "type";

    private static final int MSG_WHAT_SUCCESS = 0;
    private static final int MSG_WHAT_FAILED = 1;
    private static final String MSG_KEY_ERROR = "MSG_KEY_ERROR";
    /**
     * Both maps go from ad type to task entries, for passed and failed tasks. checkTask fills them
     * on the executor thread, and formatResponse reads them on that same thread before the message
     * is sent.
     */
    private Map<String, List<String>> typeTaskPassMap;
    private Map<String, List<String>> typeTaskNoPassMap;
    /**
     * Set by the first checkAsync and never cleared, so one PackageChecker runs its checks once.
     */
    private boolean isStart = false;
    private List<CheckListener> mCheckListeners;
    private Bundle mMetaDataBundle;
    private Set<String> mManifestSet;
    private Set<String> mAssetsSet;
    /**
     * Created without a Looper argument, so it binds to the Looper of the thread that constructs
     * PackageChecker, and listener callbacks run on that thread.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WHAT_SUCCESS:
                    // A null obj is reported as an empty string; otherwise obj is the text built
                    // by formatResponse.
                    String response = msg.obj == null ? "" : (String) msg.obj;
                    for (CheckListener listener : mCheckListeners) {
                        listener.onResponse(response);
                    }
                    break;
                case MSG_WHAT_FAILED:
                    // The default text applies only when the Bundle has no error string; the
                    // background run always puts one.
                    String error = msg.getData().getString(MSG_KEY_ERROR, "在JSON解析时遇到未知异常");
                    for (CheckListener listener : mCheckListeners) {
                        listener.onFailed(error);
                    }
                    break;
            }
            return true;
        }
    });

    public PackageChecker() {
        mAssetsSet = new HashSet<>();
        typeTaskPassMap = new HashMap<>();
        typeTaskNoPassMap = new HashMap<>();
        mCheckListeners = new ArrayList<>();
    }

    /**
     * A string that is not valid JSON calls onFailed directly on the calling thread, without
     * registering the listener or starting a check.
     */
    public void checkAsync(final Context context, String checkTaskJson, CheckListener checkListener) {

        try {
            final JSONObject checkTask = new JSONObject(checkTaskJson);
            checkAsync(context, checkTask, checkListener);
        } catch (JSONException e) {
            e.printStackTrace();
            checkListener.onFailed(e.getMessage());
        }

    }

    public void checkAsync(final Context context, final JSONObject checkTask, CheckListener checkListener) {
        // Every call registers its listener, but only the first starts the work. A listener added
        // before the result is delivered also receives it.
        mCheckListeners.add(checkListener);
        if (isStart) {
            return;
        }
        isStart = true;
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // Manifest data is loaded on the executor thread before checking starts, because
                // checkMetaData and checkManifest read these fields.
                mMetaDataBundle = ManifestUtil.getApplicationMetaDataInfoList(context);
                mManifestSet = ManifestUtil.getManifestInfoList(context);

                Bundle errorBundle = new Bundle();
                // One Message is prepared up front and sent exactly once, as success or as
                // failure.
                Message msg = Message.obtain();
                msg.setTarget(mHandler);
                try {
                    checkSync(context, checkTask);
                    msg.obj = formatResponse(typeTaskPassMap, typeTaskNoPassMap);
                    msg.what = MSG_WHAT_SUCCESS;
                    msg.sendToTarget();
                } catch (Exception e) {
                    errorBundle.putString(MSG_KEY_ERROR, "JSON解析异常 : " + e.getMessage());
                    msg.what = MSG_WHAT_FAILED;
                    msg.setData(errorBundle);
                    msg.sendToTarget();
                }
            }
        });
        executorService.shutdown();
    }

    /**
     * 核心检验方法
     *
     * @param checkTask 传入JSON对象
     */
    private void checkSync(Context context, JSONObject checkTask) throws JSONException {
        // Tasks run in array order. An exception in one task stops the loop, so later tasks are
        // not checked.
        JSONArray tasks = checkTask.getJSONArray(KEY_CHECK_TASK);
        for (int i = 0; i < tasks.length(); i++) {
            checkTask(context, tasks.optJSONObject(i));
        }
    }

    private void checkTask(Context context, JSONObject task) throws JSONException {
        boolean isPass = true;

        String taskName = task.optString(KEY_TASK_NAME);
        JSONObject checkConfig = task.getJSONObject(KEY_CHECK_CONFIG);
        JSONArray adTypes = task.getJSONArray(KEY_AD_TYPE);

        JSONArray classCheck = checkConfig.getJSONArray(KEY_CLASS_CHECK);
        JSONArray manifestCheck = checkConfig.getJSONArray(KEY_MANIFEST_CHECK);
        JSONArray metaDataCheck = checkConfig.getJSONArray(KEY_METADATA_CHECK);
        JSONArray assetCheck = checkConfig.getJSONArray(KEY_ASSET_CHECK);
        JSONArray resourceCheck = checkConfig.getJSONArray(KEY_RESOURCE_CHECK);

        List<String> missFiles = new ArrayList<>();
        // Each check is evaluated before the && isPass, so every check runs and records its misses
        // even after an earlier one failed. Example: if classCheck fails, isPass becomes false,
        // but the manifest, meta-data, asset and resource checks still add their misses.
        isPass = checkClass(classCheck, missFiles) && isPass;
        isPass = checkManifest(manifestCheck, missFiles) && isPass;
        isPass = checkMetaData(metaDataCheck, missFiles) && isPass;
        isPass = checkAssets(assetCheck, missFiles, context) && isPass;
        isPass = checkResource(context, resourceCheck, missFiles) && isPass;

        // Each miss is prefixed with a newline. A task "A" missing class X is stored as
        // "A\nClass缺失：X", while a passing task has no misses and is stored as its plain name.
        StringBuilder miss = new StringBuilder();
        for (String missFile : missFiles) {
            miss.append("\n");
            miss.append(missFile);
        }

        for (int i = 0; i < adTypes.length(); i++) {
            String adType = adTypes.getString(i);
            // The task is filed under every ad type it lists, always in the same map; two types
            // mean two entries with identical text.
            Map<String, List<String>> typeTask = isPass ? typeTaskPassMap : typeTaskNoPassMap;
            List<String> taskNameList = typeTask.get(adType);
            if (taskNameList == null) {
                taskNameList = new ArrayList<>();
                typeTask.put(adType, taskNameList);
            }
            taskNameList.add(taskName + miss);
        }
    }

    private boolean checkClass(JSONArray classCheck, List<String> missFile) throws JSONException {
        for (int i = 0; i < classCheck.length(); i++) {
            String className = classCheck.getString(i);
            try {
                // Class.forName also initializes the class, so its static initializers run here. A
                // class that fails to link or initialize can't be used either and counts as missing.
                Class.forName(className);
            } catch (ClassNotFoundException | LinkageError e) {
                missFile.add("Class缺失：" + className);
                // Returns at the first missing class, so at most one class miss is recorded per
                // task and later classes are not tried.
                return false;
            }
        }
        return true;
    }

    private boolean checkMetaData(JSONArray metaDataCheck, List<String> missFile) {
        boolean isPass = true;
        for (int i = 0; i < metaDataCheck.length(); i++) {
            // 应用没有任何meta-data时bundle为null
            if (mMetaDataBundle == null || !mMetaDataBundle.containsKey(metaDataCheck.optString(i))) {
                missFile.add("MetaData缺失：" + metaDataCheck.optString(i));
                isPass = false;
            }
        }

        return isPass;
    }

    private boolean checkManifest(JSONArray manifestCheck, List<String> missFile) {
        boolean isPass = true;
        for (int i = 0; i < manifestCheck.length(); i++) {
            if (!mManifestSet.contains(manifestCheck.optString(i))) {
                missFile.add("Manifest缺失：" + manifestCheck.optString(i));
                isPass = false;
            }
        }
        return isPass;
    }

    /**
     * 所有assets相关的资源根目录为: /android_asset
     *
     * @param assetCheck 待检查路径组
     * @param missFile   维护缺失资源文件列表
     * @return 检查是否通过
     */
    private boolean checkAssets(JSONArray assetCheck, List<String> missFile, Context context) {
        boolean isPass = true;

        for (int i = 0; i < assetCheck.length(); i++) {
            String fileName;
            String fileParent;
            String filePath = assetCheck.optString(i).trim();
            // Takes the last separator of either kind. Example: "fonts/a.ttf" gives 5, so
            // fileParent is "fonts" and fileName "a.ttf"; "a.ttf" gives -1 and is looked up at the
            // asset root.
            int separator = Math.max(filePath.lastIndexOf("\\"), filePath.lastIndexOf("/"));
            // 如果包含\\或/的根目录，那么需要将根目录去掉
            if (separator > 0) {
                // 如果包含根目录的文件名
                fileName = filePath.substring(separator + 1);
                fileParent = filePath.substring(0, separator);
            } else {
                fileName = filePath;
                fileParent = "";
            }

            // 如果是文件的话，可以直接判断
            if (!isAssetsFileExist(context, fileParent, fileName)) {
                isPass = false;
                missFile.add("Assets缺失：" + filePath);
            }
        }
        return isPass;
    }

    private boolean checkResource(Context context, JSONArray resourceCheck, List<String> missFile) throws JSONException {
        boolean isPass = true;
        String packageName = context.getPackageName();

        for (int i = 0; i < resourceCheck.length(); i++) {
            String resourceName = resourceCheck.optJSONObject(i).getString(KEY_RESOURCE_NAME);
            String type = resourceCheck.optJSONObject(i).getString(KEY_TYPE);
            // getIdentifier returns 0 when no resource of that name and type exists in the app
            // package, which the id <= 0 test treats as missing. Each entry must be an object such
            // as {"resourceName": "icon", "type": "drawable"}.
            int id = context.getResources().getIdentifier(resourceName, type, packageName);
            if (id <= 0) {
                isPass = false;
                missFile.add("Resource缺失：" + resourceName);
            }
        }

        return isPass;
    }

    private String formatResponse(Map<String, List<String>> typeTaskPassMap, Map<String, List<String>> typeTaskNoPassMap) {
        StringBuilder sb = new StringBuilder();

        // Pass section: one line per ad type listing its task names, separated by " , ".
        if (!typeTaskPassMap.isEmpty()) {
            sb.append("——————通过验证的广告商——————\n");
            for (Map.Entry<String, List<String>> passEntry : typeTaskPassMap.entrySet()) {
                sb.append(passEntry.getKey()).append(" : ");
                for (String taskName : passEntry.getValue()) {
                    sb.append(taskName).append(" , ");
                }
                sb.append("\n\n");
                // Deletes the last comma written for this type, the one after its final task name.
                // Example: tasks a and b give "video : a , b , \n\n", which becomes "video : a , b
                // \n\n".
                sb.delete(sb.lastIndexOf(","), sb.lastIndexOf(",") + 1);
            }
        }

        // Fail section: each ad type gets a header line, then every entry with its
        // newline-separated misses, each followed by a blank line.
        if (!typeTaskNoPassMap.isEmpty()) {
            sb.append("\n——————未通过验证的广告商—————\n");
            for (Map.Entry<String, List<String>> noPassEntry : typeTaskNoPassMap.entrySet()) {
                sb.append("————————").append(noPassEntry.getKey()).append("————————\n");
                for (String taskName : noPassEntry.getValue()) {
                    sb.append(taskName).append("\n\n");
                }
                sb.append("\n");
            }
        }
        return sb.toString();
    }

    private boolean isAssetsFileExist(Context context, String fileParent, String fileName) {
        try {
            // Lists only the direct children of fileParent ("" is the asset root) and matches the
            // exact name; an IOException counts as not found.
            String asset[] = context.getAssets().list(fileParent);
            return Arrays.asList(asset).contains(fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Recursively collects asset names under path into mAssetsSet, with "" as the root, joining
     * child paths with File.separator. Names are stored without their directories, so equal names
     * in different folders collapse into one entry.
     */
    private void getAssetsFile(Context context, String path) {
        if (mAssetsSet == null) return;

        try {
            String assets[] = context.getAssets().list(path);
            if (assets != null && assets.length > 0) {
                mAssetsSet.addAll(Arrays.asList(assets));
                for (String asset : assets) {
                    String p = path.equals("") ? asset : path + File.separator + asset;
                    getAssetsFile(context, p);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
