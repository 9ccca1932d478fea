/*
 * Page 3 of the program editor, which edits the geometry and children of the AreaView held by the
 * host activity. A ControlView lets the user drag and resize the area. Each change is converted
 * from window pixels back to unscaled model coordinates, snapped to the workspace scale and
 * written to the AreaView, and then the position and size labels are refreshed. A one-shot
 * global-layout listener does the reverse: it places the control rectangle over the area after
 * creation, a scale change or the end of a zoom. A reversed RecyclerView lists the area's
 * children, and selecting, deleting or moving items there changes the displayed child and calls
 * programActivity.refresh.
 */
package cn.fenvinor.huiduapp.fullcolor.program;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.fullcolor.program.adapter.AreaWidgetsAdapter;
import cn.fenvinor.huiduapp.ledart.ui.dialog.CommonHintDialog;
import cn.fenvinor.view.recycleview.ItemMoveTouchHelper;
import cn.fenvinor.view.recycleview.ItemSnapHelper;

import com.galtedex.fullcolorprogram.constant.ColorMode;
import com.galtedex.fullcolorprogram.model.Node;
import com.galtedex.fullcolorprogram.model.Area;
import com.galtedex.fullcolorprogram.model.Screen;
import com.galtedex.fullcolorprogram.view.ControlView;
import com.galtedex.fullcolorprogram.view.StackPageView;
import com.galtedex.fullcolorprogram.view.widget.AreaView;
import com.galtedex.fullcolorprogram.view.widget.NodeView;
import com.galtedex.fullcolorprogram.view.widget.ProgramWorkSpace;
import com.fenvinor.applibs.common.util.LangHelper;

