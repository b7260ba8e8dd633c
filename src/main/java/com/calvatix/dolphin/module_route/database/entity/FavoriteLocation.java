/*
 * Carries one favorite_location row between FavoriteLocationDao, the session's current location
 * and the recent-locations list. id is a primitive long, so a fresh object reads 0 until save
 * stores the inserted row id. userId can only be written, since the DAO takes the owner as a
 * separate argument when saving.
 */
package com.calvatix.dolphin.module_route.database.entity;

import java.util.Date;

/**
 * A location the user chose, kept as a recent location.
 */
public class FavoriteLocation {
    private long id;
    private String province;
    private String city;
    private String county;
    private Date createTime;
    private Long userId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
