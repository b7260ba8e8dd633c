/*
 * Declares loads of an area's authentication settings and a county's authentication period, each
 * pushed to an RxJava observer. The first observer gets the whole response envelope, the second
 * only the AuthTime.
 */
package com.calvatix.socialsecurity_recognize.data

import android.support.v4.util.ArrayMap
import com.calvatix.socialsecurity.module_common.bean.ResponseEntity
import com.calvatix.socialsecurity_recognize.data.bean.AuthTime
import com.calvatix.socialsecurity_recognize.data.bean.GlobalConfig
import io.reactivex.Observer

interface ConfigDataSource {
    fun loadAuthenticateConfig(queryMap: ArrayMap<String, Any>, observer: Observer<ResponseEntity<GlobalConfig>>)

    fun loadAuthTimeByCounty(queryMap: ArrayMap<String, Any>, observer: Observer<AuthTime>)
}
