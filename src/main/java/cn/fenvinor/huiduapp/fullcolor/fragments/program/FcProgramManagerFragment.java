/*
 * Provides the program-level editing panel, with two tabs for program attributes and area
 * management, over the workspace obtained from the hosting program activity. onCreate fetches the
 * workspace before onCreateView builds the area list from its model, so that order matters. The
 * area list shows the program's areas in reverse child order. Tapping a row selects that area for
 * editing, while each row's up, down and delete icons reorder or remove the area's view in the
 * workspace and then refresh the whole list. Navigation to other panels goes through the
 * activity's fragment switching and its stacked setting view.
 */
package cn.fenvinor.huiduapp.fullcolor.fragments.program;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;

import com.galtedex.fullcolorprogram.view.StackPageView;
import com.galtedex.fullcolorprogram.view.widget.AreaView;
import com.galtedex.fullcolorprogram.view.widget.ProgramWorkSpace;
import com.galtedex.fullcolorprogram.xml.Node;
import com.galtedex.fullcolorprogram.xml.project.Area;
import com.galtedex.fullcolorprogram.xml.project.Clock;
import com.galtedex.fullcolorprogram.xml.project.Image;
import com.galtedex.fullcolorprogram.xml.project.Program;
import com.galtedex.fullcolorprogram.xml.project.Text;
import com.galtedex.fullcolorprogram.xml.project.Video;

