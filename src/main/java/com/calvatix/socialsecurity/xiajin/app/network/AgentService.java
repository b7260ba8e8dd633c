/*
 * Retrofit interface for the agent info call: a GET to agent/info relative to the base URL, with
 * the token sent as a header.
 */
package com.calvatix.socialsecurity.xiajin.app.network;

import com.calvatix.socialsecurity.module_common.bean.ResponseEntity;
import com.calvatix.socialsecurity.xiajin.app.bean.AgentInfo;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Header;

public interface AgentService {
    @GET("agent/info")
    Observable<ResponseEntity<AgentInfo>> queryAgentInfo(@Header("token") String token);
}
