/*
 * Filled from a collect row's resource_id; 0 until a query sets it.
 */
package com.calvatix.socialsecurity_recognize.database.entity

/**
 * A collect record not yet uploaded: the resource it points at.
 */
class CollectEntity {
    var resourceId: Long = 0
}
