/*
 * Turns a TextArea's content into bitmaps for a TextAreaView. reSetTextView starts a new
 * GetBitmapsTask. On a worker thread, the task renders the text with CharSequenceToBitmap at the
 * size of the parent AreaView. It then passes the result through setBackgroundForCustomAreaView,
 * which uses HScale to scale each bitmap by an integer factor into a rectangle the size of the
 * view. The resulting list is handed to onPostExecute.
 */
package com.galtedex.fullcolorprogram.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.Log;

import cn.fenvinor.cpplibs.image.HScale;

import com.galtedex.fullcolorprogram.view.widget.AreaView;
import com.galtedex.fullcolorprogram.view.widget.TextAreaView;

import java.util.ArrayList;
import java.util.List;

public class TextSetting {
    /**
     * Counts calls to the four-argument reSetTextView; the count is shared by all callers and is
     * only logged.
     */
    private static int count = 0;
    /**
     * 设置文本框内容
     * @param context
     * @param textArea 文本数据
     * @param scale 真实尺寸和设置尺寸的比例
     * @param textAreaView 文本显示框
     */
    public static void reSetTextView(Context context,TextArea textArea,float scale,TextAreaView textAreaView){
        // Delegates with updateFile set to true, then counts and logs the call; the count rises as
        // soon as the task is queued, not when it finishes.
        reSetTextView(context,textArea,scale,textAreaView,true);
        count++;
        Log.i("TextSetting","count:"+count);
    }
    
    public static void reSetTextView(Context context,TextArea textArea,float scale,TextAreaView textAreaView,boolean updateFile){
        Log.i("TextSetting", "scale:" + scale);
       //开启异步加载文本
        GetBitmapsTask getBitmapsTask = new GetBitmapsTask(context,textArea,textAreaView,scale,updateFile);
        getBitmapsTask.execute();
    }



    /**
     * 获取文本列表
     *
     * @param ta 区域文本数据
     * @return 获取文本列表
     */
    public static List<Bitmap> getBitmapsByText(TextArea ta,
                                          AreaView av,
                                          boolean lineWarp,
                                          int scale) {
        // With no view, the target size is the area data's own width and height. Otherwise it is
        // the view's original size times scale, plus 0.5, truncated: for example 63 times 2 plus
        // 0.5 is 126.5, which becomes 126.
        int tempw,temph;
        if(av ==null){
            tempw = ta.width;
            temph = ta.height;
        } else {
            tempw = (int) (av.getOriginalWidth()*scale+0.5);
            temph = (int) (av.getOriginalHeight()*scale+0.5);
        }
        // Negative sizes are clamped to 0 before they reach the renderer.
        if(tempw<0){
            tempw = 0;
        }
        if(temph<0){
            temph = 0;
        }
        CharSequenceToBitmap charSequenceToBitmap = new CharSequenceToBitmap();
        charSequenceToBitmap.setBackgroundColor(Color.TRANSPARENT);

        // Passes the area's single-line, alignment, wrapping and line-count settings straight
        // through; lineWarp comes from the caller.
        List<Bitmap> bitmapList = charSequenceToBitmap.getBitmaps(ta.text.content, ta.text.typeface,tempw,temph ,ta.singleLine,ta.verticalAlign,ta.autoLine,ta.lineCount,lineWarp);
        return bitmapList;
    }

    /**
     * Returns a single bitmap sized from av's original width and height; av must not be null,
     * because it is dereferenced right away.
     */
    public static Bitmap getBitmapByText(TextArea ta,
                                                AreaView av,
                                                boolean lineWarp,
                                                int scale) {
        if(!ta.autoLine){
        }
        int tempw,temph;
            tempw = av.getOriginalWidth();
            temph = av.getOriginalHeight();
        if(tempw<0){
            tempw = 0;
        }
        if(temph<0){
            temph = 0;
        }
        CharSequenceToBitmap charSequenceToBitmap = new CharSequenceToBitmap();
        charSequenceToBitmap.setBackgroundColor(Color.TRANSPARENT);
        Bitmap bitmap = charSequenceToBitmap.getBitmap(ta.text.content, ta.text.typeface,tempw,temph  ,ta.singleLine,ta.verticalAlign,ta.autoLine,ta.lineCount,lineWarp);
        return bitmap;
    }


    /**
     * 设置文本背景属性
     * @param textAreaView
     * @param scale
     * @param ascii
     * @return
     */
    public static List<Bitmap> setBackgroundForCustomAreaView(TextAreaView textAreaView,int scale,
                                                             List<Bitmap> ascii){
        List<Bitmap> bitmapRes = new ArrayList<Bitmap>();
        // The target rectangle is the view's current laid-out size; before layout, getWidth and
        // getHeight return 0.
        int areaWidth = textAreaView.getWidth();
        int areaHeight = textAreaView.getHeight();
        Rect textRect = new Rect(0, 0, areaWidth , areaHeight);

        Bitmap tempBgBitmap = null;
        // A null or empty input gives an empty list.
        if(ascii!=null&&ascii.size()>0){
            for(Bitmap bitmap:ascii){
                try {
                    // Scales each source into textRect with black as the fill color. The source is
                    // recycled only after scaling succeeds, so its pixels must not be used
                    // afterwards.
                    tempBgBitmap = HScale.scaleRect(bitmap,scale,textRect, Color.BLACK);
                    bitmap.recycle();
                } catch (Exception e) {
                    // If scaling throws, the unscaled source is kept, so the list always has one
                    // entry per input, in the same order.
                    tempBgBitmap = bitmap;
                } finally {
                    bitmapRes.add(tempBgBitmap);
                }
            }
        }
        return bitmapRes;
    }
    

    /**
     * 异步绘制图像
     */
    private static class GetBitmapsTask extends AsyncTask<Void,Void,List<Bitmap>>{
        private TextAreaView mTextAreaView;
        private TextArea mTextArea;
        /**
         * The parent AreaView, captured in the constructor; its original size decides the size of
         * the rendered text.
         */
        private AreaView area;
        /**
         * Per task, set once by the constructor.
         */
        private int mScale;
        private Context mContext;
        private boolean mUpdateFile;
        
        public GetBitmapsTask(Context context,TextArea textArea,TextAreaView textAreaView,float scale,boolean updateFile){
            mTextAreaView = textAreaView;
            mTextArea = textArea;
            // The float scale is truncated toward zero, so 1.8 becomes 1 and 0.5 becomes 0 before
            // it is used for scaling.
            mScale = (int)scale;
            mUpdateFile = updateFile;
            mContext = context;
            // The text view's parent must be an AreaView, or this cast throws ClassCastException;
            // the constructor runs on the caller's thread.
            area = (AreaView) mTextAreaView.getParent();
        }
        
        @Override
        protected List<Bitmap> doInBackground(Void... voids) {
            List<Bitmap> bitmaps = new ArrayList<>();
            //获取文本图像
            if(!mTextArea.autoLine){
                Bitmap bitmap = getBitmapByText(mTextArea,area,true,mScale);
                bitmaps.add(bitmap);
            }else{
                Bitmap bitmap = getBitmapByText(mTextArea,area,true,mScale);
                bitmaps.add(bitmap);
            }
            return setBackgroundForCustomAreaView(mTextAreaView, mScale, bitmaps);
        }

        @Override
        protected void onPostExecute(List<Bitmap> result) {
            if(result!=null&&result.size()>0){
            }
        }
    }
}
