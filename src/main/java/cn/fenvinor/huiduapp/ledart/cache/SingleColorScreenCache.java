/*
 * Singleton ScreenCache for single-color screens. Screens are read with Node.deserialize and
 * written with the screen's own serialize, under the single-color subdirectory. Its summary also
 * carries gray and color levels, and it validates on name where the full-color cache checks the
 * card model.
 */
package cn.fenvinor.huiduapp.ledart.cache;

import cn.fenvinor.singlecolor.model.Node;
import cn.fenvinor.singlecolor.model.Program;
import cn.fenvinor.singlecolor.model.Screen;

import java.util.ArrayList;
import java.util.List;

public class SingleColorScreenCache extends ScreenCache<Screen> {

    /**
     * Eager singleton; the private constructor keeps getInstance the only way to obtain it.
     */
    private static SingleColorScreenCache instance = new SingleColorScreenCache();

    @Override
    protected ProgramInfo toInfo(Screen screen) {
        return toScreenInfo(screen);
    }

    @Override
    protected boolean writeFile(String filePath, Screen screen) {
        return writeScreen(filePath, screen);
    }

    @Override
    protected Screen readFile(String filePath) {
        return readScreen(filePath);
    }

    @Override
    protected String getId(Screen screen) {
        return getScreenId(screen);
    }

    private SingleColorScreenCache() {
    }

    public static SingleColorScreenCache getInstance() {
        return instance;
    }

    protected Screen readScreen(String filePath) {
        return Node.deserialize(Screen.class, filePath);
    }

    protected boolean writeScreen(String filePath, Screen screen) {
        // Stamped before serializing, so the in-memory time changes even if the write fails;
        // ScreenManager sorts by it.
        screen.lastModifyTime = System.currentTimeMillis();
        return screen.serialize(filePath);
    }

    protected String getScreenId(Screen screen) {
        return screen != null ? screen.uuid : null;
    }

    protected ProgramInfo toScreenInfo(Screen screen) {
        if (screen == null) {
            return null;
        }

        // Only a null name is rejected, so an empty name passes; a null result makes loadAll
        // delete the file.
        if (screen.width == 0 || screen.height == 0 || screen.name == null || screen.uuid == null) {
            return null;
        }

        ProgramInfo screenInfo = new ProgramInfo();
        // Screen type 0 marks single-color. Full-color screens use 1.
        screenInfo.setScreenType(0);
        screenInfo.setScreenId(screen.uuid);
        screenInfo.setScreenName(screen.name);
        screenInfo.setWidth(screen.width);
        screenInfo.setHeight(screen.height);
        screenInfo.setLastModifyTime(screen.lastModifyTime);
        screenInfo.setGrayLevel(screen.grayLevel);
        screenInfo.setColorLevel(screen.colorLevel);

        // Children keep the screen's order, and each item starts unchecked.
        List<ProgramItem> children = new ArrayList<>();
        for (int i = 0; i < screen.childCount(); i++) {
            Program childProgram = screen.getChild(i);
            ProgramItem childInfo = new ProgramItem();
            childInfo.name = childProgram.name;
            childInfo.id = childProgram.uuid;
            children.add(childInfo);
        }

        screenInfo.setChildren(children);

        return screenInfo;
    }

    @Override
    protected String getSubDirectory() {
        return "/program/single_color/";
    }
}
