/*
 * Lists the fonts flagged for management in a RecyclerView, each row showing the font name plus
 * either a cloud icon or a download progress bar. The constructor and resetDatas copy only items
 * whose isManage is true into the adapter's own list, so the caller's list is not displayed
 * directly. Binding goes through the view holder's refreshData, and a tap hands that row's model
 * to the listener given to setListener. Callers redraw a single row by passing its model to
 * notifyItemChanged, which finds the row by font name.
 */
package cn.fenvinor.huiduapp.ledart.adapter;

import android.content.Context;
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

/**
 * @description 字库管理Adapter
 */
public class FontManagementAdapter extends RecyclerView.Adapter<FontManagementAdapter.FontManagementViewHolder> {
    /**
     * The listener is read when a row is tapped rather than when it is bound, so a listener set
     * after rows are bound still receives their taps.
     */
    private OnFontManagementItemClickListener mListener;

    public interface OnFontManagementItemClickListener {
        void onFontManagementItemClick(FontTypefaceModel model);
    }

    class FontManagementViewHolder extends RecyclerView.ViewHolder {
        private ImageView mIvFontType;
        private TextView mTvFontType;
        private ImageView mIvCloud;
        private LinearPercentProgressView mProgressView;

        public FontManagementViewHolder(View itemView) {
            super(itemView);
            mIvFontType = itemView.findViewById(R.id.iv_font_type);
            mTvFontType = itemView.findViewById(R.id.tv_font_type);
            mIvCloud = itemView.findViewById(R.id.iv_cloud);
            mProgressView = itemView.findViewById(R.id.linear_percent_progress_view);
        }

        /**
         * Every visibility is set on each bind because holders are recycled. The cloud icon marks
         * a font that is not local, but a download in progress hides it and shows the progress bar
         * instead. For example, a remote font that is mid-download shows only the bar.
         */
        public void refreshData(FontTypefaceModel model, int position) {
            mIvFontType.setVisibility(View.GONE);
            mTvFontType.setVisibility(View.VISIBLE);
            mTvFontType.setText(model.getFontName());
            if (model.isLocalFont()) {
                mIvCloud.setVisibility(View.GONE);
            } else {
                mIvCloud.setVisibility(View.VISIBLE);
            }
            if (model.isDownloading()) {
                mIvCloud.setVisibility(View.GONE);
                mProgressView.setVisibility(View.VISIBLE);
                mProgressView.setProgress(model.getProgress());
            } else {
                mProgressView.setVisibility(View.GONE);
            }
            itemView.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onFontManagementItemClick(model);
                }
            });
        }
    }

    private LayoutInflater mLayoutInflater;
    private List<FontTypefaceModel> mDatas;

    public FontManagementAdapter(Context context, List<FontTypefaceModel> datas) {
        mLayoutInflater = LayoutInflater.from(context);
        mDatas = new ArrayList<>();
        //先过滤一次数据
        for (int i = 0; i < datas.size(); i++) {
            FontTypefaceModel item = datas.get(i);
            if (item.isManage()) {
                mDatas.add(item);
            }
        }
    }

    /**
     * A null or empty list is ignored and the current rows stay. Otherwise the rows are rebuilt
     * with the same isManage filter as the constructor, and the whole list is redrawn.
     */
    public void resetDatas(List<FontTypefaceModel> datas) {
        if (!EmptyUtils.isEmpty(datas)) {
            mDatas.clear();
            for (int i = 0; i < datas.size(); i++) {
                FontTypefaceModel item = datas.get(i);
                if (item.isManage()) {
                    mDatas.add(item);
                }
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public FontManagementViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_font_management_adapter, parent, false);
        return new FontManagementViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FontManagementViewHolder holder, int position) {
        FontTypefaceModel model = mDatas.get(position);
        holder.refreshData(model, position);
    }

    @Override
    public int getItemCount() {
        return EmptyUtils.isEmpty(mDatas) ? 0 : mDatas.size();
    }

    /**
     * Rows are matched by font name rather than by object, and only the first row with that name
     * is refreshed. If no row matches, nothing is redrawn.
     */
    public void notifyItemChanged(FontTypefaceModel model) {
        for (int i = 0; i < mDatas.size(); i++) {
            if (model.getFontName().equals(mDatas.get(i).getFontName())) {
                notifyItemChanged(i);
                break;
            }
        }
    }

    public void setListener(OnFontManagementItemClickListener listener) {
        mListener = listener;
    }
}
