/*
 * Lets the user edit the area currently being edited in the workspace. A ControlView overlay moves
 * and resizes the area, a list shows the area's child nodes with the displayed one highlighted,
 * and buttons reorder, delete, add or open settings. onCreateView wires the listeners and
 * registers a global layout listener that runs once; onGlobalLayout then maps the area's original,
 * unscaled coordinates into window pixels for the overlay. Drag events go the other way in
 * onChanging, which divides overlay pixels by the workspace scale to get original units. A zoom
 * change re-arms the layout listener so the overlay is recomputed, and preSelected is shared by
 * the click handlers and the list adapter.
 */
package cn.fenvinor.huiduapp.fullcolor.fragments.program;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;

import com.galtedex.fullcolorprogram.view.ControlView;
import com.galtedex.fullcolorprogram.view.StackPageView;
import com.galtedex.fullcolorprogram.view.widget.AreaView;
import com.galtedex.fullcolorprogram.view.widget.ClockAreaView;
import com.galtedex.fullcolorprogram.view.widget.NodeView;
import com.galtedex.fullcolorprogram.view.widget.ProgramWorkSpace;
import com.galtedex.fullcolorprogram.xml.Node;
import com.galtedex.fullcolorprogram.xml.project.Area;
import com.galtedex.fullcolorprogram.xml.project.BorderType;

