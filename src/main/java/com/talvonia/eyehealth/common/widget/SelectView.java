package com.talvonia.eyehealth.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.talvonia.eyehealth.R;

/**
 * A choice label (its text comes from the layout) that shows whether it is chosen: filled when
 * selected, grey when not.
 */
public class SelectView extends AppCompatTextView {

    public SelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSelect(false);
    }

    public void setSelect(boolean select) {
        setSelected(select);
        setBackgroundResource(select ? R.drawable.shape_tv_select_5 : R.drawable.shape_tv_unselect_5);
        setTextColor(ContextCompat.getColor(getContext(), select ? R.color.colorWhite : R.color.colorBlack));
    }
}
