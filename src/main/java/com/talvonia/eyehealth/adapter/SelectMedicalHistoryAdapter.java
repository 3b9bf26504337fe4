/*
 * Shows a list of medical-history questions, each answered by a yes toggle and a no toggle that
 * always show opposite states. Each answer is written back into the MedicalHistory entries of the
 * list passed to the constructor, which is held without copying, so the caller reads the answers
 * from that same list.
 */
package com.talvonia.eyehealth.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.talvonia.eyehealth.R;
import com.talvonia.eyehealth.common.widget.SelectView;

import java.util.ArrayList;

public class SelectMedicalHistoryAdapter extends RecyclerView.Adapter<SelectMedicalHistoryAdapter.ViewHolder> {

    /**
     * The very list the caller passed in; its size sets the number of rows.
     */
    private ArrayList<MedicalHistory> datas;
    private AppCompatActivity activity;

    public SelectMedicalHistoryAdapter(AppCompatActivity activity, ArrayList<MedicalHistory> datas) {
        this.activity = activity;
        this.datas = datas;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder,final int position) {
        holder.tv.setText(datas.get(position).name);
        // The no toggle is always the inverse of the stored flag, so an entry created with false
        // shows no as selected.
        holder.svYes.setSelect(datas.get(position).isSelected);
        holder.svNo.setSelect(!datas.get(position).isSelected);
        // Rows alternate their background by parity: position 0 is white, position 1 uses the
        // edit-text shade, and position 2 is white again.
        holder.rlLayout.setBackground(ContextCompat.getDrawable(activity
                , position % 2 == 0 ? R.color.colorWhite : R.color.edit_text_bg));
        // Listeners are replaced on every bind, so each one holds the position of its latest
        // binding. A click chooses its own answer and updates both views at once.
        holder.svYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.svYes.setSelect(true);
                holder.svNo.setSelect(false);
                // The answer is stored before notifyItemChanged, because the rebind reads both
                // toggles back from the data.
                datas.get(position).setSelected(true);
                notifyItemChanged(position);
            }
        });
        holder.svNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.svYes.setSelect(false);
                holder.svNo.setSelect(true);
                // Same order as the yes handler, with the data first and the rebind after, so the
                // row redraws with no selected.
                datas.get(position).setSelected(false);
                notifyItemChanged(position);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_medical_history, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv;
        private RelativeLayout rlLayout;
        private SelectView svYes, svNo;

        public ViewHolder(View itemView) {
            super(itemView);

            rlLayout = itemView.findViewById(R.id.item_layout);
            tv = itemView.findViewById(R.id.tv_hint);
            svYes = itemView.findViewById(R.id.sv_physical_yes);
            svNo = itemView.findViewById(R.id.sv_physical_no);
        }
    }


    /**
     * One question's label and its answer, where true means yes.
     */
    public static class MedicalHistory {
        private String name;
        private boolean isSelected;

        public MedicalHistory(String name, boolean isSelected) {
            this.name = name;
            this.isSelected = isSelected;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }
    }

}
