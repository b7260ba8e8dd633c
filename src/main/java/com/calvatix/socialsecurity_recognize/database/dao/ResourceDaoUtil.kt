/*
 * Reads one row of the resource table into a ResourceEntity and deletes a row by an entity's id,
 * through its own RecognizeDbHelper.
 */
package com.calvatix.socialsecurity_recognize.database.dao

import android.content.Context
import com.calvatix.socialsecurity_recognize.database.RecognizeDbHelper
import com.calvatix.socialsecurity_recognize.database.entity.ResourceEntity

class ResourceDaoUtil(context: Context) {
    private val helper = RecognizeDbHelper(context)

    fun findById(id: Long): ResourceEntity =
            helper.readableDatabase.rawQuery("SELECT id, resource_path, feature_key_version, feature_level FROM resource WHERE id = ?",
                    arrayOf(id.toString())).use { cursor ->
                cursor.moveToFirst()
                ResourceEntity().apply {
                    // Column indexes follow the SELECT's order, so the column list and these
                    // getters must change together.
                    this.id = cursor.getLong(0)
                    resourcePath = cursor.getString(1)
                    featureKeyVersion = cursor.getString(2)
                    featureLevel = cursor.getInt(3)
                }
            }

    fun delete(entity: ResourceEntity) {
        // Only the row is deleted; the file at resourcePath is left as it is.
        helper.writableDatabase.delete("resource", "id = ?", arrayOf(entity.id.toString()))
    }
}
