/*
 * Uploads captured files and collect records to the server. Each call builds a fresh ApiService
 * from the base URL held at that moment, so a later change to AppEnvironment's base URL applies to
 * the next call. The file's outcome goes to an UploadCallback, and the record's to the caller's
 * RxJava observer.
 */
package com.calvatix.socialsecurity_recognize.data.source

import android.content.Context
import android.support.v4.util.ArrayMap
import com.calvatix.socialsecurity.module_common.api.ApiManager
import com.calvatix.socialsecurity.module_common.bean.ResponseEntity
import com.calvatix.socialsecurity.module_common.http.UploadCallback
import com.calvatix.socialsecurity_recognize.AppEnvironment
import com.calvatix.socialsecurity_recognize.data.api.ApiService
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import java.io.File

class RemoteCollectDataSource {

    /**
     * With a base URL X, requests go under X/foundation/v1.0/mobile/, so uploadCollect posts to
     * X/foundation/v1.0/mobile/collect.
     */
    private fun service() = ApiManager.createService(AppEnvironment.current().baseUrl + "/foundation/v1.0/mobile/", ApiService::class.java)

    /**
     * Sends the file as a multipart upload. The callback hears the answer's body, or the failure.
     */
    fun uploadFile(context: Context?, file: File, callback: UploadCallback<ResponseBody>) {
        // Sent as octet-stream bytes in a form part named file, carrying the file's own name.
        val body = RequestBody.create(MediaType.parse("application/octet-stream"), file)
        val request = service().uploadFile(MultipartBody.Part.createFormData("file", file.name, body))
        // onNext and onError reach the callback; the subscription handle and completion are
        // ignored.
        ApiManager.subscribe(request, object : Observer<ResponseBody> {
            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(t: ResponseBody) = callback.onSuccess(t)

            override fun onError(e: Throwable) = callback.onFailure(e)

            override fun onComplete() {
            }
        })
    }

    /**
     * Posts one collect record; the answer's data is the new record's id.
     */
    fun uploadCollect(isUniversal: Boolean, map: ArrayMap<String, Any?>, observer: Observer<ResponseEntity<Long>>) {
        val service = service()
        // The flag chooses only the endpoint; both take the same map and answer in the same
        // envelope.
        ApiManager.subscribe(if (isUniversal) service.uploadUniversalCollect(map) else service.uploadCollect(map), observer)
    }
}
