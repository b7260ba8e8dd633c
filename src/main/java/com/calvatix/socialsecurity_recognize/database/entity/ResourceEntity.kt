/*
 * Mirrors one resource row column for column; every field stays null until ResourceDaoUtil fills
 * it.
 */
package com.calvatix.socialsecurity_recognize.database.entity

/**
 * A captured image on disk, with the version of the feature algorithm that took it.
 */
class ResourceEntity {
    var id: Long? = null
    var resourcePath: String? = null
    var featureKeyVersion: String? = null
    var featureLevel: Int? = null
}
