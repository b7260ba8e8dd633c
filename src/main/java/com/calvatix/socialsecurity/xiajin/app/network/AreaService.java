/*
 * Retrofit interface that fetches a parent area's children as an Observable envelope. It sends the
 * token as a header and parentId as a query parameter, and Retrofit leaves a null parentId out of
 * the query.
 */
package com.calvatix.socialsecurity.xiajin.app.network;

import com.calvatix.socialsecurity.module_common.bean.ResponseEntity;
import com.calvatix.socialsecurity.xiajin.app.bean.AreaBean;

import java.util.ArrayList;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface AreaService {
    @GET("area/children")
    Observable<ResponseEntity<ArrayList<AreaBean>>> queryChildAreas(@Header("token") String token,
                                                                    @Query("parentId") Long parentId);
}
