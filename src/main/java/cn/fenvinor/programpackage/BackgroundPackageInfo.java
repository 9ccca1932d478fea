/*
 * Encodes an area's background as a fixed record: a header-length byte, a type flag of 1, then
 * effect, image, image count, a 4-byte color and speed. Nothing is written unless a background
 * object exists and is marked as shown; an empty list is returned in that case.
 */
package cn.fenvinor.programpackage;

import cn.fenvinor.simplecolorprogram.Utils;
import cn.fenvinor.simplecolorprogram.edit.Background;

import java.util.ArrayList;
import java.util.List;

public class BackgroundPackageInfo {

    public List<Byte> getBackgroundParams(Background background) {
        List<Byte> backgrounds = new ArrayList<Byte>();
        // A null or hidden background yields an empty list rather than null, so callers can always
        // take its size.
        if (background != null && background.showBackground) {
            // 文件头长度bytes = 10
            byte[] headLengths = Utils.intToByteArray(ProgramPackageParams.SC_BACKGROUND_HAED_LENGTH, 1);
            for (byte b : headLengths) {
                backgrounds.add(Byte.valueOf(b));
            }

            // 类型标志Flag_type
            backgrounds.add((byte) 1);

            // 背景动画效果 1byte
            byte[] effectBytes = Utils.intToByteArray(background.effects, 1);
            for (byte b : effectBytes) {
                backgrounds.add(Byte.valueOf(b));
            }

            // 背景图片
            byte[] backgroundImages = Utils.intToByteArray(
                    background.backgroundImage,
                    1);
            for (byte b : backgroundImages) {
                backgrounds.add(Byte.valueOf(b));
            }

            // 背景图片格数
            byte[] backgroundImageCounts = Utils.intToByteArray(
                    background.imageCount, 1);
            for (byte b : backgroundImageCounts) {
                backgrounds.add(Byte.valueOf(b));
            }

            // 图片颜色
            byte[] imageColors = Utils.intToByteArray(background.imageColor, 4);
            for (byte b : imageColors) {
                backgrounds.add(Byte.valueOf(b));
            }

            // 速度
            byte[] speeds = Utils.intToByteArray(background.speed, 1);
            for (byte b : speeds) {
                backgrounds.add(Byte.valueOf(b));
            }
        }
        return backgrounds;
    }

}
