/*
 * Shows a list of ColorModel entries as color swatches in a RecyclerView. Each bound row paints a
 * rounded rectangle filled with the model's color string, shows a marker when the model is
 * selected, and passes taps to an optional OnColorItemClickListener. The adapter keeps the
 * caller's list by reference. It attaches a row's click handler only when that row is bound while
 * a listener is set, so set the listener before the list is shown.
 */
package cn.fenvinor.huiduapp.ledart.adapter.edit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.FenvinorApplication;
import cn.fenvinor.huiduapp.ledart.entity.model.ColorModel;

import com.fenvinor.applibs.common.DensityUtil;
import com.fenvinor.applibs.common.util.EmptyUtils;

import java.util.List;

public class FontColorAdapter extends RecyclerView.Adapter<FontColorAdapter.ColorViewHolder> {
    private final LayoutInflater mInflate;
    private List<ColorModel> mDatas;
    private OnColorItemClickListener mListener;

    public FontColorAdapter(Context context, List<ColorModel> datas) {
        mDatas = datas;
        mInflate = LayoutInflater.from(context);
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ColorViewHolder(mInflate.inflate(R.layout.item_single_color, parent, false));
    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, int position) {
        ColorModel model = mDatas.get(position);
        holder.refreshData(model);
    }

    @Override
    public int getItemCount() {
        // When EmptyUtils.isEmpty reports the list as empty, the adapter reports zero rows, so
        // size() is never called on that list.
        return EmptyUtils.isEmpty(mDatas) ? 0 : mDatas.size();
    }

    /**
     * Click lambdas read this field when a tap happens, so replacing the listener affects rows
     * that are already bound. Rows bound while the field was null get no handler until they are
     * bound again.
     */
    public void setListener(OnColorItemClickListener listener) {
        mListener = listener;
    }

    public interface OnColorItemClickListener {
        void onColorItemClick(ColorModel model);
    }

    class ColorViewHolder extends RecyclerView.ViewHolder {
        private View mColor;
        private ImageView mImgStatus;

        public ColorViewHolder(View itemView) {
            super(itemView);

            mColor = itemView.findViewById(R.id.v_color);
            mImgStatus = itemView.findViewById(R.id.img_selected_state);
        }

        public void refreshData(ColorModel model) {
            GradientDrawable drawable = new GradientDrawable();
            // The 3 dp corner radius is converted to pixels for the current screen density.
            drawable.setCornerRadius(DensityUtil.dip2px(FenvinorApplication.getApp(), 3));
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
            // getColor must return a form such as "#RRGGBB".
            drawable.setColor(Color.parseColor(model.getColor()));
            // Only the exact string "#000000" gets the 1-pixel #666666 outline. Other spellings of
            // black, such as "#ff000000", do not match and get no stroke.
            if (model.getColor().equals("#000000")) {
                drawable.setStroke(1, Color.parseColor("#666666"));
            }
            mColor.setBackground(drawable);
            mImgStatus.setVisibility(model.isSelectState() ? View.VISIBLE : View.GONE);

            if (mListener != null) {
                itemView.setOnClickListener(v -> mListener.onColorItemClick(model));
            }
        }
    }
}
