/*
 * Creates route.db at version 1 with two tables read by the DAOs in this module. favorite_location
 * gets AUTOINCREMENT ids and stores create_time as epoch milliseconds beside its user_id. route
 * has a plain INTEGER PRIMARY KEY and no owner column, so its ids are the ones
 * RouteEntityDao.queryById matches.
 */
package com.calvatix.dolphin.module_route.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The user's recent locations (favorite_location) and insured routes (route). The route rows are
 * written by the sign-in, outside this module.
 */
public class RouteDbHelper extends SQLiteOpenHelper {
    public RouteDbHelper(Context context) {
        super(context, "route.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE favorite_location (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "province TEXT, city TEXT, county TEXT, create_time INTEGER, user_id INTEGER)");
        db.execSQL("CREATE TABLE route (id INTEGER PRIMARY KEY, province TEXT, city TEXT, county TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
