/*
 * Shows the success screen after an accessory pairs, where the user keeps or changes its name
 * before the add-device activity closes. newInstance passes the AddApResult through the arguments,
 * and onActivityCreated puts its AP name in the edit field. When a result exists,
 * onActivityCreated also wires the OK button and an input filter. On OK, an unchanged name just
 * posts a rename event and closes. A new name is length-checked and sent to the device module with
 * pairingCallback, which reports the outcome and closes. Serial numbers come from the shared
 * add-device cache.
 */
package com.mm.android.easy4ip.devices.adddevices.ap;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.common.annotation.BindView;
import com.mm.android.common.util.ClickUtil;
import com.mm.android.common.utils.StringHelper;
import com.mm.android.easy4ip.devices.adddevices.BaseAddDeviceFragment;
import com.mm.android.easy4ip.devices.adddevices.cache.AddDeviceCache;
import com.mm.android.easy4ip.devices.adddevices.navigation.AddDeviceNavigator;
import com.mm.android.easy4ip.share.helper.CommonHelper;
import com.mm.android.environment.AppEnvironment;
import com.mm.android.logic.db.Device;
import com.mm.android.mobilecommon.entity.AddApResult;
import com.mm.android.mobilecommon.handler.BaseHandler;
import com.mm.android.mobilecommon.widget.ClearEditText;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.mobilecommon.widget.CommonTitle.TitleClickListener;
import com.mm.android.playmodule.task.ImageTaskHolder;
import com.mm.android.qcw1000.R;

import java.io.UnsupportedEncodingException;

public class ApPairSucceedFragment extends BaseAddDeviceFragment implements View.OnClickListener,TitleClickListener {

    @BindView(value = R.id.ap_pair_succeed_title)
    private CommonTitle title;

    /**
     * AP名称输入框
     */
    @BindView(value = R.id.ap_pair_succeed_ap_name)
    private ClearEditText apNameEdit;

    /**
     * 完成按钮
     */
    @BindView(value = R.id.ap_pair_succeed_ok)
    private TextView okButton;

    @BindView(value = R.id.accessory_gateway_name)
    private TextView gatewayNameText;

    /**
     * Pairing result read from the arguments; its AP name is the baseline that onClick compares
     * the edited name against.
     */
    private AddApResult apResult;

    /**
     * 保存apname回调
     */
    private BaseHandler pairingCallback = new ImageTaskHolder() {
        // Runs when modifyApName replies: msg.what equal to 1 is reported as a successful rename
        // and any other value as a failed one, and the activity closes either way once the
        // progress dialog is dismissed.
        @Override
        public void handleBusiness(Message msg) {
            dismissProgressDialog();
            Device accessoryGateway = AddDeviceCache.instance().getAccessoryGateway();
            // The rename event needs the gateway's serial number, so it is posted only while the
            // cache still holds a gateway; closing happens regardless.
            if (accessoryGateway != null) {
                AddDeviceNavigator.postRenameEvent(accessoryGateway.getSN(),
                        AddDeviceCache.instance().getDeviceInfo().getDeviceSN(), (1 == msg.what ? true : false));
            }
            closeActivity();
        }
    };

    public static ApPairSucceedFragment newInstance(AddApResult addApResult) {
        ApPairSucceedFragment instance = new ApPairSucceedFragment();
        Bundle args = new Bundle();
        args.putSerializable("addApResult", addApResult);
        instance.setArguments(args);
        return instance;
    }


