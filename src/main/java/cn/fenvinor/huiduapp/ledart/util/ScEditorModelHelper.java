/*
 * Turns the editor's data objects (a Program, a TextArea and its Text, a Border, a Background, a
 * Clock) into flat lists of RecyclerViewDataModel rows for the single-color editing screens. Each
 * static method builds a fresh ArrayList. Labels come from string resources through
 * FenvinorApplication.getApp() and option catalogs come from ScEditResHelper. Rows are marked
 * selected, shown or enabled by comparing the passed object's current fields with each option.
 * Rows carry an ItemType, and grouped rows also carry a group id, group size and position. No
 * state is kept between calls, so methods may run in any order once the application and its
 * resources are available.
 */
package cn.fenvinor.huiduapp.ledart.util;

import android.graphics.Color;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.FenvinorApplication;
import cn.fenvinor.huiduapp.ledart.entity.model.BackgroundModel;
import cn.fenvinor.huiduapp.ledart.entity.model.BorderEffectModel;
import cn.fenvinor.huiduapp.ledart.entity.model.BorderTypeModel;
import cn.fenvinor.huiduapp.ledart.entity.model.CancelBorderTypeModel;
import cn.fenvinor.huiduapp.ledart.entity.model.ClockChooseModel;
import cn.fenvinor.huiduapp.ledart.entity.model.ColorChooseModel;
import cn.fenvinor.huiduapp.ledart.entity.model.ColorModel;
import cn.fenvinor.huiduapp.ledart.entity.model.EffectModel;
import cn.fenvinor.huiduapp.ledart.entity.model.FontAutoModel;
import cn.fenvinor.huiduapp.ledart.entity.model.FontSizeModel;
import cn.fenvinor.huiduapp.ledart.entity.model.NumberChooseModel;
import cn.fenvinor.huiduapp.ledart.entity.model.SectionModel;
import cn.fenvinor.huiduapp.ledart.entity.model.base.ItemType;
import cn.fenvinor.huiduapp.ledart.entity.model.base.RecyclerViewDataModel;
import cn.fenvinor.huiduapp.ledart.entity.model.sc.ProgramMoreModel;
import cn.fenvinor.huiduapp.ledart.entity.model.sc.ProgramSwitchModel;
import cn.fenvinor.huiduapp.ledart.entity.model.sc.TextInputModel;
import cn.fenvinor.huiduapp.ledart.entity.model.sc.TextMoreModel;
import cn.fenvinor.huiduapp.ledart.entity.model.sc.TextRichModel;
import cn.fenvinor.huiduapp.ledart.entity.model.sc.TextSwitchModel;
import cn.fenvinor.singlecolor.model.Program;
import cn.fenvinor.singlecolor.model.area.TextArea;
import cn.fenvinor.singlecolor.model.effect.Background;
import cn.fenvinor.singlecolor.model.effect.Border;
import cn.fenvinor.singlecolor.model.widget.Clock;
import cn.fenvinor.singlecolor.model.widget.Text;

import com.fenvinor.applibs.common.file.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Holds no fields. Every method is static and returns a new list, so callers own the result and
 * can change it without affecting later calls.
 */
public class ScEditorModelHelper {

