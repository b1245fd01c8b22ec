/*
 * Shows a device's cloud-stored recordings for the chosen day as a scrolling list, an hour time
 * wheel and a landscape wheel picker, and starts playback of a picked recording. After
 * onViewCreated builds the presenter and widgets, loadCloudVideos either feeds the activity's
 * cached list for the date or asks the presenter to query. The results arrive in
 * onCloudVideosLoaded, which appends them to videos, caches them and lists only those beginning
 * before the wheel's time. Picking an item goes through playVideo, a verify task and
 * onVerifyResult or onCloudAccessResult into playCloudVideo, which builds the player parameters
 * and a single-record PlaybackCell for the presenter. The fields videos, filteredVideos, timeText,
 * currentVideo and cloudKey carry state between these callbacks.
 */
package com.mm.android.easy4ip.devices.play.playdevice;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.mm.android.common.annotation.BindView;
import com.mm.android.common.baseclass.BaseFragment;
import com.mm.android.common.utils.HashHelper;
import com.mm.android.common.utils.ViewUtils;
import com.mm.android.environment.AppEnvironment;
import com.mm.android.easy4ip.devices.play.PlayActivity;
import com.mm.android.easy4ip.devices.play.adapter.PlayCloudAdapter;
import com.mm.android.easy4ip.devices.play.adapter.PlayControlListener;
import com.mm.android.easy4ip.devices.play.adapter.PlayStateListener;
import com.mm.android.easy4ip.devices.play.controller.PlayController;
import com.mm.android.easy4ip.devices.play.presenter.CloudPlaybackPresenter;
import com.mm.android.easy4ip.devices.play.view.CloudVideoAdapter;
import com.mm.android.easy4ip.devices.play.view.PlayView;
import com.mm.android.easy4ip.share.helper.DeviceTypeHelper;
import com.mm.android.easy4ip.share.views.CustomizedSwipeRefresh.CustomizedSwipeRefreshLayout;
import com.mm.android.easy4ip.share.views.MLImageView;
import com.mm.android.easy4ip.share.views.TimeWhell.TimeWhell;
import com.mm.android.easy4ip.share.views.wheelpicker.WheelPicker;
import com.mm.android.logic.buss.cloud.CloudVerifyTask;
import com.mm.android.logic.play.control.playback.PlaybackCell;
import com.mm.android.logic.utility.CloudVideo;
import com.mm.android.logic.utility.TimeUtil;
import com.mm.android.qcw1000.R;
import com.mm.easy4IpApi.Easy4IpComponentApi;
import com.mm.player.CloudPlayParam;
import com.mm.progressbar.timebar.DateSeekBar;
import com.mm.uc.PlayWindow;

