/*
 * Describes the capabilities of a full-color card model, read once from a JSON description.
 * CardModel parses the common part first, then each feature flag and the Swidth and Sheight sizes
 * are read into final fields with read-only getters. A missing key always gives false or 0, so a
 * description without a key reports that feature as absent.
 */
package com.fenvinor.applibs.entity.model.fullcolor;

import android.support.annotation.NonNull;

import com.fenvinor.applibs.entity.CardModel;
import com.fenvinor.applibs.entity.enumeration.CardType;

import org.json.JSONException;
import org.json.JSONObject;

public class FullColorCardModel extends CardModel {

    private final boolean mSpAudio;         // support audio
    private final boolean mSpAreaOpacity;   // support area opactity
    private final boolean mSpRGBA;      // support RGBA

    private final boolean mCascade;     // cascade or not
    private final boolean mDualMode;    // dual mode or not
    private final boolean mSyncMode;    // sync mode or not
    private final boolean mVideoCompress;   // video must be compressed
    private final boolean mVideoProcess;    //支持视频在卡端进行边界透明和色彩处理.
    private final int mSWidth;
    private final int mSHeight;

    public FullColorCardModel(@NonNull JSONObject json) throws JSONException {
        super(CardType.FULL_COLOR, json);

        // With has and getBoolean, a missing key gives false. A present value that getBoolean
        // cannot read as a boolean throws JSONException out of the constructor; getBoolean accepts
        // a boolean or the strings "true" and "false".
        mSpRGBA = json.has("rgba") && json.getBoolean("rgba");
        mVideoCompress = json.has("video_compress") && json.getBoolean("video_compress");
        mSpAudio = json.has("audio") && json.getBoolean("audio");
        mSpAreaOpacity = json.has("area_opacity") && json.getBoolean("area_opacity");
        // optBoolean returns false for a missing or unconvertible value instead of throwing, so
        // these flags never make construction fail.
        mCascade = json.optBoolean("cascade");
        mDualMode = json.optBoolean("dual_mode");
        // optInt returns 0 when the key is absent. Keys are case-sensitive, so "swidth" is not
        // read.
        mSWidth = json.optInt("Swidth");
        mSHeight = json.optInt("Sheight");
        mSyncMode = json.optBoolean("sync_mode");
        mVideoProcess = json.optBoolean("video_processor");
    }

    /**
     * Check if supporting RGBA
     */
    public boolean supportRGBA() {
        return mSpRGBA;
    }

    /**
     * Check if video must be compressed
     */
    public boolean mustVideoCompress() {
        return mVideoCompress;
    }

    /**
     * Check if supporting audio
     */
    public boolean supportAudio() {
        return mSpAudio;
    }

    /**
     * Check if supporting area opacity
     */

    public boolean supportOpacity() {
        return mSpAreaOpacity;
    }

    /**
     * 卡是否是级联模式.
     */
    public boolean isCascade() {
        return mCascade;
    }

    /**
     * 卡是否双口负载模式
     */
    public boolean isDualMode() {
        return mDualMode;
    }

    /**
     * 是否是同步模式.
     */
    public boolean isSyncMode() {
        return mSyncMode;
    }

    /**
     * 是否支持视频边框和色彩处理
     */
    public boolean hasVideoProcess() {
        return mVideoProcess;
    }

    public int getSWidth() {
        return mSWidth;
    }

    public int getSHeight() {
        return mSHeight;
    }
}
