/*
 * Builds glyph data for a clock display: month names, weekday names, digits with separators,
 * Chinese date and time units, and AM/PM markers, each kept as one flat byte list beside a shared
 * cell width and the common fontHeight. init picks the source by font size: at 36 or below it
 * renders the strings through FontLibrary using embedded resource data, and above 36 it measures
 * and draws them with the Typeface from TypefaceManager via createWordStock. Both paths send every
 * bitmap through redrawImage, which pads the width to a multiple of MIN_PIXEL before
 * BitmapUtils.getBitmapDataH converts it. The public fields hold zero and empty lists until init
 * has run.
 */
package cn.fenvinor.singlecolor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.AlignmentSpan;

import com.fenvinor.applibs.common.util.TypefaceManager;

import java.util.ArrayList;
import java.util.List;

public class ClockFontLibrary {

	/** 字库高度 */
	public int fontHeight = 0;
	
	/** 月份宽度 */
	public int monthWidth = 0;
	
	/** 星期宽度 */
	public int weekWidth = 0;
	
	/** 数字宽度 */
	public int numericWidth = 0;
	
	/** 年份宽度 */
	public int yearWidth = 0;
	
	/** 上午下午宽度 */
	public int ampmWidth = 0;

	/** 月份字库 */
	public List<Byte> monthBytes = new ArrayList<>();

	/** 星期字库 */
	public List<Byte> weekBytes = new ArrayList<>();

	/** 数字录 */
	public List<Byte> numberBytes = new ArrayList<>();

	/** 中文录 */
	public List<Byte> chineseBytes = new ArrayList<>();

	/** 上午下午 */
	public List<Byte> ampmBytes = new ArrayList<>();
	
	/**
	 * Size given to the last init call; the value 36 splits the embedded-data path from the
	 * drawn-glyph path.
	 */
	private int mFontSize;
	
	/**
	 * Looked up once by the name "宋体"; only the large-size path (measuring, height and drawing)
	 * uses it.
	 */
	private Typeface mTypeface;
	
	private Context mContext;

	/**
	 * Every glyph bitmap is widened to a multiple of this before conversion, e.g. 13 px becomes
	 * 16.
	 */
	private static final int MIN_PIXEL = 8; // 最小像素点数
	
	public ClockFontLibrary(Context context) {
		mContext = context;
		mTypeface = TypefaceManager.getInstance(context).getTypeface("宋体");
	}
	
