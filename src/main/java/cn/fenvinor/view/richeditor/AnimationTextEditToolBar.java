/*
 * A toolbar view for styling text in a RichTextEditor. It inflates a layout, wires click handlers,
 * and keeps its own copy of the current font name, size, colours, bold and italic. Tapping the
 * font, size or colour areas opens a ColorDropMenu popup over the configured string lists.
 * Choosing an entry first updates the toolbar's display through the setters, then sends the value
 * to the editor if one is attached. Bold and italic toggle locally and are sent the same way.
 * updateStyleState goes the other way: it refreshes the display from the editor's state without
 * calling the editor. Fill the lists before any menu is opened.
 */
package cn.fenvinor.view.richeditor;

import android.content.Context;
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

public class AnimationTextEditToolBar extends FrameLayout implements RichTextController {

    private Context context;



    private View fontTypeView;
    private View fontSizeView;
    private View fontColorView;
    private View bgColorView;

    private TextView fontNameText;
    private TextView fontSizeText;

    private View fontColorPreview;
    private View bgColorPreview;

    private ViewGroup boldView;
    private ViewGroup italicView;
    /**
     * Receives every style change. It may stay null, and then changes only update the toolbar.
     */
    protected RichTextEditor richEditText;


    /**
     * These hold the values shown in the toolbar. Menus use them to mark the current entry, and
     * bold and italic invert them on each tap.
     */
    private String fontName;
    /**
     * -1 marks a size that could not be parsed; the size menu then treats the first list entry as
     * current.
     */
    private int fontSize;
    private int fontColor;
    private int bgColor;
    private boolean bold;
    private boolean italic;

    /**
     * Colour entries are strings for Color.parseColor, and both the font colour and the background
     * menus use them.
     */
    private List<String> fontNames = new ArrayList<>();
    private List<String> fontSizes = new ArrayList<>();
    private List<String> fontColors = new ArrayList<>();
    /**
     * Each popup reads this in setFocusable when it is built, so a change affects only menus
     * opened afterwards.
     */
    private boolean dropMenuFocusable;

