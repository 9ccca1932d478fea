/*
 * Resolves configuration files bundled under assets, where tagFile.json lists entries holding a
 * tag, two file paths and an image, and ListViewData turns them into list rows. A static fileMaps
 * table, shared by every caller, caches file id to asset path. getFilePath fills it lazily by
 * loading each listed asset and asking the card service for its id, and getFileId does the reverse
 * lookup. Other helpers read a simple-colour card's screen-setting path, read an asset as text or
 * a stream as bytes, and derive an id or list index for a path.
 */
package cn.fenvinor.huiduapp.util;

import android.content.Context;
import android.util.Log;

import com.fenvinor.applibs.common.util.FileHelper;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;
import com.fenvinor.applibs.service.ICard;
import com.fenvinor.applibs.service.ServiceManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileUtils {
    /**
     * Non-static inner class, so each instance needs an enclosing FileUtils. Each one is built
     * from a single tagFile.json entry.
     */
    public class Files{
        private String tag;
        private String fieName;
        private String fieName2;

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        private String img;

        public Files(String atag, String file,String file2,String sImg)
        {
            this.tag = atag;
            this.fieName = file;
            this.fieName2 = file2;
            this.img = sImg;
        }

        public String getTag() {
            return tag;
        }
        public void setTag(String tag) {
            this.tag = tag;
        }

        public String getFieName() {
            return fieName;
        }

        public void setFieName(String fieName) {
            this.fieName = fieName;
        }
        public String getFieName2() {
            return fieName2;
        }
        public void setFieName2(String fieName2) {
            this.fieName2 = fieName2;
        }
    }

    /**
     * Static, so the id-to-path cache outlives any one call and is shared by all. Entries are only
     * added, and the first path stored for an id is kept.
     */
    private static Hashtable fileMaps=new Hashtable<>();
    private static FileUtils _instance=null;
    public static FileUtils getInstance()
    {
        if(_instance==null)
        {
            _instance=new FileUtils();
        }
        return _instance;
    }
    /**
     * Reverse lookup by linear scan of the cache values. It returns "" when the cache is empty or
     * nothing matches. If two ids share a path, which one comes back depends on Hashtable
     * iteration order.
     */
    public String getFileId(String filePath)
    {
        if(fileMaps!=null&&fileMaps.size()>0) {
            Iterator iter=null;
            iter = fileMaps.entrySet().iterator();
            Object object=null;
            String fPath="";
            Object key=null;
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                object =  entry.getValue();
                if(object!=null) {
                    fPath=String.valueOf(object);
                    if (fPath.equals(filePath)) {
                        key = entry.getKey();
                        if(key!=null){
                            return String.valueOf(key);
                        }
                    }
                }
            }
        }
        return "";

    }


    /**
     * Returns, as text, the position of the first tagFile.json entry whose first or second path
     * equals filePath after trimming; a match on the third entry gives "2". With no match it
     * returns "5". The list is reparsed from assets on each call.
     */
    public  String getFileIndexByAllFiles(String filePath,Context context)
    {
        String fileId ="5";
        ArrayList<HashMap<String, Object>> filesDatasource= ListViewData(context);
        for(int i=0;i<filesDatasource.size();i++)
        {
            HashMap<String, Object> itemHm=filesDatasource.get(i);
            if(String.valueOf(itemHm.get("ItemFilePath")).trim().equals(filePath.trim())||String.valueOf(itemHm.get("ItemFilePath2")).trim().equals(filePath.trim()))
            {
                fileId=String.valueOf(i);
                return fileId;
            }
        }
        return fileId;
    }
    /**
     * Reads the asset through the class loader under /assets/ and passes its bytes to the card
     * service. It returns element 13 of the resulting array as text, and an IOException while
     * reading leaves "2".
     */
    public static String getFileIdByFilePath(Context context, ICard cardService, String filePath)
    {
        String fileId="2";
        try {
            byte[] fileBytes =null;
            try (InputStream in= context.getClass().getResourceAsStream("/assets/"+filePath)) {
                fileBytes= InputStreamToByte(in);
            }
            int[] data = cardService.getHardWareSetting(fileBytes);
            fileId=String.valueOf(data[13]);

        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        return fileId;
    }
    /**
     * Checks the cache first. On a miss it loads every ItemFilePath asset, asks the card service
     * for each one's id, stores ids not yet cached, and looks up again. It returns "" if the id is
     * still unknown, so each miss repeats the full scan. An IOException from reading an asset
     * propagates to the caller.
     */
    public String getFilePath(Context context, String fileId) throws IOException{
        String filepath=getPathStringById(fileId);
        if(filepath!=null&&filepath.length()>0){
            return filepath;
        }
        else{
            ArrayList<HashMap<String, Object>> filesDatasource= ListViewData(context);
            for (HashMap<String, Object> item:filesDatasource) {
                String filepath_item= String.valueOf(item.get("ItemFilePath"));
                byte[] fileBytes =null;
                try (InputStream in= getClass().getResourceAsStream("/assets/"+filepath_item)) {
                    fileBytes= InputStreamToByte(in);
                }
                ICard cardService=ServiceManager.getInstance().GetCard();
                String fileid_item =cardService.getFileId(fileBytes);
                if(fileid_item!=null&&fileid_item.length()>0){
                    if(!fileMaps.containsKey(fileid_item)){
                        fileMaps.put(fileid_item,filepath_item);
                    }
                }
            }
            filepath=getPathStringById(fileId);
        }
        return filepath;
    }
    /**
     * smartSetig picks the ItemFilePath column when true and ItemFilePath2 when false. Both
     * overloads share one cache and read it first, so once an id is cached from either column,
     * later calls return that path whatever the flag.
     */
    public String getFilePath(Context context, String fileId,boolean smartSetig) throws IOException{
        String filepath=getPathStringById(fileId);
        if(filepath!=null&&filepath.length()>0){
            return filepath;
        }
        else{
            ArrayList<HashMap<String, Object>> filesDatasource= ListViewData(context);
            for (HashMap<String, Object> item:filesDatasource) {
                String filepath_item="";
                if(smartSetig){
                    filepath_item=String.valueOf(item.get("ItemFilePath"));
                }
                else
                {
                    filepath_item=String.valueOf(item.get("ItemFilePath2"));
                }
                byte[] fileBytes =null;
                try (InputStream in= getClass().getResourceAsStream("/assets/"+filepath_item)) {
                    fileBytes= InputStreamToByte(in);
                }
                ICard cardService=ServiceManager.getInstance().GetCard();
                String fileid_item =cardService.getFileId(fileBytes);
                if(fileid_item!=null&&fileid_item.length()>0){
                    if(!fileMaps.containsKey(fileid_item)){
                        fileMaps.put(fileid_item,filepath_item);
                    }
                }
            }
            filepath=getPathStringById(fileId);
        }
        return filepath;
    }
    /**
     * The screen-setting path is used only when width and height are both non-zero. Otherwise, or
     * when that path is empty, the filePath field of the card's saved screen-settings JSON is
     * read. Any exception is logged and gives "".
     */
    public static String getFilePath(Context context, SimpleColorCard card) {
        String filepath="";
        try {
            SimpleColorCard.ScreenSettingParams ScreenSetting = card.getScreenSettingParams();
            if(ScreenSetting!=null&&(ScreenSetting.getHeight()!=0&&ScreenSetting.getWidth()!=0)){
                filepath= ScreenSetting.getFilePath();
            }
            if(filepath==null||filepath.length()<=0) {
                String ttpath = FileHelper.getConfigFilePath(context, card, FileHelper.ConfigType.ScreenSettings);
                String fstr = FileHelper.ReadFile(ttpath);
                if(fstr!=null&&fstr.length()>0) {
                    JSONObject jsonObject = new JSONObject(fstr);
                    if (jsonObject.has("filePath")) {
                        filepath = jsonObject.getString("filePath");
                    }
                }
            }
        }
        catch(Exception e){
            Log.d("error",e.getMessage());
            filepath= "";
        }
        return filepath;
    }
    /**
     * Copies one byte per read() until -1 and leaves the input open; the callers here close it
     * with try-with-resources.
     */
    public static  byte[] InputStreamToByte(InputStream is) throws IOException
    {
        ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
        int ch;
        while ((ch = is.read()) != -1) {
            bytestream.write(ch);
        }
        byte imgdata[] = bytestream.toByteArray();
        bytestream.close();
        return imgdata;
    }
    /**
     * Rows keep tagFile.json order, so a row's index equals the entry's position, which
     * getFileIndexByAllFiles relies on.
     */
    public ArrayList<HashMap<String, Object>>  ListViewData(Context context){
        ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();

        List<Files> list =  getFilesListFromTagFile(getFromAssets(context,"tagFile.json"));
        for (Files fis : list) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            // 添加列表项
            map.put("ItemFilePath", fis.getFieName());//文件路径
            map.put("ItemFilePath2", fis.getFieName2());//文件路径2
            map.put("ItemText", fis.getTag());		 // 文件标签
            map.put("img",fis.getImg());
            listItem.add(map);
        }
        return  listItem;
    }

    /**
     * getString throws on a missing tag, file, file2 or img key, which stops parsing and returns
     * only the entries before it. Empty or invalid text yields an empty list.
     */
    private List<Files> getFilesListFromTagFile(String res) {
        List<Files> l=new ArrayList<>();
        try{
            JSONArray ja=new JSONArray(res);
            for(int i=0;i<ja.length();i++){
                Files s=new Files(((JSONObject)ja.get(i)).getString("tag"),((JSONObject)ja.get(i)).getString("file"),((JSONObject)ja.get(i)).getString("file2"),((JSONObject)ja.get(i)).getString("img"));
                l.add(s);
            }
        }catch(Exception ex){
            ex.printStackTrace();
            Log.e("TEST","打印解析錯誤数据 = " + ex.toString());
        }
        return l;
    }

    /**
     * Sizes the buffer from available() and reads until it is full or the stream ends, then
     * decodes only the bytes read as UTF-8. A missing asset or any other failure returns "".
     */
    public  String getFromAssets(Context context,String fileName){
        String Result="";
        try (InputStream inputReader=context.getAssets().open(fileName)) {
            int lenght=inputReader.available();
            byte[] buffer=new byte[lenght];
            int offset=0;
            int count;
            while(offset<lenght&&(count=inputReader.read(buffer,offset,lenght-offset))!=-1){
                offset+=count;
            }
            Result =new String(buffer,0,offset,"utf8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Result;
    }
    /**
     * Returns "" for a null or empty id, or for an id not in the cache.
     */
    private String  getPathStringById(String fileId) {
        String filepath="";
        if(fileId!=null&&fileId.length()>0){
            Object obj=  fileMaps.get(fileId);
            if(obj!=null){
                filepath=String.valueOf(obj);
                if(filepath!=null&&filepath.length()>0)
                {

                }
            }
        }
        return filepath;
    }
}
