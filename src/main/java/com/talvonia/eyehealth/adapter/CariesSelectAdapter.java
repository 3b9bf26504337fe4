/*
 * Shows a fixed array of selectable cells for one tooth range, drawing each selected cell with its
 * type tag on a highlighted background. setSelect assigns a type to a cell and keeps the
 * activity's running count in step by calling add or minus. setBindAdapter pairs two adapters, so
 * that choosing a cell in one clears the same index in the other. A tap does not change any state;
 * it only reports the adapter's type and the cell position to the listener.
 */
package com.talvonia.eyehealth.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.talvonia.eyehealth.R;
import com.talvonia.eyehealth.physique.caries.CariesActivity;
import com.talvonia.eyehealth.physique.caries.CariesSelectData;

public class CariesSelectAdapter extends RecyclerView.Adapter<CariesSelectAdapter.ViewHolder> {
    public static final String TAG = "CariesSelectAdapter";
    /**
     * Must be set before any binding or selecting, since binding loads drawables from it and
     * selection changes call its add and minus.
     */
    public CariesActivity activity;
    public static final int TYPE_11_18_BABY = 1;
    public static final int TYPE_11_18_PERMANENT = 2;
    public static final int TYPE_21_28_BABY = 3;
    public static final int TYPE_21_28_PERMANENT = 4;
    public static final int TYPE_31_38_BABY = 5;
    public static final int TYPE_31_38_PERMANENT = 6;
    public static final int TYPE_41_48_BABY = 7;
    public static final int TYPE_41_48_PERMANENT = 8;
    /**
     * Set once in the constructor and sent with every click, so the listener can tell which
     * adapter the tap came from.
     */
    private int type;
    private CariesSelectData[] datas;
    private OnItemClickListener mListener;
    /**
     * Paired adapter whose cell at the same index is cleared when a cell here is selected; null
     * means no pairing.
     */
    private CariesSelectAdapter bindAdapter;

    public CariesSelectAdapter(int type, CariesSelectData[] datas) {
        this.type = type;
        this.datas = datas;
    }

    public void setListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public void setBindAdapter(CariesSelectAdapter bindAdapter){
this.bindAdapter=bindAdapter;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_caries_select, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        CariesSelectData data = datas[position];
        holder.tv.setVisibility(data.isVisibility() ? View.VISIBLE : View.INVISIBLE);
        if (data.isSelected()) {
            holder.tv.setBackground(ContextCompat.getDrawable(activity, R.drawable.shape_tv_select_5));
            holder.tv.setText(data.getTypeTag());
        } else {
            holder.tv.setBackground(ContextCompat.getDrawable(activity, R.drawable.shape_tv_unselect_5));
            holder.tv.setText("");
        }
        // The click handler reads this tag to learn which position was tapped.
        holder.tv.setTag(position);
    }

    @Override
    public int getItemCount() {
        return datas.length;
    }

    public void setSelect(int index, int type) {
        // An out-of-range index is ignored, with no change and no callback.
        if (index < 0 || index > datas.length - 1) return;

        int currentType = datas[index].getType();
        // Giving a cell the type it already holds turns it off: a cell of type 2 given type 2 goes
        // back to type 0, and the count drops by one.
        if (currentType == type) {
            datas[index].setSelected(false);
            datas[index].setType(0);
            activity.minus();//减少1
        } else {
            datas[index].setSelected(true);
            datas[index].setType(type);
            // Only a cell that was empty raises the count; switching a cell from type 2 to type 5
            // leaves the count unchanged.
            if (currentType == 0) {
                activity.add();//增加1
            }
            if(bindAdapter!=null){
                bindAdapter.clearAtPosition(index);
            }
        }

        notifyItemChanged(index);
    }

    /**
     * Has no bounds check; a selected cell is cleared, the count is lowered and the whole list is
     * redrawn, while an unselected cell is left alone.
     */
    public void clearAtPosition(int position){
        if(datas[position].isSelected()){
            datas[position].setSelected(false);
            datas[position].setType(0);
            activity.minus();
            notifyDataSetChanged();
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv;
        private View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClickShowDialog(type, (int) tv.getTag());
                }
                Log.d(TAG, "点击" + type + " : " + tv.getTag());
            }
        };

        public ViewHolder(View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.item_caries_select_tv);
            tv.setOnClickListener(listener);
        }
    }


    public interface OnItemClickListener {
        /**
         * 弹弹框
         */
        void onClickShowDialog(int type, int index);

    }
}