public class FcAreaOperationFragment extends BaseProgramFragment implements
        View.OnClickListener,
        ControlView.OnCancelListener,
        ControlView.OnZoomListener,
        AdapterView.OnItemClickListener,
        ViewTreeObserver.OnGlobalLayoutListener,
        ProgramWorkSpace.OnZoomListener,
        ControlView.OnControlListener
{
private AreaView mArea;
    private ControlView mControlView;
    private ListView mListView;
    private AreaListViewAdapter mAdapter;
    private ProgramWorkSpace programWorkSpace;
    /**
     * List position that was last selected. It stays -1 until onCreateView copies the displayed
     * child index into it. onItemClick uses it to tell a repeat tap from a new selection, and the
     * adapter uses it to choose the shrink animation.
     */
    private int preSelected = -1;
    private View mMore;

    /**
     * Grow and shrink animations, loaded once in onCreate and shared by every list row.
     */
    private Animation selectedAni,unSelectedAni;

    private TextView mScaleText;

    private TextView mAreaPositionInfo ;
    private TextView mAreaSizeInfo;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // programActivity is already set here because onAttach runs before onCreate.
        mArea = programActivity.getCurrentEditArea();
        selectedAni = AnimationUtils.loadAnimation(getActivity(), R.anim.item_scale_to_big);
        unSelectedAni = AnimationUtils.loadAnimation(getActivity(), R.anim.item_scale_to_small);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fc_area_operation, container, false);
        mControlView = (ControlView) view.findViewById(R.id.controlView);//边框
        mControlView.setOnCancelListener(this);
        mControlView.setOnControlListener(this);
        mControlView.setOnZoomListener(this);
        mScaleText = (TextView) view.findViewById(R.id.txtScale);

        mAreaPositionInfo = (TextView)view.findViewById(R.id.txtAreaPositionInfo);
        mAreaSizeInfo = (TextView)view.findViewById(R.id.txtAreaSizeInfo);

        mAreaPositionInfo.setOnClickListener(this);
        mAreaSizeInfo.setOnClickListener(this);

        mMore = view.findViewById(R.id.more);
        mMore.setOnClickListener(this);
        view.findViewById(R.id.setting).setOnClickListener(this);
        view.findViewById(R.id.add).setOnClickListener(this);
        view.findViewById(R.id.delete).setOnClickListener(this);
        view.findViewById(R.id.up).setOnClickListener(this);
        view.findViewById(R.id.down).setOnClickListener(this);
        //获取当前正在编辑的区域
        mArea = programActivity.getCurrentEditArea();
        // onGlobalLayout removes itself after it runs, so registering it here computes the overlay
        // rectangle once, after the area has been laid out.
        mArea.getViewTreeObserver().addOnGlobalLayoutListener(this);
        //处理变焦事件
        programWorkSpace = programActivity.getProgramWorkSpace();
        programWorkSpace.addOnZoomListener(this);
        // Starting from the child that is already displayed means the first tap on that row opens
        // its settings instead of reselecting it.
        preSelected = mArea.getDisplayedChild();
        mListView = (ListView) view.findViewById(R.id.list_view);
        mListView.setOnItemClickListener(this);
        mAdapter = new AreaListViewAdapter(getActivity(), mArea.getModel());
        mListView.setAdapter(mAdapter);
        setAreaInfo(mArea);
        // Calling onZoom directly fills in the scale percentage and registers the layout listener
        // again.
        onZoom(programWorkSpace.getScale());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered again on resume because onGlobalLayout unregisters itself after each run;
        // this recomputes the overlay when the user returns to this fragment.
        mArea.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Calls recoverPosition on the area when the fragment is destroyed, as onCancel also does
        // before switching away.
        mArea.recoverPosition();
    }

    @TargetApi(16)
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops workspace zoom events from reaching this fragment once its views are gone.
        programWorkSpace.removeOnZoomListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add:
                programActivity.switchFragment(2);
                break;
            case R.id.up:
            {
                // Moves the selected node one index toward 0 with bringDown, then keeps it
                // displayed and selected at its new index. For example, a node at index 2 ends at
                // 1. Nothing happens when the node is already at index 0.
                NodeView nodeView = getSelectedNode();
                int selected = mArea.indexOfChild(nodeView);
                if (selected != 0) {
                    mArea.bringDown(getSelectedNode());
                    mArea.setDisplayedChild(selected - 1);
                    preSelected = selected - 1;
                    mAdapter.notifyDataSetChanged();
                }
            }
                break;
            case R.id.down:
            {
                // Moves the selected node one index toward the end with bringUp and follows it
                // with the selection. For example, index 1 becomes 2 in a list of 4. Nothing
                // happens when the node is already last.
                NodeView nodeView = getSelectedNode();
                int selected = mArea.indexOfChild(nodeView);
                if (selected != mArea.getChildCount() - 1) {
                    mArea.bringUp(getSelectedNode());
                    mArea.setDisplayedChild(selected + 1);
                    preSelected = selected + 1;
                    mAdapter.notifyDataSetChanged();
                }
            }
                break;
            case R.id.setting:
                programActivity.openBorderSettingView(mArea);
                break;
            case R.id.delete:
                // Deletes the displayed node only when the area has children, then refreshes the
                // list.
                if (mArea.getChildCount() != 0) {
                    mArea.removeView(getSelectedNode());
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.more:
                programActivity.openSettingView(getSelectedNode());
                break;
            case R.id.txtAreaPositionInfo:
            {
                // Toggles whether the overlay may move the area. The icon shows origin when moving
                // is allowed and lock when it is not. setBounds is required because
                // setCompoundDrawables draws using the bounds the drawable already has.
                boolean in = !mControlView.getCanMove();
                mControlView.setCanMove(in);
                if(in)
                {
                    Drawable top = getResources().getDrawable(R.drawable.origin);
                    top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
                    mAreaPositionInfo.setCompoundDrawables(top, null, null, null);
                }else{
                    Drawable top = getResources().getDrawable(R.drawable.lock);
                    top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
                    mAreaPositionInfo.setCompoundDrawables(top, null, null, null);
                }
            }
            break;
        case R.id.txtAreaSizeInfo:
        {
            // Same toggle as for position, but it controls resizing and shows the size icon when
            // resizing is allowed.
            boolean in = !mControlView.getCanZoom();
            mControlView.setCanZoom(in);
            if(in)
            {
                Drawable top = getResources().getDrawable(R.drawable.size);
                top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
                mAreaSizeInfo.setCompoundDrawables(top, null, null, null);
            }else{
                Drawable top = getResources().getDrawable(R.drawable.lock);
                top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
                mAreaSizeInfo.setCompoundDrawables(top, null, null, null);
            }
        }
        break;

        default:
            break;
        }
    }
    private NodeView getSelectedNode()
    {
        // The selected node is the area's currently displayed child.
        int watch = mArea.getDisplayedChild();
        return (NodeView)mArea.getChildAt(watch);
    }

    @Override
    public void onCancel() {
        // A first cancel only closes any open setting pages. The area is restored and the activity
        // switches back only when the setting stack is already empty.
        StackPageView settingView = programActivity.getSettingView();
        if(!settingView.isEmpty()) {
            settingView.popAll();
            return;
        }
        mArea.recoverPosition();
        programActivity.switchFragment(0);
    }
    /**
     * 处理列表子项目点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the row that is already selected opens its settings. Tapping any other row makes
        // that node displayed and remembers it as the new selection.
        if(preSelected == position) {
            programActivity.openSettingView(mAdapter.getItem(position).getView());
        }else{
            mArea.setDisplayedChild(position);
            mAdapter.notifyDataSetChanged();
            preSelected = position;
        }
    }
    @TargetApi(16)
    @Override
    public void onGlobalLayout() {
        // Removed at once so the overlay is recalculated only after an explicit registration, not
        // on every layout pass.
        mArea.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        ControlView.RectParams params = mControlView.getRectParams();
        if(params == null)
        {
            // The overlay may have no RectParams yet, so a new one is created here.
            params = mControlView.new RectParams();
        }
        int x = mArea.getOriginalX();
        int y = mArea.getOriginalY();
        int w = mArea.getOriginalWidth();
        int h = mArea.getOriginalHeight();
        float scale = programWorkSpace.getScale();
        int[] location = new int[2];
        programWorkSpace.getLocationInWindow(location);
        // Original units are scaled into window pixels, and adding 0.5 rounds non-negative values
        // to the nearest pixel. Example: x=10, w=64, scale 2.5, workspace at window (100,200):
        // width=(int)160.5=160, posX=100+(int)25.5=125, minSize=(int)20.5=20.
        params.width = (int)(w * scale + 0.5);
        params.height = (int)(h * scale + 0.5);
        params.minSize = (int)(8.0f * scale + 0.5);
        params.posX = location[0] + (int)(x * scale + 0.5);
        params.posY = location[1] + (int)(y * scale + 0.5);
        // The overlay is confined to the workspace's window rectangle. When the workspace border
        // is enabled, that rectangle is inset by the border size on each side, e.g. a 2-pixel
        // border on a 256x128 workspace leaves 252x124.
        int borderSize = 0;
        if(programWorkSpace.isBorderEnable())
            borderSize = programWorkSpace.getBorderSize();
        mControlView.setRectParams(params);

        mControlView.setIsActiveAreaLimit(true);
        mControlView.setActiveAreaX(location[0] + borderSize);
        mControlView.setActiveAreaY(location[1] + borderSize);
        mControlView.setActiveAreaWidth(programWorkSpace.getWidth() - borderSize*2);
        mControlView.setActiveAreaHeight(programWorkSpace.getHeight() - borderSize*2);
    }
    @Override
    public void onZoom(float scale) {
        // The percentage is truncated, e.g. scale 1.257 shows "125%".
        String percent = (int)(scale * 100) + "%";
        mScaleText.setText(percent);
        mArea.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }
@Override
public void onChangeStart(ControlView.RectParams params) {
}
    @Override
    public synchronized void onChanging(ControlView.RectParams params) {
        // Any edit closes open setting pages first. A null params stops the handler after that.
        StackPageView settingView = programActivity.getSettingView();
        if(!settingView.isEmpty()) {
            settingView.popAll();
        }
        if (params == null) return;
        ProgramWorkSpace workSpace = programActivity.getProgramWorkSpace();
        int[] location = new int[2];
        workSpace.getLocationInWindow(location);
        // Overlay coordinates are window-based, so the workspace's window offset is subtracted.
        // The area is laid out immediately, and the layout params are updated so the next layout
        // pass keeps the new position.
        int left = params.posX - location[0];
        int top = params.posY - location[1];
        mArea.layout(left, top, left + params.width, top + params.height);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mArea.getLayoutParams();
        lp.leftMargin = params.posX - location[0];
        lp.topMargin = params.posY - location[1];
        lp.width = params.width;
        lp.height = params.height;
        mArea.setLayoutParams(lp);
        float scale = workSpace.getScale();
        int w = params.width;
        int h = params.height;
        // Position is rounded up to the next multiple of the scale before dividing, while size is
        // rounded down. Example with scale 2: left 13 becomes 14, giving 7; width 25 becomes 24,
        // giving 12. Compound assignment with the float scale truncates each result back to int.
        if(left % scale != 0)
        {
            left += scale - (left % scale);
        }
        left = (int) (left / scale);
        if(top % scale != 0)
        {
            top += scale - (top % scale);
        }
        top = (int) (top / scale);
        if(w % scale != 0)
        {
            w -= w % scale;
        }
        w = (int) (w / scale);
        if(h % scale != 0)
        {
            h -= h % scale;
        }
        // Compound division truncates to int, the same way as the explicit casts above.
        h /= scale;
        mArea.setOriginalX(left);
        mArea.setOriginalY(top);
        mArea.setOriginalWidth(w);
        mArea.setOriginalHeight(h);
        // A bordered area too small to hold two borders plus 8 units loses its border; the border
        // type is set to MOTLEY and the value to "0". Example: with an original border of 4 the
        // limit is 16, so a height of 15 turns the border off.
        if(mArea.isBorderEnable())
        {
            if(w < mArea.getOriginalBorderSize()*2 + 8 || h < mArea.getOriginalBorderSize()*2 + 8)
            {
                mArea.setBorderType(BorderType.MOTLEY);
                mArea.setBorderValue("0");
                mArea.setBorderEnable(false);
            }
        }
        setAreaInfo(mArea);
    }

    /**
     * Shows the area's original, unscaled position and size as "x,y" and "w,h". A null view leaves
     * the texts unchanged.
     */
    public void setAreaInfo(AreaView view)
    {
        if(view != null){
            mAreaPositionInfo.setText(view.getOriginalX()+","+view.getOriginalY());
            mAreaSizeInfo.setText(view.getOriginalWidth()+","+view.getOriginalHeight());
        }
    }