public class AreaOperationFragment extends BaseProgramFragment
        implements View.OnClickListener,
        ViewTreeObserver.OnGlobalLayoutListener,
        AreaWidgetsAdapter.AreaWidgetsListener,
        ControlView.CancelListener,
        ControlView.ControlListener,
        ControlView.ZoomListener,
        ProgramWorkSpace.ScaleListener {

    /**
     * Taken from the activity in onCreate and again in onCreateView. Every coordinate method here
     * reads and writes this view's original, unscaled values.
     */
    private AreaView areaView;
    private TextView positionInfoView;
    private TextView sizeInfoView;
    private TextView scaleView;
    private ControlView controlView;
    private RecyclerView listView;
    private AreaWidgetsAdapter areaAdapter;
    // 0 自由布局 1 图片 2 视频
    private int areaType;

    /**
     * 正在编辑的控件view
     */
    private NodeView displayedNodeView;
    /**
     * Index of the child the AreaView displays. It is -1 until onCreateView reads it, and
     * onNodeSelected recomputes it from displayedNodeView because list moves can shift that view's
     * position.
     */
    private int displayedChild = -1;

    /**
     * Set in onCreateView to whether the screen's video support type equals
     * Screen.TYPE_SINGLE_VIDEO. It stays false when the activity has no screen.
     */
    private boolean videoLimitReached;

    /**
     * 是否有缩放操作
     */
    private boolean scaleChanged;
    /**
     * Source of the current scale and window location. This page is registered as its scale
     * listener from onCreateView until onDestroyView.
     */
    private ProgramWorkSpace workSpace;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        areaView = programActivity.getAreaView();
    }

    @Override
    public int getPageType() {
        return 3;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fc_area_operation, container, false);
        controlView = view.findViewById(R.id.controlView);
        controlView.setOnCancelListener(this);
        controlView.setOnControlListener(this);
        controlView.setOnZoomListener(this);
        scaleView = view.findViewById(R.id.txtScale);
        positionInfoView = view.findViewById(R.id.txtAreaPositionInfo);
        sizeInfoView = view.findViewById(R.id.txtAreaSizeInfo);
        positionInfoView.setOnClickListener(this);
        sizeInfoView.setOnClickListener(this);

        //设置按钮的显示逻辑
        ImageView setting_img = view.findViewById(R.id.setting_img);
        TextView setting_txt = view.findViewById(R.id.setting_txt);
        String localho = LangHelper.getLanguage(getActivity());
        // The "zh" and "tw" languages show the text label, and all other languages show the icon.
        // INVISIBLE rather than GONE keeps the hidden one's space in the layout.
        if (localho.equals("zh") || localho.equals("tw")) {
            setting_img.setVisibility(View.INVISIBLE);
            setting_txt.setVisibility(View.VISIBLE);
        } else {
            setting_img.setVisibility(View.VISIBLE);
            setting_txt.setVisibility(View.INVISIBLE);
        }

        view.findViewById(R.id.setting).setOnClickListener(this);
        view.findViewById(R.id.add).setOnClickListener(this);
        areaView = programActivity.getAreaView();
        // Registers the one-shot layout callback that places the control rectangle; onDestroyView
        // unregisters it.
        areaView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        workSpace = programActivity.getWorkSpace();
        workSpace.addScaleListener(this);

        View areaListView = view.findViewById(R.id.area_list_view);
        areaType = areaView.getModel().getAreaType();
        // Only these three area types show the child list. areaType is set only here, from the
        // area's model.
        if (areaType == Area.CUSTOM_AREA || areaType == Area.VIDEO_AREA || areaType == Area.IMAGE_AREA) {
            areaListView.setVisibility(View.VISIBLE);
        } else {
            areaListView.setVisibility(View.INVISIBLE);
        }
        this.displayedChild = areaView.getDisplayedChild();
        this.displayedNodeView = (NodeView) areaView.getChildAt(displayedChild);

        listView = view.findViewById(R.id.list_view);
        // Passing reverseLayout as true puts item 0 at the bottom of the list.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, true);
        listView.setLayoutManager(layoutManager);
        ItemSnapHelper snapHelper = new ItemSnapHelper();
        snapHelper.attachToRecyclerView(listView);
        areaAdapter = new AreaWidgetsAdapter(getActivity());
        areaAdapter.setListener(this);
        areaAdapter.setAreaView(areaView);
        // The adapter starts with the area's displayed child selected, and the list is scrolled to
        // it.
        areaAdapter.setSelectedIndex(displayedChild);
        listView.setAdapter(areaAdapter);
        listView.scrollToPosition(displayedChild);
        // ItemMoveTouchHelper is built on the adapter, so touch moves on the list go through it.
        ItemMoveTouchHelper itemTouchHelper = new ItemMoveTouchHelper(areaAdapter);
        itemTouchHelper.attachToRecyclerView(listView);

        updateAreaInfo(this.areaView);
        // Calling onScaleChanged directly fills the scale label with the current value and
        // registers the layout callback once more.
        onScaleChanged(workSpace.getScale());
        {
            Screen screen = programActivity.getScreen();
            if (screen != null) {
                videoLimitReached = screen.getVideoSupportType() == Screen.TYPE_SINGLE_VIDEO;
            }
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the selection here ends it whatever route leaves the page, not only through
        // onCancel.
        areaView.clearSelection();
    }

    @TargetApi(16)
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the scale and layout registrations made in onCreateView once the view is gone.
        workSpace.removeScaleListener(this);
        areaView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add:
                onAddClick();
                break;
            case R.id.setting:
                // Selects the child currently displayed by the area view, read fresh rather than
                // taken from displayedNodeView.
                programActivity.selectNode(getDisplayedNodeView());
                break;
            case R.id.txtAreaPositionInfo:
                // Each tap flips movement on or off. The icon shows the new state: lock when
                // movement was just disabled, origin when it is enabled again. setBounds is needed
                // because setCompoundDrawables draws with the drawable's own bounds.
                boolean canMove = controlView.getCanMove();
                controlView.setCanMove(!canMove);
                Drawable drawablePositionInfo;
                if (canMove) {
                    drawablePositionInfo = getResources().getDrawable(R.drawable.lock);
                } else {
                    drawablePositionInfo = getResources().getDrawable(R.drawable.origin);
                }
                drawablePositionInfo.setBounds(0, 0, drawablePositionInfo.getMinimumWidth(), drawablePositionInfo.getMinimumHeight());
                positionInfoView.setCompoundDrawables(drawablePositionInfo, null, null, null);
                break;
            case R.id.txtAreaSizeInfo:
                // Same toggle for resizing, showing the size icon when resizing is enabled again.
                boolean canZoom = controlView.getCanZoom();
                controlView.setCanZoom(!canZoom);
                Drawable drawableSizeInfo;
                if (canZoom) {
                    drawableSizeInfo = getResources().getDrawable(R.drawable.lock);
                } else {
                    drawableSizeInfo = getResources().getDrawable(R.drawable.size);
                }
                drawableSizeInfo.setBounds(0, 0, drawableSizeInfo.getMinimumWidth(), drawableSizeInfo.getMinimumHeight());
                sizeInfoView.setCompoundDrawables(drawableSizeInfo, null, null, null);
                break;
        }
    }

    /**
     * Any open stacked pages are closed first. A custom area opens page 9 with "from" = 3, so back
     * returns here. Video and image areas open the picker with "type" 1 or 0 and "taskType" 20.
     * Other area types do nothing.
     */
    private void onAddClick() {
        StackPageView stackPageView = programActivity.getStackPageView();
        if (!stackPageView.isEmpty()) {
            stackPageView.clearPages();
        }
        if (areaType == Area.CUSTOM_AREA) {
            Bundle bundle = new Bundle();
            bundle.putInt("from", this.getPageType());
            programActivity.openPage(9, bundle, true);
        } else if (areaType == Area.VIDEO_AREA) {
            ImagePickerFragment imagePickerFragment = new ImagePickerFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("type", 1);
            bundle.putInt("lastPage", this.getPageType());
            bundle.putInt("taskType", 20);
            imagePickerFragment.setArguments(bundle);
            programActivity.showProgramItem(imagePickerFragment, true);
        } else if (areaType == Area.IMAGE_AREA) {
            ImagePickerFragment imagePickerFragment = new ImagePickerFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("type", 0);
            bundle.putInt("lastPage", this.getPageType());
            bundle.putInt("taskType", 20);
            imagePickerFragment.setArguments(bundle);
            programActivity.showProgramItem(imagePickerFragment, true);
        }
    }


    private NodeView getDisplayedNodeView() {
        int displayedChild = areaView.getDisplayedChild();
        return (NodeView) areaView.getChildAt(displayedChild);
    }

    @Override
    public void onCancel() {
        // The first cancel only closes open stacked pages. A cancel with none open clears the area
        // selection and returns to page 0.
        StackPageView stackPageView = programActivity.getStackPageView();
        if (!stackPageView.isEmpty()) {
            stackPageView.clearPages();
        } else {
            areaView.clearSelection();
            programActivity.switchPage(0);
        }
    }

    @Override
    public void onGlobalLayout() {
        // The listener is removed at once so placement runs once per registration; onScaleChanged
        // and onZoomEnd register it again.
        areaView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

        ControlView.RectParams rectParams = controlView.getRectParams();
        if (rectParams == null) {
            rectParams = controlView.new RectParams();
        }

        int originalX = areaView.getOriginalX();
        int originalY = areaView.getOriginalY();
        int originalWidth = areaView.getOriginalWidth();
        int originalHeight = areaView.getOriginalHeight();
        float scale = workSpace.getScale();

        int[] location = new int[2];
        workSpace.getLocationInWindow(location);

        // Model values are scaled and rounded to the nearest pixel by adding 0.5 before the int
        // cast. For example, width 33 at scale 1.5 gives 49.5 + 0.5 = 50. The position is also
        // offset by the workspace's window location to match the window coordinates that the
        // control works in.
        rectParams.width = (int) (originalWidth * scale + 0.5);
        rectParams.height = (int) (originalHeight * scale + 0.5);
        // The smallest allowed rectangle is 8 model units scaled. For example, at scale 2.5 it is
        // 20.5, which the cast truncates to 20.
        rectParams.minSize = (int) (8 * scale + 0.5);

        rectParams.posX = location[0] + (int) (originalX * scale + 0.5);
        rectParams.posY = location[1] + (int) (originalY * scale + 0.5);

        int workspaceRadio = 0;
        // With a workspace border enabled, the active area is inset by the border size on every
        // side. For example, border 4 on a 400-wide workspace leaves a width of 392, starting 4
        // pixels in.
        if (workSpace.isBorderEnable()) {
            workspaceRadio = workSpace.getBorderSize();
        }

        controlView.setRectParams(rectParams);
        controlView.setIsActiveAreaLimit(true);
        controlView.setActiveAreaX(location[0] + workspaceRadio);
        controlView.setActiveAreaY(location[1] + workspaceRadio);
        controlView.setActiveAreaWidth(workSpace.getWidth() - workspaceRadio * 2);
        controlView.setActiveAreaHeight(workSpace.getHeight() - workspaceRadio * 2);
    }

    @Override
    public void onScaleChanged(float newScale) {
        // Shown as an integer percent, truncated: 1.5 shows "150%" and 0.333 shows "33%".
        scaleView.setText((int) (newScale * 100) + "%");
        // A new scale changes the area's on-screen rectangle, so the control rectangle is placed
        // again on the next layout.
        areaView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void updateAreaInfo(AreaView areaView) {
        if (areaView == null) {
            return;
        }
        // The labels show unscaled model values, not screen pixels.
        positionInfoView.setText(areaView.getOriginalX() + "," + areaView.getOriginalY());
        sizeInfoView.setText(areaView.getOriginalWidth() + "," + areaView.getOriginalHeight());
    }

    @Override
    public synchronized void onControlChanged(ControlView.RectParams rectParams) {
        // Any control change closes open stacked pages, even when rectParams is null.
        StackPageView stackPageView = programActivity.getStackPageView();
        if (!stackPageView.isEmpty()) {
            stackPageView.clearPages();
        }
        if (rectParams == null) {
            return;
        }
        int[] workSpaceLocation = new int[2];
        workSpace.getLocationInWindow(workSpaceLocation);
        // 当前x轴距workSpace的距离
        int currentX = rectParams.posX - workSpaceLocation[0];
        // 当前y轴距workSpace的距离
        int currentY = rectParams.posY - workSpaceLocation[1];
        // The view is laid out at once, and its margin layout params are set to the same rectangle
        // for later layout passes.
        areaView.layout(currentX, currentY, currentX + rectParams.width, currentY + rectParams.height);
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) areaView.getLayoutParams();
        marginLayoutParams.leftMargin = rectParams.posX - workSpaceLocation[0];
        marginLayoutParams.topMargin = rectParams.posY - workSpaceLocation[1];
        marginLayoutParams.width = rectParams.width;
        marginLayoutParams.height = rectParams.height;
        areaView.setLayoutParams(marginLayoutParams);

        float scale = workSpace.getScale();

        int width = rectParams.width;
        int height = rectParams.height;

        // Position snaps up to the next multiple of scale and size snaps down to the previous one,
        // and then both are divided by scale. For example, at scale 2 a rectangle at x 7 with
        // width 15 becomes x 8 and width 14, stored as model x 4 and width 7. With a fractional
        // scale the int casts truncate, so results may not land exactly on a multiple.
        int viewX = currentX;
        if ((currentX % scale) != 0) {
            viewX = (int) (currentX + (scale - currentX % scale));
        }

        int viewY = currentY;
        if ((currentY % scale) != 0) {
            viewY = (int) (currentY + (scale - currentY % scale));
        }

        int viewWidth = width;
        if ((width % scale) != 0) {
            viewWidth = (int) (width - width % scale);
        }
        int viewHeight = height;
        if ((height % scale) != 0) {
            viewHeight = (int) (height - height % scale);
        }

        areaView.setOriginalX((int) (viewX / scale));
        areaView.setOriginalY((int) (viewY / scale));
        areaView.setOriginalWidth((int) (viewWidth / scale));
        areaView.setOriginalHeight((int) (viewHeight / scale));

        if (areaView.isBorderEnable()) {
            // A border needs its own size on both sides plus 8 units. If the new model width or
            // height is smaller (below 14 with border size 3, for example), the border is disabled
            // and its type and value are reset.
            if ((int) (viewWidth / scale) < areaView.getOriginalBorderSize() * 2 + 8
                    || (int) (viewHeight / scale) < areaView.getOriginalBorderSize() * 2 + 8) {
                areaView.setBorderType(ColorMode.MOTLEY);
                areaView.setBorderValue("0");
                areaView.setBorderEnable(false);
            }
        }

        updateAreaInfo(areaView);
    }

    @Override
    public void onControlStart(ControlView.RectParams rect) {

    }

    @Override
    public void onControlEnd(ControlView.RectParams rect) {

    }

    @Override
    public void onZoom(int scale) {
        // scaleChanged records that a zoom happened, so onZoomEnd knows to disable the control
        // briefly.
        workSpace.zoomBy(scale);
        scaleChanged = true;
    }

    @Override
    public void onZoomStart() {

    }

    @TargetApi(16)
    @Override
    public void onZoomEnd() {
        int originWidth = workSpace.getOriginWidth();
        ViewGroup.LayoutParams params = workSpace.getLayoutParams();
        //缩放后的尺寸需是原尺寸的整数倍
        int width = params.width;
        // For a positive originWidth and a non-negative width, extra lies between 0 and
        // originWidth - 1, so limitedScale is at least 1 and the scale is snapped. A scale above 1
        // rounds to a whole number (2.4 to 2, 2.5 to 3), and any other scale rounds to one decimal
        // place (0.46 to 0.5).
        int extra = width % originWidth;
        int limitedScale = originWidth - extra;
        if (limitedScale > 0) {
            float scale = workSpace.getScale();
            if (scale > 1) {
                scale = Math.round(scale);
            } else {
                scale = Math.round(scale * 10) / 10f;
            }
            workSpace.setScale(scale);
        }
        // Places the control rectangle again for the snapped scale. The control is disabled for
        // 300 only when a zoom actually happened, and the flag is then cleared for the next
        // gesture.
        areaView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        if (scaleChanged) {
            controlView.setDisableForTime(300);
        }
        scaleChanged = false;
    }

    /**
     * 获取节点view
     */
    private NodeView getNodeView(Node node) {
        // Relies on the model's child index matching the AreaView's child index.
        int index = areaView.getModel().indexOfChild(node);
        return (NodeView) areaView.getChildAt(index);
    }

    @Override
    public void onNodeSelected(Node node) {
        int index = areaView.getModel().indexOfChild(node);

        // The stored node view's index is read again, because list moves may have shifted it.
        // Tapping the item already displayed while stacked pages are open does nothing and leaves
        // those pages open.
        this.displayedChild = areaView.indexOfChild(displayedNodeView);
        // 点击当前位置的编辑
        if (displayedChild == index && !programActivity.getStackPageView().isEmpty()) {
            return;
        }

        this.displayedChild = index;
        NodeView nodeView = (NodeView) areaView.getChildAt(index);
        this.displayedNodeView = nodeView;
        // 要编辑的控件view，选中
        areaView.setDisplayedChild(index);
        // refresh runs before selectNode, which receives the view read back from areaView after
        // the new index is set.
        programActivity.refresh();
        programActivity.selectNode(getDisplayedNodeView());
    }

    @Override
    public void onNodeDeleted(final Node node) {
        //画布上没有控件，直接返回
        if (areaView.getChildCount() == 0) {
            return;
        }
        // Stacked pages are closed before the dialog appears. The node is removed only when the
        // user confirms; cancelling leaves the area unchanged.
        StackPageView stackPageView = programActivity.getStackPageView();
        if (!stackPageView.isEmpty()) {
            stackPageView.clearPages();
        }
        CommonHintDialog dialog = CommonHintDialog.newInstance(R.string.delete_content,
                R.string.query_delete_content);
        dialog.setButtonText(getString(R.string.cancel), getString(R.string.confirm));
        dialog.show(getActivity().getSupportFragmentManager(), "deleteProgramDialog");
        dialog.setOnSureListener(() -> {
            removeNode(node);
        });
    }

    /**
     * 移除控件
     */
    private void removeNode(Node node) {
        // 获取要删除的view
        NodeView tobeDeletedView = getNodeView(node);
        //删除控件并更新列表视图
        areaView.removeView(tobeDeletedView);
        // The displayed index is read back from the area view after removal. The adapter is then
        // bound again to the area and that index, so the list and the canvas agree.
        this.displayedChild = areaView.getDisplayedChild();
        this.displayedNodeView = (NodeView) areaView.getChildAt(displayedChild);
        areaAdapter.setAreaView(areaView);
        areaAdapter.setSelectedIndex(displayedChild);
        programActivity.refresh();
    }

    @Override
    public void onItemMoved(int from, int to) {
        // The area view reorders its children using the list's from and to positions, and the
        // activity is then refreshed.
        areaView.moveChild(from, to);
        programActivity.refresh();
    }

}
