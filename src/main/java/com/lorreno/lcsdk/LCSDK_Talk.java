/*
 * Drives one two-way audio session at a time through a static AudioTalker and listener shared by
 * every method. startDHTalk logs in and starts talking on a worker thread. The eight-argument
 * startTalk stores its parameters, asks TalkUtils for a talk URL and finishes in mHandler, while
 * the URL overload starts at once on the caller's thread. setListener must be called before any
 * start method, and stopTalk tears the talker down.
 */
package com.lorreno.lcsdk;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lorreno.common.log.Logger;
import com.lorreno.common.talk.AudioTalker;
import com.lorreno.common.talk.TalkerParam;
import com.lorreno.lcsdk.Data.TalkParameter;
import com.lorreno.lcsdk.login.Login;
import com.lorreno.lcsdk.utils.TalkUtils;
import com.lorreno.lcsdk.utils.Utils;

public class LCSDK_Talk {
	private final static String tag = "LCSDK";
	private static LCSDK_TalkerListener mListener;
	private static AudioTalker mAudioTalker = null;
	private static TalkParameter mTalkeParam = new TalkParameter();
	public static long mUUID;
	/**
	 * Set to 3 by startDHTalk, 1 by the URL overload, and 1 or 5 by mHandler depending on
	 * msg.what; it starts at 0.
	 */
	private static int mCurTalkProtocolType;

	/**
	 * Maps the protocol to a stream mode: 3 or 5 give 0, anything else, including 1 and the
	 * initial 0, gives -1.
	 */
	public static int getCurStreamMode() {
		int mode = -1;
		if (mCurTalkProtocolType == 5
				|| mCurTalkProtocolType == 3) {
			mode = 0;
		}

		return mode;
	}

	public static LCSDK_TalkerListener getListener()
	{
		return mListener;
	}
	
	public static int playSound() {
		if (mAudioTalker != null) {
			return mAudioTalker.playSound();
		}
		return -1;
	}

	public static void setListener(LCSDK_TalkerListener listener) {
		mListener = listener;
	}

	/**
	 * Returns "0" as soon as the worker thread starts. The real outcome arrives later through
	 * onTalkResult with type 3, on that worker thread. Without a listener set first it returns "-2".
	 */
	public static String startDHTalk(final String deviceSn,
			final int channelId, final boolean isTalkWithChannel,
			final boolean isAutoDecideParam) {

		if (Utils.checkNUll(deviceSn, channelId, isTalkWithChannel,
				isAutoDecideParam) || mListener == null) {
			Logger.d(tag, "LCSDK_Talk playDHRTStream error! param is null or not set listener");
			return "-2";
		}

		new Thread(new Runnable() {

			@Override
			public void run() {

				// Login descriptor with empty user and password, so only the serial identifies the
				// device.
				String type = "{\"Sn\":\"" + deviceSn
						+ "\",\"Type\":0, \"Port\":0,\"User\":\"\",\"Pwd\":\"\"}";
				long netSDKHandler = Login.getInstance().getNetSDKHandler(type,
						15000);

				Logger.d(tag, "LCSDK_Talk netSdkHandleris : " + netSDKHandler);

				// A handle of 0 means login failed, and mAudioTalker is then left as it was.
				if (netSDKHandler != 0) {
					TalkerParam param = new TalkerParam(netSDKHandler,
							isTalkWithChannel, channelId, isAutoDecideParam);
					param.setSampleRate(0);
					param.setSampleDepth(0);
					param.setPackType(0);
					param.setEncodeType(0);

					mCurTalkProtocolType = 3;

					AudioTalker talker = new AudioTalker();
					talker.create(param);
					talker.setListener(mListener);
					mAudioTalker = talker;
					String result = "0";

					// Only a return of 1 counts as success; any other value is reported as "-1"
					// with type 3.
					if (talker.startTalk() != 1) {
						result = "-1";
					}

					mListener.onTalkResult(result,
							3);
				} else {
					mListener.onTalkResult("-1",
							3);
				}

			}
		}).start();
		return "0";
	}

	public static int startSampleAudio() {
		if (mAudioTalker != null) {
			return mAudioTalker.startSampleAudio();
		}
		return -1;
	}

