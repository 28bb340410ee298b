package com.vo.erdwsw.base.utils.encoder

import android.media.MediaCodec
import android.media.MediaFormat
import android.media.MediaMuxer
import android.util.Log
import java.io.IOException
import java.nio.ByteBuffer

/**
 * An MP4 muxer shared by the encoders that register themselves on construction. It starts once
 * every encoder has added its track and stops when the last encoder has been released.
 */
class MediaMuxerWrapper(outputPath: String) {
    private val mMediaMuxer = MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
    /**
     * Every encoder must exist before prepare; the count sets how many starts and releases the
     * muxer waits for.
     */
    private val mEncoders = ArrayList<MediaEncoder>()
    private var mStartedCount = 0
    private var mReleasedCount = 0

    @Volatile
    var isStarted = false
        private set

    @Throws(IOException::class)
    fun prepare() {
        for (encoder in mEncoders) {
            encoder.prepare()
        }
    }

    fun startRecording() {
        for (encoder in mEncoders) {
            encoder.startRecording()
        }
    }

    fun stopRecording() {
        for (encoder in mEncoders) {
            encoder.stopRecording()
        }
    }

    @Synchronized
    internal fun addEncoder(encoder: MediaEncoder) {
        mEncoders.add(encoder)
    }

    @Synchronized
    internal fun addTrack(format: MediaFormat): Int = mMediaMuxer.addTrack(format)

    @Synchronized
    internal fun start() {
        // Each encoder calls this once after adding its track; the last call starts the muxer.
        if (++mStartedCount == mEncoders.size) {
            mMediaMuxer.start()
            isStarted = true
        }
    }

    @Synchronized
    internal fun writeSampleData(trackIndex: Int, data: ByteBuffer, info: MediaCodec.BufferInfo) {
        // Samples arriving before the muxer starts are dropped.
        if (isStarted) {
            mMediaMuxer.writeSampleData(trackIndex, data, info)
        }
    }

    /** Returns true for the last encoder, once the file is finished. */
    @Synchronized
    internal fun encoderReleased(): Boolean {
        // Earlier encoders return false.
        if (++mReleasedCount < mEncoders.size) {
            return false
        }
        try {
            if (isStarted) {
                mMediaMuxer.stop()
            }
        } catch (e: IllegalStateException) {
            // A track without samples makes stop fail; the listener still hears the end.
            Log.e("MediaMuxerWrapper", "stop: $e")
        } finally {
            // The muxer is released here, so the wrapper is single-use.
            isStarted = false
            mMediaMuxer.release()
        }
        return true
    }
}
