/*
 * Describes the capabilities of a SIMPLE_COLOR card model, parsed once from a JSON description.
 * The base model reads its part of the JSON first. This constructor then reads the optional size,
 * pixel, gray, region, flag and buffer keys, using fallbacks when a key is absent.
 */
package com.fenvinor.applibs.entity.model.simplecolor;

import android.support.annotation.NonNull;

import com.fenvinor.applibs.entity.CardModel;
import com.fenvinor.applibs.entity.Size;
import com.fenvinor.applibs.entity.enumeration.CardType;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleColorCardModel extends CardModel {
    private final int mSWidth;
    private final int mSHeight;
    private final int mSPixels;
    private int mMaxGray;
    private int mDefaultGray;
    private int mRegions;
    private int mSupportFlag;
    private int mBufSize;

    public SimpleColorCardModel(@NonNull JSONObject json) throws JSONException {
        super(CardType.SIMPLE_COLOR, json);
        Size maxSize = getMax();
        // `Swidth` and `Sheight` fall back to the base model's maximum size, and `Spixels` to its
        // pixel count. These calls work only because `super` has already parsed the JSON. Key
        // names are case-sensitive, so "Swidth" and "bufsize" must match exactly.
        mSWidth = json.optInt("Swidth", maxSize.getWidth());
        mSHeight = json.optInt("Sheight", maxSize.getHeight());
        mSPixels = json.optInt("Spixels", getPixels());
        // Without these keys the model supports gray 1 by default, 8 regions, flag 0 and buffer
        // size 0.
        mMaxGray = json.optInt("MaxGray", 1);
        mDefaultGray = json.optInt("DefaultGray", 1);
        mRegions = json.optInt("regions", 8);
        mSupportFlag = json.optInt("SupportFlag", 0);
        mBufSize = json.optInt("bufsize", 0);
    }

    public int getRegions() {
        return mRegions;
    }

    /** The base model's smart_setting (one field, so the model can be written as JSON). */
    public boolean isSupportSmartSetting() {
        return getSmartSeting();
    }

    public int getSupportFlag() {
        return mSupportFlag;
    }

    public int getMaxGray() {
        return mMaxGray;
    }

    public int getDefaultGray() {
        return mDefaultGray;
    }

    public int getBufSize() {
        return mBufSize;
    }

    public int getSWidth() {
        return mSWidth;
    }

    public int getSHeight() {
        return mSHeight;
    }

    public int getSPixels() {
        return mSPixels;
    }
}
