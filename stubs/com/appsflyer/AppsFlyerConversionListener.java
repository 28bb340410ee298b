// Stand-in for the AppsFlyer attribution SDK (not served here: a client of an attribution
// service that is not rebuilt). Receives the install's conversion (attribution) data.
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void onConversionDataSuccess(Map<String, Object> conversionData);

    void onConversionDataFail(String errorMessage);

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String errorMessage);
}
