/*
 * Both fields are raw strings from the server, null when absent.
 */
package com.calvatix.socialsecurity_recognize.data.bean

/**
 * The result of a user's last authentication.
 */
class ResultStatus {
    var status: String? = null
    var remark: String? = null
}
