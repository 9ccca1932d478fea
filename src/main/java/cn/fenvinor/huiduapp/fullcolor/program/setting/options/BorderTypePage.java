/*
 * Lets the user pick a border pattern for a BorderLayout. Three mode buttons each select one of
 * BordersManager's border lists (borders_p, borders_m or borders_t) as the data behind the list
 * view, and tapping a row applies that border. onEnter receives the layout and replays onClick for
 * the layout's current mode, so the buttons, list and borderType start in step with it. The fields
 * borders and borderType are shared by onClick, the adapter and onItemClick.
 */
package cn.fenvinor.huiduapp.fullcolor.program.setting.options;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.fullcolor.program.setting.ChildSettingPage;
import com.fenvinor.applibs.common.DensityUtil;

import com.galtedex.fullcolorprogram.edit.BordersManager;
import com.galtedex.fullcolorprogram.view.widget.AreaView;
import com.galtedex.fullcolorprogram.view.widget.BorderLayout;
import com.galtedex.fullcolorprogram.view.widget.ProgramWorkSpace;
import com.galtedex.fullcolorprogram.constant.ColorMode;

import java.util.List;
import java.util.Map;

public class BorderTypePage extends ChildSettingPage implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView mListView;
	/**
	 * Index 0 is purity, 1 is motley and 2 is tricolor; onEnter and onClick both rely on this
	 * order.
	 */
	private ImageView[] borderButtons;
	private BordersManager mBordersManager;
	private Context mContext;
	private BorderTypeAdapter mBorderTypeAdapter;
	/**
	 * Rows of the open mode, each map holding a "value" Bitmap and a "height" Integer; until
	 * onClick assigns a list it stays null and the adapter reports zero rows.
	 */
	private List<Map<String, Object>> borders;
	/**
	 * Mode of the list being shown; compared with the layout's mode to highlight a row and written
	 * to the layout when a row is chosen.
	 */
	private ColorMode borderType;
	/**
	 * Set only in onEnter; getView and onItemClick dereference it.
	 */
	private BorderLayout borderLayout;

	@Override
	public View createView(Context context, ViewGroup parent) {
		this.mContext = context;

		View view = LayoutInflater.from(context).inflate(
				R.layout.border_setting, null);
		setContentView(view);

		mListView = view.findViewById(R.id.listView);
		mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mListView.setOnItemClickListener(this);

		borderButtons = new ImageView[3];

		borderButtons[0] = view.findViewById(R.id.purity);
		borderButtons[1] = view.findViewById(R.id.motley);
		borderButtons[2] = view.findViewById(R.id.tricolor);

		for (ImageView iv : borderButtons) {
			iv.setOnClickListener(this);
		}

		mBordersManager = BordersManager.getInstance(context);

		mBorderTypeAdapter = new BorderTypeAdapter();

		mListView.setAdapter(mBorderTypeAdapter);

		return super.createView(context, parent);
	}

	class BorderTypeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return (borders == null) ? 0 : borders.size();
		}

		@Override
		public Map<String, Object> getItem(int i) {
			return (borders == null) ? null : borders.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {

			ViewHolder viewHolder;

			if (view == null) {
				view = LayoutInflater.from(mContext).inflate(
						R.layout.item_border_type, null);
				viewHolder = new ViewHolder();

				viewHolder.borderImage = view.findViewById(R.id.imageView);
				viewHolder.textView = view.findViewById(R.id.textView);

				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			Map<String, Object> data = getItem(i);

			Bitmap bitmap = (Bitmap) data.get("value");

			int borderSize = (Integer) data.get("height");

			// The preview is 64 dip wide and as many dip tall as the border's height, so a height
			// of 4 gives a 64x4 dip strip labelled "4".
			bitmap = Bitmap.createScaledBitmap(bitmap,
					DensityUtil.dip2px(mContext, 64),
					DensityUtil.dip2px(mContext, borderSize), true);

			viewHolder.borderImage.setImageBitmap(bitmap);
			viewHolder.textView.setText(String.valueOf(borderSize));

			// The layout stores the chosen row index as a string, so row 2 is highlighted only
			// when the value is "2" and the layout's mode matches the open tab; the else branch
			// resets recycled rows.
			if (borderLayout.getBorderValue().equals(Integer.toString(i))
					&& borderLayout.getBorderType() == borderType) {
				view.setBackgroundResource(R.color.listview_focused);
			} else {
				view.setBackgroundResource(R.drawable.listview_selector);
			}

			return view;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onEnter(Object... objects) {
		if (objects != null && objects.length >= 1 && objects[0] != null
				&& objects[0] instanceof BorderLayout) {
			borderLayout = (BorderLayout) objects[0];

			ColorMode borderType = borderLayout.getBorderType();

			// Calling onClick with the matching button sets the button images, borders and
			// borderType together; the buttons exist only after createView.
			switch (borderType) {
			case PURITY:
				onClick(borderButtons[0]);
				break;
			case MOTLEY:
				onClick(borderButtons[1]);
				break;
			case TRICOLOR:
				onClick(borderButtons[2]);
				break;
			}

			// An optional second argument is a list position to scroll to.
			if (objects.length >= 2 && objects[1] != null) {
				mListView.setSelection((int) objects[1]);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.purity:

			borderButtons[0]
					.setImageResource(R.drawable.border_type_single_color_on);
			borderButtons[1]
					.setImageResource(R.drawable.border_type_double_color_off);
			borderButtons[2]
					.setImageResource(R.drawable.border_type_full_color_off);

			// The list is swapped before notifyDataSetChanged at the end, so the adapter rereads
			// count and rows.
			borders = mBordersManager.borders_p;
			borderType = ColorMode.PURITY;
			break;

		case R.id.motley:

			borderButtons[0]
					.setImageResource(R.drawable.border_type_single_color_off);
			borderButtons[1]
					.setImageResource(R.drawable.border_type_double_color_on);
			borderButtons[2]
					.setImageResource(R.drawable.border_type_full_color_off);

			borders = mBordersManager.borders_m;
			borderType = ColorMode.MOTLEY;
			break;

		case R.id.tricolor:

			borderButtons[0]
					.setImageResource(R.drawable.border_type_single_color_off);
			borderButtons[1]
					.setImageResource(R.drawable.border_type_double_color_off);
			borderButtons[2]
					.setImageResource(R.drawable.border_type_full_color_on);

			borders = mBordersManager.borders_t;
			borderType = ColorMode.TRICOLOR;
			break;
		}
		// Runs for any view id; an unknown id leaves the state unchanged and just redraws the
		// current list.
		mBorderTypeAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		int areaWidth;
		int areaHeight;

		if (borderLayout instanceof ProgramWorkSpace) {
			areaWidth = ((ProgramWorkSpace) borderLayout).getModel().getWidth();
			areaHeight = ((ProgramWorkSpace) borderLayout).getModel()
					.getHeight();

			int maxBorderSize = ((ProgramWorkSpace) borderLayout)
					.getMaxBorderSize();
			// The workspace keeps room for its largest border on both sides: a width of 128 with a
			// max border of 8 leaves 112.
			areaWidth -= maxBorderSize * 2;
			areaHeight -= maxBorderSize * 2;

		} else {
			areaWidth = ((AreaView) borderLayout).getModel().getWidth();
			areaHeight = ((AreaView) borderLayout).getModel().getHeight();
		}

		int borderSize = (int) borders.get(position).get("height");

		// The area must be at least twice the border plus 8 px in each direction: with 112
		// available, border 16 needs 40 and is applied, border 56 needs 120 and only shows the
		// toast, leaving the layout unchanged.
		if (areaWidth < (2 * borderSize + 8)
				|| areaHeight < (2 * borderSize + 8)) {
			Toast.makeText(
					mContext,
					mContext.getResources().getString(R.string.could_not_add_border),
					Toast.LENGTH_SHORT).show();
		} else {
			borderLayout.setBorderEnable(true);
			borderLayout.setBorderType(borderType);
			// Stored as the row index string that getView compares against.
			borderLayout.setBorderValue(Integer.toString(position));
			pop();
		}

	}

	/**
	 * Cached in each row's tag so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder {

		ImageView borderImage;

		TextView textView;
	}
}
