package com.vo.erdwsw.base.utils.encoder

import android.media.MediaCodec
import android.util.Log
import java.io.IOException

/**
 * One track of a recording. Each encoder owns a thread that drains its codec into the shared
 * [MediaMuxerWrapper]; the thread wakes on [frameAvailableSoon] and on [stopRecording].
 */
abstract class MediaEncoder(muxer: MediaMuxerWrapper?, protected val mListener: MediaEncoderListener?) : Runnable {

    interface MediaEncoderListener {
        /** Called on the thread that prepares the muxer, once the codec is configured. */
        fun onPrepared(encoder: MediaEncoder)

        /** Called once per recording, by the last encoder to finish, after the file is complete. */
        fun onStopped(encoder: MediaEncoder?)
    }

    private val mSync = Object()
    /**
     * A null muxer throws here.
     */
    private val mMuxer: MediaMuxerWrapper = muxer!!
    private val mBufferInfo = MediaCodec.BufferInfo()
    /**
     * Counts pending requests, so one arriving during a drain is not lost.
     */
    private var mRequestDrain = 0
    private var mTrackIndex = -1
    private var mPrevPtsUs = 0L

    @Volatile
    protected var mIsCapturing = false
    @Volatile
    protected var mRequestStop = false
    @Volatile
    protected var mIsEOS = false
    protected var mMediaCodec: MediaCodec? = null

    init {
        // Registered before any track is added, so the muxer knows how many starts and releases to
        // wait for.
        mMuxer.addEncoder(this)
        synchronized(mSync) {
            // The lock is held while starting, so the thread's first notify cannot come before the
            // wait below.
            Thread(this, javaClass.simpleName).start()
            // Waits until the thread runs, so no request made afterwards is missed.
            mSync.wait()
        }
    }

    @Throws(IOException::class)
    abstract fun prepare()

    /** Ends the input: the video codec's surface or an empty end-of-stream audio buffer. */
    protected abstract fun signalEndOfInputStream()

    open fun startRecording() {
        synchronized(mSync) {
            mIsCapturing = true
            mRequestStop = false
            mSync.notifyAll()
        }
    }

    open fun stopRecording() {
        synchronized(mSync) {
            // A stop is requested once; repeats, or a stop before start, do nothing.
            if (!mIsCapturing || mRequestStop) {
                return
            }
            mRequestStop = true
            mSync.notifyAll()
        }
    }

    /** Asks the encoder thread to drain; false when not recording. */
    open fun frameAvailableSoon(): Boolean {
        synchronized(mSync) {
            if (!mIsCapturing || mRequestStop) {
                return false
            }
            mRequestDrain++
            mSync.notifyAll()
        }
        return true
    }

    override fun run() {
        synchronized(mSync) {
            // Clears any stop left from an earlier run.
            mRequestStop = false
            mRequestDrain = 0
            mSync.notifyAll()
        }
        while (true) {
            var drainNow = false
            val stop = synchronized(mSync) {
                // Sleeps only when nothing is pending; every request notifies.
                if (!mRequestStop && mRequestDrain == 0) {
                    mSync.wait()
                }
                if (mRequestDrain > 0) {
                    mRequestDrain--
                    drainNow = true
                }
                mRequestStop
            }
            // Pending output is drained, input ended, the tail drained, then released; this order
            // keeps the last frames in the file.
            if (stop) {
                drain()
                signalEndOfInputStream()
                drain()
                release()
                break
            }
            if (drainNow) {
                drain()
            }
        }
        synchronized(mSync) {
            // Once the thread ends, frameAvailableSoon returns false.
            mRequestStop = true
            mIsCapturing = false
        }
    }

    protected fun drain() {
        val codec = mMediaCodec ?: return
        // Counts consecutive empty 10 ms polls: 5, about 50 ms, normally; 100, about 1 s, after
        // the end of input.
        var idle = 0
        while (mIsCapturing) {
            val index = codec.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC)
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // After the end of input the codec gets about a second to deliver its last output.
                if (++idle > (if (mIsEOS) EOS_WAITS else 5)) {
                    break
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // Comes once, before the first output, so the track is added exactly once.
                mTrackIndex = mMuxer.addTrack(codec.outputFormat)
                mMuxer.start()
                // The muxer starts when every encoder has added its track.
                while (!mMuxer.isStarted && !mRequestStop) {
                    // Also ends on stop, so an encoder is not held forever by another that never
                    // starts.
                    Thread.sleep(10)
                }
            } else if (index >= 0) {
                val data = codec.getOutputBuffer(index)
                if (mBufferInfo.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0) {
                    // The codec config already went to the muxer with the output format.
                    mBufferInfo.size = 0
                }
                if (mBufferInfo.size > 0 && data != null && mTrackIndex >= 0) {
                    idle = 0
                    // Timestamps never decrease; an earlier one is raised to the previous value.
                    if (mBufferInfo.presentationTimeUs < mPrevPtsUs) {
                        mBufferInfo.presentationTimeUs = mPrevPtsUs
                    }
                    mPrevPtsUs = mBufferInfo.presentationTimeUs
                    data.position(mBufferInfo.offset)
                    data.limit(mBufferInfo.offset + mBufferInfo.size)
                    mMuxer.writeSampleData(mTrackIndex, data, mBufferInfo)
                }
                // Every buffer goes back to the codec, written or not.
                codec.releaseOutputBuffer(index, false)
                if (mBufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                    break
                }
            }
        }
    }

    protected open fun release() {
        mIsCapturing = false
        try {
            mMediaCodec?.stop()
            mMediaCodec?.release()
        } catch (e: IllegalStateException) {
            Log.e(TAG, "release: $e")
        }
        mMediaCodec = null
        // Only the last encoder released finishes the file and tells the listener.
        if (mMuxer.encoderReleased()) {
            mListener?.onStopped(this)
        }
    }

    /**
     * Monotonic clock in microseconds, shared by audio and video, so their tracks line up.
     */
    protected fun getPTSUs(): Long = System.nanoTime() / 1000L

    companion object {
        private const val TAG = "MediaEncoder"
        const val TIMEOUT_USEC = 10000L
        private const val EOS_WAITS = 100
    }
}
