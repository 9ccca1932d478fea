/*
 * Lets the user pick a border style for the border being edited, grouped into three colour modes.
 * createView wires the three mode icons and a list. onEnter takes the edited BorderLayout and
 * replays a click on the icon that matches its current type. That click loads the matching list of
 * border maps from the shared BorderEffectManager into borders and refreshes the adapter. Picking
 * a row checks that the border, taken twice plus 8 pixels, still fits the area, then writes
 * enable, type and the row index onto the border and pops the page.
 */
package cn.fenvinor.huiduapp.fullcolor.program.setting.detail;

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

import com.galtedex.fullcolorprogram.constant.ColorMode;
import com.galtedex.fullcolorprogram.text.BorderEffectManager;
import com.galtedex.fullcolorprogram.view.widget.AreaView;
import com.galtedex.fullcolorprogram.view.widget.BorderLayout;
import com.galtedex.fullcolorprogram.view.widget.ProgramWorkSpace;

import java.util.List;
import java.util.Map;

/**
 * 边框类型选择界面
 */
public class BorderSettingPage extends ChildSettingPage implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView listView;
    private BorderTypeAdapter adapter;

    /**
     * Mode icons in a fixed order: 0 purity, 1 motley, 2 tricolor; onEnter and onClick both index
     * them by this order.
     */
    private ImageView[] typeIcons;

    /**
     * Mode of the list now shown; it is written to the border on selection and compared in
     * getView, so a row is highlighted only when the modes match.
     */
    private ColorMode borderType;

    // 上一级源界面传递的参数
    /**
     * 当前编辑的边框
     */
    private BorderLayout border;
    /**
     * Border maps for the shown mode, each with a Bitmap under "value" and an Integer under
     * "height"; null until a mode is chosen, which keeps the list empty.
     */
    private List<Map<String, Object>> borders;

    /**
     * Shared BorderEffectManager instance that holds the three per-mode lists read in onClick.
     */
    private BorderEffectManager palette;
    private Context context;

    @Override
    public View createView(Context context, ViewGroup container) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.border_setting, null);
        setContentView(view);

        listView = (ListView) view.findViewById(R.id.listView);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setOnItemClickListener(this);

        typeIcons = new ImageView[3];
        typeIcons[0] = (ImageView) view.findViewById(R.id.purity);
        typeIcons[1] = (ImageView) view.findViewById(R.id.motley);
        typeIcons[2] = (ImageView) view.findViewById(R.id.tricolor);
        for (ImageView iv : typeIcons) {
            iv.setOnClickListener(this);
        }

        palette = BorderEffectManager.getInstance(context);

        adapter = new BorderTypeAdapter();
        listView.setAdapter(adapter);

        return super.createView(context, container);
    }

    @Override
    public void onEnter(Object... args) {
        // Returns without touching any state when no BorderLayout is passed, so the page keeps
        // whatever border and list it already had.
        if (args == null || args.length < 1) return;
        if (args[0] == null || !(args[0] instanceof BorderLayout)) return;
        border = (BorderLayout) args[0];
        // Replaying onClick with the matching icon sets borders, borderType and the icon images
        // exactly as a tap would; any other type leaves them unchanged.
        switch (border.getBorderType()) {
            case PURITY:
                onClick(typeIcons[0]);
                break;
            case MOTLEY:
                onClick(typeIcons[1]);
                break;
            case TRICOLOR:
                onClick(typeIcons[2]);
                break;
        }

        // The second argument is the border value, an Integer or its text; it only scrolls the list
        // and does not select anything.
        if (args.length >= 2 && args[1] != null) {
            // parseInt throws NumberFormatException when the text is not an integer; the parsed
            // value is used directly as the list position.
            listView.setSelection(Integer.parseInt(args[1].toString()));
        }
    }

    @Override
    public void onClick(View v) {
        // Switching on the view id lets onEnter reuse this handler; each case turns its own icon
        // on and the other two off.
        switch (v.getId()) {
            case R.id.purity:
                typeIcons[0].setImageResource(R.drawable.border_type_single_color_on);
                typeIcons[1].setImageResource(R.drawable.border_type_double_color_off);
                typeIcons[2].setImageResource(R.drawable.border_type_full_color_off);

                borders = palette.pBorders;
                borderType = ColorMode.PURITY;
                break;

            case R.id.motley:
                typeIcons[0].setImageResource(R.drawable.border_type_single_color_off);
                typeIcons[1].setImageResource(R.drawable.border_type_double_color_on);
                typeIcons[2].setImageResource(R.drawable.border_type_full_color_off);


                borders = palette.mBorders;
                borderType = ColorMode.MOTLEY;
                break;

            case R.id.tricolor:
                typeIcons[0].setImageResource(R.drawable.border_type_single_color_off);
                typeIcons[1].setImageResource(R.drawable.border_type_double_color_off);
                typeIcons[2].setImageResource(R.drawable.border_type_full_color_on);

                borders = palette.tBorders;
                borderType = ColorMode.TRICOLOR;
                break;
        }

        // Makes getCount pick up the new borders list and makes getView re-check which row is
        // highlighted.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int outW;
        int outH;
        // For the workspace, the usable size is the model size minus the largest border on both
        // sides, e.g. 128x64 with a max border of 4 gives 120x56. Any other border is cast to
        // AreaView and uses its full model size.
        if (border instanceof ProgramWorkSpace) {
            int w = ((ProgramWorkSpace) border).getModel().getWidth();
            int h = ((ProgramWorkSpace) border).getModel().getHeight();
            int maxBorderSize = ((ProgramWorkSpace) border).getMaxBorderSize();

            outW = w - maxBorderSize * 2;
            outH = h - maxBorderSize * 2;
        } else {
            outW = ((AreaView) border).getModel().getWidth();
            outH = ((AreaView) border).getModel().getHeight();
        }

        int size = (Integer) borders.get(position).get("height");

        // The border needs room for itself on both sides plus 8 pixels. With 120x56, a height of
        // 24 needs 56 and fits, while 25 needs 58 and is refused.
        if (outW >= size * 2 + 8 && outH >= size * 2 + 8) {
            border.setBorderEnable(true);
            border.setBorderType(borderType);
            // The row index is stored as text, the same form getView compares against to mark the
            // current row.
            border.setBorderValue(Integer.toString(position));

            // The page closes only on success; on failure it stays open and shows a toast.
            pop();
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.could_not_add_border),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 边框样式适配器
     */
    class BorderTypeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Zero rows until a mode has set borders.
            return borders == null ? 0 : borders.size();
        }

        public Map<String, Object> getBorderAt(int i) {
            return borders == null ? null : borders.get(i);
        }

        @Override
        public Object getItem(int i) {
            return getBorderAt(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            BorderTypeHolder holder;
            // Rows are recycled, and the holder kept in the tag avoids repeated findViewById
            // calls.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_border_type, null);
                holder = new BorderTypeHolder();
                holder.icon = (ImageView) view.findViewById(R.id.imageView);
                holder.label = (TextView) view.findViewById(R.id.textView);
                view.setTag(holder);
            } else {
                holder = (BorderTypeHolder) view.getTag();
            }
            // The preview is scaled to 64 dp wide and to the border's own height in dp, so thicker
            // borders give taller rows. The map must hold a Bitmap under "value" and an Integer
            // under "height"; a missing height fails when it is unboxed.
            Map<String, Object> map = getBorderAt(i);
            Bitmap bitmap = (Bitmap) map.get("value");
            int height = (int) map.get("height");

            //缩放,单位dp
            Bitmap dest = Bitmap.createScaledBitmap(bitmap,
                    DensityUtil.dip2px(context, 64),
                    DensityUtil.dip2px(context, height),
                    true);
            holder.icon.setImageBitmap(dest);
            // The label shows the border thickness.
            holder.label.setText(String.valueOf(height));

            // A row is highlighted only when its index equals the border's stored value and the
            // shown mode equals the border's type, so the same index in another mode is not
            // marked.
            if (!border.getBorderValue().equals(Integer.toString(i)) || border.getBorderType() != borderType) {
                view.setBackgroundResource(R.drawable.listview_selector);
            } else {
                view.setBackgroundResource(R.color.listview_focused);
            }
            return view;
        }
    }

    /**
     * View holder cached in each recycled row's tag.
     */
    class BorderTypeHolder {
        ImageView icon;
        TextView label;
    }


}
