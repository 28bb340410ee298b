package com.vo.erdwsw.base.utils

import android.util.Base64

/**
 * Decoding of the catalog payload: Base64, then every byte XOR the key's bytes in turn
 * (byte i ^ key[i % key.length]), read as UTF-8.
 */
object ApiAwaKey {
    fun mojidecode(key: String, data: String): String {
        // Base64.decode throws IllegalArgumentException on malformed input.
        val bytes = Base64.decode(data, Base64.DEFAULT)
        val keyBytes = key.toByteArray(Charsets.UTF_8)
        // The key must not be empty, since i % 0 throws. With a 3-byte key, byte 4 uses key[1].
        for (i in bytes.indices) {
            bytes[i] = (bytes[i].toInt() xor keyBytes[i % keyBytes.size].toInt()).toByte()
        }
        return String(bytes, Charsets.UTF_8)
    }
}
