/*
 * Hosts a full-screen rich text editor, seeds it from the caller's extras and sends the edited
 * text back. The incoming textContent, fontName, verticalAlign and autoSize extras go to the
 * editor together. Confirming returns the editor's current values under the same keys with result
 * code 0, while closing returns nothing.
 */
package cn.fenvinor.huiduapp.ledart.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.view.richeditor.RichEditText;
import cn.fenvinor.view.richeditor.RichEditToolBar;

import com.fenvinor.applibs.common.util.ColorManager;
import com.fenvinor.applibs.common.util.TypefaceManager;
import com.fenvinor.applibs.common.file.KeyboardUtils;
import com.fenvinor.applibs.entity.model.FontTypefaceModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RichEditActivity extends AppCompatActivity{

    private RichEditText richEditText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen flag and the no-title feature are applied before setContentView, because
        // requesting a window feature after content is set throws.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_rich_edit);

        findViewById(R.id.btn_confirm).setOnClickListener(this::onConfirmClicked);
        findViewById(R.id.img_close_page).setOnClickListener(this::onCancelClicked);

        // The editor is given the root view, and setupToolBar fills the toolbar's lists before the
        // toolbar is attached to the editor.
        richEditText = (RichEditText) this.findViewById(R.id.rich_edit_text);
        richEditText.setActivityRootView(this.findViewById(R.id.root_view));
        RichEditToolBar toolbar = ((RichEditToolBar) this.findViewById(R.id.rich_edit_tool_bar));
        setupToolBar(toolbar);
        toolbar.setDropMenuFocusable(false);
        richEditText.setToolbar(toolbar);

        Intent intent = getIntent();
        CharSequence textContent = intent.getCharSequenceExtra("textContent");

        String fontFile = intent.getStringExtra("fontName");
        String vertical = intent.getStringExtra("verticalAlign");
        boolean autoSize = intent.getBooleanExtra("autoSize", false);

        // Missing extras arrive as null for the strings and false for autoSize, and the editor
        // receives them unchanged.
        richEditText.setRichText(textContent, vertical, fontFile, autoSize);
    }

    private void onConfirmClicked(View view){
        returnResult();
    }

    private void onCancelClicked(View view){
        closeWithoutSaving();
    }

    private void returnResult(){
        Intent intent = new Intent();
        intent.putExtra("textContent", richEditText.getContent());
        intent.putExtra("fontName", richEditText.getFontName());
        intent.putExtra("verticalAlign", richEditText.getVerticalAlignment());
        intent.putExtra("autoSize", richEditText.isSizeOverride());

        // A confirmed edit returns result code 0 with the data, while cancel sets no result at
        // all.
        setResult(0, intent);
        finish();
    }

    private void closeWithoutSaving(){
        finish();
    }

    /**
     * Runs after both confirm and cancel: the keyboard is hidden and a fade transition plays.
     */
    @Override
    public void finish() {
        super.finish();
        KeyboardUtils.hideKeyboard(this);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void setupToolBar(RichEditToolBar toolbar){
        ArrayList<String> fontSizeList = new ArrayList<>();
        // The size list starts with an automatic entry, labelled in Chinese or English by the
        // current locale. Then come sizes 9 to 100 in steps of 1 and 110 to 400 in steps of 10,
        // making 123 entries in all.
        fontSizeList.add("zh".equals(getResources().getConfiguration().locale.getLanguage()) ? "自动" : "Auto");
        for (int fontSize = 9; fontSize <= 400; ) {
            fontSizeList.add(String.valueOf(fontSize));
            if(fontSize < 100){
                fontSize++;
            }else {
                fontSize += 10;
            }
        }
        toolbar.setFontSizeList(fontSizeList);

        ArrayList<String> fontColorList = new ArrayList<>();
        List< Map<String, Object> > colorMapList = ColorManager.getInstance(this).getAllColors();
        for(int index = 0; index < colorMapList.size(); index++){
            Map<String, Object> colorMap = colorMapList.get(index);
            // Each colour map contributes its colorValue string, in the order the manager returns
            // them.
            fontColorList.add((String) colorMap.get("colorValue"));
        }
        toolbar.setFontColorList(fontColorList);

        List<FontTypefaceModel> fontTypefaceList = TypefaceManager.getInstance(this).getAllFonts();
        ArrayList<String> fontNameList = new ArrayList<>();
        for(int index = 0; index < fontTypefaceList.size(); index++){
            FontTypefaceModel model = fontTypefaceList.get(index);
            // Only fonts whose isLocalFont returns true are offered in the font list.
            if(model.isLocalFont()){
                fontNameList.add(model.getFontName());
            }
        }
        toolbar.setFontNameList(fontNameList);
    }
}
