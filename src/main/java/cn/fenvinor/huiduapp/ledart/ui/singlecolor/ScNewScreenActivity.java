/*
 * Collects a name, size, colour level and gray level for a new single-colour screen, checks them,
 * builds a Screen holding one program and saves it off the UI thread. onCreate runs initViews,
 * setupData and fillFields in that order: the fields get defaults and are then copied into the
 * views, and loadFromCard later overwrites the fields and refills the views. confirm validates the
 * inputs before createScreen runs. The saving flag blocks a second save until onScreenSaved, back
 * on the UI thread, posts an EventBus event and opens the program editor.
 */
package cn.fenvinor.huiduapp.ledart.ui.singlecolor;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.adapter.SingleSelectAdapter;
import cn.fenvinor.huiduapp.ledart.cache.ScreenManager;
import cn.fenvinor.huiduapp.ledart.entity.holder.KeyValuePair;
import cn.fenvinor.huiduapp.ledart.ui.dialog.SelectCardDialog;
import cn.fenvinor.singlecolor.model.Program;
import cn.fenvinor.singlecolor.model.Screen;
import cn.fenvinor.view.HDNumberPicker;

import com.fenvinor.applibs.common.CardHelper;
import com.fenvinor.applibs.common.CardManager;
import com.fenvinor.applibs.common.file.DefaultNameCounter;
import com.fenvinor.applibs.common.util.SystemBarHelper;
import com.fenvinor.applibs.common.model.CardConfig;
import com.fenvinor.applibs.entity.Card;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Creates a new single-colour screen with one default program, saves it on a worker thread, then
 * opens it in ScProgramActivity. It starts from the card chosen before it opened; opened with
 * neither a card nor a series, the card dialog opens at start so parameters can be read from a
 * card.
 */
public class ScNewScreenActivity extends AppCompatActivity {

    private EditText nameInput;
    private EditText widthInput;
    private EditText heightInput;
    private RecyclerView colorLevelList;
    private HDNumberPicker grayLevelPicker;
    private ProgressBar progressBar;
    private SingleSelectAdapter colorLevelAdapter;

    /**
     * Working copy of the form; confirm refreshes name, width and height from the inputs, while
     * colorLevel and grayLevel follow the list and picker selections as they change.
     */
    private String screenName;
    private int screenWidth;
    private int screenHeight;
    /**
     * Index into colorLevelNames: 0 single, 1 dual, 2 three colours.
     */
    private int colorLevel;
    /**
     * One-based: picker index plus one, so index 0 (the "none" entry) gives 1 and index 7 ("256")
     * gives 8.
     */
    private int grayLevel;

    /**
     * Set in createScreen and cleared only in onScreenSaved, so confirm taps during a save are
     * ignored.
     */
    private boolean saving;
    
