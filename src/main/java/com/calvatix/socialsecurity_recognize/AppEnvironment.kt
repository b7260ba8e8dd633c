/*
 * Holds the module's process-wide state in one Kotlin object: one Session and one Environment,
 * created on first access and never replaced. current() returns that same Environment every time,
 * so a base URL written once is read by every later caller.
 */
package com.calvatix.socialsecurity_recognize

/**
 * What the module shares at run time: the signed-in session, filled by the app's sign-in, and the
 * environment in use, whose baseUrl is the app's one base-URL setting (null until set).
 */
object AppEnvironment {
    val session = Session()
    private val environment = Environment()

    fun current(): Environment = environment

    class Environment {
        var baseUrl: String? = null
    }

    class Session {
        var userInfo: UserInfo? = null
        var data: Any? = null
        var isLive: Boolean = false
        var isVerified: Boolean = false
        var isFaceOk: Boolean = false
        var deviceToken: String? = null
        var deviceVersion: String? = null
    }

    class UserInfo {
        var userId: Long? = null
        var userName: String? = null
        var idNumberEnc: String? = null
    }
}
