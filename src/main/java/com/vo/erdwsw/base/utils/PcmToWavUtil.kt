/*
 * Writes a WAV file as a 44-byte header, sized from the input file's length, followed by the input
 * PCM bytes copied unchanged.
 */
package com.vo.erdwsw.base.utils

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** Wraps raw 16-bit little-endian PCM in a 44-byte WAV header. */
class PcmToWavUtil(private val sampleRate: Int, private val channels: Int) {

    @Throws(IOException::class)
    fun pcmToWav(inFilename: String, outFilename: String, channels: Int = this.channels) {
        val input = File(inFilename)
        FileOutputStream(outFilename).use { out ->
            out.write(wavHeader(input.length(), sampleRate, channels))
            FileInputStream(input).use { it.copyTo(out) }
        }
    }

    companion object {
        fun wavHeader(dataLength: Long, sampleRate: Int, channels: Int): ByteArray {
            val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
            header.put("RIFF".toByteArray(Charsets.US_ASCII))
            // The RIFF size counts everything after its own 8 bytes: the data plus 36 header
            // bytes.
            header.putInt((dataLength + 36).toInt())
            header.put("WAVEfmt ".toByteArray(Charsets.US_ASCII))
            header.putInt(16)
            header.putShort(1.toShort())
            header.putShort(channels.toShort())
            header.putInt(sampleRate)
            // This is the byte rate at 2 bytes per sample, for example 44100 × 2 × 2 = 176400 for
            // stereo.
            header.putInt(sampleRate * channels * 2)
            header.putShort((channels * 2).toShort())
            header.putShort(16.toShort())
            header.put("data".toByteArray(Charsets.US_ASCII))
            header.putInt(dataLength.toInt())
            return header.array()
        }
    }
}
