/*
 * Shows a list of cities from CityHelper so the user can pick one, with the row given by the
 * AreaIndex extra preselected and scrolled into view. A tap returns the chosen city to the caller
 * and closes the page.
 */
package com.mm.android.easy4ip.devices.setting.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mm.android.common.annotation.BindView;
import com.mm.android.common.baseclass.BaseActivity;
import com.mm.android.common.title.CommonTitle;
import com.mm.android.common.title.TitleClickListener;
import com.mm.android.easy4ip.devices.setting.adapter.TimeZoneAdapter;
import com.mm.android.easy4ip.share.helper.CityHelper;
import com.mm.android.qcw1000.R;

public class SelectTimeZoneActivity extends BaseActivity {

    @BindView(id = R.id.choose_timezone_title)
    private CommonTitle title;
    @BindView(id = R.id.time_zone_list)
    private ListView listView;

    private TimeZoneAdapter adapter;
    private Handler handler = new Handler();

    private void initAdapter() {
        adapter = new TimeZoneAdapter(this, CityHelper.getHelper().getCityList(this));
        listView.setAdapter(adapter);

    }

    private void initListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // The row is marked as selected before getSelectedCity is read, so the returned
                // city is the tapped one; it goes back under the city key with RESULT_OK.
                adapter.setSelectedPosition(pos);
                adapter.notifyDataSetChanged();
                Intent data = new Intent();
                data.putExtra("city", adapter.getSelectedCity());
                setResult(RESULT_OK, data);
                finish();
            }
        });

        title.setLeftListener(new TitleClickListener() {
            @Override
            public void onClick(View view) {
                // Closing through the title sets no result, so the caller gets Android's default
                // RESULT_CANCELED.
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.device_settings_choose_timezone);
        super.onCreate(savedInstanceState);
        initAdapter();
        initListeners();
        // 根据国家定位选项位置
        int position = getIntent().getIntExtra("AreaIndex", 0);
        // Without an AreaIndex extra, position 0 is selected and shown.
        adapter.setSelectedPosition(position); // 记住上一次选中城市的位置
        listView.setSelection(position);
    }

}
