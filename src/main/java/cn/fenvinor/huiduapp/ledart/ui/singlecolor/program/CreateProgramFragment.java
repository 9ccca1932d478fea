/*
 * Lets the user pick a screen split layout and then drag clock, text or image tiles onto it, and
 * on confirm builds a Program whose areas are sized from the screen dimensions. onCreateView wires
 * the views and listeners, then reads a blurred background bitmap and the screen size from the
 * arguments. onSplitModeClick records the mode, hides the thumbnails and animates the tapped one
 * onto the big preview. onDragEnd passes each drop to the preview. onConfirm reads back the type
 * chosen for each slot, builds the areas and hands the Program to the host activity.
 * mSplitModeSelected gates these steps.
 */
package cn.fenvinor.huiduapp.ledart.ui.singlecolor.program;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.listener.ClickProxy;
import cn.fenvinor.singlecolor.model.Area;
import cn.fenvinor.singlecolor.model.Program;
import cn.fenvinor.singlecolor.model.area.ClockArea;
import cn.fenvinor.singlecolor.model.area.ImageArea;
import cn.fenvinor.singlecolor.model.area.TextArea;
import cn.fenvinor.singlecolor.model.widget.Clock;
import cn.fenvinor.singlecolor.model.widget.Text;
import cn.fenvinor.view.DraggableLayout;
import cn.fenvinor.view.RectSplitView;

/**
 * 创建节目（选择分区模式与分区内容）
 */
public class CreateProgramFragment extends Fragment implements DraggableLayout.OnDragListener {
    private static final String TAG = "CreateProgramFragment";
    /**
     * Area type codes handed to RectSplitView.putImage and read back with getType, so createArea
     * must test the same values; -1 means the dragged view matched no tile.
     */
    private static final int AREA_TYPE_CLOCK = 1;
    private static final int AREA_TYPE_TEXT = 2;
    private static final int AREA_TYPE_IMAGE = 3;

    private int mScreenWidth;
    private int mScreenHeight;

    /**
     * Split mode as laid out in onConfirm: 1 gives left/right halves, 2 gives top/bottom halves,
     * and any other value gives one full-screen area.
     */
    private int mSplitMode = 0;
    /**
     * Set by the first thumbnail tap; until then drops are only logged and confirm shows a hint
     * instead of building a program.
     */
    private boolean mSplitModeSelected;

    private TextView mTxtSelectSplitType;
    private TextView mTxtDragToArea;
    private RectSplitView mSplitModeBigView;
    private View mLayoutSplitModes;
    private RectSplitView mSplitModeView1;
    private RectSplitView mSplitModeView2;
    private View mSplitModeView3;

    private DraggableLayout mDraggableLayout;

    private View mImgClockArea;
    private View mImgTextArea;
    private View mImgImageArea;

    private View mBtnConfirm;
    private View mFuzzyView;

    /**
     * Host activity, set in onAttach and cleared in onDetach, so onConfirm relies on the fragment
     * still being attached.
     */
    private CreateProgramDelegate mListener;

    /**
     * Arguments are read back in initData under the same three keys.
     */
    public static CreateProgramFragment newInstance(Bitmap blurImage, int width, int height) {
        CreateProgramFragment fragment = new CreateProgramFragment();
        Bundle args = new Bundle();
        args.putParcelable("BlurImage", blurImage);
        args.putInt("Width", width);
        args.putInt("Height", height);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement CreateProgramDelegate, or attaching fails immediately with a
        // RuntimeException.
        if (context instanceof CreateProgramDelegate) {
            mListener = (CreateProgramDelegate) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnProgramCreatedListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sc_create_program, container, false);
        // initView must run first because initListener and initData use the fields it fills.
        initView(v);
        initListener();
        initData();
        return v;
    }

