/*
 * Holds a route row's province, city and county, fixed at construction. RouteEntityDao builds it
 * and InsureRouteAdapter shows its county. It carries no id of its own.
 */
package com.calvatix.dolphin.module_route.database.entity;

/**
 * An insured route: where the user's insurance belongs.
 */
public class RouteEntity {
    private final String province;
    private final String city;
    private final String county;

    public RouteEntity(String province, String city, String county) {
        this.province = province;
        this.city = city;
        this.county = county;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCounty() {
        return county;
    }
}
