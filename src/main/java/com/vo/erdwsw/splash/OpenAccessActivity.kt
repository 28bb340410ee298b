/*
 * Runs a splash-stage screen that asks for camera, microphone and storage access one tile at a
 * time, and moves on once all three are granted. Each tile's click listener saves a "was tapped"
 * flag through SaveUtils and asks the system for the permission if it is missing. Results come
 * back through onRequestPermissionsResult, which marks the tile and, on refusal, offers a dialog
 * that opens the app settings. onResume reads the real grant state and the saved flags on every
 * return to the screen, sets all three tiles from them, and starts DownloadService and navigation
 * once checkPermissionState reports all three granted.
 */
package com.vo.erdwsw.splash

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.vo.erdwsw.DownloadService
import com.vo.erdwsw.R
import com.vo.erdwsw.base.activity.BaseActivity
import com.vo.erdwsw.base.data.SaveUtils
import com.vo.erdwsw.base.dialog.CameraAccessDialog
import com.vo.erdwsw.base.utils.LOGUtil
import com.vo.erdwsw.base.utils.PageJumpUtil
import com.vo.erdwsw.base.utils.PermissonUtils
import com.vo.erdwsw.base.utils.RxTimerUtil

class OpenAccessActivity : BaseActivity() {
    /**
     * Request codes that pair each requestPermissions call with its branch in
     * onRequestPermissionsResult; they must stay distinct.
     */
    val PERMISSON_CAMERA = 1001
    val PERMISSON_MIC = 1002
    val PERMISSON_PHOTO = 1003
    var permsCamera = Manifest.permission.CAMERA
    var permsAudio = Manifest.permission.RECORD_AUDIO
    /**
     * Both storage permissions are requested together, but each grant check in this class reads
     * only index 0, the write permission.
     */
    var permsStorage:Array<String> = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    /**
     * Only wires the three tiles; grant state and tile icons are first set in onResume, which runs
     * after onCreate.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_access_open)
        var openCameraLayout = findViewById<RelativeLayout>(R.id.accessOpenCameraLayout);
        openCameraLayout.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                // Disabling the tile until the delayed runnable below fires stops fast repeated
                // taps from stacking several permission requests.
                openCameraLayout.isClickable=false
                // The saved flag is what lets onResume tell "denied after a tap" (shows the no
                // icon) from "never tapped" (leaves the layout's default icon).
                SaveUtils.saveData(this@OpenAccessActivity,"open_camera_setting","true");
                // When already granted, only a log line is written; the tile icon is refreshed by
                // onResume, not here.
                if (ContextCompat.checkSelfPermission(this@OpenAccessActivity,permsCamera ) == PackageManager.PERMISSION_GRANTED
                ) {
                    LOGUtil.e("hasPermissions...permsCamera..")
                } else{
                    LOGUtil.e("no hasPermissions.....")
                    ActivityCompat.requestPermissions(
                        this@OpenAccessActivity,
                        arrayOf(permsCamera),
                        PERMISSON_CAMERA
                    )
                }

                // Re-enables the tile 1200 ms after the tap, whether or not a request was made.
                openCameraLayout.postDelayed(object :Runnable{
                    override fun run() {
                        openCameraLayout.isClickable=true
                    }
                },1200)

            }

        })


        var openMicLayout = findViewById<RelativeLayout>(R.id.accessOpenMicLayout);
        openMicLayout.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                openMicLayout.isClickable=false
                // Same flag scheme as the camera tile, under its own key, read back in onResume.
                SaveUtils.saveData(this@OpenAccessActivity,"open_mic_setting","true");
                if (ContextCompat.checkSelfPermission(this@OpenAccessActivity,permsAudio ) == PackageManager.PERMISSION_GRANTED) {
                    LOGUtil.e("hasPermissions...permsAudio..")
                } else{
                    LOGUtil.e("no hasPermissions.....")
                    ActivityCompat.requestPermissions(
                        this@OpenAccessActivity,
                        arrayOf(permsAudio),
                        PERMISSON_MIC
                    )
                }

                openMicLayout.postDelayed(object :Runnable{
                    override fun run() {
                        openMicLayout.isClickable=true
                    }
                },1200)
            }

        })

        var openPhotoLayout = findViewById<RelativeLayout>(R.id.accessOpenPhotoLayout);
        openPhotoLayout.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                openPhotoLayout.isClickable=false
                SaveUtils.saveData(this@OpenAccessActivity,"open_photo_setting","true");
                // Grant is judged on write storage only, matching onResume and
                // checkPermissionState.
                if (ContextCompat.checkSelfPermission(this@OpenAccessActivity,permsStorage[0] ) == PackageManager.PERMISSION_GRANTED) {
                    LOGUtil.e("hasPermissions...permsStorage..")
                } else{
                    LOGUtil.e("no hasPermissions.....")
                    ActivityCompat.requestPermissions(
                        this@OpenAccessActivity,
                        permsStorage,
                        PERMISSON_PHOTO
                    )
                }
                // Same 1200 ms re-enable as the other two tiles.
                openPhotoLayout.postDelayed(object :Runnable{
                    override fun run() {
                        openPhotoLayout.isClickable=true
                    }
                },1200)
            }

        })

    }

    /**
     * Rebuilds all three tile icons on each resume, so changes made in system settings show up
     * after returning. Example: camera granted, mic denied after a tap, storage never tapped gives
     * choose, no, and the default icon, and checkPermissionState returns false, so the screen
     * stays.
     */
    override fun onResume() {
        super.onResume()
        LOGUtil.e("onResume hasPermissions...permsCamera.state ."+ContextCompat.checkSelfPermission(this@OpenAccessActivity,permsCamera))
        if(PackageManager.PERMISSION_GRANTED ==
            ContextCompat.checkSelfPermission(this@OpenAccessActivity,permsCamera) ){
            LOGUtil.e("onResume hasPermissions...permsCamera..")
            findViewById<ImageView>(R.id.accessOpenCameraSelectIv).setImageResource(R.mipmap.vo_access_choose)
        }else{
            // The flag is compared as the string "true"; any other stored value, including none,
            // leaves the icon unchanged.
            if (SaveUtils.getData(this@OpenAccessActivity,"open_camera_setting")=="true"){
                findViewById<ImageView>(R.id.accessOpenCameraSelectIv).setImageResource(R.mipmap.vo_access_no)
            }
        }
        LOGUtil.e("onResume hasPermissions...permsAudio.state ."+ContextCompat.checkSelfPermission(this@OpenAccessActivity,permsAudio))
        if (PackageManager.PERMISSION_GRANTED ==
            ContextCompat.checkSelfPermission(this@OpenAccessActivity,permsAudio) ){
            LOGUtil.e("onResume hasPermissions...permsAudio..")
            findViewById<ImageView>(R.id.accessOpenMicSelectIv).setImageResource(R.mipmap.vo_access_choose)
        }
        else{
            if (SaveUtils.getData(this@OpenAccessActivity, "open_mic_setting") == "true") {
                findViewById<ImageView>(R.id.accessOpenMicSelectIv).setImageResource(R.mipmap.vo_access_no)
            }
        }

        LOGUtil.e("onResume hasPermissions...permsStorage[0].state ."+ContextCompat.checkSelfPermission(this@OpenAccessActivity,permsStorage[0]))
        if (PackageManager.PERMISSION_GRANTED ==
            ContextCompat.checkSelfPermission(this@OpenAccessActivity,permsStorage[0]) ){
            LOGUtil.e("onResume hasPermissions...permsStorage..")
            findViewById<ImageView>(R.id.accessOpenPhotoaSelectIv).setImageResource(R.mipmap.vo_access_choose)
        }else{
            if (SaveUtils.getData(this@OpenAccessActivity,"open_photo_setting")=="true"){
                findViewById<ImageView>(R.id.accessOpenPhotoaSelectIv).setImageResource(R.mipmap.vo_access_no)
            }
        }
        // All permissions granted: start the download service and move on to the home page
        if (checkPermissionState()){

            // Runs on every resume where all three are granted, so a repeated resume calls
            // startService again.
            startService(
                Intent().setClass(
                    this@OpenAccessActivity,
                    DownloadService().javaClass
                )
            )

            // Passes RxTimerUtil a 1000 value and a lambda that jumps to the home activity; the
            // other callbacks are empty.
            RxTimerUtil.timer(1000.toLong(), {
                PageJumpUtil.jumpHomeActivity(this@OpenAccessActivity)

            }, {  }, {  }, this, {});
        }
    }