    /**
     * Builds the program-level settings screen in this order: date, time, weekday, duration, then
     * border rows. Each detail row receives its switch's on/off flag as its last argument. For
     * example, when playByDate is false, both date rows are built with false alongside the date
     * switch.
     */
    public static List<RecyclerViewDataModel> getProgramModels(Program program) {
        List<RecyclerViewDataModel> models = new ArrayList<>();

        // The leading numbers follow the grouped-row pattern used across this file. The first is 0
        // for the date rows, the second is 3 as the count of rows sharing that first number, and
        // the third runs 0, 1, 2 for switch, start and stop.
        ProgramSwitchModel programDateSwitch  = new ProgramSwitchModel(0,3,0,
            FenvinorApplication.getApp().getString(R.string.appoint_date_play),program.playByDate);
        programDateSwitch.setType(ProgramSwitchModel.Type.DATE);
        programDateSwitch.setItemType(ItemType.PROGRAM_SWITCH);
        models.add(programDateSwitch);

        Calendar from = Calendar.getInstance();
        // startDate is in seconds. The DateUtils time zone offset is subtracted in seconds before
        // scaling by 1000 to the milliseconds Calendar expects. The fields set below pin the day
        // to 00:00:00, and only year, month and day reach the label through the yyyy/MM/dd
        // pattern.
        from.setTimeInMillis((program.startDate - DateUtils.getTimeZoneOffset()) * 1000);
        from.set(Calendar.HOUR_OF_DAY, 0);
        from.set(Calendar.MINUTE, 0);
        from.set(Calendar.SECOND, 0);
        ProgramMoreModel startDateModel = new ProgramMoreModel(0,3,1,
            FenvinorApplication.getApp().getString(R.string.start_date),DateUtils.formatDate(from.getTime(),"yyyy/MM/dd"),program.playByDate);
        startDateModel.setType(ProgramMoreModel.Type.DATE_START);
        startDateModel.setItemType(ItemType.PROGRAM_MORE);
        models.add(startDateModel);

        Calendar to = Calendar.getInstance();
        // Uses the same seconds-to-milliseconds conversion as the start date, but pins the day to
        // 23:59:59, its last second, so the Calendar value covers the whole stop day.
        to.setTimeInMillis((program.endDate - DateUtils.getTimeZoneOffset()) * 1000);
        to.set(Calendar.HOUR_OF_DAY, 23);
        to.set(Calendar.MINUTE, 59);
        to.set(Calendar.SECOND, 59);
        ProgramMoreModel stopDateModel = new ProgramMoreModel(0,3,2,
            FenvinorApplication.getApp().getString(R.string.stop_date),DateUtils.formatDate(to.getTime(),"yyyy/MM/dd"),program.playByDate);
        stopDateModel.setType(ProgramMoreModel.Type.DATE_STOP);
        stopDateModel.setItemType(ItemType.PROGRAM_MORE);
        models.add(stopDateModel);

        ProgramSwitchModel programTimeSwitch = new ProgramSwitchModel(1,3,0,
            FenvinorApplication.getApp().getString(R.string.appoint_time_play),program.playByTime);
        programTimeSwitch.setType(ProgramSwitchModel.Type.TIME);
        programTimeSwitch.setItemType(ItemType.PROGRAM_SWITCH);
        models.add(programTimeSwitch);

        ProgramMoreModel startTimeModel = new ProgramMoreModel(1,3,1,
            FenvinorApplication.getApp().getString(R.string.start_time), DateUtils.formatTime(program.startTime),program.playByTime);
        startTimeModel.setType(ProgramMoreModel.Type.TIME_START);
        startTimeModel.setItemType(ItemType.PROGRAM_MORE);
        models.add(startTimeModel);

        ProgramMoreModel stopTimeModel = new ProgramMoreModel(1,3,2,
            FenvinorApplication.getApp().getString(R.string.stop_time), DateUtils.formatTime(program.endTime),program.playByTime);
        stopTimeModel.setType(ProgramMoreModel.Type.TIME_STOP);
        stopTimeModel.setItemType(ItemType.PROGRAM_MORE);
        models.add(stopTimeModel);

        // The weekday row has no switch of its own and is always built enabled. Its summary text
        // comes from ScEditResHelper.getProgramWeekExtraInfo, and getProgramWeekModels builds the
        // matching per-day list.
        ProgramMoreModel weekModel = new ProgramMoreModel(2,3,0,
            FenvinorApplication.getApp().getString(R.string.appoint_week_play),
            ScEditResHelper.getProgramWeekExtraInfo(program),true);
        weekModel.setType(ProgramMoreModel.Type.WEEK);
        weekModel.setItemType(ItemType.PROGRAM_MORE);
        models.add(weekModel);

        ProgramSwitchModel durationModel = new ProgramSwitchModel(3,3,0,
            FenvinorApplication.getApp().getString(R.string.appoint_duration_play),program.playByDuration);
        durationModel.setType(ProgramSwitchModel.Type.DURATION);
        durationModel.setItemType(ItemType.PROGRAM_SWITCH);
        models.add(durationModel);

        // The duration value goes through the same formatTime call as the start and stop times.
        ProgramMoreModel durationTimeMode = new ProgramMoreModel(3,3,1,
            FenvinorApplication.getApp().getString(R.string.play_duration),
            DateUtils.formatTime(program.duration),program.playByDuration);
        durationTimeMode.setType(ProgramMoreModel.Type.DURATION_TIME);
        durationTimeMode.setItemType(ItemType.PROGRAM_MORE);
        models.add(durationTimeMode);

        // Sits alone under first number 4 with a count of 1. Its summary is always the no-border
        // string, and no border field of the program is read here.
        ProgramMoreModel borderMode = new ProgramMoreModel(4,1,0,
                FenvinorApplication.getApp().getString(R.string.border),
                FenvinorApplication.getApp().getString(R.string.no_border),true);
        borderMode.setType(ProgramMoreModel.Type.BORDER);
        borderMode.setItemType(ItemType.PROGRAM_MORE);
        models.add(borderMode);

        return models;
    }

