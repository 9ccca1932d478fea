/*
 * Static helpers for time-of-day arithmetic, image loading and saving, dp/px conversion, and
 * byte-level conversions between integers, GUID strings, hex text and byte-swapped strings. The
 * time helpers count seconds from local midnight of the current day. getSimpleDate provides that
 * midnight by formatting a date and parsing it back. The byte helpers are mostly big-endian. The
 * GUID pair swaps the first three groups so that one reverses the other. The two value lists build
 * fixed option sets of speed and stop-time numbers.
 */
package cn.fenvinor.simplecolorprogram;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class Utils {
	public static long totalSecond(Date timestart, Date timeEnd)// 输入两个时间
	{
		// Integer division truncates toward zero, so 1999 ms gives 1 and -1999 ms gives -1.
		return (timeEnd.getTime() - timestart.getTime()) / 1000;
	}

	@SuppressLint("SimpleDateFormat")
	public static long totalSecond(Date currentTime)// 输入当前时间
	{
		// Seconds elapsed since today's local midnight, for example 01:00:05 gives 3605.
		Date timestart = getSimpleDate("yyyy-MM-dd", new Date());
		return totalSecond(timestart, currentTime);
	}

	public static String getDateTimeByTotalSecond(long totalsecond) {
		Date timestart = getSimpleDate("yyyy-MM-dd", new Date());
		// Adds the seconds to today's midnight and formats only the clock part, for example 3661
		// gives "01:01:01". Values of 86400 or more roll into the next day and wrap.
		long time = timestart.getTime() + 1000 * totalsecond;
		Date timetemp = getSimpleDate("yyyy-MM-dd HH:mm:ss", new Date(time));
		return getFormatDate("HH:mm:ss", timetemp);
	}

	@SuppressLint("SimpleDateFormat")
	public static Date getSimpleDate(String format, Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Date dayofstart;
		try {
			// Round-tripping through the pattern drops every field the pattern lacks, so
			// "yyyy-MM-dd" yields 00:00:00 of that day. If parsing fails, the current time is used
			// instead.
			dayofstart = sdf.parse(sdf.format(date));
		} catch (ParseException e) {
			dayofstart = new Date();
		}
		return dayofstart;
	}

	@SuppressLint("SimpleDateFormat")
	public static String getFormatDate(String format, Date date) {
		SimpleDateFormat fmt = new SimpleDateFormat(format);
		return fmt.format(date);
	}

	@SuppressLint("SimpleDateFormat")
	public static Date getDateByStr(String str) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.parse(str);
	}

	public static long getHour(long totalsecond) {
		return totalsecond / 3600;
	}

	public static long getMin(long totalsecond) {
		long hour = totalsecond / 3600;
		// Example for 3725 seconds: hour is 1, giving (3725 - 3600) / 60 = 2; getSecond then gives
		// 3725 - 3600 - 120 = 5.
		return (totalsecond - hour * 60 * 60) / 60;
	}

	public static long getSecond(long totalsecond) {
		long hour = totalsecond / 3600;
		long min = (totalsecond - hour * 60 * 60) / 60;
		return totalsecond - hour * 60 * 60 - min * 60;
	}

	/**
	 * Pads each part to two digits, so (5, 7, 30) gives "05:07:30". Values of 100 or more are
	 * written in full.
	 */
	public static String getTimeString(int hour, int min, int second) {
		String strhour;
		if (hour < 10) {
			strhour = "0" + String.valueOf(hour);
		} else {
			strhour = String.valueOf(hour);
		}
		String strmin;
		if (min < 10) {
			strmin = "0" + String.valueOf(min);
		} else {
			strmin = String.valueOf(min);
		}
		String strsecond;
		if (second < 10) {
			strsecond = "0" + String.valueOf(second);
		} else {
			strsecond = String.valueOf(second);
		}
		return strhour + ":" + strmin + ":" + strsecond;
	}

	public static Bitmap getInsertedImage(Context context, Uri path) throws FileNotFoundException {
		ContentResolver contentResolver = context.getContentResolver();
		Bitmap bitmap;
		InputStream imgIs = null;
		imgIs = contentResolver.openInputStream(path);
		// Returns whatever BitmapFactory.decodeStream yields; the stream is closed afterwards.
		bitmap = BitmapFactory.decodeStream(imgIs);
		try {
			imgIs.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bitmap;

	}

	public static String saveImage(Bitmap bitmap) throws IOException {
		if (bitmap == null) {
			return "";
		}
		Random random = new Random();
		// The name is a timestamp plus a random 100–1099, for example "20240101120000537.png". The
		// PNG is written under a fixed images folder on external storage, and the full path is
		// returned; a null bitmap returns "".
		String fileName = Utils.getFormatDate("yyyyMMddHHmmss", new Date())
				+ String.valueOf(random.nextInt(1000) + 100) + ".png";
		File sd = Environment.getExternalStorageDirectory();
		String savePath = sd.getPath() + "/fenvinor/data/images";
		checkFileExist(savePath);
		File fileSave = new File(savePath, fileName);
		if (fileSave.exists()) {
			fileSave.delete();
		}
		FileOutputStream out;
		out = new FileOutputStream(fileSave);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} finally {
			out.close();
		}
		return fileSave.getPath();
	}

	public static void checkFileExist(String path) {
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
	}
	
	public static int dipToPx(Context context,float dpValue) {
	    final float scale = context.getResources().getDisplayMetrics().density;
	    // Adds 0.5 before truncating, rounding half up for positive values; at density 1.5, 3 dp
	    // becomes 4.5 + 0.5, giving 5 px.
	    return (int) (dpValue * scale + 0.5f);
	}
	
	public static int pxToDip(Context context,float pxValue) {
	    final float scale = context.getResources().getDisplayMetrics().density;
	    return (int) (pxValue / scale + 0.5f);
	}
    
    /********************数据类型转换****************************/
    
    //自定义将byteArray转换为int型,offset为起始位置，len为长度,语数组偏移的offset+len计算，注意不要越界
	public static int byteArrayToInt(byte[] src,int offset,int len) {
	  // Reads len bytes big-endian into the low end of an int. For example, {0x01, 0x02} with len
	  // 2 gives 0x0102 = 258. A len outside 1–4 leaves temp all zero and returns 0.
	  byte[] temp = new byte[4];
	  if(len==1)
		  {
		  temp[0] = (byte) 0x00;
		  temp[1] = (byte) 0x00;
		  temp[2] = (byte) 0x00;
		  temp[3] = src[offset];
		  }
	  if(len==2)
	  {
	  temp[0] = (byte) 0x00;
	  temp[1] = (byte) 0x00;
	  temp[2] = src[offset];
	  temp[3] = src[offset+1];
	  } 
	  if(len==3)
	  {
	  temp[0] = (byte) 0x00;
	  temp[1] = src[offset];
	  temp[2] = src[offset+1];
	  temp[3] = src[offset+2];
	  }
	  if(len==4)
	  {
	  temp[0] = src[offset];
	  temp[1] = src[offset+1];
	  temp[2] = src[offset+2];
	  temp[3] = src[offset+3];}
	  int a=(temp[0] & 0xff) << 24|(0xff & temp[1]) << 16|(0xff & temp[2]) << 8 | (0xff & temp[3]);
	  return a;
	  }
	

	
	//自定义将int转换为byteArray型,len长度为所需byte数组长度
	public static byte[] intToByteArray(int src,int len) {
	  byte[] result =new byte[len];
	  for(int i=0;i<len;i++)
	  {
	   // Writes the low len bytes of src, most significant first; 258 with len 2 gives {0x01,
	   // 0x02}.
	   result[i] = (byte) ((src>>((len-1-i)*8)) & 0xff);
	   }
	  return result;
	  }

	public static int getIntFromSmallOrder(int i,boolean isShort)
	{
		// Swaps byte order. The short form uses only the low 16 bits, so 0x1234 gives 0x3412. The
		// int form turns 0x12345678 into 0x78563412.
		if(isShort)
		{
		int b1=(i&0x000000ff)<<8;
		int b2=(i&0x0000ff00)>>8;
		return b1|b2;
		}
		else
		{
			// Uses an unsigned shift so the top byte does not sign-extend into the result.
			int b1=(i&0xff000000)>>>24;
			int b2=(i&0x00ff0000)>>8;
			int b3=(i&0x0000ff00)<<8;
			int b4=(i&0x000000ff)<<24;
			return b1|b2|b3|b4;
		}
	}
	
    public static byte[] getNewByteArray(byte[] src,int offset,int len)
    {
    	byte[] bytes=new byte[len];
    	System.arraycopy(src, offset, bytes, 0, len);
    	return bytes;
    }
    
    /**
     * @param src 源数值
     * @param len 截取后的长度，如截取为4位
     * @return 截取后的相应长度的数值，如原值为12345678，截取后为5678
     */
    public static int getNumberAtLast(long src,int len)
    {
    	// Keeps the last len decimal digits; 12345678 with len 4 gives 5678. The kept text must
    	// parse as an int.
    	String strtemp=String.valueOf(src);
    	if(strtemp.length()>len)
    	{
    		strtemp=strtemp.substring(strtemp.length()-len);
    	}
    	return Integer.valueOf(strtemp);
    }
    
    /**
     * @param src 源字节数组
     * @return 将字节数组转为UUID/GUID
     */
    public static String byteArrayToGuid(byte[] src)
    {
    	// Only 16-byte input is accepted; any other length gives null.
    	if(src.length!=16)
    	{
    		return null;
    	}
    	else
    	{
    		List<String> str_list=new ArrayList<String>();
    		for(byte b:src)
    		{
    			int temp=b & 0xff;
    			String hexstr=Integer.toHexString(temp).toUpperCase();
    			if(hexstr.length()<2)
    			{
    				hexstr="0"+hexstr;
    			}
    			str_list.add(hexstr);
    		}
    		String result=null;
    		// The first three groups are written byte-reversed and the last two in order. Bytes
    		// 00..0F therefore give "03020100-0504-0706-0809-0A0B0C0D0E0F" in uppercase hex.
    		result=str_list.get(3)+str_list.get(2)+str_list.get(1)+str_list.get(0)+"-"
    		+str_list.get(5)+str_list.get(4)+"-"+str_list.get(7)+str_list.get(6)+"-"
    		+str_list.get(8)+str_list.get(9)+"-"+str_list.get(10)+str_list.get(11)
    		+str_list.get(12)+str_list.get(13)+str_list.get(14)+str_list.get(15);
    		return result;
    	}
    }
    
    /**
     * @param src 输入一個guid字符串，有-或没有-类型都可以
     * @return 转换后的字节数组
     */
    public static byte[] guidToByteArray(String src)
    {
    	// Dashes are removed first; anything other than 32 remaining characters gives null.
    	String s=src.replace("-", "");
    	if(s.length()!=32)
    	{
    		return null;
    	}
    	else
    	{
    		char[] chartemp=s.toCharArray();
    		String strtemp="";
    		boolean isFirst=true;
    		// Splits the 32 characters into 16 two-digit pairs joined by "-" so that they can be
    		// indexed after the split.
    		for(int i=0;i<chartemp.length/2;i++)
    		{
    			if(isFirst)
    			{
    				strtemp=String.valueOf(chartemp[2*i])+String.valueOf(chartemp[2*i+1]);
    				isFirst=false;
    			}
    			else
    			{
    				strtemp=strtemp+"-"+String.valueOf(chartemp[2*i])+String.valueOf(chartemp[2*i+1]);
    			}
    			
    		}
    		
    		String[] strs=strtemp.split("-");
    		// Applies the same group reordering as byteArrayToGuid. Because the reordering
    		// reverses itself, the two methods convert back and forth.
    		s=strs[3]+strs[2]+strs[1]+strs[0]+
    				strs[5]+strs[4]+
    				strs[7]+strs[6]+
    				strs[8]+strs[9]+
    				strs[10]+strs[11]+
    				strs[12]+strs[13]+
    				strs[14]+strs[15];
    		byte[] result=new byte[s.length()/2];
    		char[] achar=s.toCharArray();
    		for(int i=0;i<s.length()/2;i++)
    		{
    			result[i]=(byte)(toByte(achar[2*i])<<4|toByte(achar[2*i+1]));
    		}
    		return result;
    	}
    }
    
    private static byte toByte(char c)
    {
    	// Maps only the characters 0–9 and uppercase A–F to 0–15, so the GUID text must use
    	// uppercase hex digits.
    	byte b=(byte)"0123456789ABCDEF".indexOf(c);
    	return b;
    }
	
    /**
     * @param bytes 输入一个bytes数组来转换为字符串
     * @return 转换后的字符串
     */
    public static String byteArrayToString(byte[] bytes)
    {
    	// Swaps each byte pair before decoding with the platform default charset; odd-length
    	// arrays are decoded unswapped.
    	byte[] newbytes=hi_loConvert(bytes);
    	String result=new String(newbytes);
    	return result;
    }
    
    
    /**
     * @param bytes 输入一个字节数组转换为字符串
     * @param charSet 字节数组转换的字符串时的解码格式
     * @return 转换为的字符串
     */
    public static String byteArrayToString(byte[] bytes,String charSet)
    {
    	String result;
    	byte[] newbytes=hi_loConvert(bytes);
    	try{
    		result=new String(newbytes,charSet);
    	}catch(Exception e)
    	{
    		// Any failure with the named charset falls back to the platform default.
    		result=new String(newbytes);
    	}
    	return result;
    }
    
    /**
     * @param bytes 大小端转换
     * @return 返回转换后的字节数组值
     */
    private static byte[] hi_loConvert(byte[] bytes)
    {
    	if(bytes==null)
    	{
    		return null;
    	}
    	else
    	{
    		// Only even lengths are swapped: {0x41, 0x00} becomes {0x00, 0x41}. An odd-length
    		// array is returned as the same instance.
    		if(bytes.length%2==0)
    		{
    			int len=bytes.length/2;
    			byte[] newbytes=new byte[bytes.length];
    			for(int i=0;i<len;i++)
    			{
    				newbytes[2*i]=bytes[2*i+1];
    				newbytes[2*i+1]=bytes[2*i];
    			}
    			return newbytes;
    		}
    		else
    		{
    			return bytes;
    		}
    	}
    }
    
    public static String byteArrayToHexString(byte[] src,String split)
    {
    	if(src!=null&&src.length>0)
    	{
    		boolean isfirst=true;
    		StringBuilder sb=new StringBuilder();
    		for(byte b:src)
    		{
    			int temp=b & 0xff;
    			// Produces lowercase two-digit hex, so {0x0A, 0xFF} with ":" gives "0a:ff". Null
    			// or empty input gives null.
    			String hex=Integer.toHexString(temp);
    			if(hex.length()<2)
    			{
    				hex="0"+hex;
    			}
    			if(isfirst)
    			{
    				sb.append(hex);
    				isfirst=false;
    			}
    			else
    			{
    				sb.append(split).append(hex);
    			}
    		}
    		return sb.toString();
    	}
    	else
    	{
    		return null;
    	}
    }
    
    public static String byteArrayToValString(byte[] src,String split)
    {
    	if(src!=null&&src.length>0)
    	{
    		boolean isfirst=true;
    		StringBuilder sb=new StringBuilder();
    		for(byte b:src)
    		{
    			// Prints each byte as unsigned decimal, so {0x0A, 0xFF} with "," gives "10,255".
    			// Null or empty input gives null.
    			int temp=b & 0xff;
    			String val=String.valueOf(temp);
    			if(isfirst)
    			{
    				sb.append(val);
    				isfirst=false;
    			}
    			else
    			{
    				sb.append(split).append(val);
    			}
    		}
    		return sb.toString();
    	}
    	else
    	{
    		return null;
    	}
    }

    
    public static List<Integer> getEffecSpeedValueList()
    {
    	List<Integer> list=new ArrayList<Integer>();
			
    	// Builds 38 ascending values: 1–10, then 15–100 in steps of 5, then 120–180 in steps of
    	// 20, then six fixed values from 300 to 2000.
    	for(int i=1;i<200;i++)
    	{
    		if(i<=10)
    		{
    			list.add(i);
    		}
    		else if(i>10&&i<=100)
    		{
    			if(i%5==0)
    			{
    				list.add(i);
    			}
    		}
    		else if(i>100&&i<200)
    		{
    			if(i%20==0)
    			{
    				list.add(i);
    			}
    		}
    	}
    	list.add(300);
    	list.add(500);
    	list.add(800);
    	list.add(1000);
    	list.add(1500);
    	list.add(2000);
    	return list;
    }
    
    public static List<Integer> getEffectStopTimeValueList()
    {
    	List<Integer> list=new ArrayList<Integer>();

    		// Gives 0–9, then nine larger values up to 255, for 19 entries in ascending order.
    		for(int i=0;i<10;i++)
    		{
    			list.add(i);
    		}
    		list.add(15);
    		list.add(20);
    		list.add(30);
    		list.add(50);
    		list.add(80);
    		list.add(100);
    		list.add(150);
    		list.add(200);
    		list.add(255);
    	return list;
    }
}
