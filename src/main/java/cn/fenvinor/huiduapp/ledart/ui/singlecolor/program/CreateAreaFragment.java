/*
 * Full-screen chooser, shown over a blurred snapshot, that creates a new clock, image or text
 * area. newInstance packs the blur bitmap and the screen size into the arguments, and onCreateView
 * reads them after wiring the buttons. Each add button builds a new area, sizes it to the screen
 * with each side capped at 256, and hands it to the host through CreateAreaDelegate. Tapping the
 * blurred background hands back null instead.
 */
package cn.fenvinor.huiduapp.ledart.ui.singlecolor.program;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.listener.ClickProxy;
import cn.fenvinor.singlecolor.model.Area;
import cn.fenvinor.singlecolor.model.area.ClockArea;
import cn.fenvinor.singlecolor.model.area.ImageArea;
import cn.fenvinor.singlecolor.model.area.TextArea;
import cn.fenvinor.singlecolor.model.widget.Clock;
import cn.fenvinor.singlecolor.model.widget.Text;

import cn.fenvinor.huiduapp.ledart.ui.singlecolor.ScProgramHelper;

/**
 * 创建区域对话框Fragment
 */
public class CreateAreaFragment extends Fragment {
    /**
     * 模糊背景
     */
    private View mFuzzyView;
    /**
     * 添加时钟按钮
     */
    private View mBtnAddClock;
    /**
     * 添加图片按钮
     */
    private View mBtnAddImage;
    /**
     * 添加文本按钮
     */
    private View mBtnAddText;

    /**
     * 屏幕宽度
     */
    private int mScreenWidth;
    /**
     * 屏幕高度
     */
    private int mScreenHeight;

    /**
     * Host activity, set in onAttach and cleared in onDetach.
     */
    private CreateAreaDelegate mListener;

    public CreateAreaFragment() {
        // Required empty public constructor
    }

    public static CreateAreaFragment newInstance(Bitmap blurImage, int width, int height) {
        CreateAreaFragment fragment = new CreateAreaFragment();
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
        // The host must implement CreateAreaDelegate, otherwise attaching throws a
        // RuntimeException.
        if (!(context instanceof CreateAreaDelegate)) {
            throw new RuntimeException(context.toString()
                    + " must implement CreateAreaDelegate");
        }
        mListener = (CreateAreaDelegate) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sc_create_area, container, false);
        initView(view);
        initListener();
        // initData runs after initView because it sets the background of mFuzzyView, which
        // initView looks up.
        initData();
        return view;
    }

    private void initView(View rootView) {
        mFuzzyView = rootView.findViewById(R.id.fuzzy_view);
        mBtnAddClock = rootView.findViewById(R.id.btn_add_clock);
        mBtnAddImage = rootView.findViewById(R.id.btn_add_image);
        mBtnAddText = rootView.findViewById(R.id.btn_add_text);
    }

    private void initListener() {
        mFuzzyView.setOnClickListener((view) -> onEmptyClick());
        mBtnAddClock.setOnClickListener(new ClickProxy((view) -> onAddClock()));
        mBtnAddImage.setOnClickListener(new ClickProxy((view) -> onAddImage()));
        mBtnAddText.setOnClickListener(new ClickProxy((view) -> onAddText()));
    }

    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            Bitmap blurImage = bundle.getParcelable("BlurImage");
            mFuzzyView.setBackground(new BitmapDrawable(getResources(), blurImage));
            // Missing keys fall back to 128 by 32; with no arguments at all, both sizes stay 0 and
            // new areas get zero size.
            mScreenWidth = bundle.getInt("Width", 128);
            mScreenHeight = bundle.getInt("Height", 32);
        }
    }

    /**
     *  透明区域点击事件
     */
    private void onEmptyClick() {
        // Null stands for leaving the chooser without creating an area.
        mListener.onAreaCreated(null);
    }

    /**
     *  添加时钟按钮点击事件
     */
    private void onAddClock() {
        // Each add action runs only when checkValidClick allows it, on top of the ClickProxy
        // wrapper set in initListener.
        if (ScProgramHelper.getInstance().checkValidClick()) {
            ClockArea clockArea = new ClockArea();
            Clock clock = new Clock();
            clockArea.setClock(clock);

            initArea(clockArea);
            mListener.onAreaCreated(clockArea);
        }
    }

    /**
     *  添加图片按钮点击事件
     */
    private void onAddImage() {
        if (ScProgramHelper.getInstance().checkValidClick()) {
            ImageArea imageArea = new ImageArea();
            initArea(imageArea);
            mListener.onAreaCreated(imageArea);
        }
    }

    /**
     *  添加文本按钮点击事件
     */
    private void onAddText() {
        if (ScProgramHelper.getInstance().checkValidClick()) {
            TextArea textArea = new TextArea();
            Text text = new Text();
            // The default text is Chinese when the device language is zh and English for any other
            // language.
            if ("zh".equals(getResources().getConfiguration().locale.getLanguage())) {
                text.content = "请输入";
            }else {
                text.content = "Please enter";
            }
            textArea.setText(text);

            initArea(textArea);
            mListener.onAreaCreated(textArea);
        }
    }

    /**
     *  初始化新建区域尺寸，自适应
     */
    private void initArea(Area area) {
        // Each side is the screen size capped at 256; for example, a 384 by 32 screen gives a 256
        // by 32 area and a 128 by 32 screen gives 128 by 32. Position fields are not set here.
        if (mScreenWidth > 256) {
            area.width = 256;
        } else {
            area.width = mScreenWidth;
        }
        if (mScreenHeight > 256) {
            area.height = 256;
        } else {
            area.height = mScreenHeight;
        }
    }


    /**
     * Receives the newly created area, or null when the background was tapped.
     */
    public interface CreateAreaDelegate {
        void onAreaCreated(Area area);
    }
}
