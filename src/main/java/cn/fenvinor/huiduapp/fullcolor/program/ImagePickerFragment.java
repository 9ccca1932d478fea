/*
 * Arguments set the media type, the selection limit, the page to return to and what confirm does.
 * gridPresenter (an ImagePickerPage) fills an eight-column RecyclerView. Through ProgramCallback
 * it asks this fragment whether a path is selected, toggles selections, loads thumbnails and opens
 * previews in presenter, which is drawn into contentContainer. selectedItems is the shared state
 * that both the grid and the preview read through isSelected. On confirm the list goes to listener
 * if one was set with setListener beforehand; otherwise it is turned into Image and Video nodes
 * for programActivity.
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
import cn.fenvinor.huiduapp.fullcolor.program.b.ImagePickerPage;
import cn.fenvinor.huiduapp.fullcolor.program.b.ItemsListener;
import cn.fenvinor.huiduapp.fullcolor.program.b.MediaItem;
import cn.fenvinor.huiduapp.fullcolor.program.b.PhotoPagerPage;
import cn.fenvinor.huiduapp.fullcolor.program.b.ProgramCallback;
import cn.fenvinor.huiduapp.fullcolor.program.b.ProgramListPage;
import cn.fenvinor.huiduapp.fullcolor.program.b.ProgramPage;
import cn.fenvinor.huiduapp.fullcolor.program.b.VideoPage;
import cn.fenvinor.huiduapp.ledart.FenvinorApplication;
import com.fenvinor.applibs.common.DensityUtil;
import cn.fenvinor.huiduapp.ledart.util.ImageLoader;
import cn.fenvinor.huiduapp.ledart.util.MediaMetadataUtils;
import cn.fenvinor.view.recycleview.SpaceItemDecoration;

import com.galtedex.fullcolorprogram.model.Area;
import com.galtedex.fullcolorprogram.model.Image;
import com.galtedex.fullcolorprogram.model.Node;
import com.galtedex.fullcolorprogram.model.Video;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks images (type 0) or videos from a grid, with a full-screen preview. Confirm either hands
 * the selection to a listener or turns it into program nodes for the programActivity.
 */
public class ImagePickerFragment extends BaseProgramFragment implements View.OnClickListener, ProgramCallback {
    private View rootView;
    private View tabsLayout;
    private TextView localTab;
    private TextView cloudTab;
    private TextView selectedCountView;
    private RecyclerView gridView;
    private GridLayoutManager layoutManager;
    private ImageView backButton;
    private ImageView closeButton;
    private RelativeLayout contentContainer;
    private ProgressBar progressBar;

