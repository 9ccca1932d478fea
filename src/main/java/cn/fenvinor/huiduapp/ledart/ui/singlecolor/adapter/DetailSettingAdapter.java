/*
 * Drives a mixed settings list of section headers, number pickers and a color grid. The row kind
 * is the model's ItemType ordinal, which getItemViewType returns and onCreateViewHolder maps back
 * to a layout. User changes are written into the bound model and reported through
 * OnDetailValueChangedListener as a speed, an image index or a color. setItems copies the given
 * list into an owned one and does not notify the adapter itself.
 */
package cn.fenvinor.huiduapp.ledart.ui.singlecolor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.entity.model.ColorChooseModel;
import cn.fenvinor.huiduapp.ledart.entity.model.NumberChooseModel;
import cn.fenvinor.huiduapp.ledart.entity.model.SectionModel;
import cn.fenvinor.huiduapp.ledart.entity.model.base.ItemType;
import cn.fenvinor.huiduapp.ledart.entity.model.base.RecyclerViewDataModel;
import cn.fenvinor.huiduapp.ledart.util.OptionLists;
import cn.fenvinor.view.HDNumberPicker;

import com.fenvinor.applibs.common.DensityUtil;
import com.fenvinor.applibs.common.util.EmptyUtils;

import java.util.ArrayList;
import java.util.List;

public class DetailSettingAdapter extends RecyclerView.Adapter {
    /**
     * Owned list, never null; setItems replaces its contents.
     */
    private List<RecyclerViewDataModel> items;
    private android.view.LayoutInflater inflater;
    private OnDetailValueChangedListener listener;

    public DetailSettingAdapter(Context context) {
        this.items = new ArrayList<>();
        this.inflater = LayoutInflater.from(context);
    }

    public void setItems(List<RecyclerViewDataModel> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is the ItemType ordinal produced by getItemViewType.
        if (viewType == ItemType.SECTION.ordinal()) {
            View rootView = inflater.inflate(R.layout.item_detail_setting_section, parent, false);
            return new SectionViewHolder(rootView);
        } else if (viewType == ItemType.NUMBER_CHOOSE.ordinal()) {
            View rootView = inflater.inflate(R.layout.item_number_choose, parent, false);
            return new NumberChooseViewHolder(rootView);
        } else if (viewType == ItemType.COLOR_PICKER.ordinal()) {
            View rootView = inflater.inflate(R.layout.item_color_picker_grid, parent, false);
            // Parent width is passed so the color cell size is computed once, when the holder is
            // created.
            return new ColorPickerViewHolder(rootView, parent.getWidth());
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecyclerViewDataModel model = items.get(position);
        // The holder's class picks the cast, so the model at each position must match its row's
        // ItemType.
        if (holder instanceof SectionViewHolder) {
            ((SectionViewHolder) holder).bind((SectionModel) model);
        } else if (holder instanceof NumberChooseViewHolder) {
            ((NumberChooseViewHolder) holder).bind((NumberChooseModel) model);
        } else if (holder instanceof ColorPickerViewHolder) {
            ((ColorPickerViewHolder) holder).bind((ColorChooseModel) model);
        }
    }

    @Override
    public int getItemCount() {
        return EmptyUtils.isEmpty(items) ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getItemType().ordinal();
    }

    public void setListener(OnDetailValueChangedListener listener) {
        this.listener = listener;
    }

    public interface OnDetailValueChangedListener {
        void onSpeedChanged(int speed);

        void onImageChanged(int imageIndex);

        void onColorChanged(int color);
    }

    /**
     * 单色屏详情页Section
     */
    class SectionViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;

        public SectionViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.tv_group_section);
        }

        public void bind(SectionModel model) {
            if (model == null || model.getSectionName() == null) {
                titleText.setText("");
            } else {
                titleText.setText(model.getSectionName());
            }
        }
    }

    class NumberChooseViewHolder extends RecyclerView.ViewHolder implements HDNumberPicker.OnSelectedItemChangedListener {
        private HDNumberPicker picker;
        private NumberChooseModel model;

        public NumberChooseViewHolder(View itemView) {
            super(itemView);
            picker = (HDNumberPicker) itemView.findViewById(R.id.num_choose);
            // Seven entries are visible in the picker at once.
            picker.setDisplayCount(7);
            picker.setOnSelectedItemChangedListener(this);
        }

        public void bind(NumberChooseModel model) {
            this.model = model;
            // Speed models fill the picker with numbers and image models with images. Any other
            // type keeps the previous list but still applies the model's middle index.
            if (model.getType() == NumberChooseModel.Type.BACKGROUND_SPEED) {
                picker.setItemList(model.getNumberChooseData());
            } else if (model.getType() == NumberChooseModel.Type.BACKGROUND_IMAGE) {
                picker.setItemListOfImage(model.getImageChooseData());
            }
            picker.setSelectedIndex(model.getMiddleIndex());
        }

        @Override
        public void onSelectedItemChanged(View firstItem, int newValue) {
            // Events before bind or with no listener are dropped, and the model's index is not
            // updated either.
            if (listener == null || model == null) {
                return;
            }
            model.setMiddleIndex(newValue);
            if (model.getType() == NumberChooseModel.Type.BACKGROUND_SPEED) {
                // newValue is a list index, so the reported speed is the OneToTwenty element at
                // that index, not the index itself.
                int value = OptionLists.getOneToTwenty().get(newValue);
                listener.onSpeedChanged(value);
            } else if (model.getType() == NumberChooseModel.Type.BACKGROUND_IMAGE) {
                // The image entry at the picked index is turned back into its image type index
                // before reporting.
                int value = OptionLists.getImageTypeIndex(model.getImageChooseData().get(newValue));
                listener.onImageChanged(value);
            }
        }
    }

    class ColorPickerViewHolder extends RecyclerView.ViewHolder {
        RecyclerView colorRecycler;
        ColorPickerAdapter colorAdapter;
        private ColorChooseModel model;

        public ColorPickerViewHolder(View itemView, int containerWidth) {
            super(itemView);
            colorRecycler = (RecyclerView) itemView.findViewById(R.id.recycler_view);
            // Five colors per row.
            GridLayoutManager ygl = new GridLayoutManager(itemView.getContext(), 5);
            ygl.setAutoMeasureEnabled(true);
            colorRecycler.setLayoutManager(ygl);
            // Cell size is the parent width minus 40dp, split into five. For example, a 1080px
            // parent where 40dp is 120px gives (1080 - 120) / 5 = 192px per cell.
            int size = (containerWidth - DensityUtil.dip2px(itemView.getContext(), 40.0F)) / 5;
            colorAdapter = new ColorPickerAdapter();
            colorAdapter.setItemSize(size);
            colorRecycler.setAdapter(colorAdapter);
            colorAdapter.setOnItemClickListener(position -> selectColor(position));
        }

        private void selectColor(int position) {
            // The index is stored in the model before notifying, so a later bind restores the same
            // selection.
            model.setSelectedIndex(position);
            if (listener != null) {
                String color = model.getColorList().get(position);
                int value = 0;
                // Only strings starting with "#" and longer than three characters go to
                // Color.parseColor; anything else reports 0.
                if (color != null && color.startsWith("#") && color.length() > 3) {
                    value = Color.parseColor(color);
                }
                listener.onColorChanged(value);
            }
        }

        public void bind(ColorChooseModel model) {
            this.model = model;
            colorAdapter.setColors(model.getColorList());
            colorAdapter.setSelectedIndex(model.getSelectedIndex());
            // The whole color grid is refreshed on every bind.
            colorAdapter.notifyDataSetChanged();
        }
    }
}
