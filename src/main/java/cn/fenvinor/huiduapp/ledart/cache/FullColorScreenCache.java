/*
 * Singleton ScreenCache for full-color screens. The four abstract hooks delegate to the helpers
 * below, which load and save through ScreenSerializer. Files are named by screen id under the
 * full-color subdirectory. The helpers also build the ProgramInfo summary shown for each screen.
 */
package cn.fenvinor.huiduapp.ledart.cache;

import android.text.TextUtils;

import cn.fenvinor.huiduapp.fullcolor.io.ScreenSerializer;

import com.galtedex.fullcolorprogram.model.Program;
import com.galtedex.fullcolorprogram.model.Screen;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FullColorScreenCache extends ScreenCache<Screen> {

    /**
     * Eager singleton; the private constructor keeps getInstance the only way to obtain it.
     */
    private static FullColorScreenCache instance = new FullColorScreenCache();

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

    private FullColorScreenCache() {
    }

    public static FullColorScreenCache getInstance() {
        return instance;
    }

    protected Screen readScreen(String filePath) {
        return ScreenSerializer.load(filePath);
    }

    protected boolean writeScreen(String filePath, Screen screen) {
        // The time is stamped on the object before saving, so it changes even if the save then
        // fails; ScreenManager sorts its merged list by this value.
        screen.setLastModifyTime(System.currentTimeMillis());
        return ScreenSerializer.save(new File(filePath), screen);
    }

    protected String getScreenId(Screen screen) {
        return screen != null ? screen.getId() : null;
    }

    protected ProgramInfo toScreenInfo(Screen screen) {
        if (screen == null) {
            return null;
        }

        // A null result makes ScreenCache.loadAll delete the file and evict the screen, so a
        // screen without size, card model or id is discarded.
        if (screen.getWidth() == 0 || screen.getHeight() == 0 || TextUtils.isEmpty(screen.getCardModel()) ||
                TextUtils.isEmpty(screen.getId())) {
            return null;
        }

        ProgramInfo screenInfo = new ProgramInfo();
        // Screen type 1 marks full-color. Single-color screens use 0.
        screenInfo.setScreenType(1);
        screenInfo.setScreenId(screen.getId());
        screenInfo.setScreenName(screen.getName());
        screenInfo.setWidth(screen.getWidth());
        screenInfo.setHeight(screen.getHeight());
        // ScreenManager sorts on the last modify time.
        screenInfo.setLastModifyTime(screen.getLastModifyTime());
        screenInfo.setCardModel(screen.getCardModel());

        // Children keep the screen's order, and each item starts unchecked.
        List<ProgramItem> children = new ArrayList<>();
        for (int i = 0; i < screen.getChildCount(); i++) {
            Program childProgram = (Program) screen.getChildAt(i);
            ProgramItem childInfo = new ProgramItem();
            childInfo.name = childProgram.getName();
            childInfo.id = childProgram.getId();
            children.add(childInfo);
        }

        screenInfo.setChildren(children);

        return screenInfo;
    }

    @Override
    protected String getSubDirectory() {
        return "/program/full_color/";
    }
}
