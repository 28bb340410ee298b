/*
 * Runs the main camera screen. A GLSurfaceView drives Camera1Renderer, and each frame callback
 * passes the camera texture to FURenderer for the avatar, background and cartoon-filter effects,
 * then to the video encoder and the snapshot reader. startLuzhi starts recording and speech
 * recognition, and stopLuzhi stops the muxer. voiceRunable, once posted on mHandler, waits for
 * recognition to settle, and handleVoice then synthesizes the recognized text, runs it through the
 * native changeVoice filter and muxes it into the recorded MP4 before the result page opens.
 * Avatar and live photo choices arrive as EventBus events and repoint the effect and JSON paths
 * this pipeline reads, while flags such as mIsRecordStopped and mVideoEncoder are shared by the UI
 * thread, the GL thread and background workers.
 */
package com.vo.erdwsw.home

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.ComponentCallbacks2
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.hardware.Camera
import android.media.MediaFormat
import android.opengl.GLSurfaceView
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Process
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator

import com.bumptech.glide.Glide
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.faceunity.FURenderer
import com.faceunity.entity.Effect
import com.faceunity.gles.core.GlUtil
import com.faceunity.utils.BitmapUtil
import com.faceunity.utils.Constant
import com.faceunity.utils.FileUtils
import com.faceunity.utils.MiscUtil
import com.google.gson.Gson
import com.microsoft.cognitiveservices.speech.SpeechConfig
import com.microsoft.cognitiveservices.speech.SpeechRecognitionEventArgs
import com.microsoft.cognitiveservices.speech.SpeechRecognizer
import com.microsoft.cognitiveservices.speech.audio.AudioConfig
import com.microsoft.cognitiveservices.speech.util.EventHandler
import com.microsoft.speech.tts.SpeechUtils
import com.microsoft.speech.tts.Synthesizer
import com.microsoft.speech.tts.Voice
import com.trello.rxlifecycle4.android.lifecycle.kotlin.bindUntilEvent
import com.vo.erdwsw.DownloadService
import com.vo.erdwsw.R
import com.vo.erdwsw.base.activity.BaseActivity
import com.vo.erdwsw.base.data.SaveUtils
import com.vo.erdwsw.base.data.event.AvatarEvent
import com.vo.erdwsw.base.data.event.LivePhotoEvent
import com.vo.erdwsw.base.data.model.AnimojiBgRealm
import com.vo.erdwsw.base.data.model.AvatarRealm
import com.vo.erdwsw.base.data.model.LivePhotoRealm
import com.vo.erdwsw.base.data.model.ai.AnimojiJson
import com.vo.erdwsw.base.dialog.PremiumFeatureDialog
import com.vo.erdwsw.base.renderer.BaseCameraRenderer
import com.vo.erdwsw.base.renderer.Camera1Renderer
import com.vo.erdwsw.base.renderer.OnRendererStatusListener
import com.vo.erdwsw.base.utils.CameraUtils
import com.vo.erdwsw.base.utils.DisplayUtil
import com.vo.erdwsw.base.utils.JSONUtiles
import com.vo.erdwsw.base.utils.LOGUtil
import com.vo.erdwsw.base.utils.MediaUtil
import com.vo.erdwsw.base.utils.NetUtils
import com.vo.erdwsw.base.utils.PCMEncoder
import com.vo.erdwsw.base.utils.PageJumpUtil
import com.vo.erdwsw.base.utils.PcmToWavUtil
import com.vo.erdwsw.base.utils.RealmUtil
import com.vo.erdwsw.base.utils.RxTimerUtil
import com.vo.erdwsw.base.utils.ScreenUtils
import com.vo.erdwsw.base.utils.ToastUtil
import com.vo.erdwsw.base.utils.Wav2PcmUtil
import com.vo.erdwsw.base.utils.encoder.MediaAudioEncoder
import com.vo.erdwsw.base.utils.encoder.MediaEncoder
import com.vo.erdwsw.base.utils.encoder.MediaMuxerWrapper
import com.vo.erdwsw.base.utils.encoder.MediaVideoEncoder
import com.vo.erdwsw.base.utils.findAll
import com.vo.erdwsw.base.utils.show
import com.vo.erdwsw.base.widget.OnMultiTouchListener
import com.vo.erdwsw.base.widget.RecordBtn
import com.vo.erdwsw.base.widget.SwitchConfig
import com.vo.erdwsw.home.adapter.BaseRecyclerAdapter
import com.vo.erdwsw.home.adapter.BgAdapter
import com.vo.erdwsw.home.adapter.FilterAdapter
import com.vo.erdwsw.home.entity.CartoonFilter
import com.vo.erdwsw.home.entity.CartoonFilterEnum

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.realm.Realm

import java.io.File
import java.io.IOException
import java.util.Arrays
import java.util.concurrent.TimeUnit

import kotlin.properties.Delegates

import kotlinx.android.synthetic.main.activity_fu_base.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

/**
 * The activity is itself the renderer status listener and the FURenderer debug, tracking and
 * bundle-load listener, so GL-thread callbacks land directly in it. It is open, and subclasses may
 * override the hooks isOpenPhotoVideo, getLandmarksType, showAutoFocus, isOpenResolutionChange and
 * the capture and recording methods.
 */
