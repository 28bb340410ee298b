/*
 * Shows a subscription offer screen with a looping background video, an auto-scrolling image strip
 * and a legal footer with two tappable links, and runs purchases through Qonversion. Two purchase
 * paths, the Start Now button and the accept choice of the exit dialog, share the same success
 * handling: an active "sub_vip" permission writes "splash_open_state" and "is_sub_vc" through
 * SaveUtils, logs an analytics event and leaves the screen. The stored "home_open_sub_state" flag
 * is read at each decision point. It tells whether the screen was opened from splash or from home,
 * and it picks both the event names and the exit route. The permission check run on creation only
 * records a missing subscription and never stores an active one.
 */
package com.vo.erdwsw.splash

import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.qonversion.android.sdk.dto.QProductRenewState
import com.vo.erdwsw.R
import com.vo.erdwsw.base.activity.BaseActivity
import com.vo.erdwsw.base.data.SaveUtils
import com.vo.erdwsw.base.dialog.SubAccessAllDialog
import com.vo.erdwsw.base.utils.AFUtil
import com.vo.erdwsw.base.utils.LOGUtil
import com.vo.erdwsw.base.utils.PageJumpUtil
import com.vo.erdwsw.base.utils.RxTimerUtil
import com.vo.erdwsw.base.widget.ScollLinearLayoutManager
import com.vo.erdwsw.splash.adatper.RecycleViewAdapter
import kotlinx.android.synthetic.main.activity_splash_access_all.*

class AccessAllActivity : BaseActivity() {

