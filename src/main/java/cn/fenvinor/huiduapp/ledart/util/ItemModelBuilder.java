/*
 * Static builders turn the app's program, text, font, border, background, clock and time settings
 * into lists of row models for RecyclerView screens. Each builder reads its option table from
 * OptionLists and its labels from the application context's string resources. It creates one model
 * per option, gives each an ItemType tag, and marks as selected the row whose value, path or
 * position matches the current setting. The class holds no fields, so calls share no state, need
 * no order and each returns a newly built list.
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
import cn.fenvinor.huiduapp.ledart.entity.model.ProgramMoreModel;
import cn.fenvinor.huiduapp.ledart.entity.model.ProgramSwitchModel;
import cn.fenvinor.huiduapp.ledart.entity.model.SectionModel;
import cn.fenvinor.huiduapp.ledart.entity.model.base.ItemType;
import cn.fenvinor.huiduapp.ledart.entity.model.base.RecyclerViewDataModel;
import cn.fenvinor.singlecolor.model.Program;
import cn.fenvinor.singlecolor.model.area.TextArea;
import cn.fenvinor.singlecolor.model.effect.Background;
import cn.fenvinor.singlecolor.model.effect.Border;
import cn.fenvinor.singlecolor.model.widget.Clock;
import cn.fenvinor.singlecolor.model.widget.Text;
import cn.fenvinor.singlecolor.model.widget.Time;
import com.fenvinor.applibs.common.file.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * RecyclerView item构造器
 */
public class ItemModelBuilder {
    /**
     * 创建ProgramItem显示实体列表
     */
    public static List<RecyclerViewDataModel> buildProgramItems(Program program) {
        // Builds the program settings screen in blocks: date (switch, start, stop), time (switch,
        // start, stop), week (one summary row), duration (switch, length) and border (one row).
        // Within a block every row shares the first constructor argument (0, 1, 2, 3 or 4), and
        // the third argument counts up from 0. The second argument is 3 for every block except the
        // border row, which uses 1. Each child row gets the same play flag as its block's switch,
        // so when a switch is off its rows receive false too.
        List<RecyclerViewDataModel> modelList = new ArrayList<>();

        /*播放日期*/
        ProgramSwitchModel t1 = new ProgramSwitchModel(0, 3, 0,
                FenvinorApplication.getAppContext().getString(R.string.appoint_date_play), program.playByDate);
        // The DATE type marks this row as the switch for date-limited playing, and PROGRAM_SWITCH
        // separates it from the PROGRAM_MORE value rows that follow.
        t1.setType(ProgramSwitchModel.Type.DATE);
        t1.setItemType(ItemType.PROGRAM_SWITCH);
        modelList.add(t1);

        Calendar startDate = Calendar.getInstance();
        // The start date and the zone offset are subtracted in one unit and then multiplied by
        // 1000 for setTimeInMillis, so both are read as seconds. The long literal makes the
        // product a long, so a large int difference can't overflow. A difference of 86400 gives
        // 86,400,000 ms, one day after the epoch. Calendar.getInstance uses the device's default
        // zone, and that zone decides which calendar day is shown.
        startDate.setTimeInMillis((program.startDate - DateUtils.getTimeZoneOffset()) * 1000L);
        // Moving to the day's first second keeps the same day. The label formats only yyyy/MM/dd,
        // so the text depends only on the calendar day chosen above.
        startDate.set(Calendar.HOUR_OF_DAY, 0);
        startDate.set(Calendar.MINUTE, 0);
        startDate.set(Calendar.SECOND, 0);
        // The start row's text is the formatted day, and its enabled flag is the date switch's own
        // flag.
        ProgramMoreModel t2 = new ProgramMoreModel(0, 3, 1,
                FenvinorApplication.getAppContext().getString(R.string.start_date),
                DateUtils.formatDate(startDate.getTime(), "yyyy/MM/dd"), program.playByDate);
        t2.setType(ProgramMoreModel.Type.DATE_START);
        t2.setItemType(ItemType.PROGRAM_MORE);
        modelList.add(t2);

        Calendar endDate = Calendar.getInstance();
        // This uses the same seconds-to-milliseconds conversion as the start date. Here the time
        // moves to the day's last second, 23:59:59, but the label still shows only the day.
        endDate.setTimeInMillis((program.endDate - DateUtils.getTimeZoneOffset()) * 1000L);
        endDate.set(Calendar.HOUR_OF_DAY, 23);
        endDate.set(Calendar.MINUTE, 59);
        endDate.set(Calendar.SECOND, 59);
        // The stop row sits at position 2 of the date block, after the switch and the start row.
        ProgramMoreModel t3 = new ProgramMoreModel(0, 3, 2,
                FenvinorApplication.getAppContext().getString(R.string.stop_date),
                DateUtils.formatDate(endDate.getTime(), "yyyy/MM/dd"), program.playByDate);
        t3.setType(ProgramMoreModel.Type.DATE_STOP);
        t3.setItemType(ItemType.PROGRAM_MORE);
        modelList.add(t3);

        /*播放时间*/
        ProgramSwitchModel t4 = new ProgramSwitchModel(1, 3, 0,
                FenvinorApplication.getAppContext().getString(R.string.appoint_time_play), program.playByTime);
        t4.setType(ProgramSwitchModel.Type.TIME);
        t4.setItemType(ItemType.PROGRAM_SWITCH);
        modelList.add(t4);

        // The start time, the end time and the duration below all pass through
        // DateUtils.formatTime, so the three rows share one display format.
        ProgramMoreModel t5 = new ProgramMoreModel(1, 3, 1,
                FenvinorApplication.getAppContext().getString(R.string.start_time),
                DateUtils.formatTime(program.startTime), program.playByTime);
        t5.setType(ProgramMoreModel.Type.TIME_START);
        t5.setItemType(ItemType.PROGRAM_MORE);
        modelList.add(t5);

        ProgramMoreModel t6 = new ProgramMoreModel(1, 3, 2,
                FenvinorApplication.getAppContext().getString(R.string.stop_time),
                DateUtils.formatTime(program.endTime), program.playByTime);
        t6.setType(ProgramMoreModel.Type.TIME_STOP);
        t6.setItemType(ItemType.PROGRAM_MORE);
        modelList.add(t6);

        /*播放星期*/
        ProgramMoreModel t7 = new ProgramMoreModel(2, 3, 0,
                FenvinorApplication.getAppContext().getString(R.string.appoint_week_play),
                OptionLists.getPlayDaysText(program), true);
        // The week row just built has no switch of its own. Its enabled flag is the constant true,
        // and its text is the summary OptionLists builds from the program's day flags. Tapping it
        // presumably leads to the seven switches from buildWeekItems, whose first argument is the
        // same 2.
        t7.setType(ProgramMoreModel.Type.WEEK);
        t7.setItemType(ItemType.PROGRAM_MORE);
        modelList.add(t7);

        /*播放时长*/
        ProgramSwitchModel t8 = new ProgramSwitchModel(3, 3, 0,
                FenvinorApplication.getAppContext().getString(R.string.appoint_duration_play), program.playByDuration);
        t8.setType(ProgramSwitchModel.Type.DURATION);
        t8.setItemType(ItemType.PROGRAM_SWITCH);
        modelList.add(t8);
        // The duration length row reuses the duration switch's flag, so it follows that switch's
        // state.
        ProgramMoreModel t9 = new ProgramMoreModel(3, 3, 1,
                FenvinorApplication.getAppContext().getString(R.string.play_duration),
                DateUtils.formatTime(program.duration), program.playByDuration);
        t9.setType(ProgramMoreModel.Type.DURATION_TIME);
        t9.setItemType(ItemType.PROGRAM_MORE);
        modelList.add(t9);

        /*边框*/
        ProgramMoreModel t10 = new ProgramMoreModel(4, 1, 0,
                FenvinorApplication.getAppContext().getString(R.string.border),
                FenvinorApplication.getAppContext().getString(R.string.no_border), true);
        // The border row always shows the no-border label and is always enabled, whatever border
        // the program holds.
        t10.setType(ProgramMoreModel.Type.BORDER);
        t10.setItemType(ItemType.PROGRAM_MORE);
        modelList.add(t10);

        return modelList;
    }

