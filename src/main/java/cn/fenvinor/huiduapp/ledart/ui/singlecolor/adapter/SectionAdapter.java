/*
 * Two-level picker: adapter position 0 is a header with two choices (mode 0 and mode 1), and the
 * positions after it list the SectionModel entries of the current mode, shifted by one. Mode 0
 * shows hardwareSections and any other mode shows effectSections. The holders share mode,
 * selectedIndex and currentSections. updateSections sets the show flag on only the entry at the
 * chosen index, and that flag is drawn as the radio mark. A tap on the header or on a row updates
 * this state, calls notifyDataSetChanged and then tells the listener (mode, index). setSelection
 * changes the state without either.
 */
package cn.fenvinor.huiduapp.ledart.ui.singlecolor.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.FenvinorApplication;
import com.fenvinor.applibs.common.DensityUtil;
import cn.fenvinor.huiduapp.ledart.util.ItemModelBuilder;
import cn.fenvinor.huiduapp.ledart.entity.model.SectionModel;
import com.fenvinor.applibs.common.DensityUtil;

import java.util.List;

public class SectionAdapter extends RecyclerView.Adapter {

    /**
     * Built from buildTemperatureSections(1), while hardwareSections uses (0). currentSections
     * starts as hardwareSections to match the initial mode 0.
     */
    private List<SectionModel> effectSections;
    private List<SectionModel> hardwareSections;
    private List<SectionModel> currentSections;
    private int mode = 0;//0：温湿度；1:温度
    /**
     * An index into currentSections, not an adapter position: entry i is shown at adapter position
     * i + 1.
     */
    private int selectedIndex = 0;
    /**
     * Computed in onCreateViewHolder and read by TempViewHolder.bind to size its two square
     * images.
     */
    private int itemWidth;

    private Context context;
    private OnSelectionChangeListener listener;

    public SectionAdapter(Context context) {
        this.context = context;
        effectSections = ItemModelBuilder.buildTemperatureSections(1);
        hardwareSections = ItemModelBuilder.buildTemperatureSections(0);
        currentSections = hardwareSections;
    }

    /**
     * Neither refreshes the views nor calls the listener, so the caller must notify the adapter
     * after calling it.
     */
    public void setSelection(int parentIndex, int childIndex) {
        this.mode = parentIndex;
        this.selectedIndex = childIndex;
        updateSections(mode, selectedIndex);
    }

