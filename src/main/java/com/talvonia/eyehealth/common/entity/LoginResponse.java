/*
 * Gives the login call a concrete response type so Gson can fill data with a DataBean holding the
 * user; resultCode and message come from ResponsePhysique.
 */
package com.talvonia.eyehealth.common.entity;

/**
 * The answer to a login: the logged-in user in data.
 */
public class LoginResponse extends ResponsePhysique<LoginResponse.DataBean> {

    public static class DataBean {
        private UserBean user;

        public UserBean getUser() {
            return user;
        }
    }

    public static class UserBean {
        private long id;
        private String username;
        /**
         * isLeader and teamId arrive as numbers, but getPlanInfo takes both as strings, so callers
         * convert them before that call.
         */
        private int isLeader;
        private long teamId;

        public long getId() {
            return id;
        }

        public String getUsername() {
            return username;
        }

        public int getIsLeader() {
            return isLeader;
        }

        public long getTeamId() {
            return teamId;
        }
    }
}
