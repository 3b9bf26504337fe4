/*
 * The cancel button of RefractionTriple's "设备编号" dialog: it closes the dialog and leaves the device
 * ID empty, so the dialog comes again on the next construction.
 */
package com.brameto.refractiontest;

import android.content.DialogInterface;

class NegativeClickListener implements DialogInterface.OnClickListener {
    final RefractionTriple owner;

    NegativeClickListener(RefractionTriple refractionTriple) {
        owner = refractionTriple;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppLog.log(RefractionTriple.TAG, "device ID not set: " + owner.deviceID);
        dialog.dismiss();
    }
}
