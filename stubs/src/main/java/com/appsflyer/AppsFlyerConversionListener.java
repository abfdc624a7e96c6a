// Stand-in for the AppsFlyer SDK 4.x (not served here): AppsFlyerConversionListener, which receives
// install-conversion and app-open attribution data.
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {

    void onInstallConversionDataLoaded(Map<String, String> conversionData);

    void onInstallConversionFailure(String errorMessage);

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String errorMessage);
}