    /**
     * Fragment currently shown over the form by showFragment; onBackPressed removes it before
     * leaving the activity.
     */
    private Fragment topFragment;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sc_new_screen);
        SystemBarHelper.integrationStatusBar(this);
        initViews();
        setupData();
        fillFields();
        // A card chosen before the form opened ("cardId") fills it at once. Otherwise, unless a
        // series was chosen ("cardModel"), the dialog opens after fillFields, so loading from a
        // card overwrites the 128x64 defaults already shown.
        Card card = CardManager.getInstance().getCard(getIntent().getStringExtra("cardId"));
        if (card != null) {
            loadFromCard(CardHelper.createCardConfig(card));
        } else if (getIntent().getStringExtra("cardModel") == null) {
            showSelectCardDialog();
        }
    }

    /**
     * Must run before setupData, which uses grayLevelPicker and colorLevelList.
     */
    private void initViews() {
        nameInput = findViewById(R.id.edt_screen_name);
        widthInput = findViewById(R.id.edt_screen_width);
        heightInput = findViewById(R.id.edt_screen_height);
        colorLevelList = findViewById(R.id.list_color_level);
        grayLevelPicker = findViewById(R.id.gray_level_picker);
        progressBar = findViewById(R.id.progress_bar);

        colorLevelList.setLayoutManager(new LinearLayoutManager(this));

        findViewById(R.id.btn_confirm).setOnClickListener(v -> onConfirmClick(v));
        findViewById(R.id.btn_back).setOnClickListener(v -> onBackClick(v));
        findViewById(R.id.txt_read_back).setOnClickListener(v -> onSelectCardClick(v));
        grayLevelPicker.setOnSelectedItemChangedListener((c, p) -> onGrayLevelSelected(c, p));
    }

    private void onConfirmClick(View view) {
        confirm();
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void onSelectCardClick(View view) {
        showSelectCardDialog();
    }

    /**
     * Picker positions are zero-based; for example position 3 ("16") stores grayLevel 4.
     */
    private void onGrayLevelSelected(View container, int position) {
        grayLevel = position + 1;
    }

    /**
     * Seeds 128x64, single colour and gray level 1, fills the picker and the colour list, and
     * proposes the name prefix followed by the counter's next number.
     */
    private void setupData() {
        screenWidth = 128;
        screenHeight = 64;
        colorLevel = 0;
        grayLevel = 1;

        grayLevelPicker.setDisplayCount(5);
        grayLevelPicker.setItemList(grayLevelItems());

        colorLevelAdapter = new SingleSelectAdapter();
        colorLevelAdapter.setSelectionListener(level -> setColorLevel(level));
        colorLevelAdapter.setItems(colorLevelNames());
        colorLevelList.setAdapter(colorLevelAdapter);
        
        nameInput.setText(String.valueOf(defaultProgramName()));
        nameInput.setSelection(nameInput.getText().length());
    }

    private void setColorLevel(int position) {
        colorLevel = position;
    }
    
    /**
     * Pushes the fields into the views, placing each cursor after its text; the picker index
     * grayLevel - 1 is the inverse of onGrayLevelSelected.
     */
    private void fillFields() {
        widthInput.setText(String.valueOf(screenWidth));
        widthInput.setSelection(widthInput.getText().length());
        heightInput.setText(String.valueOf(screenHeight));
        heightInput.setSelection(heightInput.getText().length());
        grayLevelPicker.setSelectedIndex(grayLevel - 1);
        colorLevelAdapter.setSelectedPosition(colorLevel);
        colorLevelAdapter.notifyDataSetChanged();
    }

    /**
     * getNextNumber only reads the counter; here it advances only in updateDefaultNameCounter, so
     * leaving the form without saving does not use up a number.
     */
    private String defaultProgramName() {
        String prefix = getString(R.string.default_program_name);
        int count = new DefaultNameCounter(this).getNextNumber(0);
        return prefix + count;
    }
    
    /**
     * Moves the counter past a saved default-style name: prefix + "7" with next number 5 sets it
     * to 8, while next number 9 is left alone. Names without the prefix, or whose tail is empty or
     * not an integer (parseInt throws), change nothing.
     */
    private void updateDefaultNameCounter(String name) {
        String prefix = getString(R.string.default_program_name);
        int startIndex = prefix.length();
        
        if(name == null || name.startsWith(prefix) == false) return;
        
        int number;
        try {
            String tail = name.substring(startIndex);
            number = Integer.parseInt(tail);
        } catch (Exception e) {
            return;
        }
        
        DefaultNameCounter nameCounter = new DefaultNameCounter(this);
        if(number >= nameCounter.getNextNumber(0)) {
            nameCounter.setNextNumber(number + 1, 0);
        }
    }

    /**
     * Swaps whatever is in layout_top_container for the given fragment; passing null only removes
     * the current one. commitAllowingStateLoss lets this run after state is saved, at the cost of
     * the change being lost if the activity is restored.
     */
    public void showFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);

        if (topFragment != null && topFragment.isAdded()) {
            transaction.remove(topFragment);
            topFragment = null;
        }

        if (fragment != null) {
            transaction.add(R.id.layout_top_container, fragment, fragment.getTag());
            topFragment = fragment;
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * List order defines the stored colorLevel value, which fillFields uses as the selected
     * position.
     */
    private List<String> colorLevelNames() {
        List<String> result = new ArrayList<>();
        result.add(getString(R.string.single_color));
        result.add(getString(R.string.dual_color));
        result.add(getString(R.string.three_color));
        return result;
    }

    /**
     * Eight entries: a "none" label, then 1 << 2 to 1 << 8, that is 4, 8, 16, 32, 64, 128, 256.
     */
    private List<String> grayLevelItems() {
        List<String> result = new ArrayList<>();
        result.add(getString(R.string.code_none));
        for (int i = 2; i <= 8; i++) {
            result.add(String.valueOf(1 << i));
        }
        return result;
    }

    /**
     * An empty trimmed name is refused with a toast. Unparsable width or height sets both to 0 so
     * the range check rejects them. Accepted range is width 16 to 8192 and height 8 to 512
     * inclusive: 128x64 passes, 8x64 does not. Passing null makes createScreen build the default
     * program.
     */
    private void confirm() {
        nameInput.clearFocus();
        widthInput.clearFocus();
        heightInput.clearFocus();

        screenName = nameInput.getText().toString().trim();
        if(TextUtils.isEmpty(screenName)) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.new_screen_please_input_screen_name),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            screenWidth = Integer.parseInt(widthInput.getText().toString());
            screenHeight = Integer.parseInt(heightInput.getText().toString());
        } catch (Exception ignored) {
            screenWidth = 0;
            screenHeight = 0;
        }

        if((screenWidth < 16 || screenWidth > 8192) ||
                (screenHeight < 8 || screenHeight > 512)) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.width_height_unsupport),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        createScreen(null);
    }

    private void showSelectCardDialog() {
        SelectCardDialog dialog = SelectCardDialog.newInstance(1, true);
        // The chosen card's config goes to loadFromCard.
        dialog.setListener(config -> loadFromCard(config));
        dialog.show(getSupportFragmentManager(), "SelectCardDialog");
    }

    /**
     * A null config is logged and leaves the form as it is; otherwise size and the mode values are
     * copied without range checks and the views refilled, keeping the typed name.
     */
    private void loadFromCard(CardConfig card) {
        String tag = "ScNewScreenActivity";

        if(card == null) {
            Log.d(tag, "readParamsFromCard::no card selected!");
            return;
        }

        screenWidth = card.getWidth();
        screenHeight = card.getHeight();
        colorLevel = card.getColorMode().getIntValue();
        grayLevel = card.getGrayMode().getIntValue();

        fillFields();
    }

    /**
     * With an overlay fragment shown, the first back press only closes it; the next one leaves the
     * activity.
     */
    @Override
    public void onBackPressed() {
        if (topFragment != null) {
            showFragment(null);
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
        }
    }

    /**
     * A caller may supply the program; null gets the screen's default program. The name counter is
     * updated before saving, so it advances even if the save later fails. The random UUID is what
     * onScreenSaved and openProgramActivity pass on.
     */
    public void createScreen(Program program) {
        if (saving) {
            return;
        }
        saving = true;

        updateDefaultNameCounter(screenName);
        
        Screen screen = new Screen();
        screen.uuid = UUID.randomUUID().toString();
        screen.name = screenName;
        screen.width = screenWidth;
        screen.height = screenHeight;
        screen.colorLevel = colorLevel;
        screen.grayLevel = grayLevel;

        if (program == null) {
            program = screen.createDefaultProgram(this);
        }
        screen.addChild(program);

        progressBar.setVisibility(View.VISIBLE);
        
        new Thread(() -> saveScreenInBackground(screen)).start();
    }

    /**
     * Keeps the progress bar up for at least 500 ms: a 120 ms save sleeps another 380 ms, while a
     * measured duration of 0 skips the wait. The result is handed to the UI thread because views
     * are touched there.
     */
    private void saveScreenInBackground(Screen screen) {
        long startTime = SystemClock.elapsedRealtime();
        final boolean success = ScreenManager.saveSingleColorScreen(getApplicationContext(), screen);
        long duration = SystemClock.elapsedRealtime() - startTime;
        final int minShowTime = 500;
        if(duration > 0 && duration < minShowTime) {
            SystemClock.sleep(minShowTime - duration);
        }
        runOnUiThread(() -> onScreenSaved(success, screen));
    }
    
    /**
     * On failure the form stays open and saving is reset, so the user can confirm again.
     */
    private void onScreenSaved(boolean success, Screen screen) {
        progressBar.setVisibility(View.GONE);
        if (success) {
            // 发布新增通知
            org.greenrobot.eventbus.EventBus.getDefault()
                    .post(new KeyValuePair(screen.uuid, ((Program) screen.getChild(0)).uuid));
            openProgramActivity(screen);
        } else {
            Log.w("Ling", "onProgramCreated::save program failed!");
        }

        saving = false;
    }

    /**
     * The program at child 0 is the one added in createScreen. finish removes this form, so back
     * from the editor does not return to it.
     */
    private void openProgramActivity(Screen screen) {
        Intent intent = new Intent(this, ScProgramActivity.class);
        intent.putExtra("ScreenId", screen.uuid);
        intent.putExtra("ProgramId", ((Program) screen.getChild(0)).uuid);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }

}