    /**
     * 0 selects the photo pager and photo grid; any other value selects video handling and creates
     * imageLoader.
     */
    private int type;
    /**
     * Upper bound on selectedItems.size(), checked in toggleSelection; default 9.
     */
    private int maxCount;
    /**
     * Page index passed to switchPage on cancel, after a listener confirm, and when confirm builds
     * nothing.
     */
    private int lastPage;
    /**
     * 10 makes confirm build a whole Area, 20 appends loose nodes, and any other value just
     * returns to lastPage.
     */
    private int taskType;
    private int areaType;
    /**
     * True while the preview is shown; cancel then closes the preview instead of leaving the page.
     */
    private boolean selectionMode;
    /**
     * Set by showLoading; loadData returns early while it is true.
     */
    private boolean loading;
    private ItemsListener listener;
    private boolean started;
    /**
     * Kept in the order the user selected items, which becomes the order of the built nodes.
     */
    private List<MediaItem> selectedItems = new ArrayList<>();
    private ProgramPage presenter;
    private ImagePickerPage gridPresenter;
    /**
     * The grid presenter viewed as a ProgramListPage; the span lookup and exitSelectionMode call
     * through it.
     */
    private ProgramListPage spanHelper;
    /**
     * Created only when type is not 0.
     */
    private ImageLoader imageLoader;
    /**
     * Time of the last click handled by onClick, rejected or not; read by isRapidClick.
     */
    private long lastClickTime;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_fc_image_picker, container, false);
        Bundle args = getArguments();
        // Without arguments all five ints stay 0, which includes maxCount.
        if (args != null) {
            type = args.getInt("type", 0);
            maxCount = args.getInt("maxCount", 9);
            lastPage = args.getInt("lastPage", 0);
            taskType = args.getInt("taskType", 0);
            areaType = args.getInt("areaType", 0);
        }
        // initViews must run first because initGrid sizes and fills gridView and reads
        // contentContainer's siblings.
        initViews();
        initGrid();
        if (type == 0) {
            presenter = new PhotoPagerPage(FenvinorApplication.getAppContext(), contentContainer);
        } else {
            presenter = new VideoPage(FenvinorApplication.getAppContext(), contentContainer);
            imageLoader = new ImageLoader(FenvinorApplication.getAppContext());
        }
        // The preview reports back through the same ProgramCallback methods the grid uses.
        presenter.setCallback(this);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        started = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.pause();
    }

    @Override
    public void onStop() {
        super.onStop();
        started = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops any load still running in the grid presenter once its RecyclerView is gone.
        if (gridPresenter != null) {
            gridPresenter.cancelLoading();
        }
    }

    public void setListener(ItemsListener listener) {
        this.listener = listener;
    }

    private void initViews() {
        final View fuzzyLayer = rootView.findViewById(R.id.fuzzy_view);
        // Hands the fuzzy layer to programActivity before any other view is set up.
        programActivity.fuzzyView(fuzzyLayer);

        tabsLayout = rootView.findViewById(R.id.layout_tabs);
        localTab = rootView.findViewById(R.id.btn_local);
        cloudTab = rootView.findViewById(R.id.btn_cloud);
        selectedCountView = rootView.findViewById(R.id.txt_selected_count);
        gridView = rootView.findViewById(R.id.grid_view);
        backButton = rootView.findViewById(R.id.img_back);
        closeButton = rootView.findViewById(R.id.img_close);
        contentContainer = rootView.findViewById(R.id.content_container);
        progressBar = rootView.findViewById(R.id.progressBar);
        // Making the root clickable consumes taps on empty space; they reach onClick and fall into
        // its default branch. The two tabs below do the same.
        rootView.setOnClickListener(this);
        rootView.findViewById(R.id.cancel_btn).setOnClickListener(this);
        rootView.findViewById(R.id.btn_confirm).setOnClickListener(this);
        localTab.setOnClickListener(this);
        cloudTab.setOnClickListener(this);
        // The cloud tab is hidden, so only the local source is offered.
        cloudTab.setVisibility(View.GONE);
    }

    private void initGrid() {
        int itemSpacing = DensityUtil.dip2px(getActivity(), 3.f);
        int screenStyle = getScreenSize();
        int columnCount = 8;
        gridPresenter = new ImagePickerPage(getActivity().getApplicationContext(), this, gridView);
        // Cell size is the longer screen side minus twice the spacing for nine gaps, split over 8
        // columns. For example, 1920 px with 6 px spacing gives (1920 - 6*9*2) / 8 = 1812 / 8 =
        // 226.5, truncated to 226.
        gridPresenter.setLayout(type, screenStyle, columnCount, (int) ((screenStyle - itemSpacing * (columnCount + 1) * 2) / (float) columnCount));
        // Set before the span lookup is installed, because that lookup reads spanHelper on every
        // layout.
        spanHelper = gridPresenter;
        ((ViewGroup.MarginLayoutParams) gridView.getLayoutParams()).setMargins(itemSpacing, itemSpacing, itemSpacing, itemSpacing);
        SpaceItemDecoration decoration = new SpaceItemDecoration(itemSpacing);
        gridView.addItemDecoration(decoration);
        RecyclerView.ItemAnimator animator = gridView.getItemAnimator();
        // Turning off change animations makes selection updates redraw a cell in place instead of
        // cross-fading it.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        gridView.setHasFixedSize(true);
        // Orientation 1 is vertical, so items fill 8 columns per row and the grid scrolls down.
        layoutManager = new GridLayoutManager(getActivity(), columnCount, 1, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Lets the presenter give any position more than one column.
                return spanHelper.getSpanCount(position);
            }
        });
        gridView.setLayoutManager(layoutManager);
        // Loading starts only after the layout manager and decorations are in place.
        loadData();
    }

    private void loadData() {
        // showLoading(true) below raises this flag, and it stays up until the presenter calls
        // setLoading, so a second call is ignored in between.
        if (loading) return;
        showLoading(true);
        gridPresenter.loadImages();
        spanHelper = gridPresenter;
    }

    public void showLoading(boolean loading) {
        this.loading = loading;
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        gridView.setVisibility(loading ? View.GONE : View.VISIBLE);
    }

    private void setTabMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        gridView.setVisibility(selectionMode ? View.GONE : View.VISIBLE);
        tabsLayout.setVisibility(selectionMode ? View.GONE : View.VISIBLE);
        backButton.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        closeButton.setVisibility(selectionMode ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setLoading(boolean b) {
        // The presenter calls this when loading ends; the argument is not read, so it always
        // clears loading and shows the grid.
        showLoading(false);
    }

    @Override
    public boolean toggleSelection(MediaItem item, boolean selected) {
        // Returns the state the item ends up in: true if it was already selected or has just been
        // added, and false if it was deselected or the limit refused it.
        if (selected) {
            if (isSelected(item.path)) {
                return true;
            }
            // With maxCount 9 and nine items already chosen, a tenth shows the toast and returns
            // false, leaving the list and the count unchanged.
            if (selectedItems.size() >= maxCount) {
                Toast.makeText(getActivity(), getString(R.string.exceed_max_limit), Toast.LENGTH_SHORT).show();
                return false;
            }
            selectedItems.add(item);
        } else {
            // Removal uses MediaItem equality, while isSelected matches items by path.
            selectedItems.remove(item);
        }
        selectedCountView.setText(String.valueOf(selectedItems.size()));
        return selected;
    }

    @Override
    public boolean isSelected(String path) {
        // Scans linearly by path, so its cost grows with the selection; a null path never matches.
        if (path == null || selectedItems == null) {
            return false;
        }
        for (int index = 0; index < selectedItems.size(); index++) {
            if (path.equals(selectedItems.get(index).path)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onPreview(List<MediaItem> items, int position) {
        // Opens the preview at the tapped position, and setTabMode then hides the grid and tabs
        // behind it.
        presenter.show(items, position);
        setTabMode(true);
    }

    private void exitSelectionMode() {
        // Selections may have changed in the preview, so the grid is redrawn before it becomes
        // visible again.
        spanHelper.notifyDataChanged();
        presenter.hide();
        setTabMode(false);
    }

    @Override
    public void onClick(View v) {
        // Applies to every view routed here. Each click resets the timer, rejected ones included,
        // so taps at 0, 400 and 800 ms handle only the first, since each gap is under 500 ms.
        if (isRapidClick(500)) {
            return;
        }
        int id = v.getId();
        switch (id) {
            case R.id.cancel_btn:
                // In preview, cancel closes the preview and stays; otherwise it leaves to
                // lastPage.
                if (selectionMode) {
                    exitSelectionMode();
                    return;
                } else {
                    goBack();
                    return;
                }
            case R.id.btn_confirm:
                confirmSelection();
                return;
            default:
                return;
        }
    }

    /* 判断是否在指定时间内重复点击 */
    private boolean isRapidClick(int milliSecond) {
        long nowTime = System.currentTimeMillis();
        boolean isRapidClick = nowTime - lastClickTime < milliSecond;
        lastClickTime = nowTime;
        return isRapidClick;
    }

    private void confirmSelection() {
        // A listener takes priority over taskType: it receives selectedItems, and no nodes are
        // built.
        if (listener != null) {
            listener.onItemsChanged(selectedItems);
            programActivity.switchPage(lastPage);
            return;
        }
        if (taskType == 10) {
            if (buildAreaAndSend()) {
                programActivity.setModified(true);
                programActivity.switchPage(3);
                return;
            }
        } else if (taskType == 20) {
            if (buildNodesAndSend()) {
                programActivity.setModified(true);
                programActivity.switchPage(3);
                return;
            }
        }
        // Reached on empty selections or any taskType other than 10 and 20, so nothing is marked
        // modified.
        programActivity.switchPage(lastPage);
    }

    private boolean buildAreaAndSend() {
        int itemCount = selectedItems.size();
        // An empty selection builds nothing, and confirm falls back to lastPage.
        if (itemCount == 0) return false;
        Area area = new Area(areaType);
        for (int index = 0; index < itemCount; index++) {
            MediaItem item = selectedItems.get(index);
            if (item.inProgram) {
                Video video = new Video();
                video.setFilePath("file://" + item.path);
                video.setName(item.fileName);
                area.addChild(video);
            } else {
                Image image = new Image();
                image.setFilePath(item.path);
                image.setName(item.fileName);
                area.addChild(image);
            }
        }
        programActivity.setArea(area);
        return true;
    }

    private boolean buildNodesAndSend() {
        int itemCount = selectedItems.size();
        if (itemCount == 0) return false;
        // Each slot matches the same index in selectedItems, so node order follows selection
        // order.
        Node[] nodes = new Node[itemCount];
        for (int index = 0; index < itemCount; index++) {
            MediaItem item = selectedItems.get(index);
            if (item.inProgram) {
                Video video = new Video();
                video.setFilePath("file://" + item.path);
                video.setName(item.fileName);
                nodes[index] = video;
            } else {
                Image image = new Image();
                image.setFilePath(item.path);
                image.setName(item.fileName);
                nodes[index] = image;
            }
        }
        programActivity.addNodes(nodes);
        return true;
    }

    private void goBack() {
        programActivity.switchPage(lastPage);
    }

    @Override
    public int getPageType() {
        // 7 for the image picker, 8 for the video picker.
        return type == 0 ? 7 : 8;
    }

    @Override
    public boolean isInProgram(String path) {
        if (path == null) return false;
        // Reads the video's pixel size from the file's metadata; the result is true only if
        // programActivity accepts that width and height.
        Point size = MediaMetadataUtils.getVideoSize(path);
        return programActivity.isVideoSizeSupport(size.x, size.y);
    }

    public int getScreenSize() {
        Point size = new Point();
        getActivity().getWindow().getWindowManager().getDefaultDisplay().getSize(size);
        // Uses the longer side, so a 1080x1920 display yields 1920 in either orientation.
        return Math.max(size.x, size.y);
    }

    @Override
    public void loadThumbnail(String path, final ImageView imageView) {
        // The tag records which path this view currently wants, so it can be compared when the
        // load finishes.
        imageView.setTag(path);
        Bitmap bitmap = imageLoader.loadImage(path, new ImageLoader.OnImageLoadListener() {
            @Override
            public void onImageLoader(Bitmap bitmap, String url) {
                // Recycled grid cells may have been rebound to another path by the time the load
                // finishes; the bitmap is applied only if the tag still equals the loaded url.
                if (imageView.getTag().toString().equals(url)) {
                    imageView.setImageDrawable(new BitmapDrawable(bitmap));
                }
            }
        });
        // A bitmap returned at once is shown directly; otherwise the placeholder stays until the
        // callback supplies one.
        if (bitmap != null) {
            imageView.setImageDrawable(new BitmapDrawable(bitmap));
        } else {
            imageView.setImageResource(R.drawable.empty_photo);
        }
    }

}
