/*
 * Collects a name, width, height and card model for a new full-color screen, checks them against
 * the chosen model's limits, then saves the screen with one default program and opens the program
 * editor. onCreate fills the form in a fixed order: initViews binds the widgets, initData sets the
 * 128 x 64 defaults, the sorted model list and a numbered default name, and refreshViews copies
 * those fields into the widgets. Values read from a card, passed in the intent or picked in the
 * card dialog, overwrite the size and model fields and call refreshViews again. Confirming runs
 * confirmCreate, isSupported, updateDefaultNameCounter and createScreen in that order, and any
 * failed check stops with a toast and leaves the form open.
 */
package cn.fenvinor.huiduapp.ledart.ui.fullcolor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.fullcolor.FcProgramActivity;
import cn.fenvinor.huiduapp.ledart.adapter.SingleSelectAdapter;
import cn.fenvinor.huiduapp.ledart.cache.ScreenManager;
import cn.fenvinor.huiduapp.ledart.entity.holder.KeyValuePair;
import cn.fenvinor.huiduapp.ledart.ui.dialog.SelectCardDialog;

import com.galtedex.fullcolorprogram.model.Program;
import com.galtedex.fullcolorprogram.model.Screen;
import com.fenvinor.applibs.common.CardHelper;
import com.fenvinor.applibs.common.CardManager;
import com.fenvinor.applibs.common.CardModelListManager;
import com.fenvinor.applibs.common.file.DefaultNameCounter;
import com.fenvinor.applibs.common.util.SystemBarHelper;
import com.fenvinor.applibs.common.model.CardConfig;
import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.model.fullcolor.FullColorCardModel;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class FcNewScreenActivity extends AppCompatActivity {
    /**
     * Model names shown in the list, in sorted order; selectedIndex is a position in this list, so
     * the two must change together.
     */
    private List<String> cardModelNames;

    private SingleSelectAdapter programTypeAdapter;
    /**
     * Working copy of the size: refreshViews writes it into the edit boxes, and confirmCreate
     * reads it back from them before validating.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Position in cardModelNames of the chosen model. The adapter's selection listener updates it,
     * and so does a card read.
     */
    private int selectedIndex;
    private String screenName;
    private String cardModel;

    private EditText screenNameEdit;
    private EditText screenWidthEdit;
    private EditText screenHeightEdit;
    private RecyclerView programTypeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fc_new_screen);
        SystemBarHelper.integrationStatusBar(this);
        // initViews must come first because initData uses the list and name box it finds, and
        // refreshViews needs the adapter that initData creates.
        initViews();
        initData();
        refreshViews();

        // A card chosen before the form opened ("cardId") fills it at once, and a chosen model
        // ("cardModel") is selected by initData. Given neither, the card dialog opens at once so
        // values read from a card can replace the 128 x 64 defaults. With no card chosen, the
        // defaults stay.
        Card card = CardManager.getInstance().getCard(getIntent().getStringExtra("cardId"));
        if (card != null) {
            readParamsFromCard(CardHelper.createCardConfig(card));
        } else if (getIntent().getStringExtra("cardModel") == null) {
            showCardDialog();
        }
    }

    private void initViews() {
        screenNameEdit = (EditText) findViewById(R.id.edt_screen_name);
        screenWidthEdit = (EditText) findViewById(R.id.edt_screen_width);
        screenHeightEdit = (EditText) findViewById(R.id.edt_screen_height);
        programTypeList = (RecyclerView) findViewById(R.id.list_program_type);

        programTypeList.setLayoutManager(new LinearLayoutManager(this));

        findViewById(R.id.btn_confirm).setOnClickListener(this::onConfirmClick);
        findViewById(R.id.btn_back).setOnClickListener(this::onBackClick);
        findViewById(R.id.txt_read_back).setOnClickListener(this::onReadBackClick);
    }

    private void onConfirmClick(View view) {
        confirmCreate();
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void onReadBackClick(View view) {
        showCardDialog();
    }

    private void initData() {
        screenWidth = 128;
        screenHeight = 64;
        cardModelNames = loadCardModelNames();
        // The chosen model, or the first of the list when none (or an unknown one) was chosen.
        selectedIndex = Math.max(0, cardModelNames.indexOf(getIntent().getStringExtra("cardModel")));

        programTypeAdapter = new SingleSelectAdapter();
        // A tap only changes the index; picking a model does not touch the size boxes.
        programTypeAdapter.setSelectionListener(this::setSelectedIndex);
        programTypeAdapter.setItems(cardModelNames);
        programTypeList.setAdapter(programTypeAdapter);

        // The default name uses the counter's next number without advancing it. The counter moves
        // only when a screen is confirmed under such a name.
        screenNameEdit.setText(String.valueOf(buildDefaultName()));
        // Puts the cursor after the text so typing appends to it.
        screenNameEdit.setSelection(screenNameEdit.getText().length());
    }

    private void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    private void refreshViews() {
        screenWidthEdit.setText(String.valueOf(screenWidth));
        screenWidthEdit.setSelection(screenWidthEdit.getText().length());

        screenHeightEdit.setText(String.valueOf(screenHeight));
        screenHeightEdit.setSelection(screenHeightEdit.getText().length());

        // The highlight and scroll follow selectedIndex, which a card read may have changed rather
        // than a tap.
        programTypeAdapter.setSelectedPosition(selectedIndex);
        programTypeAdapter.notifyDataSetChanged();
        programTypeList.scrollToPosition(selectedIndex);
    }

    private List<String> loadCardModelNames() {
        List<String> screenSizes = new ArrayList<>();
        List<FullColorCardModel> models = CardModelListManager.getFullColorModels();
        for (int i = 0; i < models.size(); i++) {
            FullColorCardModel model = models.get(i);
            // ids from 1000 on belong to other card types
            if (model.getId() < 1000) {
                screenSizes.add(model.getName());
            }
        }
        // Natural String order compares characters, not embedded numbers, so a name ending in 10
        // sorts before one ending in 9 when the rest matches.
        Collections.sort(screenSizes, String::compareTo);

        return screenSizes;
    }

    /**
     * Returns whether width x height fits the named model. The limits come from the first model
     * whose name matches, and an unknown name keeps the 3840 x 2048, 2073600-pixel fallback. Each
     * side must be at least 8. Neither side may pass the longer limit side, at most one may pass
     * the shorter one (so either orientation fits), and the area may not pass the pixel limit.
     * With the fallback, 1920 x 1080 passes (2073600 pixels) and 2048 x 1024 fails on area
     * (2097152).
     */
    private boolean isSupported(int width, int height, String model) {
        int maxWidth = 3840;
        int maxHeight = 2048;
        int maxPixels = 2073600;

        List<FullColorCardModel> models = CardModelListManager.getFullColorModels();
        for (int i = 0; i < models.size(); i++) {
            FullColorCardModel item = models.get(i);
            if (model.equals(item.getName())) {
                maxWidth = item.getMaxWidth();
                maxHeight = item.getMaxHeight();
                maxPixels = item.getPixels();
                break;
            }
        }

        // This also rejects the 0 x 0 that confirmCreate sets when a box holds no valid number.
        if (width < 8 || height < 8) {
            return false;
        }

        int maxSide = Math.max(maxWidth, maxHeight);
        int minSide = Math.min(maxWidth, maxHeight);
        if (width > maxSide || height > maxSide) {
            return false;
        }

        // If both sides exceed the shorter limit, the screen cannot fit either way round; for
        // example, 2100 x 2100 against 3840 x 2048 fails here.
        if (width > minSide && height > minSide) {
            return false;
        }
        if (width * height > maxPixels) {
            return false;
        }
        return true;
    }

    private String buildDefaultName() {
        String base = getString(R.string.default_program_name);
        int nameNumber = new DefaultNameCounter(this).getNextNumber(1);
        String screenName = base + nameNumber;

        return screenName;
    }

    /**
     * Moves the name counter past a confirmed name made of the prefix plus a number, so later
     * default names do not repeat it. For example, prefix + 7 with a next number of 5 sets the
     * counter to 8, while prefix + 3 leaves it at 5. A null name, another prefix, or an empty or
     * non-numeric postfix returns with no change.
     */
    private void updateDefaultNameCounter(String name) {
        String prefix = getString(R.string.default_program_name);

        if (name == null || !name.startsWith(prefix)) {
            return;
        }
        int number = 0;
        try {
            String postfix = name.substring(prefix.length());
            // An empty or non-numeric postfix throws here, and the catch then returns without
            // touching the counter.
            number = Integer.parseInt(postfix);
        } catch (Exception ex) {
            return;
        }

        DefaultNameCounter counter = new DefaultNameCounter(this);
        int current = counter.getNextNumber(1);
        if (number >= current) {
            counter.setNextNumber(number + 1, 1);
        }
    }

    private void confirmCreate() {
        // Leading and trailing spaces are dropped before the empty check, and the trimmed name is
        // the one saved.
        screenName = screenNameEdit.getText().toString().trim();
        if(TextUtils.isEmpty(screenName)) {
            Toast.makeText(getApplicationContext(), getString(R.string.new_screen_please_input_screen_name) ,Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            screenWidth = Integer.parseInt(screenWidthEdit.getText().toString());
            screenHeight = Integer.parseInt(screenHeightEdit.getText().toString());
        } catch (Exception e) {
            screenWidth = 0;
            screenHeight = 0;
        }

        // The model comes from selectedIndex, whichever of a tap or a card read set it last.
        cardModel = cardModelNames.get(selectedIndex);

        if (!isSupported(screenWidth, screenHeight, cardModel)) {
            Toast.makeText(getApplicationContext(), getString(R.string.width_height_unsupport), Toast.LENGTH_SHORT).show();
            return;
        }

        // The counter is bumped only after every check has passed, just before the screen is
        // built.
        updateDefaultNameCounter(screenName);
        createScreen();
    }

    private void showCardDialog() {
        SelectCardDialog dialog = SelectCardDialog.newInstance(2, true);
        // The dialog uses the same readParamsFromCard as a card passed in the intent, so both
        // paths fill the form the same way.
        dialog.setListener(this::readParamsFromCard);
        dialog.show(getSupportFragmentManager(), "SelectCardDialog");
    }

    /**
     * Copies a card's size and model into the form and leaves the typed screen name alone. A model
     * name not in the list selects position 0. A null config only logs and leaves the form
     * unchanged.
     */
    private void readParamsFromCard(CardConfig config) {
        if (config == null) {
            Log.d("FcNewScreenActivity", "readParamsFromCard::no card selected!");
            return;
        }

        screenWidth = config.getWidth();
        screenHeight = config.getHeight();

        String model = config.getModelName();
        int modelSelection = 0;
        for (int i = 0; i < cardModelNames.size(); i++) {
            if (cardModelNames.get(i).equals(model)) {
                modelSelection = i;
                break;
            }
        }
        selectedIndex = modelSelection;
        refreshViews();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition override comes after the finish that super.onBackPressed starts, so it
        // applies to leaving this form.
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }

    private void createScreen() {
        // A random UUID is the identity, so the typed name does not need to be unique.
        String screenId = UUID.randomUUID().toString();

        Screen screen = new Screen(screenId, screenName, screenWidth, screenHeight);
        screen.setCardModel(cardModel);
        // The screen gets one default program, whose id is passed on to the editor and to the
        // posted event.
        Program program = screen.createDefaultProgram(this);
        screen.addChild(program);

        // Nothing is opened or posted unless the save succeeds. On failure only a warning is
        // logged and the form stays open.
        boolean result = ScreenManager.saveFullColorScreen(this, screen);
        if (result) {
            openProgram(screen.getId(), program.getId());
            // Subscribers receive the new screen id and program id as a key-value pair.
            EventBus.getDefault().post(new KeyValuePair(screen.getId(), program.getId()));
        } else {
            Log.w("FcNewScreenActivity", "createProgram::save program failed!");
        }
    }

    private void openProgram(String screenId, String programId) {
        Intent intent = new Intent(this, FcProgramActivity.class);
        intent.putExtra("ScreenId", screenId);
        intent.putExtra("ProgramId", programId);
        startActivity(intent);
        // Finishing here removes the form, so going back from the editor does not return to it.
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
