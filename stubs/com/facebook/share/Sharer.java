package com.facebook.share;

/** Stand-in for the Facebook SDK's sharer (com.facebook.share.Sharer) and its result. */
public interface Sharer {
    class Result {
    }
}
