/*
 * Edits an existing screen's name, size, colour level and gray level. readIntent seeds the fields
 * from extras and fillViews shows them; the colour rows, gray picker and card dialog then update
 * the fields. The button group's non-zero position validates the inputs, returns them in a result
 * intent and, when an "Id" extra was given, also rewrites the stored Screen. Every way out goes
 * through finish, which adds the slide-out animation.
 */
package cn.fenvinor.huiduapp.ledart.ui.singlecolor;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.cache.ScreenManager;
import cn.fenvinor.huiduapp.ledart.ui.dialog.SelectCardDialog;
import cn.fenvinor.singlecolor.model.Screen;
import cn.fenvinor.view.ButtonGroup;
import cn.fenvinor.view.HDNumberPicker;

import com.fenvinor.applibs.common.util.SystemBarHelper;
import com.fenvinor.applibs.common.model.CardConfig;

import java.util.ArrayList;
import java.util.List;

public class ScreenParamActivity extends AppCompatActivity {

	private View backButton;
	private EditText nameInput;
    private EditText widthInput;
    private EditText heightInput;
	private View oneColorLayout;
	private View twoColorLayout;
	private View threeColorLayout;
	private ImageView oneColorMark;
	private ImageView twoColorMark;
	private ImageView threeColorMark;
	private ButtonGroup buttonGroup;
	private HDNumberPicker grayLevelPicker;
	private View readBackView;

