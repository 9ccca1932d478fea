/*
 * Feeds a RecyclerView with animation-style previews drawn from a list of maps. Each map holds a
 * numeric "tag" string and a numeric "value" string, and Glide loads the value as an image
 * resource id. setData supplies the list and the tag to mark as selected, and bindStyle shows the
 * mark on rows whose tag matches. A row click parses that row's tag and passes it to the listener.
 * setData must come before the list is shown, and setListener before any row is clicked.
 */
package cn.fenvinor.huiduapp.fullcolor.program.setting.detail.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.fenvinor.huiduapp.R;
import com.fenvinor.applibs.common.DensityUtil;

import com.bumptech.glide.Glide;

import java.util.List;
import java.util.Map;

public class AnimationStyleAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<Map<String,Object>> items;
    private int selectedIndex;
    private OnStyleSelectedListener listener;
    /**
     * Tag value, not a list position, of the highlighted style; bindStyle and findSelectedPosition
     * compare each row's parsed tag against it.
     */
    private int selectedTag;
    /**
     * Preview width in pixels, set in onCreateViewHolder and reused by bindStyle; it stays 0 until
     * the first holder is created.
     */
    private int itemWidth;

    public AnimationStyleAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<Map<String,Object>> list,int selectedTag){
        items = list;
        this.selectedTag = selectedTag;
    }

    /**
     * Scans every row and keeps the last index whose tag equals selectedTag, returning 0 when none
     * matches. For example, tags "3","5","7" with selectedTag 5 give 1.
     */
    public int findSelectedPosition(){
        int ret=0;
        for(int i=0;i<items.size();i++){
            Map<String, Object> map = items.get(i);
            int tag = Integer.parseInt((String) map.get("tag"));
            if(tag==selectedTag){
                ret=i;
            }
        }
        return ret;
    }

    @NonNull
    @Override
    public StyleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int padding = DensityUtil.dip2px(context, 10.0F);
        // three previews share half the screen width, minus the spacing
        itemWidth = (width / 2 - padding * 3) / 3;
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_animation_text_style, parent, false);
        final StyleViewHolder viewHolder = new StyleViewHolder(view);
        // The holder is captured instead of a position so the position is read at click time,
        // after any moves.
        viewHolder.rootView.setOnClickListener(v -> handleClick(viewHolder, v));
        return viewHolder;
    }

    private void handleClick(StyleViewHolder holder, View v) {
        int position = holder.getAdapterPosition();
        // A removed or not-yet-laid-out row reports NO_POSITION, and using it as an index into
        // items would throw.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        Map<String, Object> map = items.get(position);
        String tag = (String) map.get("tag");
        // The listener receives the row's parsed tag, not its position; selectedTag is not changed
        // here, so the mark moves only after setData runs again.
        listener.onStyleSelected(Integer.parseInt(tag));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
        StyleViewHolder viewholder = (StyleViewHolder) holder;
        bindStyle(viewholder, i);
    }

    public void bindStyle(@NonNull StyleViewHolder holder, int i) {
        Map<String, Object> map = items.get(i);
        String value = (String) map.get("value");
        String tag = (String) map.get("tag");
        // The mark is set both ways on each bind so a recycled holder never keeps another row's
        // mark.
        holder.selectedMark.setVisibility(Integer.parseInt(tag)==selectedTag?View.VISIBLE:View.INVISIBLE);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.styleImage.getLayoutParams();
        params.width = itemWidth;
        // Keeps a 3:2 aspect, e.g. 150 px wide gives 100 px tall.
        params.height = itemWidth * 2 / 3;
        holder.styleImage.setLayoutParams(params);
        Glide.with(context).load(Integer.parseInt(value)).into(holder.styleImage);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setListener(OnStyleSelectedListener listener) {
        this.listener = listener;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    class StyleViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView styleImage;
        ImageView selectedMark;

        public StyleViewHolder(View view) {
            super(view);
            rootView = view;
            styleImage = (ImageView) view.findViewById(R.id.animation_style_gif);
            selectedMark = (ImageView) view.findViewById(R.id.img_select_state);
        }
    }

    public interface OnStyleSelectedListener{
        void onStyleSelected(int pos);
    }
}
