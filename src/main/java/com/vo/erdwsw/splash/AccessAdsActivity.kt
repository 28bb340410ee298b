/*
 * Shows a full-screen subscription offer with a looping background video, an auto-scrolling
 * carousel of four images, a styled headline and a footer with two tappable links. The start
 * button and the close button both lead to a Qonversion purchase of the same product. The close
 * button reaches it only after the user accepts in SubAccessAllDialog. Each purchase result is
 * judged by the "sub_vip" permission: when it is active, "splash_open_state" and "is_sub_vc" are
 * stored through SaveUtils, and the stored "home_open_sub_state" picks the next screen. A
 * permission check on creation writes "is_sub_vc" = "0" whenever that permission is not active.
 */
package com.vo.erdwsw.splash

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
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
import kotlinx.android.synthetic.main.activity_splash_access_ads.*

class AccessAdsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content view must be set before any of the synthetic view references below, because
        // they are looked up in this layout.
        setContentView(R.layout.activity_splash_access_ads)
        animRight()
        AFUtil.afEvent(this, "y_3d_5999_s0_success_show")
        setBottomTipTextStype("Subscription will be automatically renewed unless unsubscribe. Please refer to our Privacy Policy and Terms of Service.")
        setAccessAdsDes("Get all celebrity voices & avatars for FREE")
        playVideo(R.raw.splash_b_video)
        // The close button turns itself unclickable and opens the offer dialog. It becomes
        // clickable again 1200 ms later, so further touches during that window do not open a
        // second dialog.
        accessAdsBlack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                accessAdsBlack.setClickable(false)
                SubAccessAllDialog(this@AccessAdsActivity, false, true, object : SubAccessAllDialog.OnBackListener {
                    // Declining still stores "splash_open_state" as "true" and leaves the screen
                    // by the same two routes as a successful purchase. It never touches
                    // "is_sub_vc".
                    override fun reject() {
                        SaveUtils.saveData(this@AccessAdsActivity, "splash_open_state", "true")

                        // Only the exact stored string "true" takes the finish branch. Any other
                        // stored value goes to jumpOpenAccessActivity.
                        if (SaveUtils.getData(this@AccessAdsActivity, "home_open_sub_state") != "true") {
                            PageJumpUtil.jumpOpenAccessActivity(this@AccessAdsActivity)
                        } else {
                            PageJumpUtil.jumpFinishFromBottom(this@AccessAdsActivity)
                        }
                    }

                    override fun accept() {
                        // This block mirrors the start button's purchase callback line for line. A
                        // change to the product id, permission key, stored flags or routing has to
                        // be made in both places.
                        Qonversion.purchase(this@AccessAdsActivity, "yearly.3d.20210121.voicechanger.subscription", object : QonversionPermissionsCallback {
                            override fun onSuccess(permissions: Map<String, QPermission>) {
                                val accessAll = permissions.get("sub_vip")
                                // A success callback counts as a purchase only if "sub_vip" is
                                // present and active. Otherwise "is_sub_vc" is set to "0" and the
                                // user stays on this screen.
                                if (accessAll != null && accessAll.isActive) {
                                    LOGUtil.e("AccessAllActivity ........ purchase .handle active permission here ")
                                    SaveUtils.saveData(this@AccessAdsActivity, "splash_open_state", "true")
                                    SaveUtils.saveData(this@AccessAdsActivity, "is_sub_vc", "1")
                                    AFUtil.afEvent(this@AccessAdsActivity, "total_sub_success")
                                    if (SaveUtils.getData(this@AccessAdsActivity, "home_open_sub_state") != "true") {
                                        // This event is sent only on the jumpOpenAccessActivity
                                        // route. "total_sub_success" above is sent on both routes.
                                        AFUtil.afEvent(this@AccessAdsActivity, "y_3d_5999_s0_success")
                                        PageJumpUtil.jumpOpenAccessActivity(this@AccessAdsActivity)
                                    } else {
                                        PageJumpUtil.jumpFinishFromBottom(this@AccessAdsActivity)
                                    }

                                } else {
                                    SaveUtils.saveData(this@AccessAdsActivity, "is_sub_vc", "0")
                                }
                            }

                            // A failed or cancelled purchase is only logged. No flag is written
                            // and no navigation happens.
                            override fun onError(error: QonversionError) {
                                LOGUtil.e("AccessAllActivity ........purchase .error..." + error.additionalMessage)
                            }
                        })
                    }
                }).show()
                // The re-enable timer starts when the dialog is shown. It does not wait for the
                // dialog's reject or accept.
                accessAdsBlack.postDelayed(object : Runnable {
                    override fun run() {
                        accessAdsBlack.setClickable(true)
                    }
                }, 1200)
            }

        })
        accessAdsStartNow.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Same guard as the close button. Here the 1200 ms timer runs independently of the
                // purchase callback, so the button can be clickable again while a purchase is
                // still in progress.
                accessAdsStartNow.setClickable(false)
                Qonversion.purchase(this@AccessAdsActivity, "yearly.3d.20210121.voicechanger.subscription", object : QonversionPermissionsCallback {
                    override fun onSuccess(permissions: Map<String, QPermission>) {
                        val accessAll = permissions.get("sub_vip")
                        if (accessAll != null && accessAll.isActive) {
                            LOGUtil.e("AccessAdsActivity ........ purchase .handle active permission here ")
                            SaveUtils.saveData(this@AccessAdsActivity, "splash_open_state", "true")
                            SaveUtils.saveData(this@AccessAdsActivity, "is_sub_vc", "1")
                            AFUtil.afEvent(this@AccessAdsActivity, "total_sub_success")
                            if (SaveUtils.getData(this@AccessAdsActivity, "home_open_sub_state") != "true") {
                                AFUtil.afEvent(this@AccessAdsActivity, "y_3d_5999_s0_success")
                                PageJumpUtil.jumpOpenAccessActivity(this@AccessAdsActivity)
                            } else {
                                PageJumpUtil.jumpFinishFromBottom(this@AccessAdsActivity)
                            }
                        } else {
                            SaveUtils.saveData(this@AccessAdsActivity, "is_sub_vc", "0")
                        }
                    }

                    override fun onError(error: QonversionError) {
                        LOGUtil.e("AccessAdsActivity ........purchase .error..." + error.additionalMessage)
                    }
                })
                accessAdsStartNow.postDelayed(object : Runnable {
                    override fun run() {
                        accessAdsStartNow.setClickable(true)
                    }
                }, 1200)
            }
        })
        setImageList()
        // The check runs while the screen is shown. When "sub_vip" is active, renewState is only
        // logged and the stored "is_sub_vc" is left as it is. Only the inactive or missing case
        // writes "0".
        Qonversion.checkPermissions(object : QonversionPermissionsCallback {
            override fun onSuccess(permissions: Map<String, QPermission>) {
                val premium = permissions.get("sub_vip")
                if (premium != null && premium.isActive) {
                    when (premium.renewState) {
                        QProductRenewState.NonRenewable -> LOGUtil.e("AccessAdsActivity ........ QProductRenewState.NonRenewable")
                        QProductRenewState.WillRenew -> LOGUtil.e("AccessAdsActivity ........ QProductRenewState.WillRenew")
                        QProductRenewState.BillingIssue -> LOGUtil.e("AccessAdsActivity ........ QProductRenewState.BillingIssue")
                        QProductRenewState.Canceled -> LOGUtil.e("AccessAdsActivity ........ QProductRenewState.Canceled")
                        else -> LOGUtil.e("AccessAdsActivity ........ QProductRenewState.Unknown")
                    }
                } else {
                    SaveUtils.saveData(this@AccessAdsActivity, "is_sub_vc", "0")
                }
            }

            override fun onError(error: QonversionError) {
                LOGUtil.e("AccessAdsActivity ........ QProductRenewState.error...." + error.additionalMessage)
            }
        })
    }

    // super.onBackPressed is not called, so the back key does nothing. The only ways off this
    // screen are the dialog's reject and a successful purchase.
    override fun onBackPressed() {
        // Back navigation is disabled on this screen
    }

    private fun animRight() {
        // Glide loads the R.mipmap.vo_write_right image into the view beside the start button.
        Glide.with(this).load(R.mipmap.vo_write_right).into(accessAdsStartNowRight)

    }

    private fun setImageList() {
        val linearLayoutManager: ScollLinearLayoutManager = ScollLinearLayoutManager(this)
        linearLayoutManager.setSpeedSlow(25f)
        // Horizontal orientation makes the carousel scroll sideways. The custom manager's slow
        // setting affects how fast smoothScrollToPosition moves.
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        accessAdsRecyclerView.setLayoutManager(linearLayoutManager)
        accessAdsRecyclerView.setHasFixedSize(false)
        var dataList: ArrayList<Int> = arrayListOf()
        dataList.add(R.mipmap.cc_vip_famous_1)
        dataList.add(R.mipmap.cc_vip_filter_3)
        dataList.add(R.mipmap.cc_vip_background_4)
        dataList.add(R.mipmap.cc_vip_avatars_5)
        // The adapter gets the four image resource ids in the order they were added.
        accessAdsRecyclerView.setAdapter(RecycleViewAdapter(this, dataList))
        // The target position Int.MAX_VALUE - 1 keeps the scroll moving toward the far end for as
        // long as the adapter reports items that far.
        accessAdsRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Once a user drag or a smooth scroll
                // settles, the slow scroll toward the far end is resumed so the carousel never
                // stays still.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    accessAdsRecyclerView.smoothScrollToPosition(Int.MAX_VALUE - 1)
                }
            }
        })
        // The first scroll is started here, through RxTimerUtil with 1500 and this activity. The
        // listener above only restarts scrolling after the list goes idle, so without this call
        // the carousel would not move until the user dragged it.
        RxTimerUtil.timer(1500, { accessAdsRecyclerView.smoothScrollToPosition(Int.MAX_VALUE - 1) }, {}, {}, this, {})
    }

    private fun playVideo(resId: Int) {
        accessAdsVideoView.setVideoPath("android.resource://com.deepsoundsmakerrr.voicecon/$resId")
        // Playback starts and loops only once the player is prepared. The info listener is
        // registered at that point too, so the background is cleared only after the player reports
        // its first info event.
        accessAdsVideoView.setOnPreparedListener {
            it?.start()
            it?.setLooping(true)
            // Returning false tells the player the info event was not consumed.
            accessAdsVideoView.setOnInfoListener { _, _, _ ->
                accessAdsVideoView.setBackgroundColor(Color.TRANSPARENT)
                false
            }
        }
    }

    private fun setAccessAdsDes(content: String) {
        val ssb = SpannableStringBuilder()
        ssb.append(content)
        // content must contain "FREE", or start becomes -1 and setSpan throws. With the headline
        // passed in onCreate (43 characters), "FREE" starts at 39, so the span covers 39..43.
        val start = content.lastIndexOf("FREE")
        val end = content.lastIndexOf("FREE") + 4
        // The true flag makes 20 a dp size. The INCLUSIVE_EXCLUSIVE and EXCLUSIVE_EXCLUSIVE flags
        // matter only if text is later inserted at the span edges, and this builder is not edited
        // after styling.
        ssb.setSpan(AbsoluteSizeSpan(20, true), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        ssb.setSpan(StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        accessAdsDes.setMovementMethod(LinkMovementMethod.getInstance())
        accessAdsDes.setText(ssb)
    }

    private fun setBottomTipTextStype(content: String) {
        val ssb = SpannableStringBuilder()
        ssb.append(content)

        val needClick1 = "Privacy Policy"
        // Like "FREE" above, both link phrases must appear in content, or the index is -1 and
        // setSpan throws. lastIndexOf means only the final occurrence becomes tappable.
        val distinctStart1 = content.lastIndexOf(needClick1)
        val distinctEnd1 = content.lastIndexOf(needClick1) + needClick1.length
        ssb.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                // The click hands this string to PageJumpUtil.jumpWebView. What page opens is
                // decided there.
                PageJumpUtil.jumpWebView(this@AccessAdsActivity, "Bond Privacy Policy")
            }
        }, distinctStart1, distinctEnd1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        accessAdsStartNowBottomTip.setText(ssb)
        // The white color and underline are added as separate spans over the same range as the
        // ClickableSpan.
        ssb.setSpan(ForegroundColorSpan(Color.parseColor("#FFFFFFFF")), distinctStart1, distinctEnd1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssb.setSpan(UnderlineSpan(), distinctStart1, distinctEnd1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        val needClick2 = "Terms of Service"
        val distinctStart2 = content.lastIndexOf(needClick2)
        val distinctEnd2 = content.lastIndexOf(needClick2) + needClick2.length
        ssb.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                // Same pattern as the privacy link, with its own range and string.
                PageJumpUtil.jumpWebView(this@AccessAdsActivity, "Bond Terms of Service")
            }
        }, distinctStart2, distinctEnd2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        accessAdsStartNowBottomTip.setText(ssb)
        ssb.setSpan(ForegroundColorSpan(Color.parseColor("#FFFFFFFF")), distinctStart2, distinctEnd2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssb.setSpan(UnderlineSpan(), distinctStart2, distinctEnd2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // LinkMovementMethod is what turns taps inside the two ClickableSpan ranges into onClick
        // calls. Without it, the links render but do nothing.
        accessAdsStartNowBottomTip.setMovementMethod(LinkMovementMethod.getInstance())
        // This last setText runs after all six spans and the movement method are in place, so this
        // is the text the view ends up showing.
        accessAdsStartNowBottomTip.setText(ssb)
    }
}
