/*
 * Keeps one SingleColorScreen in memory and mirrors its currently edited program as views.
 * onCreate resolves the card, the program file id and the screen, computes mScale, then calls
 * loadCurrentProgram, which rebuilds one CustomAreaView per area. Taps go to selectArea, which
 * places the move/resize frame and an OperationSettingView, and finished frame changes come back
 * through moveSelectedArea. Picture and text edits started from the settings view return in
 * onActivityResult, which finds its target through fields set when the request was made. screen
 * and mScale must be set before any view is laid out, since every size is screen units times
 * mScale.
 */
package cn.fenvinor.simplecolorprogram;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.fenvinor.richeditor.AreaTextEditActivity;
import cn.fenvinor.richeditor.RichEditHelper;
import cn.fenvinor.simplecolorprogram.edit.ClockArea;
import cn.fenvinor.simplecolorprogram.edit.Image;
import cn.fenvinor.simplecolorprogram.edit.ImageArea;
import cn.fenvinor.simplecolorprogram.edit.Program;
import cn.fenvinor.simplecolorprogram.edit.ProgramArea;
import cn.fenvinor.simplecolorprogram.edit.ProgramPackage;
import cn.fenvinor.simplecolorprogram.edit.SingleColorScreen;
import cn.fenvinor.simplecolorprogram.edit.TextArea;
import cn.fenvinor.view.FilterMenuDialog;

import com.fenvinor.applibs.common.CardManager;
import com.fenvinor.applibs.common.util.FileHelper;
import com.fenvinor.applibs.common.util.ImageCompress;
import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;
import com.galtedex.fullcolorprogram.text.UriUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.UUID;

/**
 * Host of the custom single-colour program editor, opened by the action
 * "cn.fenvinor.simplecolorprogram.ProgramActivity" with the extras "programUUID" and, optionally,
 * "uuid" (the card). It shows the edited program's areas (one CustomAreaView each, moved and
 * resized through mCustomControlView), the settings views of the selected area or of the program
 * border, the program manager, the send dialog and the export to a USB disk. The settings views
 * read filePath, programUUID, screen and mScale and save through ProgramFileHelper.
 */
public class ProgramActivity extends Activity {

    /**
     * Passed with programUUID to every ProgramFileHelper load and save.
     */
    public String filePath;
    public String programUUID;
    public SingleColorScreen screen;
    /**
     * Whole number of view pixels per screen pixel, at least 1 and at most 20.
     */
    public float mScale;
    public CustomControlView mCustomControlView;

