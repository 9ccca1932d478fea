/*
 * Renders an analog clock face (hands, optional rim, hour marks, numerals, and date, weekday,
 * AM/PM and caption text) either on screen or into bitmaps. Callers set it up through the setters,
 * which only store values; the new settings show on the next draw or bitmap request. Each
 * rendering path first calls calculate(), which reads the current time shifted by timeMillins.
 * onDraw paints everything onto a square of side min(Bit_Width, Bit_Heigh) anchored at the canvas
 * origin, and getAnalogClockBitmap reuses onDraw by centring that square in a fresh bitmap.
 * getBorderClock repeats only the face decoration, without hands, date or weekday, on a bitmap
 * shrunk by borderWidth; both paths overwrite the shared fields circleX, r, fontSize and mPaint.
 */
package cn.fenvinor.simplecolorprogram;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import cn.fenvinor.richeditor.TypefaceManager;
import cn.fenvinor.simplecolorprogram.edit.FontsLibrary;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * backStyle picks the face decoration: 0 draws sixty dots, with larger ones at the hours; 1 and 2
 * draw a rim with Arabic or Roman numerals; 3 and 4 draw those numerals without a rim; 5 and 6
 * draw a rim, short tick lines and Arabic or Roman numerals. Any other value draws none of these,
 * leaving only hands, text and the centre dot.
 */
public class AnalogClockView extends View {

	/**
	 * One Calendar is reused for every time read; calculate() moves it to the current time plus
	 * timeMillins, and the date, weekday and AM/PM strings are all formatted from it.
	 */
	private Calendar mCalendar; // 用于时间
	/**
	 * Despite the name, this holds hours plus a fraction in the range 0 to 12, not degrees; onDraw
	 * turns it into an angle with /12*360. For example, 3:30 gives 3.5, which becomes 105 degrees.
	 */
	private float hourDegrees;// 时针旋转角度
	/**
	 * Minutes plus the fraction given by the seconds, from 0 to just under 60; onDraw turns it
	 * into an angle with /60*360. For example, 15 min 30 s gives 15.5, which becomes 93 degrees.
	 */
	private float minDegrees;// 分针旋转角度
	private float secDegrees;// 秒针旋转角度

	/**
	 * Offset in milliseconds added to the system clock before every time read, so 3600000 shows
	 * the clock one hour ahead. It is an int, which limits the offset to roughly plus or minus
	 * 24.8 days.
	 */
	private int timeMillins = 0;

	/**
	 * Shared colour for the rim, the dots, the tick lines, the numerals and the centre dot.
	 */
	private int bordColor = 0xffff0000; // 边框颜色
	private int HourHandColor = 0xffff0000; // 时针颜色
	private int MinHandColor = 0xffff0000; // 分针颜色
	private int SecHandColor = 0xffff0000; // 秒针颜色

	/**
	 * Rim stroke width, also used as the inset of the 12, 3, 6 and 9 tick lines and numerals from
	 * the edge. onDraw scales the stroke by circleX/100, while getBorderClock uses it unscaled.
	 */
	private int cricleWidth = 1;// 边框宽度
	/**
	 * Pixels removed from both Bit_Width and Bit_Heigh by getBorderClock; with backStyle 0, half
	 * of it also shrinks the dot ring radius.
	 */
	private int borderWidth = 0;// 边框与边框的间距
	private int backStyle = 0;// 背景样式
	/**
	 * Radii of the hour dots and minute dots in getBorderClock; onDraw also uses r_mm to pull r
	 * inward for backStyle 0.
	 */
	private int r_mm = 2; // 方格大刻度
	private int r_ss = 1; // 小刻度

	/**
	 * Overwritten on every onDraw with the pattern that setDateFormat returns for dateStyle.
	 */
	private String mFormat = null; // 时间格式
	private String weekFormat = null;// 星期格式
	private int dateStyle = 0;// 时间样式
	private int weekStyle = 0;// 星期样式
	/**
	 * Both draw paths clamp this field to 9..36 and keep the clamped value, so a value set outside
	 * that range is lost after the first draw.
	 */
	private int fontSize = 12;// 字体大小
        
	/**
	 * Caption drawn centred a quarter of the face's height below the top; it is skipped when null
	 * or when topTextSelect is false.
	 */
	private String toptext = null;// 上显示的文字

	private boolean dateSelect = true; // 时间选择
	private boolean weekSelect = true; // 星期选择
	private boolean AMSelect = false; // 上午下午选择
	private boolean topTextSelect = true;// 上显示文字选择

	private int dateColour = 0xffff0000;// 时间颜色
	private int weekColour = 0xffff0000;// 星期颜色
	private int AMColour = 0xffff0000;// 上午下午颜色
	private int toptextColour = 0xffff0000;// 上显示文字颜色

	private Typeface typeface = Typeface.SANS_SERIF;
	
	/**
	 * Each holds only the last bitmap its getter created; every call replaces it with a new
	 * bitmap.
	 */
	private Bitmap AnalogClockBitmap; // 模拟时钟bitmap
	private Bitmap BorderClockBitmap; // 直接显示边框时钟bitmap

	/**
	 * Together with Bit_Heigh, this sets the view size through setLayoutParams and the size of
	 * every generated bitmap; the smaller of the two is the side of the square clock face.
	 */
	private int Bit_Width = 800; //模拟时钟的宽
	private int Bit_Heigh = 800;//模拟时钟的高

	private SimpleDateFormat myFmt2;// 日期格式
	private Paint mPaint; // 画笔
	/**
	 * Weekday label last produced by setWeekFormat; onDraw draws it when weekSelect is set.
	 */
	private String weekStr;
	/**
	 * Half the side of the square face. The face starts at the origin, so this one value is the
	 * centre's x and y and also the outer radius. Both draw paths recompute it.
	 */
	int circleX; // 圆心x坐标
	/**
	 * Radius of the dot ring, rim and ticks. Each draw path recomputes it from circleX and
	 * backStyle, and onDraw leaves it at circleX - cricleWidth when it finishes.
	 */
	int r; //半径变量
	Context context;

	/**
	 * Length in pixels of the tick lines for backStyle 5 and 6; the numerals are inset by this
	 * value plus 2.
	 */
	int timeLineB_H = 5;

	/**
	 * The font is looked up by family name through TypefaceManager. The calendar is ready before
	 * any draw, but mPaint stays unset until a draw path creates it.
	 */
	public AnalogClockView(Context context) {
		super(context);
		this.context = context;
		typeface= TypefaceManager.getInstance(context).getTypefaceByFamilyName("宋体", context);
		initTime();
	}

