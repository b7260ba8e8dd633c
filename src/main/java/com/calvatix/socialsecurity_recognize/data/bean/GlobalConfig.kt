/*
 * Mirrors the nested config answer. Under auth sits a strategy with a timeout, a score limit and a
 * client collect strategy; under collect sits its own strategy. Any level may be null.
 */
package com.calvatix.socialsecurity_recognize.data.bean

/**
 * The authentication and collect settings the server keeps for an area.
 */
class GlobalConfig {
    var auth: Auth? = null
    var collect: Collect? = null

    class Auth {
        var authStrategy: AuthStrategy? = null
    }

    class AuthStrategy {
        var timeOut: Int? = null
        var maxScore: Int? = null
        var configClientCollectStrategy: Strategy? = null
    }

    class Collect {
        var collectStrategy: Strategy? = null
    }

    class Strategy {
        var maxScore: Int? = null
    }
}
