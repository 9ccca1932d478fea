/*
 * Declares what the full-color program editor host provides to its editing fragments. This covers
 * the card and screen being edited, and factories that build a view for each project model node
 * type. It also covers fragment navigation by integer tag, the setting panels, and the geometry of
 * the program workspace. The area operation fragment relies on a fixed order. The host must set
 * the current edit area before switching to FRAGMENT_AREA_OPERATION, because that fragment reads
 * it in both onCreate and onCreateView and dereferences it without a null check.
 */
package cn.fenvinor.huiduapp.fullcolor;

import android.view.View;

import cn.fenvinor.huiduapp.fullcolor.program.BaseProgramFragment;

import com.galtedex.fullcolorprogram.view.StackPageView;
import com.galtedex.fullcolorprogram.view.widget.AreaView;
import com.galtedex.fullcolorprogram.view.widget.BorderLayout;
import com.galtedex.fullcolorprogram.view.widget.ClockAreaView;
import com.galtedex.fullcolorprogram.view.widget.HumidAreaView;
import com.galtedex.fullcolorprogram.view.widget.ImageAreaView;
import com.galtedex.fullcolorprogram.view.widget.NodeView;
import com.galtedex.fullcolorprogram.view.widget.ProgramWorkSpace;
import com.galtedex.fullcolorprogram.view.widget.TempAreaView;
import com.galtedex.fullcolorprogram.view.widget.TextAreaView;
import com.galtedex.fullcolorprogram.view.widget.TimeAreaView;
import com.galtedex.fullcolorprogram.view.widget.VideoAreaView;
import com.galtedex.fullcolorprogram.xml.Node;
import com.galtedex.fullcolorprogram.xml.project.Area;
import com.galtedex.fullcolorprogram.xml.project.Clock;
import com.galtedex.fullcolorprogram.xml.project.Humidity;
import com.galtedex.fullcolorprogram.xml.project.Image;
import com.galtedex.fullcolorprogram.xml.project.Program;
import com.galtedex.fullcolorprogram.xml.project.Screen;
import com.galtedex.fullcolorprogram.xml.project.Temprature;
import com.galtedex.fullcolorprogram.xml.project.Text;
import com.galtedex.fullcolorprogram.xml.project.Time;
import com.galtedex.fullcolorprogram.xml.project.Video;
import com.fenvinor.applibs.entity.model.fullcolor.FullColorCard;

/**
 * 全彩编辑界面接口
 */
public interface IProgramActivity {

    /**
     * Tags accepted by switchFragment(int), which fragments also report through getFragmentTag.
     * The values must stay distinct. FRAGMENT_ALL_HIDE is what the area fragment switches to when
     * it closes itself.
     */
    int FRAGMENT_ALL_HIDE = 0;
    int FRAGMENT_PROGRAM_MANAGER = 1;
    int FRAGMENT_ADD_AREA_VIEW = 2;
    int FRAGMENT_AREA_OPERATION = 3;
    int FRAGMENT_SEND = 4;
    int FRAGMENT_PROGRAM_EDIT = 5;
    int FRAGMENT_WEB_SEND = 6;
    int FRAGMENT_IMAGE_PICKER = 7;
    int FRAGMENT_VIDEO_PICKER = 8;

    FullColorCard getCard();

    /**
     * 获取当前屏幕
     *
     * @return
     */
    Screen getScreen();

    /**
     * 创建一个text节点的view
     *
     * @param text
     * @return
     */
    TextAreaView createText(Text text);

    /**
     * 创建一个时间节点的view
     *
     * @param time
     * @return
     */
    TimeAreaView createTime(Time time);

    /**
     * 创建一个湿度节点的view
     *
     * @param humidity
     * @return
     */
    HumidAreaView createHumidity(Humidity humidity);

    /**
     * 创建一个温度节点的view
     *
     * @param temprature
     * @return
     */
    TempAreaView createTemprature(Temprature temprature);

    /**
     * 创建一个视频节点的view
     *
     * @param video
     * @return
     */
    VideoAreaView createVideo(Video video);

    /**
     * 创建一个图片节点的view
     *
     * @param image
     * @return
     */
    ImageAreaView createImage(Image image);

    AreaView createArea(boolean addView);

    AreaView createArea(Area area);

    /**
     * 创建一个时钟节点的view
     * @param clock
     * @return
     */
    ClockAreaView createClock(Clock clock);

    //** 在全彩的区域中添加新的节点view
    void addNewWidget(NodeView newWidget);

    /**
     * 节目本身被修改
     *
     * @param isOnlyProgramModified
     */
    void setModified(boolean isOnlyProgramModified);

    /**
     * 获取工作区域
     *
     * @return
     */
    ProgramWorkSpace getProgramWorkSpace();

    // 界面间的跳转
    void switchFragment(int fragmentTag);

    /**
     * Overload that switches to a given fragment instance rather than a tag; the flag decides
     * whether the switch goes onto the back stack.
     */
    void switchFragment(BaseProgramFragment fragment, boolean addToBackStack);

    void backKeyHandle(boolean pressed);

    /**
     * 打开指定的设置控件
     *
     * @param nodeView
     */
    void openSettingView(NodeView nodeView);

    /***
     * 打开区域设置控件
     */
    void openBorderSettingView(BorderLayout areaContainer);

    /**
     * 重新加载某一屏的编辑
     *
     * @param program
     */
    void switchProgram(Program program);

    /**
     * 获取设置控件
     *
     * @return
     */
    StackPageView getSettingView();

    /**
     * 获取视频区域
     *
     * @return
     */
    AreaView getVideoArea();

    /**
     * 根据模型获取view
     *
     * @param nodeModel
     */
    NodeView getViewByModel(Node nodeModel);

    //** 判断支持的视频宽高
    boolean isVideoSizeSupport(int mWidth, int mHeight);

    /**
     * 模糊某个view
     *
     * @param view
     */
    void fuzzyView(View view);

    /**
     * 是否是快速点击
     *
     * @param delay
     * @return
     */
    boolean isFastClick(long delay);

    /**
     * Must be called before FRAGMENT_AREA_OPERATION is shown, since that fragment reads
     * getCurrentEditArea at creation and uses the result unchecked.
     */
    void setCurrentEditArea(AreaView areaView);


    /**
     * Returns the area last stored by setCurrentEditArea; the area operation fragment treats it as
     * non-null.
     */
    AreaView getCurrentEditArea();


    String getCardName();

    /**
     * 获取屏幕宽度
     *
     * @return
     */
    int getWorkSpaceWidth();

    /**
     * 获取屏幕高度
     *
     * @return
     */
    int getWorkSpaceHeight();

    void setDispatchEventEnable(boolean enable, boolean progressEnable);

    /**
     * The area operation fragment calls this after removing a node, so whatever these dots show
     * can catch up with the new child count.
     */
    void refreshDots();
}
