package cn.fenvinor.simplecolorprogram;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Region;
import android.os.AsyncTask;
import android.text.Layout;

import cn.fenvinor.richeditor.RichEditHelper;
import cn.fenvinor.richeditor.TextContent;
import cn.fenvinor.richeditor.TypefaceManager;
import cn.fenvinor.simplecolorprogram.edit.Background;
import cn.fenvinor.simplecolorprogram.edit.Border;
import cn.fenvinor.simplecolorprogram.edit.Clock;
import cn.fenvinor.simplecolorprogram.edit.ClockArea;
import cn.fenvinor.simplecolorprogram.edit.Effects;
import cn.fenvinor.simplecolorprogram.edit.Image;
import cn.fenvinor.simplecolorprogram.edit.ImageArea;
import cn.fenvinor.simplecolorprogram.edit.Program;
import cn.fenvinor.simplecolorprogram.edit.ProgramArea;
import cn.fenvinor.simplecolorprogram.edit.SingleColorScreen;
import cn.fenvinor.simplecolorprogram.edit.Text;
import cn.fenvinor.simplecolorprogram.edit.TextArea;
import cn.fenvinor.simplifycolorprogram.view.ClockView;

import com.google.gson.Gson;
import com.fenvinor.applibs.common.util.ProgramListHelper;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCardModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless holder of static methods; the only shared state is what lives on disk, namely the JSON
 * files and the program list kept by ProgramListHelper.
 */
public class ProgramFileHelper {
  /**
   * Appended straight to the caller's path; each screen is stored in that directory as
   * "<uuid>.json".
   */
  public static final String PROGRAM_FILE_PATH = "/program_files/";
  /**
   * Passed as the card type into every ProgramConfig that saveFile records in the program list.
   */
  public static final int CARD_TYPE = 0;

  /**
   * Area IDs begin here. getNewProgramAreaId returns it for a program with no areas, and the
   * old-format loader numbers its areas upward from it.
   */
  private static final int AREA_ID_START = 2000;

  /**
   * Returns at once, and the file is written later on the task's thread. The task keeps this
   * screen reference, so edits made to the screen after this call may still reach the file. The
   * entry is recorded as not ordinary.
   */
  public static void saveProgramJsonFile(Context context, SingleColorScreen screen, String path,
      String jsonFileUUID) {
    new FileSaveTask(context, screen, path, jsonFileUUID).execute();
  }

  /**
   * Same as saveProgramJsonFile, except the program list entry is recorded as an ordinary program.
   */
  public static void saveOrdinaryProgramJsonFile(Context context, SingleColorScreen screen,
      String path, String jsonFileUUID) {
    new FileSaveTask(context, screen, path, jsonFileUUID, true).execute();
  }