    private void initView(View v) {
        mTxtSelectSplitType = v.findViewById(R.id.txt_select_split_type);
        mTxtDragToArea = v.findViewById(R.id.txt_drag_to_area);

        mSplitModeBigView = v.findViewById(R.id.layout_big_rect);
        mLayoutSplitModes = v.findViewById(R.id.layout_split_modes);
        mDraggableLayout = v.findViewById(R.id.layout_area_types);
        mSplitModeView1 = v.findViewById(R.id.layout_split_mode1);
        mSplitModeView2 = v.findViewById(R.id.layout_split_mode2);
        mSplitModeView3 = v.findViewById(R.id.layout_split_mode3);
        mImgClockArea = v.findViewById(R.id.img_clock_area);
        mImgTextArea = v.findViewById(R.id.img_text_area);
        mImgImageArea = v.findViewById(R.id.img_image_area);
        mBtnConfirm = v.findViewById(R.id.btn_confirm);
        mFuzzyView = v.findViewById(R.id.fuzzy_view);

        // Thumbnails 1 and 2 draw preview lines for modes 1 and 2; the big view starts in mode 0
        // until a tap sets the chosen mode. The third thumbnail is a plain View whose tap maps to
        // mode 0.
        mSplitModeView1.setSplitMode(1);
        mSplitModeView2.setSplitMode(2);
        mSplitModeBigView.setSplitMode(0);

        mSplitModeView1.setLineColor(0xFF797979);
        mSplitModeView2.setLineColor(0xFF797979);
        mSplitModeBigView.setLineColor(0xFF797979);
    }

    private void initListener() {
        mSplitModeView1.setOnClickListener(v -> onSplitModeClick(v, 1));
        mSplitModeView2.setOnClickListener(v -> onSplitModeClick(v, 2));
        mSplitModeView3.setOnClickListener(v -> onSplitModeClick(v, 0));

        mDraggableLayout.setOnDragListener(this);
        // Empty click listeners make these views clickable, so taps on them are consumed rather
        // than reaching views behind them.
        mFuzzyView.setOnClickListener(v -> {
        });
        mBtnConfirm.setOnClickListener(new ClickProxy(v -> onConfirm()));
        mLayoutSplitModes.setOnClickListener(v -> {
        });
    }

