/*
 * Shows color swatches in a RecyclerView. Each swatch is a rounded, gray-outlined box filled with
 * the model's color. The selected swatch gets a highlighted frame, and taps are reported through
 * ColorListener. Every row uses one layout and holder, created and bound through
 * createColorViewHolder and bindColor.
 */
package cn.fenvinor.huiduapp.ledart.ui.singlecolor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvinor.applibs.common.DensityUtil;
import com.fenvinor.applibs.common.util.EmptyUtils;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.FenvinorApplication;
import cn.fenvinor.huiduapp.ledart.entity.model.ColorModel;

import java.util.List;

public class ColorAdapter extends RecyclerView.Adapter {
    private final LayoutInflater inflater;
    private List<ColorModel> colors;
    private ColorListener listener;

    public void setListener(ColorListener listener) {
        this.listener = listener;
    }

    public interface ColorListener {
        void onColorClick(ColorModel model);
    }

    class ColorViewHolder extends RecyclerView.ViewHolder {
        private View colorView;

        public ColorViewHolder(View itemView) {
            super(itemView);
            colorView = itemView.findViewById(R.id.v_color);
        }

        public void bind(ColorModel model) {
            // A new drawable is built on each bind so each swatch keeps its own fill: 5 dp
            // corners, the model's color as fill and a 1 dp light gray stroke.
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(DensityUtil.dip2px(FenvinorApplication.getAppContext(), 5f));
            // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
            // IllegalArgumentException for a string it cannot parse.
            background.setColor(Color.parseColor(model.getColor()));
            background.setStroke(DensityUtil.dip2px(FenvinorApplication.getAppContext(), 1f),
                    Color.parseColor("#e4e4e4"));
            colorView.setBackground(background);

            // Both branches set the item background, so a recycled row does not keep a previous
            // selection frame.
            if (model.isSelectState()) {
                itemView.setBackgroundResource(R.drawable.bg_round_rectangle_stroke_3399ff);
            }else {
                itemView.setBackgroundColor(Color.parseColor("#ffffff"));
            }

            // The handler is attached only when a listener exists at bind time. The lambda reads
            // the listener field again when the swatch is tapped.
            if (listener != null) {
                itemView.setOnClickListener(v -> {
                    onItemClick(model, v);
                });
            }
        }

        private void onItemClick(ColorModel model, View v) {
           listener.onColorClick(model);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindColor((ColorViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createColorViewHolder(parent, viewType);
    }

    public ColorAdapter(Context context, List<ColorModel> colors) {
        this.colors = colors;
        inflater = LayoutInflater.from(context);
    }

    public ColorViewHolder createColorViewHolder(ViewGroup parent, int viewType) {
        return new ColorViewHolder(inflater.inflate(R.layout.item_single_clock_color,
                parent, false));
    }

    public void bindColor(ColorViewHolder holder, int position) {
        // RecyclerView only asks for positions below getItemCount, which keeps this lookup inside
        // the list.
        holder.bind(colors.get(position));
    }

    @Override
    public int getItemCount() {
        return EmptyUtils.isEmpty(colors) ? 0 : colors.size();
    }
}
