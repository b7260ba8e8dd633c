/*
 * Unwraps the server envelope inside an Rx map step. A non-zero resultCode becomes a
 * RuntimeException carrying the showMessage text, which the stream then delivers to the observer's
 * onError.
 */
package com.calvatix.socialsecurity.module_common.api

import com.calvatix.socialsecurity.module_common.bean.ResponseEntity
import com.calvatix.socialsecurity.module_common.showMessage
import io.reactivex.functions.Function

/**
 * Gives the envelope's data when resultCode is 0; otherwise throws with the server's message.
 */
open class ResponseUnwrapper<T> : Function<ResponseEntity<T>, T> {
    override fun apply(entity: ResponseEntity<T>): T {
        if (entity.resultCode != 0) {
            throw RuntimeException(entity.showMessage())
        }
        @Suppress("UNCHECKED_CAST")
        return entity.data as T
    }
}
