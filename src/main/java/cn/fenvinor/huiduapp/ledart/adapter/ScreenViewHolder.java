/*
 * Displays one screen row: a header with name, size, color and model text, a drop-down panel with
 * program actions, and a list of program lines. Clicks are forwarded with getAdapterPosition() to
 * ScreenItemListener or ScreenActionListener; the holder changes no data itself. bind redraws
 * everything from the ProgramInfo: the header, the enabled state of the delete and move buttons,
 * the tri-state check icon and the panel. For the panel it asks ExpandCallback whether to animate
 * open, animate closed or draw statically, gets program lines from ProgramViewFactory, hands them
 * back before each rebuild, and reports finished animations through onExpandFinished.
 */
package cn.fenvinor.huiduapp.ledart.adapter;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.cache.ProgramInfo;
import cn.fenvinor.huiduapp.ledart.cache.ProgramItem;
import com.fenvinor.applibs.common.DensityUtil;
import cn.fenvinor.huiduapp.ledart.util.CardUtils;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;

import java.util.List;

public class ScreenViewHolder extends RecyclerView.ViewHolder {
    private Context context;

    private TextView nameText;
    private TextView colorText;
    private TextView detailText;
    private TextView sizeText;
    private ImageView settingsButton;
    private ImageView arrowIcon;
    private LinearLayout dropDownPanel;
    private LinearLayout programList;

    private View deleteButton;
    private View moveUpButton;
    private View moveDownButton;
    private View addProgramButton;
    private ImageView checkStateIcon;

    /**
     * Screen shown by the last bind; every drawing method reads it.
     */
    private ProgramInfo screen;

    /**
     * Running expand or collapse animation, kept so a rebind can cancel it before rebuilding the
     * panel.
     */
    private ValueAnimator expandAnimator;

    private ScreenItemListener listener;

    private ExpandCallback expandCallback;
    private ProgramViewFactory programViewFactory;
    private ScreenActionListener actionListener;

    public ScreenViewHolder(View itemView) {
        super(itemView);

        context = itemView.getContext();
        nameText = itemView.findViewById(R.id.tv_screen_name);
        colorText = itemView.findViewById(R.id.tv_color);
        detailText = itemView.findViewById(R.id.tv_model_size);
        sizeText = itemView.findViewById(R.id.tv_program_size);
        settingsButton = itemView.findViewById(R.id.img_screen_setting);
        arrowIcon = itemView.findViewById(R.id.img_down_arrow);
        dropDownPanel = itemView.findViewById(R.id.ll_drop_down);
        programList = itemView.findViewById(R.id.ll_programs);

        deleteButton = itemView.findViewById(R.id.img_item_delete);
        moveUpButton = itemView.findViewById(R.id.img_item_up);
        moveDownButton = itemView.findViewById(R.id.img_item_down);
        addProgramButton = itemView.findViewById(R.id.tv_new_program);
        checkStateIcon = itemView.findViewById(R.id.img_check_state);

        // Each handler passes getAdapterPosition() at click time, so listeners get the row's
        // current position rather than the one at bind time.
        itemView.setOnClickListener(this::onCardClicked);
        settingsButton.setOnClickListener(this::onSettingsButtonClicked);
        deleteButton.setOnClickListener(this::onDeleteClicked);
        addProgramButton.setOnClickListener(this::onAddClicked);
        moveUpButton.setOnClickListener(this::onMoveUpClicked);
        moveDownButton.setOnClickListener(this::onMoveDownClicked);
        checkStateIcon.setOnClickListener(this::onCheckStateClicked);
    }

    private void onCardClicked(View v) {
        if (listener != null) {
            listener.onItemSelected(getAdapterPosition());
        }
    }

    private void onSettingsButtonClicked(View v) {
        if (listener != null) {
            listener.onSettingsClicked(getAdapterPosition());
        }
    }

    private void onDeleteClicked(View v) {
        if (actionListener != null) {
            actionListener.onDelete(getAdapterPosition());
        }
    }

    private void onAddClicked(View v) {
        if (actionListener != null) {
            actionListener.onAddProgram(getAdapterPosition());
        }
    }

    private void onMoveUpClicked(View v) {
        if (actionListener != null) {
            actionListener.onMoveUp(getAdapterPosition());
        }
    }

    private void onMoveDownClicked(View v) {
        if (actionListener != null) {
            actionListener.onMoveDown(getAdapterPosition());
        }
    }

    private void onCheckStateClicked(View v) {
        if (actionListener != null) {
            actionListener.onToggleCheck(getAdapterPosition());
        }
    }

    public void setSelectionListener(ScreenItemListener listener) {
        this.listener = listener;
    }

