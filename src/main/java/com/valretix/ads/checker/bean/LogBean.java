/*
 * One log message; the info window appends each one in arrival order.
 */
package com.valretix.ads.checker.bean;

/**
 *  一条日志消息
 */

public class LogBean {
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
