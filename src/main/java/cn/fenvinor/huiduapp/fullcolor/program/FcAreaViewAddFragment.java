/*
 * Shows the menu for adding one piece of material to the area being edited, and decides when
 * creating the view whether the row named layout_column3 is shown, based on the screen's video
 * support type. Each add button builds a model node, asks programActivity to make its widget view,
 * and hands that view to addMaterial, which adds it and switches to fragment 3. Image and video
 * buttons build no node here; they switch to fragments 7 and 8, the page types that
 * FcImagePickerFragment reports for its image and video modes. A click on the root view or on any
 * other view returns to fragment 0.
 */
package cn.fenvinor.huiduapp.fullcolor.program;

import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.util.MediaUtils;

import com.galtedex.fullcolorprogram.util.FileUtils;
import com.galtedex.fullcolorprogram.view.widget.AreaView;
import com.galtedex.fullcolorprogram.view.widget.ClockAreaView;
import com.galtedex.fullcolorprogram.view.widget.HumidAreaView;
import com.galtedex.fullcolorprogram.view.widget.NodeView;
import com.galtedex.fullcolorprogram.view.widget.TempAreaView;
import com.galtedex.fullcolorprogram.view.widget.TextAreaView;
import com.galtedex.fullcolorprogram.view.widget.TimeAreaView;
import com.galtedex.fullcolorprogram.view.widget.VideoAreaView;
import com.galtedex.fullcolorprogram.xml.project.Clock;
import com.galtedex.fullcolorprogram.xml.project.Humidity;
import com.galtedex.fullcolorprogram.xml.project.Screen;
import com.galtedex.fullcolorprogram.xml.project.Temprature;
import com.galtedex.fullcolorprogram.xml.project.Text;
import com.galtedex.fullcolorprogram.xml.project.Time;
import com.galtedex.fullcolorprogram.xml.project.Video;
import com.fenvinor.applibs.common.util.ClickUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FcAreaViewAddFragment extends BaseProgramFragment implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fc_area_view_add, container, false);
        View fuzzyView = view.findViewById(R.id.fuzzy_view);
        // Passes the blur backdrop to the activity before any listener is attached, so the menu
        // sits over the program being edited.
        programActivity.fuzzyView(fuzzyView);
        // Clicking the root outside the buttons falls to the default branch of onClick and returns
        // to fragment 0.
        view.setOnClickListener(this);
        view.findViewById(R.id.txtAdd).setOnClickListener(this);
        view.findViewById(R.id.clockAdd).setOnClickListener(this);
        view.findViewById(R.id.imgAdd).setOnClickListener(this);
        view.findViewById(R.id.tempAdd).setOnClickListener(this);
        view.findViewById(R.id.humidyAdd).setOnClickListener(this);
        view.findViewById(R.id.timerAdd).setOnClickListener(this);
        view.findViewById(R.id.videoAdd).setOnClickListener(this);
        View layoutColumn3 = view.findViewById(R.id.layout_column3);

        Screen screen = programActivity.getScreen();
        if (screen != null) {
            // Type 1 always shows the row and type 2 always hides it. Type 3 checks the current
            // edit area. If its first child is a VideoAreaView, the row stays as inflated. If it
            // has children but the first is not a video, the row is hidden. If the area is empty,
            // the row is hidden only when the program already has a video area. Other values, a
            // null screen or a null area leave the inflated visibility alone.
            switch (screen.getVideoSupportType()) {
                case 1:
                    layoutColumn3.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    layoutColumn3.setVisibility(View.GONE);
                    break;
                case 3:
                    // 只有一个视频，如果是在该区域添加视频，那么直接显示添加视频按钮
                    AreaView area = programActivity.getCurrentEditArea();
                    if (area != null) {
                        if (area.getChildCount() > 0) {
                            if (area.getChildAt(0) instanceof VideoAreaView) {
                            } else {
                                layoutColumn3.setVisibility(View.GONE);
                            }
                        } else {
                            if (programActivity.getVideoArea() != null) {
                                layoutColumn3.setVisibility(View.GONE);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return view;
    }

    @Override
    public int getFragmentTag() {
        // Identifies this fragment to the activity as tag 2.
        return 2;
    }

    @Override
    public void onClick(View v) {
        // Clicks rejected by the shared ClickUtils check are dropped before any node is made, so a
        // quick double tap does not add two widgets.
        if (!ClickUtils.getInstance().checkValidClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.txtAdd:
                Text text = new Text();
                TextAreaView textAreaView = programActivity.createText(text);
                addMaterial(textAreaView);
                // Only text opens its setting view right after being added; the other materials
                // leave that for the user.
                programActivity.openSettingView(textAreaView);
                programActivity.setModified(true);
                break;
            case R.id.imgAdd:
                // The program is flagged as modified as soon as the picker opens, before anything
                // is chosen.
                programActivity.switchFragment(7);
                programActivity.setModified(true);
                break;
            case R.id.clockAdd:
                Clock clock = new Clock();
                // The clock defaults depend on the device language, so they are set before the
                // view is made from the node.
                initClockNode(clock);

                ClockAreaView clockAreaView = programActivity.createClock(clock);
                addMaterial(clockAreaView);
                programActivity.setModified(true);
                break;
            case R.id.tempAdd:
                Temprature temprature = new Temprature();
                temprature.setTopText(getString(R.string.current_temprature));
                TempAreaView tempAreaView = programActivity.createTemprature(temprature);
                addMaterial(tempAreaView);
                programActivity.setModified(true);
                break;
            case R.id.humidyAdd:
                Humidity humidity = new Humidity();
                humidity.setTopText(getString(R.string.current_humidity));
                HumidAreaView humidAreaView = programActivity.createHumidity(humidity);
                addMaterial(humidAreaView);
                programActivity.setModified(true);
                break;
            case R.id.timerAdd:
                Time time = new Time();
                initTimeNode(time);
                TimeAreaView timeAreaView = programActivity.createTime(time);
                addMaterial(timeAreaView);
                programActivity.setModified(true);
                break;
            case R.id.videoAdd:
                programActivity.switchFragment(8);
                programActivity.setModified(true);
                break;
            default:
                programActivity.switchFragment(0);
                break;
        }
    }

    /**
     * Reads the language code, so every Chinese locale gives "zh" whatever its region. Anything
     * else turns lunar display off and picks week format 1.
     */
    private void initClockNode(Clock clock) {
        // 不是中文时，农历不显示
        String country = getResources().getConfiguration().locale.getLanguage();
        if (!"zh".equals(country)) {
            clock.setLunarVisible(false);
            clock.setWeekFormat(1);
        } else {
            clock.setLunarVisible(true);
            clock.setWeekFormat(0);
        }
    }

    /**
     * Uses a single Date so the target date, time and timestamp all describe the same instant. The
     * formatted text has exactly one space, between the date and the time, so splitting on it
     * gives two parts. The first is "yyyy/MM/dd" and the second is "HH:mm:ss". The timestamp is
     * that instant in milliseconds since the epoch.
     */
    private void initTimeNode(Time time) {
        Date date = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String[] parts = format.format(date).split(" ");
        time.setTargetDate(parts[0]);
        time.setTargetTime(parts[1]);
        time.setTargetTimeStamp(date.getTime());
        time.setTopText(getString(R.string.timer_fixed_text));
    }

    /**
     * Every widget made in this fragment goes through here, so they all end on fragment 3 after
     * being added to the program.
     */
    private void addMaterial(NodeView material) {
        programActivity.addNewWidget(material);
        programActivity.switchFragment(3);

    }

    /**
     * Checks a chosen video in order and stops at the first failure with a toast. The URI must
     * resolve to a file path: an exception means no permission and a null result means a lookup
     * error. The activity must accept its pixel size, and MediaUtils must accept its format. Only
     * then is a Video node made.
     */
    private void addVideo(Uri video) {
        String filesPath;
        try {
            filesPath = FileUtils.getAbsolutePath(video, getActivity());
        } catch (Exception e) {
            Toast.makeText(getActivity(), getActivity().getString(R.string.not_video_permission), Toast.LENGTH_SHORT).show();
            return;
        }
        if (filesPath == null) {
            Toast.makeText(getActivity(), getActivity().getString(R.string.get_video_file_error), Toast.LENGTH_SHORT).show();
            return;
        }
        Point size = MediaUtils.getVideoSize(filesPath);
        if (!programActivity.isVideoSizeSupport(size.x, size.y)) {
            Toast.makeText(getActivity(), getActivity().getString(R.string.video_size_unsupport), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!MediaUtils.isSupportFormat(filesPath)) {
            Toast.makeText(getActivity(), getActivity().getString(R.string.video_type_unsupport), Toast.LENGTH_SHORT).show();
            return;
        }
        Video videoNode = new Video();
        // The node keeps the original URI text, while the duration is read from the resolved file
        // path.
        videoNode.setFilePath(video.toString());
        videoNode.setDuration(MediaUtils.getVideoDuration(filesPath));
        VideoAreaView videoAreaView = programActivity.createVideo(videoNode);
        addMaterial(videoAreaView);
    }

}
