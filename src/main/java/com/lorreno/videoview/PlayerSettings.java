package com.lorreno.videoview;

/**
 * The player's global sign-in settings, renewed when the SDK has to sign in again: the session's
 * user and the account (client id, account name, password) the cloud streams are asked with.
 */
public final class PlayerSettings {
    public static final Session session = new Session();
    public static final Account account = new Account();

    private PlayerSettings() {
    }

    public static class Session {
        private volatile String userId;

        public void update(String userId) {
            this.userId = userId;
        }
    }

    public static class Account {
        private volatile String clientId;
        private volatile String name;
        private volatile String password;

        public void init(String clientId, String name, String password) {
            this.clientId = clientId;
            this.name = name;
            this.password = password;
        }
    }
}
