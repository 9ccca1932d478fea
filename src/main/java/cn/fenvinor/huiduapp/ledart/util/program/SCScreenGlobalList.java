/*
 * Stores single-color screens as XML files in a single_color folder. It fills in
 * IScreenGlobalList's parse, write, id and summary steps with the single-color model's own
 * serialization. A single instance, built eagerly, is shared through getInstance.
 */
package cn.fenvinor.huiduapp.ledart.util.program;

import cn.fenvinor.singlecolor.model.Node;
import cn.fenvinor.singlecolor.model.Program;
import cn.fenvinor.singlecolor.model.Screen;

import java.util.ArrayList;

public class SCScreenGlobalList extends IScreenGlobalList<Screen> {
    private static final String TAG = "SCScreenGlobalList";
    private static SCScreenGlobalList sInstance = new SCScreenGlobalList();

    private SCScreenGlobalList() {
        // Do nothing.
    }

    public static SCScreenGlobalList getInstance() {
        return sInstance;
    }

    @Override
    protected Screen loadScreenFromFile(String filePath) {
        return Node.deserialize(Screen.class, filePath);
    }

    @Override
    protected boolean saveScreenToFile(String filePath, Screen node) {
        // The time is set on the object before serializing, so it stays even if the write returns
        // false.
        node.lastModifyTime = System.currentTimeMillis();
        return node.serialize(filePath);
    }

    @Override
    protected String getScreenId(Screen screen) {
        return screen.uuid;
    }

    @Override
    protected String getScreenFileDirName() {
        return "/program/single_color/";
    }

    @Override
    protected ScreenConfig getScreenConfig(Screen node) {
        ScreenConfig screenConfig = null;
        // A zero width or height, or a null name or uuid, yields null, and loadScreenList then
        // deletes the file; unlike the full-color check, empty strings pass.
        if (node != null
                && node.width != 0
                && node.height != 0
                && node.name != null
                && node.uuid != null) {
            screenConfig = new ScreenConfig();
            // Type 0 makes ProgramManager pick SCScreenOperator for this screen.
            screenConfig.setCardType(0);
            screenConfig.setGuid(node.uuid);
            screenConfig.setName(node.name);
            screenConfig.setWidth(node.width);
            screenConfig.setHeight(node.height);
            screenConfig.setUpdateTime(node.lastModifyTime);
            // Only single-color summaries carry gray and color levels; the card model stays null.
            screenConfig.setGrayLevel(node.grayLevel);
            screenConfig.setColorLevel(node.colorLevel);

            ArrayList<ProgramConfig> programList = new ArrayList<>();
            for (int i = 0; i < node.childCount(); i++) {
                Program program = node.getChild(i);
                ProgramConfig programConfig = new ProgramConfig();
                programConfig.name = program.name;
                programConfig.uuid = program.uuid;
                programList.add(programConfig);
            }
            screenConfig.setProgramList(programList);
        }
        return screenConfig;
    }
}
