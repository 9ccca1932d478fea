/*
 * Stores full-color screens as XML files in a full_color folder under the app's external files
 * directory. It does this by filling in the parse, write, id and summary steps that
 * IScreenGlobalList's shared cache and file logic call. A single instance, built eagerly, serves
 * the whole process through getInstance.
 */
package cn.fenvinor.huiduapp.ledart.util.program;

import android.text.TextUtils;

import cn.fenvinor.huiduapp.fullcolor.utils.FcProgramSaveHelper;

import com.galtedex.fullcolorprogram.xml.project.Program;
import com.galtedex.fullcolorprogram.xml.project.Screen;

import java.io.File;
import java.util.ArrayList;

public class FCScreenGlobalList extends IScreenGlobalList<Screen> {
    private static final String TAG = "FCScreenGlobalList";
    private static FCScreenGlobalList sInstance = new FCScreenGlobalList();

    private FCScreenGlobalList() {
        // Do nothing.
    }

    public static FCScreenGlobalList getInstance() {
        return sInstance;
    }

    @Override
    protected Screen loadScreenFromFile(String filePath) {
        return FcProgramSaveHelper.loadProgram(filePath);
    }

    @Override
    protected boolean saveScreenToFile(String filePath, Screen node) {
        // The save time in milliseconds is set on the object before writing, so the file carries
        // it and ProgramManager's list sort puts the most recently saved screen first; the stamp
        // stays on the object even if the write returns false.
        node.setLastModifyTime(System.currentTimeMillis());
        return FcProgramSaveHelper.saveProgram(new File(filePath), node);
    }

    @Override
    protected String getScreenId(Screen screen) {
        return screen.getId();
    }

    @Override
    protected String getScreenFileDirName() {
        return "/program/full_color/";
    }

    @Override
    protected ScreenConfig getScreenConfig(Screen screen) {
        ScreenConfig screenConfig = null;
        // A screen lacking a width, height, card model or id yields null, and loadScreenList then
        // deletes its file; the name may still be null or empty.
        if (screen != null
                && screen.getWidth() != 0
                && screen.getHeight() != 0
                && !TextUtils.isEmpty(screen.getCardModel())
                && !TextUtils.isEmpty(screen.getId())) {
            screenConfig = new ScreenConfig();
            // Type 1 makes ProgramManager.getScreenOperator pick the full-color operator, since it
            // treats any value but 0 as full color.
            screenConfig.setCardType(1);
            screenConfig.setGuid(screen.getId());
            screenConfig.setName(screen.getName());
            screenConfig.setWidth(screen.getWidth());
            screenConfig.setHeight(screen.getHeight());
            screenConfig.setUpdateTime(screen.getLastModifyTime());
            screenConfig.setCardModel(screen.getCardModel());

            ArrayList<ProgramConfig> programList = new ArrayList<>();
            for (int i = 0; i < screen.getChildCount(); i++) {
                // Each child is cast to Program, so a child of another type would throw
                // ClassCastException; gray and color levels are never set and stay 0 in full-color
                // summaries.
                Program program = (Program) screen.getChildAt(i);
                ProgramConfig programConfig = new ProgramConfig();
                programConfig.name = program.getName();
                programConfig.uuid = program.getId();
                programList.add(programConfig);
            }
            screenConfig.setProgramList(programList);
        }
        return screenConfig;
    }
}
