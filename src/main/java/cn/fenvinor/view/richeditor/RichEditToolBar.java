/*
 * A toolbar whose buttons and drop-down pickers hold the current formatting state, show it, and
 * forward each change to a bound editor. A click runs its handler, which updates the field and the
 * view through a public setter and then passes the field's new value to editTextListener if one is
 * set. The editor pushes its state back through updateStyleState and onAlignmentChanged, which
 * reuse those setters without forwarding, so no loop forms. The pickers read three string lists
 * supplied by the host. Size entries are expected to parse as integers and colour entries as
 * Color.parseColor strings.
 */
package cn.fenvinor.view.richeditor;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.fenvinor.view.R;

import java.util.ArrayList;
import java.util.List;

public class RichEditToolBar extends FrameLayout implements RichTextController {

    /**
     * These lists are filled by the set...List methods and read by the pickers. fontSizes.get(0)
     * serves as the label when the size is -1, so the list must be non-empty whenever that
     * happens.
     */
    private List<String> fontNames = new ArrayList<>();
    private List<String> fontSizes = new ArrayList<>();
    private List<String> fontColors = new ArrayList<>();
    /**
     * Read only when a menu is created, so a change affects the next picker opened and not one
     * already showing.
     */
    private boolean dropMenuFocusable;


    /**
     * Null until setRichEditText is called. Until then, clicks change only this toolbar.
     */
    protected RichTextEditor editTextListener;
    private Context context;
    private View fontTypeLayout;
    private View fontSizeLayout;
    private View fontColorLayout;
    private View bgColorLayout;
    private TextView fontNameText;
    private TextView fontSizeText;
    private View fontColorView;
    private View bgColorView;
    private ViewGroup boldLayout;
    private ViewGroup italicLayout;
    private ViewGroup underlineLayout;
    private ViewGroup alignLeftLayout, alignCenterLayout, alignRightLayout;
    private ViewGroup alignTopLayout, alignMiddleLayout, alignBottomLayout;
    private ViewGroup selectAllLayout;
    /**
     * These mirror the editor's state for display. A fontSize of -1 means the picked entry was not
     * an integer.
     */
    private String fontName;
    private int fontSize;
    private int fontColor;
    private int bgColor;
    private boolean bold, italic, underline;
    private String horizontalAlignment;
    private String verticalAlignment;


    public RichEditToolBar(Context context) {
        super(context);
        inflateLayout(context, 2);
    }

