/*
 * Saves a captured bitmap to the photo folder under a new name. If a path comes back, it posts the
 * success steps to the UI thread.
 */
package com.vo.erdwsw.home

import android.graphics.Bitmap
import com.faceunity.utils.BitmapUtil
import com.faceunity.utils.Constant
import com.faceunity.utils.MiscUtil
import com.vo.erdwsw.base.utils.LOGUtil

internal class ReadBitmapListener(val activity: HomeActivity) :
    BitmapUtil.OnReadBitmapListener {
    override fun onReadBitmapListener(bitmap: Bitmap?) {
        val path = MiscUtil.saveBitmap(
            bitmap,
            Constant.PHOTO_FILE_PATH,
            MiscUtil.getCurrentPhotoName()
        )
        LOGUtil.e("onReadBitmapListener: $path")
        if (path != null) {
            activity.runOnUiThread(SavePhotoRunnable(this, path))
        }
        // Cleared even when no path comes back, so a new capture can start.
        activity.mIsTakingPic = false
    }
}
