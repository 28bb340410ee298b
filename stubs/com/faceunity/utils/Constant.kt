// Stand-in for the FaceUnity face-tracking SDK (not served here: its engine is Android native
// code). Its folders and time unit. The folders are read from Environment on each use (Java
// callers: Constant.getVIDEO_FILE_PATH() etc.), so they follow the external storage in use.
package com.faceunity.utils

import android.os.Environment
import java.io.File

object Constant {
    const val NANO_IN_ONE_MILLI_SECOND = 1000000L

    /** Where the app may keep its own configuration files: <external storage>/FaceUnity/. */
    @JvmStatic
    val EXTERNAL_FILE_PATH: String
        get() = Environment.getExternalStorageDirectory().absolutePath + File.separator + "FaceUnity" + File.separator

    /** The gallery's camera folder, DCIM/Camera/, for saved photos. */
    @JvmStatic
    val PHOTO_FILE_PATH: String
        get() = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).absolutePath +
            File.separator + "Camera" + File.separator

    /** The gallery's camera folder, DCIM/Camera/, for saved videos. */
    @JvmStatic
    val VIDEO_FILE_PATH: String
        get() = PHOTO_FILE_PATH
}
