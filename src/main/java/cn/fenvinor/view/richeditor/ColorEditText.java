/*
 * An EditText with its own long-press selection. A long press enters selection mode and selects
 * the characters around the finger. onDraw paints the selection and two handles, and dragging a
 * handle moves that end of the selection. The platform selection action mode and context menu are
 * suppressed, and a GestureDetector handles taps, which place the cursor and leave selection mode,
 * and vertical scrolling. The handle positions and selection bounds computed in onDraw are stored
 * in fields that the touch code reads, so touch handling depends on the latest draw. Colour
 * helpers split or trim existing ForegroundColorSpans around a target range, and empty text is
 * kept primed with a default colour.
 */
package cn.fenvinor.view.richeditor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

public class ColorEditText extends AppCompatEditText {
    private GestureDetector gestureDetector;
    private Paint paint;
    /**
     * Handle tip positions in text-layout coordinates, with padding removed; drawHandle rewrites
     * them on every draw that shows a selection.
     */
    private Point startHandle;
    private Point endHandle;

    /**
     * How far each handle tip sits below the middle of its line. Dragging subtracts it from the
     * finger's y, so the line under the handle is picked, not the line under the finger.
     */
    private int startHandleOffsetY;
    private int endHandleOffsetY;

    /**
     * The selection as of the last draw; the drag code reads the fixed end of the selection from
     * these.
     */
    private int selectionStart;
    private int selectionEnd;
    private DisplayMetrics displayMetrics;

    /**
     * True from a long press until the next single tap; handles are drawn and handle touches
     * tracked only while it is set.
     */
    private boolean selectionMode;
    private Path selectionPath;
    /**
     * -1 when no handle is being dragged, otherwise START_HANDLE or END_HANDLE. While a handle is
     * dragged, both scrollTo and onScroll do nothing.
     */
    private int activeHandle;
    private final static int START_HANDLE = 1;
    private final static int END_HANDLE = 2;
    /**
     * The colour given to offset 0 whenever the text becomes empty; red until setDefaultColor
     * changes it.
     */
    private int defaultColor;
    private Vibrator vibrator;



    public ColorEditText(Context context) {
        super(context);
        activeHandle  = -1;
        paint = new Paint();
        selectionPath = new Path();
        startHandle = new Point();
        endHandle = new Point();
        defaultColor = Color.RED;
        init(context);
    }

