/*
 * Builds an MP4 by copying already-encoded samples, with no re-encoding: one video track from one
 * file and one audio track from another. combineVideos opens two MediaExtractor instances and one
 * MediaMuxer. selectTrack picks and selects a track on each extractor, and its format becomes a
 * muxer track. copySamples then streams every video sample, followed by every audio sample,
 * through a single shared buffer. Tracks must be added before muxer.start(), and everything is
 * released in finally, including on failure.
 */
package com.vo.erdwsw.base.utils

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaMuxer
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer

object MediaUtil {

    /**
     * Writes [outFile] (MP4) from the video track of [videoPath] and the audio track of
     * [audioPath] (an AAC file), the audio shifted by [audioStartTimeMs]. Samples are copied, not
     * re-encoded; [maxInputSize] bounds one sample. Throws when a track is missing.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun combineVideos(audioPath: String, audioStartTimeMs: Int, videoPath: String, outFile: File, maxInputSize: Int) {
        val videoExtractor = MediaExtractor()
        val audioExtractor = MediaExtractor()
        val muxer = MediaMuxer(outFile.absolutePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
        try {
            videoExtractor.setDataSource(videoPath)
            audioExtractor.setDataSource(audioPath)
            // Both tracks are added before muxer.start(), because MediaMuxer accepts no new tracks
            // once started.
            val videoTrack = muxer.addTrack(videoExtractor.getTrackFormat(selectTrack(videoExtractor, "video/")))
            val audioTrack = muxer.addTrack(audioExtractor.getTrackFormat(selectTrack(audioExtractor, "audio/")))
            muxer.start()
            val buffer = ByteBuffer.allocate(maxInputSize)
            copySamples(videoExtractor, muxer, videoTrack, buffer, 0L)
            // The offset is computed as a Long in microseconds: 1500 ms becomes 1,500,000 µs added
            // to every audio sample time.
            copySamples(audioExtractor, muxer, audioTrack, buffer, audioStartTimeMs * 1000L)
            muxer.stop()
        } finally {
            muxer.release()
            videoExtractor.release()
            audioExtractor.release()
        }
    }

    /**
     * Returns the first track whose MIME type starts with the prefix, such as "video/avc" for
     * "video/". It selects that track so readSampleData reads only from it.
     */
    private fun selectTrack(extractor: MediaExtractor, mimePrefix: String): Int {
        for (i in 0 until extractor.trackCount) {
            val mime = extractor.getTrackFormat(i).getString("mime")
            if (mime != null && mime.startsWith(mimePrefix)) {
                extractor.selectTrack(i)
                return i
            }
        }
        throw IOException("no $mimePrefix track")
    }

    private fun copySamples(extractor: MediaExtractor, muxer: MediaMuxer, track: Int, buffer: ByteBuffer, offsetUs: Long) {
        val info = MediaCodec.BufferInfo()
        while (true) {
            buffer.clear()
            // A negative size means the extractor has no more samples for the selected track.
            val size = extractor.readSampleData(buffer, 0)
            if (size < 0) {
                return
            }
            buffer.position(0)
            buffer.limit(size)
            // The extractor's sync flag is carried over as the muxer's key-frame flag.
            val keyFrame = extractor.sampleFlags and MediaExtractor.SAMPLE_FLAG_SYNC != 0
            info.set(0, size, extractor.sampleTime + offsetUs, if (keyFrame) MediaCodec.BUFFER_FLAG_KEY_FRAME else 0)
            muxer.writeSampleData(track, buffer, info)
            if (!extractor.advance()) {
                return
            }
        }
    }
}
