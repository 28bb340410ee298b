/*
 * Tests building blocks the app's screens and requests rely on: the Moshi adapters for the
 * Qonversion request and product types, DecimalUtils formatting, DevUtil's permission check,
 * dialog and feedback mail, LoadingDialog's back handling, ToastUtil's message bar and
 * RxTimerUtil's timers. Tests that need a window build a bare AppCompatActivity. setUp puts the Rx
 * clock under test control, so timers move only through advance. The JSON samples are shared
 * strings, and restore is built from purchase.
 */
package com.vo.erdwsw

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.qonversion.android.sdk.dto.AttributionRequest
import com.qonversion.android.sdk.dto.PropertiesRequest
import com.qonversion.android.sdk.dto.PurchaseRequest
import com.qonversion.android.sdk.dto.QProduct
import com.qonversion.android.sdk.dto.RestoreRequest
import com.qonversion.android.sdk.dto.device.AdsDto
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import com.vo.erdwsw.TestSupport.advance
import com.vo.erdwsw.base.dialog.LoadingDialog
import com.vo.erdwsw.base.utils.DecimalUtils
import com.vo.erdwsw.base.utils.DevUtil
import com.vo.erdwsw.base.utils.RxTimerUtil
import com.vo.erdwsw.base.utils.ToastUtil
import io.reactivex.rxjava3.disposables.Disposable
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.lang.reflect.Type
import java.math.RoundingMode
import java.time.Duration

