package com.vo.erdwsw.base.utils

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipFile

object ZipUtils {
    /**
     * Extracts every entry of the zip at zipFilePath into folderPath, keeping the entries' relative
     * paths, so a root entry "a.png" becomes folderPath + "a.png". Existing files are overwritten.
     * Throws IOException (ZipException for a file that is not a zip) when the archive cannot be
     * read or a file cannot be written.
     */
    @Throws(IOException::class)
    fun unzipFile(zipFilePath: String, folderPath: String) {
        val folder = File(folderPath)
        if (!folder.exists()) {
            folder.mkdirs()
        }
        // use closes the archive even when a write throws.
        ZipFile(zipFilePath).use { zip ->
            val entries = zip.entries()
            while (entries.hasMoreElements()) {
                val entry = entries.nextElement()
                // Entry names resolve against the folder, so "x/a.png" lands in a subfolder x.
                val target = File(folder, entry.name)
                if (entry.isDirectory) {
                    target.mkdirs()
                } else {
                    // Parents are made here too, since an archive need not list directory entries
                    // before their files.
                    target.parentFile?.mkdirs()
                    zip.getInputStream(entry).use { input ->
                        FileOutputStream(target).use { output -> input.copyTo(output) }
                    }
                }
            }
        }
    }
}
