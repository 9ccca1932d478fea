/*
 * Lists font size choices as text tiles. The selected size shows as white text on a filled rounded
 * background, and the others show as dark text on an outlined one. Taps are reported through
 * FontSizeListener. One layout and holder serve every row, created and bound through
 * createFontSizeViewHolder and bindSize.
 */
package cn.fenvinor.huiduapp.ledart.ui.singlecolor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvinor.applibs.common.util.EmptyUtils;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.entity.model.FontSizeModel;

import java.util.List;

public class FontSizeAdapter extends RecyclerView.Adapter {
    private final LayoutInflater inflater;
    private List<FontSizeModel> sizes;
    private FontSizeListener listener;

    public void setListener(FontSizeListener listener) {
        this.listener = listener;
    }

    public interface FontSizeListener {
        void onFontSizeClick(FontSizeModel model);
    }

    class FontSizeViewHolder extends RecyclerView.ViewHolder {
        private TextView sizeText;

        public FontSizeViewHolder(View itemView) {
            super(itemView);
            sizeText = (TextView) itemView.findViewById(R.id.tv_font_size);
        }

        public void bind(FontSizeModel model) {
            // Converting to text first keeps a numeric size from being taken by setText as a
            // string resource id.
            sizeText.setText(String.valueOf(model.getSize()));
            // Text color and background both follow the selection state. Both are set on every
            // bind, so recycled tiles do not keep an old state.
            sizeText.setTextColor(model.isSelectState() ?
                    Color.parseColor("#ffffff") : Color.parseColor("#333333"));
            itemView.setBackgroundResource(model.isSelectState() ?
                    R.drawable.bg_round_rectangle_3399ff : R.drawable.bg_round_rectangle_stroke_e4e4e4);

            // The handler is attached only when a listener exists at bind time. The field is read
            // again when the tile is tapped.
            if (listener != null) {
                itemView.setOnClickListener(v -> {
                    onItemClick(model, v);
                });
            }
        }

        private void onItemClick(FontSizeModel model, View v) {
            listener.onFontSizeClick(model);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSize((FontSizeViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFontSizeViewHolder(parent, viewType);
    }

    public FontSizeAdapter(Context context, List<FontSizeModel> sizes) {
        this.sizes = sizes;
        inflater = LayoutInflater.from(context);
    }

    public FontSizeViewHolder createFontSizeViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_clock_font_size,
                parent, false);
        return new FontSizeViewHolder(view);
    }

    public void bindSize(FontSizeViewHolder holder, int position) {
        // RecyclerView only asks for positions below getItemCount, which keeps this lookup inside
        // the list.
        holder.bind(sizes.get(position));
    }

    @Override
    public int getItemCount() {
        return EmptyUtils.isEmpty(sizes) ? 0 : sizes.size();
    }
}
