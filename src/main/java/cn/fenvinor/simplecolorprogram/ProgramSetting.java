/*
 * Applies the edited program's border and area layout from the screen model to the editing views,
 * and can then save the screen as JSON. reSetProgram paints the content layout's background from
 * the border bitmap, scaled to view pixels. reSetProgramAreas fits each area inside the border,
 * resizes its view and hands it to the text, image or clock setter. Both methods save only after
 * all views are updated, and the save casts the context to ProgramActivity.
 * setBackgroundForCustomAreaView is the shared step the text setter uses to paint a rendered
 * bitmap onto an area view.
 */
package cn.fenvinor.simplecolorprogram;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.fenvinor.imagelattice.HScale;
import cn.fenvinor.simplecolorprogram.edit.ClockArea;
import cn.fenvinor.simplecolorprogram.edit.ImageArea;
import cn.fenvinor.simplecolorprogram.edit.Program;
import cn.fenvinor.simplecolorprogram.edit.ProgramArea;
import cn.fenvinor.simplecolorprogram.edit.SingleColorScreen;
import cn.fenvinor.simplecolorprogram.edit.TextArea;

import java.io.IOException;

public class ProgramSetting {

    /**
     * One eagerly created shared instance; the class keeps no fields, so every caller gets this
     * same object.
     */
    private static final ProgramSetting mProgrmaSetting = new ProgramSetting();

    public static ProgramSetting getInstance() {
        return mProgrmaSetting;
    }

    /**
     * Convenience overload that also saves the program file.
     */
    public void reSetProgram(SingleColorScreen screen, RelativeLayout content, Context context) {
        reSetProgram(screen, content, true, context);
    }

    public void reSetProgram(SingleColorScreen screen, RelativeLayout content, boolean updateFile,
            Context context) {
        // A null screen or program list makes the call do nothing at all, including no save.
        if (screen != null && screen.programs != null) {
            for (Program program : screen.programs) {
                // Only the program whose id equals editProgramID is applied; the break below stops
                // at the first match.
                if (program.programID == screen.editProgramID) {
                    if (program.border != null && program.border.showBorder
                            && program.border.borderBitmap != null) {
                        // Builds the border bitmap at the screen's model size, with no content
                        // bitmap passed in.
                        Bitmap bitmap = BorderSetting.getBitmap(program.border.borderBitmap, null,
                                screen.screenWidth, screen.screenHeight);
                        // Target size in view pixels, rounded to the nearest pixel; for example, a
                        // 64x32 screen at scale 5 gives a 320x160 rect.
                        Rect rect = new Rect(0, 0, (int) (screen.screenWidth * screen.scale + 0.5),
                                (int) (screen.screenHeight * screen.scale + 0.5));
                        try {
                            // The scale factor is truncated to an int while the rect keeps the
                            // fractional scale. At scale 5.7, a factor of 5 is used, but a 64-wide
                            // rect becomes 365.
                            bitmap = HScale.ScalePicture(bitmap, (int) screen.scale, rect, 0);
                        } catch (IOException e) {
                            // keep the unscaled bitmap
                        }
                        content.setBackgroundDrawable(new BitmapDrawable(bitmap));
                    } else {
                        // Colour 0 is fully transparent, which clears any border painted by an
                        // earlier call.
                        content.setBackgroundColor(0);
                    }
                    break;
                }
            }
            // The save runs even when no program matched editProgramID.
            if (updateFile) {
                // The context must be a ProgramActivity; any other context throws
                // ClassCastException here.
                ProgramFileHelper.saveProgramJsonFile(context, screen,
                        ((ProgramActivity) context).filePath,
                        ((ProgramActivity) context).programUUID);
            }
        }
    }

    public void reSetProgramAreas(SingleColorScreen screen, RelativeLayout content, Context context) {
        reSetProgramAreas(screen, content, true, context);
    }

