package cn.fenvinor.view.richeditor;

import android.text.Spannable;

/**
 * RichTextView calls these after its edits. onContentChanged receives the view's own content
 * object, which later edits keep changing.
 */
public interface RichTextChangeListener {

    /**
     * Called when the font name changes.
     * @param fontName font name
     */
    void onFontNameChanged(String fontName);

    /**
     * Called when the styled content changes.
     * @param content content
     */
    void onContentChanged(Spannable content);

    /**
     * Vertical Alignment callback.
     * @param alignment alignment
     */
    void onVerticalAlignmentChanged(String alignment);

    /**
     * Called when the text switches between one size and mixed sizes.
     * @param mixed mixed
     */
    void onSizeMixedChanged(boolean mixed);

}
