/*
 * Serializes one program into a byte list: a fixed head, a validity window, a border block or a
 * single zero byte, then a table of 4-byte area offsets and the area contents. The color and gray
 * levels given at construction are passed to BorderPackageInfo and AreaPackageInfo. Areas flagged
 * as covered are dropped first, so the area count, the offsets and the contents all cover only the
 * remaining areas. Area offsets count from the start of this program's own bytes.
 */
package cn.fenvinor.programpackage;

import android.content.Context;

import cn.fenvinor.simplecolorprogram.Utils;
import cn.fenvinor.simplecolorprogram.edit.Program;
import cn.fenvinor.simplecolorprogram.edit.ProgramArea;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * hds
 */

public class ProgramPackageInfo {
    private int mColorLevel;
    private int mGrayLevel;

    public ProgramPackageInfo(int colorLevel, int grayLevel) {
        this.mColorLevel = colorLevel;
        this.mGrayLevel = grayLevel;
    }

    /**
     * Builds the parameter bytes of one program, followed by its area offsets and area contents.
     */
    public List<Byte> getProgramParams(Context context, Program program) {
        List<Byte> paramsByteList = new ArrayList<>();
        //write program head
        paramsByteList.add((byte) ProgramParams.SC_SCREEN_HEAD);//C
        paramsByteList.add((byte) ProgramParams.SC_PROGRAM_HEAD);//P
        byte[] areaHeadLength = Utils.intToByteArray(ProgramParams.SC_PROGRAM_HEAD_LENGTH, 2);
        for (byte b : areaHeadLength) {
            paramsByteList.add(b);
        }
        // The uncovered areas must be known before the head is written, because their count goes
        // into the next byte.
        List<ProgramArea> usePrograms = getUseProgramAreas(program);

        //write programArea count
        paramsByteList.add(Utils.intToByteArray(usePrograms.size(), 1)[0]);
        //write PlayTimes
        paramsByteList.add((byte) ProgramParams.SC_PARAMS_NUMBER_0);
        //write Reserved
        for (int i = 0; i < ProgramParams.SC_PARAMS_NUMBER_3; i++) {
            paramsByteList.add((byte) ProgramParams.SC_PARAMS_NUMBER_0);
        }
        //write PlayTotalSeconds
        byte[] playTotalSeconds = Utils.intToByteArray(86399, 3);
        for (byte b : playTotalSeconds) {
            paramsByteList.add(b);
        }
        //write Reserved
        paramsByteList.add((byte) ProgramParams.SC_PARAMS_NUMBER_0);
        //write StaticSeconds
        byte[] staticSeconds = Utils.intToByteArray(600, 3);
        for (byte b: staticSeconds) {
            paramsByteList.add(b);
        }
        //write defaultImage
        paramsByteList.add((byte) 127);
        //write Reserved
        paramsByteList.add((byte) ProgramParams.SC_PARAMS_NUMBER_0);
        //write effective date start
        Date startTime = Utils.getSimpleDate("yyyy-MM-dd", new Date());
        // The start is the date from getSimpleDate converted to whole seconds since the epoch and
        // cast to int.
        byte[] startTotalSeconds = Utils.intToByteArray((int)(startTime.getTime()/1000), 4);
        for (byte b: startTotalSeconds) {
            paramsByteList.add(b);
        }
        //effective date ends eight days after the start
        byte[] endTotalSeconds = Utils.intToByteArray((int)(startTime.getTime()/1000)+864000-172800-1, 4);
        for (byte b: endTotalSeconds) {
            paramsByteList.add(b);
        }

        // program and program.border must be non-null here; with no border shown, a single zero
        // byte takes the block's place.
        if (program.border.showBorder) {
            BorderPackageInfo borderParams = new BorderPackageInfo();
            List<Byte>borderBytes = borderParams.getBorderParams(program.border,mColorLevel,mGrayLevel);
            paramsByteList.addAll(borderBytes);
        }else {
            paramsByteList.add((byte)ProgramParams.SC_PARAMS_NUMBER_0);
        }

        // Example: if 30 bytes are already written and there are two areas, the first offset is 30
        // + 8 = 38. The second is 38 plus the first area's length.
        int position = usePrograms.size() * 4;
        List<Byte> positionByteList = new ArrayList<>();
        List<Byte> areasByteList = new ArrayList<>();
        AreaPackageInfo areaPackageInfo = new AreaPackageInfo(mColorLevel, mGrayLevel);
        for (int i = 0; i < usePrograms.size(); i++) {
            byte[] positions = Utils.intToByteArray(paramsByteList.size() + position, 4);
            for (byte b : positions) {
                positionByteList.add(b);
            }
            List<Byte> params = areaPackageInfo.getAreaParams(context, usePrograms.get(i));
            areasByteList.addAll(params);
            position += params.size();
        }
        //write area offsets
        paramsByteList.addAll(positionByteList);
        //write area content
        paramsByteList.addAll(areasByteList);
        return paramsByteList;
    }

    /**
     * Returns the areas of the program that are not covered.
     */
    private List<ProgramArea> getUseProgramAreas(Program program) {
        List<ProgramArea> usePrograms = new ArrayList<>();
        if (null == program || null == program.programAreas) {
            return usePrograms;
        }
        for (ProgramArea programArea: program.programAreas) {
            if (!programArea.isCovered) {
                usePrograms.add(programArea);
            }
        }
        return usePrograms;
    }

}
