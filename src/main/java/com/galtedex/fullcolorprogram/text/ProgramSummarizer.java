/*
 * Walks a program's two-level tree (the program's children, then each area's children) and records
 * on a ProgramSummary which kinds of content appear, together with the program's id and name. A
 * null program yields a fresh summary with every flag false.
 */
package com.galtedex.fullcolorprogram.text;

import com.galtedex.fullcolorprogram.model.Area;
import com.galtedex.fullcolorprogram.model.Clock;
import com.galtedex.fullcolorprogram.model.Humidity;
import com.galtedex.fullcolorprogram.model.Image;
import com.galtedex.fullcolorprogram.model.Node;
import com.galtedex.fullcolorprogram.model.Program;
import com.galtedex.fullcolorprogram.model.Temperature;
import com.galtedex.fullcolorprogram.model.Text;
import com.galtedex.fullcolorprogram.model.Time;
import com.galtedex.fullcolorprogram.model.Video;

public class ProgramSummarizer {
    public static ProgramSummary summarize(Program p) {
        if (p == null) {
            return new ProgramSummary();
        }
        ProgramSummary taginfo = new ProgramSummary();
        taginfo.setProgramId(p.getId());
        taginfo.setProgramName(p.getName());

        // Every direct child of the program is cast to Area, so a child of any other type throws
        // ClassCastException. Only nodes one level under each area are inspected, not deeper
        // descendants.
        for (int a = 0; a < p.getChildCount(); a++) {
            Area area = (Area) p.getChildAt(a);
            for (int n = 0; n < area.getChildCount(); n++) {
                Node node = area.getChildAt(n);
                // Flags are only ever set to true, so one matching node anywhere is enough. Clock,
                // Temperature, Humidity and Time nodes all raise the same hasTime flag, and node
                // types outside this chain leave the summary unchanged.
                if (node instanceof Image) {
                    taginfo.setHasImage(true);

                } else if (node instanceof Clock) {
                    taginfo.setHasTime(true);

                } else if (node instanceof Text) {
                    taginfo.setHasText(true);

                } else if (node instanceof Video) {
                    taginfo.setHasVideo(true);

                } else if (node instanceof Temperature) {
                    taginfo.setHasTime(true);
                } else if (node instanceof Humidity) {
                    taginfo.setHasTime(true);
                } else if (node instanceof Time) {
                    taginfo.setHasTime(true);
                }
            }
        }
        return taginfo;
    }
}
