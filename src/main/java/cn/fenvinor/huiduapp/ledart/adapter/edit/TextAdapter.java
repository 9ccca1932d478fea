/*
 * Turns a list of RecyclerViewDataModel items into a settings list for editing a text item, with
 * four kinds of row: a text preview, a rich font toolbar, switches and "more" rows that open
 * further options. getItemViewType returns the enum ordinal of each item's type,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder casts the model to the
 * matching subclass and hands it to that holder's refreshData. The two listeners are read only
 * while a row is being bound, so a listener must be set before rows bind for their clicks to be
 * wired. The rich row keeps its scroll direction in a tag on its arrow image, which persists on
 * the recycled view.
 */
package cn.fenvinor.huiduapp.ledart.adapter.edit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.FenvinorApplication;
import cn.fenvinor.huiduapp.ledart.entity.model.base.ItemType;
import cn.fenvinor.huiduapp.ledart.entity.model.base.RecyclerViewDataModel;
import cn.fenvinor.huiduapp.ledart.entity.model.sc.TextInputModel;
import cn.fenvinor.huiduapp.ledart.entity.model.sc.TextMoreModel;
import cn.fenvinor.huiduapp.ledart.entity.model.sc.TextRichModel;
import cn.fenvinor.huiduapp.ledart.entity.model.sc.TextSwitchModel;
import cn.fenvinor.singlecolor.model.widget.Text;
import cn.fenvinor.singlecolor.text.TextAlign;
import cn.fenvinor.view.CustomHorizontalScrollView;
import cn.fenvinor.view.CustomSwitch;

import com.fenvinor.applibs.common.DensityUtil;
import com.fenvinor.applibs.common.util.EmptyUtils;

import java.util.List;

public class TextAdapter extends RecyclerView.Adapter {

    private LayoutInflater mInflate;
    /**
     * Kept as the caller's own list, not a copy, so the caller's edits show up here once the
     * adapter is notified.
     */
    private List<RecyclerViewDataModel> mDatas;
    /**
     * Read at bind time by every row except the rich row; when it is null, no click or switch
     * listeners are attached and the "more" and switch rows also skip their type styling and
     * sizing.
     */
    private OnTextClick mListener;
    private OnTextRichClick mRichClickListener;