    public ColorEditText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        activeHandle  = -1;
        paint = new Paint();
        selectionPath = new Path();
        startHandle = new Point();
        endHandle = new Point();
        defaultColor = Color.RED;
        init(context);
    }

    private void init(Context context){
        displayMetrics = getResources().getDisplayMetrics();
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Returning false from onCreateActionMode stops the platform selection action mode from
        // starting, so no copy and paste bar appears over the custom handles.
        setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });
        // Receives every touch from onTouchEvent.
        gestureDetector = new GestureDetector(getContext(),new TouchGestureListener());
    }


    public boolean isSelecting() {
        return selectionMode;
    }


    public void setDefaultColor(int defaultColor) {
        this.defaultColor = defaultColor;
    }

    /**
     * Removes every existing colour span, then lays one span over the whole text.
     * EXCLUSIVE_INCLUSIVE lets text typed at the end take the colour too.
     */
    public void setTextColorForAll(int color){
        Spannable selectedText = getText();
        ForegroundColorSpan[] colorSpans = selectedText.getSpans(0, selectedText.length(), ForegroundColorSpan.class);
        if (colorSpans != null && colorSpans.length > 0) {
            for (ForegroundColorSpan foregroundColorSpan : colorSpans) {
                selectedText.removeSpan(foregroundColorSpan);
            }
        }
        selectedText.setSpan(new ForegroundColorSpan(color), 0, selectedText.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
    }

    public void setTextColorForRange(int color, int start, int end) {
        //当范围为空时，修改整体颜色
        if(start >= end){
            setTextColorForAll(color);
            return ;
        }
        //当范围非空时，修改部分颜色
        //如果这个范围内的，已经有颜色，先删除，再添加
        Spannable selectedText = this.getText();
        // Each overlapping span is handled by where it starts. A span that starts inside the range
        // is replaced, or pushed past end if it reaches further. A span that starts before the
        // range is cut at start and, if it runs past end, continued after end by a copy. Example:
        // red over 0–10 and blue for 3–6 gives red 0–3, blue 3–6 and a new red 6–10.
        ForegroundColorSpan[] colorSpans = selectedText.getSpans(start, end, ForegroundColorSpan.class);
        if (colorSpans != null && colorSpans.length > 0) {
            for (ForegroundColorSpan foregroundColorSpan : colorSpans) {
                if(foregroundColorSpan.getSpanTypeId() > 0){
                    if (selectedText.getSpanStart(foregroundColorSpan) == selectedText.getSpanEnd(foregroundColorSpan)) {//为空
                        selectedText.removeSpan(foregroundColorSpan);
                        selectedText.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    } else {
                        if (selectedText.getSpanStart(foregroundColorSpan) >= start) {//起点在large取值内
                            if (selectedText.getSpanEnd(foregroundColorSpan) <= end) {//前样式span包含在large取值内
                                selectedText.removeSpan(foregroundColorSpan);
                                selectedText.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            } else {//后扩展样式要保留,前样式合并
                                // Setting a span that is already attached moves it, so the old
                                // span now covers only the tail after end.
                                selectedText.setSpan(foregroundColorSpan, end, selectedText.getSpanEnd(foregroundColorSpan), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                selectedText.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            }
                        } else {//前样式保留
                            selectedText.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            //后边样式保留，删除重新添加
                            if ((selectedText.getSpanEnd(foregroundColorSpan) > end)) {
                                selectedText.setSpan(new ForegroundColorSpan(foregroundColorSpan.getForegroundColor()), end, selectedText.getSpanEnd(foregroundColorSpan), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            }
                            // This runs last because the line above still needs the span's
                            // original end; it trims the kept span so it ends at start.
                            selectedText.setSpan(foregroundColorSpan, selectedText.getSpanStart(foregroundColorSpan), start, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                    }
                }
            }
        } else {
            // No colour span overlaps, so the new span is simply added.
            selectedText.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }

    }



    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        Spannable selectedText = this.getText();
        // When the text is empty, reset the color span at 0 to the default color
        if (this.getText().length() == 0) {
            ForegroundColorSpan[] colorSpans = selectedText.getSpans(0, 0, ForegroundColorSpan.class);
            for (ForegroundColorSpan foregroundColorSpan : colorSpans) {
                selectedText.removeSpan(foregroundColorSpan);
            }
            // INCLUSIVE_INCLUSIVE lets this zero-length span grow as the first characters are
            // typed, so they get the default colour.
            selectedText.setSpan(new ForegroundColorSpan(defaultColor), 0, 0, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
    }


    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Moves the canvas into text-layout coordinates, which the selection path and line
        // positions below use.
        canvas.translate(getPaddingLeft(),getPaddingTop());
        // Stored on every draw, even outside selection mode, for the drag code.
        selectionStart = getSelectionStart();
        selectionEnd = getSelectionEnd();
        if(!selectionMode){
            return;
        }
        // Nothing is painted for an empty selection, so the handle fields keep their previous
        // positions.
        if(selectionEnd > selectionStart){
            Layout layout = this.getLayout();
            selectionPath.reset();
            layout.getSelectionPath(selectionStart,selectionEnd,selectionPath);
            paint.setColor(0x3300ff00);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawPath(selectionPath,paint);
            int startLine = layout.getLineForOffset(selectionStart);
            int endLine = layout.getLineForOffset(selectionEnd);
            int startHorizon = (int) layout.getPrimaryHorizontal(selectionStart);
            int endHorizon = (int) layout.getPrimaryHorizontal(selectionEnd);
            int startLineTop = layout.getLineTop(startLine);
            int startLineBottom = layout.getLineBottom(startLine);
            int endLineTop = layout.getLineTop(endLine);
            int endLineBottom = layout.getLineBottom(endLine);
            drawHandle(canvas,startLineTop,startLineBottom,startHorizon,startHandle);
            // Example: at density 2, a line with top 100 and bottom 140 puts the tip at 140 + 20 =
            // 160, which gives an offset of 160 - 120 = 40.
            startHandleOffsetY = startHandle.y - (startLineTop + startLineBottom)/2;
            drawHandle(canvas,endLineTop,endLineBottom,endHorizon,endHandle);
            endHandleOffsetY = endHandle.y - (endLineTop + endLineBottom)/2;

        }
    }


    private void drawHandle(Canvas canvas,int top,int bottom,int horizon,Point targetHandle){
        // The tip sits 10dp below the line's bottom. A stem runs from the line's top to the tip, a
        // 5dp dot marks the tip, and the tip is saved for hit tests.
        int handleY  = (int) (bottom  + 10 * displayMetrics.density);
        paint.setColor(0xff0099ff);
        paint.setStrokeWidth(3);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawLine(horizon,top,horizon,handleY,paint);
        canvas.drawCircle(horizon,handleY,5* displayMetrics.density,paint);
        targetHandle.set(horizon,handleY);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Stops parent views from taking over the gesture, so scrolling and handle drags stay in
        // this view.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(event);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(selectionMode){
            // Handle tracking runs before the detector, so activeHandle is already set when
            // onScroll checks it. Returning true keeps the rest of the gesture coming here, and
            // the base EditText touch handling never runs.
            onHandleTouch(event);
        }
        gestureDetector.onTouchEvent(event);
        return true;
    }


    private boolean isNearStartHandle(float x,float y){
        // Touch points are relative to the view and handles to the content, so scroll is added
        // and padding removed. The 50 is in pixels, not dp.
        float xDistance = x + getScrollX() - getPaddingLeft() - startHandle.x;
        float yDistance = y + getScrollY() - getPaddingTop() - startHandle.y;
        float distance = (float) Math.sqrt(xDistance * xDistance + yDistance * yDistance);
        return distance < 50;
    }

    private boolean isNearEndHandle(float x,float y){
        float xDistance = x + getScrollX() - getPaddingLeft() - endHandle.x;
        float yDistance = y + getScrollY() - getPaddingTop() - endHandle.y;
        float distance = (float) Math.sqrt(xDistance * xDistance + yDistance * yDistance);
        return distance < 50;
    }



    @Override
    public void scrollTo(int x, int y) {
        //如果正在拖动handle，就不让scroll了
        if(activeHandle != -1){
            return ;
        }
        super.scrollTo(x, y);
    }

    private void onHandleTouch(MotionEvent event){
        int action = event.getActionMasked();
        float x = event.getX();
        float y = event.getY();
        switch (action){
            case MotionEvent.ACTION_DOWN:
                // The start handle wins when both are within 50px; a touch near neither leaves no
                // handle active.
                if(isNearStartHandle(x,y)){
                    activeHandle = START_HANDLE;
                }else if(isNearEndHandle(x,y)){
                    activeHandle = END_HANDLE;
                }else {
                    activeHandle = -1;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float startLine ;
                float endLine;
                float handleLine ;
                float offset;
                Layout layout = getLayout();
                int scrollY = getScrollY();
                if(activeHandle == START_HANDLE){
                    // The line is capped at the end line. If the offset reaches the end, start
                    // becomes end - 1: end 8 and offset 10 give start 7, so at least one character
                    // stays selected.
                    startLine = layout.getLineForVertical((int) (scrollY + y - getPaddingTop() - startHandleOffsetY));
                    endLine = layout.getLineForOffset(selectionEnd);
                    handleLine = startLine > endLine ? endLine : startLine;
                    offset = layout.getOffsetForHorizontal((int)handleLine, x - getPaddingLeft());
                    int end = getSelectionEnd();
                    int start = offset >= end ?  (end - 1) : (int)offset;
                    setSelection(start,end);
                }else if(activeHandle == END_HANDLE){
                    // Mirrors the start case: the line is kept at or below the start line, and an
                    // offset at or before start gives end = start + 1.
                    endLine = layout.getLineForVertical((int) (scrollY + y - getPaddingTop() - endHandleOffsetY));
                    startLine = layout.getLineForOffset(selectionStart);
                    handleLine = startLine > endLine ? startLine : endLine;
                    offset = layout.getOffsetForHorizontal((int)handleLine, x - getPaddingLeft());
                    int start = getSelectionStart();
                    int end = offset <= start ? (start + 1) : (int)offset;
                    setSelection(start,end);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Lifting or cancelling ends the drag, which lets scrolling work again.
                activeHandle  = -1;
                break;
        }
        // Redraws on every event so the handles follow the new selection.
        invalidate();
    }




    @Override
    protected void onCreateContextMenu(ContextMenu menu) {
        //关闭默认的创建
    }



    private class TouchGestureListener implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }



        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Layout layout = ColorEditText.this.getLayout();
            // Maps the tap to a text offset the same way the handle tests do: scroll added,
            // padding removed.
            int line = layout.getLineForVertical(ColorEditText.this.getScrollY() + (int)e.getY() - ColorEditText.this.getPaddingTop());
            int offset = layout.getOffsetForHorizontal(line,(int) e.getX() - ColorEditText.this.getPaddingLeft());
            ColorEditText.this.setSelection(offset);
            // A tap in selection mode only collapses the selection and leaves the mode, skipping
            // performClick, so click listeners fire only for ordinary taps.
            if(ColorEditText.this.selectionMode){
                ColorEditText.this.selectionMode = false;
                return true;
            }else {
                return ColorEditText.this.performClick();
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            //如果activeHandle != -1,说明在拖动handle，这个时候Scroll事件就不里面处理了
            if(ColorEditText.this.activeHandle != -1){
                return false;
            }

            // distanceY is positive when the finger moves up, which scrolls further down the text.
            int newScrollY = (int) (ColorEditText.this.getScrollY() + distanceY);
            if (newScrollY < 0){
                newScrollY = 0 ;
            }
            // The scroll limit is the layout height plus 60px, minus the view height, or 0 when
            // the content fits. A layout of 1000 in a view of 500 gives maxY 560.
            int maxY = (ColorEditText.this.getLayout().getHeight() + 60) < ColorEditText.this.getHeight() ? 0 : (ColorEditText.this.getLayout().getHeight() + 60) - ColorEditText.this.getHeight();
            newScrollY = (newScrollY > maxY) ? maxY : newScrollY;
            // Horizontal scroll is always reset to 0.
            ColorEditText.this.scrollTo(0,newScrollY);
            return true;
        }

        @Override
        @SuppressLint("MissingPermission")
        public void onLongPress(MotionEvent e) {
            // A long press does nothing while already selecting or when the text is empty.
            if(selectionMode){
                return ;
            }
            CharSequence text = ColorEditText.this.getText();
            if(text == null || text.length() == 0){
                return;
            }
            // Vibration is only feedback; any exception from it is caught, and selection still
            // starts.
            try {
                vibrator.vibrate(50);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            selectionMode = true;
            Layout layout = ColorEditText.this.getLayout();
            int line = layout.getLineForVertical(ColorEditText.this.getScrollY() + (int)e.getY() - ColorEditText.this.getPaddingTop());
            int offset = layout.getOffsetForHorizontal(line,(int) e.getX() - ColorEditText.this.getPaddingLeft());
            // Selects one character on each side of the pressed offset, clamped to the text.
            // Offset 0 gives 0–1, and offset 5 in a 5-character text gives 4–5.
            int start = offset - 1 <= 0 ? 0 : offset - 1 ;
            int end  = offset + 1> text.length() ? text.length() : offset + 1;
            ColorEditText.this.setSelection(start,end);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    }


}
