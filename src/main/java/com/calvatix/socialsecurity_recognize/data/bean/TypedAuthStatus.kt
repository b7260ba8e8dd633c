/*
 * A list of these comes back per user; both fields may be null.
 */
package com.calvatix.socialsecurity_recognize.data.bean

/**
 * A user's authentication status for one type of benefit.
 */
class TypedAuthStatus {
    var type: String? = null
    var status: String? = null
}
