/*
 * Shows clock font sizes as rounded chips: the chip whose FontSizeModel is flagged as selected
 * gets white text on a filled background, and the others get dark text on an outlined one. Clicks
 * pass the model to OnFontSizeItemClickListener; the adapter does not change selection, so the
 * caller updates the flags and rebinds.
 */
package cn.fenvinor.huiduapp.ledart.adapter.edit;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.entity.model.FontSizeModel;

import com.fenvinor.applibs.common.util.EmptyUtils;

import java.util.List;

public class ClockFontSizeAdapter extends RecyclerView.Adapter<ClockFontSizeAdapter.SizeViewHolder> {

    private static final String TAG = ClockFontSizeAdapter.class.getSimpleName();

    /**
     * Holds the caller's list by reference, so changes to it show after a notify call.
     */
    private List<FontSizeModel> mDatas;

    private OnFontSizeItemClickListener mListener;

    private final LayoutInflater mInflate;


    public ClockFontSizeAdapter(Context context, List<FontSizeModel> fontSizeModels) {
        this.mDatas = fontSizeModels;
        mInflate = LayoutInflater.from(context);
    }

    @Override
    public SizeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = mInflate.inflate(R.layout.item_clock_font_size, parent, false);

        return new SizeViewHolder(view);
    }


    @Override
    public void onBindViewHolder(SizeViewHolder holder, int position) {
        // The position must be within the list, which getItemCount guarantees while the list is
        // unchanged.
        FontSizeModel model = mDatas.get(position);
        holder.refreshData(model);
    }


    @Override
    public int getItemCount() {
        return EmptyUtils.isEmpty(mDatas) ? 0 : mDatas.size();
    }


    class SizeViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvSize;
        private View mTop;
        private View mRight;

        public SizeViewHolder(View itemView) {
            super(itemView);
            mTvSize = (TextView) itemView.findViewById(R.id.tv_font_size);
        }


        public void refreshData(final FontSizeModel model) {
            // String.valueOf prints the size exactly as the model returns it.
            mTvSize.setText(String.valueOf(model.getSize()));
            // Text color and background are both set in each branch, so a recycled chip never
            // keeps an earlier selected look.
            mTvSize.setTextColor(model.isSelectState() ? Color.parseColor("#ffffff") : Color.parseColor("#333333"));
            itemView.setBackgroundResource(model.isSelectState() ? R.drawable.bg_round_rectangle_3399ff : R.drawable.bg_round_rectangle_stroke_e4e4e4);

            // Attached only when a listener exists at bind time; the lambda passes the model bound
            // here.
            if (mListener != null) {
                itemView.setOnClickListener(v -> mListener.onFontSizeItemClick(model));
            }
        }
    }

    /**
     * Rows bound before this call get a click listener only when they are bound again.
     */
    public void setListener(OnFontSizeItemClickListener listener) {
        this.mListener = listener;
    }


    public interface OnFontSizeItemClickListener {
        void onFontSizeItemClick(FontSizeModel model);
    }
}
