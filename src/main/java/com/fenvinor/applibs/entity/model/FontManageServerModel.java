package com.fenvinor.applibs.entity.model;

/**
 * One entry of fonts/FontsSetting.json, read by Gson: the font's name, its file name and its
 * preview image.
 */
public class FontManageServerModel {
    public String font_name;
    public String font_path;
    public String font_preview;
}