    /**
     * Shared by all three exits: the title click, an unchanged name on OK, and the rename reply in
     * pairingCallback.
     */
    private void closeActivity() {
        // The launcher reloads its list, so the paired accessory shows under its gateway.
        CommonHelper.refreshDeviceList(getActivity());
        getActivity().finish();
    }


    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AddDeviceNavigator.postFinishEvent();
        return inflater.inflate(R.layout.device_add_ap_pair_succeed,container,false);
    }

    @Override
    public void onTitleClick(int id) {
        switch (id) {
            case 2:
                Device accessoryGateway = AddDeviceCache.instance().getAccessoryGateway();
                if (accessoryGateway != null) {
                    AddDeviceNavigator.postRenameEvent(accessoryGateway.getSN(),
                            AddDeviceCache.instance().getDeviceInfo().getDeviceSN(), true);
                }
                closeActivity();
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        title.setVisibleLeft(View.GONE);
        title.setTitleRight(R.drawable.common_title_close);
        title.setTitleTextCenter(R.string.add_accessory);
        title.initView(0,R.drawable.common_title_close,R.string.add_accessory);
        title.setOnTitleClickListener(this);
        apResult = (AddApResult) getArguments().getSerializable("addApResult");
        // Without a result the OK button gets no listener and the name field is left unfilled, so
        // only the title click can close the screen from here.
        if (apResult != null) {
            okButton.setOnClickListener(this);

            Device gateway = AddDeviceCache.instance().getAccessoryGateway();
            if (gateway != null) {
                gatewayNameText.setText(getResources().getString(R.string.add_device_ap_pair_succeed) + gateway.getDeviceName());
            }

            apNameEdit.setFocusable(true);
            apNameEdit.setText(apResult.getApName());
            apNameEdit.setTextWathcher(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int start3) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Trimmed text drives both checks: an all-space name disables OK, and trailing
                    // spaces alone never trigger a rewrite, e.g. "abc " trims and filters to
                    // "abc", matches, and stays as typed.
                    String newString = s.toString().trim();
                    if (newString.length() == 0) {
                        ClickUtil.setEnabled(false, okButton);
                    } else {
                        ClickUtil.setEnabled(true, okButton);
                        String name = StringHelper.filterSpecialChars(s.toString().trim());
                        if (!newString.equals(name)) {
                            // setText fires afterTextChanged again, and the rewriting stops once
                            // filtering leaves the trimmed text unchanged; setSelection puts the
                            // cursor back at the end of the new text.
                            apNameEdit.setText(name);
                            apNameEdit.setSelection(name.length());
                        }
                    }
                }
            });
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ap_pair_succeed_ok:
                //重命名
                String name = apNameEdit.getText().toString().trim();
                // The comparison uses the trimmed input, so adding only outer spaces to the
                // original name still counts as unchanged.
                if (name.equals(apResult.getApName())) {
                    // 如果新的名称和原始名称一样，不需要重命名
                    Device accessoryGateway = AddDeviceCache.instance().getAccessoryGateway();
                    if (accessoryGateway != null) {
                        AddDeviceNavigator.postRenameEvent(accessoryGateway.getSN(),
                                AddDeviceCache.instance().getDeviceInfo().getDeviceSN(), true);
                    }
                    closeActivity();
                } else {
                    try {
                        // The limit is 50 bytes of UTF-8, not 50 characters: 50 ASCII letters
                        // pass, but 17 Chinese characters, at 3 bytes each, make 51 bytes and are
                        // rejected with a toast.
                        int length = name.getBytes("utf-8").length;
                        if (length > 50) {
                            showToast(R.string.common_over_limit);
                            return;
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        return;
                    }
                    // The progress dialog opened here is dismissed in pairingCallback when the
                    // device module replies.
                    showProgressDialog("", false);
                    AppEnvironment.getDeviceModule().modifyApName(AddDeviceCache.instance().getAccessoryGateway().getSN(),
                            AddDeviceCache.instance().getDeviceInfo().getDeviceSN(), apNameEdit.getText().toString().trim(),
                            pairingCallback);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The handler given to modifyApName is cancelled and released when the fragment is
        // destroyed, which may happen before the rename reply arrives.
        if (pairingCallback != null) {
            pairingCallback.cancel();
            pairingCallback = null;
        }
    }
}
