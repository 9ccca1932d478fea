package cn.fenvinor.huiduapp.common;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.util.MyCardFragmentHelper;

import com.fenvinor.applibs.common.model.GenericCard;
import com.fenvinor.applibs.common.util.EnumHelper;
import com.fenvinor.applibs.entity.CardModel;
import com.fenvinor.applibs.entity.enumeration.CardType;
import com.fenvinor.applibs.entity.enumeration.InetDeviceType;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;

import java.util.ArrayList;
import java.util.List;

public class HDMultiWebDevicesAdapter extends BaseAdapter {

	private Context mContext;
	private List<GenericCard> list ;

	public HDMultiWebDevicesAdapter(Context context) {
		super();
		this.mContext = context;
		list = new ArrayList<GenericCard>();
	}
	
	/**
	 * Clears and refills the adapter's own list, so later changes to clist do not reach the
	 * adapter.
	 */
	public void setData(List<GenericCard> clist){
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
		// Views are recycled across positions, so each branch below sets the visibility and
		// content of the views it depends on; webCloud, for example, is hidden for local cards and
		// shown for cloud cards.
		if(convertView!=null){
			holder = (ViewHolder) convertView.getTag();
		}else{
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.device_list_item, null);
			holder.model = (TextView) convertView.findViewById(R.id.txt_type);
			//Cloud Device
			holder.webCloud = (ImageView)convertView.findViewById(R.id.device_list_item_web_cloud);
			
			holder.name = (TextView) convertView.findViewById(R.id.txt_name);
			holder.switchState = (ImageView) convertView.findViewById(R.id.switchState);
			holder.runState = (ImageView) convertView.findViewById(R.id.img_state);
			holder.mwidth = (TextView) convertView.findViewById(R.id.txt_width);
			holder.mheight = (TextView) convertView.findViewById(R.id.txt_height);
			holder.logintime = (TextView) convertView.findViewById(R.id.SatarTxtTime);
			holder.quancai_model_textview = (TextView) convertView.findViewById(R.id.quancai_model_textview);
			convertView.setTag(holder);
		}
		
