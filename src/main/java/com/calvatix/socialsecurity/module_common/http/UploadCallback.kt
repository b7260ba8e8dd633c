/*
 * Subclasses supply handlers for an upload's result, failure and progress.
 */
package com.calvatix.socialsecurity.module_common.http

abstract class UploadCallback<T> {
    abstract fun onSuccess(result: T)

    abstract fun onFailure(t: Throwable)

    abstract fun onProgress(progress: Int)
}