    /**
     * True only when camera, audio and write storage all return PERMISSION_GRANTED; the && chain
     * stops at the first one that is not.
     */
    private fun checkPermissionState(): Boolean {
        return (PackageManager.PERMISSION_GRANTED ==
                ContextCompat.checkSelfPermission(this@OpenAccessActivity,permsCamera))
                &&(PackageManager.PERMISSION_GRANTED ==
                ContextCompat.checkSelfPermission(this@OpenAccessActivity,permsAudio))
                &&(PackageManager.PERMISSION_GRANTED ==
                ContextCompat.checkSelfPermission(this@OpenAccessActivity,permsStorage[0]));
    }

    /**
     * Handles results for the same codes as the permission requests; only PERMISSON_PHOTO
     * re-checks storage, and that only logs on refusal. Other codes go to the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            PERMISSON_CAMERA -> {
            }
            PERMISSON_MIC -> {

            }
            PERMISSON_PHOTO -> {
                if (ContextCompat.checkSelfPermission(this@OpenAccessActivity,permsStorage[0] ) == PackageManager.PERMISSION_GRANTED) {

                } else{
                    LOGUtil.e("onActivityResult PERMISSON_PHOTO rasult.....")
                }
            }
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    /**
     * Gets the outcome of each requestPermissions call above; requestCode picks which tile to
     * update.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {

        LOGUtil.e("onRequestPermissionsResult   rasult.....$grantResults")

        when ( requestCode) {
            PERMISSON_CAMERA->{
                // The grant array is judged by PermissonUtils.verifyPermissions; false sets the no
                // icon and shows the settings dialog, true sets the choose icon.
                val rastCamera:Boolean = PermissonUtils.verifyPermissions(grantResults)
                LOGUtil.e("onActivityResult PERMISSON_CAMERA rasult.....$rastCamera")

                if (!rastCamera){
                    findViewById<ImageView>(R.id.accessOpenCameraSelectIv).setImageResource(R.mipmap.vo_access_no)
                    // The dialog's reject callback does nothing, so declining leaves the tile on
                    // the no icon until a later resume finds the permission granted.
                    var dialog1 = CameraAccessDialog(
                        this@OpenAccessActivity,
                        "Allow camera access  in\n" +
                                "Settings>Apps>Celebrity\n" +
                                "Voice Changer to use camera\n" +
                                "to take pictures , record videos and more.",
                        false,
                        object : CameraAccessDialog.OnBackListener {
                            override fun reject() {
                            }

                            override fun accept() {
                                // Passes the request code along to
                                // PermissonUtils.startAppSettings; when the user comes back,
                                // onResume re-reads the grant state.
                                PermissonUtils.startAppSettings(requestCode, this@OpenAccessActivity)

                            }
                        })
                    dialog1.show()
                }else{
                    findViewById<ImageView>(R.id.accessOpenCameraSelectIv).setImageResource(R.mipmap.vo_access_choose)
                }

            }
            PERMISSON_MIC->{
                // Same decision as the camera branch, applied to the mic tile and its dialog.
                val rast:Boolean = PermissonUtils.verifyPermissions(grantResults)
                LOGUtil.e("onActivityResult PERMISSON_MIC rasult.....$rast")

                if ( !rast){
                    findViewById<ImageView>(R.id.accessOpenMicSelectIv).setImageResource(R.mipmap.vo_access_no)
                    var dialog2 = CameraAccessDialog(
                        this@OpenAccessActivity,
                        "Allow microphone access  in\n" +
                                "Settings>Apps>Celebrity\n" +
                                "Voice Changer to record videos and more?",
                        false,
                        object : CameraAccessDialog.OnBackListener {
                            override fun reject() {
                            }

                            override fun accept() {
                                // Opens app settings with the mic request code; onResume picks up
                                // any change on return.
                                PermissonUtils.startAppSettings(requestCode, this@OpenAccessActivity)
                            }
                        })
                    dialog2.show()
                }else{
                    findViewById<ImageView>(R.id.accessOpenMicSelectIv).setImageResource(R.mipmap.vo_access_choose)
                }
            }
            PERMISSON_PHOTO->{
                // The storage result covers both requested storage permissions in grantResults,
                // while onResume checks write access alone, so the two can disagree about the tile
                // icon.
                val checkPhoto:Boolean =  PermissonUtils.verifyPermissions(grantResults)
                LOGUtil.e("onActivityResult PERMISSON_PHOTO rasult.....$checkPhoto")

                if (!checkPhoto ){
                    findViewById<ImageView>(R.id.accessOpenPhotoaSelectIv).setImageResource(R.mipmap.vo_access_no)
                    var dialog3 = CameraAccessDialog(
                        this@OpenAccessActivity,
                        "Allow photo access in\n" +
                                "Settings>Apps>Celebrity\n" +
                                "Voice Changer to save your\n" +
                                "3D avatar images,GIF and more?",
                        false,
                        object : CameraAccessDialog.OnBackListener {
                            override fun reject() {
                            }

                            override fun accept() {
                                // Opens app settings with the photo request code; the
                                // write-storage check in onResume decides the icon and whether to
                                // move on.
                                PermissonUtils.startAppSettings(requestCode, this@OpenAccessActivity)

                            }
                        })
                    dialog3.show()
                }else{
                    findViewById<ImageView>(R.id.accessOpenPhotoaSelectIv).setImageResource(R.mipmap.vo_access_choose)
                }

            }

            else ->{}
        }


    }

}
