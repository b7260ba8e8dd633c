/*
 * Holds the signed-in user's id and a list of route ids. Both are null until set, and the list is
 * kept by reference, not copied.
 */
package com.calvatix.socialsecurity.xiajin.app.bean;

import java.util.List;

/**
 * The signed-in user: their id and the ids of their insured routes.
 */
public class UserInfo {
    private Long userId;
    private List<Long> routeId;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public List<Long> getRouteId() {
        return routeId;
    }

    public void setRouteId(List<Long> routeId) {
        this.routeId = routeId;
    }
}
