/*
 * Builds Retrofit services that decode JSON with one shared Jackson mapper and return RxJava 2
 * Observables, and runs those Observables off the main thread. createService builds a new Retrofit
 * instance on each call, and subscribe then wires the schedulers.
 */
package com.calvatix.socialsecurity.module_common.api

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.jackson.JacksonConverterFactory

object ApiManager {
    /**
     * Unknown JSON fields are skipped rather than failing the whole response.
     */
    private val mapper = ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)

    /**
     * url must end with a slash, or Retrofit's builder rejects it.
     */
    @JvmStatic
    fun <T> createService(url: String, service: Class<T>): T = Retrofit.Builder()
            .baseUrl(url)
            .addConverterFactory(JacksonConverterFactory.create(mapper))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(service)

    /**
     * Runs the request on the IO scheduler and delivers to the observer on the main thread.
     */
    @JvmStatic
    fun <T> subscribe(observable: Observable<T>, observer: Observer<in T>) {
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer)
    }
}
