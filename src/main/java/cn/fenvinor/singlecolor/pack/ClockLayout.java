/*
 * Renders the glyph sets a clock display needs (month names, weekday names, digits and separators,
 * Chinese date/time units, AM/PM) into encoded byte streams, and records each set's cell width and
 * the shared row height. render chooses one of two paths by font size. Up to 36 it draws from
 * size-specific font data supplied by ClockFontRenderer. Above 36 it lays text out with the
 * typeface TypefaceManager returns for "宋体". On both paths each bitmap is padded to a width that
 * is a multiple of 8, encoded by BitmapPacker.encodeRows, and appended to its set's byte list in
 * array order. The public fields are the output and are meaningful only after render.
 */
package cn.fenvinor.singlecolor.pack;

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

/**
 * 时钟显示排版
 */

public class ClockLayout {
	
	// 字体大小
	private int size;
	// 行高
	public int textHeight = 0;
	// 月的宽度
    public int monthWidth = 0;
    // 星期、时间中文的显示的统一 宽
  	public int weekdayWidth = 0;	
 	/**
 	 * Width of one digit or separator cell. On the font-data path this is the readFileLength
 	 * value; otherwise it is the widest measured entry.
 	 */
 	public int digitWidth = 0;		// 时间
  	/**
  	 * Width of one Chinese unit cell (年, 月, 日 and so on).
  	 */
  	public int unitWidth = 0;
  	/**
  	 * Width of one " AM" or " PM" cell.
  	 */
  	public int ampmWidth = 0;
  	// 月 字节流 输出
  	public List<Byte> monthBytes = new ArrayList<Byte>();
  	// 时间中文字 字节流 输出
  	public List<Byte> weekdayBytes = new ArrayList<Byte>();
  	/**
  	 * One encoded cell per entry of digitStrings, in that order. On the system-font path every
  	 * cell has the same width and height, so cell i starts at i times the per-cell byte count.
  	 */
  	public List<Byte> digitBytes = new ArrayList<Byte>();
  	public List<Byte> unitBytes = new ArrayList<Byte>();
  	public List<Byte> ampmBytes = new ArrayList<Byte>();
	
	/**
	 * Kept so render can create a ClockFontRenderer.
	 */
	private Context context;
	/**
	 * Used by lineHeight, maxTextWidth and renderTextBytes. It is looked up once, in the
	 * constructor.
	 */
	private Typeface typeface;
	
	public ClockLayout(Context c) {
		this.context = c;

		// 时间用的定宽字体
		TypefaceManager fm = TypefaceManager.getInstance(this.context);
		this.typeface = fm.getTypeface("宋体");
		
	}
	
