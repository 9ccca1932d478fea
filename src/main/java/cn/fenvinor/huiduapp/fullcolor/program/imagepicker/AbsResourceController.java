/*
 * Base for a grid of picker items: it holds the model list, layout sizes and delegate, and
 * supplies the two view holders that a subclass adapter uses. A subclass constructor sets
 * mAdapter, initParams supplies type and sizes, and display() attaches the adapter to the
 * RecyclerView. Item holders render a model and forward image clicks and selection toggles to the
 * delegate. The footer holder asks onLoadMore whether to show loading or no-more text. Selection
 * state lives in the PickerItemModel objects themselves.
 */
package cn.fenvinor.huiduapp.fullcolor.program.imagepicker;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 资源界面控制者
 */
public abstract class AbsResourceController {
    protected int mType;
    /**
     * Width and height in pixels given to each item view when a subclass inflates it.
     */
    protected int mItemSize;
    /**
     * Passed in as screenH; subclasses may use it for row-wide views such as a footer.
     */
    protected int mScreenH;
    protected int mColumnCount;
    protected Context mContext;
    protected RecyclerView mRecyclerView;
    /**
     * Set by each subclass constructor; refreshData dereferences it.
     */
    protected RecyclerView.Adapter mAdapter;
    protected ImagePickerDelegate mDelegate;
    /**
     * Models currently shown; each item holder passes this same list to the delegate when its
     * image is clicked.
     */
    protected List<PickerItemModel> mItemModels;

    public AbsResourceController(Context context, ImagePickerDelegate delegate, RecyclerView recyclerView) {
        mContext = context;
        mDelegate = delegate;
        mRecyclerView = recyclerView;
        mItemModels = new ArrayList<>();
    }

    /**
     * 初始化界面参数
     *
     * @param type        资源类型
     * @param screenH     屏幕的高
     * @param columnCount 列数
     * @param itemSize    item的大小
     */
    public void initParams(int type, int screenH, int columnCount, int itemSize) {
        // Call before display(): holders read mItemSize when they are created, so views created
        // earlier keep the old size.
        this.mType = type;
        this.mItemSize = itemSize;
        this.mScreenH = screenH;
        this.mColumnCount = columnCount;
    }

    /**
     * 显示此界面
     */
    public abstract void display();

    /**
     * 取消加载
     */
    public abstract void cancel();

    /**
     * 获取跨度
     */
    public int getSpanSize(int position) {
        // One span per position by default; a subclass returns a larger span for rows that must
        // fill the grid width.
        return 1;
    }

    public void refreshData() {
        // Rebinds every row, so selection changes made on the shared models become visible.
        mAdapter.notifyDataSetChanged();
    }

    protected Context getContext() {
        return mContext;
    }

    protected String getString(int resId) {
        return mContext.getString(resId);
    }

    /**
     * 加载更多的方法
     */
    protected boolean onLoadMore() {
        // Returns whether more data is being fetched: the footer shows LOADING on true and NOMORE
        // on false. The base class has nothing to load.
        return false;
    }

    /**
     * Grid cell for one picker item: clicks on the image open the detail view and clicks on the
     * mark toggle selection.
     */
    protected class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private View mRootView;
        private PickerItemModel mItemModel;
        private ImageView mImageView;
        private ImageView mStaticCloud;
        private ImageView mUploadCloud;
        private ImageView mSelectedMark;
        private ProgressBar mProgressBar;
        private ImageView mPlayIcon;

        public ItemViewHolder(View itemView) {
            super(itemView);
            mRootView = itemView;
            mImageView = (ImageView) mRootView.findViewById(R.id.image);
            mStaticCloud = (ImageView) mRootView.findViewById(R.id.static_cloud);
            mUploadCloud = (ImageView) mRootView.findViewById(R.id.upload_cloud);
            mSelectedMark = (ImageView) mRootView.findViewById(R.id.selected_mark);
            mProgressBar = (ProgressBar) mRootView.findViewById(R.id.upload_progress);
            mPlayIcon = (ImageView) mRootView.findViewById(R.id.play_icon);

            // Only the mark and the image respond to clicks; the cloud and progress views are
            // display only.
            mSelectedMark.setOnClickListener(this);
            mImageView.setOnClickListener(this);
        }

        public void bindModel(PickerItemModel itemModel) {
            mItemModel = itemModel;
            String imageUri;
            if (mItemModel.isVideo) {
                imageUri = mItemModel.path;
                mDelegate.displayVideoPreview(imageUri, mImageView);
                mPlayIcon.setVisibility(View.VISIBLE);
            } else {
                imageUri = "file://" + mItemModel.path;
                ImageLoader.getInstance().displayImage(imageUri, mImageView);
                mPlayIcon.setVisibility(View.GONE);
            }
            setSelected(mItemModel.isSelected);
            updateState();
        }

        public void setSelected(boolean selected) {
            // Writes the state into the model, so it survives the holder being recycled and
            // rebound.
            mItemModel.isSelected = selected;
            if (selected) {
                mSelectedMark.setImageResource(R.drawable.checked);
            } else {
                mSelectedMark.setImageResource(R.drawable.uncheck);
            }
        }

        public void updateState() {
            // All three upload indicators are hidden on every bind.
            mStaticCloud.setVisibility(View.GONE);
            mUploadCloud.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.image:
                    // Ignores clicks while the holder has no adapter position, e.g. during
                    // removal, so no stale index reaches the delegate.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        mDelegate.displayBigImage(mItemModels, getAdapterPosition());
                    }
                    break;
                case R.id.selected_mark:
                    // The delegate decides the outcome: the mark and model take the returned
                    // value, not the requested toggle.
                    setSelected(mDelegate.onSelectItem(mItemModel, !mItemModel.isSelected));
                    break;
            }
        }
    }

    /**
     * 底部视图holder
     */
    protected class FootViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * NORMAL offers load more, LOADING shows the spinner, NOMORE shows the end text.
         */
        public static final int NORMAL = 0;
        public static final int LOADING = 1;
        public static final int NOMORE = -1;
        private View mRootView;
        private TextView mTextView;
        private ProgressBar mProgressBar;
        /**
         * Starts at 0, which equals NORMAL, until changeState is called.
         */
        private int mState;

        public FootViewHolder(View itemView) {
            super(itemView);
            mRootView = itemView;
            mProgressBar = (ProgressBar) itemView.findViewById(R.id.progress_loading);
            mTextView = (TextView) itemView.findViewById(R.id.txt_load_more);
            itemView.setOnClickListener(this);
        }

        public void setVisible(boolean visible) {
            mRootView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        public void changeState(int state) {
            // An unknown state is stored but leaves the views unchanged.
            this.mState = state;
            switch (state) {
                case NORMAL:
                    mProgressBar.setVisibility(View.GONE);
                    mTextView.setVisibility(View.VISIBLE);
                    mTextView.setText(getContext().getString(R.string.load_more));
                    break;
                case LOADING:
                    mProgressBar.setVisibility(View.VISIBLE);
                    mTextView.setVisibility(View.GONE);
                    break;
                case NOMORE:
                    mProgressBar.setVisibility(View.GONE);
                    mTextView.setVisibility(View.VISIBLE);
                    mTextView.setText(getContext().getString(R.string.no_more_data));
                    break;
            }
        }

        @Override
        public void onClick(View view) {
            // Clicks in LOADING or NOMORE do nothing, so a load cannot be started twice from the
            // footer.
            if (mState == NORMAL) {
                if (onLoadMore()) {
                    changeState(LOADING);
                } else {
                    changeState(NOMORE);
                }
            }
        }
    }
}