	/**
	 * Fills the width, height and byte fields for one size and style pair; the style numbers also
	 * choose the strings returned by getMonths and getWeeks.
	 */
	public void init(int fontSize, int monthStyle, int weekStyle) {
		mFontSize = fontSize;
		String[] months = getMonths(monthStyle);
		String[] weeks = getWeeks(weekStyle);
		String[] numbers = getNumbers();
		String[] chinese = getChinese();
		String[] strsAMPM = getAMPMs();

		if (mFontSize <= 36)
		{
			// 小字号使用内置字库
			FontLibrary fontLibrary = new FontLibrary(mContext);
			// A null or empty result sends control to the else branch, which resets every width,
			// the height and every list.
			byte[] bs = fontLibrary.getResourceDatas(mFontSize);
			if (bs != null && bs.length > 0)
			{
				// Cell sizes come from the embedded data; each category's width below is a whole
				// number of these cells.
				int singleWidth = fontLibrary.getSingleWidth(bs);
				int chineseWidth = fontLibrary.getChineseWidth(bs);
				fontHeight = fontLibrary.getHeight(bs);
				//月份
				if (monthStyle == 3) {
					/* 日期 */
					monthWidth = singleWidth * 4;
					// Style 3 strings such as "Jan " are four characters, so four single-width
					// cells; only styles 3 and 4 are handled here, and any other month style
					// leaves monthWidth and monthBytes as they were.
					monthBytes = getData(fontLibrary.getFontBitmaps(months, bs, monthWidth, singleWidth, chineseWidth, fontHeight, Color.RED));
				} else if (monthStyle == 4) {
					/* 日期 */
					monthWidth = singleWidth * 10;
					// Ten cells fit the longest style 4 entry, " September" (a leading space plus
					// nine letters).
					monthBytes = getData(fontLibrary.getFontBitmaps(months, bs, monthWidth, singleWidth, chineseWidth, fontHeight, Color.RED));
				}

				//星期
				if (weekStyle == 0) {
					// Three Chinese cells hold "星期日" and the other style 0 names; styles above 2
					// fall through all three branches and leave the week fields unchanged.
					weekWidth = chineseWidth * 3;
					weekBytes = getData(fontLibrary.getFontBitmaps(weeks, bs, weekWidth, singleWidth, chineseWidth, fontHeight, Color.RED));
				} else if (weekStyle == 1) {
					weekWidth = singleWidth * 3;
					weekBytes = getData(fontLibrary.getFontBitmaps(weeks, bs, weekWidth, singleWidth, chineseWidth, fontHeight, Color.RED));
				} else if (weekStyle == 2) {
					// Nine single cells fit "Wednesday", the longest full English name.
					weekWidth = singleWidth * 9;
					weekBytes = getData(fontLibrary.getFontBitmaps(weeks, bs, weekWidth, singleWidth, chineseWidth, fontHeight, Color.RED));
				}
				
				// Each entry in getChinese is one character, so one Chinese cell is enough.
				yearWidth = chineseWidth;
				chineseBytes = getData(fontLibrary.getFontBitmaps(chinese, bs, yearWidth, singleWidth, chineseWidth, fontHeight, Color.RED));

				// 数字
				numericWidth = singleWidth;
				numberBytes = getData(fontLibrary.getFontBitmaps(numbers, bs,numericWidth, singleWidth, chineseWidth, fontHeight, Color.RED));

				// " AM" and " PM" are three characters each, the leading space included.
				ampmWidth = singleWidth * 3;
				ampmBytes = getData(fontLibrary.getFontBitmaps(strsAMPM, bs, ampmWidth, singleWidth, chineseWidth, fontHeight, Color.RED));
			}
			else
			{
				// 无字库数据时清空
				fontHeight = 0;
				monthWidth = 0;
				weekWidth = 0;
				numericWidth = 0;
				yearWidth = 0;
				ampmWidth = 0;
				monthBytes = new ArrayList<Byte>();
				weekBytes = new ArrayList<Byte>();
				numberBytes = new ArrayList<Byte>();
				chineseBytes = new ArrayList<Byte>();
				ampmBytes = new ArrayList<Byte>();
			}
		}
		else 
		{
			// 大字号按字体绘制字模
			fontHeight = getFontHeight(mFontSize);
			// Fresh lists are needed because the loops below append; reusing the old ones would
			// stack these glyphs after those of an earlier init.
			monthBytes = new ArrayList<Byte>();
			weekBytes = new ArrayList<Byte>();
			numberBytes = new ArrayList<Byte>();
			chineseBytes = new ArrayList<Byte>();
			ampmBytes = new ArrayList<Byte>();
			//月份
			monthWidth = getTextWidth(months, mFontSize);
			String monthStr = null;
			for (String mouth : months) {
				monthStr = mouth;
				// A null or empty string adds no bytes at all rather than a blank cell.
				if (monthStr != null && !"".equals(monthStr)) {
					byte[] mouths = createWordStock(monthStr, mFontSize,monthWidth, fontHeight);
					for (byte data : mouths) {
						monthBytes.add(data);
					}
				}
			}
			weekWidth = getTextWidth(weeks, mFontSize);
			//星期
			String weekStr = null;
			for (String week : weeks) {
				weekStr = week;
				if (weekStr != null && !"".equals(weekStr)) {
					byte[] weekData = createWordStock(weekStr, mFontSize, weekWidth, fontHeight);
					for (byte data : weekData) {
						weekBytes.add(data);
					}
				}
			}
			//数字
			numericWidth = getTextWidth(numbers, mFontSize);
			for (String number : numbers) {
				if (number != null && !"".equals(number)) {
					byte[] numberData = createWordStock(number, mFontSize,numericWidth, fontHeight);
					for (byte data : numberData) {
						numberBytes.add(data);
					}
				}
			}
			//年份
			yearWidth = getTextWidth(chinese,mFontSize);
			for (String str : chinese) {
				if (str != null && !"".equals(str)) {
					byte[] chineseData = createWordStock(str, mFontSize, yearWidth,fontHeight);
					for (byte data : chineseData) {
						chineseBytes.add(data);
					}
				}
			}
			// The leading space is part of the measured width, so the cell is wider than "AM"
			// alone.
			ampmWidth = getTextWidth(strsAMPM,mFontSize);
			for (String s : strsAMPM) {
				if (s != null && !"".equals(s)) {
					byte[] ampm = createWordStock(s, mFontSize, ampmWidth,fontHeight);
					for (byte data : ampm) {
						ampmBytes.add(data);
					}
				}
			}
		}
		
		
	}