    /**
     * 星期显示
     */
    public static List<RecyclerViewDataModel> buildWeekItems(Program program) {
        // Builds seven day switches, Monday first. The id runs from 1 to 7 and serves both as the
        // third constructor argument and as the digit in the resource name. The first argument, 2,
        // matches the week row's block in buildProgramItems, and the second is 8 for every day.
        List<RecyclerViewDataModel> list = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            int id = i + 1;
            ProgramSwitchModel model = new ProgramSwitchModel(2, 8, id);
            // The resource is looked up by name, "week1" to "week7".
            int nameId = FenvinorApplication.getAppContext().getResources()
                    .getIdentifier("week" + id, "string", FenvinorApplication.getAppContext().getPackageName());
            // If a weekN string is missing, getIdentifier returns 0 and getString then throws
            // Resources.NotFoundException.
            model.setName(FenvinorApplication.getAppContext().getString(nameId));
            model.setShow(true);
            // The loop index picks the day, from 0 for Monday to 6 for Sunday, and each row copies
            // that day's play flag from the program. No default branch is needed because i stays
            // within 0 to 6.
            switch (i) {
                case 0:
                    model.setType(ProgramSwitchModel.Type.MON);
                    model.setSelectedState(program.playOnMonday);
                    break;

                case 1:
                    model.setType(ProgramSwitchModel.Type.TUE);
                    model.setSelectedState(program.playOnTuesday);
                    break;

                case 2:
                    model.setType(ProgramSwitchModel.Type.WED);
                    model.setSelectedState(program.playOnWednesday);
                    break;

                case 3:
                    model.setType(ProgramSwitchModel.Type.THUR);
                    model.setSelectedState(program.playOnThursday);
                    break;

                case 4:
                    model.setType(ProgramSwitchModel.Type.FRI);
                    model.setSelectedState(program.playOnFriday);
                    break;

                case 5:
                    model.setType(ProgramSwitchModel.Type.SAT);
                    model.setSelectedState(program.playOnSaturday);
                    break;

                case 6:
                    model.setType(ProgramSwitchModel.Type.SUN);
                    model.setSelectedState(program.playOnSunday);
                    break;

            }
            // Day rows use the same PROGRAM_SWITCH tag as the program screen's switches.
            model.setItemType(ItemType.PROGRAM_SWITCH);
            list.add(model);
        }
        return list;
    }

    /**
     * 创建TextEffectItem显示列表
     */
    public static List<RecyclerViewDataModel> buildTextEffectItems(TextArea textArea) {
        // The current effect code is read once. Each option below is compared with it by value.
        int effect = textArea.getText().effects.effect;
        List<RecyclerViewDataModel> modelList = new ArrayList<>();
        //普通的动画效果
        List<Map<String, Object>> continueEffects = OptionLists.getEffectsGroupTwo();
        //复杂的动画效果
        List<Map<String, Object>> singleEffects = OptionLists.getEffects();
        // Every row reports this combined count as its group size, so both lists together form one
        // group with positions 0 to dataSize minus 1.
        int dataSize = continueEffects.size() + singleEffects.size();
        //填写普通效果的数据
        for (int i = 0; i < continueEffects.size(); i++) {
            // Rows from the first list take positions 0 up to that list's size minus 1.
            Map<String, Object> item = continueEffects.get(i);
            // Comparing the int effect with the Integer value unboxes the value, so an option
            // without a "value" entry, or without a "name" entry, throws a NullPointerException
            // here.
            EffectModel t = new EffectModel(0, dataSize, i, item.get("name").toString(),
                    (Integer) item.get("value"),
                    (effect == (Integer) item.get("value")) ? true : false);
            t.setType(EffectModel.Type.TEXT_CONTINUE_EFFECT);
            t.setItemType(ItemType.TEXT_EFFECT);
            modelList.add(t);
        }
        /*填写单个效果的数据*/
        for (int j = 0, max = singleEffects.size(); j < max; j++) {
            Map<String, Object> item = singleEffects.get(j);
            // Positions continue after the first list. With 5 entries there and 10 here, dataSize
            // is 15 and these rows take positions 5 to 14. If one code appears in both lists, both
            // rows are marked selected.
            EffectModel t = new EffectModel(0, dataSize, continueEffects.size() + j, item.get("name").toString(),
                    (Integer) item.get("value"),
                    effect == (Integer) item.get("value"));
            t.setType(EffectModel.Type.TEXT_SINGLE_EFFECT);
            t.setItemType(ItemType.TEXT_EFFECT);
            modelList.add(t);
        }
        return modelList;
    }

    /**
     * 创建ImageEffectItem显示列表
     *
     * @param effect 当前选中的特效
     */
    public static List<RecyclerViewDataModel> buildImageEffectItems(int effect) {
        // This matches the second half of the text builder, but it uses only the single-effect
        // list. Positions therefore start at 0, and the selected code comes from the argument
        // rather than from an area.
        List<RecyclerViewDataModel> modelList = new ArrayList<>();
        List<Map<String, Object>> singleEffects = OptionLists.getEffects();
        int dataSize = singleEffects.size();
        //填写单个效果的数据
        for (int i = 0; i < dataSize; i++) {
            Map<String, Object> item = singleEffects.get(i);
            // A row is selected when its option value equals the effect argument. An effect code
            // missing from the list leaves every row unselected.
            EffectModel t = new EffectModel(0, dataSize, i, item.get("name").toString(),
                    (Integer) item.get("value"),
                    effect == (Integer) item.get("value"));
            t.setType(EffectModel.Type.IMAGE_SINGLE_EFFECT);
            t.setItemType(ItemType.IMAGE_EFFECT);
            modelList.add(t);
        }
        return modelList;
    }

    /**
     * 创建FontItem显示列表
     */
    public static List<RecyclerViewDataModel> buildFontItems(Text text) {
        // The auto row comes first, followed by one row for each value from getFontSizeValues, in
        // list order.
        List<RecyclerViewDataModel> modelList = new ArrayList<>();
        FontAutoModel autoFontModel = new FontAutoModel();
        // The auto row is selected only when lineCount is 1.
        autoFontModel.setSelectState(text.lineCount == 1);
        autoFontModel.setItemType(ItemType.FONT_AUTO);
        modelList.add(autoFontModel);

        List<Integer> fontSizeValues = OptionLists.getFontSizeValues();
        for (int i = 0; i < fontSizeValues.size(); i++) {
            FontSizeModel fontSizeModel = new FontSizeModel();
            fontSizeModel.setItemType(ItemType.FONT_SIZE);
            // The font size is compared with the position i, not with the size value, so it is an
            // index into getFontSizeValues. With lineCount 0 and a font size of 2, the third size
            // row is selected. Any lineCount other than 0 or 1 leaves every row unselected.
            fontSizeModel.setSelectState(text.lineCount == 0 && text.fontSize == i);
            fontSizeModel.setSize(fontSizeValues.get(i));
            modelList.add(fontSizeModel);
        }
        return modelList;
    }

    /**
     * 创建BorderItem显示列表
     */
    public static List<RecyclerViewDataModel> buildBorderItems(Border border, int colorLevel) {
        // The result begins with the cancel row. Then, for each group shown, a SECTION header is
        // followed by that group's border rows.
        List<RecyclerViewDataModel> modelList = new ArrayList<>();
        CancelBorderTypeModel cancelBorderTypeModel = new CancelBorderTypeModel();
        cancelBorderTypeModel.setItemType(ItemType.CANCEL_BORDER);
        cancelBorderTypeModel.setCancelBorderImg(R.drawable.prohibit);
        cancelBorderTypeModel.setCancelBorderTxt(R.string.no_border);
        // The cancel row is selected exactly when the border is off. Every border row below also
        // needs border.enable to be selected, so a disabled border selects only this row.
        cancelBorderTypeModel.setSelectedState(!border.enable);
        modelList.add(cancelBorderTypeModel);

        // The colour level decides which groups appear. At 2 or more, tricolor, partial-color and
        // solid groups appear in that order. At 1, only partial-color and solid appear. At 0, only
        // the solid group follows the cancel row.
        if (colorLevel >= 2) {
            List<Map<String, Object>> borderList = OptionLists.getThirdEffects();
            int dataSize = borderList.size();
            String sectionName = FenvinorApplication.getAppContext().getString(R.string.tricolor);
            SectionModel sectionModel = new SectionModel();
            sectionModel.setSectionName(sectionName);
            sectionModel.setItemType(ItemType.SECTION);
            modelList.add(sectionModel);

            for (int i = 0; i < dataSize; i++) {
                BorderTypeModel borderTypeModel = new BorderTypeModel();
                Map<String, Object> item = borderList.get(i);
                // Each group has a fixed id, whether or not the groups before it are present: 0
                // for tricolor, 1 for partial-color and 2 for solid. indexOfGroup restarts at 0 in
                // each group, and groupSize is that group's own count.
                borderTypeModel.setGroupId(0);
                borderTypeModel.setGroupSize(dataSize);
                borderTypeModel.setGroupName(sectionName);
                borderTypeModel.setIndexOfGroup(i);
                borderTypeModel.setBorderInfo(item);
                // A row is selected when the border is on and its path equals the option's
                // fullPath. If the same path appears in two groups, a row in each is selected.
                // With enable true, a null border.path throws here.
                if (border.enable && border.path.equals(item.get("fullPath").toString())) {
                    borderTypeModel.setSelectedState(true);
                } else {
                    borderTypeModel.setSelectedState(false);
                }
                // The THIRD_BORDER tag separates these rows from the DOUBLE_BORDER and
                // SINGLE_BORDER rows of the other groups. All group headers share the SECTION tag.
                borderTypeModel.setItemType(ItemType.THIRD_BORDER);
                modelList.add(borderTypeModel);
            }

        }
        // A level of 2 or more passes both checks, so the partial-color group follows the tricolor
        // group rather than replacing it.
        if (colorLevel >= 1) {
            List<Map<String, Object>> borderList = OptionLists.getSecondEffects();
            int dataSize = borderList.size();
            String sectionName = FenvinorApplication.getAppContext().getString(R.string.parti_color);
            SectionModel sectionModel = new SectionModel();
            sectionModel.setSectionName(sectionName);
            sectionModel.setItemType(ItemType.SECTION);
            modelList.add(sectionModel);

            for (int i = 0; i < dataSize; i++) {
                BorderTypeModel borderTypeModel = new BorderTypeModel();
                Map<String, Object> item = borderList.get(i);
                borderTypeModel.setGroupId(1);
                borderTypeModel.setGroupSize(dataSize);
                borderTypeModel.setGroupName(sectionName);
                borderTypeModel.setIndexOfGroup(i);
                borderTypeModel.setBorderInfo(item);
                if (border.enable && border.path.equals(item.get("fullPath").toString())) {
                    borderTypeModel.setSelectedState(true);
                } else {
                    borderTypeModel.setSelectedState(false);
                }
                borderTypeModel.setItemType(ItemType.DOUBLE_BORDER);
                modelList.add(borderTypeModel);
            }

        }

        // The solid-color group is always added, whatever the colour level.
        List<Map<String, Object>> firstEffects = OptionLists.getFirstEffects();
        int dataSize = firstEffects.size();
        String sectionName = FenvinorApplication.getAppContext().getString(R.string.Solid_color);
        SectionModel sectionModel = new SectionModel();
        sectionModel.setSectionName(sectionName);
        sectionModel.setItemType(ItemType.SECTION);
        modelList.add(sectionModel);
        for (int i = 0; i < dataSize; i++) {
            BorderTypeModel borderTypeModel = new BorderTypeModel();
            Map<String, Object> item = firstEffects.get(i);
            // The solid group keeps id 2 even at level 0, when it is the only group after the
            // cancel row.
            borderTypeModel.setGroupId(2);
            borderTypeModel.setGroupSize(dataSize);
            borderTypeModel.setGroupName(sectionName);
            borderTypeModel.setIndexOfGroup(i);
            borderTypeModel.setBorderInfo(item);
            if (border.enable && border.path.equals(item.get("fullPath").toString())) {
                borderTypeModel.setSelectedState(true);
            } else {
                borderTypeModel.setSelectedState(false);
            }
            borderTypeModel.setItemType(ItemType.SINGLE_BORDER);
            modelList.add(borderTypeModel);
        }
        return modelList;
    }

    public static NumberChooseModel buildBorderSpeedChooser(int speed) {
        // Builds one speed picker rather than a list. The option numbers become strings, and the
        // current speed sets the middle index.
        List<Integer> integerList = OptionLists.getOneToTen();
        NumberChooseModel speedChooser = new NumberChooseModel();
        List<String> speedList = new ArrayList<>();
        for (int i = 0; i < integerList.size(); i++) {
            speedList.add(String.valueOf(integerList.get(i)));
        }
        speedChooser.setNumberChooseData(speedList);
        // The speed is treated as 1-based: a speed of 4 gives index 3, and a speed of 0 gives -1.
        speedChooser.setMiddleIndex(speed - 1);
        speedChooser.setItemType(ItemType.NUMBER_CHOOSE);
        speedChooser.setType(NumberChooseModel.Type.BORDER_SPEED);
        return speedChooser;
    }

    /**
     * 创建BorderEffectItem展示列表
     */
    public static List<RecyclerViewDataModel> buildBorderEffectItems(Border border) {
        // The list is built in this order: a speed header, the speed picker, an effects header,
        // then one row per border effect.
        List<RecyclerViewDataModel> modelList = new ArrayList<>();
        SectionModel sectionModel1 = new SectionModel();
        sectionModel1.setSectionName(FenvinorApplication.getAppContext().getString(R.string.common_speed));
        sectionModel1.setItemType(ItemType.SECTION);
        modelList.add(sectionModel1);
        // This picker has the same BORDER_SPEED type as buildBorderSpeedChooser, but its numbers
        // come from getOneToNine. The speed is mapped 1-based in the same way, so a speed of 9
        // gives index 8.
        List<Integer> integerList = OptionLists.getOneToNine();
        NumberChooseModel speedChooser = new NumberChooseModel();
        List<String> speedList = new ArrayList<>();
        for (int i = 0; i < integerList.size(); i++) {
            speedList.add(String.valueOf(integerList.get(i)));
        }
        speedChooser.setNumberChooseData(speedList);
        speedChooser.setMiddleIndex(border.speed - 1);
        speedChooser.setItemType(ItemType.NUMBER_CHOOSE);
        speedChooser.setType(NumberChooseModel.Type.BORDER_SPEED);
        modelList.add(speedChooser);
        SectionModel sectionModel2 = new SectionModel();
        sectionModel2.setSectionName(FenvinorApplication.getAppContext().getString(R.string.effects));
        sectionModel2.setItemType(ItemType.SECTION);
        modelList.add(sectionModel2);

        List<Map<String, Object>> effects = OptionLists.getBorderEffects();
        int dataSize = effects.size();
        for (int i = 0; i < dataSize; i++) {
            Map<String, Object> effect = effects.get(i);
            BorderEffectModel effectModel = new BorderEffectModel();
            // All effect rows share group 0. Their positions count from 0, and the two header rows
            // and the picker are not counted.
            effectModel.setGroupId(0);
            effectModel.setGroupSize(dataSize);
            effectModel.setIndexOfGroup(i);
            effectModel.setItemType(ItemType.BORDER_EFFECT);
            effectModel.setEffectName(effect.get("name").toString());
            effectModel.setValue((Integer) effect.get("value"));
            // The option's Integer value is unboxed and compared with border.effects. Only rows
            // whose value matches are selected, and an option without a "value" entry throws here.
            if ((Integer) effect.get("value") == border.effects) {
                effectModel.setSelectedState(true);
            } else {
                effectModel.setSelectedState(false);
            }
            modelList.add(effectModel);
        }
        return modelList;
    }

    /**
     * 创建BackgroundItem展示列表
     * <p>
     * 背景效果数量:22 序号1-22依次为:随机,无,左移,右移,上移,下移,左右移动,开门横移,关门横移,开门竖移,关门竖移,呼吸,十字扫描,字的均衡效果,变色效果,字的交替闪烁,底色展示
     * 带状开合,圆形放大,菱形放大,十字线,曲线形变
     */
    public static List<RecyclerViewDataModel> buildBackgroundItems(Background background) {
        // The no-background row comes first at position 0, followed by 22 effect rows at positions
        // 1 to 22. Every row reports a group size of 23.
        List<RecyclerViewDataModel> modelList = new ArrayList<>();

        //添加“无背景”选项
        BackgroundModel nullBgModel = new BackgroundModel();
        // The 23 is the 22 names plus this row. It appears here, in the loop bound and in the
        // loop's setGroupSize, so adding a name means changing all three.
        nullBgModel.setGroupSize(23);
        nullBgModel.setImgRedId(R.drawable.prohibit);
        nullBgModel.setIndexOfGroup(0);
        nullBgModel.setName(FenvinorApplication.getAppContext().getString(R.string.no_background));
        nullBgModel.setItemType(ItemType.BACKGROUND);
        // This row is selected exactly when the background is off.
        nullBgModel.setSelectedState(!background.enable);
        modelList.add(nullBgModel);

        // The order of the names is the order of the effect codes: the name at list index k is
        // shown for effect code k.
        List<String> bgNameList = new ArrayList<>();
        bgNameList.add(FenvinorApplication.getAppContext().getString(R.string.Random));
        bgNameList.add(FenvinorApplication.getAppContext().getString(R.string.effect_border_static));
        bgNameList.add(FenvinorApplication.getAppContext().getString(R.string.left));
        bgNameList.add(FenvinorApplication.getAppContext().getString(R.string.right));
        bgNameList.add(FenvinorApplication.getAppContext().getString(R.string.up));
        bgNameList.add(FenvinorApplication.getAppContext().getString(R.string.down));
        bgNameList.add(FenvinorApplication.getAppContext().getString(R.string.left_right));
        bgNameList.add(FenvinorApplication.getAppContext().getString(R.string.open_middle));
        bgNameList.add(FenvinorApplication.getAppContext().getString(R.string.close_middle));
        bgNameList.add(FenvinorApplication.getAppContext().getString(R.string.zoom_in));
        bgNameList.add(FenvinorApplication.getAppContext().getString(R.string.zoom_out));
        bgNameList.add(FenvinorApplication.getAppContext().getString(R.string.breath));
        bgNameList.add(FenvinorApplication.getAppContext().getString(R.string.cross));
        bgNameList.add(FenvinorApplication.getAppContext().getString(R.string.equalizer));
        bgNameList.add(FenvinorApplication.getAppContext().getString(R.string.reflex));
        bgNameList.add(FenvinorApplication.getAppContext().getString(R.string.flicker));
        bgNameList.add(FenvinorApplication.getAppContext().getString(R.string.Solid_color));
        bgNameList.add(FenvinorApplication.getAppContext().getString(R.string.ribbon_open_closing));
        bgNameList.add(FenvinorApplication.getAppContext().getString(R.string.Circular_expansion));
        bgNameList.add(FenvinorApplication.getAppContext().getString(R.string.Diamond_expansion));
        bgNameList.add(FenvinorApplication.getAppContext().getString(R.string.Cross_line));
        bgNameList.add(FenvinorApplication.getAppContext().getString(R.string.Curve_transformation));
        // Row i shows name i-1 and stands for code i-1, so code 0 is at row 1 and code 2 is at row
        // 3, under R.string.left. A row is selected only when the background is on. A disabled
        // background, or a code outside 0 to 21, leaves every effect row unselected.
        for (int i = 1; i < 23; i++) {
            BackgroundModel bgModel = new BackgroundModel();
            bgModel.setGroupSize(23);
            String tName = bgNameList.get(i - 1);
            bgModel.setName(tName);
            bgModel.setIndexOfGroup(i);
            bgModel.setItemType(ItemType.BACKGROUND);
            if (background.enable && background.effects == (i - 1)) {
                bgModel.setSelectedState(true);
            } else {
                bgModel.setSelectedState(false);
            }
            modelList.add(bgModel);
        }
        return modelList;
    }

    /*
    创建背景效果控制条目列表
     */
    public static List<RecyclerViewDataModel> buildBackgroundOptionItems(
            Background background, int colorLevel, int grayLevel) {
        // Builds three sections, each a header followed by one chooser: speed, then image shape,
        // then colour.
        List<RecyclerViewDataModel> list = new ArrayList<>();
        //速度选择
        SectionModel speedSectionModel = new SectionModel();
        speedSectionModel.setSectionName(FenvinorApplication.getAppContext().getString(R.string.common_speed));
        speedSectionModel.setItemType(ItemType.SECTION);
        list.add(speedSectionModel);

        List<Integer> speedValues = OptionLists.getOneToTwenty();
        NumberChooseModel speedChooseModel = new NumberChooseModel();
        List<String> speedStrs = new ArrayList<>();
        for (int i = 0; i < speedValues.size(); i++) {
            speedStrs.add(String.valueOf(speedValues.get(i)));
        }
        speedChooseModel.setNumberChooseData(speedStrs);
        // The speed is 1-based, so a speed of 20 gives index 19.
        speedChooseModel.setMiddleIndex(background.speed - 1);
        speedChooseModel.setType(NumberChooseModel.Type.BACKGROUND_SPEED);
        speedChooseModel.setItemType(ItemType.NUMBER_CHOOSE);
        list.add(speedChooseModel);
        //图片选择
        SectionModel imageSectionModel = new SectionModel();
        imageSectionModel.setSectionName(FenvinorApplication.getAppContext().getString(R.string.image_shape));
        imageSectionModel.setItemType(ItemType.SECTION);
        list.add(imageSectionModel);

        // The shape options depend on the current background effect code, so different effects can
        // offer different shapes.
        List<Integer> imgIntValues = OptionLists.getImageTypes(background.effects);
        NumberChooseModel imageChooseModel = new NumberChooseModel();
        imageChooseModel.setImageChooseData(imgIntValues);

        int itemPosition = 0;
        // The stored image is first mapped by getImageTypeResource to the kind of value held in
        // imgIntValues, and then its position is searched for. If nothing matches, the position
        // stays 0 and the first shape is centred.
        int imgType = OptionLists.getImageTypeResource(background.image);
        for (int i = 0; i < imgIntValues.size(); i++) {
            // The Integer is unboxed, so the comparison is by number, not by object. The break
            // makes the first match win.
            if (imgIntValues.get(i) == imgType) {
                itemPosition = i;
                break;
            }
        }

        imageChooseModel.setMiddleIndex(itemPosition);
        imageChooseModel.setType(NumberChooseModel.Type.BACKGROUND_IMAGE);
        imageChooseModel.setItemType(ItemType.NUMBER_CHOOSE);
        list.add(imageChooseModel);
        //颜色选择
        SectionModel colorSectionModel = new SectionModel();
        colorSectionModel.setSectionName(
                FenvinorApplication.getAppContext().getString(R.string.color_string));
        colorSectionModel.setItemType(ItemType.SECTION);
        list.add(colorSectionModel);

        // The colour list starts with a "0" entry before the palette, so palette colour i sits at
        // position i + 1.
        List<String> stringValues = new ArrayList<>();
        int selectedIndex = 0;
        // The palette depends on both the colour level and the grey level passed in.
        List<ColorModel> colorList = OptionLists.getColorModels(colorLevel, grayLevel);
        stringValues.add("0");
        for (int i = 0; i < colorList.size(); i++) {
            ColorModel colorModel = colorList.get(i);
            stringValues.add(colorModel.getColor());
            // Each palette string is parsed with Color.parseColor and compared with the stored int
            // colour. There is no break, so the last match wins. No match leaves the index at 0,
            // the "0" entry. For example, a match at palette index 2 gives a selected index of 3.
            // Color.parseColor throws IllegalArgumentException for a string it can't parse.
            if (Color.parseColor(colorModel.getColor()) == background.imageColor) {
                selectedIndex = i + 1;
            }
        }

        ColorChooseModel colorChooseModel = new ColorChooseModel();
        colorChooseModel.setColorList(stringValues);
        colorChooseModel.setSelectedIndex(selectedIndex);
        colorChooseModel.setItemType(ItemType.COLOR_PICKER);
        list.add(colorChooseModel);
        return list;
    }

    /*
    创建时区条目
     */
    public static List<RecyclerViewDataModel> buildTimezoneItems(Clock clock) {
        // Adds one row per timezone option. The clock's timeZoneId is treated as a position in
        // this list.
        List<RecyclerViewDataModel> list = new ArrayList<>();
        List<Map<String, Object>> timezoneList = OptionLists.getTimezones();
        int dataSize = timezoneList.size();
        for (int i = 0; i < dataSize; i++) {
            ClockChooseModel model = new ClockChooseModel();
            model.setIndexOfGroup(i);
            model.setGroupSize(dataSize);
            Map<String, Object> item = timezoneList.get(i);
            // The sub-name and name are joined with no separator between them.
            String name =
                    item.get("subName").toString() +
                            item.get("name").toString();
            model.setName((name));
            // Only the row whose position equals timeZoneId is selected, so an id outside the list
            // selects no row.
            model.setSelectedState(clock.timeZoneId == i);
            model.setType(ClockChooseModel.Type.TIMEZONE);
            model.setItemType(ItemType.CLOCK_CHOOSE);
            list.add(model);
        }
        return list;
    }

    /*
    创建时钟样式
     */
    public static List<RecyclerViewDataModel> buildClockStyleItems(Clock clock) {
        // Clock style rows follow the timezone pattern: the row at position i is selected when
        // clockStyle equals i, and every row reports the full list size.
        List<Map<String, Object>> styleList = OptionLists.getClassicClockStyles();
        List<RecyclerViewDataModel> list = new ArrayList<>();
        int dataSize = styleList.size();
        for (int i = 0; i < dataSize; i++) {
            String name = styleList.get(i).get("name").toString();
            ClockChooseModel model = new ClockChooseModel();
            model.setIndexOfGroup(i);
            model.setGroupSize(dataSize);
            model.setName(name);
            model.setSelectedState(clock.clockStyle == i);
            model.setType(ClockChooseModel.Type.CLOCK_STYLE);
            model.setItemType(ItemType.CLOCK_CHOOSE);
            list.add(model);
        }
        return list;
    }

    /*
    创建时间样式
     */
    public static List<RecyclerViewDataModel> buildClockTimeItems(Clock clock) {
        // Time-format rows are selected by position: the clock's timeStyle is an index into
        // getTimeFormats.
        List<String> styles = OptionLists.getTimeFormats();
        List<RecyclerViewDataModel> list = new ArrayList<>();
        int dataSize = styles.size();
        for (int i = 0; i < dataSize; i++) {
            String name = styles.get(i);
            ClockChooseModel model = new ClockChooseModel();
            model.setIndexOfGroup(i);
            model.setGroupSize(dataSize);
            model.setName(name);
            model.setSelectedState(clock.timeStyle == i);
            model.setType(ClockChooseModel.Type.TIME);
            model.setItemType(ItemType.CLOCK_CHOOSE);
            list.add(model);
        }
        return list;
    }

    /*
    创建日期样式
     */
    public static List<RecyclerViewDataModel> buildClockDateItems(Clock clock) {
        // Date-format rows work the same way, with dateStyle as an index into getDateFormats.
        List<String> styles = OptionLists.getDateFormats();
        List<RecyclerViewDataModel> list = new ArrayList<>();
        int dataSize = styles.size();
        for (int i = 0; i < dataSize; i++) {
            String name = styles.get(i);
            ClockChooseModel model = new ClockChooseModel();
            model.setIndexOfGroup(i);
            model.setGroupSize(dataSize);
            model.setName(name);
            model.setSelectedState(clock.dateStyle == i);
            model.setType(ClockChooseModel.Type.DATE);
            model.setItemType(ItemType.CLOCK_CHOOSE);
            list.add(model);
        }
        return list;
    }

    /*
    创建星期样式
     */
    public static List<RecyclerViewDataModel> buildClockWeekItems(Clock clock) {
        // Week-format rows are selected when weekStyle equals the row's position in
        // getWeekFormats.
        List<String> styles = OptionLists.getWeekFormats();
        List<RecyclerViewDataModel> list = new ArrayList<>();
        int dataSize = styles.size();
        for (int i = 0; i < dataSize; i++) {
            String name = styles.get(i);
            ClockChooseModel model = new ClockChooseModel();
            model.setIndexOfGroup(i);
            model.setGroupSize(dataSize);
            model.setName(name);
            model.setSelectedState(clock.weekStyle == i);
            model.setType(ClockChooseModel.Type.WEEK);
            model.setItemType(ItemType.CLOCK_CHOOSE);
            list.add(model);
        }
        return list;
    }

    /*
    创建行数条目
     */
    public static List<RecyclerViewDataModel> buildClockLineItems(Clock clock) {
        // Here lineCount is a position in getLineModes, unlike the font builder, where lineCount 1
        // means auto. Every row gets the SINGLE_LINE type, whatever its position.
        List<String> styles = OptionLists.getLineModes();
        List<RecyclerViewDataModel> list = new ArrayList<>();
        int dataSize = styles.size();
        for (int i = 0; i < dataSize; i++) {
            String name = styles.get(i);
            ClockChooseModel model = new ClockChooseModel();
            model.setIndexOfGroup(i);
            model.setGroupSize(dataSize);
            model.setName(name);
            model.setSelectedState(clock.lineCount == i);
            model.setType(ClockChooseModel.Type.SINGLE_LINE);
            model.setItemType(ItemType.CLOCK_CHOOSE);
            list.add(model);
        }
        return list;
    }

    public static List<RecyclerViewDataModel> buildTimeUnitItems(Time time) {
        // Builds five unit switches in a fixed order: day, hour, minute, second and millisecond.
        // The ids 1 to 5 go in as the third constructor argument, and the first two arguments are
        // 2 and 6.
        List<RecyclerViewDataModel> list = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            int id = i + 1;
            ProgramSwitchModel model = new ProgramSwitchModel(2, 6, id);
            model.setShow(true);
            switch (i) {
                case 0:
                    //日
                    model.setName(FenvinorApplication.getAppContext().getString(R.string.days));
                    model.setType(ProgramSwitchModel.Type.DAY_UNIT);
                    model.setSelectedState(time.showDay);
                    break;

                case 1:
                    //时
                    model.setName(FenvinorApplication.getAppContext().getString(R.string.hours));
                    model.setType(ProgramSwitchModel.Type.HOUR_UNIT);
                    model.setSelectedState(time.showHour);
                    break;

                case 2:
                    //分
                    model.setName(FenvinorApplication.getAppContext().getString(R.string.minutes));
                    model.setType(ProgramSwitchModel.Type.MINUTE_UNIT);
                    model.setSelectedState(time.showMinute);
                    break;

                case 3:
                    //秒
                    model.setName(FenvinorApplication.getAppContext().getString(R.string.seconds));
                    model.setType(ProgramSwitchModel.Type.SECOND_UNIT);
                    model.setSelectedState(time.showSecond);
                    break;

                case 4:
                    //ms
                    model.setName("ms");
                    model.setType(ProgramSwitchModel.Type.MS_UNIT);
                    model.setSelectedState(time.showMs);
                    break;

            }
            // Unit rows share the PROGRAM_SWITCH tag, so they use the same switch rows as the
            // program and week screens.
            model.setItemType(ItemType.PROGRAM_SWITCH);
            list.add(model);
        }
        return list;
    }

    /**
     * 创建区域类型为温湿度计分组
     */
    public static List<SectionModel> buildTemperatureSections(int viewIndex) {
        // A viewIndex of 0 gives three headers: temperature, humidity and settings. A viewIndex of
        // 1 gives only the temperature header, and any other value gives an empty list. These
        // headers get a name only; no item type is set on them here, unlike the headers built by
        // the other builders.
        List<SectionModel> list = new ArrayList<>();
        if (viewIndex == 0) {
            for (int i = 0; i < 3; i++) {
                SectionModel model = new SectionModel();
                // i runs only from 0 to 2, so each header gets exactly one name and the switch
                // needs no default.
                switch (i) {
                    case 0:
                        model.setSectionName(
                                FenvinorApplication.getAppContext().getString(R.string.temprature));
                        break;
                    case 1:
                        model.setSectionName(
                                FenvinorApplication.getAppContext().getString(R.string.humidity));
                        break;
                    case 2:
                        model.setSectionName(
                                FenvinorApplication.getAppContext().getString(R.string.temp_humidity_setting));
                        break;
                }
                list.add(model);
            }

        } else if (viewIndex == 1) {
            SectionModel model = new SectionModel();
            model.setSectionName(
                    FenvinorApplication.getAppContext().getString(R.string.temprature));
            list.add(model);
        }
        return list;
    }
}
