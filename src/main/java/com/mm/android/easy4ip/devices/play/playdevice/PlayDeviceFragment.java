/*
 * Drives the timeline under the playback window: it loads a day's records through
 * PlaybackPresenter, draws them on a DateSeekBar, and keeps the bar's position in step with the
 * selected window's PlaybackCell. PlayActivity supplies the play manager, the current date string
 * (yyyy-MM-dd) and the device cache, and the presenter calls back through the PlayDeviceView
 * methods to switch the spinner, bar and state views. A drag runs in three steps: saveProgress
 * records the bar's offset in baseSeconds, seekToPosition turns the drag distance into
 * selectedTime and sets isDragging, and applySelectedTime seeks window 0 there and clears the
 * flag. While isDragging is set, updateProgressForWindow leaves the bar alone.
 */
package com.mm.android.easy4ip.devices.play.playdevice;

import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.mm.android.common.baseclass.BaseFragment;
import com.mm.android.common.inject.BindView;
import com.mm.android.common.util.ClickUtil;
import com.mm.android.easy4ip.devices.play.PlayActivity;
import com.mm.android.easy4ip.devices.play.presenter.PlaybackPresenter;
import com.mm.android.easy4ip.devices.play.view.PlayDeviceView;
import com.mm.android.logic.play.control.PlayerManager;
import com.mm.android.logic.play.control.playback.PlaybackCell;
import com.mm.android.logic.utility.PlaybackDeviceCache;
import com.mm.android.manager.PlayManager;
import com.mm.android.qcw1000.R;
import com.mm.camera.DateTimeValue;
import com.mm.progressbar.timebar.TimeSegment;
import com.mm.progressbar.timebar.DateSeekBar;
import com.mm.uc.PlayWindow;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class PlayDeviceFragment extends BaseFragment implements PlayDeviceView {
  PlaybackPresenter presenter;
  PlayActivity playActivity;
  @BindView(R.id.dateSeekBar)
  DateSeekBar dateSeekBar;
  @BindView(R.id.device_frg_container)
  RelativeLayout containerLayout;
  @BindView(R.id.device_progress)
  ProgressBar progressBar;
  @BindView(R.id.playback_device_show_state_layout)
  private View playbackStateLayout;
  @BindView(R.id.state_no_video)
  private View noVideoView;
  @BindView(R.id.state_failed_to_load)
  private View failedView;
  /**
   * Width of the default display in pixels, set once in initViews; seekToPosition divides by it to
   * turn drag pixels into seconds.
   */
  private int screenWidth;
  /**
   * Cached heights for the portrait bottom margin; onConfigurationChanged reuses them when
   * returning to portrait, and while they are still 0 that margin is only the 52 dp offset.
   */
  private int containerHeight;
  private int seekBarHeight;
  private View rootView;
  /**
   * True from the first seekToPosition of a drag until applySelectedTime, so playback progress
   * cannot move the bar under the user's finger.
   */
  private boolean isDragging = false;
  
  private void initScreenWidth()
  {
    // "window" is the WINDOW_SERVICE name; the width is read only here, in the orientation current
    // at that moment.
    WindowManager wm = (WindowManager)getActivity().getSystemService("window");
    screenWidth = wm.getDefaultDisplay().getWidth();
  }
  
  /**
   * Puts the screen into its loading state and asks the presenter for the records of the
   * activity's current date, posted through handler like the other view updates here.
   */
  private void loadPlaybackDay()
  {
    handler.post(new Runnable()
    {

      public void run()
      {
        setSeekBarVisible(false);
        setProgressVisible(true);
        // 8 is View.GONE, so the state layout and its failed and no-video views are all hidden
        // while loading.
        ClickUtil.setVisibility(8, new View[] { playbackStateLayout, failedView, noVideoView });
        presenter.queryRecords(playActivity.getCurrentDate());
      }
    });
  }
  
  private void setupSeekBar()
  {
    // Starts horizontal (orientation 0), bound to window 0, reporting date seeks to the presenter,
    // and INVISIBLE (4) so it keeps its layout space while hidden.
    dateSeekBar.setOrientation(0);
    dateSeekBar.setWinIndex(0);
    dateSeekBar.setOnDateSeekListener(presenter);
    dateSeekBar.setVisibility(4);
    handler.post(new Runnable()
    {

      public void run()
      {
        // The initial scale covers two hours before and after now
        Calendar c1 = Calendar.getInstance();
        c1.add(11, -2);
        Date beginDate = c1.getTime();
        Calendar c2 = Calendar.getInstance();
        c2.add(11, 2);
        Date endDate = c2.getTime();
        // Example: the span is 4 hours, 14400 seconds, so scale is SCALE_LENGTH / 14400; the zero
        // check only keeps the divisor from being 0.
        long seconds = (endDate.getTime() - beginDate.getTime()) / 1000L;
        if (seconds == 0L) {
          seconds = 1L;
        }
        float scale = DateSeekBar.SCALE_LENGTH / seconds;
        dateSeekBar.setScale(scale);
      }
    });
  }

  @Override
  protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    rootView = inflater.inflate(R.layout.fragment_playdevice, container, false);
    return rootView;
  }

  @Override
  public void stopPlayback()
  {
    // Skips everything when the bar has not been bound; otherwise the reset and the deselection of
    // window 0 are deferred to the handler.
    if (dateSeekBar != null)
    {
      handler.post(new Runnable()
      {
        public void run()
        {
          dateSeekBar.reset();
          playActivity.updateWindowSelection(0, false);
        }
      });
    }
  }

  /**
   * Clock time of the current drag position as HH:mm:ss, written by seekToPosition and parsed back
   * by applySelectedTime together with the current date.
   */
  private String selectedTime;

  /**
   * Bar offset in seconds from the day start, captured by saveProgress when a drag begins; each
   * seekToPosition adds its delta to this fixed anchor rather than to the moving bar.
   */
  private long baseSeconds;

  public void seekToPosition(float deltaX)
  {
    PlayWindow window = playActivity.getPlayManager().getPlayWindow();
    isDragging = true;
    // Acts only while the activity is attached and window 0's state is 0 or 2; isDragging is set
    // even when nothing else happens.
    if ((getActivity() != null) && 
      (window.getWindowState(0) != 1) && (
      (window.getWindowState(0) == 0) || 
      (window.getWindowState(0) == 2)))
    {
      // Converts the drag distance into seconds relative to the saved position
      final int seconds = (int)(60.0F * deltaX / screenWidth);
      final PlaybackCell cell = (PlaybackCell)window.getWindowTag(0, "winCell");
      if (cell != null) {
        getActivity().runOnUiThread(new Runnable()
        {
          public void run()
          {
            Calendar calendar = Calendar.getInstance();
            // Absolute time is day start plus saved offset plus drag delta; with baseSeconds 3600
            // and 30 seconds that is 01:00:30 on the cell's day.
            calendar.setTimeInMillis(seconds * 1000L + baseSeconds * 1000L + cell.getDayStart().getTime());
            try
            {
              // Keeps the selected time within the current day
              SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
              Date currentDate = dateFormatter.parse(playActivity.getCurrentDate());
              Calendar today = Calendar.getInstance();
              today.setTime(currentDate);
              Calendar tomorrow = Calendar.getInstance();
              tomorrow.setTime(currentDate);
              tomorrow.add(5, 1);
              // Times before midnight of the current date pin to 00:00:00, and times after the
              // next midnight pin to 23:59:59.
              if (calendar.compareTo(today) == -1) {
                selectedTime = "00:00:00";
              } else if (calendar.compareTo(tomorrow) == 1) {
                selectedTime = "23:59:59";
              } else {
                String hour = String.format("%02d", new Object[] { Integer.valueOf(calendar.get(11)) });
                String minute = String.format("%02d", new Object[] { Integer.valueOf(calendar.get(12)) });
                String second = String.format("%02d", new Object[] { Integer.valueOf(calendar.get(13)) });
                selectedTime = (hour + ":" + minute + ":" + second);
              }
            } catch (ParseException e) {
              e.printStackTrace();
            }
            try {
              String tag = "yyyy-MM-dd HH:mm:ss";
              SimpleDateFormat dateFormat = new SimpleDateFormat(tag);
              Date selectedDate = dateFormat.parse(playActivity.getCurrentDate() + " " + selectedTime);
              // Reparses the clamped time so the bar shows the clamped position as seconds since
              // the cell's day start, e.g. 01:00:30 gives 3630.
              float posDisplay = (float)(selectedDate.getTime() / 1000L - cell.getDayStart().getTime() / 1000L);
              Log.i("dbg_pos", "posDisplay" + posDisplay);
              dateSeekBar.setProgress(posDisplay);
            } catch (ParseException e) {
              e.printStackTrace();
            }
          }
        });
      }
    }
  }

  @Override
  public void onWindowSelected(final int windowIndex)
  {
    final PlayManager manager = playActivity.getPlayManager();
    // Ignores selection while the user holds the bar so it does not jump; otherwise the bar is
    // made visible for whichever window was chosen.
    if ((dateSeekBar == null) || (dateSeekBar.isPressed())) {
      return;
    }
    dateSeekBar.setVisibility(0);
    // An empty window gets the bar bound to its index and then reset.
    if (!manager.getPlayWindow().isWindowOccupied(windowIndex))
    {
      dateSeekBar.setWinIndex(windowIndex);
      stopPlayback();
      return;
    }
    if (manager.getPlayWindow().getWindowTag(windowIndex, "winCell") != null)
    {
      final PlaybackCell cell = (PlaybackCell)manager.getPlayWindow().getWindowTag(windowIndex, "winCell");
      if (cell == null)
      {
        dateSeekBar.setWinIndex(windowIndex);
        stopPlayback();
        return;
      }

      // Builds the record segments from the cell's files against its day start, and sets that
      // start date before the clip rects and the progress offset that are measured from it.
      handler.post(new Runnable()
      {
        public void run()
        {
          ArrayList<TimeSegment> timeRects = manager.getPlayerManager().buildTimeBars(cell
            .getRecordFiles(), cell.getDayStart());
          dateSeekBar.setStartDate(cell.getDayStart());
          dateSeekBar.setClipRects(timeRects);
          dateSeekBar.setProgress(cell.getCurrentOffset());
        }
      });
      return;
    }

    // An occupied window with no playback cell is reset like an empty one, but the bar keeps its
    // previous window index.
    stopPlayback();
  }

  public void updateProgressForWindow(final int windowIndex, DateTimeValue dateTime)
  {
    final PlayWindow window = playActivity.getPlayManager().getPlayWindow();
    // Progress for any window other than the selected one, or while the bar is pressed, is
    // dropped; isDragging is checked later inside the posted task.
    if ((dateSeekBar.isPressed()) || (windowIndex != window.getSelectedWindowIndex())) {
      return;
    }
    
    handler.post(new Runnable()
    {
      public void run()
      {
        PlaybackCell cell = (PlaybackCell)window.getWindowTag(windowIndex, "winCell");
        if ((cell != null) && (!isDragging)) {
          dateSeekBar.setProgress(cell.getCurrentOffset());
        }
      }
    });
  }

  @Override
  public void setPlaybackDevice(String type, PlaybackDeviceCache device)
  {
    playActivity.cacheDevice(type, device);
  }

  @Override
  public void setProgressVisible(boolean visible)
  {
    int visibility = 8;
    if (visible) {
      visibility = 0;
    }
    progressBar.setVisibility(visibility);
  }

  @Override
  public void showLoading()
  {
    setProgressVisible(true);
    setSeekBarVisible(false);
    ClickUtil.setVisibility(8, new View[] { playbackStateLayout, failedView, noVideoView });
  }
  
  public void setPlaybackDate(String date)
  {
    presenter.onDisconnected(date);
  }

  @Override
  public void setSeekBarVisible(boolean visible)
  {
    int visibility = 8;
    if (visible) {
      visibility = 0;
    }
    dateSeekBar.setVisibility(visibility);
  }

  @Override
  public void setSeekBarTouchable(boolean touchable)
  {
    dateSeekBar.setCanTouch(touchable);
  }

  @Override
  public boolean isSeekBarVisible()
  {
    return dateSeekBar.getVisibility() == 0;
  }

  @Override
  public void resumePlayback()
  {
    playActivity.getPresenter().restorePlay();
  }

  @Override
  public void setPlaybackStateVisible(boolean visible)
  {
    int visibility = 8;
    if (visible) {
      visibility = 0;
    }
    playbackStateLayout.setVisibility(visibility);
  }

  @Override
  public void adjustSeekBarLayout()
  {
    Log.i("32752", "mParent:" + playActivity);
    containerHeight = containerLayout.getHeight();
    // Uses the fixed 148 dp portrait height instead of measuring the bar. Example: container 1000
    // px, bar 444 px and 52 dp = 156 px at 3x density give a bottom margin of 500 - 222 + 156 =
    // 434 px.
    seekBarHeight = ClickUtil.dp2px(playActivity, 148.0F);
    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)dateSeekBar.getLayoutParams();
    params.setMargins(0, 0, 0, containerHeight / 2 - seekBarHeight / 2 + ClickUtil.dp2px(playActivity, 52.0F));
    dateSeekBar.setLayoutParams(params);
  }

  @Override
  public void setFailedVisible(boolean visible)
  {
    int visibility = 8;
    if (visible) {
      visibility = 0;
    }
    failedView.setVisibility(visibility);
  }

  public void initViews()
  {
    handler.post(new Runnable()
    {

      public void run()
      {
        // Heights are read inside a posted task rather than directly, so they are taken later than
        // initViews itself.
        containerHeight = containerLayout.getHeight();
        seekBarHeight = dateSeekBar.getHeight();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)dateSeekBar.getLayoutParams();
        params.setMargins(0, 0, 0, containerHeight / 2 - seekBarHeight / 2 + ClickUtil.dp2px(getActivity(), 52.0F));
        dateSeekBar.setLayoutParams(params);
      }
      
    });
    initScreenWidth();
    playActivity = ((PlayActivity)getActivity());
    // The presenter has to exist before setupSeekBar registers it as the bar's listener and before
    // loadPlaybackDay's query uses it.
    presenter = new PlaybackPresenter(playActivity, this, playActivity.getPlayManager());
    failedView.setOnClickListener(playActivity.getPresenter());
    setupSeekBar();
    loadPlaybackDay();
  }

  @Override
  public void setNoVideoVisible(boolean visible)
  {
    int visibility = 8;
    if (visible) {
      visibility = 0;
    }
    noVideoView.setVisibility(visibility);
  }

  public PlaybackPresenter getPresenter()
  {
    return presenter;
  }

  @Override
  public void setSoundEnabled(boolean visible)
  {
    playActivity.setDateTabVisible(visible);
  }

  /**
   * Ends a drag: runs once per drag because isDragging gates it, then seeks window 0 to
   * selectedTime when its state is 0 or 2.
   */
  public void applySelectedTime()
  {
    PlayManager manager = playActivity.getPlayManager();
    PlayWindow window = manager.getPlayWindow();
    if (!isDragging) {
      return;
    }
    
    isDragging = false;
    
    if (getActivity() != null) {
      getActivity().runOnUiThread(new Runnable()
      {
        public void run() {}
      });
    }

    if ((window.getWindowState(0) == 0) || 
      (window.getWindowState(0) == 2))
    {
      long selectedSeconds = 0L;
      try
      {
        String tag = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat dateFormat = new SimpleDateFormat(tag);
        // If no drag position was ever computed, selectedTime is null, this parse throws, and the
        // exception is only printed.
        Date selectedDate = dateFormat.parse(playActivity.getCurrentDate() + " " + selectedTime);
        Log.i("dbg_curSecond", "selectedSeconds" + selectedDate.getTime() / 1000L);
        selectedSeconds = selectedDate.getTime() / 1000L;

        final PlaybackCell cell = (PlaybackCell)window.getWindowTag(0, "winCell");
        if (cell != null)
        {
          long seekTime = manager.getPlayerManager().calcSeekOffset(selectedSeconds, cell);
          
          // -1 means no record at the selected time, so the bar goes back to the current position
          if (seekTime == -1L)
          {
            dateSeekBar.setProgress(cell.getCurrentOffset());
            return; }
          manager.getPlayerManager().setWindowState(PlayerManager.WIN_STATES.PROGRESS, 0, "");
          manager.getPlayerManager().seekTo(0, seekTime);
          new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seekTime));
          // Stores the new offset in seconds from day start, e.g. 01:00:30 gives 3630, so later
          // progress updates and window reselection show the seek target.
          cell.setCurrentOffset(selectedSeconds - cell.getDayStart().getTime() / 1000L);
        }
      } catch (ParseException e) {
        e.printStackTrace();
      }
    }
  }
  
  public void saveProgress() {
    // Truncates the bar's float progress to whole seconds; seekToPosition measures every drag
    // delta from this value.
    baseSeconds = (long) dateSeekBar.getProgress();
  }
  
  @Override
  @TargetApi(17)
  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
    // 2 is ORIENTATION_LANDSCAPE: the bar becomes a 59 dp strip pinned to the bottom (rule 12)
    // instead of centred (rule 13), with white text and orientation 1.
    if (newConfig.orientation == 2)
    {
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)dateSeekBar.getLayoutParams();
      params.height = ClickUtil.dp2px(getActivity(), 59.0F);
      params.removeRule(13);
      params.addRule(12);
      params.setMargins(0, 0, 0, 0);
      dateSeekBar.setFillBgColor(getResources().getColor(R.color.colour_playback_seekbar_background));
      dateSeekBar.setScaleTextColrt(getResources().getColor(R.color.white));
      dateSeekBar.setDateTextColor(getResources().getColor(R.color.white));
      dateSeekBar.setOrientation(1);
      dateSeekBar.setLayoutParams(params);
    }
    else
    {
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)dateSeekBar.getLayoutParams();
      // Portrait restores the 148 dp height and the centred-offset bottom margin built from the
      // cached heights.
      params.height = ClickUtil.dp2px(getActivity(), 148.0F);
      params.removeRule(12);
      params.setMargins(0, 0, 0, containerHeight / 2 - seekBarHeight / 2 + ClickUtil.dp2px(getActivity(), 52.0F));
      dateSeekBar.setFillBgColor(getResources().getColor(R.color.colour_playback_progress_bar_background_n));
      dateSeekBar.setScaleTextColrt(getResources().getColor(R.color.colour_playback_thumb_background));
      dateSeekBar.setDateTextColor(getResources().getColor(R.color.colour_playback_thumb_background));
      dateSeekBar.setOrientation(0);
      dateSeekBar.setLayoutParams(params);
    }
  }
  
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    Log.i("32752", "PlayDeviceFragment  create");
    initViews();
  }
}
