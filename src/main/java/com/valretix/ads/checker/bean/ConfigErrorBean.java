/*
 * Carries one reported config error. The info window appends each as a new line in arrival order
 * and keeps duplicates.
 */
package com.valretix.ads.checker.bean;

/**
 *  配置错误信息
 */

public class ConfigErrorBean {
    private String cacheStatus;
    private String msg;

    public String getCacheStatus() {
        return cacheStatus;
    }

    public ConfigErrorBean setCacheStatus(String cacheStatus) {
        this.cacheStatus = cacheStatus;
        return this;
    }

    public String getMsg() {
        return msg;
    }

    public ConfigErrorBean setMsg(String msg) {
        this.msg = msg;
        return this;
    }
}
