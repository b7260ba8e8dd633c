/*
 * Sends debug messages to Android's log under one fixed tag.
 */
package com.calvatix.socialsecurity.module_common.util.log

import android.util.Log

object Logger {
    private const val TAG = "socialsecurity"

    fun d(message: String) {
        Log.d(TAG, message)
    }
}