    /**
     * Builds seven switch rows, Monday first and Sunday last, each selected from the matching
     * playOnXxx flag of the program.
     */
    public static List<RecyclerViewDataModel> getProgramWeekModels(Program program) {
        List<RecyclerViewDataModel> models = new ArrayList<>();
        for(int i = 0; i < 7; i++) {
            // The third argument is i + 1, so days are numbered 1 to 7 while the second stays 8.
            // The first number, 2, matches the weekday row built in getProgramModels.
            ProgramSwitchModel model = new ProgramSwitchModel(2,8,i+1);
            // Labels are string resources looked up by name, week1 through week7, so i = 0 reads
            // week1. getIdentifier returns 0 for a name with no resource, and getString(0) then
            // throws Resources.NotFoundException, so all seven names must exist.
            model.setName(FenvinorApplication.getApp().getString(
                  FenvinorApplication.getApp().getResources().getIdentifier(
                          "week" + (i+1),"string",FenvinorApplication.getApp().getPackageName())));
            model.setShow(true);
            // The label comes from i through the resource name, while this switch alone ties i to
            // a weekday type and flag. Reordering the cases would pair a day's label with another
            // day's flag.
            switch (i) {
                case 0:
                    model.setType(ProgramSwitchModel.Type.MON);
                    model.setSelectedState(program.playOnMonday); break;
                case 1:
                    model.setType(ProgramSwitchModel.Type.TUE);
                    model.setSelectedState(program.playOnTuesday); break;
                case 2:
                    model.setType(ProgramSwitchModel.Type.WED);
                    model.setSelectedState(program.playOnWednesday); break;
                case 3:
                    model.setType(ProgramSwitchModel.Type.THUR);
                    model.setSelectedState(program.playOnThursday); break;
                case 4:
                    model.setType(ProgramSwitchModel.Type.FRI);
                    model.setSelectedState(program.playOnFriday); break;
                case 5:
                    model.setType(ProgramSwitchModel.Type.SAT);
                    model.setSelectedState(program.playOnSaturday); break;
                case 6:
                    model.setType(ProgramSwitchModel.Type.SUN);
                    model.setSelectedState(program.playOnSunday); break;
            }
            model.setItemType(ItemType.PROGRAM_SWITCH);
            models.add(model);
        }

        return models;
    }

