package com.mm.android.environment;

/** The signed-in account as the cloud's user info gave it: name, id, secret key, entry URL. */
public class Account {

    /** The account's e-mail or phone. */
    public String getUserName() {
        return AppEnvironment.getAppProvider().get(AppProvider.ACCOUNT_NAME);
    }

    public long getUserId() {
        String id = AppEnvironment.getAppProvider().get(AppProvider.USER_ID);
        try {
            return id.length() == 0 ? 0L : Long.parseLong(id);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /** The per-account key that device passwords are encrypted with. */
    public String getSecretKey() {
        return AppEnvironment.getAppProvider().get(AppProvider.SECRET_KEY);
    }

    public Server getServerInfo() {
        return new Server(AppEnvironment.getAppProvider().get(AppProvider.ENTRY_URL));
    }

    /** The cloud entry the account is served from. */
    public static class Server {
        private final String entryUrl;

        Server(String entryUrl) {
            this.entryUrl = entryUrl;
        }

        public String getEntryUrl() {
            return entryUrl;
        }
    }
}