    private void updateSections(int parentIndex, int childIndex) {
        // Only the list for the given mode is touched, so the other list keeps its old flags until
        // its mode is chosen. Example: childIndex 2 over four entries sets entries 0, 1 and 3 to
        // false and entry 2 to true; a childIndex out of range leaves none marked.
        currentSections = parentIndex == 0 ? hardwareSections : effectSections;
        for (int i = 0; i < currentSections.size(); i++) {
            SectionModel model = currentSections.get(i);
            model.setShow(i == childIndex ? true : false);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Half of the screen width left after 155dp. Example: 1080px wide at density 3 gives (1080
        // − 465) / 2 = 307px.
        itemWidth = (context.getResources().getDisplayMetrics().widthPixels - DensityUtil.dip2px(context, 155.0F)) / 2;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Matches getItemViewType: type 0 only for the header at position 0, type 1 for every list
        // row.
        if (viewType == 0) {
            return new TempViewHolder(inflater.inflate(R.layout.item_temp_hardware, parent, false));
        } else if (viewType == 1) {
            return new SectionViewHolder(inflater.inflate(R.layout.item_single_effect, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof TempViewHolder) {
            ((TempViewHolder) viewHolder).bind();
        } else if (viewHolder instanceof SectionViewHolder) {
            // A list row is never at position 0, and its index into currentSections is position −
            // 1.
            if (position < 1) {
                return;
            }
            ((SectionViewHolder) viewHolder).bind(position - 1);
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot for the header, which is shown even when the current list is empty.
        return currentSections.size() + 1;
    }

    public void setListener(OnSelectionChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        }
        return 1;
    }

    class SectionViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private ImageView statusView;
        private View dividerView;
        /**
         * The list index from the last bind. The click handler reads it, so it follows the row
         * through recycling.
         */
        private int position;

        public SectionViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            statusView = itemView.findViewById(R.id.img_select_status);
            dividerView = itemView.findViewById(R.id.v_dashed_line);
            itemView.setOnClickListener(v -> onItemClick(v));
        }

        private void onItemClick(View v) {
            // With no listener a tap changes nothing at all, not even the selection. Tapping the
            // row that is already selected is also ignored.
            if (listener == null || position == selectedIndex) {
                return;
            }

            selectedIndex = position;
            updateSections(mode, selectedIndex);
            // The whole list is refreshed because both the old and the new selected rows change
            // their mark.
            notifyDataSetChanged();
            listener.onSelectionChanged(mode, selectedIndex);
        }

        public void bind(int position) {
            this.position = position;

            SectionModel model = currentSections.get(this.position);
            nameView.setText(model.getSectionName());

            statusView.setImageResource(model.isShow() ? R.drawable.circle_radio_checked
                    : R.drawable.circle_radio_unchecked);

            updateItemStyle(this.position);
        }

        private void updateItemStyle(int position) {
            dividerView.setVisibility(View.VISIBLE);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            // In mode 0 the rows form one rounded card: the first row is open at the bottom, the
            // last row is open at the top with no divider and a 15dp bottom margin, and the rows
            // between have side strokes only. The first-row test comes first, so a single-entry
            // list gets the first-row style. The last-row test uses hardwareSections, which is the
            // current list in this mode.
            if (mode == 0) {
                if (position == 0) {
                    itemView.setBackgroundResource(R.drawable.bg_round_rectangle_no_bottom_ff_stroke_e4);
                    params.setMargins((int) DensityUtil.dip2px(FenvinorApplication.getAppContext(), 15.0F), 0,
                            (int) DensityUtil.dip2px(FenvinorApplication.getAppContext(), 15.0F), 0);
                } else if (hardwareSections.size() - 1 == position) {
                    dividerView.setVisibility(View.GONE);
                    itemView.setBackgroundResource(R.drawable.bg_round_rectangle_no_top_ff_stroke_e4);
                    params.setMargins((int) DensityUtil.dip2px(FenvinorApplication.getAppContext(), 15.0F), 0,
                            (int) DensityUtil.dip2px(FenvinorApplication.getAppContext(), 15.0F),
                            (int) DensityUtil.dip2px(FenvinorApplication.getAppContext(), 15.0F));
                } else {
                    itemView.setBackgroundResource(R.drawable.bg_rectangle_left_right_stroke_e4);
                    params.setMargins((int) DensityUtil.dip2px(FenvinorApplication.getAppContext(), 15.0F), 0,
                            (int) DensityUtil.dip2px(FenvinorApplication.getAppContext(), 15.0F), 0);
                }
            } else {
                // In mode 1 each row is its own bordered box with no divider and no bottom margin.
                dividerView.setVisibility(View.GONE);
                itemView.setBackgroundResource(R.drawable.bg_round_rectangle_stroke_e4e4e4);
                params.setMargins((int) DensityUtil.dip2px(FenvinorApplication.getAppContext(), 15.0F), 0,
                        (int) DensityUtil.dip2px(FenvinorApplication.getAppContext(), 15.0F), 0);
            }
        }
    }

    class TempViewHolder extends RecyclerView.ViewHolder {

        /**
         * Only the image for the chosen mode is visible, and the other is INVISIBLE, so the layout
         * keeps its space.
         */
        ImageView firstStateImage;
        ImageView secondStateImage;
        ImageView tempHumidityImage;
        ImageView tempImage;

        public TempViewHolder(View view) {
            super(view);

            // The temperature-and-humidity area selects mode 0 and the temperature area selects
            // mode 1.
            view.findViewById(R.id.temp_humidity_layout).setOnClickListener(v -> onTempHumidityClick(v));
            view.findViewById(R.id.temp_layout).setOnClickListener(v -> onTempClick(v));

            tempHumidityImage = view.findViewById(R.id.temp_humidity_hardware_img);
            tempImage = view.findViewById(R.id.temp_hardware_img);

            firstStateImage = view.findViewById(R.id.first_img_state);
            secondStateImage = view.findViewById(R.id.second_img_state);
        }

        private void onTempHumidityClick(View view) {
            selectMode(0);
        }

        private void onTempClick(View view) {
            selectMode(1);
        }

        private void selectMode(int mode) {
            // Tapping the mode already chosen does nothing, so the selection in that mode is kept.
            if (SectionAdapter.this.mode == mode) {
                return;
            }
            SectionAdapter.this.mode = mode;
            // Switching mode resets the selection, to index 2 in mode 0 or index 0 in mode 1.
            // Unlike a row tap, the state changes even when no listener is set.
            SectionAdapter.this.selectedIndex = mode == 0 ? 2 : 0;
            updateSections(SectionAdapter.this.mode, SectionAdapter.this.selectedIndex);
            notifyDataSetChanged();
            if (SectionAdapter.this.listener != null) {
                SectionAdapter.this.listener.onSelectionChanged(SectionAdapter.this.mode,
                        SectionAdapter.this.selectedIndex);
            }
        }

        public void bind() {
            // The chosen option gets the bg_rectangle_stroke_3399ff border and a visible state
            // image, and the other option gets the d7d7d7 border.
            if (SectionAdapter.this.mode == 0) {
                firstStateImage.setVisibility(View.VISIBLE);
                secondStateImage.setVisibility(View.INVISIBLE);
                tempHumidityImage.setBackgroundResource(R.drawable.bg_rectangle_stroke_3399ff);
                tempImage.setBackgroundResource(R.drawable.bg_rectangle_stroke_d7d7d7);
            } else {
                firstStateImage.setVisibility(View.INVISIBLE);
                secondStateImage.setVisibility(View.VISIBLE);
                tempHumidityImage.setBackgroundResource(R.drawable.bg_rectangle_stroke_d7d7d7);
                tempImage.setBackgroundResource(R.drawable.bg_rectangle_stroke_3399ff);
            }
            // Both images are made square at itemWidth. The cast requires their parent to be a
            // FrameLayout.
            FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) tempHumidityImage.getLayoutParams();
            params1.width = itemWidth;
            params1.height = itemWidth;
            tempHumidityImage.setLayoutParams(params1);

            FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) tempImage.getLayoutParams();
            params2.width = itemWidth;
            params2.height = itemWidth;
            tempImage.setLayoutParams(params2);
        }
    }

    public interface OnSelectionChangeListener {

        void onSelectionChanged(int parent, int child);
    }
}
