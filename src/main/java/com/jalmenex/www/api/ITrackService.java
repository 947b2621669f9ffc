/*
 * Contract shared by every tracker: set common fields (source, version, app id, user id, extra
 * properties), then send named events with an optional mode and properties.
 */
package com.jalmenex.www.api;

import java.util.Map;

/**
 * 描述本类主要功能：
 *      定义 SDK 的操作方法
 */

public interface ITrackService {
    void init(String sdkSource, String sdkVersion);

    void registerAppId(String appId);

    void loginUserId(String userId);

    void registerSuperProperties(Map properties);

    void trackEvent(String eventName);

    void trackEvent(String eventName, String mode);

    void trackEvent(String eventName, Map<String, Object> properties);

    void trackEvent(String name, String mode, Map<String, Object> properties);
}
