// Stand-in for the AppsFlyer attribution SDK (not served here: a client of an attribution
// service that is not rebuilt). There is no attribution service here: the conversion data is what
// a test or a run hands in. startTracking gives the listener registered by init that data, on
// the calling thread before it returns: onConversionDataSuccess(a copy) when there is data,
// onConversionDataFail("no data") when there is none.
// The data, first found wins:
//   1. AppsFlyerLib.getInstance().setConversionData(map) (Kotlin: .conversionData = map), e.g.
//      mapOf("is_first_launch" to true, "media_source" to "Facebook Ads"); a test that sets it
//      after the app has started calls startTracking(context) again to have it delivered;
//   2. the system property appsflyer.conversionData holding a JSON object, e.g.
//      -Dappsflyer.conversionData='{"is_first_launch":true,"media_source":"Facebook Ads"}'.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private volatile Map<String, Object> conversionData;
    private volatile AppsFlyerConversionListener listener;
    private String devKey;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener conversionListener, Context context) {
        devKey = key;
        listener = conversionListener;
        return this;
    }

    public void startTracking(Context context) {
        AppsFlyerConversionListener conversionListener = listener;
        if (conversionListener == null) {
            return;
        }
        Map<String, Object> data = getConversionData();
        if (data == null) {
            conversionListener.onConversionDataFail("no data");
        } else {
            conversionListener.onConversionDataSuccess(new HashMap<>(data));
        }
    }

    /** An in-app event: there is no service to send it to, so it is only logged. */
    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.d("AppsFlyerLib", "event " + eventName + " " + eventValues);
    }

    public void setConversionData(Map<String, Object> data) {
        conversionData = data;
    }

    /** The data set here, else the one in -Dappsflyer.conversionData, else null. */
    public Map<String, Object> getConversionData() {
        Map<String, Object> data = conversionData;
        if (data != null) {
            return data;
        }
        String json = System.getProperty("appsflyer.conversionData");
        if (json == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            Map<String, Object> parsed = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = object.get(key);
                parsed.put(key, value == JSONObject.NULL ? null : value);
            }
            return parsed;
        } catch (JSONException e) {
            throw new IllegalArgumentException("appsflyer.conversionData is not a JSON object: " + json, e);
        }
    }
}
