/*
 * Stores the inputs for opening a video stream, either live or recorded. Each save method writes
 * only the fields its kind of stream needs and leaves every other field as it was. One instance
 * reused across kinds therefore keeps stale values from earlier calls. The getters return what was
 * last stored, with nothing validated or converted.
 */
package com.lorreno.lcsdk.Data;

public class VideoPlayParameter {
	private String mCloudRecordType;
	private int mRecordType;
	private String mDeviceSn;
	private String mUserName;
	private String mPsw;
	private int mStreamMode;
	private int mChannelId;
	private long mStartTime;
	private long mEndTime;
	/**
	 * Set true by the three device record save methods and false only by saveRTStreamParam;
	 * saveCloudRecordStreamParam and saveDHRTStreamParam leave it unchanged.
	 */
	private boolean isPlayBack;
	private boolean isEncrypt;
	private String mPSK;
	private String mFileName;
	private int mOffsetTime;
	private String mExtraInfo;
	private int mHlsType;
	private long mRecordId;
	private int mTimeout;

	public int getChannelId() {
		return mChannelId;
	}

	public String getCloudRecordType() {
		return mCloudRecordType;
	}

	public String getDeviceSn() {
		return mDeviceSn;
	}

	public long getEndTime() {
		return mEndTime;
	}

	public String getExtraInfo() {
		return mExtraInfo;
	}

	public String getFileName() {
		return mFileName;
	}

	public int getHlsType() {
		return mHlsType;
	}

	public int getOffsetTime() {
		return mOffsetTime;
	}

	public String getPSK() {
		return mPSK;
	}

	public String getPassword() {
		return mPsw;
	}

	public long getRecordId() {
		return mRecordId;
	}
	
	public int getRecordType() {
		return mRecordType;
	}

	public long getStartTime() {
		return mStartTime;
	}

	public int getStreamMode() {
		return mStreamMode;
	}

	public int getTimeout() {
		return mTimeout;
	}

	public String getUserName() {
		return mUserName;
	}

	public boolean isEncrypt() {
		return isEncrypt;
	}

	public boolean isPlayBack() {
		return isPlayBack;
	}

	/**
	 * Touches no device serial, channel, credentials or time range, and does not set the playback
	 * flag.
	 */
	public void saveCloudRecordStreamParam(long recordId, String recordType,
			int hlsType, String extraInfo, int offsetTime, boolean isEncrypt,
			String PSK, int timeOut) {
		setRecordId(recordId);
		setCloudRecordType(recordType);
		setHlsType(hlsType);
		setExtraInfo(extraInfo);
		setOffsetTime(offsetTime);
		setEncrypt(isEncrypt);
		setPSK(PSK);
		setTimeout(timeOut);
	}

	/**
	 * The pageIndex argument is what gets stored as the stream mode; no credentials, encryption
	 * flag or PSK are written.
	 */
	public void saveDHDevRecordStreamParam(String deviceSn, int channelId,
			int pageIndex, long startTime, long endTime, int recordType) {
		setDeviceSn(deviceSn);
		setChannelId(channelId);
		setStreamMode(pageIndex);
		setStartTime(startTime);
		setEndTime(endTime);
		setPlayBack(true);
		setRecordType(recordType);
	}

	/**
	 * Writes three fields only, so after a record call isPlayBack still reads true and the earlier
	 * time range remains.
	 */
	public void saveDHRTStreamParam(String deviceSn, int channelId, int pageIndex) {
		setDeviceSn(deviceSn);
		setChannelId(channelId);
		setStreamMode(pageIndex);
	}

	/**
	 * Selects the recording by channel and start/end time; the credentials go through
	 * setUserNameAndPsw, so name and password are replaced together.
	 */
	public void saveDevRecordStreamParam(String deviceSn, int channelId,
			String userName, String psw, long startTime, long endTime,
			boolean isEncrypt, String PSK, int offsetTime) {
		setDeviceSn(deviceSn);
		setChannelId(channelId);
		setUserNameAndPsw(userName, psw);
		setStartTime(startTime);
		setEndTime(endTime);
		setEncrypt(isEncrypt);
		setPSK(PSK);
		setPlayBack(true);
		setOffsetTime(offsetTime);
	}

	/**
	 * Selects the recording by file name instead of channel and time range, which keep whatever
	 * values they held before.
	 */
	public void saveDevRecordStreamParamEx(String deviceSn, String fileName,
			String userName, String psw, boolean isEncrypt, String PSK,
			int offsetTime) {
		setDeviceSn(deviceSn);
		setFileName(fileName);
		setUserNameAndPsw(userName, psw);
		setEncrypt(isEncrypt);
		setPSK(PSK);
		setPlayBack(true);
		setOffsetTime(offsetTime);
	}

	/**
	 * Live stream: the setPlayBack(false) here is the only place the flag is cleared, while times,
	 * file name and offset stay as before.
	 */
	public void saveRTStreamParam(String deviceSn, int channelId,
			String userName, String psw, int streamMode, boolean isEncrypt,
			String PSK) {
		setDeviceSn(deviceSn);
		setChannelId(channelId);
		setUserNameAndPsw(userName, psw);
		setStreamMode(streamMode);
		setEncrypt(isEncrypt);
		setPlayBack(false);
		setPSK(PSK);
	}

	public void setChannelId(int channelId) {
		this.mChannelId = channelId;
	}

	public void setCloudRecordType(String cloudRecordType) {
		this.mCloudRecordType = cloudRecordType;
	}

	public void setDeviceSn(String deviceSn) {
		this.mDeviceSn = deviceSn;
	}

	public void setEncrypt(boolean isEncrypt) {
		this.isEncrypt = isEncrypt;
	}

	public void setEndTime(long endTime) {
		this.mEndTime = endTime;
	}

	public void setExtraInfo(String extraInfo) {
		this.mExtraInfo = extraInfo;
	}

	public void setFileName(String fileName) {
		this.mFileName = fileName;
	}

	public void setHlsType(int hlsType) {
		this.mHlsType = hlsType;
	}

	public void setOffsetTime(int offsetTime) {
		this.mOffsetTime = offsetTime;
	}

	public void setPSK(String pSK) {
		this.mPSK = pSK;
	}

	public void setPlayBack(boolean isPlayBack) {
		this.isPlayBack = isPlayBack;
	}

	public void setRecordId(long recordId) {
		this.mRecordId = recordId;
	}

	public void setRecordType(int recordType) {
		this.mRecordType = recordType;
	}

	public void setStartTime(long startTime) {
		this.mStartTime = startTime;
	}

	public void setStreamMode(int streamMode) {
		this.mStreamMode = streamMode;
	}

	public void setTimeout(int timeout) {
		this.mTimeout = timeout;
	}

	/**
	 * Both credentials are overwritten together, with no null or empty check.
	 */
	public void setUserNameAndPsw(String userName, String psw) {
		this.mUserName = userName;
		this.mPsw = psw;
	}
}