@Suppress("LeakingThis")
@SuppressLint("LogNotTimber")
open class HomeActivity : BaseActivity(), ComponentCallbacks2, OnRendererStatusListener, FURenderer.OnFUDebugListener, FURenderer.OnTrackingStatusChangedListener,
    FURenderer.OnBundleLoadCompleteListener {

    /**
     * Holds the subscription of the network poll started in checkNet, so the next onResume can
     * dispose it before subscribing again and only one poll runs at a time.
     */
    var dnet: Disposable? = null
    
    /**
     * Runs at construction, before onCreate, so the native libraries are in place before
     * changeVoice is first called from combineMp4.
     */
    init {
        LOGUtil.d("home activity 开始加载so 库")
        System.loadLibrary("fmod")
        System.loadLibrary("fmodL")
        //json
        System.loadLibrary("json")
        System.loadLibrary("native-lib")
    }

    /**
     * Native voice filter called by combineMp4: it reads the WAV at path, applies the settings in
     * jsonStr (the Gson form of the avatar's param block) and writes to savePath, which combineMp4
     * creates before the call.
     */
    private external fun changeVoice(path: String, savePath: String, jsonStr: String)

    /**
     * Background picked in the background panel; showBgViewLayout uses it to reselect the same
     * entry when the panel is rebuilt.
     */
    var mBgPositionEff:AnimojiBgRealm? = null
    /**
     * Bundle path of the current background: the asset default handed to FURenderer.Builder,
     * replaced by a zipfolder path when a downloaded background is picked.
     */
    var mBgPath: String? = null
    /**
     * Filter picked in the filter panel, together with its adapter position below; showFilterView
     * reads both to restore the selection, and the index starts at 0 so the first entry is
     * selected on first open.
     */
    private var mEfPositionEff: CartoonFilter? = null
    private var mEfPositionEffIndex: Int = 0
    /**
     * Current avatar effect. onCreate sets the built-in obama_Animoji effect so that
     * initFURenderer has a default, and the mask switch and onAvatarEvent reapply whatever is
     * stored here.
     */
    var mAnimojiPositionEffect:Effect? = null
    /**
     * Effect of the last live photo whose record had a folder other than "0".
     */
    var mLvPhotoPositionEffect:Effect? = null

    private var permsCamera: String  = Manifest.permission.CAMERA
    private var permsAudio : String  = Manifest.permission.RECORD_AUDIO
    /**
     * checkPermissionState checks only the first entry of this array.
     */
    private var permsStorage: Array<String> = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE)

    /**
     * initFURenderer sets this to 7; onTrackStatusChanged, onBundleLoadComplete and
     * isOpenPhotoVideo compare it with 6, 3 and 1.
     */
    private var mEffectType = 0
    /**
     * Read once in onCreate and given to FURenderer.Builder as the input image orientation.
     */
    private var mFrontCameraOrientation = 0

    //目标选中的resId
    var mAnimojiResId: String = ""
    /**
     * Set from every live photo event with a non-empty id, before its Realm record is checked.
     */
    var mLivePhotoResId: String = ""

    /**
     * Assigned in onCreate; Delegates.notNull makes any read before that throw
     * IllegalStateException.
     */
    private var realm: Realm by Delegates.notNull()

    /**
     * JSON config whose aiSource and param blocks drive speech synthesis in handleVoice and the
     * native filter in combineMp4; avatar and live photo events repoint it at the chosen item's
     * file.
     */
    private var mojipath = ""
    /**
     * Preview image paths shown in mTakePicBgIv; mojiLuzipath is "0" while the built-in avatar is
     * active.
     */
    var livephotoLuzipath = ""
    var mojiLuzipath = ""

    /**
     * True while a live photo effect is active: it keeps the mask switch hidden, and for video
     * recordings it adds an audio encoder in startRecording and skips speech recognition in
     * startLuzhi.
     */
    var isLivePhoto = false

    /**
     * 是否拍照中，点击拍照按钮后，编码数据的录制不受此标志控制，完全受录制按钮点击的控制
     */
    @Volatile
    protected var mIsNeedTakePic = false
    /**
     * Set by takePic, which ignores further calls while it is true; takePicture does not clear it.
     */
    @Volatile
    var mIsTakingPic = false
    /**
     * Picks the FURenderer.onDrawFrame variant: true passes both the NV21 buffer and the camera
     * texture, false only the buffer.
     */
    @Volatile
    protected var mIsDualInput = true

    /**
     * Set before each jump to the result page; onResume clears it and hides the voice-changing
     * overlay when the user comes back.
     */
    var toResultPage = false

    var isVideo = true//默认进来的状态 为Video
    var isAnimVideoCelebmoji = false//动画状态 false 为否
    /**
     * True while the mask switch is off; onAvatarEvent and onTrackStatusChanged read it to keep
     * the "none" effect in place and the tracking hint hidden.
     */
    var swNoeffectState = false //默认状态下没有特效为false 打开
    var tabLayoutWidth :Int = 0 //动态获取到TabLayout的宽度
    /**
     * onBackPressed checks this dialog before any other back handling reaches the exit toast.
     */
    var premiumFeatureDialog :PremiumFeatureDialog? = null

    /**
     * Filled by initSpeech on the speechInit thread, with the key and region for both the
     * recognizer and the synthesizer.
     */
    private var serviceRegion = ""
    private var speechSubKey = ""

    /**
     * startToRecognition writes the current time in milliseconds, converted with toInt, into
     * netYanchiStart.
     */
    var netYanchiStart = 0
    var netYanchiEnd = 0
    var netYanchi = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the screen awake while the preview or a recording is running.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContentView(R.layout.activity_fu_base)
        // EventBus rejects a second registration of the same subscriber, so registration is
        // checked first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        mAnimojiResId = ""
        isLivePhoto = false
        // The default effect must exist before initFURenderer, which passes it to the builder as
        // defaultEffect.
        mAnimojiPositionEffect = Effect("obama_Animoji", R.mipmap.facemoji_obama_animoji, "effect/animoji/facemoji_obama_animoji.bundle", 4, 7, 0)
        mojiLuzipath = "0"
        // 默认形象的json配置先拷贝到缓存目录
        val dest = File(FileUtils.getExternalCacheDir(this).absolutePath, "facemoji_obama_animoji.json")
        // Copied only once; later launches reuse the cached file, and onAvatarEvent points
        // mojipath back at this same file when the built-in avatar is picked again.
        if (!dest.exists()) {
            FileUtils.copyFile(assets.open("effect/animoji/facemoji_obama_animoji.json"), dest)
        }
        mojipath = dest.absolutePath
        // Default background bundle from assets, also passed to the builder in initFURenderer.
        mBgPath = "effect/segment/face_beautification.bundle"
        // Sizes the preview and its backdrop to the full screen before the renderer is attached.
        initGlSurfaceView()
        realm = RealmUtil.instant()
        loadInternalConfigJson()
        // GLSurfaceView needs the EGL client version before setRenderer and accepts renderMode
        // only after it, so these calls must keep this order.
        mGlSurfaceView.setEGLContextClientVersion(GlUtil.getSupportGlVersion(this))
        // Camera1Renderer receives this activity as its status listener, which routes
        // onSurfaceCreated, onDrawFrame and onCameraChanged here.
        mCameraRenderer = Camera1Renderer(this, mGlSurfaceView, this)
        mCameraRenderer!!.mode = 0
        // Must run before initFURenderer, which reads mFrontCameraOrientation.
        mFrontCameraOrientation = CameraUtils.getCameraOrientation(Camera.CameraInfo.CAMERA_FACING_FRONT)
        mFURenderer = initFURenderer()
        mGlSurfaceView.setRenderer(mCameraRenderer)
        // With RENDERMODE_WHEN_DIRTY the view draws only when a render is requested, not
        // continuously.
        mGlSurfaceView.renderMode = GLSurfaceView.RENDERMODE_WHEN_DIRTY
        mTakePicBtn.isClickable = true
        mTakePicBtn.setOnRecordListener(HomeRecordListener(this))
        homeAvatarIv.setOnClickListener(AvatarClickListener(homeAvatarIv, 2000L, this))
        homeVipIv.setOnSingleClickListener(2000L) {
            PageJumpUtil.jumpAccessAllActivityFromBottom(this)
        }
        homeCartoonIv.setOnSingleClickListener(2000L) {
            showFilterView()
        }
        homeSettingIv.setOnClickListener(SettingClickListener(homeSettingIv, 2000L, this))
        // The camera can be switched only while no recording is running, the same rule the
        // double-tap handlers below use.
        homeFaceIv.setOnSingleClickListener(2000L) {
            if (mIsRecordStopped) {
                mCameraRenderer!!.switchCamera()
            }
        }
        initTableLeftView()
        mTabVideo.setOnSingleClickListener(2000L) {
            setTableRightView()
        }
        mTabCelebmoji.setOnSingleClickListener(2000L) {
            setTableLeftView()
        }
        // The root view and the GL view get identical callbacks, so a single tap anywhere closes
        // the open panel and a double tap switches cameras, but only while mIsRecordStopped is
        // true.
        val rootClickCallBack = object : OnMultiTouchListener.MyClickCallBack {
            override fun oneClick() {
                LOGUtil.e("OnMultiTouchListener...........oneClick.,")
                closeBgListAndEffectList()
            }

            override fun doubleClick() {
                LOGUtil.e("OnMultiTouchListener...........doubleClick.,")
                if (!mIsRecordStopped) {
                    return
                }
                mCameraRenderer!!.switchCamera()
            }
        }
        mRootView.setOnTouchListener(object : OnMultiTouchListener(rootClickCallBack) {})
        val glClickCallBack = object : OnMultiTouchListener.MyClickCallBack {
            override fun oneClick() {
                LOGUtil.e("OnMultiTouchListener...........oneClick.,")
                closeBgListAndEffectList()
            }

            override fun doubleClick() {
                LOGUtil.e("OnMultiTouchListener...........doubleClick.,")
                if (!mIsRecordStopped) {
                    return
                }
                mCameraRenderer!!.switchCamera()
            }
        }
        mGlSurfaceView.setOnTouchListener(object : OnMultiTouchListener(glClickCallBack) {})
        // The speech setup runs on a background thread; mSpeechRecognizer stays null until it
        // finishes, so the worker threads that use it join speechInit first.
        speechInit.start()
        // Checking the switch reapplies the stored avatar effect; unchecking selects an empty
        // "none" effect and hides the tracking hint, and swNoeffectState keeps the choice for
        // later avatar events.
        swNoeffect.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                swNoeffectState = false
                ToastUtil.i(this, "Mask on")
                mFURenderer!!.onEffectSelected(mAnimojiPositionEffect)
            } else {
                swNoeffectState = true
                ToastUtil.i(this, "Mask off")
                mFURenderer!!.onEffectSelected(Effect("none", R.mipmap.vo_effects_normal_selected, "", 1, 0, 0))
                mTvTrackStatus.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Avatar selection delivered on the main thread. An empty res id, or one without a matching
     * AvatarRealm record, changes nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAvatarEvent(avatar: AvatarEvent){
        avatar.getResid().let {
            if (it.isNotEmpty()){
                realm.show<AvatarRealm>(AvatarRealm::class.java, mapOf("res_id" to avatar.getResid()))
                    ?.let {el ->
                        isLivePhoto = false
                        if (isVideo){
                            swNoeffect.visibility = View.VISIBLE
                        }else{
                            swNoeffect.visibility = View.GONE
                        }
                        // A case-sensitive match of the built-in name restores the asset effect,
                        // its cached JSON and the "0" preview path. Any other record uses files
                        // named after res_name inside its zipfolder; for folder "/x/" and name
                        // "cat" that is "/x/cat.bundle", "/x/cat.json" and "/x/cat.png".
                        if (el.res_name.equals("facemoji_obama_Animoji",false)){
                            mAnimojiResId = ""
                            mAnimojiPositionEffect = Effect("obama_Animoji", R.mipmap.facemoji_obama_animoji, "effect/animoji/facemoji_obama_animoji.bundle", 4, 7,
                                0)
                            mojipath = File(FileUtils.getExternalCacheDir(this).absolutePath, "facemoji_obama_animoji.json").absolutePath //json文件的地址
                            mojiLuzipath = "0"
                            Glide.with(this).load(R.mipmap.facemoji_obama_animoji).apply(RequestOptions.bitmapTransform(CircleCrop())).into(this.mTakePicBgIv)
                        }else{
                            mAnimojiResId = avatar.getResid().toString()
                            mAnimojiPositionEffect = Effect(el.res_name, 0, "${el.zipfolder}${el.res_name}.bundle", 4, 7,
                                0)
                            mojipath = "${el.zipfolder}${el.res_name}.json" //json文件的地址
                            mojiLuzipath = "${el.zipfolder}${el.res_name}.png"
                            Glide.with(this).load(mojiLuzipath).apply(RequestOptions.bitmapTransform(CircleCrop())).into(this.mTakePicBgIv)
                        }
                        // In video mode the switch state wins: with the mask off the new avatar is
                        // only stored and the "none" effect stays. In the other mode the avatar is
                        // always applied.
                        if (isVideo){
                            if (swNoeffectState){
                                mFURenderer!!.onEffectSelected(
                                    Effect(
                                        "none",
                                        R.mipmap.vo_effects_normal_selected,
                                        "",
                                        1,
                                        0,
                                        0
                                    )
                                )
                            }else{
                                mFURenderer!!.onEffectSelected(mAnimojiPositionEffect)
                            }
                        }else{
                            mFURenderer!!.onEffectSelected(mAnimojiPositionEffect)
                        }
                    }
            }
        }
    }

    /**
     * Live photo selection. Only records whose zipfolder is not "0" change the effect, the JSON
     * path and the preview; for the rest, only mLivePhotoResId has been updated.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLivePhotoEvent(event: LivePhotoEvent){
        event.getResid().let {
            if (it.isNotEmpty()){
                mLivePhotoResId = event.getResid()
                realm.show<LivePhotoRealm>(LivePhotoRealm::class.java, mapOf("res_id" to mLivePhotoResId))
                    ?.let {el ->
                        if (el.zipfolder != "0"){
                            // From here until the next avatar event, isLivePhoto keeps the mask
                            // switch hidden and changes how recordings are set up.
                            isLivePhoto = true
                            swNoeffect.visibility = View.GONE
                            mLvPhotoPositionEffect = Effect(el.res_name, 0, "${el.zipfolder}${el.res_name}.bundle", 1, 7,
                                0)
                            mojipath = "${el.zipfolder}${el.res_name}.json"
                            mFURenderer!!.onEffectSelected(mLvPhotoPositionEffect)
                            livephotoLuzipath = "${el.zipfolder}${el.res_name}.png"
                            Glide.with(this).load(livephotoLuzipath).apply(RequestOptions.bitmapTransform(CircleCrop())).into(this.mTakePicBgIv)
                        }
                    }
            }
        }

    }

    /**
     * Created in onCreate and used both by GL-thread callbacks and by UI handlers.
     */
    var mFURenderer: FURenderer? = null
    var mCameraRenderer: BaseCameraRenderer? = null
    /**
     * MP4 of the current recording in the external cache directory, created by startRecording;
     * handleVoice, voiceRunable and showVoiceLoading all read it with !!.
     */
    var mVideoOutFile: File? = null
    /**
     * Non-null from startRecording until stopRecording, which also uses the null check to make
     * repeated stops do nothing.
     */
    private var mMuxer: MediaMuxerWrapper? = null
    /**
     * 仅用于获取人脸点位
     */
    private lateinit var mLandmarksDataArray: Array<FloatArray>
    /**
     * Face count seen by the previous showLandmarks pass; arrays are rebuilt only when the count
     * changes.
     */
    private var mTrackedFaceCount = 0
    /**
     * 开始时间，用于控制视频录制时长
     */
    @Volatile
    private var mStartTime: Long = 0

    /**
     * Starts DownloadService only when camera, audio and write-storage permissions are all
     * granted, and otherwise opens the permission screen; because onResume calls this on every
     * return, coming back from that screen runs the check again.
     */
    private fun checkPermissionState() {
        if(ContextCompat.checkSelfPermission(this@HomeActivity, permsCamera ) == PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(this@HomeActivity, permsAudio) == PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(this@HomeActivity, permsStorage[0]) == PackageManager.PERMISSION_GRANTED){
            startService(Intent().setClass(this@HomeActivity, DownloadService().javaClass))
        }else{
            //跳转权限申请界面
            PageJumpUtil.jumpOpenAccessActivity(this)
        }
    }

    /**
     * The filter panel takes priority, so if both are visible only the filter panel closes. The
     * filter panel closes at once by resetting translationY and alpha, while the background panel
     * uses closeBgViewLayout's animation.
     */
    private fun closeBgListAndEffectList(){
        if (mRvFilter.visibility == View.VISIBLE){
            runOnUiThread {
                mRvFilter.visibility = View.GONE
                mRvFilter.translationY = 0f
                mClOperationView.alpha = 1.0f
            }
        }else if (rvBgViewLayout.visibility == View.VISIBLE){
            runOnUiThread {
                closeBgViewLayout()
            }
        }
    }

    /**
     * Sizes the preview container and its backdrop image to the full screen, for example 1080 by
     * 2340.
     */
    fun initGlSurfaceView() {
        val screenWidth = DisplayUtil.getScreenWidth(this)
        val screenHeight = DisplayUtil.getScreenHeight(this)
        val layoutParams: ConstraintLayout.LayoutParams = mGlSurfaceViewLayout.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.height = screenHeight
        layoutParams.width = screenWidth
        mGlSurfaceViewLayout.layoutParams = layoutParams
        val bgLayoutParams: ConstraintLayout.LayoutParams = homeVioceChangebgiv.layoutParams as ConstraintLayout.LayoutParams
        bgLayoutParams.height = screenHeight
        bgLayoutParams.width = screenWidth
        homeVioceChangebgiv.layoutParams = bgLayoutParams
    }

    /**
     * Makes both the preview container and its backdrop image square with the screen width; on a
     * 1080-wide screen both become 1080 by 1080.
     */
    fun updateGlSurfaceView() {
        val screenWidth = DisplayUtil.getScreenWidth(this)
        val layoutParams: ConstraintLayout.LayoutParams = mGlSurfaceViewLayout.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.height = screenWidth
        layoutParams.width = screenWidth
        mGlSurfaceViewLayout.layoutParams = layoutParams
        val bgLayoutParams: ConstraintLayout.LayoutParams = homeVioceChangebgiv.layoutParams as ConstraintLayout.LayoutParams
        bgLayoutParams.height = screenWidth
        bgLayoutParams.width = screenWidth
        homeVioceChangebgiv.layoutParams = bgLayoutParams
    }

    /**
     * Runs on the speechInit thread. A saved "SPEECH_IS_WEST_CAN_USE" of "1" selects the WESTUS2
     * key and region from SpeechUtils, and any other value selects the EASTUS pair. The recognizer
     * gets en-US dictation from the default microphone, and the synthesizer uses the same key with
     * the AlwaysService strategy.
     */
    private fun initSpeech() {
        if (SaveUtils.getData(this, "SPEECH_IS_WEST_CAN_USE") == "1") {
            speechSubKey = SpeechUtils.WESTUS2_API_KEY
            serviceRegion = SpeechUtils.WESTUS2_REGION
        } else {
            speechSubKey = SpeechUtils.EASTUS_API_KEY
            serviceRegion = SpeechUtils.EASTUS_REGION
        }
        LOGUtil.d("serviceRegion=$serviceRegion")
        mSpeechConfig = SpeechConfig.fromSubscription(speechSubKey, serviceRegion)
        mSpeechConfig!!.setSpeechRecognitionLanguage("en-US")
        mSpeechConfig!!.enableDictation()

        val audioInput = AudioConfig.fromDefaultMicrophoneInput()
        mSpeechRecognizer = SpeechRecognizer(mSpeechConfig, audioInput)

        mSynthesizer = Synthesizer(this, speechSubKey)
        mSynthesizer!!.setServiceStrategy(Synthesizer.ServiceStrategy.AlwaysService)
    }

    /**
     * Enters recording mode: hides the controls, shows the empty transcript view, animates the
     * button and preview image, then starts the muxer and recognition on a worker.
     */
    fun startLuzhi(){
        //拍照状态 先清空所有数据，然后显示录制按钮
        System.gc()

        // The "Speak English" hint is shown for 3 seconds unless a live photo effect is active.
        if (isLivePhoto){
            mTvSpeakEnglish.visibility = View.GONE
        }else{
            mTvSpeakEnglish.text = "Speak English"
            mTvSpeakEnglish.visibility = View.VISIBLE
            RxTimerUtil.timer(3000L, {
                mTvSpeakEnglish.visibility = View.GONE
            }, {}, {}, this, {})
        }
        homelivephotoProIv.visibility = View.GONE
        homeSettingIv.visibility = View.GONE
        homeVipIv.visibility = View.GONE
        swNoeffect.visibility = View.GONE
        homeAvatarNewIv.visibility = View.GONE
        homeAvatarIv.visibility = View.GONE
        homeImageIv.visibility = View.GONE
        homeCartoonIv.visibility = View.GONE
        homeFaceIv.visibility = View.GONE
        mTabLayout.visibility = View.GONE
        recordInputText.text = ""
        recordInputText.visibility = View.VISIBLE
        if (isVideo){
            swNoeffect.visibility = View.GONE
        }else{
            swNoeffect.visibility = View.GONE
        }
        // The button grows to 1.3 and the preview image shrinks to 0.7 over 500 ms; stopLuzhi
        // plays the reverse from these end values.
        val recordAnimX: Animator = ObjectAnimator.ofFloat(this.mTakePicBtn, "scaleX", 1.0f, 1.3f)
        recordAnimX.duration = 500
        recordAnimX.start()
        val recordAnimY: Animator = ObjectAnimator.ofFloat(this.mTakePicBtn, "scaleY", 1.0f, 1.3f)
        recordAnimY.duration = 500
        recordAnimY.start()

        val bgAnimBgX:Animator = ObjectAnimator.ofFloat(this.mTakePicBgIv,"scaleX",1.0f,0.7f)
        bgAnimBgX.duration = 500
        bgAnimBgX.start()
        val bgAnimBgY:Animator = ObjectAnimator.ofFloat(this.mTakePicBgIv,"scaleY",1.0f,0.7f)
        bgAnimBgY.duration = 500
        bgAnimBgY.start()

        // Building the muxer and encoders and starting recognition run off the UI thread. A live
        // photo video skips recognition because it keeps its own recorded audio.
        AsyncTask.execute(object : Runnable {
            override fun run() {
                startRecording()
                if (!(isVideo && isLivePhoto)){
                    startToRecognition()
                }
            }
        })

    }

    /**
     * Runs on the AsyncTask worker from startLuzhi. The transcript builders and lastTime are reset
     * before the network check, so text from an earlier take can never reach handleVoice; offline,
     * recognition never starts and the builders stay empty.
     */
    private fun startToRecognition(){
        mVoiceStringShowBuilder = java.lang.StringBuilder()
        mVoiceStringBuilder = StringBuilder()
        lastTime[0] = 0.0
        if (!NetUtils.isConnected(this)){
            return
        }
        // Blocks this worker until initSpeech has finished and returns at once if it already has,
        // so mSpeechRecognizer is set before the next line uses it.
        speechInit.join()
        LOGUtil.d("开始语音识别")
        mSpeechRecognizer!!.startContinuousRecognitionAsync()
        // 通过removeEventListener 防止重复增加 listener
        mSpeechRecognizer!!.recognizing.removeEventListener(recognizingHandler)
        mSpeechRecognizer!!.recognized.removeEventListener(recognizedHandler)
        mSpeechRecognizer!!.recognizing.addEventListener(recognizingHandler)
        mSpeechRecognizer!!.recognized.addEventListener(recognizedHandler)
        netYanchiStart = System.currentTimeMillis().toInt()
    }

    /**
     * Leaves recording mode: reverses the startLuzhi animations, stops the muxer on a worker and
     * resets the button's timer.
     */
    fun stopLuzhi(){
        System.gc()
        //录制按钮缩放回去
        val recordAnimX: Animator = ObjectAnimator.ofFloat(this.mTakePicBtn, "scaleX", 1.3f, 1.0f)
        recordAnimX.duration = 500
        recordAnimX.start()
        val recordAnimY: Animator = ObjectAnimator.ofFloat(this.mTakePicBtn, "scaleY", 1.3f, 1.0f)
        recordAnimY.duration = 500
        recordAnimY.start()

        val bgAnimBgX:Animator = ObjectAnimator.ofFloat(this.mTakePicBgIv,"scaleX",0.7f,1.0f)
        bgAnimBgX.duration = 500
        bgAnimBgX.start()
        val bgAnimBgY:Animator = ObjectAnimator.ofFloat(this.mTakePicBgIv,"scaleY",0.7f,1.0f)
        bgAnimBgY.duration = 500
        bgAnimBgY.start()

        // The controls come back only after the 500 ms Y-scale animation of the preview image
        // ends. The saved "is_sub_vc" flag decides whether the VIP and live photo badges reappear,
        // and the mask switch returns only in video mode without a live photo.
        bgAnimBgY.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                //再显示所有的东西
                if(SaveUtils.getData(this@HomeActivity, "is_sub_vc") != "1"){
                    homelivephotoProIv.visibility = View.VISIBLE
                }else{
                    homelivephotoProIv.visibility = View.GONE
                }
                mTvSpeakEnglish.visibility = View.GONE
                homeSettingIv.visibility = View.VISIBLE
                if(SaveUtils.getData(this@HomeActivity, "is_sub_vc") == "1"){
                    homeVipIv.visibility = View.GONE
                }else{
                    homeVipIv.visibility = View.VISIBLE
                }
                homeAvatarNewIv.visibility = View.VISIBLE
                homeAvatarIv.visibility = View.VISIBLE
                homeImageIv.visibility = View.VISIBLE
                homeCartoonIv.visibility = View.VISIBLE
                homeFaceIv.visibility = View.VISIBLE
                mTabLayout.visibility = View.VISIBLE
                if (isVideo){
                    if (isLivePhoto){
                        swNoeffect.visibility = View.GONE
                    }else{
                        swNoeffect.visibility = View.VISIBLE
                    }
                }else{
                    swNoeffect.visibility = View.GONE
                }
            }
        })

        // Stops the muxer off the UI thread, mirroring how startLuzhi started it.
        AsyncTask.execute(object : Runnable {
            override fun run() {
                stopRecording()
            }
        })
        // Resets the elapsed time shown on the button that sendRecordingData updates during a
        // recording.
        mTakePicBtn.second = 0
    }

    /**
     * Rebuilds the horizontal filter list on each open and slides it up while the main controls
     * fade out.
     */
    fun showFilterView(){
        System.gc()
        mRvFilter.setHasFixedSize(true)
        mRvFilter.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        (mRvFilter.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        val cartoonFilters = CartoonFilterEnum.getAllCartoonFilters()
        val filterAdapter = FilterAdapter(cartoonFilters)
        filterAdapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener<CartoonFilter> {
            override fun onItemClick(adapter: BaseRecyclerAdapter<CartoonFilter>, view: View, position: Int) {
                val item: CartoonFilter = adapter.getItem(position) ?: return
                // Subscribers ("is_sub_vc" of "1") can apply any filter; others only "Normal" and
                // "Cartoon", and any other pick reverts the selection and opens the subscription
                // page.
                if (SaveUtils.getData(this@HomeActivity, "is_sub_vc") == "1"){
                    filterAdapter.setLastBeforeSelected(item)
                    mEfPositionEff = item
                    mFURenderer!!.setCartoonFilter(item.style)
                    mEfPositionEffIndex = position
                }else{
                    if (item.name == "Normal" || item.name == "Cartoon"){
                        filterAdapter.setLastBeforeSelected(item)
                        mEfPositionEff = item
                        mFURenderer!!.setCartoonFilter(item.style)
                        mEfPositionEffIndex = position
                    }else{
                        //selected back
                        filterAdapter.setItemSelectedBack()
                        PageJumpUtil.jumpAccessAllActivityFromBottom(this@HomeActivity)
                    }
                }
            }
        })
        // Both branches restore the selection from mEfPositionEffIndex; on first open that index
        // is 0, so item 0 is both stored and selected.
        if (mEfPositionEff == null) {
            mEfPositionEff = filterAdapter.getItem(0)
            filterAdapter.setItemSelected(mEfPositionEffIndex)
            filterAdapter.setLastBeforeSelected(mEfPositionEff!!)
        }else{
            filterAdapter.setItemSelected(mEfPositionEffIndex)
            filterAdapter.setLastBeforeSelected(mEfPositionEff!!)
        }
        mRvFilter.adapter = filterAdapter
        //显示滤镜控件
        mRvFilter.visibility = View.VISIBLE
        //滤镜按钮上移
        val screenHeight: Int = DisplayUtil.getScreenHeight(this)
        val layoutParams: ConstraintLayout.LayoutParams = mRvFilter.layoutParams as ConstraintLayout.LayoutParams
        // Sets the top margin to the screen height before the 500 ms translationY animation of
        // -116 dp moves the list up.
        layoutParams.setMargins(0, screenHeight, 0, 0)
        mRvFilter.layoutParams = layoutParams

        val clViewAlphAnim: Animator = ObjectAnimator.ofFloat(this.mClOperationView, "alpha", 1.0f, 0.0f)
        clViewAlphAnim.duration = 500
        clViewAlphAnim.start()
        val rvAnim: Animator = ObjectAnimator.ofFloat(this.mRvFilter, "translationY", DisplayUtil.dpToPx(-116f))
        rvAnim.duration = 500
        rvAnim.start()
    }

    /**
     * Builds the four-column background grid from Realm and slides the panel into view while the
     * main controls fade out.
     */
    fun showBgViewLayout(){
        System.gc()
        rvBg.setHasFixedSize(true)
        rvBg.layoutManager = GridLayoutManager(this, 4)
        (rvBg.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        val bgs = realm.findAll<AnimojiBgRealm>(AnimojiBgRealm::class.java)
        // No stored backgrounds means the list was never downloaded, so the panel stays closed and
        // a toast is shown instead.
        if (bgs.size == 0){
            ToastUtil.e(this,"no network")
            return
        }

        val arrayList: ArrayList<AnimojiBgRealm> = arrayListOf()
        arrayList.addAll(bgs)
        // Entries are shown by descending order.
        if (arrayList.size > 1){
            arrayList.sortByDescending {
                it.order
            }
        }
        val mBgAdapter = BgAdapter(arrayList)
        mBgAdapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener<AnimojiBgRealm> {
            override fun onItemClick(adapter: BaseRecyclerAdapter<AnimojiBgRealm>, view: View, position: Int) {
                val item: AnimojiBgRealm = adapter.getItem(position) ?: return
                // For non-subscribers, items with lock_type 4 revert the selection and open the
                // subscription page without applying anything.
                if (SaveUtils.getData(this@HomeActivity, "is_sub_vc") != "1"){
                    item.lock_type?.let {
                        if (it == 4){
                            //selected back
                            mBgAdapter.setItemSelectedBack()
                            PageJumpUtil.jumpAccessAllActivityFromBottom(this@HomeActivity)
                            return
                        }
                    }
                }
                // An item whose zipfolder is "0" only reverts the selection; any other item builds
                // "<zipfolder><res_name>.bundle", hands it to FURenderer and closes the panel.
                if (item.zipfolder == "0") {
                    mBgAdapter.setItemSelectedBack()
                }else{
                    mBgAdapter.setLastBeforeSelected(item)
                    mBgPositionEff = item
                    mBgPath = "${item.zipfolder}${item.res_name}.bundle"
                    LOGUtil.e("mBgAdapter.....path = $mBgPath")
                    mFURenderer!!.onBackgroundSelected(mBgPath, 0)
                    closeBgViewLayout()
                }
            }
        })

        // Reselects the previously applied background when the panel is rebuilt.
        mBgPositionEff?.let {
            mBgAdapter.setItemSelected(it)
            mBgAdapter.setLastBeforeSelected(it)
        }
        rvBg.adapter = mBgAdapter
        // The panel consumes every touch so it is not passed on to the views behind it.
        rvBgViewLayout.setOnTouchListener { _, _ -> true }
        rvBgViewLayout.setOnClickListener(View.OnClickListener { })
        //滤镜按钮上移
        val screenHeight: Int = DisplayUtil.getScreenHeight(this)
        val layoutParams: ConstraintLayout.LayoutParams = rvBgViewLayout.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.height = DisplayUtil.dpToPx(252f).toInt()
        layoutParams.setMargins(0, screenHeight, 0, 0)
        rvBgViewLayout.layoutParams = layoutParams
        rvBgViewLayout.visibility = View.VISIBLE
        val clViewAlphAnim: Animator = ObjectAnimator.ofFloat(this.mClOperationView, "alpha", 1.0f, 0.0f)
        clViewAlphAnim.duration = 500
        clViewAlphAnim.start()
        // A single-value ObjectAnimator starts from the current translationY, so after
        // closeBgViewLayout left it at the screen height the panel slides back up to 0.
        val rvAnim: Animator = ObjectAnimator.ofFloat(this.rvBgViewLayout, "translationY", 0.0f)
        rvAnim.duration = 500
        rvAnim.start()
    }

    /**
     * Slides the background panel down by the screen height and sets it GONE when the animation
     * ends, while the main controls fade back in over the same 500 ms.
     */
    private fun closeBgViewLayout(){
        System.gc()
        val screenHeight: Int = DisplayUtil.getScreenHeight(this)
        val rvAnim: Animator = ObjectAnimator.ofFloat(this.rvBgViewLayout, "translationY", screenHeight.toFloat())
        rvAnim.duration = 500
        rvAnim.start()
        rvAnim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                rvBgViewLayout.visibility = View.GONE
            }
        })
        val clViewAlphAnim: Animator = ObjectAnimator.ofFloat(this.mClOperationView, "alpha", 0.0f, 1.0f)
        clViewAlphAnim.duration = 500
        clViewAlphAnim.start()

    }

    /**
     * Puts the tab bar into video mode at startup and binds the image button.
     */
    private fun initTableLeftView(){
        System.gc()
        isVideo = true
        isAnimVideoCelebmoji = false
        val screenWidth = DisplayUtil.getScreenWidth(this)
        val tabLayoutParams: ConstraintLayout.LayoutParams = mTabLayout.layoutParams as ConstraintLayout.LayoutParams
        tabLayoutWidth = tabLayoutParams.width
        // The left margin is half the screen width minus a quarter of the tab bar's layout width:
        // with a 1080 px screen and a 400 px wide bar it is 540 - 100 = 440 px.
        tabLayoutParams.setMargins(screenWidth/2-tabLayoutParams.width/4,0,0,15)
        mTabLayout.layoutParams = tabLayoutParams
        mTabVideo.setTextColor(Color.parseColor("#FFFFFFFF"))
        mTabCelebmoji.setTextColor(Color.parseColor("#99F5F5F5"))
        // isVideo was just set to true, so only isLivePhoto decides whether the mask switch is
        // shown.
        if (isVideo){
            if (isLivePhoto){
                swNoeffect.visibility = View.GONE
            }else{
                swNoeffect.visibility = View.VISIBLE
            }
        }else{
            swNoeffect.visibility = View.GONE
        }
        homeImageIv.setOnClickListener(InitTableLeftViewClickListener(homeImageIv, 2000L, this))
    }

    /**
     * True when mEffectType is 1 or when the external-file switch was turned on by
     * loadInternalConfigJson.
     */
    protected open fun isOpenPhotoVideo(): Boolean {
        return mEffectType == 1 || SwitchConfig.ENABLE_LOAD_EXTERNAL_FILE_TO_EFFECT
    }

    /**
     * showLandmarks allocates 239 * 2 floats per face only for 128, so this default of 32 gives 75
     * * 2 = 150 floats per face.
     */
    protected open fun getLandmarksType(): Int {
        return 32
    }

    /**
     * Gates the tap-to-focus handling in onTouchEvent.
     */
    protected open fun showAutoFocus(): Boolean {
        return true
    }

    protected open fun isOpenResolutionChange(): Boolean {
        return false
    }

    /**
     * Sets the camera renderer to mode 0 and fades mGlSurfaceAnimView in over 500 ms; the
     * isAnimVideoCelebmoji guard ignores further tab taps until something clears it.
     */
    fun setTableLeftView() {
        System.gc()
        if (isAnimVideoCelebmoji) {
            return
        }
        mCameraRenderer!!.mode = 0
        isAnimVideoCelebmoji = true
        mGlSurfaceAnimView.visibility = View.VISIBLE
        val rvAnim: Animator = ObjectAnimator.ofFloat(mGlSurfaceAnimView, "alpha", 0.0f, 1.0f)
        rvAnim.duration = 500
        rvAnim.start()
        rvAnim.addListener(RightViewAnimListener(this))
    }

    /**
     * Time of the last back press that showed the exit toast; starting at 0, the very first press
     * always shows it.
     */
    private var time: Long = 0

    /**
     * Same as setTableLeftView but sets mode 1 and attaches LeftViewAnimListener when the fade
     * ends.
     */
    fun setTableRightView(){

        System.gc()
        if (isAnimVideoCelebmoji) {
            return
        }

        mCameraRenderer!!.mode = 1
        isAnimVideoCelebmoji = true
        mGlSurfaceAnimView.visibility = View.VISIBLE
        val rvAnim: Animator = ObjectAnimator.ofFloat(mGlSurfaceAnimView, "alpha", 0.0f, 1.0f)
        rvAnim.duration = 500
        rvAnim.start()
        rvAnim.addListener(LeftViewAnimListener(this))
    }

    /**
     * A single-finger ACTION_DOWN that the base activity did not handle triggers tap-to-focus at
     * the raw screen position, with an area of the 90 dp dimension.
     */
    override fun onTouchEvent(motionEvent: MotionEvent): Boolean {
        if (super.onTouchEvent(motionEvent)) {
            return true
        }
        if (!showAutoFocus()) {
            return false
        }
        if (motionEvent.pointerCount == 1 && motionEvent.action == MotionEvent.ACTION_DOWN) {
            LOGUtil.e("mCameraRenderer!!.exposureCompensation ${mCameraRenderer!!.exposureCompensation}")
            mCameraRenderer!!.handleFocus(motionEvent.rawX, motionEvent.rawY, resources.getDimensionPixelSize(R.dimen.dimen_90_dp))
            return true
        }
        return false
    }

    /**
     * Reopens the camera, handles the first-run subscription prompt or the permission check,
     * refreshes the badges and restarts the network poll on each return to the screen.
     */
    override fun onResume() {
        super.onResume()
        if(toResultPage){
            toResultPage = false
            hideVoiceLoading()
        }
        // onCreate and onResume here pair with onPause and onDestroy in onPause, so the camera is
        // released when the screen is left and opened again on every return.
        this.mCameraRenderer!!.onCreate()
        this.mCameraRenderer!!.onResume()

        // An unset "home_open_sub_state" starts as "true".
        if (SaveUtils.getData(this, "home_open_sub_state") == "") {
            SaveUtils.saveData(this, "home_open_sub_state", "true")
        }

        // Only when it is "false" and the splash flag is "true" is a non-subscriber sent to the
        // subscription page, with the flag reset to "true" so this happens once; that pass skips
        // the permission check, and every other case runs it.
        if (SaveUtils.getData(this, "home_open_sub_state") == "false" && SaveUtils.getData(this, "splash_open_state") == "true") {
            if (SaveUtils.getData(this, "is_sub_vc") != "1"){
                SaveUtils.saveData(this, "home_open_sub_state", "true")
                PageJumpUtil.jumpAccessAllActivityFromBottom(this)
            }else{
                //判断权限的通过
                checkPermissionState()
            }
        } else {
            //判断权限的通过
            checkPermissionState()
        }

        // The "new" badge on the avatar button stays until "has_new_tip" is saved as "true".
        if(SaveUtils.getData(this, "has_new_tip") != "true"){
            homeAvatarNewIv.visibility = View.VISIBLE
        }else{
            homeAvatarNewIv.visibility = View.GONE
        }

        if(SaveUtils.getData(this, "is_sub_vc") != "1" && isVideo){
            homelivephotoProIv.visibility = View.VISIBLE
        }else{
            homelivephotoProIv.visibility = View.GONE
        }

        if(SaveUtils.getData(this, "is_sub_vc") == "1"){
            homeVipIv.visibility = View.GONE
        }else{
            homeVipIv.visibility = View.VISIBLE
        }

        checkNet()
    }

    /**
     * Polls connectivity every 3 seconds on the main thread and shows a blocking overlay while
     * offline.
     */
    private fun checkNet(){
        if (dnet != null && !dnet!!.isDisposed){
            dnet!!.dispose()
            dnet = null
        }

        // interval first emits after one full period, so the overlay is first updated 3 seconds
        // after onResume; bindUntilEvent ends the poll at ON_DESTROY.
        Observable.interval(3000,TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .bindUntilEvent(this, Lifecycle.Event.ON_DESTROY)
            .subscribe(object : Observer<Long>{
            override fun onSubscribe(d: Disposable) {
                dnet = d
            }

            override fun onNext(t: Long) {
                if (NetUtils.isConnected(this@HomeActivity)){
                    homeNoNetLayout.visibility = View.GONE
                }else{
                    homeNoNetLayout.visibility = View.VISIBLE
                    // While offline the overlay consumes all touches, so the controls below it
                    // cannot be used.
                    homeNoNetLayout.setOnTouchListener { _, _ -> true }
                    homeNoNetLayout.setOnClickListener { }
                }
            }

            override fun onError(e: Throwable) {

            }

            override fun onComplete() {
            }

        })

    }

    /**
     * Releases the camera, and if a recording is running marks it stopped and restores the UI
     * through stopLuzhi, so the muxer does not keep writing after the screen is left.
     */
    override fun onPause() {
        super.onPause()
        this.mCameraRenderer!!.onPause()
        this.mCameraRenderer!!.onDestroy()
        if (!mIsRecordStopped){
            mIsRecordStopped = true
            mTakePicBtn.isClickable = true
            stopLuzhi()
        }
    }

    /**
     * Called from FURenderer, so all view changes are posted to the UI thread.
     */
    override fun onTrackStatusChanged(type: Int, status: Int) {
        if (mEffectType == 6) {
            runOnUiThread { mTvTrackStatus.visibility = View.GONE }
        } else {
            runOnUiThread {
                //开启无特效 啥都不显示
                if (swNoeffectState) {
                    mTvTrackStatus.visibility = View.INVISIBLE
                }else{
                    // A positive status hides the hint and stops here. Otherwise the type picks
                    // the text: type 1024 with status 0 shows "No Face Found", and an unknown type
                    // shows an empty hint.
                    mTvTrackStatus.visibility = if (status > 0) View.INVISIBLE else View.VISIBLE
                    if (status > 0) {
                        return@runOnUiThread
                    }
                    val trackText: String = when (type) {
                        8 -> "No Gesture Tracking"
                        1024 -> "No Face Found"
                        65536 -> "No Body Tracking"
                        else -> ""
                    }
                    mTvTrackStatus.text = trackText
                }
            }
        }
    }

    /**
     * Runs on the GL thread once the surface exists, so FURenderer sets up its GL state here and
     * turns beautification on.
     */
    override fun onSurfaceCreated() {
        mFURenderer!!.onSurfaceCreated()
        mFURenderer!!.setBeautificationOn(true)
    }

    override fun onSurfaceChanged(viewWidth: Int, viewHeight: Int) {}
    /**
     * Called on the GL thread for every camera frame. The rendered texture is used in a fixed
     * order: landmarks, then the video encoder, then a pending snapshot, and finally it is
     * returned to the camera renderer.
     */
    override fun onDrawFrame(cameraNv21Byte: ByteArray?, cameraTextureId: Int, cameraWidth: Int, cameraHeight: Int, mvpMatrix: FloatArray?, texMatrix: FloatArray?, timeStamp: Long): Int {
        var texId = if (mIsDualInput) {
            mFURenderer!!.onDrawFrame(cameraNv21Byte, cameraTextureId, cameraWidth, cameraHeight)
        } else {
            mFURenderer!!.onDrawFrame(cameraNv21Byte, cameraWidth, cameraHeight)
        }
        showLandmarks()
        // The timestamp is divided by Constant.NANO_IN_ONE_MILLI_SECOND before reaching
        // sendRecordingData, which measures the recording time from it.
        sendRecordingData(texId, GlUtil.IDENTITY_MATRIX, texMatrix, timeStamp / Constant.NANO_IN_ONE_MILLI_SECOND)
        // Width and height are passed as cameraHeight then cameraWidth, the same swap
        // startRecording uses for the video size.
        takePicture(texId, GlUtil.IDENTITY_MATRIX, texMatrix, cameraHeight, cameraWidth)
        return texId
    }

    override fun onSurfaceDestroy() {
        mFURenderer!!.onSurfaceDestroyed()
    }

    /**
     * Passes the new facing and orientation to FURenderer, then swaps the camera icon on the UI
     * thread.
     */
    override fun onCameraChanged(cameraFacing: Int, cameraOrientation: Int) {
        mFURenderer!!.onCameraChange(cameraFacing, cameraOrientation)
        runOnUiThread {
            if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK){
                homeFaceIv.setImageResource(R.mipmap.vo_cam_turn_video)
            }else{
                homeFaceIv.setImageResource(R.mipmap.vo_cam_turn)
            }
        }
    }

    /**
     * Only requests a snapshot; the next onDrawFrame reads it through takePicture.
     */
    open fun takePic() {
        if (mIsTakingPic) {
            return
        }
        mIsNeedTakePic = true
        mIsTakingPic = true
    }

    /**
     * Runs on the GL thread; clearing mIsNeedTakePic first limits each request to one bitmap read,
     * and the result goes to mOnReadBitmapListener.
     */
    protected open fun takePicture(texId: Int, mvpMatrix: FloatArray?, texMatrix: FloatArray?, texWidth: Int, texHeight: Int) {
        if (!mIsNeedTakePic) {
            return
        }
        mIsNeedTakePic = false
        BitmapUtil.glReadBitmap(texId, texMatrix, mvpMatrix, texWidth, texHeight, mOnReadBitmapListener, false)
    }

    private var mOnReadBitmapListener: BitmapUtil.OnReadBitmapListener = ReadBitmapListener(this)

    /**
     * Sets mEffectType to 7 and builds FURenderer for up to four faces with the default effect,
     * background bundle and front-camera orientation prepared in onCreate, with this activity as
     * debug, tracking and bundle-load listener.
     */
    private fun initFURenderer(): FURenderer {
        mEffectType = 7
        return FURenderer.Builder(this)
            .maxFaces(4)
            .setNeedAnimoji3D(true)
            .inputTextureType(1)
            .defaultEffect(mAnimojiPositionEffect)
            .defaultBgPath(mBgPath)
            .inputImageOrientation(mFrontCameraOrientation)
            .setLoadAiHumanProcessor(false)
            .maxHumans(0)
            .setNeedFaceBeauty(true)
            .setOnFUDebugListener(this)
            .setOnTrackingStatusChangedListener(this)
            .setOnBundleLoadCompleteListener(this)
            .build()
    }

    /**
     * Only when the event code is 1 and mEffectType is 3 are edge distances set for tall screens:
     * a 1080 by 2340 display gives 2.17, above 16/9 (about 1.78), while a 1080 by 1920 one gives
     * exactly 1.78 and is left alone.
     */
    override fun onBundleLoadComplete(what: Int) {
        if (what == 1
            && mEffectType == 3
        ) {
            val dm = ScreenUtils.getScreenInfo(this@HomeActivity)
            val ratio = dm.heightPixels.toFloat() / dm.widthPixels.toFloat()
            if (ratio > 16f / 9f) {
                //道具加载完成之后，设置 zoom_area 自适应
                mFURenderer!!.setEdgeDistance(0.1f)
            }
        }
    }

    override fun onFpsChange(fps: Double, renderTime: Double) {}

    /**
     * 获取人脸landmarks点
     */
    private fun showLandmarks() {
        if (!BaseCameraRenderer.ENABLE_DRAW_LANDMARKS) {
            return
        }
        val trackedFaceCount = mFURenderer!!.trackedFaceCount
        if (trackedFaceCount > 0) {
            // Arrays are rebuilt only when the face count changes, and each frame refills them in
            // place.
            if (mTrackedFaceCount != trackedFaceCount) {
                mLandmarksDataArray = Array(
                    trackedFaceCount
                ) {
                    if (128 == getLandmarksType()) {
                        FloatArray(239 * 2)
                    } else {
                        FloatArray(75 * 2)
                    }
                }
                mTrackedFaceCount = trackedFaceCount
            }
            for (index in 0 until trackedFaceCount) {
                mFURenderer!!.getLandmarksData(index, mLandmarksDataArray[index])
            }
            mCameraRenderer!!.setLandmarksDataArray(mLandmarksDataArray)
        } else if (mTrackedFaceCount != trackedFaceCount) {
            for (data in mLandmarksDataArray) {
                Arrays.fill(data, 0f)
            }
            mCameraRenderer!!.setLandmarksDataArray(mLandmarksDataArray)
            mTrackedFaceCount = trackedFaceCount
        }
    }

    /**
     * Stored in a field so startToRecognition can remove and re-add the same instance.
     */
    private val recognizingHandler: EventHandler<SpeechRecognitionEventArgs> = RecognizingHandler(this)

    /**
     * Both builders are replaced by startToRecognition before each take; handleVoice reads only
     * mVoiceStringBuilder.
     */
    var mVoiceStringShowBuilder :StringBuilder = StringBuilder()
    var mVoiceStringBuilder : StringBuilder = StringBuilder()
    /**
     * A one-element array that startToRecognition resets to 0.0 before each take.
     */
    val lastTime = DoubleArray(1)
    private var mSpeechConfig: SpeechConfig? = null

    var mSpeechRecognizer :SpeechRecognizer? = null
    /**
     * Started once in onCreate; a Java thread cannot be started twice, so later waits use join
     * only.
     */
    val speechInit = Thread { initSpeech() }

    private var mSynthesizer :Synthesizer? = null

    /**
     * voiceRunable keeps waiting while this is true.
     */
    var mIsRecognizing = false

    /**
     * Created during construction on the main thread, so its callbacks run on the main looper.
     */
    val mHandler: Handler = Handler()
    //handler循环
    val voiceRunable:Runnable = object : Runnable{
        override fun run() {
            if (!NetUtils.isConnected(this@HomeActivity)){
                if (!isVideo){
                    LOGUtil.d("voiceRunable  1508....")
                    toResultPage = true
                    PageJumpUtil.jumpResultActivity(this@HomeActivity,mVideoOutFile!!.absolutePath,isVideo,"Unable to recognize your speech.")
                }else{
                    toResultPage = true
                    PageJumpUtil.jumpResultActivity(this@HomeActivity,mVideoOutFile!!.absolutePath,isVideo,"Unable to recognize your speech.")
                }
                return
            }
            if (!mIsRecognizing){
                handleVoice()
            }else{
                mHandler.postDelayed(this,2500)//再次等待
            }
        }
    }

    /**
     * Runs on the AsyncTask worker from startLuzhi; it creates a new cache-dir MP4 and muxer and
     * attaches the encoders.
     */
    open fun startRecording() {
        LOGUtil.e("startRecording: ")
        try {
            mStartTime = 0
            val name ="voice_change_video_" + MiscUtil.getCurrentDate() + ".mp4"
            mVideoOutFile = File(FileUtils.getExternalCacheDir(this),name)
            mMuxer = MediaMuxerWrapper(mVideoOutFile!!.absolutePath)
            LOGUtil.e("startRecording: ${mVideoOutFile!!.absolutePath}")
            // for video capturing
            val videoWidth = mCameraRenderer!!.cameraHeight
            val videoHeight = mCameraRenderer!!.cameraWidth
            val diff = (videoHeight - videoWidth) / 2
            // Outside video mode the encoder gets videoWidth twice as its size followed by 0,
            // -diff and the full size, for the example above 720, 720, 0, -280, 720, 1280.
            if (!isVideo){
                MediaVideoEncoder(mMuxer,mMediaEncoderListener,videoWidth,videoWidth,0,-diff,videoWidth,videoHeight)
            }else{
                MediaVideoEncoder(mMuxer,mMediaEncoderListener,videoWidth,videoHeight)
            }
            // for audio capturing
            if (isVideo && isLivePhoto){
                MediaAudioEncoder(mMuxer,mMediaEncoderListener)
            }
            // prepare must come before startRecording; an IOException is only logged, and mMuxer
            // keeps whatever was assigned before the failure.
            mMuxer!!.prepare()
            mMuxer!!.startRecording()
        } catch (e: IOException) {
            LOGUtil.e("startCapture:$e")
        }
    }

    /**
     * Clears mVideoEncoder under mRecordLock before stopping the muxer, so the GL thread stops
     * sending frames first; with mMuxer already null a second call does nothing.
     */
    open fun stopRecording() {
        LOGUtil.e("stopRecording: ")
        if (mMuxer != null) {
            synchronized(mRecordLock) {
                mVideoEncoder = null
            }
            mMuxer!!.stopRecording()
            mMuxer = null
        }
    }

    /**
     * sendRecordingData forwards frames only while this is non-null; stopRecording clears it under
     * mRecordLock.
     */
    var mVideoEncoder: MediaVideoEncoder? = null
    val mRecordLock = Any()
    /**
     * Runs on the GL thread and holds mRecordLock for the whole frame so stopRecording cannot
     * clear the encoder halfway through.
     */
    protected open fun sendRecordingData(texId: Int, mvpMatrix: FloatArray?, texMatrix: FloatArray?, timeStamp: Long) {
        synchronized(mRecordLock) {
            if (mVideoEncoder != null) {
                // Subscribers get the watermark program only when "has_watermark" is "1" and the
                // renderer has one, and plain frames otherwise; non-subscribers get the watermark
                // program whenever the renderer provides it.
                if (SaveUtils.getData(this, "is_sub_vc") == "1"){
                    if (SaveUtils.getData(this, "has_watermark") == "1"){
                        if (mCameraRenderer != null && mCameraRenderer!!.programTextureWatermark != null){
                            mVideoEncoder!!.frameAvailableSoon(
                                texId,
                                texMatrix,
                                mvpMatrix,
                                mCameraRenderer!!.programTextureWatermark)
                        }
                    }else{
                        mVideoEncoder!!.frameAvailableSoon(texId, texMatrix, mvpMatrix)
                    }
                }else{
                    if (mCameraRenderer != null){
                        if (mCameraRenderer!!.programTextureWatermark != null){
                            mVideoEncoder!!.frameAvailableSoon(
                                texId,
                                texMatrix,
                                mvpMatrix,
                                mCameraRenderer!!.programTextureWatermark)
                        }else{
                            mVideoEncoder!!.frameAvailableSoon(texId, texMatrix, mvpMatrix)
                        }
                    }else{
                        mVideoEncoder!!.frameAvailableSoon(texId, texMatrix, mvpMatrix)
                    }
                }

                // The first encoded frame sets the start time: if it arrives at 5000 and a later
                // frame at 8200, the button shows 3200.
                if (mStartTime == 0L) {
                    mStartTime = timeStamp
                }
                runOnUiThread{
                    // Once a stop has set mIsRecordStopped, queued updates leave the timer alone.
                    if (!mIsRecordStopped) {
                        mTakePicBtn.second = timeStamp - mStartTime
                    }
                }
            }
        }
    }

    /**
     * Reads optional overrides from switch_config.json; when the file is missing every switch
     * keeps its current value.
     */
    open fun loadInternalConfigJson() {
        val internalConfigJson = File(Constant.EXTERNAL_FILE_PATH, "switch_config.json")
        if (!internalConfigJson.exists()) {
            return
        }
        try {
            val configJsonStr = FileUtils.readStringFromFile(internalConfigJson)
            val obj = JSONObject(configJsonStr)
            BaseCameraRenderer.ENABLE_DRAW_LANDMARKS = obj.optInt("draw_landmarks", 0) == 1
            SwitchConfig.ENABLE_LOAD_EXTERNAL_FILE_TO_EFFECT = obj.optInt(
                "sticker_import_file",
                0
            ) == 1
            // The makeup, hair, body and light-makeup switches become true when their key is 0 or
            // missing, unlike the landmark and sticker switches, which need 1.
            SwitchConfig.ENABLE_LOAD_EXTERNAL_FILE_TO_MAKEUP = obj.optInt(
                "makeup_import_file",
                0
            ) == 0
            SwitchConfig.ENABLE_LOAD_EXTERNAL_FILE_TO_HAIR = obj.optInt("hair_import_file", 0) == 0
            SwitchConfig.ENABLE_LOAD_EXTERNAL_FILE_TO_BODY = obj.optInt("body_import_file", 0) == 0
            SwitchConfig.ENABLE_LOAD_EXTERNAL_FILE_TO_LIGHT_MAKEUP = obj.optInt(
                "light_makeup_import_file",
                0
            ) == 0
            // Defaults to 15 * 1000 when the key is missing.
            SwitchConfig.VIDEO_RECORD_DURATION = obj.optInt("video_record_duration", 15 * 1000)
        } catch (e: IOException) {
            LOGUtil.e("loadInternalConfigJson: $e")
        } catch (e: JSONException) {
            LOGUtil.e("loadInternalConfigJson: $e")
        }
    }

    /**
     * Removes the voice-changing overlay and restores the controls; the VIP badge returns only for
     * non-subscribers, and the live photo badge only in video mode.
     */
    private fun hideVoiceLoading() {
        System.gc()
        homeVioceChangeTitle.visibility = View.GONE
        homeVioceChangeiv.visibility = View.GONE
        btLayout.visibility = View.VISIBLE
        if(SaveUtils.getData(this@HomeActivity, "is_sub_vc") == "1"){
            homeVipIv.visibility = View.GONE
            homelivephotoProIv.visibility = View.GONE
        }else{
            homeVipIv.visibility = View.VISIBLE
            if (isVideo){
                homelivephotoProIv.visibility = View.VISIBLE
            }else{
                homelivephotoProIv.visibility = View.GONE
            }
        }
        homeSettingIv.visibility = View.VISIBLE
        recordInputText.visibility = View.GONE
        homeVideoAnimView.visibility = View.GONE
        homeVioceChangeTitle.visibility = View.GONE
        homeVioceChangeiv.visibility = View.GONE
        homeVioceChangebgiv.visibility = View.GONE
    }

    /**
     * Shows a touch-blocking overlay that fades to 0.8 alpha over 300 ms, with the loading
     * animation and a frame of the recorded file loaded by Glide behind it; mVideoOutFile must
     * already be set.
     */
    fun showVoiceLoading() {
        System.gc()
        btLayout.visibility = View.GONE
        homeVipIv.visibility = View.GONE
        homeSettingIv.visibility = View.GONE
        val rvAnim: Animator = ObjectAnimator.ofFloat(homeVideoAnimView, "alpha", 0.0f, 0.8f)
        rvAnim.duration = 300
        rvAnim.start()

        homeVideoAnimView.visibility = View.VISIBLE
        homeVioceChangeTitle.visibility = View.VISIBLE//Voice changing...
        homeVioceChangeiv.visibility = View.VISIBLE
        homeVioceChangebgiv.visibility = View.VISIBLE

        homeVideoAnimView.setOnTouchListener { _, _ -> true }
        homeVideoAnimView.setOnClickListener { }

        Glide.with(this).load(R.mipmap.voice_loading).optionalTransform(WebpDrawable::class.java,
            WebpDrawableTransformation(CenterCrop())).into(homeVioceChangeiv)

        Glide.with(this).load(mVideoOutFile!!.absoluteFile).optionalTransform(WebpDrawable::class.java,
            WebpDrawableTransformation(CenterCrop())).into(homeVioceChangebgiv)


    }


    /**
     * Runs after recognition ends and produces the path handed to the result page.
     */
    private fun handleVoice() {
        LOGUtil.d("recognizing  ------handleVoice")
        // Synthesis, native voice changing and muxing all run on an io thread. Every branch emits
        // at most one value, and an empty string means "show the original video with an error".
        Observable.create<String> { emitter: ObservableEmitter<String> ->
            System.gc()
            if (mVoiceStringBuilder.isNotEmpty()) {
                var voiceText = mVoiceStringBuilder.toString()
                // Sentence marks become commas before synthesis, so "Hi! How are you?" becomes
                // "Hi, How are you,".
                voiceText = voiceText.replace("?",",").replace("!",",").replace(".",",")
                LOGUtil.d("recognizing 识别到的结果为 =$voiceText")
                val mAnimojiJson = JSONUtiles.parseFileToJson(mojipath)
                // When the JSON cannot be parsed nothing is emitted, so the 25-second timeout ends
                // the stream with an error and the error handler opens the result page with the
                // original video.
                if (null != mAnimojiJson) {// ai 配音
                    val aiSource = mAnimojiJson.aiSource
                    val voice: Voice
                    // The gender is compared in lower case; any value other than "male" picks the
                    // female voice.
                    voice = if (aiSource.gender.lowercase() == "male") {
                        Voice(aiSource.lang, aiSource.voice, Voice.Gender.Male, true, aiSource.rate)
                    } else {
                        Voice(aiSource.lang, aiSource.voice, Voice.Gender.Female, true, aiSource.rate)
                    }
                    mSynthesizer!!.SetVoice(voice,null)
                    val file = File(FileUtils.getExternalCacheDir(this), "audio/")
                    if (!file.exists()) {
                        file.mkdirs()
                    }
                    val pcmVoicePath = file.absolutePath + "/ai_voice.pcm"
                    // The synthesizer writes raw PCM to the cache audio folder, which combineMp4
                    // then reads as 16000 Hz mono.
                    mSynthesizer!!.SpeakToFile(this, voiceText, pcmVoicePath)
                    combineMp4(pcmVoicePath, 16000, 1, mAnimojiJson, HandleVoiceEditorListener(emitter))
                }
            } else {//用户没有录入任何声音
                LOGUtil.e("合成视频", "onFailure")
                emitter.onNext("")
                emitter.onComplete()
            }
        }
            .timeout(25, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                LOGUtil.i("recognizing ai 变声成功")
                // A non-empty path opens the result page with the new MP4; an empty one opens it
                // with the original recording and the error message.
                if (it.isNotEmpty()){
                    toResultPage = true
                    PageJumpUtil.jumpResultActivity(this,it.toString(),isVideo,"")
                }else{
                    toResultPage = true
                    PageJumpUtil.jumpResultActivity(this,mVideoOutFile!!.absolutePath,isVideo,"Unable to recognize your speech.")
                }
            }, {
                it.printStackTrace()
                LOGUtil.e("recognizing ai 变声出现异常$it")
                toResultPage = true
                PageJumpUtil.jumpResultActivity(this,mVideoOutFile!!.absolutePath,isVideo,"Unable to recognize your speech.")
            })
    }

    /**
     * Converts the synthesized PCM to WAV, runs the native filter, decodes the result back to PCM,
     * encodes it as AAC and muxes it with mVideoOutFile into a new dated MP4, reporting the path
     * or a failure to the listener.
     */
    private fun combineMp4(pcmPath: String, sampleRate: Int, channels: Int, mAnimojiJson: AnimojiJson, listener: OnEditorListener) {
        //第一次转换成wav
        val resultPath = "${getExternalFilesDir("audio")!!.absolutePath}/voicechanger.wav"
        PcmToWavUtil(sampleRate, channels).pcmToWav(pcmPath, resultPath, channels)
        LOGUtil.d("pcm  转换为wav 完成 地址为=$resultPath")
        //变音处理 第二次转wav 使用fmod软件加工 变声

        LOGUtil.d("使用fmod 过滤声音")
        val filterVoicePath = "${getExternalFilesDir("audio")!!.absolutePath}/voicechanger_filter.wav"
        val filterVFile = File(filterVoicePath)
        // Each output file is deleted and recreated before it is written, and its parent folder is
        // created when missing.
        if (!filterVFile.parentFile.exists()) {
            filterVFile.parentFile.mkdirs()
            filterVFile.createNewFile()
        } else {
            filterVFile.delete()
            filterVFile.createNewFile()
        }
        // Only the param block of the config reaches the native filter.
        val paramStr : String =  Gson().toJson(mAnimojiJson.param)
        changeVoice(resultPath,
            filterVoicePath,
            paramStr )
        LOGUtil.d("fmod 过滤声音 完毕 filterVoicePath=$filterVoicePath")
        //变声处理 第三次变程pcm
        val filterPcmVoicePath = "${getExternalFilesDir("aac")!!.absolutePath}/voicechanger_filter.pcm"
        val filterPcmVoiceFile = File(filterPcmVoicePath)
        if (!filterPcmVoiceFile.parentFile.exists()) {
            filterPcmVoiceFile.parentFile.mkdirs()
            filterPcmVoiceFile.createNewFile()
        } else {
            filterPcmVoiceFile.delete()
            filterPcmVoiceFile.createNewFile()
        }
        LOGUtil.d("过滤后的wav 开始转换为pcm")
        // Wav2PcmUtil returns the decoded format; null means the filtered WAV could not be
        // decoded, and the listener gets onFailure.
        val mediaFormat : MediaFormat? = Wav2PcmUtil.audio2Pcm(filterVoicePath,filterPcmVoicePath)
        if (mediaFormat != null){
            LOGUtil.d("过滤后的wav 转换为pcm 完成 filterPcmVoicePath=$filterPcmVoicePath")
            //变声处理 第四次变程aac
            val filterAacVoicePath = "${getExternalFilesDir("aac")!!.absolutePath}/voicechanger_filter.aac"
            val filterAacVoiceFile = File(filterAacVoicePath)
            if (!filterAacVoiceFile.parentFile.exists()) {
                filterAacVoiceFile.parentFile.mkdirs()
                filterAacVoiceFile.createNewFile()
            } else {
                filterAacVoiceFile.delete()
                filterAacVoiceFile.createNewFile()
            }
            try {
                // The AAC encoder gets 64000 together with the sample rate and channel count
                // decoded from the filtered WAV, not the 16000 Hz mono used for the first
                // conversion.
                PCMEncoder(64000,mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE),mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT)).encode(filterPcmVoiceFile, filterAacVoiceFile)
            }catch (e:Exception){
                LOGUtil.d("PCMEncoder e:${e.message}")
                listener.onFailure()
            }
            LOGUtil.d("过滤后的pcm 转换为aac 完成 filterAacVoicePath=$filterAacVoicePath")


            //变声处理 第五次合成 变声后的音频到录制视频中
            val mp4File = File(getExternalFilesDir("video")!!.absolutePath + "/video_" + MiscUtil.getCurrentDate() + ".mp4")
            if (!mp4File.parentFile.exists()) {
                mp4File.parentFile.mkdirs()
                mp4File.createNewFile()
            } else {
                mp4File.delete()
                mp4File.createNewFile()
            }
            LOGUtil.d("开始合成视频 filterAacVoicePath=$filterAacVoicePath         /path=${mVideoOutFile!!.absolutePath}         /mp4File=$mp4File")
            try {
                // Muxes the filtered AAC, starting at 0, with the recorded video into mp4File,
                // passing 64000 as the last argument.
                MediaUtil.combineVideos( filterAacVoicePath,0, mVideoOutFile!!.absolutePath, mp4File, 64000)
                LOGUtil.d("合成视频", "onSuccess ....maxInputSzie...\$64000")
                listener.onSuccess(mp4File.absolutePath)
            }catch (e : Exception){
                LOGUtil.d("合成视频", "onFailure")
                listener.onFailure()
            }
        }else{
            LOGUtil.d("过滤后的wav 开始转换为pcm", "mediaFormat == null")
            listener.onFailure()
        }
    }

    /**
     * Callback passed to every encoder created in startRecording.
     */
    private val mMediaEncoderListener = MediaEncoderCallback(this)

    /*
     * 语音识别
     */

    var mIsRecordStopped = true

    /**
     * Kept as a field for the same remove-then-add step as recognizingHandler.
     */
    private val recognizedHandler: EventHandler<SpeechRecognitionEventArgs> = RecognizedHandler(this)

    /**
     * Back handling in priority order: close the background panel, close the filter panel, turn a
     * visible premium dialog into the subscription page, and only then exit on a second press.
     */
    override fun onBackPressed() {
        LOGUtil.e("onBackPressed: 1...............")
        when {
            rvBgViewLayout.visibility == View.VISIBLE -> {
                LOGUtil.e("onBackPressed: 21...............")
                runOnUiThread {
                    closeBgViewLayout()
                }
            }
            mRvFilter.visibility == View.VISIBLE -> {
                LOGUtil.e("onBackPressed: 22...............")
                runOnUiThread {
                    mRvFilter.visibility = View.GONE
                    mRvFilter.translationY = 0f
                    mClOperationView.alpha = 1.0f
                }
            }
            else -> {
                // The dialog reference is dropped and the subscription page opens instead of
                // leaving the screen.
                if(premiumFeatureDialog != null && premiumFeatureDialog?.isShowing!!){
                    LOGUtil.e("onBackPressed: 2...............")
                    premiumFeatureDialog = null
                    PageJumpUtil.jumpAccessAllActivityFromBottom(this@HomeActivity)
                    return
                }
                LOGUtil.e("onBackPressed: 3...............")
                val currentTime = System.currentTimeMillis()
                // A press within 1000 ms of the last toast finishes the activity; for example a
                // toast at 10.0 s followed by a press at 10.6 s exits, while one at 11.2 s shows
                // the toast again.
                if (currentTime - time >= 1000) {
                    LOGUtil.e("onBackPressed: 4...............")
                    time = currentTime
                    Toast.makeText(this, "Try again", Toast.LENGTH_SHORT).show()
                } else {
                    LOGUtil.e("onBackPressed: 5...............")
                    finish()
                }
            }
        }
    }


    /**
     * 手动释放资源
     */
    override fun onDestroy() {
        // After unregistering from EventBus, the whole app process is killed, so nothing in this
        // process runs after this activity is destroyed.
        super.onDestroy()

        Glide.get(this).clearMemory()
        System.gc()

        EventBus.getDefault().unregister(this)
        Process.killProcess(Process.myPid())

    }

    /**
     * Clears Glide's memory cache whenever the screen is no longer visible.
     */
    override fun onStop() {
        super.onStop()
        Glide.get(this).clearMemory()
        System.gc()
    }
}
