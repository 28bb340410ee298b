/*
 * Declares two Retrofit GET endpoints, each returning an unexecuted Call whose JSON body is read
 * into a CodeApiModel.
 */
package com.vo.erdwsw.base.data.net

import com.vo.erdwsw.base.data.model.CodeApiModel

import retrofit2.Call
import retrofit2.http.GET

interface AppService {

    /**
     * 服务端的版本
     */
    @GET("store/android_v.json")
    fun getVersion(): Call<CodeApiModel>

    @GET("store/android_a.json")
    fun getZip(): Call<CodeApiModel>
}