	public static String startTalk(String deviceSn, int channelId,
			String userName, String psw, int subType, boolean isEncrypt,
			String PSK, boolean forceMts) {
	  // A new UUID is generated even when the check below fails, and it becomes the session
	  // context.
	  mUUID=Utils.generateUUID();
    Logger.d("LOG_TALK_STEP", mUUID+"_TalkBegin_"+System.currentTimeMillis());
		if (Utils.checkNUll(deviceSn, userName, psw, mListener)) {
			Logger.d(tag, "LCSDK_Talk error ! param is null or not set listener");
			return "-2";
		}

		// Only constructed here; create is called later in mHandler once the URL arrives.
		mAudioTalker = new AudioTalker();

    // fall back to the default device account when no credentials are given
    if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(psw)) {
      userName = "lorreno";
      psw = "<DEFAULT_PASSWORD>";
    }
		Logger.d(tag, "startTalk + deviceSn:" + deviceSn + "  channelId"
				+ channelId + " userName" + userName
				+ "  isEncrypt" + isEncrypt + " forceMts"
				+ forceMts+" context"+mUUID);

		// Stored before requesting the URL because mHandler reads the encryption flag, PSK and
		// credentials back from mTalkeParam.
		mTalkeParam.saveTalkParameter(deviceSn, channelId, userName, psw,
				subType, isEncrypt, PSK, forceMts,mUUID);
    TalkUtils.getTalkUrl(deviceSn, channelId, userName, psw,
            subType, isEncrypt, forceMts,mUUID,mHandler);

		return "0";
	}

	
	/**
	 * Built with the no-argument Handler constructor, so messages run on the looper of the thread
	 * that initializes this class.
	 */
	private static Handler mHandler = new Handler()
	{
		@Override
	    public void handleMessage(Message msg) {
			String obj = (String) msg.obj;
			if(obj!=null){
				
				// An optional minus and digits only, e.g. "-3", is an error code forwarded
				// unchanged with type 99; any other text is taken as the talk URL.
				if(obj.matches("^-?\\d+$")){//判断Obj是否是数字
					mListener.onTalkResult(obj, 99);
				}else{
					// Null when stopTalk ran before the URL arrived, so the late URL is dropped
					// without a callback.
					if (mAudioTalker == null) {
						return;
					}
					String url = obj;
					TalkerParam param = new TalkerParam(url,mTalkeParam.getIsEncrypt(),mTalkeParam.getPSK(),mTalkeParam.getUserName(),mTalkeParam.getPsw());
					param.setSampleRate(8000);
					param.setSampleDepth(16);
					param.setPackType(0);
					param.setEncodeType(14);

					mAudioTalker.create(param);
					mAudioTalker.setListener(mListener);

					if (msg.what == 0) {
						mCurTalkProtocolType = 1;
					} else {
						mCurTalkProtocolType = 5;
					}

					if (mAudioTalker.startTalk() != 1) {
						mListener.onTalkResult("-1", 99);
					}
				}
			}else{
				mListener.onTalkResult("-1", 99);
			}
		}
	};
	
	/**
	 * Synchronous: the return value itself is the result, and this method makes no onTalkResult
	 * call.
	 */
	public static String startTalk(String url, Boolean isEncrypt, String PSK) {
		if (Utils.checkNUll(url, mListener)) {
			Logger.d(tag, "LCSDK_Talk error ! param is null or not set listener");
			return "-2";
		}

		mAudioTalker = new AudioTalker();
		Logger.d(tag, "LCSDK_Talk startTalk + url:" + url + "  isEncrypt"
				+ isEncrypt);

		TalkerParam param = new TalkerParam(url, isEncrypt, PSK);
		param.setSampleRate(8000);
		param.setSampleDepth(16);
		param.setPackType(0);
		param.setEncodeType(14);

		mAudioTalker.create(param);
		mAudioTalker.setListener(mListener);

		mCurTalkProtocolType = 1;
		String result = "0";

		if (mAudioTalker.startTalk() != 1) {
			result = "-1";
		}

		return result;
	}

	public static int stopSampleAudio() {
		if (mAudioTalker != null) {
			return mAudioTalker.stopSampleAudio();
		}
		return -1;
	}

	public static int stopSound() {
		if (mAudioTalker != null) {
			return mAudioTalker.stopSound();
		}
		return -1;
	}

	/**
	 * Nulling the talker also makes every delegating method return -1 until a start method creates
	 * a new one.
	 */
	public static void stopTalk() {
		if (mAudioTalker != null) {
			mAudioTalker.stopTalk();

			mAudioTalker.destroy();
			mAudioTalker = null;
		}
	}
}
