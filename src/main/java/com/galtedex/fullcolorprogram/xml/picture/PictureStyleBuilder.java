/*
 * Renders a string onto a transparent bitmap sized to the text, encodes it as PNG and writes it to
 * a file in the given directory. The file name is the result of ClockFormats.md5Hex on the encoded
 * bytes.
 */
package com.galtedex.fullcolorprogram.xml.picture;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import com.galtedex.fullcolorprogram.text.ClockFormats;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PictureStyleBuilder {

	private static final String TAG = "PictureStyleBuilder";

	private String dirClockName = "clock";
	private String dirTextName = "text";
	Paint paint = new Paint();
	private int textSize = 30;

	private File stringToPicture(String text, Paint paintI, File bitDir) {
		Rect bounds = new Rect();
		float orginLength = paintI.measureText(text);
		Paint.FontMetrics fm = paintI.getFontMetrics();
		float height = fm.bottom - fm.top;
		// The size is the measured advance and the font's bottom minus top, each plus 1 and
		// truncated: 57.4 by 35.2 gives a 58 by 36 bitmap.
		Bitmap mBitmap = Bitmap.createBitmap((int) (orginLength + 1),
				(int) (height + 1), Bitmap.Config.ARGB_8888);
		Canvas textCanvas = new Canvas(mBitmap);
		paintI.getTextBounds(text, 0, text.length(), bounds);
		// bounds.top is negative, so a top of -22 puts the baseline at y 22 and the tallest glyph
		// at the top edge.
		textCanvas.drawText(text, 0, -bounds.top, paintI);
		return saveBitmap(mBitmap, bitDir);
	}

	public File saveBitmap(Bitmap mBitmap, File bitDir) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		mBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] bytes = baos.toByteArray();
		String md5 = ClockFormats.md5Hex(bytes);
		File f = new File(bitDir, md5 + ".png");
		try {
			// If the file already exists, createNewFile returns false, and FileOutputStream
			// overwrites it anyway.
			f.createNewFile();
			FileOutputStream fOut = new FileOutputStream(f);
			try {
				baos.writeTo(fOut);
				fOut.flush();
			} finally {
				fOut.close();
			}
			baos.close();
		} catch (IOException e) {
			// A failure is only logged, and the File is still returned even if nothing was
			// written.
			Log.i(TAG, e.toString());
		}

		return f;

	}
}
