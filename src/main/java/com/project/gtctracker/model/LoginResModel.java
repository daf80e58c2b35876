package com.project.gtctracker.model;

/**
 * The login reply: the session token, the playback limits and the user.
 */
public class LoginResModel {

    private String token;
    private int playBackMonthCount;
    private int playBackMaxWeek;
    private UserInfoModel userInfo;

    /**
     * The session token sent with later requests.
     */
    public String getToken() {
        return token;
    }

    /**
     * How many months back a route may be replayed.
     */
    public int getPlayBackMonthCount() {
        return playBackMonthCount;
    }

    /**
     * The longest replay interval, in days.
     */
    public int getPlayBackMaxWeek() {
        return playBackMaxWeek;
    }

    /**
     * The logged-in user.
     */
    public UserInfoModel getUserInfo() {
        return userInfo;
    }
}
