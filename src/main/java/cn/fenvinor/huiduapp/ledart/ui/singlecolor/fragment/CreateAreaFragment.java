/*
 * Shows a blurred backdrop with one button per widget type; each button builds a new area of that
 * type at a default size and passes it to the host through CreateAreaDelegate. onCreateView binds
 * the views, wires the listeners, then reads the backdrop bitmap and default size from the
 * arguments. Tapping the backdrop reports a null area instead. Widget buttons are wrapped in
 * ClickThrottleListener, and each add method also checks ScreenHelper.isClickAllowed before
 * creating anything.
 */
package cn.fenvinor.huiduapp.ledart.ui.singlecolor.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.listener.ClickThrottleListener;
import cn.fenvinor.singlecolor.model.Area;
import cn.fenvinor.singlecolor.model.area.ClockArea;
import cn.fenvinor.singlecolor.model.area.CountArea;
import cn.fenvinor.singlecolor.model.area.ImageArea;
import cn.fenvinor.singlecolor.model.area.TemperatureHumidityArea;
import cn.fenvinor.singlecolor.model.area.TextArea;
import cn.fenvinor.singlecolor.model.area.TimeArea;
import cn.fenvinor.singlecolor.model.widget.Clock;
import cn.fenvinor.singlecolor.model.widget.Count;
import cn.fenvinor.singlecolor.model.widget.TemperatureHumidity;
import cn.fenvinor.singlecolor.model.widget.Text;
import cn.fenvinor.singlecolor.model.widget.Time;

import cn.fenvinor.huiduapp.ledart.ui.singlecolor.ScreenHelper;