    // The Start Now purchase sends this product id and compares against it when it picks a success
    // event. The dialog's purchase passes its own literal, so editing this field changes only the
    // Start Now path.
    var subint: String = "yearly.3d.20210121.voicechanger.subscription"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_access_all)

        Glide.with(this).load(R.mipmap.vo_black_right).into(accessAllStartNowRight)

        subint = "yearly.3d.20210121.voicechanger.subscription"

        // The flag is stored as text, so only the exact string "true" counts as opened from home.
        // A missing value or any other text takes the splash branch and logs the first show event.
        if (SaveUtils.getData(this,"home_open_sub_state")!= true.toString()){
            AFUtil.afEvent(this,"y_3d_5999_s1_success_show")
        }else{
            AFUtil.afEvent(this,"y_0d_0999_show")
        }

        // The text must contain both "Privacy Policy" and "Terms of Service", because
        // setBottomTipTextStype places its link spans by searching for those exact phrases.
        setBottomTipTextStype("Subscription will be automatically renewed unless unsubscribe. Please refer to our Privacy Policy and Terms of Service.")

        // Tapping the close control shows a dialog instead of leaving. Back presses do nothing, so
        // the screen is left only through the dialog's two choices or a successful purchase.
        accessAllBlack.setOnClickListener {
            SubAccessAllDialog(
                this@AccessAllActivity,
                false,
                false,
                object : SubAccessAllDialog.OnBackListener {
                    // Retries the offer by buying the same product id, written here as a literal.
                    // Success handling mirrors the Start Now callback, except that the home branch
                    // logs no product-specific event.
                    override fun accept() {
                        //重新使用三天后自动订阅
                        Qonversion.purchase(
                            this@AccessAllActivity,
                            "yearly.3d.20210121.voicechanger.subscription",
                            object : QonversionPermissionsCallback {
                                override fun onSuccess(permissions: Map<String, QPermission>) {
                                    // A missing "sub_vip" key and an inactive permission are
                                    // handled alike: both store "0" in "is_sub_vc" and keep the
                                    // user on this screen.
                                    val activePermission =
                                        permissions["sub_vip"]
                                    if (activePermission != null && activePermission.isActive) {
                                        // handle active permission here
                                        LOGUtil.e("AccessAllActivity ........ purchase .handle active permission here ")
                                        // Here "splash_open_state" is written only after the
                                        // permission is confirmed active, whereas reject() writes
                                        // it without any purchase.
                                        SaveUtils.saveData(
                                            this@AccessAllActivity,
                                            "splash_open_state",
                                            true.toString()
                                        )
                                        SaveUtils.saveData(
                                            this@AccessAllActivity,
                                            "is_sub_vc",
                                            1.toString()
                                        )
                                        AFUtil.afEvent(
                                            this@AccessAllActivity,
                                            "total_sub_success"
                                        )
                                        // The same flag decides the exit route. From splash the
                                        // app goes on to the next access screen. From home it
                                        // closes with the bottom transition. reject() below
                                        // follows the same rule.
                                        if (SaveUtils.getData(
                                                this@AccessAllActivity,
                                                "home_open_sub_state"
                                            ) != true.toString()
                                        ) {
                                            //在splash显示的订阅弹窗订阅成功
                                            AFUtil.afEvent(this@AccessAllActivity,"y_3d_5999_s1_success")
                                            PageJumpUtil.jumpOpenAccessActivity(this@AccessAllActivity)
                                        }else{
                                            PageJumpUtil.jumpFinishFromBottom(this@AccessAllActivity)
                                        }
                                    } else {
                                        SaveUtils.saveData(
                                            this@AccessAllActivity,
                                            "is_sub_vc",
                                            0.toString()
                                        )
                                    }
                                }

                                // Errors are only logged, so no flag is written and the screen
                                // stays open with the dialog already dismissed.
                                override fun onError(error: QonversionError) {
                                    // handle error here
                                    LOGUtil.e("AccessAllActivity ........purchase .error..." + error.additionalMessage)
                                }
                            })
                    }

                    override fun reject() {
                        // Declining stores the same "splash_open_state" value as a purchase does,
                        // so after either choice that flag alone cannot tell them apart.
                        // "is_sub_vc" is left as it was.
                        SaveUtils.saveData(
                            this@AccessAllActivity,
                            "splash_open_state",
                            true.toString()
                        )
                        if (SaveUtils.getData(this@AccessAllActivity,"home_open_sub_state")!= true.toString()){
                            PageJumpUtil.jumpOpenAccessActivity(this@AccessAllActivity)
                        }else{
                            PageJumpUtil.jumpFinishFromBottom(this@AccessAllActivity)
                        }
                    }
                }
            ).show()
        }

        accessAllStartNow.setOnClickListener {
            // The button is made unclickable before the asynchronous purchase starts. It is
            // re-enabled by the fixed 1200 ms timer posted below, not by either purchase callback,
            // so it can be pressed again while a purchase is still pending.
            accessAllStartNow.isClickable = false
            Qonversion.purchase(
                this@AccessAllActivity,
                subint,
                object : QonversionPermissionsCallback {
                    override fun onSuccess(permissions: Map<String, QPermission>) {
                        val activePermission =
                            permissions["sub_vip"]
                        // The success event depends on two things: whether the screen was opened
                        // from splash or from home, and which product id subint holds. For
                        // example, opened from splash with subint at its initial value, it logs
                        // the first of the four success events.
                        if (activePermission != null && activePermission.isActive) {
                            // handle active permission here
                            LOGUtil.e("AccessAllActivity ........ purchase .handle active permission here ")
                            SaveUtils.saveData(
                                this@AccessAllActivity,
                                "splash_open_state",
                                true.toString()
                            )
                            SaveUtils.saveData(
                                this@AccessAllActivity,
                                "is_sub_vc",
                                1.toString()
                            )
                            AFUtil.afEvent(
                                this@AccessAllActivity,
                                "total_sub_success"
                            )
                           //splash 页面订阅
                            if (SaveUtils.getData(this@AccessAllActivity,"home_open_sub_state")
                                != true.toString()){
                                //在splash显示的订阅弹窗订阅成功
                                if (subint=="yearly.3d.20210121.voicechanger.subscription"){
                                    AFUtil.afEvent(this@AccessAllActivity,"y_3d_5999_s1_success")
                                }else{
                                    AFUtil.afEvent(this@AccessAllActivity,"y_0d_0999_s1_success")
                                }
                                PageJumpUtil.jumpOpenAccessActivity(this@AccessAllActivity)
                            }else{
                                if (subint=="yearly.3d.20210121.voicechanger.subscription"){
                                    AFUtil.afEvent(this@AccessAllActivity,"y_3d_5999_success")
                                }else {
                                    AFUtil.afEvent(this@AccessAllActivity,"y_0d_0999_success")
                                }
                                PageJumpUtil.jumpFinishFromBottom(this@AccessAllActivity)
                            }
                        } else {
                            SaveUtils.saveData(
                                this@AccessAllActivity,
                                "is_sub_vc",
                                0.toString()
                            )
                        }
                    }

                    override fun onError(error: QonversionError) {
                        // handle error here
                        LOGUtil.e("AccessAllActivity ........purchase .error..." + error.additionalMessage)
                    }
                })
            //防止连点
            it.postDelayed({ it.isClickable = true }, 1200)
        }

        setImageList()

        //查詢是否訂閱
        Qonversion.checkPermissions(object : QonversionPermissionsCallback {
            // This result arrives asynchronously after the screen is set up. An active permission
            // only has its renew state logged, so in this file "is_sub_vc" becomes "1" only
            // through a purchase callback.
            override fun onSuccess(permissions: Map<String, QPermission>) {
                val activePermission =
                    permissions["sub_vip"]
                if (activePermission != null && activePermission.isActive) {
                    //handle active permission here
                    when (activePermission.renewState) {
                        QProductRenewState.Canceled ->
                            LOGUtil.e("AccessAllActivity ........ QProductRenewState.Canceled")
                        QProductRenewState.NonRenewable ->
                            LOGUtil.e("AccessAllActivity ........ QProductRenewState.NonRenewable")
                        QProductRenewState.WillRenew ->
                            LOGUtil.e("AccessAllActivity ........ QProductRenewState.WillRenew")
                        QProductRenewState.BillingIssue ->
                            LOGUtil.e("AccessAllActivity ........ QProductRenewState.BillingIssue")
                        else -> LOGUtil.e("AccessAllActivity ........ QProductRenewState.Unknown")
                    }
                } else {
                    // Stores "0" whenever "sub_vip" is absent or inactive, which replaces any "1"
                    // stored earlier.
                    SaveUtils.saveData(this@AccessAllActivity, "is_sub_vc", 0.toString())
                }
            }

            override fun onError(error: QonversionError) {
                // handle error here
                LOGUtil.e("AccessAllActivity ........ QProductRenewState.error...." + error.additionalMessage)
            }
        })
        // Playback is set up after the permission query is sent, so that query's result may arrive
        // before or after the video is prepared.
        playVideo(R.raw.splash_b_video)
    }

    //图片轮播事件
    private fun setImageList() {
        // Builds a horizontal strip of four drawables that keeps moving by smooth-scrolling again
        // and again toward position Int.MAX_VALUE - 1 through the custom layout manager.
        val mLinearLayoutManager =
            ScollLinearLayoutManager(this)
        mLinearLayoutManager.setSpeedSlow(25F)
        mLinearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        accessAllRecyclerView.layoutManager = mLinearLayoutManager
        accessAllRecyclerView.setHasFixedSize(false)

        val accessAllImgList: MutableList<Int> = ArrayList()
        accessAllImgList.add(R.mipmap.cc_vip_famous_1)
        accessAllImgList.add(R.mipmap.cc_vip_filter_3)
        accessAllImgList.add(R.mipmap.cc_vip_background_4)
        accessAllImgList.add(R.mipmap.cc_vip_avatars_5)

        accessAllRecyclerView.adapter = RecycleViewAdapter(this, accessAllImgList)
        accessAllRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            //Scll 状态改变时回调
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                //获取状态
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Whenever a scroll settles, for example after the user drags and lets go, a
                    // new smooth scroll toward the same far position starts, so the strip moves on
                    // by itself.
                    accessAllRecyclerView.smoothScrollToPosition(Int.MAX_VALUE - 1)
                }
            }
        })

        //延迟1500毫秒be滚动到可以控制的范围
        RxTimerUtil.timer(1500, {
            // Until this delayed first call runs, the strip stands still. After it, the idle
            // listener above keeps the motion going.
            accessAllRecyclerView.smoothScrollToPosition(Int.MAX_VALUE - 1)
        }, {}, {}, this, {})
    }

    //Splash 视频播放
    private fun playVideo(resId: Int) {
        // The URI is built by appending the numeric raw resource id, as text, to an
        // android.resource path that contains a package name.
        accessAllVideoView.setVideoPath("android.resource://com.deepsoundsmakerrr.voicecon/" + resId)
        // Start and looping are applied only once the player reports that it is prepared.
        accessAllVideoView.setOnPreparedListener { mp ->
            mp?.let { mp.start() }
            mp?.let { mp.setLooping(true) }
            // The info listener is attached only after preparation. Each info event makes the
            // view's background transparent so the video frames show through, and returning false
            // reports the event as not handled.
            accessAllVideoView.setOnInfoListener { _, _, _ ->
                accessAllVideoView.setBackgroundColor(
                    Color.TRANSPARENT
                )
                return@setOnInfoListener false
            }
        }
    }

    private fun setBottomTipTextStype(content: String) {
        val spannableString = SpannableStringBuilder()
        spannableString.append(content)
        // lastIndexOf links only the last occurrence of a repeated phrase. For the text passed in
        // onCreate, "Privacy Policy" starts at index 83, so the spans cover 83 up to 97, end
        // exclusive. If the phrase were missing, the start would be -1 and setSpan would throw.
        val privacyBegin = content.lastIndexOf("Privacy Policy")
        val privacyEnd = privacyBegin + "Privacy Policy".length

        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                PageJumpUtil.jumpWebView(this@AccessAllActivity, "Bond Privacy Policy")
            }
        }, privacyBegin, privacyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        accessAllStartNowBottomTip.text = spannableString
        // The white colour and underline cover the same range as the click span, so the phrase
        // looks like a link.
        spannableString.setSpan(ForegroundColorSpan(Color.parseColor("#FFFFFFFF")), privacyBegin, privacyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(UnderlineSpan(), privacyBegin, privacyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // In the onCreate text, "Terms of Service" starts at index 102, so its spans cover 102 up
        // to 118 and stop just before the final period.
        val termsBegin = content.lastIndexOf("Terms of Service")
        val termsEnd = termsBegin + "Terms of Service".length
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                PageJumpUtil.jumpWebView(this@AccessAllActivity, "Bond Terms of Service")
            }
        }, termsBegin, termsEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        accessAllStartNowBottomTip.text = spannableString
        spannableString.setSpan(ForegroundColorSpan(Color.parseColor("#FFFFFFFF")), termsBegin, termsEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(UnderlineSpan(), termsBegin, termsEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // LinkMovementMethod passes taps on the text to the ClickableSpan onClick handlers.
        // Without it, the phrases would look like links but would not respond.
        accessAllStartNowBottomTip.movementMethod = LinkMovementMethod.getInstance()
        // Assigning the text again after every span is set is what makes the last colour and
        // underline spans show, because the spans added after the two earlier assignments were
        // set on the builder, not on the text already handed to the view.
        accessAllStartNowBottomTip.text = spannableString
    }

    //禁止返回
    override fun onBackPressed() {
    }
}