    /**
     * Builds the text-area settings screen: the content input, the rich-text row, five effect
     * rows, then border and background. Visibility and the background summary are set after the
     * rows are added. That works because the list holds references to the same model objects.
     */
    public static List<RecyclerViewDataModel> getTextModels(TextArea text) {
        List<RecyclerViewDataModel> models = new ArrayList<>();

        // Only the content string goes to the input row, while the rich row below receives the
        // whole Text object.
        TextInputModel inputModel = new TextInputModel(text.getText().content);
        inputModel.setItemType(ItemType.TEXT_INPUT);
        models.add(inputModel);

        TextRichModel richModel = new TextRichModel(text.getText());
        richModel.setItemType(ItemType.TEXT_RICH);
        models.add(richModel);

        // Finds the display name of the current effect by scanning ScEditResHelper.getTextEffects
        // and stopping at the first entry whose value matches. If nothing matches, the summary
        // stays empty. The (int) cast unboxes the value, so an entry whose value is missing or is
        // not an Integer throws.
        String extraInfo = "";
        List<Map<String,Object>> effects = ScEditResHelper.getTextEffects();
        for(int i = 0; i < effects.size(); i++) {
            Map<String,Object> item = effects.get(i);
            if(text.getText().effects.effect == ((int)item.get("value"))) {
                extraInfo = item.get("name").toString();
                break;
            }
        }
        TextMoreModel effectModel = new TextMoreModel(2,5,0,
                FenvinorApplication.getApp().getString(R.string.animation_effects),extraInfo,true);
        effectModel.setType(TextMoreModel.Type.EFFECT);
        effectModel.setItemType(ItemType.TEXT_MORE);
        models.add(effectModel);

        // Speed is shown as its bare number, turned into a String by concatenating with the empty
        // string.
        TextMoreModel speedModel = new TextMoreModel(2,5,1,
                FenvinorApplication.getApp().getString(R.string.common_speed),
                text.getText().effects.speed + "",true);
        speedModel.setType(TextMoreModel.Type.SPEED);
        speedModel.setItemType(ItemType.TEXT_MORE);
        models.add(speedModel);

        // The hold-time summary joins the number with the localized unit from R.string.second, for
        // example 3 followed by that string.
        TextMoreModel holdModel = new TextMoreModel(2,5,2,
                FenvinorApplication.getApp().getString(R.string.stop_setting),
                text.getText().effects.holdTime +
                        FenvinorApplication.getApp().getString(R.string.second),true);
        holdModel.setType(TextMoreModel.Type.HOLD_TIME);
        holdModel.setItemType(ItemType.TEXT_MORE);
        models.add(holdModel);

        // The last argument enables the switch. It is false only when the effect code equals 204
        // and true for every other effect.
        TextSwitchModel holdContinueModel = new TextSwitchModel(2,5,3,
                FenvinorApplication.getApp().getString(R.string.text_head_tail),
                text.getText().effects.headtail,
                text.getText().effects.effect != 204);
        holdContinueModel.setType(TextSwitchModel.Type.HEAD_TAIL_CONTINUE);
        holdContinueModel.setItemType(ItemType.TEXT_SWITCH);
        models.add(holdContinueModel);

        TextSwitchModel clearModel = new TextSwitchModel(2,5,4,
                FenvinorApplication.getApp().getString(R.string.effect_clean_now),
                text.getText().effects.clearImmediately,true);
        clearModel.setType(TextSwitchModel.Type.IMMEDIATELY_CLEAR);
        clearModel.setItemType(ItemType.TEXT_SWITCH);
        models.add(clearModel);

        // Border and background both use the triple 3, 1, 0. The border summary is always the
        // no-border string, and the TextArea's border is not read here.
        TextMoreModel borderModel = new TextMoreModel(3,1,0,
                FenvinorApplication.getApp().getString(R.string.border),
                FenvinorApplication.getApp().getString(R.string.no_border),true);
        borderModel.setType(TextMoreModel.Type.BORDER);
        borderModel.setItemType(ItemType.TEXT_MORE);
        models.add(borderModel);

        TextMoreModel bgModel = new TextMoreModel(3,1,0,
            FenvinorApplication.getApp().getString(R.string.background_setting),"" ,true);
        bgModel.setBackgroundShow(text.background.enable);
        bgModel.setType(TextMoreModel.Type.BACKGROUND);
        bgModel.setItemType(ItemType.TEXT_MORE);
        models.add(bgModel);

        // An effects.type of 0 hides hold time and immediate clear, and type 1 hides the head/tail
        // switch. Any other type leaves all five effect rows visible.
        if(text.getText().effects.type == 0) {
            holdModel.setShow(false);
            clearModel.setShow(false);
        }else if(text.getText().effects.type == 1) {
            holdContinueModel.setShow(false);
        }
        // When the background is enabled, background.effects is used as an index into this name
        // list, so a value outside 0 to size − 1 throws IndexOutOfBoundsException.
        // getBackgroundEffectModels uses the same field as an index into its own names list.
        List<String> bgNames = ScEditResHelper.getBackgroundEffectList();
        bgModel.setExtraInfo(text.background.enable
                ?bgNames.get(text.background.effects)
                :FenvinorApplication.getApp().getString(R.string.no_background));
        // Stores the raw effect value whether or not the background is enabled.
        bgModel.setBackgroundEffectValue(text.background.effects);
        return models;
    }
    /**
     * Builds one effect-picker group from two catalogs, continuous effects first and then single
     * effects. All rows share group 0 and one group size, and positions run on across both lists.
     * With 3 continuous and 4 single effects, groupSize is 7, the continuous rows get positions 0
     * to 2 and the single rows get 3 to 6.
     */
    public static List<RecyclerViewDataModel> getTextEffectModels(TextArea text) {
        int selected = text.getText().effects.effect;
        List<RecyclerViewDataModel> models = new ArrayList<>();
        List<Map<String,Object>> continueEffects = ScEditResHelper.getContinueEffects();
        List<Map<String,Object>> singleEffects = ScEditResHelper.getSingleEffects();
        int groupSize =  continueEffects.size() + singleEffects.size();

        int size = continueEffects.size();
        for (int i = 0; i < size; i++) {
            Map<String,Object> item = continueEffects.get(i);
            // The Integer from the map is unboxed for the comparison with the int, so values
            // compare by number. A row is selected when its value equals the current effect, and
            // with no match none is.
            EffectModel model = new EffectModel(0,groupSize,i,item.get("name").toString(),
                    (Integer)item.get("value"),
                    selected == ((Integer)item.get("value")));
            model.setType(EffectModel.Type.TEXT_CONTINUE_EFFECT);
            model.setItemType(ItemType.TEXT_EFFECT);
            models.add(model);
        }

        size = singleEffects.size();
        for (int i = 0; i < size; i++) {
            Map<String,Object> item = singleEffects.get(i);
            // Adding continueEffects.size() places the single-effect positions after the
            // continuous ones instead of restarting at 0.
            EffectModel model = new EffectModel(0,groupSize,continueEffects.size() +i,item.get("name").toString(),
                    (Integer)item.get("value"),
                    selected == ((Integer)item.get("value")));
            model.setType(EffectModel.Type.TEXT_SINGLE_EFFECT);
            model.setItemType(ItemType.TEXT_EFFECT);
            models.add(model);
        }
        return models;
    }
    /**
     * Lists only the single effects, in group 0 with positions 0 to size − 1. The current value is
     * passed in rather than read from a model, and it selects the row with the equal value.
     */
    public static List<RecyclerViewDataModel> getImageEffectModels(int selected) {
        List<RecyclerViewDataModel> models = new ArrayList<>();

        List<Map<String,Object>> effects = ScEditResHelper.getSingleEffects();

        int size = effects.size();
        for (int i = 0; i < size; i++) {
            Map<String,Object> item = effects.get(i);
            EffectModel model = new EffectModel(0,size,i,item.get("name").toString(),
                    (Integer)item.get("value"),
                    selected == ((Integer)item.get("value")));
            model.setType(EffectModel.Type.IMAGE_SINGLE_EFFECT);
            model.setItemType(ItemType.IMAGE_EFFECT);
            models.add(model);
        }
        return models;
    }
    /**
     * Builds the font-size picker: an auto row first, then one row per entry of
     * ScEditResHelper.getTextFontSize.
     */
    public static List<RecyclerViewDataModel> getTextSizeModels(Text text) {
        List<RecyclerViewDataModel> models = new ArrayList<>();

        FontAutoModel autoModel = new FontAutoModel();
        // The auto row is selected when lineCount is 1.
        autoModel.setSelectState(text.lineCount == 1);
        autoModel.setItemType(ItemType.FONT_AUTO);
        models.add(autoModel);

        List<Integer> sizes = ScEditResHelper.getTextFontSize();
        for(int i = 0; i < sizes.size(); i++) {
            FontSizeModel sizeModel =new FontSizeModel();
            sizeModel.setItemType(ItemType.FONT_SIZE);
            // A size row is selected only when lineCount is 0 and fontSize equals the row's
            // position, not its size value. So fontSize 2 selects the third size whatever its
            // point size. When lineCount is neither 0 nor 1, no row in this list is selected.
            sizeModel.setSelectState(text.lineCount == 0 && text.fontSize == i);
            sizeModel.setSize(sizes.get(i));
            models.add(sizeModel);
        }
        return models;
    }

