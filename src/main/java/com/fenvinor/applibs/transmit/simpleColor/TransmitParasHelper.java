/*
 * Builds the raw byte payloads sent to a simple-colour card. A 7-byte switch-time block and a
 * 14-byte brightness block are each built on their own and also copied into the 66-byte main
 * parameter block that setParameterBytes assembles from a SimpleColorCard. getCommandbytes puts a
 * two-byte length header in front of a payload.
 */
package com.fenvinor.applibs.transmit.simpleColor;

import android.util.Log;

import com.fenvinor.applibs.common.file.RangeClamp;
import com.fenvinor.applibs.entity.model.BrightModel;
import com.fenvinor.applibs.entity.model.CardSyncModel;
import com.fenvinor.applibs.entity.model.simplecolor.ScreenParams;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;

public class TransmitParasHelper {

    //设置开关时间通讯参数：开机时间（3字节，单位秒），关机时间（3字节，单位秒），enabled = 1 disabled = 0
    public static byte[] getTimeSwitchParamters(int onSeconds,int offSeconds,boolean isEnable){
        // Bytes 0–2 hold the on time and 3–5 the off time, both encoded by
        // CardSyncModel.intTo3Byte; byte 6 is the enable flag.
        byte[] times=new byte[7];

        //开机时间
        byte[] byteOpen = CardSyncModel.intTo3Byte(onSeconds);
        for (int i=0;i<3;i++){
            times[i]=byteOpen[i];
        }

        //关机时间
        byte[] byteClose = CardSyncModel.intTo3Byte(offSeconds);
        for (int i=3;i<6;i++){
            times[i]=byteClose[i-3];
        }
        times[6]=isEnable ?(byte)0x01:(byte)0x00;
        return times;
    }

    //获取亮度设置 亮度类型 1 – 自动调光， 2 – 按时间段调光，0-默认亮度
    public static byte[] getBrightNessParams(BrightModel.BrightType brightType,int defaultBrightValue,boolean[] isEnable, int[] brightValue,int[] times){
        // Layout: [0] type code, [1] enable bits of the three periods, [2–4] brightness levels,
        // [5–13] three 3-byte period times. All three arrays need at least 3 elements.
        byte[] params=new byte[14];
        params[0]=(byte)getBrightType(brightType);
        params[1]=(byte)CardSyncModel.getBinaryResult(new byte[]{(byte)(isEnable[0]?0x01:0x00),(byte)(isEnable[1]?0x01:0x00),(byte)(isEnable[2]?0x01:0x00)});//各时间段亮度是否生效
        // For the Default type, slot 2 carries the default brightness instead of period 1's value;
        // slots 3 and 4 always come from periods 2 and 3.
        if(brightType== BrightModel.BrightType.Default){
            // The value is halved after RangeClamp.decrementClamped; setParameterBytes passes
            // brightness already doubled.
            params[2]=(byte) (RangeClamp.decrementClamped(defaultBrightValue) / 2);
        }else {
            params[2]=(byte) (RangeClamp.decrementClamped(brightValue[0]) / 2);
        }

        params[3]=(byte) (RangeClamp.decrementClamped(brightValue[1]) / 2);
        params[4]=(byte) (RangeClamp.decrementClamped(brightValue[2]) / 2);

        //时间段 1
        byte[] time1= CardSyncModel.intTo3Byte(times[0]);
        params[5]=time1[0];
        params[6]=time1[1];
        params[7]=time1[2];

        // 时间段 2
        byte[] time2= CardSyncModel.intTo3Byte(times[1]);
        params[8]=time2[0];
        params[9]=time2[1];
        params[10]=time2[2];

        //时间段 3
        byte[] time3= CardSyncModel.intTo3Byte(times[2]);
        params[11]=time3[0];
        params[12]=time3[1];
        params[13]=time3[2];

        return  params;
    }

