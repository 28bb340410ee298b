package com.vo.erdwsw.base.renderer

import android.app.Activity
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.opengl.Matrix
import android.os.Handler
import android.os.HandlerThread
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

/**
 * Camera preview through an OES texture on a GLSurfaceView. Each frame goes to the listener
 * (the face renderer), and the texture it returns is drawn to the view, centre-cropped, upright
 * and mirrored for the front camera. Camera work runs on a thread that lives from [onCreate] to
 * [onDestroy]; the camera opens once the GL surface exists.
 */
abstract class BaseCameraRenderer(
    protected val mActivity: Activity,
    protected val mGlSurfaceView: GLSurfaceView,
    protected val mOnRendererStatusListener: OnRendererStatusListener
) : GLSurfaceView.Renderer {

    /**
     * The tab the preview serves: 0 celebmoji (square view), 1 video (full screen). The screen
     * resizes the view for it, and the crop follows the surface size.
     */
    @Volatile
    var mode = 0

    /** Preview size as the sensor delivers it (landscape). */
    @Volatile
    var cameraWidth = DEFAULT_PREVIEW_WIDTH
        private set
    @Volatile
    var cameraHeight = DEFAULT_PREVIEW_HEIGHT
        private set

    /** The recording's watermark, made by [createWatermarkTexture]; null without one. */
    @Volatile
    var programTextureWatermark: WatermarkProgram? = null
        private set

    /**
     * The latest preview buffer, set on the camera thread and read on the GL thread. It is null
     * until the current camera's first frame.
     */
    @Volatile
    protected var mCameraNv21Byte: ByteArray? = null
    @Volatile
    protected var mViewWidth = 0
    @Volatile
    protected var mBackgroundHandler: Handler? = null

    @Volatile
    private var mViewHeight = 0
    @Volatile
    private var mCameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT
    @Volatile
    private var mCameraOrientation = 270
    @Volatile
    private var mMatricesDirty = true
    @Volatile
    private var mSurfaceTexture: SurfaceTexture? = null
    private var mBackgroundThread: HandlerThread? = null
    private var mCameraTextureId = 0
    private var mProgramOes: TextureProgram? = null
    private var mProgram2d: TextureProgram? = null
    private var mLandmarksProgram = 0
    private var mLandmarksDataArray: Array<FloatArray>? = null
    private val mStMatrix = FloatArray(16)
    private val mTexMatrix = FloatArray(16)
    /** Maps view texture coordinates to sensor coordinates (0..1, y up): rotation and mirror. */
    private val mRotationMatrix = FloatArray(16)
    private val mMvpMatrix = FloatArray(16)

    abstract val exposureCompensation: Float

    /** Focuses and meters on a screen point, over a square of [areaSize] pixels. */
    abstract fun handleFocus(rawX: Float, rawY: Float, areaSize: Int)

    /** Called on the camera thread; reports through [onCameraOpened]. */
    protected abstract fun openCamera(cameraFacing: Int, surfaceTexture: SurfaceTexture)

    protected abstract fun closeCamera()

    /**
     * Must run before the surface exists. onSurfaceCreated posts the camera open to this thread,
     * and without a handler the camera never opens.
     */
    fun onCreate() {
        val thread = HandlerThread("CameraRenderer")
        thread.start()
        mBackgroundThread = thread
        mBackgroundHandler = Handler(thread.looper)
    }

    fun onResume() {
        mGlSurfaceView.onResume()
    }

    fun onPause() {
        if (mSurfaceTexture != null) {
            // The GL objects belong to the GL thread and must go before the view drops its context.
            val latch = CountDownLatch(1)
            mGlSurfaceView.queueEvent {
                destroyGl()
                latch.countDown()
            }
            // Waits at most 500 ms; after that the pause goes on even if the GL objects are still
            // alive.
            latch.await(500, TimeUnit.MILLISECONDS)
        }
        mGlSurfaceView.onPause()
        // Closing is posted, so it runs after any open already queued on the camera thread.
        mBackgroundHandler?.post { closeCamera() }
    }

    fun onDestroy() {
        // quitSafely still runs tasks already posted, such as the closeCamera from onPause, and
        // then ends the thread.
        mBackgroundThread?.quitSafely()
        mBackgroundThread = null
        mBackgroundHandler = null
    }

    fun switchCamera() {
        // There is no surface texture before the surface exists or after a pause, so there is
        // nothing to switch onto and this returns.
        val surfaceTexture = mSurfaceTexture ?: return
        val facing = if (mCameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            Camera.CameraInfo.CAMERA_FACING_BACK
        } else {
            Camera.CameraInfo.CAMERA_FACING_FRONT
        }
        // openCamera closes the current camera first. Facing and matrices change only when the new
        // camera reports through onCameraOpened.
        mBackgroundHandler?.post { openCamera(facing, surfaceTexture) }
    }

    /** Called on the GL thread. */
    fun createWatermarkTexture() {
        if (programTextureWatermark == null) {
            programTextureWatermark = WatermarkProgram(mActivity)
        }
    }

    /** Landmark points (x, y pairs in preview pixels) per face, drawn while ENABLE_DRAW_LANDMARKS. */
    fun setLandmarksDataArray(landmarksDataArray: Array<FloatArray>) {
        mLandmarksDataArray = landmarksDataArray
    }

    protected fun onCameraOpened(cameraFacing: Int, cameraOrientation: Int, previewWidth: Int, previewHeight: Int) {
        mCameraFacing = cameraFacing
        mCameraOrientation = cameraOrientation
        cameraWidth = previewWidth
        cameraHeight = previewHeight
        // Drops the old camera's buffer so no frame of the old size reaches the face renderer.
        // Drawing waits for the new camera's first buffer.
        mCameraNv21Byte = null
        // The GL thread rebuilds the matrices on the next frame for the new orientation and
        // facing.
        mMatricesDirty = true
        mOnRendererStatusListener.onCameraChanged(cameraFacing, cameraOrientation)
    }

    /** The sensor point (0..1, y up, before mirroring) under a point of the view, in pixels. */
    protected fun viewToSensor(x: Float, y: Float): FloatArray {
        val inverse = FloatArray(16)
        // Undoing the crop scale turns view coordinates into quad coordinates (-1..1).
        Matrix.invertM(inverse, 0, mMvpMatrix, 0)
        val quad = FloatArray(4)
        // Screen y grows downward and clip y upward, hence 1 - 2y/height. The view centre maps to
        // (0.5, 0.5) whatever the rotation.
        Matrix.multiplyMV(quad, 0, inverse, 0, floatArrayOf(2f * x / mViewWidth - 1f, 1f - 2f * y / mViewHeight, 0f, 1f), 0)
        val sensor = FloatArray(4)
        Matrix.multiplyMV(sensor, 0, mRotationMatrix, 0, floatArrayOf((quad[0] + 1f) / 2f, (quad[1] + 1f) / 2f, 0f, 1f), 0)
        return sensor
    }

    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        mCameraTextureId = TextureProgram.createTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES)
        sOesTextureId = mCameraTextureId
        val surfaceTexture = SurfaceTexture(mCameraTextureId)
        // Each new camera frame asks for a draw; updateTexImage in onDrawFrame picks the frame up.
        surfaceTexture.setOnFrameAvailableListener { mGlSurfaceView.requestRender() }
        mSurfaceTexture = surfaceTexture
        mProgramOes = TextureProgram(true)
        mProgram2d = TextureProgram(false)
        mMatricesDirty = true
        mOnRendererStatusListener.onSurfaceCreated()
        // The facing is read here on the GL thread, and the camera opens on the camera thread once
        // the surface texture exists.
        val facing = mCameraFacing
        mBackgroundHandler?.post { openCamera(facing, surfaceTexture) }
    }

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        GLES20.glViewport(0, 0, width, height)
        mViewWidth = width
        mViewHeight = height
        mMatricesDirty = true
        mOnRendererStatusListener.onSurfaceChanged(width, height)
    }

    override fun onDrawFrame(gl: GL10?) {
        val surfaceTexture = mSurfaceTexture ?: return
        surfaceTexture.updateTexImage()
        // The face renderer needs the NV21 bytes, which lag the first texture frames.
        val nv21 = mCameraNv21Byte ?: return
        surfaceTexture.getTransformMatrix(mStMatrix)
        if (mMatricesDirty) {
            updateMatrices()
        }
        // Texture coordinates go through the rotation first, then through the SurfaceTexture's own
        // transform.
        Matrix.multiplyMM(mTexMatrix, 0, mStMatrix, 0, mRotationMatrix, 0)
        val texId = mOnRendererStatusListener.onDrawFrame(nv21, mCameraTextureId, cameraWidth, cameraHeight,
            mMvpMatrix, mTexMatrix, surfaceTexture.timestamp)
        GLES20.glViewport(0, 0, mViewWidth, mViewHeight)
        GLES20.glClearColor(0f, 0f, 0f, 1f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        // The face renderer returns a 2D texture; a pass-through one returns the camera's own.
        val program = if (texId == mCameraTextureId) mProgramOes else mProgram2d
        program?.draw(texId, mTexMatrix, mMvpMatrix)
        if (ENABLE_DRAW_LANDMARKS) {
            drawLandmarks()
        }
    }

    private fun updateMatrices() {
        // Cleared before the rebuild, so a change flagged meanwhile from another thread causes one
        // more rebuild.
        mMatricesDirty = false
        // Turns the view upright: rotate by the sensor orientation, mirror the front camera.
        Matrix.setIdentityM(mRotationMatrix, 0)
        Matrix.translateM(mRotationMatrix, 0, 0.5f, 0.5f, 0f)
        // The rotation is about the texture centre, so 90 or 270 degrees keeps the 0..1 range
        // inside 0..1.
        Matrix.rotateM(mRotationMatrix, 0, mCameraOrientation.toFloat(), 0f, 0f, 1f)
        if (mCameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            Matrix.scaleM(mRotationMatrix, 0, -1f, 1f, 1f)
        }
        Matrix.translateM(mRotationMatrix, 0, -0.5f, -0.5f, 0f)
        // Centre crop of the upright image into the view.
        val imageRatio = if (mCameraOrientation % 180 != 0) {
            cameraHeight.toFloat() / cameraWidth
        } else {
            cameraWidth.toFloat() / cameraHeight
        }
        // Before the view has a size the two ratios match, and no scaling happens.
        val viewRatio = if (mViewHeight > 0) mViewWidth.toFloat() / mViewHeight else imageRatio
        Matrix.setIdentityM(mMvpMatrix, 0)
        // The quad is stretched past the view on one axis, which crops it. A square view (ratio 1)
        // with 0.5625 scales y by 1.78. A 1080x2340 view (0.46) scales x by 1.22.
        if (imageRatio > viewRatio) {
            Matrix.scaleM(mMvpMatrix, 0, imageRatio / viewRatio, 1f, 1f)
        } else {
            Matrix.scaleM(mMvpMatrix, 0, 1f, viewRatio / imageRatio, 1f)
        }
    }

    private fun drawLandmarks() {
        val faces = mLandmarksDataArray ?: return
        if (mLandmarksProgram == 0) {
            mLandmarksProgram = TextureProgram.createProgram(LANDMARKS_VERTEX_SHADER, LANDMARKS_FRAGMENT_SHADER)
        }
        val inverse = FloatArray(16)
        Matrix.invertM(inverse, 0, mRotationMatrix, 0)
        // Each face array holds x, y pairs; an odd trailing value is ignored.
        val count = faces.sumOf { it.size / 2 }
        val points = FloatArray(count * 2)
        val sensor = FloatArray(4)
        val view = FloatArray(4)
        var k = 0
        for (face in faces) {
            for (i in 0 until face.size / 2) {
                sensor[0] = face[2 * i] / cameraWidth
                // Preview pixels run y downward, but sensor space runs y upward.
                sensor[1] = 1f - face[2 * i + 1] / cameraHeight
                sensor[2] = 0f
                sensor[3] = 1f
                // The inverse rotation gives view texture coordinates. The shader then applies the
                // preview's MVP, so the points line up with the cropped image.
                Matrix.multiplyMV(view, 0, inverse, 0, sensor, 0)
                points[k++] = view[0] * 2f - 1f
                points[k++] = view[1] * 2f - 1f
            }
        }
        GLES20.glUseProgram(mLandmarksProgram)
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(mLandmarksProgram, "uMvpMatrix"), 1, false, mMvpMatrix, 0)
        val aPosition = GLES20.glGetAttribLocation(mLandmarksProgram, "aPosition")
        GLES20.glEnableVertexAttribArray(aPosition)
        // A stride of 8 bytes is one x, y pair of floats.
        GLES20.glVertexAttribPointer(aPosition, 2, GLES20.GL_FLOAT, false, 8, TextureProgram.floatBuffer(*points))
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, count)
        GLES20.glDisableVertexAttribArray(aPosition)
        GLES20.glUseProgram(0)
    }

    private fun destroyGl() {
        // The listener frees its GL objects first, while the context is still current.
        mOnRendererStatusListener.onSurfaceDestroy()
        mProgramOes?.release()
        mProgramOes = null
        mProgram2d?.release()
        mProgram2d = null
        programTextureWatermark?.release()
        programTextureWatermark = null
        if (mLandmarksProgram != 0) {
            GLES20.glDeleteProgram(mLandmarksProgram)
            mLandmarksProgram = 0
        }
        // Releasing the surface texture stops camera frames arriving here; the next
        // onSurfaceCreated makes a new one.
        mSurfaceTexture?.release()
        mSurfaceTexture = null
        GLES20.glDeleteTextures(1, intArrayOf(mCameraTextureId), 0)
    }

    companion object {
        /** Debug switch (the internal switch_config.json) for drawing face landmarks. */
        @JvmField
        var ENABLE_DRAW_LANDMARKS = false

        /** The preview's camera texture, so the recorder can tell it from a 2D texture. */
        @Volatile
        var sOesTextureId = 0

        const val DEFAULT_PREVIEW_WIDTH = 1280
        const val DEFAULT_PREVIEW_HEIGHT = 720

        private const val LANDMARKS_VERTEX_SHADER = "uniform mat4 uMvpMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "void main() {\n" +
            "    gl_Position = uMvpMatrix * aPosition;\n" +
            "    gl_PointSize = 6.0;\n" +
            "}\n"
        private const val LANDMARKS_FRAGMENT_SHADER = "precision mediump float;\n" +
            "void main() {\n" +
            "    gl_FragColor = vec4(1.0, 0.0, 0.0, 1.0);\n" +
            "}\n"
    }
}
