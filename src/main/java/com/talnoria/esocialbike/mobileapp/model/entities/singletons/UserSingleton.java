/*
 * Holds the signed-in User and login type for the whole process; get() creates the instance on
 * first use, and set() can replace it. The other methods derive from the stored user: the current
 * bike, whether a Bluetooth name matches that bike, and the distance unit code.
 */
package com.talnoria.esocialbike.mobileapp.model.entities.singletons;

import app.text.AppHelpers;

import com.talnoria.esocialbike.mobileapp.model.daos.UserDAO;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.model.entities.BikeEntity;

public class UserSingleton {
    private static UserSingleton instance;
    private String loginType;
    private User user;
    public static final int UNIT_KM = 1;
    public static final int UNIT_MI = 2;

    private UserSingleton(){
    }

    public static UserSingleton get() {
        if (instance == null) {
            instance = new UserSingleton();
        }
        return instance;
    }

    public static void set(UserSingleton userSingleton) {
        instance = userSingleton;
    }

    public User getUser() {
        return user;
    }

    public BikeEntity getCurrentBike() {
        return user != null ? user.getCurrentBike() : null;
    }

    /**
     * Uses kilometres while no user is set, and otherwise follows AppHelpers.isMetricUnits(). It
     * reads the user of the global instance from get(), not necessarily this object's user.
     */
    public int getDistanceUnit() {
        if (UserSingleton.get().getUser() == null) return UNIT_KM;

        return AppHelpers.isMetricUnits() ? UNIT_KM : UNIT_MI;
    }

    /**
     * Cached after the first UserDAO lookup. A null result is not cached, so the DAO is asked
     * again on the next call.
     */
    public String getLoginType() {
        if (this.loginType == null) {
            this.loginType = new UserDAO().getLoginType();
        }
        return this.loginType;
    }

    public boolean hasCurrentBike() {
        return getCurrentBike() != null;
    }

    /**
     * Returns false when there is no current bike; otherwise the bike's btName must match exactly,
     * case-sensitively.
     */
    public boolean isCurrentBike(String btName) {
        if (!hasCurrentBike()) return false;
        return getCurrentBike().getBtName().equals(btName);
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
