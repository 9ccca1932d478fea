/*
 * Lets the user view the screen's properties and manage the areas of the program open in the
 * workspace. onCreateView fills in the screen's name and size and builds a list of areas backed by
 * the workspace's program model. onClick switches between the program attributes panel and the
 * area manager panel, and only the latter shows the add button. Each list row shows an area's
 * index and one icon per content node. Its buttons reorder or delete the matching view in the
 * workspace and then redraw the list, and tapping a row selects that area for editing.
 */
package cn.fenvinor.huiduapp.fullcolor.program;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;

import com.galtedex.fullcolorprogram.view.StackPageView;
import com.galtedex.fullcolorprogram.view.widget.AreaView;
import com.galtedex.fullcolorprogram.view.widget.NodeView;
import com.galtedex.fullcolorprogram.view.widget.ProgramWorkSpace;
import com.galtedex.fullcolorprogram.model.Node;
import com.galtedex.fullcolorprogram.model.Area;
import com.galtedex.fullcolorprogram.model.Clock;
import com.galtedex.fullcolorprogram.model.Humidity;
import com.galtedex.fullcolorprogram.model.Image;
import com.galtedex.fullcolorprogram.model.Program;
import com.galtedex.fullcolorprogram.model.Temperature;
import com.galtedex.fullcolorprogram.model.Text;
import com.galtedex.fullcolorprogram.model.Time;
import com.galtedex.fullcolorprogram.model.Video;

public class FcProgramManagerFragment extends BaseProgramFragment implements View.OnClickListener {

