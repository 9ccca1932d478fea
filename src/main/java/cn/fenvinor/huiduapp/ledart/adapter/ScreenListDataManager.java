/*
 * Holds the in-memory list of screens behind a RecyclerView adapter and carries out selection,
 * deletion, reordering and check changes on it. Changes to stored programs or screens are also
 * sent to ScreenManager or the ProgramOperator it returns, followed by scheduleCheck where an
 * operator is used. Methods that change the list or check flags end with notifyDataSetChanged on
 * the adapter given to the constructor, so the whole list rebinds. checkScreen leaves exactly one
 * screen checked, and a screen's programs follow its checked flag.
 */
package cn.fenvinor.huiduapp.ledart.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import cn.fenvinor.huiduapp.ledart.FenvinorApplication;
import cn.fenvinor.huiduapp.ledart.cache.ProgramInfo;
import cn.fenvinor.huiduapp.ledart.cache.ProgramItem;
import cn.fenvinor.huiduapp.ledart.cache.ProgramOperator;
import cn.fenvinor.huiduapp.ledart.cache.ScreenManager;

import java.util.ArrayList;
import java.util.List;

public class ScreenListDataManager {
    private final List<ProgramInfo> screens = new ArrayList<>();

    private RecyclerView.Adapter adapter;
    /**
     * Application context from FenvinorApplication, passed to every ScreenManager call.
     */
    private Context context = FenvinorApplication.getAppContext();

    public ScreenListDataManager(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Copies the references into screens, so later changes to the caller's list do not affect this
     * one, while the ProgramInfo objects themselves are shared.
     */
    public void replaceScreens(List<ProgramInfo> elements) {
        screens.clear();
        screens.addAll(elements);
        adapter.notifyDataSetChanged();
    }

    public ProgramInfo getScreen(int position) {
        return screens.get(position);
    }

    public int getScreenCount() {
        return screens.size();
    }

    /**
     * Returns the first checked screen, or null when none is checked.
     */
    public ProgramInfo getCheckedScreen() {
        for (ProgramInfo item: screens) {
            if (item.isChecked()) {
                return item;
            }
        }
        return null;
    }

    public int getCheckedIndex() {
        for (int i = 0; i < screens.size(); ++i) {
            ProgramInfo item = screens.get(i);
            if (item.isChecked()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Builds a new list, so callers may remove the returned programs from item.getChildren() while
     * iterating it.
     */
    public List<ProgramItem> getCheckedPrograms(ProgramInfo item) {
        List<ProgramItem> programItems = new ArrayList<>();
        for (ProgramItem child : item.getChildren()) {
            if (child.checked) {
                programItems.add(child);
            }
        }
        return programItems;
    }

    /**
     * The screen at position becomes checked and every other screen unchecked, and each program
     * takes its screen's flag, so only the selected screen's programs end up checked.
     */
    public void checkScreen(int position) {

        for (int i = 0 ; i < screens.size(); ++i) {
            ProgramInfo screen = screens.get(i);
            if (position == i) {
                screen.setChecked(true);
            } else {
                screen.setChecked(false);
            }

            for (ProgramItem child: screen.getChildren()) {
                boolean childChecked = screen.isChecked();
                child.setChecked(childChecked);
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void deleteCheckedScreen() {
        // If several screens are checked, the last one found is the one deleted.
        int screenIndex = -1;
        ProgramInfo screen = null;
        for (int i = 0 ; i < screens.size(); ++i) {
            ProgramInfo item = screens.get(i);
            if (item.isChecked()) {
                screenIndex = i;
                screen = item;
            }
        }

        if (screen == null) {
            return;
        }

        ScreenManager.deleteScreen(context, screen.getScreenId(), screen.getScreenType());
        screens.remove(screenIndex);

        // The screen that slides into the removed slot becomes checked, or the new last screen
        // when the last one was removed; example: with three screens, deleting index 2 checks
        // index 1, and deleting index 0 checks the former index 1, now 0. Its programs are checked
        // too, matching checkScreen.
        if (!screens.isEmpty()) {
            if (screenIndex >= screens.size()) {
                screenIndex--;
            }

            ProgramInfo item = screens.get(screenIndex);
            item.setChecked(true);
            for (ProgramItem child : item.getChildren()) {
                child.setChecked(true);
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Does nothing when no screen is checked; otherwise removes each checked program of that
     * screen from both the ProgramOperator and the children list, then calls scheduleCheck once.
     */
    public void deleteCheckedPrograms() {
        ProgramInfo checkedScreen = getCheckedScreen();
        if (checkedScreen == null) {
            return;
        }
        ProgramOperator programOperator = ScreenManager.createScreen(context, checkedScreen.getScreenId(), checkedScreen.getScreenType());
        List<ProgramItem> checkedItems = getCheckedPrograms(checkedScreen);
        for (int i = 0; i < checkedItems.size(); ++i) {
            ProgramItem item = checkedItems.get(i);
            programOperator.removeProgram(item.id);
            checkedScreen.getChildren().remove(item);
        }
        programOperator.scheduleCheck();
        adapter.notifyDataSetChanged();
    }

    public ProgramItem createProgram(ProgramInfo item) {
        ProgramOperator programOperator = ScreenManager.createScreen(context, item.getScreenId(), item.getScreenType());
        ProgramItem program = programOperator.createDefaultProgram();
        programOperator.scheduleCheck();
        return program;
    }

    /**
     * Needs exactly one checked program; offset -1 moves it one place toward the front, 1 toward
     * the back. Example: children A, B, C with B checked and offset -1 gives index 0 and order B,
     * A, C; A checked with offset -1 gives -1 and only logs.
     */
    public void moveProgram(ProgramInfo item, int offset) {
        List<ProgramItem> checkedItems = getCheckedPrograms(item);
        if (checkedItems.size() != 1) {
            Log.d("ScreenListDataManager", "moveProgram:: must select one program!");
            return;
        }

        ProgramItem program = checkedItems.get(0);
        List<ProgramItem> programItems = item.getChildren();
        int index = programItems.indexOf(program);

        index += offset;
        if (index < 0 || index >= programItems.size()) {
            Log.d("ScreenListDataManager", "moveProgram:: out of bounds!");
            return;
        }

        ProgramOperator operator = ScreenManager.createScreen(context, item.getScreenId(), item.getScreenType());
        // Offset -1 is passed to the operator as bringDown and any other offset as bringUp.
        if (offset == -1) {
            operator.bringDown(program.id);
        } else {
            operator.bringUp(program.id);
        }
        operator.scheduleCheck();

        // Removing before inserting keeps index valid: after remove the list is one shorter and
        // add puts the program back at index, e.g. B at 1 with offset 1 gives A, C, B.
        programItems.remove(program);
        programItems.add(index, program);
        adapter.notifyDataSetChanged();
    }

    public void toggleAllPrograms(ProgramInfo item) {
        List<ProgramItem> items = item.getChildren();
        List<ProgramItem> checkItems = getCheckedPrograms(item);

        // True when any program is unchecked; example: 2 of 3 checked gives true, 3 of 3 gives
        // false, and an empty screen changes nothing.
        boolean checkState = checkItems.size() < items.size();
        for (int i = 0; i < items.size(); ++i) {
            ProgramItem child = items.get(i);
            child.setChecked(checkState);
        }
        adapter.notifyDataSetChanged();
    }
}
