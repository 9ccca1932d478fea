/*
 * Models a receiving card, shared by the concrete card types. It holds identity, model and size in
 * Params, network settings in NetParams and screen settings in ScreenParams. These are filled from
 * live JSON replies (sync), saved card files (syncFromCardFile) or USB configurations
 * (syncUSBCard). Online state compares per-family static tick counters, raised by onSendFCTick and
 * onSendSCTick, with the tick each card copies into mTick when it syncs. The capability checks
 * combine a series letter, taken from the model name or the card id, with the CPU type.
 */
package com.fenvinor.applibs.entity;

import android.support.annotation.NonNull;
import android.util.Log;

import com.fenvinor.applibs.common.util.StringUtils;
import com.fenvinor.applibs.common.model.CardConfig;
import com.fenvinor.applibs.entity.enumeration.CPUType;
import com.fenvinor.applibs.entity.enumeration.CardType;
import com.fenvinor.applibs.entity.enumeration.ScreenRotate;
import com.fenvinor.applibs.entity.model.simplecolor.ScreenParams;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @function 接收卡基类
 */
public abstract class Card implements Serializable {

    private final static String LOG_TAG = "Card";
    //保存上次更新的时间
    private static Date mLastUpdateTime = new Date(0, 1, 1, 0, 0);
    /**
     * Equals the default ipAddress of NetParams, so a card whose network parameters were never
     * loaded counts as a USB card in getIsNetWorkCardDevice.
     */
    private static final String USB_IPAddress = "0.0.0.0";
    private static long sFCGlobalTick;
    private static long sSCGlobalTick;
    private final String mCardId;

    private final CardType mCardType;
    private final Params mParams;
    private final NetParams mNetParams;
    private ScreenParams mScreenParams;

    private long mTick;

    private int isScreenOpen = 0;
    private ScreenRotate mScreenRotate = ScreenRotate.kZero_RT;
    private CPUType cpuType;

    public static void setAllCardOffline() {
        synchronized (Card.class) {
            //全局计数增加10，使所有卡超出在线判定范围
            sFCGlobalTick += 10L;
            sSCGlobalTick += 10L;
        }
    }

    public static void onSendFCTick() {
        synchronized (Card.class) {
            sFCGlobalTick++;
        }
    }

    public static void onSendSCTick() {
        synchronized (Card.class) {
            sSCGlobalTick++;
        }
    }

    public boolean inCloud() {
        return mParams.inCloud;
    }

    protected Card(CardType cardType, String cardId) {
        mCardType = cardType;
        mCardId = cardId;
        mParams = new Params();
        mNetParams = new NetParams();
        mScreenParams = new ScreenParams();
    }

    public long getGlobalTick() {
        // SIMPLE_COLOR cards follow sSCGlobalTick and all other types follow sFCGlobalTick, so
        // onSendSCTick only ages simple-colour cards and onSendFCTick only ages the rest.
        return mCardType == CardType.SIMPLE_COLOR ? sSCGlobalTick : sFCGlobalTick;
    }

    public boolean isOnline() {
        // A card never synced keeps mTick at 0, so it counts as online while its counter is at
        // most 6.
        return getGlobalTick() - mTick <= 6L;
    }

    public ScreenRotate getScreenRotate() {
        return mScreenRotate;
    }

    public String getCardId() {
        return mCardId;
    }

    public CardType getType() {
        return mCardType;
    }

    public CardModel getModel() {
        return mParams.model;
    }

    public String getName() {
        return mParams.cardName;
    }

    public Size getSize() {
        return mParams.size;
    }

    public abstract void setName(String name);

    public abstract String getVersion();

    public NetParams getNetParams() {
        return mNetParams;
    }

    public ScreenParams getScreenParams() {
        return mScreenParams;
    }

    public Params getParams() {
        return mParams;
    }

    public Date getLastUpdateTime() {
        return mLastUpdateTime;
    }

