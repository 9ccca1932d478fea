package com.fenvinor.applibs.common.util;

import android.content.Context;

import com.fenvinor.applibs.common.CardManager;
import com.fenvinor.applibs.common.model.ProgramConfig;
import com.fenvinor.applibs.entity.Card;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The list of the programs made on this phone (a JSON array of ProgramConfig in the program
 * folder), keyed by program id, newest entry last.
 */
public class ProgramListHelper {
    private final Context mContext;

    public ProgramListHelper(Context context) {
        mContext = context;
    }

    /** Every kept program; empty when there are none or the file is bad. */
    public synchronized List<ProgramConfig> getProgramList() {
        List<ProgramConfig> list = null;
        String json = FileHelper.ReadFile(getListFilePath());
        if (json != null) {
            try {
                list = new Gson().fromJson(json, new TypeToken<List<ProgramConfig>>() {}.getType());
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return list == null ? new ArrayList<ProgramConfig>() : list;
    }

    /** The programs of the card's kind (single or full colour); all of them for an unknown card. */
    public List<ProgramConfig> getProgramList(String cardId) {
        List<ProgramConfig> list = getProgramList();
        Card card = CardManager.getInstance().getCard(cardId);
        if (card != null && card.getType() != null) {
            for (Iterator<ProgramConfig> it = list.iterator(); it.hasNext(); ) {
                if (it.next().getType() != card.getType().ordinal()) {
                    it.remove();
                }
            }
        }
        return list;
    }

    /** Keeps the program, replacing the entry of the same id. */
    public synchronized void createOrUpdateProgramList(ProgramConfig config) {
        List<ProgramConfig> list = getProgramList();
        removeId(list, config.getProgramId());
        list.add(config);
        save(list);
    }

    public void deleteProgramList(ProgramConfig config) throws Exception {
        if (!delete(config.getProgramId())) {
            throw new Exception("program list not written");
        }
    }

    /** Drops the program's entry; false when the list could not be written. */
    public synchronized boolean delete(String programId) {
        List<ProgramConfig> list = getProgramList();
        removeId(list, programId);
        return save(list);
    }

    private static void removeId(List<ProgramConfig> list, String programId) {
        for (Iterator<ProgramConfig> it = list.iterator(); it.hasNext(); ) {
            if (it.next().getProgramId().equals(programId)) {
                it.remove();
            }
        }
    }

    private boolean save(List<ProgramConfig> list) {
        return FileHelper.writeData(new Gson().toJson(list), getListFilePath());
    }

    private String getListFilePath() {
        return new File(FileHelper.getProgramDirPath(mContext), "programlist.json").getAbsolutePath();
    }
}
