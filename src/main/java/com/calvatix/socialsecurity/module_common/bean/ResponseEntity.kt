/*
 * resultCode defaults to 0, so an answer lacking that field counts as success.
 */
package com.calvatix.socialsecurity.module_common.bean

/**
 * The server's envelope: resultCode 0 is success and data holds the answer; otherwise message
 * says why.
 */
class ResponseEntity<T> {
    var resultCode: Int = 0
    var data: T? = null
    var message: String? = null
}
