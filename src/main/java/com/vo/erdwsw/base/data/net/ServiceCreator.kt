/*
 * Builds one shared Retrofit instance with a Gson converter and hands out implementations of
 * service interfaces such as AppService from it.
 */
package com.vo.erdwsw.base.data.net

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ServiceCreator {

    /**
     * Read once when the object is first used, so a system property set later has no effect on the
     * base URL.
     */
    private val BASE_URL = System.getProperty("asset.base.url") ?:
        "https://assets.example/"

    private val retrofit = Retrofit.Builder().baseUrl(BASE_URL)
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    /**
     * The result is built from the one shared retrofit, so every service uses the same base URL
     * and converter.
     */
    fun <T> create(serverClass: Class<T>): T = retrofit.create(serverClass)

    inline fun <reified T> create(): T = create(T::class.java)

}
