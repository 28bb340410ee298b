/*
 * Encodes a raw 16-bit PCM file into AAC frames written back-to-back as ADTS packets. encode
 * configures and starts a MediaCodec encoder, opens both files and hands all the work to pump.
 * pump runs a single loop that feeds file chunks in and drains encoded frames out. writeAdtsHeader
 * prefixes each frame with a header built from the same sampleRate and channelCount the codec was
 * configured with. The codec is released in finally even if pump throws.
 */
package com.vo.erdwsw.base.utils

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

/** Encodes 16-bit PCM to AAC-LC in an ADTS stream (a plain .aac file). */
class PCMEncoder(private val bitRate: Int, private val sampleRate: Int, private val channelCount: Int) {

    @Throws(IOException::class)
    fun encode(input: File, output: File) {
        val format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channelCount)
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate)
        // This matches the size of the read chunk, so one input buffer can hold a full chunk.
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, BUFFER_SIZE)
        val codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC)
        try {
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            codec.start()
            FileInputStream(input).use { ins ->
                FileOutputStream(output).use { out -> pump(codec, ins, out) }
            }
            codec.stop()
        } finally {
            codec.release()
        }
    }

    private fun pump(codec: MediaCodec, ins: FileInputStream, out: FileOutputStream) {
        val info = MediaCodec.BufferInfo()
        val chunk = ByteArray(BUFFER_SIZE)
        val frameBytes = channelCount * 2
        val bytesPerSecond = sampleRate.toLong() * frameBytes
        var bytesRead = 0L
        var inputDone = false
        while (true) {
            if (!inputDone) {
                val index = codec.dequeueInputBuffer(TIMEOUT_USEC)
                if (index >= 0) {
                    val buffer = codec.getInputBuffer(index)!!
                    buffer.clear()
                    // Reads are rounded down to whole frames. For stereo, frameBytes is 4, so
                    // 16383 free bytes allow a read of 16380.
                    val length = ins.read(chunk, 0, minOf(chunk.size, buffer.remaining() / frameBytes * frameBytes))
                    // The timestamp comes from bytes consumed so far. At 44100 Hz stereo,
                    // bytesPerSecond is 176400, so after 176400 bytes timeUs is 1,000,000.
                    val timeUs = bytesRead * 1000000L / bytesPerSecond
                    // At end of file (read returns -1), an empty buffer carries the end-of-stream
                    // flag, and no further input is offered.
                    if (length <= 0) {
                        codec.queueInputBuffer(index, 0, 0, timeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                        inputDone = true
                    } else {
                        buffer.put(chunk, 0, length)
                        codec.queueInputBuffer(index, 0, length, timeUs, 0)
                        bytesRead += length
                    }
                }
            }
            val index = codec.dequeueOutputBuffer(info, TIMEOUT_USEC)
            if (index >= 0) {
                // Codec-config output is skipped because each ADTS header already states the
                // profile, rate and channels.
                if (info.size > 0 && info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG == 0) {
                    val data = codec.getOutputBuffer(index)!!
                    data.position(info.offset)
                    data.limit(info.offset + info.size)
                    val packet = ByteArray(info.size + ADTS_HEADER_SIZE)
                    writeAdtsHeader(packet)
                    data.get(packet, ADTS_HEADER_SIZE, info.size)
                    out.write(packet)
                }
                codec.releaseOutputBuffer(index, false)
                // The method returns only after the encoder passes end-of-stream through its
                // output, so every frame is written first.
                if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                    return
                }
            }
        }
    }

    /** The 7-byte ADTS header (no CRC) for an AAC-LC frame filling [packet]. */
    private fun writeAdtsHeader(packet: ByteArray) {
        val length = packet.size
        // For example, 48000 maps to index 3. A rate not in the table falls back to index 4, the
        // 44100 entry.
        val frequencyIndex = SAMPLE_RATES.indexOf(sampleRate).let { if (it < 0) 4 else it }
        val profile = MediaCodecInfo.CodecProfileLevel.AACObjectLC
        packet[0] = 0xFF.toByte()
        packet[1] = 0xF1.toByte()
        // AACObjectLC is 2, so the profile field holds 1. Bits of the rate index and channel count
        // follow.
        packet[2] = (((profile - 1) shl 6) + (frequencyIndex shl 2) + (channelCount shr 2)).toByte()
        // The 13-bit frame length includes the 7 header bytes. For a 371-byte packet, bytes 3 to 5
        // receive 0, 46 and 3 shl 5 plus 0x1F.
        packet[3] = (((channelCount and 3) shl 6) + (length shr 11)).toByte()
        packet[4] = ((length and 0x7FF) shr 3).toByte()
        packet[5] = (((length and 7) shl 5) + 0x1F).toByte()
        packet[6] = 0xFC.toByte()
    }

    companion object {
        /**
         * Each dequeue waits up to 10 ms.
         */
        private const val TIMEOUT_USEC = 10000L
        private const val BUFFER_SIZE = 16384
        private const val ADTS_HEADER_SIZE = 7
        private val SAMPLE_RATES = intArrayOf(96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350)
    }
}
