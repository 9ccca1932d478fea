/*
 * Renders a TextArea's content into single-colour bitmaps with CharSequenceToBitmap, sized to the
 * area minus its border, then frames each bitmap with the border at full area size. reSetTextView
 * does the single-bitmap render on an AsyncTask. On the UI thread it stores the result as the
 * area's latticeBitmaps, paints the area view through ProgramSetting, and saves when asked.
 * getBitmapsByText returns one bitmap per frame and writes latticeBitmaps itself only when a
 * border is shown.
 */
package cn.fenvinor.simplecolorprogram;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import cn.fenvinor.richeditor.CharSequenceToBitmap;
import cn.fenvinor.simplecolorprogram.edit.TextArea;

import java.util.ArrayList;
import java.util.List;

public class TextSetting {

    /**
     * Convenience overload that also saves the program file after rendering.
     */
    public static void reSetTextView(Context context, TextArea txt, float scale,
            CustomAreaView customAreaView) {
        reSetTextView(context, txt, scale, customAreaView, true);
    }

    /**
     * Returns before rendering; the model, the view and the file are updated later, in
     * onPostExecute.
     */
    public static void reSetTextView(Context context, TextArea txt, float scale,
            CustomAreaView customAreaView, boolean updateFile) {
        GetBitmapsTask getBitmapsTask = new GetBitmapsTask(context, txt, customAreaView, scale,
                updateFile);
        getBitmapsTask.execute();
    }

    public static List<Bitmap> getBitmapsByText(TextArea textArea, boolean forceUpdateContent) {
        // The text gets the area minus the border on every side; for example, a 64x32 area with a
        // 2-high border bitmap leaves 60x28. When showBorder is set, borderBitmap must be
        // non-null.
        int width = textArea.width;
        int height = textArea.height;
        if (textArea.border.showBorder) {
            width = width - 2 * textArea.border.borderBitmap.getHeight();
            height = height - 2 * textArea.border.borderBitmap.getHeight();
        }

        // Sizes are clamped to 0 when the border is thicker than half the area.
        if (width < 0) {
            width = 0;
        }

        if (height < 0) {
            height = 0;
        }
        // Effect 204 renders the text vertically
        boolean isVertical = false;
        if (textArea.text.effects.singleEffects == 204) {
            isVertical = true;
        }
        CharSequenceToBitmap charSequenceToBitmap = new CharSequenceToBitmap();
        List<Bitmap> bitmaps = charSequenceToBitmap
                .getSingleColorBitmaps(textArea.text.content,
                        textArea.text.typeface, width, height,
                        textArea.singleLine, isVertical, textArea.verticalAlign,
                        textArea.autoLine, textArea.lineCount,
                        forceUpdateContent);
        // Each frame is framed back to the full area size. latticeBitmaps is replaced only when
        // there are frames, and the unbordered path returns without storing anything.
        if (textArea.border.showBorder) {
            List<Bitmap> tempBitmaps = new ArrayList<>();
            for (Bitmap bitmap : bitmaps) {
                bitmap = BorderSetting
                        .getBitmap(textArea.border.borderBitmap, bitmap, textArea.width,
                                textArea.height);
                tempBitmaps.add(bitmap);
            }
            if (tempBitmaps.size() > 0) {
                textArea.text.latticeBitmaps = tempBitmaps;
            }
            return tempBitmaps;
        }
        return bitmaps;
    }

    /**
     * Same sizing and vertical rule as getBitmapsByText, but it produces a single bitmap and never
     * touches latticeBitmaps.
     */
    public static Bitmap getBitmapByText(TextArea textArea, boolean forceUpdateContent) {
        int width = textArea.width;
        int height = textArea.height;
        if (textArea.border.showBorder) {
            width = width - 2 * textArea.border.borderBitmap.getHeight();
            height = height - 2 * textArea.border.borderBitmap.getHeight();
        }

        if (width < 0) {
            width = 0;
        }

        if (height < 0) {
            height = 0;
        }
        boolean isVertical = false;
        if (textArea.text.effects.singleEffects == 204) {
            isVertical = true;
        }
        CharSequenceToBitmap charSequenceToBitmap = new CharSequenceToBitmap();
        Bitmap bitmap = charSequenceToBitmap
                .getSingleColorBitmap(textArea.text.content,
                        textArea.text.typeface, width, height,
                        textArea.singleLine, isVertical, textArea.verticalAlign,
                        textArea.autoLine, textArea.lineCount,
                        forceUpdateContent);
        if (textArea.border.showBorder) {
            bitmap = BorderSetting
                    .getBitmap(textArea.border.borderBitmap, bitmap, textArea.width, textArea.height);
        }
        return bitmap;
    }

    /**
     * Holds the area, view and context until the render finishes, so the result is applied to the
     * objects given at the start.
     */
    private static class GetBitmapsTask extends AsyncTask<Void, Void, List<Bitmap>> {

        private CustomAreaView mCustomAreaView;
        private TextArea mTextArea;
        private float mScale;
        private boolean mUpdateFile;
        private Context mContext;

        public GetBitmapsTask(Context context, TextArea textArea, CustomAreaView customAreaView,
                float scale, boolean updateFile) {
            this.mCustomAreaView = customAreaView;
            this.mTextArea = textArea;
            this.mScale = scale;
            this.mUpdateFile = updateFile;
            this.mContext = context;
        }

        @Override
        protected List<Bitmap> doInBackground(Void... params) {
            List<Bitmap> bitmaps = new ArrayList<>();
            Bitmap bitmap = getBitmapByText(mTextArea, true);
            bitmaps.add(bitmap);
            return bitmaps;
        }

        @Override
        protected void onPostExecute(List<Bitmap> result) {
            ProgramSetting programSetting = ProgramSetting.getInstance();
            if (result != null && result.size() > 0) {
                mTextArea.text.latticeBitmaps = result;
                Bitmap bitmap = result.get(0);
                // Area size in view pixels, rounded to nearest, while the scale factor passed on
                // is truncated to an int.
                int rectWidth = (int) (mTextArea.width * mScale + 0.5);
                int rectHeight = (int) (mTextArea.height * mScale + 0.5);
                programSetting
                        .setBackgroundForCustomAreaView(mCustomAreaView, rectWidth, rectHeight,
                                (int) mScale, bitmap);
                // Saves the whole screen held by the activity, so the context must be a
                // ProgramActivity.
                if (mUpdateFile) {
                    ProgramActivity programActivity = (ProgramActivity) mContext;
                    ProgramFileHelper
                            .saveProgramJsonFile(mContext, programActivity.screen,
                                    programActivity.filePath, programActivity.programUUID);
                }
            }
        }
    }
}
