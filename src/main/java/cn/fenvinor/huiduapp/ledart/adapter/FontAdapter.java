/*
 * Lists fonts for a management screen, keeping only models whose isManage() is true; the
 * constructor and setFontList apply the same filter into the adapter's own list. Each row shows
 * the font name, plus a cloud icon for fonts that are not local. While a font is downloading, a
 * percentage bar replaces the icon. Clicks go to an optional listener with the bound model, and
 * notifyFontChanged lets the caller refresh a single row by font name after its state changes.
 */
package cn.fenvinor.huiduapp.ledart.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.view.LinearPercentProgressView;

import com.fenvinor.applibs.common.util.EmptyUtils;
import com.fenvinor.applibs.entity.model.FontTypefaceModel;

import java.util.ArrayList;
import java.util.List;

public class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> {

    private List<FontTypefaceModel> fontList;
    private LayoutInflater inflater;
    private OnFontClickListener listener;

    /**
     * The passed list must not be null, since its size is read directly. Matching models are
     * copied by reference into a new list, so the caller's list itself is not kept.
     */
    public FontAdapter(Context context, List<FontTypefaceModel> fontList) {
        inflater = LayoutInflater.from(context);
        this.fontList = new ArrayList<>();
        for (int i = 0; i < fontList.size(); i++) {
            FontTypefaceModel tf = fontList.get(i);
            if (!tf.isManage()) {
                continue;
            }

            this.fontList.add(tf);
        }
    }

    /**
     * 设置字体列表
     *
     * @param fontList 字体列表
     */
    public void setFontList(List<FontTypefaceModel> fontList) {
        // When EmptyUtils reports the argument empty, the call returns without changes and the
        // current fonts stay on screen, so this method does not clear the list.
        if (EmptyUtils.isEmpty(fontList))
            return;

        this.fontList.clear();
        for (int i = 0; i < fontList.size(); i++) {
            FontTypefaceModel tf = fontList.get(i);
            if (!tf.isManage()) {
                continue;
            }

            this.fontList.add(tf);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public FontViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.item_font_management_adapter, parent, false);
        return new FontViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FontViewHolder holder, int position) {

        FontTypefaceModel model = fontList.get(position);
        holder.bind(model, position);
    }

    @Override
    public int getItemCount() {

        return EmptyUtils.isEmpty(fontList) ? 0 : fontList.size();
    }

    /**
     * 更新字体状态
     *
     * @param localFont 字体
     */
    public void notifyFontChanged(FontTypefaceModel localFont) {

        // Matches on font name and refreshes only the first row with that name; if nothing
        // matches, no row is refreshed. localFont and its font name must be non-null, since
        // getFontName().equals is called on them.
        for (int i = 0; i < fontList.size(); i++) {
            FontTypefaceModel f = fontList.get(i);
            if (localFont.getFontName().equals(f.getFontName())) {
                notifyItemChanged(i);
                break;
            }
        }
    }

    class FontViewHolder extends RecyclerView.ViewHolder {

        private ImageView typeIcon;
        private TextView fontNameView;
        private ImageView cloudIcon;
        private LinearPercentProgressView downloadProgressView;

        public FontViewHolder(View itemView) {
            super(itemView);

            typeIcon = itemView.findViewById(R.id.iv_font_type);
            fontNameView = itemView.findViewById(R.id.tv_font_type);
            cloudIcon = itemView.findViewById(R.id.iv_cloud);
            downloadProgressView = itemView.findViewById(R.id.linear_percent_progress_view);
        }

        /**
         * Icon visibility is set in both branches because holders are recycled. A downloading font
         * hides the cloud icon even when it is not local, so the progress bar takes its place. The
         * click listener is reassigned on every bind so it carries the model of the current row
         * rather than one from an earlier use of the holder.
         */
        public void bind(final FontTypefaceModel model, final int position) {

            typeIcon.setVisibility(View.GONE);
            fontNameView.setVisibility(View.VISIBLE);
            fontNameView.setText(model.getFontName());

            if (model.isLocalFont()) {
                cloudIcon.setVisibility(View.GONE);
            } else {
                cloudIcon.setVisibility(View.VISIBLE);
            }

            if (model.isDownloading()) {
                cloudIcon.setVisibility(View.GONE);
                downloadProgressView.setVisibility(View.VISIBLE);
                downloadProgressView.setProgress(model.getProgress());
            } else {
                downloadProgressView.setVisibility(View.GONE);
            }

            itemView.setOnClickListener(v -> onClick(model, v));
        }

        private void onClick(FontTypefaceModel tf, View view) {
            if (listener != null) {
                listener.onFontClick(tf);
            }
        }
    }

    public void setOnFontClickListener(OnFontClickListener listener) {
        this.listener = listener;
    }

    public interface OnFontClickListener {
        /**
         * @param model 字体信息
         */
        void onFontClick(FontTypefaceModel model);
    }
}
