/*
 * Displays an image scaled in the background to its area's inner pixel size and the program's
 * zoom, then hands the result to the inherited contentBitmap. Each new bitmap, size change or
 * aspect toggle calls startScaling, which cancels a still-running ScaleTask and starts another
 * with the bitmap, the Image model and a Rect of the view size. scaleImage walks the model's
 * parents from Image to Area to Program to read border, size and zoom, and returns the source as
 * is when the view has no size or a parent is missing.
 */
package com.galtedex.fullcolorprogram.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;

import cn.fenvinor.cpplibs.image.HScale;

import com.galtedex.fullcolorprogram.text.ClockFormats;
import com.galtedex.fullcolorprogram.model.Area;
import com.galtedex.fullcolorprogram.model.Image;
import com.galtedex.fullcolorprogram.model.Program;

public class ImageAreaView extends EffectView<Image> {
	private Bitmap imageBitmap;
	private ScaleTask loadTask;
	public ImageAreaView(Context context) {
		super(context);
	}
	
	public ImageAreaView(Context context, Image model) {
		super(context, model);
	}
	
	public ImageAreaView(Context context, AttributeSet attrs) {
		super(context, attrs);		
	}
	
	@Override
	protected void initAttributes(Context context, AttributeSet attrs) {
		super.initAttributes(context, attrs);
		keepAspect = model.isKeepAspectRadio();
	}
	
	public boolean isKeepAspectRadio() {
		return model.isKeepAspectRadio();
	}
	
	/**
	 * The model is updated before rescaling because the task reads the aspect flag from the model,
	 * not from keepAspect.
	 */
	public void setKeepAspectRadio(boolean keepAspectRadio) {
		model.setKeepAspectRadio(keepAspectRadio);	
		startScaling(imageBitmap,getWidth() , getHeight());
		this.keepAspect = keepAspectRadio;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		startScaling(imageBitmap,w,h);
	}
	
	public void setImageBitmap(Bitmap bm){
		this.imageBitmap = bm;
		startScaling(imageBitmap, getWidth(), getHeight());
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	private void startScaling(Bitmap bm,int w, int h){
		// Only a running task is cancelled; a cancelled AsyncTask does not reach onPostExecute, so
		// its stale bitmap is not applied.
		if(loadTask!=null&&loadTask.getStatus()==AsyncTask.Status.RUNNING) loadTask.cancel(true);
		loadTask = new ScaleTask();
		Rect dst = new Rect(0, 0, w, h);
		loadTask.execute(bm,model,dst);
	}

	public String getFilePath(){
		return model.getFilePath();
	}
	
	public void setFilePath(String filePath){
		model.setFilePath(filePath);
	}
	
	class ScaleTask extends AsyncTask<Object, Void, Bitmap>{
		@Override
		protected Bitmap doInBackground(Object... params) {
			return scaleImage(params);
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			applyBitmap(result);
		}
		
		//按区域内部大小和节目缩放比例缩放图片，参数依次为原图、图片模型、显示区域
		protected Bitmap scaleImage(Object... params) {
			Bitmap result = null;
			// Without a source the task yields null, and applyBitmap then leaves the current
			// content in place.
			if(params ==null||params.length!=3||params[0]==null){
				return null;
			}
			Bitmap bm = (Bitmap) params[0];
			
			Image image = (Image) params[1];
			Rect innerRect = (Rect) params[2];
			if(innerRect.height()<=0||innerRect.width()<=0){
				return (Bitmap) params[0];
			}
			Area area = (Area) image.getParent();
			if(area==null){
				Log.d("ImageAreaView", "doInBackground:: image.getParent == null");
				return bm;
			}
			Program program = (Program) area.getParent();
			
			if(program==null){
				Log.d("ImageAreaView", "doInBackground:: area.getParent == null");
				return bm;
			}			

			//整个Program为View时的 缩放比例
			int scale = (int) program.getScale();
			// The zoom is truncated to a whole number of at least 1, so 0.5 gives 1 and 2.7 gives
			// 2.
			if(scale<1)scale=1;
            
			//边框宽度
			int borderW = 0;
			if(area.isBorderEnable()) borderW = area.getBorderSize();
			//区域宽
			int w = area.getWidth();
			//区域高
			int h = area.getHeight();	

			// Inner size excludes the border on both sides, e.g. a 128x64 area with border 2 gives
			// 124x60.
			int innerWidth = w-2*borderW;
			int innerHeight = h-2*borderW;//内部像素大小
			float sceale= ClockFormats.calculateScaleFactor(innerWidth, innerHeight, scale);
			innerRect.right=(int) (innerWidth*sceale+0.5f);
			innerRect.bottom=(int) (innerHeight*sceale+0.5f);		
			
			// Compares pixel counts, not sides, and falls back to exactly the inner size when the
			// scaled rect holds more pixels.
			if(innerRect.width()*innerRect.height() > innerWidth*innerHeight){//有可能超范围
				innerRect.right = innerWidth;
				innerRect.bottom = innerHeight;//正好充满内部区域
			}
			Bitmap subBitmap = createFittedBitmap(image.isKeepAspectRadio(),bm, innerRect.width(), innerRect.height());//使用宽高设置的像素缩放图片功能
			// The rect becomes the fitted bitmap's size times the zoom, e.g. 124x60 at zoom 3
			// gives 372x180; if HScale.scaleRect throws or returns null, the fitted bitmap is used
			// unscaled.
			innerRect.right = subBitmap.getWidth()*scale;//计算出缩放后的图片像素		
			innerRect.bottom = subBitmap.getHeight()*scale;

			try{
				result = HScale.scaleRect(subBitmap, scale, innerRect, Color.BLACK);
			}catch (Exception e) {
				e.printStackTrace();
			}		
			if(result == null) result = subBitmap;
			return result;
		}
		
		protected void applyBitmap(Bitmap rst){
			super.onPostExecute(rst);
			if(rst!=null) {
				contentBitmap = rst;
			}
		}
		
		/**
		 * With aspect kept, the source is scaled by the smaller ratio and centered on a new
		 * transparent ARGB_8888 bitmap of the target size, e.g. 200x100 into 124x60 uses 0.6,
		 * giving 120x60 with 2 pixels free on each side; otherwise it is stretched to the target
		 * size.
		 */
		public Bitmap createFittedBitmap(boolean isKeepAspectRadio,Bitmap source,int width,int height){
			Bitmap b;
			if(isKeepAspectRadio){
				b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(b);
				canvas.translate(width/2f, height/2f);
				//居中缩放
				
				float scale = Math.min(width*1f/source.getWidth(), height*1f/source.getHeight());
				Bitmap content = Bitmap.createScaledBitmap(source, (int)(source.getWidth()*scale), (int)(source.getHeight()*scale), true);
				canvas.drawBitmap(content, -content.getWidth()*1f/2, -content.getHeight()*1f/2, new Paint());
			}else{
				//缩放至指定大小
				b=ClockFormats.scaleBitmap(source, width, height);
			}
			return b;
		}
	}

}
