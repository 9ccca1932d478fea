/*
 * Formatting operations a controller can issue to rich text. RichTextView applies each of them to
 * its whole content rather than to a selection and reports the change to its listener.
 */
package cn.fenvinor.view.richeditor;

public interface RichTextEditor {

    void setFontName(String fontName);

    void setSizeForSelectedText(int dp);

    void setColorForSelectedText(int color);

    void setBgColorForSelectedText(int color);

    void setBoldForSelectedText(boolean enabled);

    void setItalicForSelectedText(boolean enabled);

    void setUnderlineForSelectedText(boolean enabled);

    void setHorizontalAlignment(String alignment);

    void setVerticalAlignment(String alignment);

    void selectAll();

}
