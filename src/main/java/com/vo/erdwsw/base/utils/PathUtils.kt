package com.vo.erdwsw.base.utils

import android.content.Context
import android.net.Uri
import java.io.File

object PathUtils {
    /**
     * A file Uri for a local path, for the app's own players.
     */
    fun pathToUri(context: Context, path: String): Uri {
        // A file-scheme Uri; the path is not checked for existence.
        return Uri.fromFile(File(path))
    }
}
