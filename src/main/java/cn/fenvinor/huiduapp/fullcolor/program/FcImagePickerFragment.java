/*
 * Lets the user pick local images (type 0) or videos (any other type) from an eight-column grid
 * and then use the selection. Arguments passed to the fragment set the type, the selection limit
 * and the page to return to. LocalResourceController loads and shows the grid, and the span lookup
 * asks the current controller how many columns each entry takes. Tapping an entry opens a detail
 * view handled by a photo or video controller, and while it is open the back and close buttons
 * close it. On confirm the chosen items go to a registered callback, or else become Image and
 * Video nodes added to the program.
 */
package cn.fenvinor.huiduapp.fullcolor.program;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.fullcolor.program.imagepicker.AbsDetailController;
import cn.fenvinor.huiduapp.fullcolor.program.imagepicker.AbsResourceController;
import cn.fenvinor.huiduapp.fullcolor.program.imagepicker.ImagePickerCallBack;
import cn.fenvinor.huiduapp.fullcolor.program.imagepicker.ImagePickerDelegate;
import cn.fenvinor.huiduapp.fullcolor.program.imagepicker.LocalResourceController;
import cn.fenvinor.huiduapp.fullcolor.program.imagepicker.PhotoShowController;
import cn.fenvinor.huiduapp.fullcolor.program.imagepicker.PickerItemModel;
import cn.fenvinor.huiduapp.fullcolor.program.imagepicker.VideoShowController;
import cn.fenvinor.huiduapp.ledart.util.MediaUtils;
import cn.fenvinor.huiduapp.ledart.util.ImageLoader;
import cn.fenvinor.view.recycleview.SpaceItemDecoration;

import com.fenvinor.applibs.common.DensityUtil;

import com.galtedex.fullcolorprogram.model.Image;
import com.galtedex.fullcolorprogram.model.Video;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片和视频共用此页面
 */
public class FcImagePickerFragment extends BaseProgramFragment implements View.OnClickListener, ImagePickerDelegate {

    /**
     * True between onStart and onStop; isViewVisible reports it to the delegate's users.
     */
    private boolean mViewVisible;
    /**
     * True while the detail view covers the grid; back and close check it to know whether to close
     * the detail view or leave the page.
     */
    private boolean mBigImageMode;
    private int mMaxCount;
    /**
     * Set and cleared only through showProgressBar; while true, displayData does nothing, so a
     * load cannot start twice.
     */
    private boolean mLoadingData;

    private GridLayoutManager mLayoutManager;
    private RecyclerView mRecycleView;
    private TextView mTxtSelectedCount;
    private View mLayoutTabs;
    private TextView mBtnLocal;
    private TextView mBtnCloud;
    private ImageView mImageBack;
    private ImageView mImageClose;
    private ProgressBar mProgressBar;
    private RelativeLayout mContentContainer;

    private AbsDetailController mDetailController; //图片观察放大和视频播放控制
    private LocalResourceController mLocalController;
    private AbsResourceController mCurrentController;
    /**
     * Created only in video mode; displayVideoPreview relies on it to load thumbnails.
     */
    private ImageLoader mVideoImageGetHelper;

    private ImagePickerCallBack mCallBack;

    /**
     * Kept in selection order, which is the order addWidgets adds nodes to the program.
     */
    private List<PickerItemModel> mSelectedItems = new ArrayList<>();
    private View mRootView;
    private int mType;
    private int mLastPage;
    private long mLastClickTime;

