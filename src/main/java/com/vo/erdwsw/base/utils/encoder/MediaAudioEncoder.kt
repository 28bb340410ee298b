/*
 * Feeds microphone PCM into an AAC encoder owned by the MediaEncoder base class. prepare
 * configures and starts the codec, then notifies the listener. startRecording then starts a
 * separate audio thread whose loop reads fixed-size chunks, queues them through encode and calls
 * frameAvailableSoon so the base drain thread writes output. When the base thread handles a stop,
 * it calls signalEndOfInputStream, which waits for the audio thread before queuing end-of-stream.
 */
package com.vo.erdwsw.base.utils.encoder

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.media.MediaRecorder
import android.os.Process
import android.util.Log
import java.nio.ByteBuffer

/** AAC track recorded from the microphone (44.1 kHz mono, 16 bit) while the encoder captures. */
class MediaAudioEncoder(muxer: MediaMuxerWrapper?, listener: MediaEncoderListener?) : MediaEncoder(muxer, listener) {

    /**
     * This is written on the caller's thread and read and joined on the base class's encoder
     * thread.
     */
    @Volatile
    private var mAudioThread: Thread? = null

    override fun prepare() {
        val format = MediaFormat.createAudioFormat(MIME_TYPE, SAMPLE_RATE, 1)
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
        format.setInteger(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_IN_MONO)
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE)
        val codec = MediaCodec.createEncoderByType(MIME_TYPE)
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
        codec.start()
        mMediaCodec = codec
        mListener?.onPrepared(this)
    }

    override fun startRecording() {
        super.startRecording()
        // Capture begins only after super sets mIsCapturing, which the read loop checks.
        mAudioThread = Thread({ record() }, "AudioEncoderRecord").also { it.start() }
    }

    /** Runs on the audio thread until the recording stops. */
    private fun record() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO)
        val minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
        // The buffer is at least 25 chunks: 2048 × 25 = 51200 bytes, about 0.58 s of 44.1 kHz mono
        // 16-bit audio.
        val audioRecord = try {
            AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, maxOf(minSize, FRAME_BYTES * 25))
        } catch (e: Exception) {
            // No microphone or no permission: the track gets no samples.
            Log.e(TAG, "AudioRecord: $e")
            return
        }
        try {
            // An AudioRecord that failed to initialize is released by the finally block without
            // reading anything.
            if (audioRecord.state != AudioRecord.STATE_INITIALIZED) {
                return
            }
            val buffer = ByteBuffer.allocateDirect(FRAME_BYTES)
            audioRecord.startRecording()
            // Reading stops as soon as capture ends, a stop is requested or end-of-stream has been
            // queued.
            while (mIsCapturing && !mRequestStop && !mIsEOS) {
                buffer.clear()
                val length = audioRecord.read(buffer, FRAME_BYTES)
                if (length > 0) {
                    // Each chunk is stamped with the monotonic clock at the moment it is read.
                    encode(buffer, length, getPTSUs())
                    frameAvailableSoon()
                }
            }
            audioRecord.stop()
        } finally {
            audioRecord.release()
        }
    }

    /**
     * Queues [length] bytes of [buffer] in as many input buffers as needed, or the end of the
     * stream when [buffer] is null. Gives up on data once the recording is stopping.
     */
    private fun encode(buffer: ByteBuffer?, length: Int, presentationTimeUs: Long) {
        val codec = mMediaCodec ?: return
        var offset = 0
        while (mIsCapturing) {
            val index = codec.dequeueInputBuffer(TIMEOUT_USEC)
            if (index < 0) {
                // Once a stop is requested, pending data is dropped rather than waited on, but an
                // end-of-stream request (null buffer) keeps retrying.
                if (buffer != null && mRequestStop) {
                    return
                }
                continue
            }
            val input = codec.getInputBuffer(index) ?: return
            input.clear()
            if (buffer == null) {
                codec.queueInputBuffer(index, 0, 0, presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                return
            }
            // A chunk larger than the free input space is split across several buffers.
            val size = minOf(length - offset, input.remaining())
            buffer.limit(offset + size)
            buffer.position(offset)
            input.put(buffer)
            // Each piece is stamped later by the samples before it, at 2 bytes per mono sample.
            // For example, offset 1024 is 512 samples, adding 11609 µs.
            codec.queueInputBuffer(index, 0, size, presentationTimeUs + offset / 2 * 1000000L / SAMPLE_RATE, 0)
            offset += size
            if (offset >= length) {
                return
            }
        }
    }

    override fun signalEndOfInputStream() {
        // The audio thread ends first, so nothing is queued after the end of the stream.
        mAudioThread?.join(1000)
        mAudioThread = null
        encode(null, 0, getPTSUs())
        // With mIsEOS set, the base drain allows more idle polls so the codec can deliver its
        // final frames.
        mIsEOS = true
    }

    companion object {
        private const val TAG = "MediaAudioEncoder"
        private const val MIME_TYPE = MediaFormat.MIMETYPE_AUDIO_AAC
        private const val SAMPLE_RATE = 44100
        private const val BIT_RATE = 64000
        /**
         * Each read and each encode call covers 1024 mono 16-bit samples.
         */
        private const val FRAME_BYTES = 2048
    }
}
