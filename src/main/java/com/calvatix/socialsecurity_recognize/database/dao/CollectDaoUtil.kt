/*
 * Reads and removes rows of the collect table through its own RecognizeDbHelper, returning them as
 * CollectEntity objects that carry only the resource id.
 */
package com.calvatix.socialsecurity_recognize.database.dao

import android.content.Context
import com.calvatix.socialsecurity_recognize.database.RecognizeDbHelper
import com.calvatix.socialsecurity_recognize.database.entity.CollectEntity

class CollectDaoUtil(context: Context) {
    private val helper = RecognizeDbHelper(context)

    /**
     * Lists a user's rows whose uploaded flag is still 0. use closes the cursor even if reading
     * throws, and no match gives an empty list.
     */
    fun findHaveNotUploaded(userId: Long): List<CollectEntity> =
            helper.readableDatabase.rawQuery("SELECT resource_id FROM collect WHERE user_id = ? AND uploaded = 0",
                    arrayOf(userId.toString())).use { cursor ->
                val list = ArrayList<CollectEntity>()
                while (cursor.moveToNext()) {
                    list.add(CollectEntity().apply { resourceId = cursor.getLong(0) })
                }
                list
            }

    /**
     * A collect record is keyed by its resource's id, so this removes the record of that resource.
     */
    fun deleteById(id: Long) {
        helper.writableDatabase.delete("collect", "resource_id = ?", arrayOf(id.toString()))
    }
}