    /**
     * Null when no uuid extra was given or the card it names is not a SimpleColorCard; newScreen
     * then falls back to the size extras.
     */
    private SimpleColorCard mCard;
    private View mRoot;
    private RelativeLayout mContent;
    private FrameLayout mSettingContainer;
    /**
     * The area whose frame and settings are shown, with its view; both are null when nothing is
     * selected.
     */
    private ProgramArea mSelectedArea;
    private CustomAreaView mSelectedAreaView;
    /**
     * Targets remembered when a picture pick or text edit starts, read back in onActivityResult.
     */
    private PictureBasicSettingView mPictureTarget;
    private TextContentSettingView mTextTarget;
    private TextArea mTextAreaTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_program);
        filePath = FileHelper.getExternalFilesDir(this, null);
        String uuid = getIntent().getStringExtra("uuid");
        // An empty uuid is treated like a missing one.
        if (uuid != null && !"".equals(uuid)) {
            Card card = CardManager.getInstance().getCard(uuid);
            if (card instanceof SimpleColorCard) {
                mCard = (SimpleColorCard) card;
            }
        }
        programUUID = getIntent().getStringExtra("programUUID");
        if (programUUID == null || "".equals(programUUID)) {
            // A fresh id has no saved file, so the check below fails and a new screen is built.
            programUUID = UUID.randomUUID().toString();
        }
        if (ProgramFileHelper.checkProgramJsonFile(filePath, programUUID)) {
            screen = ProgramFileHelper.loadProgramFromJsonFile(this, filePath, programUUID);
        }
        // Covers both a missing file and a load that returned null.
        if (screen == null) {
            newScreen();
        }
        // loadCurrentProgram needs at least one program to show.
        if (screen.programs.isEmpty()) {
            addProgram();
        }

        // The largest whole scale at which the screen fits the window's width and half its height.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // With a 1080x1920 window and a 256x128 screen: 1080*9/10 = 972, 972/256 = 3, 1920/2/128 =
        // 7, so mScale is 3; these integer divisions need nonzero screen sizes.
        mScale = Math.max(1, Math.min(20, Math.min(metrics.widthPixels * 9 / 10 / screen.screenWidth,
                metrics.heightPixels / 2 / screen.screenHeight)));
        // Kept on the screen object as well, so the scale travels wherever the screen is passed.
        screen.scale = mScale;

        mRoot = findViewById(R.id.program_root);
        mContent = (RelativeLayout) findViewById(R.id.program_content);
        mSettingContainer = (FrameLayout) findViewById(R.id.setting_container);
        mCustomControlView = (CustomControlView) findViewById(R.id.control_view);
        ViewGroup.LayoutParams params = mContent.getLayoutParams();
        // Rounded to the nearest pixel: a 256-wide screen at scale 3 gives (int) 768.5 = 768.
        params.width = (int) (screen.screenWidth * mScale + 0.5);
        params.height = (int) (screen.screenHeight * mScale + 0.5);
        mContent.setLayoutParams(params);
        // The frame covers exactly the preview and is given the preview's size as its active area.
        mCustomControlView.setLayoutParams(new FrameLayout.LayoutParams(params.width, params.height));
        mCustomControlView.setActiveAreaWidth(params.width);
        mCustomControlView.setActiveAreaHeight(params.height);
        mCustomControlView.setOnCancelListener(new CustomControlView.OnCancelListener() {
            @Override
            public void onCancel() {
                // Cancelling the frame deselects, which also clears the settings panel.
                selectArea(null);
            }
        });
        mCustomControlView.setOnChangingListener(new CustomControlView.OnChangingListener() {
            @Override
            public void onChanging(View v) {
            }

            @Override
            public void onChanged(View v) {
                // Only finished moves or resizes are written back; onChanging leaves the area
                // alone during the gesture.
                moveSelectedArea();
            }
        });

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_add_text).setOnClickListener(new AddAreaClick(ProgramArea.AREA_TYPE_TEXT));
        findViewById(R.id.btn_add_image).setOnClickListener(new AddAreaClick(ProgramArea.AREA_TYPE_IMAGE));
        findViewById(R.id.btn_add_clock).setOnClickListener(new AddAreaClick(ProgramArea.AREA_TYPE_CLOCK));
        findViewById(R.id.btn_program_border).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deselecting first empties the settings container, so the border view becomes its
                // only child.
                selectArea(null);
                mSettingContainer.addView(new ProgramBorderSettingView(ProgramActivity.this, screen, mContent));
            }
        });
        findViewById(R.id.btn_program_manager).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectArea(null);
                ProgramManagerView managerView = new ProgramManagerView(ProgramActivity.this,
                        mRoot, screen);
                // The manager's cancel button dismisses the dialog returned here.
                final FilterMenuDialog dialog = showDialog(managerView);
                managerView.setOnCancelClickListener(new ProgramManagerView.OnCancelClickListener() {
                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                    }
                });
            }
        });
        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectArea(null);
                FilterMenuDialog dialog = new FilterMenuDialog(ProgramActivity.this, 0,
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // mCard may be null here when the editor was opened with size extras only.
                dialog.setContentView(new ProgramSendView(ProgramActivity.this, dialog, screen, mCard));
                dialog.showAtLocation(mRoot, Gravity.BOTTOM, 0, 0);
            }
        });
        findViewById(R.id.btn_usb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exportToUSB();
            }
        });
        loadCurrentProgram();
    }

    /** A new screen for the card, or for the size and levels of the extras (256x128, 0, 1). */
    private void newScreen() {
        screen = new SingleColorScreen();
        if (mCard != null) {
            screen.screenWidth = mCard.getSize().getWidth();
            screen.screenHeight = mCard.getSize().getHeight();
            screen.colorLevel = mCard.getColorModeValue();
            screen.grayLevel = mCard.getGrayModeValue();
            screen.title = mCard.getName();
        } else {
            screen.screenWidth = getIntent().getIntExtra("width", 256);
            screen.screenHeight = getIntent().getIntExtra("height", 128);
            screen.colorLevel = getIntent().getIntExtra("color_level", 0);
            screen.grayLevel = getIntent().getIntExtra("gray_level", 1);
            screen.title = getIntent().getStringExtra("program_name");
        }
        // A missing or empty name from either source falls back to the new_program string.
        if (screen.title == null || "".equals(screen.title)) {
            screen.title = getString(R.string.new_program);
        }
    }

    private void addProgram() {
        Program program = new Program();
        // The new program also becomes screen.editProgramID, the one loadCurrentProgram shows.
        program.programID = ProgramFileHelper.getNewProgramId(screen);
        screen.programs.add(program);
        screen.editProgramID = program.programID;
    }

    private void save() {
        ProgramFileHelper.saveProgramJsonFile(this, screen, filePath, programUUID);
    }

    /** Rebuilds the preview for screen.editProgramID: its border and one view per area. */
    public void loadCurrentProgram() {
        if (screen.programs.isEmpty()) {
            addProgram();
            // Saved immediately so the added program is in the file as well.
            save();
        }
        // Deselects before the views go, so the frame and settings never refer to a removed view.
        selectArea(null);
        mContent.removeAllViews();
        Program program = ProgramFileHelper.getProgramByID(screen);
        ProgramSetting.getInstance().reSetProgram(screen, mContent, false, this);
        for (ProgramArea area : program.programAreas) {
            final CustomAreaView areaView = new CustomAreaView(this);
            // The view id is the area id; selectArea and onActivityResult find the view again by
            // it through findViewById.
            areaView.setId(area.programAreaID);
            // Sized 0x0 only to create the params; layoutArea sets the real size and margins.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(0, 0);
            areaView.setLayoutParams(params);
            layoutArea(area, areaView);
            final ProgramArea target = area;
            areaView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectArea(target);
                }
            });
            mContent.addView(areaView);
            // Drawn with save false, unlike moveSelectedArea and the text result, which pass true.
            drawArea(area, areaView, false);
        }
    }

    private void layoutArea(ProgramArea area, CustomAreaView areaView) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) areaView.getLayoutParams();
        // Screen units to view pixels, rounded: an area at x 10 with scale 3 gets a left margin of
        // (int) 30.5 = 30.
        params.width = (int) (area.width * mScale + 0.5);
        params.height = (int) (area.height * mScale + 0.5);
        params.leftMargin = (int) (area.initX * mScale + 0.5);
        params.topMargin = (int) (area.initY * mScale + 0.5);
        areaView.setLayoutParams(params);
    }

    private void drawArea(ProgramArea area, CustomAreaView areaView, boolean save) {
        // Any other area type draws nothing.
        if (area.type == ProgramArea.AREA_TYPE_TEXT) {
            TextSetting.reSetTextView(this, (TextArea) area, mScale, areaView, save);
        } else if (area.type == ProgramArea.AREA_TYPE_IMAGE) {
            ImagesSetting.reSetImageView(this, (ImageArea) area, mScale, areaView, save);
        } else if (area.type == ProgramArea.AREA_TYPE_CLOCK) {
            // Clock areas take one more flag, always true here.
            ClockSetting.reSetClockView(this, (ClockArea) area, mScale, areaView, true, save);
        }
    }

    /** Shows the frame and the settings of the area, or, with null, neither. */
    private void selectArea(ProgramArea area) {
        mSettingContainer.removeAllViews();
        mSelectedArea = area;
        // A null area, or an area whose view is not in the preview, ends as no selection with the
        // frame hidden.
        mSelectedAreaView = area == null ? null : (CustomAreaView) mContent.findViewById(area.programAreaID);
        if (mSelectedAreaView == null) {
            mSelectedArea = null;
            mCustomControlView.setVisibility(View.GONE);
            return;
        }
        int border = area.border.showBorder && area.border.borderBitmap != null
                ? area.border.borderBitmap.getHeight() * 2 : 0;
        // With a shown border whose bitmap is 2 px high, border is 4, so at scale 3 the last two
        // frame values are (16+4)*3 = 60 and (8+4)*3 = 36.
        mCustomControlView.setRectParams(mCustomControlView.new RectParams(
                (int) (area.initX * mScale + 0.5), (int) (area.initY * mScale + 0.5),
                (int) (area.width * mScale + 0.5), (int) (area.height * mScale + 0.5),
                (int) ((16 + border) * mScale + 0.5), (int) ((8 + border) * mScale + 0.5)));
        // The area's own flags decide whether the frame can move or resize it.
        mCustomControlView.setCanMove(area.canMove);
        mCustomControlView.setCanZoom(area.canZoom);
        mCustomControlView.setVisibility(View.VISIBLE);

        OperationSettingView settingView = new OperationSettingView(this, area, mSelectedAreaView,
                screen.colorLevel, screen.grayLevel);
        settingView.setOnImageAddListener(new OperationSettingView.OnImageAddListener() {
            @Override
            public void imageAdd(int requestCode, PictureBasicSettingView view) {
                // Remembered for onActivityResult, which adds the picked picture only if the
                // selection is still an ImageArea.
                mPictureTarget = view;
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, requestCode);
            }
        });
        settingView.setOnTextEditListener(new OperationSettingView.OnTextEditListener() {
            @Override
            public void onTextEdit(int requestCode, TextContentSettingView view, TextArea textArea) {
                // Both the settings view and the area are kept for the result, which arrives in
                // onActivityResult.
                mTextTarget = view;
                mTextAreaTarget = textArea;
                Intent intent = new Intent(ProgramActivity.this, AreaTextEditActivity.class);
                intent.putExtra("areaid", textArea.programAreaID);
                intent.putExtra("textcontent", textArea.text.content);
                intent.putExtra("fontfamily", textArea.text.fontFamily);
                intent.putExtra("autoline", textArea.autoLine);
                intent.putExtra("ColorLevel", screen.colorLevel);
                intent.putExtra("GrayLevel", screen.grayLevel);
                // The requestCode comes from the settings view; onActivityResult handles the text
                // result only for code 1001.
                startActivityForResult(intent, requestCode);
            }
        });
        mSettingContainer.addView(settingView);
    }

    /** The frame was moved or resized: the area takes its place in screen units and is redrawn. */
    private void moveSelectedArea() {
        if (mSelectedArea == null) {
            return;
        }
        CustomControlView.RectParams rect = mCustomControlView.getRectParams();
        // Frame pixels back to screen units, rounded: at scale 3 a frame at x 301 and 500 wide
        // gives initX round(100.33) = 100 and width round(166.67) = 167.
        mSelectedArea.initX = Math.round(rect.posX / mScale);
        mSelectedArea.initY = Math.round(rect.posY / mScale);
        // The size is then cut to what is left of the screen: 256 - 100 = 156, so that width
        // becomes 156.
        mSelectedArea.width = Math.min(Math.round(rect.width / mScale), screen.screenWidth - mSelectedArea.initX);
        mSelectedArea.height = Math.min(Math.round(rect.height / mScale), screen.screenHeight - mSelectedArea.initY);
        layoutArea(mSelectedArea, mSelectedAreaView);
        drawArea(mSelectedArea, mSelectedAreaView, true);
    }

    /**
     * One listener per area type; the add buttons differ only in the type they pass.
     */
    private class AddAreaClick implements View.OnClickListener {
        private final int mType;

        AddAreaClick(int type) {
            mType = type;
        }

        @Override
        public void onClick(View v) {
            ProgramArea area;
            if (mType == ProgramArea.AREA_TYPE_TEXT) {
                TextArea textArea = new TextArea();
                String content = getString(R.string.text);
                SpannableStringBuilder builder = new SpannableStringBuilder(content);
                // The default text is red and 16 dp; AbsoluteSizeSpan with true takes its size in
                // dp.
                builder.setSpan(new ForegroundColorSpan(Color.RED), 0, content.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                builder.setSpan(new AbsoluteSizeSpan(16, true), 0, content.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                textArea.text.content = builder;
                // textContent is derived from the same spanned text, so both fields agree.
                textArea.text.textContent = RichEditHelper.convertToTextContent(builder);
                area = textArea;
            } else if (mType == ProgramArea.AREA_TYPE_IMAGE) {
                area = new ImageArea();
            } else {
                // Any type other than text or image becomes a clock.
                area = new ClockArea();
            }
            area.programAreaID = ProgramFileHelper.getNewProgramAreaId(screen);
            // A new area is as large as the whole screen.
            area.width = screen.screenWidth;
            area.height = screen.screenHeight;
            ProgramFileHelper.getProgramByID(screen).programAreas.add(area);
            save();
            // The preview is rebuilt before selecting, because selectArea finds the new area's
            // view by id and that view exists only after loadCurrentProgram.
            loadCurrentProgram();
            selectArea(area);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without an Intent are ignored in both branches.
        if (data == null) {
            return;
        }
        if (requestCode == PictureBasicSettingView.PIC_ADD && resultCode == RESULT_OK
                && mPictureTarget != null && mSelectedArea instanceof ImageArea) {
            Uri uri = data.getData();
            ImageArea imageArea = (ImageArea) mSelectedArea;
            Image image = new Image();
            // Both the resolved file path and the content URI are kept, and both go to the
            // compressor.
            image.imagePath = UriUtils.getPath(uri, this);
            image.imageUriPath = uri.toString();
            ImageCompress.CompressOptions options = new ImageCompress.CompressOptions();
            options.filePath = image.imagePath;
            options.uriPath = image.imageUriPath;
            // Decoding is bounded by the display size.
            options.maxWidth = getResources().getDisplayMetrics().widthPixels;
            options.maxHeight = getResources().getDisplayMetrics().heightPixels;
            Bitmap bitmap = new ImageCompress().compressFromUri(this, options);
            // The image is added only when it decoded; the bitmap goes to the settings view with
            // its index, the last in the list.
            if (bitmap != null) {
                imageArea.images.add(image);
                mPictureTarget.reLoadImages(bitmap, imageArea.images.size() - 1);
            }
        } else if (requestCode == 1001 && resultCode == AreaTextEditActivity.RESULT_CODE
                && mTextAreaTarget != null) {
            CharSequence content = data.getCharSequenceExtra("textcontent");
            // Results that are not Spannable are wrapped, and a missing text becomes an empty one.
            Spannable spannable = content instanceof Spannable ? (Spannable) content
                    : new SpannableString(content == null ? "" : content);
            mTextAreaTarget.text.content = spannable;
            mTextAreaTarget.text.textContent = RichEditHelper.convertToTextContent(spannable);
            String fontFamily = data.getStringExtra("fontfamily");
            // Without a font extra the area keeps its font.
            if (fontFamily != null) {
                mTextAreaTarget.text.fontFamily = fontFamily;
            }
            mTextTarget.reLoadEdit(mTextAreaTarget);
            CustomAreaView view = (CustomAreaView) mContent.findViewById(mTextAreaTarget.programAreaID);
            // If the area's view is gone from the preview, only the model and the settings view
            // are updated.
            if (view != null) {
                TextSetting.reSetTextView(this, mTextAreaTarget, mScale, view, true);
            }
        }
    }

    /**
     * Full-screen dialog anchored at the bottom of mRoot, returned so the caller can dismiss it.
     */
    private FilterMenuDialog showDialog(View view) {
        FilterMenuDialog dialog = new FilterMenuDialog(this, view, 0,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
        dialog.showAtLocation(mRoot, Gravity.BOTTOM, 0, 0);
        return dialog;
    }

    /** The .hds file of the screen (areas covered by later ones filtered out), as the send screen makes it. */
    public String createProgramFile() {
        // Runs over all programs of the screen, not only the edited one.
        for (Program program : screen.programs) {
            ProgramFileHelper.filterAreas(program);
        }
        return new ProgramPackage(this).createProgramFile(screen);
    }

    /** Writes the program file and a picture of the preview to the USB disk. */
    private void exportToUSB() {
        String usbPath = USBDeviceHelper.getUSBPath();
        // An empty path means no USB disk was found.
        if ("".equals(usbPath)) {
            Toast.makeText(this, R.string.usb_disk_not_found, Toast.LENGTH_SHORT).show();
            return;
        }
        // Deselects before the preview is drawn into the picture.
        selectArea(null);
        String programFile = createProgramFile();
        // Bitmap.createBitmap rejects zero sizes, so a preview not yet laid out still gives a 1x1
        // picture.
        Bitmap picture = Bitmap.createBitmap(Math.max(1, mContent.getWidth()), Math.max(1, mContent.getHeight()),
                Bitmap.Config.ARGB_8888);
        mContent.draw(new Canvas(picture));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG ignores the quality value of 100.
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Both files share one base name: a program file at /x/abc.hds gives abc.png and abc.hds;
        // without a program file, programUUID is used.
        String name = programFile == null ? programUUID : new File(programFile).getName().replace(".hds", "");
        // Whatever importFileToUSB returns is shown as the toast message.
        Toast.makeText(this, USBDeviceHelper.importFileToUSB(this, usbPath, name + ".png", name + ".hds",
                png.toByteArray(), programFile), Toast.LENGTH_SHORT).show();
    }
}