  /**
   * Returns null when the file does not exist or reading it fails. If the root text cannot be
   * parsed, the JSONException is printed and null is returned. If a later JSONException occurs,
   * the screen built so far is returned with only part of its fields set.
   */
  public static SingleColorScreen loadProgramFromJsonFile(Context context, String path,
      String jsonFileUUID) {
    SingleColorScreen screen = null;
    String savePath = path + PROGRAM_FILE_PATH;
    File jsonFilePath = new File(savePath, jsonFileUUID + ".json");
    if (jsonFilePath.exists()) {

      try {
        FileInputStream inputStream = new FileInputStream(jsonFilePath);

        // Reads the whole file in 1024-byte chunks into memory until read returns -1, then decodes
        // it in one step so that no multi-byte character is split across chunks.
        byte[] jsonBytes = new byte[1024];
        int len = 0;
        ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
        while ((len = inputStream.read(jsonBytes)) != -1) {
          arrayOutputStream.write(jsonBytes, 0, len);
        }
        // The bytes are decoded with the platform default charset, which is UTF-8 on Android and
        // matches the encoding saveFile writes.
        String json = new String(arrayOutputStream.toByteArray());
        inputStream.close();
        arrayOutputStream.close();
        try {
          JSONObject rootObj = new JSONObject(json);
          if (rootObj != null) {
            // This screen is only used for current-format files; the early return below hands back
            // the old loader's screen instead.
            screen = new SingleColorScreen();
            String version = rootObj.optString("version", "");
            // The match is exact. A missing "version" yields "", so any file without that key or
            // with another value goes to the old loader, which opens the same file again from
            // disk.
            if (!"1.0.0.1".equals(version)) {
              return loadProgramFromJsonFileOld(context, path, jsonFileUUID);
            }
            screen.version = version;
            // Each optInt/optDouble/optString default applies only when the key is absent or has
            // the wrong type. For example, a file with no size keys loads as a 256x128 screen at
            // scale 1.0.
            screen.colorLevel = rootObj.optInt("colorLevel", 0);
            screen.editProgramID = rootObj.optInt("editProgramID", 0);
            screen.grayLevel = rootObj.optInt("grayLevel", 1);
            screen.scale = (float) rootObj.optDouble("scale", 1.0);
            screen.screenHeight = rootObj.optInt("screenHeight", 128);
            screen.screenWidth = rootObj.optInt("screenWidth", 256);
            screen.title = rootObj.optString("title", "");
            List<Program> programs = new ArrayList<Program>();
            JSONArray jsonPrograms = rootObj.optJSONArray("programs");
            // Each entry in "programs" becomes one Program, and each Program keeps its stored
            // programID.
            for (int x = 0; x < jsonPrograms.length(); x++) {
              JSONObject jsonProgram = jsonPrograms.optJSONObject(x);
              Program program = new Program();
              program.programID = jsonProgram.optInt("programID", 0);
              program.programName = jsonProgram.optString("programName");
              program.customDateFirst = jsonProgram.optInt("customDateFirst", 0);
              program.customDatePlayEnable = jsonProgram.optInt("customDatePlayEnable", 0);
              program.customDateSecond = jsonProgram.optInt("customDateSecond", 0);
              program.customTimeFirst = jsonProgram.optInt("customTimeFirst", 0);
              program.customTimePlayEnable = jsonProgram.optInt("customTimePlayEnable", 0);
              program.customTimeSecond = jsonProgram.optInt("customTimeSecond", 0);
              program.customWeeks = jsonProgram.optInt("customWeeks", 0);
              program.isTimingPlay = jsonProgram.optInt("isTimingPlay", 0);
              // 获取节目边框信息
              JSONObject jsonBorder = jsonProgram.optJSONObject("border");
              Border border = new Border();
              border.showBorder = jsonBorder.optBoolean("showBorder", false);
              border.effects = jsonBorder.optInt("effects", 0);
              border.fileName = jsonBorder.optString("fileName", "P2_1.png");
              border.path = jsonBorder.optString("path", "borders/p");
              border.resource =
                  Border.BORDER_RESOURCE.valueOf(jsonBorder.optString("resource", "ASSETS"));
              border.speed = jsonBorder.optInt("speed", 3);
              // The border bitmap is built during load, so the returned model can be drawn without
              // a separate setup step.
              border.borderBitmap = BorderSetting.getBorderBitmap(context, border);
              program.border = border;

              List<ProgramArea> programAreas = new ArrayList<>();
              JSONArray jsonAreas = jsonProgram.optJSONArray("programAreas");
              for (int i = 0; i < jsonAreas.length(); i++) {
                JSONObject jsonArea = jsonAreas.optJSONObject(i);
                ProgramArea programArea;
                // The subclass is chosen from "type". An unknown type gets a plain ProgramArea
                // whose common fields are filled, but none of the type branches below adds it to
                // programAreas, so it is left out of the loaded program.
                int type = jsonArea.optInt("type", 0);
                if (type == ProgramArea.AREA_TYPE_TEXT) {
                  programArea = new TextArea();
                } else if (type == ProgramArea.AREA_TYPE_IMAGE) {
                  programArea = new ImageArea();
                } else if (type == ProgramArea.AREA_TYPE_CLOCK) {
                  programArea = new ClockArea();
                } else {
                  programArea = new ProgramArea();
                }
                programArea.isCovered = jsonArea.optBoolean("isCovered", false);
                // There is no explicit default, so a missing ID becomes 0. Unlike the old loader,
                // stored IDs are kept as they are, duplicates included.
                programArea.programAreaID = jsonArea.optInt("programAreaID");
                programArea.initX = jsonArea.optInt("initX", 0);
                // The same key is stored in the field, and the branches below test this field, so
                // each cast lines up with the subclass created above.
                programArea.type = jsonArea.optInt("type", 0);
                programArea.initY = jsonArea.optInt("initY", 0);
                programArea.canMove = jsonArea.optBoolean("canMove", true);
                programArea.canZoom = jsonArea.optBoolean("canZoom", true);
                programArea.height = jsonArea.optInt("height", 128);
                programArea.width = jsonArea.optInt("width", 256);
                // 获取边框信息
                JSONObject areaBorder = jsonArea.optJSONObject("border");
                Border border2 = new Border();
                border2.showBorder = areaBorder.optBoolean("showBorder", false);
                border2.effects = areaBorder.optInt("effects", 0);
                border2.fileName = areaBorder.optString("fileName", "P2_1.png");
                border2.path = areaBorder.optString("path", "borders/p");
                border2.resource =
                    Border.BORDER_RESOURCE.valueOf(areaBorder.optString("resource", "ASSETS"));
                border2.speed = areaBorder.optInt("speed", 3);
                border2.borderBitmap = BorderSetting.getBorderBitmap(context, border2);
                programArea.border = border2;

                // 获取背景信息
                JSONObject areaBackground = jsonArea.optJSONObject("background");
                Background background = new Background();
                background.backgroundImage = areaBackground.optInt("backgroundImage", 0);
                background.effects = areaBackground.optInt("effects", 1);
                background.imageColor = areaBackground.optInt("imageColor", 0);
                background.imageCount = areaBackground.optInt("imageCount", 0);
                background.showBackground = areaBackground.optBoolean("showBackground", false);
                background.speed = areaBackground.optInt("speed", 11);
                programArea.background = background;
                // Clock areas read every clock setting. A missing setting falls back to red
                // colours, the single-line layout, and showing date, time and week.
                if (programArea.type == ProgramArea.AREA_TYPE_CLOCK) {
                  ClockArea clockArea = (ClockArea) programArea;
                  // 读取时间区域相关信息
                  Clock clock = new Clock();
                  JSONObject areaClock = jsonArea.optJSONObject("clock");

                  clock.fontSize = areaClock.optInt("fontSize", 12);
                  clock.type = areaClock.optInt("type", 1);
                  clock.clockStyle = areaClock.optInt("clockStyle", 0);
                  clock.dateColor = areaClock.optInt("dateColor", Color.RED);
                  clock.datePositionX = areaClock.optInt("datePositionX", 0);
                  clock.datePositionY = areaClock.optInt("datePositionY", 0);
                  clock.dateStyle = areaClock.optInt("dateStyle", 0);
                  clock.hourColor = areaClock.optInt("hourColor", Color.RED);
                  clock.hourWidth = areaClock.optInt("hourWidth", 2);
                  clock.isSingleLine = areaClock.optBoolean("isSingleLine", true);
                  clock.marginLine = areaClock.optInt("marginLine", 1);
                  clock.minuteColor = areaClock.optInt("minuteColor", Color.RED);
                  clock.minuteWidth = areaClock.optInt("minuteWidth", 1);
                  clock.secondColor = areaClock.optInt("secondColor", Color.RED);
                  clock.secondWidth = areaClock.optInt("secondWidth", 0);
                  clock.showDate = areaClock.optBoolean("showDate", true);
                  clock.showTime = areaClock.optBoolean("showTime", true);
                  clock.showTitle = areaClock.optBoolean("showTitle", false);
                  clock.showWeek = areaClock.optBoolean("showWeek", true);
                  clock.timeColor = areaClock.optInt("timeColor", Color.RED);
                  clock.timeStyle = areaClock.optInt("timeStyle", 0);
                  clock.title = areaClock.optString("title", "");
                  clock.titleColor = areaClock.optInt("titleColor", Color.RED);
                  clock.vertical = areaClock.optInt("vertical", 0);
                  clock.weekColor = areaClock.optInt("weekColor", Color.RED);
                  clock.weekPositionX = areaClock.optInt("weekPositionX", 0);
                  clock.weekPositionY = areaClock.optInt("weekPositionY", 0);
                  clock.weekStyle = areaClock.optInt("weekStyle", 0);

                  // ClockTimeZone is an inner class, so it must be created through its owning
                  // Clock instance.
                  Clock.ClockTimeZone clockTimeZone = clock.new ClockTimeZone();
                  JSONObject timezone = areaClock.optJSONObject("clockTimeZone");
                  clockTimeZone.timeZoneId = timezone.optInt("timeZoneId", 0);
                  clockTimeZone.timeZoneOffset = timezone.optInt("timeZoneOffset", -86400);
                  clock.clockTimeZone = clockTimeZone;

                  // The dial bitmap is rendered now, at the area's own width and height with a
                  // fixed scale of 8.0. The old-format loader does not render this bitmap.
                  ClockView clockView = new ClockView(context);
                  clockView.setBitmapWidth(clockArea.width);
                  clockView.setBitmapHeight(clockArea.height);
                  clockView.setScale(8.0f);
                  clock.dialPlate = clockView.getDialBitmap(clock.fontSize, clock.clockStyle);

                  clockArea.clock = clock;
                  programAreas.add(clockArea);
                } else if (programArea.type == ProgramArea.AREA_TYPE_IMAGE) {

                  ImageArea imageArea = (ImageArea) programArea;

                  // Image areas keep their list of images in order, and each image carries its own
                  // transition effects.
                  imageArea.imageIndex = jsonArea.optInt("imageIndex", 0);

                  List<Image> images = new ArrayList<>();

                  JSONArray areaImages = jsonArea.optJSONArray("images");
                  for (int j = 0; j < areaImages.length(); j++) {
                    JSONObject imgObject = areaImages.optJSONObject(j);
                    Image image = new Image();
                    // saveFile later checks imagePath on disk and drops any image whose file is
                    // missing, so only that path decides whether the entry survives the next save.
                    image.imagePath = imgObject.optString("imagePath", "");
                    image.imageUriPath = imgObject.optString("imageUriPath", "");

                    JSONObject imgEffect = imgObject.optJSONObject("effects");
                    Effects effects = new Effects();
                    effects.isClear = imgEffect.optBoolean("isClear", false);
                    effects.singleEffects = imgEffect.optInt("singleEffects", 0);
                    effects.speed = imgEffect.optInt("speed", 10);
                    effects.stopSecond = imgEffect.optInt("stopSecond", 3);
                    effects.type = imgEffect.optInt("type", 1);
                    effects.isStartEnd = imgEffect.optBoolean("isStartEnd", true);
                    image.effects = effects;
                    images.add(image);
                  }
                  imageArea.images = images;

                  programAreas.add(imageArea);
                } else if (programArea.type == ProgramArea.AREA_TYPE_TEXT) {
                  // Text areas read layout options from the area object itself, and read the text,
                  // its effects and its styled content from the nested "text" object.
                  TextArea textArea = (TextArea) programArea;
                  // 获取节目区域信息

                  textArea.verticalAlign = jsonArea.optInt("verticalAlign", TextArea.ALIGN_CENTER);
                  textArea.fontSize = jsonArea.optInt("fontSize", 24);
                  textArea.lineCount = jsonArea.optInt("lineCount", 1);
                  textArea.autoLine = jsonArea.optBoolean("autoLine", true);
                  textArea.singleLine = jsonArea.optBoolean("singleLine", true);
                  // 获取节目文本信息
                  JSONObject jsonText = jsonArea.optJSONObject("text");
                  Text text = new Text();
                  text.fontFamily = jsonText.optString("fontFamily", "宋体");
                  // The typeface is resolved from the stored family name, so text laid out from a
                  // loaded file uses the same font lookup as the editor.
                  text.typeface =
                      TypefaceManager.getInstance(context).getTypefaceByFamilyName(text.fontFamily, context);

                  JSONObject jsonTextEffe = jsonText.optJSONObject("effects");
                  Effects textEffe = new Effects();
                  textEffe.isClear = jsonTextEffe.optBoolean("isClear", false);
                  textEffe.singleEffects = jsonTextEffe.optInt("singleEffects", 0);
                  textEffe.speed = jsonTextEffe.optInt("speed", 10);
                  textEffe.stopSecond = jsonTextEffe.optInt("stopSecond", 3);
                  textEffe.type = jsonTextEffe.optInt("type", 1);
                  textEffe.isStartEnd = jsonTextEffe.optBoolean("isStartEnd", true);
                  text.effects = textEffe;

                  JSONObject jsonTextContent = jsonText.optJSONObject("textContent");

                  TextContent textContent = new TextContent();
                  textContent.content = jsonTextContent.optString("content", "");

                  JSONArray textStyles = jsonTextContent.optJSONArray("textStyleList");
                  List<TextContent.TextStyle> textStyleList = new ArrayList<>();
                  for (int y = 0; y < textStyles.length(); y++) {
                    JSONObject textStyle = textStyles.optJSONObject(y);
                    // TextStyle is an inner class of TextContent, so each style is created through
                    // the TextContent instance it belongs to.
                    TextContent.TextStyle textStyle1 =
                        Objects.requireNonNull(textContent).new TextStyle();
                    textStyle1.color = textStyle.optInt("color", 0);
                    textStyle1.fontStyle = textStyle.optInt("fontStyle", 0);
                    textStyle1.fontSize = textStyle.optInt("fontSize", 0);
                    // An empty or absent alignment leaves the style's alignment at its default. A
                    // non-empty value must be a Layout.Alignment constant name such as
                    // ALIGN_CENTER, or valueOf throws.
                    String alignment = textStyle.optString("alignment", "");
                    if (alignment != null && !"".equals(alignment)) {
                      textStyle1.alignment = Layout.Alignment.valueOf(alignment);
                    }
                    textStyle1.end = textStyle.optInt("end", 0);
                    textStyle1.start = textStyle.optInt("start", 0);
                    textStyle1.style = textStyle.optString("style", "");
                    textStyleList.add(textStyle1);
                  }
                  // The style list is attached before conversion, so convertToSpannable sees every
                  // start/end range read above.
                  textContent.textStyleList = textStyleList;
                  text.textContent = textContent;
                  text.content = RichEditHelper.convertToSpannable(textContent);
                  textArea.text = text;
                  programAreas.add(textArea);
                }
              }
              program.programAreas = programAreas;
              programs.add(program);
            }
            screen.programs = programs;
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      } catch (FileNotFoundException e) {
        return null;
      } catch (IOException e) {
        return null;
      }
    }
    return screen;
  }

  /**
   * Reads the older layout, where a single program's fields and areas sit at the root of the file.
   * It builds a screen with exactly one program (ID 0) and sets the version, then rewrites the
   * file through saveFile before returning that same screen. Stored area IDs and isCovered flags
   * are not read.
   */
  public static SingleColorScreen loadProgramFromJsonFileOld(Context context, String path,
      String jsonFileUUID) {
    SingleColorScreen screen = null;
    String savePath = path + PROGRAM_FILE_PATH;
    File jsonFilePath = new File(savePath, jsonFileUUID + ".json");
    if (jsonFilePath.exists()) {

      try {
        FileInputStream inputStream = new FileInputStream(jsonFilePath);

        byte[] jsonBytes = new byte[1024];
        int len = 0;
        ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
        while ((len = inputStream.read(jsonBytes)) != -1) {
          arrayOutputStream.write(jsonBytes, 0, len);
        }
        String json = new String(arrayOutputStream.toByteArray());
        inputStream.close();
        arrayOutputStream.close();
        try {
          JSONObject rootObj = new JSONObject(json);
          if (rootObj != null) {
            screen = new SingleColorScreen();
            Program program = new Program();
            screen.grayLevel = rootObj.optInt("grayLevel", 1);
            screen.scale = (float) rootObj.optDouble("scale", 1.0);
            screen.colorLevel = rootObj.optInt("colorLevel", 0);
            screen.screenHeight = rootObj.optInt("screenHeight", 128);
            screen.screenWidth = rootObj.optInt("screenWidth", 256);
            // In this layout the screen title comes from the "programName" key, not from a "title"
            // key.
            screen.title = rootObj.optString("programName");
            program.customDateFirst = rootObj.optInt("customDateFirst", 0);
            program.customDatePlayEnable = rootObj.optInt("customDatePlayEnable", 0);
            program.customDateSecond = rootObj.optInt("customDateSecond", 0);
            program.customTimeFirst = rootObj.optInt("customTimeFirst", 0);
            program.customTimePlayEnable = rootObj.optInt("customTimePlayEnable", 0);
            program.customTimeSecond = rootObj.optInt("customTimeSecond", 0);
            program.customWeeks = rootObj.optInt("customWeeks", 0);
            program.isTimingPlay = rootObj.optInt("isTimingPlay", 0);
            // 获取节目边框信息
            JSONObject jsonBorder = rootObj.optJSONObject("border");
            Border border = new Border();
            border.showBorder = jsonBorder.optBoolean("showBorder", false);
            border.effects = jsonBorder.optInt("effects", 0);
            border.fileName = jsonBorder.optString("fileName", "P2_1.png");
            border.path = jsonBorder.optString("path", "borders/p");
            border.resource =
                Border.BORDER_RESOURCE.valueOf(jsonBorder.optString("resource", "ASSETS"));
            border.speed = jsonBorder.optInt("speed", 3);
            border.borderBitmap = BorderSetting.getBorderBitmap(context, border);
            program.border = border;

            List<ProgramArea> programAreas = new ArrayList<>();
            // Areas are numbered in file order. For example, three areas become 2000, 2001 and
            // 2002, whatever IDs they had before.
            int areaId = AREA_ID_START;
            JSONArray jsonAreas = rootObj.optJSONArray("programAreas");
            for (int i = 0; i < jsonAreas.length(); i++) {
              JSONObject jsonArea = jsonAreas.optJSONObject(i);
              ProgramArea programArea;
              int type = jsonArea.optInt("type", 0);
              if (type == ProgramArea.AREA_TYPE_TEXT) {
                programArea = new TextArea();
              } else if (type == ProgramArea.AREA_TYPE_IMAGE) {
                programArea = new ImageArea();
              } else if (type == ProgramArea.AREA_TYPE_CLOCK) {
                programArea = new ClockArea();
              } else {
                programArea = new ProgramArea();
              }
              programArea.programAreaID = areaId;
              areaId++;
              programArea.initX = jsonArea.optInt("initX", 0);
              programArea.type = jsonArea.optInt("type", 0);
              programArea.initY = jsonArea.optInt("initY", 0);
              programArea.canMove = jsonArea.optBoolean("canMove", true);
              programArea.canZoom = jsonArea.optBoolean("canZoom", true);
              programArea.height = jsonArea.optInt("height", 128);
              programArea.width = jsonArea.optInt("width", 256);
              // 获取边框信息
              JSONObject areaBorder = jsonArea.optJSONObject("border");
              Border border2 = new Border();
              border2.showBorder = areaBorder.optBoolean("showBorder", false);
              border2.effects = areaBorder.optInt("effects", 0);
              border2.fileName = areaBorder.optString("fileName", "P2_1.png");
              border2.path = areaBorder.optString("path", "borders/p");
              border2.resource =
                  Border.BORDER_RESOURCE.valueOf(areaBorder.optString("resource", "ASSETS"));
              border2.speed = areaBorder.optInt("speed", 3);
              border2.borderBitmap = BorderSetting.getBorderBitmap(context, border2);
              programArea.border = border2;

              // 获取背景信息
              JSONObject areaBackground = jsonArea.optJSONObject("background");
              Background background = new Background();
              background.backgroundImage = areaBackground.optInt("backgroundImage", 0);
              background.effects = areaBackground.optInt("effects", 1);
              background.imageColor = areaBackground.optInt("imageColor", 0);
              background.imageCount = areaBackground.optInt("imageCount", 0);
              background.showBackground = areaBackground.optBoolean("showBackground", false);
              background.speed = areaBackground.optInt("speed", 11);
              programArea.background = background;
              if (programArea.type == ProgramArea.AREA_TYPE_CLOCK) {
                ClockArea clockArea = (ClockArea) programArea;
                // 读取时间区域相关信息
                Clock clock = new Clock();
                JSONObject areaClock = jsonArea.optJSONObject("clock");

                clock.fontSize = areaClock.optInt("fontSize", 12);
                clock.type = areaClock.optInt("type", 1);
                clock.clockStyle = areaClock.optInt("clockStyle", 0);
                clock.dateColor = areaClock.optInt("dateColor", Color.RED);
                clock.datePositionX = areaClock.optInt("datePositionX", 0);
                clock.datePositionY = areaClock.optInt("datePositionY", 0);
                clock.dateStyle = areaClock.optInt("dateStyle", 0);
                clock.hourColor = areaClock.optInt("hourColor", Color.RED);
                clock.hourWidth = areaClock.optInt("hourWidth", 2);
                clock.isSingleLine = areaClock.optBoolean("isSingleLine", true);
                clock.marginLine = areaClock.optInt("marginLine", 1);
                clock.minuteColor = areaClock.optInt("minuteColor", Color.RED);
                clock.minuteWidth = areaClock.optInt("minuteWidth", 1);
                clock.secondColor = areaClock.optInt("secondColor", Color.RED);
                clock.secondWidth = areaClock.optInt("secondWidth", 0);
                clock.showDate = areaClock.optBoolean("showDate", true);
                clock.showTime = areaClock.optBoolean("showTime", true);
                clock.showTitle = areaClock.optBoolean("showTitle", false);
                clock.showWeek = areaClock.optBoolean("showWeek", true);
                clock.timeColor = areaClock.optInt("timeColor", Color.RED);
                clock.timeStyle = areaClock.optInt("timeStyle", 0);
                clock.title = areaClock.optString("title", "");
                clock.titleColor = areaClock.optInt("titleColor", Color.RED);
                clock.vertical = areaClock.optInt("vertical", 0);
                clock.weekColor = areaClock.optInt("weekColor", Color.RED);
                clock.weekPositionX = areaClock.optInt("weekPositionX", 0);
                clock.weekPositionY = areaClock.optInt("weekPositionY", 0);
                clock.weekStyle = areaClock.optInt("weekStyle", 0);

                Clock.ClockTimeZone clockTimeZone = clock.new ClockTimeZone();
                JSONObject timezone = areaClock.optJSONObject("clockTimeZone");
                clockTimeZone.timeZoneId = timezone.optInt("timeZoneId", 0);
                clockTimeZone.timeZoneOffset = timezone.optInt("timeZoneOffset", -86400);
                clock.clockTimeZone = clockTimeZone;

                // No dial bitmap is rendered on this path, so clock.dialPlate keeps whatever value
                // a new Clock starts with.
                clockArea.clock = clock;
                programAreas.add(clockArea);
              } else if (programArea.type == ProgramArea.AREA_TYPE_IMAGE) {

                ImageArea imageArea = (ImageArea) programArea;

                imageArea.imageIndex = jsonArea.optInt("imageIndex", 0);

                List<Image> images = new ArrayList<>();

                JSONArray areaImages = jsonArea.optJSONArray("images");
                for (int j = 0; j < areaImages.length(); j++) {
                  JSONObject imgObject = areaImages.optJSONObject(j);
                  Image image = new Image();
                  image.imagePath = imgObject.optString("imagePath", "");
                  image.imageUriPath = imgObject.optString("imageUriPath", "");

                  JSONObject imgEffect = imgObject.optJSONObject("effects");
                  Effects effects = new Effects();
                  effects.isClear = imgEffect.optBoolean("isClear", false);
                  effects.singleEffects = imgEffect.optInt("singleEffects", 0);
                  effects.speed = imgEffect.optInt("speed", 10);
                  effects.stopSecond = imgEffect.optInt("stopSecond", 3);
                  effects.type = imgEffect.optInt("type", 1);
                  effects.isStartEnd = imgEffect.optBoolean("isStartEnd", true);
                  image.effects = effects;
                  images.add(image);
                }
                imageArea.images = images;

                programAreas.add(imageArea);
              } else if (programArea.type == ProgramArea.AREA_TYPE_TEXT) {
                TextArea textArea = (TextArea) programArea;
                // 获取节目区域信息

                textArea.verticalAlign = jsonArea.optInt("verticalAlign", TextArea.ALIGN_CENTER);
                textArea.fontSize = jsonArea.optInt("fontSize", 24);
                textArea.lineCount = jsonArea.optInt("lineCount", 1);
                textArea.autoLine = jsonArea.optBoolean("autoLine", true);
                textArea.singleLine = jsonArea.optBoolean("singleLine", true);
                // 获取节目文本信息
                JSONObject jsonText = jsonArea.optJSONObject("text");
                Text text = new Text();
                text.fontFamily = jsonText.optString("fontFamily", "宋体");
                text.typeface =
                    TypefaceManager.getInstance(context).getTypefaceByFamilyName(text.fontFamily, context);

                JSONObject jsonTextEffe = jsonText.optJSONObject("effects");
                Effects textEffe = new Effects();
                textEffe.isClear = jsonTextEffe.optBoolean("isClear", false);
                textEffe.singleEffects = jsonTextEffe.optInt("singleEffects", 0);
                textEffe.speed = jsonTextEffe.optInt("speed", 10);
                textEffe.stopSecond = jsonTextEffe.optInt("stopSecond", 3);
                textEffe.type = jsonTextEffe.optInt("type", 1);
                textEffe.isStartEnd = jsonTextEffe.optBoolean("isStartEnd", true);
                text.effects = textEffe;

                JSONObject jsonTextContent = jsonText.optJSONObject("textContent");

                TextContent textContent = new TextContent();
                textContent.content = jsonTextContent.optString("content", "");

                JSONArray textStyles = jsonTextContent.optJSONArray("textStyleList");
                List<TextContent.TextStyle> textStyleList = new ArrayList<>();
                for (int y = 0; y < textStyles.length(); y++) {
                  JSONObject textStyle = textStyles.optJSONObject(y);
                  TextContent.TextStyle textStyle1 =
                      Objects.requireNonNull(textContent).new TextStyle();
                  textStyle1.color = textStyle.optInt("color", 0);
                  textStyle1.fontStyle = textStyle.optInt("fontStyle", 0);
                  textStyle1.fontSize = textStyle.optInt("fontSize", 0);
                  String alignment = textStyle.optString("alignment", "");
                  if (alignment != null && !"".equals(alignment)) {
                    textStyle1.alignment = Layout.Alignment.valueOf(alignment);
                  }
                  textStyle1.end = textStyle.optInt("end", 0);
                  textStyle1.start = textStyle.optInt("start", 0);
                  textStyle1.style = textStyle.optString("style", "");
                  textStyleList.add(textStyle1);
                }
                textContent.textStyleList = textStyleList;
                text.textContent = textContent;
                text.content = RichEditHelper.convertToSpannable(textContent);
                textArea.text = text;
                programAreas.add(textArea);
              }
            }
            // Program ID 0 and editProgramID 0 go together, so getProgramByID selects this program
            // right away.
            program.programID = 0;
            program.programAreas = programAreas;
            screen.editProgramID = 0;
            // Setting the version before the rewrite means the saved file takes the current-format
            // path the next time it is loaded.
            screen.version = "1.0.0.1";
            screen.programs.add(program);
            // The old-format file is removed and rewritten in the current format under the same
            // UUID. The save runs on the calling thread and finishes before the same screen object
            // is returned to the caller.
            jsonFilePath.delete();
            // The rewritten file keeps the program list's ordinary flag, so a simplified program
            // is still opened by the simplified editor.
            boolean ordinary = false;
            // The loop does not stop at a match, so if several entries share this UUID the last
            // one wins. With no match the flag stays false.
            for (ProgramListHelper.ProgramConfig config : new ProgramListHelper(context).getProgramList()) {
              if (jsonFileUUID.equals(config.getProgramId())) {
                ordinary = config.getIsOrdinaryProgram();
              }
            }
            // saveFile runs on this thread. It may remove images whose file is missing from the
            // screen before it is returned, and it refreshes the list entry's date.
            saveFile(context, screen, path, jsonFileUUID, ordinary);
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      } catch (FileNotFoundException e) {
        return null;
      } catch (IOException e) {
        return null;
      }
    }
    return screen;
  }

  /**
   * Returns the program whose ID equals editProgramID. If none matches, it returns the first
   * program and writes that program's ID back into editProgramID, which changes the screen. For
   * example, IDs {0, 1} with editProgramID 5 return program 0 and set editProgramID to 0. Returns
   * null for a null screen or an empty program list.
   */
  public static Program getProgramByID(SingleColorScreen srcScreen) {
    Program program = null;
    if (srcScreen == null || srcScreen.programs == null || srcScreen.programs.size() == 0) {
      return program;
    }
    for (Program item : srcScreen.programs) {
      if (item.programID == srcScreen.editProgramID) {
        program = item;
        break;
      }
    }

    if (program == null) {
      program = srcScreen.programs.get(0);
      srcScreen.editProgramID = program.programID;
    }

    return program;
  }

  /**
   * Counts areas across every program on the screen, not only the one being edited; programs with
   * a null area list add nothing.
   */
  public static int getAreasCount(SingleColorScreen srcScreen) {
    int count = 0;
    if (srcScreen == null || srcScreen.programs == null) {
      return 0;
    }
    for (Program program : srcScreen.programs) {
      if (program.programAreas != null) {
        count += program.programAreas.size();
      }
    }
    return count;
  }

  /**
   * Only checks that the file exists; it does not parse the file or check its version.
   */
  public static boolean checkProgramJsonFile(String path, String jsonFileUUID) {
    String savePath = path + PROGRAM_FILE_PATH;
    File jsonFilePath = new File(savePath, jsonFileUUID + ".json");
    return jsonFilePath.exists();
  }

  /**
   * Returns the largest existing ID plus one. For example, IDs {0, 3} give 4. Because the running
   * maximum starts at 0, a screen whose only program has ID 0 gets 1, and a screen with no
   * programs gets 0.
   */
  public static int getNewProgramId(SingleColorScreen screen) {
    if (screen == null || screen.programs == null || screen.programs.size() <= 0) {
      return 0;
    }
    int newProgramID = 0;
    for (Program program : screen.programs) {
      if (program.programID > newProgramID) {
        newProgramID = program.programID;
      }
    }
    newProgramID++;
    return newProgramID;
  }

  /**
   * IDs are scoped to the program being edited, found by editProgramID. When that program is
   * missing or has no areas, the result is 2000. Otherwise the result is the larger of 1000 and
   * the largest area ID, plus one. For example, {2000, 2003} gives 2004, and {5, 7} gives 1001.
   */
  public static int getNewProgramAreaId(SingleColorScreen screen) {
    int newID = AREA_ID_START;
    if (screen == null || screen.programs == null || screen.programs.size() <= 0) {
      return newID;
    }
    Program selectProgram = null;
    for (Program program : screen.programs) {
      if (program.programID == screen.editProgramID) {
        selectProgram = program;
        break;
      }
    }
    if (selectProgram == null || selectProgram.programAreas == null
        || selectProgram.programAreas.size() <= 0) {
      return newID;
    }
    int maxID = 1000;
    for (ProgramArea programArea : selectProgram.programAreas) {
      if (programArea.programAreaID > maxID) {
        maxID = programArea.programAreaID;
      }
    }
    newID = maxID + 1;
    return newID;
  }

  /**
   * Mutates the screen: image entries whose imagePath no longer exists are removed before
   * serializing. Any old file is deleted and then the file is rewritten. The program list entry is
   * created or updated only after the write completes. IO errors are printed, not thrown, so a
   * failed write leaves the list unchanged.
   */
  public static void saveFile(Context context, SingleColorScreen screen, String path,
      String jsonFileUUID, boolean isOrdinaryProgram) {
    for (Program program : screen.programs) {
      for (ProgramArea area : program.programAreas) {
        if (area.type == ProgramArea.AREA_TYPE_IMAGE) {
          ImageArea imageArea = (ImageArea) area;
          // Removing through the iterator lets entries be dropped while the list is walked,
          // without a ConcurrentModificationException.
          Iterator<Image> iterator = imageArea.images.iterator();
          while (iterator.hasNext()) {
            Image image = iterator.next();
            File imageFile = new File(image.imagePath);
            if (!imageFile.exists()) {
              iterator.remove();
            }
          }
        }
      }
    }
    Gson gson = new Gson();
    // The JSON comes from Gson over the whole screen object, so its key names follow the field
    // names that the loaders read back with optInt/optString.
    String json = gson.toJson(screen, SingleColorScreen.class);
    String savePath = path + PROGRAM_FILE_PATH;
    // Called on the target directory before the output file is opened.
    Utils.checkFileExist(savePath);
    File jsonFilePath = new File(savePath, jsonFileUUID + ".json");
    if (jsonFilePath.exists()) {
      jsonFilePath.delete();
    }
    try {
      FileOutputStream fileOutputStream = new FileOutputStream(jsonFilePath);
      try {
        // Written as UTF-8, which is the charset the loaders decode with on Android.
        fileOutputStream.write(json.getBytes("utf-8"));
      } finally {
        fileOutputStream.close();
      }
      ProgramListHelper listHelper = new ProgramListHelper(context);
      // The current time is stored in the list entry, together with the screen's title, size,
      // colour and gray levels.
      Date date = Calendar.getInstance().getTime();
      ProgramListHelper.ProgramConfig config = listHelper.new ProgramConfig(jsonFileUUID, screen.title,
          screen.screenWidth, screen.screenHeight, screen.colorLevel, screen.grayLevel, CARD_TYPE,

          date);
      config.setOrdinaryProgram(isOrdinaryProgram);
      listHelper.createOrUpdateProgramList(config);
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Calls filterAreas first, so isCovered is up to date even when this method returns false. It
   * then adds up the bytes needed by each uncovered area and returns false as soon as the running
   * total exceeds the limit; a total equal to the limit passes. It also returns false when the
   * card or its model is null.
   */
  public static boolean checkAreaSize(SimpleColorCard card, Program program, int colorLevel,
      int grayLevel) {
    filterAreas(program);
    int size = 0;
    if (card == null || card.getModel() == null) {
      return false;
    }
    // getBufSize() is scaled by 1024. A result of zero falls back to 1024 * 32 = 32768.
    int maxSize = 1024 * ((SimpleColorCardModel) card.getModel()).getBufSize();
    if (maxSize == 0) {
      maxSize = 1024 * 32;
    }
    // Widths are padded to 32-pixel columns. For example, initX 40 and width 50: 40 % 32 = 8 gives
    // 58, and rounding up to a multiple of 32 gives 64.
    int defaultPixel = 32;
    for (ProgramArea item : program.programAreas) {
      if (item.isCovered) {
        continue;
      }
      int newWidth = item.width;
      if (item.initX % defaultPixel != 0) {
        newWidth = newWidth + (item.initX % defaultPixel);
      }
      if (newWidth % defaultPixel != 0) {
        newWidth = newWidth + (defaultPixel - (newWidth % defaultPixel));
      }
      // Integer bytes are computed as padded width × height × (colorLevel + 1) × grayLevel, with
      // the division by 8 done last. For example, 64 × 16 × 1 × 1 / 8 = 128. A shown background
      // doubles it to 256.
      int areaSize = newWidth * item.height * (colorLevel + 1) * grayLevel / 8;
      if (item.background.showBackground) {
        areaSize = areaSize * 2;
      }
      size = size + areaSize;
      if (size > maxSize) {
        return false;
      }
    }
    return true;
  }

  /**
   * Marks each area as covered when its rectangle lies inside a single later area in the list, or
   * inside the union of all later areas. The last area and a lone area are never covered. Null
   * entries are skipped and keep their flag. A null program or an empty area list returns without
   * any change.
   */
  public static void filterAreas(Program program) {
    if (program == null || program.programAreas.size() <= 0) {
      return;
    }
    if (program.programAreas.size() == 1) {
      program.programAreas.get(0).isCovered = false;
      return;
    } else {
      for (int i = 0; i < program.programAreas.size(); i++) {
        ProgramArea currentArea = program.programAreas.get(i);
        boolean isCovered = false;
        if (currentArea != null) {
          if (i == program.programAreas.size() - 1) {
            currentArea.isCovered = false;
            break;
          }

          // Starts as an empty region and grows by union with every later area that does not
          // contain the current one on its own.
          Region targetRegion = new Region(0, 0, 0, 0);
          for (int j = i + 1; j < program.programAreas.size(); j++) {
            ProgramArea nextArea = program.programAreas.get(j);
            if (nextArea == null) {
              continue;
            }
            Region nextRegion = new Region(nextArea.initX, nextArea.initY,
                (nextArea.initX + nextArea.width), (nextArea.initY + nextArea.height));
            // Region.quickContains returns true only when the region is a single rectangle that
            // contains the given rectangle. A single later area is always one rectangle, so this
            // test is exact.
            boolean inside = nextRegion.quickContains(currentArea.initX, currentArea.initY,
                currentArea.initX + currentArea.width, currentArea.initY + currentArea.height);
            if (inside) {
              isCovered = true;
              break;
            } else {
              targetRegion.op(nextArea.initX, nextArea.initY, nextArea.initX + nextArea.width,
                  nextArea.initY + nextArea.height, Region.Op.UNION);
            }
          }
          // The union test is stricter. When the later areas join into a non-rectangular shape,
          // quickContains returns false, so an area hidden by several areas together is marked
          // covered only if their union forms one rectangle.
          if (!isCovered) {
            if (!targetRegion.quickContains(currentArea.initX, currentArea.initY,
                currentArea.initX + currentArea.width, currentArea.initY + currentArea.height)) {
              currentArea.isCovered = false;
            } else {
              currentArea.isCovered = true;
            }
          } else {
            currentArea.isCovered = true;
          }
        }
      }
    }

  }

  /**
   * Sets a flag for each area type present. Clock areas count as "other", and the video flag is
   * never set here. A null program or one with no areas is reported as empty, with every other
   * flag false.
   */
  public static ProgramType getProgramType(Program program) {
    ProgramType programType = new ProgramType();
    if (program == null || program.programAreas == null || program.programAreas.size() <= 0) {
      programType.setIsEmpty(true);
    } else {
      for (ProgramArea area : program.programAreas) {
        if (area.type == ProgramArea.AREA_TYPE_CLOCK) {
          programType.setHasOther(true);
        }
        if (area.type == ProgramArea.AREA_TYPE_IMAGE) {
          programType.setHasImage(true);
        }
        if (area.type == ProgramArea.AREA_TYPE_TEXT) {
          programType.setHasText(true);
        }
      }
    }
    return programType;
  }

  /**
   * Plain flag holder filled by getProgramType; every flag is false until a setter is called.
   */
  public static class ProgramType {
    private boolean hasText;
    private boolean hasImage;
    private boolean hasVideo;
    private boolean hasOther;
    private boolean isEmpty;

    public boolean isHasText() {
      return hasText;
    }

    public void setHasText(boolean hasText) {
      this.hasText = hasText;
    }

    public boolean isHasImage() {
      return hasImage;
    }

    public void setHasImage(boolean hasImage) {
      this.hasImage = hasImage;
    }

    public boolean isHasVideo() {
      return hasVideo;
    }

    public void setHasVideo(boolean hasVideo) {
      this.hasVideo = hasVideo;
    }

    public boolean isHasOther() {
      return hasOther;
    }

    public void setHasOther(boolean hasOther) {
      this.hasOther = hasOther;
    }

    public boolean isEmpty() {
      return isEmpty;
    }

    public void setIsEmpty(boolean isEmpty) {
      this.isEmpty = isEmpty;
    }
  }

  /**
   * Keeps the references it is given and passes them to saveFile off the calling thread. The
   * screen is not copied.
   */
  private static class FileSaveTask extends AsyncTask<Void, Void, Void> {
    private SingleColorScreen mScreen;
    private String mPath;
    private String mJsonFileUUID;
    private Context mContext;
    private boolean mIsOrdinaryProgram;

    /**
     * Used by saveProgramJsonFile; the entry is saved as not ordinary.
     */
    public FileSaveTask(Context context, SingleColorScreen screen, String path,
        String jsonFileUUID) {
      this.mScreen = screen;
      this.mPath = path;
      this.mJsonFileUUID = jsonFileUUID;
      this.mContext = context;
      mIsOrdinaryProgram = false;
    }

    public FileSaveTask(Context context, SingleColorScreen screen, String path, String jsonFileUUID,
        boolean isOrdinaryProgram) {
      this.mScreen = screen;
      this.mPath = path;
      this.mJsonFileUUID = jsonFileUUID;
      this.mContext = context;
      mIsOrdinaryProgram = isOrdinaryProgram;
    }

    @Override
    protected Void doInBackground(Void... voids) {
      saveFile(mContext, mScreen, mPath, mJsonFileUUID, mIsOrdinaryProgram);
      return null;
    }
  }
}