    public void setExpandCallback(ExpandCallback callback) {
        this.expandCallback = callback;
    }

    public void setProgramViewFactory(ProgramViewFactory factory) {
        this.programViewFactory = factory;
    }

    public void setActionListener(ScreenActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * screen must be set first because all three steps read it; updateExpandState also needs the
     * expand callback and program view factory already set.
     */
    public void bind(ProgramInfo screen) {
        this.screen = screen;

        bindHeader();
        updateProgramButtons();
        updateExpandState();
    }

    private void bindHeader() {
        nameText.setText(screen.getScreenName());
        // Example: width 128 and height 64 show as 128*64.
        String sizeString = screen.getWidth() + "*" + screen.getHeight();
        sizeText.setText(sizeString);

        // Screens with getScreenType() 0 take their color and model names from getColorLevel and
        // getGrayLevel, and show settings only while checked. Other screens hide settings and show
        // the full-color label and getCardModel().
        if (screen.getScreenType() == 0) {
            if (screen.isChecked()) {
                settingsButton.setVisibility(View.VISIBLE);
            } else {
                settingsButton.setVisibility(View.GONE);
            }
            colorText.setText(context.getString(CardUtils.colorModeStringRes(SimpleColorCard.ColorMode.mapIntToValue(screen.getColorLevel()))));
            colorText.setTextColor(Color.parseColor("#FF9B00"));
            detailText.setText(context.getString(CardUtils.grayModeStringRes(SimpleColorCard.GrayMode.mapIntToValue(screen.getGrayLevel()))));
        } else {
            settingsButton.setVisibility(View.GONE);
            colorText.setText(context.getResources().getString(R.string.device_FullColor));
            colorText.setTextColor(Color.BLUE);
            detailText.setText(screen.getCardModel());
        }
        // The arrow shows only on unchecked screens, whose panels stay closed.
        if (screen.isChecked()) {
            arrowIcon.setVisibility(View.GONE);
        } else {
            arrowIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Delete needs at least one checked program; move up and move down need exactly one and are
     * disabled at the first and last index respectively. Disabled buttons get alpha 0.3 and are
     * not clickable; enabled ones get 0.7.
     */
    private void updateProgramButtons() {
        List<ProgramItem> items = screen.getChildren();

        int nCheckedPrograms = 0;
        // With a single checked program this is its index, used for the top and bottom tests.
        int lastCheckedIndex = -1;
        for (int i = 0 ; i < items.size(); ++i) {
            ProgramItem item = items.get(i);
            if (item.checked) {
                nCheckedPrograms++;
                lastCheckedIndex = i;
            }
        }

        if (nCheckedPrograms == 0) {
            deleteButton.setAlpha(0.3f);
            deleteButton.setClickable(false);
        } else {
            deleteButton.setAlpha(0.7f);
            deleteButton.setClickable(true);
        }

        if (nCheckedPrograms == 1) {
            if (lastCheckedIndex == 0) {
                moveUpButton.setAlpha(0.3f);
                moveUpButton.setClickable(false);
            } else {
                moveUpButton.setAlpha(0.7f);
                moveUpButton.setClickable(true);
            }

            // A screen with one program disables both moves, since index 0 is also the last index.
            if (lastCheckedIndex == items.size() - 1) {
                moveDownButton.setAlpha(0.3f);
                moveDownButton.setClickable(false);
            } else {
                moveDownButton.setAlpha(0.7f);
                moveDownButton.setClickable(true);
            }
        } else {
            moveUpButton.setAlpha(0.3f);
            moveUpButton.setClickable(false);
            moveDownButton.setAlpha(0.3f);
            moveDownButton.setClickable(false);
        }

        // Example: 0 of 3 checked shows unchecked, 2 of 3 half checked, 3 of 3 checked; an empty
        // screen shows unchecked because the zero test comes first.
        if (nCheckedPrograms == 0) {
            checkStateIcon.setImageResource(R.drawable.checkbox_unchecked);
        } else if (nCheckedPrograms < items.size()) {
            checkStateIcon.setImageResource(R.drawable.checkbox_half_checked);
        } else {
            checkStateIcon.setImageResource(R.drawable.checkbox_checked);
        }
    }

    /**
     * Cancelling first makes the old animator's listener skip onExpandFinished and the hide step,
     * so a stale animation cannot report or collapse for the new binding.
     */
    private void updateExpandState() {
        if (expandAnimator != null) {
            expandAnimator.cancel();
            expandAnimator = null;
        }
        // Program lines are recycled and rebuilt on every bind, so they always match the current
        // children.
        clearProgramViews();

        int expandState = 0;
        if (expandCallback != null) {
            expandState = expandCallback.getExpandState(getAdapterPosition());
        }

        // The panel also opens for a screen that is no longer checked while it animates closed
        // (state -1); it is hidden at the end of that animation.
        if (screen.isChecked() || expandState != 0) {
            addProgramViews();

            dropDownPanel.setVisibility(View.VISIBLE);
            if (expandState == 1) {
                animateExpand(true);
            } else if (expandState == -1) {
                animateExpand(false);
            } else {
                // Without animation the panel is set straight to its full height.
                ViewGroup.LayoutParams layoutParams = dropDownPanel.getLayoutParams();
                layoutParams.height = computeExpandedHeight();
                dropDownPanel.setLayoutParams(layoutParams);
            }

        } else {
            dropDownPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Children are handed to the factory for reuse and then all detached; without a factory they
     * are only detached.
     */
    private void clearProgramViews() {
        if (programViewFactory != null) {
            for (int i = 0; i < programList.getChildCount(); ++i) {
                View childView = programList.getChildAt(i);
                programViewFactory.recycleProgramView(childView);
            }
        }
        programList.removeAllViews();
    }

    private void addProgramViews() {
        // The row's adapter position lets the factory look up the same ProgramInfo and record each
        // line's owning row.
        int screenIndex = getAdapterPosition();
        List<ProgramItem> items = screen.getChildren();
        for (int i = 0; i < items.size(); ++i) {

            View itemView = programViewFactory.createProgramView(programList, screenIndex, i);
            programList.addView(itemView);
        }
    }

    /**
     * Animates the panel height between 0 and its full height over 300 milliseconds, growing for
     * expand and shrinking for collapse.
     */
    private void animateExpand(boolean expand) {
        dropDownPanel.setVisibility(View.VISIBLE);
        dropDownPanel.setPivotY(0.0f);

        ValueAnimator animator;
        if (expand) {
            animator = ValueAnimator.ofFloat(0.0f, 1.0f);
            animator.setDuration(300);
        } else {
            animator = ValueAnimator.ofFloat(1.0f, 0.0f);
            animator.setDuration(300);
        }

        // The full height is fixed when the animation starts, so a change in program count shows
        // only after the next bind.
        final int expandedHeight = computeExpandedHeight();
        animator.addUpdateListener((anim)-> applyAnimatedHeight(expandedHeight, anim));

        animator.addListener(new Animator.AnimatorListener() {
            // Android calls onAnimationEnd after onAnimationCancel, so this flag is what keeps a
            // cancelled animator from reporting completion.
            private boolean cancelled;

            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) {
                    return;
                }
                // Reported for both directions; after a collapse the lines are recycled and the
                // panel hidden, leaving a plain unchecked row.
                if (expandCallback != null) {
                    expandCallback.onExpandFinished(getAdapterPosition());
                }
                if (!expand) {
                    clearProgramViews();
                    dropDownPanel.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {}
        });

        expandAnimator = animator;
        animator.start();

    }

    /**
     * Height is full height times the animated fraction, truncated to an int; example: 400 px at
     * 0.5 gives 200 px.
     */
    private void applyAnimatedHeight(int expandedHeight, ValueAnimator anim) {
        float anim_percent = (float) anim.getAnimatedValue();
        ViewGroup.LayoutParams layoutParams = dropDownPanel.getLayoutParams();
        layoutParams.height = (int) (expandedHeight * anim_percent);
        dropDownPanel.setLayoutParams(layoutParams);
    }

    /**
     * 45 dp plus 36 dp per program, each converted to pixels separately; example: 3 programs give
     * 45 + 108 = 153 dp.
     */
    private int computeExpandedHeight() {
        return DensityUtil.dip2px(context, 45) + DensityUtil.dip2px(context, 36) * screen.getChildren().size();
    }

    public interface ScreenItemListener {
        void onItemSelected(int position);
        void onSettingsClicked(int position);
    }

    /**
     * onExpandFinished is called only when an animation runs to its end without being cancelled.
     */
    public interface ExpandCallback {
        // 0 - not change, -1 - shrink, 1 - expand
        int getExpandState(int position);

        void onExpandFinished(int position);
    }

    /**
     * createProgramView returns a view bound to the given screen and program index;
     * recycleProgramView receives each line just before the panel removes it.
     */
    public interface ProgramViewFactory {
        View createProgramView(ViewGroup parent, int screenIndex, int childIndex);
        void recycleProgramView(View view);
    }

    public interface ScreenActionListener {
        void onDelete(int position);
        void onAddProgram(int position);
        void onMoveUp(int position);
        void onMoveDown(int position);
        void onToggleCheck(int position);
    }
}
