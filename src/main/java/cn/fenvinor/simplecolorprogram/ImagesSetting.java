/*
 * Loads the selected image of an ImageArea in the background, fits it to the area with room for an
 * optional border, and stores the result in the image's latticeBitmap. Back on the UI thread it
 * becomes the CustomAreaView background, and the program JSON can then be saved. A 1×1 bitmap
 * serves as the "nothing to show" result and clears the background. A null result shows a
 * permission toast.
 */
package cn.fenvinor.simplecolorprogram;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.WindowManager;
import android.widget.Toast;

import cn.fenvinor.simplecolorprogram.edit.Image;
import cn.fenvinor.simplecolorprogram.edit.ImageArea;

import com.fenvinor.applibs.common.util.ImageCompress;

import java.io.File;

public class ImagesSetting {

    /**
     * Same as the full overload, with the program file saved afterwards.
     */
    public static void reSetImageView(Context context, ImageArea imageArea, float scale, CustomAreaView mCustomAreaView) {
        reSetImageView(context, imageArea, scale, mCustomAreaView, true);
    }

    public static void reSetImageView(Context context, ImageArea imageArea, float scale, CustomAreaView mCustomAreaView, boolean updateFile) {
        ImageSettingTask imageSettingTask = new ImageSettingTask(context, imageArea, scale, mCustomAreaView, updateFile);
        imageSettingTask.execute();
    }

    private static class ImageSettingTask extends AsyncTask<Void, Void, Bitmap> {
        private ImageArea mImageArea;
        private CustomAreaView mCustomAreaView;
        private Context mContext;
        private float mScale;
        private int mWindowWidth, mWindowHeight;
        private boolean mUpdateFile;

        public ImageSettingTask(Context context, ImageArea imageArea, float scale, CustomAreaView customAreaView, boolean updateFile) {
            // Screen size caps the decode size passed to ImageCompress, which limits memory before
            // the scale to the area.
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            mWindowWidth = wm.getDefaultDisplay().getWidth();
            mWindowHeight = wm.getDefaultDisplay().getHeight();
            mContext = context;
            mImageArea = imageArea;
            mCustomAreaView = customAreaView;
            mScale = scale;
            mUpdateFile = updateFile;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap bitmap = null;
            // With no area or no images, a 1×1 placeholder is returned, which onPostExecute turns
            // into a transparent background.
            if (mImageArea == null || mImageArea.images == null || mImageArea.images.size() <= 0) {
                bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                return bitmap;
            }
            // Resets an out-of-range selection to the first image and writes that back into the
            // shared ImageArea.
            if (mImageArea.imageIndex > mImageArea.images.size() - 1) {
                mImageArea.imageIndex = 0;
            }
            File file = new File(mImageArea.images.get(mImageArea.imageIndex).imagePath);
            if (!file.exists()) {
                bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                return bitmap;
            } else {
                final Image image = mImageArea.images.get(mImageArea.imageIndex);
                ImageCompress imageCompress = new ImageCompress();
                ImageCompress.CompressOptions options = new ImageCompress.CompressOptions();
                options.filePath = image.imagePath;
                options.uriPath = image.imageUriPath;
                options.maxWidth = mWindowWidth;
                options.maxHeight = mWindowHeight;

                bitmap = imageCompress.compressFromUri(mContext, options);


                if (bitmap != null) {
                    // Leave room for the border on each side when a border is shown
                    int imageWidth = mImageArea.width;
                    int imageHeight = mImageArea.height;
                    // The border bitmap's height is the border thickness on every side. A 64×32
                    // area with a 2-pixel border leaves 60×28 for the image.
                    if (mImageArea.border.showBorder) {
                        imageWidth = imageWidth - mImageArea.border.borderBitmap.getHeight() * 2;
                        imageHeight = imageHeight - mImageArea.border.borderBitmap.getHeight() * 2;
                    }
                    // Clamps to 1 because createScaledBitmap rejects sizes of zero or less, which
                    // a thick border on a small area could produce.
                    if (imageWidth < 1) {
                        imageWidth = 1;
                    }
                    if (imageHeight < 1) {
                        imageHeight = 1;
                    }

                    bitmap = Bitmap.createScaledBitmap(bitmap, imageWidth, imageHeight, true);

                    if (mImageArea.border.showBorder) {
                        Bitmap bitmapResult = BorderSetting.getBitmap(mImageArea.border.borderBitmap, bitmap, mImageArea.width, mImageArea.height);
                        // Caches the bordered or plain result on the Image, and that cache is what
                        // gets returned.
                        image.latticeBitmap = bitmapResult;
                    } else {
                        image.latticeBitmap = bitmap;
                    }
                }
                // If decoding returned null, this yields whatever was cached before, or null,
                // which leads to the permission toast.
                bitmap = image.latticeBitmap;
                return image.latticeBitmap;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            ProgramSetting programSetting = ProgramSetting.getInstance();
            if (bitmap != null) {
                // Any 1×1 result, including the placeholders above, clears the background and does
                // not set an image.
                if (bitmap.getHeight() == 1 && bitmap.getWidth() == 1) {
                    mCustomAreaView.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    // Adding 0.5 rounds the scaled size, so 64 × 1.5 gives 96. The scale passed
                    // last is truncated, so 1.5 becomes 1.
                    programSetting.setBackgroundForCustomAreaView(mCustomAreaView, (int) (mImageArea.width * mScale + 0.5), (int) (mImageArea.height * mScale + 0.5), (int) mScale, bitmap);
                }
                if (mUpdateFile) {
                    // Requires the context to be a ProgramActivity, whose screen, path and UUID
                    // are written out.
                    ProgramFileHelper.saveProgramJsonFile(mContext, ((ProgramActivity) mContext).screen, ((ProgramActivity) mContext).filePath, ((ProgramActivity) mContext).programUUID);
                }
            } else {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.not_permission), Toast.LENGTH_LONG).show();
            }
        }
    }

}