    public void setCallBack(ImagePickerCallBack callBack) {
        mCallBack = callBack;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The arguments are read before initView and initRecycleView, because the grid setup
        // passes mType to the local controller.
        mRootView = inflater.inflate(R.layout.fragment_fc_image_picker, container, false);
        Bundle arg = getArguments();
        if (arg != null) {
            mType = arg.getInt("type", 0);
            // A missing limit means at most 9 items can be selected.
            mMaxCount = arg.getInt("maxCount", 9);
            mLastPage = arg.getInt("lastPage", 0);
        }
        initView();
        // Must follow initView, which finds the RecyclerView and progress bar this uses. It also
        // starts the first load through displayData.
        initRecycleView();
        if (mType == 0) {
            // The detail controller draws inside mContentContainer, so it can only be made after
            // initView.
            mDetailController = new PhotoShowController(getActivity().getApplicationContext(), mContentContainer);
        } else {
            mDetailController = new VideoShowController(getActivity().getApplicationContext(), mContentContainer);
            mVideoImageGetHelper = new ImageLoader(getActivity().getApplicationContext());
        }
        mDetailController.setDelegate(this);
        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        mViewVisible = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        mViewVisible = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // onPause and onResume are passed to the detail controller, so whatever it shows follows
        // the fragment's lifecycle.
        mDetailController.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mDetailController.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mLocalController != null) {
            // Cancels local loading when the view is torn down, so results do not arrive for a
            // grid that no longer exists.
            mLocalController.cancel();
        }
    }

    private void initView() {
        View fuzzyView = mRootView.findViewById(R.id.fuzzy_view);
        programActivity.fuzzyView(fuzzyView);

        mLayoutTabs = mRootView.findViewById(R.id.layout_tabs);
        mBtnLocal = (TextView) mRootView.findViewById(R.id.btn_local);
        mBtnCloud = (TextView) mRootView.findViewById(R.id.btn_cloud);
        mTxtSelectedCount = (TextView) mRootView.findViewById(R.id.txt_selected_count);
        mRecycleView = (RecyclerView) mRootView.findViewById(R.id.grid_view);
        mImageBack = (ImageView) mRootView.findViewById(R.id.img_back);
        mImageClose = (ImageView) mRootView.findViewById(R.id.img_close);
        mContentContainer = (RelativeLayout) mRootView.findViewById(R.id.content_container);
        mProgressBar = (ProgressBar) mRootView.findViewById(R.id.progressBar);

        mRootView.setOnClickListener(this);
        mRootView.findViewById(R.id.img_close).setOnClickListener(this);
        mImageBack.setOnClickListener(this);
        mRootView.findViewById(R.id.btn_confirm).setOnClickListener(this);
        mBtnLocal.setOnClickListener(this);
        mBtnCloud.setOnClickListener(this);

        // 暂不支持云空间
        mBtnCloud.setVisibility(View.GONE);
    }

    private void initRecycleView() {
        int spanCount = 8;
        int margin = DensityUtil.dip2px(getActivity(), 3);
        int screenHeight = getScreenHeight();
        // The width uses the longer display side. For example, with a longer side of 1920 px and a
        // 3 dp margin at 9 px, this is (1920 - 9*9*2) / 8 = 1758 / 8 = 219.75, which gives 219 px
        // per cell.
        int itemWidth = (int) ((float) (screenHeight - margin * 9 * 2) / spanCount);

        mLocalController = new LocalResourceController(getActivity().getApplicationContext(), this, mRecycleView);
        mLocalController.initParams(mType, screenHeight, spanCount, itemWidth);
        mCurrentController = mLocalController;

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mRecycleView.getLayoutParams();
        lp.setMargins(margin, margin, margin, margin);
        SpaceItemDecoration decoration = new SpaceItemDecoration(margin);
        mRecycleView.addItemDecoration(decoration);
        RecyclerView.ItemAnimator animator = mRecycleView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        mRecycleView.setHasFixedSize(true);
        mLayoutManager = new GridLayoutManager(getActivity(), spanCount, GridLayoutManager.VERTICAL, false);
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Lets the active controller make an entry span more than one of the eight
                // columns.
                return mCurrentController.getSpanSize(position);
            }
        });
        mRecycleView.setLayoutManager(mLayoutManager);
        displayData();
    }

    private void displayData() {
        if (mLoadingData) {
            return;
        }
        // Shows the spinner and sets mLoadingData before loading starts; onDisplayFinish clears
        // both.
        showProgressBar(true);
        mLocalController.display();
        mCurrentController = mLocalController;
    }

    public void showProgressBar(boolean show) {
        mLoadingData = show;
        mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        mRecycleView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * Detail mode hides the grid and tabs, and shows the back arrow in place of the close button.
     * Leaving it restores all four views.
     */
    private void showItemDetailPage(boolean show) {
        mBigImageMode = show;
        mRecycleView.setVisibility(show ? View.GONE : View.VISIBLE);
        mLayoutTabs.setVisibility(show ? View.GONE : View.VISIBLE);
        mImageBack.setVisibility(show ? View.VISIBLE : View.GONE);
        mImageClose.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    public void onDisplayFinish(boolean isCloudShow) {
        // The isCloudShow flag is ignored; any finished load just hides the spinner.
        showProgressBar(false);
    }

    /**
     * Returns the item's selection state after the call. Selecting a path that is already chosen
     * returns true and adds nothing. Selecting past the limit shows a toast and returns false. For
     * example, with a limit of 9 and 9 chosen, a tenth selection returns false and the count stays
     * 9. Deselecting removes the item through List.remove and returns false. The count text is
     * updated only when the list may have changed.
     */
    public boolean onSelectItem(PickerItemModel itemModel, boolean selected) {
        if (selected) {
            if (isItemSelected(itemModel.path)) {
                return true;
            } else if (mSelectedItems.size() >= mMaxCount) {
                Toast.makeText(getActivity(), getString(R.string.exceed_max_limit), Toast.LENGTH_SHORT).show();
                return false;
            } else {
                mSelectedItems.add(itemModel);
            }
        } else {
            mSelectedItems.remove(itemModel);
        }
        mTxtSelectedCount.setText(String.valueOf(mSelectedItems.size()));
        return selected;
    }

    public boolean isItemSelected(String path) {
        // Matches by path string, so a different model object with the same path counts as
        // selected; a null path is never selected.
        if (path != null && mSelectedItems != null) {
            for (int i = 0; i < mSelectedItems.size(); i++) {
                PickerItemModel item = mSelectedItems.get(i);
                if (path.equals(item.path)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void displayBigImage(List<PickerItemModel> galleryItems, int position) {
        mDetailController.display(galleryItems, position);
        showItemDetailPage(true);
    }

    private void hideBigImage() {
        // Refreshes the grid data before removing the detail view and showing the grid again.
        mCurrentController.refreshData();
        mDetailController.remove();
        showItemDetailPage(false);
    }

    @Override
    public void onClick(View v) {
        // Taps less than 500 ms after the previous tap on any of these views are ignored.
        if (isFastClick(500)) {
            return;
        }
        switch (v.getId()) {
            case R.id.img_back:
            case R.id.img_close:
                if (mBigImageMode) {
                    hideBigImage();
                } else {
                    programActivity.switchPage(mLastPage);
                }
                break;
            case R.id.btn_confirm:
                onConfirm();
                break;
            default:
                break;
        }
    }

    /**
     * The last-click time is updated even when a tap is rejected. For example, taps at 0, 300 and
     * 700 ms give gaps of 300 and 400 ms, so only the first is handled.
     */
    private boolean isFastClick(int interval) {
        long time = System.currentTimeMillis();
        boolean isFastClick = time - mLastClickTime < interval;
        mLastClickTime = time;
        return isFastClick;
    }

    public void onConfirm() {
        // With a callback, the whole list is handed over even when it is empty, and the page
        // always goes back to mLastPage.
        if (mCallBack != null) {
            mCallBack.onConfirm(mSelectedItems);
            programActivity.switchPage(mLastPage);
        } else {
            // Without a callback, nodes are added only when something was selected. The page then
            // moves to 3; otherwise it returns to the last page.
            if (mSelectedItems != null && mSelectedItems.size() > 0) {
                addWidgets();
                programActivity.switchPage(3);
            } else {
                programActivity.switchPage(mLastPage);
            }
        }
    }

    private void addWidgets() {
        for (int i = 0; i < mSelectedItems.size(); i++) {
            PickerItemModel itemModel = mSelectedItems.get(i);
            // Each item's own isVideo flag picks the node type, not the fragment's mType.
            if (itemModel.isVideo) {
                addVideoNode(itemModel);
            } else {
                addImageNode(itemModel);
            }
        }
    }

    private void addImageNode(PickerItemModel itemModel) {
        Image image = new Image();
        String path = "file://" + itemModel.path;
        image.setFilePath(path);
        image.setName(itemModel.name);
        programActivity.addNodes(image);
    }

    private void addVideoNode(PickerItemModel itemModel) {
        Video video = new Video();
        video.setFilePath("file://" + itemModel.path);
        video.setName(itemModel.name);
        programActivity.addNodes(video);
    }

    @Override
    public int getPageType() {
        // The page type is 7 for images and 8 for videos, the same numbers FcAreaViewAddFragment
        // switches to.
        return mType == 0 ? 7 : 8;
    }

    @Override
    public boolean isVideoSupport(String url) {
        if (url != null) {
            Point size = MediaUtils.getVideoSize(url);
            // A null url or a size that MediaUtils cannot read counts as unsupported; otherwise
            // the activity decides from the width and height.
            return size != null && programActivity.isVideoSizeSupport(size.x, size.y);
        }
        return false;
    }

    @Override
    public boolean isViewVisible() {
        return mViewVisible;
    }

    public int getScreenHeight() {
        Point point = new Point();
        getActivity().getWindow().getWindowManager().getDefaultDisplay().getSize(point);
        // Returns the longer side of the display whatever the orientation; a 1080x1920 display
        // gives 1920 either way.
        return Math.max(point.x, point.y);
    }

    @Override
    public void displayVideoPreview(String videoPath, final ImageView mImageView) {
        // The tag records which video this ImageView is showing. The async listener sets a bitmap
        // only if the tag still matches, so a recycled cell never gets a thumbnail meant for
        // another video.
        mImageView.setTag(videoPath);
        Bitmap bitmap = mVideoImageGetHelper.loadImage(videoPath, new ImageLoader.OnImageLoadListener() {
            @Override
            public void onImageLoader(Bitmap bitmap, String path) {
                String tag = mImageView.getTag().toString();
                if (tag.equals(path)) {
                    mImageView.setImageDrawable(new BitmapDrawable(bitmap));
                }
            }
        });
        // A bitmap returned directly is shown at once; otherwise the empty placeholder stays until
        // the listener delivers one.
        if (bitmap != null) {
            mImageView.setImageDrawable(new BitmapDrawable(bitmap));
        } else {
            mImageView.setImageResource(R.drawable.empty_photo);
        }
    }
}
