/*
 * Menu page that turns a tap on one of its items into a new area for the program being edited in
 * the host ProgramView2. Text, animated-text, clock, temperature, humidity and timer choices build
 * an Area with one child node right here, hand it to the activity and switch to page 3, the type
 * AreaOperationFragment reports. The custom choice opens page 9, the type AddWidgetFragment
 * reports, and the image and video choices hand off to an ImagePickerFragment. All work goes
 * through the shared programActivity reference that BaseProgramFragment sets on attach.
 */
package cn.fenvinor.huiduapp.fullcolor.program;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.util.ToastUtil;

import com.galtedex.fullcolorprogram.model.AnimationText;
import com.galtedex.fullcolorprogram.model.Area;
import com.galtedex.fullcolorprogram.model.Clock;
import com.galtedex.fullcolorprogram.model.Humidity;
import com.galtedex.fullcolorprogram.model.Temperature;
import com.galtedex.fullcolorprogram.model.Text;
import com.galtedex.fullcolorprogram.model.Time;
import com.galtedex.fullcolorprogram.view.widget.NodeView;

public class AddAreaFragment extends BaseProgramFragment {

    @Override
    public int getPageType() {
        // This value is what the page sends as "from" and "lastPage", so pages opened from here
        // can name it as the place to return to.
        return 2;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fc_add_area, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A tap on the root view itself, outside any item, acts as back.
        view.setOnClickListener(v -> onBackClick(v));
        view.findViewById(R.id.item_custom).setOnClickListener(v -> onCustomClick(v));
        view.findViewById(R.id.item_image).setOnClickListener(v -> onImageClick(v));
        view.findViewById(R.id.item_video).setOnClickListener(v -> onVideoClick(v));
        view.findViewById(R.id.item_text).setOnClickListener(v -> onTextClick(v));
        view.findViewById(R.id.item_anim_text).setOnClickListener(v -> onAnimTextClick(v));
        view.findViewById(R.id.item_clock).setOnClickListener(v -> onClockClick(v));
        view.findViewById(R.id.item_temperature).setOnClickListener(v -> onTemperatureClick(v));
        view.findViewById(R.id.item_humidity).setOnClickListener(v -> onHumidityClick(v));
        view.findViewById(R.id.item_timer).setOnClickListener(v -> onTimerClick(v));
        View fuzzyView = view.findViewById(R.id.fuzzy_view);
        programActivity.fuzzyView(fuzzyView);
    }

    private void onBackClick(View v) {
        onBack();
    }

    private void onCustomClick(View v) {
        addCustomArea();
    }

    private void onImageClick(View v) {
        addImageArea();
    }

    private void onVideoClick(View v) {
        addVideoArea();
    }

    private void onTextClick(View v) {
        addTextArea();
    }

    private void onAnimTextClick(View v) {
        addAnimTextArea();
    }

    private void onClockClick(View v) {
        addClockArea();
    }

    private void onTemperatureClick(View v) {
        addTemperatureArea();
    }

    private void onHumidityClick(View v) {
        addHumidityArea();
    }

    private void onTimerClick(View v) {
        addTimerArea();
    }

    private void onBack() {
        // Back always goes to page 0, whichever page opened this one, unlike AddWidgetFragment,
        // which remembers its caller.
        programActivity.switchPage(0);
    }

    private void addArea(Area area) {
        // setArea runs before switchPage(3), so the activity already holds the new area when page
        // 3 opens.
        programActivity.setArea(area);
        programActivity.switchPage(3);
    }

    private void addCustomArea() {
        // The area starts with no children. The widget page opened next receives "from" = 2, which
        // AddWidgetFragment uses as its back target.
        programActivity.setArea(new Area(0));
        Bundle bundle = new Bundle();
        bundle.putInt("from", getPageType());
        programActivity.openPage(9, bundle, true);
    }

    private void addImageArea() {
        ImagePickerFragment imagePickerFragment = new ImagePickerFragment();
        Bundle bundle = new Bundle();

        // "type" 0 is sent for the image choice and 1 for the video choice. "lastPage" carries
        // this page's type, and "taskType" 10 differs from the 20 sent by the widget pages.
        bundle.putInt("type", 0);
        bundle.putInt("lastPage", getPageType());
        bundle.putInt("taskType", 10);
        bundle.putInt("areaType", 1);
        imagePickerFragment.setArguments(bundle);
        programActivity.showProgramItem(imagePickerFragment, true);
    }

    private void addVideoArea() {
        int videoSupport = programActivity.getScreen().getVideoSupportType();
        // Video support type 2 refuses any video. Type 3 refuses only when the activity already
        // holds a video area. Every other value falls through to the picker.
        if(videoSupport == 2){
            ToastUtil.showIfEnabled(getString(R.string.device_not_support_video));
            return;
        }
        if(videoSupport == 3){
            if(programActivity.getVideoArea()!=null){
                ToastUtil.showIfEnabled(getString(R.string.max_limited_one_video));
                return;
            }
        }
        ImagePickerFragment imagePickerFragment = new ImagePickerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);
        bundle.putInt("lastPage", getPageType());
        bundle.putInt("taskType", 10);
        bundle.putInt("areaType", 2);
        imagePickerFragment.setArguments(bundle);
        programActivity.showProgramItem(imagePickerFragment, true);
    }

    private void addTextArea() {
        Area area = new Area(4);
        Text text = Text.newInstance(requireContext());

        area.addChild(text);

        addArea(area);
        // The node view is looked up only after addArea, once the activity holds the area
        // containing the text. It is then selected so the new text is active. Clock, temperature,
        // humidity and timer areas are added without any selection.
        NodeView nodeView = programActivity.findNodeView(text);
        programActivity.selectNode(nodeView);
    }

    private void addAnimTextArea() {
        Area area = new Area(8);
        AnimationText text = AnimationText.newInstance(requireContext());
        area.addChild(text);

        addArea(area);
        NodeView nodeView = programActivity.findNodeView(text);
        programActivity.selectNode(nodeView);
    }

    private void addClockArea() {
        Area area = new Area(3);
        Clock clock = Clock.newInstance(requireContext());
        area.addChild(clock);

        addArea(area);
    }

    private void addTemperatureArea() {
        Area area = new Area(5);
        Temperature temperature = Temperature.newInstance(requireContext());
        area.addChild(temperature);

        addArea(area);
    }

    private void addHumidityArea() {
        Area area = new Area(6);
        Humidity humidity = Humidity.newInstance(requireContext());
        area.addChild(humidity);

        addArea(area);
    }

    private void addTimerArea() {
        Area area = new Area(7);
        Time timer = Time.newInstance(requireContext());
        area.addChild(timer);

        addArea(area);
    }
}
