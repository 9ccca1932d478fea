/*
 * Lists menu strings in a RecyclerView, marks one index as selected and reports clicks by adapter
 * position. The caller fills the rows with setData, picks a Type with setType and sets the
 * highlighted row with setSelectedIndex. Each bind formats the title according to that Type and
 * colors the row by comparing its position with the selected index. None of the setters refresh
 * the view, so the caller notifies the adapter after changing them.
 */
package cn.fenvinor.huiduapp.ledart.adapter;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;

import java.util.ArrayList;
import java.util.List;

public class ItemSelectMenuAdapter extends RecyclerView.Adapter<ItemSelectMenuAdapter.ItemSelectViewHolder> {

    /**
     * Holds the adapter's own copy of the supplied strings, so later edits to the caller's list do
     * not change the rows.
     */
    private final List<String> mDatas = new ArrayList<>();
    private int mSelectedIndex;

    /**
     * Replaces the contents, and a null argument leaves the menu empty.
     */
    public void setData(List<String> data) {
        mDatas.clear();
        if (data != null) {
            mDatas.addAll(data);
        }
    }

    public void setSelectedIndex(int selectedIndex) {
        mSelectedIndex = selectedIndex;
    }

    @Override
    public ItemSelectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_menu_select, parent, false);
        return new ItemSelectViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemSelectViewHolder holder, int position) {
        // The position is passed in so that SPEED titles can tell the first and last rows apart.
        holder.setTitle(mDatas.get(position),position);
        holder.setSelected(mSelectedIndex == position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private Type mType;

    public void setType(Type type){
        mType = type;
    }

    public enum Type{
        HOLD_TIME,
        SPEED,
        GIF_PLAY_COUNT,
        CLOCK_SPACE,
        DEFAULT
    }

    class ItemSelectViewHolder extends RecyclerView.ViewHolder {

        public ItemSelectViewHolder(View itemView) {
            super(itemView);

            mTxtTitle = itemView.findViewById(R.id.txt_title);
            mImgSelectedMark = itemView.findViewById(R.id.img_selected_mark);
            // getAdapterPosition is read at click time and can be RecyclerView.NO_POSITION while
            // the layout is changing.
            itemView.setOnClickListener(v -> {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(getAdapterPosition());
                }
            });
        }

        TextView mTxtTitle;
        ImageView mImgSelectedMark;

        /**
         * setType must have been called before any bind, because a switch on a null enum throws
         * NullPointerException. For SPEED, row 0 gets the fast suffix and the last row gets the
         * slow one. With three items, rows 0, 1 and 2 show fast, plain and slow. With a single
         * item, row 0 passes the first test and shows fast.
         */
        @SuppressLint("SetTextI18n")
        public void setTitle(String title,int position) {
            switch (mType){
                case SPEED:
                    if(position == 0){
                        mTxtTitle.setText(title+"  "+itemView.getContext().getString(R.string.effect_speed_fast));
                    }else if(position == (mDatas.size() -1)){
                        mTxtTitle.setText(title+"  "+itemView.getContext().getString(R.string.effect_speed_slow));
                    }else{
                        mTxtTitle.setText(title);
                    }
                    break;
                case HOLD_TIME:
                    mTxtTitle.setText(title+"  "+itemView.getContext().getString(R.string.second));
                    break;
                case GIF_PLAY_COUNT:
                    mTxtTitle.setText(title);
                    break;
                case CLOCK_SPACE:
                    mTxtTitle.setText(title);
                    break;
                case DEFAULT:
                    mTxtTitle.setText(title);
                    break;
                default:
                    break;
            }

        }

        /**
         * Unselected rows keep the mark INVISIBLE rather than GONE, so the mark's space stays
         * reserved and the row layout does not shift.
         */
        public void setSelected(boolean selected) {
            if (selected) {
                mTxtTitle.setTextColor(0xff0099ff);
                mImgSelectedMark.setVisibility(View.VISIBLE);
            } else {
                mTxtTitle.setTextColor(0xff999999);
                mImgSelectedMark.setVisibility(View.INVISIBLE);
            }
        }
    }

    private OnItemClickListener mOnItemClickListener;
}
