package com.vo.erdwsw.base.utils

import android.content.Context
import com.faceunity.utils.FileUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

object DownloadUtil {
    private val okHttpClient = OkHttpClient()
    private var context: Context? = null
    private val TAG = DownloadUtil::class.java.simpleName
    /**
     * @param url 下载连接
     * @param folder 储存下载文件的目录
     * @param fname 保存到本地的文件名
     * @param listener 下载的回调
     */
    @JvmStatic
    fun download(
        context: Context?,
        folder: String,
        fname: String,
        url: String?,
        listener: OnDownloadListener,
    ) {
        // Stored in a shared field, so concurrent downloads overwrite each other's context. The
        // application context is kept, so a screen passed in is not held after it is gone.
        this.context = context?.applicationContext
        val request: Request = Request.Builder().url(url).build()
        // Callbacks, including progress, run on OkHttp's background thread, not the main thread.
        okHttpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException?) {
                e?.printStackTrace()
                listener.onDownloadFailed()
            }

            override fun onResponse(call: Call, response: Response) {
                var inputStream: InputStream? = null
                val buf = ByteArray(2048)
                var len = 0
                var fos: FileOutputStream? = null

                try {
                    inputStream = response.body()?.byteStream()
                    // An error status (such as 404 or 500) carries an error page, not the file.
                    if (!response.isSuccessful) throw IOException("HTTP ${response.code()}")
                    // Throws if the body is null; an unknown length is -1, and then no progress
                    // is reported.
                    val total = response.body()?.contentLength()!!
                    val dir = File(FileUtils.getExternalCacheDir(context), "$folder/")
                    // mkdirs returns false when the directory already exists, so createNewFile is
                    // then a no-op on that directory.
                    if (!dir.mkdirs()) {
                        dir.createNewFile()
                    }

                    // Always appends ".zip", so fname must not already include the extension.
                    val zipFile = File(dir.absoluteFile, "$fname.zip")

                    LOGUtil.i(TAG, "最终路径：$zipFile")
                    fos = FileOutputStream(zipFile)
                    var sum: Long = 0
                    // Stops at -1; a null stream throws here and ends in onDownloadFailed.
                    while (inputStream?.read(buf).also { len = it!! } != -1) {
                        fos.write(buf, 0, len)
                        sum += len
                        // Example: 1024 of 4096 bytes read gives 25.
                        val progress = (sum * 1.0f / total * 100).toInt()
                        if (total > 0) listener.onDownloading(progress)
                    }
                    fos.flush()
                    listener.onDownloadSuccess(zipFile)
                } catch (e: Exception) {
                    listener.onDownloadFailed()
                } finally {
                    // Each stream is closed separately so a failure closing one still closes the
                    // other.
                    try {
                        inputStream?.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                    try {
                        fos?.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            }
        })
    }

    interface OnDownloadListener {
        fun onDownloadSuccess(file: File)
        fun onDownloading(progress: Int)
        fun onDownloadFailed()
    }
}
