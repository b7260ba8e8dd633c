/*
 * A single process-wide instance holds the signed-in user, the token that AgencyPresenter sends as
 * a header, the current location, and a flag saying whether a location still has to be chosen. The
 * fields are unsynchronized and independent, so setting a location does not clear
 * needSelectLocation. The flag starts true, and callers change it themselves.
 */
package com.calvatix.socialsecurity.xiajin.app.core;

import com.calvatix.dolphin.module_route.database.entity.FavoriteLocation;
import com.calvatix.socialsecurity.xiajin.app.bean.UserInfo;

/**
 * The signed-in session: the sign-in fills the user and token; the location screen sets the
 * current location.
 */
public class AppSession {
    private static final AppSession INSTANCE = new AppSession();

    private UserInfo userInfo;
    private String token;
    private FavoriteLocation currentLocation;
    private boolean needSelectLocation = true;

    public static AppSession getInstance() {
        return INSTANCE;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public FavoriteLocation getCurrentLocation() {
        return currentLocation;
    }

    public void setCurrentLocation(FavoriteLocation currentLocation) {
        this.currentLocation = currentLocation;
    }

    public boolean isNeedSelectLocation() {
        return needSelectLocation;
    }

    public void setNeedSelectLocation(boolean needSelectLocation) {
        this.needSelectLocation = needSelectLocation;
    }
}
