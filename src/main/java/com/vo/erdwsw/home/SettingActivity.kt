/*
 * Builds the settings screen, where each row runs one action on tap and blocks repeat taps for
 * 2000 ms. Subscription state is kept in the stored "is_sub_vc" value as "1" or "0". The restore
 * handler writes that value, and the watermark section reads it once in onCreate. That read
 * decides whether the watermark switch works or sits behind a blocking overlay. The watermark
 * choice itself is stored under "has_watermark", and closing the screen by button or back goes
 * through the same page-jump helper.
 */
package com.vo.erdwsw.home

import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat

import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.vo.erdwsw.R
import com.vo.erdwsw.base.activity.BaseActivity
import com.vo.erdwsw.base.data.SaveUtils
import com.vo.erdwsw.base.utils.DevUtil
import com.vo.erdwsw.base.utils.LOGUtil
import com.vo.erdwsw.base.utils.PageJumpUtil
import com.vo.erdwsw.base.utils.RateUsUtils
import com.vo.erdwsw.base.utils.ToastUtil

/**
 * All wiring happens in onCreate; the class holds no fields, so every view reference is a local
 * captured by the listeners below.
 */
class SettingActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)

        val mHomeSettingTxVersion = findViewById<TextView>(R.id.homeSettingTxVersion)
        // The version label is the app name plus a fixed text, so it changes only when this
        // literal is edited.
        mHomeSettingTxVersion.text = getString(R.string.app_name) + " V 1.4.0"

        val mHomeSettingTxRestore = findViewById<TextView>(R.id.homeSettingTxRestore)
        mHomeSettingTxRestore.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Every row uses the same guard: it turns off clickability first and re-enables it
                // from a delayed runnable, so a double tap within 2000 ms starts only one action.
                mHomeSettingTxRestore.isClickable = false

                // The callback result only rewrites the stored "is_sub_vc" flag. The watermark
                // section below read that flag earlier in onCreate, so a successful restore
                // changes the switch and overlay only when the screen is created again.
                Qonversion.restore(object : QonversionPermissionsCallback {
                    override fun onSuccess(permissions: Map<String, QPermission>) {
                        // Only an entry under "sub_vip" that reports active counts as subscribed.
                        // A missing key or an inactive entry both store "0", which downgrades a
                        // device that had "1".
                        val premiumPermission = permissions["sub_vip"]
                        if (premiumPermission != null && premiumPermission.isActive()) {
                            LOGUtil.e("HomeActivity ........ restore.onSuccess ")
                            //有订阅
                            SaveUtils.saveData(
                                this@SettingActivity,
                                "is_sub_vc",
                                "1"
                            )
                            ToastUtil.i(this@SettingActivity, "Purchase successful!")
                        } else {
                            //无订阅
                            SaveUtils.saveData(
                                this@SettingActivity,
                                "is_sub_vc",
                                "0"
                            )
                        }
                    }

                    // On error nothing is saved, so the previously stored "is_sub_vc" value stays
                    // as it was.
                    override fun onError(error: QonversionError) {
                        // handle error
                        LOGUtil.e("HomeActivity ...restore..... onError. " + error.additionalMessage)
                    }
                })

                // The re-enable timer starts right after the restore request is sent, not when the
                // callback arrives. A slow restore can therefore be started again after 2000 ms.
                mHomeSettingTxRestore.postDelayed(object :Runnable{
                    override fun run() {
                        mHomeSettingTxRestore.isClickable = true
                    }

                },2000L)
            }

        })

        val mHomeSettingIvClose = findViewById<ImageButton>(R.id.homeSettingIvClose)
        mHomeSettingIvClose.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                mHomeSettingIvClose.isClickable = false
                // The close button and onBackPressed both leave through this helper, so a change
                // to the exit transition belongs in one place.
                PageJumpUtil.jumpFinishOutLeft(this@SettingActivity)
                mHomeSettingIvClose.postDelayed(object :Runnable{
                    override fun run() {
                        mHomeSettingIvClose.isClickable = true
                    }

                },2000L)
            }

        })

        val mHomeSettingTxFeedback = findViewById<TextView>(R.id.homeSettingTxFeedback)
        mHomeSettingTxFeedback.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                mHomeSettingTxFeedback.isClickable = false
                val mail = "support@feedback.example"
                // The subject and body are passed as empty strings, so only the recipient array is
                // filled in.
                DevUtil.sendFeedback(this@SettingActivity, arrayOf(mail),"","")
                mHomeSettingTxFeedback.postDelayed(object :Runnable{
                    override fun run() {
                        mHomeSettingTxFeedback.isClickable = true
                    }

                },2000L)
            }

        })

        val mHomeSettingTxRateUs = findViewById<TextView>(R.id.homeSettingTxRateUs)
        mHomeSettingTxRateUs.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                mHomeSettingTxRateUs.isClickable = false
                RateUsUtils.rateUs(this@SettingActivity)
                mHomeSettingTxRateUs.postDelayed(object :Runnable{
                    override fun run() {
                        mHomeSettingTxRateUs.isClickable = true
                    }

                },2000L)
            }

        })

        val mHomeSettingTxTellFriend = findViewById<TextView>(R.id.homeSettingTxTellFriend)
        mHomeSettingTxTellFriend.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                mHomeSettingTxTellFriend.isClickable = false
                // Any exception from building or launching the share chooser is swallowed. The
                // re-enable runnable after the try still runs, so the row never stays disabled.
                try { // 字符串
                    val text = "Hey! I found this awesome app-Voice Changer! It’s a fun app for Android. Download and play with me together. https://share.example/invite"
                    val shareIntent = Intent()
                    shareIntent.action = Intent.ACTION_SEND
// 纯文本
                    shareIntent.type = "text/plain"
                    shareIntent.putExtra(Intent.EXTRA_TEXT, text)
                    // The chooser lets the user pick any app that accepts a text/plain
                    // ACTION_SEND; the text travels in EXTRA_TEXT.
                    startActivity(Intent.createChooser(shareIntent, "Here is the title of Select box"))
                } catch (e: Exception) {
                }
                mHomeSettingTxTellFriend.postDelayed(object :Runnable{
                    override fun run() {
                        mHomeSettingTxTellFriend.isClickable = true
                    }

                },2000L)
            }
        })

        val mHomeSettingTxTerms = findViewById<TextView>(R.id.homeSettingTxTerms)
        mHomeSettingTxTerms.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                mHomeSettingTxTerms.isClickable = false
                // Terms and privacy open the same web-view helper and differ only in the title
                // string passed to it.
                PageJumpUtil.jumpWebView(this@SettingActivity,"Bond Terms of Service")
                mHomeSettingTxTerms.postDelayed(object :Runnable{
                    override fun run() {
                        mHomeSettingTxTerms.isClickable = true
                    }

                },2000L)
            }

        })

        val mHomeSettingTxPrivacyPolicy = findViewById<TextView>(R.id.homeSettingTxPrivacyPolicy)
        mHomeSettingTxPrivacyPolicy.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                mHomeSettingTxPrivacyPolicy.isClickable = false
                PageJumpUtil.jumpWebView(this@SettingActivity,"Bond Privacy Policy")
                mHomeSettingTxPrivacyPolicy.postDelayed(object :Runnable{
                    override fun run() {
                        mHomeSettingTxPrivacyPolicy.isClickable = true
                    }

                },2000L)
            }

        })

        //添加水印
        val sub = SaveUtils.getData(this@SettingActivity, "is_sub_vc")

        // Only the exact string "1" counts as subscribed. Null, "0" or any other stored value
        // takes the unsubscribed branch.
        if (sub == "1") {
            // 已订阅
            val homeSettingTxWatermarkSwe = findViewById<SwitchCompat>(R.id.homeSettingTxWatermarkSwe)
            // The switch reflects the saved choice, and anything other than "1" shows it off.
            // Setting isChecked here happens before the listener is attached, so it does not
            // trigger a toast or a save.
            if (SaveUtils.getData(this@SettingActivity, "has_watermark") == "1") {
                // 开启水印
                homeSettingTxWatermarkSwe.isChecked = true
            } else {
                // 关闭水印
                homeSettingTxWatermarkSwe.isChecked = false
            }
            // 去掉背景
            val homeSettingTxWatermarkSweBg = findViewById<View>(R.id.homeSettingTxWatermarkSweBg)
            // Hiding the overlay lets touches reach the switch underneath.
            homeSettingTxWatermarkSweBg.visibility = View.GONE

            // 添加监听
            val homeSettingTxWatermarkSweBtn = findViewById<SwitchCompat>(R.id.homeSettingTxWatermarkSwe)
            // Each toggle immediately persists "1" or "0" under "has_watermark", so the stored
            // value always matches the switch after user interaction.
            homeSettingTxWatermarkSweBtn.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                    if (isChecked) {
                        // 开启水印
                        ToastUtil.i(
                            this@SettingActivity,
                            "Watermark on"
                        )
                        SaveUtils.saveData(this@SettingActivity, "has_watermark", "1")
                    } else {
                        // 关闭水印
                        ToastUtil.i(
                            this@SettingActivity,
                            "Watermark off"
                        )
                        SaveUtils.saveData(this@SettingActivity, "has_watermark", "0")
                    }
                }
            })
        } else {
            // 未订阅
            // 设置开关开启，添加蒙层
            // 默认开启水印
            SaveUtils.saveData(this, "has_watermark", "1")
            // 开启水印
            val homeSettingTxWatermarkSwe = findViewById<SwitchCompat>(R.id.homeSettingTxWatermarkSwe)
            // Opening the screen while unsubscribed forces the stored watermark value to "1" and
            // shows the switch on. This overwrites any "0" saved during an earlier subscription.
            homeSettingTxWatermarkSwe.isChecked = true
            // 添加背景
            val homeSettingTxWatermarkSweBg = findViewById<View>(R.id.homeSettingTxWatermarkSweBg)
            // The overlay is made visible so taps land on it instead of on the switch.
            homeSettingTxWatermarkSweBg.visibility = View.VISIBLE

            // 点击引导用户订阅
            val homeSettingTxWatermarkSweBtn = findViewById<View>(R.id.homeSettingTxWatermarkSweBg)
            // The touch listener is attached to the overlay view, not to the switch, even though
            // the variable name suggests a button.
            homeSettingTxWatermarkSweBtn.setOnTouchListener(object :View.OnTouchListener{
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    // Acting only on ACTION_UP means a full tap opens the subscription page once,
                    // rather than once per down and move event.
                    if (event!!.getAction() == MotionEvent.ACTION_UP) {
                        //跳转订阅
                        PageJumpUtil.jumpAccessAllActivityFromBottom(this@SettingActivity)
                    }
                    // Returning true consumes every event of the gesture on the overlay, so none
                    // of it is passed on to views behind it.
                    return true
                }
            })
        }
    }

    /**
     * Super is not called, so the default back handling does not run. The activity finishes only
     * through the page-jump helper, with the same exit as the close button.
     */
    override fun onBackPressed() {
        PageJumpUtil.jumpFinishOutLeft(this)
    }
}
