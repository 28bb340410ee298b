/*
 * Robolectric tests tap the rows of the permission screen, answer the system prompt by hand and
 * check each row's icon, the settings dialog and where the screen goes once everything is granted.
 * tap() clicks a row and checks which permissions were requested. It grants them in the shadow app
 * only if every answer was granted, delivers the result, then pauses and resumes the screen as
 * returning from the prompt does. The screen's controller is kept so tearDown can destroy it.
 */
package com.vo.erdwsw.splash

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.RECORD_AUDIO
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.vo.erdwsw.DownloadService
import com.vo.erdwsw.R
import com.vo.erdwsw.SplashActivity
import com.vo.erdwsw.TestSupport
import com.vo.erdwsw.TestSupport.advance
import com.vo.erdwsw.TestSupport.app
import com.vo.erdwsw.TestSupport.nextStarted
import com.vo.erdwsw.TestSupport.save
import com.vo.erdwsw.home.HomeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PermissionTest {
    /**
     * The photo row asks for both storage permissions in one request.
     */
    private class Row(val layout: Int, val icon: Int, vararg val perms: String)
    private val camera = Row(R.id.accessOpenCameraLayout, R.id.accessOpenCameraSelectIv, CAMERA)
    private val mic = Row(R.id.accessOpenMicLayout, R.id.accessOpenMicSelectIv, RECORD_AUDIO)
    private val photo = Row(R.id.accessOpenPhotoLayout, R.id.accessOpenPhotoaSelectIv, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)
    /**
     * Stays null until a test opens the screen, so tearDown destroys only what was built.
     */
    private var screen: ActivityController<OpenAccessActivity>? = null
    private val activity get() = screen!!.get()

    @Before fun setUp() = TestSupport.controlRxTime()

    /** Destroyed, so that no timer of this screen fires in a later test. */
    @After fun tearDown() {
        screen?.destroy()
        TestSupport.reset()
    }

    private fun open() {
        screen = Robolectric.buildActivity(OpenAccessActivity::class.java).setup()
    }

    /** Taps the row; the system prompt gets [answers] (the user's choice) and the screen resumes. */
    private fun tap(row: Row, vararg answers: Int): Int {
        activity.findViewById<View>(row.layout).performClick()
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(row.perms.toList(), asked.requestedPermissions.toList())
        // The permission request also shows up as a started activity. It is dropped so that
        // nextStarted() sees only the app's own navigation.
        shadowOf(app).clearNextStartedActivities()  // the system's prompt
        // Any denied answer, or no answer at all, leaves the shadow permissions as they were.
        if (answers.isNotEmpty() && answers.all { it == PERMISSION_GRANTED }) shadowOf(app).grantPermissions(*row.perms)
        activity.onRequestPermissionsResult(asked.requestCode, row.perms, answers)
        screen!!.pause().resume()
        return asked.requestCode
    }

    /**
     * Returns the resource id that the row's icon drawable was made from.
     */
    private fun icon(row: Row) = shadowOf(activity.findViewById<ImageView>(row.icon).drawable).createdFromResId

    /**
     * Clicks the given button on the latest dialog and returns the dialog's message, so callers
     * can check which permission it names.
     */
    private fun dialog(button: Int): String {
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(button).performClick()
        return dialog.findViewById<TextView>(R.id.contactsAccessContext).text.toString()
    }

    @Test
    fun grantingAllThreeStartsTheDownloadAndGoesHome() {
        save("splash_open_state", "true")
        // A splash with splash_open_state set and no permissions granted routes to this screen,
        // and its intent opens it here.
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        advance(5000)
        screen = Robolectric.buildActivity(OpenAccessActivity::class.java, nextStarted()).setup()
        tap(camera, PERMISSION_GRANTED)
        tap(mic, PERMISSION_GRANTED)
        tap(photo, PERMISSION_GRANTED, PERMISSION_GRANTED)
        assertEquals(listOf(R.mipmap.vo_access_choose), listOf(camera, mic, photo).map(::icon).distinct())
        // Granting the last row starts DownloadService, and home opens one second later.
        assertEquals(DownloadService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        advance(1000)
        assertEquals(HomeActivity::class.java.name, nextStarted()?.component?.className)
    }

    @Test
    fun deniedRowShowsNoIconAndTheSettingsDialog() {
        open()
        val row = activity.findViewById<View>(camera.layout)
        val code = tap(camera, PERMISSION_DENIED)
        assertEquals(R.mipmap.vo_access_no, icon(camera))
        assertTrue(dialog(R.id.contactsAccessAccept).startsWith("Allow camera access"))
        val settings = shadowOf(activity).nextStartedActivityForResult
        // Accepting the camera dialog opens this app's details page in system settings, for a
        // result, with the same request code as the permission request.
        assertEquals(listOf(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, "package:" + app.packageName, code),
            listOf(settings.intent.action, settings.intent.dataString, settings.requestCode))
        // After a refusal the row stays unclickable until 1200 ms have passed.
        assertEquals(false, row.isClickable)
        advance(1200)
        assertTrue(row.isClickable)

        tap(mic, PERMISSION_DENIED)
        assertTrue(dialog(R.id.contactsAccessReject).startsWith("Allow microphone"))
        // Rejecting the dialog starts nothing.
        assertNull(shadowOf(activity).nextStartedActivityForResult)
        assertEquals(R.mipmap.vo_access_no, icon(mic))

        // photos: one storage answer refused, or none at all (an interrupted request), is a refusal
        tap(photo, PERMISSION_GRANTED, PERMISSION_DENIED)
        assertTrue(dialog(R.id.contactsAccessReject).startsWith("Allow photo"))
        // An empty answer list is handled the same way as a refusal.
        tap(photo)
        dialog(R.id.contactsAccessReject)
        assertEquals(R.mipmap.vo_access_no, icon(photo))
    }

    @Test
    fun iconsOnResumeFollowThePermissionState() {
        shadowOf(app).grantPermissions(RECORD_AUDIO)
        open()
        tap(photo, PERMISSION_DENIED, PERMISSION_DENIED)
        dialog(R.id.contactsAccessReject)
        screen!!.destroy()
        open()  // the photo row was asked before, and is still refused
        // A new instance shows camera unset, microphone granted and photo refused, so the refusal
        // is remembered across instances.
        assertEquals(listOf(R.drawable.access_unset, R.mipmap.vo_access_choose, R.mipmap.vo_access_no),
            listOf(camera, mic, photo).map(::icon))
        shadowOf(app).grantPermissions(CAMERA)  // in the system settings
        // Resuming reads the permission state again, so the camera icon turns to granted. With
        // photo still refused, no service is started.
        screen!!.pause().resume()
        assertEquals(R.mipmap.vo_access_choose, icon(camera))
        assertNull(shadowOf(app).nextStartedService)
    }
}
