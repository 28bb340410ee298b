/*
 * Fetches a resource catalogue one second after the service is created, stores each listed
 * resource it has not stored before as a Realm row with an empty local_url, and then downloads
 * those rows one at a time. The catalogue is decoded, parsed by Gson into ZipApiModel groups, and
 * routed by cName to the Avatar, LivePhoto or AnimojiBg insert method. downloadSrc then re-arms
 * itself on 100 ms main-thread timers. Each pass downloads at most one row through DownloadUtil,
 * unzips it under the external cache and writes back its file path. The realm, failedUrls and the
 * three Disposable fields are shared by the passes until onDestroy.
 */
package com.vo.erdwsw

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.faceunity.utils.FileUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.vo.erdwsw.base.data.model.AnimojiBgRealm
import com.vo.erdwsw.base.data.model.AvatarRealm
import com.vo.erdwsw.base.data.model.CodeApiModel
import com.vo.erdwsw.base.data.model.Item
import com.vo.erdwsw.base.data.model.LivePhotoRealm
import com.vo.erdwsw.base.data.model.ZipApiModel
import com.vo.erdwsw.base.data.net.AppService
import com.vo.erdwsw.base.data.net.ServiceCreator
import com.vo.erdwsw.base.utils.ApiAwaKey
import com.vo.erdwsw.base.utils.DateUtils
import com.vo.erdwsw.base.utils.DownloadUtil
import com.vo.erdwsw.base.utils.LOGUtil
import com.vo.erdwsw.base.utils.RealmUtil
import com.vo.erdwsw.base.utils.RxTimerUtil
import com.vo.erdwsw.base.utils.ZipUtils
import com.vo.erdwsw.base.utils.createOrUpdate
import com.vo.erdwsw.base.utils.query
import com.vo.erdwsw.base.utils.show
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.realm.Realm
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.properties.Delegates
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DownloadService : Service() {
    val TAG = "DownloadService"
    /**
     * Reading realm before onCreate assigns it throws IllegalStateException, as Delegates.notNull
     * does for any unset value; the methods below all read it, so none of them may run before
     * onCreate.
     */
    var realm: Realm by Delegates.notNull()
    /**
     * Holds the one-shot startup timer from onCreate; onDestroy hands it to RxTimerUtil.dis with
     * !!, which relies on onSubscribe having set it during onCreate.
     */
    var dis: Disposable? = null
    /**
     * Holds the timer of the next queue pass; downloadSrc disposes the previous one before
     * scheduling, so at most one pass timer is waiting at a time.
     */
    var disDownload: Disposable? = null
    /**
     * Holds the short timer that moves a finished download's save onto the main thread; each
     * success handler disposes the previous one before subscribing a new one.
     */
    var disDownloadSave: Disposable? = null
    // Download URLs that failed in this run. Their rows stay pending for the next service
    // creation, and the queue goes on to the other rows.
    private val failedUrls = mutableSetOf<String?>()
    /**
     * Returning null refuses binding; the work is driven by onCreate alone, not by bound clients.
     */
    override fun onBind(intent: Intent): IBinder? {
        LOGUtil.i(TAG, "onBind")
        return null
    }

    override fun onCreate() {
        super.onCreate()
        LOGUtil.i(TAG, "onCreate")
        // The realm is opened here on the main thread, and later reads and writes reach it from
        // main-thread callbacks, as Realm requires because an instance is confined to the thread
        // that opened it.
        realm = RealmUtil.instant()
        //anmiji数据downloadSrc
        Observable.timer(1000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Long> {
                // subscribe calls onSubscribe synchronously, so dis is set before onCreate
                // returns.
                override fun onSubscribe(d: Disposable) {
                    dis = d
                }

                // Observable.timer emits once, so the catalogue sync runs a single time per
                // service creation.
                override fun onNext(t: Long) {
                    LOGUtil.i(TAG, " 同步moji信息 ${DateUtils.transToString(System.currentTimeMillis())}")
                    getAnmiji(this@DownloadService)
                }

                // Errors and completion are ignored; after its one emission this stream does
                // nothing more.
                override fun onError(e: Throwable) {
                }

                override fun onComplete() {
                }
            })
    }

    /**
     * 获取数据zip包解析
     */
    private fun getAnmiji(context: DownloadService) {
        // The call is enqueued, so the request runs off the main thread, while Retrofit on Android
        // delivers onResponse and onFailure back on the main thread, where realm may be used.
        ServiceCreator.create(AppService::class.java).getZip().enqueue(object :
            Callback<CodeApiModel?> {
            override fun onResponse(
                call: Call<CodeApiModel?>,
                response: Response<CodeApiModel?>
            ) {
                // With no body, or once the service is destroyed, nothing is synced and the
                // download queue is not started.
                val codeApiModel = response.body()
                if (codeApiModel != null && !realm.isClosed) {
                    // The catalogue's data field is passed through ApiAwaKey.mojidecode with a
                    // fixed key, and the decoded text is then parsed as a JSON array of
                    // ZipApiModel groups.
                    val decode = ApiAwaKey.mojidecode("MOJI_DECODE_KEY_PLACEHOLDER", codeApiModel.data)
                    // A TypeToken subclass keeps the generic List element type at runtime, which
                    // type erasure would otherwise lose, so Gson builds ZipApiModel objects rather
                    // than maps.
                    val zipListType = object : TypeToken<List<ZipApiModel?>?>() {}.type
                    // A null parse result skips both the inserts and the start of the download
                    // queue.
                    val items: List<ZipApiModel>? = Gson().fromJson(decode, zipListType)
                    if (items != null) {
                        for (data in items) {
                            // Groups with any other cName are skipped without a log; a group
                            // repeated in the payload adds no second row for a res_id the insert
                            // method already finds.
                            when (data.cName) {
                                "Avatar" ->
                                    uploadAvatarRealm(data.items)
                                "LivePhoto" ->
                                    uploadLivePhotoRealm(data.items)
                                "AnimojiBg" ->
                                    uploadBgRealm(data.items)
                            }
                        }
                        // The queue starts only after every group has been inserted, so its first
                        // pass already sees the new rows.
                        downloadSrc()
                    }

                }
            }

            // A network failure is only logged; there is no retry and downloadSrc is not started,
            // so rows left pending by earlier runs wait until the service is created again.
            override fun onFailure(call: Call<CodeApiModel?>, t: Throwable) {
                LOGUtil.e(TAG, "getZip Throwable..." + t)
                t.printStackTrace()
            }
        })
    }

    /**
     * 同步avatar数据
     */
    private fun uploadAvatarRealm(items: List<Item>) {
        // Each item is looked up through realm.show with its res_id as the only criterion.
        for (item in items) {
            var avatarRealm = realm.show(
                AvatarRealm::class.java,
                mapOf(Pair("res_id", item.resId))
            )
            // Only items with no stored row get one; an existing row keeps its fields, including
            // local_url, even if the server now sends different values for that res_id.
            if (avatarRealm == null) {
                avatarRealm = AvatarRealm()
                avatarRealm.res_id = item.resId
                avatarRealm.res_name = item.resName
                avatarRealm.download_url = item.downloadUrl
                avatarRealm.icon = item.icon
                avatarRealm.last_sup_app_version = item.lastSupAppVersion
                avatarRealm.lock_type = item.lockType
                avatarRealm.order = item.order
                avatarRealm.res_version = item.resVersion

                // An empty local_url is what downloadSrc and checkSrc query for, so a new row
                // joins the download queue; zipfolder stays "0" until the save step replaces it
                // with an unzip folder or "1".
                avatarRealm.local_url = ""
                avatarRealm.zipfolder = "0"
                // Each new item is written as soon as it is built, on the main thread of the
                // network callback.
                realm.createOrUpdate(
                    avatarRealm
                )
            }
        }

    }

    /**
     * 同步livephoto数据
     */
    private fun uploadLivePhotoRealm(items: List<Item>) {
        // Same insert-if-absent rule as for Avatar rows, applied to LivePhotoRealm rows matched by
        // res_id.
        for (item in items) {
            var livePhotoRealm = realm.show(
                LivePhotoRealm::class.java,
                mapOf(Pair("res_id", item.resId))
            )
            if (livePhotoRealm == null) {
                livePhotoRealm = LivePhotoRealm()
                livePhotoRealm.res_id = item.resId
                livePhotoRealm.res_name = item.resName
                livePhotoRealm.download_url = item.downloadUrl
                livePhotoRealm.icon = item.icon
                livePhotoRealm.last_sup_app_version = item.lastSupAppVersion
                livePhotoRealm.lock_type = item.lockType
                livePhotoRealm.order = item.order
                livePhotoRealm.res_version = item.resVersion

                // The empty local_url queues the row for the LivePhoto stage of downloadSrc, which
                // runs only once no Avatar or AnimojiBg row is pending.
                livePhotoRealm.local_url = ""
                livePhotoRealm.zipfolder = "0"
                realm.createOrUpdate(
                    livePhotoRealm
                )
            }
        }
    }

    /**
     * 同步AnimojiBg数据
     */
    private fun uploadBgRealm(items: List<Item>) {
        // Same insert-if-absent rule for AnimojiBgRealm rows; their downloads come after pending
        // Avatar rows and before LivePhoto ones.
        for (item in items) {
            var anmiBgRealm = realm.show(
                AnimojiBgRealm::class.java,
                mapOf(Pair("res_id", item.resId))
            )
            if (anmiBgRealm == null) {
                anmiBgRealm = AnimojiBgRealm()
                anmiBgRealm.res_id = item.resId
                anmiBgRealm.res_name = item.resName
                anmiBgRealm.download_url = item.downloadUrl
                anmiBgRealm.icon = item.icon
                anmiBgRealm.last_sup_app_version = item.lastSupAppVersion
                anmiBgRealm.lock_type = item.lockType
                anmiBgRealm.order = item.order
                anmiBgRealm.res_version = item.resVersion

                anmiBgRealm.local_url = ""
                anmiBgRealm.zipfolder = "0"
                realm.createOrUpdate(
                    anmiBgRealm
                )
            }
        }
    }

    /**
     * realm没有本地地址数据下载保存
     */
    private fun downloadSrc() {
        // Cancels a pass that is still waiting, so two calls in quick succession leave one
        // scheduled pass rather than two.
        if (disDownload != null) {
            if (!disDownload!!.isDisposed) {
                disDownload!!.dispose()
            }
        }
        Observable.timer(100, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Long> {
                // The new pass timer is stored so that the next downloadSrc call or onDestroy can
                // dispose it.
                override fun onSubscribe(d: Disposable) {
                    disDownload = d
                }

                // This drains the queue one row per pass. A row is pending while its local_url is
                // empty and its download has not failed in this run. Avatar rows go first, then
                // AnimojiBg, then LivePhoto. Each branch ends by calling downloadSrc again, so the
                // next pass picks the next pending row. A destroyed service stops here.
                override fun onNext(t: Long) {
                    if (realm.isClosed) return
                    // The query matches rows whose local_url equals the empty string; rows with a
                    // stored path, including those whose unzip failed, no longer match.
                    val avatarRealmList = realm.query(
                        AvatarRealm::class.java,
                        mapOf(Pair("local_url", ""))
                    ).filter { it.download_url !in failedUrls }
                    if (avatarRealmList.size > 0) {
                        // Only the first remaining row is taken in this pass; which row that is
                        // depends on the order in which realm.query returns them.
                        val avatarRealm: AvatarRealm? = avatarRealmList[0]
                        if (avatarRealm != null) {
                            val finalAvatarRealm: AvatarRealm = avatarRealm
                            // The row is captured in finalAvatarRealm so the listener callbacks,
                            // which run later, can still read its res_id and fields; the type
                            // string "avatar" and the res_id as text go to DownloadUtil with the
                            // URL.
                            DownloadUtil.download(
                                this@DownloadService, "avatar",
                                "${finalAvatarRealm.res_id}",
                                finalAvatarRealm.download_url, object :
                                    DownloadUtil.OnDownloadListener {
                                    // Nothing is written here; the save is moved onto the main
                                    // thread through a 100 ms timer, whatever thread DownloadUtil
                                    // calls back on, because realm belongs to the main thread.
                                    override fun onDownloadSuccess(file: File) {
                                        LOGUtil.e(TAG, "onDownloadSuccess$file")
                                        // Disposing a timer that has already finished does
                                        // nothing, so this only cancels a save that is still
                                        // waiting.
                                        if (disDownloadSave != null) {
                                            if (!disDownloadSave!!.isDisposed) {
                                                disDownloadSave!!.dispose()
                                            }
                                        }
                                        Observable.timer(100, TimeUnit.MILLISECONDS)
                                            .observeOn(
                                                AndroidSchedulers.mainThread()
                                            )
                                            .subscribe(object : Observer<Long> {
                                                override fun onSubscribe(d: Disposable) {
                                                    disDownloadSave = d
                                                }

                                                override fun onNext(t: Long) {
                                                    // The save timer can fire after onDestroy has closed
                                                    // realm; returning here also skips downloadSrc, so
                                                    // the queue stops.
                                                    if (realm.isClosed) return
                                                    LOGUtil.e(
                                                        TAG,
                                                        "AvatarRealm  onDownloadSuccess onNext ${Thread.currentThread().name} .absolutePath."
                                                    )
                                                    try {
                                                        // The unzip target depends on type and res_id: with
                                                        // res_id 42 it is the external cache path followed
                                                        // by /avatar/42/, so different resources do not
                                                        // share a folder.
                                                        var finalZipfolder =
                                                            FileUtils.getExternalCacheDir(
                                                                this@DownloadService
                                                            ).absolutePath +
                                                            "/avatar/${finalAvatarRealm.res_id}/"
                                                        //unZip
                                                        try {
                                                            ZipUtils.unzipFile(
                                                                file.absolutePath,
                                                                finalZipfolder
                                                            )
                                                        } catch (e: java.lang.Exception) {
                                                            LOGUtil.e(
                                                                TAG,
                                                                "AvatarRealm zip error  ${e}"
                                                            )
                                                            // On an unzip failure zipfolder becomes "1" instead
                                                            // of a path, yet local_url is still set below, so
                                                            // the row leaves the queue and is not downloaded
                                                            // again in later runs.
                                                            finalZipfolder = "1"
                                                        }
                                                        // A fresh unmanaged object with the same res_id and
                                                        // copied fields is built rather than editing the
                                                        // queried row, and is handed to createOrUpdate with
                                                        // the new local_url and zipfolder.
                                                        val avatarRealm = AvatarRealm()
                                                        avatarRealm.res_id =
                                                            finalAvatarRealm.res_id
                                                        avatarRealm.res_name =
                                                            finalAvatarRealm.res_name
                                                        avatarRealm.download_url =
                                                            finalAvatarRealm.download_url
                                                        avatarRealm.icon =
                                                            finalAvatarRealm.icon
                                                        avatarRealm.last_sup_app_version =
                                                            finalAvatarRealm.last_sup_app_version
                                                        avatarRealm.lock_type =
                                                            finalAvatarRealm.lock_type
                                                        avatarRealm.order =
                                                            finalAvatarRealm.order
                                                        avatarRealm.res_version =
                                                            finalAvatarRealm.res_version
                                                        // A non-empty local_url takes the row out of the
                                                        // local_url query, which is what moves the queue on
                                                        // to the next row.
                                                        avatarRealm.local_url =
                                                            file.absolutePath
                                                        avatarRealm.zipfolder =
                                                            finalZipfolder
                                                        realm.createOrUpdate(
                                                            avatarRealm
                                                        )
                                                    } catch (e: java.lang.Exception) {
                                                        // A failure from getExternalCacheDir, the copying or
                                                        // createOrUpdate is logged, and the pass still
                                                        // continues below.
                                                        LOGUtil.e(
                                                            TAG,
                                                            "AvatarRealm createOrUpdate  ${e}"
                                                        )
                                                    }

                                                    // The next pass is scheduled whether or not the save
                                                    // succeeded, and it runs 100 ms later.
                                                    downloadSrc()
                                                }

                                                override fun onError(e: Throwable) {
                                                }

                                                override fun onComplete() {
                                                }
                                            })
                                    }

                                    // Progress is not reported anywhere.
                                    override fun onDownloading(progress: Int) {
                                    }

                                    // The row is left unchanged here, with local_url still empty,
                                    // and the next pass skips it until the service is created again.
                                    override fun onDownloadFailed() {
                                        // The URL goes into failedUrls before downloadSrc
                                        // schedules the next pass, so that pass's filter excludes
                                        // it; any other row with the same download_url is skipped
                                        // too, since the set holds URLs, not res_ids.
                                        failedUrls += finalAvatarRealm.download_url
                                        downloadSrc()
                                        LOGUtil.e(TAG, "onDownloadFailed")
                                    }
                                })
                        }
                    } else {
                        // Runs only when no Avatar row is pending, so AnimojiBg downloads wait for
                        // the Avatar queue to drain.
                        val animojiBgRealmList = realm.query(
                            AnimojiBgRealm::class.java,
                            mapOf(Pair("local_url", ""))
                        ).filter { it.download_url !in failedUrls }
                        if (animojiBgRealmList.size > 0) {
                            val bgRealm: AnimojiBgRealm? = animojiBgRealmList[0]
                            if (bgRealm != null) {
                                val finalBgRealm: AnimojiBgRealm = bgRealm
                                // The type string here is "bg", matching the /bg/ unzip folder
                                // below.
                                DownloadUtil.download(
                                    this@DownloadService, "bg",
                                    "${finalBgRealm.res_id}",
                                    finalBgRealm.download_url, object :
                                        DownloadUtil.OnDownloadListener {
                                        // As for Avatar, the save is moved to the main thread with
                                        // a 100 ms timer that first cancels any earlier save
                                        // timer.
                                        override fun onDownloadSuccess(file: File) {
                                            LOGUtil.e(
                                                TAG,
                                                "onDownloadSuccess name ${Thread.currentThread().name} .absolutePath. ${file.absolutePath}"
                                            )
                                            if (disDownloadSave != null) {
                                                if (!disDownloadSave!!.isDisposed) {
                                                    disDownloadSave!!.dispose()
                                                }
                                            }
                                            Observable.timer(100, TimeUnit.MILLISECONDS)
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe(object : Observer<Long> {
                                                    override fun onSubscribe(d: Disposable) {
                                                        disDownloadSave = d
                                                    }

                                                    override fun onNext(t: Long) {
                                                        // Guards against a save timer firing after onDestroy
                                                        // closed realm; the queue then stops.
                                                        if (realm.isClosed) return
                                                        LOGUtil.e(
                                                            TAG,
                                                            "AnimojiBgRealm onDownloadSuccess onNext ${Thread.currentThread().name} .absolutePath."
                                                        )
                                                        try {
                                                            // With res_id 42 the folder is the external cache
                                                            // path plus /bg/42/.
                                                            var finalZipfolder =
                                                                FileUtils.getExternalCacheDir(
                                                                    this@DownloadService
                                                                ).absolutePath +
                                                                "/bg/${finalBgRealm.res_id}/"
                                                            //unZip
                                                            try {
                                                                ZipUtils.unzipFile(
                                                                    file.absolutePath,
                                                                    finalZipfolder
                                                                )
                                                            } catch (e: java.lang.Exception) {
                                                                LOGUtil.e(
                                                                    TAG,
                                                                    "AnimojiBgRealm zip error  ${e}"
                                                                )
                                                                // "1" marks a failed unzip; the row still gets
                                                                // local_url set and leaves the queue.
                                                                finalZipfolder = "1"
                                                            }

                                                            val animojiBgRealm = AnimojiBgRealm()
                                                            animojiBgRealm.res_id =
                                                                finalBgRealm.res_id
                                                            animojiBgRealm.res_name =
                                                                finalBgRealm.res_name
                                                            animojiBgRealm.download_url =
                                                                finalBgRealm.download_url
                                                            animojiBgRealm.icon =
                                                                finalBgRealm.icon
                                                            animojiBgRealm.last_sup_app_version =
                                                                finalBgRealm.last_sup_app_version
                                                            animojiBgRealm.lock_type =
                                                                finalBgRealm.lock_type
                                                            animojiBgRealm.order =
                                                                finalBgRealm.order
                                                            animojiBgRealm.res_version =
                                                                finalBgRealm.res_version
                                                            // Setting local_url to the downloaded file takes
                                                            // this row out of the pending query.
                                                            animojiBgRealm.local_url =
                                                                file.absolutePath
                                                            animojiBgRealm.zipfolder =
                                                                finalZipfolder
                                                            realm.createOrUpdate(
                                                                animojiBgRealm
                                                            )
                                                        } catch (e: java.lang.Exception) {
                                                            LOGUtil.e(
                                                                TAG,
                                                                "AnimojiBgRealm createOrUpdate Exception  ${e}"
                                                            )
                                                        }
                                                        // Continues the queue, which picks another AnimojiBg
                                                        // row or, once none is pending, the LivePhoto rows.
                                                        downloadSrc()
                                                    }

                                                    override fun onError(e: Throwable) {
                                                    }

                                                    override fun onComplete() {
                                                    }
                                                })
                                        }

                                        override fun onDownloading(progress: Int) {
                                        }

                                        // The failed row stays pending; the next pass skips it.
                                        override fun onDownloadFailed() {
                                            failedUrls += finalBgRealm.download_url
                                            downloadSrc()
                                            LOGUtil.e(TAG, "onDownloadFailed")
                                        }
                                    })
                            }
                        } else {
                            // Reached only when neither Avatar nor AnimojiBg has a pending row.
                            val livePhotoRealmList = realm.query(
                                LivePhotoRealm::class.java,
                                mapOf(Pair("local_url", ""))
                            ).filter { it.download_url !in failedUrls }
                            if (livePhotoRealmList.size > 0) {
                                val photoRealm: LivePhotoRealm? = livePhotoRealmList.get(0)
                                if (photoRealm != null) {
                                    val finalPhotoRealm: LivePhotoRealm = photoRealm
                                    // "live" is passed as the type string and matches the /live/
                                    // unzip folder below.
                                    DownloadUtil.download(
                                        this@DownloadService, "live",
                                        "${finalPhotoRealm.res_id}",
                                        finalPhotoRealm.download_url, object :
                                            DownloadUtil.OnDownloadListener {
                                            override fun onDownloadSuccess(file: File) {
                                                LOGUtil.e(
                                                    TAG,
                                                    "onDownloadSuccess$file"
                                                )
                                                // Cancels a save that is still waiting before
                                                // scheduling this one, as in the other two branches.
                                                if (disDownloadSave != null) {
                                                    if (!disDownloadSave!!.isDisposed) {
                                                        disDownloadSave!!.dispose()
                                                    }
                                                }
                                                Observable.timer(
                                                    100,
                                                    TimeUnit.MILLISECONDS
                                                )
                                                    .observeOn(
                                                        AndroidSchedulers.mainThread()
                                                    )
                                                    .subscribe(object : Observer<Long> {
                                                        override fun onSubscribe(d: Disposable) {
                                                            disDownloadSave = d
                                                        }

                                                        override fun onNext(t: Long) {
                                                            // Stops the save, and with it the queue, when realm
                                                            // was closed by onDestroy.
                                                            if (realm.isClosed) return
                                                            LOGUtil.e(
                                                                TAG,
                                                                "onDownloadSuccess LivePhotoRealm  onNext ${Thread.currentThread().name} .absolutePath."
                                                            )
                                                            try {
                                                                // With res_id 42 the folder becomes the external
                                                                // cache path plus /live/42/.
                                                                var finalZipfolder =
                                                                    FileUtils.getExternalCacheDir(
                                                                        this@DownloadService
                                                                    ).absolutePath +
                                                                    "/live/${finalPhotoRealm.res_id}/"
                                                                //unZip
                                                                try {
                                                                    ZipUtils.unzipFile(
                                                                        file.absolutePath,
                                                                        finalZipfolder
                                                                    )
                                                                } catch (e: java.lang.Exception) {
                                                                    LOGUtil.e(
                                                                        TAG,
                                                                        "LivePhotoRealm zip error  ${e}"
                                                                    )
                                                                    // "1" again marks a failed unzip, while local_url is
                                                                    // still stored below.
                                                                    finalZipfolder = "1"
                                                                }

                                                                val livePhotoRealm =
                                                                    LivePhotoRealm()
                                                                livePhotoRealm.res_id =
                                                                    finalPhotoRealm.res_id
                                                                livePhotoRealm.res_name =
                                                                    finalPhotoRealm.res_name
                                                                livePhotoRealm.download_url =
                                                                    finalPhotoRealm.download_url
                                                                livePhotoRealm.icon =
                                                                    finalPhotoRealm.icon
                                                                livePhotoRealm.last_sup_app_version =
                                                                    finalPhotoRealm.last_sup_app_version
                                                                livePhotoRealm.lock_type =
                                                                    finalPhotoRealm.lock_type
                                                                livePhotoRealm.order =
                                                                    finalPhotoRealm.order
                                                                livePhotoRealm.res_version =
                                                                    finalPhotoRealm.res_version
                                                                // The stored file path ends this row's time in the
                                                                // queue.
                                                                livePhotoRealm.local_url =
                                                                    file.absolutePath
                                                                livePhotoRealm.zipfolder =
                                                                    finalZipfolder
                                                                realm.createOrUpdate(
                                                                    livePhotoRealm
                                                                )
                                                            } catch (e: java.lang.Exception) {
                                                                LOGUtil.e(
                                                                    TAG,
                                                                    "LivePhotoRealm createOrUpdate  ${e}"
                                                                )
                                                            }
                                                            // Schedules the next pass, which may find another
                                                            // LivePhoto row or reach the completion check.
                                                            downloadSrc()
                                                        }

                                                        override fun onError(e: Throwable) {

                                                        }

                                                        override fun onComplete() {
                                                        }
                                                    })
                                            }

                                            override fun onDownloading(progress: Int) {
                                            }

                                            // The failed row stays pending; the next pass skips
                                            // it.
                                            override fun onDownloadFailed() {
                                                failedUrls += finalPhotoRealm.download_url
                                                downloadSrc()
                                                LOGUtil.e(TAG, "onDownloadFailed")
                                            }
                                        })
                                }
                            } else {
                                //检测是否下载完成
                                if (!checkSrc()) {
                                    // checkSrc re-runs the three queries; if any of them now
                                    // returns a row not in failedUrls, another pass is scheduled
                                    // instead of ending.
                                    downloadSrc()
                                } else {
                                    // No further timer is scheduled, so the queue stops here; rows
                                    // skipped through failedUrls keep an empty local_url for the
                                    // next service creation.
                                    LOGUtil.e(TAG, "下载完成！！！")
                                }
                            }
                        }
                    }
                }

                // An error on this timer is dropped without a log, and no further pass is
                // scheduled.
                override fun onError(e: Throwable) {

                }

                override fun onComplete() {
                }
            })

    }

    /**
     * 检查是否下载完成
     */
    private fun checkSrc(): Boolean {
        // Returns true only when none of the three tables has a row with an empty local_url
        // outside failedUrls; for example, one LivePhoto row with an empty local_url whose URL
        // failed in this run is filtered out, so the result is still true.
        val animojiBgRealmList =
            realm.query(
                AnimojiBgRealm::class.java,
                mapOf(Pair("local_url", ""))
            ).filter { it.download_url !in failedUrls }
        val livePhotoRealmList =
            realm.query(
                LivePhotoRealm::class.java,
                mapOf(Pair("local_url", ""))
            ).filter { it.download_url !in failedUrls }
        val avatarRealmList = realm.query(
            AvatarRealm::class.java,
            mapOf(Pair("local_url", ""))
        ).filter { it.download_url !in failedUrls }
        if (animojiBgRealmList.size == 0 &&
            livePhotoRealmList.size == 0 &&
            avatarRealmList.size == 0
        ) {
            return true
        }
        return false
    }

    /**
     * The intent is only logged, and the default return value of Service.onStartCommand sets the
     * restart mode; a later start does not trigger a new sync, which only onCreate begins.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        LOGUtil.i(TAG, "onStartCommand")
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * super.onDestroy runs first, then the timers are disposed and the realm closed; the isClosed
     * checks in onResponse and in the onNext handlers depend on that close.
     */
    override fun onDestroy() {
        super.onDestroy()
        LOGUtil.i(TAG, "onDestroy")
        // Every timer is disposed and the realm closed; a download still in flight finds the
        // realm closed and stores nothing.
        RxTimerUtil.dis(dis!!)
        // disDownload and disDownloadSave stay null until their first timer subscribes, so they
        // are disposed only when set, while dis was already set during onCreate.
        disDownload?.let { RxTimerUtil.dis(it) }
        disDownloadSave?.let { RxTimerUtil.dis(it) }
        // Closed after the timers are disposed, so no pending timer pass is left to use realm;
        // Retrofit and DownloadUtil callbacks can still arrive later and rely on isClosed.
        realm.close()
    }
}
