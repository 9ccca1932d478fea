/*
 * Contract that a program-editing screen offers its collaborators. It covers access to the
 * workspace, screen, area and node views, adding and selecting nodes, checks on video placement,
 * page navigation, and loading a Program. It declares methods only, so all behaviour lives in the
 * implementing class.
 */
package cn.fenvinor.huiduapp.fullcolor;

import android.os.Bundle;
import android.view.View;

import cn.fenvinor.huiduapp.fullcolor.program.BaseProgramFragment;

import com.galtedex.fullcolorprogram.model.Area;
import com.galtedex.fullcolorprogram.model.Node;
import com.galtedex.fullcolorprogram.model.Program;
import com.galtedex.fullcolorprogram.model.Screen;
import com.galtedex.fullcolorprogram.view.StackPageView;
import com.galtedex.fullcolorprogram.view.widget.AreaView;
import com.galtedex.fullcolorprogram.view.widget.NodeView;
import com.galtedex.fullcolorprogram.view.widget.ProgramWorkSpace;

public interface ProgramView2 {
    ProgramWorkSpace getWorkSpace();

    void setBackEnabled(boolean enabled);

    /**
     * Touch and key dispatch are switched separately.
     */
    void setDispatchEventEnable(boolean touchEnabled, boolean keyEnabled);

    Screen getScreen();

    AreaView getAreaView();

    NodeView findNodeView(Node node);

    void addNodes(Node... node);

    boolean isVideoSizeSupport(int x, int y);

    boolean canAddVideo();

    /**
     * pageType is an int code whose values are not defined here, and pageData may carry the page's
     * arguments.
     */
    void openPage(int pageType, Bundle pageData, boolean withTransition);

    StackPageView getStackPageView();

    void fuzzyView(View view);

    void refresh();

    void setArea(Area area);

    void setEditArea(AreaView areaView);

    void loadProgram(Program program);

    void selectNode(NodeView nodeView);

    AreaView getVideoArea();

    void showProgramItem(BaseProgramFragment fragment, boolean withTransition);

    void switchPage(int pageType);

    /**
     * Records whether the program has unsaved changes.
     */
    void setModified(boolean dirty);
}