public class CreateAreaFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach, so callbacks only reach the host while attached.
     */
    private CreateAreaDelegate delegate;

    private View blurView;
    private View clockButton;
    private View imageButton;
    private View textButton;
    private View tempHumidityButton;
    private View timeButton;
    private View countButton;

    /**
     * Defaults come from the arguments (128 by 32 when a key is missing) and stay 0 when there are
     * no arguments at all.
     */
    private int defaultWidth;
    private int defaultHeight;

    /**
     * The blur bitmap travels in the arguments as a Parcelable together with the default size.
     */
    public static CreateAreaFragment newInstance(Bitmap blurImage,
                                                 int defaultWidth, int defaultHeight) {
        CreateAreaFragment fragment = new CreateAreaFragment();
        Bundle args = new Bundle();
        args.putParcelable("BlurImage", blurImage);
        args.putInt("Width", defaultWidth);
        args.putInt("Height", defaultHeight);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // 验证delegate
        if (context instanceof CreateAreaDelegate) {
            delegate = (CreateAreaDelegate) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement CreateAreaDelegate");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releasing the host here keeps the fragment from holding a detached activity.
        delegate = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_sc_create_area, container, false);
        // Views must be bound first, because readArguments sets blurView's background.
        bindViews(root);
        setListeners();
        readArguments();
        return root;
    }

    /**
     * 绑定控件
     */
    private void bindViews(View root) {
        blurView = root.findViewById(R.id.fuzzy_view);
        clockButton = root.findViewById(R.id.btn_add_clock);
        imageButton = root.findViewById(R.id.btn_add_image);
        textButton = root.findViewById(R.id.btn_add_text);
        tempHumidityButton = root.findViewById(R.id.btn_add_temp_humidity);
        timeButton = root.findViewById(R.id.btn_add_time);
        countButton = root.findViewById(R.id.btn_add_count);
    }

    /**
     * 设置事件监听
     */
    private void setListeners() {
        // The backdrop tap is not throttled; the six widget buttons are.
        blurView.setOnClickListener(view -> {
            onBlurClicked(view);
        });
        clockButton.setOnClickListener(new ClickThrottleListener(view -> {
            onClockClicked(view);
        }));
        imageButton.setOnClickListener(new ClickThrottleListener(view -> {
            onImageClicked(view);
        }));
        textButton.setOnClickListener(new ClickThrottleListener(view -> {
            onTextClicked(view);
        }));
        tempHumidityButton.setOnClickListener(new ClickThrottleListener(view -> {
            onTempHumidityClicked(view);
        }));
        timeButton.setOnClickListener(new ClickThrottleListener(view -> {
            onTimeClicked(view);
        }));
        countButton.setOnClickListener(new ClickThrottleListener(view -> {
            onCountClicked(view);
        }));
    }

    // region 控件事件回调

    private void onBlurClicked(View view) {
        notifyBlankClicked();
    }

    private void onClockClicked(View view) {
        addClockArea();
    }

    private void onImageClicked(View view) {
        addImageArea();
    }

    private void onTextClicked(View view) {
        addTextArea();
    }

    private void onTempHumidityClicked(View view) {
        addTempHumidityArea();
    }

    private void onTimeClicked(View view) {
        addTimeArea();
    }

    private void onCountClicked(View view) {
        addCountArea();
    }

    // endregion

    /**
     * 读取参数
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            Bitmap blurImage = args.getParcelable("BlurImage");
            Drawable drawable = new BitmapDrawable(getResources(), blurImage); //此处省略对于bitmap的非空判断
            blurView.setBackground(drawable);
            // The fallback applies only when the key is absent; an explicit 0 is kept.
            defaultWidth = args.getInt("Width", 128);
            defaultHeight = args.getInt("Height", 32);
        }
    }

    /**
     * 通知用户点击了空白处
     */
    private void notifyBlankClicked() {
        // A null area tells the host the user tapped outside the buttons and nothing was created.
        delegate.onAreaCreated(null);
    }

    /**
     * 添加时钟控件
     */
    private void addClockArea() {
        // A tap within the click debounce interval creates no area and the delegate is not
        // called. This holds for every add method.
        if (!ScreenHelper.getInstance().isClickAllowed()) {
            return;
        }
        ClockArea area = new ClockArea();
        Clock clock = new Clock();
        // The widget model is attached before sizing; every add method except the image one
        // follows this order.
        area.setClock(clock);
        applySize(area);
        delegate.onAreaCreated(area);
    }

    /**
     * 添加图片控件
     */
    private void addImageArea() {
        if (!ScreenHelper.getInstance().isClickAllowed()) {
            return;
        }
        // An image area gets no separate widget object.
        ImageArea area = new ImageArea();
        applySize(area);
        delegate.onAreaCreated(area);
    }

    /**
     * 添加文本控件
     */
    private void addTextArea() {
        if (!ScreenHelper.getInstance().isClickAllowed()) {
            return;
        }
        TextArea area = new TextArea();
        Text text = new Text();
        // Every Chinese locale reports "zh", so all of them get the Chinese placeholder; every
        // other language gets the English one.
        String language = getResources().getConfiguration().locale.getLanguage();
        if ("zh".equals(language)) {
            text.content = "请输入";
        } else {
            text.content = "Please enter";
        }
        area.setText(text);
        applySize(area);
        delegate.onAreaCreated(area);
    }

    /**
     * 添加温湿度控件
     */
    private void addTempHumidityArea() {
        if (!ScreenHelper.getInstance().isClickAllowed()) {
            return;
        }
        TemperatureHumidityArea area = new TemperatureHumidityArea();
        TemperatureHumidity temperatureHumidity = new TemperatureHumidity();
        area.setTemperatureHumidity(temperatureHumidity);
        applySize(area);
        delegate.onAreaCreated(area);
    }

    /**
     * 添加计时控件
     */
    private void addTimeArea() {
        if (!ScreenHelper.getInstance().isClickAllowed()) {
            return;
        }
        TimeArea area = new TimeArea();
        Time time = new Time();
        area.setTime(time);
        applySize(area);
        delegate.onAreaCreated(area);
    }

    /**
     * 添加计数控件
     */
    private void addCountArea() {
        if (!ScreenHelper.getInstance().isClickAllowed()) {
            return;
        }
        CountArea area = new CountArea();
        Count count = new Count();
        area.setCount(count);
        applySize(area);
        delegate.onAreaCreated(area);
    }

    /**
     * 设置初始大小
     */
    private void applySize(Area area) {
        // Each side is capped at 256: a 384 by 32 default yields 256 by 32, and values of 256 or
        // less are copied as they are.
        if (defaultWidth > 256) {
            area.width = 256;
        } else {
            area.width = defaultWidth;
        }
        if (defaultHeight > 256) {
            area.height = 256;
        } else {
            area.height = defaultHeight;
        }
    }

    /**
     * 创建区域的回调
     */
    public interface CreateAreaDelegate {

        /**
         * 区域已创建的回调
         */
        void onAreaCreated(@Nullable Area area);
    }

}
