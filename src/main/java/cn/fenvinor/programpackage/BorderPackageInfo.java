/*
 * Encodes an area's border as a short header followed by the border bitmap converted to pixel data
 * by ProgramBitmapHelper.reDrawImage. The header holds a header-length byte, a type flag of 1, and
 * one byte each for bitmap height, width, effect and speed, then a two-byte length of the pixel
 * data. The pixel bytes follow that length. A hidden border or one with no bitmap yields an empty
 * list.
 */
package cn.fenvinor.programpackage;

import cn.fenvinor.simplecolorprogram.Utils;
import cn.fenvinor.simplecolorprogram.edit.Border;

import java.util.ArrayList;
import java.util.List;

public class BorderPackageInfo {

    public List<Byte> getBorderParams(Border border, int colorLevel, int grayLevel) {
        List<Byte> borders = new ArrayList<Byte>();
        // Both conditions are required. Without either, the empty list adds zero bytes to the area
        // block and its address arithmetic.
        if (border.showBorder && border.borderBitmap != null) {
            // 文件头长度bytes = 8
            byte[] headLengths = Utils.intToByteArray(ProgramPackageParams.SC_BORDER_HEAD_LENGTH, 1);
            for (byte b : headLengths) {
                borders.add(Byte.valueOf(b));
            }

            // 类型标志Flag_type
            borders.add((byte) 1);

            // 边框高度
            byte[] borderHeights = Utils.intToByteArray(border.borderBitmap
                    .getHeight(), 1);
            for (byte b : borderHeights) {
                borders.add(Byte.valueOf(b));
            }

            // 边框宽度
            byte[] borderWidths = Utils.intToByteArray(border.borderBitmap
                    .getWidth(), 1);
            for (byte b : borderWidths) {
                borders.add(Byte.valueOf(b));
            }

            // 边框特效
            byte[] borderEffects = Utils.intToByteArray(border.effects, 1);
            for (byte b : borderEffects) {
                borders.add(Byte.valueOf(b));
            }

            // 边框速度
            byte[] borderSpeeds = Utils.intToByteArray(border.speed, 1);
            for (byte b : borderSpeeds) {
                borders.add(Byte.valueOf(b));
            }

            // 边框数据
            ProgramBitmapHelper bitmapHelper = new ProgramBitmapHelper();
            // The color and gray levels passed in by the area packer control how the bitmap is
            // converted.
            byte[] borderData = bitmapHelper.reDrawImage(
                    border.borderBitmap, grayLevel,
                    colorLevel, 0, 32, border.borderBitmap.getWidth());
            // The prefix records the length of the converted data itself, not a figure derived
            // from width and height, so a reader can skip exactly the pixel bytes that follow.
            byte[] dataLength = Utils.intToByteArray(borderData.length,
                    2);
            for (byte b : dataLength) {
                borders.add(Byte.valueOf(b));
            }
            for (byte b : borderData) {
                borders.add(Byte.valueOf(b));
            }
        }
        return borders;
    }

}
