/*
 * Shows a recorded clip or image full of the screen's width, looping it in a VideoView, and offers
 * three actions: going back, copying the file into a gallery folder, and sharing it. onCreate
 * reads the file path and the isVideo flag from the launching Intent, starts playback, then sizes
 * the frame from the screen width. The frame is 9:16 for video and square otherwise. Each action
 * button disables itself for 1200 ms after a tap so repeated taps are ignored. Once the player is
 * prepared, a 500 ms timer mirrors playback position into the progress bar until the activity is
 * destroyed.
 */
package com.vo.erdwsw.home

import android.content.Intent
import android.graphics.Color
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle

import com.faceunity.utils.Constant
import com.faceunity.utils.FileUtils
import com.trello.rxlifecycle4.android.lifecycle.kotlin.bindUntilEvent
import com.vo.erdwsw.R
import com.vo.erdwsw.base.activity.BaseActivity
import com.vo.erdwsw.base.utils.DisplayUtil
import com.vo.erdwsw.base.utils.LOGUtil
import com.vo.erdwsw.base.utils.PageJumpUtil
import com.vo.erdwsw.base.utils.PathUtils
import com.vo.erdwsw.base.utils.ShareUtils
import com.vo.erdwsw.base.utils.ThreadHelper
import com.vo.erdwsw.base.utils.ToastUtil

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable

import kotlinx.android.synthetic.main.activity_share.*

import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

class ShareActivity : BaseActivity() {
    private var isVideo = true

    private var path: String = ""
     override  fun onCreate(savedInstanceState: Bundle?) {
         super.onCreate(savedInstanceState)
         setContentView(R.layout.activity_share)
        // A missing extra makes getStringExtra return null, and toString() then turns it into the
        // literal text "null".
        path = intent.getStringExtra("path").toString()
        isVideo = intent.getBooleanExtra("isVideo",true)

        playVideo(PathUtils.pathToUri(this@ShareActivity,path),true)
        LOGUtil.d("ShareActivity path ...."+path)

        if(isVideo){

            // 9:16 frame scaled to three quarters of the screen width
            val screenWidth=DisplayUtil.getScreenWidth(this@ShareActivity)
            val frameHeight=screenWidth/9*16
            var params= shareVideoViewLayout.layoutParams as ConstraintLayout.LayoutParams
            params.height=frameHeight/4*3
            params.width=screenWidth/4*3
            shareVideoViewLayout.layoutParams=params
        }
        else{

            val screenWidth=   DisplayUtil.getScreenWidth(this@ShareActivity)
            var params= shareVideoViewLayout.layoutParams as ConstraintLayout.LayoutParams
            // For non-video content the frame is a square as wide as the screen.
            params.height=screenWidth
            params.width=screenWidth
            shareVideoViewLayout.layoutParams=params

        }

        shareBlack.apply {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Disabling the view before leaving blocks a second tap during the exit
                    // transition.
                    isClickable = false
                    PageJumpUtil.jumpFinishLeft(this@ShareActivity)
                    postDelayed(
                            { isClickable = true }, 1200
                    )

                }
            })
        }

        shareSaveLayout.apply {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {


                    isClickable = false
                    // The copy runs off the main thread; only the broadcast and success toast are
                    // posted back with runOnUiThread.
                    ThreadHelper.getInstance().execute {
                        try {

                            // The copy keeps the source file's name inside
                            // Constant.VIDEO_FILE_PATH, so saving twice targets the same
                            // destination file.
                            var dcimFile: File = File(Constant.VIDEO_FILE_PATH, File(path).name)
                            LOGUtil.e("onStopped dcimFile: ${dcimFile.absolutePath}")
                            FileUtils.copyFile(File(path), dcimFile)
                            runOnUiThread {

                                // The scan request asks the media scanner to index the new copy so
                                // it appears in the gallery.
                                sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(dcimFile)))
                                ToastUtil.i(this@ShareActivity, "Saved")
                            }
                        } catch (e: IOException) {
                            LOGUtil.e("copyFile: $e")
                            ToastUtil.i(this@ShareActivity, "Failed to save")
                        }


                    }

                    // Re-enabling is timed from the tap, not from the end of the copy, so a slow
                    // copy can still be running when the button becomes clickable again.
                    postDelayed(
                            { isClickable = true }, 1200
                    )

                }
            })
        }


        sharetoLayout.apply {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    isClickable = false

                    ShareUtils.shareVideo(this@ShareActivity, path)


                    postDelayed(
                            { isClickable = true }, 1200
                    )


                }
            })
        }
    }

    private fun playVideo(uri: Uri, isplay: Boolean) {

        shareVideoView.setVideoURI(uri)
        // The listener starts playback and sets looping only after preparation, and registers the
        // info listener there too.
        shareVideoView.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
            override fun onPrepared(mp: MediaPlayer?) {
                mp?.start()
                mp?.isLooping = true

                shareVideoView.setOnInfoListener(object : MediaPlayer.OnInfoListener {
                    override fun onInfo(mp: MediaPlayer?, what: Int, extra: Int): Boolean {


                        // Any info event clears the background; with isplay false the player is
                        // also stopped, and returning false leaves the event unhandled.
                        shareVideoView.setBackgroundColor(Color.TRANSPARENT)
                        if (!isplay) {

                            mp?.stop()
                        }


                        return false
                    }
                })


                //set the progress of the VideoView
                Observable.interval(500, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread()).bindUntilEvent(this@ShareActivity, Lifecycle.Event.ON_DESTROY)
                        .subscribe(object : Observer<Long> {
                            // The subscription is not kept, because bindUntilEvent ends the stream
                            // at ON_DESTROY.
                            override fun onSubscribe(d: Disposable) {}

                            override fun onNext(aLong: Long) {
                                // Both values are in milliseconds from the VideoView, and max is
                                // refreshed on every tick in case duration was not yet known.
                                shareProgressBar.progress = shareVideoView.currentPosition
                                shareProgressBar.max = shareVideoView.duration
                                LOGUtil.e("shareVideoView.currentPosition..." + shareVideoView.currentPosition + ".....shareVideoView.duration...." + shareVideoView.duration)
                            }

                            override fun onError(e: Throwable) {}
                            override fun onComplete() {}
                        })

            }
        })

    }

    /**
     * Back uses the same animated exit as the back button.
     */
    override fun onBackPressed() {
        PageJumpUtil.jumpFinishLeft(this@ShareActivity)
    }
}
