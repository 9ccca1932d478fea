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

/**
 * Code holding this view reaches the workspace, the screen, and the area and node views only
 * through these methods.
 */
public interface ProgramView2 {
    ProgramWorkSpace getWorkSpace();

    void setRefreshing(boolean bool);

    void updateVisibility(boolean bool, boolean bool2);

    Screen getScreen();

    AreaView getAreaView();

    NodeView findNodeView(Node node);

    /**
     * Because this is varargs, a call may pass zero nodes.
     */
    void addNodes(Node... node);

    boolean checkBounds(int i, int i2);

    boolean hasChanges();

    void openPage(int i, Bundle bundle, boolean z);

    StackPageView getStackPageView();

    void fuzzyView(View view);

    void refresh();

    void setArea(Area area);

    void setEditArea(AreaView areaView);

    void loadProgram(Program program);

    void selectNode(NodeView nodeView);

    AreaView getActiveAreaView();

    void showProgramItem(BaseProgramFragment baseProgramFragment, boolean z);

    void switchPage(int i);

    void setLocked(boolean z);
}
