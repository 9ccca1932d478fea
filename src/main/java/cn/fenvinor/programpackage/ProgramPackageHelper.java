/*
 * Serializes a screen's programs into one binary file in the app's external cache and returns its
 * path. It returns "" when there is nothing to write or the write fails. createProgramFile writes
 * a short screen head, then a 4-byte offset per program, then each program's bytes from
 * ProgramPackageInfo. Offsets count from the start of the file. createFile turns the byte list
 * into an array via arrayListToBytes and writes it under a timestamp name.
 */
package cn.fenvinor.programpackage;

import android.content.Context;

import cn.fenvinor.simplecolorprogram.Utils;
import cn.fenvinor.simplecolorprogram.edit.Program;
import cn.fenvinor.simplecolorprogram.edit.SingleColorScreen;

import com.fenvinor.applibs.common.util.FileHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * hds
 */

public class ProgramPackageHelper {
    public String createProgramFile(Context context, SingleColorScreen screen){
        if (null == screen || null == screen.programs || screen.programs.size() <= 0) {
            return "";
        }
        // Only programs with at least one area are kept; the loop below re-applies the same test
        // to screen.programs so the count written here matches the number of offsets and program
        // blocks.
        List<Program> programs = new ArrayList<>();
        for (Program program: screen.programs) {
            if (null == program || null == program.programAreas || program.programAreas.size() <= 0) {
                continue;
            }
            programs.add(program);
        }
        if (programs.size() <= 0) {
            return "";
        }
        List<Byte> paramByteList = new ArrayList<>();
        //write screen head
        paramByteList.add((byte)ProgramPackageParams.SC_PARAMS_HEAD);//H
        paramByteList.add((byte)ProgramPackageParams.SC_SCREEN_HEAD);//C
        paramByteList.add((byte)ProgramPackageParams.SC_SCREEN_LENGTH);//screen length

        //write programs count
        byte[] programsCount = Utils.intToByteArray(programs.size(),2);
        for (byte b: programsCount) {
            paramByteList.add(b);
        }
        //write pray length
        byte[] prays = Utils.intToByteArray(ProgramPackageParams.SC_PRAY_LENGTH,4);
        for (byte b: prays) {
            paramByteList.add(b);
        }

        // The offset table takes 4 bytes per program. This running value starts as the table size
        // and grows by each program's length, so every offset points past the head, the table and
        // all earlier programs.
        int programPositionLength= programs.size()*4;
        List<Byte> positionByteList = new ArrayList<>();
        List<Byte> programByteList = new ArrayList<>();
        //write program info
        for (int j = 0; j< screen.programs.size(); j++) {
            if (null == screen.programs.get(j)
                    || null == screen.programs.get(j).programAreas
                    || screen.programs.get(j).programAreas.size() <= 0){
                continue;
            }
            // Example: with a 9-byte head and two kept programs, the first offset is 9 + 8 = 17.
            // The second is 17 plus the first program's byte count.
            byte[] positions = Utils.intToByteArray(paramByteList.size()+programPositionLength,4);
            for (byte b: positions) {
                positionByteList.add(b);
            }
            // Each program gets a fresh encoder that carries the screen's color and gray levels
            // down to its border and areas.
            ProgramPackageInfo info = new ProgramPackageInfo(screen.colorLevel,screen.grayLevel);
            List<Byte> params = info.getProgramParams(context,screen.programs.get(j));
            programByteList.addAll(params);
            programPositionLength += params.size();
        }
        paramByteList.addAll(positionByteList);
        paramByteList.addAll(programByteList);
        String filePath = "";
        if (null != paramByteList && paramByteList.size() > 0) {
            filePath = createFile(context,paramByteList);
        }
        return filePath;
    }



    private String createFile(Context context,List<Byte> bytes){
        byte[] buffer = arrayListToBytes(bytes);
        // The name has one-second resolution, so two files built within the same second share a
        // path; the existing file is deleted and overwritten.
        String name =  Utils.getFormatDate("yyyyMMddHHmmss", new Date()) + ".hds";
        String path = FileHelper.getExternalCacheDir(context) + "/programs";
        Utils.checkFileExist(path);
        path = path + "/" + name;
        File file = new File(path);
        if(file.exists()){
            file.delete();
        }
        try {
            FileOutputStream bw= new FileOutputStream
                    (file);
            // The finally block closes the stream even when write throws; that IOException is then
            // caught below and the method returns "".
            try {
                bw.write(buffer);
            } finally {
                bw.close();
            }
            return file.getPath();
        } catch (FileNotFoundException e) {
            return "";
        } catch (IOException e) {
            return "";
        }

    }

    /**
     * Unboxes each Byte into a primitive array; a null or empty list yields a zero-length array.
     */
    private byte[] arrayListToBytes(List<Byte> bytes){
        byte[] bytesRes;
        if (bytes != null && bytes.size() != 0) {
            bytesRes = new byte[bytes.size()];
            for (int i = 0; i < bytes.size(); i++) {
                bytesRes[i] = bytes.get(i);
            }
        } else {
            bytesRes = new byte[0];
        }
        return bytesRes;
    }
}
