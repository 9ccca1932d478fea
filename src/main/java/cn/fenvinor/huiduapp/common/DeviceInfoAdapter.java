/*
 * Shows one device's details as a fixed list of eight label/value rows. Labels come from string
 * resources resolved once in the constructor. getView picks each row's value by its position from
 * whichever DeviceDetailModel is current, so setData changes what rows drawn afterwards show.
 */
package cn.fenvinor.huiduapp.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;

import com.fenvinor.applibs.InternetVersion.model.DeviceDetailModel;
import com.fenvinor.applibs.entity.enumeration.InternetAccess;

public class DeviceInfoAdapter extends BaseAdapter {
	
	private Context context;
	/**
	 * Row labels in display order. The array's length fixes the row count, and index i must match
	 * the value branch for position i in getView.
	 */
	private String[] leftTxts = null;
	private DeviceDetailModel model;

	public DeviceInfoAdapter(Context context, DeviceDetailModel model) {
		super();
		this.context = context;
		this.leftTxts = new String[]{
			    context.getString(R.string.web_card_status_id),
				context.getString(R.string.web_card_status_name),
				context.getString(R.string.web_card_status_screen_size),
				context.getString(R.string.web_card_status_online),
				context.getString(R.string.web_card_status_network),
				context.getString(R.string.web_card_status_run),
				context.getString(R.string.web_card_status_space),
				context.getString(R.string.web_card_status_version) };
		this.model = model;
	}
	
	/**
	 * Only replaces the model reference; rows already on screen keep their old text until the list
	 * asks for views again.
	 */
	public void setData(DeviceDetailModel model){
		this.model = model;
	}

	@Override
	public int getCount() {
		return leftTxts.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the row's label, not the device value shown beside it.
		return leftTxts[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled row already carries its ViewHolder as a tag, so its child views are reused
		// without another lookup.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {

			holder = new ViewHolder();
			convertView = View
					.inflate(context, R.layout.item_device_info_list, null);
			holder.leftTxt = (TextView) convertView
					.findViewById(R.id.info_txt_left);
			holder.rightTxt = (TextView) convertView
					.findViewById(R.id.info_txt_right);
			holder.dottedLine = (TextView) convertView
					.findViewById(R.id.info_dotted_line);

			convertView.setTag(holder);

		}

		holder.leftTxt.setText(leftTxts[position]);
		
		if(position==0){
			holder.rightTxt.setText(model.getDeviceID());
		}else if(position==1){
			holder.rightTxt.setText(model.getDeviceName());
		}else if(position==2){
			// Joins width and height with an asterisk, e.g. 128 and 64 give "128*64".
			holder.rightTxt.setText(model.getWidth() + "*" + model.getHeight());
		}else if(position==3){
			holder.rightTxt.setText(model.isOnlineStatus()?context.getString(R.string.online):context.getString(R.string.offline));
		}else if(position==4){
			holder.rightTxt.setText(InternetAccess.getNetworkType(model.getInternetAccess(), context));
		}else if(position==5){
			// Only an online string exactly equal to "d_PowerOn" picks the first string; any other
			// value, including a different letter case, picks the second.
			holder.rightTxt.setText(model.getOnlineString().equals("d_PowerOn")?context.getString(R.string.noDevice):context.getString(R.string.offDevice));
		}else if(position==6){
			holder.rightTxt.setText(model.getDeviceFreeSpaceSize());
		}else if(position==7){
			holder.rightTxt.setText(model.getVersion());
		}

		// 设置当前所使用的图层类型为：软件图层
		holder.dottedLine.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		return convertView;
	}

	static class ViewHolder {
		TextView leftTxt;
		TextView rightTxt;
		TextView dottedLine;
	}
}
