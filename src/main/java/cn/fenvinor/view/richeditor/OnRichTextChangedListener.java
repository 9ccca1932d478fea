package cn.fenvinor.view.richeditor;

import android.text.Spannable;

/**
 * Listener when Text change
 */

public interface OnRichTextChangedListener {

    /**
     * text change listener
     *
     * @param spannable
     */
    public void onTextChanged(Spannable spannable);

    /**
     * auto size
     *
     * @param autoSize
     */
    public void onAutoSizeChanged(boolean autoSize);

    /**
     * font name
     *
     * @param fontName
     */
    public void onFontNameChanged(String fontName);

    /**
     * vertical align
     *
     * @param verticalAlign
     */
    public void onVerticalAlignChanged(String verticalAlign);

}