    /**
     * Builds the border picker: a no-border row, then sections that depend on colorLevel. A level
     * of 2 or more adds the tricolor group (id 0), 1 or more adds the parti-color group (id 1),
     * and the solid group (id 2) always comes last. For colorLevel 1 the list is no-border,
     * parti-color, then solid. For 0 or below, only the solid group follows the no-border row.
     */
    public static List<RecyclerViewDataModel> getBorderModels(Border border,int colorLevel) {
        List<RecyclerViewDataModel> models = new ArrayList<>();

        CancelBorderTypeModel cancelModel = new CancelBorderTypeModel();
        cancelModel.setItemType(ItemType.CANCEL_BORDER);
        cancelModel.setCancelBorderImg(R.drawable.prohibit);
        cancelModel.setCancelBorderTxt(R.string.no_border);
        // The no-border row is selected exactly when the border is disabled.
        cancelModel.setSelectedState(!border.enable);
        models.add(cancelModel);

        if(colorLevel >= 2) {
            List<Map<String, Object>> borders = ScEditResHelper.getThirdColorBorders();
            int size = borders.size();
            int borderColorGroup = 0;
            String argColorGroup = FenvinorApplication.getApp().getString(R.string.tricolor);
            SectionModel sectionModel1 = new SectionModel();
            sectionModel1.setSectionName(argColorGroup);
            sectionModel1.setItemType(ItemType.SECTION);
            models.add(sectionModel1);
            for (int i = 0; i < size; i++) {
                BorderTypeModel model = new BorderTypeModel();
                Map<String, Object> data = borders.get(i);
                model.setGroupId(borderColorGroup);
                model.setGroupSize(size);
                model.setGroupName(argColorGroup);
                model.setIndexOfGroup(i);
                model.setBorderInfo(data);
                // A border row is selected only when the border is enabled and its path equals the
                // entry's fullPath. When enable is false, the && stops before border.path is read.
                // When it is true, a null path throws.
                if (border.enable && border.path.equals(data.get("fullPath").toString()))
                    model.setSelectedState(true);
                else
                    model.setSelectedState(false);
                model.setItemType(ItemType.THIRD_BORDER);
                models.add(model);
            }
        }

        // This check is separate from the one above, so a colorLevel of 2 builds both the tricolor
        // and the parti-color groups.
        if(colorLevel >= 1) {
            List<Map<String, Object>> borders = ScEditResHelper.getDoubleColorBorders();
            int size = borders.size();
            int borderColorGroup = 1;
            String argColorGroup = FenvinorApplication.getApp().getString(R.string.parti_color);
            SectionModel sectionModel1 = new SectionModel();
            sectionModel1.setSectionName(argColorGroup);
            sectionModel1.setItemType(ItemType.SECTION);
            models.add(sectionModel1);
            for (int i = 0; i < size; i++) {
                BorderTypeModel model = new BorderTypeModel();
                Map<String, Object> data = borders.get(i);
                model.setGroupId(borderColorGroup);
                model.setGroupSize(size);
                model.setGroupName(argColorGroup);
                model.setIndexOfGroup(i);
                model.setBorderInfo(data);
                if (border.enable && border.path.equals(data.get("fullPath").toString()))
                    model.setSelectedState(true);
                else
                    model.setSelectedState(false);
                model.setItemType(ItemType.DOUBLE_BORDER);
                models.add(model);
            }
        }

        // The solid-color group has no colorLevel check and is added for every level.
        List<Map<String,Object>> borders = ScEditResHelper.getSingleColorBorders();
        int size = borders.size();
        int borderColorGroup = 2;
        String argColorGroup = FenvinorApplication.getApp().getString(R.string.Solid_color);
        SectionModel sectionModel1 = new SectionModel();
        sectionModel1.setSectionName(argColorGroup);
        sectionModel1.setItemType(ItemType.SECTION);
        models.add(sectionModel1);
        for (int i = 0; i < size; i++) {
            BorderTypeModel model = new BorderTypeModel();
            Map<String,Object> data = borders.get(i);
            model.setGroupId(borderColorGroup);
            model.setGroupSize(size);
            model.setGroupName(argColorGroup);
            model.setIndexOfGroup(i);
            model.setBorderInfo(data);
            if(border.enable && border.path.equals(data.get("fullPath").toString()))
                model.setSelectedState(true);
            else
                model.setSelectedState(false);
            model.setItemType(ItemType.SINGLE_BORDER);
            models.add(model);
        }
        return models;
    }

