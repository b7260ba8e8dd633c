/*
 * A mutable holder in which every field is nullable and starts out null.
 */
package com.calvatix.socialsecurity.module_common.bean

/**
 * A person an agent acts for.
 */
class AgentMember {
    var userId: Long? = null
    var userName: String? = null
    var idNumber: String? = null
    var idNumberEnc: String? = null
    var authStatus: String? = null
    var dbType: String? = null
}
