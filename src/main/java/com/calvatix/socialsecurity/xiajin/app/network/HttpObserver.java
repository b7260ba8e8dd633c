/*
 * Fixes showLoading to false and otherwise behaves as ResultObserver, so a null context means
 * errors are only printed.
 */
package com.calvatix.socialsecurity.xiajin.app.network;

import android.content.Context;

import com.calvatix.socialsecurity.module_common.http.ResultObserver;

/**
 * Hands each result to the callback; an error is shown to the user.
 */
public class HttpObserver<T> extends ResultObserver<T> {
    public HttpObserver(Context context, Callback<T> callback) {
        super(context, false, callback);
    }
}
