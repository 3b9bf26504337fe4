/*
 * Draws one row for each discovered Bluetooth device, showing its connection state, its MAC
 * address and its name.
 */
package com.talvonia.eyehealth.adapter;

import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talvonia.eyehealth.R;
import com.talvonia.eyehealth.common.entity.DevicesSection;

import java.util.List;

public class DevicesBleCanConnectAdapter extends BaseQuickAdapter<DevicesSection, BaseViewHolder> {


    public DevicesBleCanConnectAdapter(int layoutResId, List data) {
        super(layoutResId, data);
    }


    @Override
    protected void convert(BaseViewHolder helper, DevicesSection item) {
        // A row with no device is left as it was last bound.
        if (item.getDevice() == null) return;

        // Status 0 and status 2 each show a text label, while status 1 hides the label and shows
        // the other state view instead; any other value leaves both views as the recycled row had
        // them.
        if (item.getStatusConnect() == 0) {
            helper.getView(R.id.qlv_ble_state).setVisibility(View.GONE);
            helper.getView(R.id.tv_ble_state).setVisibility(View.VISIBLE);
            helper.setText(R.id.tv_ble_state, mContext.getResources().getString(R.string.text_ble_paired));
        } else if (item.getStatusConnect() == 2) {
            helper.getView(R.id.qlv_ble_state).setVisibility(View.GONE);
            helper.getView(R.id.tv_ble_state).setVisibility(View.VISIBLE);
            helper.setText(R.id.tv_ble_state, mContext.getResources().getString(R.string.text_ble_connected));
        } else if (item.getStatusConnect() == 1) {
            helper.getView(R.id.qlv_ble_state).setVisibility(View.VISIBLE);
            helper.getView(R.id.tv_ble_state).setVisibility(View.GONE);
        }

        helper.setText(R.id.tv_ble_mac, mContext.getResources().getString(R.string.ble_mac, item.getDevice().getMac()));
        // A device with an empty or null name shows its MAC address in its place.
        helper.setText(R.id.tv_ble_name, TextUtils.isEmpty(item.getDevice().getName()) ? item.getDevice().getMac() : item.getDevice().getName());
    }

}