    public TextAdapter(Context context, List<RecyclerViewDataModel> datas) {
        this.mInflate = LayoutInflater.from(context);
        this.mDatas = datas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null if viewType matches none of the four ordinals, so each item in mDatas must
        // have one of these four types.
        RecyclerView.ViewHolder holder = null;
        if (viewType == ItemType.TEXT_INPUT.ordinal()) {
            View view = mInflate.inflate(R.layout.item_sc_text_input, parent, false);
            holder = new InputViewHolder(view);
        } else if (viewType == ItemType.TEXT_RICH.ordinal()) {
            View view = mInflate.inflate(R.layout.item_sc_text_rich, parent, false);
            holder = new RichViewHolder(view);
        } else if (viewType == ItemType.TEXT_SWITCH.ordinal()) {
            View view = mInflate.inflate(R.layout.item_sc_text_switch, parent, false);
            holder = new SwitchViewHolder(view);
        } else if (viewType == ItemType.TEXT_MORE.ordinal()) {
            View view = mInflate.inflate(R.layout.item_sc_text_more, parent, false);
            holder = new MoreViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast relies on the model class matching the holder: an item whose type is TEXT_RICH
        // gets a RichViewHolder, so it must be a TextRichModel or the cast throws
        // ClassCastException.
        RecyclerViewDataModel model = mDatas.get(position);
        if (holder instanceof InputViewHolder) {
            InputViewHolder inputViewHolder = (InputViewHolder) holder;
            inputViewHolder.refreshData((TextInputModel) model);
        } else if (holder instanceof RichViewHolder) {
            RichViewHolder richViewHolder = (RichViewHolder) holder;
            richViewHolder.refreshData((TextRichModel) model);
        } else if (holder instanceof MoreViewHolder) {
            MoreViewHolder moreViewHolder = (MoreViewHolder) holder;
            moreViewHolder.refreshData((TextMoreModel) model);
        } else if (holder instanceof SwitchViewHolder) {
            SwitchViewHolder switchViewHolder = (SwitchViewHolder) holder;
            switchViewHolder.refreshData((TextSwitchModel) model);
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives 0, so RecyclerView never calls getItemViewType or
        // onBindViewHolder, which index mDatas without a check.
        return EmptyUtils.isEmpty(mDatas) ? 0 : mDatas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Uses the same ordinal values that onCreateViewHolder compares against, so the view type
        // and the inflated layout always match.
        return mDatas.get(position).getItemType().ordinal();
    }

    class InputViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvPreview;

        public InputViewHolder(View itemView) {
            super(itemView);
            mTvPreview = itemView.findViewById(R.id.tv_txt_preview);
        }

        public void refreshData(TextInputModel model) {
            // TextUtils.isEmpty covers null as well as "". The text is set in both cases so a
            // recycled holder never keeps the previous row's content.
            if (TextUtils.isEmpty(model.getContent())) {
                mTvPreview.setText("");
            } else {
                mTvPreview.setText(model.getContent());
            }
            mTvPreview.setCursorVisible(true);
            if (mListener != null) {
                // The lambda captures the model from this bind; binding again replaces the
                // listener with one for the new model.
                itemView.setOnClickListener(v -> mListener.onTextPreviewItemClick(model));
            }
        }
    }

    class RichViewHolder extends RecyclerView.ViewHolder {

        private CustomHorizontalScrollView mFontSettingsContainer;
        private FrameLayout mFontMoreSettings;
        private FrameLayout mFontTypeView;
        private FrameLayout mFontSizeView;
        private LinearLayout mFontColorView;
        private LinearLayout mFontBoldView;
        private LinearLayout mFontItalicView;
        private LinearLayout mFontUnderLineView;
        private LinearLayout mFontAlignLeftView;
        private LinearLayout mFontAlignCenterView;
        private LinearLayout mFontAlignRightView;
        private LinearLayout mFontAlignTopView;
        private LinearLayout mFontAlignMiddleView;
        private LinearLayout mFontAlignBottomView;

        private TextView mTvFontTypeName;
        private TextView mTvFontSize;
        private ImageView mImgArrow;

        public RichViewHolder(View itemView) {
            super(itemView);
            mFontSettingsContainer = itemView.findViewById(R.id.scroll_view_font_settings);
            mFontMoreSettings = itemView.findViewById(R.id.fl_font_more_settings);
            mFontTypeView = itemView.findViewById(R.id.fl_font_type);
            mFontSizeView = itemView.findViewById(R.id.fl_font_size);
            mFontColorView = itemView.findViewById(R.id.ll_font_color);
            mFontBoldView = itemView.findViewById(R.id.ll_font_bold);
            mFontItalicView = itemView.findViewById(R.id.ll_font_italic);
            mFontUnderLineView = itemView.findViewById(R.id.ll_font_under_line);
            mFontAlignLeftView = itemView.findViewById(R.id.ll_font_align_left);
            mFontAlignCenterView = itemView.findViewById(R.id.ll_font_align_center);
            mFontAlignRightView = itemView.findViewById(R.id.ll_font_align_right);
            mFontAlignTopView = itemView.findViewById(R.id.ll_font_align_top);
            mFontAlignMiddleView = itemView.findViewById(R.id.ll_font_align_middle);
            mFontAlignBottomView = itemView.findViewById(R.id.ll_font_align_bottom);
            mTvFontTypeName = itemView.findViewById(R.id.tv_font_name);
            mTvFontSize = itemView.findViewById(R.id.tv_font_size);
            mImgArrow = itemView.findViewById(R.id.img_right_icon_0);
        }

        public void refreshData(TextRichModel model) {
            // The background is set again on every bind because the holder's view is reused.
            itemView.setBackgroundResource(R.drawable.bg_rectangle_top_bottom_ff_stroke_e4);
            Text text = model.getText();
            if (text != null) {
                // A null or empty font name shows as blank; fontSize is shown as a plain number.
                mTvFontTypeName.setText(TextUtils.isEmpty(text.fontName) ? "" : text.fontName);
                mTvFontSize.setText(String.valueOf(text.fontSize));
                // A new swatch is built on each bind: a rounded rectangle with a 3dp corner
                // radius, converted to pixels, filled with the text's fontColor int. It becomes
                // the background of the color view's first child.
                GradientDrawable drawable = new GradientDrawable();
                drawable.setCornerRadius(DensityUtil.dip2px(FenvinorApplication.getApp(), 3));
                drawable.setColor(text.fontColor);
                mFontColorView.getChildAt(0).setBackground(drawable);
                // Each flag paints or clears the highlight on the first child of its toolbar
                // button.
                updateOperateBarBarShowState(text.bold, mFontBoldView);
                updateOperateBarBarShowState(text.italic, mFontItalicView);
                updateOperateBarBarShowState(text.underline, mFontUnderLineView);
                updateOperateBarFontHorizontalAlignBarShowState(text);
                updateOperateBarFontVerticalAlignBarShowState(text);
            }
            // All toolbar clicks, the scroll listener and the arrow click are wired only when a
            // rich listener exists at bind time; the swatch and highlights above are drawn either
            // way.
            if (mRichClickListener != null) {
                mFontTypeView.setOnClickListener(v -> mRichClickListener.onFontTypeItemClick());
                mFontSizeView.setOnClickListener(v -> mRichClickListener.onFontSizeItemClick());
                mFontColorView.setOnClickListener(v -> mRichClickListener.onFontColorItemClick());
                mFontBoldView.setOnClickListener(v -> mRichClickListener.onFontBoldItemClick());
                mFontItalicView.setOnClickListener(v -> mRichClickListener.onFontItalicItemClick());
                mFontUnderLineView.setOnClickListener(v -> mRichClickListener.onFontUnderLineClick());
                mFontAlignLeftView.setOnClickListener(v -> mRichClickListener.onFontAlignLeftClick());
                mFontAlignCenterView.setOnClickListener(v -> mRichClickListener.onFontAlignCenterClick());
                mFontAlignRightView.setOnClickListener(v -> mRichClickListener.onFontAlignRightClick());
                mFontAlignTopView.setOnClickListener(v -> mRichClickListener.onFontAlignTopClick());
                mFontAlignMiddleView.setOnClickListener(v -> mRichClickListener.onFontAlignMiddleClick());
                mFontAlignBottomView.setOnClickListener(v -> mRichClickListener.onFontAlignBottomClick());

                // The arrow flips once the scroll passes half of the scrollable range. For
                // example, content 900px wide in a 600px container gives scrollWidth 300, and l
                // above 150 sets the "left" state. When the content fits (scrollWidth 0 or less),
                // scrolling leaves the arrow as it is.
                mFontSettingsContainer.setListener((l, t, oldl, oldt) -> {
                    int contentWidth = mFontSettingsContainer.getChildAt(0).getWidth();
                    int containerWidth = mFontSettingsContainer.getWidth();
                    int scrollWidth = contentWidth - containerWidth;
                    if (scrollWidth > 0) {
                        toggleFontMoreSettingsIconShowState(l > scrollWidth / 2);
                    }
                });
                // Clicking the arrow area toggles between the two ends of the toolbar, using the
                // tag that toggleFontMoreSettingsIconShowState stores on mImgArrow.
                mFontMoreSettings.setOnClickListener(v -> {
                    Object object = mImgArrow.getTag(R.id.sc_text_fragment_scroll_tag);
                    // With no tag yet, this block and the non-Boolean branch below both run; each
                    // scrolls by the full content width and sets the left state.
                    if (object == null) {
                        // Scrolls by the content's full width, toward the far right end of the
                        // toolbar.
                        mFontSettingsContainer.scrollTo(mFontSettingsContainer.getChildAt(0).getWidth(), 0);
                        toggleFontMoreSettingsIconShowState(true);
                    }
                    if (!(object instanceof Boolean)) {
                        mFontSettingsContainer.scrollTo(mFontSettingsContainer.getChildAt(0).getWidth(), 0);
                        toggleFontMoreSettingsIconShowState(true);
                    } else {
                        // A tag of true means the arrow points right: it is rotated to 180 and the
                        // bar scrolls to the end. A tag of false rotates it back to 0 and scrolls
                        // to the start. Each call flips the tag, so clicks alternate.
                        boolean value = (Boolean) object;
                        toggleFontMoreSettingsIconShowState(value);
                        if (value) {
                            mFontSettingsContainer.scrollTo(mFontSettingsContainer.getChildAt(0).getWidth(), 0);
                        } else {
                            mFontSettingsContainer.scrollTo(0, 0);
                        }
                    }
                });
            }
        }

        //Function:Toggle more settings right icon show state
        private void toggleFontMoreSettingsIconShowState(boolean left) {
            // left true means the bar sits toward its right end. The tag is set to false so the
            // next click scrolls back to 0, and the arrow turns 180 degrees. left false stores
            // true and resets the rotation.
            if (left) {
                mImgArrow.setTag(R.id.sc_text_fragment_scroll_tag, false);
                mImgArrow.setRotation(180);
            } else {
                mImgArrow.setTag(R.id.sc_text_fragment_scroll_tag, true);
                mImgArrow.setRotation(0);
            }
        }

        /**
         * Expects the layout to have at least one child, whose background is the highlight. A
         * selected button gets a translucent tint; resource 0 clears the background.
         */
        private void updateOperateBarBarShowState(boolean selected, LinearLayout linearLayout) {
            if (selected) {
                linearLayout.getChildAt(0).setBackgroundColor(Color.parseColor("#4C3399ff"));
            } else {
                linearLayout.getChildAt(0).setBackgroundResource(0);
            }
        }

        private void updateOperateBarFontHorizontalAlignBarShowState(Text text) {
            // At most one of the three buttons is highlighted. If the value matches none of the
            // three constants, all three are cleared.
            int value = text.getHorizontalAlign();
            updateOperateBarBarShowState(value == TextAlign.ALIGN_LEFT, mFontAlignLeftView);
            updateOperateBarBarShowState(value == TextAlign.ALIGN_CENTER, mFontAlignCenterView);
            updateOperateBarBarShowState(value == TextAlign.ALIGN_RIGHT, mFontAlignRightView);
        }

        private void updateOperateBarFontVerticalAlignBarShowState(Text text) {
            // Works the same way as the horizontal case, for the top, middle and bottom buttons.
            int value = text.getVerticalAlign();
            updateOperateBarBarShowState(value == TextAlign.ALIGN_TOP, mFontAlignTopView);
            updateOperateBarBarShowState(value == TextAlign.ALIGN_MIDDLE, mFontAlignMiddleView);
            updateOperateBarBarShowState(value == TextAlign.ALIGN_BOTTOM, mFontAlignBottomView);
        }
    }

    class MoreViewHolder extends RecyclerView.ViewHolder {

        private TextView mTvName;
        private TextView mTvExtraInfo;
        private ImageView mImgExtraInfo;
        private ImageView mImgRightIcon0;
        private ImageView mImgRightIcon1;
        private View mDashedLine;
        private View mSolidLine;

        public MoreViewHolder(View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.tv_info_left);
            mTvExtraInfo = itemView.findViewById(R.id.tv_info_right);
            mImgExtraInfo = itemView.findViewById(R.id.img_info_right);
            mImgRightIcon0 = itemView.findViewById(R.id.img_right_icon_0);
            mImgRightIcon1 = itemView.findViewById(R.id.img_right_icon_1);
            mDashedLine = itemView.findViewById(R.id.v_dashed_line);
            mSolidLine = itemView.findViewById(R.id.v_solid_line);
            // Set once in the constructor because the dashed line's look does not depend on the
            // bound model; only its visibility changes.
            mDashedLine.setBackgroundResource(R.drawable.bg_dashed_line_f2);
        }

        public void refreshData(TextMoreModel model) {
            // Every view is reset to its default here because a recycled holder may last have
            // shown a different type with other colors, icons or visibility. Each case below then
            // changes only what differs.
            TextMoreModel.Type type = model.getType();
            mTvName.setText(model.getName());
            mTvExtraInfo.setText(model.getExtraInfo());
            mTvName.setTextColor(Color.parseColor("#333333"));
            mTvExtraInfo.setTextColor(Color.parseColor("#333333"));
            mTvExtraInfo.setVisibility(View.VISIBLE);
            mImgExtraInfo.setVisibility(View.GONE);
            mDashedLine.setVisibility(View.GONE);
            mSolidLine.setVisibility(View.GONE);
            mImgRightIcon0.setVisibility(View.VISIBLE);
            mImgRightIcon1.setVisibility(View.GONE);
            if (mListener != null) {
                switch (type) {
                    // EFFECT keeps the default icon and shows its extra info in a blue text color.
                    case EFFECT:
                        mTvExtraInfo.setTextColor(Color.parseColor("#0066ff"));
                        itemView.setOnClickListener(v -> mListener.onEffectItemClick(model));
                        break;
                    case SPEED:
                        // SPEED and HOLD_TIME swap the first right icon for the second one.
                        mImgRightIcon0.setVisibility(View.GONE);
                        mImgRightIcon1.setVisibility(View.VISIBLE);
                        itemView.setOnClickListener(v -> mListener.onEffectSpeedItemClick(model));
                        break;
                    case HOLD_TIME:
                        mImgRightIcon0.setVisibility(View.GONE);
                        mImgRightIcon1.setVisibility(View.VISIBLE);
                        itemView.setOnClickListener(v -> mListener.onEffectHoldTimeItemClick(model));
                        break;
                    // BORDER shows gray text, or, when a border bitmap exists, hides the text and
                    // shows the bitmap in its place.
                    case BORDER:
                        mTvExtraInfo.setTextColor(Color.parseColor("#999999"));
                        if (model.getBorderBitmap() != null) {
                            mTvExtraInfo.setVisibility(View.GONE);
                            mImgExtraInfo.setVisibility(View.VISIBLE);
                            mImgExtraInfo.setImageBitmap(model.getBorderBitmap());
                        }
                        itemView.setOnClickListener(v -> mListener.onBorderItemClick(model));
                        break;
                    case BACKGROUND:
                        // The extra info is gray when the background is not shown, and stays
                        // #333333 otherwise.
                        if (!model.isBackgroundShow()) {
                            mTvExtraInfo.setTextColor(Color.parseColor("#999999"));
                        }
                        mTvExtraInfo.setText(model.getExtraInfo());
                        itemView.setOnClickListener(v -> mListener.onBackgroundItemClick(model));
                        break;
                }
                // Sizing and borders are applied only inside the listener check, so without a
                // listener the row keeps whatever layout params it had before.
                setItemBorder(model);
            }

        }

        //Function:Set item size, margins, border
        private void setItemBorder(TextMoreModel model) {
            // 10dp converted to pixels for the current screen density.
            int margin10 = DensityUtil.dip2px(FenvinorApplication.getApp(), 10);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            // A hidden row stays in the list but collapses to 0 by 0 pixels; a shown row fills the
            // width at 40dp high.
            if (model.isShow()) {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = DensityUtil.dip2px(FenvinorApplication.getApp(), 40);

            } else {
                layoutParams.width = 0;
                layoutParams.height = 0;
            }
            // The margins are reset because the LayoutParams belong to the reused itemView and
            // would keep the previous row's values; the switch below then sets only the margin a
            // type needs.
            layoutParams.topMargin = 0;
            layoutParams.bottomMargin = 0;
            TextMoreModel.Type type = model.getType();
            // EFFECT and BORDER get a 10dp top margin and the top-and-bottom stroke background.
            // SPEED and HOLD_TIME get only the bottom-stroke background, and BACKGROUND adds a
            // 10dp bottom margin.
            switch (type) {
                case EFFECT:
                    layoutParams.topMargin = margin10;
                    itemView.setBackgroundResource(R.drawable.bg_rectangle_top_bottom_ff_stroke_e4);
                    break;
                case SPEED:

                    itemView.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
                    break;
                case HOLD_TIME:
                    itemView.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
                    break;
                case BORDER:
                    layoutParams.topMargin = margin10;
                    itemView.setBackgroundResource(R.drawable.bg_rectangle_top_bottom_ff_stroke_e4);
                    break;
                case BACKGROUND:
                    layoutParams.bottomMargin = margin10;
                    itemView.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
                    break;
            }
            // Setting the params back on the view makes it lay out again with the new size and
            // margins.
            itemView.setLayoutParams(layoutParams);
        }

    }

