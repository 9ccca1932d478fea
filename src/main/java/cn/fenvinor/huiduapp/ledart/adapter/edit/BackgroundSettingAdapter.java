/*
 * Drives a settings list for a background that mixes three row kinds: section headers, a number or
 * image picker, and a five-column color grid. Each model's ItemType ordinal is its view type, so
 * onCreateViewHolder picks the layout and holder, and onBindViewHolder casts the model to the
 * matching class. Picker and grid changes write the new index back into the bound model. They then
 * report a speed value, an image type or a parsed color to the single
 * OnBackgroundSettingClickListener.
 */
package cn.fenvinor.huiduapp.ledart.adapter.edit;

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
import cn.fenvinor.huiduapp.ledart.util.ScEditResHelper;
import com.fenvinor.applibs.common.DensityUtil;
import cn.fenvinor.view.HDNumberPicker;

import com.fenvinor.applibs.common.util.EmptyUtils;

import java.util.ArrayList;
import java.util.List;

public class BackgroundSettingAdapter extends RecyclerView.Adapter {
    private static final String TAG = "BackgroundAdapter";

    private List<RecyclerViewDataModel> mDatas = new ArrayList<>();
    private LayoutInflater mInflate;

    private OnBackgroundSettingClickListener mListener;

    public BackgroundSettingAdapter(Context context) {
        this.mInflate = LayoutInflater.from(context);
    }



