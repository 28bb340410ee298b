package com.vo.erdwsw.base.utils.encoder

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLExt
import android.opengl.EGLSurface
import android.opengl.GLES20
import android.os.Handler
import android.os.HandlerThread
import android.view.Surface
import com.vo.erdwsw.base.renderer.BaseCameraRenderer
import com.vo.erdwsw.base.renderer.TextureProgram
import com.vo.erdwsw.base.renderer.WatermarkProgram

/**
 * H.264 track fed through the codec's input surface. Frames arrive from the preview's GL thread
 * as texture ids; a render thread whose EGL context shares the preview's ([setEglContext]) draws
 * each one into the input surface.
 *
 * The output is [width] x [height]; the frame is drawn into the viewport given by the other four
 * values, so a viewport larger than the output crops it (the square celebmoji video).
 */
class MediaVideoEncoder(
    muxer: MediaMuxerWrapper?,
    listener: MediaEncoderListener?,
    private val width: Int,
    private val height: Int,
    private val viewportX: Int = 0,
    private val viewportY: Int = 0,
    private val viewportWidth: Int = width,
    private val viewportHeight: Int = height
) : MediaEncoder(muxer, listener) {

    private var mSurface: Surface? = null
    @Volatile
    private var mRenderHandler: Handler? = null
    // Used on the render thread only.
    private var mEglWindow: EglWindow? = null
    private var mProgramOes: TextureProgram? = null
    private var mProgram2d: TextureProgram? = null

    override fun prepare() {
        val format = MediaFormat.createVideoFormat(MIME_TYPE, width, height)
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface)
        // Bit rate is 0.25 × 30 × width × height: 1280x720 gives 6,912,000 bps.
        format.setInteger(MediaFormat.KEY_BIT_RATE, (BPP * FRAME_RATE * width * height).toInt())
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE)
        // One key frame per second.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1)
        val codec = MediaCodec.createEncoderByType(MIME_TYPE)
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
        // The input surface is created after configure and before start, as MediaCodec requires.
        mSurface = codec.createInputSurface()
        codec.start()
        mMediaCodec = codec
        mListener?.onPrepared(this)
    }

    /**
     * Called on the preview's GL thread with its current context. Without a context or an input
     * surface (no GL on this host) the encoder receives no frames.
     */
    fun setEglContext(sharedContext: EGLContext?) {
        val surface = mSurface
        // Only the first call with a context and surface starts the render thread; later calls are
        // ignored.
        if (sharedContext == null || surface == null || mRenderHandler != null) {
            return
        }
        val thread = HandlerThread("VideoEncoderRender")
        thread.start()
        val handler = Handler(thread.looper)
        // Built on the render thread so its context is current there; frames posted later run
        // after it.
        handler.post { mEglWindow = EglWindow(sharedContext, surface) }
        mRenderHandler = handler
    }

    /**
     * Called on the preview's GL thread for each frame while recording. The matrices are copied,
     * since the caller reuses its arrays.
     */
    fun frameAvailableSoon(texId: Int, texMatrix: FloatArray?, mvpMatrix: FloatArray?, watermark: WatermarkProgram? = null): Boolean {
        if (!mIsCapturing || mRequestStop) {
            return false
        }
        val tex = texMatrix?.copyOf()
        val mvp = mvpMatrix?.copyOf()
        // Taken when the frame is handed over, not when drawn, so render queueing does not shift
        // timestamps.
        val timeNs = System.nanoTime()
        // Without a render thread the frame is dropped, but a drain is still requested.
        mRenderHandler?.post { drawFrame(texId, tex, mvp, watermark, timeNs) }
        return frameAvailableSoon()
    }

    private fun drawFrame(texId: Int, texMatrix: FloatArray?, mvpMatrix: FloatArray?, watermark: WatermarkProgram?, timeNs: Long) {
        val egl = mEglWindow ?: return
        egl.makeCurrent()
        // A viewport of (0, -280, 720, 1280) in a 720x720 output keeps the middle 720 rows.
        GLES20.glViewport(viewportX, viewportY, viewportWidth, viewportHeight)
        // The face renderer returns a 2D texture; a pass-through renderer returns the camera's own.
        val program = if (texId == BaseCameraRenderer.sOesTextureId) {
            // Programs are created lazily on the render thread, where the context is current.
            mProgramOes ?: TextureProgram(true).also { mProgramOes = it }
        } else {
            mProgram2d ?: TextureProgram(false).also { mProgram2d = it }
        }
        program.draw(texId, texMatrix, mvpMatrix)
        // The watermark is drawn over the frame at output size.
        watermark?.draw(width, height)
        // The frame's handover time in nanoseconds becomes its codec timestamp.
        egl.swap(timeNs)
    }

    override fun signalEndOfInputStream() {
        val codec = mMediaCodec
        val handler = mRenderHandler
        // Queued behind the frames still waiting to be drawn.
        if (handler != null) {
            handler.post { codec?.signalEndOfInputStream() }
        } else {
            codec?.signalEndOfInputStream()
        }
        // Set at once, even while the signal waits in the render queue, so drain waits longer.
        mIsEOS = true
    }

    override fun release() {
        val handler = mRenderHandler
        mRenderHandler = null
        if (handler != null) {
            // GL objects are freed on the thread whose context is current, before the looper
            // quits.
            handler.post {
                mProgramOes?.release()
                mProgram2d?.release()
                mEglWindow?.release()
                mEglWindow = null
            }
            val thread = handler.looper.thread
            // quitSafely still runs messages already queued, the cleanup above included.
            handler.looper.quitSafely()
            // Waits at most 500 ms.
            thread.join(500)
        }
        // Released after the render thread has stopped drawing to it.
        mSurface?.release()
        mSurface = null
        super.release()
    }

    /** An EGL context sharing [shared] and a recordable window surface on the codec's surface. */
    private class EglWindow(shared: EGLContext, surface: Surface) {
        private val mDisplay: EGLDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
        private val mContext: EGLContext
        private val mEglSurface: EGLSurface

        init {
            val version = IntArray(2)
            EGL14.eglInitialize(mDisplay, version, 0, version, 1)
            val clientVersion = IntArray(1)
            EGL14.eglQueryContext(mDisplay, shared, EGL14.EGL_CONTEXT_CLIENT_VERSION, clientVersion, 0)
            // The new context matches the shared context's client version.
            val es3 = clientVersion[0] >= 3
            val attribs = intArrayOf(
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, if (es3) EGLExt.EGL_OPENGL_ES3_BIT_KHR else EGL14.EGL_OPENGL_ES2_BIT,
                EGLExt.EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_NONE
            )
            val configs = arrayOfNulls<EGLConfig>(1)
            // The first matching config is taken.
            EGL14.eglChooseConfig(mDisplay, attribs, 0, configs, 0, 1, IntArray(1), 0)
            val contextAttribs = intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, if (es3) 3 else 2, EGL14.EGL_NONE)
            mContext = EGL14.eglCreateContext(mDisplay, configs[0], shared, contextAttribs, 0)
            mEglSurface = EGL14.eglCreateWindowSurface(mDisplay, configs[0], surface, intArrayOf(EGL14.EGL_NONE), 0)
            makeCurrent()
        }

        fun makeCurrent() {
            EGL14.eglMakeCurrent(mDisplay, mEglSurface, mEglSurface, mContext)
        }

        fun swap(timeNs: Long) {
            EGLExt.eglPresentationTimeANDROID(mDisplay, mEglSurface, timeNs)
            EGL14.eglSwapBuffers(mDisplay, mEglSurface)
        }

        fun release() {
            // Detached first so the surface and context can be destroyed at once.
            EGL14.eglMakeCurrent(mDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
            EGL14.eglDestroySurface(mDisplay, mEglSurface)
            EGL14.eglDestroyContext(mDisplay, mContext)
            // The display is the preview's too, so it is not terminated.
            EGL14.eglReleaseThread()
        }
    }

    companion object {
        private const val MIME_TYPE = MediaFormat.MIMETYPE_VIDEO_AVC
        private const val FRAME_RATE = 30
        private const val BPP = 0.25f
    }
}
