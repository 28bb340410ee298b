/*
 * Stores, reads and erases one string per key in SharedPreferences, and gives each key its own
 * private preferences file named after that key.
 */
package com.vo.erdwsw.base.data

import android.content.Context

object SaveUtils {
    fun saveData(context: Context, key: String, info: String) {
        val sp = context.getSharedPreferences(key, Context.MODE_PRIVATE)
        val editor = sp.edit()
        editor.putString(key, info)
        editor.apply()
    }

    fun getData(context: Context, key: String): String {
        val sp = context.getSharedPreferences(key, Context.MODE_PRIVATE)
        // An absent key returns the "" default, so the non-null assertion holds and an absent
        // value reads the same as an empty one.
        val info = sp.getString(key, "")!!
        return if (info.isNotEmpty()) {
            info
        } else {
            ""
        }
    }

    fun clearData(context: Context, key: String) {
        val sp = context.getSharedPreferences(key, Context.MODE_PRIVATE)
        // This wipes the whole file named by key, which saveData fills with only that one entry.
        sp.edit().clear().apply()
    }
}
