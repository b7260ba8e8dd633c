/*
 * Describes for Retrofit the mobile endpoints of the recognize module: configuration, user info,
 * authentication status and results, and collect uploads. Paths are relative, so they resolve
 * against the base URL the service is built with. Most calls answer in the shared ResponseEntity
 * envelope, while uploadFile yields the raw body.
 */
package com.calvatix.socialsecurity_recognize.data.api

import com.calvatix.socialsecurity.module_common.bean.ResponseEntity
import com.calvatix.socialsecurity_recognize.data.bean.AuthTime
import com.calvatix.socialsecurity_recognize.data.bean.GlobalConfig
import com.calvatix.socialsecurity_recognize.data.bean.ResultStatus
import com.calvatix.socialsecurity_recognize.data.bean.TypedAuthStatus
import io.reactivex.Observable
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Without this, Kotlin's Map<String, Any> would reach Java as a wildcard type, which Retrofit
 * rejects as a parameter type.
 */
@JvmSuppressWildcards
interface ApiService {
    @GET("config/global")
    fun getGlobalConfig(@QueryMap queryMap: Map<String, Any>): Observable<ResponseEntity<GlobalConfig>>

    @GET("config/authTime")
    fun getAuthTime(@QueryMap queryMap: Map<String, Any>): Observable<ResponseEntity<AuthTime>>

    @GET("user/info")
    fun getUserInfo(@QueryMap queryMap: Map<String, Any>): Observable<ResponseEntity<Any>>

    /**
     * A POST whose arguments travel in the query string; it sends no body.
     */
    @POST("auth/resetLast")
    fun resetLastAuthenticate(@QueryMap queryMap: Map<String, Any>): Observable<ResponseEntity<Any>>

    @GET("user/perfect")
    fun verifyIdNumber(@Query("idNumberEnc") idNumberEnc: String): Observable<ResponseEntity<Boolean>>

    @GET("auth/status")
    fun getAuthenticateStatus(@QueryMap queryMap: Map<String, Any>): Observable<ResponseEntity<List<TypedAuthStatus>>>

    @GET("auth/result")
    fun getResultStatus(@QueryMap queryMap: Map<String, Any>): Observable<ResponseEntity<ResultStatus>>

    /**
     * Retrofit leaves out a query parameter whose value is null, so a null userId sends no userId
     * at all.
     */
    @GET("auth/nextTime")
    fun getNextAuthTime(@Query("userId") userId: Long?): Observable<ResponseEntity<String>>

    @GET("config/authCount")
    fun getUserAuthCount(): Observable<ResponseEntity<Int>>

    @Multipart
    @POST("file/upload")
    fun uploadFile(@Part file: MultipartBody.Part): Observable<ResponseBody>

    @POST("collect")
    fun uploadCollect(@Body params: Map<String, Any?>): Observable<ResponseEntity<Long>>

    @POST("collect/universal")
    fun uploadUniversalCollect(@Body params: Map<String, Any?>): Observable<ResponseEntity<Long>>
}
