/*
 * Maps favorite_location rows to FavoriteLocation objects and back. queryByUserId lists one user's
 * rows newest first. save inserts a row under a given user and writes the new id into the object.
 * update rewrites the row with the object's id. Both writes build their columns through toValues.
 */
package com.calvatix.dolphin.module_route.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.calvatix.dolphin.module_route.database.RouteDbHelper;
import com.calvatix.dolphin.module_route.database.entity.FavoriteLocation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FavoriteLocationDao {
    private final RouteDbHelper helper;

    public FavoriteLocationDao(Context context) {
        helper = new RouteDbHelper(context);
    }

    /**
     * The user's locations, newest first.
     */
    public List<FavoriteLocation> queryByUserId(Long userId) {
        List<FavoriteLocation> locations = new ArrayList<>();
        // The projection's order fixes the indexes 0 to 5 read below. A null userId binds as the
        // text "null", which matches no row, so the list comes back empty.
        try (Cursor cursor = helper.getReadableDatabase().query("favorite_location",
                new String[]{"id", "province", "city", "county", "create_time", "user_id"},
                "user_id = ?", new String[]{String.valueOf(userId)}, null, null, "create_time DESC")) {
            while (cursor.moveToNext()) {
                FavoriteLocation location = new FavoriteLocation();
                location.setId(cursor.getLong(0));
                location.setProvince(cursor.getString(1));
                location.setCity(cursor.getString(2));
                location.setCounty(cursor.getString(3));
                location.setCreateTime(new Date(cursor.getLong(4)));
                location.setUserId(cursor.getLong(5));
                locations.add(location);
            }
        }
        return locations;
    }

    public void update(FavoriteLocation location) {
        // toValues has no user_id, so an update keeps the row's owner; an id that matches no row
        // changes nothing.
        helper.getWritableDatabase().update("favorite_location", toValues(location), "id = ?",
                new String[]{String.valueOf(location.getId())});
    }

    public void save(FavoriteLocation location, Long userId) {
        ContentValues values = toValues(location);
        values.put("user_id", userId);
        // insert returns the AUTOINCREMENT id, or -1 on failure, and that value becomes the
        // location's id.
        location.setId(helper.getWritableDatabase().insert("favorite_location", null, values));
    }

    private ContentValues toValues(FavoriteLocation location) {
        ContentValues values = new ContentValues();
        values.put("province", location.getProvince());
        values.put("city", location.getCity());
        values.put("county", location.getCounty());
        // A null createTime throws here, so both writes need it set first.
        values.put("create_time", location.getCreateTime().getTime());
        return values;
    }
}
