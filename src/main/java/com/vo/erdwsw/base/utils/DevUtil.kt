/*
 * Provides Android helpers that find which runtime permissions still need a request, open a
 * chooser to send an email, and show a dialog about a missing permission. The dialog's two buttons
 * call the listener stored by addChangeListener, so the listener must be set before a button is
 * pressed.
 */
package com.vo.erdwsw.base.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.vo.erdwsw.R

class DevUtil {

    companion object {
        private val TAG = DevUtil::class.java.simpleName

        /**
         * 权限检查
         *
         * @param permissions 需要检查的权限数组
         * @return 返回申请失败的权限
         */
        fun findDeniedPermissions(
            permissions: Array<String>,
            context: Context?,
            activity: Activity?
        ): List<String> {
            val needRequestPermissionList: MutableList<String> = arrayListOf()
            for (perm in permissions) {
                // A permission is listed when it is not granted, or when the platform would show a
                // rationale for it. Both context and activity must be non-null.
                if (ContextCompat.checkSelfPermission(
                        context!!,
                        perm
                    ) != PackageManager.PERMISSION_GRANTED || ActivityCompat.shouldShowRequestPermissionRationale(
                        activity!!,
                        perm
                    )
                ) {
                    needRequestPermissionList.add(perm)
                }
            }
            return needRequestPermissionList
        }

        fun sendFeedback(context: Context, emailReciver: Array<String>, emailSubject: String, body: String) {
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "plain/text"
            // The receivers, subject and body are passed as the standard email extras, and the
            // chooser lets the user pick the app that sends them.
            intent.putExtra(Intent.EXTRA_EMAIL, emailReciver)
            intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject)
            intent.putExtra(Intent.EXTRA_TEXT, body)
            context.startActivity(Intent.createChooser(intent, "Welcome to Mail"))
        }
    }

    /**
     * Both dialog buttons read this field with !!, so a button press before addChangeListener has
     * set it throws.
     */
    private var missingPermissionDialogListener: MissingPermissionDialogListener? = null

    /**
     * 显示弹窗说明作用
     *
     * @param context
     */
    fun showMissingPermissionDialog(context: Activity, title: String?, message: String?) {
        val builder = AlertDialog.Builder(context, R.style.permissionDialog)
        builder.setTitle(title)
        builder.setMessage(message)

        // 拒绝
        builder.setNegativeButton("Cancel") { _, _ ->
            missingPermissionDialogListener!!.cancel()
        }
        builder.setPositiveButton("Settings") { dialog, which ->
            missingPermissionDialogListener!!.setting()
        }
        // Back presses and outside taps do not close the dialog, so it closes only through Cancel
        // or Settings.
        builder.setCancelable(false)
        // If the activity is finishing, no dialog is shown and no listener callback runs.
        if (!context.isFinishing) builder.show()
    }

    fun addChangeListener(listener: MissingPermissionDialogListener?) {
        missingPermissionDialogListener = listener
    }

    interface MissingPermissionDialogListener {
        fun setting()
        fun cancel()
    }
}
