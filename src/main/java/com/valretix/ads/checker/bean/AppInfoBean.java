/*
 * Holds the five app details that the info window joins into its header, one "Label: value" line
 * each. Each setter returns this so calls can be chained. A field left unset stays null, and
 * string concatenation in FloatValretixInfoView prints it as "null".
 */
package com.valretix.ads.checker.bean;

/**
 *  应用信息，显示在信息窗口顶部
 */

public class AppInfoBean {
    private String appName;
    private String packageName;
    private String sdkVersion;
    private String channelId;
    private String environment;

    public String getAppName() {
        return appName;
    }

    public AppInfoBean setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    public String getPackageName() {
        return packageName;
    }

    public AppInfoBean setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public AppInfoBean setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
        return this;
    }

    public String getChannelId() {
        return channelId;
    }

    public AppInfoBean setChannelId(String channelId) {
        this.channelId = channelId;
        return this;
    }

    public String getEnvironment() {
        return environment;
    }

    public AppInfoBean setEnvironment(String environment) {
        this.environment = environment;
        return this;
    }
}
