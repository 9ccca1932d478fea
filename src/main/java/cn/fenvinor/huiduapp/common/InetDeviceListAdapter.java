/*
 * Binds a list of DeviceModel entries for internet-connected devices to device_list_item rows,
 * showing type, name, card id, size and online state. setData copies entries into the adapter's
 * own list. getView reads the entry at each position and fills the recycled or newly inflated row
 * from it.
 */
package cn.fenvinor.huiduapp.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.util.MyCardFragmentHelper;

import com.fenvinor.applibs.InternetVersion.model.DeviceModel;
import com.fenvinor.applibs.entity.enumeration.InetDeviceType;

import java.util.ArrayList;
import java.util.List;

public class InetDeviceListAdapter extends BaseAdapter {

	private Context mContext;
	private List<DeviceModel> list ;

	public InetDeviceListAdapter(Context context) {
		super();
		this.mContext = context;
		list = new ArrayList<DeviceModel>();
	}
	
	/**
	 * Clears and refills the same list object, so later changes to the caller's list are not seen
	 * here.
	 */
	public void setData(List<DeviceModel> clist){
		list.clear();
		list.addAll(clist);
	}
	
	@Override
	public int getCount() {
		return list.size();
	}
	
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		// A recycled row reuses the ViewHolder stored in its tag; a new row is inflated and its
		// child views are looked up once.
		if(convertView!=null){
			holder = (ViewHolder) convertView.getTag();
		}else{
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.device_list_item, null);
			holder.model = (TextView) convertView.findViewById(R.id.txt_type);
			//Cloud Device
			holder.webCloud = (ImageView)convertView.findViewById(R.id.device_list_item_web_cloud);
			
			holder.name = (TextView) convertView.findViewById(R.id.txt_name);
			holder.quancai_model_textview = (TextView) convertView.findViewById(R.id.quancai_model_textview);
			holder.switchState = (ImageView) convertView.findViewById(R.id.switchState);
			holder.mwidth = (TextView) convertView.findViewById(R.id.txt_width);
			holder.mheight = (TextView) convertView.findViewById(R.id.txt_height);
			holder.runState = (ImageView) convertView.findViewById(R.id.img_state);
			holder.logintime = (TextView) convertView.findViewById(R.id.SatarTxtTime);
			convertView.setTag(holder);
		}
		
		DeviceModel model = list.get(position);
		
		String type = "";
		// Unsupported types show "HD-?"; any other type shows its string form with every "Plus"
		// replaced by "+", e.g. "XPlus" becomes "X+".
		if(model.getType()==InetDeviceType.Unsupported){
			type = "HD-?";
		}else{
			type = model.getType()+"";
		}
		if(type.endsWith("Plus")){
			type = type.replace("Plus", "+");
		}
		holder.model.setText(type);
		holder.name.setText(model.getCardName());
		
		// The online flag is trimmed and must then equal "true" exactly. Online rows show a green
		// or red dot by screen state plus the connection icon; offline rows show a grey dot and
		// the last update time.
		if ("true".equals(model.getIsOnline().trim())) {
			if(model.isScreenOn()){
				holder.switchState.setImageResource(R.drawable.oval_img_device_run_state_green);
			}else{
				holder.switchState.setImageResource(R.drawable.oval_img_device_run_state_red);
			}
			holder.runState.setVisibility(View.VISIBLE);
			holder.logintime.setVisibility(View.GONE);
		} else {
			holder.switchState.setImageResource(R.drawable.oval_img_device_run_state_gray);
			holder.runState.setVisibility(View.GONE);
			holder.logintime.setVisibility(View.VISIBLE);
			holder.logintime.setText(MyCardFragmentHelper.DateTimeShow_2(model.getUpdateTime()));
		}
		
		// The card id is shown on every row, trimmed.
		holder.quancai_model_textview.setVisibility(View.VISIBLE);
		holder.quancai_model_textview.setText(model.getCardId().trim());
		
		
		// Width and height become text by string concatenation, because setText with a bare int
		// would be read as a resource id.
		holder.mwidth.setText(""+model.getWidth());
		holder.mheight.setText(""+model.getHeight());
					
		return convertView;
	}
	
	
	static class ViewHolder{
		
		TextView model;
		TextView name;
		TextView quancai_model_textview;
		ImageView switchState;
		ImageView webCloud;
		ImageView runState;
		TextView mwidth;
		TextView mheight;
		TextView logintime; //显示不在线时间
	}
}
