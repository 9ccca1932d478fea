/*
 * Recursive tree node carrying id, name, ZIndex, className, untyped Gson attributes, bLoad_ and a
 * list of child nodes of the same type.
 */
package com.fenvinor.applibs.InternetVersion.model.program;

import com.google.gson.JsonElement;

import java.util.List;

public class WebClassNode {
    public String id;
    public String name;
    public int ZIndex;
    public String className;
    public JsonElement attributes;
    public List<WebClassNode> children;

    public boolean bLoad_;
}
