/*
 * Tells the user a photo was saved and asks the media scanner to index the file so it appears in
 * the gallery.
 */
package com.vo.erdwsw.home

import android.content.Intent
import android.net.Uri
import com.vo.erdwsw.base.utils.ToastUtil
import java.io.File

internal class SavePhotoRunnable(
    private val owner: ReadBitmapListener,
    private val filePath: String
) : Runnable {
    override fun run() {
        ToastUtil.i(owner.activity, "save photo success")
        owner.activity.sendBroadcast(
            Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.fromFile(File(filePath))
            )
        )
    }
}