/** Parts other code calls. */
@RunWith(RobolectricTestRunner::class)
class PartsTest {
    /**
     * A builder with no added adapters, so each class's adapter must be found from the class
     * alone.
     */
    private val moshi = Moshi.Builder().build()
    /**
     * Key order matters here: the round-trip test compares toJson output with this string
     * character for character.
     */
    private val purchase = """{"install_date":5,"device":{},"version":"1.0","access_token":"t","q_uid":"u",""" +
        """"custom_uid":"c","receipt":"r","debug_mode":"0","purchase":{},"introductory_offer":{}}"""
    /**
     * substringBefore cuts at ,"purchase", which keeps install_date through debug_mode. A history
     * list holding one empty object is then appended and the brace closed.
     */
    private val restore = purchase.substringBefore(""","purchase"""") + ""","history":[{}]}"""

    @Before fun setUp() = TestSupport.controlRxTime()
    @After fun tearDown() = TestSupport.reset()

    /**
     * Taken through setup, so dialogs and the message bar have a live window to attach to.
     */
    private fun activity() = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Test
    fun eachAdapterIsFoundByItsClassAndRoundTripsSkippingUnknownKeys() {
        val samples = mapOf(
            AttributionRequest::class.java to """{"d":{},"v":"1.0","access_token":"t","provider_data":{},"client_uid":"u"}""",
            PropertiesRequest::class.java to """{"access_token":"t","q_uid":"u","properties":{"a":"b"}}""",
            PurchaseRequest::class.java to purchase,
            QProduct::class.java to """{"id":"p","store_id":"s","type":"Subscription","duration":"Annual"}""",
            RestoreRequest::class.java to restore,
            AdsDto::class.java to """{"trackingEnabled":true,"edfa":"x"}""")
        for ((cls, json) in samples) {
            // Casting to Type selects the adapter(Type) overload, so every class's adapter comes
            // back typed as Any.
            val adapter = moshi.adapter<Any>(cls as Type)
            // Swaps the sample's opening brace for an unknown key holding a nested array and an
            // object with a null. For example, {"a":1} becomes {"new_key":[1,{"x":null}],"a":1}.
            val value = adapter.fromJson("""{"new_key":[1,{"x":null}],""" + json.substring(1))!!
            // The output must equal the sample exactly, so the unknown key has to be dropped and
            // no default or null field may be added.
            assertEquals(json, adapter.toJson(value))
        }
    }

    @Test
    fun requiredKeysMissingOrNullFailWithTheirNames() {
        // Returns the JsonDataException message, or "no failure" when parsing succeeds. Any other
        // exception propagates.
        fun failure(cls: Class<*>, json: String) =
            try { moshi.adapter<Any>(cls as Type).fromJson(json); "no failure" } catch (e: JsonDataException) { e.message }
        // Each message names the Kotlin property, adds the JSON name where it differs, and gives
        // the path: $ for a missing key and $.key for an explicit null.
        assertEquals("Required value 'qonversionID' (JSON name 'id') missing at $",
            failure(QProduct::class.java, """{"type":"Trial"}"""))
        assertEquals("Non-null value 'accessToken' (JSON name 'access_token') was null at $.access_token",
            failure(PurchaseRequest::class.java, purchase.replace("\"t\"", "null")))
        assertEquals("Required value 'history' missing at $",
            failure(RestoreRequest::class.java, restore.substringBefore(""","history"""") + "}"))
        assertEquals("Required value 'providerData' (JSON name 'provider_data') missing at $",
            failure(AttributionRequest::class.java, """{"d":{},"v":"1","access_token":"t"}"""))
        assertEquals("Non-null value 'properties' was null at $.properties",
            failure(PropertiesRequest::class.java, """{"access_token":"t","properties":null}"""))
        assertEquals("Required value 'trackingEnabled' missing at $",
            failure(AdsDto::class.java, """{"edfa":null}"""))
    }

    @Test
    fun absentReceiptTakesItsDefaultAndAbsentOptionalKeysStayNull() {
        val p = moshi.adapter(PurchaseRequest::class.java)
            .fromJson(purchase.replace(""""receipt":"r",""", "").replace(""""q_uid":"u",""", ""))!!
        // Dropping receipt gives its default "", and dropping q_uid leaves clientUid null. The
        // restore sample keeps q_uid, so its clientUid is "u".
        assertEquals("" to null, p.receipt to p.clientUid)
        val r = moshi.adapter(RestoreRequest::class.java).fromJson(restore.replace(""""receipt":"r",""", ""))!!
        assertEquals("" to "u", r.receipt to r.clientUid)
    }

    @Test
    fun decimalFormatting() {
        // formatDecimalWithZero pads to the given number of places (1.5 becomes "1.50"), while
        // formatDecimal drops trailing zeros (1.50 becomes "1.5").
        assertEquals("1.50", DecimalUtils.formatDecimalWithZero(1.5, 2))
        assertEquals("0.100", DecimalUtils.formatDecimalWithZero(0.1f, 3))
        assertEquals("2.00", DecimalUtils.formatDecimalWithZero("2", 2))
        assertEquals("1.5", DecimalUtils.formatDecimal(1.50, 2))
        // The double 2.675 is stored just below 2.675, so HALF_UP still gives 2.67. The string
        // "0.125" is exact and rounds up to 0.13.
        assertEquals(2.67, DecimalUtils.formatDecimal(2.675, 2, RoundingMode.HALF_UP), 0.0)
        assertEquals(0.13, DecimalUtils.formatDecimal("0.125", 2, RoundingMode.HALF_UP), 0.0)
    }

    @Test
    fun devUtilDeniedPermissionsDialogAndFeedbackMail() {
        // Only the camera is granted, so of the two permissions asked for, only RECORD_AUDIO comes
        // back as denied.
        shadowOf(TestSupport.app).grantPermissions(Manifest.permission.CAMERA)
        val activity = activity()
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), DevUtil.findDeniedPermissions(
            arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO), activity, activity))

        val calls = mutableListOf<String>()
        val dev = DevUtil()
        dev.addChangeListener(object : DevUtil.MissingPermissionDialogListener {
            override fun setting() { calls += "setting" }
            override fun cancel() { calls += "cancel" }
        })
        // Shows the dialog twice and taps the positive button, then the negative one. The listener
        // must record setting and then cancel, and neither dialog may be cancelable.
        for (button in listOf(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE)) {
            dev.showMissingPermissionDialog(activity, "Camera", "Allow the camera")
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertFalse(shadowOf(dialog).isCancelable)
            dialog.getButton(button).performClick()
            // Idling lets the button's dismissal and callbacks run before the next dialog is
            // shown.
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(listOf("setting", "cancel"), calls)
        val last = ShadowDialog.getLatestDialog()
        // Once the activity is finishing, showing the dialog again creates no new one, so the
        // latest dialog is unchanged.
        activity.finish()
        dev.showMissingPermissionDialog(activity, "Camera", "Allow the camera")
        assertSame(last, ShadowDialog.getLatestDialog())

        // The mail is wrapped in a chooser. The inner ACTION_SEND intent carries the recipients,
        // subject and body as extras.
        DevUtil.sendFeedback(activity, arrayOf("help@example.org"), "Subject", "Body")
        val chooser = shadowOf(TestSupport.app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND to "plain/text", mail.action to mail.type)
        assertArrayEquals(arrayOf("help@example.org"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))
        assertEquals("Subject" to "Body", mail.getStringExtra(Intent.EXTRA_SUBJECT) to mail.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun loadingDialogClosesOnBackOnlyWhenAsked() {
        val activity = activity()
        val fixed = LoadingDialog(activity).apply { show() }
        assertTrue(findAll(fixed.window!!.decorView).any { it is ProgressBar })
        fixed.onBackPressed()
        assertTrue(fixed.isShowing)
        val closable = LoadingDialog(activity, true).apply { show() }
        closable.onBackPressed()
        assertFalse(closable.isShowing)
    }

    @Test
    fun toastShowsTheMessageForTwoSeconds() {
        val activity = activity()
        ToastUtil.e(activity, "no network")
        shadowOf(Looper.getMainLooper()).idle()
        val bar = findAll(activity.window.decorView).single { it is TextView && it.text == "no network" }
        assertTrue(bar.isShown)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999))
        assertTrue(bar.isShown)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        assertNull(bar.parent)
    }

    @Test
    fun rxTimersFireOnTimeAndStopWhenDisposedOrOwnerDestroyed() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val log = mutableListOf<String>()
        RxTimerUtil.timer(1000, { log += "next" }, { log += "done" }, {}, controller.get(), {})
        var cancelled: Disposable? = null
        RxTimerUtil.timer(1000, { log += "cancelled fired" }, {}, {}, controller.get(), { cancelled = it })
        RxTimerUtil.dis(cancelled!!)
        RxTimerUtil.dis(cancelled!!)
        advance(999)
        assertEquals(emptyList<String>(), log)
        advance(1)
        assertEquals(listOf("next", "done"), log)

        log.clear()
        // A 500 ms interval ticks at 500 and 1000 ms. Destroying the owning activity then gives
        // end and stops any further ticks.
        RxTimerUtil.interval(500, { log += "tick" }, { log += "end" }, {}, controller.get(), {})
        advance(1000)
        controller.destroy()
        advance(1000)
        assertEquals(listOf("tick", "tick", "end"), log)
    }

    /**
     * Lists v and all its descendants depth first, each parent before its children.
     */
    private fun findAll(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { findAll(v.getChildAt(it)) } else emptyList()
}
