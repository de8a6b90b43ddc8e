/*
 * Receives a check's outcome: either the result text or an error message.
 */
package com.valretix.ads.checker.checker;

/**
 *  检查结果回调，在创建PackageChecker的线程上调用
 */

public interface CheckListener {
    void onResponse(String response);

    void onFailed(String error);
}
