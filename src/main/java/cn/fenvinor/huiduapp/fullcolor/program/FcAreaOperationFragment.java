/*
 * Edits one area of a full-color program. The user can move and resize it through a ControlView
 * overlay, and can select, reorder, add or delete its child nodes through a list of icons.
 * onCreateView takes the current edit area from the host and registers a one-shot layout listener
 * and a workspace zoom listener. onGlobalLayout maps the area's unscaled original rectangle into
 * window pixels for the overlay. onChanging maps the overlay's rectangle back, lays the area out
 * and stores the new original values. Every zoom re-registers the layout listener so the overlay
 * resyncs after the scale changes. The list adapter mirrors the area model's children, and the
 * selection lives in the area's displayed child and in preSelected.
 */
package cn.fenvinor.huiduapp.fullcolor.program;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.fullcolor.IProgramActivity;

import com.galtedex.fullcolorprogram.view.ControlView;
import com.galtedex.fullcolorprogram.view.StackPageView;
import com.galtedex.fullcolorprogram.view.widget.AreaView;
import com.galtedex.fullcolorprogram.view.widget.NodeView;
import com.galtedex.fullcolorprogram.view.widget.ProgramWorkSpace;
import com.galtedex.fullcolorprogram.view.widget.VideoAreaView;
import com.galtedex.fullcolorprogram.xml.Node;
import com.galtedex.fullcolorprogram.xml.project.Area;
import com.galtedex.fullcolorprogram.xml.project.BorderType;
import com.galtedex.fullcolorprogram.xml.project.Screen;

import java.util.ArrayList;
import java.util.List;

/**
 * 全彩区域（AreaView）的编辑界面
 */
