/*
 * Opens, configures and closes one android.hardware.Camera for the base renderer, and maps touches
 * to focus and metering areas. openCamera closes any current camera and takes the first one with
 * the wanted facing. It sets the preview size, NV21 format and continuous video focus, then feeds
 * each frame into mCameraNv21Byte through a queue of reused buffers. It starts the preview on the
 * renderer's SurfaceTexture and reports the size and orientation through onCameraOpened.
 * handleFocus converts the touch on the calling thread and posts the Camera calls to the camera
 * thread.
 */
package com.vo.erdwsw.base.renderer

import android.app.Activity
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.opengl.GLSurfaceView
import android.util.Log
import kotlin.math.abs

/** [BaseCameraRenderer] over android.hardware.Camera, NV21 preview near 1280x720. */
@Suppress("DEPRECATION")
class Camera1Renderer(
    activity: Activity,
    glSurfaceView: GLSurfaceView,
    onRendererStatusListener: OnRendererStatusListener
) : BaseCameraRenderer(activity, glSurfaceView, onRendererStatusListener) {

    /**
     * Volatile because the camera thread writes it while other threads read it in handleFocus and
     * exposureCompensation.
     */
    @Volatile
    private var mCamera: Camera? = null

    /** The exposure compensation in EV, 0 without a camera. */
    override val exposureCompensation: Float
        get() {
            // Reading parameters from a failing camera can throw RuntimeException; that and a null
            // camera both give 0.
            val params = try {
                mCamera?.parameters
            } catch (e: RuntimeException) {
                null
            } ?: return 0f
            // The index times the step is the value in EV, e.g. index 3 with step 1/3 gives 1.0.
            return params.exposureCompensation * params.exposureCompensationStep
        }

    override fun openCamera(cameraFacing: Int, surfaceTexture: SurfaceTexture) {
        // The old camera is released before another is opened; if no camera has the wanted facing,
        // the method returns with none open.
        closeCamera()
        val info = Camera.CameraInfo()
        // Stops at the first match, so info holds that camera's facts.
        val cameraId = (0 until Camera.getNumberOfCameras()).firstOrNull {
            Camera.getCameraInfo(it, info)
            info.facing == cameraFacing
        } ?: return
        // Holds a camera that is open but not yet stored in mCamera, so the catch can release it.
        var opened: Camera? = null
        try {
            val camera = Camera.open(cameraId)
            opened = camera
            val params = camera.parameters
            // Takes the supported size whose pixel count is nearest 1280*720 = 921600. For
            // example, 960x720 (691200, off by 230400) beats 1920x1080 (off by 1152000). An empty
            // list throws here and ends in the catch.
            val size = params.supportedPreviewSizes.minByOrNull {
                abs(it.width * it.height - DEFAULT_PREVIEW_WIDTH * DEFAULT_PREVIEW_HEIGHT)
            }!!
            params.setPreviewSize(size.width, size.height)
            params.previewFormat = ImageFormat.NV21
            if (params.supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                params.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO
            }
            camera.parameters = params
            // NV21 has 12 bits per pixel, so 1280x720 needs 1280*720*12/8 = 1382400 bytes.
            val bufferSize = size.width * size.height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8
            // With a buffer queue the camera delivers only into queued buffers, so several are
            // queued up front.
            repeat(3) { camera.addCallbackBuffer(ByteArray(bufferSize)) }
            // Each frame's array is stored for onDrawFrame and handed straight back to the queue
            // for reuse.
            camera.setPreviewCallbackWithBuffer { data, cam ->
                mCameraNv21Byte = data
                cam.addCallbackBuffer(data)
            }
            camera.setPreviewTexture(surfaceTexture)
            camera.startPreview()
            // Set only once the preview runs, so handleFocus and exposureCompensation see no
            // half-configured camera.
            mCamera = camera
            // info still holds the chosen camera's facts from the search, so its orientation is
            // passed on.
            onCameraOpened(cameraFacing, info.orientation, size.width, size.height)
        } catch (e: Exception) {
            // The camera is busy or gone; the preview stays empty.
            Log.e(TAG, "openCamera: $e")
            // Releases a camera opened before the failure; mCamera is set last, so it never held
            // this one.
            opened?.release()
            mCamera = null
        }
    }

    override fun closeCamera() {
        val camera = mCamera ?: return
        // Cleared first, so calls arriving during shutdown find no camera.
        mCamera = null
        try {
            // Removing the callback stops frames being written into the buffers before the preview
            // stops.
            camera.setPreviewCallbackWithBuffer(null)
            camera.stopPreview()
        } catch (e: RuntimeException) {
            Log.e(TAG, "closeCamera: $e")
        }
        // Runs even when stopping failed, so the camera is always released here.
        camera.release()
    }

    override fun handleFocus(rawX: Float, rawY: Float, areaSize: Int) {
        val camera = mCamera ?: return
        val location = IntArray(2)
        mGlSurfaceView.getLocationOnScreen(location)
        // Subtracting the view's screen position turns raw screen coordinates into view pixels.
        val sensor = viewToSensor(rawX - location[0], rawY - location[1])
        // Camera areas run from -1000 to 1000 over the sensor, top left first.
        val x = (sensor[0] * 2000f - 1000f).toInt()
        // Sensor y runs upward from 0 while area y runs downward from -1000, so y is flipped;
        // sensor (0.25, 0.75) gives (-500, -500).
        val y = ((1f - sensor[1]) * 2000f - 1000f).toInt()
        // areaSize is scaled from view pixels to the 2000-wide area range and halved, e.g. 200 px
        // on a 1080 px view gives 200*1000/1080 = 185. maxOf avoids dividing by zero before the
        // surface has a width.
        val half = areaSize * 1000 / maxOf(1, mViewWidth)
        // Each edge is clamped separately, so a touch near a border gives a smaller rect that
        // stays in range.
        val rect = Rect((x - half).coerceIn(-1000, 1000), (y - half).coerceIn(-1000, 1000),
            (x + half).coerceIn(-1000, 1000), (y + half).coerceIn(-1000, 1000))
        mBackgroundHandler?.post {
            try {
                val params = camera.parameters
                // Areas are set only when the device accepts them; 1000 is the highest weight.
                if (params.maxNumFocusAreas > 0) {
                    params.focusAreas = listOf(Camera.Area(rect, 1000))
                }
                if (params.maxNumMeteringAreas > 0) {
                    params.meteringAreas = listOf(Camera.Area(rect, 1000))
                }
                // Auto mode replaces continuous video focus, and autoFocus with an empty callback
                // starts one focus run on the new area.
                if (params.supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    params.focusMode = Camera.Parameters.FOCUS_MODE_AUTO
                }
                camera.parameters = params
                camera.autoFocus { _, _ -> }
            } catch (e: RuntimeException) {
                // The camera was switched or closed meanwhile, or the area was refused.
                Log.e(TAG, "handleFocus: $e")
            }
        }
    }

    companion object {
        private const val TAG = "Camera1Renderer"
    }
}