    public AnimationTextEditToolBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }


    private void initViews(Context context) {
        this.context = context;
        // Inflates straight into this FrameLayout; every id looked up below comes from that
        // layout.
        LayoutInflater.from(context).inflate(R.layout.rich_edit_tool_bar_no_align, this);
        fontTypeView = findViewById(R.id.fl_font_type);
        fontSizeView = findViewById(R.id.fl_font_size);
        fontColorView = findViewById(R.id.ll_font_color);
        bgColorView = findViewById(R.id.ll_bg_color);
        fontNameText = findViewById(R.id.tv_font_name);
        fontSizeText = findViewById(R.id.tv_font_size);
        fontColorPreview = findViewById(R.id.view_font_color);
        bgColorPreview = findViewById(R.id.view_bg_color);
        boldView = findViewById(R.id.ll_font_bold);
        italicView = findViewById(R.id.ll_font_italic);
        // Method references send each click to a small handler that opens a menu or toggles a
        // style.
        fontTypeView.setOnClickListener(this::onFontNameClicked);
        fontSizeView.setOnClickListener(this::onFontSizeClicked);
        fontColorView.setOnClickListener(this::onFontColorClicked);
        bgColorView.setOnClickListener(this::onBgColorClicked);
        boldView.setOnClickListener(this::onBoldClicked);
        italicView.setOnClickListener(this::onItalicClicked);
    }


    private void onFontNameClicked(View v) {  //字体
        showFontNameDropDown();
    }
    private void onFontSizeClicked(View v) {  //字号
      showFontSizeDropDown();
    }

    private void onFontColorClicked(View v) {  //字体颜色
        showFontColorDropDown();
    }


    private void onBgColorClicked(View v) {  //背景颜色
        showBgColorDropDown();
    }

    /**
     * Bold and italic have no menu; a tap flips the state directly.
     */
    private void onBoldClicked(View v) {
        toggleBold();
    }

    private void onItalicClicked(View v) {
       toggleItalic();
    }


    @Override
    public void setRichEditText(RichTextEditor textEditor) {
        this.richEditText = textEditor;
    }

    public void setDropMenuFocusable(boolean menuFocusable){
        this.dropMenuFocusable = menuFocusable;
    }

    public void setFontNameList(List<String> names) {
        // Replaces the contents rather than the list object, so the getters keep returning the
        // same lists; null just empties the list.
        fontNames.clear();
        if (names != null)
            fontNames.addAll(names);
    }


    public void setFontSizeList(List<String> sizes) {
        fontSizes.clear();
        if (sizes != null)
            fontSizes.addAll(sizes);
    }

    public void setFontColorList(List<String> colors) {
        fontColors.clear();
        if (colors != null)
            fontColors.addAll(colors);
    }


    /**
     * Returns the field itself, so a caller's edits change what later menus show.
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
    public void onAlignmentChanged(String verticalAlignment, String horizontalAlignment) {

    }

    /**
     * Only refreshes the display; none of these setters sends anything to the editor.
     */
    @Override
    public void updateStyleState(boolean bold, boolean italic, boolean underline, int fontSize, int fontColor, int bgColor) {
        setBold(bold);
        setItalic(italic);
        setFontSize(fontSize);
        setFontColor(fontColor);
        setBgColor(bgColor);
    }

    @Override
    public void setFontName(String fontName){
        this.fontName = fontName;
        // Null is shown as empty text but stays null in the field.
        fontNameText.setText(fontName == null ? "" : fontName);
    }

    public void setFontSize(int fontSize){
        this.fontSize = fontSize;
        fontSizeText.setText(String.valueOf(fontSize));
    }


    public void setFontColor(int fontColor) {
        this.fontColor = fontColor;
        // Builds a new filled drawable on each call as the swatch preview, with a 10px corner
        // radius.
        GradientDrawable fontColorBg = new GradientDrawable();
        fontColorBg.setCornerRadius(10.0f);
        fontColorBg.setColor(fontColor);
        fontColorPreview.setBackground(fontColorBg);
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
        GradientDrawable bgColorBg = new GradientDrawable();
        bgColorBg.setCornerRadius(10.0f);
        bgColorBg.setColor(bgColor);
        bgColorPreview.setBackground(bgColorBg);
    }

    public void setBold(boolean bold) {
        this.bold = bold;
        // The highlight follows the stored flag, so the display always matches the value that
        // toggles invert.
        highlightToggle(this.bold,boldView);
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
        highlightToggle(this.italic,italicView);
    }



    private void showFontNameDropDown(){
        // Each tap builds a new popup as wide as the font-name area.
        ColorDropMenu fontNameSelectMenu = new ColorDropMenu(context);
        fontNameSelectMenu.setFocusable(dropMenuFocusable);
        fontNameSelectMenu.setWidth(fontTypeView.getWidth());
        //最大高度为180
        fontNameSelectMenu.setHeight(RichEditToolBar.dpToPx(context,180));
        fontNameSelectMenu.setItems(getFontNameList(),String.valueOf(fontName));
        fontNameSelectMenu.setOnItemSelectedListener(text -> {
            applyFontName(text);
        });
        fontNameSelectMenu.showAsDropDown(fontTypeView);
    }

    /**
     * The display updates first, then the editor, so the toolbar shows the choice even without an
     * editor.
     */
    private void applyFontName(String fontName){
        setFontName(fontName);
        if(richEditText != null){
            richEditText.setFontName(fontName);
        }
    }


    private void  showFontSizeDropDown(){
        ColorDropMenu fontSizeSelectMenu = new ColorDropMenu(context);
        fontSizeSelectMenu .setFocusable(dropMenuFocusable);
        fontSizeSelectMenu .setWidth(RichEditToolBar.dpToPx(context,50));
        //最大高度为180
        fontSizeSelectMenu .setHeight(RichEditToolBar.dpToPx(context,180));
        String currentFontSizeText;
        // -1 means no usable size, so the first list entry is offered as current. Otherwise the
        // size is shown in the list's text form, for example 14 as "14".
        if(fontSize == -1){
            currentFontSizeText = fontSizes.get(0); //默认显示第一项
        }else {
            currentFontSizeText = String.valueOf(fontSize);  //may be current style
        }
        fontSizeSelectMenu .setItems(getFontSizeList(),currentFontSizeText);
        fontSizeSelectMenu .setOnItemSelectedListener(text -> applyFontSize(text));
        fontSizeSelectMenu .showAsDropDown(fontSizeView);
    }


    private void applyFontSize(String text) {
        int fontSizeValue ;
        try {
            // Text that is not a plain integer, such as "14sp", fails to parse and becomes -1.
            // That -1 is then both shown and sent to the editor.
            fontSizeValue = Integer.parseInt(text);
        }catch (Exception e){
            //无法解析时，默认取-1(无需特殊处理)
            e.printStackTrace();
            fontSizeValue = -1;
        }
        setFontSize(fontSizeValue);
        if(richEditText != null){
            // Sends the field that setFontSize just stored, not the raw text.
            richEditText.setSizeForSelectedText(fontSize);
        }
    }




    private void showFontColorDropDown(){
        ColorDropMenu fontColorSelectMenu = new ColorDropMenu(context);
        fontColorSelectMenu.setFocusable(dropMenuFocusable);
        fontColorSelectMenu.setWidth(RichEditToolBar.dpToPx(context,80));
        //最大高度为180
        fontColorSelectMenu.setHeight(RichEditToolBar.dpToPx(context,180));
        // The colour list and the current int font colour go to RichEditToolBar.findColorEntry,
        // and its result becomes the menu's marked entry.
        fontColorSelectMenu.setItems(getFontColorList(),RichEditToolBar.findColorEntry(fontColors, fontColor) );
        fontColorSelectMenu.setOnItemSelectedListener(text -> {
            applyFontColor(text);
        });
        fontColorSelectMenu.showAsDropDown(fontColorView);


    }

    private void applyFontColor(String text){
        // Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB" and throws
        // IllegalArgumentException for other text.
        setFontColor(Color.parseColor(text));
        if(richEditText != null){
            // selectAll runs before the colour call, so the colour is applied with the whole text
            // selected rather than the user's selection.
            richEditText.selectAll();
            richEditText.setColorForSelectedText(fontColor);
        }
    }


    private void showBgColorDropDown(){
        ColorDropMenu bgColorSelectMenu = new ColorDropMenu(context);
        bgColorSelectMenu.setFocusable(dropMenuFocusable);
        bgColorSelectMenu.setWidth(RichEditToolBar.dpToPx(context,80));
        //最大高度为180
        bgColorSelectMenu.setHeight(RichEditToolBar.dpToPx(context,180));
        // The background menu reuses the font colour list.
        bgColorSelectMenu.setItems(getFontColorList(), RichEditToolBar.findColorEntry(fontColors, bgColor));
        bgColorSelectMenu.setOnItemSelectedListener(text -> {
            applyBgColor(text);
        });
        bgColorSelectMenu.showAsDropDown(bgColorView);
    }


    private void applyBgColor(String text){
        // The background colour goes only to the current selection; unlike the font colour,
        // nothing is selected first.
        setBgColor(Color.parseColor(text));
        if(richEditText != null){
            richEditText.setBgColorForSelectedText(bgColor);
        }
    }





    /**
     * Flips the local flag first and then sends the new value, so the editor and the toolbar
     * highlight agree.
     */
    private void toggleBold(){
        setBold(!bold);
        if(richEditText != null){
            richEditText.setBoldForSelectedText(bold);
        }
    }


    private void toggleItalic(){
        setItalic(!italic);
        if(richEditText != null){
            richEditText.setItalicForSelectedText(italic);
        }
    }





    /**
     * Only the first child of the bold or italic group changes. Turning the highlight off uses
     * resource 0, which removes the background.
     */
    private void highlightToggle(boolean toggle,ViewGroup parentView){
        if(toggle){
            parentView.getChildAt(0).setBackgroundColor(Color.parseColor("#4C3399ff"));
        }else {
            parentView.getChildAt(0).setBackgroundResource(0);
        }
    }

}
