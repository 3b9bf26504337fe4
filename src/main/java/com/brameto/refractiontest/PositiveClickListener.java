/*
 * The OK button of RefractionTriple's "设备编号" dialog: the trimmed text becomes the owner's deviceID
 * and is saved under the preferences key the constructor reads.
 */
package com.brameto.refractiontest;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;

class PositiveClickListener implements DialogInterface.OnClickListener {
    final RefractionTriple owner;
    final EditText editText;
    final SharedPreferences preferences;

    PositiveClickListener(RefractionTriple refractionTriple, EditText deviceEditText, SharedPreferences sp) {
        owner = refractionTriple;
        editText = deviceEditText;
        preferences = sp;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.deviceID = editText.getText().toString().trim();
        preferences.edit().putString("P25446V3141", owner.deviceID).apply();
        dialog.dismiss();
    }
}
