/*
 * Lists font typefaces in a RecyclerView and draws each row in one of three states. A row shows a
 * progress view while its font is downloading, a selection check when it is a local font, and a
 * half-transparent download icon otherwise. Callers update a model and call
 * notifyItemChanged(model), which finds the row by font name and rebinds only that row. Taps are
 * passed to an optional listener that is attached at bind time.
 */
package cn.fenvinor.huiduapp.ledart.adapter.edit;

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

public class FontTypeAdapter extends RecyclerView.Adapter<FontTypeAdapter.TypeViewHolder> {
    private final LayoutInflater mInflate;
    private List<FontTypefaceModel> mDatas;
    private OnTypefaceItemClickListener mListener;

    public FontTypeAdapter(Context context, List<FontTypefaceModel> datas) {
        this.mDatas = datas;
        mInflate = LayoutInflater.from(context);
    }

    @Override
    public TypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TypeViewHolder(mInflate.inflate(R.layout.item_font_type, parent, false));
    }

    @Override
    public void onBindViewHolder(TypeViewHolder holder, int position) {
        FontTypefaceModel model = mDatas.get(position);
        holder.refreshData(model);
    }

    @Override
    public int getItemCount() {
        return EmptyUtils.isEmpty(mDatas) ? 0 : mDatas.size();
    }

    /**
     * Scans linearly for the first row whose font name equals the model's name and refreshes only
     * that row. For example, if rows hold names A, B, B, passing B refreshes index 1 only. If no
     * name matches, nothing is refreshed.
     */
    public void notifyItemChanged(FontTypefaceModel model) {
        for (int i = 0; i < mDatas.size(); i++) {
            if (model.getFontName().equals(mDatas.get(i).getFontName())) {
                notifyItemChanged(i);
                break;
            }
        }
    }

    public void setListener(OnTypefaceItemClickListener listener) {
        mListener = listener;
    }

    public interface OnTypefaceItemClickListener {
        void onTypefaceItemClick(FontTypefaceModel model);
    }

    class TypeViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvName;
        private PercentProgressView mPercentProgressView;
        private ImageView mImgStatus;

        public TypeViewHolder(View itemView) {
            super(itemView);

            mTvName = itemView.findViewById(R.id.tv_name);
            mPercentProgressView = itemView.findViewById(R.id.percent_progress_view);
            mImgStatus = itemView.findViewById(R.id.img_select_status);
        }

        public void refreshData(FontTypefaceModel model) {
            // Text color and icon alpha are reset on every bind because holders are recycled.
            // Without this, a row that was selected or not downloaded would pass its blue text or
            // 0.5 alpha on to the next model bound to the holder.
            mTvName.setTextColor(Color.parseColor("#999999"));
            mTvName.setText(model.getFontName());
            mImgStatus.setAlpha(1f);

            if (model.isDownloading()) {
                mPercentProgressView.setVisibility(View.VISIBLE);
                mImgStatus.setVisibility(View.INVISIBLE);
                // The model's progress value goes to PercentProgressView unchanged, and the status
                // icon is hidden while the download runs.
                mPercentProgressView.updateProgress(model.getProgress());
            } else {
                mPercentProgressView.setVisibility(View.INVISIBLE);
                mImgStatus.setVisibility(View.VISIBLE);

                if (model.isLocalFont()) {
                    // For local fonts this replaces the VISIBLE set just above, so the check icon
                    // appears only when the font is selected.
                    mImgStatus.setVisibility(model.isSelectState() ? View.VISIBLE : View.GONE);
                    mImgStatus.setImageResource(R.drawable.sc_text_font_type_selected);

                    if (model.isSelectState()) {
                        mTvName.setTextColor(Color.parseColor("#0099ff"));
                    }
                } else {
                    // Fonts that are neither downloading nor local show the download icon at half
                    // opacity. Their name keeps the grey #999999 color.
                    mImgStatus.setAlpha(0.5f);
                    mImgStatus.setImageResource(R.drawable.font_download_iv_normal);
                }
            }

            // If no listener is set when the row is bound, the row gets no click handler. A
            // handler from an earlier bind of the recycled view stays in place.
            if (mListener != null) {
                itemView.setOnClickListener(v -> mListener.onTypefaceItemClick(model));
            }
        }
    }
}
