// Stand-in for the Qonversion billing SDK (not served here: a client of a billing service that
// is not rebuilt). There is no store here, so it always answers unpaid: checkPermissions and
// restore give no permissions, purchase ends in onError. Test hook: a test may set
// Qonversion.testPermissions (default null) to the permissions the user holds, e.g.
// {"sub_vip": new QPermission(QProductRenewState.WillRenew, true)}; then checkPermissions and
// restore answer with them and purchase succeeds with them. Set it back to null afterwards: it is
// static. Callbacks run on the calling thread before the call returns.
package com.qonversion.android.sdk;

import android.app.Activity;
import android.app.Application;

import com.qonversion.android.sdk.dto.QPermission;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class Qonversion {
    /** Test hook: the permissions the user holds; null (the default) means none and nothing to buy. */
    public static volatile Map<String, QPermission> testPermissions;

    private static String projectKey;
    private static boolean observeMode;
    private static String userID;

    private Qonversion() {
    }

    public static void launch(Application context, String key, boolean isObserveMode) {
        projectKey = key;
        observeMode = isObserveMode;
    }

    public static void setUserID(String value) {
        userID = value;
    }

    public static void checkPermissions(QonversionPermissionsCallback callback) {
        callback.onSuccess(held());
    }

    public static void restore(QonversionPermissionsCallback callback) {
        callback.onSuccess(held());
    }

    public static void purchase(Activity context, String id, QonversionPermissionsCallback callback) {
        if (testPermissions == null) {
            callback.onError(new QonversionError("Purchase of " + id + " failed: no billing store is available"));
        } else {
            callback.onSuccess(held());
        }
    }

    private static Map<String, QPermission> held() {
        Map<String, QPermission> given = testPermissions;
        return given == null ? Collections.emptyMap() : Collections.unmodifiableMap(new HashMap<>(given));
    }
}
