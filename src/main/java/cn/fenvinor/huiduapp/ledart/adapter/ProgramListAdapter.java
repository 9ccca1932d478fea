/*
 * Shows saved programs in a RecyclerView list and deletes them from storage on request.
 * setProgramList copies the entries, and onBindViewHolder hands each ProgramInfo to its holder.
 * The holder fills in the name, size, levels, card model and update time, and keeps the entry so a
 * click can pass it to the OnItemClickListener. remove deletes a program through ProgramListHelper
 * by its id and then drops it from the list. Neither setProgramList nor remove notifies the
 * RecyclerView, so callers must do that after changing the data.
 */
package cn.fenvinor.huiduapp.ledart.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.entity.model.ProgramInfo;

import com.fenvinor.applibs.common.util.ProgramListHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ProgramListAdapter extends RecyclerView.Adapter<ProgramListAdapter.ProgramItemViewHolder> {

    public ProgramListAdapter(Context context) {
        mContext = context;
        mProgramList = new ArrayList<>();
    }

    /**
     * Copies the entries into the adapter's own list, and null leaves it empty.
     */
    public void setProgramList(List<ProgramInfo> list) {
        mProgramList.clear();
        if (list != null) {
            mProgramList.addAll(list);
        }
    }

    /**
     * The entry is read first because its id is needed for the storage delete before the index is
     * dropped. An out-of-range position throws from get before anything is deleted.
     */
    public void remove(int position) {
        ProgramInfo programInfo = mProgramList.get(position);
        // Builds a new helper on each call, using the context passed to the constructor.
        ProgramListHelper programListHelper = new ProgramListHelper(mContext);
        programListHelper.delete(programInfo.getProgramId());
        mProgramList.remove(position);
    }

    @Override
    public ProgramItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_common_program_list, parent, false);
        return new ProgramItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ProgramItemViewHolder holder, int position) {
        ProgramInfo programInfo = mProgramList.get(position);
        holder.setProgramInfo(programInfo);
    }

    @Override
    public int getItemCount() {
        return mProgramList.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onProgramItemClick(ProgramInfo programInfo);
    }

    public class ProgramItemViewHolder extends RecyclerView.ViewHolder {
        private TextView mTxtProgramName;
        private TextView mTxtProgramSize;
        private TextView mTxtProgramType;
        private TextView mTxtGrayLevel;
        private TextView mTxtColorLevel;
        private TextView mTxtUpdateTime;
        private ImageView mImgProgramType;
        private ProgramInfo mProgramInfo;

        public ProgramItemViewHolder(View itemView) {
            super(itemView);
            mImgProgramType = itemView.findViewById(R.id.img_program_type);
            mTxtProgramName = itemView.findViewById(R.id.txt_program_name);
            mTxtProgramSize = itemView.findViewById(R.id.txt_program_size);
            mTxtGrayLevel = itemView.findViewById(R.id.txt_gray_level);
            mTxtColorLevel = itemView.findViewById(R.id.txt_color_level);
            mTxtUpdateTime = itemView.findViewById(R.id.txt_update_time);
            mTxtProgramType = itemView.findViewById(R.id.txt_program_type);
            itemView.setOnClickListener(this::onItemViewClick);
        }

        /**
         * Passes the ProgramInfo last bound to this holder, so the listener receives the entry
         * itself rather than an index.
         */
        public void onItemViewClick(View v) {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onProgramItemClick(mProgramInfo);
            }
        }

        public void setProgramInfo(ProgramInfo programInfo) {
            mProgramInfo = programInfo;

            // Card type 0 shows the gray and color levels and hides the card model, while any
            // other type does the opposite and uses the other circle drawable. All texts are still
            // set below, so a recycled holder that switches type has current values in every view.
            if (programInfo.getCardType() == 0) {
                mImgProgramType.setImageResource(R.drawable.shape_circle_ffcc66);
                mTxtProgramType.setVisibility(View.GONE);
                mTxtGrayLevel.setVisibility(View.VISIBLE);
                mTxtColorLevel.setVisibility(View.VISIBLE);
            } else {
                mImgProgramType.setImageResource(R.drawable.shape_circle_00cc99);
                mTxtProgramType.setVisibility(View.VISIBLE);
                mTxtGrayLevel.setVisibility(View.GONE);
                mTxtColorLevel.setVisibility(View.GONE);
            }
            mTxtProgramName.setText(programInfo.getProgramName());
            mTxtProgramSize.setText(formatSize(programInfo.getWidth(), programInfo.getHeight()));
            mTxtGrayLevel.setText(getGrayLevel(programInfo.getGrayLevel()));
            mTxtColorLevel.setText(getColorLevel(programInfo.getColorLevel()));
            // A null card model is shown as an empty string.
            mTxtProgramType.setText(programInfo.getCardModel() == null ? "" : programInfo.getCardModel());
            mTxtUpdateTime.setText(formatDate(programInfo.getUpdateTime()));
        }

        /**
         * A width of 64 and a height of 32 give "64*32".
         */
        private String formatSize(int width, int height) {
            return width + "*" + height;
        }

        /**
         * Creates a new formatter on each call. Locale.US keeps digits and separators independent
         * of the device locale, and times are shown in the device's default time zone.
         */
        private String formatDate(Date date) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            simpleDateFormat.setTimeZone(TimeZone.getDefault());
            return simpleDateFormat.format(date);
        }

        /**
         * Maps 0, 1 and 2 to the single, dual and three color strings, and any other value shows
         * "--".
         */
        private String getColorLevel(int colorLevel) {
            String color = "--";
            switch (colorLevel) {
                case 0:
                    color = mContext.getString(R.string.single_color);
                    break;
                case 1:
                    color = mContext.getString(R.string.dual_color);
                    break;
                case 2:
                    color = mContext.getString(R.string.three_color);
                    break;
            }
            return color;
        }

        /**
         * Values 1 through 8 map to Grad0 through Grad7, one below the input, so 3 shows
         * hardware_layout_Grad2. Zero and anything outside 1..8 show "--".
         */
        private String getGrayLevel(int grayLevel) {
            String result = "--";
            switch (grayLevel) {
                case 1:
                    result = mContext.getString(R.string.hardware_layout_Grad0);
                    break;
                case 2:
                    result = mContext.getString(R.string.hardware_layout_Grad1);
                    break;
                case 3:
                    result = mContext.getString(R.string.hardware_layout_Grad2);
                    break;
                case 4:
                    result = mContext.getString(R.string.hardware_layout_Grad3);
                    break;
                case 5:
                    result = mContext.getString(R.string.hardware_layout_Grad4);
                    break;
                case 6:
                    result = mContext.getString(R.string.hardware_layout_Grad5);
                    break;
                case 7:
                    result = mContext.getString(R.string.hardware_layout_Grad6);
                    break;
                case 8:
                    result = mContext.getString(R.string.hardware_layout_Grad7);
                    break;
            }
            return result;
        }
    }

    /**
     * Owned by the adapter: it is refilled in place by setProgramList and shrunk by remove.
     */
    private List<ProgramInfo> mProgramList;
    /**
     * Used to inflate rows, resolve the level strings and build ProgramListHelper.
     */
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;
}
