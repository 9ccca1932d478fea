package cn.fenvinor.singlecolor.model;

import android.content.Context;

import cn.fenvinor.huiduapp.R;

import java.util.UUID;

/**
 * A single-colour screen and its programs. colorLevel 0 is red, 1 red-green, 2 RGB; grayLevel is
 * the bits per channel (1..8). Saved as XML through Node.
 */
public class Screen extends Node<Program> {

    public String uuid;
    public String name;
    public int width;
    public int height;
    public int colorLevel;
    public int grayLevel = 1;
    public long lastModifyTime;

    public Screen() {
    }

    @Override
    protected Program createChild(String tag) {
        return "Program".equals(tag) ? new Program() : null;
    }

    /**
     * A new program of the screen's size, named after the program count; it is not added.
     */
    public Program createDefaultProgram(Context context) {
        Program program = new Program();
        program.uuid = UUID.randomUUID().toString();
        String prefix = context == null ? "New Program" : context.getString(R.string.program_name_prefix);
        program.name = prefix + (childCount() + 1);
        program.width = width;
        program.height = height;
        return program;
    }

    /**
     * A screen with the same settings holding only the given programs, in the given order.
     */
    public Screen copyWithPrograms(String... programIds) {
        Screen screen = new Screen();
        screen.uuid = uuid;
        screen.name = name;
        screen.width = width;
        screen.height = height;
        screen.colorLevel = colorLevel;
        screen.grayLevel = grayLevel;
        screen.lastModifyTime = lastModifyTime;
        for (String id : programIds) {
            for (int i = 0; i < childCount(); i++) {
                if (getChild(i).uuid.equals(id)) {
                    screen.addChild(getChild(i));
                }
            }
        }
        return screen;
    }
}
