/*
 * Lists the screening-plan records of found students, with name, class, sex and birth date, and
 * reports a tap on any row to the listener as that row's position. setData swaps in a new list and
 * redraws it, and getModelByPosition lets the listener turn the reported position back into its
 * record.
 */
package com.talvonia.eyehealth.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.talvonia.eyehealth.R;
import com.talvonia.eyehealth.common.database.ScreeningPlanInfoModel;
import com.talvonia.eyehealth.common.utils.CommonDateUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchStudentAdapter extends RecyclerView.Adapter<SearchStudentAdapter.ViewHolder> {

    private AppCompatActivity mContext;
    private OnItemClickListener mListener;
    private List<ScreeningPlanInfoModel> modelList = new ArrayList<>();

    public SearchStudentAdapter(AppCompatActivity context) {
        this.mContext = context;
    }

    /**
     * The caller's list is held itself rather than copied, and it must not be null, since
     * getItemCount calls size on it.
     */
    public void setData(List<ScreeningPlanInfoModel> models) {
        this.modelList = models;
        notifyDataSetChanged();
    }

    public ScreeningPlanInfoModel getModelByPosition(int position) {
        // Returns null only when no list is held; a position out of range throws from List.get.
        if (modelList == null) return null;
        return modelList.get(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_student, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A null entry leaves the recycled views with the text of an earlier row, though the tag
        // below is still updated.
        ScreeningPlanInfoModel model = modelList.get(position);
        if (model != null) {
            holder.tvName.setText(model.getStudentName());
            holder.tvClassName.setText(model.getClazzName());
            // Sex 1 shows the male label; every other value, 0 included, shows the female label.
            holder.tvSex.setText(model.getSex() == 1 ? "男" : "女");
            holder.tvBirthday.setText(CommonDateUtil.getDateWithMillis(model.getBirthday()));
        }
        // The click handler reads this tag, so it is set on every bind and not only for non-null
        // models.
        holder.tvName.setTag(position);
    }

    @Override
    public int getItemCount() {
        return modelList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private TextView tvClassName;
        private TextView tvSex;
        private TextView tvBirthday;
        private RelativeLayout rlLayout;

        private View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClickShowDialog((int) tvName.getTag());
                }
            }
        };

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_search_name);
            tvClassName = itemView.findViewById(R.id.tv_class_name);
            tvSex = itemView.findViewById(R.id.tv_sex);
            tvBirthday = itemView.findViewById(R.id.tv_birthday);
            rlLayout = itemView.findViewById(R.id.rl_layout);
            // The listener sits on the row layout, so a tap anywhere in the row counts.
            rlLayout.setOnClickListener(listener);
        }
    }

    public void setListener(OnItemClickListener listener) {
        mListener = listener;
    }


    public interface OnItemClickListener {
        /**
         * 弹弹框
         */
        void onClickShowDialog(int index);
    }
}
