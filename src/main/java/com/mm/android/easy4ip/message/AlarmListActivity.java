/*
 * Lists the account's alarms through AlarmListPresenter. The presenter loads them and calls back
 * into this activity, as AlarmListView, to show rows, stop the refresh spinner, show errors and
 * open an alarm. The presenter also handles row clicks and pull-to-refresh, and the adapter
 * receives the list's scroll states.
 */
package com.mm.android.easy4ip.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.mm.android.common.annotation.BindView;
import com.mm.android.common.baseclass.BaseActivity;
import com.mm.android.common.title.CommonTitle;
import com.mm.android.easy4ip.message.adapter.NormalAlarmListAdapter;
import com.mm.android.easy4ip.message.presenter.AlarmListPresenter;
import com.mm.android.easy4ip.message.view.AlarmListView;
import com.mm.android.easy4ip.share.views.SwipeRefreshView;
import com.mm.android.logic.db.BaseAlarmMessage;
import com.mm.android.qcw1000.R;

import java.util.ArrayList;
import java.util.List;

/** The account's alarms of all devices, newest first; pull to refresh; a row opens its device's daily alarm pages. */
public class AlarmListActivity extends BaseActivity implements AlarmListView {
    @BindView(R.id.alarm_list_title)
    private CommonTitle title;
    @BindView(R.id.alarm_list_refresh)
    private SwipeRefreshView refreshView;
    @BindView(R.id.alarm_list)
    private ListView listView;

    private NormalAlarmListAdapter adapter;
    private AlarmListPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.message_alarm_list);
        super.onCreate(savedInstanceState);
        title.setTitleText(getString(R.string.message_alarm_list_title));
        title.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        presenter = new AlarmListPresenter(this, this);
        adapter = new NormalAlarmListAdapter(new ArrayList<BaseAlarmMessage>(), this, listView);
        adapter.setItemClickListener(presenter);
        listView.setAdapter(adapter);
        // Ties the pull-to-refresh view to this list, so pulling the list triggers the presenter's
        // refresh.
        refreshView.attachListView(listView, false);
        refreshView.setOnScrollStateListener(adapter);
        refreshView.setOnRefreshListener(presenter);
        // The first load starts only after the adapter and all listeners are wired, so any result
        // has somewhere to go.
        presenter.loadAlarms();
    }

    @Override
    protected void onDestroy() {
        // The presenter's work is stopped before the adapter it fills is released.
        presenter.unsubscribe();
        adapter.release();
        super.onDestroy();
    }

    @Override
    public void showAlarms(List<BaseAlarmMessage> alarms) {
        adapter.updateMessages(alarms);
    }

    @Override
    public void stopRefreshing() {
        refreshView.setRefreshing(false);
    }

    @Override
    public void showErrorToast(String text, int code) {
        // The text and code from the presenter go to the base activity's toast unchanged.
        showToast(text, code);
    }

    @Override
    public void openAlarm(BaseAlarmMessage alarm) {
        Intent intent = new Intent(this, AlarmViewPagerActivity.class);
        // AlarmViewPagerActivity receives the tapped alarm as its "message" extra.
        intent.putExtra("message", alarm);
        startActivity(intent);
    }
}
