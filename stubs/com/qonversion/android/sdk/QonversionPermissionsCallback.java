// Stand-in for the Qonversion billing SDK (not served here: a client of a billing service that
// is not rebuilt). Receives the user's permissions (by permission id) or an error.
package com.qonversion.android.sdk;

import com.qonversion.android.sdk.dto.QPermission;

import java.util.Map;

public interface QonversionPermissionsCallback {
    void onSuccess(Map<String, QPermission> permissions);

    void onError(QonversionError error);
}