public class FcProgramManagerFragment extends BaseProgramFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private TextView txtProgramAttr;
	private TextView txtAreaManager;
	private ProgramWorkSpace programWorkSpace;
	private ImageButton btnMore;
	private LinearLayout programLayout;
	private ViewGroup mAreaManagerLayout;
	private ListView mListView;
	private AreaViewAdapter mAdapter;
	private ImageButton btnAdd;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fetched here rather than in onCreateView because the list adapter built there reads this
		// workspace's model.
		programWorkSpace = programActivity.getProgramWorkSpace();		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.fragment_fc_program_manager, container,
				false);
		// Clicks on the root view also reach onClick, where the layout_program_manager case pops
		// one page off the setting stack, or switches to fragment 0 when the stack is empty.
		view.setOnClickListener(this);
		programLayout = (LinearLayout)view.findViewById(R.id.layout_program);
		mAreaManagerLayout = (ViewGroup) view
				.findViewById(R.id.area_manager);
		txtProgramAttr = (TextView) view.findViewById(R.id.txt_program_attr);
		txtAreaManager = (TextView) view.findViewById(R.id.txt_area_manager);
		txtProgramAttr.setOnClickListener(this);
		txtAreaManager.setOnClickListener(this);

		TextView txtHeight = (TextView) view.findViewById(R.id.txt_height);
		TextView txtWidth = (TextView) view.findViewById(R.id.txt_width);
		// Width and height come from the activity's workspace size and are formatted through
		// string resources that hold a placeholder.
		txtHeight.setText(String.format(getActivity().getResources()
				.getString(R.string.value_height), programActivity
				.getWorkSpaceHeight()));
		txtWidth.setText(String.format(getActivity().getResources().getString(
				R.string.value_width), programActivity.getWorkSpaceWidth()));
		TextView txtDeviceName=(TextView)view.findViewById(R.id.txt_device_name);
		txtDeviceName.setText(programActivity.getCardName());
		btnMore = (ImageButton) view.findViewById(R.id.more);
		btnMore.setOnClickListener(this);
		mListView=(ListView)view.findViewById(R.id.list_view);
		// When the program has no areas the adapter count is 0, so the list hides itself and shows
		// the empty prompt instead.
		mListView.setEmptyView(view.findViewById(R.id.empty_prompt));
		// The adapter is kept in a field so that row clicks can read items and the row buttons can
		// notify it after changing the workspace.
		mListView.setAdapter(mAdapter=new AreaViewAdapter((Context) programActivity,programWorkSpace.getModel()));
		mListView.setOnItemClickListener(this);
		btnAdd=(ImageButton)view.findViewById(R.id.add);
		btnAdd.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.more:
			programActivity.openBorderSettingView(programWorkSpace);
			break;
		case R.id.add:
			programActivity.switchFragment(2);
			break;
		case R.id.layout_program_manager:
			StackPageView settingView=programActivity.getSettingView();
			// A pushed setting page is closed first; the panel leaves only when no pages remain.
			if(!settingView.isEmpty()) 
				settingView.pop();
			else
				programActivity.switchFragment(0);
			break;
		case R.id.txt_program_attr:
			// Switching tabs swaps the visible panel and the header button (more for attributes,
			// add for areas). The active tab title turns white and the other takes the title_text
			// colour.
			programLayout.setVisibility(View.VISIBLE);
			mAreaManagerLayout.setVisibility(View.GONE);
			btnMore.setVisibility(View.VISIBLE);
			btnAdd.setVisibility(View.GONE);
			txtProgramAttr.setTextColor(Color.WHITE);
			txtAreaManager.setTextColor(getActivity().getResources().getColor(R.color.title_text));
			break;
		case R.id.txt_area_manager:
			programLayout.setVisibility(View.GONE);
			mAreaManagerLayout.setVisibility(View.VISIBLE);
			btnMore.setVisibility(View.GONE);
			btnAdd.setVisibility(View.VISIBLE);
			txtAreaManager.setTextColor(Color.WHITE);
			txtProgramAttr.setTextColor(getActivity().getResources().getColor(R.color.title_text));
			break;		
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position goes through the adapter's reversed mapping, so the tapped row and the
		// selected area are the same node.
		Node area=mAdapter.getItem(position);		
		AreaView currentAreaView=(AreaView)area.getView();
		programActivity.setCurrentEditArea(currentAreaView);
		// Raised to the front of its parent before the area editor opens, so the selected area is
		// drawn above any overlapping areas.
		currentAreaView.bringToFront();
		programActivity.switchFragment(3);
	}
	
	/**
	 * Reads the program model on every call instead of caching it, so notifyDataSetChanged after a
	 * workspace change picks up the new order and count.
	 */
	class AreaViewAdapter extends BaseAdapter{
		Context mContext;
		Program program;
		public AreaViewAdapter(Context context,Program program){
			this.program=program;
			mContext=context;
		}
		@Override
		public int getCount() {
			return program==null?0:program.getChildCount();
		}

		@Override
		public Area getItem(int position) {
			// Rows run from the last child to the first: with 3 areas, position 0 returns child 2
			// and position 2 returns child 0.
			return program==null?null:(Area)program.getChildAt(program.getChildCount()-position-1);			
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView==null){
				convertView=LayoutInflater.from(mContext).inflate(R.layout.item_area_manager, null);
				holder=new ViewHolder(convertView);
				convertView.setTag(holder);
			}else
				holder=(ViewHolder)convertView.getTag();
			final Area area=getItem(position);
			// The index label is 1-based. The first row's up arrow and the last row's down arrow
			// are dimmed to 0.1 alpha, and the others show at 0.4; with a single area both arrows
			// are dimmed.
			holder.txtIndex.setText(String.valueOf(position+1));
			if(position==0)
				holder.ivUp.setAlpha(0.1f);				
			else{
				holder.ivUp.setClickable(true);
				holder.ivUp.setAlpha(0.4f);
			}
			if(position==getCount()-1)
				holder.ivDown.setAlpha(0.1f);
			else
				holder.ivDown.setAlpha(0.4f);
			// Rebinding the holder's area on each call keeps a recycled row's buttons acting on
			// the area it now shows.
			holder.area=area;
			// Recycled rows still hold the previous area's icons, so they are cleared before one
			// icon is added per child.
			holder.layoutAreaViews.removeAllViews();
			int areaViewCount=area.getChildCount();
			if(areaViewCount>0){
				for(int i=0;i<areaViewCount;i++){
					Node areaNode=area.getChildAt(i);
					ImageView imgView=new ImageView(mContext);
					// Each icon carries its area and child node as tags. Child types other than
					// text, clock, image and video get no image resource.
					imgView.setTag(R.id.area, area);
					imgView.setTag(R.id.area_view, areaNode);
					if(areaNode instanceof Text)
						imgView.setImageResource(R.drawable.text_area);
					else if(areaNode instanceof Clock)
						imgView.setImageResource(R.drawable.clock_area);
					else if(areaNode instanceof Image)
						imgView.setImageResource(R.drawable.image_area);
					else if(areaNode instanceof Video)
						imgView.setImageResource(R.drawable.video_area);
					// Icons are fixed at 120 by 120 pixels with 10 pixels of horizontal padding.
					ViewGroup.MarginLayoutParams marginLayoutParams=new ViewGroup.MarginLayoutParams(120,120);
					imgView.setLayoutParams(marginLayoutParams);		
					imgView.setPadding(10, 0, 10, 0);
					holder.layoutAreaViews.addView(imgView);
				}
			}
			return convertView;
		}
	}
	
	/**
	 * Holds one row's views and the area that row currently shows; one instance is created per
	 * inflated row and is reused along with it.
	 */
	class ViewHolder implements View.OnClickListener{
		TextView txtIndex;
		LinearLayout layoutAreaViews;
		ImageView ivUp;
		ImageView ivDown;
		ImageView ivDelete;
		Area area;
		
		public ViewHolder(View convertView){
			txtIndex=(TextView)convertView.findViewById(R.id.txt_index);
			layoutAreaViews=(LinearLayout)convertView.findViewById(R.id.layout_areaViews);
			ivUp=(ImageView)convertView.findViewById(R.id.up);
			ivDown=(ImageView)convertView.findViewById(R.id.down);
			ivDelete=(ImageView)convertView.findViewById(R.id.delete);
			ivUp.setOnClickListener(this);
			ivDown.setOnClickListener(this);
			ivDelete.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.up:
				programWorkSpace.bringUp(area.getView());
				break;
			case R.id.delete:
				programWorkSpace.removeView(area.getView());
				break;
			case R.id.down:
				programWorkSpace.bringDown(area.getView());
				break;
			}
			// Runs after any click on the row's buttons, so the rows re-read the program's
			// reordered or reduced children.
			mAdapter.notifyDataSetChanged();						
		}
		
	}
}