    /**
     * lineCount defaults to 2 when the attribute is absent.
     */
    public RichEditToolBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RichEditToolBar);
        int lineCount = 2;
        if (ta != null) {
            lineCount = ta.getInt(R.styleable.RichEditToolBar_lineCount, 2);
            ta.recycle();
        }
        inflateLayout(context, lineCount);
    }

    /**
     * A lineCount of 1 picks the one-line layout, and any other value picks the two-line one. Each
     * looked-up view gets a click listener straight away, so both layouts must contain every id
     * used here.
     */
    private void inflateLayout(Context context, int lineCount) {
        this.context = context;
        View layout;
        if (lineCount == 1) {
            layout = LayoutInflater.from(context).inflate(R.layout.rich_edit_tool_bar_one_line, this);
        } else {
            layout = LayoutInflater.from(context).inflate(R.layout.rich_edit_tool_bar, this);
        }

        fontTypeLayout = layout.findViewById(R.id.fl_font_type);
        fontSizeLayout = layout.findViewById(R.id.fl_font_size);
        fontColorLayout = layout.findViewById(R.id.ll_font_color);
        bgColorLayout = layout.findViewById(R.id.ll_bg_color);

        fontNameText = (TextView) layout.findViewById(R.id.tv_font_name);
        fontSizeText = (TextView) layout.findViewById(R.id.tv_font_size);
        fontColorView = layout.findViewById(R.id.view_font_color);
        bgColorView = layout.findViewById(R.id.view_bg_color);
        boldLayout = (ViewGroup) layout.findViewById(R.id.ll_font_bold);
        italicLayout = (ViewGroup) layout.findViewById(R.id.ll_font_italic);
        underlineLayout = (ViewGroup) layout.findViewById(R.id.ll_font_under_line);
        alignLeftLayout = (ViewGroup) layout.findViewById(R.id.ll_font_align_left);
        alignCenterLayout = (ViewGroup) layout.findViewById(R.id.ll_font_align_center);
        alignRightLayout = (ViewGroup) layout.findViewById(R.id.ll_font_align_right);
        alignTopLayout = (ViewGroup) layout.findViewById(R.id.ll_font_align_top);
        alignMiddleLayout = (ViewGroup) layout.findViewById(R.id.ll_font_align_middle);
        alignBottomLayout = (ViewGroup) layout.findViewById(R.id.ll_font_align_bottom);
        selectAllLayout = (ViewGroup) layout.findViewById(R.id.ll_select_all);


        // Each handler only delegates to the matching show, toggle or align method.
        fontTypeLayout.setOnClickListener(this::onFontTypeClick);
        fontSizeLayout.setOnClickListener(this::onFontSizeClick);
        fontColorLayout.setOnClickListener(this::onFontColorClick);
        bgColorLayout.setOnClickListener(this::onBgColorClick);
        boldLayout.setOnClickListener(this::onBoldClick);
        italicLayout.setOnClickListener(this::onItalicClick);
        underlineLayout.setOnClickListener(this::onUnderlineClick);
        alignLeftLayout.setOnClickListener(this::onAlignLeftClick);
        alignCenterLayout.setOnClickListener(this::onAlignCenterClick);
        alignRightLayout.setOnClickListener(this::onAlignRightClick);
        alignTopLayout.setOnClickListener(this::onAlignTopClick);
        alignMiddleLayout.setOnClickListener(this::onAlignMiddleClick);
        alignBottomLayout.setOnClickListener(this::onAlignBottomClick);
        selectAllLayout.setOnClickListener(this::onSelectAllClick);
    }

    private void onFontTypeClick(View view) {
        showFontNamePicker();
    }

    private void onFontSizeClick(View view) {
        showFontSizePicker();
    }

    private void onFontColorClick(View view) {
        showFontColorPicker();
    }

    private void onBgColorClick(View view) {
        showBgColorPicker();
    }

    private void onBoldClick(View view) {
        toggleBold();
    }

    private void onItalicClick(View view) {
        toggleItalic();
    }

    private void onUnderlineClick(View view) {
        toggleUnderline();
    }

    private void onAlignLeftClick(View view) {
        alignLeft();
    }

    private void onAlignCenterClick(View view) {
        alignCenter();
    }

    private void onAlignRightClick(View view) {
        alignRight();
    }

    private void onAlignTopClick(View view) {
        alignTop();
    }

    private void onAlignMiddleClick(View view) {
        alignMiddle();
    }

    private void onAlignBottomClick(View view) {
        alignBottom();
    }

    private void onSelectAllClick(View view) {
        selectAll();
    }

    @Override
    public void setRichEditText(RichTextEditor editTextListener) {
        this.editTextListener = editTextListener;
    }

    public void setDropMenuFocusable(boolean focusable) {
        this.dropMenuFocusable = focusable;
    }

    /**
     * Copies the entries; null just clears the list. Later changes to the caller's list do not
     * affect this one. The two setters below work the same way.
     */
    public void setFontNameList(List<String> list) {
        fontNames.clear();
        if (list != null) {
            fontNames.addAll(list);
        }
    }


    public void setFontSizeList(List<String> list) {
        fontSizes.clear();
        if (list != null) {
            fontSizes.addAll(list);
        }
    }


    public void setFontColorList(List<String> list) {
        fontColors.clear();
        if (list != null) {
            fontColors.addAll(list);
        }
    }


    /**
     * Returns the backing list itself, so adding to it changes what the next picker shows. The
     * same holds for the two getters below.
     */
    public List<String> getFontNameList() {
        return fontNames;
    }


    public List<String> getFontSizeList() {
        return fontSizes;
    }


    public List<String> getFontColorList() {
        return fontColors;
    }

    @Override
    public void setFontName(String fontName) {
        this.fontName = fontName;
        // A null name shows as empty text.
        fontNameText.setText(fontName == null ? "" : fontName);
    }

    /**
     * -1 shows the first size entry instead of a number.
     */
    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
        if (fontSize == -1) {
            fontSizeText.setText(fontSizes.get(0));
        } else {
            fontSizeText.setText(String.valueOf(this.fontSize));
        }
    }

    /**
     * The swatch is redrawn as a new rounded drawable with a 10-pixel corner radius, filled with
     * the colour. setBgColor does the same for the background swatch.
     */
    public void setFontColor(int fontColor) {
        this.fontColor = fontColor;
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(10);
        gd.setColor(fontColor);
        fontColorView.setBackground(gd);
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(10);
        gd.setColor(bgColor);
        bgColorView.setBackground(gd);
    }

    public void setBold(boolean selected) {
        bold = selected;
        setToggleState(bold, boldLayout);
    }

    public void setItalic(boolean selected) {
        italic = selected;
        setToggleState(italic, italicLayout);
    }

    public void setUnderline(boolean selected) {
        underline = selected;
        setToggleState(underline, underlineLayout);
    }

    /**
     * Only the button whose value matches is highlighted. Any other value, including null, clears
     * all three.
     */
    public void setHorizontalAlignment(String align) {
        horizontalAlignment = align;
        setToggleState("left".equals(align), alignLeftLayout);
        setToggleState("center".equals(align), alignCenterLayout);
        setToggleState("right".equals(align), alignRightLayout);
    }

    public void setVerticalAlignment(String align) {
        verticalAlignment = align;
        setToggleState("top".equals(align), alignTopLayout);
        setToggleState("middle".equals(align), alignMiddleLayout);
        setToggleState("bottom".equals(align), alignBottomLayout);
    }

    /**
     * The menu is as wide as the font button and 180 dp tall. String.valueOf turns a null fontName
     * into "null", which marks an entry only if the list holds that text.
     */
    private void showFontNamePicker() {
        ColorDropMenu menu = new ColorDropMenu(context);
        menu.setFocusable(dropMenuFocusable);
        menu.setWidth(fontTypeLayout.getWidth());
        menu.setHeight(dpToPx(context, 180));
        menu.setItems(getFontNameList(), String.valueOf(fontName));
        menu.setOnItemSelectedListener(this::onFontNamePicked);
        menu.showAsDropDown(fontTypeLayout);
    }

    private void onFontNamePicked(String font) {
        setFontName(font);
        if (editTextListener != null) {
            editTextListener.setFontName(font);
        }
    }

    private void showFontSizePicker() {
        ColorDropMenu menu = new ColorDropMenu(context);
        menu.setFocusable(dropMenuFocusable);
        menu.setWidth(dpToPx(context, 50));
        menu.setHeight(dpToPx(context, 180));
        // The same fallback as setFontSize: -1 marks the first entry.
        String size = fontSize == -1 ? fontSizes.get(0) : String.valueOf(fontSize);
        menu.setItems(getFontSizeList(), size);
        menu.setOnItemSelectedListener(this::onFontSizePicked);
        menu.showAsDropDown(fontSizeLayout);
    }

    /**
     * A non-integer entry becomes -1, so the label shows the first entry and the editor receives
     * -1.
     */
    private void onFontSizePicked(String size) {
        int fontSize;
        try {
            fontSize = Integer.parseInt(size);
        } catch (Exception e) {
            e.printStackTrace();
            fontSize = -1;
        }
        setFontSize(fontSize);
        if (editTextListener != null) {
            editTextListener.setSizeForSelectedText(this.fontSize);
        }
    }

    private void showFontColorPicker() {
        ColorDropMenu menu = new ColorDropMenu(context);
        menu.setFocusable(dropMenuFocusable);
        menu.setWidth(dpToPx(context, 80));
        menu.setHeight(dpToPx(context, 180));
        // fontColor is kept as an int while the entries are strings, so the entry to mark is found
        // by parsing each one and comparing.
        menu.setItems(getFontColorList(), findColorEntry(fontColors, fontColor));
        menu.setOnItemSelectedListener(this::onFontColorPicked);
        menu.showAsDropDown(fontColorLayout);
    }

    /**
     * Color.parseColor throws IllegalArgumentException on a string it cannot parse, so every
     * colour entry must be a valid colour string.
     */
    private void onFontColorPicked(String color) {
        setFontColor(Color.parseColor(color));
        if (editTextListener != null) {
            editTextListener.setColorForSelectedText(fontColor);
        }
    }

    private void showBgColorPicker() {
        ColorDropMenu menu = new ColorDropMenu(context);
        menu.setFocusable(dropMenuFocusable);
        menu.setWidth(dpToPx(context, 80));
        menu.setHeight(dpToPx(context, 180));
        menu.setItems(getFontColorList(), findColorEntry(fontColors, bgColor));
        menu.setOnItemSelectedListener(this::onBgColorPicked);
        menu.showAsDropDown(bgColorLayout);
    }

    /** The entry of colors that names the colour, so the menu can mark it; else its decimal text. */
    static String findColorEntry(List<String> colors, int color) {
        // For example, with entries "#000000" and "#FF0000" and a colour of 0xFFFF0000, this
        // returns "#FF0000". With no match it returns "-65536".
        for (String entry : colors) {
            try {
                if (Color.parseColor(entry) == color) {
                    return entry;
                }
            } catch (IllegalArgumentException e) {
                // skip entries that are not colour strings
            }
        }
        return String.valueOf(color);
    }

    private void onBgColorPicked(String color) {
        setBgColor(Color.parseColor(color));
        if (editTextListener != null) {
            editTextListener.setBgColorForSelectedText(bgColor);
        }
    }


    /**
     * Each toggle flips the field and then sends the new value. The three toggles keep in step
     * with the editor only while both sides start from the same value.
     */
    private void toggleBold() {
        setBold(!bold);
        if (editTextListener != null) {
            editTextListener.setBoldForSelectedText(bold);
        }
    }

    private void toggleItalic() {
        setItalic(!italic);
        if (editTextListener != null) {
            editTextListener.setItalicForSelectedText(italic);
        }
    }

    private void toggleUnderline() {
        setUnderline(!underline);
        if (editTextListener != null) {
            editTextListener.setUnderlineForSelectedText(underline);
        }
    }

    /**
     * The stored field is sent to the editor rather than the literal, so the editor gets exactly
     * what the buttons show. The other align methods follow this pattern.
     */
    private void alignLeft() {
        setHorizontalAlignment("left");
        if (editTextListener != null) {
            editTextListener.setHorizontalAlignment(horizontalAlignment);
        }
    }

    private void alignCenter() {
        setHorizontalAlignment("center");
        if (editTextListener != null) {
            editTextListener.setHorizontalAlignment(horizontalAlignment);
        }
    }

    private void alignRight() {
        setHorizontalAlignment("right");
        if (editTextListener != null) {
            editTextListener.setHorizontalAlignment(horizontalAlignment);
        }
    }

    private void alignTop() {
        setVerticalAlignment("top");
        if (editTextListener != null) {
            editTextListener.setVerticalAlignment(verticalAlignment);
        }
    }

    private void alignMiddle() {
        setVerticalAlignment("middle");
        if (editTextListener != null) {
            editTextListener.setVerticalAlignment(verticalAlignment);
        }
    }

    private void alignBottom() {
        setVerticalAlignment("bottom");
        if (editTextListener != null) {
            editTextListener.setVerticalAlignment(verticalAlignment);
        }
    }

    /**
     * Asks the editor to select all of its text; this has no effect while no editor is bound.
     */
    private void selectAll() {
        if (editTextListener != null) {
            editTextListener.selectAll();
        }
    }

    /**
     * Colours the layout's first child, so each toggle layout must have at least one child.
     * Resource 0 clears the background.
     */
    private void setToggleState(boolean selected, ViewGroup layout) {
        if (selected) {
            layout.getChildAt(0).setBackgroundColor(Color.parseColor("#4C3399ff"));
        } else {
            layout.getChildAt(0).setBackgroundResource(0);
        }
    }

    /**
     * Called by the editor's syncToolBar. It only updates this view and forwards nothing back.
     */
    @Override
    public void updateStyleState(boolean bold, boolean italic, boolean underline, int size, int color, int bgColor) {
        setBold(bold);
        setItalic(italic);
        setUnderline(underline);
        setFontSize(size);
        setFontColor(color);
        setBgColor(bgColor);
    }

    @Override
    public void onAlignmentChanged(String vertical, String horizontal) {
        setVerticalAlignment(vertical);
        setHorizontalAlignment(horizontal);
    }

    /**
     * Rounds to the nearest pixel. For example, 50 dp at a density of 1.5 gives 75 + 0.5 = 75.5,
     * which truncates to 75.
     */
    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
