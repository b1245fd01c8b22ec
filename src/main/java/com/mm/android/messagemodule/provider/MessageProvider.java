/*
 * Caches alarm, system, notice, user-push and video messages in memory and fills them from the
 * app's message service through a lazily created singleton. Each refresh method fetches the first
 * page with cursor -1 and replaces its cache. Each load-more method uses the id of the last cached
 * message as the cursor and appends the next page. Network calls run outside the locks, and each
 * cache is guarded by its own lock, held only while that cache is read or changed. The class also
 * forwards single-message lookups, push-center queries and batched per-device latest-message
 * queries straight to the services.
 */
package com.mm.android.messagemodule.provider;

import android.text.TextUtils;

import com.mm.android.environment.AppEnvironment;
import com.mm.android.mobilecommon.entity.UniDeviceInfo;
import com.mm.android.mobilecommon.entity.message.ChannelMessageGroup;
import com.mm.android.mobilecommon.entity.message.UniAlarmMessageInfo;
import com.mm.android.mobilecommon.entity.message.UniChannelLatestMessageInfo;
import com.mm.android.mobilecommon.entity.message.UniLinkageMessageInfo;
import com.mm.android.mobilecommon.entity.message.UniMessageInfo;
import com.mm.android.mobilecommon.entity.message.UniPushCenterMessageInfo;
import com.mm.android.mobilecommon.entity.message.UniSystemMessageInfo;
import com.mm.android.mobilecommon.entity.message.UniUserPushMessageInfo;
import com.mm.android.mobilecommon.entity.message.VideoMessageInfo;
import com.mm.android.mobilecommon.eventbus.event.common.StringEvent;
import com.mm.android.mobilecommon.exception.BusinessException;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessageProvider {

	/**
	 * Page size for alarm queries only; the other paged queries use pageSize instead.
	 */
	public static final int MAX_PAGE_SIZE = 100;
	/**
	 * Number of devices sent in one latest-message request by getLatestChannelMessages.
	 */
	public static final int CHANNEL_BATCH_SIZE = 10;
	/**
	 * Timeout handed to every message-service request that takes one; markRead and the
	 * device-service calls get none.
	 */
	public static int TIMEOUT_MS = 15000;
	public static final int DEFAULT_PAGE_SIZE = 20;

	/**
	 * Page size for the video, system, notice and user-push cursor queries.
	 */
	private int pageSize = DEFAULT_PAGE_SIZE;

	/**
	 * Each lock below guards only the cache of the same kind, so work on one message kind never
	 * blocks another.
	 */
	private volatile Object alarmLock = new Object();
	private byte[] systemMessageLock = new byte[0];
	private byte[] noticeLock = new byte[0];
	private byte[] userPushLock = new byte[0];
	private byte[] channelLock = new byte[0];
	private volatile Object videoLock = new Object();

	private MessageProvider() {
	}

	private AlarmMessageFactory alarmMessageFactory = new AlarmMessageFactory();
	private SystemMessageFactory systemMessageFactory = new SystemMessageFactory();
	private SystemMessageFactory noticeMessageFactory = new SystemMessageFactory();
	private UserPushMessageFactory userPushMessageFactory = new UserPushMessageFactory();
	private volatile VideoMessageFactory videoMessageFactory = new VideoMessageFactory();

	private static volatile MessageProvider instance;

	/**
	 * Double-checked locking: the volatile field makes a fully built instance visible to other
	 * threads, and the inner null check stops two threads that both passed the outer check from
	 * creating two instances.
	 */
	public static MessageProvider getInstance() {
		if (instance == null) {
			synchronized (MessageProvider.class) {
				if (instance == null) {
					instance = new MessageProvider();
				}
			}
		}

		return instance;
	}

	private List<UniAlarmMessageInfo> fetchAlarmMessages(String snCode, String channel, long beginTime, long endTime) {
		// A failed query is logged and turned into an empty list, so updateAlarmMessages treats
		// failure the same as having no new alarms.
		try {
			return AppEnvironment.getMessageService().getAlarmMessages(snCode, channel, beginTime, endTime, MAX_PAGE_SIZE, TIMEOUT_MS);
		} catch (BusinessException e) {
			e.printStackTrace();
			return new ArrayList<>();
		}
	}

	private void markMessages(List<Long> messageIds, String snCode, String channel) {
		// Always sends the Channel child-type ordinal, whatever device or channel the ids belong
		// to.
		AppEnvironment.getMessageService().markRead(UniChannelLatestMessageInfo.ChildType.Channel.ordinal(), messageIds);
	}

	/**
	 * Fetches one page of video messages after the given message id (-1 for the first page).
	 */
	private List<VideoMessageInfo> fetchVideoMessages(long timestamp, String snCode, String channel) throws BusinessException {
		return AppEnvironment.getMessageService().getVideoMessages(timestamp, snCode, channel, pageSize, TIMEOUT_MS);
	}

	private List<VideoMessageInfo> fetchLatestVideoMessages(String snCode, String channel) throws BusinessException {
		// A cursor of -1 requests the first page; otherwise the id of the newest cached video
		// message is used.
		long lastTime = -1;
		// Only the cursor read happens under the lock; the request itself runs after the lock is
		// released, so a slow network call never blocks other users of the video cache.
		synchronized (videoLock) {
			if (!videoMessageFactory.isEmpty()) {
				VideoMessageInfo lastVideoMessage = videoMessageFactory.getLastMsg();
				if (lastVideoMessage != null) {
					lastTime = lastVideoMessage.getId();
				}
			}
		}
		return fetchVideoMessages(lastTime, snCode, channel);
	}

	/**
	 * Fetches one page of system messages after the given message id (-1 for the first page).
	 */
	private List<UniSystemMessageInfo> fetchSystemMessages(long timestamp) throws BusinessException {
		return AppEnvironment.getMessageService().getSystemMessages(timestamp, pageSize, TIMEOUT_MS);
	}

	private List<UniAlarmMessageInfo> checkAlarmMessages(List<UniAlarmMessageInfo> uniAlarmMessageList) {
		return uniAlarmMessageList;
	}

	private void notifyMessageChange(String snCode, String channel) {
		// Subscribers on the default EventBus receive this string event and can reload the
		// push-center view.
		EventBus.getDefault().post(new StringEvent("event_message_push_center_refresh"));
	}

	private List<UniSystemMessageInfo> fetchNoticeMessages(long timestamp) throws BusinessException {
		return AppEnvironment.getMessageService().getNoticeMessages(timestamp, pageSize, TIMEOUT_MS);
	}

	/**
	 * Fetches one page of user push messages after the given message id (-1 for the first page).
	 */
	private List<UniUserPushMessageInfo> fetchUserPushMessages(long timestamp) throws BusinessException {
		return AppEnvironment.getMessageService().getUserPushMessages(timestamp, pageSize, TIMEOUT_MS);
	}

	private List<UniSystemMessageInfo> fetchMoreSystemMessages() throws BusinessException {
		// Same cursor scheme as for video: -1 when the cache is empty, else the id of the last
		// cached message. Unlike the video path, getLastMessage is not null-checked here.
		long lastTime = -1;
		synchronized (systemMessageLock) {
			if (!systemMessageFactory.isEmpty()) {
				UniSystemMessageInfo lastMessage = systemMessageFactory.getLastMessage();
				lastTime = lastMessage.getId();
			}
		}
		return fetchSystemMessages(lastTime);
	}

	/**
	 * Notices use their own SystemMessageFactory instance and lock, so system and notice paging
	 * keep separate cursors.
	 */
	private List<UniSystemMessageInfo> fetchMoreNoticeMessages() throws BusinessException {
		long lastTime = -1;
		synchronized (noticeLock) {
			if (!noticeMessageFactory.isEmpty()) {
				UniSystemMessageInfo lastMessage = noticeMessageFactory.getLastMessage();
				lastTime = lastMessage.getId();
			}
		}
		return fetchNoticeMessages(lastTime);
	}

	private List<UniUserPushMessageInfo> fetchMoreUserPushMessages() throws BusinessException {
		long lastTime = -1;
		synchronized (userPushLock) {
			if (!userPushMessageFactory.isEmpty()) {
				UniUserPushMessageInfo lastMessage = userPushMessageFactory.getLastMessage();
				lastTime = lastMessage.getId();
			}
		}
		return fetchUserPushMessages(lastTime);
	}

	public UniSystemMessageInfo getSystemMessage(long timestamp) throws BusinessException {
		return AppEnvironment.getMessageService().getSystemMessage(timestamp, TIMEOUT_MS);
	}

	public List<VideoMessageInfo> refreshVideoMessages(String snCode, String channel) throws BusinessException {
		// The fetch happens before the lock is taken, so the old list stays readable during the
		// network call.
		List<VideoMessageInfo> videoMessageInfoList = fetchVideoMessages(-1, snCode, channel);
		synchronized (videoLock) {
			// The cache is cleared before the empty check, so an empty first page leaves the cache
			// empty and raises error 4003.
			videoMessageFactory.clear();
			if (videoMessageInfoList != null && videoMessageInfoList.isEmpty()) {
				throw new BusinessException(4003);
			}
			videoMessageFactory.add(videoMessageInfoList);
			return videoMessageFactory.getList();
		}
	}

	public List<UniLinkageMessageInfo> getLinkageMessages(String snCode, String channel, long timestamp) throws BusinessException {
		return AppEnvironment.getMessageService().getLinkageMessages(snCode, channel, timestamp, TIMEOUT_MS);
	}

	public void updateAlarmMessages(long timestamp, long endTime, String snCode, String channel) {
		// The alarm cache is changed and the event posted only when at least one alarm came back,
		// with up to MAX_PAGE_SIZE (100) per call.
		List<UniAlarmMessageInfo> alarmMessages = fetchAlarmMessages(snCode, channel, timestamp, endTime);
		if (!alarmMessages.isEmpty()) {
			saveAlarmMessages(checkAlarmMessages(alarmMessages));
			notifyMessageChange(snCode, channel);
		}
	}

	public void markAlarmMessage(long messageId, String snCode, String channel) {
		// The local mark is applied first under the lock; the server call then runs outside it.
		synchronized (alarmLock) {
			alarmMessageFactory.mark(messageId);
		}
		markMessages(Collections.singletonList(messageId), snCode, channel);
	}

	public void addAlarmMessage(UniAlarmMessageInfo alarmMessage) {
		saveAlarmMessages(Collections.singletonList(alarmMessage));
	}

	public boolean deleteVideoMessages(List<Long> messageIds) throws BusinessException {
		// Cached entries are removed only when the service reports success, so a false result
		// leaves the cache unchanged.
		boolean result = AppEnvironment.getMessageService().deleteVideoMessages(messageIds, TIMEOUT_MS);
		if (result) {
			synchronized (videoLock) {
				videoMessageFactory.remove(messageIds);
			}
		}
		return result;
	}

	public UniUserPushMessageInfo getUserPushMessage(long messageId) throws BusinessException {
		return AppEnvironment.getMessageService().getUserPushMessage(messageId, TIMEOUT_MS);
	}

	public List<VideoMessageInfo> loadVideoMessages(String snCode, String channel) throws BusinessException {
		// Unlike refresh, an empty page throws 4003 before the lock is taken, so the cached pages
		// stay as they were.
		List<VideoMessageInfo> videoMessageInfoList = fetchLatestVideoMessages(snCode, channel);
		if (videoMessageInfoList == null || videoMessageInfoList.isEmpty()) {
			throw new BusinessException(4003);
		}

		synchronized (videoLock) {
			videoMessageFactory.add(videoMessageInfoList);
			return videoMessageFactory.getList();
		}
	}

	public void clearAll() {
		// The locks are taken one after another and never nested, so another thread may briefly
		// see some caches cleared and others not yet.
		synchronized (alarmLock) {
			alarmMessageFactory.clear();
		}
		synchronized (systemMessageLock) {
			systemMessageFactory.clear();
		}
		synchronized (noticeLock) {
			noticeMessageFactory.clear();
		}
		synchronized (userPushLock) {
			userPushMessageFactory.clear();
		}
		synchronized (videoLock) {
			videoMessageFactory.clear();
		}
	}

	public List<UniAlarmMessageInfo> getAlarmMessageList() {
		// The lock covers only the call to getList; callers use the returned list after the lock
		// is released.
		synchronized (alarmLock) {
			return alarmMessageFactory.getList();
		}
	}

	public void markAlarmRead(UniAlarmMessageInfo alarmMessage) {
		synchronized (alarmLock) {
			alarmMessageFactory.mark(alarmMessage.getId());
		}
	}

	public void saveAlarmMessages(List<UniAlarmMessageInfo> alarmMessages) {
		// Every alarm write path (addAlarmMessage, updateAlarmMessages) goes through here so that
		// it takes alarmLock.
		synchronized (alarmLock) {
			alarmMessageFactory.add(alarmMessages);
		}
	}

	public List<UniSystemMessageInfo> refreshSystemMessages() throws BusinessException {
		List<UniSystemMessageInfo> fetchedMessages = fetchSystemMessages(-1);
		synchronized (systemMessageLock) {
			systemMessageFactory.clear();
			// As with video, the cache is cleared before the empty check, so an empty first page
			// leaves no system messages cached and throws 4003.
			if (fetchedMessages != null && fetchedMessages.isEmpty()) {
				throw new BusinessException(4003);
			}
			systemMessageFactory.addAll(fetchedMessages);
			// Returns the cache object itself, so the caller sees later changes made by other
			// methods.
			return systemMessageFactory;
		}
	}

	public void removeSystemMessage(long messageId) {
		synchronized (systemMessageLock) {
			// The loop runs backwards so that removing index i does not shift the entries still to
			// be visited; every entry with a matching id is removed, including duplicates.
			for (int i = systemMessageFactory.size() - 1; i >= 0; i--) {
				if (systemMessageFactory.get(i).getId() == messageId) {
					systemMessageFactory.remove(i);
				}
			}
		}
	}

	public void markAlarmMessages(List<Long> messageIds) {
		synchronized (alarmLock) {
			alarmMessageFactory.mark(messageIds);
		}
	}


	public List<UniSystemMessageInfo> loadMoreSystemMessages() throws BusinessException {
		List<UniSystemMessageInfo> systemMessageInfoList = fetchMoreSystemMessages();
		// An empty or missing next page signals the end of the list with 4003 and leaves the cache
		// untouched.
		if (systemMessageInfoList == null || systemMessageInfoList.isEmpty()) {
			throw new BusinessException(4003);
		}

		synchronized (systemMessageLock) {
			systemMessageFactory.addAll(systemMessageInfoList);
			return systemMessageFactory;
		}
	}

	public List<UniSystemMessageInfo> refreshNoticeMessages() throws BusinessException {
		List<UniSystemMessageInfo> fetchedMessages = fetchNoticeMessages(-1);
		synchronized (noticeLock) {
			noticeMessageFactory.clear();
			// Same clear-then-check order as refreshSystemMessages, applied to the notice cache.
			if (fetchedMessages != null && fetchedMessages.isEmpty()) {
				throw new BusinessException(4003);
			}
			noticeMessageFactory.addAll(fetchedMessages);
			return noticeMessageFactory;
		}
	}

	public List<UniSystemMessageInfo> loadMoreNoticeMessages() throws BusinessException {
		List<UniSystemMessageInfo> systemMessageInfoList = fetchMoreNoticeMessages();
		// Appends the next notice page after the last cached notice; an empty page throws 4003.
		if (systemMessageInfoList == null || systemMessageInfoList.isEmpty()) {
			throw new BusinessException(4003);
		}

		synchronized (noticeLock) {
			noticeMessageFactory.addAll(systemMessageInfoList);
			return noticeMessageFactory;
		}
	}

	public List<UniPushCenterMessageInfo> getPushCenterMessages() throws BusinessException {
		List<String> msgTypeList = new ArrayList<>();
		// Requests all three push-center types when the app config allows it, and only system
		// messages otherwise.
		if (AppEnvironment.getAppConfig().supportsAllMessageTypes()) {
			msgTypeList.add(UniMessageInfo.MsgType.SystemMessage.name());
			msgTypeList.add(UniMessageInfo.MsgType.UserPushMessage.name());
			msgTypeList.add(UniMessageInfo.MsgType.VideoMessage.name());
		} else {
			msgTypeList.add(UniMessageInfo.MsgType.SystemMessage.name());
		}
		return AppEnvironment.getMessageService().getPushCenterMessages(msgTypeList, TIMEOUT_MS);
	}

	public List<UniPushCenterMessageInfo> loadPushCenterMessages() throws BusinessException {
		return getPushCenterMessages();
	}

	public List<UniUserPushMessageInfo> refreshUserPushMessages() throws BusinessException {
		List<UniUserPushMessageInfo> fetchedMessages = fetchUserPushMessages(-1);
		synchronized (userPushLock) {
			userPushMessageFactory.clear();
			// An empty first page empties the user-push cache and throws 4003.
			if (fetchedMessages != null && fetchedMessages.isEmpty()) {
				throw new BusinessException(4003);
			}
			userPushMessageFactory.addAll(fetchedMessages);
			return userPushMessageFactory;
		}
	}

	public List<UniUserPushMessageInfo> loadMoreUserPushMessages() throws BusinessException {
		List<UniUserPushMessageInfo> userPushMessages = fetchMoreUserPushMessages();
		// The cursor is the last cached user-push id; nothing is appended when the page is empty.
		if (userPushMessages == null || userPushMessages.isEmpty()) {
			throw new BusinessException(4003);
		}

		synchronized (userPushLock) {
			userPushMessageFactory.addAll(userPushMessages);
			return userPushMessageFactory;
		}
	}

	public static UniChannelLatestMessageInfo.ChildType parseChildType(String value) {
		// Mapping: a null or empty value gives Channel, "BoxChild" in any letter case (for example
		// "BOXCHILD") gives BoxChild, and any other text (for example "x") gives Ap.
		if (!TextUtils.isEmpty(value)) {
			if (value.equalsIgnoreCase(UniChannelLatestMessageInfo.ChildType.BoxChild.name())) {
				return UniChannelLatestMessageInfo.ChildType.BoxChild;
			} else {
				return UniChannelLatestMessageInfo.ChildType.Ap;
			}
		} else {
			return UniChannelLatestMessageInfo.ChildType.Channel;
		}
	}

	/**
	 * Queries the latest message of every device in batches of {@link #CHANNEL_BATCH_SIZE};
	 * stops at the first failing batch and returns what was collected so far.
	 */
	public List<UniChannelLatestMessageInfo> getLatestChannelMessages() {
		List<UniDeviceInfo> deviceList = AppEnvironment.getDeviceService().getDevices(true, true);
		List<UniChannelLatestMessageInfo> channelLatestMessages = new ArrayList<>();
		if (deviceList == null || deviceList.isEmpty()) {
			return channelLatestMessages;
		}

		int listSize = deviceList.size();
		// Ceiling division: 23 devices give 23 / 10 = 2 full batches plus 1 for the remainder of
		// 3, so 3 batches in all.
		int page = deviceList.size() / CHANNEL_BATCH_SIZE + (deviceList.size() % CHANNEL_BATCH_SIZE == 0 ? 0 : 1);
		for (int pageIndex = 0; pageIndex < page; pageIndex++) {
			int start = pageIndex * CHANNEL_BATCH_SIZE;
			// The last batch is clipped to the list size: with 23 devices, batch 2 covers [20, 23)
			// instead of [20, 30).
			int end = (pageIndex + 1) * CHANNEL_BATCH_SIZE >= listSize ? listSize : (pageIndex + 1) * CHANNEL_BATCH_SIZE;
			// subList is a view over deviceList, so it is read-only here and is used only within
			// this batch.
			List<UniDeviceInfo> uniDeviceList = deviceList.subList(start, end);
			List<ChannelMessageGroup> groupList = new ArrayList<>();
			for (int i1 = 0; i1 < uniDeviceList.size(); i1++) {
				UniDeviceInfo uniDeviceInfo = uniDeviceList.get(i1);
				boolean isOnline = AppEnvironment.getDeviceService().isOnline(uniDeviceInfo);
				// Builds one group per device from its serial code and current online state; the
				// batch of groups goes out in one request.
				ChannelMessageGroup channelMessageGroup = AppEnvironment.channelService().createMessageGroup(uniDeviceInfo.getSnCode(), isOnline);
				groupList.add(channelMessageGroup);
			}

			try {
				List<UniChannelLatestMessageInfo> uniChannelLatestMessageList = AppEnvironment.getMessageService().getChannelLatestMessages(groupList, TIMEOUT_MS);
				channelLatestMessages.addAll(uniChannelLatestMessageList);
			} catch (BusinessException e) {
				e.printStackTrace();
				// Results from batches that already succeeded are kept; with 3 batches and a
				// failure in the second, only the first batch's messages are returned.
				break;
			}
		}
		return channelLatestMessages;
	}
}
