/*
 * Lists machines by name; a connected machine's name is wrapped in a formatted string resource so
 * it reads differently from the others, and a null item is skipped, leaving the row as it was last
 * bound.
 */
package com.talvonia.eyehealth.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talvonia.eyehealth.R;
import com.talvonia.eyehealth.common.entity.MachineEntity;

import java.util.List;

public class ChooseDeviceAdapter extends BaseQuickAdapter<MachineEntity, BaseViewHolder> {

    public ChooseDeviceAdapter(int layoutResId, List<MachineEntity> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MachineEntity item) {
        if (item == null) {
            return;
        }
        helper.setText(R.id.tv_connect_device, item.isConnected() ? mContext.getResources().getString(R.string.text_format_machine_name, item.getMachineName()) : item.getMachineName());
    }
}