    private TextView txtProgramAttr;
    private TextView txtAreaManager;
    private ViewGroup mAreaManagerLayout;
    private ListView mListView;
    /**
     * Taken from the host activity in onCreate; the adapter reads its program model, and the row
     * buttons move and remove its child views.
     */
    private ProgramWorkSpace programWorkSpace;
    private LinearLayout programLayout;
    private ImageButton btnAdd;
    /**
     * Kept so row buttons can call notifyDataSetChanged and row clicks can look up an area by list
     * position.
     */
    private AreaViewAdapter mAdapter;
    /**
     * Side length in pixels of each content icon in a row, derived from 40dp.
     */
    private int mTypeWidth;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        programWorkSpace = programActivity.getWorkSpace();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fc_program_manager, container, false);
        View fuzzyView = view.findViewById(R.id.fuzzy_view);
        programActivity.fuzzyView(fuzzyView);
        view.setOnClickListener(this);
        programLayout = (LinearLayout) view.findViewById(R.id.layout_program);
        mAreaManagerLayout = (ViewGroup) view.findViewById(R.id.area_manager);
        txtProgramAttr = (TextView) view.findViewById(R.id.txt_program_attr);
        txtAreaManager = (TextView) view.findViewById(R.id.txt_area_manager);
        txtProgramAttr.setOnClickListener(this);
        txtAreaManager.setOnClickListener(this);
        TextView txtHeight = (TextView) view.findViewById(R.id.txt_height);
        TextView txtWidth = (TextView) view.findViewById(R.id.txt_width);
        txtHeight.setText(String.format(getActivity().getResources().getString(R.string.value_height), programActivity.getScreen().getHeight()));
        txtWidth.setText(String.format(getActivity().getResources().getString(R.string.value_width), programActivity.getScreen().getWidth()));
        TextView txtDeviceName = (TextView) view.findViewById(R.id.txt_device_name);
        txtDeviceName.setText(programActivity.getScreen().getName());
        mListView = (ListView) view.findViewById(R.id.list_view);
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mListView.setEmptyView(view.findViewById(R.id.empty_prompt));
        // The adapter keeps the program model returned at this point and reads its children each
        // time the list is drawn.
        mListView.setAdapter(mAdapter = new AreaViewAdapter((Context) programActivity, programWorkSpace.getModel()));
        btnAdd = (ImageButton) view.findViewById(R.id.add);
        btnAdd.setOnClickListener(this);
        float scale = getResources().getDisplayMetrics().density;
        // Converts 40dp to pixels rounded to nearest: with density 2.0, 40 * 2.0 + 0.5 = 80.5,
        // which the cast truncates to 80; with density 1.5, 60.5 becomes 60.
        mTypeWidth = (int) (40 * scale + 0.5);
        programActivity.getScreen();
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_program_manager:
                StackPageView settingView = programActivity.getStackPageView();
                // A tap here first closes the top page of the stack view, and only when that stack
                // is empty does it switch to page 0.
                if (!settingView.isEmpty()) {
                    settingView.popPage();
                } else {
                    programActivity.switchPage(0);
                }
                break;
            case R.id.add:
                programActivity.switchPage(2);
                break;
            case R.id.txt_program_attr:
                // The two titles act as tabs: the tapped one turns white and shows its panel, the
                // other takes the title_text color, and the add button is visible only with the
                // area manager panel.
                programLayout.setVisibility(View.VISIBLE);
                mAreaManagerLayout.setVisibility(View.GONE);
                btnAdd.setVisibility(View.GONE);
                txtProgramAttr.setTextColor(Color.WHITE);
                txtAreaManager.setTextColor(getActivity().getResources().getColor(R.color.title_text));
                break;
            case R.id.txt_area_manager:
                programLayout.setVisibility(View.GONE);
                mAreaManagerLayout.setVisibility(View.VISIBLE);
                btnAdd.setVisibility(View.VISIBLE);
                txtAreaManager.setTextColor(Color.WHITE);
                txtProgramAttr.setTextColor(getActivity().getResources().getColor(R.color.title_text));
                break;
            default:
                break;
        }

    }

    @Override
    public int getPageType() {
        return 1;
    }

    /**
     * Holds the views of one list row plus the area it currently shows; the area field is
     * reassigned each time getView rebinds the row, so button clicks act on the latest bound area.
     */
    class ViewHolder
            implements View.OnClickListener {
        TextView txtIndex;
        LinearLayout layoutAreaViews;
        ImageView ivUp;
        ImageView ivDown;
        ImageView ivDelete;
        Area area;
        LinearLayout areaItem;

        public ViewHolder(View convertView) {
            txtIndex = (TextView) convertView.findViewById(R.id.txt_index);
            layoutAreaViews = (LinearLayout) convertView.findViewById(R.id.layout_areaViews);
            ivUp = (ImageView) convertView.findViewById(R.id.up);
            ivDown = (ImageView) convertView.findViewById(R.id.down);
            ivDelete = (ImageView) convertView.findViewById(R.id.delete);
            areaItem = (LinearLayout) convertView.findViewById(R.id.areaItem);
            ivUp.setOnClickListener(this);
            ivDown.setOnClickListener(this);
            ivDelete.setOnClickListener(this);
            // getView replaces this listener with an OnAreaItemClickListener for the bound
            // position each time the row is bound.
            areaItem.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The area's view is looked up at click time, so its index in the workspace reflects
            // any earlier moves.
            NodeView nodeView = programActivity.findNodeView(area);
            switch (v.getId()) {
                case R.id.up:
                    // The list shows areas in reverse workspace order, so moving a row up raises
                    // its workspace index by one; with 3 areas, a view at index 1 sits at list
                    // position 1 and, moved to index 2, lands at list position 0.
                    programWorkSpace.moveChild(programWorkSpace.indexOfChild(nodeView), programWorkSpace.indexOfChild(nodeView) + 1);
                    programActivity.setModified(true);
                    break;
                case R.id.down:
                    // Lowering the workspace index by one puts the row one place lower in the
                    // list.
                    programWorkSpace.moveChild(programWorkSpace.indexOfChild(nodeView), programWorkSpace.indexOfChild(nodeView) - 1);
                    programActivity.setModified(true);
                    break;
                case R.id.delete:
                    programWorkSpace.removeView(nodeView);
                    // The activity is refreshed only after a delete, not after a move.
                    programActivity.refresh();
                    programActivity.setModified(true);
                    break;
                default:
                    break;
            }
            // Every button path ends here so the list is redrawn from the current model.
            mAdapter.notifyDataSetChanged();
        }

    }

    class AreaViewAdapter extends BaseAdapter {

        Program program;
        Context mContext;

        public AreaViewAdapter(Context context, Program program) {
            this.program = program;
            this.mContext = context;
        }

        @Override
        public int getCount() {
            // A null program gives a count of zero, so the list shows the empty_prompt view set in
            // onCreateView.
            return program == null ? 0 : program.getChildCount();
        }

        // Areas are listed topmost first, so positions run in reverse child order
        @Override
        public Area getItem(int position) {
            return program == null ? null : (Area) program.getChildAt(program.getChildCount() - position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_area_manager,
                        null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Area area = getItem(position);
            holder.txtIndex.setText(String.valueOf(position + 1));
            // Position 0 is the topmost area and the last position is the bottom one, so the arrow
            // that would leave the list is dimmed to 0.1 alpha and made unclickable, while the
            // others stay at 0.4.
            if (position == 0) {
                holder.ivUp.setAlpha(0.1f);
                holder.ivUp.setClickable(false);
            } else {
                holder.ivUp.setAlpha(0.4f);
                holder.ivUp.setClickable(true);
            }
            if (position == getCount() - 1) {
                holder.ivDown.setAlpha(0.1f);
                holder.ivDown.setClickable(false);
            } else {
                holder.ivDown.setAlpha(0.4f);
                holder.ivDown.setClickable(true);
            }
            holder.area = area;
            // Rows are recycled, so icons added for an earlier area are cleared before this area's
            // icons are added.
            holder.layoutAreaViews.removeAllViews();
            int areaViewCount = area.getChildCount();
            if (areaViewCount > 0) {
                for (int i = 0; i < areaViewCount; i++) {
                    Node areaNode = area.getChildAt(i);
                    ImageView imgView = new ImageView(mContext);
                    // Each icon carries its area and its node as tags under the area and area_view
                    // ids.
                    imgView.setTag(R.id.area, area);
                    imgView.setTag(R.id.area_view, areaNode);
                    // A node of any type other than these seven still gets an icon view, just with
                    // no image set, so it takes up a slot.
                    if (areaNode instanceof Text) {
                        imgView.setImageResource(R.drawable.text_area);
                    } else if (areaNode instanceof Clock) {
                        imgView.setImageResource(R.drawable.clock_area);
                    } else if (areaNode instanceof Image) {
                        imgView.setImageResource(R.drawable.image_area);
                    } else if (areaNode instanceof Video) {
                        imgView.setImageResource(R.drawable.video_area);
                    } else if (areaNode instanceof Temperature) {
                        imgView.setImageResource(R.drawable.temp_area);
                    } else if (areaNode instanceof Humidity) {
                        imgView.setImageResource(R.drawable.humidity_area);
                    } else if (areaNode instanceof Time) {
                        imgView.setImageResource(R.drawable.timing_area);
                    }
                    ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(mTypeWidth, mTypeWidth);
                    imgView.setLayoutParams(marginLayoutParams);
                    // Padding is in raw pixels, not dp, so the 10px side gaps do not scale with
                    // density.
                    imgView.setPadding(10, 0, 10, 0);
                    holder.layoutAreaViews.addView(imgView);
                }
            }
            // A new listener is created on each bind so a tap uses the position this row shows
            // now.
            holder.areaItem.setOnClickListener(new OnAreaItemClickListener(position));
            return convertView;
        }
    }

    /**
     * Opens editing for the area at a fixed list position, resolving the position to an area only
     * when the row is tapped.
     */
    private class OnAreaItemClickListener implements View.OnClickListener {

        private int mPosition;

        public OnAreaItemClickListener(int postion) {
            mPosition = postion;
        }

        @Override
        public void onClick(View v) {
            Node area = mAdapter.getItem(mPosition);
            AreaView currentAreaView = (AreaView) programActivity.findNodeView(area);
            // If findNodeView finds no view for the area, the tap does nothing.
            if (currentAreaView != null) {
                // The chosen area's view becomes the edit area and is raised to the front before
                // page 3 is shown.
                programActivity.setEditArea(currentAreaView);
                currentAreaView.bringToFront();
                programActivity.switchPage(3);
            }
        }
    }
}