public class FcAreaOperationFragment extends BaseProgramFragment implements
        View.OnClickListener, ControlView.OnCancelListener, ControlView.OnZoomListener, AdapterView.OnItemClickListener, ViewTreeObserver.OnGlobalLayoutListener, ProgramWorkSpace.OnZoomListener, ControlView.OnControlListener {

    private ControlView mControlView;

    private TextView mScaleText;
    private TextView mAreaPositionInfo, mAreaSizeInfo;

    private AreaListViewAdapter mAdapter;

    /**
     * The list position selected last. A second tap on the same position opens that node's
     * settings instead of reselecting it. It is synced from the area's displayed child in
     * onCreateView.
     */
    private int preSelected = -1;

    private AreaView mArea;
    private ProgramWorkSpace programWorkSpace; //全彩工作区域

    private ListView mListView;

    /**
     * Set by onZooming and cleared in onZoomEnd, so the ControlView is only disabled after a zoom
     * that actually changed the workspace.
     */
    private boolean mZooming;

    /**
     * Set in onCreateView from the screen's video support type; it changes where the add button
     * leads.
     */
    private boolean oneVideoOnBottom;

    public int getFragmentTag() {
        return IProgramActivity.FRAGMENT_AREA_OPERATION;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Also read again in onCreateView, since the view can be recreated while the fragment
        // instance survives.
        mArea = programActivity.getCurrentEditArea();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fc_area_operation,
                container, false);

        mControlView = (ControlView) view.findViewById(R.id.controlView);
        mControlView.setOnCancelListener(this);
        mControlView.setOnControlListener(this);
        mControlView.setOnZoomListener(this);
        mScaleText = (TextView) view.findViewById(R.id.txtScale);
        mAreaPositionInfo = (TextView) view.findViewById(R.id.txtAreaPositionInfo);
        mAreaSizeInfo = (TextView) view.findViewById(R.id.txtAreaSizeInfo);
        mAreaPositionInfo.setOnClickListener(this);
        mAreaSizeInfo.setOnClickListener(this);
        view.findViewById(R.id.setting).setOnClickListener(this);
        view.findViewById(R.id.add).setOnClickListener(this);
        view.findViewById(R.id.delete).setOnClickListener(this);
        view.findViewById(R.id.up).setOnClickListener(this);
        view.findViewById(R.id.down).setOnClickListener(this);
        mArea = programActivity.getCurrentEditArea();
        // The listener removes itself in onGlobalLayout, so it positions the overlay once after
        // this layout pass.
        mArea.getViewTreeObserver().addOnGlobalLayoutListener(this);
        programWorkSpace = programActivity.getProgramWorkSpace();
        programWorkSpace.addOnZoomListener(this);
        // Starting the selection at the displayed child means the first tap on that item opens its
        // settings straight away.
        preSelected = mArea.getDisplayedChild();

        mListView = (ListView) view.findViewById(R.id.list_view);
        mListView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        mListView.setOnItemClickListener(this);
        mAdapter = new AreaListViewAdapter(getActivity());
        mAdapter.setData(mArea.getModel());
        mListView.setAdapter(mAdapter);
        setAreaInfo(mArea);
        // Shows the current scale as a percentage, and re-registers the layout listener.
        onZoom(programWorkSpace.getScale());
        Screen screen = programActivity.getScreen();
        if (screen != null) {
            int supportVideoType = screen.getVideoSupportType();
            // 3: 视频只能在底部
            oneVideoOnBottom = supportVideoType == 3;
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
        // Calls recoverPosition on the area when the fragment goes away; onCancel does the same
        // before hiding.
        mArea.recoverPosition();
    }

    @TargetApi(16)
    @Override
    public void onDestroyView() {
        // Undoes the registration made in onCreateView. The global layout listener needs no
        // removal here because it removes itself.
        programWorkSpace.removeOnZoomListener(this);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting:
                programActivity.openBorderSettingView(mArea);
                break;
            case R.id.add://添加节点
                // When the screen's video support type is 3 and the child at index 0 is a
                // VideoAreaView, add opens the video picker instead of the general add-view
                // fragment.
                if (oneVideoOnBottom && mArea.getChildCount() > 0) {
                    if (mArea.getChildAt(0) instanceof VideoAreaView) {
                        //视频只能在底部,需要添加视频
                        programActivity.switchFragment(IProgramActivity.FRAGMENT_VIDEO_PICKER);
                        break;
                    }
                }
                programActivity.switchFragment(IProgramActivity.FRAGMENT_ADD_AREA_VIEW);
                break;
            case R.id.delete:
                // An empty area has nothing to delete. Otherwise the displayed child is removed,
                // and the adapter is rebuilt from the model.
                if (mArea.getChildCount() == 0) {
                    break;
                }
                mArea.removeView(getSelectedNode());
                mAdapter.setData(mArea.getModel());
                mAdapter.notifyDataSetChanged();
                programActivity.refreshDots();
                break;
            case R.id.up:
                NodeView upNode = getSelectedNode();
                int upIndex = mArea.indexOfChild(upNode);
                // Index 0 cannot move lower and -1 means the node was not found. For example, with
                // index 2, bringDown puts it at 1, and the displayed child and preSelected follow
                // so the same node stays selected.
                if (upIndex != 0 && upIndex != -1) {
                    mArea.bringDown(getSelectedNode());
                    mArea.setDisplayedChild(upIndex - 1);
                    preSelected = upIndex - 1;
                    mAdapter.setData(mArea.getModel());
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.down:
                NodeView downNode = getSelectedNode();
                int downIndex = mArea.indexOfChild(downNode);
                // The last child cannot move higher. For example, with 3 children and index 1,
                // bringUp moves it to 2 and the selection follows.
                if (downIndex != mArea.getChildCount() - 1) {
                    mArea.bringUp(getSelectedNode());
                    mArea.setDisplayedChild(downIndex + 1);
                    preSelected = downIndex + 1;
                    mAdapter.setData(mArea.getModel());
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.txtAreaPositionInfo:
                // Toggles the move lock and swaps the icon between origin and lock. setBounds is
                // needed because setCompoundDrawables draws a drawable using its existing bounds.
                boolean canMove = mControlView.getCanMove();
                canMove = !canMove;
                mControlView.setCanMove(canMove);
                int drawableId = canMove ? R.drawable.origin
                        : R.drawable.lock;
                Drawable drawable = getResources().getDrawable(drawableId);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                mAreaPositionInfo.setCompoundDrawables(drawable, null, null,
                        null);
                break;
            case R.id.txtAreaSizeInfo:
                // Same toggle for resizing, with the size and lock icons.
                boolean canZoom = mControlView.getCanZoom();
                canZoom = !canZoom;
                mControlView.setCanZoom(canZoom);
                int drawableId2 = canZoom ? R.drawable.size
                        : R.drawable.lock;
                Drawable drawable2 = getResources().getDrawable(
                        drawableId2);
                drawable2.setBounds(0, 0, drawable2.getMinimumWidth(),
                        drawable2.getMinimumHeight());
                mAreaSizeInfo.setCompoundDrawables(drawable2, null, null, null);
                break;

        }

    }

    //获取当前选中的node
    private NodeView getSelectedNode() {
        // The displayed child index doubles as the selected node, so the list selection and the
        // area stay in step.
        int watch = mArea.getDisplayedChild();
        return (NodeView) mArea.getChildAt(watch);
    }

    @Override
    public void onCancel() {
        // Cancel works in two steps. If any setting pages are open, it closes them all first. Only
        // when none are open does it restore the area and hide every fragment.
        StackPageView settingView = programActivity.getSettingView();
        if (!settingView.isEmpty()) {
            settingView.popAll();
        } else {
            mArea.recoverPosition();
            programActivity.switchFragment(IProgramActivity.FRAGMENT_ALL_HIDE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // A tap on the already-selected item finds the node's view through its model and opens its
        // settings. Any other tap selects that item and refreshes the list so the highlight moves.
        if (preSelected == position) {
            NodeView nodeView = programActivity.getViewByModel(mAdapter
                    .getItem(position));
            programActivity.openSettingView(nodeView);
        } else {
            mArea.setDisplayedChild(position);
            mAdapter.setData(mArea.getModel());
            mAdapter.notifyDataSetChanged();
            preSelected = position;
        }
    }

    @Override
    public void onGlobalLayout() {
        // Removes itself first so it runs once per registration; onZoom and onZoomEnd add it
        // again.
        mArea.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        ControlView.RectParams rectParams = mControlView.getRectParams();
        if (rectParams == null) {
            rectParams = mControlView.new RectParams();
        }
        int relativeX = mArea.getOriginalX();//区域真实坐标
        int relativeY = mArea.getOriginalY();
        int relativeW = mArea.getOriginalWidth();
        int relativeH = mArea.getOriginalHeight();
        float scale = programWorkSpace.getScale();
        int[] location = new int[2];
        programWorkSpace.getLocationInWindow(location);
        // Adding 0.5 before the cast rounds positive values to the nearest pixel. For example,
        // width 64 at scale 2.5 gives 160.5, which becomes 160. minSize is 8 unscaled units.
        rectParams.width = (int) (relativeW * scale + 0.5);
        rectParams.height = (int) (relativeH * scale + 0.5);
        rectParams.minSize = (int) (8 * scale + 0.5);
        // Window X is the workspace's left edge in the window plus the scaled original X. For
        // example, location 100, X 10 and scale 2 give 120.
        rectParams.posX = location[0] + (int) (relativeX * scale + 0.5);
        rectParams.posY = location[1] + (int) (relativeY * scale + 0.5);

        // The overlay's movement limits are the workspace inset by the border size on every side,
        // so the area cannot be dragged onto the workspace border.
        int borderSize = 0;
        if (programWorkSpace.isBorderEnable()) {
            borderSize = programWorkSpace.getBorderSize();
        }

        //设置控制点的大小
        mControlView.setRectParams(rectParams);
        //设置控制点的边界
        mControlView.setIsActiveAreaLimit(true);
        mControlView.setActiveAreaX(location[0] + borderSize);
        mControlView.setActiveAreaY(location[1] + borderSize);
        mControlView
                .setActiveAreaWidth(programWorkSpace.getWidth() - borderSize * 2);
        mControlView.setActiveAreaHeight(programWorkSpace.getHeight()
                - borderSize * 2);

    }

    @Override
    public void onZoom(float scale) {
        String info = (int) (scale * 100) + "%";
        mScaleText.setText(info);
        mArea.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setAreaInfo(AreaView areaView) {//显示Area的宽高和位置
        if (areaView != null) {
            mAreaPositionInfo.setText(areaView.getOriginalX() + ","
                    + areaView.getOriginalY());
            mAreaSizeInfo.setText(areaView.getOriginalWidth() + ","
                    + areaView.getOriginalHeight());
        }
    }

    @Override
    public void onChangeStart(ControlView.RectParams rectParams) {

    }

    @Override
    public synchronized void onChanging(ControlView.RectParams rectParams) {
        StackPageView settingView = programActivity.getSettingView();
        if (!settingView.isEmpty()) {
            settingView.popAll();
        }
        if (rectParams != null) {
            int[] location = new int[2];
            programWorkSpace.getLocationInWindow(location);
            // Converts the overlay's window coordinates back to pixels relative to the workspace.
            int left = rectParams.posX - location[0];
            int top = rectParams.posY - location[1];
            mArea.layout(left, top, rectParams.width + left, rectParams.height
                    + top);

            // The new position is applied through layout() for immediate effect and also stored in
            // the margins and size, so the next layout pass keeps it. The cast requires the parent
            // to use margin layout params.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mArea
                    .getLayoutParams();
            layoutParams.leftMargin = rectParams.posX - location[0];
            layoutParams.topMargin = rectParams.posY - location[1];

            layoutParams.width = rectParams.width;
            layoutParams.height = rectParams.height;
            mArea.setLayoutParams(layoutParams);
            float scale = programWorkSpace.getScale();
            int renX = rectParams.posX - location[0];//转换为真实坐标
            int renY = rectParams.posY - location[1];
            int renW = rectParams.width;
            int renH = rectParams.height;
            // X and Y are pushed up toward the next multiple of scale before dividing, while W and
            // H are cut down to a multiple. For example, at scale 2 an X of 7 becomes 8 and then
            // 4, and a width of 7 becomes 6 and then 3. The int/float division is truncated by the
            // cast.
            if (renX % scale != 0) {
                renX = (int) (renX + (scale - renX % scale));
            }
            renX = (int) (renX / scale);

            if (renY % scale != 0) {
                renY = (int) (renY + (scale - renY % scale));
            }
            renY = (int) (renY / scale);
            if (renW % scale != 0) {
                renW = (int) (renW - renW % scale);
            }
            renW = (int) (renW / scale);
            if (renH % scale != 0) {
                renH = (int) (renH - renH % scale);
            }
            renH = (int) (renH / scale);

            mArea.setOriginalX(renX);
            mArea.setOriginalY(renY);
            mArea.setOriginalWidth(renW);
            mArea.setOriginalHeight(renH);

            //处理边框过小显示不正确的问题
            if (mArea.isBorderEnable()) {
                // A border needs at least twice its size plus 8 units on each side. For example, a
                // border of 5 needs 18, so a width of 17 disables the border and resets it to
                // MOTLEY with value "0".
                if (renW < mArea.getOriginalBorderSize() * 2 + 8 || renH < mArea.getOriginalBorderSize() * 2 + 8) {
                    mArea.setBorderType(BorderType.MOTLEY);
                    mArea.setBorderValue("0");
                    mArea.setBorderEnable(false);
                }
            }

            // Refreshes the position and size labels from the new original values on every change.
            setAreaInfo(mArea);
        }
    }

    @Override
    public void onChangeEnd(ControlView.RectParams rectParams) {

    }

    @Override
    public void onZoomStart() {
    }

    @Override
    public void onZooming(int offset) {
        // Forwards each pinch step to the workspace and marks that a real zoom happened.
        programWorkSpace.zoom(offset);
        mZooming = true;
    }

    @TargetApi(16)
    @Override
    public void onZoomEnd() {
        // Snaps the workspace scale to the nearest whole number when offsetX is positive, for
        // example 2.4 to 2. The layout listener is then queued so the overlay resyncs to the new
        // scale.
        int originWidth = programWorkSpace.getOriginWidth();
        int remainder = programWorkSpace.getLayoutParams().width % originWidth;
        int offsetX = originWidth - remainder;
        if (offsetX > 0) {
            int s = Math.round(programWorkSpace.getScale());
            programWorkSpace.setScale(s);
        }

        mArea.getViewTreeObserver().addOnGlobalLayoutListener(this);
        if (mZooming) {
            // Disables the ControlView for 300 ms, but only when onZooming ran since the last zoom
            // end.
            mControlView.setDisableForTime(300);
        }
        mZooming = false;
    }

    /**
     * Used by the adapter to enlarge the selected node's icon.
     */
    private void setScale(View view, float scale) {
        view.setScaleX(scale);
        view.setScaleY(scale);
    }

    // 全彩父Area切换的底部的图片
    class AreaListViewAdapter extends BaseAdapter {

        /**
         * Holds a copy of the area model's children. setData only refills the list, so callers
         * must call notifyDataSetChanged afterwards.
         */
        private final Context mContext;
        private final List<Node> mWidgets;

        public AreaListViewAdapter(Context context) {
            mContext = context;
            mWidgets = new ArrayList<Node>();
        }

        public void setData(Area areaMode) {
            mWidgets.clear();
            for (int i = 0; i < areaMode.getChildCount(); i++) {
                Node areaView = areaMode.getChildAt(i);
                mWidgets.add(areaView);
            }
        }

        @Override
        public int getCount() {
            return mWidgets.size();
        }

        @Override
        public Node getItem(int position) {
            return mWidgets.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflated with a null root, so the row's own layout params come from the
                // ListView.
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.item_fc_areaview_icon, null);
            }
            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
            Node areaView = getItem(position);
            // Picks the icon from the node's tag. An unmatched tag leaves whatever image a
            // recycled row already had.
            switch (areaView.getTag()) {
                case "Text":
                    icon.setImageResource(R.drawable.text_area);
                    break;
                case "Clock":
                    icon.setImageResource(R.drawable.clock_area);
                    break;
                case "Image":
                    icon.setImageResource(R.drawable.image_area);
                    break;
                case "Video":
                    icon.setImageResource(R.drawable.video_area);
                    break;
                case "Temprature":
                    icon.setImageResource(R.drawable.temp_area);
                    break;
                case "Humidity":
                    icon.setImageResource(R.drawable.humidity_area);
                    break;
                case "Time":
                    icon.setImageResource(R.drawable.timing_area);
                    break;
            }
            // 当前选中的节点高亮放大，其余虚化
            if (mArea.getDisplayedChild() == position) {
                setScale(icon, 1.25f);
                icon.setAlpha(1.0f);
            } else {
                setScale(icon, 1.0f);
                icon.setAlpha(0.5f);
            }
            return convertView;
        }

    }
}