	/**
	 * Style 3 gives English abbreviations with a trailing space, 4 full English names with a
	 * leading space, 17 German full names and 18 German abbreviations; any other value yields an
	 * empty array, which in the large path gives width 0 and no bytes.
	 */
	private String[] getMonths(int dateType) {
		List<String> monthsList = new ArrayList<>();
		if (3 == dateType) {
			monthsList.add("Jan ");
			monthsList.add("Feb ");
			monthsList.add("Mar ");
			monthsList.add("Apr ");
			monthsList.add("May ");
			monthsList.add("Jun ");
			monthsList.add("Jul ");
			monthsList.add("Aug ");
			monthsList.add("Sep ");
			monthsList.add("Oct ");
			monthsList.add("Nov ");
			monthsList.add("Dec ");
		} else if (4 == dateType) {
			monthsList.add(" January");
			monthsList.add(" February");
			monthsList.add(" March");
			monthsList.add(" April");
			monthsList.add(" May");
			monthsList.add(" June");
			monthsList.add(" July");
			monthsList.add(" August");
			monthsList.add(" September");
			monthsList.add(" October");
			monthsList.add(" November");
			monthsList.add(" December");
		} else if (17 == dateType) {
			// 德语
			monthsList.add("Januar ");
			monthsList.add("Februar ");
			monthsList.add("März ");
			monthsList.add("April ");
			monthsList.add("Mai ");
			monthsList.add("Juni ");
			monthsList.add("Juli ");
			monthsList.add("August ");
			monthsList.add("September ");
			monthsList.add("Oktober ");
			monthsList.add("November ");
			monthsList.add("Dezember " );
		} else if (18 == dateType) {
			monthsList.add("Jan ");
			monthsList.add("Feb ");
			monthsList.add("Mrz ");
			monthsList.add("Apr ");
			monthsList.add("Mai ");
			monthsList.add("Jun ");
			monthsList.add("Jul ");
			monthsList.add("Aug ");
			monthsList.add("Sep ");
			monthsList.add("Okt ");
			monthsList.add("Nov ");
			monthsList.add("Dez ");
		}
		String[] monthsArray = new String[monthsList.size()];
		for (int i = 0; i < monthsArray.length; i++) {
			monthsArray[i] = monthsList.get(i);
		}
		return monthsArray;
	}
	/**
	 * 获取星期名称
	 * 
	 * @return 星期名称数组
	 */
	private String[] getWeeks(int weekStyle) {
		// Styles 0 to 16 each add seven names starting with Sunday; any other style returns an
		// empty array.
		List<String> weekList = new ArrayList<>();
		switch (weekStyle) {
		case 0: // 中文
			weekList.add("星期日");
			weekList.add("星期一");
			weekList.add("星期二");
			weekList.add("星期三");
			weekList.add("星期四");
			weekList.add("星期五");
			weekList.add("星期六");
			break;
		case 1: // 英文
			weekList.add("Sun");
			weekList.add("Mon");
			weekList.add("Tue");
			weekList.add("Wed");
			weekList.add("Thu");
			weekList.add("Fri");
			weekList.add("Sat");
			break;
		case 2: // 英文全称
			weekList.add("Sunday");
			weekList.add("Monday");
			weekList.add("Tuesday");
			weekList.add("Wednesday");
			weekList.add("Thursday");
			weekList.add("Friday");
			weekList.add("Saturday");
			break;
		// 土耳其
		case 3:
			weekList.add("Pazar");
			weekList.add("Pazartesi");
			weekList.add("Sali");
			weekList.add("Çarşamba");
			weekList.add("Perşembe");
			weekList.add("Cuma");
			weekList.add("Cumartesi");
			break;
		// 波斯
		case 4:
			weekList.add("یکشنبه");
			weekList.add("دوشنبه");
			weekList.add("سه شنبه");
			weekList.add("چهارشنبه");
			weekList.add("پنج شنبه");
			weekList.add("جمعه");
			weekList.add("شنبه");
			break;
		// 俄语
		case 5:
			weekList.add("Вс");
			weekList.add("Пн");
			weekList.add("Вт");
			weekList.add("Ср");
			weekList.add("Чт");
			weekList.add("Пт");
			weekList.add("Сб");
			break;
		// 越南语
		case 6:
			weekList.add("Chủ Nhật");
			weekList.add("thứ hai");
			weekList.add("Thứ ba");
			weekList.add("Thứ tư");
			weekList.add("Thứ năm");
			weekList.add("Thứ sáu");
			weekList.add("Thứ bảy");
			break;
		// 印度尼西亚
		case 7:
			weekList.add("Minggu");
			weekList.add("Senin");
			weekList.add("Selasa");
			weekList.add("Rabu");
			weekList.add("Kamis");
			weekList.add("Jumat");
			weekList.add("Sabtu");
			break;
		case 8:
			// 波兰语数据
			weekList.add("niedziela");
			weekList.add("poniedziałek");
			weekList.add("wtorek");
			weekList.add("środa");
			weekList.add("czwartek");
			weekList.add("piątek");
			weekList.add("sobota");
			break;
		case 9:
			// 韩文
			weekList.add("일요일");
			weekList.add("월요일");
			weekList.add("화요일");
			weekList.add("수요일");
			weekList.add("목요일");
			weekList.add("금요일");
			weekList.add("토요일");
			break;
		case 10:
			// 日文
			weekList.add("にちようび");
			weekList.add("げつようび");
			weekList.add("かようび");
			weekList.add("すいようび");
			weekList.add("もくようび");
			weekList.add("きんようび");
			weekList.add("どようび");
			break;
		case 11:
			weekList.add("domingo");
			weekList.add("lunes");
			weekList.add("martes");
			weekList.add("miércoles");
			weekList.add("jueves");
			weekList.add("viernes");
			weekList.add("sábado");
			break;
		case 12:// 捷克语
			weekList.add("Neděle");
			weekList.add("Pondělí");
			weekList.add("Úterý");
			weekList.add("Středa");
			weekList.add("Čtvrtek");
			weekList.add("Pátek");
			weekList.add("Sobota");
			break;
		case 13:// 保加利亚语
			weekList.add("Неделя");
			weekList.add("Понеделник");
			weekList.add("Вторник");
			weekList.add("Сряда");
			weekList.add("Четвъртък");
			weekList.add("Петък");
			weekList.add("Събота");
			break;
		case 14:// 德语
			weekList.add("Sonntag");
			weekList.add("Montag");
			weekList.add("Dienstag");
			weekList.add("Mittwoch");
			weekList.add("Donnerstag");
			weekList.add("Freitag");
			weekList.add("Samstag");
			break;
		case 15:// 法语
			weekList.add("Dimanche");
			weekList.add("Lundi");
			weekList.add("Mardi");
			weekList.add("Mercredi");
			weekList.add("Jeudi");
			weekList.add("Vendredi");
			weekList.add("Samedi");
			break;
		case 16: //蒙古
			weekList.add("Ням");
			weekList.add("Даваа");
			weekList.add("Мягмар");
			weekList.add("Лхагва");
			weekList.add("Пүрэв");
			weekList.add("Баасан");
			weekList.add("Бямба");
			break;
		default:
			break;
		}
		String[] weekArray = new String[weekList.size()];
		for (int i = 0; i < weekArray.length; i++) {
			weekArray[i] = weekList.get(i);
		}
		return weekArray;

	}
	private String[] getNumbers() {
		// Fifteen entries: the digits 0–9 in order, then "/", ":", ",", "-" and "."; their order
		// is the order of the glyphs in numberBytes.
		String numbers[] = new String[] { "0", "1", "2", "3", "4", "5", "6","7", "8", "9", "/", ":", ",", "-", "."};
		return numbers;
	}
	
