/*
 * Lists fonts with a download progress bar, a selected or download icon, and a name color, all
 * driven by flags on each FontTypefaceModel. A click hands the model to the listener. updateFont
 * finds the row whose font name matches and refreshes only that row, so a progress change does not
 * rebind the whole list.
 */
package cn.fenvinor.huiduapp.ledart.ui.singlecolor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.view.PercentProgressView;

import com.fenvinor.applibs.common.util.EmptyUtils;
import com.fenvinor.applibs.entity.model.FontTypefaceModel;

import java.util.List;

public class FontTypeAdapter extends RecyclerView.Adapter<FontTypeAdapter.FontTypeViewHolder> {

    private List<FontTypefaceModel> fonts;
    private OnFontSelectedListener listener;
    private final LayoutInflater inflater;

    public FontTypeAdapter(Context context, List<FontTypefaceModel> fonts) {
        this.fonts = fonts;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public FontTypeAdapter.FontTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FontTypeViewHolder(inflater.inflate(R.layout.item_font_type, parent, false));
    }

    @Override
    public void onBindViewHolder(FontTypeViewHolder holder, int position) {
        holder.bind(fonts.get(position));
    }

    @Override
    public int getItemCount() {
        return EmptyUtils.isEmpty(fonts) ? 0 : fonts.size();
    }

    public void updateFont(FontTypefaceModel fontModel) {
        // Linear search by font name where the first match wins; fontModel and its name must be
        // non-null because equals is called on that name. When nothing matches, nothing is
        // refreshed.
        int index = -1;
        for (int i = 0; i < fonts.size(); i++) {
            if (fontModel.getFontName().equals(fonts.get(i).getFontName())) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            notifyItemChanged(index);
        }
    }

    public void setOnFontSelectedListener(OnFontSelectedListener listener) {
        this.listener = listener;
    }

    class FontTypeViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private PercentProgressView progressView;
        private ImageView selectStatusView;

        public FontTypeViewHolder(View root) {
            super(root);
            nameView = (TextView) root.findViewById(R.id.tv_name);
            progressView = (PercentProgressView) root.findViewById(R.id.percent_progress_view);
            selectStatusView = (ImageView) root.findViewById(R.id.img_select_status);
        }

        public void bind(final FontTypefaceModel font) {
            // Text color and icon alpha are reset on every bind because holders are recycled;
            // otherwise a row reused from a selected or remote font would keep its blue text or
            // half alpha.
            nameView.setTextColor(Color.parseColor("#999999"));
            nameView.setText(font.getFontName());
            selectStatusView.setAlpha(1f);

            // There are three states. A downloading font shows progress and hides the icon. A
            // local font shows the check icon only when selected and then turns the name blue. A
            // font that is not local shows a half-transparent download icon.
            if (font.isDownloading()) {
                //如果正在下载
                progressView.setVisibility(View.VISIBLE);
                selectStatusView.setVisibility(View.INVISIBLE);
                //设置下载进度
                progressView.setProgress(font.getProgress());
            } else {
                progressView.setVisibility(View.INVISIBLE);
                // The local-font branch below can override this: an unselected local font hides
                // the icon with GONE.
                selectStatusView.setVisibility(View.VISIBLE);
                if (font.isLocalFont()) {
                    //如果本地有字体
                    selectStatusView.setVisibility(font.isSelectState() ? View.VISIBLE : View.GONE);
                    //设置选中时图片
                    selectStatusView.setImageResource(R.drawable.sc_text_font_type_selected);
                    if (font.isSelectState()) {
                        //设置文字颜色为蓝色
                        nameView.setTextColor(Color.parseColor("#0099ff"));
                    }
                } else {
                    //如果没有，则给图片上透明度
                    selectStatusView.setAlpha(0.5f);
                    selectStatusView.setImageResource(R.drawable.font_download_iv_normal);
                }
            }

            // The handler is attached only if a listener was set before this bind.
            if (listener != null) {
                //点击条目
                itemView.setOnClickListener((v) -> onItemClicked(font, v));
            }
        }

        //将选中的 字体模型存入 接口中
        private void onItemClicked(final FontTypefaceModel font, View v) {
            listener.onFontSelected(font);
        }
    }

    public interface OnFontSelectedListener {
        void onFontSelected(FontTypefaceModel font);
    }
}