    class SwitchViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvName;
        private CustomSwitch mSwitchState;
        private View mDashedLine;
        private View mSolidLine;

        public SwitchViewHolder(View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.tv_name);
            mSwitchState = itemView.findViewById(R.id.switch_selected);
            mDashedLine = itemView.findViewById(R.id.v_dashed_line);
            mSolidLine = itemView.findViewById(R.id.v_solid_line);
            // Set once, as in MoreViewHolder, since the dashed line's background never varies.
            mDashedLine.setBackgroundResource(R.drawable.bg_dashed_line_f2);
        }

        public void refreshData(TextSwitchModel model) {
            mTvName.setText(model.getName());
            // The switch state comes from the model before the listener for this bind is attached.
            mSwitchState.setChecked(model.isSelectedState());
            mDashedLine.setVisibility(View.GONE);
            mSolidLine.setVisibility(View.GONE);
            if (mListener != null) {
                TextSwitchModel.Type type = model.getType();
                // Each type sends changes to its own callback, passing the new checked state and
                // the model captured at this bind.
                switch (type) {
                    case HEAD_TAIL_CONTINUE:
                        mSwitchState.setOnCheckedChangeListener((view, isChecked) -> mListener.onHeadTailSwitch(isChecked, model));
                        break;
                    case IMMEDIATELY_CLEAR:
                        mSwitchState.setOnCheckedChangeListener((view, isChecked) -> mListener.onImmediatelyClearSwitch(isChecked, model));
                        break;
                }
                setItemBorder(model);
            }
        }

        //Function:Set item size, margins, border
        private void setItemBorder(TextSwitchModel model) {
            // Sizes the row like MoreViewHolder.setItemBorder: 0 by 0 when hidden, full width at
            // 40dp when shown. Only the top margin is reset here.
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            if (model.isShow()) {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = DensityUtil.dip2px(FenvinorApplication.getApp(), 40);
            } else {
                layoutParams.width = 0;
                layoutParams.height = 0;
            }
            layoutParams.topMargin = 0;
            TextSwitchModel.Type type = model.getType();
            // Both switch types use the same bottom-stroke background.
            switch (type) {
                case HEAD_TAIL_CONTINUE:
                    itemView.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
                    break;
                case IMMEDIATELY_CLEAR:
                    itemView.setBackgroundResource(R.drawable.bg_rectangle_only_bottom_ff_stroke_e4);
                    break;
            }
            itemView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Only rows bound after this call get the listener; rows already on screen are wired only once
     * they are bound again.
     */
    public void setListener(OnTextClick listener) {
        this.mListener = listener;
    }

    /**
     * Like setListener, this takes effect at the next bind of the rich row.
     */
    public void setRichClickListener(OnTextRichClick richClickListener) {
        this.mRichClickListener = richClickListener;
    }

    /**
     * Callbacks from the preview, switch and "more" rows; each receives the model that was bound
     * when its listener was attached.
     */
    public interface OnTextClick {
        void onTextPreviewItemClick(TextInputModel model);

        /**
         * selectedState is the switch's new checked state at the time of the change.
         */
        void onHeadTailSwitch(boolean selectedState, TextSwitchModel model);

        void onImmediatelyClearSwitch(boolean selectedState, TextSwitchModel model);

        void onEffectItemClick(TextMoreModel model);

        void onEffectSpeedItemClick(TextMoreModel model);

        void onEffectHoldTimeItemClick(TextMoreModel model);

        void onBorderItemClick(TextMoreModel model);

        void onBackgroundItemClick(TextMoreModel model);
    }

    /**
     * Callbacks from the rich toolbar. They carry no arguments, so the receiver has to read the
     * current text settings itself.
     */
    public interface OnTextRichClick {

        void onFontTypeItemClick();

        void onFontSizeItemClick();

        void onFontColorItemClick();

        void onFontBoldItemClick();

        void onFontItalicItemClick();

        void onFontUnderLineClick();

        void onFontAlignLeftClick();

        void onFontAlignCenterClick();

        void onFontAlignRightClick();

        void onFontAlignTopClick();

        void onFontAlignMiddleClick();

        void onFontAlignBottomClick();
    }
}
