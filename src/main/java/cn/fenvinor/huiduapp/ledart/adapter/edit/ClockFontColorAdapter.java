/*
 * Shows color swatches, each a rounded rectangle filled with the model's color string, and
 * outlines the item whose ColorModel is flagged as selected. Clicks pass the model to
 * OnColorItemClickListener; the adapter never changes the selection flag itself, so the caller
 * updates the models and rebinds.
 */
package cn.fenvinor.huiduapp.ledart.adapter.edit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.FenvinorApplication;
import cn.fenvinor.huiduapp.ledart.entity.model.ColorModel;

import com.fenvinor.applibs.common.DensityUtil;
import com.fenvinor.applibs.common.util.EmptyUtils;

import java.util.List;

public class ClockFontColorAdapter extends RecyclerView.Adapter<ClockFontColorAdapter.ColorViewHolder> {

    /**
     * Created once from the constructor's context and used for every row.
     */
    private final LayoutInflater mInflate;
    private List<ColorModel> mDatas;
    private OnColorItemClickListener mListener;

    public ClockFontColorAdapter(Context context, List<ColorModel> datas) {
        this.mDatas = datas;
        mInflate = LayoutInflater.from(context);
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new ColorViewHolder(mInflate.inflate(R.layout.item_single_clock_color, parent, false));
    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, int position) {
        ColorModel model = mDatas.get(position);
        holder.refreshData(model);
    }


    @Override
    public int getItemCount() {
        return EmptyUtils.isEmpty(mDatas) ? 0 : mDatas.size();
    }

    class ColorViewHolder extends RecyclerView.ViewHolder {

        private View mColor;

        public ColorViewHolder(View itemView) {
            super(itemView);
            mColor = itemView.findViewById(R.id.v_color);
        }

        public void refreshData(final ColorModel model) {

            // A new drawable is built on each bind with a 5dp corner and a 1dp light grey stroke;
            // Color.parseColor throws IllegalArgumentException for a color string it cannot parse.
            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(DensityUtil.dip2px(FenvinorApplication.getApp(), 5));
            drawable.setColor(Color.parseColor(model.getColor()));
            drawable.setStroke(DensityUtil.dip2px(FenvinorApplication.getApp(), 1), Color.parseColor("#e4e4e4"));
            mColor.setBackground(drawable);

            // Both branches set a background so a recycled holder does not keep the selected
            // outline.
            if (model.isSelectState()) {
                itemView.setBackgroundResource(R.drawable.bg_round_rectangle_stroke_3399ff);
            } else {
                itemView.setBackgroundColor(Color.parseColor("#ffffff"));
            }

            // Attached only when a listener exists at bind time; the lambda passes the model bound
            // here.
            if (mListener != null) {
                itemView.setOnClickListener(v -> mListener.onColorItemClick(model));
            }
        }
    }

    /**
     * Rows already bound without a listener get one only when they are bound again.
     */
    public void setListener(OnColorItemClickListener listener) {
        this.mListener = listener;
    }


    public interface OnColorItemClickListener {

        void onColorItemClick(ColorModel model);
    }
}