    public void reSetProgramAreas(SingleColorScreen screen, RelativeLayout content,
            boolean updateFile,
            Context context) {
        if (screen != null && screen.programs != null) {
            // Border thickness is taken as the border bitmap's height and stays 0 when there is no
            // bitmap. program.border itself must be non-null here.
            int programBorderSize = 0;
            for (Program program : screen.programs) {
                if (program.programID == screen.editProgramID) {
                    if (program.border.borderBitmap != null) {
                        programBorderSize = program.border.borderBitmap.getHeight();
                    }
                    for (ProgramArea programArea : program.programAreas) {
                        // With the border hidden the area is left as it is.
                        if (program.border.showBorder) {
                            // Keep the area inside the program border
                            CustomAreaView customAreaView = (CustomAreaView) content
                                    .findViewById(programArea.programAreaID);
                            // An area too wide for the space inside the border is cut to that
                            // space and moved to the left border. For example, with a 64-wide
                            // screen and border 2, a 70-wide area becomes 60 wide at initX 2.
                            if (programArea.width > (screen.screenWidth - 2 * programBorderSize)) {
                                programArea.width = screen.screenWidth - 2 * programBorderSize;
                                programArea.initX = programBorderSize;
                            } else {
                                // Otherwise the area is slid left until its right edge is no
                                // further right than screenWidth minus the border. Width 30 at
                                // initX 40 ends at 70, which is past 62, so initX drops to 32.
                                while (programArea.width + programArea.initX > (screen.screenWidth
                                        - programBorderSize)) {
                                    programArea.initX--;
                                }
                                // After sliding, the left edge is kept off the left border.
                                if (programArea.initX < programBorderSize) {
                                    programArea.initX = programBorderSize;
                                }
                            }

                            // Same fitting as for the width, applied to the height, initY and the
                            // top and bottom borders.
                            if (programArea.height > (screen.screenHeight - 2 * programBorderSize)) {
                                programArea.height = screen.screenHeight - 2 * programBorderSize;
                                programArea.initY = programBorderSize;
                            } else {
                                while (programArea.height + programArea.initY > (screen.screenHeight
                                        - programBorderSize)) {
                                    programArea.initY--;
                                }
                                if (programArea.initY < programBorderSize) {
                                    programArea.initY = programBorderSize;
                                }
                            }

                            // The area view is found by programAreaID, so each view must carry its
                            // area's id and have margin layout params, as RelativeLayout children
                            // do.
                            ViewGroup.MarginLayoutParams customParams = (ViewGroup.MarginLayoutParams) customAreaView
                                    .getLayoutParams();
                            // The model sizes and offsets are converted to view pixels with the
                            // screen scale, rounding to nearest.
                            customParams.width = (int) (programArea.width * screen.scale + 0.5);
                            customParams.height = (int) (programArea.height * screen.scale + 0.5);
                            customParams.leftMargin = (int) (programArea.initX * screen.scale + 0.5);
                            customParams.topMargin = (int) (programArea.initY * screen.scale + 0.5);
                            customAreaView.setLayoutParams(customParams);
                            // Each setter is passed updateFile false, so the file is written once
                            // at the end rather than once per area.
                            if (programArea.type == ProgramArea.AREA_TYPE_TEXT) {
                                TextSetting
                                        .reSetTextView(context, (TextArea) programArea, screen.scale,
                                                customAreaView, false);
                            } else if (programArea.type == ProgramArea.AREA_TYPE_IMAGE) {
                                ImagesSetting
                                        .reSetImageView(context, (ImageArea) programArea,
                                                screen.scale,
                                                customAreaView, false);
                            } else if (programArea.type == ProgramArea.AREA_TYPE_CLOCK) {
                                ClockSetting
                                        .reSetClockView(context, (ClockArea) programArea,
                                                screen.scale,
                                                customAreaView, true, false);
                            }
                        }
                    }
                    break;
                }
            }
            if (updateFile) {
                ProgramFileHelper.saveProgramJsonFile(context, screen,
                        ((ProgramActivity) context).filePath,
                        ((ProgramActivity) context).programUUID);
            }
        }
    }


    /**
     * Scales the bitmap into a rect already given in view pixels and sets it as the view's
     * background. It passes opaque black where reSetProgram passes 0, and a null bitmap leaves the
     * background unchanged.
     */
    public void setBackgroundForCustomAreaView(CustomAreaView customAreaView, int rectWidth,
            int rectHeight,
            int scale, Bitmap bitmap) {
        if (bitmap != null) {
            Rect rect = new Rect(0, 0, rectWidth, rectHeight);
            try {
                bitmap = HScale.ScalePicture(bitmap, scale, rect, 0XFF000000);
            } catch (IOException e) {
                // keep the unscaled bitmap
            }
            customAreaView.setBackgroundDrawable(new BitmapDrawable(bitmap));
        }
    }
}