@Override
    public void onChangeEnd(ControlView.RectParams params) {
    }

    @Override
    public void onZoomStart() {
    }

    @Override
    public void onZooming(int delta) {
        // The pinch delta goes straight to the workspace, which fires onZoom back to this fragment
        // when it calls its zoom listeners.
        ProgramWorkSpace workSpace = programActivity.getProgramWorkSpace();
        workSpace.zoom(delta);
    }
    @TargetApi(16)
    @Override
    public void onZoomEnd() {
        ProgramWorkSpace workSpace = programActivity.getProgramWorkSpace();
        // For a positive origin width and non-negative layout width, dis is between 1 and
        // originWidth, so the scale is snapped to the nearest whole number, e.g. 2.4 to 2 and 2.6
        // to 3.
        int originWidth = workSpace.getOriginWidth();
        int dis = workSpace.getLayoutParams().width % originWidth;
        dis = originWidth - dis;
        if(dis > 0)
        {
            int s = Math.round(workSpace.getScale());
            workSpace.setScale(s);
        }
    }
    /**
     * Adapter over the children of the area model. Each row is an icon for the child's node type.
     */
    class AreaListViewAdapter extends BaseAdapter
    {
        private Area area;
        private final Context mContext ;

        public AreaListViewAdapter(Context context,Area area)
        {
            mContext = context;
            this.area = area;
        }
        @Override
        public int getCount() {
            // A null model gives an empty list, and getItem then returns null.
            return area == null ? 0 : area.getChildCount();
        }

        @Override
        public Node getItem(int position) {
            return area == null ? null : (Node)(area.getChildAt(position));
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_fc_areaview_icon, null);
            }
            // 获取子项目的视图
            ImageView imgView = (ImageView) convertView.findViewById(R.id.icon);
            Node areaView = getItem(position);
            // The icon is chosen from the node's tag. Other tags leave the image as it was, so a
            // recycled row keeps its previous icon.
            switch(areaView.getTag())
            {
                case "Text":
                    imgView.setImageResource(R.drawable.text_area);
                    break;
                case "Video":
                    imgView.setImageResource(R.drawable.video_area);
                    break;
                case "Clock":
                    imgView.setImageResource(R.drawable.clock_area);
                    break;
                case "Image":
                    imgView.setImageResource(R.drawable.image_area);
                    break;
                default:break;
            }
            // A clock node is reset when its row is the displayed one.
            if(areaView.getView() instanceof  ClockAreaView)
            {
                ClockAreaView clockAreaView = (ClockAreaView)areaView.getView();
                if(mArea.getDisplayedChild() == position)
                    clockAreaView.resetClock();
            }
            // The displayed row plays the grow animation at full opacity. The row equal to
            // preSelected plays the shrink animation. All other rows stop animating and dim to
            // half opacity.
            if(mArea.getDisplayedChild() == position)
            {
                imgView.startAnimation(selectedAni);
                imgView.setAlpha(1f);
            }else if(preSelected ==position){
                imgView.startAnimation(unSelectedAni);
            }else{
                imgView.clearAnimation();
                imgView.setAlpha(0.5f);
            }
            return convertView;
        }
    }
}