	/**
	 * 渲染时钟字体
	 * @param fontSize 	字号
	 * @param monthFormat 月显示格式
	 * @param weekdayFormat 星期显示格式
	 */
	public void render(int fontSize, int monthFormat, int weekdayFormat) {
		// The size is stored before branching because it selects the path and is reused for every
		// measurement.
		this.size = fontSize;
		
		// The name arrays are built before branching so both paths render the same strings. They
		// can be empty for unsupported format codes.
		String[] months = this.monthNames(monthFormat);
		String[] weekdays = this.weekdayNames(weekdayFormat);
		String[] numbers = this.digitStrings();
		String[] units = this.unitStrings();
		String[] ampmSuffixes = this.ampmStrings();
		
		// Sizes of 36 and below use the font data; larger sizes measure and draw with the system
		// typeface.
		if (this.size <= 36) {	//使用自制字体
			ClockFontRenderer creater = new ClockFontRenderer(this.context);
			byte[] data = creater.loadFontData(this.size);


			// Missing or empty font data resets every width to 0 and every list to empty, so
			// nothing from an earlier render survives.
			if(data == null || data.length == 0){
				textHeight = 0;
			    monthWidth = 0;
				weekdayWidth = 0;
				digitWidth = 0;
				unitWidth = 0;
				ampmWidth = 0;
				monthBytes = new ArrayList<Byte>();
				weekdayBytes = new ArrayList<Byte>();
				digitBytes = new ArrayList<Byte>();
				unitBytes = new ArrayList<Byte>();
				ampmBytes = new ArrayList<Byte>();
				return;
			}
			// The readFileLength value is used as the width of one narrow (digit or Latin) cell,
			// and the readGlyphDataOffset value as the width of one wide (Chinese) cell. The
			// readFlags value becomes the row height.
			int w = creater.readFileLength(data);
			int h = creater.readGlyphDataOffset(data);
			textHeight = creater.readFlags(data);
			
			// Red with the alpha byte forced to 0xFF, giving opaque 0xFFFF0000.
			int textColor = (Color.RED & 0x00FFFFFF) | (0xFF << 24); // 文字 红色
			// 1、渲染月
			if(monthFormat == 3){			//Apr
				// "Jan " is 4 characters, so it needs 4 narrow cells.
				monthWidth = w * 4;
				List<Bitmap> monthStrBitmaps= creater.renderLines(months,data, monthWidth,w, h,textHeight,textColor);
				monthBytes = bitmapsToBytes(monthStrBitmaps);
			}else if(monthFormat == 4){		//April
				// " September", at 10 characters including its leading space, is the longest entry
				// and sets the 10-cell width.
				monthWidth = w * 10;
				List<Bitmap> monthStrBitmaps= creater.renderLines(months,data, monthWidth,w, h,textHeight,textColor);
				monthBytes = bitmapsToBytes(monthStrBitmaps);
			}

			//2、渲染星期
			if (weekdayFormat == 0) { 		// 周日
				// "星期日" is 3 Chinese characters, so it needs 3 wide cells.
				weekdayWidth = h*3;
				List<Bitmap> weekdayStrBitmaps = creater.renderLines(weekdays,data, weekdayWidth,w, h, textHeight,textColor);
				weekdayBytes = bitmapsToBytes(weekdayStrBitmaps);
				
			} else if (weekdayFormat == 1) { // Sun
				weekdayWidth = w*3;
				List<Bitmap> weekdayStrBitmaps = creater.renderLines(weekdays,data, weekdayWidth,w, h, textHeight,textColor);
				weekdayBytes = bitmapsToBytes(weekdayStrBitmaps);
				
			} else if (weekdayFormat == 2) {	// Sunday
				// "Wednesday", at 9 characters, is the longest English weekday.
				weekdayWidth = w*9;
				List<Bitmap> weekdayStrBitmaps = creater.renderLines(weekdays,data, weekdayWidth,w, h, textHeight,textColor);
				weekdayBytes = bitmapsToBytes(weekdayStrBitmaps);
				
			}
			
			//3、渲染中文的 年月日时分秒 字符
			unitWidth = h;
			// Each unit string is one Chinese character, so the cell is one wide glyph.
			List<Bitmap> unitBitmaps = creater.renderLines(units, data, unitWidth,w,h, textHeight, textColor);
			unitBytes = bitmapsToBytes(unitBitmaps);

			// 4、渲染数字 (0-9 / : , - . 时间分隔符)
	        digitWidth = w;
			List<Bitmap> digitBitmaps = creater.renderLines(numbers, data, digitWidth, w, h, textHeight, textColor);
			digitBytes = bitmapsToBytes(digitBitmaps);

			// 5、渲染AM/PM
			ampmWidth = w*3;
			// " AM" and " PM" are 3 characters each, counting the leading space.
			List<Bitmap> ampmBitmaps = creater.renderLines(ampmSuffixes, data,ampmWidth, w, h, textHeight, textColor);
			ampmBytes = bitmapsToBytes(ampmBitmaps);
			
		} else {	// 使用系统字体
			// Row height comes from the font metrics. The lists are recreated because the loops
			// below append to them.
			this.textHeight = lineHeight(this.size) + 0;
			monthBytes = new ArrayList<Byte>();
			weekdayBytes = new ArrayList<Byte>();
			digitBytes = new ArrayList<Byte>();
			unitBytes = new ArrayList<Byte>();
			ampmBytes = new ArrayList<Byte>();
			
			// 1、渲染月
			this.monthWidth = maxTextWidth(months, this.size) + 0;
			for (String mstr : months) {
				// Null or empty entries are skipped and add no bytes, which shifts the later cells
				// down.
				if (mstr != null && !"".equals(mstr)) {
					byte[] bytes = renderTextBytes(mstr, this.size, this.monthWidth, this.textHeight);
					for (byte b : bytes) {
						monthBytes.add(b);
					}
				}
			}

			// 2、渲染星期（Sunday）
			this.weekdayWidth = maxTextWidth(weekdays, this.size) + 0;
			for (String wstr : weekdays) {
				if (wstr != null && !"".equals(wstr)) {
					byte[] bytes = renderTextBytes(wstr, this.size, this.weekdayWidth, this.textHeight);
					for (byte b : bytes) {
						weekdayBytes.add(b);
					}
				}
			}

			// 3、渲染数字
			this.digitWidth = maxTextWidth(numbers, this.size);
			for (String nstr : numbers) {
				if (nstr != null && !"".equals(nstr)) {
					byte[] bytes = renderTextBytes(nstr, this.size, this.digitWidth, this.textHeight);
					for (byte b : bytes) {
						digitBytes.add(b);
					}
				}
			}

			// 4、渲染时间（年月日时分秒）中文字符
			this.unitWidth = maxTextWidth(units, this.size);
			for (String ustr : units) {
				if (ustr != null && !"".equals(ustr)) {
					byte[] bytes = renderTextBytes(ustr, this.size, this.unitWidth, this.textHeight);
					for (byte b : bytes) {
						unitBytes.add(b);
					}
				}
			}
			
			// 5、渲染AM/PM
			this.ampmWidth = maxTextWidth(ampmSuffixes, this.size);
			for (String astr : ampmSuffixes) {
				if (astr != null && !"".equals(astr)) {
					byte[] bytes = renderTextBytes(astr, this.size, this.ampmWidth, this.textHeight);
					for (byte b : bytes) {
						ampmBytes.add(b);
					}
				}
			}
		}
		
	}
	
	
	/**
	 * Returns 12 month names, January first, for formats 3, 4, 17 and 18. Any other value gives an
	 * empty array; on the system path that makes monthWidth 0 and monthBytes empty. The padding
	 * spaces are part of each string and are counted in the measured width.
	 */
	private String[] monthNames(int monthFormat){
		List<String> months = new ArrayList<String>();
		if(3 == monthFormat){	//Apr
			months.add("Jan ");
			months.add("Feb ");
			months.add("Mar ");
			months.add("Apr ");
			months.add("May ");
			months.add("Jun ");
			months.add("Jul ");
			months.add("Aug ");
			months.add("Sep ");
			months.add("Oct ");
			months.add("Nov ");
			months.add("Dec ");
		}else if(4 == monthFormat){	//April
			months.add(" January");
			months.add(" February");
			months.add(" March");
			months.add(" April");
			months.add(" May");
			months.add(" June");
			months.add(" July");
			months.add(" August");
			months.add(" September");
			months.add(" October");
			months.add(" November");
			months.add(" December");
		} else if (17 == monthFormat) {		// 德语 Januar
			months.add("Januar ");
			months.add("Februar ");
			months.add("März ");
			months.add("April ");
			months.add("Mai ");
			months.add("Juni ");
			months.add("Juli ");
			months.add("August ");
			months.add("September ");
			months.add("Oktober ");
			months.add("November ");
			months.add("Dezember ");	
		} else if (18 == monthFormat) {		// 德语 Jan
			months.add("Jan ");
			months.add("Feb ");
			months.add("Mrz ");
			months.add("Apr ");
			months.add("Mai ");
			months.add("Jun ");
			months.add("Jul ");
			months.add("Aug ");
			months.add("Sep ");
			months.add("Okt ");
			months.add("Nov ");
			months.add("Dez ");
		}
		
		// The list is copied into an array in order, so index 0 is January.
		String[] names = new String[months.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = months.get(i);
		}
		return names;
	}
	