    public CPUType getCpuType() {
        // Lazily replaces a null CPU type with CPU_Unkown. The checks below that read the cpuType
        // field directly still see null until this getter or a sync has set it.
        if (cpuType == null) {
            cpuType = CPUType.CPU_Unkown;
        }
        return cpuType;
    }

    //true表示这是网络接收卡 false 表示USB
    public boolean getIsNetWorkCardDevice() {
        return !mNetParams.getIpAddress().equals(USB_IPAddress);
    }

    // 0 == unknow; 1 == open; 2 == close
    public int getScreenStatus() {
        if (!getIsNetWorkCardDevice()) {
            return 0;
        }
        // Both branches fold the unknown state into closed. For simple-colour cards a ScreenParams
        // value of 0 becomes 2; for other cards any isScreenOpen other than 1 becomes 2.
        if (CardType.SIMPLE_COLOR == mCardType) {
            int status = mScreenParams.getScreenStatusVal();
            //标准屏暂时去掉 未定义状态
            if (status == 0) {
                status = 2;
            }
            return status;
        } else {
            //暂时去掉 未定义状态
            return isScreenOpen != 1 ? 2 : 1;
        }
    }

    public boolean isRecently() {
        // Looser window than isOnline: a card stays recent for up to 150 ticks after its last
        // sync, so one setAllCardOffline call alone does not end it.
        return getGlobalTick() - mTick <= 150L;
    }

    //获取接收卡的型号 首字母
    public String getCardModelType() {
        // Series letter: the upper-cased first letter of the model name when a model with a
        // non-empty name is known, otherwise of the card id. The next checks repeat this
        // derivation. Example: id "c1234" with no model gives "C", and with model "A3" gives "A".
        // Simple-colour cards and a null or empty id give "".
        if (null != mCardId && mCardId.length() != 0 && CardType.SIMPLE_COLOR != mCardType) {
            char Result = Character.toUpperCase(mCardId.charAt(0));
            if (mParams.model != null && mParams.model.getName() != null && mParams.model.getName().length() > 0) {
                Result = Character.toUpperCase(mParams.model.getName().charAt(0));
            }
            return String.valueOf(Result);
        }
        return "";
    }

    //true表示支持视频
    public boolean isSupportVideo() {
        if (null != mCardId && mCardId.length() != 0 && CardType.SIMPLE_COLOR != mCardType) {
            char Result = Character.toUpperCase(mCardId.charAt(0));
            if (mParams.model != null && mParams.model.getName() != null && mParams.model.getName().length() > 0) {
                Result = Character.toUpperCase(mParams.model.getName().charAt(0));
            }
            // A and L always qualify. C and D qualify only when the cpuType field is CPU_ZX296702,
            // so a field still null counts as unsupported.
            return 'A' == Result || 'L' == Result ||
                    (('D' == Result || 'C' == Result) && cpuType != null && CPUType.CPU_ZX296702 == cpuType);
        }
        return false;
    }

    //是否支持多视频接口
    public boolean isSupportMultiVideo() {
        if (null != mCardId && mCardId.length() != 0 && CardType.SIMPLE_COLOR != mCardType) {
            char Result = Character.toUpperCase(mCardId.charAt(0));
            if (mParams.model != null && mParams.model.getName() != null && mParams.model.getName().length() > 0) {
                Result = Character.toUpperCase(mParams.model.getName().charAt(0));
            }
            return 'A' == Result || 'L' == Result;
        }
        return false;
    }