    /**
     * Builds the border settings screen: a speed section with a number chooser, then an effects
     * section with one row per border effect.
     */
    public static List<RecyclerViewDataModel> getBorderSettingModels(Border border) {
        List<RecyclerViewDataModel> models = new ArrayList<>();

        SectionModel sectionModel1 = new SectionModel();
        sectionModel1.setSectionName(FenvinorApplication.getApp().getString(R.string.common_speed));
        sectionModel1.setItemType(ItemType.SECTION);
        models.add(sectionModel1);

        List<Integer> speedList = ScEditResHelper.getBorderEffectSpeedValueList();
        NumberChooseModel chooseSpeedModel=new NumberChooseModel();

        List<String> numberChooseData=new ArrayList<>();
        for(int i=0;i<speedList.size();i++){
            numberChooseData.add(String.valueOf(speedList.get(i)));
        }
        chooseSpeedModel.setNumberChooseData(numberChooseData);
        // Border speed is 1-based. Speed 1 centers the chooser on entry 0, and speed 3 on entry 2
        // of the speed list.
        chooseSpeedModel.setMiddleIndex(border.speed-1);
        chooseSpeedModel.setItemType(ItemType.NUMBER_CHOOSE);
        chooseSpeedModel.setType(NumberChooseModel.Type.BORDER_SPEED);
        models.add(chooseSpeedModel);

        SectionModel sectionModel2  = new SectionModel();
        sectionModel2.setSectionName(FenvinorApplication.getApp().getString(R.string.effects));
        sectionModel2.setItemType(ItemType.SECTION);
        models.add(sectionModel2);

        int borderEffectGroup = 0;
        List<Map<String,Object>> borderEffects = ScEditResHelper.getBorderEffects();
        int size = borderEffects.size();
        for(int i = 0; i < size; i++)  {
            Map<String,Object> effect = borderEffects.get(i);
            BorderEffectModel model = new BorderEffectModel();
            model.setGroupId(borderEffectGroup);
            model.setGroupSize(size);
            model.setIndexOfGroup(i);
            model.setItemType(ItemType.BORDER_EFFECT);
            model.setEffectName(effect.get("name").toString());
            model.setValue((int)effect.get("value"));
            // An effect row is selected when its value equals border.effects.
            model.setSelectedState((int)effect.get("value") == border.effects);
            models.add(model);
        }
        return models;
    }
    /**
     * Builds the background-effect picker: a no-background row at position 0, then one row per
     * name at positions 1 to 22.
     */
    public static List<RecyclerViewDataModel> getBackgroundEffectModels(Background background) {
        List<RecyclerViewDataModel> models = new ArrayList<>();
        // "no background" entry plus the 22 effects listed below
        int groupSize=23;
        BackgroundModel bModel = new BackgroundModel();
        bModel.setGroupSize(groupSize);
        bModel.setImgRedId(R.drawable.prohibit);
        bModel.setIndexOfGroup(0);
        bModel.setName(FenvinorApplication.getApp().getString(R.string.no_background));
        bModel.setItemType(ItemType.BACKGROUND);
        // The no-background row is selected exactly when the background is disabled.
        bModel.setSelectedState(!background.enable);
        models.add(bModel);

        // The order of this list defines the meaning of background.effects: index 0 is the Random
        // entry, index 1 the next, and so on. The list must keep exactly groupSize − 1 names,
        // because the loop below reads names by position up to groupSize − 1.
        List<String> backgroundName = new ArrayList<>();
        backgroundName.add(FenvinorApplication.getApp().getString(R.string.Random));
        backgroundName.add(FenvinorApplication.getApp().getString(R.string.effect_border_static));
        backgroundName.add(FenvinorApplication.getApp().getString(R.string.left));
        backgroundName.add(FenvinorApplication.getApp().getString(R.string.right));
        backgroundName.add(FenvinorApplication.getApp().getString(R.string.up));
        backgroundName.add(FenvinorApplication.getApp().getString(R.string.down));
        backgroundName.add(FenvinorApplication.getApp().getString(R.string.left_right));
        backgroundName.add(FenvinorApplication.getApp().getString(R.string.open_middle));
        backgroundName.add(FenvinorApplication.getApp().getString(R.string.close_middle));
        backgroundName.add(FenvinorApplication.getApp().getString(R.string.zoom_in));
        backgroundName.add(FenvinorApplication.getApp().getString(R.string.zoom_out));
        backgroundName.add(FenvinorApplication.getApp().getString(R.string.breath));
        backgroundName.add(FenvinorApplication.getApp().getString(R.string.cross));
        backgroundName.add(FenvinorApplication.getApp().getString(R.string.equalizer));
        backgroundName.add(FenvinorApplication.getApp().getString(R.string.reflex));
        backgroundName.add(FenvinorApplication.getApp().getString(R.string.flicker));
        backgroundName.add(FenvinorApplication.getApp().getString(R.string.Solid_color));
        backgroundName.add(FenvinorApplication.getApp().getString(R.string.ribbon_open_closing));
        backgroundName.add(FenvinorApplication.getApp().getString(R.string.Circular_expansion));
        backgroundName.add(FenvinorApplication.getApp().getString(R.string.Diamond_expansion));
        backgroundName.add(FenvinorApplication.getApp().getString(R.string.Cross_line));
        backgroundName.add(FenvinorApplication.getApp().getString(R.string.Curve_transformation));

        // Row i shows name i − 1 and is selected when the background is enabled and effects equals
        // i − 1. For example, effects 2 selects the row at position 3.
        for(int i = 1; i < groupSize; i++) {
            BackgroundModel model =new BackgroundModel();
            model.setGroupSize(groupSize);
            model.setName(backgroundName.get(i-1));
            model.setIndexOfGroup(i);
            model.setItemType(ItemType.BACKGROUND);
            model.setSelectedState(background.enable && background.effects == i - 1);
            models.add(model);
        }
        return models;
    }