	/**
	 * Returns 7 names, always Sunday first, for format codes 0 through 16. Any other code gives an
	 * empty array.
	 */
	private String[] weekdayNames(int weekdayFormat){
		List<String> weekdays = new ArrayList<String>();
		switch (weekdayFormat) {
		case 0: // 周日
			weekdays.add("星期日");
			weekdays.add("星期一");
			weekdays.add("星期二");
			weekdays.add("星期三");
			weekdays.add("星期四");
			weekdays.add("星期五");
			weekdays.add("星期六");
			break;

		case 1: // Sun
			weekdays.add("Sun");
			weekdays.add("Mon");
			weekdays.add("Tue");
			weekdays.add("Wed");
			weekdays.add("Thu");
			weekdays.add("Fri");
			weekdays.add("Sat");
			break;
			
		case 2: // Sunday
			weekdays.add("Sunday");
			weekdays.add("Monday");
			weekdays.add("Tuesday");
			weekdays.add("Wednesday");
			weekdays.add("Thursday");
			weekdays.add("Friday");
			weekdays.add("Saturday");
			break;

		case 12: // Cz
			weekdays.add("Neděle");
			weekdays.add("Pondělí");
			weekdays.add("Úterý");
			weekdays.add("Středa");
			weekdays.add("Čtvrtek");
			weekdays.add("Pátek");
			weekdays.add("Sobota");
			break;

		case 11: // Spanish
			weekdays.add("domingo");
			weekdays.add("lunes");
			weekdays.add("martes");
			weekdays.add("miércoles");
			weekdays.add("jueves");
			weekdays.add("viernes");
			weekdays.add("sábado");
			break;

		case 7: // In
			weekdays.add("Minggu");
			weekdays.add("Senin");
			weekdays.add("Selasa");
			weekdays.add("Rabu");
			weekdays.add("Kamis");
			weekdays.add("Jumat");
			weekdays.add("Sabtu");
			break;

		case 8: // Poland
			weekdays.add("niedziela");
			weekdays.add("poniedziałek");
			weekdays.add("wtorek");
			weekdays.add("środa");
			weekdays.add("czwartek");
			weekdays.add("piątek");
			weekdays.add("sobota");
			break;

		case 9: // Korean
			weekdays.add("일요일");
			weekdays.add("월요일");
			weekdays.add("화요일");
			weekdays.add("수요일");
			weekdays.add("목요일");
			weekdays.add("금요일");
			weekdays.add("토요일");
			break;

		case 10: // Japanese
			weekdays.add("にちようび");
			weekdays.add("げつようび");
			weekdays.add("かようび");
			weekdays.add("すいようび");
			weekdays.add("もくようび");
			weekdays.add("きんようび");
			weekdays.add("どようび");
			break;

		case 13: // Bulgarian
			weekdays.add("Неделя");
			weekdays.add("Понеделник");
			weekdays.add("Вторник");
			weekdays.add("Сряда");
			weekdays.add("Четвъртък");
			weekdays.add("Петък");
			weekdays.add("Събота");
			break;
			
		case 14: // de德
			weekdays.add("Sonntag");
			weekdays.add("Montag");
			weekdays.add("Dienstag");
			weekdays.add("Mittwoch");
			weekdays.add("Donnerstag");
			weekdays.add("Freitag");
			weekdays.add("Samstag");
			break;
			
		case 15: // fr 法
			weekdays.add("Dimanche");
			weekdays.add("Lundi");
			weekdays.add("Mardi");
			weekdays.add("Mercredi");
			weekdays.add("Jeudi");
			weekdays.add("Vendredi");
			weekdays.add("Samedi");
			break;

		case 16: // Mongolian
			weekdays.add("Ням");
			weekdays.add("Даваа");
			weekdays.add("Мягмар");
			weekdays.add("Лхагва");
			weekdays.add("Пүрэв");
			weekdays.add("Баасан");
			weekdays.add("Бямба");
			break;

		case 6: // Vietnamese
			weekdays.add("Chủ Nhật");
			weekdays.add("thứ hai");
			weekdays.add("Thứ ba");
			weekdays.add("Thứ tư");
			weekdays.add("Thứ năm");
			weekdays.add("Thứ sáu");
			weekdays.add("Thứ bảy");
			break;

		case 5: // Russian
			weekdays.add("Вс");
			weekdays.add("Пн");
			weekdays.add("Вт");
			weekdays.add("Ср");
			weekdays.add("Чт");
			weekdays.add("Пт");
			weekdays.add("Сб");
			break;

		case 4: // Farsi
			weekdays.add("یکشنبه");
			weekdays.add("دوشنبه");
			weekdays.add("سه شنبه");
			weekdays.add("چهارشنبه");
			weekdays.add("پنج شنبه");
			weekdays.add("جمعه");
			weekdays.add("شنبه");
			break;

		case 3: // Turkey
			weekdays.add("Pazar");
			weekdays.add("Pazartesi");
			weekdays.add("Sali");
			weekdays.add("Çarşamba");
			weekdays.add("Perşembe");
			weekdays.add("Cuma");
			weekdays.add("Cumartesi");
			break;
			
		default:
			break;
		}
		
		String[] names = new String[weekdays.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = weekdays.get(i);
		}
		return names;
	}

