/*
 * Creates recognize.db at schema version 1, making both tables on first open. Since the version is
 * still 1, onUpgrade never runs.
 */
package com.calvatix.socialsecurity_recognize.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The captured images (resource) and their pending collect records (collect), one record per
 * resource. The capture step writes both; the collect flow reads and removes them.
 */
class RecognizeDbHelper(context: Context) : SQLiteOpenHelper(context, "recognize.db", null, 1) {
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE resource (id INTEGER PRIMARY KEY AUTOINCREMENT, resource_path TEXT, feature_key_version TEXT, feature_level INTEGER)")
        // resource_id is the primary key, so a resource has at most one collect row; uploaded
        // starts at 0.
        db.execSQL("CREATE TABLE collect (resource_id INTEGER PRIMARY KEY, user_id INTEGER, uploaded INTEGER DEFAULT 0)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }
}
