/*
 * Sends configuration and authentication queries to the backend and passes each result to the
 * caller's RxJava Observer. Every method reads the base URL from AppEnvironment.current() at call
 * time and appends the fixed mobile path. It then builds a new ApiService through ApiManager and
 * hands the request and observer to ApiManager.subscribe. Some methods deliver the raw
 * ResponseEntity, and others first map it through ResponseUnwrapper so the observer receives only
 * the payload type. No state is kept between calls, so the methods can be called in any order.
 */
package com.calvatix.socialsecurity_recognize.data.source

import android.support.v4.util.ArrayMap
import com.calvatix.socialsecurity.module_common.api.ApiManager
import com.calvatix.socialsecurity.module_common.api.ResponseUnwrapper
import com.calvatix.socialsecurity.module_common.bean.ResponseEntity
import com.calvatix.socialsecurity_recognize.AppEnvironment
import com.calvatix.socialsecurity_recognize.data.ConfigDataSource
import com.calvatix.socialsecurity_recognize.data.api.ApiService
import com.calvatix.socialsecurity_recognize.data.bean.AuthTime
import com.calvatix.socialsecurity_recognize.data.bean.GlobalConfig
import com.calvatix.socialsecurity_recognize.data.bean.ResultStatus
import com.calvatix.socialsecurity_recognize.data.bean.TypedAuthStatus
import io.reactivex.Observer

// Requests are skipped when no base URL is configured.
class RemoteConfigDataSource : ConfigDataSource {

    /**
     * The observer gets the whole ResponseEntity, so checking the envelope is left to the caller.
     * When baseUrl is null, nothing is subscribed and the observer receives no callback at all,
     * not even onError.
     */
    override fun loadAuthenticateConfig(queryMap: ArrayMap<String, Any>, observer: Observer<ResponseEntity<GlobalConfig>>) {
        AppEnvironment.current().baseUrl?.let { url ->
            val service = ApiManager.createService(url + "/foundation/v1.0/mobile/", ApiService::class.java)
            ApiManager.subscribe(service.getGlobalConfig(queryMap = queryMap), observer)
        }
    }

    override fun loadAuthTimeByCounty(queryMap: ArrayMap<String, Any>, observer: Observer<AuthTime>) {
        AppEnvironment.current().baseUrl?.let { url ->
            val service = ApiManager.createService(url + "/foundation/v1.0/mobile/", ApiService::class.java)
            // The mapping runs inside the stream, so anything ResponseUnwrapper throws reaches the
            // observer through RxJava's map as onError.
            val request = service.getAuthTime(queryMap = queryMap).map { ResponseUnwrapper<AuthTime>().apply(it) }
            ApiManager.subscribe(request, observer)
        }
    }

    /**
     * This method is not an override, so it is reachable only through RemoteConfigDataSource
     * itself and not through ConfigDataSource.
     */
    fun resetLastAuthenticate(query: ArrayMap<String, Any>, observer: Observer<Any>) {
        AppEnvironment.current().baseUrl?.let { url ->
            val service = ApiManager.createService(url + "/foundation/v1.0/mobile/", ApiService::class.java)
            val request = service.resetLastAuthenticate(queryMap = query).map { ResponseUnwrapper<Any>().apply(it) }
            ApiManager.subscribe(request, observer)
        }
    }

    /**
     * The already-encoded ID number goes to verifyIdNumber unchanged, and the observer receives
     * the unwrapped Boolean.
     */
    fun isPerfect(idNumberEnc: String, observer: Observer<Boolean>) {
        AppEnvironment.current().baseUrl?.let { url ->
            val service = ApiManager.createService(url + "/foundation/v1.0/mobile/", ApiService::class.java)
            val request = service.verifyIdNumber(idNumberEnc = idNumberEnc).map { ResponseUnwrapper<Boolean>().apply(it) }
            ApiManager.subscribe(request, observer)
        }
    }

    fun loadAuthenticateStatus(queryMap: ArrayMap<String, Any>, observer: Observer<ResponseEntity<List<TypedAuthStatus>>>) {
        AppEnvironment.current().baseUrl?.let { url ->
            val service = ApiManager.createService(url + "/foundation/v1.0/mobile/", ApiService::class.java)
            ApiManager.subscribe(service.getAuthenticateStatus(queryMap = queryMap), observer)
        }
    }

    fun loadResultStatus(queryMap: ArrayMap<String, Any>, observer: Observer<ResultStatus>) {
        AppEnvironment.current().baseUrl?.let { url ->
            val service = ApiManager.createService(url + "/foundation/v1.0/mobile/", ApiService::class.java)
            val request = service.getResultStatus(queryMap = queryMap).map { ResponseUnwrapper<ResultStatus>().apply(it) }
            ApiManager.subscribe(request, observer)
        }
    }

    /**
     * userId may be null and is passed straight to getNextAuthTime.
     */
    fun loadNextAuthTime(userId: Long?, observer: Observer<ResponseEntity<String>>) {
        AppEnvironment.current().baseUrl?.let { url ->
            val service = ApiManager.createService(url + "/foundation/v1.0/mobile/", ApiService::class.java)
            ApiManager.subscribe(service.getNextAuthTime(userId = userId), observer)
        }
    }

    /**
     * This is the only request sent without any caller-supplied parameters.
     */
    fun loadUserAuthCountConfig(observer: Observer<ResponseEntity<Int>>) {
        AppEnvironment.current().baseUrl?.let { url ->
            val service = ApiManager.createService(url + "/foundation/v1.0/mobile/", ApiService::class.java)
            ApiManager.subscribe(service.getUserAuthCount(), observer)
        }
    }
}