	// 数字用定宽字体
	private String[] digitStrings() {
		// 15 entries. The index of each entry is its cell position in digitBytes: "0" to "9" are
		// cells 0 to 9, and "/" is cell 10.
		String[] res = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "/", ":", ",", "-", "."};
		return res;
	}
	
	// 年月日时分秒 汉字
	private String[] unitStrings() {
		// 7 entries, including both 时 and 時 as separate cells.
		String[] res = {"年", "月", "日", "时", "分", "秒", "時"};
		return res;
	}
	
	private String[] ampmStrings() {
		// The leading space is part of each string, so it adds to the measured width and to the
		// 3-cell width on the font-data path.
		String[] res = {" AM", " PM"};
		return res;
	}

	// 用FontMetrics的ascent、descent计算行高
	private int lineHeight(int size) {
		TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(this.typeface);
		paint.setTextSize(size);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Descent minus ascent, rounded half up. For example, ascent -28.2 and descent 7.4 give
		// 35.6, which rounds to 36.
		return  (int) ((double) (fm.descent - fm.ascent) + 0.5);
	}

	// 字符串最宽的字符
	private int maxTextWidth(String[] texts, int size) {
		// Returns 0 for an empty array. Each width is rounded half up before comparison.
		int maxWidth = 0;
		for (String str : texts) {
			TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
			paint.setTypeface(this.typeface);
			paint.setTextSize(size);
			int width = (int)((double) paint.measureText(str) + 0.5);
			if (width > maxWidth) {
				maxWidth = width;
			}
		}
		return maxWidth;
	}
	
	private byte[] renderTextBytes(String text, int textSize, int maxWidth, int textHeight) {
		// A zero width or height returns no bytes, so the caller appends nothing.
		if (maxWidth <= 0 || textHeight <= 0) {
			return new byte[]{};
		}

		SpannableString ss = new SpannableString(text);
		// The centre alignment span centres the text horizontally within maxWidth, overriding the
		// layout's ALIGN_NORMAL.
		ss.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, ss.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		int color = Color.RED;

		TextPaint paint = new TextPaint();
		paint.setTextSize(textSize);
		paint.setTypeface(this.typeface);
		paint.setColor(color);
		
		DynamicLayout tl = new DynamicLayout(ss, paint, maxWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);

		// The canvas is at least textHeight rows tall, and taller when the laid-out text needs
		// more rows.
		int realHeight = 0;
		if (tl.getHeight() > textHeight) {
			realHeight = tl.getHeight();
		} else {
			realHeight = textHeight;
		}
		
		Bitmap bitmap = Bitmap.createBitmap(maxWidth, realHeight, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);
		c.drawColor(Color.TRANSPARENT);

		int y = 0;
		// If the text fits, it is shifted down by half the spare rows and cropping starts at 0. If
		// it is taller, the crop starts halfway into the overflow: a layout of 40 rows with
		// textHeight 36 gives y = 2 and keeps rows 2 to 37.
		if (realHeight <= textHeight) {
			y = 0;
			c.translate(0, (realHeight - tl.getHeight()) / 2);
		} else {
			y = (realHeight - textHeight) / 2;
		}
		tl.draw(c);
		// The crop makes every cell exactly maxWidth by textHeight, whatever the layout's height.
		Bitmap result = Bitmap.createBitmap(bitmap, 0, y, maxWidth, textHeight);

		return bitmapToBytes(result);

	}
	
	private byte[] bitmapToBytes(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// Rounds the width up to a multiple of 8, so 21 becomes 24 and 24 stays 24. The added
		// columns stay transparent.
		if (w % 8 != 0) {
			w = w + 8 - w % 8;
		}
		if (w != bitmap.getWidth()) {
			Bitmap tmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(tmp);
			c.drawBitmap(bitmap, 0, 0, null);
			bitmap = tmp;
		}
		return BitmapPacker.encodeRows(bitmap, 0, 1, null);
	}
	
	/**
	 * Encodes each bitmap in list order and concatenates the bytes into one list.
	 */
	private  List<Byte> bitmapsToBytes(List<Bitmap> bitmaps) {
		List<Byte> bytesForTimes = new ArrayList<Byte>();
		for (Bitmap bitmap : bitmaps) {
			byte[] bytesForOneTime = bitmapToBytes(bitmap);
			for(byte b : bytesForOneTime){
				bytesForTimes.add(b);
			}
		}
		return bytesForTimes;
	}

}
