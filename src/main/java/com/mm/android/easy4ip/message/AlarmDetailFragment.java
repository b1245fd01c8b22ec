/*
 * Shows one day's alarms for the device of the message argument. AlarmRepository loads them on an
 * io thread and the list reaches ChannelAlarmListAdapter on the main thread. A row tap marks the
 * alarm read in the local or user database, then opens the linked-camera list or posts
 * "openPlayback" over EventBus. Each "modeChange" event flips edit mode. The adapter reports picks
 * as a BitSet, which the Delete button turns into alarms to delete; after a successful delete a
 * "modeChange" is posted and the day reloads.
 */
package com.mm.android.easy4ip.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.common.annotation.BindView;
import com.mm.android.common.baseclass.BaseFragment;
import com.mm.android.easy4ip.message.adapter.BaseAlarmListAdapter;
import com.mm.android.easy4ip.message.adapter.ChannelAlarmListAdapter;
import com.mm.android.easy4ip.message.event.AlarmMessageEvent;
import com.mm.android.easy4ip.message.helper.AlarmMessageHelper;
import com.mm.android.easy4ip.message.repository.AlarmRepository;
import com.mm.android.logic.db.ApAlarmMessage;
import com.mm.android.logic.db.BaseAlarmMessage;
import com.mm.android.logic.db.LocalDbManager;
import com.mm.android.logic.db.UserDbManager;
import com.mm.android.qcw1000.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * One day's alarms of a device or accessory on the alarm pager. A row opens the alarm's playback
 * (or, for an accessory alarm with linked cameras, their list) and marks it read. In edit mode
 * ("modeChange" events) rows are picked and Delete removes them in the cloud.
 */
