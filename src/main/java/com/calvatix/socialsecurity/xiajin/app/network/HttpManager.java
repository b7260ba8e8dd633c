/*
 * A single shared instance builds this app's Retrofit services under the environment's base URL
 * plus "/xiajin/v1.0/", and passes Observables on to ApiManager for threading.
 */
package com.calvatix.socialsecurity.xiajin.app.network;

import com.calvatix.socialsecurity.module_common.api.ApiManager;
import com.calvatix.socialsecurity_recognize.AppEnvironment;

import io.reactivex.Observable;
import io.reactivex.Observer;

/**
 * The app's services, built on module_common's ApiManager at the app's base URL.
 */
public class HttpManager {
    private static final HttpManager INSTANCE = new HttpManager();

    public static HttpManager getInstance() {
        return INSTANCE;
    }

    private String baseUrl() {
        return AppEnvironment.INSTANCE.current().getBaseUrl() + "/xiajin/v1.0/";
    }

    /**
     * Each getter builds a new Retrofit instance and service; nothing is cached.
     */
    public AreaService getAreaService() {
        return ApiManager.createService(baseUrl(), AreaService.class);
    }

    public AgentService getAgentService() {
        return ApiManager.createService(baseUrl(), AgentService.class);
    }

    /**
     * Runs the request off the main thread and delivers the result on it.
     */
    public static <T> void subscribe(Observable<T> observable, Observer<? super T> observer) {
        ApiManager.subscribe(observable, observer);
    }
}
