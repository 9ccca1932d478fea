package com.fenvinor.applibs.common.util;

import android.content.Context;

import com.fenvinor.applibs.entity.enumeration.ProgramType;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The list of programs kept on the phone (single- and full-colour, newest first), one JSON file
 * beside the programs. The editors add or update their entry on save; the program lists read and
 * delete entries.
 */
public class ProgramListHelper {
    private static final Object LOCK = new Object();
    private final File listFile;

    public ProgramListHelper(Context context) {
        listFile = new File(FileHelper.getProgramDirPath(context), "ProgramList.json");
    }

    /** One program: the shared ProgramConfig plus whether the simplified editor made it. */
    public class ProgramConfig extends com.fenvinor.applibs.common.model.ProgramConfig {
        private boolean isOrdinaryProgram;

        public ProgramConfig(String programId, String programName, int screenWidth, int screenHeight, int colorLevel,
                             int grayLevel, int type, Date updateTime) {
            super(programId, programName, screenWidth, screenHeight, colorLevel, grayLevel, type, updateTime);
        }

        /** A full-colour program: its program series is kept as the card model. */
        public ProgramConfig(String programId, String programName, int screenWidth, int screenHeight, int colorLevel,
                             int grayLevel, int type, Date updateTime, ProgramType programType) {
            this(programId, programName, screenWidth, screenHeight, colorLevel, grayLevel, type, updateTime);
            setCardModel(programType == null ? null : programType.toString());
        }

        @Override
        public boolean getIsOrdinaryProgram() {
            return isOrdinaryProgram;
        }

        public void setOrdinaryProgram(boolean ordinaryProgram) {
            isOrdinaryProgram = ordinaryProgram;
        }

        public void setProgramType(ProgramType programType) {
            setCardModel(programType == null ? null : programType.toString());
        }

        /** The program series, or null when none was kept. */
        public ProgramType getProgramType() {
            return getCardModel() == null ? null : ProgramType.getTypeOf(getCardModel());
        }
    }

    public List<ProgramConfig> getProgramList() {
        synchronized (LOCK) {
            List<ProgramConfig> list = null;
            String json = listFile.exists() ? FileHelper.ReadFile(listFile.getPath()) : null;
            if (json != null && json.length() > 0) {
                list = new Gson().fromJson(json, new TypeToken<List<ProgramConfig>>() {
                }.getType());
            }
            return list == null ? new ArrayList<ProgramConfig>() : list;
        }
    }

    /** The programs a card can be offered; the callers match them to it by size and modes. */
    public List<ProgramConfig> getProgramList(String cardId) {
        return getProgramList();
    }

    /** Puts the program first, in place of an older entry with the same id. */
    public void createOrUpdateProgramList(ProgramConfig config) {
        synchronized (LOCK) {
            List<ProgramConfig> list = getProgramList();
            remove(list, config.getProgramId());
            list.add(0, config);
            try {
                save(list);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** Removes the program's entry; throws when the list holds no such program or cannot be written. */
    public void deleteProgramList(ProgramConfig config) throws IOException {
        deleteById(config.getProgramId());
    }

    /** Removes the entry of the program id; false when there is none or the list cannot be written. */
    public boolean delete(String programId) {
        try {
            deleteById(programId);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private void deleteById(String programId) throws IOException {
        synchronized (LOCK) {
            List<ProgramConfig> list = getProgramList();
            if (!remove(list, programId)) {
                throw new IOException("no program " + programId);
            }
            save(list);
        }
    }

    private static boolean remove(List<ProgramConfig> list, String programId) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getProgramId().equals(programId)) {
                list.remove(i);
                return true;
            }
        }
        return false;
    }

    private void save(List<ProgramConfig> list) throws IOException {
        if (!FileHelper.writeData(new Gson().toJson(list), listFile.getPath())) {
            throw new IOException("cannot write " + listFile);
        }
    }
}
