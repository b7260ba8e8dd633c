package com.calvatix.socialsecurity.module_common

import com.calvatix.socialsecurity.module_common.bean.ResponseEntity

/**
 * The text shown to the user for an error.
 */
fun Throwable.showMessage(): String = message ?: "网络异常，请稍后重试"

/**
 * The text shown to the user for a server answer: its message.
 */
fun ResponseEntity<*>.showMessage(): String = message ?: "请求失败，错误码：$resultCode"
