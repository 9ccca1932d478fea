/*
 * Loads a list of named typefaces from a JSON settings file in the app assets and looks them up by
 * name, falling back to a system face. getInstance and getTypefaceByFamilyName both fill the
 * static allFonts list when it is null or empty, so the first call of either triggers loading and
 * later calls reuse the list. Each list entry is a single-entry map from a font name to its
 * Typeface, in file order. When nothing loads, the list holds the three system faces instead.
 */
package cn.fenvinor.richeditor;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TypefaceManager {
    /**
     * Created eagerly; the instance holds no state of its own, since all font data lives in the
     * static allFonts.
     */
    private static final TypefaceManager manager = new TypefaceManager();
    /**
     * Public and static, so every caller shares it; if it is set to null or emptied, the next
     * getInstance or lookup reloads it.
     */
    public static List<Map<String, Typeface>> allFonts;

    private TypefaceManager(){
    }

    /**
     * Ensures the font list is loaded before handing out the singleton; the context is only used
     * when loading is needed.
     */
    public static TypefaceManager getInstance(Context context){
        getFonts(context);
        return manager;
    }

    private static void getFonts(Context context){
        if(allFonts == null || allFonts.size()<= 0){
            allFonts = loadFonts(context);
        }
    }

    /**
     * Expects a JSON array of objects with font_name. Names other than SANS_SERIF, MONOSPACE and
     * SERIF also need font_path, resolved under assets/fonts/.
     */
    private static List<Map<String, Typeface>> loadFonts(Context context){
        // Entries are added as they parse, so a JSONException part-way keeps the fonts before it;
        // if the third item lacks font_name, the first two remain.
        List<Map<String, Typeface>> fonts = new ArrayList<Map<String, Typeface>>();
        try{
            String jsonStr = getAssetsJsonStr(context); //获取字体配置文件
                                                        //Get font configuration file
            if(jsonStr != null && !"".equals(jsonStr)){
                JSONArray jsonArray = new JSONArray(jsonStr);
                for(int i = 0; i < jsonArray.length() ; i++){
                    Map<String, Typeface> font = new HashMap<String, Typeface>();
                    JSONObject jsonItem = jsonArray.getJSONObject(i);
                    String faceName = jsonItem.getString("font_name");
                    Typeface faceType;
                    // The three built-in names map to system typefaces and ignore font_path.
                    switch (faceName){
                        case "SANS_SERIF":
                            faceType = Typeface.SANS_SERIF;
                            break;
                        case "MONOSPACE":
                            faceType = Typeface.MONOSPACE;
                            break;
                        case "SERIF":
                            faceType = Typeface.SERIF;
                            break;
                        default:
                            faceType = Typeface.createFromAsset(context.getAssets(),
                                    "fonts/" + jsonItem.getString("font_path"));
                            break;
                    }
                    font.put(faceName, faceType);
                    fonts.add(font);
                }
            }
            // Entries from this source are appended after the asset ones and always load by
            // font_path from fonts/ under external storage; with the empty string getSDCardJsonStr
            // returns, this block is skipped.
            jsonStr = getSDCardJsonStr(); //获取SD卡字体配置文件
                                          //Get SD card font configuration file
            if(jsonStr != null && !"".equals(jsonStr)){
                JSONArray jsonArray = new JSONArray(jsonStr);
                for(int i = 0; i < jsonArray.length() ; i++){
                    Map<String, Typeface> font = new HashMap<String, Typeface>();
                    JSONObject jsonItem = jsonArray.getJSONObject(i);
                    File sdCardDir = Environment.getExternalStorageDirectory();
                    Typeface faceType;
                    faceType = Typeface.createFromFile(sdCardDir.getPath()
                            + "/fonts/" + jsonItem.getString("font_path") );
                    font.put(jsonItem.getString("font_name"), faceType);
                    fonts.add(font);
                }
            }
        }catch (JSONException jsonEx){
        }
        // Falls back to the three system faces when neither source produced an entry, including
        // when the asset file is missing or unreadable.
        if(fonts.size() <= 0){
            fonts = addDefaultTypeface();
        }

        return fonts;
    }


    public Typeface getTypefaceByFamilyName(String typefaceName, Context context){
        // 通过配置文件拿到字体样式 或者 系统默认的字体样式
        // Get the font style from the configuration file, or the system default font style
        if(allFonts == null || allFonts.size() <= 0){
            allFonts = loadFonts(context);
        }

        Typeface typeface = null;
        // The list is scanned in order and the first map holding the name wins, so an asset entry
        // shadows a later one of the same name; unknown names get SANS_SERIF.
        for(Map<String, Typeface> fontItem : allFonts) {
            if(fontItem.containsKey(typefaceName)){
                typeface = fontItem.get(typefaceName);
                break;
            }
        }

        if(typeface == null){
            typeface = Typeface.SANS_SERIF;
        }
        return typeface;
    }

    private static String getSDCardJsonStr(){
        //如果想通过sdcard设置字体的话可以在这里进行操作
        //If you want to set the font through the sdcard, you can do it here
        return "";
    }

    private static String getAssetsJsonStr(Context context){
        String jsonStr = "";
        try {
            AssetManager assetManager = context.getAssets();
            // The whole file is read in 1 KB chunks and decoded with the platform default charset;
            // any IOException, such as a missing file, yields an empty string, which loadFonts
            // treats as having no asset config.
            InputStream inputStream = assetManager.open("fonts/FontsSetting.json");
            byte[] buff = new byte[1024];
            int len = -1;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            while ((len = inputStream.read(buff)) != -1) {
                bos.write(buff,0,len);
            }
            jsonStr = new String(bos.toByteArray());
            inputStream.close();
            bos.close();
        }catch (IOException ioEx){
            jsonStr = "";
        }
        return jsonStr;
    }

    /**
     * Keys match the built-in names loadFonts recognizes, so lookups by SANS_SERIF, MONOSPACE or
     * SERIF behave the same with or without a config file.
     */
    private static List<Map<String, Typeface>> addDefaultTypeface(){
        List<Map<String, Typeface>> fonts = new ArrayList<Map<String, Typeface>>();

        Map<String, Typeface> sansSerifFont = new HashMap<String, Typeface>();
        Typeface sansSerifTypeface = Typeface.SANS_SERIF;
        sansSerifFont.put("SANS_SERIF", sansSerifTypeface);
        fonts.add(sansSerifFont);

        Map<String, Typeface> monoSpaceFont = new HashMap<String, Typeface>();
        Typeface monoSpaceTypeface = Typeface.MONOSPACE;
        monoSpaceFont.put("MONOSPACE", monoSpaceTypeface);
        fonts.add(monoSpaceFont);

        Map<String, Typeface> serifFont = new HashMap<String, Typeface>();
        Typeface serifTypeface = Typeface.SERIF;
        serifFont.put("SERIF", serifTypeface);
        fonts.add(serifFont);

        return fonts;
    }
}
