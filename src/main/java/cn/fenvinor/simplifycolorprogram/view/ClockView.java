/*
 * Renders clock faces into newly allocated Bitmaps instead of the view's own canvas.
 * getSRCColckBitmap draws red hands, date and weekday text and one of seven dial styles.
 * getDialBitmap draws the same dials without hands or text. getNumberClock draws date, weekday and
 * time as centred text lines. Each method sets a shared centre and radius from the bitmap size,
 * then calls private helpers that read those fields along with the shared mPaint and mCalendar.
 * Time is the system clock plus the timeMillins offset, formatted by selectDay, selectWeek and
 * selectTime using style numbers from the ClockArea passed to setClockArea, which must be set
 * before any text is drawn.
 */
package cn.fenvinor.simplifycolorprogram.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import cn.fenvinor.simplecolorprogram.edit.ClockArea;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ClockView extends View {
    
    /**
     * Centre of the bitmap being drawn, set by each public render method; helpers compare X with Y
     * to tell a tall bitmap (X < Y) from a wide or square one.
     */
    private int mNewCircleX;
    private int mNewCircleY;
    /**
     * Radius the helpers draw at; render methods change it between steps, so each helper sees the
     * value assigned just before it runs.
     */
    private int mNewRadius;
    int mDegrees;
    /**
     * Default hand lengths, replaced in getSRCColckBitmap by 2/5, 3/5 and 4/5 of the radius;
     * drawPointer uses these, while drawPointer2 derives its own.
     */
    private float hourPointerLength = 32;
    private float minutePointerLength = 48;
    private float secondPointerLength = 64;
    /**
     * Multiplier for stroke widths and the getNumberClock margin; the field initialisers below
     * read it while it is still 1.
     */
    float scale = 1;
    private Paint mPaint; 
    /**
     * Milliseconds added to System.currentTimeMillis() wherever the calendar is refreshed; as an
     * int it spans roughly plus or minus 24.8 days.
     */
    private int timeMillins = 0;
    private int mFontSize = 12;
    private Calendar cal;
    /**
     * Set by calculate(): secDegrees is an angle, minDegrees is minutes with a fraction and
     * hourDegrees is hours with a fraction, so drawPointer2 scales the last two by 360/60 and
     * 360/12.
     */
    private float secDegrees;
    private float minDegrees;
    private float hourDegrees;
    private int hour;
    private int min;
    private int second;
    private float minAngle, hourAngle, secAngle;
    ClockArea mClockArea;
    /**
     * Text paint for drawStr, created on first use and reused afterwards.
     */
    Paint paint;
    /**
     * Bitmap size, set by the setters or overwritten from the ClockArea in getSRCColckBitmap, and
     * read by getDialBitmap and getNumberClock.
     */
    int bitmap_Width;
    int bitmap_Height;
    /**
     * Evaluated once at construction while scale is 1, so these stay 0.1 and 0 even after
     * setScale.
     */
    float cricleWidth = 0.1f * scale;
    int timeLineB_H = (int)(0.5 * scale);
    Context mContext;
    Calendar mCalendar;
    /**
     * Most recently rendered bitmap; each render call allocates a new one and replaces this
     * reference.
     */
    Bitmap Colck_Bitmap;
    int mHour;
    int mMinuate;
    int mSecond;
    /**
     * All three constructors end in init, which prepares the paint and calendar that the render
     * methods need.
     */
    public ClockView(Context context) {
        super(context);
        init(context);
    }

    public ClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    public ClockView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    /**
     * Draws 12 rim ticks: one at the top, then the canvas is rotated 30 degrees clockwise about
     * the centre and the next is drawn. The rotations add up to a full turn, so drawing done
     * afterwards is upright. At i 0, 3, 6 and 9 (12, 3, 6 and 9 o'clock) the tick is a pixel
     * longer in the tall case.
     */
    private void canvasLine3(Canvas canvas){
        mPaint.setStrokeWidth(1.5f);
        // 画中间的刻度线和刻度条
        for (int i = 0; i < 12; i += 1) {
            // In a tall bitmap the radius is X - 2, so the rim top is at Y - X + 2; for 100x160, X
            // is 50 and Y is 80, and ticks run from y 32 to 35 or 34. Otherwise the rim top is at
            // y 2.
            if (mNewCircleX < mNewCircleY) {
                if(i == 0  ||  i == 3  ||  i == 6  ||  i == 9)
                    canvas.drawLine(mNewCircleX, mNewCircleY - mNewCircleX + 2, mNewCircleX, mNewCircleY - mNewCircleX + 5, mPaint);
                else
                    canvas.drawLine(mNewCircleX, mNewCircleY - mNewCircleX + 2, mNewCircleX, mNewCircleY - mNewCircleX + 4, mPaint);
            } else {
                if(i == 0  ||  i == 3  ||  i == 6  ||  i == 9)
                    canvas.drawLine(mNewCircleX, 2, mNewCircleX, 5, mPaint);
                else
                    canvas.drawLine(mNewCircleX, 2, mNewCircleX, 5, mPaint);
            }
            // save() with no restore() keeps each rotation, so the next tick lands 30 degrees
            // further round.
            canvas.save();
            canvas.rotate(30f, mNewCircleX, mNewCircleY);
        }
    }
    
    /**
     * Creates an ARGB_4444 bitmap sized from clockArea, draws the hands first and the dial over
     * them. Position 0 draws rim and dots, 1 rim and numerals, 2 rim and Roman numerals, 3 and 4
     * numerals or Roman numerals without a rim, 5 and 6 rim, ticks and numerals or Roman numerals.
     * Positions 0 to 6 also get date and weekday text; any other value leaves only the hands.
     */
    public Bitmap getSRCColckBitmap(ClockArea clockArea,int item_day,int item_week,int seekbar_min,int position, boolean isDisplayDay,boolean isDisplayWeek) {
        // init already created the calendar, but calculate() below depends on it.
        if (mCalendar == null) {
            mCalendar = Calendar.getInstance();
        }
        calculate();
        bitmap_Width=clockArea.width;
        bitmap_Height=clockArea.height;
        Colck_Bitmap = Bitmap.createBitmap(bitmap_Width, bitmap_Height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(Colck_Bitmap);
        
        // The shorter side decides the circle: 120x80 gives 80, centre (60, 40) and radius 38,
        // which leaves a 2 pixel margin.
        int ckockwidth = bitmap_Width;
        if (bitmap_Width > bitmap_Height) {
            ckockwidth = bitmap_Height ;
        }
        mNewCircleX = bitmap_Width / 2;
        mNewCircleY = bitmap_Height / 2;
        mNewRadius = ckockwidth / 2 - 2;
        // Integer arithmetic: radius 38 gives 15, 22 and 30.
        hourPointerLength = mNewRadius*2/5;
        minutePointerLength = mNewRadius*3/5;
        secondPointerLength = mNewRadius*4/5;
        mPaint.setColor(Color.RED);
        mPaint.setStrokeWidth(cricleWidth);
        mPaint.setStrokeJoin(Paint.Join.ROUND); //线接头的地方让它变得圆滑
        mPaint.setStrokeCap(Paint.Cap.ROUND); //线的终点圆滑
        mPaint.setDither(true);
        mPaint.setStyle(Paint.Style.FILL);
        
        // The hands use the radius set above, before the switch changes it for the numerals.
        drawPointer2(canvas,clockArea);
        mPaint.setStyle(Paint.Style.STROKE);
        // Clamped to 9..36: 5 becomes 9 and 40 becomes 36.
        mFontSize=clockArea.clock.fontSize;
        if (mFontSize <= 9) {
            mFontSize = 9;
        } else if (mFontSize >= 36) {
            mFontSize = 36;
        } 
        switch (position) {
        case 0:
            canvas.drawCircle(mNewCircleX, mNewCircleY, mNewRadius,mPaint);
            drawCircle(canvas);//绘制12个圆点
            drawStr(clockArea,canvas,seekbar_min,isDisplayDay,isDisplayWeek,item_day,item_week);
            break;

        case 1:
            canvas.drawCircle(mNewCircleX, mNewCircleY, mNewRadius,mPaint);
            // drawStr runs before the radius is changed, so in its two-line layout it uses the
            // shorter/2 - 2 radius.
            drawStr(clockArea,canvas,seekbar_min,isDisplayDay,isDisplayWeek,item_day,item_week);
            // With cricleWidth 0.1, a shorter side of 80 gives (int)(40 - 0.1 - 1) = 38.
            mNewRadius = (int) (ckockwidth/2 - cricleWidth - 1);
            // The numeral helpers translate the canvas to the centre and leave it translated, so
            // every case ends with them.
            drawNumberText2(canvas);//绘制数字表盘
            break;
             
        case 2:
            canvas.drawCircle(mNewCircleX, mNewCircleY, mNewRadius,mPaint);
            drawStr(clockArea,canvas,seekbar_min,isDisplayDay,isDisplayWeek,item_day,item_week);
            mNewRadius = (int) (ckockwidth/2 - cricleWidth - 1);
            drawRomanText2(canvas);//绘制罗马表盘
            break;
        case 3:
            drawStr(clockArea,canvas,seekbar_min,isDisplayDay,isDisplayWeek,item_day,item_week);
            // With no rim, the numerals use the full half side: 40 for a shorter side of 80, which
            // puts them 32 pixels out.
            mNewRadius = ckockwidth/2;
            drawNumberText2(canvas);//绘制数字表盘
            break;
             
        case 4:
            drawStr(clockArea,canvas,seekbar_min,isDisplayDay,isDisplayWeek,item_day,item_week);
            mNewRadius = ckockwidth/2;
            drawRomanText2(canvas);//绘制罗马表盘
            break;
        case 5:
            canvas.drawCircle(mNewCircleX, mNewCircleY, mNewRadius,mPaint);
            drawStr(clockArea,canvas,seekbar_min,isDisplayDay,isDisplayWeek,item_day,item_week);
            canvasLine3(canvas);
            mNewRadius = (int) (ckockwidth/2 - cricleWidth - 1);
            drawNumberText2(canvas);//绘制数字表盘
            break;
        case 6:
            canvas.drawCircle(mNewCircleX, mNewCircleY, mNewRadius,mPaint);
            drawStr(clockArea,canvas,seekbar_min,isDisplayDay,isDisplayWeek,item_day,item_week);
            canvasLine3(canvas);
            mNewRadius = (int) (ckockwidth/2 - cricleWidth-1);
            drawRomanText2(canvas);//绘制罗马表盘
            break;
        }
        return Colck_Bitmap;
    }

    /**
     * 绘制不带指针的表盘
     * 
     * @param fontSize
     * @param position
     * @return
     */
    public Bitmap getDialBitmap(int fontSize,int position) {
        calculate();
        mPaint.setColor(Color.RED);
        mPaint.setStrokeWidth(cricleWidth);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND); //线接头的地方让它变得圆滑
        mPaint.setStrokeCap(Paint.Cap.ROUND); //线的终点圆滑
        mPaint.setDither(true);
        // Size comes from setBitmapWidth/Height or the last getSRCColckBitmap call;
        // Bitmap.createBitmap throws IllegalArgumentException if either is 0 or less.
        int ckockwidth = bitmap_Width;
        if (bitmap_Width > bitmap_Height) {
            ckockwidth = bitmap_Height ;
        }
        Colck_Bitmap = Bitmap.createBitmap(bitmap_Width, bitmap_Height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(Colck_Bitmap);
        
        mNewCircleX = bitmap_Width / 2;
        mNewCircleY = bitmap_Height / 2;
        mNewRadius = ckockwidth / 2 - 2;
        mFontSize = fontSize;
        if (mFontSize <= 9) {
            mFontSize = 9;
        } else if (mFontSize >= 36) {
            mFontSize = 36;
        } 
        
        // Same position mapping as getSRCColckBitmap, but with no hands or text and a 1 pixel
        // stroke in every case; an unknown position returns the empty bitmap.
        switch (position) {
        case 0:
            mPaint.setStrokeWidth(1f);
            canvas.drawCircle(mNewCircleX, mNewCircleY, mNewRadius,mPaint);
            drawCircle(canvas);//绘制12个圆点
            break;

        case 1:
            mPaint.setStrokeWidth(1f);
            canvas.drawCircle(mNewCircleX, mNewCircleY, mNewRadius,mPaint);
            mNewRadius = (int) (ckockwidth/2 - cricleWidth - 1);
            drawNumberText2(canvas);//绘制数字表盘
            break;
             
        case 2:
            mPaint.setStrokeWidth(1f);
            canvas.drawCircle(mNewCircleX, mNewCircleY, mNewRadius,mPaint);
            mNewRadius = (int) (ckockwidth/2 - cricleWidth-1);
            drawRomanText2(canvas);//绘制罗马表盘
            break;
        case 3:
            mPaint.setStrokeWidth(1f);
            mNewRadius = ckockwidth/2;
            drawNumberText2(canvas);//绘制数字表盘
            break;
        case 4:
            mPaint.setStrokeWidth(1f);
            mNewRadius = ckockwidth/2;
            drawRomanText2(canvas);//绘制罗马表盘
            break;
        case 5:
            mPaint.setStrokeWidth(1f);
            canvas.drawCircle(mNewCircleX, mNewCircleY, mNewRadius,mPaint);
            canvasLine3(canvas);
            mNewRadius = (int) (ckockwidth/2 - cricleWidth - 1);
            drawNumberText2(canvas);//绘制数字表盘
            break;
        case 6:
            mPaint.setStrokeWidth(1f);
            canvas.drawCircle(mNewCircleX, mNewCircleY, mNewRadius,mPaint);
            canvasLine3(canvas);
            mNewRadius = (int) (ckockwidth/2 - cricleWidth-1);
            drawRomanText2(canvas);//绘制罗马表盘
            break;
        }
        return Colck_Bitmap;
    }
    
    /**
     * 绘制时针分针秒针使用的方法
     * 
     * @param canvas
     */
    private void drawPointer(Canvas canvas) {
        // Shifted current time; HOUR runs from 0 to 11.
        mCalendar.setTimeInMillis(System.currentTimeMillis() + timeMillins);
        mHour = mCalendar.get(Calendar.HOUR);
        mMinuate = mCalendar.get(Calendar.MINUTE);
        mSecond = mCalendar.get(Calendar.SECOND);

        mPaint.setStrokeWidth(cricleWidth +scale/10);

        // Angles are clockwise from 12 o'clock. At 3:30 the hour hand is at 90 + 15 = 105 degrees
        // and the minute hand at 180; the minute hand moves once a minute.
        float hourAngle = (mHour / 12f) * 360f +  (mMinuate / 60f) * 30f;
        float minAngle = (mMinuate / 60f) * 360f;
        float secAngle = (mSecond / 60f) * 360f;

        mDegrees = mSecond * 6;// 秒针

        canvas.save();
        // Each hand is drawn straight up from the centre and then rotated about the centre;
        // save/restore keeps each rotation separate.
        canvas.rotate(secAngle, mNewCircleX, mNewCircleY);
        canvas.drawLine(mNewCircleX, mNewCircleY, mNewCircleX,
                mNewCircleY - secondPointerLength, mPaint);
        canvas.restore();

        // Stroke widens from second to minute to hour hand: scale/10, scale/7 and scale/6 added to
        // cricleWidth.
        mPaint.setStrokeWidth(cricleWidth +scale/7);

        // 分针每分钟走6度，每秒走0.1度
        mDegrees = mMinuate * 6 + mSecond/10;

        canvas.save();
        canvas.rotate(minAngle, mNewCircleX, mNewCircleY);
        canvas.drawLine(mNewCircleX, mNewCircleY, mNewCircleX,
                mNewCircleY - minutePointerLength, mPaint);
        canvas.restore();

        mPaint.setStrokeWidth(cricleWidth + scale/6);
        // 时针每小时走30度，每分钟走0.5度
        mDegrees = mHour * 30 + mMinuate/2;

        canvas.save();
        canvas.rotate(hourAngle, mNewCircleX, mNewCircleY);
        canvas.drawLine(mNewCircleX, mNewCircleY, mNewCircleX,
                mNewCircleY - hourPointerLength, mPaint);
        canvas.restore();
    }
    /**
     * Draws the three hands as filled red triangles, using the angles from calculate(). Each
     * triangle's base of 2*r_hand sits on the centre, and its tip points to 12 o'clock before
     * rotation.
     */
    private void drawPointer2(Canvas canvas,ClockArea clockArea) {
        calculate();
        // Half the base width, truncated: radius 48 gives 2, and any radius below 20 gives 0,
        // which is raised to 1 below so the triangle keeps some width.
        float r_hand = (int)(0.05*mNewRadius);//指针有多宽 
        mPaint.setStrokeWidth(cricleWidth +scale/10);
        mPaint.setAntiAlias(false);
        mPaint.setStyle(Paint.Style.FILL); 
        // temp is half the shorter side, and each tip ends temp - radius*k/7 from the centre. With
        // temp 50 and radius 48, the second, minute and hour hands reach 37, 30 and 23 pixels.
        int temp;
        if(mNewCircleX>mNewCircleY){
            temp=mNewCircleY;	
        }else{
            temp=mNewCircleX;
        }
        if (r_hand == 0) {
            r_hand = 1.0f;
        }
        //绘制秒针
        canvas.save();
        mPaint.setColor(Color.RED);
        Path path_s = new Path();  
        path_s.moveTo(-r_hand, 0);  
        path_s.lineTo(0.0f, -temp + mNewRadius * 2 / 7);  
        path_s.lineTo(r_hand, 0);  
        path_s.close();  
        // Translating and then rotating makes the path origin the clock centre; restore() removes
        // both before the next hand.
        canvas.translate(mNewCircleX, mNewCircleY);  
        canvas.rotate(secDegrees);  
        canvas.drawPath(path_s, mPaint); 
        canvas.restore();
        //绘制分针
        canvas.save();  
        mPaint.setColor(Color.RED);
        Path path_m = new Path();  
        path_m.moveTo(-r_hand, 0);
        path_m.lineTo(0.0f, -temp + mNewRadius * 3 / 7);  
        path_m.lineTo(r_hand, 0);  
        path_m.close();  
        canvas.translate(mNewCircleX, mNewCircleY);  
        // minDegrees is in minutes: 15.5 gives 93 degrees.
        canvas.rotate((minDegrees / 60) * 360);  
        canvas.drawPath(path_m, mPaint); 
        canvas.restore();
        //绘制时针
        canvas.save();  
        mPaint.setColor(Color.RED);
        Path path_h = new Path();  
        path_h.moveTo(-r_hand, 0);
        path_h.lineTo(0.0f, -temp + mNewRadius * 4 / 7);
        path_h.lineTo(r_hand, 0);  
        path_h.close();  
        canvas.translate(mNewCircleX, mNewCircleY);  
        // hourDegrees is in hours: 3.25 gives 97.5 degrees. Values from 12 up to 13 rotate past
        // 360 and land where 0 to 1 would.
        canvas.rotate((hourDegrees / 12) * 360);  
        canvas.drawPath(path_h, mPaint); 
        canvas.restore();
    }
    private void drawPointer3(Canvas canvas,ClockArea clockArea) {
        cal = Calendar.getInstance();  
        hour =cal.get(Calendar.HOUR); // 获取小时  
        min = cal.get(Calendar.MINUTE); // 获取分钟  
        second = cal.get(Calendar.SECOND); // 获取秒  
        
        hourAngle = (hour / 12f) * 360f +  (min / 60f) * 30f;
        minAngle = (min / 60f) * 360f;
        secAngle = (second / 60f) * 360f;
        
        canvas.save();
        canvas.rotate(hourAngle,bitmap_Width/2,bitmap_Height/2);
        canvas.drawLine(bitmap_Width/2, bitmap_Height/2, bitmap_Width/2, bitmap_Height/2 - 65, mPaint);
        canvas.restore();
        
        canvas.save();
        canvas.rotate(minAngle,bitmap_Width/2,bitmap_Height/2);
        canvas.drawLine(bitmap_Width/2, bitmap_Height/2, bitmap_Width/2, bitmap_Height/2 - 90, mPaint);
        canvas.restore();
        
        canvas.save();
        canvas.rotate(secAngle,bitmap_Width/2,bitmap_Height/2);
        canvas.drawLine(bitmap_Width/2, bitmap_Height/2, bitmap_Width/2, bitmap_Height/2 - 110, mPaint);
        canvas.restore();
    }
    
    /**
     * Sets mCalendar to now plus the offset and derives the hand values; getSRCColckBitmap,
     * getDialBitmap and drawPointer2 call it before drawing.
     */
    private void calculate() {
        mCalendar.setTimeInMillis(System.currentTimeMillis()+ timeMillins);
        // Patterns HH, ss and mm give the 24-hour hour, second and minute, parsed back to ints.
        SimpleDateFormat sdt = new SimpleDateFormat("HH");
        SimpleDateFormat sds = new SimpleDateFormat("ss");
        SimpleDateFormat sdm = new SimpleDateFormat("mm");
        int hour = Integer.parseInt(sdt.format(mCalendar.getTime()));
        int sec = Integer.parseInt(sds.format(mCalendar.getTime()));
        int min = Integer.parseInt(sdm.format(mCalendar.getTime()));
        // Maps 13..23 to 1..11; 0 and 12 stay, and both point the hour hand straight up.
        if (hour > 12) {
            hour = hour - 12;
        }
        // 14:30:45 gives hourDegrees 2.5 and minDegrees 30.75.
        hourDegrees = hour + min / 60f;
        minDegrees = min + sec / 60f;
        // Unlike the other two this one is already in degrees: 15 s gives 90.
        secDegrees = (sec) * 6;
    }
    /**
     * 绘制时钟的表盘圆点
     * 
     * @param canvas
     */
    private void drawCircle(Canvas canvas) {
        mPaint.setStyle(Paint.Style.FILL);

        mPaint.getStrokeWidth();

        // Same rotate-and-keep loop as canvasLine3: one dot at the rim top per step, 12 steps of
        // 30 degrees, ending a full turn round.
        for (int i = 0; i < 12; i += 1) {

            // Tall bitmap: a radius-1 dot on the rim at Y - X + 2; otherwise a radius-2 dot at y
            // 2.
            if (mNewCircleX < mNewCircleY) {
                canvas.drawCircle(mNewCircleX, mNewCircleY - mNewCircleX + 2,
                        1f, mPaint);
            } else {
                canvas.drawCircle(mNewCircleX, 2, 2f, mPaint);
            }
            canvas.save();
            canvas.rotate(30f, mNewCircleX, mNewCircleY);
        }

    }
    /**
     * 绘制时钟的日期显示
     * 
     * @param canvas
     */
    private void drawStr(ClockArea clockArea,Canvas canvas,int seekbar_min,boolean isDisplayDay,boolean isDisplayWeek,int item_day,int item_week) {
        // Colour and show flags come from the clockArea argument; date and week styles come from
        // the mClockArea field set by setClockArea.
        int color=clockArea.clock.dateColor;
        mCalendar.setTimeInMillis(System.currentTimeMillis()+ timeMillins);
        
        // Reused across calls, so size, colour and alignment are set again each time.
        if(paint == null){
            paint =new Paint();
        }
        
        paint.setStrokeWidth(1f);
        paint.setTextSize(seekbar_min);
        paint.setColor(color);
        // Metrics are read after the size is set; CENTER alignment makes drawText's x the middle
        // of the text.
        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        paint.setTextAlign(Paint.Align.CENTER);
        int size=(int) paint.getTextSize();
        String YTD = null;
        String WEEK = null;
        int week=mCalendar.get(Calendar.DAY_OF_WEEK);
        int dateStyle = mClockArea.clock.dateStyle;
        int weekStyle = mClockArea.clock.weekStyle;
        YTD = selectDay(dateStyle);
        WEEK = selectWeek(week, weekStyle);
        boolean showDate = clockArea.clock.showDate;
        boolean showWeek = clockArea.clock.showWeek;
        // One line: baseline at Y + size - bottom + Y/2; for height 160, size 12 and a bottom of 3
        // that is 80 + 12 - 3 + 40 = 129. Two lines: date at height/2 + radius/2 + size - bottom,
        // weekday one line and one pixel lower. With both flags off, no text is drawn.
        if (showDate && !showWeek) {
            canvas.drawText(YTD, mNewCircleX,mNewCircleY+size-fontMetrics.bottom+mNewCircleY/2, paint);
        } else if (showWeek && !showDate) {
            canvas.drawText(WEEK, mNewCircleX,mNewCircleY+size-fontMetrics.bottom+mNewCircleY/2, paint);
        } else if (showDate && showWeek) {
            canvas.drawText(YTD,mNewCircleX, clockArea.height/2+mNewRadius/2+size-fontMetrics.bottom,paint);
            canvas.drawText(WEEK, mNewCircleX,clockArea.height/2+mNewRadius/2+size*2-fontMetrics.bottom*2+1,paint);
        }
    }

    /**
     * 绘制数字时钟（日期、星期、时间）
     */
    public Bitmap getNumberClock(ClockArea clockArea,int item_day,int item_week,int item_time,int seekbar_min,boolean isShowDay,boolean isShowWeek,boolean isTime,boolean mSingledisplay) {
        int color=clockArea.clock.dateColor;
        // Replaces the shared calendar with a new instance, which the helpers called afterwards
        // read.
        mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(System.currentTimeMillis()+ timeMillins);
        // Size comes from the setters or the last getSRCColckBitmap call; this bitmap is
        // ARGB_8888, not 4444.
        Colck_Bitmap = Bitmap.createBitmap(bitmap_Width, bitmap_Height, Bitmap.Config.ARGB_8888);
        int ckockwidth = Math.min(bitmap_Width, bitmap_Height);
        mNewCircleX = bitmap_Width / 2;
        mNewCircleY = bitmap_Height / 2;
        mNewRadius = ckockwidth / 2 - (int) (0.3 * scale);
        Canvas canvas = new Canvas(Colck_Bitmap);
        Paint paint = new Paint();
        paint.setStrokeWidth(1f);
        paint.setColor(color);
        paint.setTextSize(seekbar_min);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float ascent = fm.ascent;
        int week=mCalendar.get(Calendar.DAY_OF_WEEK);
        int dateStyle = mClockArea.clock.dateStyle;
        int weekStyle = mClockArea.clock.weekStyle;
        int timeStyle = mClockArea.clock.timeStyle;
        String YTD;
        // Hidden parts become empty strings, so the single-line join keeps both spaces: with only
        // the time shown, the line reads two spaces then the time.
        if (isShowDay) {
            YTD = selectDay(dateStyle);
        } else {
            YTD = "";
        }
        String WEEK;
        if (isShowWeek) {
            WEEK = selectWeek(week, weekStyle);
        } else {
            WEEK = "";
        }
        String time;
        if (isTime) {
            time = selectTime(timeStyle);
        } else {
            time = "";
        }
        // Single line: a baseline |ascent|/2 below the centre puts the middle of the glyphs near
        // the centre.
        if (mSingledisplay) {
            // 单行显示
            canvas.drawText(YTD +" "+ WEEK +" "+time, mNewCircleX, mNewCircleY+Math.abs(ascent)/2f, paint);
        } else if (isShowDay && !isShowWeek && !isTime) {
            canvas.drawText(YTD, mNewCircleX, mNewCircleY + paint.getTextSize() / 2f, paint);
        } else if (!isShowDay && isShowWeek && !isTime) {
            canvas.drawText(WEEK, mNewCircleX, mNewCircleY + paint.getTextSize() / 2f, paint);
        } else if (!isShowDay && !isShowWeek && isTime) {
            canvas.drawText(time, mNewCircleX, mNewCircleY + paint.getTextSize() / 2f, paint);
        } else if (isShowDay && isShowWeek && !isTime) {
            canvas.drawText(YTD, mNewCircleX, mNewCircleY, paint);
            canvas.drawText(WEEK, mNewCircleX, mNewCircleY + paint.getTextSize(), paint);
        } else if (isShowDay && !isShowWeek && isTime) {
            canvas.drawText(YTD, mNewCircleX, mNewCircleY, paint);
            canvas.drawText(time, mNewCircleX, mNewCircleY + paint.getTextSize(), paint);
        } else if (!isShowDay && isShowWeek && isTime) {
            canvas.drawText(WEEK, mNewCircleX, mNewCircleY, paint);
            canvas.drawText(time, mNewCircleX, mNewCircleY + paint.getTextSize(), paint);
        } else if (isShowDay && isShowWeek && isTime) {
            canvas.drawText(YTD, mNewCircleX, mNewCircleY - paint.getTextSize() * 2f / 3f, paint);
            canvas.drawText(WEEK, mNewCircleX, mNewCircleY + paint.getTextSize() - paint.getTextSize() * 2f / 3f, paint);
            canvas.drawText(time, mNewCircleX, mNewCircleY + paint.getTextSize() * 2f - paint.getTextSize() * 2f / 3f, paint);
        }
        return Colck_Bitmap;
    }

    /**
     * 绘制时钟的表盘的数字
     * 
     * @param canvas
     */
    private void drawNumberText2(Canvas canvas) {
        // Translates to the centre and leaves the canvas that way.
        canvas.translate(mNewCircleX, mNewCircleY);
        // Index i sits at i*30 degrees from the positive x axis. With y pointing down, 0 is 3
        // o'clock and angles run clockwise, so the list starts at 3.
        String[] numberText = new String[] { "3", "4", "5", "6", "7", "8", "9",
                "10", "11", "12", "1", "2" };
        // The second call takes effect, so the stroke is 1 pixel.
        mPaint.setStrokeWidth((float) (0.077 * scale));
        mPaint.setStrokeWidth(1f);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(mFontSize);
        float x_2 = 0f;
        float y_2 = 0f;
        float x_1 = 0f;
        float y_1 = 0f;
        float txSize = mPaint.getTextSize();
        for (int i = 0; i < 12; i++) {
            float numberTextWidth = mPaint.measureText(numberText[i]);
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            // fm.top is negative and fm.bottom positive, so this is negative and textWidth ends up
            // as the measured width.
            float numberTextHeight = fm.top - fm.bottom;
            float textWidth = Math.max(numberTextWidth, numberTextHeight);
            // 记下10和11的位置，用于对称放置12和1
            if (i == 7) {
                x_2 = (float) (4f * mNewRadius / 5f * Math.cos(Math.toRadians(i * 30)) - textWidth / 2f);
                y_2 = (float) (4f * mNewRadius / 5f * Math.sin(Math.toRadians(i * 30)) + textWidth / 2f);
            } else if (i == 8) {
                x_1 = (float) (4f * mNewRadius / 5f * Math.cos(Math.toRadians(i * 30)) - textWidth / 2f);
                y_1 = (float) (4f * mNewRadius / 5f * Math.sin(Math.toRadians(i * 30)) + textWidth / 2f);
            }
            // Each numeral sits on a circle of 4/5 the radius, moved left and down by half its
            // width; with radius 48 the 6 (i 3) goes to (-w/2, 38.4 + w/2).
            float xx = (float) (4f * mNewRadius / 5f * Math.cos(Math.toRadians(i * 30)) - textWidth / 2f);
            float yy = (float) (4f * mNewRadius / 5f * Math.sin(Math.toRadians(i * 30)) + textWidth / 2f);
            // 2 (330 degrees) and 1 (300 degrees) take the mirrored x of 10 and 11 and the same y,
            // then move left by txSize/1.2 and txSize/2; with size 12 that is 10 and 6 pixels.
            if (i == 11) {
                canvas.drawText(numberText[i], (float) (-x_2 - txSize / 1.2), y_2, mPaint);
            } else if (i == 10) {
                canvas.drawText(numberText[i], -x_1 - txSize / 2f, y_1, mPaint);
            } else {
                canvas.drawText(numberText[i], xx, yy, mPaint);
            }
        }
    }

    /**
     * 绘制时钟的表盘的罗马数字
     * 
     * @param canvas
     */
    private void drawRomanText2(Canvas canvas) {
        // Lays out Roman numeral glyphs by index exactly as drawNumberText2 lays out its digits.
        canvas.translate(mNewCircleX, mNewCircleY);
        String[] numberText = new String[] { "\u2162", "\u2163", "\u2164", "\u2165", "\u2166", "\u2167", "\u2168",
                "\u2169", "\u216a", "\u216b", "\u2160", "\u2161" };
        mPaint.setStrokeWidth((float) (0.077 * scale));
        mPaint.setStrokeWidth(1f);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(mFontSize);
        float txSize = mPaint.getTextSize();
        float x_2 = 0f;
        float y_2 = 0f;
        float x_1 = 0f;
        float y_1 = 0f;
        for (int i = 0; i < 12; i++) {
            float numberTextWidth = mPaint.measureText(numberText[i]);
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            float numberTextHeight = fm.top - fm.bottom;
            float textWidth = Math.max(numberTextWidth, numberTextHeight);
            // 记下Ⅹ和Ⅺ的位置，用于对称放置Ⅻ和Ⅰ
            if (i == 7) {
                x_2 = (float) (4f * mNewRadius / 5f * Math.cos(Math.toRadians(i * 30)) - textWidth / 2f);
                y_2 = (float) (4f * mNewRadius / 5f * Math.sin(Math.toRadians(i * 30)) + textWidth / 2f);
            } else if (i == 8) {
                x_1 = (float) (4f * mNewRadius / 5f * Math.cos(Math.toRadians(i * 30)) - textWidth / 2f);
                y_1 = (float) (4f * mNewRadius / 5f * Math.sin(Math.toRadians(i * 30)) + textWidth / 2f);
            }
            float xx = (float) (4f * mNewRadius / 5f * Math.cos(Math.toRadians(i * 30)) - textWidth / 2f);
            float yy = (float) (4f * mNewRadius / 5f * Math.sin(Math.toRadians(i * 30)) + textWidth / 2f);
            // The mirrored slot at i 11 moves left by txSize/1.3 instead of 1.2, about 9.2 pixels
            // at size 12.
            if (i == 11) {
                canvas.drawText(numberText[i], (float) (-x_2 - txSize / 1.3), y_2, mPaint);
            } else if (i == 10) {
                canvas.drawText(numberText[i], -x_1 - txSize / 2f, y_1, mPaint);
            } else {
                canvas.drawText(numberText[i], xx, yy, mPaint);
            }
        }
    }

    /**
     * 根据选中的模式格式化日期
     */
    private String selectDay(int item_day) {
        String str = "";
        // MONTH is zero-based, hence the + 1; month and day are padded to two digits, so 3 and 7
        // become 03 and 07.
        int year = mCalendar.get(Calendar.YEAR);
        int month = mCalendar.get(Calendar.MONTH) + 1;
        int day = mCalendar.get(Calendar.DATE);
        String month1;
        String day1;
        if ((month >= 0) && (month <= 9)) {
            month1 = "0"+month;
        } else {
            month1 = ""+month;
        }
        if ((day >= 0) && (day <= 9)) {
            day1 = "0"+day;
        }else{
            day1 = day+"";
        }
        
        // Style 0 is year/month/day, 1 month/day/year, 2 day/month/year, 3 short English month, 4
        // day then full English month, 5 and 6 use 年 月 日 (6 drops the year); any other style
        // returns an empty string.
        switch (item_day) {
        case 0:
            str = year + "/" + month1 + "/" + day1;
            break;
            
        case 1:
            str = month1 + "/" + day1 + "/" + year;
            break;
        
        case 2:
            str = day1 + "/" + month1 + "/" + year;
            break;
        case 3:
            // The padded month is parsed back, so 03 becomes 3 and looks up Mar.
            str = getEnglishSimplifyMounth(Integer.parseInt(month1)) + " " + day1+"," + year;
            break;
            
        case 4:
            str = day1 + " " + getEnglishMounth(Integer.parseInt(month1))+"," + year;
            break;
        
        case 5:
            str = year + "年"+ month1 + "月"+ day1 + "日";
            break;
        case 6:
            str = month1 + "月" + day1 + "日";
            break;
        }
        return str;
    }
    /**
     * 根据选中的模式得到星期的文字
     */
    private String selectWeek(int week, int item_week) {
        String WEEK ="";
        // week is Calendar.DAY_OF_WEEK, 1 for Sunday through 7 for Saturday; item_week 0 gives
        // Chinese names, 1 short English, 2 full English, and any other value an empty string.
        switch (week) {
        case 1:
            if(item_week==0){
                WEEK = "星期天";
            }else if(item_week==1){
                WEEK ="Sun";
            }else if(item_week==2){
                WEEK ="Sunday";
            }
            break;
        case 2:
            if(item_week==0){
                WEEK = "星期一";
            }else if(item_week==1){
                WEEK ="Mon";
            }else if(item_week==2){
                WEEK ="Monday";
            }
            break;
        case 3:
            if(item_week==0){
                WEEK = "星期二";
            }else if(item_week==1){
                WEEK ="Tue";
            }else if(item_week==2){
                WEEK ="Tuesday ";
            }
            break; 
        case 4:
            if(item_week==0){
                WEEK = "星期三";
            }else if(item_week==1){
                WEEK ="Wed";
            }else if(item_week==2){
                WEEK ="Wednesday ";
            }
            break; 
        case 5:
            if(item_week==0){
                WEEK = "星期四";
            }else if(item_week==1){
                WEEK ="Thur";
            }else if(item_week==2){
                WEEK ="Thursday ";
            }
            break; 
        case 6:
            if(item_week==0){
                WEEK = "星期五";
            }else if(item_week==1){
                WEEK ="Fri";
            }else if(item_week==2){
                WEEK ="Friday ";
            }
            break; 
        case 7:
            if(item_week==0){
                WEEK = "星期六";
            }else if(item_week==1){
                WEEK ="Sat";
            }else if(item_week==2){
                WEEK ="Saturday ";
            }
            break;
        }
        return WEEK;
    }

    /**
     * 根据选中的模式格式化时间
     */
    private String selectTime(int item_time) {
        String str ="";
        int hour;
        String Str_second="";
        String Str_minute="";
        String Str_hour="";
        boolean amFlag  = true;
        // Styles 6 and 7 use the 12-hour field, 0..11, with 0 shown as 12 for noon and midnight;
        // AM_PM 0 means AM. Other styles use 0..23.
        if (item_time == 6 || item_time == 7) {//am||pm
            int am_pm = mCalendar.get(Calendar.AM_PM);
            if (am_pm == 0) {
                amFlag = true;
            }else{
                amFlag = false;
            }
            hour = mCalendar.get(Calendar.HOUR);
            if (hour == 0) {
                hour = 12;
            }
        } else {
            hour = mCalendar.get(Calendar.HOUR_OF_DAY);
        }
        
        int minute =  mCalendar.get(Calendar.MINUTE);
        int second = mCalendar.get(Calendar.SECOND);
        
        // Each field is padded to two digits: second 5 becomes 05.
        if ((second >= 0) && (second <= 9)) {
            Str_second="0"+second;
        }else{
            Str_second=""+second;
        }
        if ((minute >= 0) && (minute <= 9)) {
            Str_minute="0"+minute;
        }else{
            Str_minute=""+minute;
        }
        if ((hour >= 0) && (hour <= 9)) {
            Str_hour="0"+hour;
        }else{
            Str_hour=""+hour;
        }
        // Styles 0 to 5 use 24-hour values: 0 hh:mm:ss, 1 hh:mm, 2 and 4 with hour, minute and
        // second characters, 3 and 5 the same without seconds. Styles 6 and 7 put AM or PM after
        // or before hh:mm, so 13:05 in style 6 gives 01:05 PM. Other styles return an empty
        // string.
        switch (item_time) {
        case 0://hh:mm:ss   13:02:13
            str = Str_hour + ":" + Str_minute + ":" + Str_second;
            break;
        case 1://hh:mm   13:02
            str = Str_hour + ":" + Str_minute;
            break;
        case 2://hh时mm分ss秒 
            str =Str_hour + "时"+ Str_minute + "分"+ Str_second+"秒";
            break;
        case 3://hh时mm分
            str =Str_hour + "时"+ Str_minute + "分";
            break;
        case 4://hh時mm分ss秒 
            str =Str_hour + "時"+ Str_minute + "分"+ Str_second+"秒";
            break;
        case 5://hh時mm分
            str =Str_hour + "時"+ Str_minute + "分";
            break;
        case 6: //hh：mm  am/pm
            if(amFlag){
                str = Str_hour + ":" + Str_minute+" AM";
            }else{
                str = Str_hour + ":" + Str_minute+ " PM";
            }
            break; 
        case 7: //am/pm hh：mm
            if(amFlag){
                str = "AM " +Str_hour + ":" + Str_minute;
            }else{
                str =  "PM " + Str_hour + ":" + Str_minute;
            }
            break; 
        }
        return str;
    }
    
    /**
     * Takes a 1-based month, with 1 for January; values outside 1..12 return an empty string.
     */
    private String getEnglishMounth(int mounth){
        String str ="";
        switch ((mounth-1)) {
        case 0:
            str = "January";
            break;
        case 1:
            str = "February";
            break;
        case 2:
            str = "March";
            break;
        case 3:
            str = "April";
            break;
        case 4:
            str = "May";
            break;
        case 5:
            str = "June";
            break;
        case 6:
            str = "July";
            break;
        case 7:
            str = "August";
            break;
        case 8:
            str = "September";
            break;
        case 9:
            str = "October";
            break;
        case 10:
            str = "November";
            break;
        case 11:
            str = "December";
            break;
        }
        return str;
    }
    /**
     * Three-letter form of getEnglishMounth: same 1-based input, and an empty string outside
     * 1..12.
     */
    private String getEnglishSimplifyMounth(int mounth){
        String str ="";
        switch ((mounth-1)) {
        case 0:
            str = "Jan";
            break;
        case 1:
            str = "Feb";
            break;
        case 2:
            str = "Mar";
            break;
        case 3:
            str = "Apr";
            break;
        case 4:
            str = "May";
            break;
        case 5:
            str = "Jun";
            break;
        case 6:
            str = "Jul";
            break;
        case 7:
            str = "Aug";
            break;
        case 8:
            str = "Sep";
            break;
        case 9:
            str = "Oct";
            break;
        case 10:
            str = "Nov";
            break;
        case 11:
            str = "Dec";
            break;
        }
        return str;
    }
    /**
     * Supplies the styles that drawStr and getNumberClock read; set it before either of them runs.
     */
    public void setClockArea(ClockArea clockArea) {
        this.mClockArea = clockArea;
    }
    /**
     * The calendar has to exist before calculate() reads it, so these steps stay in this order.
     */
    private void init(Context context){
        mContext = context;
        mPaint = new Paint();
        mPaint.setColor(Color.RED);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1f);
        mCalendar = Calendar.getInstance();
        calculate();
    }
    /**
     * Changes widths computed at draw time from scale, such as hand strokes and the getNumberClock
     * margin, but not cricleWidth or timeLineB_H.
     */
    public void setScale(float scale_f){
        scale = scale_f;
    }
    public float getScale(){
        return scale;
    }
    /**
     * 设置时间偏移的毫秒
     * @param timemillins 
     */
    public void setTimeMillins(int timemillins){
        this.timeMillins=timemillins;
    }
    /**
     * Needed before getDialBitmap or getNumberClock; getSRCColckBitmap overwrites both width and
     * height from its ClockArea.
     */
    public void setBitmapWidth(int width){
        this.bitmap_Width=width;
    }
    public void setBitmapHeight(int height){
        this.bitmap_Height=height;
    }


}