    /**
     * Copies the items into the adapter's own list, so later changes to the caller's list are not
     * seen; null just empties it. Nothing is notified here, so the caller has to call a notify
     * method afterwards.
     */
    public void setData(List<RecyclerViewDataModel> dataList){
        mDatas.clear();
        if (null != dataList){
            mDatas.addAll(dataList);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Any view type other than these three returns a null holder, so every model passed to
        // setData must report SECTION, NUMBER_CHOOSE or COLOR_PICKER.
        if (viewType == ItemType.SECTION.ordinal()) {
            View view = mInflate.inflate(R.layout.item_detail_setting_section, parent,false);
            viewHolder = new SectionViewHolder(view);
        } else if (viewType == ItemType.NUMBER_CHOOSE.ordinal()) {
            View view = mInflate.inflate(R.layout.item_number_choose, parent,false);
            viewHolder = new NumberChooseViewHolder(view);
        } else if (viewType == ItemType.COLOR_PICKER.ordinal()) {
            View view = mInflate.inflate(R.layout.item_color_picker_grid, parent,false);
            viewHolder = new ColorPickerViewHolder(view, parent.getWidth());
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecyclerViewDataModel detailSettingModel =  mDatas.get(position);
        if (holder instanceof SectionViewHolder) {
            SectionViewHolder sectionViewHolder = (SectionViewHolder) holder;
            sectionViewHolder.refreshData((SectionModel) detailSettingModel);
        } else if (holder instanceof NumberChooseViewHolder) {
            NumberChooseViewHolder chooseViewHolder = (NumberChooseViewHolder) holder;
            chooseViewHolder.refreshData((NumberChooseModel) detailSettingModel);
        } else if (holder instanceof ColorPickerViewHolder) {
            ColorPickerViewHolder pickerViewHolder = (ColorPickerViewHolder) holder;
            pickerViewHolder.refreshData((ColorChooseModel) detailSettingModel);
        }
    }

    @Override
    public int getItemCount() {
        return EmptyUtils.isEmpty(mDatas) ? 0 : mDatas.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mDatas.get(position).getItemType().ordinal();

    }


    class NumberChooseViewHolder extends RecyclerView.ViewHolder implements HDNumberPicker.OnSelectedItemChangedListener{
        private HDNumberPicker mNumChoose;
        private NumberChooseModel mCurrentModel;


        public NumberChooseViewHolder(View itemView) {
            super(itemView);
            mNumChoose = (HDNumberPicker) itemView.findViewById(R.id.num_choose);
            mNumChoose.setDisplayCount(7);

            mNumChoose.setOnSelectedItemChangedListener(this);
        }

        /**
         * Speed-type models fill the picker with numbers and image-type models with image
         * resources. Any other type leaves whatever list a recycled holder showed before. Either
         * way, the selection comes from the model's middle index.
         */
        public void refreshData(NumberChooseModel chooseModel) {
            this.mCurrentModel = chooseModel;
            
            if (chooseModel.getType() == NumberChooseModel.Type.BACKGROUND_SPEED){
                mNumChoose.setItemList(chooseModel.getNumberChooseData());
            } else if (chooseModel.getType() == NumberChooseModel.Type.BACKGROUND_IMAGE){
                mNumChoose.setItemListOfImage(chooseModel.getImageChooseData());
            }
            mNumChoose.setSelectedIndex(chooseModel.getMiddleIndex());
        }

        @Override
        public void onSelectedItemChanged(View view, int index) {
            // The new index is saved into the model only when a listener is set. With no listener,
            // a rebind returns the picker to the old middle index.
            if (null != mListener && null != mCurrentModel){
                mCurrentModel.setMiddleIndex(index);

                if (mCurrentModel.getType() == NumberChooseModel.Type.BACKGROUND_SPEED) {
                    // The picker index is used directly as a position in the speed value list.
                    // That list must line up item for item with the numbers shown and be at least
                    // as long.
                    int speedValue = ScEditResHelper.getBackgroundEffectSpeedValueList().get(index);
                    mListener.onBackgroundSpeedChose(speedValue);

                } else if (mCurrentModel.getType() == NumberChooseModel.Type.BACKGROUND_IMAGE) {
                    int imageRes = mCurrentModel.getImageChooseData().get(index);
                    int imageType = ScEditResHelper.getBackgroundImageTypeByRes(imageRes);
                    mListener.onBackgroundImageChose(imageType);
                }
            }
        }
    }


    class SectionViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvSection;

        public SectionViewHolder(View itemView) {
            super(itemView);
            mTvSection = (TextView) itemView.findViewById(R.id.tv_group_section);
        }

        public void refreshData(SectionModel section) {
            // A null model or a null name clears the text, so a recycled header never keeps an old
            // title.
            if (null != section && null != section.getSectionName()) {
                mTvSection.setText(section.getSectionName());
            } else {
                mTvSection.setText("");
            }
        }
    }


    /**
     * 颜色编辑
     */
    class ColorPickerViewHolder extends RecyclerView.ViewHolder{
        RecyclerView mRecyclerView;

        ColorPickerAdapter mColorPickerAdapter;
        private ColorChooseModel mCurrentModel;

        public ColorPickerViewHolder(View itemView, final int parentWidth) {
            super(itemView);

            mRecyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view);
            RecyclerView.LayoutManager layoutManager = new GridLayoutManager(itemView.getContext(),5);
            layoutManager.setAutoMeasureEnabled(true);
            mRecyclerView.setLayoutManager(layoutManager);

            int paddingWitdh = DensityUtil.dip2px(itemView.getContext(),40);
            // Splits the parent width, minus a 40 dp padding, into five equal columns to match the
            // grid's span count. Example: a 1080 px parent with the padding at 120 px gives (1080
            // - 120) / 5 = 192 px per cell; integer division drops any remainder.
            int cellSize = (parentWidth - paddingWitdh)/5;
            mColorPickerAdapter = new ColorPickerAdapter();
            mColorPickerAdapter.setCellSize(cellSize);
            mRecyclerView.setAdapter(mColorPickerAdapter);
            // mCurrentModel is only set by refreshData, so taps are expected only after a bind.
            // The selected index is written to the model even when no listener is set.
            mColorPickerAdapter.setOnItemClickListener(position -> {
                mCurrentModel.setSelectedIndex(position);
                if (null != mListener){

                    String colorStr = mCurrentModel.getColorList().get(position);
                    int colorValue = 0;
                    // Only strings that start with "#" and are longer than three characters reach
                    // Color.parseColor. Anything else, including null, is reported as 0, which is
                    // fully transparent black.
                    if (null != colorStr && colorStr.startsWith("#") && colorStr.length() > 3){
                        colorValue = Color.parseColor(colorStr);
                    }
                    mListener.onBackgroundColorChose(colorValue);

                }
            });
        }

        /**
         * The inner adapter is reloaded with the model's colors and selection and fully redrawn on
         * every bind, because a recycled holder may have shown a different model.
         */
        public void refreshData(ColorChooseModel model) {
            mCurrentModel = model;
            mColorPickerAdapter.setData(model.getColorList());
            mColorPickerAdapter.setSelectedIndex(model.getSelectedIndex());

            mColorPickerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 点击监听
     */
    public void setListener(OnBackgroundSettingClickListener mListener) {
        this.mListener = mListener;
    }

    /**
     * The values reported here are already resolved: a speed from the helper's list, an image type
     * mapped from a resource, and an ARGB color int.
     */
    public interface OnBackgroundSettingClickListener{
        void onBackgroundSpeedChose(int speed);
        void onBackgroundImageChose(int imageType);

        void onBackgroundColorChose(int color);
    }

}
