package cn.fenvinor.singlecolor.view.operate;

import cn.fenvinor.singlecolor.view.AreaView;

/**
 * Drag frame of split mode 2 (top/bottom): the DragShape form of TopBottomDragHandle.
 */
public class SecondSplitDragShape extends FirstSplitDragShape {

    public SecondSplitDragShape(AreaView areaA, AreaView areaB, AreaView area) {
        super(areaA, areaB, area, true);
    }
}
