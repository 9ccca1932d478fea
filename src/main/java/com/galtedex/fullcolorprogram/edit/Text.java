/*
 * Serializable text settings: a font family name, which defaults to 宋体, and the styled
 * TextContent.
 */
package com.galtedex.fullcolorprogram.edit;

import android.graphics.Typeface;

import java.io.Serializable;

public class Text implements Serializable {
    public  String fontFamily = "宋体";

    /**
     * Transient, as is content below, so both are null after the object is deserialized.
     */
    public  transient Typeface typeface;

    public  transient CharSequence content;

    public  TextContent textContent = new TextContent();
    
}