		GenericCard card = list.get(position);
		if(!card.isClouds()){
			
			
				// Both branches of the following name check replace this placeholder text.
				holder.model.setText("HD-?");
				holder.webCloud.setVisibility(View.GONE);
				// With no stored model name, the name is looked up from the card type and model
				// id; "HD-?" stays when no CardModel matches or its name is empty.
				if (card == null || card.getModelName() == null
						|| (card.getModelName().length() <= 0)) {
					int modelId = card.getModelId();
					CardType mcardType = EnumHelper.valueOf(
							CardType.class,
							card.getCardType());
					CardModel model = CardModel
							.get(mcardType, modelId);
					String modelName = "HD-?";
					if (model != null && (model.getName() != null)
							&& (model.getName().length() > 0)) {
						modelName = model.getName();
					}
					// Both replacements run whenever the name ends in either spelling, and replace
					// swaps every occurrence, e.g. "APlusPLUS" becomes "A++".
					if (modelName.endsWith("Plus")
							|| modelName.endsWith("PLUS")) {
						modelName = modelName.replace("Plus",
								"+");
						modelName = modelName.replace("PLUS",
								"+");
					}

					holder.model.setText(modelName);
				} else {
					String modelNameTemp = card.getModelName();
					if (modelNameTemp.endsWith("Plus")
							|| modelNameTemp.endsWith("PLUS")) {
						modelNameTemp = modelNameTemp.replace("Plus", "+");
						modelNameTemp = modelNameTemp.replace("PLUS", "+");
					}
					holder.model.setText(modelNameTemp);
				}
				holder.name.setText(card.getCardName());

				CardType cardType = EnumHelper.valueOf(CardType.class,card.getCardType());
                // Only the exact string "true" counts as online; null, "TRUE" or padded text are
                // treated as offline on this path.
                boolean flag = "true".equals(card.getIsOnline()); //现在是在线的
				String ipString = card.getIp();

                if (!flag) { //不在线
						if ("0.0.0.0".equals(ipString)) //不在线，并且为USB线连接
						{
							holder.runState.setImageResource(R.drawable.device_usb);
							holder.runState.setVisibility(View.VISIBLE);
							holder.logintime.setVisibility(View.GONE);
							holder.quancai_model_textview.setVisibility(View.GONE);
							holder.quancai_model_textview.setText("");
						} else {
							if (CardType.SIMPLE_COLOR != cardType) {
								holder.quancai_model_textview.setVisibility(View.VISIBLE);
								// "\\n" in source is a backslash followed by n, so this strips
								// that two-character text, not line breaks, before trimming; e.g.
								// the text A\nB with a literal backslash and a trailing space
								// becomes "AB".
								holder.quancai_model_textview.setText(card.getCardId().replace("\\n", "").trim());
							} else {
								holder.quancai_model_textview.setVisibility(View.GONE);
								holder.quancai_model_textview.setText("");
							}
                            holder.runState.setVisibility(View.GONE);
                            holder.logintime.setText(MyCardFragmentHelper.DateTimeShow_2(card.getUpdateTime()));
                            holder.logintime.setVisibility(View.VISIBLE);
                        }
                    // Offline cards get the grey status dot whatever their connection type.
                    holder.switchState.setImageResource(R.drawable.oval_img_device_run_state_gray);
                    holder.switchState.setVisibility(View.VISIBLE);
                } else { //在线
					if (!"0.0.0.0".equals(ipString)) {
						// Simple-colour cards hide the card-id line; other card types show their
						// id with backslash-n text removed.
						if (CardType.SIMPLE_COLOR != cardType) {
							holder.quancai_model_textview.setVisibility(View.VISIBLE);
							holder.quancai_model_textview
									.setText(card.getCardId().replace("\\n", "").trim());
						} else {
							holder.quancai_model_textview.setVisibility(View.GONE);
							holder.quancai_model_textview.setText("");
						}
                		// For an online networked card, MyCardFragmentHelper turns the run state
                		// into the status drawable; it also receives the ImageView.
                		holder.switchState.setImageResource(MyCardFragmentHelper.getScreenStatus(card.getRunState(),holder.switchState));
						holder.switchState.setVisibility(View.VISIBLE);
                        //如果ip不是0.0.0.0说明连接上了WiFi或者网络
                        holder.runState.setVisibility(View.VISIBLE);
                        holder.runState.setImageResource(R.drawable.link);
					} else {
                        //如果ip是0.0.0.0说明是USB连接
                        holder.runState.setVisibility(View.VISIBLE);
                        holder.runState.setImageResource(R.drawable.device_usb);
                        holder.quancai_model_textview.setVisibility(View.GONE);
                        // An online card on USB gets the same grey dot as an offline one.
                        holder.switchState.setImageResource(R.drawable.oval_img_device_run_state_gray);
                        holder.switchState.setVisibility(View.VISIBLE);
                    }
                    holder.logintime.setVisibility(View.GONE);
                }
                
				holder.mwidth.setText(""+card.getWidth());
				holder.mheight.setText(""+card.getHeight());
				
				// Badge background and text colour depend on the colour mode only for
				// simple-colour cards; every other card type uses the full-colour style. A
				// simple-colour card with none of the three modes keeps whatever style the
				// recycled view had.
				if (CardType.SIMPLE_COLOR == cardType) {
					if (SimpleColorCard.ColorMode.SINGLE == card.getColorMode()) {
						holder.model.setBackgroundResource(R.drawable.device_single_color);
						holder.model.setTextColor(Color.parseColor("#ff3300"));
					} else if (SimpleColorCard.ColorMode.DOUBLE == card.getColorMode()) {
						holder.model.setBackgroundResource(R.drawable.device_dual_color);
						holder.model.setTextColor(Color.parseColor("#cccc00"));
					} else if (SimpleColorCard.ColorMode.RGB == card.getColorMode()) {
						holder.model.setBackgroundResource(R.drawable.device_full_color);
						holder.model.setTextColor(Color.parseColor("#3399ff"));
					}
				} else {
					holder.model.setBackgroundResource(R.drawable.device_full_color);
					holder.model.setTextColor(Color.parseColor("#3399ff"));
				}
			
		}else{
			
			// Cloud cards take their badge text from InetDeviceType, not the model name;
			// Unsupported shows "HD-?", and only "Plus" (not "PLUS") becomes "+".
			holder.webCloud.setVisibility(View.VISIBLE);
			String model = "";
			if(card.getType()==InetDeviceType.Unsupported){
				model = "HD-?";
			}else{
				model = card.getType()+"";
			}
			if(model.endsWith("Plus")){
				model = model.replace("Plus", "+");
			}
			holder.model.setText(model);
			holder.name.setText(card.getCardName());
			
			// Unlike the local path, the online flag is trimmed before comparing, so " true "
			// counts as online; online cards show green when the screen is on and red when it is
			// off.
			if ("true".equals(card.getIsOnline().trim())) {
				if(card.isScreenOn()){
					holder.switchState.setImageResource(R.drawable.oval_img_device_run_state_green);
				}else{
					holder.switchState.setImageResource(R.drawable.oval_img_device_run_state_red);
				}
				holder.runState.setVisibility(View.VISIBLE);
				holder.runState.setImageResource(R.drawable.link);
				holder.logintime.setVisibility(View.GONE);
			} else {
				holder.runState.setVisibility(View.GONE);
				holder.logintime.setVisibility(View.VISIBLE);
				holder.logintime.setText(MyCardFragmentHelper.DateTimeShow_2(card.getUpdateTime()));
				holder.switchState.setImageResource(R.drawable.oval_img_device_run_state_gray);
			}
			
			// The card id is shown for every cloud card, trimmed but without the backslash-n
			// removal used for local cards.
			holder.quancai_model_textview.setVisibility(View.VISIBLE);
			holder.quancai_model_textview.setText(card.getCardId().trim());
			
			
			holder.mwidth.setText(""+card.getWidth());
			holder.mheight.setText(""+card.getHeight());
		}
					
		return convertView;
	}
	
	
	/**
	 * Caches a row's child views so they are looked up only once per inflated row.
	 */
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
