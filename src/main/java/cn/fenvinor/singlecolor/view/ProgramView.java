/*
 * Shows a whole program as a container of AreaViews, one per area of the Program model, with a
 * program-level BorderView drawn above them. updateData syncs the border, matches the area views
 * to the program's child list, lets the program check the area rectangles, then refreshes every
 * area. handleChange sends a change to the program, its border, or the areas. Under split modes 1
 * and 2, moving one area can shift the others, so every area view gets refreshed. areaViews
 * mirrors the container's child order and is rebuilt on each sync.
 */
package cn.fenvinor.singlecolor.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import cn.fenvinor.singlecolor.model.Area;
import cn.fenvinor.singlecolor.model.Program;
import cn.fenvinor.singlecolor.model.effect.Border;

import java.util.ArrayList;
import java.util.List;

public class ProgramView extends FrameLayout {


    private Program program;
    /**
     * Bottom-to-top order of the container's children, as of the last sync.
     */
    private List<AreaView> areaViews;
    private BorderView borderView;
    /**
     * Kept on top of the other areas until its area is removed or another view is set in its
     * place.
     */
    private AreaView frontView;
    private DisplayParams scaleSource;
    private FrameLayout container;

    public Program getModel() {
        return program;
    }

    public void setModel(Program model) {
        this.program = model;
    }

    public ProgramView(@NonNull Context context, @NonNull DisplayParams scaleSource) {
        super(context);
        this.scaleSource = scaleSource;
        initViews();
    }

    private void initViews() {
        areaViews = new ArrayList<>();
        container = new FrameLayout(getContext());
        addView(container);
        borderView = new BorderView(getContext(), scaleSource);
        addView(borderView);
    }

    public boolean handleChange(Object object) {
        if (object == program) {
            updateData();
            return true;
        }
        // The program moves its areas to fit the new border first, and then every area view
        // re-reads its rectangle.
        if (borderView.handleChange(object)) {
            // 调整区域位置
            program.onProgramBorderChanged();
            for (int i = 0; i < areaViews.size(); i++) {
                areaViews.get(i).updateData();
            }
            return true;
        }
        boolean result = false;
        boolean adjusting = false;
        if (object instanceof Area) {
            // The program adjusts the rectangles before any view reads them.
            program.onAreaRectChanged((Area) object);
            // 调整区域位置
            adjusting = program.splitMode == 1
                    || program.splitMode == 2;
        }
        for (int i = 0; i < areaViews.size(); i++) {
            AreaView view = areaViews.get(i);
            // Without adjusting, the first view that claims the change ends the search. With
            // adjusting, the loop goes on, and every other view is refreshed in case its rectangle
            // moved.
            if (view.handleChange(object)) {
                if (!adjusting) {
                    return true;
                }
                result = true;
            } else if (adjusting) {
                view.updateData();
            }
        }
        return result;
    }

    public void updateData() {
        Log.d("ProgramView", "onUpdateData::");
        Border border = program.border;
        if (borderView.getModel() != border) {
            borderView.setModel(border);
        }
        borderView.updateData();

        syncAreaViews();
        // Runs after the sync and before the area refresh, so the views lay out from rectangles
        // that have already been checked.
        program.checkAreasRect();

        for (int i = 0; i < areaViews.size(); i++) {
            areaViews.get(i).updateData();
        }
    }

    private void syncAreaViews() {
        // remove views whose area was removed
        for (int i = 0; i < container.getChildCount(); i++) {
            AreaView view = (AreaView) container.getChildAt(i);
            Area area = view.getModel();
            if (program.indexOf(area) == -1) {
                // After a removal the following children shift down one index, so i is stepped
                // back to avoid skipping one.
                container.removeView(view);
                if (frontView == view) {
                    frontView = null;
                }
                i--;
            }
        }
        // create and insert new area views
        for (int i = 0; i < program.childCount(); i++) {
            Area area = (Area) program.getChild(i);
            // The lookup searches areaViews from the previous sync, so views that already exist
            // are reused rather than rebuilt.
            AreaView view = findAreaView(area);
            if (view == null) {
                view = new AreaView(getContext(), scaleSource);
                view.setModel(area);
                container.addView(view);
            }
        }
        //  arrange z-order by area list order
        for (int i = 0; i < program.childCount(); i++) {
            Area area = (Area) program.getChild(i);
            for (int j = 0; j < container.getChildCount(); j++) {
                AreaView view = (AreaView) container.getChildAt(j);
                if (view.getModel() == area) {
                    container.bringChildToFront(view);
                    break;
                }
            }
        }
        // Rebuilt before frontView is raised, so areaViews follows the program's list order while
        // the front view is moved to the top only in the container.
        areaViews.clear();
        for (int i = 0; i < container.getChildCount(); i++) {
            AreaView view = (AreaView) container.getChildAt(i);
            areaViews.add(view);
        }
        if (frontView != null) {
            container.bringChildToFront(frontView);
        }
    }

    public AreaView findAreaView(Area model) {
        for (int i = 0; i < areaViews.size(); i++) {
            AreaView view = areaViews.get(i);
            if (view.getModel() == model) {
                return view;
            }
        }
        return null;
    }

    /**
     * Passing null clears the front view, and the program's list order then decides the stacking
     * alone.
     */
    public void setFrontAreaView(AreaView areaView) {
        frontView = areaView;
        syncAreaViews();
    }

    public List<AreaView> getAreaViews() {
        return areaViews;
    }

    public int getBorderSize() {
        return borderView.getBorderSize();
    }

    /**
     * Scans the container from the topmost child down and returns the first one that is also in
     * the list. For example, with children A, B, C and the list {A, C}, it returns C. An empty
     * list gives null.
     */
    public AreaView findTopAreaView(List<AreaView> list) {
        if (list.isEmpty()) return null;

        for (int i = container.getChildCount() - 1; i >= 0; i--) {
            View child = container.getChildAt(i);
            for (int j = 0; j < list.size(); j++) {
                AreaView view = list.get(j);
                if (view == child) {
                    return view;
                }
            }
        }
        return null;
    }
}
