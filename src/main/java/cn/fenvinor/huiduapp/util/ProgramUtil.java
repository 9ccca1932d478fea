/*
 * Turns a program setting into a display label: for type 0 a gray level number picks a localized
 * grade string, and for any other type the program type string picks the HD or SD label.
 */
package cn.fenvinor.huiduapp.util;

import android.content.Context;

import cn.fenvinor.huiduapp.R;

public class ProgramUtil {

    /**
     * 显示灰度等级，或节目的高清/标清类型
     */
    public static String getLoadGray(Context formats, int levelNo,int type,String pregramType) {
        String levelName = "--";
        if(type == 0){
            // Levels 1 to 8 map to Grad0 to Grad7, so level 3 shows Grad2; any other level keeps
            // the "--" placeholder.
            switch (levelNo){
                case 1:
                    levelName  = formats.getString(R.string.hardware_layout_Grad0);
                    break;
                case 2:
                    levelName  = formats.getString(R.string.hardware_layout_Grad1);
                    break;
                case 3:
                    levelName  = formats.getString(R.string.hardware_layout_Grad2);
                    break;
                case 4:
                    levelName  = formats.getString(R.string.hardware_layout_Grad3);
                    break;
                case 5:
                    levelName  = formats.getString(R.string.hardware_layout_Grad4);
                    break;
                case 6:
                    levelName  = formats.getString(R.string.hardware_layout_Grad5);
                    break;
                case 7:
                    levelName  = formats.getString(R.string.hardware_layout_Grad6);
                    break;
                case 8:
                    levelName  = formats.getString(R.string.hardware_layout_Grad7);
                    break;
            }
        }else{
            // pregramType must be non-null here; after trimming, a value starting with uppercase
            // "A" gives HD, so " A1" is HD and "a1" is SD.
            boolean bool = pregramType.trim().startsWith("A") ? true : false;
            if(bool){
                levelName = formats.getString(R.string.hardware_layout_HD);
            }else{
                levelName = formats.getString(R.string.hardware_layout_SD);
            }

        }

        return levelName;
    }
}