public class AlarmDetailFragment extends BaseFragment implements BaseAlarmListAdapter.AlarmItemClickListener,
        BaseAlarmListAdapter.OnSelectionChangedListener, View.OnClickListener {
    @BindView(R.id.alarm_detail_list)
    private ListView listView;
    @BindView(R.id.alarm_detail_empty)
    private TextView emptyView;
    @BindView(R.id.alarm_detail_delete)
    private TextView deleteButton;

    /**
     * Both are read from the arguments in onViewCreated: the alarm whose device is listed, and the
     * day string passed to getDayAlarms.
     */
    private BaseAlarmMessage message;
    private String date;
    private ChannelAlarmListAdapter adapter;
    private final AlarmRepository repository = new AlarmRepository();
    /**
     * Row positions picked in edit mode. Each change replaces it with the adapter's own BitSet,
     * and every mode switch clears it.
     */
    private BitSet selection = new BitSet();
    private boolean editMode;
    /**
     * Held so onDestroyView can stop a load whose result would otherwise land on a destroyed view.
     */
    private Subscription daySubscription;

    public static AlarmDetailFragment newInstance(BaseAlarmMessage message, String date) {
        AlarmDetailFragment fragment = new AlarmDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("message", message);
        args.putString("date", date);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.message_alarm_detail_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        message = (BaseAlarmMessage) getArguments().getSerializable("message");
        date = getArguments().getString("date");
        // The adapter starts empty and is filled when loadAlarms delivers; it is given the device
        // id of the argument alarm.
        adapter = new ChannelAlarmListAdapter(new ArrayList<BaseAlarmMessage>(), getActivity(), listView, false, message.getAlarmDeviceId());
        adapter.setItemClickListener(this);
        adapter.setSelectionListener(this);
        listView.setAdapter(adapter);
        deleteButton.setOnClickListener(this);
        // Registered here and unregistered in onDestroyView, so mode events reach the fragment
        // only while it has a view.
        EventBus.getDefault().register(this);
        loadAlarms();
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        adapter.release();
        if (daySubscription != null) {
            daySubscription.unsubscribe();
        }
        super.onDestroyView();
    }

    private void loadAlarms() {
        daySubscription = repository.getDayAlarms(message, date).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<BaseAlarmMessage>>() {
                    @Override
                    public void call(List<BaseAlarmMessage> alarms) {
                        // A result that arrives after the view is gone is dropped.
                        if (getView() == null) {
                            return;
                        }
                        adapter.updateMessages(alarms);
                        emptyView.setVisibility(alarms.isEmpty() ? View.VISIBLE : View.GONE);
                        // Only the page the user sees posts "titleRightBtnEnable", so the title
                        // button follows the visible day: enabled when it has alarms, disabled
                        // when it has none.
                        if (getUserVisibleHint()) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("titleRightBtnEnable", !alarms.isEmpty());
                            AlarmMessageHelper.postEvent(bundle, "titleRightBtnEnable");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        showToast(R.string.message_data_error);
                    }
                });
    }

    @Override
    public void onItemClick(View view, int position) {
        BaseAlarmMessage alarm = adapter.getItem(position);
        // The alarm is marked read in memory first so the row redraws at once. The store then
        // depends on the kind: access-point alarms go to LocalDbManager, others to UserDbManager.
        alarm.setChecked(1);
        adapter.notifyDataSetChanged();
        if (AlarmMessageHelper.isApMessage(alarm)) {
            LocalDbManager.getInstance().updateMessage(alarm);
            // Only a getHasLinkage of 1 opens the camera list; any other value just marks the
            // alarm read.
            if (((ApAlarmMessage) alarm).getHasLinkage() == 1) {
                Intent intent = new Intent(getActivity(), AlarmLinkageListActivity.class);
                intent.putExtra("apAlarmMessage", alarm);
                startActivity(intent);
            }
        } else {
            UserDbManager.getInstance().updateMessage(alarm);
            Bundle bundle = new Bundle();
            bundle.putSerializable("messageAlarm", alarm);
            AlarmMessageHelper.postEvent(bundle, "openPlayback");
        }
    }

    @Override
    public void onSelectionChanged(View view, int position, BitSet selection) {
        this.selection = selection;
        deleteButton.setEnabled(!selection.isEmpty());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onModeChange(AlarmMessageEvent event) {
        if ("modeChange".equals(event.getCode())) {
            // Every registered day page receives the same event and flips its own flag. The fresh
            // BitSet and disabled Delete mean no earlier pick survives a switch.
            editMode = !editMode;
            adapter.setViewMode(editMode ? BaseAlarmListAdapter.ListViewMode.EDIT : BaseAlarmListAdapter.ListViewMode.NORMAL);
            selection = new BitSet();
            deleteButton.setEnabled(false);
            deleteButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
        }
    }

    /** Deletes the picked alarms; done, the page leaves edit mode and shows the day again. */
    @Override
    public void onClick(View v) {
        List<BaseAlarmMessage> picked = new ArrayList<>();
        // Walks the set bits in ascending order; for picks {0, 3} it collects adapter items 0 and
        // 3.
        for (int i = selection.nextSetBit(0); i >= 0; i = selection.nextSetBit(i + 1)) {
            picked.add(adapter.getItem(i));
        }
        // With nothing picked, no delete request is sent.
        if (picked.isEmpty()) {
            return;
        }
        repository.deleteAlarms(picked).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean done) {
                        // A false result shows the failure toast and edit mode stays on; the error
                        // callback shows the same toast.
                        if (!done) {
                            showToast(R.string.message_alarm_delete_failed);
                            return;
                        }
                        // onModeChange toggles, so posting "modeChange" takes this page, and any
                        // other registered page, back out of edit mode.
                        AlarmMessageHelper.postEvent(new Bundle(), "modeChange");
                        // The day reloads only if the view still exists, because loadAlarms
                        // touches the adapter and the empty view.
                        if (getView() != null) {
                            loadAlarms();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        showToast(R.string.message_alarm_delete_failed);
                    }
                });
    }
}
