/*
 * Lists the four accessory types the user can add and records the chosen one before moving on.
 * buildTypeItems creates a fixed item per type, each with a type code, a label string and an icon,
 * and ApTypeAdapter draws each row from them. A tap writes that item's type code into the shared
 * add-device cache as the device class, which later screens use to pick the sensor icon. The tap
 * then opens the gateway list when the cache already holds an accessory gateway, and the QR scan
 * screen otherwise.
 */
package com.mm.android.easy4ip.devices.adddevices.ap;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.common.adapter.BaseMessageAdapter;
import com.mm.android.common.adapter.CommonViewHolder;
import com.mm.android.common.annotation.BindView;
import com.mm.android.common.baseclass.BaseFragment;
import com.mm.android.easy4ip.devices.adddevices.cache.AddDeviceCache;
import com.mm.android.easy4ip.devices.adddevices.navigation.AddDeviceNavigator;
import com.mm.android.qcw1000.R;

import java.util.ArrayList;
import java.util.List;

public class ApTypeListFragment extends BaseFragment {
    @BindView(value = R.id.ap_type_list)
    private ListView typeListView;

    private void initList() {
        // The same list is given to the adapter and captured by the click listener, so a row's
        // position is also its index into items.
        final List<ApTypeItem> items = buildTypeItems();
        ApTypeAdapter adapter = new ApTypeAdapter(R.layout.device_add_ap_type_list_item,items,getActivity());
        typeListView.setAdapter(adapter);
        typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AddDeviceCache.instance().getDeviceInfo().setmClass(items.get(position).getTypeCode());
                // For example, with a gateway already cached, tapping the third row stores
                // "magnetomer" and opens the gateway list; with none cached it opens the QR
                // scanner.
                if (AddDeviceCache.instance().getAccessoryGateway() != null) {
                    AddDeviceNavigator.showGatewayListFragment(ApTypeListFragment.this);
                } else {
                    AddDeviceNavigator.showQrScanFragment(ApTypeListFragment.this);
                }
            }

        });
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AddDeviceNavigator.postLayoutEvent(0,0,R.string.add_device_ap_type_list);
        return inflater.inflate(R.layout.device_add_ap_type_list,container,false);
    }

    /**
     * Order here is both display order and click order; each typeCode string is stored as the
     * device class, so changing one changes what the cache holds.
     */
    List<ApTypeItem> buildTypeItems() {
        List<ApTypeItem> items = new ArrayList<>();
        ApTypeItem item1 = new ApTypeItem();
        item1.setTypeCode("alarmbell");
        item1.setLabel(getResources().getString(R.string.add_device_ap_type_sound_light));
        item1.setIconRes(R.drawable.gatewaylist_icon_wr1);
        ApTypeItem item2 = new ApTypeItem();
        item2.setTypeCode("defence");
        item2.setLabel(getResources().getString(R.string.add_device_ap_type_mobile_senser));
        item2.setIconRes(R.drawable.gatewaylist_icon_wp2);
        ApTypeItem item3 = new ApTypeItem();
        item3.setTypeCode("magnetomer");
        item3.setLabel(getResources().getString(R.string.add_device_ap_type_magnetomer));
        item3.setIconRes(R.drawable.gatewaylist_icon_wd1);
        ApTypeItem item4 = new ApTypeItem();
        item4.setTypeCode("curtainsensor");
        item4.setLabel(getResources().getString(R.string.add_device_ap_type_curtain_sensor));
        item4.setIconRes(R.drawable.gatewaylist_icon_wp3);
        items.add(item1);
        items.add(item2);
        items.add(item3);
        items.add(item4);
        return items;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initList();
    }

    /**
     * Plain holder for one row; typeCode is the value stored in the cache, while label and iconRes
     * are only for display.
     */
    class ApTypeItem {
        int iconRes;
        String label;
        String typeCode;

        int getIconRes() {
            return iconRes;
        }

        void setIconRes(int iconRes) {
            this.iconRes = iconRes;
        }

        void setLabel(String label) {
            this.label = label;
        }

        String getLabel() {
            return label;
        }

        void setTypeCode(String typeCode) {
            this.typeCode = typeCode;
        }

        public String getTypeCode() {
            return this.typeCode;
        }
    }


    private class ApTypeAdapter extends BaseMessageAdapter<ApTypeItem> {
        ApTypeAdapter(int layoutId, List<ApTypeItem> mData, Context context) {
            super(layoutId, mData, context);
        }

        @Override
        public void convert(CommonViewHolder holder, ApTypeItem item, int position, ViewGroup parent) {
            ImageView typeImage = (ImageView)holder.getView(R.id.ap_type_list_image);
            TextView typeLabel = (TextView) holder.getView(R.id.ap_type_list_title);

            typeImage.setImageResource(item.getIconRes());
            typeLabel.setText(item.getLabel());
        }
    }
}
