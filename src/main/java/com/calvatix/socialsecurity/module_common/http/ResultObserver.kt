/*
 * Adapts a one-method Callback to an RxJava Observer. Each onNext goes straight to the callback.
 * An error is printed and, when a context was given, shown as a short toast with its showMessage
 * text. onSubscribe keeps no Disposable, and onComplete does nothing.
 */
package com.calvatix.socialsecurity.module_common.http

import android.content.Context
import android.widget.Toast
import com.calvatix.socialsecurity.module_common.showMessage
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * Hands each result to the callback; an error is shown to the user as a toast.
 */
open class ResultObserver<T : Any>(private val context: Context?, private val showLoading: Boolean,
                             private val callback: Callback<T>) : Observer<T> {

    fun interface Callback<T> {
        fun onResult(result: T)
    }

    override fun onSubscribe(d: Disposable) {
    }

    override fun onNext(t: T) {
        callback.onResult(t)
    }

    override fun onError(e: Throwable) {
        e.printStackTrace()
        // A null context skips the toast; the stack trace is printed either way.
        context?.let { Toast.makeText(it, e.showMessage(), Toast.LENGTH_SHORT).show() }
    }

    override fun onComplete() {
    }
}