	private String[] getChinese() {
		// "時" follows "秒", so it is the seventh and last glyph in chineseBytes.
		String chinese[] = new String[] { "年", "月", "日", "时", "分", "秒","時"};
		return chinese;
	}
	
	private String[] getAMPMs() {
		// The leading space is drawn into each glyph as blank space before the letters.
		String ampm[] = new String[] { " AM", " PM"};
		return ampm;
	}
	
	/**
	 * 转换图片集合
	 * @param bitmaps 字模图片
	 * @return 字模数据
	 */
	private List<Byte> getData(List<Bitmap> bitmaps) {
		// Converts the bitmaps in list order and joins the results end to end into one list.
		byte[] data = null;
		List<Byte> dataList = new ArrayList<>();
		for (Bitmap bitmap : bitmaps) {
			data = redrawImage(bitmap);
			for (byte d : data) {
				dataList.add(d);
			}
		}
		return dataList;
	}
	
	/**
	 * 获取字体高
	 */
	private int getFontHeight(int fontSize) {
		// Rounds descent minus ascent to the nearest pixel, e.g. ascent −27.8 and descent 7.1 give
		// 34.9 + 0.5 = 35.4, truncated to 35.
		TextPaint textPaint  = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTypeface(mTypeface);
		textPaint.setTextSize(fontSize);

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        return (int) (fm.descent - fm.ascent + 0.5);
	}
	