	private String programName;
	private int screenWidth;
	private int screenHeight;
    private int colorLevel;
    private int grayLevel;
	/**
	 * Null when opened without an "Id" extra; then only the result intent carries the values and
	 * no stored screen is changed.
	 */
	private String screenId;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sc_screen_param);
		SystemBarHelper.integrationStatusBar(this);
		initViews();
		bindListeners();
		readIntent();
	}

	/**
	 * Applies the exit animation to every close path, including the one after saving.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
	}

	private void initViews() {
		backButton = findViewById(R.id.btn_back);
		nameInput = findViewById(R.id.edt_screen_name);
		widthInput = findViewById(R.id.edt_screen_width);
		heightInput = findViewById(R.id.edt_screen_height);
		oneColorLayout = findViewById(R.id.layout_one_color);
		twoColorLayout = findViewById(R.id.layout_two_color);
		threeColorLayout = findViewById(R.id.layout_three_color);
		oneColorMark = findViewById(R.id.img_one_color_select_mark);
		twoColorMark = findViewById(R.id.img_two_color_select_mark);
		threeColorMark = findViewById(R.id.img_three_color_select_mark);
		buttonGroup = findViewById(R.id.btn_cancel_confirm);
		grayLevelPicker = findViewById(R.id.gray_level_picker);
		readBackView = findViewById(R.id.txt_read_back);
	}

	private void bindListeners() {
        backButton.setOnClickListener(v -> onBackClick(v));
        buttonGroup.setOnItemChangedListener(p -> onButtonGroupChanged(p));
        oneColorLayout.setOnClickListener(v -> onOneColorClick(v));
        twoColorLayout.setOnClickListener(v -> onTwoColorClick(v));
        threeColorLayout.setOnClickListener(v -> onThreeColorClick(v));
        grayLevelPicker.setOnSelectedItemChangedListener((c, p) -> onGrayLevelSelected(c, p));
        readBackView.setOnClickListener(v -> onSelectCardClick(v));
	}

    private void onBackClick(View view) {
        closeActivity();
    }

    /**
     * Position 0 cancels; any other position saves.
     */
    private void onButtonGroupChanged(int position) {
        if (position == 0) {
            closeActivity();
        } else {
            saveAndReturn();
        }
    }

    private void onOneColorClick(View view) {
        updateColorLevel(0);
    }

    private void onTwoColorClick(View view) {
        updateColorLevel(1);
    }

    private void onThreeColorClick(View view) {
        updateColorLevel(2);
    }

    private void onGrayLevelSelected(View container, int position) {
        setGrayLevel(position + 1);
    }

    private void onSelectCardClick(View view) {
        showCardDialog();
    }

	/**
	 * Missing extras fall back to 128x64, single colour (0) and gray level 1.
	 */
	private void readIntent() {
		Intent intent = getIntent();
		programName = intent.getStringExtra("Name");
        screenId = intent.getStringExtra("Id");
        screenWidth = intent.getIntExtra("Width", 128);
		screenHeight = intent.getIntExtra("Height", 64);
        colorLevel = intent.getIntExtra("ColorLevel", 0);
        grayLevel = intent.getIntExtra("GrayLevel", 1);
		fillViews();
	}

	/**
	 * Null or empty names become "" before display. The gray list holds the same eight entries as
	 * the new-screen form, "none" then 4 to 256, and is selected at grayLevel - 1, so gray level 1
	 * shows "none".
	 */
	private void fillViews() {
		if (TextUtils.isEmpty(programName)) {
			programName = "";
		}
		nameInput.setText(programName);
		nameInput.setSelection(nameInput.getText().length());
		widthInput.setText(String.valueOf(screenWidth));
        heightInput.setText(String.valueOf(screenHeight));
        updateColorLevel(colorLevel);

        List<String> grayLevels = new ArrayList<>();
        grayLevels.add(getString(R.string.code_none));
        for (int i = 2; i <= 8; i++) {
            grayLevels.add(String.valueOf(1 << i));
        }
        grayLevelPicker.setItemList(grayLevels);
        grayLevelPicker.setDisplayCount(5);
        grayLevelPicker.setSelectedIndex(grayLevel - 1);
	}

    /**
     * Clears all three marks and then checks one; a level outside 0 to 2 is still stored but shows
     * no mark.
     */
    private void updateColorLevel(int level) {
        colorLevel = level;
        oneColorMark.setImageResource(R.drawable.circle_radio_unchecked);
        twoColorMark.setImageResource(R.drawable.circle_radio_unchecked);
        threeColorMark.setImageResource(R.drawable.circle_radio_unchecked);
        if (level == 0) {
            oneColorMark.setImageResource(R.drawable.circle_radio_checked);
        } else if (level == 1) {
            twoColorMark.setImageResource(R.drawable.circle_radio_checked);
        } else if (level == 2) {
            threeColorMark.setImageResource(R.drawable.circle_radio_checked);
        }
    }

    private void showCardDialog() {
        SelectCardDialog dialog = SelectCardDialog.newInstance(1, true);
        dialog.setListener(config -> loadFromCard(config));
        dialog.show(getSupportFragmentManager(), "SelectCardDialog");
    }

    /**
     * A null config is logged and ignored. The currently typed name is copied into programName
     * first so fillViews keeps it instead of restoring the name from the intent.
     */
    private void loadFromCard(CardConfig card) {
        String tag = "ScreenParamActivity";

        if(card == null) {
            Log.d(tag, "readParamsFromCard::no card selected!");
            return;
        }

        screenWidth = card.getWidth();
        screenHeight = card.getHeight();
        colorLevel = card.getColorMode().getIntValue();
        grayLevel = card.getGrayMode().getIntValue();

        programName = nameInput.getText().toString().trim();
        fillViews();
    }

    public void setGrayLevel(int level) {
        grayLevel = level;
        Log.d("ScreenParamActivity", "setGrayLevel::" + level);
    }

	private void closeActivity() {
		finish();
	}

	/**
	 * Accepted range is the same as for new screens: width 16 to 8192, height 8 to 512; unparsable
	 * input becomes 0 and is refused.
	 */
	private void saveAndReturn() {
		programName = nameInput.getText().toString();
		if (TextUtils.isEmpty(programName)) {
			Toast.makeText(getApplicationContext(), getString(R.string.program_name_can_not_be_empty),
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

        if ((screenWidth < 16 || screenWidth > 8192) || (screenHeight < 8 || screenHeight > 512)) {
            Toast.makeText(getApplicationContext(), getString(R.string.width_height_unsupport),
                    Toast.LENGTH_SHORT).show();
            return;
        }

		Intent intent = new Intent();
		intent.putExtra("Name", programName);
        intent.putExtra("Width", screenWidth);
        intent.putExtra("Height", screenHeight);
        intent.putExtra("ColorLevel", colorLevel);
        intent.putExtra("GrayLevel", grayLevel);

        // Loads the stored screen, overwrites its five parameters and saves it on the UI thread
        // before the result is returned.
        if(screenId != null) {
            Screen screen = ScreenManager.getSingleScreen(getApplicationContext(), screenId);
            screen.name = programName;
            screen.width = screenWidth;
            screen.height = screenHeight;
            screen.colorLevel = colorLevel;
            screen.grayLevel = grayLevel;
            ScreenManager.saveSingleColorScreen(getApplicationContext(), screen);
        }
		
		// The caller receives the edited values with result code 0.
		setResult(0, intent);
		finish();

        // The toast is shown only when no stored screen was updated.
        if(screenId == null) {
			Toast.makeText(getApplicationContext(), getString(R.string.alter_success_send_become_effective),
					Toast.LENGTH_SHORT).show();
		}
	}

}
