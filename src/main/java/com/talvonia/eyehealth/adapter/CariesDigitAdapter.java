package com.talvonia.eyehealth.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvonia.eyehealth.R;

/**
 * The header row of a caries quadrant: one tooth number per cell, as wide as the tooth cells
 * below it so the columns line up.
 */
public class CariesDigitAdapter extends RecyclerView.Adapter<CariesDigitAdapter.ViewHolder> {
    private int[] digits;

    public CariesDigitAdapter(int[] digits) {
        this.digits = digits;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_caries_digit, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tv.setText(String.valueOf(digits[position]));
    }

    @Override
    public int getItemCount() {
        return digits.length;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv;

        public ViewHolder(View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.item_caries_digit_tv);
        }
    }
}
