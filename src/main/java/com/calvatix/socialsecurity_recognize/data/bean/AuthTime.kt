/*
 * Carries one county's authentication window as server strings, any of them null.
 */
package com.calvatix.socialsecurity_recognize.data.bean

/**
 * The authentication period of a county.
 */
class AuthTime {
    var countyCode: String? = null
    var startTime: String? = null
    var endTime: String? = null
}
