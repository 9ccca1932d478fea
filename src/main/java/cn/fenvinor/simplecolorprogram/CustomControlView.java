/*
 * Draws a resizable selection rectangle over a dimmed backdrop and lets one finger move it or drag
 * an edge or corner, optionally kept inside an active area. onTouch hit-tests the press with
 * getRectAction; each later move passes the screen-space delta to executeAction, which runs the
 * matching can* check and then the move or zoom method. Those methods edit the shared mCenter
 * fields and call invalidate, so onDraw repaints from them. Two-finger gestures leave the
 * rectangle alone and only report spacing changes. Active-area fields start at zero, so set them
 * before dragging while limiting is on.
 */
package cn.fenvinor.simplecolorprogram;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 自定义view
 */
public class CustomControlView extends View implements View.OnTouchListener {
	/***************私有，不可访问的属性****************************************************/
	/**触摸点数模式，第二只手指触碰屏幕时大于1**/
	private int mScreenMode;
	/**
	 * Finger spacing at the previous pointer-down or two-finger move; each two-finger ACTION_MOVE
	 * reports the difference from it and then replaces it, so listeners receive increments rather
	 * than totals.
	 */
	private int mOldScreenDist;
	/**
	 * Set only by a first-finger press and cleared when any extra pointer goes down or up, so
	 * after a pinch the rectangle ignores the remaining finger until the next fresh press.
	 */
	private boolean mIsScreenMove;
	//定义监听器
	/**************************************************/
	/**区域改变***/
	private OnChangingListener mOnChangingListener;
	/**取消选中***/
	private OnCancelListener mOnCancelListener;
	/**双指改变***/
	private OnScreenChangingListener mOnScreenChangingListener;
	/**触摸按下时的坐标,参照本窗体的坐标系**/
	private int mPosX;
	/**
	 * Press point in view coordinates, kept for the whole gesture: used for hit-testing, the 10 px
	 * drag threshold, the 5 px tap test and the direction checks in the can* methods.
	 */
	private int mPosY;
	
	/**触摸按下时的坐标，参照整个屏幕的坐标系**/
	private int mRawX;
	/**
	 * Last screen position; each single-finger move computes dx and dy against it and then
	 * overwrites it, so executeAction receives per-event increments, not the offset since the
	 * press.
	 */
	private int mRawY;
	
	/**
	 * Canvas size, refreshed on every drawRects call and used to extend the dimmed strips to the
	 * view's edges.
	 */
	private int mParentWidth;
	private int mParentHeight;
	/**
	 * How far outside the rectangle a press may land and still count; getRectAction returns NULL
	 * beyond it, and the edge and corner zones reach out this far.
	 */
	private static final int EXTEND_WIDTH = 80;
	//小角角
	private final static int ANGLE_MARGIN_WIDTH = 5;
	/**要显示的控件的宽度，高度，左上角坐标x，y*/
	private int mCenterX = 0;
	private int mCenterY = 0;
	/**
	 * Default 300 by 150 px rectangle at the origin until setRectParams or the setArea* methods
	 * replace it.
	 */
	private int mCenterW = 300;
	private int mCenterH = 150;
	/**活跃区域***/
	private int mActiveAreaX = 0;
	/**
	 * With mActiveAreaX above, these define the bounds the rectangle must keep to while
	 * mIsActiveAreaLimit is true; all start at zero and change only through their setters, which
	 * do not redraw.
	 */
	private int mActiveAreaY = 0;
	private int mActiveAreaWidth = 0;
	private int mActiveAreaHeight = 0;
	/**区域是否限制***/
	private boolean mIsActiveAreaLimit = true;
	/**中间正方形的颜色***/
	private int mCenterColor = Color.parseColor("#00000000");
	/***其它区域的颜色*/
	private int mOtherColor = Color.parseColor("#d0000000");
	/***正方形的边框颜色*/
	private int mCenterBorderColor = Color.parseColor("#d0ffffff");
	/**
	 * Corners belonging to the grabbed handle are repainted in this colour; the rest use
	 * mCenterBorderColor.
	 */
	private int mCenterBorderSelectedColor = Color.parseColor("#009cff");
	/**按下的时候是移动，放大缩小时候的点，四个角，四个边*/
	public enum RECT_ACTION{MOVE, ZOOM_LEFT, ZOOM_LEFT_TOP, ZOOM_LEFT_BOTTOM, ZOOM_TOP, ZOOM_RIGHT, ZOOM_RIGHT_TOP, ZOOM_RIGHT_BOTTOM, ZOOM_BOTTOM, NULL}
	/**
	 * Which handle the current press grabbed; set on ACTION_DOWN, reset to NULL on release, and
	 * read by both executeAction and drawAngleLine so the highlighted corners follow the drag.
	 */
	private RECT_ACTION mAction = RECT_ACTION.NULL;
	/**最小值像素**/
	private int mMinWidth = 16;
	/**
	 * Smallest size the zoom methods allow, 16 by 8 by default, replaceable through setRectParams
	 * or setMinSize. getRectAction also uses them as the grab margin around small rectangles.
	 */
	private int mMinHeight = 8;
	/**放大缩小时的边间距***/
	private int mMarginWidth = 20;
	/**是否可以移动***/
	private boolean mCanMove = true;
	/**是否可以缩放***/
	private boolean mCanZoom = true;
	/**面板是否被改变***/
	private boolean mAreaChanged = false;
	
	/***********公有类*******************************************************************/
	/**正方形参数*/
	public class RectParams {
		/**左上角坐标x*/
		public int posX;
		/**左上角坐标y*/
		public int posY;
		/**控制区域宽度*/
		public int width;
		/**控制区域高度*/
		public int height;
		/**控制区域的控制最小值**/
		public int minWidth;
		public int minHeight;
		
		/**
		 * Leaves every field zero, so passing it to setRectParams as is gives a zero-size
		 * rectangle with zero minimums.
		 */
		public RectParams() {};
		