import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PlayCloudFragment extends BaseFragment implements CloudVideoAdapter
{
  /**
   * Count of ten-item pages loaded so far; recomputed from the size of videos after each load and
   * read by the presenter through getPageIndex.
   */
  private int pageIndex;
  /**
   * Time of day, as parsed by an HH:mm:ss formatter, at which the last loaded video begins; 0 when
   * unknown.
   */
  private long lastVideoTime;
  private boolean initialized;
  @BindView(id = R.id.play_cloud_list)
  RecyclerView cloudList;
  @BindView(id = R.id.play_swipe_container)
  CustomizedSwipeRefreshLayout swipeLayout;
  @BindView(id = R.id.play_cloud_wheelpicker)
  WheelPicker wheelPicker;
  @BindView(id = R.id.play_cloud_timepicker)
  TimeWhell timeWheel;
  CloudPlaybackPresenter presenter;
  PlayController controller;
  PlayCloudAdapter adapter;
  PlayActivity playActivity;
  @BindView(id = R.id.playback_cloud_show_state_layout)
  private View stateLayout;
  @BindView(id = R.id.state_no_video)
  private View noVideoView;
  @BindView(id = R.id.state_failed_to_load)
  private View failedView;
  @BindView(id = R.id.state_failed_to_load_text)
  private TextView failedText;
  @BindView(id = R.id.state_cloud_server)
  private View cloudServerView;
  @BindView(id = R.id.state_cloud_server_btn)
  private View cloudServerButton;
  @BindView(id = R.id.cloud_progress)
  private ProgressBar progressBar;
  /**
   * Every video loaded for the current date, in load order; pages are appended to it, and it is
   * replaced by an empty list when the date changes.
   */
  private ArrayList<CloudVideo> videos;
  /**
   * Video chosen in playVideo; onVerifyResult and onCloudAccessResult play it later, so it must be
   * set before the verify task starts.
   */
  private CloudVideo currentVideo;
  /**
   * Encrypted key returned by verification; playCloudVideo decrypts it with the account secret key
   * to derive the stream password.
   */
  private String cloudKey;
  /**
   * Bounds of the video being played; if parsing fails they keep the previous video's values.
   */
  private Date beginDate;
  private Date endDate;
  boolean firstSelect = true;
  private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
  private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
  /**
   * Subset of videos listed after a time is picked; getCloudVideo uses it only while its size
   * matches the adapter's item count.
   */
  ArrayList<CloudVideo> filteredVideos = new ArrayList<>();
  /**
   * Last time picked on the time wheel; empty means none, so onCloudVideosLoaded falls back to the
   * wheel's first entry and onTimeSelected treats any time as new.
   */
  String timeText = "";

  /**
   * Takes the part after the space in a "yyyy-MM-dd HH:mm:ss" begin time and parses it as
   * HH:mm:ss, so the result is comparable with parseTime values. An empty list, a begin time
   * without exactly one space, or a parse failure all give 0, which updateScrollUp treats as no
   * data.
   */
  private long getLastVideoTime(ArrayList<CloudVideo> list)
  {
    long time = 0L;
    if (list.size() != 0)
    {
      CloudVideo video = this.videos.get(list.size() - 1);
      DateFormat format = new SimpleDateFormat("HH:mm:ss");
      try
      {
        String[] parts = video.getmBeginTime().split(" ");
        if (parts != null && parts.length == 2)
        {
          return format.parse(parts[1]).getTime();
        }
      }
      catch (ParseException e1)
      {
        e1.printStackTrace();
      }
      time = 0L;
    }
    return time;
  }

  // Keeps the videos that begin before the given time of day.
  private ArrayList<CloudVideo> filterVideos(ArrayList<CloudVideo> list, String time)
  {
    // A begin time that lacks a date part or fails to parse stays 0 and is compared as is.
    // Example: with time "08" the limit is 08:00:00, so a video beginning at 07:59:30 is kept and
    // one at 08:00:00 is not.
    ArrayList<CloudVideo> result = new ArrayList<>();
    long limit = parseTime(time);
    DateFormat format = new SimpleDateFormat("HH:mm:ss");
    for (CloudVideo video : list)
    {
      long begin = 0L;
      try
      {
        String[] parts = video.getmBeginTime().split(" ");
        if (parts != null && parts.length == 2)
        {
          begin = format.parse(parts[1]).getTime();
        }
      }
      catch (ParseException e1)
      {
        e1.printStackTrace();
      }
      if (begin < limit)
      {
        result.add(video);
      }
    }
    return result;
  }

  /**
   * Fills the landscape picker with the HH:mm:ss part of each begin time, in list order; every
   * begin time must contain a space, or the [1] index throws. At most five rows show, and fewer
   * items give one row each, e.g. three videos give three rows. Scrolling is off only for a single
   * item. An empty list leaves the picker's old data in place.
   */
  private void setWheelData(ArrayList<CloudVideo> list)
  {
    if (list.size() > 0)
    {
      List times = new ArrayList<>();
      int size = list.size();
      for (int i = 0; i < size; i++)
      {
        times.add(list.get(i).getmBeginTime().split(" ")[1]);
      }
      this.wheelPicker.setData(times);
      if (size < 5)
      {
        if (size == 1)
        {
          this.wheelPicker.setScroll(false);
        }
        this.wheelPicker.setVisibleItemCount(size);
        if (size != 1)
        {
          this.wheelPicker.setScroll(true);
        }
      }
      else
      {
        this.wheelPicker.setVisibleItemCount(5);
        this.wheelPicker.setScroll(true);
      }
    }
  }

  /**
   * Accepts a full HH:mm:ss string or a bare hour; a string with no colon gets ":00:00" appended,
   * so "9" becomes "9:00:00". The result is the parsed time of day in milliseconds on the same
   * reference day as the other HH:mm:ss parses, or 0 if parsing fails.
   */
  private long parseTime(String time)
  {
    if (!time.contains(":"))
    {
      time = time + ":00:00";
    }
    DateFormat format = new SimpleDateFormat("HH:mm:ss");
    long result = 0L;
    try
    {
      result = format.parse(time).getTime();
    }
    catch (ParseException e1)
    {
      e1.printStackTrace();
    }
    return result;
  }

  /**
   * Lets the time wheel scroll up only when the hour derived from time is at or after the last
   * video's begin time.
   */
  private void updateScrollUp(String time)
  {
    // The hour is the leading field of an HH:mm:ss value, or one less than a bare hour; e.g.
    // "09:15:00" and "10" both give 9:00:00.
    long hourTime = parseTime(String.valueOf(time.contains(":") ? Integer.valueOf(time.split(":")[0]).intValue()
        : Integer.valueOf(time).intValue() - 1));
    // Refreshed from the full list, not the filtered one, on every call.
    this.lastVideoTime = getLastVideoTime(this.videos);
    // No known last time also blocks scrolling up.
    if (this.lastVideoTime == 0L)
    {
      Log.i("32752", "mCurrentLastVideoTime == 0 setIsAllowScrollUp -> false");
      this.timeWheel.setIsAllowScrollUp(false);
    }
    else if (hourTime < this.lastVideoTime)
    {
      Log.i("32752", "setIsAllowScrollUp -> false");
      this.timeWheel.setIsAllowScrollUp(false);
    }
    else
    {
      Log.i("32752", "setIsAllowScrollUp -> true");
      this.timeWheel.setIsAllowScrollUp(true);
    }
  }

  /**
   * Routes the picker's selection, change and scroll events to the presenter, so the presenter
   * must already exist.
   */
  private void initWheelPicker()
  {
    this.wheelPicker.setOnItemSelectedListener(this.presenter);
    this.wheelPicker.setOnWheelChangeListener(this.presenter);
    this.wheelPicker.setOnWheelScrollListener(this.presenter);
    this.wheelPicker.setItemTextColor(getResources().getColor(R.color.white));
    this.wheelPicker.setSelectedItemTextColor(getResources().getColor(R.color.title_background_blue));
    this.wheelPicker.setRoundCurtain(true);
    this.wheelPicker.setRoundCurtainColor(getResources().getColor(R.color.title_background_blue));
  }

  private void initTimeWheel()
  {
    this.timeWheel.setLineWidth(getResources().getDimensionPixelSize(R.dimen.common_margin));
    this.timeWheel.setSelectedItemTextColor(getResources().getColor(R.color.timewhell_selected));
    this.timeWheel.setItemTextColor(getResources().getColor(R.color.timewhell_unselected));
    this.timeWheel.setItemTextSize(getResources().getDimensionPixelSize(R.dimen.common_text36));
    this.timeWheel.setOnWheelChangeListener(this.presenter);
    this.timeWheel.setOnItemSelectedListener(this.presenter);
    this.timeWheel.setTimeWhellTouchListener(this.presenter);
    // Starts on the activity's current date; 4 is View.INVISIBLE, which keeps the wheel's space
    // until onCloudVideosLoaded reveals it.
    this.timeWheel.setDate(this.playActivity.getCurrentDate());
    this.timeWheel.updateView();
    this.timeWheel.setVisibility(4);
  }

  private void loadCloudVideos()
  {
    // Every load starts from an empty list.
    this.videos = new ArrayList<>();
    if (this.presenter.isCloudSupported())
    {
      // 8 is View.GONE; the list and state layout stay hidden until a result arrives.
      ViewUtils.setVisibility(8, this.cloudList, this.stateLayout);
      ArrayList<CloudVideo> list = this.playActivity.getCloudVideos(this.playActivity.getCurrentDate());
      if (list != null)
      {
        // A cached list skips the query; pageIndex comes from its size, e.g. 25 cached videos give
        // 24 / 10 = 2, and the list is handed to onCloudVideosLoaded as if just loaded.
        this.pageIndex = (list.size() - 1) / 10;
        onCloudVideosLoaded(list, 2000, 2000);
      }
      else
      {
        showLoading(true);
        // Restricted device types show the spinner but start no query here.
        if (!DeviceTypeHelper.isRestricted(this.playActivity.getPlayManager().getDeviceType()))
        {
          // For today only records up to the current clock time are requested; any other day is
          // requested whole.
          if (this.timeWheel.isToday())
          {
            String time = new SimpleDateFormat("HH:mm:ss").format(new Date());
            this.presenter.queryCloudRecordsRange(this.playActivity.getCurrentDate(), time);
          }
          else
          {
            this.presenter.queryRecords(this.playActivity.getCurrentDate());
          }
        }
      }
    }
    else
    {
      // Without cloud support an empty result with code -20000 takes the no-video branch of
      // onCloudVideosLoaded, which hides the time wheel and list.
      onCloudVideosLoaded(new ArrayList<CloudVideo>(), -20000, 20000);
      // Must follow the previous call, which re-enables date clicks, so that the date picker ends
      // up disabled.
      this.playActivity.setDateClickable(false);
    }
  }

  @Override
  protected View onCreateContentView(LayoutInflater inflater, ViewGroup group, Bundle bundle)
  {
    Log.i("32752", "PlayCloudFragment create");
    return inflater.inflate(R.layout.fragment_playcloud, group, false);
  }

  @Override
  public void resetLastTime()
  {
    this.timeText = "";
  }

  /**
   * Restores unselected colours on the previously selected row, then highlights the new row and
   * records it in the adapter; with a null view only the position is stored. The presenter
   * receives the begin time of the item found through getCloudVideo, so position indexes the list
   * as currently shown.
   */
  @Override
  public void selectItem(int position, View view)
  {
    View selected = this.adapter.getSelectedView();
    if (selected != null)
    {
      TextView typeView = (TextView) selected.findViewById(R.id.cloud_item_type);
      TextView timeView = (TextView) selected.findViewById(R.id.cloud_item_time);
      MLImageView imageView = (MLImageView) selected.findViewById(R.id.cloud_item_image);
      typeView.setTextColor(getResources().getColor(R.color.cloud_item_unselected));
      timeView.setTextColor(getResources().getColor(R.color.cloud_item_unselected));
      imageView.setBorderColor(getResources().getColor(R.color.cloud_image_unselected));
    }
    if (view != null)
    {
      this.adapter.setSelectedItem(position, view);
      TextView typeView = (TextView) view.findViewById(R.id.cloud_item_type);
      TextView timeView = (TextView) view.findViewById(R.id.cloud_item_time);
      MLImageView imageView = (MLImageView) view.findViewById(R.id.cloud_item_image);
      typeView.setTextColor(getResources().getColor(R.color.cloud_item_selected));
      timeView.setTextColor(getResources().getColor(R.color.cloud_item_selected));
      imageView.setBorderColor(getResources().getColor(R.color.cloud_image_selected));
    }
    else
    {
      this.adapter.setSelectedPosition(position);
    }
    this.presenter.setRecordDate(getCloudVideo(position).getmBeginTime());
  }

  /**
   * Remembers the chosen video, shows a connecting dialog and starts a CloudVerifyTask with the
   * video's verifier and the given password, with this fragment as the target whose onVerifyResult
   * receives the outcome.
   */
  @Override
  public void playVideo(int position, String password)
  {
    CloudVideo video = this.currentVideo = getCloudVideo(position);
    showProgressDialog(getResources().getString(R.string.common_msg_connecting), false);
    new CloudVerifyTask(this, video.getmVerifier(), password).execute(new String[0]);
  }

  @Override
  public void onVerifyResult(final int code, String message, final String key)
  {
    // The callback may come after the fragment has left its activity, and then the result is
    // dropped; otherwise the work is moved to the UI thread because it touches views.
    if (getActivity() != null)
    {
      getActivity().runOnUiThread(new Runnable()
      {
        @Override
        public void run()
        {
          PlayCloudFragment.this.dismissProgressDialog();
          // Code 0 stores the key, restyles the picker as playing and plays currentVideo; any
          // other code opens PlayPasswordDialog with the device serial and the video's verifier,
          // its result going to the presenter.
          if (code == 0)
          {
            PlayCloudFragment.this.cloudKey = key;
            PlayCloudFragment.this.wheelPicker.setSelectedItemTextColor(PlayCloudFragment.this.getResources().getColor(R.color.white));
            PlayCloudFragment.this.wheelPicker.setRoundCurtain(true);
            PlayCloudFragment.this.wheelPicker.setRoundCurtainColor(PlayCloudFragment.this.getResources().getColor(R.color.title_background_blue));
            PlayCloudFragment.this.wheelPicker.setFillCurtain(true);
            PlayCloudFragment.this.playCloudVideo(PlayCloudFragment.this.currentVideo, true);
          }
          else
          {
            PlayPasswordDialog dialog = new PlayPasswordDialog();
            dialog.setResultListener(PlayCloudFragment.this.presenter);
            Bundle bundle = new Bundle();
            bundle.putString("devSN", PlayCloudFragment.this.playActivity.getPlayManager().getDevice().getSN());
            bundle.putString("cloudVideoVerifier", PlayCloudFragment.this.currentVideo.getmVerifier());
            dialog.setArguments(bundle);
            dialog.show(PlayCloudFragment.this.getChildFragmentManager(), "");
          }
        }
      });
    }
  }

  /**
   * Clears the playing flag on every loaded video, then sets it on the given one. The password is
   * the lower-case hash of the decrypted cloudKey when play is true and empty when false. The
   * parameter gets the video's storage fields and the server address, the activity's playback
   * fragment gets the time range, and the presenter gets a PlaybackCell holding one record that
   * spans the video. The activity must implement PlayView for the cast below.
   */
  public void playCloudVideo(CloudVideo video, boolean play)
  {
    for (int i = 0; i < this.videos.size(); i++)
    {
      this.videos.get(i).setmIsPlaying(false);
    }
    video.setmIsPlaying(true);
    String key = Easy4IpComponentApi.instance().AesDecrypt256(AppEnvironment.account().getSecretKey(), this.cloudKey);
    String password = "";
    try
    {
      password = HashHelper.digest(key).toLowerCase();
      if (!play)
      {
        password = "";
      }
    }
    catch (NoSuchAlgorithmException e1)
    {
      e1.printStackTrace();
    }
    CloudPlayParam param = new CloudPlayParam("", "", password, play);
    param.setVerifier(video.getmVerifier());
    param.setCrypt(video.getmCrypt());
    param.setBucket(video.getmBucket());
    param.setServerIp(Easy4IpComponentApi.instance().GetFaqSvrIp());
    param.setServerPort("" + Easy4IpComponentApi.instance().GetFaqSvrPort());
    param.setPath(video.getmPath());
    param.setHost(video.getmHost());
    param.setConfig(AppEnvironment.getAppConfig().getValue(3));
    param.setUserKey(AppEnvironment.account().getSecretKey());
    param.setCloudEnabled(true);
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    try
    {
      this.beginDate = format.parse(video.getmBeginTime());
      this.endDate = format.parse(video.getmEndTime());
    }
    catch (ParseException e1)
    {
      e1.printStackTrace();
    }
    ((PlayView) getActivity()).getPlaybackFragment().setTimeRange(this.beginDate, this.endDate);
    PlaybackCell cell = new PlaybackCell();
    cell.setDayStart(TimeUtil.toDate(TimeUtil.toNetTime(this.beginDate)));
    List<NET_RECORDFILE_INFO> records = new ArrayList<>();
    NET_RECORDFILE_INFO info = new NET_RECORDFILE_INFO();
    info.starttime = TimeUtil.toNetTime(this.beginDate);
    info.endtime = TimeUtil.toNetTime(this.endDate);
    records.add(info);
    cell.setRecordFiles(records);
    // Whole seconds from the cell's day start to the begin time; e.g. a day start 10 minutes
    // before the begin gives 600.
    cell.setCurrentOffset((this.beginDate.getTime() - cell.getDayStart().getTime()) / 1000L);
    // Duration is in whole seconds; a 60-second video gives DateSeekBar.SCALE_LENGTH / 60 per
    // second.
    long duration = (this.endDate.getTime() - this.beginDate.getTime()) / 1000L;
    // Avoid dividing by zero for videos shorter than a second
    long seconds = duration == 0L ? 1L : duration;
    // Long division truncates: a video from 10:00:00 to 10:02:00 gives SCALE_LENGTH / 120, and a
    // zero-second video uses 1, so its zoom is SCALE_LENGTH itself.
    cell.setZoom(DateSeekBar.SCALE_LENGTH / seconds);
    cell.setStreamType(3);
    this.presenter.setPlayerWindow(cell, param);
    this.playActivity.setSnapshotRecordEnabled(true);
  }

  @Override
  public void onTimeSelected(String time)
  {
    // Ignored when nothing is loaded or the wheel repeats the last picked time. An empty result
    // hides the list and shows the calendar; otherwise the selection is cleared, the picker and
    // adapter get the filtered videos, and the scroll is posted to run after this call returns.
    if (this.videos != null && this.videos.size() != 0 && !this.timeText.equals(time))
    {
      this.timeText = time;
      // The scroll-up rule follows the newly picked time before the list is filtered.
      updateScrollUp(this.timeText);
      this.filteredVideos.clear();
      this.filteredVideos = filterVideos(this.videos, time);
      if (this.filteredVideos.size() == 0)
      {
        this.cloudList.setVisibility(8);
        this.playActivity.setCalendarVisible(true);
      }
      else
      {
        this.cloudList.setVisibility(0);
        this.adapter.setSelectedPosition(-1);
        setWheelData(this.filteredVideos);
        this.adapter.setData(this.filteredVideos);
        this.handler.post(new Runnable()
        {
          @Override
          public void run()
          {
            PlayCloudFragment.this.scrollToItem(PlayCloudFragment.this.adapter.getSelectedPosition());
          }
        });
      }
    }
  }

  /**
   * Single sink for every load, both cached lists from loadCloudVideos and query results. A
   * non-empty list is appended; for an empty one the code decides what is shown. If the fragment
   * is not added only the activity's loading is hidden, and a null list only ends the refresh and
   * loading.
   */
  @Override
  public void onCloudVideosLoaded(ArrayList<CloudVideo> list, int code, int errorCode)
  {
    showLoading(false);
    if (this.playActivity != null)
    {
      if (!isAdded())
      {
        this.playActivity.hideLoading();
      }
      else
      {
        stopRefresh();
        this.playActivity.setDateClickable(true);
        if (list == null)
        {
          this.playActivity.hideLoading();
        }
        else
        {
          // A new date discards earlier pages so fresh results are not appended to the previous
          // day's list.
          if (this.playActivity.isDateChanged())
          {
            this.videos = new ArrayList<>();
            this.pageIndex = 0;
          }
          String time;
          // With no time picked yet, the list is filtered by the time wheel's first entry.
          if (this.timeText.equals(""))
          {
            time = (String) this.timeWheel.getData().get(0);
          }
          else
          {
            time = this.timeText;
          }
          Log.i("32752", "timeOfWheel:" + time);
          if (list.size() != 0)
          {
            this.playActivity.hideLoading();
            this.playActivity.setDateClickable(true);
            this.timeWheel.setVisibility(0);
            this.adapter.setSelectedPosition(-1);
            this.stateLayout.setVisibility(8);
            this.cloudList.setVisibility(0);
            // videos holds all pages; the whole list is cached for the date and fills the picker,
            // while the adapter gets only videos beginning before time.
            this.videos.addAll(list);
            this.playActivity.cacheCloudVideos(this.playActivity.getCurrentDate(), this.videos);
            setWheelData(this.videos);
            ArrayList<CloudVideo> shown = filterVideos(this.videos, time);
            this.adapter.setData(shown);
            this.pageIndex = (this.videos.size() - 1) / 10;
            // After the increment, 10 videos in total give 9 / 10 + 1 = 1, and 25 give 2 + 1 = 3.
            if (list.size() == 10)
            {
              this.pageIndex++;
            }
            else
            {
              this.pageIndex++;
            }
            this.presenter.scrollToCurrent(this.handler, this.cloudList, this.adapter);
          }
          else
          {
            this.playActivity.setCalendarVisible(true);
            // Code -20000 hides the time wheel and list and shows the no-video state.
            if (code == -20000)
            {
              this.playActivity.hideLoading();
              this.playActivity.setDateClickable(true);
              this.timeWheel.setVisibility(8);
              ViewUtils.setVisibility(8, this.failedView, this.cloudServerView);
              ViewUtils.setVisibility(0, new View[]{this.noVideoView});
              showToast(getResources().getString(R.string.playback_cloud_no_video));
              this.cloudList.setVisibility(8);
            }
            else if (code == 20000)
            {
              // Code 20000 keeps the wheel visible and shows the no-video state; on the first page
              // the list is emptied before the adapter is refilled.
              this.playActivity.hideLoading();
              this.playActivity.setDateClickable(true);
              this.timeWheel.setVisibility(0);
              ViewUtils.setVisibility(8, this.failedView, this.cloudServerView);
              ViewUtils.setVisibility(0, new View[]{this.noVideoView});
              showToast(getResources().getString(R.string.playback_cloud_no_video));
              if (this.pageIndex == 0)
              {
                this.videos = new ArrayList<>();
              }
              ArrayList<CloudVideo> shown = filterVideos(this.videos, time);
              this.adapter.setData(shown);
            }
            else if (code != -103 && code != -101)
            {
              // Code -102 also hides the list and wheel and shows the state layout; any other code
              // not handled above shows the failure view. Both append errorCode to the message.
              if (code == -102)
              {
                this.playActivity.hideLoading();
                this.playActivity.setDateClickable(true);
                this.stateLayout.setVisibility(0);
                this.cloudList.setVisibility(8);
                this.timeWheel.setVisibility(8);
                this.failedText.setText(getString(R.string.playback_cloud_failed_to_load) + errorCode);
                ViewUtils.setVisibility(8, this.noVideoView, this.cloudServerView);
                ViewUtils.setVisibility(0, new View[]{this.failedView});
                this.playActivity.showToast(getString(R.string.playback_cloud_failed_to_load) + errorCode);
              }
              else
              {
                this.playActivity.hideLoading();
                this.playActivity.setDateClickable(true);
                this.failedText.setText(getString(R.string.playback_cloud_failed_to_load) + errorCode);
                ViewUtils.setVisibility(8, this.noVideoView, this.cloudServerView);
                ViewUtils.setVisibility(0, new View[]{this.failedView});
                this.playActivity.showToast(getString(R.string.playback_cloud_failed_to_load) + errorCode);
              }
            }
            else
            {
              // Codes -101 and -103 only toast, keeping the wheel visible.
              this.playActivity.hideLoading();
              this.playActivity.setDateClickable(true);
              this.timeWheel.setVisibility(0);
              showToast(getResources().getString(R.string.playback_cloud_no_video));
            }
          }
          // Runs for every non-null list, so the wheel's scroll-up limit follows the latest data.
          updateScrollUp(time);
          // Attached only on the first load, so the scroll listener is added once.
          if (this.cloudList.getAdapter() == null)
          {
            this.cloudList.setAdapter(this.adapter);
            this.cloudList.addOnScrollListener(this.adapter.scrollListener);
          }
        }
      }
    }
  }

  @Override
  public void setDate(Date date)
  {
    this.timeWheel.setDate(date);
    this.timeWheel.updateView();
  }

  /**
   * The flag is not used; while attached, this cancels the activity's running tasks and resets the
   * presenter's playback.
   */
  @Override
  public void onPlaybackStateChanged(boolean changed)
  {
    if (getActivity() != null)
    {
      this.playActivity.cancelRunningTasks();
      this.presenter.resetPlayback();
    }
  }

  @Override
  public void onCloudAccessResult(boolean success, String key)
  {
    // Success matches onVerifyResult's path, except that the picker is restyled only when
    // firstSelect is false.
    if (success)
    {
      this.cloudKey = key;
      if (!this.firstSelect)
      {
        this.wheelPicker.setSelectedItemTextColor(getResources().getColor(R.color.white));
        this.wheelPicker.setRoundCurtain(true);
        this.wheelPicker.setRoundCurtainColor(getResources().getColor(R.color.title_background_blue));
        this.wheelPicker.setFillCurtain(true);
      }
      playCloudVideo(this.currentVideo, true);
    }
    else
    {
      // On failure the selection and every playing flag are cleared, and unselected colours go
      // back on any row view the adapter still returns.
      this.adapter.setSelectedPosition(-1);
      for (int i = 0; i < this.videos.size(); i++)
      {
        this.videos.get(i).setmIsPlaying(false);
      }
      View view = this.adapter.getSelectedView();
      if (view != null)
      {
        TextView typeView = (TextView) view.findViewById(R.id.cloud_item_type);
        TextView timeView = (TextView) view.findViewById(R.id.cloud_item_time);
        MLImageView imageView = (MLImageView) view.findViewById(R.id.cloud_item_image);
        typeView.setTextColor(getResources().getColor(R.color.cloud_item_unselected));
        timeView.setTextColor(getResources().getColor(R.color.cloud_item_unselected));
        imageView.setBorderColor(getResources().getColor(R.color.cloud_image_unselected));
      }
    }
  }

  @Override
  public boolean isPlaying(int position)
  {
    return getCloudVideo(position).ismIsPlaying();
  }

  @Override
  public View scrollToItem(int position)
  {
    View childAt;
    // Puts the row at the top of the list and returns the layout manager's child at that index,
    // which counts attached views, not adapter positions; null when position is not below the item
    // count.
    if (position < this.adapter.getItemCount())
    {
      LinearLayoutManager layoutManager = (LinearLayoutManager) this.cloudList.getLayoutManager();
      layoutManager.scrollToPositionWithOffset(position, 0);
      childAt = layoutManager.getChildAt(position);
    }
    else
    {
      childAt = null;
    }
    return childAt;
  }

  @Override
  public void refresh()
  {
    postDelayedRefresh();
  }

  public void updatePlayState(int index, boolean playing)
  {
    PlayWindow window = this.playActivity.getPlayManager().getPlayWindow();
    // Acts only for the play window's selected index; the playback fragment's control and window
    // slot 0 are updated.
    if (index == window.getSelectedWindowIndex())
    {
      this.playActivity.getPlaybackFragment().updatePlayState(playing);
      window.setPlayState(0, playing);
    }
  }

  @Override
  public void onWheelTimeChanged(String time)
  {
    updateScrollUp(time);
  }

  @Override
  public void setRefreshEnabled(boolean enabled)
  {
    this.swipeLayout.setEnabled(enabled);
  }

  @Override
  public void showLoading(boolean show)
  {
    // 0 is View.VISIBLE and 8 is View.GONE.
    int visibility = show ? 0 : 8;
    this.progressBar.setVisibility(visibility);
  }

  @Override
  public boolean isRefreshing()
  {
    return this.swipeLayout.isLoading();
  }

  @Override
  public boolean isFaceCollection(int position)
  {
    // Case-insensitive match of the type of the item at that position in the current list.
    return "FaceCollection".equalsIgnoreCase(getCloudVideo(position).getmType());
  }

  @Override
  public void playItemAt(int position)
  {
    // Posted to run later; play false means the parameter carries an empty password.
    final CloudVideo video = getCloudVideo(position);
    this.handler.post(new Runnable()
    {
      @Override
      public void run()
      {
        PlayCloudFragment.this.playCloudVideo(video, false);
      }
    });
  }

  @Override
  public void setPlaybackEnabled(boolean enabled)
  {
    // Sets the activity's date-changed flag, which onCloudVideosLoaded reads to decide whether to
    // discard loaded pages.
    this.playActivity.setDateChanged(enabled);
  }

  @Override
  public boolean isListVisible()
  {
    return this.cloudList.getVisibility() == 0;
  }

  public CloudVideo getCloudVideo(int position)
  {
    // Uses filteredVideos when its size equals the adapter's item count, else videos; e.g. after
    // onTimeSelected kept 4 of 12 and the adapter holds 4, position 2 is the third filtered video.
    // position must be in range.
    return this.filteredVideos != null && this.filteredVideos.size() == this.adapter.getItemCount()
        ? this.filteredVideos.get(position) : this.videos.get(position);
  }

  @Override
  public void hideList()
  {
    // Hides the list and state layout, then scrolls the selected row back to the top.
    ViewUtils.setVisibility(8, this.cloudList, this.stateLayout);
    scrollToItem(this.adapter.getSelectedPosition());
  }

  // Position of the first face collection video in the shown list, or -1.
  @Override
  public int getFirstFaceCollectionIndex()
  {
    // Picks the list the same way as getCloudVideo, so the index matches positions used by the
    // other methods; a hidden list or nothing loaded gives -1.
    if (this.cloudList.getVisibility() == 0 && this.videos.size() != 0)
    {
      int index = 0;
      for (CloudVideo video : this.filteredVideos != null && this.filteredVideos.size() == this.adapter.getItemCount()
          ? this.filteredVideos : this.videos)
      {
        if (!"FaceCollection".equalsIgnoreCase(video.getmType()))
        {
          index++;
          continue;
        }
        return index;
      }
      return -1;
    }
    return -1;
  }

  @Override
  public int getPageIndex()
  {
    return this.pageIndex;
  }

  public void initViews()
  {
    // Order matters: playActivity is needed by every later step, and the presenter must exist
    // before initWheelPicker, initTimeWheel and the adapter listeners register it. Swipe refresh
    // starts disabled, and 1 is LinearLayoutManager.VERTICAL.
    this.playActivity = (PlayActivity) getActivity();
    this.failedView.setOnClickListener(this.playActivity.getPresenter());
    this.cloudServerButton.setOnClickListener(this.playActivity.getPresenter());
    this.presenter = new CloudPlaybackPresenter(this.playActivity, this, this.playActivity.getPlayManager());
    this.swipeLayout.setOnRefreshListener(this.presenter);
    this.swipeLayout.setRefreshEnable(false);
    this.cloudList.setLayoutManager(new LinearLayoutManager(getActivity(), 1, false));
    initWheelPicker();
    initTimeWheel();
    this.adapter = new PlayCloudAdapter(getActivity(), this.cloudList, this.playActivity.getPlayManager());
    this.adapter.setControlListener((PlayControlListener) this.presenter);
    this.adapter.setStateListener((PlayStateListener) this.presenter);
  }

  @Override
  public int getSelectedPosition()
  {
    return this.adapter.getSelectedPosition();
  }

  public CloudPlaybackPresenter getPresenter()
  {
    return this.presenter;
  }

  public void postDelayedRefresh()
  {
    this.handler.postDelayed(new Runnable()
    {
      @Override
      public void run()
      {
      }
    }, 300L);
  }

  public void stopRefresh()
  {
    // Ends the swipe layout's loading state, which isRefreshing reads.
    this.swipeLayout.finishLoading();
  }

  @Override
  public void onConfigurationChanged(Configuration configuration)
  {
    super.onConfigurationChanged(configuration);
    // 2 is Configuration.ORIENTATION_LANDSCAPE: the time wheel and list container hide and the
    // picker shows, except on restricted devices, where the picker and spinner hide. Otherwise the
    // portrait layout returns and the list scrolls to the current item and then to the selected
    // row.
    if (configuration.orientation == 2)
    {
      if (DeviceTypeHelper.isRestricted(this.playActivity.getPlayManager().getDeviceType()))
      {
        showLoading(false);
        this.wheelPicker.setVisibility(8);
      }
      else
      {
        this.wheelPicker.setVisibility(0);
      }
      this.timeWheel.setVisibility(8);
      this.swipeLayout.setVisibility(8);
    }
    else
    {
      this.wheelPicker.setVisibility(8);
      this.timeWheel.setVisibility(0);
      this.swipeLayout.setVisibility(0);
      this.presenter.scrollToCurrent(this.handler, this.cloudList, this.adapter);
      this.handler.post(new Runnable()
      {
        @Override
        public void run()
        {
          PlayCloudFragment.this.scrollToItem(PlayCloudFragment.this.adapter.getSelectedPosition());
        }
      });
    }
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    // Re-enables date picking for the activity and cancels its running tasks.
    this.playActivity.setDateClickable(true);
    this.playActivity.cancelRunningTasks();
  }

  @Override
  public void onViewCreated(View view, Bundle bundle)
  {
    super.onViewCreated(view, bundle);
    // Must run before loadCloudVideos, which needs the presenter, the adapter and the time wheel
    // set up here.
    initViews();
    loadCloudVideos();
  }
}
