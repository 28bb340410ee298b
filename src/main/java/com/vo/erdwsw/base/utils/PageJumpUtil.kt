/*
 * Centralizes screen navigation: each method starts or closes a screen and then sets the enter and
 * exit animation pair for that transition. Callers must pass an AppCompatActivity as the Context,
 * because every method casts it and the cast throws otherwise. Some jumps finish the caller so
 * Back does not return to it (all-access, ads-access, open-access, home, share), while others
 * leave it on the stack. Extras travel under literal keys such as "path", "isVideo" and "resId",
 * which receivers must read with the same strings.
 */
package com.vo.erdwsw.base.utils

import android.content.Context
import android.content.Intent

import androidx.appcompat.app.AppCompatActivity

import com.vo.erdwsw.R
import com.vo.erdwsw.home.AvatarActivity
import com.vo.erdwsw.home.HomeActivity
import com.vo.erdwsw.home.LivePhotoActivity
import com.vo.erdwsw.home.ResultActivity
import com.vo.erdwsw.home.SettingActivity
import com.vo.erdwsw.home.ShareActivity
import com.vo.erdwsw.splash.AccessAdsActivity
import com.vo.erdwsw.splash.AccessAllActivity
import com.vo.erdwsw.splash.OpenAccessActivity
import com.vo.erdwsw.splash.WebActivity

object PageJumpUtil {

    /**
     * Closes the current screen with alpha_normal on both sides; the transition call comes after
     * finish so it applies to this close.
     */
    fun jumpFinish(context: Context) {
        val activity = context as AppCompatActivity
        activity.finish()
        activity.overridePendingTransition(R.anim.alpha_normal, R.anim.alpha_normal)
    }

    fun jumpFinishFromBottom(context: Context) {
        val activity = context as AppCompatActivity
        activity.finish()
        activity.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_from_top)
    }

    /**
     * Unlike jumpFinishFromBottom, the closing screen leaves through slide_out_from_bottom while
     * the screen beneath enters with alpha_normal.
     */
    fun jumpFinishToBottom(context: Context) {
        val activity = context as AppCompatActivity
        activity.finish()
        activity.overridePendingTransition(R.anim.alpha_normal, R.anim.slide_out_from_bottom)
    }

    fun jumpFinishLeft(context: Context) {
        val activity = context as AppCompatActivity
        activity.finish()
        activity.overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_from_right)
    }

    fun jumpFinishOutLeft(context: Context) {
        val activity = context as AppCompatActivity
        activity.finish()
        activity.overridePendingTransition(R.anim.alpha_normal, R.anim.slide_out_from_left)
    }

    /**
     * startActivity runs before finish, so the new screen is already queued when the caller closes
     * and no empty gap appears.
     */
    fun jumpAccessAllActivity(context: Context) {
        context.startActivity(Intent(context, AccessAllActivity::class.java))
        val activity = context as AppCompatActivity
        activity.finish()
        activity.overridePendingTransition(R.anim.alpha_normal, R.anim.alpha_normal)
    }

    fun jumpAccessAdsActivity(context: Context) {
        context.startActivity(Intent(context, AccessAdsActivity::class.java))
        val activity = context as AppCompatActivity
        activity.finish()
        activity.overridePendingTransition(R.anim.alpha_normal, R.anim.alpha_normal)
    }

    /**
     * Same target as jumpAccessAllActivity, but the caller is not finished, so Back returns to it.
     */
    fun jumpAccessAllActivityFromBottom(context: Context) {
        context.startActivity(Intent(context, AccessAllActivity::class.java))
        (context as AppCompatActivity).overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_from_top)
    }

    /**
     * The receiving screen reads the extra under WebActivity.TYPE.
     */
    fun jumpWebView(context: Context, priacy: String) {
        // The caller stays on the stack, and priacy is passed through unchanged as the extra
        // value.
        val intent = Intent(context, WebActivity::class.java)
        intent.putExtra(WebActivity.TYPE, priacy)
        context.startActivity(intent)
        (context as AppCompatActivity).overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_from_left)
    }

    fun jumpOpenAccessActivity(context: Context) {
        context.startActivity(Intent(context, OpenAccessActivity::class.java))
        val activity = context as AppCompatActivity
        activity.finish()
        activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_from_left)
    }

    fun jumpHomeActivity(context: Context) {
        context.startActivity(Intent(context, HomeActivity::class.java))
        val activity = context as AppCompatActivity
        activity.finish()
        activity.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_from_top)
    }

    /**
     * error is a non-null String, so callers pass a string even when nothing failed; the caller
     * stays open beneath the result screen.
     */
    fun jumpResultActivity(context: Context, path: String, isVideo: Boolean,error:String) {
        val intent = Intent(context, ResultActivity::class.java)
        intent.putExtra("path", path)
        intent.putExtra("isVideo", isVideo)
        intent.putExtra("error", error)
        context.startActivity(intent)
        (context as AppCompatActivity).overridePendingTransition(R.anim.alpha_normal, R.anim.alpha_normal)
    }

    /**
     * Share replaces the caller: finish runs after startActivity, so Back from the share screen
     * skips the calling screen.
     */
    fun jumpShareActivity(context: Context, path: String, isVideo: Boolean) {
        val intent = Intent(context, ShareActivity::class.java)
        intent.putExtra("path", path)
        intent.putExtra("isVideo", isVideo)
        context.startActivity(intent)
        val activity = context as AppCompatActivity
        activity.finish()
        activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_from_left)
    }

    /**
     * Settings slides in from the left over the caller, which stays in place on the stack.
     */
    fun jumpSettingActivity(context: Context) {
        context.startActivity(Intent(context, SettingActivity::class.java))
        (context as AppCompatActivity).overridePendingTransition(R.anim.slide_in_from_left, R.anim.alpha_normal)
    }

    /**
     * resId is put as a String extra here and in jumpLivePhotoActivity, so the receiver must read
     * it as a string rather than an int resource id.
     */
    fun jumpAvatarActivity(context: Context, resId: String) {
        val intent = Intent(context, AvatarActivity::class.java)
        intent.putExtra("resId", resId)
        context.startActivity(intent)
        (context as AppCompatActivity).overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.alpha_normal)
    }

    fun jumpLivePhotoActivity(context: Context, resId: String) {
        val intent = Intent(context, LivePhotoActivity::class.java)
        intent.putExtra("resId", resId)
        context.startActivity(intent)
        (context as AppCompatActivity).overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.alpha_normal)
    }

}