    public static byte[] setParameterBytes(SimpleColorCard self) {
        // Zero sizes and null modes make the full overload fall back to the card's own size and
        // modes.
        return setParameterBytes(self,0,0, null, null);
    }
    //设置主界面的所有参数
    public static byte[] setParameterBytes(SimpleColorCard self,int mwidth,int mheight,SimpleColorCard.ColorMode mColorMode,SimpleColorCard.GrayMode mGrayMode) {
        try {
            String usbIp="0.0.0.0";
            // Layout: 0–3 header, 4–7 width and height, 8–11 zero, 12–18 switch times, 19–32
            // brightness, 33 play mode, 34 screen type, 35–58 top, middle and bottom areas (x, y,
            // width, height at 2 bytes each), 59 colour, 60 gray, 61–65 zero.
            byte[] btpara=new byte[66];

            btpara[0]=0x48;//H
            btpara[1]=0x53;//S
            btpara[2]=0x3E;//>
            btpara[3]=0;

            byte[] btwidth=null;
            // A width or height of 0 means "use the card's current size".
            if (mwidth ==0){
                btwidth = CardSyncModel.intTo2Bytes(self.getSize().getWidth());
            }else {
                btwidth = CardSyncModel.intTo2Bytes(mwidth);
            }

            byte[] btheight=null;
            if (mheight ==0){
                btheight = CardSyncModel.intTo2Bytes(self.getSize().getHeight());
            }else {
                btheight = CardSyncModel.intTo2Bytes(mheight);
            }

            btpara[4] = btwidth[0];
            btpara[5] = btwidth[1];
            btpara[6] = btheight[0];
            btpara[7] = btheight[1];

            for (int i = 0; i < 4; i++) {
                btpara[8 + i] = 0;
            }
            SimpleColorCard.SwitchParams switchParams=self.getSwitchParams();
            byte[] byTimeParas= getTimeSwitchParamters(switchParams.getSwitchOnTime(),switchParams.getSwitchOffTime(),switchParams.getEnable());
            for (int i=0;i<byTimeParas.length;i++){
                btpara[12+i]=byTimeParas[i];
            }
            ScreenParams screenParams=self.getScreenParams();
            boolean[] isEnable=new boolean[]{screenParams.getIsFirstBrightEnable(),screenParams.getIsSecondBrightEnable(),screenParams.getIsThirdBrightEnable()};
            int[] brightList;
            int mDefalutBright;
            // When the card's ipAddress equals the usbIp value, all brightness is forced to 98 (49
            // after halving). Otherwise the screen values are doubled here and halved again in
            // getBrightNessParams.
            if(usbIp.equals(self.getParams().ipAddress)){
                brightList =new int[]{98,98,98};
                mDefalutBright =98;
            }else {
                brightList = new int[]{screenParams.getFirstBrightValue() * 2, screenParams.getSecondBrightValue() * 2,
                        screenParams.getThirdBrightValue() * 2};
                mDefalutBright = screenParams.getDefaultBrightValue() * 2;
            }
            // Start times of the three brightness periods, in seconds.
            int[] list=new int[]{screenParams.getFirstBrightTimeSeconds(),screenParams.getSecondBrightTimeSeconds(),screenParams.getThirdBrightTimeSeconds()};
            byte[] byBright = getBrightNessParams(screenParams.getBrightType(),mDefalutBright,isEnable,brightList,list);
            for (int i = 0; i <byBright.length ; i++) {
                btpara[19+i]=byBright[i];
            }

            btpara[33] = (byte)self.getPlayModeValue();   //播放方式值
            btpara[34] = (byte)self.getScreenTypeValue(); //屏类型

            // Each area field is two bytes from intTo2Bytes, written in the order x, y, width,
            // height.
            byte[] arrByte =  CardSyncModel.intTo2Bytes(screenParams.getTopX());
            btpara[35]=arrByte[0];
            btpara[36]=arrByte[1];

            arrByte =  CardSyncModel.intTo2Bytes(screenParams.getTopY());
            btpara[37]=arrByte[0];
            btpara[38]=arrByte[1];

            arrByte =  CardSyncModel.intTo2Bytes(screenParams.getTopY());
            btpara[37]=arrByte[0];
            btpara[38]=arrByte[1];

            arrByte =  CardSyncModel.intTo2Bytes(screenParams.getTopWidth());
            btpara[39]=arrByte[0];
            btpara[40]=arrByte[1];

            arrByte =  CardSyncModel.intTo2Bytes(screenParams.getTopHeight());
            btpara[41]=arrByte[0];
            btpara[42]=arrByte[1];

            //取中间界面参数
            arrByte =  CardSyncModel.intTo2Bytes(screenParams.getMiddleX());
            btpara[43]=arrByte[0];
            btpara[44]=arrByte[1];

            arrByte =  CardSyncModel.intTo2Bytes(screenParams.getMiddleY());
            btpara[45]=arrByte[0];
            btpara[46]=arrByte[1];

            arrByte =  CardSyncModel.intTo2Bytes(screenParams.getMiddleWidth());
            btpara[47]=arrByte[0];
            btpara[48]=arrByte[1];

            arrByte =  CardSyncModel.intTo2Bytes(screenParams.getMiddleHeight());
            btpara[49]=arrByte[0];
            btpara[50]=arrByte[1];

            //取底部界面参数
            arrByte =  CardSyncModel.intTo2Bytes(screenParams.getBottomX());
            btpara[51]=arrByte[0];
            btpara[52]=arrByte[1];

            arrByte =  CardSyncModel.intTo2Bytes(screenParams.getBottomY());
            btpara[53]=arrByte[0];
            btpara[54]=arrByte[1];

            arrByte =  CardSyncModel.intTo2Bytes(screenParams.getBottomWidth());
            btpara[55]=arrByte[0];
            btpara[56]=arrByte[1];

            arrByte =  CardSyncModel.intTo2Bytes(screenParams.getBottomHeight());
            btpara[57]=arrByte[0];
            btpara[58]=arrByte[1];

            int grayValue = self.getGrayModeValue();
            int colorValue = self.getColorModeValue();
            // An explicit colour mode is sent as its enum ordinal. An explicit gray mode goes
            // through the card's own enum-to-value mapping.
            if(mColorMode!=null){
                colorValue=mColorMode.ordinal();
            }
            if(mGrayMode !=null){
                grayValue=self.getGrayModeValueByEnum(mGrayMode);
            }
            // The byte casts keep only the low 8 bits of each mode value.
            btpara[59] = (byte)colorValue;//颜色模式
            btpara[60] = (byte)grayValue;//灰度
            btpara[61] = 0;
            for (int i = 0; i < 4; i++) {
                btpara[62 + i] = 0;
            }
            Log.d("Fenvinor-Screen", "FenvinorLog:发送主界面-width:" + self.getSize().getWidth() + ",height----> " + self.getSize().getHeight()+",grayValue----> " + grayValue+",colorValue----> " +colorValue );

            return btpara;
        }catch (Exception ex){
            Log.e("Error",ex.getMessage());
            Log.d("Fenvinor-Screen", "FenvinorLog:发送主界面-Error:" + ex.toString());
            return null;
        }
    }

    /**
     * Auto maps to 1 and ByTimePeriod to 2; Default, null or any other value maps to 0.
     */
    private static int getBrightType(BrightModel.BrightType brightType){
        int brType=0;
        if(BrightModel.BrightType.Auto==brightType){
            brType=1;
        }else if(BrightModel.BrightType.ByTimePeriod==brightType){
            brType=2;
        }
        return  brType;
    }

    public static byte[] getCommandbytes(byte[] bytescommand) {
        byte[] btarr=new byte[bytescommand.length+2];
        btarr[0]=0x00;
        // The length byte counts the 2 header bytes, so a 4-byte command gives 0x00,0x06. The cast
        // wraps once the payload exceeds 253 bytes.
        btarr[1]=(byte)(bytescommand.length+2);
        for(int i=0;i<bytescommand.length;i++){
            btarr[i+2]=bytescommand[i];
        }
        return btarr;
    }
}
