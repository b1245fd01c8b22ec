package com.mm.android.logic.utility;

import java.io.Serializable;

/**
 * One cloud recording of a day's list: times "yyyy-MM-dd HH:mm:ss", type ("alarm", "FaceCollection"...),
 * where it is kept (host, bucket, path), whether and how it is encrypted (crypt, verifier: the MD5 of
 * its key), and whether it is the one playing.
 */
public class CloudVideo implements Serializable {
    private final String mBeginTime, mEndTime, mType, mHost, mBucket, mPath, mCrypt, mVerifier;
    private boolean mIsPlaying;

    public CloudVideo(String beginTime, String endTime, String type, String host, String bucket, String path,
                      String crypt, String verifier) {
        mBeginTime = beginTime;
        mEndTime = endTime;
        mType = type;
        mHost = host;
        mBucket = bucket;
        mPath = path;
        mCrypt = crypt;
        mVerifier = verifier;
    }

    public String getmBeginTime() {
        return mBeginTime;
    }

    public String getmEndTime() {
        return mEndTime;
    }

    public String getmType() {
        return mType;
    }

    public String getmHost() {
        return mHost;
    }

    public String getmBucket() {
        return mBucket;
    }

    public String getmPath() {
        return mPath;
    }

    public String getmCrypt() {
        return mCrypt;
    }

    public String getmVerifier() {
        return mVerifier;
    }

    public boolean ismIsPlaying() {
        return mIsPlaying;
    }

    public void setmIsPlaying(boolean playing) {
        mIsPlaying = playing;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CloudVideo && mPath.equals(((CloudVideo) o).mPath);
    }

    @Override
    public int hashCode() {
        return mPath.hashCode();
    }
}
