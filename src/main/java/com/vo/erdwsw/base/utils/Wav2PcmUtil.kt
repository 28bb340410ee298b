package com.vo.erdwsw.base.utils

import android.media.AudioFormat
import android.media.MediaFormat
import android.util.Log
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder

object Wav2PcmUtil {

    /**
     * Writes the samples of a WAV file to [pcmPath] as 16-bit little-endian PCM (16-bit PCM is
     * copied, 32-bit float converted) and returns their raw audio format, with "sample-rate" and
     * "channel-count". Null when the file cannot be read or is not such a WAV file.
     */
    @JvmStatic
    fun audio2Pcm(wavPath: String, pcmPath: String): MediaFormat? {
        try {
            // The whole file is read into memory.
            val bytes = File(wavPath).readBytes()
            val wav = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
            if (bytes.size < 12 || String(bytes, 0, 4, Charsets.US_ASCII) != "RIFF" || String(bytes, 8, 4, Charsets.US_ASCII) != "WAVE") {
                return null
            }
            var encoding = 0
            var channels = 0
            var sampleRate = 0
            var bits = 0
            // Chunks start after the 12-byte RIFF header; each has a 4-byte id, a 4-byte size and
            // a body.
            var pos = 12
            while (pos + 8 <= bytes.size) {
                val id = String(bytes, pos, 4, Charsets.US_ASCII)
                // Read as a signed int, so a size of 2 GiB or more is negative and rejected below.
                val size = wav.getInt(pos + 4)
                val body = pos + 8
                // The fmt body holds format tag, channels, rate, byte rate, block align, then bits
                // at offset 14.
                if (id == "fmt " && body + 16 <= bytes.size) {
                    encoding = wav.getShort(body).toInt() and 0xFFFF
                    channels = wav.getShort(body + 2).toInt()
                    sampleRate = wav.getInt(body + 4)
                    bits = wav.getShort(body + 14).toInt()
                    // WAVE_FORMAT_EXTENSIBLE names the real format at the start of its sub-format.
                    if (encoding == 0xFFFE && body + 26 <= bytes.size) {
                        // The sub-format starts 24 bytes into the body; its first two bytes are
                        // the format code.
                        encoding = wav.getShort(body + 24).toInt()
                    }
                } else if (id == "data" && channels > 0) {
                    // Writers that stream may leave the size 0 or too large; then the rest is data.
                    val end = if (size <= 0 || body + size > bytes.size) bytes.size else body + size
                    val pcm = when {
                        // Format 1 is integer PCM, format 3 IEEE float.
                        encoding == 1 && bits == 16 -> bytes.copyOfRange(body, end)
                        encoding == 3 && bits == 32 -> floatTo16(wav, body, end)
                        else -> return null
                    }
                    File(pcmPath).writeBytes(pcm)
                    val format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, sampleRate, channels)
                    format.setInteger(MediaFormat.KEY_PCM_ENCODING, AudioFormat.ENCODING_PCM_16BIT)
                    return format
                }
                // A chunk running past the end of the file makes the whole file unreadable.
                if (size < 0 || size > bytes.size - body) {
                    return null
                }
                // Bodies are padded to an even length, so a 13-byte body is followed by one pad
                // byte.
                pos = body + size + (size and 1)
            }
        } catch (e: IOException) {
            Log.e("Wav2PcmUtil", "audio2Pcm: $e")
        }
        // A file without a data chunk after its fmt chunk also ends here.
        return null
    }

    private fun floatTo16(wav: ByteBuffer, start: Int, end: Int): ByteArray {
        // Each 4-byte float becomes 2 bytes, so 4000 bytes give 2000. A trailing partial float is
        // dropped.
        val out = ByteBuffer.allocate((end - start) / 4 * 2).order(ByteOrder.LITTLE_ENDIAN)
        var i = start
        while (i + 4 <= end) {
            // Clamped to [-1, 1], then 1.0 becomes 32767 and -1.0 becomes -32767.
            out.putShort((wav.getFloat(i).coerceIn(-1f, 1f) * 32767f).toInt().toShort())
            i += 4
        }
        return out.array()
    }
}
