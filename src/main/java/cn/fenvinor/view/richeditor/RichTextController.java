/*
 * Contract for a component bound to a RichTextEditor that receives the editor's current style,
 * alignment and font name so it can reflect them.
 */
package cn.fenvinor.view.richeditor;

public interface RichTextController {

    void setRichEditText(RichTextEditor editText);

    void updateStyleState(boolean isBold, boolean isItalic, boolean isUnderline, int textSize,
                          int textColor, int backgroundColor);

    void onAlignmentChanged(String verticalAlignment, String horizontalAlignment);

    void setFontName(String fontName);

}