    /**
     * Builds the background settings screen: a speed chooser, an image chooser whose options
     * depend on the current effect, and a color picker filtered by colorLevel and grayLevel.
     */
    public static List<RecyclerViewDataModel> getBackgroundSettingModels(Background background,
                                                                         int colorLevel, int grayLevel) {
        List<RecyclerViewDataModel> models = new ArrayList<>();

        SectionModel sectionModel1 = new SectionModel();
        sectionModel1.setSectionName(FenvinorApplication.getApp().getString(R.string.common_speed));
        sectionModel1.setItemType(ItemType.SECTION);
        models.add(sectionModel1);

        List<Integer> speedList=ScEditResHelper.getBackgroundEffectSpeedValueList();
        NumberChooseModel chooseSpeedModel=new NumberChooseModel();
        List<String> numberChooseData=new ArrayList<>();
        for(int i=0;i<speedList.size();i++){
            numberChooseData.add(String.valueOf(speedList.get(i)));
        }

        chooseSpeedModel.setNumberChooseData(numberChooseData);
        // Uses the same 1-based mapping as border speed, so speed 1 selects entry 0.
        chooseSpeedModel.setMiddleIndex(background.speed-1);
        chooseSpeedModel.setType(NumberChooseModel.Type.BACKGROUND_SPEED);
        chooseSpeedModel.setItemType(ItemType.NUMBER_CHOOSE);
        models.add(chooseSpeedModel);

        SectionModel sectionModel2 = new SectionModel();
        sectionModel2.setSectionName(FenvinorApplication.getApp().getString(R.string.image_shape));
        sectionModel2.setItemType(ItemType.SECTION);
        models.add(sectionModel2);

        // The image options come from the current effect, so the list must be rebuilt to reflect a
        // changed effect.
        List<Integer> bgEffects = ScEditResHelper.getBackgroundImageList(background.effects);
        NumberChooseModel chooseImageModel=new NumberChooseModel();
        chooseImageModel.setImageChooseData(bgEffects);

        // background.image is converted to a resource id and matched against the options. Because
        // bgImage is an int, == compares numbers. If no option matches, position stays 0 and the
        // first image is centered.
        int bgImage = ScEditResHelper.getResByBackgroundImageType(background.image);
        int position=0;
        for(int i=0;i<bgEffects.size();i++){
            if(bgEffects.get(i)==bgImage){
                position=i;
                break;
            }
        }
        chooseImageModel.setMiddleIndex(position);
        chooseImageModel.setType(NumberChooseModel.Type.BACKGROUND_IMAGE);
        chooseImageModel.setItemType(ItemType.NUMBER_CHOOSE);
        models.add(chooseImageModel);

        SectionModel sectionModel3 = new SectionModel();
        sectionModel3.setSectionName(FenvinorApplication.getApp().getString(R.string.color_string));
        sectionModel3.setItemType(ItemType.SECTION);
        models.add(sectionModel3);

        List<ColorModel> colorLists = ScEditResHelper.getFilterColorList(colorLevel,grayLevel);
        List<String> colors=new ArrayList<>();
        // Position 0 holds the string "0" ahead of the real colors, so each color's index here is
        // one more than in colorLists. A defaultColorPosition of 0 points at this entry when
        // nothing matches.
        colors.add("0");
        int defaultColorPosition=0;
        for(int i=0;i<colorLists.size();i++){
            ColorModel color=colorLists.get(i);
            colors.add(color.getColor());
            // Color.parseColor throws IllegalArgumentException on a string it cannot parse. The
            // loop has no break, so if several colors equal imageColor the last one wins. With two
            // colors and imageColor matching the second, the selected index is 2.
            int selectColor =  Color.parseColor(color.getColor());
            if (selectColor == background.imageColor){
                defaultColorPosition=i+1;
            }
        }
        ColorChooseModel chooseColorModel=new ColorChooseModel();
        chooseColorModel.setColorList(colors);
        chooseColorModel.setSelectedIndex(defaultColorPosition);
        chooseColorModel.setItemType(ItemType.COLOR_PICKER);
        models.add(chooseColorModel);

        return models;
    }

    /**
     * Builds one row per time zone, naming it by joining subName and name with no separator. It
     * selects the row whose position equals clock.timeZoneId, so timeZoneId acts as an index into
     * ScEditResHelper.getTimeZoneList.
     */
    public static List<RecyclerViewDataModel> getClockSubTimeZoneModels(Clock clock) {
        List<RecyclerViewDataModel> models = new ArrayList<>();

        List<Map<String,Object>> zones = ScEditResHelper.getTimeZoneList();
        int size = zones.size();
        for (int i = 0; i < size; i++) {
            ClockChooseModel model = new ClockChooseModel();
            model.setIndexOfGroup(i);
            model.setGroupSize(size);
            Map<String,Object> item = zones.get(i);
            model.setName(item.get("subName").toString() + item.get("name").toString());
            model.setSelectedState(clock.timeZoneId == i);
            model.setType(ClockChooseModel.Type.TIMEZONE);
            model.setItemType(ItemType.CLOCK_CHOOSE);
            models.add(model);
        }
        return models;
    }