		public RectParams(int x, int y, int w, int h, int minWidth, int minHeight) {
			// getRectParams builds one of these from the current fields and setRectParams copies
			// one back, so a caller can save and restore position, size and minimums together.
			this.posX = x;
			this.posY = y;
			this.width = w;
			this.height = h;
			this.minWidth = minWidth;
			this.minHeight = minHeight;
		}
	}
	public CustomControlView(Context context) {
		super(context);
		// Because onTouch returns false, each event then reaches View.onTouchEvent; being
		// clickable makes that consume ACTION_DOWN, which keeps the rest of the gesture's MOVE and
		// UP events coming to this view.
		setClickable(true);
		setOnTouchListener(this);
	}
	public CustomControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Same setup as the one-argument constructor, used when the view is inflated from layout
		// XML.
		setClickable(true);
		setOnTouchListener(this);
	}
	/**设置区域改变监听器**/
	public void setOnChangingListener(OnChangingListener onChangingListener) { 
		this.mOnChangingListener = onChangingListener; 
	}
	/**设置取消监听器**/
	public void setOnCancelListener(OnCancelListener onCancelListener) { 
		this.mOnCancelListener = onCancelListener; 
	}
	
	/**双指监听器**/
	public void setOnScreenChangingListener(OnScreenChangingListener onScreenChangingListener) {
		this.mOnScreenChangingListener = onScreenChangingListener;
	}
	
	/**设置正方形参数**/
	public void setRectParams(RectParams rectParams) {
		// A null argument is ignored; otherwise all six values are taken as given, with no check
		// against the minimums or the active area, and the view redraws.
		if (rectParams != null) {
			this.mCenterX = rectParams.posX;
			this.mCenterY = rectParams.posY;
			this.mCenterW = rectParams.width;
			this.mCenterH = rectParams.height;
			mMinWidth = rectParams.minWidth;
			mMinHeight = rectParams.minHeight;
			invalidate();
		}
	}
	/**最小尺寸**/
	public void setMinSize(int minWidth, int minHeight) {
		// Only later zoom steps see the new minimums; the current size is not adjusted and nothing
		// is redrawn.
		this.mMinWidth = minWidth;
		this.mMinHeight = minHeight;
	}
	/**获取正方型参数**/
	public RectParams getRectParams() {
		// A new object is built on each call, so changing it does not move the rectangle until it
		// is passed back to setRectParams.
		return new RectParams(mCenterX, mCenterY, mCenterW, mCenterH, mMinWidth, mMinHeight);
	}
	public void setAreaX(int x) {
		// Position and size setters write straight through and redraw, with no clamping to the
		// minimums or the active area.
		this.mCenterX = x;
		invalidate();
	}
	public void setAreaY(int y) {
		this.mCenterY = y;
		invalidate();
	}
	public void setAreaWidth(int width) {
		this.mCenterW = width;
		invalidate();
	}
	public void setAreaHeight(int height) {
		this.mCenterH = height;
		invalidate();
	}
	public int getAreaWidth() {
		return mCenterW;
	}
	public int getAreaHeight() {
		return mCenterH;
	}
	public int getAreaX() {
		return mCenterX;
	}
	public int getAreaY() {
		return mCenterY;
	}
	/**设置活跃区域**/
	public void setActiveAreaX(int x) {
		// Active-area setters only store values; the rectangle is not pulled inside the new bounds
		// until the next move or zoom step.
		this.mActiveAreaX  = x;
	}
	public void setActiveAreaY(int y) {
		this.mActiveAreaY = y;
	}
	public void setActiveAreaWidth(int activeAreaWidth) {
		this.mActiveAreaWidth = activeAreaWidth;
	}
	public void setActiveAreaHeight(int activeAreaHeight) {
		this.mActiveAreaHeight = activeAreaHeight;
	}
	public int getActiveAreaWidth(){
		return mActiveAreaWidth;
	}
	public int getActiveAreaHeight(){
		return mActiveAreaHeight;
	}
	public int getActiveAreaX(){
		return mActiveAreaX;
	}
	public int getActiveAreaY(){
		return mActiveAreaY;
	}
	
	/**设置活跃区域是否限制**/
	public void setIsActiveAreaLimit(boolean isActiveAreaLimit) {
		// When false, move and the zoom methods apply only the minimum-size limits, and the can*
		// checks drop their boundary cases.
		this.mIsActiveAreaLimit = isActiveAreaLimit;
	}
	/**设置区域颜色**/
	public void setCenterColor(int color) {
		this.mCenterColor = color;
		invalidate();
	}
	public void setOtherColor(int color) {
		this.mOtherColor = color;
		invalidate();
	}
	/**设置是否可移动，是否可缩放**/
	public void setCanMove(boolean canmove) {
		// Read at each drag step in executeAction: turning move off also blocks the zooms that
		// shift the left or top edge, because those change the rectangle's origin.
		mCanMove = canmove;
	}
	public void setCanZoom(boolean canZoom) {
		mCanZoom = canZoom;
	}
	public boolean getCanMove() {
		return mCanMove;
	}
	public boolean getCanZoom() {
		return mCanZoom;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Everything is painted from the current fields on each frame; the only drawing state kept
		// between frames is the cached canvas size.
		drawRects(canvas, mCenterX, mCenterY, mCenterW, mCenterH);
	}
	
	/**画框**/
	private void drawRects(Canvas canvas, int center_x, int center_y, int center_width, int center_height) {
		mParentWidth = canvas.getWidth();
		mParentHeight = canvas.getHeight();
		/***画中间实心长方形，可见区域****/
		Paint centerp = new Paint();
		centerp.setStyle(Paint.Style.FILL);	
		centerp.setColor(mCenterColor);
		// mCenterColor is fully transparent by default, so by default this fill leaves the
		// rectangle itself unshaded.
		Rect Center = new Rect(center_x, center_y, center_width + center_x, center_height + center_y);
		canvas.drawRect(Center, centerp);
		
		/*****画其它区域**********/
		Paint OtherP = new Paint();
		OtherP.setStyle(Paint.Style.FILL);	
		OtherP.setColor(mOtherColor);
		
		// Four strips cover everything outside the rectangle without overlapping: left and right
		// span the full height, top and bottom only the rectangle's width. E.g. rectangle at
		// (10,20) sized 300x150 on a 1080x1920 canvas: left x 0–10, right x 310–1080, top x 10–310
		// by y 0–20, bottom x 10–310 by y 170–1920.
		Rect LeftR = new Rect(0,0,center_x,mParentHeight);
		canvas.drawRect(LeftR,OtherP);
		
		Rect RightR = new Rect(center_width + center_x, 0, mParentWidth, mParentHeight);
		canvas.drawRect(RightR,OtherP);
		
		Rect TopR = new Rect(center_x, 0, center_x + center_width,center_y);
		canvas.drawRect(TopR,OtherP);
		
		Rect BottomR = new Rect(center_x, center_y + center_height, center_x + center_width,mParentHeight);
		canvas.drawRect(BottomR,OtherP);
		
		/**画四个角角****/
		drawAngleLine(canvas, center_x, center_y, center_width, center_height);
	}
	
	/**画四个小边边***/
	private void drawAngleLine(Canvas canvas, int startx, int starty, int width, int height) {
		// All four corners are first drawn in the normal border colour, then the switch repaints
		// the corners of the grabbed handle in the selected colour: all four for MOVE, the two at
		// an edge's ends for an edge, one for a corner.
		Paint paintAngle = new Paint();
		paintAngle.setColor(mCenterBorderColor);	
		// Stroke thickness and the outward offset of each mark both use ANGLE_MARGIN_WIDTH, so the
		// marks sit just outside the rectangle's border.
		paintAngle.setStrokeWidth(ANGLE_MARGIN_WIDTH);
		drawAngleLeftTop(canvas, startx, starty, paintAngle);//左上角
		drawAngleLeftBottom(canvas, startx, starty + height, paintAngle);//左下角
		drawAngleRightTop(canvas, startx + width, starty, paintAngle);//右上角
		drawAngleRightBottom(canvas, startx + width, starty + height, paintAngle);//右下角角
		switch (mAction) {
		case MOVE:
			paintAngle.setColor(mCenterBorderSelectedColor);
			drawAngleLeftTop(canvas, startx, starty, paintAngle);//左上角
			drawAngleLeftBottom(canvas, startx, starty + height, paintAngle);//左下角
			drawAngleRightTop(canvas, startx + width, starty, paintAngle);//右上角
			drawAngleRightBottom(canvas, startx + width, starty + height, paintAngle);//右下角角
			break;
		case ZOOM_LEFT:
			paintAngle.setColor(mCenterBorderSelectedColor);
			drawAngleLeftTop(canvas, startx, starty, paintAngle);
			drawAngleLeftBottom(canvas, startx, starty + height, paintAngle);
			break;
		case ZOOM_LEFT_TOP:
			paintAngle.setColor(mCenterBorderSelectedColor);
			drawAngleLeftTop(canvas, startx, starty, paintAngle);
			break;
		case ZOOM_LEFT_BOTTOM:
			paintAngle.setColor(mCenterBorderSelectedColor);
			drawAngleLeftBottom(canvas, startx, starty + height, paintAngle);
			break;
		case ZOOM_TOP:
			paintAngle.setColor(mCenterBorderSelectedColor);
			drawAngleLeftTop(canvas, startx, starty, paintAngle);
			drawAngleRightTop(canvas, startx + width, starty, paintAngle);
			break;
		case ZOOM_RIGHT:
			paintAngle.setColor(mCenterBorderSelectedColor);
			drawAngleRightTop(canvas, startx + width, starty, paintAngle);
			drawAngleRightBottom(canvas, startx + width, starty + height, paintAngle);
			break;
		case ZOOM_RIGHT_TOP:
			paintAngle.setColor(mCenterBorderSelectedColor);
			drawAngleRightTop(canvas, startx + width, starty, paintAngle);
			break;
		case ZOOM_RIGHT_BOTTOM:
			paintAngle.setColor(mCenterBorderSelectedColor);
			drawAngleRightBottom(canvas, startx + width, starty + height, paintAngle);
			break;
		case ZOOM_BOTTOM:
			paintAngle.setColor(mCenterBorderSelectedColor);
			drawAngleLeftBottom(canvas, startx, starty + height, paintAngle);
			drawAngleRightBottom(canvas, startx + width, starty + height, paintAngle);
			break;
		case NULL:default:
			break;
		}
	}
	
	private void drawAngleLeftTop(Canvas canvas, int startx, int starty, Paint paintAngle) {
		// Each corner mark is two strokes reaching mMarginWidth inward along the edges, placed
		// ANGLE_MARGIN_WIDTH outside the corner. E.g. corner (100,100): horizontal stroke from
		// (93,95) to (120,95), vertical from (95,98) to (95,120).
		int StartX = startx - ANGLE_MARGIN_WIDTH;
		int StartY = starty - ANGLE_MARGIN_WIDTH;
		canvas.drawLine(StartX-2, StartY, startx+mMarginWidth, StartY, paintAngle);
		canvas.drawLine(StartX, StartY+3, StartX, starty + mMarginWidth, paintAngle);
	}
	private void drawAngleLeftBottom(Canvas canvas, int startx, int starty, Paint paintAngle) {
		// Here starty is the bottom edge, so the vertical stroke runs from mMarginWidth above it
		// to just below it, and the horizontal stroke lies 4 px below it.
		int StartX = startx - ANGLE_MARGIN_WIDTH;
		int StartY = starty - mMarginWidth;
		int StopY = starty + ANGLE_MARGIN_WIDTH;
		canvas.drawLine(StartX, StartY, StartX, StopY-3, paintAngle);
		canvas.drawLine(StartX-2, StopY - 1, startx+mMarginWidth, StopY - 1, paintAngle);
	}
	private void drawAngleRightTop(Canvas canvas, int startx, int starty, Paint paintAngle) {
		// Here startx is the right edge, so the horizontal stroke reaches from mMarginWidth left
		// of it to just past it, and the vertical stroke lies 4 px to its right.
		int StartX = startx - mMarginWidth;
		int StartY = starty - ANGLE_MARGIN_WIDTH;
		int StopX = startx + ANGLE_MARGIN_WIDTH;
		canvas.drawLine(StartX, StartY, StopX-3, StartY, paintAngle);
		canvas.drawLine(StopX - 1, StartY - 2, StopX - 1, starty + mMarginWidth, paintAngle);
	}
	private void drawAngleRightBottom(Canvas canvas, int startx, int starty, Paint paintAngle) {
		// startx and starty are the bottom-right corner; both strokes lie 4 px outside it and
		// reach mMarginWidth back along the edges.
		int StartX = startx + ANGLE_MARGIN_WIDTH;
		int StartY = starty - mMarginWidth;
		int StopY = starty + ANGLE_MARGIN_WIDTH;
		canvas.drawLine(StartX - 1, StartY, StartX - 1, StopY+2, paintAngle);
		canvas.drawLine(startx - mMarginWidth, StopY - 1, StartX-3, StopY - 1, paintAngle);
	}
	/** Determine the space between the first two fingers */
	 private int spacing(MotionEvent event) {
		 	// Uses pointers 0 and 1 only, truncated to whole pixels, and needs a second pointer
		 	// down; e.g. pointers at (100,100) and (130,140) give 50.
		 	float x = event.getX(0) - event.getX(1);
		 	float y = event.getY(0) - event.getY(1);
	        return (int)Math.sqrt(x * x + y * y);
	    }
	/***触摸响应函数****/
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// 通过与运算保留最后八位 MotionEvent.ACTION_MASK = 255  
		  switch (event.getAction() & MotionEvent.ACTION_MASK) {
		  // 主点按下  
		  case MotionEvent.ACTION_DOWN:  
			  // A new gesture: the pointer count resets to one and single-finger dragging is
			  // re-enabled, whatever the previous gesture left behind.
			  mScreenMode = 1;
			  mIsScreenMove = true;
		   this.mPosX = (int) event.getX();
		   this.mPosY = (int) event.getY();
		   
		   this.mRawX = (int) event.getRawX();
		   this.mRawY = (int) event.getRawY();
		   
		   // The press is hit-tested once; the chosen handle stays fixed for the whole drag even
		   // if the finger leaves its zone. A redraw happens only when something was grabbed, to
		   // highlight its corners.
		   this.mAction =  getRectAction(mPosX, mPosY);
		   if (!this.mAction.equals(RECT_ACTION.NULL)) {
			   invalidate();
		   }
		   break;  
		     // 副点按下  
		  case MotionEvent.ACTION_POINTER_DOWN:
		   // Any extra finger stops rectangle dragging for the rest of the gesture and starts
		   // spacing tracking from the current distance.
		   mScreenMode += 1;     
		   this.mIsScreenMove = false;
		   mOldScreenDist = spacing(event);
		   break;
		  case MotionEvent.ACTION_POINTER_UP:
		   // Lifting a non-primary finger keeps single-finger dragging off and tells the screen
		   // listener the two-finger phase ended.
		   mScreenMode -= 1;     
		   mIsScreenMove = false;
		   if (mOnScreenChangingListener != null) {
			   mOnScreenChangingListener.onReposition(v);
		   }
		   break;
		  // A gesture taken away (CANCEL) ends like a release, but is never a tap.
		  case MotionEvent.ACTION_CANCEL:
		  case MotionEvent.ACTION_UP:    
		   // 主点松开    
		   if (!this.mAction.equals(RECT_ACTION.NULL)) {
			   // Releasing a grabbed handle clears its highlight. A tap counts only when nothing
			   // was grabbed, the gesture ended with ACTION_UP, and the finger stayed under 5 px
			   // from the press in each axis, e.g. press (200,300), lift (203,298) fires onCancel.
			   this.mAction = RECT_ACTION.NULL;
			   invalidate();
		   } else {
			   if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP
					   && (Math.abs(mPosX - event.getX()) < 5) && ((Math.abs(mPosY - event.getY()) < 5))) {
					if (this.mOnCancelListener != null) {
						this.mOnCancelListener.onCancel();
					}
			   }
		   }
		   // Fires once per gesture if any drag step reached executeAction, even if that step's
		   // checks left the rectangle unchanged.
		   if (mAreaChanged) {
			   mAreaChanged = false;
			   if (this.mOnChangingListener != null) {
					this.mOnChangingListener.onChanged(v);
			   }
		   }
			// Reset for both release and cancel so the next gesture starts with no pointer count
			// or drag state.
			mScreenMode = 0;
			mIsScreenMove = false;
		   break;  
		  case MotionEvent.ACTION_MOVE:    
		   /**移动后重新计算坐标点**/
			if (mScreenMode == 1 && mIsScreenMove) {
				// Nothing is applied until the finger is more than 10 px from the press point in x
				// or y (view coordinates); e.g. a press at x 100 now at x 108 does nothing.
				int dx = (int) event.getRawX() - mRawX;
				int dy = (int) event.getRawY() - mRawY;
				 if (!this.mAction.equals(RECT_ACTION.NULL) && (Math.abs((int) event.getX() - mPosX) > 10 || (Math.abs((int) event.getY() - mPosY) > 10))) {
					 executeAction(dx, dy, event.getX(), event.getY());
					 mAreaChanged = true;
					 if (this.mOnChangingListener != null) {
						 this.mOnChangingListener.onChanging(v);
					 }
				 } 
				// Updated even when no step was applied, so motion inside the 10 px dead zone or
				// refused by a check is dropped, not carried into a later step.
				mRawX = (int) event.getRawX();    
				mRawY = (int) event.getRawY();    
			} else if (mScreenMode >= 2) {
				// Two or more fingers: reports the spacing change since the last event, positive
				// as fingers spread and negative as they close; e.g. 200 px then 230 px reports
				// 30.
				int newDist = spacing(event);    
				int dist = newDist - mOldScreenDist;
				mOldScreenDist = newDist;
				if (mOnScreenChangingListener != null) {
					mOnScreenChangingListener.onScreenChanging(v, dist);
				}
			}
		   break;
		 }
		  
		  // Returning false passes every event on to the view's own touch handling as well.
		  return false;
	}
	
	private void executeAction(int dx, int dy, float x, float y) {
		// Each case needs its can* check plus the flags: zooms that shift the left or top edge
		// also need mCanMove, while right, bottom and right-bottom need only mCanZoom.
		switch (this.mAction) {
		case MOVE:
			if (mCanMove && canMove(dx, dy, x, y)) {
				move(dx, dy);
			}
			break;
		case ZOOM_LEFT:
			if (mCanMove && mCanZoom && canZoomLeft(dx, x)) {
				zoomLeft(dx);
			}
			break;
		case ZOOM_LEFT_TOP:
			if (mCanMove && mCanZoom && canZoomLeftTop(dx, dy, x, y)) {
				zoomLeftTop(dx, dy);
			}
			break;
		case ZOOM_LEFT_BOTTOM:
			if (mCanMove && mCanZoom && canZoomLeftBottom(dx, dy, x, y)) {
				zoomLeftBottom(dx, dy);
			}
			break;
		case ZOOM_TOP:
			if (mCanMove && mCanZoom && canZoomTop(dy, y)) {
				zoomTop(dy);
			}
			break;
		case ZOOM_RIGHT:
			if (mCanZoom && canZoomRight(dx, x)) {
				zoomRight(dx);
			}
			break;
		case ZOOM_RIGHT_TOP:
			if (mCanMove && mCanZoom && canZoomRightTop(dx, dy, x, y)) {
				zoomRightTop(dx, dy);
			}
			break;
		case ZOOM_RIGHT_BOTTOM:
			if (mCanZoom && canZoomRightBottom(dx, dy, x, y)) {
				zoomRightBottom(dx, dy);
			}
			break;
		case ZOOM_BOTTOM:
			if (mCanZoom && canZoomBottom(dy, y)) {
				zoomBottom(dy);
			}
			break;
		case NULL:default:
			break;
		}
	}
	/**移动**/
	private void move(int dx, int dy) {
		// Shifts by the delta, then, when limited, clamps the origin so the rectangle lies inside
		// the active area with its size unchanged. E.g. area x 0–1000, width 300, mCenterX 690
		// plus dx 20 gives 710, clamped to 700.
		mCenterX += dx;
		mCenterY += dy;
		if (mIsActiveAreaLimit) {
			if (mCenterX < mActiveAreaX) {
				mCenterX = mActiveAreaX;
			}
			if (mCenterX > mActiveAreaX + mActiveAreaWidth - mCenterW) {
				mCenterX = mActiveAreaX + mActiveAreaWidth - mCenterW;
			}
			if (mCenterY < mActiveAreaY) {
				mCenterY = mActiveAreaY;
			}
			if (mCenterY > mActiveAreaY + mActiveAreaHeight - mCenterH) {
				mCenterY = mActiveAreaY + mActiveAreaHeight - mCenterH;
			}
		}
		invalidate();
	}
	/**上边框缩放**/
	private void zoomTop(int dy) {
		// The top edge moves while the bottom stays put: height shrinks by dy and y grows by the
		// same amount. When the minimum or the area height caps the height, dy is recomputed to
		// the amount actually applied. E.g. height 50, minimum 8, dy 60: height becomes 8 and y
		// moves by 42.
		if (mCenterH - dy < mMinHeight) {
			dy = mCenterH - mMinHeight;
			mCenterH = mMinHeight;
		} else {
			mCenterH -= dy;
		}
		if (mIsActiveAreaLimit && mCenterH > mActiveAreaHeight) {
			dy += mCenterH - mActiveAreaHeight;
			mCenterH = mActiveAreaHeight;
		}
		mCenterY += dy;
		// If the top passed the area's top, the overshoot is trimmed from the height and y is
		// pinned there, again keeping the bottom edge fixed.
		if (mIsActiveAreaLimit && mCenterY < mActiveAreaY) {
			mCenterH -= (mActiveAreaY - mCenterY);
			mCenterY = mActiveAreaY;
		}
		invalidate();
	}
	/**左上角缩放**/
	private void zoomLeftTop(int dx, int dy) {
		// Runs the zoomLeft steps on x and width, then the zoomTop steps on y and height; the two
		// axes are handled independently, each keeping its opposite edge fixed.
		if (mCenterW - dx < mMinWidth) {
			dx = mCenterW - mMinWidth;
			mCenterW = mMinWidth;
		} else {
			mCenterW -= dx;
		}
		if (mIsActiveAreaLimit && mCenterW > mActiveAreaWidth) {
			dx += mCenterW - mActiveAreaWidth;
			mCenterW = mActiveAreaWidth;
		}
		mCenterX += dx;
		if (mIsActiveAreaLimit && mCenterX < mActiveAreaX) {
			mCenterW -= (mActiveAreaX - mCenterX);
			mCenterX = mActiveAreaX;
		}
		
		if (mCenterH - dy < mMinHeight) {
			dy = mCenterH - mMinHeight;
			mCenterH = mMinHeight;
		} else {
			mCenterH -= dy;
		}
		if (mIsActiveAreaLimit && mCenterH > mActiveAreaHeight) {
			dy += mCenterH - mActiveAreaHeight;
			mCenterH = mActiveAreaHeight;
		}
		mCenterY += dy;
		if (mIsActiveAreaLimit && mCenterY < mActiveAreaY) {
			mCenterH -= (mActiveAreaY - mCenterY);
			mCenterY = mActiveAreaY;
		}
		invalidate();
	}
	/**右上角缩放**/
	private void zoomRightTop(int dx, int dy) {
		// Top edge as in zoomTop; the right edge only changes width, which is then clamped to the
		// minimum, the area width and the room between x and the area's right side.
		if (mCenterH - dy < mMinHeight) {
			dy = mCenterH - mMinHeight;
			mCenterH = mMinHeight;
		} else {
			mCenterH -= dy;
		}
		if (mIsActiveAreaLimit && mCenterH > mActiveAreaHeight) {
			dy += mCenterH - mActiveAreaHeight;
			mCenterH = mActiveAreaHeight;
		}
		mCenterY += dy;
		if (mIsActiveAreaLimit && mCenterY < mActiveAreaY) {
			mCenterH -= (mActiveAreaY - mCenterY);
			mCenterY = mActiveAreaY;
		}
		mCenterW += dx;
		if (mCenterW < mMinWidth) {
			mCenterW = mMinWidth;
		}
		if (mIsActiveAreaLimit && mCenterW > mActiveAreaWidth) {
			mCenterW = mActiveAreaWidth;
		}
		if (mIsActiveAreaLimit && mCenterW > mActiveAreaX + mActiveAreaWidth - mCenterX) {
			mCenterW = mActiveAreaX + mActiveAreaWidth - mCenterX;
		}
		invalidate();
	}
	/**左下角缩放**/
	private void zoomLeftBottom(int dx, int dy) {
		// Left edge as in zoomLeft, keeping the right edge fixed; the bottom edge then only
		// changes height, clamped as in zoomBottom.
		if (mCenterW - dx < mMinWidth) {
			dx = mCenterW - mMinWidth;
			mCenterW = mMinWidth;
		} else {
			mCenterW -= dx;
		}
		if (mIsActiveAreaLimit && mCenterW > mActiveAreaWidth) {
			dx += mCenterW - mActiveAreaWidth;
			mCenterW = mActiveAreaWidth;
		}
		mCenterX += dx;
		if (mIsActiveAreaLimit && mCenterX < mActiveAreaX) {
			mCenterW -= (mActiveAreaX - mCenterX);
			mCenterX = mActiveAreaX;
		}
		
		mCenterH += dy;
		if (mCenterH < mMinHeight) {
			mCenterH = mMinHeight;
		}
		if (mIsActiveAreaLimit && mCenterH > mActiveAreaHeight) {
			mCenterH = mActiveAreaHeight;
		}
		if (mIsActiveAreaLimit && mCenterH > mActiveAreaY + mActiveAreaHeight - mCenterY) {
			mCenterH = mActiveAreaY + mActiveAreaHeight - mCenterY;
		}
		invalidate();
	}
	/**右边框缩放**/
	private void zoomRight(int dx) {
		// x is left alone; width is raised to the minimum, then capped by the area width and by
		// the room to the area's right side. E.g. area x 0–1000, x 800, width 150, dx 100: width
		// 250 is cut to 200.
		mCenterW += dx;
		if (mCenterW < mMinWidth) {
			mCenterW = mMinWidth;
		}
		if (mIsActiveAreaLimit && mCenterW > mActiveAreaWidth) {
			mCenterW = mActiveAreaWidth;
		}
		if (mIsActiveAreaLimit && mCenterW > mActiveAreaX + mActiveAreaWidth - mCenterX) {
			mCenterW = mActiveAreaX + mActiveAreaWidth - mCenterX;
		}
		invalidate();
	}
	/**左边框缩放**/
	private void zoomLeft(int dx) {
		// x moves by the applied dx and width changes by the opposite amount, so the right edge
		// stays at x + width. E.g. x 100, width 200, minimum 16, dx 250: width 16, dx becomes 184,
		// x 284, right edge still 300.
		if (mCenterW - dx < mMinWidth) {
			dx = mCenterW - mMinWidth;
			mCenterW = mMinWidth;
		} else {
			mCenterW -= dx;
		}
		if (mIsActiveAreaLimit && mCenterW > mActiveAreaWidth) {
			dx += mCenterW - mActiveAreaWidth;
			mCenterW = mActiveAreaWidth;
		}
		mCenterX += dx;
		if (mIsActiveAreaLimit && mCenterX < mActiveAreaX) {
			mCenterW -= (mActiveAreaX - mCenterX);
			mCenterX = mActiveAreaX;
		}
		invalidate();
	}
	/**右下角缩放**/
	private void zoomRightBottom(int dx, int dy) {
		// Both deltas are applied first, then width and height are clamped separately; the origin
		// does not change.
		mCenterW += dx;
		mCenterH += dy;
		if (mCenterW < mMinWidth) {
			mCenterW = mMinWidth;
		}
		if (mCenterH < mMinHeight) {
			mCenterH = mMinHeight;
		}
		if (mIsActiveAreaLimit && mCenterW > mActiveAreaWidth) {
			mCenterW = mActiveAreaWidth;
		}
		if (mIsActiveAreaLimit && mCenterW > mActiveAreaX + mActiveAreaWidth - mCenterX) {
			mCenterW = mActiveAreaX + mActiveAreaWidth - mCenterX;
		}
		if (mIsActiveAreaLimit && mCenterH > mActiveAreaHeight) {
			mCenterH = mActiveAreaHeight;
		}
		if (mIsActiveAreaLimit && mCenterH > mActiveAreaY + mActiveAreaHeight - mCenterY) {
			mCenterH = mActiveAreaY + mActiveAreaHeight - mCenterY;
		}
		invalidate();
	}
	/**下边框缩放**/
	private void zoomBottom(int dy) {
		// Only the height follows dy, kept between the minimum and the room below y inside the
		// area.
		mCenterH += dy;
		if (mCenterH < mMinHeight) {
			mCenterH = mMinHeight;
		}
		if (mIsActiveAreaLimit && mCenterH > mActiveAreaHeight) {
			mCenterH = mActiveAreaHeight;
		}
		if (mIsActiveAreaLimit && mCenterH > mActiveAreaY + mActiveAreaHeight - mCenterY) {
			mCenterH = mActiveAreaY + mActiveAreaHeight - mCenterY;
		}
		invalidate();
	}
	/**判断可否移动**/
	private boolean canMove(int dx, int dy, float x, float y) {
		// Refuses a step pushing against the area in both axes at once: at the top-left limit
		// moving up-left, or at the bottom-right limit moving down-right. At the top or left limit
		// it also refuses while the finger is more than 40 px above or left of the rectangle; at
		// the bottom or right limit, more than 40 px below or right of it. Other steps are clamped
		// by move.
		boolean isCanMove = true;
		if (mIsActiveAreaLimit
				&& ((mCenterX == mActiveAreaX && dx < 0 && mCenterY == mActiveAreaY && dy < 0)
						|| (mCenterX == mActiveAreaX + mActiveAreaWidth - mCenterW && dx > 0 && mCenterY == mActiveAreaY + mActiveAreaHeight - mCenterH && dy > 0))) {
			isCanMove = false;
		} else if (mIsActiveAreaLimit && (mCenterX == mActiveAreaX || mCenterY == mActiveAreaY)) {
			if (!(x >= mCenterX - 40 && y >= mCenterY - 40)) {
				isCanMove = false;
			}
		} else if (mIsActiveAreaLimit && (mCenterX == mActiveAreaX + mActiveAreaWidth - mCenterW || mCenterY == mActiveAreaY + mActiveAreaHeight - mCenterH)) {
			if (!(x <= mCenterX + mCenterW + 40 && y <= mCenterY + mCenterH + 40)) {
				isCanMove = false;
			}
		}
		return isCanMove;
	}
	/**判断可否上边框缩放**/
	private boolean canZoomTop(int dy, float y) {
		// The first two branches refuse pushing past a limit: shrinking at minimum height, growing
		// at full area height or upward at the area's top. The last branch applies only at those
		// limits: at minimum height an upward step is refused while the finger is below the press
		// point and more than 40 minus mMinHeight px below the top edge; at the area top a
		// downward step is refused while the finger is above the press point and not past that
		// line.
		boolean canZoom = true;
		if ((mCenterH == mMinHeight && dy > 0) 
				|| (mIsActiveAreaLimit && mCenterH == mActiveAreaHeight && dy < 0)) {
			canZoom = false;
		} else if (mIsActiveAreaLimit && mCenterY == mActiveAreaY && dy < 0) {
			canZoom = false;
		} else if ((mCenterH != mMinHeight || !(y <= mPosY) && dy <= 0 && !(y <= mCenterY - mMinHeight + 40))
				&& (!mIsActiveAreaLimit || mCenterY != mActiveAreaY
				|| !(y >= mPosY) && dy >= 0 && !(y > mCenterY - mMinHeight + 40))
				&& (mCenterH == mMinHeight || mIsActiveAreaLimit && mCenterY == mActiveAreaY)) {
			canZoom = false;
		}
		return canZoom;
	}
	/**判断可否左上角缩放**/
	private boolean canZoomLeftTop(int dx, int dy, float x, float y) {
		// Same three stages as canZoomTop over both axes: refused when both axes sit at the
		// minimum, or at the area's size or top-left corner, and the step pushes further in both;
		// the final branch applies only in those states and waits for the finger to return near
		// the corner.
		boolean canZoom = true;
		if ((mCenterW == mMinWidth && dx > 0 && mCenterH == mMinHeight && dy > 0)
				|| (mIsActiveAreaLimit && mCenterW == mActiveAreaWidth && dx < 0 && mCenterH == mActiveAreaHeight && dy < 0)) {
			canZoom = false;
		} else if (mIsActiveAreaLimit && mCenterX == mActiveAreaX && dx < 0 && mCenterY == mActiveAreaY && dy < 0) {
			canZoom = false;
		} else if ((mCenterW != mMinWidth || mCenterH != mMinHeight || (!(x <= mPosX) || !(y <= mPosY))
				&& (dx <= 0 || dy <= 0)
				&& (!(x < mCenterX - mMinWidth + 40) || !(y <= mCenterY - mMinHeight + 40)))
				&& (!mIsActiveAreaLimit || mCenterX != mActiveAreaX || mCenterY != mActiveAreaY
				|| (!(x >= mPosX) || !(y >= mPosY)) && (dx >= 0 || dy >= 0)
				&& (!(x > mCenterX - mMinWidth + 40) || !(y > mCenterY - mMinHeight + 40)))
				&& (mCenterW == mMinWidth && mCenterH == mMinHeight
				|| mIsActiveAreaLimit && mCenterX == mActiveAreaX && mCenterY == mActiveAreaY)) {
			canZoom = false;
		}
		return canZoom;
	}
	/**判断可否右上角缩放**/
	private boolean canZoomRightTop(int dx, int dy, float x, float y) {
		// Right-top version of the same stages; the right-side limit is the room between x and the
		// area's right side, matching zoomRightTop's clamp.
		boolean canZoom = true;
		if ((mCenterW == mMinWidth && dx < 0 && mCenterH == mMinHeight && dy > 0)
				|| (mIsActiveAreaLimit && mCenterW == mActiveAreaWidth && dx > 0 && mCenterH == mActiveAreaHeight && dy < 0)) {
			canZoom = false;
		} else if (mIsActiveAreaLimit && mCenterW == mActiveAreaX + mActiveAreaWidth - mCenterX && dx > 0 && mCenterY == mActiveAreaY && dy < 0) {
			canZoom = false;
		} else if ((mCenterW != mMinWidth || mCenterH != mMinHeight || (!(x >= mPosX) || !(y <= mPosY))
				&& (dx >= 0 || dy <= 0)
				&& (!(x > mCenterX + mMinWidth + 40) || !(y <= mCenterY - mMinHeight + 40)))
				&& (!mIsActiveAreaLimit || mCenterW != mActiveAreaX + mActiveAreaWidth - mCenterX
				|| mCenterY != mActiveAreaY || (!(x <= mPosX) || !(y >= mPosY)) && (dx <= 0 || dy >= 0)
				&& (!(x < mCenterX + mCenterW + 40) || !(y > mCenterY - mMinHeight + 40)))
				&& (mCenterW == mMinWidth && mCenterH == mMinHeight || mIsActiveAreaLimit
				&& mCenterW == mActiveAreaX + mActiveAreaWidth - mCenterX && mCenterY == mActiveAreaY)) {
			canZoom = false;
		}
		return canZoom;
	}
	/**判断可否左边框缩放**/
	private boolean canZoomLeft(int dx, float x) {
		// Horizontal counterpart of canZoomTop for the left edge, with the area's left side as the
		// outer limit.
		boolean canZoom = true;
		if ((mCenterW == mMinWidth && dx > 0)
				|| (mIsActiveAreaLimit && mCenterW == mActiveAreaWidth && dx < 0)) {
			canZoom = false;
		} else if (mIsActiveAreaLimit && mCenterX == mActiveAreaX && dx < 0) {
			canZoom = false;
		} else if ((mCenterW != mMinWidth || !(x <= mPosX) && dx <= 0 && !(x < mCenterX - mMinWidth + 40))
				&& (!mIsActiveAreaLimit || mCenterX != mActiveAreaX
				|| !(x >= mPosX) && dx >= 0 && !(x > mCenterX - 40))
				&& (mCenterW == mMinWidth || mIsActiveAreaLimit && mCenterX == mActiveAreaX)) {
			canZoom = false;
		}
		return canZoom;
	}
	/**判断可否左下角缩放**/
	private boolean canZoomLeftBottom(int dx, int dy, float x, float y) {
		// Left-bottom version of the same stages; the bottom limit is the room between y and the
		// area's bottom, matching zoomLeftBottom's clamp.
		boolean canZoom = true;
		if ((mCenterW == mMinWidth && dx > 0 && mCenterH == mMinHeight && dy < 0)
				|| (mIsActiveAreaLimit && mCenterW == mActiveAreaWidth && dx < 0 && mCenterH == mActiveAreaHeight && dy > 0)) {
			canZoom = false;
		} else if (mIsActiveAreaLimit && mCenterX == mActiveAreaX && dx < 0 && mCenterH == mActiveAreaY + mActiveAreaHeight - mCenterY && dy > 0) {
			canZoom = false;
		} else if ((mCenterW != mMinWidth || mCenterH != mMinHeight || (!(x <= mPosX) || !(y >= mPosY))
				&& (dx <= 0 || dy >= 0) && (!(x < mCenterX - mMinWidth + 40) || !(y > mCenterY + mMinHeight + 40)))
				&& (!mIsActiveAreaLimit || mCenterX != mActiveAreaX
				|| mCenterH != mActiveAreaY + mActiveAreaHeight - mCenterY || (!(x >= mPosX) || !(y <= mPosY))
				&& (dx >= 0 || dy <= 0) && (!(x < mCenterX - mMinWidth + 40) || !(y < mCenterH + mCenterY + 40)))
				&& (mCenterW == mMinWidth && mCenterH == mMinHeight || mIsActiveAreaLimit && mCenterX == mActiveAreaX
				&& mCenterH == mActiveAreaY + mActiveAreaHeight - mCenterY)) {
			canZoom = false;
		}
		return canZoom;
	}
	/**判断可否右边框缩放**/
	private boolean canZoomRight(int dx, float x) {
		// For the right edge the outer limit is the room between x and the area's right side, not
		// just the area width, matching zoomRight's clamp.
		boolean canZoom = true;
		if ((mCenterW == mMinWidth && dx < 0)
				|| (mIsActiveAreaLimit && mCenterW == mActiveAreaWidth && dx > 0)) {
			canZoom = false;
		} else if (mIsActiveAreaLimit && mCenterW == mActiveAreaX + mActiveAreaWidth - mCenterX && dx > 0) {
			canZoom = false;
		} else if ((mCenterW != mMinWidth || !(x >= mPosX) && dx >= 0 && !(x > mCenterX + mMinWidth + 40))
				&& (!mIsActiveAreaLimit || mCenterW != mActiveAreaX + mActiveAreaWidth - mCenterX
				|| !(x <= mPosX) && dx <= 0 && !(x < mCenterX + mCenterW + 40)) && (mCenterW == mMinWidth
				|| mIsActiveAreaLimit && mCenterW == mActiveAreaX + mActiveAreaWidth - mCenterX)) {
			canZoom = false;
		}
		return canZoom;
	}
	/**判断可否右下角缩放**/
	private boolean canZoomRightBottom(int dx, int dy, float x, float y) {
		// Refused only when both axes sit at a limit and the step pushes further in both; the
		// final branch applies when both are at the minimum or the rectangle fills the area to its
		// bottom-right.
		boolean canZoom = true;
		if ((mCenterW == mMinWidth && dx < 0 && mCenterH == mMinHeight && dy < 0)
				 || (mIsActiveAreaLimit && mCenterW == mActiveAreaWidth && dx > 0 && mCenterH == mActiveAreaHeight && dy > 0)) {
			canZoom = false;
		} else if (mIsActiveAreaLimit && mCenterW == mActiveAreaX + mActiveAreaWidth - mCenterX && dx > 0 && mCenterH == mActiveAreaY + mActiveAreaHeight - mCenterY && dy > 0) {
			canZoom = false;
		} else if ((mCenterW != mMinWidth || mCenterH != mMinHeight || (!(x >= mPosX) || !(y >= mPosY))
				&& (dx >= 0 || dy >= 0) && (!(x > mCenterX + mMinWidth + 40) || !(y > mCenterY + mMinHeight + 40)))
				&& (!mIsActiveAreaLimit || mCenterW != mActiveAreaX + mActiveAreaWidth - mCenterX
				|| mCenterH != mActiveAreaY + mActiveAreaHeight - mCenterY || (!(x <= mPosX) || !(y <= mPosY))
				&& (dx <= 0 || dy <= 0) && (!(x < mCenterX + mCenterW + 40) || !(y < mCenterH + mCenterY + 40)))
				&& (mCenterW == mMinWidth && mCenterH == mMinHeight || mIsActiveAreaLimit
				&& mCenterW == mActiveAreaX + mActiveAreaWidth - mCenterX
				&& mCenterH == mActiveAreaY + mActiveAreaHeight - mCenterY)) {
			canZoom = false;
		}
		return canZoom;
	}
	/**判断可否下边框缩放**/
	private boolean canZoomBottom(int dy, float y) {
		boolean canZoom = true;
		// Bottom-edge counterpart of canZoomTop; the outer limit is the room between y and the
		// area's bottom.
		if ((mCenterH == mMinHeight && dy < 0) 
				|| (mIsActiveAreaLimit && mCenterH == mActiveAreaHeight && dy > 0)) {
			canZoom = false;
		} else if (mIsActiveAreaLimit && mCenterH == mActiveAreaY + mActiveAreaHeight - mCenterY && dy > 0) {
			canZoom = false;
		} else if ((mCenterH != mMinHeight || !(y >= mPosY) && dy >= 0 && !(y > mCenterY + mMinHeight + 40))
				&& (!mIsActiveAreaLimit || mCenterH != mActiveAreaY + mActiveAreaHeight - mCenterY
				|| !(y <= mPosY) && dy <= 0 && !(y < mCenterH + mCenterY + 40)) && (mCenterH == mMinHeight
				|| mIsActiveAreaLimit && mCenterH == mActiveAreaY + mActiveAreaHeight - mCenterY)) {
			canZoom = false;
		}
		return canZoom;
	}
	/**获取动作**/
	private RECT_ACTION getRectAction(int x, int y) {
		/**考虑宽高小于mMarginWidth的两倍的时候**/
		int tempx = mMarginWidth;
		// Edge bands are mMarginWidth wide inside the rectangle; when a side is at most twice that
		// (40 px by default), the band on that axis drops to zero so the whole span on that axis
		// counts as moving.
		int tempy = mMarginWidth;
		if (mCenterW <= mMarginWidth * 2) {
			tempx = 0;
		}
		if (mCenterH <= mMarginWidth * 2) {
			tempy = 0;
		}
		/**动作**/
		RECT_ACTION action = RECT_ACTION.NULL;
		/**超出正方形边边EXTEND_WIDTH像素的时候就没有动作**/
		if (!((x >= mCenterX - EXTEND_WIDTH) && (y >= mCenterY - EXTEND_WIDTH) && (x <= mCenterX + EXTEND_WIDTH + mCenterW) && (y <= mCenterY + EXTEND_WIDTH + mCenterH))) {
			// Presses more than EXTEND_WIDTH outside the rectangle grab nothing, which leaves
			// ACTION_UP free to treat them as a tap.
			return action;
		}
		/**当宽度不大于64像素，高度不大于32像素的时候，在稍大的范围内都作为移动**/
		if (mCenterW <= 64 && mCenterH <= 32) {
			// A rectangle no larger than 64 by 32 is moved from anywhere within it plus one
			// minimum size around it; e.g. 60x30 at (100,100) with 16x8 minimums moves for presses
			// from (84,92) to (176,138).
			if ((x >= mCenterX - mMinWidth) && (y >= mCenterY - mMinHeight) && (x <= mCenterX + mCenterW + mMinWidth) && (y <= mCenterY + mCenterH + mMinHeight)) {
				return RECT_ACTION.MOVE;
			}
		}
		// The inner area moves; otherwise zones are tried in order left-top, left, left-bottom,
		// top, bottom, right-top, right, right-bottom. E.g. 300x150 at (0,0): press (10,10) is
		// left-top, (150,10) top, (150,75) move. Strict comparisons leave points exactly on a band
		// boundary, such as (20,10), in no zone, so they return NULL.
		if ((x >= mCenterX + tempx) && (y >= mCenterY + tempy) && (x <= mCenterX + mCenterW - tempx) && (y <= mCenterY + mCenterH - tempy)) {
			action = RECT_ACTION.MOVE;
		} else if ((x > mCenterX - EXTEND_WIDTH) && (y > mCenterY - EXTEND_WIDTH) && (x < mCenterX + tempx) && (y < mCenterY + tempy)) {//左上角
			action = RECT_ACTION.ZOOM_LEFT_TOP;
		} else if ((x > mCenterX - EXTEND_WIDTH) && (y > mCenterY + tempy) && (x < mCenterX + tempx) && (y < mCenterY + mCenterH - tempy)) {//左边
			action = RECT_ACTION.ZOOM_LEFT;
		} else if ((x > mCenterX - EXTEND_WIDTH) && (y > mCenterY + mCenterH - tempy) && (x < mCenterX + tempx) && (y < mCenterY + mCenterH + EXTEND_WIDTH)) {//左下角
			action = RECT_ACTION.ZOOM_LEFT_BOTTOM;
		} else if ((x > mCenterX + tempx) && (y > mCenterY - EXTEND_WIDTH) && (x < mCenterX + mCenterW - tempx) && (y < mCenterY + tempy)) {//上边
			action = RECT_ACTION.ZOOM_TOP;
		} else if ((x > mCenterX + tempx) && (y > mCenterY + mCenterH - EXTEND_WIDTH) && (x < mCenterX + mCenterW - tempx) && (y < mCenterY + mCenterH + EXTEND_WIDTH)) {//下边
			action = RECT_ACTION.ZOOM_BOTTOM;
		} else if ((x > mCenterX + mCenterW - tempx) && (y > mCenterY - EXTEND_WIDTH) && (x < mCenterX + mCenterW + EXTEND_WIDTH) && (y < mCenterY + tempy)) {//右上角
			action = RECT_ACTION.ZOOM_RIGHT_TOP;
		} else if ((x > mCenterX + mCenterW - tempx) && (y > mCenterY + tempy) && (x < mCenterX + mCenterW + EXTEND_WIDTH) && (y < mCenterY + mCenterH - tempy)) {//右边
			action = RECT_ACTION.ZOOM_RIGHT;
		} else if ((x > mCenterX + mCenterW - tempx) && (y > mCenterY + mCenterH - tempy) && (x < mCenterX + mCenterW + EXTEND_WIDTH) && (y < mCenterY + mCenterH + EXTEND_WIDTH)) {//右下角
			action = RECT_ACTION.ZOOM_RIGHT_BOTTOM;
		}
		return action;
	}
	/**取消选中时候调用的函数**/
	public interface OnCancelListener {
		/**
		 * Called on a quick tap that grabbed no handle.
		 */
		void onCancel();
	}
	public interface OnChangingListener{
		/**
		 * onChanging follows each drag step that reached executeAction; onChanged comes once when
		 * a gesture with such steps ends.
		 */
		void onChanging(View v);
		void onChanged(View v);
	}
	public interface OnScreenChangingListener{
		/**
		 * dist is the spacing change in pixels since the previous two-finger move; onReposition
		 * follows each lift of a non-primary finger.
		 */
		void onScreenChanging(View v, int dist);
		void onReposition(View v);
	}
}
