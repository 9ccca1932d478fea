/*
 * Menu page that adds nodes through the host activity instead of building an Area itself. Text,
 * animated-text, clock, temperature, humidity and timer nodes are created here, passed to
 * programActivity.addNodes, and followed by a switch to page 3. The image and video choices open
 * an ImagePickerFragment with "taskType" 20. The page it returns to on back comes from the "from"
 * argument, which AddAreaFragment and AreaOperationFragment fill with their own page types, 2 and
 * 3.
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
import com.galtedex.fullcolorprogram.model.Clock;
import com.galtedex.fullcolorprogram.model.Humidity;
import com.galtedex.fullcolorprogram.model.Node;
import com.galtedex.fullcolorprogram.model.Screen;
import com.galtedex.fullcolorprogram.model.Temperature;
import com.galtedex.fullcolorprogram.model.Text;
import com.galtedex.fullcolorprogram.model.Time;
import com.galtedex.fullcolorprogram.view.widget.NodeView;

public class AddWidgetFragment extends BaseProgramFragment {
    /**
     * Page to return to on back. It stays 0 when no arguments, or no "from" key, were given.
     */
    private int fromPage = 0;

    @Override
    public int getPageType() {
        // 9 is the page number that AddAreaFragment and AreaOperationFragment pass to openPage to
        // reach this page.
        return 9;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fc_add_widget, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setOnClickListener(v -> onBackClick(v));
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
        // Both callers shown put their own page type under "from". For example, the add-area page
        // sends 2, so back returns there.
        Bundle bundle = getArguments();
        if (bundle != null) {
            fromPage = bundle.getInt("from", 0);
        }
    }

    private void onBackClick(View v) {
        onBack();
    }

    private void onImageClick(View v) {
        addImageWidget();
    }

    private void onVideoClick(View v) {
        addVideoWidget();
    }

    private void onTextClick(View v) {
        addTextWidget();
    }

    private void onAnimTextClick(View v) {
        addAnimTextWidget();
    }

    private void onClockClick(View v) {
        addClockWidget();
    }

    private void onTemperatureClick(View v) {
        addTemperatureWidget();
    }

    private void onHumidityClick(View v) {
        addHumidityWidget();
    }

    private void onTimerClick(View v) {
        addTimerWidget();
    }

    private void onBack() {
        programActivity.switchPage(fromPage);
    }

    private void addNodes(Node... nodes) {
        // addNodes runs before switchPage(3), so the nodes are already added when that page opens.
        programActivity.addNodes(nodes);
        programActivity.switchPage(3);
    }

    private void addImageWidget() {
        ImagePickerFragment imagePickerFragment = new ImagePickerFragment();
        Bundle bundle = new Bundle();

        bundle.putInt("type", 0);
        // Unlike the add-area page, no "areaType" key is set, and "taskType" is 20 instead of 10.
        bundle.putInt("lastPage", getPageType());
        bundle.putInt("taskType", 20);
        imagePickerFragment.setArguments(bundle);
        programActivity.showProgramItem(imagePickerFragment, true);
    }

    private void addVideoWidget() {
        // When canAddVideo() is false the video request is refused. Support type 3 reports the
        // one-video limit, and any other type reports that video is not supported.
        if(!programActivity.canAddVideo()){
            if(programActivity.getScreen().getVideoSupportType() == Screen.TYPE_SINGLE_VIDEO){
                ToastUtil.showIfEnabled(getString(R.string.max_limited_one_video));
            }else{
                ToastUtil.showIfEnabled(getString(R.string.device_not_support_video));
            }
            return;
        }
        ImagePickerFragment imagePickerFragment = new ImagePickerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);
        bundle.putInt("lastPage", getPageType());
        bundle.putInt("taskType", 20);
        imagePickerFragment.setArguments(bundle);
        programActivity.showProgramItem(imagePickerFragment, true);
    }

    private void addTextWidget() {
        Text text = Text.newInstance(requireContext());
        addNodes(text);
        // The node view is looked up after addNodes, so the new text node is already known to the
        // activity. Only text and animated text are selected afterwards.
        NodeView nodeView = programActivity.findNodeView(text);
        programActivity.selectNode(nodeView);
    }

    private void addAnimTextWidget() {
        AnimationText text = AnimationText.newInstance(requireContext());
        addNodes(text);
        NodeView nodeView = programActivity.findNodeView(text);
        programActivity.selectNode(nodeView);
    }

    private void addClockWidget() {
        // Clock, temperature, humidity and timer nodes are created by newInstance and added
        // without selecting them.
        addNodes(Clock.newInstance(requireContext()));
    }

    private void addTemperatureWidget() {
        addNodes(Temperature.newInstance(requireContext()));
    }

    private void addHumidityWidget() {
        addNodes(Humidity.newInstance(requireContext()));
    }

    private void addTimerWidget() {
        addNodes(Time.newInstance(requireContext()));
    }
}
