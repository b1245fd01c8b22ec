/*
 * Loads the stored alarm messages into the list view, and handles pull-to-refresh and taps on list
 * rows. Both loadAlarms and onRefresh run a repository query on a new thread and deliver the
 * result on the main thread. Each rebuilds the single alarmList that is passed to the view and
 * that onItemClick reads. Each of their subscriptions is added to loadSubscriber, which acts as
 * the container that unsubscribe cancels.
 */
package com.mm.android.easy4ip.message.presenter;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.mm.android.easy4ip.message.adapter.BaseAlarmListAdapter;
import com.mm.android.easy4ip.message.repository.AlarmRepository;
import com.mm.android.easy4ip.message.view.AlarmListView;
import com.mm.android.easy4ip.share.base.BasePresenter;
import com.mm.android.logic.db.BaseAlarmMessage;
import com.mm.android.logic.db.DeviceManager;
import com.mm.android.qcw1000.R;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class AlarmListPresenter extends BasePresenter implements SwipeRefreshLayout.OnRefreshListener
        , BaseAlarmListAdapter.AlarmItemClickListener {

    private Context context;

    private AlarmListView view;

    private AlarmRepository alarmRepository;

    /**
     * Single list instance kept for the presenter's life; it is cleared and refilled rather than
     * replaced, and row positions from onItemClick index into it.
     */
    private List<BaseAlarmMessage> alarmList;

    public AlarmListPresenter(Context context, AlarmListView view) {
        this.context = context;
        this.view = view;
        this.alarmRepository = new AlarmRepository();
        this.alarmList = new ArrayList<>();

    }

    public void loadAlarms() {
        // The success path replaces the list contents; the error path only shows a toast and does
        // not call stopRefreshing.
        loadSubscriber.add(alarmRepository.getAlarms().subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<BaseAlarmMessage>>() {
            @Override
            public void call(List<BaseAlarmMessage> alarmMessages) {
                alarmList.clear();
                // A null or empty result leaves the list empty, so the view is still told to show
                // zero alarms.
                if (alarmMessages != null && alarmMessages.size() > 0) {
                    alarmList.addAll(alarmMessages);
                }
                view.showAlarms(alarmList);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                view.showToast(context.getResources().getString(R.string.message_data_error));
            }
        }));
    }

    /**
     * Used mainly as a subscription holder: loads and refreshes add their subscriptions here so
     * that one unsubscribe call stops them all. Its own onNext and onError run only if something
     * subscribes it directly.
     */
    private Subscriber<List<BaseAlarmMessage>> loadSubscriber = new Subscriber<List<BaseAlarmMessage>>() {

        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {
            view.stopRefreshing();
            // The error code passed to the view is parsed from the exception's message text.
            view.showErrorToast(context.getResources().getString(R.string.message_data_error)
                    , Integer.valueOf(e.getMessage()));
        }

        @Override
        public void onNext(List<BaseAlarmMessage> alarmMessages) {
            updateAlarms(alarmMessages);
        }
    };

    /**
     * Used by the refresh path: ends the refresh spinner, then replaces the list contents,
     * treating a null result like an empty one.
     */
    private void updateAlarms(List<BaseAlarmMessage> alarms) {
        view.stopRefreshing();
        alarmList.clear();
        if (alarms != null && alarms.size() > 0) {
            alarmList.addAll(alarms);
        }
        view.showAlarms(alarmList);
    }

    @Override
    public void onItemClick(View itemView, int position) {
        BaseAlarmMessage message = alarmList.get(position);
        view.openAlarm(message);
    }

    /**
     * In RxJava 1, unsubscribing a subscriber also unsubscribes everything added to it, and
     * anything added afterwards is unsubscribed at once, so loads started after this call deliver
     * nothing.
     */
    public void unsubscribe() {
        if (loadSubscriber != null) {
            loadSubscriber.unsubscribe();
        }
    }

    @Override
    public void onRefresh() {
        // With no devices there is nothing to query, so the list is emptied locally and the
        // spinner stopped without calling the repository.
        if (DeviceManager.getInstance().getAll().size() == 0) {
            view.stopRefreshing();
            alarmList.clear();
            view.showAlarms(alarmList);
            return;
        }
        loadSubscriber.add(alarmRepository.refreshAlarms().subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<BaseAlarmMessage>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                view.stopRefreshing();
                view.showToast(context.getResources().getString(R.string.message_data_error));
            }

            @Override
            public void onNext(List<BaseAlarmMessage> alarmMessages) {
                updateAlarms(alarmMessages);
            }
        }));
    }

}
