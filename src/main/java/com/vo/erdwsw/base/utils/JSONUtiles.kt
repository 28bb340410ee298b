package com.vo.erdwsw.base.utils

import com.google.gson.Gson
import com.vo.erdwsw.base.data.model.ai.AnimojiJson
import java.io.File

object JSONUtiles {
    /**
     * Reads an avatar's json file into an AnimojiJson. A missing or unreadable file, or text that
     * is not such a json, gives null.
     */
    fun parseFileToJson(path: String): AnimojiJson? {
        return try {
            // Every exception, from reading or parsing, is logged and becomes null. An empty file
            // also gives null.
            Gson().fromJson(File(path).readText(Charsets.UTF_8), AnimojiJson::class.java)
        } catch (e: Exception) {
            LOGUtil.e("parseFileToJson: $e")
            null
        }
    }
}
