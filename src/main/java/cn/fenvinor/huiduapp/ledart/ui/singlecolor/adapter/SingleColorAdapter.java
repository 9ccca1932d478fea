/*
 * Shows solid color swatches from ColorModel items, with a check mark on the selected ones. Each
 * bind builds a new rounded GradientDrawable from the model's color string. Selection state is
 * read from the models, and a click only passes the model to the listener.
 */
package cn.fenvinor.huiduapp.ledart.ui.singlecolor.adapter;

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

public class SingleColorAdapter extends RecyclerView.Adapter<SingleColorAdapter.SingleColorViewHolder> {

    private List<ColorModel> colors;
    private OnColorSelectedListener listener;
    private final LayoutInflater inflater;

    public SingleColorAdapter(Context context, List<ColorModel> colors) {
        this.colors = colors;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public SingleColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SingleColorViewHolder(inflater.inflate(R.layout.item_single_color, parent, false));
    }

    @Override
    public void onBindViewHolder(SingleColorViewHolder holder, int position) {
        holder.bind(colors.get(position));
    }

    @Override
    public int getItemCount() {
        // Returns 0 whenever EmptyUtils.isEmpty reports the list as empty.
        return EmptyUtils.isEmpty(colors) ? 0 : colors.size();
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    class SingleColorViewHolder extends RecyclerView.ViewHolder {

        private View colorView;
        private ImageView selectedStateView;

        public SingleColorViewHolder(View root) {
            super(root);

            colorView = root.findViewById(R.id.v_color);
            selectedStateView = (ImageView) root.findViewById(R.id.img_selected_state);
        }

        public void bind(final ColorModel color) {
            final GradientDrawable shape = new GradientDrawable();
            shape.setCornerRadius(DensityUtil.dip2px(FenvinorApplication.getAppContext(), 3.0F));
            // getColor must return a string Color.parseColor accepts, such as "#RRGGBB" or
            // "#AARRGGBB"; parseColor throws IllegalArgumentException otherwise.
            shape.setColor(Color.parseColor(color.getColor()));
            // Only the exact string "#000000" gets the 1px "#666666" outline; white swatches get
            // no outline here.
            if (color.getColor().equals("#000000")) {
                shape.setStroke(1, Color.parseColor("#666666"));
            }
            colorView.setBackground(shape);

            selectedStateView.setVisibility(color.isSelectState() ? View.VISIBLE : View.GONE);
            // The click handler is attached only if a listener was set before this bind.
            if (listener != null) {
                itemView.setOnClickListener((v) -> onItemClicked(color, v));
            }
        }

        private void onItemClicked(final ColorModel color, View v) {
            listener.onColorSelected(color);
        }
    }

    public interface OnColorSelectedListener {
        void onColorSelected(ColorModel color);
    }
}
