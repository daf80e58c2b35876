package com.project.gtctracker.model;

/**
 * The login reply read for the user's language only.
 */
public class LoginModelTest {

    private UserInfo userInfo;

    /**
     * The user part of the reply.
     */
    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * The user's settings kept on the server.
     */
    public static class UserInfo {

        private String lang;

        /**
         * The user's language code: fa, en, ar or zh.
         */
        public String getLang() {
            return lang;
        }
    }
}