    //是否支持透传
    public boolean isSupportThrow() {
        if (CardType.SIMPLE_COLOR == mCardType) { //标准屏卡不支持
            return false;
        } else if (mParams != null && mParams.model != null && mParams.model.getName() != null) {
            String name = mParams.model.getName();
            if (name.startsWith("A")) {
                return true;
            } else if (name.startsWith("C") || name.startsWith("D")) {
                //带ZX296702芯片的C/D开头的卡支持透传
                if (cpuType != null && CPUType.CPU_ZX296702 == cpuType) {
                    return true;
                }
                //C15/C35/D15/D35 也支持透传
                if (name.equals("C15") || name.equals("C35") || name.equals("D15") || name.equals("D35")) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    //Zx芯片平台的像素接收卡
    public boolean isZxCDSCard() {
        if (null != mCardId && mCardId.length() != 0 && CardType.SIMPLE_COLOR != mCardType) {
            // Goes through getCpuType, so a null CPU type becomes CPU_Unkown here as a side effect
            // before the comparison.
            if (CPUType.CPU_ZX296702 == getCpuType()) {
                char Result = Character.toUpperCase(mCardId.charAt(0));
                if (mParams.model != null && mParams.model.getName() != null && mParams.model.getName().length() > 0) {
                    Result = Character.toUpperCase(mParams.model.getName().charAt(0));
                }
                return 'C' == Result || 'D' == Result;
            }
            return false;
        }
        return false;
    }

    //是否是C/D系列接收卡
    public boolean isCorDCardType() {
        if (null != mCardId && mCardId.length() != 0 && CardType.SIMPLE_COLOR != mCardType) {
            char Result = Character.toUpperCase(mCardId.charAt(0));
            if (mParams != null && mParams.model != null && mParams.model.getName() != null && mParams.model.getName().length() > 0) {
                Result = Character.toUpperCase(mParams.model.getName().charAt(0));
            }
            return Result == 'C' || Result == 'D';
        }
        return false;
    }

    protected void syncTick() {
        // The isOnline check that follows compares against the tick just stored, so the shared
        // update time is refreshed unless the counter moved more than 6 in between.
        mTick = getGlobalTick();
        if (isOnline()) {
            mLastUpdateTime = new Date();
        }
    }

    /**
     * The tick is stamped before parsing, so the card counts as online even if parsing fails.
     * ScreenParams is updated only when grayMode or isScreenOpen is present, and cpuType is mapped
     * from an integer. A JSONException skips the remaining steps but keeps what was already
     * applied.
     */
    public void sync(@NonNull JSONObject json) {
        syncTick();
        try {
            if (json.has("card")) {
                mParams.sync2(json.getJSONObject("card"));
                if (json.getJSONObject("card").has("grayMode") || json.getJSONObject("card").has("isScreenOpen")) {
                    mScreenParams.sync(json.getJSONObject("card"));
                }
                if (json.getJSONObject("card").has("cpuType")) {
                    cpuType = CPUType.mapIntToValue(json.getJSONObject("card").optInt("cpuType", 1000));
                }
            }
            if (json.has("net")) {
                mNetParams.loadFromJson(json.getJSONObject("net"));
            }
        } catch (JSONException e) {
            Log.w(LOG_TAG, e.toString());
        }
    }

    //更新USB的接收卡信息
    public void syncUSBCard(CardConfig conf) {
        if (null != conf) {
            mParams.syncFromUsbConfig(conf);
            mScreenParams.syncFromUSBCard(conf);
            mNetParams.setAllFromIp(conf);
        }
    }

    /**
     * Reads the saved-file layout, whose keys differ from the live reply. The whole file object
     * goes to Params.sync2, which forwards it to syncFromFile for the nested params and net
     * objects. Unlike sync, this leaves the tick untouched.
     */
    public void syncFromCardFile(@NonNull JSONObject json) {
        try {
            if (json.has("params")) {
                mParams.sync2(json);
            }
            if (json.has("screenParams")) {
                JSONObject s = json.getJSONObject("screenParams");
                mScreenParams.syncFromFile(s);
            }
            if (json.has("net")) {
                mNetParams.loadFromFile(json.getJSONObject("net"));
            }
            if (json.has("cpuType")) {
                String cpu = "";
                if (json.has("cpuType")) {
                    cpu = json.getString("cpuType");
                }
                // The CPU type is stored by enum constant name here, not by number as in sync; an
                // unknown name or an empty string falls back to CPU_Unkown.
                if (cpu != null && cpu.length() > 0) {
                    cpuType = CPUType.CPU_Unkown;
                    for (CPUType t : CPUType.values()) {
                        if (t.name().equals(cpu)) {
                            cpuType = t;
                            break;
                        }
                    }
                } else {
                    cpuType = CPUType.CPU_Unkown;
                }
            }
        } catch (JSONException e) {
            Log.w(LOG_TAG, e.toString());
        }
    }

    /**
     * Non-static inner class: besides its own fields it sets the enclosing card's mScreenRotate
     * and isScreenOpen, and it resolves models with that card's getType().
     */
    public class Params implements Serializable {  //包含进 model 和size 分辨率信息
        public boolean inCloud;
        public CardModel model;
        public Size size;
        public String cardName;
        public String ipAddress;

        public void sync2(@NonNull JSONObject json) {
            try {
                // For the instance held in mParams this is the same object. File-format data
                // nested under params is applied first, and the flat keys below may then overwrite
                // it.
                if (json.has("params")) {
                    mParams.syncFromFile(json);
                }
                if (json.has("ipAddress")) {
                    ipAddress = json.getString("ipAddress");
                }
                // Rotation is read before size so that a rotation in the same object decides the
                // orientation; without ScreenR the previously stored rotation applies.
                if (json.has("ScreenR")) {  //屏幕旋转
                    int r = json.getInt("ScreenR");
                    mScreenRotate = ScreenRotate.mapInt(r);
                }
                if (json.has("size")) {
                    JSONObject js = json.getJSONObject("size");
                    if (js.has("width") && js.has("height")) {
                        int width = js.getInt("width");
                        int height = js.getInt("height");
                        // Example: width 128 and height 64 with k90_RT store Size(64, 128).
                        if (mScreenRotate != ScreenRotate.k90_RT && mScreenRotate != ScreenRotate.k270_RT) {
                            size = new Size(width, height);
                        } else {
                            size = new Size(height, width);
                        }
                    }
                }
                if (json.has("name")) {
                    cardName = json.getString("name");
                }
                if (json.has("model")) {
                    model = CardModel.get(getType(), json.getInt("model"));
                }
                if (json.has("inCloud")) {
                    inCloud = json.optBoolean("inCloud", false);
                }
                if (json.has("isScreenOpen")) {//0-unknown 1-open 2-close
                    isScreenOpen = json.getInt("isScreenOpen");
                }
            } catch (JSONException e) {
                Log.w(LOG_TAG, e.toString());
            }
        }

        //通过卡文件获取卡的具体信息
        public void syncFromFile(@NonNull JSONObject json) {
            // Catches every Exception rather than only JSONException; a failure logs and skips the
            // keys after it. Unlike sync2, no rotation swap is applied to the size.
            try {
                if (json.has("net")) {
                    ipAddress = json.getJSONObject("net").getString("mIpAddress");
                }
                if (json.has("params")) {
                    JSONObject params = json.getJSONObject("params");
                    if (params.has("size")) {
                        JSONObject js = params.getJSONObject("size");
                        if (js.has("mHeight") && js.has("mWidth")) {
                            size = new Size(js.getInt("mWidth"), js.getInt("mHeight"));
                        }
                    }
                    if (params.has("name")) {
                        cardName = params.getString("name");
                    }
                    if (params.has("model")) {
                        JSONObject modejs = params.getJSONObject("model");
                        if (modejs.has("mId")) {
                            model = CardModel.get(getType(), modejs.getInt("mId"));
                        }
                    }
                    if (params.has("inCloud")) {
                        inCloud = params.optBoolean("inCloud", false);
                    }
                }
            } catch (Exception e) {
                Log.w(LOG_TAG, e.toString());
            }
        }


        //从USB接收卡配置信息中获取参数。
        public void syncFromUsbConfig(CardConfig conf) {
            // Overwrites every field from the configuration and forces inCloud to false.
            if (null != conf) {
                ipAddress = conf.getIp();
                cardName = conf.getCardName();
                size = new Size(conf.getWidth(), conf.getHeight());
                model = CardModel.get(getType(), conf.getModelId());
                inCloud = false;
            }
        }
    }
}
