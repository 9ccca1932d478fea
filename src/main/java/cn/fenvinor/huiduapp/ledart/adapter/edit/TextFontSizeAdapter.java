/*
 * Lists font size choices in a RecyclerView, with one row kind for an automatic size option and
 * another for each fixed size, and marks the selected entry in both. getItemViewType returns the
 * ordinal of each item's ItemType, and onCreateViewHolder picks the layout and holder for
 * FONT_AUTO or FONT_SIZE. onBindViewHolder then casts the item to FontAutoModel or FontSizeModel
 * to match the holder it receives. Clicks reach the two methods of OnFontSizeItemClickListener,
 * and the list passed to the constructor is held by reference with no method here to replace it.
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
import cn.fenvinor.huiduapp.ledart.entity.model.FontAutoModel;
import cn.fenvinor.huiduapp.ledart.entity.model.FontSizeModel;
import cn.fenvinor.huiduapp.ledart.entity.model.base.ItemType;
import cn.fenvinor.huiduapp.ledart.entity.model.base.RecyclerViewDataModel;

import com.fenvinor.applibs.common.util.EmptyUtils;

import java.util.List;

public class TextFontSizeAdapter extends RecyclerView.Adapter {
    private List<RecyclerViewDataModel> mDatas;
    private final LayoutInflater mInflate;
    private OnFontSizeItemClickListener mListener;

    public TextFontSizeAdapter(Context context, List<RecyclerViewDataModel> datas) {
        this.mDatas = datas;
        mInflate = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than FONT_AUTO or FONT_SIZE.
        RecyclerView.ViewHolder holder = null;
        if (viewType == ItemType.FONT_AUTO.ordinal()) {
            View view = mInflate.inflate(R.layout.item_font_auto, parent, false);
            holder = new AutoViewHolder(view);
        } else if (viewType == ItemType.FONT_SIZE.ordinal()) {
            View view = mInflate.inflate(R.layout.item_font_size, parent, false);
            holder = new SizeViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's class decides the cast, so each item must be the model class that matches
        // its own ItemType.
        if (holder instanceof AutoViewHolder) {
            AutoViewHolder autoViewHolder = (AutoViewHolder) holder;
            FontAutoModel model = (FontAutoModel) mDatas.get(position);
            autoViewHolder.refreshData(model);
        } else if (holder instanceof SizeViewHolder) {
            SizeViewHolder sizeViewHolder = (SizeViewHolder) holder;
            FontSizeModel model = (FontSizeModel) mDatas.get(position);
            sizeViewHolder.refreshData(model);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        return EmptyUtils.isEmpty(mDatas) ? 0 : mDatas.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mDatas.get(position).getItemType().ordinal();
    }

    public void setListener(OnFontSizeItemClickListener listener) {
        this.mListener = listener;
    }

    /**
     * There is one callback per row kind, and each receives the model of the clicked row.
     */
    public interface OnFontSizeItemClickListener {
        void onFontAutoItemClick(FontAutoModel model);

        void onFontSizeItemClick(FontSizeModel model);
    }

    class AutoViewHolder extends RecyclerView.ViewHolder {
        private ImageView mImgFontAuto;
        private ImageView mImgStatus;

        public AutoViewHolder(View itemView) {
            super(itemView);
            mImgFontAuto = (ImageView) itemView.findViewById(R.id.img_font_auto);
            mImgStatus = (ImageView) itemView.findViewById(R.id.img_select_status);
        }

        public void refreshData(FontAutoModel model) {
            mImgFontAuto.setImageResource(model.isSelectState() ? R.drawable.font_auto_selected
                    : R.drawable.font_auto_unselected);
            // GONE hides the check mark for unselected entries and also frees its space in the
            // layout.
            mImgStatus.setVisibility(model.isSelectState() ? View.VISIBLE : View.GONE);
            itemView.setOnClickListener(v -> {
                // mListener is read at click time, so a listener set after the rows were bound is
                // still reached, and clicks do nothing while it is null.
                if (mListener != null) mListener.onFontAutoItemClick(model);
            });
        }
    }

    class SizeViewHolder extends RecyclerView.ViewHolder {
        private ImageView mImgStatus;
        private TextView mTvSize;

        public SizeViewHolder(View itemView) {
            super(itemView);
            mTvSize = (TextView) itemView.findViewById(R.id.tv_font_size);
            mImgStatus = (ImageView) itemView.findViewById(R.id.img_select_status);
        }

        public void refreshData(FontSizeModel model) {
            mTvSize.setText(String.valueOf(model.getSize()));
            // Selected sizes are drawn in blue (#0099ff) and the others in grey (#999999), and the
            // number shown is the model's size converted to text.
            mTvSize.setTextColor(model.isSelectState() ? Color.parseColor("#0099ff") :
                    Color.parseColor("#999999"));
            mImgStatus.setVisibility(model.isSelectState() ? View.VISIBLE : View.GONE);
            itemView.setOnClickListener(v -> {
                if (mListener != null) mListener.onFontSizeItemClick(model);
            });
        }
    }
}
