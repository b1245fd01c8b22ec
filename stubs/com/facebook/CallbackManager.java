package com.facebook;

/** Stand-in for the Facebook SDK's callback manager (com.facebook.CallbackManager): holds nothing. */
public interface CallbackManager {
    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
            };
        }
    }
}
