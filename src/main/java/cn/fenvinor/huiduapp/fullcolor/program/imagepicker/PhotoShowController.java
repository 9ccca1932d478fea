/*
 * Full-screen, swipeable detail view of picker items laid over a parent ViewGroup. display()
 * points the pager at a given model list, rebuilds every page and jumps to the requested position,
 * adding the pager to the parent only when it is not already attached; remove() detaches it. Each
 * page is a holder object that the pager adapter uses as its key; it loads the image as a file URI
 * into a zoomable view and forwards selection toggles to the delegate. The current primary page is
 * tracked so its zoom can be reset.
 */
package cn.fenvinor.huiduapp.fullcolor.program.imagepicker;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.ui.fullcolor.fling.SViewPager;
import cn.fenvinor.view.photoview.PhotoView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PhotoShowController extends AbsDetailController {

    private ViewPager mViewPager;
    private List<PickerItemModel> mItemModels;
    private ImagePagerAdapter mPagerAdapter;
    /**
     * The page last made primary; its zoom is reset when another page takes its place.
     */
    private ItemViewHolder mCurrentViewHolder;

    public PhotoShowController(Context context, ViewGroup parent) {
        super(context, parent);
        initView(parent);
    }

    public void initView(ViewGroup parent) {
        // The pager is built once and reused across display() and remove() calls.
        mViewPager = new SViewPager(parent.getContext());
        // A value of -1 on both sides is MATCH_PARENT, so the pager fills the parent.
        mViewPager.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        mPagerAdapter = new ImagePagerAdapter();
        mViewPager.setAdapter(mPagerAdapter);
        // Keeps one page on each side of the current one alive.
        mViewPager.setOffscreenPageLimit(1);
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void display(List<PickerItemModel> itemModels, int position) {
        this.mItemModels = itemModels;
        // Notify before setCurrentItem so the pager knows the new count; with POSITION_NONE every
        // existing page is rebuilt from the new models.
        mPagerAdapter.notifyDataSetChanged();
        mViewPager.setCurrentItem(position);
        // Adds the pager only when it has no parent, so repeated display() calls do not add it
        // twice.
        if (mViewPager.getParent() == null) {
            mParent.addView(mViewPager);
        }
    }

    @Override
    public void remove() {
        mParent.removeView(mViewPager);
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the holder returned by instantiateItem, so its root view is the one to
            // remove.
            container.removeView(((ItemViewHolder)object).mRootView);
        }

        @Override
        public int getCount() {
            return mItemModels == null ? 0 : mItemModels.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages are rebuilt on every data change so they show the current models.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Matches a page view to its holder key by the holder's root view.
            return view.equals(((ItemViewHolder) object).mRootView);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // When a different page becomes primary, the zoom of the previous one is reset. A
            // repeat call for the same page leaves its zoom.
            super.setPrimaryItem(container, position, object);
            if (mCurrentViewHolder != null && mCurrentViewHolder != object) {
                mCurrentViewHolder.mImageView.resetScale();
            }
            mCurrentViewHolder = (ItemViewHolder) object;
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            // Inflated with no parent, then added to the container by hand.
            View v = View.inflate(view.getContext(), R.layout.item_fc_big_image_page, null);
            ItemViewHolder holder = new ItemViewHolder(v);
            holder.bindModel(mItemModels.get(position));
            view.addView(v, 0);
            // The holder, not the view, is the page key passed to destroyItem, isViewFromObject
            // and setPrimaryItem.
            return holder;
        }
    }

    private class ItemViewHolder implements View.OnClickListener {
        public View mRootView;
        public PickerItemModel mItemModel;
        public PhotoView mImageView;
        private ImageView mStaticCloud;
        private ImageView mUploadCloud;
        public ImageView mSelectedMark;
        public ProgressBar mProgressBar;

        public ItemViewHolder(View itemView) {
            mRootView = itemView;
            // The image is a PhotoView, which supplies resetScale for zoom resets.
            mImageView = (PhotoView) mRootView.findViewById(R.id.image);
            mStaticCloud = (ImageView) mRootView.findViewById(R.id.static_cloud);
            mUploadCloud = (ImageView) mRootView.findViewById(R.id.upload_cloud);
            mSelectedMark = (ImageView) mRootView.findViewById(R.id.selected_mark);
            mProgressBar = (ProgressBar) mRootView.findViewById(R.id.upload_progress);
            // Only the selection mark is clickable; taps on the image are not handled here.
            mSelectedMark.setOnClickListener(this);
        }

        public void bindModel(PickerItemModel itemModel) {
            this.mItemModel = itemModel;
            // Every model, video or not, is loaded as a file URI.
            String imageUri = "file://" + mItemModel.path;
            ImageLoader.getInstance().displayImage(imageUri, mImageView);
            setSelected(mItemModel.isSelected);
            updateState();
        }

        public void setSelected(boolean selected) {
            // Stores the state in the shared model, so the grid shows it after refreshData.
            mItemModel.isSelected = selected;
            if (selected) {
                mSelectedMark.setImageResource(R.drawable.checked);
            } else {
                mSelectedMark.setImageResource(R.drawable.uncheck);
            }
        }

        public void updateState() {
            // The upload indicators are hidden on every bind.
            mStaticCloud.setVisibility(View.GONE);
            mUploadCloud.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View v) {
            // The mark takes the delegate's returned state, which may differ from the requested
            // toggle.
            setSelected(mDelegate.onSelectItem(mItemModel, !mItemModel.isSelected));
        }
    }

}
