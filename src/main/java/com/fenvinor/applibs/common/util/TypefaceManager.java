/*
 * Keeps one shared static list of font models and returns a Typeface for a font name. The list
 * starts from a JSON asset of built-in and bundled fonts. It is then extended with fonts described
 * in a setting file in the font library directory; each of those is loaded only when its file is
 * present and its download record has state 4. If nothing loads, three system families are used.
 * getInstance builds the list when it is missing or empty, loadAllFonts rebuilds it in place, and
 * loadTypeface reloads a named font from disk on a background thread and posts a FontDownloadEvent
 * through EventBus.
 */
package com.fenvinor.applibs.common.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvinor.applibs.entity.model.FontDownloadEvent;
import com.fenvinor.applibs.entity.model.FontManageServerModel;
import com.fenvinor.applibs.entity.model.FontTypefaceModel;
import com.lzy.okhttpserver.download.DownloadInfo;
import com.lzy.okhttpserver.download.db.DownloadDBManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class TypefaceManager {

    /**
     * The single instance handed out by getInstance. The font data itself lives in the static
     * allFonts, so every caller shares it.
     */
    private static final TypefaceManager manager = new TypefaceManager();

    /**
     * Null until getInstance, loadAllFonts or loadTypeface first fills it. getAllFonts,
     * getTypeface and checkTypefaceExist read it directly.
     */
    private static List<FontTypefaceModel> allFonts;

    //fonts the configuration file, save the font name and path corresponding configuration file
    public static final String CONFIG_PATH = "FontsSetting.json";

    public static final String BASE_URL = "https://fonts.vendor.example/font/";

    private TypefaceManager(){
    }

    public static TypefaceManager getInstance(Context c){
        // The list is rebuilt only when it is missing or empty, so later calls reuse it until
        // loadAllFonts refreshes it.
        if (allFonts == null || allFonts.size() <= 0){
            allFonts = loadFonts(c);
        }
        return manager;
    }

    //loading fonts
    private static List<FontTypefaceModel> loadFonts(Context c){
        List<FontTypefaceModel> fonts = new ArrayList<>();
        try {
            String jsonStr = getAssetsJsonStr(c);
            // An empty string means the asset could not be read. The library directory fonts are
            // then skipped as well, and the method falls through to the defaults.
            if (jsonStr != null && !"".equals(jsonStr)){
                JSONArray jsonArray = new JSONArray(jsonStr);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String name = jsonObject.getString("font_name");
                    String path = jsonObject.getString("font_path");
                    boolean isLocal = jsonObject.getBoolean("local");
                    boolean manage = jsonObject.getBoolean("manage");
                    // Only entries marked local are added from the asset. The three system family
                    // names map to built-in typefaces, and any other name is loaded from the
                    // assets fonts folder using its font_path.
                    if (isLocal) {
                        //internal font
                        Typeface typeface;
                        switch (name ){
                            case "SANS_SERIF":
                                typeface = Typeface.SANS_SERIF;
                                break;
                            case "MONOSPACE":
                                typeface = Typeface.MONOSPACE;
                                break;
                            case "SERIF":
                                typeface = Typeface.SERIF;
                                break;
                            default:
                                typeface = Typeface.createFromAsset(c.getAssets(), "fonts/" + path);
                                break;
                        }

                        FontTypefaceModel fontTypefaceModel = new FontTypefaceModel();
                        fontTypefaceModel.setFontName(name);
                        fontTypefaceModel.setFontPath(path);
                        fontTypefaceModel.setLocalFont(true);
                        fontTypefaceModel.setManage(manage);
                        fontTypefaceModel.setTypeface(typeface);
                        fonts.add(fontTypefaceModel);
                    }
                }
                //extend fonts
                getSDFonts(c, fonts);
            }
        } catch (Exception e) {
            // Any parse or load failure stops reading; fonts added before the failure are kept.
            e.printStackTrace();
        }
        // If nothing was added, the three system families take its place, so the returned list is
        // never empty.
        if(fonts.size() <= 0){
            fonts = addDefaultTypeface();
        }
        return fonts;
    }

    //load the fonts listed in the setting file from the fonts directory and add them to the list
    private static void getSDFonts(Context context, List<FontTypefaceModel> list){
        String fontRootPath = FileHelper.getFontLibraryFilePath(context);
        if(!TextUtils.isEmpty(fontRootPath)){
            File directoryFile = new File(fontRootPath);
            if(directoryFile.isDirectory()){
                // The directory is listed once, and every setting entry is matched against that
                // listing by file name.
                File[] allFontFiles = directoryFile.listFiles();
                // Each entry in the setting file becomes a model whether or not its file exists.
                // Entries that cannot be loaded get a null typeface and local set to false.
                List<FontManageServerModel> settingFontsModel = parseFontSettingJson(context);
                for (int i=0; i<settingFontsModel.size(); i++) {
                    FontManageServerModel item = settingFontsModel.get(i);
                    String fontName = item.font_name;
                    String fontPath = item.font_path;
                    String pre_path = item.font_preview;
                    FontTypefaceModel fontTypefaceModel = new FontTypefaceModel();
                    fontTypefaceModel.setFontName(fontName);
                    fontTypefaceModel.setFontPath(fontPath);
                    fontTypefaceModel.setPrePath(pre_path);
                    fontTypefaceModel.setManage(true);
                    //checkExists
                    Typeface typeface = null;
                    File existFile = checkSDFontExist(fontPath, allFontFiles);
                    if(existFile != null){
                        // The download record is looked up by font path. Only a record whose state
                        // equals 4 lets the file be loaded, so a file that is present but has no
                        // such record stays non-local.
                        DownloadInfo downloadInfo = DownloadDBManager.INSTANCE.get(fontPath);
                        if(downloadInfo != null && downloadInfo.getState() == 4) {
                            fontTypefaceModel.setLocalFont(true);
                            typeface = Typeface.createFromFile(existFile.getAbsolutePath());
                        }else{
                            fontTypefaceModel.setLocalFont(false);
                        }
                    }else{
                        fontTypefaceModel.setLocalFont(false);
                    }
                    fontTypefaceModel.setTypeface(typeface);
                    list.add(fontTypefaceModel);
                }
            }
        }
    }

    //check the font file is exist
    private static File checkSDFontExist(String fontPath, File[] allFontFiles){
        // Compares against file names only, not full paths, and returns the first match or null.
        File exsitFile = null;
        for(int x = 0; x < allFontFiles.length; x++){
            File item = allFontFiles[x];
            if(fontPath.equals(item.getName())){
                exsitFile = item;
                break;
            }
        }
        return exsitFile;
    }

    //read fonts/FontsSetting.json from assets
    private static String getAssetsJsonStr(Context context){
        String Result = "";
        try {
            // Reads the whole asset into memory in 1 KB chunks, then decodes it with the platform
            // default charset.
            InputStream in = context.getAssets().open("fonts/FontsSetting.json");
            byte [] buffer = new byte[1024];
            ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
            int ch;
            while ((ch = in.read(buffer)) != -1) {
                bytestream.write(buffer, 0, ch);
            }
            byte data [] = bytestream.toByteArray();
            Result = new String(data);
            in.close();
            bytestream.close();
        } catch(IOException e){
            // A read failure returns an empty string, which loadFonts treats as no configuration.
            Result = "";
        } catch(Exception e){
        }
        return Result;
    }

    //add default fonts if no font was loaded
    private static List<FontTypefaceModel> addDefaultTypeface(){
        // Fallback set of the three system families, all marked local and not managed; their paths
        // are labels, not files.
        List<FontTypefaceModel> lstFonts = new ArrayList<>();
        Typeface typeface = Typeface.SANS_SERIF;
        FontTypefaceModel fontTypefaceModel = new FontTypefaceModel();
        fontTypefaceModel.setTypeface(typeface);
        fontTypefaceModel.setLocalFont(true);
        fontTypefaceModel.setManage(false);
        fontTypefaceModel.setFontName("SANS_SERIF");
        fontTypefaceModel.setFontPath("Typeface.SANS_SERIF");
        lstFonts.add(fontTypefaceModel);

        Typeface typeface1 = Typeface.MONOSPACE;
        fontTypefaceModel = new FontTypefaceModel();
        fontTypefaceModel.setTypeface(typeface1);
        fontTypefaceModel.setLocalFont(true);
        fontTypefaceModel.setManage(false);
        fontTypefaceModel.setFontName("MONOSPACE");
        fontTypefaceModel.setFontPath("Typeface.MONOSPACE");
        lstFonts.add(fontTypefaceModel);

        Typeface typeface2 = Typeface.SERIF;
        fontTypefaceModel = new FontTypefaceModel();
        fontTypefaceModel.setTypeface(typeface2);
        fontTypefaceModel.setLocalFont(true);
        fontTypefaceModel.setManage(false);
        fontTypefaceModel.setFontName("SERIF");
        fontTypefaceModel.setFontPath("Typeface.SERIF");
        lstFonts.add(fontTypefaceModel);

        return lstFonts;
    }


    public List<FontTypefaceModel> getAllFonts(){
        return allFonts;
    }

    /**
     * Clears and refills the existing list object instead of replacing it, so holders of the list
     * returned by getAllFonts see the new contents.
     */
    public static void loadAllFonts(Context c){
        if(allFonts != null){
            allFonts.clear();
        }else{
            allFonts = new ArrayList<>();
        }
        List<FontTypefaceModel> fonts = loadFonts(c);
        allFonts.addAll(fonts);
    }

    public void loadTypeface(final Context context, String fontName){
        final String fontRootPath = FileHelper.getFontLibraryFilePath(context);
        if(!TextUtils.isEmpty(fontRootPath)){
            File directoryFile = new File(fontRootPath);
            if(directoryFile.isDirectory()){
                final File[] allFontFiles = directoryFile.listFiles();
                if (allFonts == null || allFonts.size() <= 0){
                    allFonts = loadFonts(context);
                }
                final String finalFontName = fontName;
                // Matching and file loading run off the calling thread. Results arrive only
                // through the posted event, and only for files in the listing taken before the
                // thread started.
                new Thread(){
                    @Override
                    public void run() {
                        super.run();
                        for (int i = 0; i < allFonts.size(); i++) {
                            FontTypefaceModel item = allFonts.get(i);
                            String fontName = item.getFontName();
                            // Every model with this name is handled, not just the first one.
                            if(fontName.equals(finalFontName)){
                                String fontPath = item.getFontPath();
                                File existFile = checkSDFontExist(fontPath, allFontFiles);
                                Typeface typeface = null;
                                if(existFile != null){
                                    try{
                                        item.setLocalFont(true);
                                        item.setDownloading(false);
                                        typeface = Typeface.createFromFile(existFile.getAbsolutePath());
                                    }catch(Exception e){
                                        e.printStackTrace();
                                        item.setLocalFont(false);
                                        item.setDownloading(false);
                                    }
                                    item.setTypeface(typeface);
                                    FontDownloadEvent fontDownloadEvent = new FontDownloadEvent();
                                    fontDownloadEvent.model = item;
                                    fontDownloadEvent.progress = 100.0f;
                                    fontDownloadEvent.success = true;
                                    fontDownloadEvent.error = false;
                                    EventBus.getDefault().post(fontDownloadEvent);
                                }
                            }
                        }
                    }
                }.start();

            }
        }
    }

    //falls back to "\u5b8b\u4f53", then to the default typeface, so that null is never returned
    public Typeface getTypeface(String fontName){
        Typeface typeface = null;
        // Takes the first model whose name matches. A match with a null typeface still goes on to
        // the fallbacks below.
        for (FontTypefaceModel fontTypefaceModel : allFonts) {
            String familyName = fontTypefaceModel.getFontName();
            if(familyName.equals(fontName)){
                typeface = fontTypefaceModel.getTypeface();
                break;
            }
        }
        // The name check limits the recursion to one level, because looking up the fallback name
        // itself never calls again.
        if(typeface == null && !"\u5b8b\u4f53".equals(fontName)){
            typeface = getTypeface("\u5b8b\u4f53");
        }
        if(typeface == null){
            typeface = Typeface.DEFAULT;
        }
        return typeface;
    }

    //whether a font with this name has a loaded typeface
    public boolean checkTypefaceExist(String fontName){
        boolean find = false;
        for (FontTypefaceModel fontTypefaceModel : allFonts) {
            String familyName = fontTypefaceModel.getFontName();
            // A name match whose typeface is null, such as a managed font whose file has not been
            // loaded, does not count.
            if(familyName.equals(fontName) && fontTypefaceModel.getTypeface() != null){
                find = true;
                break;
            }
        }
        return find;
    }

    /**
     * check the configuration file exists
     */
    public static boolean checkFontSettingFileExist(Context context){
        boolean isExists = false;
        String rootPath = FileHelper.getFontLibraryFilePath(context);
        try{
            File fontSettingFile = new File(rootPath, CONFIG_PATH);
            // An empty file counts as missing, as does any exception while checking.
            if(fontSettingFile.exists() && fontSettingFile.length() > 0){
                isExists = true;
            }else{
                isExists = false;
            }
        }catch(Exception e){
            e.printStackTrace();
            isExists = false;
        }
        return isExists;
    }

    /**
     * Resolve the local font setting file
     */
    public static List<FontManageServerModel> parseFontSettingJson(Context context){
        //read settingJsonFile
        List<FontManageServerModel> list = null;
        // A missing directory path or any read or parse failure yields an empty list.
        String settingFilePath = FileHelper.getFontLibraryFilePath(context);
        if(TextUtils.isEmpty(settingFilePath)){
            list = new ArrayList<>();
        }else{
            FileReader fileReader = null;
            try{
                // Reads CONFIG_PATH from the font library directory, not the asset copy that
                // getAssetsJsonStr reads.
                File fontSettingFile = new File(settingFilePath, CONFIG_PATH);
                fileReader = new FileReader(fontSettingFile);
                Gson gson = new Gson();
                list = gson.fromJson(
                        fileReader,
                        new TypeToken<List<FontManageServerModel>>() {}.getType()
                );
            }catch(Exception e){
                e.printStackTrace();
                list = new ArrayList<>();
            }finally{
                // The reader is closed in finally, so it is released whether parsing succeeded or
                // failed.
                if(fileReader != null){
                    try{
                        fileReader.close();
                    }catch(IOException e){
                        e.printStackTrace();
                    }
                }
            }
        }
        return list;
    }

}
