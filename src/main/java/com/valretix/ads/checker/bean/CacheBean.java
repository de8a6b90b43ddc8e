/*
 * Carries one ad source's reported cache state. The info window keys its line by thirdName and
 * thirdId, so a later report for the same pair replaces the earlier one.
 */
package com.valretix.ads.checker.bean;

/**
 *  广告源的缓存状态
 */

public class CacheBean {
    /**
     * A number in text, such as "262", decoded by FloatValretixInfoView.statusName; other text is
     * shown as given.
     */
    private String cacheStatus;
    private String thirdId;
    private String thirdName;
    private String msg;

    public String getCacheStatus() {
        return cacheStatus;
    }

    public CacheBean setCacheStatus(String cacheStatus) {
        this.cacheStatus = cacheStatus;
        return this;
    }

    public String getThirdId() {
        return thirdId;
    }

    public CacheBean setThirdId(String thirdId) {
        this.thirdId = thirdId;
        return this;
    }

    public String getThirdName() {
        return thirdName;
    }

    public CacheBean setThirdName(String thirdName) {
        this.thirdName = thirdName;
        return this;
    }

    public String getMsg() {
        return msg;
    }

    public CacheBean setMsg(String msg) {
        this.msg = msg;
        return this;
    }
}
