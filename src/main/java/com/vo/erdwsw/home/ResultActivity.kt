/*
 * Shows a finished recording and lets the user leave or move on to sharing. It reads path, error
 * and isVideo from the launching intent, then sizes one of two player areas and plays the file at
 * path. The video branch sizes a full-height 720:1280 area, while the other branch uses a square
 * area as wide as the screen. When playback ends, a play overlay appears, and tapping it restarts
 * the same MediaPlayer. Back, the back button and the fail image all call PageJumpUtil.jumpFinish,
 * and the confirm button passes path and isVideo on to the share page.
 */
package com.vo.erdwsw.home

import android.graphics.Color
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.VideoView
import com.vo.erdwsw.R
import com.vo.erdwsw.base.activity.BaseActivity
import com.vo.erdwsw.base.utils.DisplayUtil
import com.vo.erdwsw.base.utils.LOGUtil
import com.vo.erdwsw.base.utils.PageJumpUtil
import com.vo.erdwsw.base.utils.PathUtils
import kotlinx.android.synthetic.main.activity_result.*

class ResultActivity : BaseActivity(){
    public var path : String= ""
    private var error : String= ""
    public var isVideo : Boolean = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_result)

        // Kotlin's toString on a nullable value returns a String, so path and error are never null
        // from here on.
        path = intent.getStringExtra("path").toString()
        error = intent.getStringExtra("error").toString()
        isVideo = intent.getBooleanExtra("isVideo",true)

        LOGUtil.d("ResultActivity path ...."+path)
        LOGUtil.d("ResultActivity error ...."+error)

        var mojipath = intent.getStringExtra("mojipath")

        LOGUtil.d("ResultActivity mojipath ...."+mojipath)

        // Each button is made unclickable for 1200 ms after a tap, so a quick double tap cannot
        // trigger the jump twice.
        resultBlack.setOnClickListener {
            it.isClickable = false
            PageJumpUtil.jumpFinish(this)
            it.postDelayed({
                it.isClickable = true
            }, 1200)
        }

        resultFailViewIv.setOnClickListener {
            it.isClickable = false
            PageJumpUtil.jumpFinish(this)
            it.postDelayed({
                it.isClickable = true
            }, 1200)
        }

        resultVioceOk.setOnClickListener {
            it.isClickable = false
            PageJumpUtil.jumpShareActivity(this,path,isVideo)
            it.postDelayed({
                it.isClickable = true
            }, 1200)
        }

        // Both branches pass isplay as true, so the info listener in playVideo never stops
        // playback.
        if(isVideo){
            initVideo()
            resultVideoView.visibility = View.VISIBLE
            resultVideo1ViewLayout.visibility = View.VISIBLE
            resultVideozView.visibility = View.GONE
            resultVideo2ViewLayout.visibility = View.GONE
            playVideo(resultVideoView,PathUtils.pathToUri(this,path),true)
        }else{
            initNoVideo()
            resultVideoView.visibility = View.GONE
            resultVideo1ViewLayout.visibility = View.GONE
            resultVideo2ViewLayout.visibility = View.VISIBLE
            resultVideozView.visibility = View.VISIBLE
            playVideo(resultVideozView,PathUtils.pathToUri(this,path),true)
        }



        // Any non-empty error text shows the fail layout with that text over the player.
        if (error.length > 0) {
            resultFailViewLayout.visibility = View.VISIBLE
            resultFailViewTv.visibility = View.VISIBLE
            resultFailViewTv.text = error
        } else {
            resultFailViewLayout.visibility = View.GONE
            resultFailViewTv.visibility = View.GONE
        }

    }

    private fun initNoVideo() {
        var scWidth = DisplayUtil.getScreenWidth(this)
        var imageLayoutParams = resultVideo2ViewLayout.layoutParams as RelativeLayout.LayoutParams;
        // Width and height both use the screen width, giving a square box, for example 1080 by
        // 1080 on a 1080-pixel-wide screen.
        imageLayoutParams.height = scWidth;
        imageLayoutParams.width = scWidth
        resultVideo2ViewLayout.setLayoutParams(imageLayoutParams);
    }

    // Sizes the video area to a 720:1280 aspect ratio at full screen height, centered horizontally.
    private fun initVideo() {
        var screenHeight = DisplayUtil.getScreenHeight(this)
        // The width is the screen height scaled by 720/1280, so a 1920-pixel-tall screen gives
        // 1080.
        var allWidth = screenHeight / 1280f * 720f


        var mainLayoutParams = resultVideoMainViewLayout.layoutParams as RelativeLayout.LayoutParams;
        mainLayoutParams.height = screenHeight;
        mainLayoutParams.width = (allWidth).toInt()
        resultVideoMainViewLayout.setLayoutParams(mainLayoutParams);
        // A negative left margin of half the overflow centres the wider box; with allWidth 1080 on
        // a 1000-pixel-wide screen, the margin is -40.
        mainLayoutParams.setMargins(-((allWidth - DisplayUtil.getScreenWidth(this))/2).toInt(),0,0,0)

        LOGUtil.d("ResultActivity allWidth ...."+allWidth+".......allHeight ...."+screenHeight)



        var frameLayoutParams = resultVideo1ViewLayout.layoutParams as RelativeLayout.LayoutParams;
        frameLayoutParams.height = screenHeight;
        frameLayoutParams.width = allWidth.toInt()
        resultVideo1ViewLayout.setLayoutParams(frameLayoutParams);


        // The cast requires resultVideoView's parent to be a LinearLayout, while the two boxes
        // above sit in RelativeLayouts.
        var videoLayoutParams = resultVideoView.getLayoutParams() as LinearLayout.LayoutParams;
        videoLayoutParams.height = screenHeight;
        videoLayoutParams.width = allWidth.toInt()
        resultVideoView.setLayoutParams(videoLayoutParams);
    }


    private fun playVideo(videoView: VideoView, path: Uri, isplay: Boolean) {
        videoView.setVideoURI(path)

        // 监听视频是否已经准备完成开始播放。
        videoView.setOnPreparedListener { mp ->
            if (mp != null) {
                mp.start()
            }
            // If the play overlay is already showing when preparation finishes, playback is paused
            // right after it starts.
            if(resultPlayViewIv.visibility==View.VISIBLE&&mp!=null){
                mp.pause()
            }

            if (mp != null) {
                mp.setLooping(false)
            }

            // Any info event clears the view's background; returning false leaves the event
            // unhandled by this listener.
            videoView.setOnInfoListener { mp, what, extra ->
                videoView.setBackgroundColor(Color.TRANSPARENT)
                if (!isplay&&mp!= null) {
                    mp.stop()
                }
                false
            }

            // At the end of playback, the overlay is shown and the player is paused, not stopped,
            // so a later start resumes the same player.
            videoView.setOnCompletionListener(MediaPlayer.OnCompletionListener { player ->
                resultPlayViewIv.visibility = View.VISIBLE
                if (player != null) {
                    player.pause()
                }
            })

            // This listener is attached only inside the prepared callback, so it captures the
            // prepared player mp; it restarts that player and hides the overlay.
            resultPlayViewIv.setOnClickListener {
                it.isClickable = false
                if (mp != null) {
                    mp.start()
                }
                resultPlayViewIv.visibility = View.GONE
                it.postDelayed({
                    it.isClickable = true
                }, 1200)
            }
        }

    }

    // super.onBackPressed is not called, so finishing the page is left to jumpFinish.
    override fun onBackPressed() {
        PageJumpUtil.jumpFinish(this)
    }
}
