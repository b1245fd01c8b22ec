/*
 * Loads the account's chimes from the cloud, keeps those known on the phone and not in the
 * "bellList" extra, and lists them by name with check boxes. The bells list and the adapter's
 * names are filled together in the same order, so a checked row position is also an index into
 * bells. Confirm reads the checked positions back into Device objects and returns them; any other
 * title button leaves with no result set.
 */
package com.mm.android.easy4ip.devices.setting.view;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mm.android.common.annotation.BindView;
import com.mm.android.common.baseclass.BaseActivity;
import com.mm.android.easy4ip.devices.setting.service.CloudTask;
import com.mm.android.logic.db.Device;
import com.mm.android.logic.db.DeviceManager;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.qcw1000.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks chimes of the account to link to a doorbell: those the cloud lists that are not linked yet
 * ("bellList"). Confirm returns them as an ArrayList of Device under "device".
 */
public class AddBellActivity extends BaseActivity implements CommonTitle.TitleClickListener {
    @BindView(id = R.id.add_bell_title)
    private CommonTitle title;
    @BindView(id = R.id.add_bell_list)
    private ListView listView;
    private final List<Device> bells = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and the bound title and listView are used right
        // after it.
        setContentView(R.layout.activity_add_bell);
        super.onCreate(savedInstanceState);
        title.initView(R.drawable.common_title_back, R.string.common_confirm, R.string.device_settings_add_bell);
        title.setOnTitleClickListener(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        final List<String> linked = getIntent().getStringArrayListExtra("bellList");
        showProgressDialog(R.string.common_msg_wait, false);
        CloudTask.call(new CloudTask.Callback() {
            @Override
            public void onResult(JSONObject data, int code) {
                dismissProgressDialog();
                // On failure the list stays empty, so confirm then returns an empty list.
                if (code != 20000) {
                    showToast(R.string.common_network_exception, code);
                    return;
                }
                List<String> names = new ArrayList<>();
                JSONArray list = data.optJSONArray("bells");
                // A missing "bells" array is treated as empty.
                for (int i = 0; list != null && i < list.length(); i++) {
                    Device bell = DeviceManager.getInstance().getDeviceBySN(list.optString(i));
                    // Example: the cloud lists A, B and C, "bellList" holds B, and C is not in
                    // DeviceManager; only A is shown. With no "bellList" extra, every chime known
                    // on the phone is shown.
                    if (bell != null && (linked == null || !linked.contains(bell.getSN()))) {
                        bells.add(bell);
                        names.add(bell.getDeviceName());
                    }
                }
                listView.setAdapter(new ArrayAdapter<>(AddBellActivity.this,
                        android.R.layout.simple_list_item_multiple_choice, names));
            }
        }, "device.bell.Chimes");
    }

    @Override
    public void onTitleClick(int position) {
        if (position == CommonTitle.RIGHT) {
            ArrayList<Device> chosen = new ArrayList<>();
            SparseBooleanArray checked = listView.getCheckedItemPositions();
            // Loops over bells, whose indices match the row positions; a null checked array yields
            // an empty result.
            for (int i = 0; i < bells.size(); i++) {
                if (checked != null && checked.get(i)) {
                    chosen.add(bells.get(i));
                }
            }
            setResult(RESULT_OK, new Intent().putExtra("device", chosen));
        }
        // Finishes on every title button; only the right one sets RESULT_OK first.
        finish();
    }
}