	/**
	 * 获取字体宽
	 */
	private int getTextWidth(String[] textArr,int fontSize) {
		// Returns the largest rounded width among the strings, or 0 for an empty array.
		int width = 0;
		for (String string : textArr) {
			TextPaint textPaint  = new TextPaint(Paint.ANTI_ALIAS_FLAG);
			textPaint.setTypeface(mTypeface);
			textPaint.setTextSize(fontSize);

			float textSize = textPaint.measureText(string);
			int textWidth = (int) (textSize +0.5);
			if (textWidth > width) {
				width = textWidth;
			}
		}
		return width;
	}
	
	/**
	 * 制作字库
	 * 
	 * @return 字库
	 */
	private byte[] createWordStock(String text, int fontSize, int textwidth, int textheight) {
		byte[] bs = null;
		// A zero width or height returns an empty array, so a category with no strings contributes
		// nothing.
		if (textwidth > 0 && textheight > 0) {
			Spannable wordToSpan = new SpannableString(text);
			// The centre span overrides the layout's ALIGN_NORMAL, so the text sits centred
			// horizontally in the cell.
			wordToSpan.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, wordToSpan.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			TextPaint textPaint = new TextPaint();
			textPaint.setTextSize(fontSize);
			textPaint.setTypeface(mTypeface);
			textPaint.setColor(Color.RED);
			// Text wider than textwidth wraps onto more lines, which makes the layout taller than
			// textheight.
			DynamicLayout layout = new DynamicLayout(wordToSpan, textPaint, textwidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 1.0F, false);

			int height = textheight;
			if (layout.getHeight() > textheight) {
				height = layout.getHeight();
			}
			// The canvas uses the taller of the cell and layout heights so nothing is clipped
			// while drawing.
			Bitmap layoutBtm = Bitmap.createBitmap(textwidth, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(layoutBtm);
			// 设置背景
			canvas.drawColor(Color.TRANSPARENT);
			int y = 0;
			// 文字未超出高度时垂直居中，否则截取中间部分
			if (height <= textheight) {
				// Centres a short layout vertically, e.g. a 33 px layout in a 35 px cell is
				// shifted down by (35 − 33) / 2 = 1.
				int dy = (layoutBtm.getHeight() - layout.getHeight()) / 2;
				canvas.translate(0, dy);
			} else {
				// A taller layout is drawn unshifted and its middle band is kept instead, e.g. 70
				// px against 35 px starts the crop at row 17.
				y = (height - textheight) / 2;
			}
			layout.draw(canvas);
			Bitmap btm = null;
			// Crops to exactly the cell size, so every glyph of a category has the same
			// dimensions.
			btm = Bitmap.createBitmap(layoutBtm, 0, y, textwidth, textheight);

			bs = redrawImage(btm);
		} else {
			bs = new byte[0];
		}
		return bs;
	}
	
	private byte[] redrawImage(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// 宽度补齐到最小像素点的倍数
		if (width % MIN_PIXEL!= 0) {
			width = width + (MIN_PIXEL - width % MIN_PIXEL);
		}

		Bitmap tempBitmap = null;
		if (width != bitmap.getWidth()) {
			// The glyph is copied to the left edge of a new, wider bitmap, so the added columns on
			// the right stay transparent.
			tempBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(tempBitmap);
			canvas.drawBitmap(bitmap, 0, 0, null);
		} else {
			tempBitmap = bitmap;
		}
		
		// 转字模
		return BitmapUtils.getBitmapDataH(tempBitmap, 0, 1, null);
	}
}
