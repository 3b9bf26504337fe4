/*
 * Shows a table of screening-task progress: a header row of column titles, then one row for each
 * TaskProgressModel with its date, two counts and upload status. Because of the header, each
 * adapter position is one more than its list index, and each row's detail cell carries that list
 * index as its tag. Tapping the detail cell passes the index to the listener, while the header,
 * tagged -1, sends nothing.
 */
package com.talvonia.eyehealth.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.talvonia.eyehealth.R;
import com.talvonia.eyehealth.common.database.TaskProgressModel;

import java.util.ArrayList;
import java.util.List;

public class TaskDetailAdapter extends RecyclerView.Adapter<TaskDetailAdapter.ViewHolder> {
    private AppCompatActivity mContext;
    private List<TaskProgressModel> taskDetails = new ArrayList<>();
    private OnItemClickListener mListener;

    /**
     * The caller's list is held rather than copied, and it must not be null, since getItemCount
     * and binding both call it.
     */
    public void setData(List<TaskProgressModel> taskDetails){
        this.taskDetails = taskDetails;
        notifyDataSetChanged();
    }

    public TaskDetailAdapter(AppCompatActivity context) {
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task_detail, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Header titles come from string resources, and all five columns use the stroke colour.
        if (position==0){
            holder.tvDate.setText(mContext.getResources().getString(R.string.date));
            holder.tvVersionCount.setText(mContext.getResources().getString(R.string.screen_task_version));
            holder.tvDiopterCount.setText(mContext.getResources().getString(R.string.screen_task_diopter));
            holder.tvStatus.setText(mContext.getResources().getString(R.string.screen_task_status));
            holder.tvDetail.setText(mContext.getResources().getString(R.string.screen_task_handle));

            holder.tvDate.setTextColor(ContextCompat.getColor(mContext, R.color.edit_text_stroke));
            holder.tvVersionCount.setTextColor(ContextCompat.getColor(mContext,R.color.edit_text_stroke));
            holder.tvDiopterCount.setTextColor(ContextCompat.getColor(mContext,R.color.edit_text_stroke));
            holder.tvStatus.setTextColor(ContextCompat.getColor(mContext,R.color.edit_text_stroke));
            holder.tvDetail.setTextColor(ContextCompat.getColor(mContext, R.color.edit_text_stroke));
        } else{
            // With an empty list, position 1 is the placeholder row, which fills only the version
            // column with the no-data text.
            if (position==1&&taskDetails.size()==0){
                holder.tvVersionCount.setText("暂无数据");
            } else {
                // The adapter position maps back to a list index by subtracting one, so position 3
                // reads taskDetails.get(2).
                TaskProgressModel model = taskDetails.get(position - 1);
                holder.tvDate.setText(model.getExamineDateSimple());
                holder.tvVersionCount.setText(String.valueOf(model.getVersionCount()));
                holder.tvDiopterCount.setText(String.valueOf(model.getDiopterCount()));
                holder.tvStatus.setText(model.getUpload() ? "已上传" : "未上传");
                // Both branches set colour and style because holders are recycled; without the
                // else, a row that once showed an uploaded task would stay green and bold.
                if (model.getUpload()) {
                    holder.tvStatus.setTextColor(ContextCompat.getColor(mContext, R.color.home_txt_green));
                    holder.tvStatus.setTypeface(holder.tvStatus.getTypeface(), Typeface.BOLD);
                } else {
                    holder.tvStatus.setTextColor(ContextCompat.getColor(mContext, R.color.colorBlack));
                    // Typeface.create with NORMAL removes the bold that an earlier bind added to
                    // this recycled view.
                    holder.tvStatus.setTypeface(Typeface.create(holder.tvStatus.getTypeface(), Typeface.NORMAL));
                }
            }
        }
        // The header gets -1, which the click handler ignores, and the data row at position 1 gets
        // index 0.
        holder.tvDetail.setTag(position-1);
    }

    /**
     * The header has a view type of its own, so its holder, with its titles and colours, is never
     * reused for a data row.
     */
    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        // One row is always added for the header; an empty list yields the header and the
        // "no data" row.
        if (taskDetails.size()==0){
            return 2;
        }
        // Three tasks give four rows: the header plus one row for each task.
        return taskDetails.size()+1;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvDate;
        private TextView tvVersionCount;
        private TextView tvDiopterCount;
        private TextView tvStatus;
        private TextView tvDetail;

        private View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A negative tag marks the header row, so taps there are dropped.
                if((int)tvDetail.getTag()<0)return;
                if (mListener != null) {
                    mListener.onClickDetail((int) tvDetail.getTag());
                }
            }
        };

        public ViewHolder(View itemView) {
            super(itemView);
            tvDate = itemView.findViewById(R.id.tv_task_date);
            tvVersionCount = itemView.findViewById(R.id.tv_task_version);
            tvDiopterCount = itemView.findViewById(R.id.tv_task_diopter);
            tvStatus = itemView.findViewById(R.id.tv_task_status);
            tvDetail = itemView.findViewById(R.id.tv_task_detail);
            tvDetail.setOnClickListener(listener);
        }
    }


    public void setListener(OnItemClickListener listener) {
        mListener = listener;
    }


    public interface OnItemClickListener {
        /**
         * 弹弹框
         */
        void onClickDetail(int index);
    }
}
