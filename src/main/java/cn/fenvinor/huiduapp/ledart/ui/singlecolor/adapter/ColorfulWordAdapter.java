/*
 * Lists animated word styles as images sized to fit three across, where each item is a map holding
 * string entries "tag", "value" and "imagePath". setItems supplies the list and the starting
 * selection. onCreateViewHolder works out one shared image size from the screen width, and bind
 * loads each item's "value" as a resource id through Glide. Clicking a different item moves
 * selectedPosition, refreshes the list and passes the parsed tag, parsed value and image path to
 * the listener; clicking the current item does nothing.
 */
package cn.fenvinor.huiduapp.ledart.ui.singlecolor.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.FenvinorApplication;
import com.fenvinor.applibs.common.DensityUtil;
import com.bumptech.glide.Glide;

import java.util.List;
import java.util.Map;

public class ColorfulWordAdapter extends RecyclerView.Adapter {

    /**
     * "tag" and "value" must be strings of decimal digits; Integer.parseInt throws
     * NumberFormatException otherwise, including when the key is missing.
     */
    private List<Map<String,Object>> items;
    /**
     * Compared with the clicked adapter position in onItemClicked, but with each item's parsed
     * "tag" in bind, so the highlight lands on the clicked item only when every tag equals its
     * position.
     */
    private int selectedPosition;
    private OnWordSelectedListener listener;
    private Context context;
    private int itemSize;

    public interface OnWordSelectedListener {
        void onWordSelected(int animationId, int index, String imagePath);
    }

    /**
     * Keeps the caller's list by reference and triggers no refresh; items must be set before the
     * RecyclerView asks for a count.
     */
    public void setItems(List<Map<String,Object>> items, int selectedPosition) {
        this.items = items;
        this.selectedPosition = selectedPosition;
    }

    @Override
    public WordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // context is assigned only here, so bind's Glide call depends on onCreateViewHolder having
        // run, which RecyclerView does before any bind.
        context =  FenvinorApplication.getAppContext();
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Example: a 1080px screen at density 3 turns 80dp into 240px, so each image is (1080 -
        // 240) / 3 = 280px wide, and bind makes it 280 * 2 / 3 = 186px tall with integer division.
        itemSize = (screenWidth - DensityUtil.dip2px(context, 80.0F)) / 3;
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_colorful_word, parent, false);
        WordViewHolder holder = new WordViewHolder(view);
        holder.root.setOnClickListener(v -> onItemClicked(holder, v));
        return holder;
    }

    private void onItemClicked(WordViewHolder holder, View v) {
        int position = holder.getAdapterPosition();
        // A holder that has been removed or is waiting for layout reports NO_POSITION (-1);
        // returning here keeps -1 from being used as an index into items.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        if (position != selectedPosition) {
            selectedPosition = position;
            notifyDataSetChanged();
            Map<String,Object> model = items.get(position);
            if (model != null) {
                String id = (String) model.get("tag");
                String value = (String) model.get("value");
                String imagePath = (String) model.get("imagePath");
                // The tag becomes the animation id, and the value becomes the index argument.
                listener.onWordSelected(Integer.parseInt(id),Integer.parseInt(value),imagePath);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bind((WordViewHolder) holder, position);
    }

    public void bind(@NonNull WordViewHolder holder, final int pos) {
        Map<String,Object> model = items.get(pos);
        String value = (String) model.get("value");
        String tag = (String) model.get("tag");
        holder.selectStateView.setVisibility(Integer.parseInt(tag) == selectedPosition ? View.VISIBLE : View.INVISIBLE);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.gifView.getLayoutParams();
        layoutParams.width = itemSize;
        layoutParams.height = itemSize * 2 / 3;
        holder.gifView.setLayoutParams(layoutParams);
        // The parsed "value" goes to Glide as an Integer, which Glide loads as a resource id, so
        // it must name an app resource.
        Glide.with(context).load(Integer.parseInt(value)).into(holder.gifView);
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnWordSelectedListener(OnWordSelectedListener listener) {
        this.listener = listener;
    }

    class WordViewHolder extends RecyclerView.ViewHolder {
        View root;
        ImageView gifView;
        ImageView selectStateView;

        public WordViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            gifView = (ImageView) itemView.findViewById(R.id.animation_style_gif);
            selectStateView = (ImageView) itemView.findViewById(R.id.img_select_state);
        }
    }
}
