/*
 * The view is readable anywhere, but it is set only through attachView and cleared to null by
 * detachView.
 */
package com.calvatix.socialsecurity.module_common.base

/**
 * Holds the presenter's view; the caller attaches it and detaches it when the view goes away.
 */
open class BaseMvpPresenterImpl<V> {
    var view: V? = null
        private set

    fun attachView(view: V) {
        this.view = view
    }

    fun detachView() {
        view = null
    }
}
