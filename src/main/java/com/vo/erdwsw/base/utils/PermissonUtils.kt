package com.vo.erdwsw.base.utils

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings

object PermissonUtils {
    /**
     * True only when there is at least one result and every result is granted. An empty array
     * (an interrupted request) counts as not granted.
     */
    fun verifyPermissions(grantResults: IntArray): Boolean {
        if (grantResults.isEmpty()) {
            return false
        }
        for (result in grantResults) {
            // A single denial fails the whole set.
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    /**
     * Opens this app's page in the system settings; the result comes back under requestCode.
     */
    fun startAppSettings(requestCode: Int, activity: Activity) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // The "package:" scheme with this app's package name selects its own details page.
        intent.data = Uri.parse("package:" + activity.packageName)
        activity.startActivityForResult(intent, requestCode)
    }
}
