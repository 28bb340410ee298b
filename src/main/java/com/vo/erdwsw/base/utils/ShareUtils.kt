package com.vo.erdwsw.base.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build

import androidx.core.content.FileProvider

import java.io.File

class ShareUtils {
    companion object {
        /**
         * Must match a FileProvider authority declared in the manifest, or getUriForFile throws.
         */
        val FILE_PROVIDER = "com.deepsoundsmakerrr.voicecon.fileprovider"

        fun shareVideo(activity: Activity,path: String) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val share = Intent(Intent.ACTION_SEND)
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                val videoURI = FileProvider.getUriForFile(activity,
                        FILE_PROVIDER, File(path))
                share.putExtra(Intent.EXTRA_STREAM, videoURI)
                share.setDataAndType(videoURI, "video/mp4")
                if (share.resolveActivity(activity.packageManager) != null) {
                    activity.startActivity(Intent.createChooser(share, "Share a Video"))
                } else {
                    ToastUtil.e(activity,"Message Not Installed")
                }
            } else {
                val intent = Intent(Intent.ACTION_SEND)
                val videoURI = Uri.fromFile(File(path))
                intent.setDataAndType(videoURI, "video/mp4")
                intent.putExtra(Intent.EXTRA_STREAM, videoURI)
                if (intent.resolveActivity(activity.packageManager) != null) {
                    activity.startActivity(Intent.createChooser(intent, "Share a Video"))
                } else {
                    ToastUtil.e(activity,"Message Not Installed")
                }
            }
        }
    }
}
