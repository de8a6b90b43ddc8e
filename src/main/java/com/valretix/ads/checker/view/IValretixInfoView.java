/*
 * The info window's report sink; FloatValretixInfoView implements each method by posting the
 * update to the main thread before rendering.
 */
package com.valretix.ads.checker.view;

import com.valretix.ads.checker.bean.CacheBean;
import com.valretix.ads.checker.bean.ConfigErrorBean;
import com.valretix.ads.checker.bean.LogBean;

/**
 *  接收CheckerWindow上报消息的信息窗口，可在任意线程调用
 */

public interface IValretixInfoView {
    void receiveConfigError(ConfigErrorBean configErrorBean);

    void receiveCacheStatus(CacheBean cacheBean);

    void receiveConfigId(String configId);

    void receiveLog(LogBean logBean);
}
