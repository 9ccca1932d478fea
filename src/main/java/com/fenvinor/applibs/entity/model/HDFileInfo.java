/*
 * Takes a snapshot of a file when the object is built: its absolute path, MD5 from Md5Utils, byte
 * length, an existence flag and a caller-supplied key. The fields are public and are not refreshed
 * if the file changes later.
 */
package com.fenvinor.applibs.entity.model;

import android.util.Log;

import com.fenvinor.applibs.common.file.Md5Utils;

import java.io.File;

public class HDFileInfo {
    /**
     * Neither constructor assigns uri, so it keeps this default.
     */
    public String uri = "unknow";
    public String key;
    public String path;
    public String md5;
    public long length;
    public boolean exists;

    public HDFileInfo(File file) {
        this(file, "");
    }

    public HDFileInfo(File file, String key) {
        // For a null or missing file, only exists is set to false; key, path and md5 stay null and
        // length stays 0, even though a key was passed.
        if (file != null && file.exists()) {
            this.key = key;
            this.path = file.getAbsolutePath();
            this.md5 = getFileMD5(file);
            this.length = getFileSize(file);
            this.exists = true;
        } else {
            this.exists = false;
        }
    }

    private static long getFileSize(File file) {
        if (file != null && file.exists()) {
            return file.length();
        }else{
            Log.e("HDFileInfo","file is not exists");
        }
        // Returns -1 for a missing file; the constructor calls this only after its own existence
        // check.
        return -1;
    }

    private static String getFileMD5(File file) {
        return Md5Utils.computeFileMd5(file);
    }
}
