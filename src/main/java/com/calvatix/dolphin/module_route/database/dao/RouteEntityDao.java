/*
 * Looks up one insured route in route.db's route table by id and returns its province, city and
 * county as an immutable RouteEntity.
 */
package com.calvatix.dolphin.module_route.database.dao;

import android.content.Context;
import android.database.Cursor;

import com.calvatix.dolphin.module_route.database.RouteDbHelper;
import com.calvatix.dolphin.module_route.database.entity.RouteEntity;

public class RouteEntityDao {
    private final RouteDbHelper helper;

    public RouteEntityDao(Context context) {
        helper = new RouteDbHelper(context);
    }

    /**
     * The route with this id, or null when there is none.
     */
    public RouteEntity queryById(Long id) {
        try (Cursor cursor = helper.getReadableDatabase().query("route",
                new String[]{"province", "city", "county"}, "id = ?",
                new String[]{String.valueOf(id)}, null, null, null)) {
            // id is the primary key, so at most one row matches. An id with no row gives null, and
            // so does a null id, which binds as the text "null".
            return cursor.moveToFirst()
                    ? new RouteEntity(cursor.getString(0), cursor.getString(1), cursor.getString(2))
                    : null;
        }
    }
}