	public AnalogClockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		typeface= TypefaceManager.getInstance(context).getTypefaceByFamilyName("宋体", context);
		initTime();
	}

	/**
	 * Only this constructor creates mPaint here; onDraw and getBorderClock replace it with a new
	 * Paint anyway.
	 */
	public AnalogClockView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		typeface= TypefaceManager.getInstance(context).getTypefaceByFamilyName("宋体", context);
		mPaint = new Paint();
		initTime();
	}

	/*
	 * 初始化时钟
	 */
	private void initTime() {
		// The calendar is created only once, so a second call just refreshes the hand positions.
		if (mCalendar == null) {
			mCalendar = Calendar.getInstance();
		}
		calculate();
	}

	/*
	 * 设置外边框间距
	 */
	public void setBorderWidth(int borderWidth) {
		this.borderWidth = borderWidth;
	}

	/*
	 * 设置模拟时钟的宽
	 */
	public void setBit_Width(int bit_Width) {
		// This only stores the value. The view adopts the new size when setLayoutParams next runs,
		// and the bitmaps use it on the next getter call.
		Bit_Width = bit_Width;
	}

	/*
	 * 设置模拟时钟的高度
	 */
	public void setBit_Heigh(int bit_Heigh) {
		Bit_Heigh = bit_Heigh;
	}

	/*
	 * 设置时针颜色
	 */
	public void setHourHandColor(int hourHandColor) {
		HourHandColor = hourHandColor;
	}

	/*
	 * 设置分针颜色
	 */
	public void setMinHandColor(int minHandColor) {
		MinHandColor = minHandColor;
	}

	/*
	 * 设置秒针颜色
	 */
	public void setSecHandColor(int secHandColor) {
		SecHandColor = secHandColor;
	}

	/*
	 * 设置时差
	 */
	public void setTimeMillins(int timemillins) {
		// The offset is in milliseconds and may be negative; it takes effect at the next
		// calculate().
		this.timeMillins = timemillins;
	}

	/*
	 * 设置时间上午下午选择
	 */
	public void setAMSelect(boolean aaSelect) {
		this.AMSelect = aaSelect;
	}

	/*
	 * 设置日期选择
	 */
	public void setDateSelect(Boolean dateselect) {
		// The Boolean argument is unboxed on assignment, so passing null throws
		// NullPointerException.
		this.dateSelect = dateselect;
	}

	/*
	 * 设置星期选择
	 */
	public void setWeekSelect(boolean weekSelect) {
		this.weekSelect = weekSelect;
	}

	/*
	 * 设置上显示文字选择
	 */
	public void setTopTextSelect(boolean topTextSelect) {
		this.topTextSelect = topTextSelect;
	}

	/*
	 * 设置日期颜色
	 */
	public void setDateColour(int dateColour) {
		this.dateColour = dateColour;
	}

	/*
	 * 设置星期颜色
	 */
	public void setWeekColour(int weekColour) {
		this.weekColour = weekColour;
	}

	/*
	 * 设置时间上午下午颜色
	 */
	public void setAMColour(int aaColour) {
		AMColour = aaColour;
	}

	/*
	 * 设置上显示文字颜色
	 */
	public void setToptextColour(int toptextcolour) {
		this.toptextColour = toptextcolour;
	}

	/*
	 * 设置上显示文字
	 */
	public void setToptext(String toptext) {
		// Set null to hide the caption.
		this.toptext = toptext;
	}

	/*
	 * 设置字体大小
	 */
	public void setFontSize(int fontSize) {
		// Any value is accepted here, but the next draw clamps it into 9..36.
		this.fontSize = fontSize;
	}

	/*
	 * 设置星期样式
	 */
	public void setWeekStyle(int weekInt) {
		// 0 gives Chinese day names, 1 short English names and 2 full English names. Any other
		// value leaves the previous label in place.
		weekStyle = weekInt;

	}

	/*
	 * 设置背景样式
	 */
	public void setBackStyle(int backstyle) {
		// See the class comment for what values 0 to 6 draw.
		this.backStyle = backstyle;
	}

	/*
	 * 设置日期样式
	 */
	public void setDateStyle(int datestyle) {
		// The value is an index into setDateFormat's switch; unlisted values fall back to
		// year/month/day with slashes.
		this.dateStyle = datestyle;
	}

	/*
	 * 获取模拟时钟bitmap
	 */
	public Bitmap getAnalogClockBitmap() {
		// A new bitmap of the full configured size is allocated on every call, and the previous
		// one is not reused.
		AnalogClockBitmap = Bitmap.createBitmap(Bit_Width,
				Bit_Heigh, Config.ARGB_8888);
		Canvas canvas = new Canvas(AnalogClockBitmap);
		Matrix matrix = new Matrix();
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setStyle(Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND); // 设置外边缘；
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setAntiAlias(true); // 抗锯齿
		paint.setStrokeWidth(1);
		paint.setDither(true); // 防抖动
		// onDraw sizes the face from Bit_Width and Bit_Heigh, not from the canvas, and always
		// places it at the origin. This translation centres that square along the longer side; for
		// 800x600 it shifts by (100, 0), so the face centre (300, 300) lands at (400, 300).
		if (Bit_Width > Bit_Heigh) {
			matrix.setTranslate(Bit_Width / 2 - Bit_Heigh / 2, 0);
		} else {
			matrix.setTranslate(0, Bit_Heigh / 2 - Bit_Width / 2);
		}
		canvas.setMatrix(matrix);
		// drawPaint covers the clip with the black paint before the clock is drawn over it.
		canvas.drawPaint(paint);
		// View.draw runs onDraw on this bitmap canvas, so the result matches the on-screen
		// rendering, including hands and text.
		draw(canvas);
		return AnalogClockBitmap;
	}

	/*
	 * 获取直接显示边框模拟时钟bitmap
	 */
	public Bitmap getBorderClock() {
		// Refreshes the time fields, although this path draws no hands or time text.
		calculate();
		// For example, an 800x800 clock with borderWidth 20 gives a 780x780 bitmap.
		int Width = Bit_Width - borderWidth; // 剩余宽度
		int High = Bit_Heigh - borderWidth; // 剩余高度
		// The clamp is written back to the field, so it also affects later onDraw calls.
		if (fontSize <= 9) {
			fontSize = 9;
		} else if (fontSize >= 36) {
			fontSize = 36;
		}

		BorderClockBitmap = Bitmap.createBitmap(Width, High,
				Config.ARGB_8888);
		Canvas canvas = new Canvas(BorderClockBitmap);
		mPaint = new Paint();
		Matrix matrix = new Matrix();
		mPaint.setAntiAlias(false);
		// Integer division already floors the value. For 780x780, circleX is 390 and the
		// translation is (0, 0); a wider bitmap shifts the square right instead.
		if (Width > High) {
			circleX = (int) Math.floor(High / 2);
			matrix.setTranslate(Width / 2 - circleX, 0);
		} else {
			circleX = (int) Math.floor(Width / 2);
			matrix.setTranslate(0, High / 2 - circleX);
		}
		canvas.setMatrix(matrix);

		// With dots, the ring is pulled in by the dot radius and half the border. In the example,
		// 390 - 2 - 10 gives r = 378.
		if (backStyle == 0) {
			r = circleX - r_mm - borderWidth / 2;
		} else {
			r = circleX - cricleWidth;
		}

		
		// 背景开关
		if (backStyle == 0) {
			mPaint.setColor(bordColor);
			mPaint.setStyle(Style.FILL);
			// 方格点
			canvas.drawCircle(circleX, r_mm, r_mm, mPaint);
			canvas.drawCircle((int) (circleX + r * Math.cos(Math.toRadians(60))),
					(int) (circleX - r * Math.cos(Math.toRadians(30))), r_mm,
					mPaint);
			canvas.drawCircle((int) (circleX + r * Math.cos(Math.toRadians(30))),
					(int) (circleX - r * Math.cos(Math.toRadians(60))), r_mm,
					mPaint);
			if (High <= Width) { // 方格点
				// These two dots sit r_mm in from the right and bottom edges of the square, whose
				// side is the shorter of Width and High.
				canvas.drawCircle(High - r_mm, circleX, r_mm, mPaint);
				canvas.drawCircle(circleX, High - r_mm , r_mm, mPaint);
			} else {
				canvas.drawCircle(Width - r_mm, circleX, r_mm, mPaint);
				canvas.drawCircle(circleX, Width - r_mm, r_mm, mPaint);
			}

			canvas.drawCircle((int) (circleX + r * Math.cos(Math.toRadians(30))),
					(int) (circleX + r * Math.cos(Math.toRadians(60))), r_mm,
					mPaint);
			canvas.drawCircle((int) (circleX + r * Math.cos(Math.toRadians(60))),
					(int) (circleX + r * Math.cos(Math.toRadians(30))), r_mm,
					mPaint);
			canvas.drawCircle((int) (circleX - r * Math.cos(Math.toRadians(60))),
					(int) (circleX + r * Math.cos(Math.toRadians(30))), r_mm,
					mPaint);
			canvas.drawCircle((int) (circleX - r * Math.cos(Math.toRadians(30))),
					(int) (circleX + r * Math.cos(Math.toRadians(60))), r_mm,
					mPaint);
			canvas.drawCircle(r_mm, circleX, r_mm, mPaint);
			canvas.drawCircle((int) (circleX - r * Math.cos(Math.toRadians(30))),
					(int) (circleX - r * Math.cos(Math.toRadians(60))), r_mm,
					mPaint);
			canvas.drawCircle((int) (circleX - r * Math.cos(Math.toRadians(60))),
					(int) (circleX - r * Math.cos(Math.toRadians(30))), r_mm,
					mPaint);
			// Each of the twelve loops places four minute dots, 6 degrees apart, between two
			// adjacent hour dots, so the full ring has sixty positions. cos(90 - a) stands in for
			// sin(a), measured clockwise from 12. In the example, i = 1 gives the 6-degree dot at
			// (430, 14) after rounding.
			for (int i = 1; i < 5; i++) {
				canvas.drawCircle(
						(int) Math
								.round(circleX + r * Math.cos(Math.toRadians(90 - i * 6))),
						(int) Math
								.round(circleX - r * Math.cos(Math.toRadians(i * 6))),
						r_ss, mPaint);
			}
			// The angle here runs 30 + 6i degrees, which covers the dots between 1 and 2 o'clock.
			for (int i = 1; i < 5; i++) {
				canvas.drawCircle(
						(int) Math
								.round(circleX + r * Math.cos(Math.toRadians(60 - i * 6))),
						(int) Math
								.round(circleX
										- r
										* Math.cos(Math
												.toRadians(i * 6 + 30))), r_ss,
						mPaint);
			}
			for (int i = 1; i < 5; i++) {
				canvas.drawCircle(
						(int) Math
								.round(circleX + r * Math.cos(Math.toRadians(30 - i * 6))),
						(int) Math
								.round(circleX
										- r
										* Math.cos(Math
												.toRadians(i * 6 + 60))), r_ss,
						mPaint);
			}
			// From here the angle is measured from 3 o'clock, so the roles of the two cosines swap
			// and y grows downward.
			for (int i = 1; i < 5; i++) {
				canvas.drawCircle(
						(int) Math
								.round(circleX + r * Math.cos(Math.toRadians(i * 6))),
						(int) Math
								.round(circleX
										+ r
										* Math.cos(Math
												.toRadians(90 - i * 6))), r_ss,
						mPaint);
			}
			for (int i = 1; i < 5; i++) {
				canvas.drawCircle(
						(int) Math
								.round(circleX
										+ r
										* Math.cos(Math
												.toRadians(i * 6 + 30))),
						(int) Math
								.round(circleX + r
										* Math.cos(Math.toRadians(60 - i * 6))),
						r_ss, mPaint);
			}
			for (int i = 1; i < 5; i++) {
				canvas.drawCircle(
						(int) Math
								.round(circleX
										+ r
										* Math.cos(Math
												.toRadians(i * 6 + 60))),
						(int) Math
								.round(circleX + r
										* Math.cos(Math.toRadians(30 - i * 6))),
						r_ss, mPaint);
			}

			// This loop and the next two mirror the right half to the left, covering 6 to 9
			// o'clock.
			for (int i = 1; i < 5; i++) {
				canvas.drawCircle(
						(int) Math
								.round(circleX
										- r
										* Math.cos(Math
												.toRadians(90 - i * 6))),
						(int) Math
								.round(circleX + r
										* Math.cos(Math.toRadians(i * 6))), r_ss,
						mPaint);
			}
			for (int i = 1; i < 5; i++) {
				canvas.drawCircle(
						(int) Math
								.round(circleX
										- r
										* Math.cos(Math
												.toRadians(60 - i * 6))),
						(int) Math
								.round(circleX + r
										* Math.cos(Math.toRadians(i * 6 + 30))),
						r_ss, mPaint);
			}
			for (int i = 1; i < 5; i++) {
				canvas.drawCircle(
						(int) Math
								.round(circleX
										- r
										* Math.cos(Math
												.toRadians(30 - i * 6))),
						(int) Math
								.round(circleX + r
										* Math.cos(Math.toRadians(i * 6 + 60))),
						r_ss, mPaint);
			}

			// The last three loops cover 9 to 12 o'clock, with both coordinates taken from the
			// centre.
			for (int i = 1; i < 5; i++) {
				canvas.drawCircle(
						(int) Math
								.round(circleX
										- r
										* Math.cos(Math.toRadians(i * 6))),
						(int) Math
								.round(circleX
										- r
										* Math.cos(Math
												.toRadians(90 - i * 6))), r_ss,
						mPaint);
			}
			for (int i = 1; i < 5; i++) {
				canvas.drawCircle(
						(int) Math
								.round(circleX
										- r
										* Math.cos(Math
												.toRadians(i * 6 + 30))),
						(int) Math
								.round(circleX
										- r
										* Math.cos(Math
												.toRadians(60 - i * 6))), r_ss,
						mPaint);
			}
			for (int i = 1; i < 5; i++) {
				canvas.drawCircle(
						(int) Math
								.round(circleX
										- r
										* Math.cos(Math
												.toRadians(i * 6 + 60))),
						(int) Math
								.round(circleX
										- r
										* Math.cos(Math
												.toRadians(30 - i * 6))), r_ss,
						mPaint);
			}
		}

		// Antialiasing is turned on only for the rim stroke, then turned off again so the text
		// below draws without it.
		if (backStyle == 1 || backStyle == 2 || backStyle == 5 || backStyle == 6) {
			mPaint.setAntiAlias(true);
			mPaint.setStyle(Style.STROKE);
			mPaint.setStrokeWidth(cricleWidth);
			mPaint.setColor(bordColor);
			canvas.drawCircle(circleX, circleX,
					r, mPaint);
			mPaint.setAntiAlias(false);
		}
		mPaint.setTextSize(fontSize);
		mPaint.setStyle(Style.FILL);
		mPaint.setStrokeWidth(2);
		// 上显示文字选择
		if (topTextSelect) {
			// The caption baseline is circleX/2 + fontSize/2, and x is centred on the measured
			// width. With circleX 390 and fontSize 12, the baseline is 201.
			if (null != toptext && toptext != "") {
				mPaint.setColor(toptextColour);
				float fontWidth_t = mPaint.measureText(toptext);
				canvas.drawText(toptext, circleX - fontWidth_t
						/ 2, circleX / 2 + fontSize / 2, mPaint);
			}
		}
	
		// Each tick runs timeLineB_H pixels inward from radius r along an hour direction. The 12,
		// 3, 6 and 9 ticks start cricleWidth in from the square's edge instead.
		if (backStyle == 5 || backStyle == 6) {
			mPaint.setColor(bordColor);
			// 直线表
			canvas.drawLine(circleX, cricleWidth,
					circleX, cricleWidth + timeLineB_H, mPaint);
			canvas.drawLine((float) (circleX + r
					* Math.cos(Math.toRadians(60))), (float) (circleX - r
					* Math.cos(Math.toRadians(30))), (float) (circleX + (r - timeLineB_H)
					* Math.cos(Math.toRadians(60))), (float) (circleX - (r - timeLineB_H)
					* Math.cos(Math.toRadians(30))), mPaint);
			canvas.drawLine((float) (circleX + r
					* Math.cos(Math.toRadians(30))), (float) (circleX - r
					* Math.cos(Math.toRadians(60))), (float) (circleX + (r - timeLineB_H)
					* Math.cos(Math.toRadians(30))), (float) (circleX - (r - timeLineB_H)
					* Math.cos(Math.toRadians(60))), mPaint);
			canvas.drawLine(circleX * 2 - cricleWidth,
					circleX,
					circleX * 2 - cricleWidth - timeLineB_H,
					circleX, mPaint);
			canvas.drawLine((float) (circleX + r
					* Math.cos(Math.toRadians(30))), (float) (circleX + r
					* Math.cos(Math.toRadians(60))), (float) (circleX + (r - timeLineB_H)
					* Math.cos(Math.toRadians(30))), (float) (circleX + (r - timeLineB_H)
					* Math.cos(Math.toRadians(60))), mPaint);
			canvas.drawLine((float) (circleX + r
					* Math.cos(Math.toRadians(60))), (float) (circleX + r
					* Math.cos(Math.toRadians(30))), (float) (circleX + (r - timeLineB_H)
					* Math.cos(Math.toRadians(60))), (float) (circleX + (r - timeLineB_H)
					* Math.cos(Math.toRadians(30))), mPaint);
			canvas.drawLine(circleX,
					circleX * 2 - cricleWidth,
					circleX,
					circleX * 2 - cricleWidth - timeLineB_H,
					mPaint);

			canvas.drawLine((float) (circleX - r
					* Math.cos(Math.toRadians(60))), (float) (circleX + r
					* Math.cos(Math.toRadians(30))), (float) (circleX - (r - timeLineB_H)
					* Math.cos(Math.toRadians(60))), (float) (circleX + (r - timeLineB_H)
					* Math.cos(Math.toRadians(30))), mPaint);
			canvas.drawLine((float) (circleX - r
					* Math.cos(Math.toRadians(30))), (float) (circleX + r
					* Math.cos(Math.toRadians(60))), (float) (circleX - (r - timeLineB_H)
					* Math.cos(Math.toRadians(30))), (float) (circleX + (r - timeLineB_H)
					* Math.cos(Math.toRadians(60))), mPaint);
			canvas.drawLine(cricleWidth,
					circleX, cricleWidth + timeLineB_H,
					circleX, mPaint);
			canvas.drawLine((float) (circleX - r
					* Math.cos(Math.toRadians(30))), (float) (circleX - r
					* Math.cos(Math.toRadians(60))), (float) (circleX - (r - timeLineB_H)
					* Math.cos(Math.toRadians(30))), (float) (circleX - (r - timeLineB_H)
					* Math.cos(Math.toRadians(60))), mPaint);
			canvas.drawLine((float) (circleX - r
					* Math.cos(Math.toRadians(60))), (float) (circleX - r
					* Math.cos(Math.toRadians(30))), (float) (circleX - (r - timeLineB_H)
					* Math.cos(Math.toRadians(60))), (float) (circleX - (r - timeLineB_H)
					* Math.cos(Math.toRadians(30))), mPaint);
		}

		// Numerals are inset 2 pixels further than the tick length so they clear the ticks.
		int timeLineB_h = timeLineB_H + 2;

		// 数字表
		if (backStyle == 1 || backStyle == 3 || backStyle == 5) {

			mPaint.setTextSize( fontSize);
			mPaint.setAntiAlias(false);

			mPaint.setStyle(Style.FILL);
			mPaint.setStrokeWidth(1);

			mPaint.setColor(bordColor);

			// drawText's y is the baseline. Upper labels therefore add the text size to push their
			// glyphs inside the ring, and right-side labels subtract the text size from the radius
			// because text extends rightward from x. In this bitmap the size is the unscaled
			// fontSize.
			canvas.drawText("12", circleX - mPaint.getTextSize() / 2,
					cricleWidth + timeLineB_h + mPaint.getTextSize(),
					mPaint);
			canvas.drawText("1", (float) (circleX + (circleX - timeLineB_h - mPaint.getTextSize())
					* Math.cos(Math.toRadians(60))), (float) (circleX - (circleX - timeLineB_h)
					* Math.cos(Math.toRadians(30)) + mPaint.getTextSize()), mPaint);
			canvas.drawText("2", (float) (circleX + (circleX - timeLineB_h - mPaint.getTextSize())
					* Math.cos(Math.toRadians(30))), (float) (circleX - (circleX - timeLineB_h)
					* Math.cos(Math.toRadians(60)) + mPaint.getTextSize()), mPaint);
			canvas.drawText("3", circleX * 2 - cricleWidth
					- timeLineB_h * 2, circleX + mPaint.getTextSize()
					/ 2, mPaint);
			canvas.drawText("4", (float) (circleX + (circleX - timeLineB_h - mPaint.getTextSize())
					* Math.cos(Math.toRadians(30))), (float) (circleX + (circleX - timeLineB_h)
					* Math.cos(Math.toRadians(60))), mPaint);
			canvas.drawText("5", (float) (circleX + (circleX - timeLineB_h - mPaint.getTextSize())
					* Math.cos(Math.toRadians(60))), (float) (circleX + (circleX - timeLineB_h)
					* Math.cos(Math.toRadians(30))), mPaint);
			canvas.drawText("6",
					circleX - mPaint.getTextSize() / 2, circleX * 2
							- cricleWidth - timeLineB_h, mPaint);
			canvas.drawText("7", (float) (circleX - (circleX - timeLineB_h + mPaint.getTextSize())
					* Math.cos(Math.toRadians(60))), (float) (circleX + (circleX - timeLineB_h)
					* Math.cos(Math.toRadians(30))), mPaint);
			canvas.drawText("8", (float) (circleX - (circleX - timeLineB_h) * Math.cos(Math
					.toRadians(30))), (float) (circleX + (circleX - timeLineB_h)
					* Math.cos(Math.toRadians(60))), mPaint);
			canvas.drawText("9",
					cricleWidth + timeLineB_h, circleX + mPaint.getTextSize()
					/ 2, mPaint);
			canvas.drawText("10", (float) (circleX - (circleX - timeLineB_h)
					* Math.cos(Math.toRadians(30))), (float) (circleX - (circleX - timeLineB_h)
					* Math.cos(Math.toRadians(60))
					+ mPaint.getTextSize()), mPaint);
			canvas.drawText("11", (float) (circleX - (circleX - timeLineB_h + mPaint.getTextSize())
					* Math.cos(Math.toRadians(60))), (float) (circleX - (circleX - timeLineB_h)
					* Math.cos(Math.toRadians(30)) + mPaint.getTextSize()), mPaint);
		}

		// 罗马表
		if (backStyle == 2 || backStyle == 4 || backStyle == 6) {

			
			mPaint.setTextSize( fontSize);
			mPaint.setAntiAlias(false);

			mPaint.setStyle(Style.FILL);
			mPaint.setStrokeWidth(1);

			mPaint.setColor(bordColor);

			// Uses the same placement as the Arabic numerals, with single Roman numeral characters
			// instead.
			canvas.drawText("Ⅻ",
					circleX - mPaint.getTextSize() / 2,
					cricleWidth + timeLineB_h + mPaint.getTextSize(),
					mPaint);
			canvas.drawText("Ⅰ", (float) (circleX + (circleX - timeLineB_h - mPaint.getTextSize())
					* Math.cos(Math.toRadians(60))), (float) (circleX - (circleX - timeLineB_h)
					* Math.cos(Math.toRadians(30))
					+ mPaint.getTextSize()), mPaint);
			canvas.drawText("Ⅱ", (float) (circleX + (circleX - timeLineB_h - mPaint.getTextSize())
					* Math.cos(Math.toRadians(30))), (float) (circleX - (circleX - timeLineB_h)
					* Math.cos(Math.toRadians(60))
					+ mPaint.getTextSize()), mPaint);
			canvas.drawText("Ⅲ", circleX * 2 - cricleWidth
					- timeLineB_h * 2, circleX + mPaint.getTextSize()/ 2, mPaint);
			canvas.drawText("Ⅳ", (float) (circleX + (circleX - timeLineB_h - mPaint.getTextSize())
					* Math.cos(Math.toRadians(30))), (float) (circleX + (circleX - timeLineB_h)
					* Math.cos(Math.toRadians(60))), mPaint);
			canvas.drawText("Ⅴ", (float) (circleX + (circleX - timeLineB_h - mPaint.getTextSize())
					* Math.cos(Math.toRadians(60))), (float) (circleX + (circleX - timeLineB_h)
					* Math.cos(Math.toRadians(30))), mPaint);
			canvas.drawText("Ⅵ",
					circleX - mPaint.getTextSize()/ 2, circleX * 2
							- cricleWidth - timeLineB_h, mPaint);
			canvas.drawText("Ⅶ", (float) (circleX - (circleX - timeLineB_h + mPaint.getTextSize())
					* Math.cos(Math.toRadians(60))), (float) (circleX + (circleX - timeLineB_h)
					* Math.cos(Math.toRadians(30))), mPaint);
			canvas.drawText("Ⅷ", (float) (circleX - (circleX - timeLineB_h)
					* Math.cos(Math.toRadians(30))), (float) (circleX + (circleX - timeLineB_h)
					* Math.cos(Math.toRadians(60))), mPaint);
			canvas.drawText("Ⅸ",
					cricleWidth + timeLineB_h, circleX + mPaint.getTextSize() / 2, mPaint);
			canvas.drawText("Ⅹ", (float) (circleX - (circleX - timeLineB_h)
					* Math.cos(Math.toRadians(30))), (float) (circleX - (circleX - timeLineB_h)
					* Math.cos(Math.toRadians(60))+ mPaint.getTextSize()), mPaint);
			canvas.drawText("Ⅺ", (float) (circleX - (circleX - timeLineB_h + mPaint.getTextSize())
					* Math.cos(Math.toRadians(60))), (float) (circleX - (circleX - timeLineB_h)
					* Math.cos(Math.toRadians(30)) + mPaint.getTextSize()), mPaint);
		}

		return BorderClockBitmap;
	}

	/*
	 * 计算指针角度
	 */
	private void calculate() {
		// Because of timeMillins, every derived field reflects the shifted time.
		mCalendar.setTimeInMillis(System.currentTimeMillis() +timeMillins);
		SimpleDateFormat sdt = new SimpleDateFormat("HH");
		SimpleDateFormat sds = new SimpleDateFormat("ss");
		SimpleDateFormat sdm = new SimpleDateFormat("mm");
		// "HH" yields 0..23, which is then folded to 0..12. 13:00 becomes 1, and both 0 and 12 map
		// to a full turn of the hour hand.
		int hour = Integer.parseInt(sdt.format(mCalendar.getTime()));
		int sec = Integer.parseInt(sds.format(mCalendar.getTime()));
		int min = Integer.parseInt(sdm.format(mCalendar.getTime()));
		hour = hour > 12 ? hour - 12 : hour;
		hourDegrees = hour + min / 60f;
		minDegrees = min + sec / 60f;
		// Unlike the other two, this is already in degrees. Each second adds 6: second 0 gives
		// 0, second 15 gives 90 and second 30 gives 180.
		secDegrees = sec * 6;
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		// The view always takes the configured size, whatever the caller puts in params; the
		// setters for the size must therefore run before the params are applied.
		params.width = Bit_Width;
		params.height = Bit_Heigh;
		super.setLayoutParams(params);
	}

	//绘制表盘
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		// The time, the date pattern and the weekday label are all refreshed on every frame, so
		// each frame shows the current moment.
		calculate();
		mFormat = setDateFormat(dateStyle);
		setWeekFormat(weekStyle);

		mPaint = new Paint();
		mPaint.setAntiAlias(false);

		// The face is the square of side min(Bit_Width, Bit_Heigh) at the canvas origin. For
		// example, 800x600 gives circleX = 300.
		if (this.Bit_Width > this.Bit_Heigh) {
			circleX = Bit_Heigh / 2;
		} else {
			circleX = Bit_Width / 2;
		}
		// Half the width of each hand's base and the radius of the centre dot. Faces under 100 px
		// radius use 2, larger ones 5.
		int r_hand = 0;
		if (circleX < 100) {
			r_hand = 2;
		} else {
			r_hand = 5;
		}

		if (backStyle == 0) {
			r = circleX - r_mm;
		} else {
			r = circleX - cricleWidth;
		}

		
		if (fontSize <= 9) {
			fontSize = 9;
		} else if (fontSize >= 36) {
			fontSize = 36;
		}

		// ---------------------------------------------画表针
		// 秒针线长
		canvas.save();
		mPaint.setColor(SecHandColor);
		Path path_s = new Path();
		path_s.moveTo(-r_hand, 0);
		// The second hand reaches circleX - circleX*2/7 in integer math; for circleX 400 the tip
		// is 286 px out.
		path_s.lineTo(0, -circleX + circleX * 2 / 7);
		path_s.lineTo(r_hand, 0);
		path_s.close();
		canvas.translate(circleX, circleX);
		canvas.rotate(secDegrees);
		canvas.drawPath(path_s, mPaint);
		canvas.restore();
		canvas.save();
		// 分针线长
		mPaint.setColor(MinHandColor);
		Path path_m = new Path();
		path_m.moveTo(-r_hand, 0);
		// The minute hand is shorter: 400 - 171 = 229 px for circleX 400.
		path_m.lineTo(0, -circleX + circleX * 3 / 7);
		path_m.lineTo(r_hand, 0);
		path_m.close();
		canvas.translate(circleX, circleX);
		canvas.rotate((minDegrees / 60) * 360);
		canvas.drawPath(path_m, mPaint);
		canvas.restore();
		canvas.save();
		// 时针线长
		mPaint.setColor(HourHandColor);
		Path path_h = new Path();
		path_h.moveTo(-r_hand, 0);
		// The hour hand is shortest: 400 - 228 = 172 px for circleX 400.
		path_h.lineTo(0, -circleX + circleX * 4 / 7);
		path_h.lineTo(r_hand, 0);
		path_h.close();
		canvas.translate(circleX, circleX);
		canvas.rotate((hourDegrees / 12) * 360);
		canvas.drawPath(path_h, mPaint);
		canvas.restore();

		// ------------------------------------------显示边框
		if (backStyle == 1 || backStyle == 2 || backStyle == 5 || backStyle == 6) {
			mPaint.setAntiAlias(true);
			mPaint.setStyle(Style.STROKE);
			// The stroke grows with the face; cricleWidth 1 at circleX 400 gives 4. Below circleX
			// 100 integer division yields 0, which Android draws as a hairline.
			mPaint.setStrokeWidth(cricleWidth * circleX / 100);
			mPaint.setColor(bordColor);
			canvas.drawCircle(circleX, circleX,
					r, mPaint);
			mPaint.setStyle(Style.FILL);
			mPaint.setAntiAlias(false);
		}

		mPaint.setTextSize(fontSize);
		mPaint.setStrokeWidth(2);
		FontMetrics fontMetrics = mPaint.getFontMetrics();
		
		float fontHeight = fontMetrics.bottom - fontMetrics.top;
		float textBaseY = Bit_Heigh - (Bit_Heigh - fontHeight) / 2 - fontMetrics.bottom;

		// 上显示上午下午
		if (AMSelect) {
			mPaint.setColor(AMColour);
			float fontWidth_A = mPaint.measureText((String)DateFormat.format("aa", mCalendar));
			canvas.drawText((String) DateFormat.format("aa", mCalendar), circleX - fontWidth_A
					/ 2, circleX/ 2  - (fontSize* circleX/ 100) , mPaint);
		}
		Bitmap bitmap;
		// 时间选择
		if (dateSelect) {
			mPaint.setColor(dateColour);
			mPaint.setTypeface(typeface);
			float fontWidth_d = mPaint.measureText(String.valueOf(DateFormat.format(mFormat, mCalendar)));
			FontsLibrary fontsLibrary = new FontsLibrary(context);
			bitmap = fontsLibrary.getFontBitmap(
					DateFormat.format(mFormat, mCalendar).toString(), fontSize, dateColour);
			if (weekSelect) {
				canvas.drawBitmap(
						bitmap,
						(float) circleX - bitmap.getWidth() / 2,
						(float) circleX + circleX / 2 - bitmap.getHeight(),
						mPaint);
			} else {
				canvas.drawBitmap(bitmap,
						(float) circleX - bitmap.getWidth() / 2, (float)
								circleX+ circleX / 2 - bitmap.getHeight() / 2,
						mPaint);
			}
			// Resetting the typeface keeps the caption and numerals drawn afterwards in the
			// default font.
			mPaint.setTypeface(null);
		}

		// 星期选择
		if (weekSelect) {
			mPaint.setColor(weekColour);
			mPaint.setTypeface(typeface);
			float fontWidth_w = mPaint.measureText(weekStr);
			FontsLibrary fontsLibrary = new FontsLibrary(context);
			bitmap = fontsLibrary.getFontBitmap(weekStr, fontSize, weekColour);

			if (dateSelect) {
				canvas.drawBitmap(bitmap, (float) circleX - bitmap.getWidth()
						/ 2, (float) circleX + circleX / 2, mPaint);
			} else {
				canvas.drawBitmap(bitmap, (float) circleX - bitmap.getWidth()
						/ 2, (float) circleX + circleX / 2 - bitmap.getHeight()
						/ 2, mPaint);
			}
			mPaint.setTypeface(null);
		}

		// 上显示文字选择
		if (topTextSelect) {
			if (null != toptext && toptext != "") {
				mPaint.setColor(toptextColour);

				float fontWidth_t = mPaint.measureText(toptext);
				canvas.drawText(toptext, circleX - fontWidth_t / 2,
						circleX / 2 + fontSize / 2,
						mPaint);
			}
		}

		// Dots are drawn after the hands, so they stay visible over them.
		if (backStyle == 0) {

			int r_m = 2;
			int r_s = 1;
			mPaint.setColor(bordColor);
			mPaint.setStyle(Style.FILL);
			// The 12, 3, 6 and 9 dots sit at the edges of the square. r then becomes circleX - 3
			// (397 for circleX 400) for the remaining hour dots and the minute dots, with the same
			// geometry as in getBorderClock but truncated instead of rounded.
			r -= r_m;
			// 方格点
			canvas.drawCircle(circleX,
					r_m, r_m, mPaint);
			if (Bit_Heigh <= Bit_Width) {
				canvas.drawCircle(Bit_Heigh - 4, circleX, r_m,
						mPaint);
				canvas.drawCircle(circleX, Bit_Heigh - r_m, r_m,
						mPaint);
			} else {
				canvas.drawCircle(Bit_Width - 4, circleX, r_m, mPaint);
				canvas.drawCircle(circleX, Bit_Width - r_m, r_m,
						mPaint);
			}
			r = r + r_m - r_s;
			canvas.drawCircle(
					(int) (circleX + r * Math.cos(Math.toRadians(60))),
					(int) (circleX - r * Math.cos(Math.toRadians(30))), r_m,
					mPaint);
			canvas.drawCircle(
					(int) (circleX + r * Math.cos(Math.toRadians(30))),
					(int) (circleX - r * Math.cos(Math.toRadians(60))), r_m,
					mPaint);
			canvas.drawCircle(
					(int) (circleX + r * Math.cos(Math.toRadians(30))),
					(int) (circleX + r * Math.cos(Math.toRadians(60))), r_m,
					mPaint);
			canvas.drawCircle(
					(int) (circleX + r * Math.cos(Math.toRadians(60))),
					(int) (circleX + r * Math.cos(Math.toRadians(30))), r_m,
					mPaint);
			canvas.drawCircle(
					(int) (circleX - r * Math.cos(Math.toRadians(60))),
					(int) (circleX + r * Math.cos(Math.toRadians(30))), r_m,
					mPaint);
			canvas.drawCircle(
					(int) (circleX - r * Math.cos(Math.toRadians(30))),
					(int) (circleX + r * Math.cos(Math.toRadians(60))), r_m,
					mPaint);
			canvas.drawCircle(r_m, circleX, r_m, mPaint);
			canvas.drawCircle(
					(int) (circleX - r * Math.cos(Math.toRadians(30))),
					(int) (circleX - r * Math.cos(Math.toRadians(60))), r_m,
					mPaint);
			canvas.drawCircle(
					(int) (circleX - r * Math.cos(Math.toRadians(60))),
					(int) (circleX - r * Math.cos(Math.toRadians(30))), r_m,
					mPaint);
			for (int i = 1; i < 5; i++) {
				canvas.drawCircle(
						(int) (circleX + r * Math.cos(Math.toRadians(90 - i * 6))),
						(int) (circleX - r * Math.cos(Math.toRadians(i * 6))),
						r_s, mPaint);
			}
			for (int i = 1; i < 5; i++) {
				canvas.drawCircle(
						(int) (circleX + r * Math.cos(Math.toRadians(60 - i * 6))),
						(int) (circleX - r
								* Math.cos(Math.toRadians(i * 6 + 30))), r_s,
						mPaint);
			}
			for (int i = 1; i < 5; i++) {
				canvas.drawCircle(
						(int) (circleX + r * Math.cos(Math.toRadians(30 - i * 6))),
						(int) (circleX - r
								* Math.cos(Math.toRadians(i * 6 + 60))), r_s,
						mPaint);
			}
			for (int i = 1; i < 5; i++) {
				canvas.drawCircle(
						(int) (circleX + r * Math.cos(Math.toRadians(i * 6))),
						(int) (circleX + r
								* Math.cos(Math.toRadians(90 - i * 6))), r_s,
						mPaint);
			}
			for (int i = 1; i < 5; i++) {
				canvas.drawCircle(
						(int) (circleX + r
								* Math.cos(Math.toRadians(i * 6 + 30))),
						(int) (circleX + r
								* Math.cos(Math.toRadians(60 - i * 6))), r_s,
						mPaint);
			}
			for (int i = 1; i < 5; i++) {
				canvas.drawCircle(
						(int) (circleX + r
								* Math.cos(Math.toRadians(i * 6 + 60))),
						(int) (circleX + r
								* Math.cos(Math.toRadians(30 - i * 6))), r_s,
						mPaint);
			}

			for (int i = 1; i < 5; i++) {
				canvas.drawCircle(
						(int) (circleX - r
								* Math.cos(Math.toRadians(90 - i * 6))),
						(int) (circleX + r * Math.cos(Math.toRadians(i * 6))),
						r_s, mPaint);
			}
			for (int i = 1; i < 5; i++) {
				canvas.drawCircle(
						(int) (circleX - r
								* Math.cos(Math.toRadians(60 - i * 6))),
						(int) (circleX + r
								* Math.cos(Math.toRadians(i * 6 + 30))), r_s,
						mPaint);
			}
			for (int i = 1; i < 5; i++) {
				canvas.drawCircle(
						(int) (circleX - r
								* Math.cos(Math.toRadians(30 - i * 6))),
						(int) (circleX + r
								* Math.cos(Math.toRadians(i * 6 + 60))), r_s,
						mPaint);
			}

			for (int i = 1; i < 5; i++) {
				canvas.drawCircle(
						(int) (circleX - r * Math.cos(Math.toRadians(i * 6))),
						(int) (circleX - r
								* Math.cos(Math.toRadians(90 - i * 6))), r_s,
						mPaint);
			}
			for (int i = 1; i < 5; i++) {
				canvas.drawCircle(
						(int) (circleX - r
								* Math.cos(Math.toRadians(i * 6 + 30))),
						(int) (circleX - r
								* Math.cos(Math.toRadians(60 - i * 6))), r_s,
						mPaint);
			}
			for (int i = 1; i < 5; i++) {
				canvas.drawCircle(
						(int) (circleX - r
								* Math.cos(Math.toRadians(i * 6 + 60))),
						(int) (circleX - r
								* Math.cos(Math.toRadians(30 - i * 6))), r_s,
						mPaint);
			}
		}

		// 模拟表
		if (backStyle == 5 || backStyle == 6) {
			mPaint.setColor(bordColor);
			// 直线表
			canvas.drawLine(circleX, cricleWidth,
					circleX, cricleWidth + timeLineB_H, mPaint);
			canvas.drawLine((float) (circleX + (r * Math.cos(Math.toRadians(60)))), (float) (circleX - (r * Math.cos(Math.toRadians(30)))),
					(float) (circleX + ((r - timeLineB_H) * Math.cos(Math.toRadians(60)))), (float) (circleX - ((r - timeLineB_H) * Math.cos(Math.toRadians(30)))),
					mPaint);
			canvas.drawLine((float) (circleX + (r * Math.cos(Math.toRadians(30)))), (float) (circleX - (r * Math.cos(Math.toRadians(60)))),
					(float) (circleX + ((r - timeLineB_H) * Math.cos(Math.toRadians(30)))), (float) (circleX - ((r - timeLineB_H) * Math.cos(Math.toRadians(60)))),
					mPaint);
			canvas.drawLine(circleX * 2 - cricleWidth,
					circleX,
					circleX * 2 - cricleWidth - timeLineB_H,
					circleX, mPaint);
			canvas.drawLine((float) (circleX + (r * Math.cos(Math.toRadians(30)))), (float) (circleX + (r * Math.cos(Math.toRadians(60)))),
					(float) (circleX + ((r - timeLineB_H) * Math.cos(Math.toRadians(30)))), (float) (circleX + ((r - timeLineB_H) * Math.cos(Math.toRadians(60)))),
					mPaint);
			canvas.drawLine((float) (circleX + (r * Math.cos(Math.toRadians(60)))), (float) (circleX + (r * Math.cos(Math.toRadians(30)))),
					(float) (circleX + ((r - timeLineB_H) * Math.cos(Math.toRadians(60)))), (float) (circleX + ((r - timeLineB_H) * Math.cos(Math.toRadians(30)))),
					mPaint);
			canvas.drawLine(circleX,
					circleX * 2 - cricleWidth,
					circleX,
					circleX * 2 - cricleWidth - timeLineB_H,
					mPaint);

			canvas.drawLine((float) (circleX - (r * Math.cos(Math.toRadians(60)))), (float) (circleX + (r * Math.cos(Math.toRadians(30)))),
					(float) (circleX - ((r - timeLineB_H) * Math.cos(Math.toRadians(60)))), (float) (circleX + ((r - timeLineB_H) * Math.cos(Math.toRadians(30)))),
					mPaint);
			canvas.drawLine((float) (circleX - (r * Math.cos(Math.toRadians(30)))), (float) (circleX + (r * Math.cos(Math.toRadians(60)))),
					(float) (circleX - ((r - timeLineB_H) * Math.cos(Math.toRadians(30)))), (float) (circleX + ((r - timeLineB_H) * Math.cos(Math.toRadians(60)))),
					mPaint);
			canvas.drawLine(cricleWidth,
					circleX, cricleWidth + timeLineB_H,
					circleX, mPaint);
			canvas.drawLine((float) (circleX - (r * Math.cos(Math.toRadians(30)))), (float) (circleX - (r * Math.cos(Math.toRadians(60)))),
					(float) (circleX - ((r - timeLineB_H) * Math.cos(Math.toRadians(30)))), (float) (circleX - ((r - timeLineB_H) * Math.cos(Math.toRadians(60)))),
					mPaint);
			canvas.drawLine((float) (circleX - (r * Math.cos(Math.toRadians(60)))), (float) (circleX - (r * Math.cos(Math.toRadians(30)))),
					(float) (circleX - ((r - timeLineB_H) * Math.cos(Math.toRadians(60)))), (float) (circleX - ((r - timeLineB_H) * Math.cos(Math.toRadians(30)))),
					mPaint);
		}

		int timeLineB_h = timeLineB_H + 2;
		// 数字表
		if (backStyle == 1 || backStyle == 3 || backStyle == 5) {

			// Numeral size scales with the face: fontSize 12 at circleX 400 gives 48, and at
			// circleX 50 gives 6. For circleX 400, "12" is then drawn at (376, 56) with the
			// default cricleWidth.
			mPaint.setTextSize( fontSize * circleX / 100);
			mPaint.setAntiAlias(false);

			mPaint.setStyle(Style.FILL);
			mPaint.setStrokeWidth(1);

			mPaint.setColor(bordColor);
			canvas.drawText("12", circleX - mPaint.getTextSize() / 2,
					cricleWidth + timeLineB_h + mPaint.getTextSize(),
					mPaint);
			canvas.drawText("1", (float) (circleX + ((circleX - timeLineB_h - mPaint.getTextSize()) * Math.cos(Math.toRadians(60)))), (float) (circleX - ((circleX - timeLineB_h) * Math.cos(Math.toRadians(30))) + mPaint.getTextSize()),
					mPaint);
			canvas.drawText("2", (float) (circleX + ((circleX - timeLineB_h - mPaint.getTextSize()) * Math.cos(Math.toRadians(30)))), (float) (circleX - ((circleX - timeLineB_h) * Math.cos(Math.toRadians(60))) + mPaint.getTextSize()),
					mPaint);
			canvas.drawText("3", circleX * 2 - cricleWidth
					- timeLineB_h * 2, circleX + mPaint.getTextSize() / 2,
					mPaint);
			canvas.drawText("4", (float) (circleX + ((circleX - timeLineB_h - mPaint.getTextSize()) * Math.cos(Math.toRadians(30)))), (float) (circleX + ((circleX - timeLineB_h) * Math.cos(Math.toRadians(60)))),
					mPaint);
			canvas.drawText("5", (float) (circleX + ((circleX - timeLineB_h - mPaint.getTextSize()) * Math.cos(Math.toRadians(60)))), (float) (circleX + ((circleX - timeLineB_h) * Math.cos(Math.toRadians(30)))),
					mPaint);
			canvas.drawText("6",
					circleX - mPaint.getTextSize() / 2, circleX * 2
							- cricleWidth - timeLineB_h, mPaint);
			canvas.drawText("7", (float) (circleX - ((circleX - timeLineB_h + mPaint.getTextSize()) * Math.cos(Math.toRadians(60)))), (float) (circleX + ((circleX - timeLineB_h) * Math.cos(Math.toRadians(30)))),
					mPaint);
			canvas.drawText("8", (float) (circleX - ((circleX - timeLineB_h) * Math.cos(Math.toRadians(30)))), (float) (circleX + ((circleX - timeLineB_h) * Math.cos(Math.toRadians(60)))),
					mPaint);
			canvas.drawText("9",
					cricleWidth + timeLineB_h, circleX
							+ mPaint.getTextSize() / 2, mPaint);
			canvas.drawText("10", (float) (circleX - ((circleX - timeLineB_h) * Math.cos(Math.toRadians(30)))), (float) (circleX - ((circleX - timeLineB_h) * Math.cos(Math.toRadians(60))) + mPaint.getTextSize()),
					mPaint);
			canvas.drawText("11", (float) (circleX - ((circleX - timeLineB_h + mPaint.getTextSize()) * Math.cos(Math.toRadians(60)))), (float) (circleX - ((circleX - timeLineB_h) * Math.cos(Math.toRadians(30))) + mPaint.getTextSize()),
					mPaint);
		}

		// 罗马表
		if (backStyle == 2 || backStyle == 4 || backStyle == 6) {

			// Roman numerals use the same scaled size and positions as the Arabic ones.
			mPaint.setTextSize(fontSize * circleX / 100);
			mPaint.setAntiAlias(false);

			mPaint.setStyle(Style.FILL);
			mPaint.setStrokeWidth(1);

			mPaint.setColor(bordColor);
			canvas.drawText("Ⅻ",
					circleX - mPaint.getTextSize() / 2,
					cricleWidth + timeLineB_h + mPaint.getTextSize(),
					mPaint);
			canvas.drawText("Ⅰ", (float) (circleX + ((circleX - timeLineB_h - mPaint.getTextSize()) * Math.cos(Math.toRadians(60)))), (float) (circleX - ((circleX - timeLineB_h) * Math.cos(Math.toRadians(30))) + mPaint.getTextSize()),
					mPaint);
			canvas.drawText("Ⅱ", (float) (circleX + ((circleX - timeLineB_h - mPaint.getTextSize()) * Math.cos(Math.toRadians(30)))), (float) (circleX - ((circleX - timeLineB_h) * Math.cos(Math.toRadians(60))) + mPaint.getTextSize()),
					mPaint);
			canvas.drawText("Ⅲ", circleX * 2 - cricleWidth
					- timeLineB_h * 2, circleX + mPaint.getTextSize()/ 2,
					mPaint);
			canvas.drawText("Ⅳ", (float) (circleX + ((circleX - timeLineB_h - mPaint.getTextSize()) * Math.cos(Math.toRadians(30)))), (float) (circleX + ((circleX - timeLineB_h) * Math.cos(Math.toRadians(60)))),
					mPaint);
			canvas.drawText("Ⅴ", (float) (circleX + ((circleX - timeLineB_h - mPaint.getTextSize()) * Math.cos(Math.toRadians(60)))), (float) (circleX + ((circleX - timeLineB_h) * Math.cos(Math.toRadians(30)))),
					mPaint);
			canvas.drawText("Ⅵ",
					circleX - mPaint.getTextSize()/ 2, circleX * 2
							- cricleWidth - timeLineB_h, mPaint);
			canvas.drawText("Ⅶ", (float) (circleX - ((circleX - timeLineB_h + mPaint.getTextSize()) * Math.cos(Math.toRadians(60)))), (float) (circleX + ((circleX - timeLineB_h) * Math.cos(Math.toRadians(30)))),
					mPaint);
			canvas.drawText("Ⅷ", (float) (circleX - ((circleX - timeLineB_h) * Math.cos(Math.toRadians(30)))), (float) (circleX + ((circleX - timeLineB_h) * Math.cos(Math.toRadians(60)))),
					mPaint);
			canvas.drawText("Ⅸ",
					cricleWidth + timeLineB_h, circleX
							+ mPaint.getTextSize()/ 2, mPaint);
			canvas.drawText("Ⅹ", (float) (circleX - ((circleX - timeLineB_h) * Math.cos(Math.toRadians(30)))), (float) (circleX - ((circleX - timeLineB_h) * Math.cos(Math.toRadians(60))) + mPaint.getTextSize()),
					mPaint);
			canvas.drawText("Ⅺ", (float) (circleX - ((circleX - timeLineB_h + mPaint.getTextSize()) * Math.cos(Math.toRadians(60)))), (float) (circleX - ((circleX - timeLineB_h) * Math.cos(Math.toRadians(30))) + mPaint.getTextSize()),
					mPaint);
		}

		// The centre dot is drawn last so it covers the base of all three hands.
		mPaint.setColor(bordColor);
		mPaint.setStrokeWidth(2);
		mPaint.setStyle(Style.FILL);
		canvas.drawCircle(circleX, circleX, r_hand,
				mPaint);
		// This leaves r at the non-dot value after every frame; getBorderClock recomputes r before
		// using it.
		r = circleX - cricleWidth;

	}

	/*
	 * 设置时间格式
	 */
	private String setDateFormat(int style) {
		// The result is a pattern for android.text.format.DateFormat.format, which onDraw stores
		// in mFormat.
		String dateFormat = null;
		mCalendar.getTime();
		Paint paint = new Paint();
		paint.setTextSize(fontSize );

		switch (style) {
		case 0:
			dateFormat = "yyyy/MM/dd";
			break;
		case 1:
			dateFormat = "MM/dd/yyyy";
			break;
		case 2:
			dateFormat = "dd/MM/yyyy";
			break;
		case 3:
			dateFormat = "MMM dd,yyyy";
			break;
		case 4:
			dateFormat = "dd MMMM,yyyy";
			break;
		case 5:
			dateFormat = "yyyy年MM月dd日";
			break;
		case 6:
			dateFormat = "MM月dd日";
			break;
		// Style 7 and any unlisted value give the same pattern as style 0.
		case 7:
			dateFormat = "yyyy/MM/dd";
			break;
		case 8:
			dateFormat = "yyyy";
			break;
		case 9:
			dateFormat = "MM";
			break;
		case 10:
			dateFormat = "dd";
			break;
		case 11:
			dateFormat = "yyyy-MM-dd";
			break;
		case 12:
			dateFormat = "MM-dd-yyyy";
			break;
		case 13:
			dateFormat = "dd-MM-yyyy";
			break;
		case 14:
			dateFormat = "yyyy.MM.dd";
			break;
		case 15:
			dateFormat = "MM.dd.yyyy";
			break;
		case 16:
			dateFormat = "dd.MM.yyyy ";
			break;
		default:
			dateFormat = "yyyy/MM/dd";
			break;
		}
		return dateFormat;
	}

	/*
	 * 设置星期格式
	 */
	private void setWeekFormat(int weekInt) {
		// Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, which is the numbering
		// the inner cases use.
		int mWay = 0;
		mWay = mCalendar.get(Calendar.DAY_OF_WEEK);
		// Each case fills weekStr for one naming style. A style outside 0..2 leaves weekStr as it
		// was, which is still null if no earlier draw set it.
		switch (weekInt) {
		case 0:
			switch (mWay) {
			case 1:
				weekStr = "星期天";
				break;
			case 2:
				weekStr = "星期一";
				break;
			case 3:
				weekStr = "星期二";
				break;
			case 4:
				weekStr = "星期三";
				break;
			case 5:
				weekStr = "星期四";
				break;
			case 6:
				weekStr = "星期五";
				break;
			case 7:
				weekStr = "星期六";
				break;
			}
			break;
		case 1:
			switch (mWay) {
			case 1:
				weekStr = "Sun";
				break;
			case 2:
				weekStr = "Mon";
				break;
			case 3:
				weekStr = "Tue";
				break;
			case 4:
				weekStr = "Wed";
				break;
			case 5:
				weekStr = "Thur";
				break;
			case 6:
				weekStr = "Fri";
				break;
			case 7:
				weekStr = "Sat";
				break;
			default:
				weekStr = "";
				break;
			}
			break;
		case 2:
			switch (mWay) {
			case 1:
				weekStr = "Sunday";
				break;
			case 2:
				weekStr = "Monday";
				break;
			case 3:
				weekStr = "Tuesday";
				break;
			case 4:
				weekStr = "Wednesday";
				break;
			case 5:
				weekStr = "Thursday";
				break;
			case 6:
				weekStr = "Friday";
				break;
			case 7:
				weekStr = "Saturday";
				break;
			default:
				weekStr = "";
				break;
			}
			break;
		}
	}
}
