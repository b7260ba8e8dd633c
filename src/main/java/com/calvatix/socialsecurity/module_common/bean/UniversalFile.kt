/*
 * Holds only the stored file's url, which is null until set.
 */
package com.calvatix.socialsecurity.module_common.bean

/**
 * A file stored by the server, as its upload call answers it.
 */
class UniversalFile {
    var url: String? = null
}