    /**
     * Each clock picker from here on has the same shape: one group, positions 0 to size − 1, and
     * one ClockChooseModel per option. A row is selected when a clock field equals its position.
     * Here the field is clockStyle, and names come from the classic style catalog.
     */
    public static List<RecyclerViewDataModel> getClockSubClockStyleModels(Clock clock) {
        List<Map<String,Object>> styles = ScEditResHelper.getClassicClockStyle();
        List<RecyclerViewDataModel> models = new ArrayList<>();
        int size = styles.size();
        for (int i = 0; i < size; i++) {
            String name = styles.get(i).get("name").toString();
            ClockChooseModel model = new ClockChooseModel();
            model.setIndexOfGroup(i);
            model.setGroupSize(size);
            model.setName(name);
            model.setSelectedState(clock.clockStyle == i);
            model.setType(ClockChooseModel.Type.CLOCK_STYLE);
            model.setItemType(ItemType.CLOCK_CHOOSE);
            models.add(model);
        }
        return models;
    }

    /**
     * Selection compares clock.timeStyle with the position, so reordering getClockTimeType changes
     * which stored style each row stands for.
     */
    public static List<RecyclerViewDataModel> getClockSubTimeStyleModels(Clock clock) {
        List<String> names = ScEditResHelper.getClockTimeType();
        List<RecyclerViewDataModel> models = new ArrayList<>();
        int size = names.size();
        for (int i = 0; i < size; i++) {
            ClockChooseModel model = new ClockChooseModel();
            model.setIndexOfGroup(i);
            model.setGroupSize(size);
            model.setName(names.get(i));
            model.setSelectedState(clock.timeStyle == i);
            model.setType(ClockChooseModel.Type.TIME);
            model.setItemType(ItemType.CLOCK_CHOOSE);
            models.add(model);
        }
        return models;
    }

    /**
     * Uses the same position match, against clock.dateStyle.
     */
    public static List<RecyclerViewDataModel> getClockSubDateStyleModels(Clock clock) {
        List<String> names = ScEditResHelper.getClockDateType();
        List<RecyclerViewDataModel> models = new ArrayList<>();
        int size = names.size();
        for (int i = 0; i < size; i++) {
            ClockChooseModel model = new ClockChooseModel();
            model.setIndexOfGroup(i);
            model.setGroupSize(size);
            model.setName(names.get(i));
            model.setSelectedState(clock.dateStyle == i);
            model.setType(ClockChooseModel.Type.DATE);
            model.setItemType(ItemType.CLOCK_CHOOSE);
            models.add(model);
        }
        return models;
    }

    /**
     * Uses the same position match, against clock.weekStyle.
     */
    public static List<RecyclerViewDataModel> getClockSubWeekStyleModels(Clock clock) {
        List<String> names = ScEditResHelper.getClockWeekType();
        List<RecyclerViewDataModel> models = new ArrayList<>();
        int size = names.size();
        for (int i = 0; i < size; i++) {
            ClockChooseModel model = new ClockChooseModel();
            model.setIndexOfGroup(i);
            model.setGroupSize(size);
            model.setName(names.get(i));
            model.setSelectedState(clock.weekStyle == i);
            model.setType(ClockChooseModel.Type.WEEK);
            model.setItemType(ItemType.CLOCK_CHOOSE);
            models.add(model);
        }
        return models;
    }

    /**
     * Selection compares clock.lineCount with the position, so lineCount 0 selects the first entry
     * of getClockSingleLineType.
     */
    public static List<RecyclerViewDataModel> getClockSubSingleLineStyleModels(Clock clock) {
        List<String> names = ScEditResHelper.getClockSingleLineType();
        List<RecyclerViewDataModel> models = new ArrayList<>();
        int size = names.size();
        for (int i = 0; i < size; i++) {
            ClockChooseModel model = new ClockChooseModel();
            model.setIndexOfGroup(i);
            model.setGroupSize(size);
            model.setName(names.get(i));
            model.setSelectedState(clock.lineCount == i);
            model.setType(ClockChooseModel.Type.SINGLE_LINE);
            model.setItemType(ItemType.CLOCK_CHOOSE);
            models.add(model);
        }
        return models;
    }

    /**
     * Selection here is not a position match. Every row receives the value of clock.showAmPm, so
     * either all rows are selected or none are.
     */
    public static List<RecyclerViewDataModel> getClockSubAmPmStyleModels(Clock clock) {
        List<String> names = ScEditResHelper.getClockAmPmType();
        List<RecyclerViewDataModel> models = new ArrayList<>();
        int size = names.size();
        for (int i = 0; i < size; i++) {
            ClockChooseModel model = new ClockChooseModel();
            model.setIndexOfGroup(i);
            model.setGroupSize(size);
            model.setName(names.get(i));
            model.setSelectedState(clock.showAmPm);
            model.setType(ClockChooseModel.Type.AM_PM);
            model.setItemType(ItemType.CLOCK_CHOOSE);
            models.add(model);
        }
        return models;
    }

}