    private void initData() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            Bitmap blurImage = arguments.getParcelable("BlurImage");
            mFuzzyView.setBackground(new BitmapDrawable(getResources(), blurImage));
            // The 128 x 32 defaults apply only when a key is missing; with no arguments bundle at
            // all both sizes stay 0.
            mScreenWidth = arguments.getInt("Width", 128);
            mScreenHeight = arguments.getInt("Height", 32);
        }
    }

    private void onSplitModeClick(View v, int mode) {
        // Only the first pick counts; further taps are ignored while a mode is selected.
        if (!mSplitModeSelected) {
            mSplitMode = mode;
            mSplitModeSelected = true;
            mSplitModeView1.setVisibility(View.GONE);
            mSplitModeView2.setVisibility(View.GONE);
            mSplitModeView3.setVisibility(View.GONE);

            mDraggableLayout.setVisibility(View.VISIBLE);
            mTxtSelectSplitType.setVisibility(View.INVISIBLE);
            mTxtDragToArea.setVisibility(View.VISIBLE);
            showSplitModeBigViewWithAnimation(v);
        }
    }

    private void reset() {
        if (mSplitModeSelected) {
            mSplitMode = -1;
            mSplitModeSelected = false;
            mSplitModeBigView.reset();
            mSplitModeView1.setVisibility(View.VISIBLE);
            mSplitModeView2.setVisibility(View.VISIBLE);
            mSplitModeView3.setVisibility(View.VISIBLE);

            mDraggableLayout.setVisibility(View.INVISIBLE);
            mSplitModeBigView.setVisibility(View.GONE);
            mTxtSelectSplitType.setVisibility(View.VISIBLE);
            mTxtDragToArea.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Moves and scales the tapped thumbnail so it lands over the big preview, then shows the
     * preview when the 300 ms animation ends.
     */
    public void showSplitModeBigViewWithAnimation(View view) {
        mSplitModeBigView.setSplitMode(mSplitMode);

        // Offsets and ratios come from laid-out bounds, so both views must already have been
        // measured.
        float xOffset = mSplitModeBigView.getLeft() - view.getLeft();
        float yOffset = mSplitModeBigView.getTop() - view.getTop();
        float xScale = (float) mSplitModeBigView.getWidth() / view.getWidth();
        float yScale = (float) mSplitModeBigView.getHeight() / view.getHeight();

        AnimationSet animationSet = new AnimationSet(true);
        // The scale also stretches the translation, so each offset is divided by its scale. For
        // example, a thumbnail at left 20, a preview at left 100 and xScale 4 give a translation
        // of 80 / 4 = 20, which is scaled back up to 80.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, xOffset / xScale,
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, yOffset / yScale);
        animationSet.addAnimation(translateAnimation);

        // The pivot is the view's own top-left corner (absolute 0,0), so that corner stays aligned
        // with the translated position.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, xScale, 1.0f, yScale, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
        animationSet.addAnimation(scaleAnimation);

        animationSet.setDuration(300);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mSplitModeBigView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.setAnimation(animationSet);
        animationSet.start();
    }

    @Override
    public void onDragStart(View view) {
        Log.d(TAG, "onDragStart::");

    }

    @Override
    public void onDragEnd(View view) {
        // Drops made before a split mode is chosen have no preview to land on and are only logged.
        if (!mSplitModeSelected) {
            Log.d(TAG, "onDragEnd::Split mode: " + mSplitMode);
        } else {
            // Maps the dragged tile to its area type; any other view keeps -1 and its drop is
            // ignored.
            int type = -1;
            if (view == mImgClockArea) {
                type = AREA_TYPE_CLOCK;
            } else if (view == mImgTextArea) {
                type = AREA_TYPE_TEXT;
            } else if (view == mImgImageArea) {
                type = AREA_TYPE_IMAGE;
            }
            if (type != -1) {
                // The preview uses the drop rectangle and the tile snapshot from DraggableLayout
                // to decide which slot gets the type.
                RectF dragRect = mDraggableLayout.getDragRect();
                Bitmap dragImage = mDraggableLayout.getDragImage();
                mSplitModeBigView.putImage(dragRect, dragImage, type);
            }
        }
    }

    private void showToast(String text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }

    private void onConfirm() {
        if (!mSplitModeSelected) {
            showToast(getString(R.string.please_select_area_split_mode));
        } else {
            Program program = new Program();

            // Mode 1 example with a 128 x 32 screen: the left area is (0, 0, 64, 32) and the right
            // is (64, 0, 64, 32). Integer division drops any odd remainder.
            if (mSplitMode == 1) {
                program.splitMode = 1;
                Area area1 = createArea(mSplitModeBigView.getType(0));
                // Both slots must be filled; an empty slot returns early with a hint, and nothing
                // is delivered.
                if (area1 == null) {
                    showToast(getString(R.string.please_select_area_type));
                    return;
                }
                area1.setRect(0, 0, mScreenWidth / 2, mScreenHeight);
                program.addChild(area1);
                Area area2 = createArea(mSplitModeBigView.getType(1));
                if (area2 == null) {
                    showToast(getString(R.string.please_select_area_type));
                    return;
                }
                area2.setRect(mScreenWidth / 2, 0, mScreenWidth / 2, mScreenHeight);
                program.addChild(area2);
            } else if (mSplitMode == 2) {
                program.splitMode = 2;
                Area area1 = createArea(mSplitModeBigView.getType(0));
                if (area1 == null) {
                    showToast(getString(R.string.please_select_area_type));
                    return;
                }
                // Mode 2 example with a 128 x 32 screen: the top area is (0, 0, 128, 16) and the
                // bottom is (0, 16, 128, 16).
                area1.setRect(0, 0, mScreenWidth, mScreenHeight / 2);
                program.addChild(area1);
                Area area2 = createArea(mSplitModeBigView.getType(1));
                if (area2 == null) {
                    showToast(getString(R.string.please_select_area_type));
                    return;
                }
                area2.setRect(0, mScreenHeight / 2, mScreenWidth, mScreenHeight / 2);
                program.addChild(area2);
            } else {
                // Unlike modes 1 and 2, an empty single slot is not rejected, so the program is
                // delivered with no areas.
                program.splitMode = 0;
                Area area = createArea(mSplitModeBigView.getType(0));
                if (area != null) {
                    area.setRect(0, 0, mScreenWidth, mScreenHeight);
                    program.addChild(area);
                }
            }
            mListener.onProgramCreated(program);
        }
    }

    /**
     * Returns null for any unknown type, which onConfirm treats as an empty slot. Clock and text
     * areas get a new widget, and the text gets default content from the context. An image area
     * starts with no content.
     */
    private Area createArea(int type) {
        Area area = null;
        if (type == AREA_TYPE_CLOCK) {
            ClockArea clockArea = new ClockArea();
            area = clockArea;
            Clock clock = new Clock();
            clockArea.setClock(clock);
        } else if (type == AREA_TYPE_TEXT) {
            TextArea textArea = new TextArea();
            area = textArea;
            Text text = new Text();
            text.setDefaultContent(getContext());
            textArea.setText(text);
        } else if (type == AREA_TYPE_IMAGE) {
            area = new ImageArea();
        }
        return area;
    }

    /**
     * Implemented by the host activity to receive the finished program from onConfirm.
     */
    public interface CreateProgramDelegate {
        void onProgramCreated(Program program);
    }
}
