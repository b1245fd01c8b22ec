/*
 * Shows the cameras linked to one gateway alarm. The alarm arrives as the "apAlarmMessage" intent
 * extra, and its time, type name and device name fill the header. An ApAlarmPresenter built from
 * that alarm handles title clicks, list-item clicks, loading-view actions and the sound/light
 * button. The presenter reports back through the AlarmLinkageView methods here, such as
 * showLoading, showAlarms, showLoadError and openAlarm. Loading starts only after every listener
 * is wired, and the presenter is released in onDestroy.
 */
package com.mm.android.easy4ip.message;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.common.annotation.BindView;
import com.mm.android.common.baseclass.BaseTitleActivity;
import com.mm.android.common.utils.StringUtils;
import com.mm.android.easy4ip.message.presenter.ApAlarmPresenter;
import com.mm.android.easy4ip.message.adapter.AlarmLinkageListAdapter;
import com.mm.android.easy4ip.message.view.AlarmLinkageView;
import com.mm.android.easy4ip.share.views.CommonLoadingView;
import com.mm.android.logic.db.ApAlarmMessage;
import com.mm.android.logic.db.ApInfo;
import com.mm.android.logic.db.ApInfoManager;
import com.mm.android.logic.db.GeneralAlarmMessage;
import com.mm.android.logic.params.AlarmTypeResolver;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.qcw1000.R;

import java.util.List;

public class AlarmLinkageListActivity extends BaseTitleActivity implements AlarmLinkageView{
    @BindView(R.id.linkage_list_title)
    private CommonTitle linkageTitle;
    @BindView(R.id.linkage_camera_list)
    private ListView linkageCameraList;
    @BindView(R.id.ignore_sound_light)
    private TextView ignoreSoundLight;
    @BindView(R.id.linkage_list_alarm_type)
    private TextView linkageAlarmType;
    @BindView(R.id.linkage_list_alarm_time)
    private TextView linkageAlarmTime;
    @BindView(R.id.linkage_camera_list_loading)
    private CommonLoadingView linkageLoadingView;
    
    /**
     * The alarm read from the intent. When it is null, initView closes the page and openAlarm does
     * nothing.
     */
    private ApAlarmMessage alarmMessage;
    /**
     * Created only when the alarm exists, which is why onDestroy checks it for null.
     */
    private ApAlarmPresenter linkagePresenter;
    
    private void initView() {
        alarmMessage = (ApAlarmMessage)getIntent().getSerializableExtra("apAlarmMessage");
        if(alarmMessage != null) {
            linkageAlarmTime.setText(alarmMessage.getAlarmTime());
            linkageAlarmType.setText(AlarmTypeResolver.getTypeName(AlarmLinkageListActivity.this, alarmMessage.getAlarmType()));
            
            // Built before the listeners below, because each of those listeners is this same
            // presenter instance.
            linkagePresenter = new ApAlarmPresenter(this, alarmMessage, this);
            
            linkageTitle.setVisibleRight(View.GONE);
            linkageTitle.setVisibleLeft(View.VISIBLE);
            linkageTitle.setTitleLeft(R.drawable.common_title_back);
            linkageTitle.setTitleTextCenter(alarmMessage.getAlarmDeviceName());
            
            linkageTitle.setOnTitleClickListener(linkagePresenter);
            linkageCameraList.setOnItemClickListener(linkagePresenter);
            linkageLoadingView.setLoadingHandler(linkagePresenter);
            
            // The sound/light option is only offered when the gateway has an alarm bell
            boolean isAlarmBell = false;
            // Looks up every access point registered under the alarm's gateway id. The loop stops
            // at the first one whose type, lower-cased, equals "alarmbell", so "AlarmBell" also
            // matches.
            List<ApInfo> apList = ApInfoManager.getInstance().getApInfos(alarmMessage.getAccessoryGatewayId());
            for(ApInfo apInfo: apList) {
                if ("alarmbell".equals(apInfo.getApType().toLowerCase())) {
                    isAlarmBell = true;
                    break;
                }
            }
            if(isAlarmBell) {
                ignoreSoundLight.setVisibility(View.VISIBLE);
                ignoreSoundLight.setOnClickListener(linkagePresenter);
            } else {
                ignoreSoundLight.setVisibility(View.GONE);
            }
            // Called last, so any callback from the presenter finds the listeners and header
            // already set.
            linkagePresenter.loadAlarmMessages();
        } else {
            closePage();
        }
    }
    
    @Override
    public void closePage() {
        finish();
    }
    @Override
    public void showProgressDialog() {
        showProgressDialog("", false);
    }
    
    @Override
    public void hideProgressDialog() {
        dismissProgressDialog();
    }
    @Override
    public void showLoading() {
        linkageLoadingView.showLoading();
    }
    
    @Override
    public void showLoadError(int code) {
        // The error text is message_data_error followed by the code in parentheses. For example,
        // code -1 from showAlarms shows the text followed by "(-1)".
        linkageLoadingView.loadFailed(StringUtils.concat(getResources().getString(R.string.message_data_error),"(",String.valueOf(code),")"));
    }
    
    @Override
    public void showErrorToast(int progress, int max) {
        showToast(progress, max);
    }
    
    @Override
    public void showLoadingMessage(int id) {
        showToast(id);
    }
    
    @Override
    public void showAlarms(List<GeneralAlarmMessage> linkageCameraAlarmList) {
        // A null or empty list is treated as a failure and shown as load error -1.
        if (linkageCameraAlarmList != null && linkageCameraAlarmList.size() != 0) {
            linkageLoadingView.hideLoading();
            linkageCameraList.setVisibility(View.VISIBLE);
            // The adapter is created only once. A later call with a different list does not
            // replace it, so the first list stays bound.
            if (linkageCameraList.getAdapter() == null) {
                AlarmLinkageListAdapter alarmTitleAdapter = new AlarmLinkageListAdapter(linkageCameraAlarmList, AlarmLinkageListActivity.this);
                linkageCameraList.setAdapter(alarmTitleAdapter);
            }
        } else {
            showLoadError(-1);
        }
    }
    
    @Override
    public void openAlarm(GeneralAlarmMessage alarmMessage) {
        if(this.alarmMessage != null && alarmMessage != null) {
            // The chosen camera message is given the gateway alarm's time before the fragment is
            // built, so playback uses that time. This changes the passed object itself.
            alarmMessage.setAlarmTime(this.alarmMessage.getAlarmTime());
            AlarmPlaybackFragment alarmPlayfragment = AlarmPlaybackFragment.newInstance(alarmMessage);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.ap_message_linkage_playback, alarmPlayfragment);
            // The back-stack entry lets Back remove the playback fragment and return to the list.
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and initView, which reads the bound fields,
        // runs only after it.
        setContentView(R.layout.message_alarm_linkage_list);
        super.onCreate(savedInstanceState);
        initView();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(linkagePresenter != null) {
            linkagePresenter.release();
        }
    };
}
