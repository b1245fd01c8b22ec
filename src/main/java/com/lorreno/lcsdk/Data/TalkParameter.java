/*
 * Holds the settings of one talk session: saveTalkParameter overwrites all nine fields in a single
 * call and the getters read them back unchanged, so each value lasts until the next save.
 */
package com.lorreno.lcsdk.Data;

public class TalkParameter {
	String mDeviceSn;
	int mChannelId;
	String mUserName;
	String mPsw;
	int mSubType;
	boolean mIsEncrypt;
	String mPSK;
	boolean mForceMts;
	long mContext;


	public int getChannelId() {
		return mChannelId;
	}

	public long getContext() {
		return mContext;
	}

	public String getDeviceSn() {
		return mDeviceSn;
	}

	public boolean getForceMts() {
		return mForceMts;
	}

	public boolean getIsEncrypt() {
		return mIsEncrypt;
	}

	public String getPSK() {
		return mPSK;
	}

	public String getPsw() {
		return mPsw;
	}

	public int getSubType() {
		return mSubType;
	}

	public String getUserName() {
		return mUserName;
	}

	/**
	 * LCSDK_Talk passes its per-call UUID as context, and its handler later reads the encryption
	 * flag, PSK and credentials back from here.
	 */
	public void saveTalkParameter(String deviceSn,int channelId,String userName,String psw,int subType,boolean isEncrypt,String PSK,boolean forceMts,long context){
		mDeviceSn=deviceSn;
		mChannelId=channelId;
		mUserName=userName;
		mPsw=psw;
		mSubType=subType;
		mIsEncrypt=isEncrypt;
		mPSK=PSK;
		mForceMts=forceMts;
		mContext=context;
	}

}
