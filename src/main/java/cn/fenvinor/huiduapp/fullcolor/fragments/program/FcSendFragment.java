/*
 * Turns the program being edited into a config.xml plus rendered or copied media files, then
 * either hands that config to the program service for sending to the bound card or leaves it in
 * the export directory. The send and export buttons each start an AsyncTask that calls generateXML
 * off the UI thread. generateXML walks program, areas and materials, and passes each material to
 * an add*Node method that writes its XML and produces its asset files. Every asset's MD5 and
 * recorded path go into the shared fileInfoList, which the send path hands on with the config
 * path. Transfer progress and the final result come back through mApiHandler, which restores the
 * buttons and input.
 */
package cn.fenvinor.huiduapp.fullcolor.fragments.program;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.util.CardUtil;
import cn.fenvinor.huiduapp.util.GetShowResult;
import cn.fenvinor.huiduapp.util.PictureUtils;
import cn.fenvinor.richeditor.TypefaceManager;

import com.galtedex.fullcolorprogram.edit.CharSequenceToBitmap;
import com.galtedex.fullcolorprogram.util.FileUtils;
import com.galtedex.fullcolorprogram.util.Tools;
import com.galtedex.fullcolorprogram.xml.Node;
import com.galtedex.fullcolorprogram.xml.project.Area;
import com.galtedex.fullcolorprogram.xml.project.Clock;
import com.galtedex.fullcolorprogram.xml.project.Image;
import com.galtedex.fullcolorprogram.xml.project.Program;
import com.galtedex.fullcolorprogram.xml.project.Text;
import com.galtedex.fullcolorprogram.xml.project.Video;
import com.fenvinor.applibs.common.util.FileHelper;
import com.fenvinor.applibs.common.util.MediaScannerWrapper;
import com.fenvinor.applibs.service.IPrograms;
import com.fenvinor.applibs.service.ServiceManager;
import com.fenvinor.applibs.transmit.fullColor.TcpTrans.HAppExtern;
import com.fenvinor.applibs.transmit.fullColor.TcpTrans.HTcpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.xmlpull.v1.XmlSerializer;

public class FcSendFragment extends BaseProgramFragment implements View.OnClickListener {
    private static final String TAG = FcSendFragment.class.getSimpleName();
    /**
     * Background fill for image bitmaps, text bitmaps and clock glyphs when the bound card reports
     * isCorDCardType(); every other case uses fully transparent 0x00000000.
     */
    private static final int COLOR_FOR_CD = 0xFF010301;

    /**
     * mProgressLayout and mOperationLayout are always toggled opposite each other: progress is
     * shown and the buttons hidden while a task runs, and the reverse once it ends or fails.
     */
    private View mProgressLayout;
    private View mOperationLayout;
    private TextView progressText;
    /**
     * Maps each written asset's MD5 to the path recorded for it in the XML. Because the key is the
     * MD5, two byte-identical assets collapse into one entry holding the later path. It is
     * recreated on every button click, so a run never inherits entries from an earlier one.
     */
    private HashMap<String, String> fileInfoList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fc_send, container, false);
        // A tap on the root view switches back to fragment 0. The send and export buttons have
        // their own listeners, so taps on them are handled there instead.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                programActivity.switchFragment(0);
            }
        });

        mProgressLayout = view.findViewById(R.id.progress);
        mOperationLayout = view.findViewById(R.id.operation);
        progressText = (TextView) view.findViewById(R.id.txtSendExport);
        view.findViewById(R.id.export).setOnClickListener(this);
        view.findViewById(R.id.send).setOnClickListener(this);

        // LocalBroadcastManager delivers this ACTION_MEDIA_MOUNTED intent for the export directory
        // only to receivers registered inside this app's process, once each time the view is
        // created.
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity().getApplicationContext());
        lbm.sendBroadcast( new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + FileHelper.getExportDirPath(getActivity()))));

        return view;
    }

    /**
     * Created without an explicit Looper, so it runs on the thread that builds the fragment. Only
     * messages whose arg1 equals the AppExtern server type are handled. Returning false lets the
     * Handler's own handleMessage run as well.
     */
    private Handler mApiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.arg1 == HTcpClient.getServerTypeValue(HTcpClient.ServerType.AppExtern)) {
                int errorCode = msg.what;

                // arg2 from 0 to 999 is progress, so arg2 = 42 shows "42%". Any other arg2, such
                // as -1 or 1000, is treated as the final result, with the error code carried in
                // msg.what.
                if (msg.arg2 > -1 && msg.arg2 < 1000) {
                    progressText.setText(String.valueOf(msg.arg2) + "%");
                } else {
                    // Maps the raw code to an HErrorCode and lets CardUtil show the matching
                    // message for the current card. The programActivity null check covers a
                    // fragment that is no longer attached.
                    HTcpClient.HErrorCode errCode = GetShowResult.getErrorCode(errorCode);
                    if (programActivity != null) {
                        CardUtil.showErrogMesssage(errCode, (Context) programActivity, programActivity.getCard(), true);
                    }
                    // msg.obj is expected to be the HAppExtern connection used for the transfer.
                    // It is disconnected once the final message arrives; a null obj just skips
                    // this step.
                    HAppExtern api = (HAppExtern) msg.obj;
                    if (api != null) {
                        api.Disconnect();
                    }
                    // Undoes what SendTask.onPreExecute set up: the buttons come back and
                    // activity-wide event dispatch is re-enabled.
                    mProgressLayout.setVisibility(View.GONE);
                    mOperationLayout.setVisibility(View.VISIBLE);
                    if (programActivity != null) {
                        programActivity.setDispatchEventEnable(true);
                    }
                }
            }
            return false;
        }
    });

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send:
                // Sending needs Wi-Fi on and a bound, online card. fileInfoList is reset before
                // the task because generateXML fills it during the background work.
                if (checkNet()) {
                    fileInfoList = new HashMap<>();
                    new SendTask().execute(programActivity.getProgramWorkSpace().getModel());
                }
                break;
            case R.id.export:
                // The export directory's files are cleared here, and ExportTask then deletes and
                // recreates the directory itself before writing.
                String exportPath = FileHelper.getExportDirPath(getActivity());
                FileHelper.deleteFolderFiles(exportPath);
                fileInfoList = new HashMap<>();
                new ExportTask().execute(programActivity.getProgramWorkSpace().getModel());
                break;
        }
    }

    /**
     * The checks run in order: Wi-Fi enabled, card bound, card online. The first one that fails
     * shows its own toast and returns false. Only whether Wi-Fi is enabled is checked, not whether
     * it is connected.
     */
    private boolean checkNet() {
        WifiManager wifiManager = (WifiManager) ((Context) programActivity).getSystemService(Context.WIFI_SERVICE);
        boolean result;
        if (!wifiManager.isWifiEnabled()) {
            Toast.makeText((Context) programActivity, R.string.could_not_send_wifi_disabled, Toast.LENGTH_SHORT).show();
            result = false;
        } else if (programActivity.getCard() == null) {
            Toast.makeText((Context) programActivity, R.string.could_not_send_device_unbound, Toast.LENGTH_SHORT).show();
            result = false;
        } else if (!programActivity.getCard().isOnline()) {
            Toast.makeText((Context) programActivity, R.string.could_not_send_device_offline, Toast.LENGTH_SHORT).show();
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Builds the config in the card's program directory in the background, then passes its
     * absolute path to IPrograms on the UI thread. The outcome then arrives asynchronously through
     * mApiHandler.
     */
    private class SendTask extends AsyncTask<Program, Void, File> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressLayout.setVisibility(View.VISIBLE);
            mOperationLayout.setVisibility(View.GONE);
            progressText.setText(getActivity().getResources().getString(R.string.program_sending));
            // Input is blocked for the whole activity until mApiHandler receives a final message,
            // or until onPostExecute finds no config file.
            programActivity.setDispatchEventEnable(false);
        }

        @Override
        protected File doInBackground(Program... params) {
            // The directory is keyed by card id. getCard() is non-null here because checkNet
            // refused to start the task otherwise.
            String filePath = FileHelper.getProgramDriPath(getActivity(), programActivity.getCard().getCardId());
            File root = new File(filePath);
            // isUsb false makes each asset go into a per-type subfolder and be recorded with an
            // absolute or "text/" relative path. That directory must already exist: isDirectory()
            // is false for a missing path, so generateXML would return null.
            File configXml = generateXML(root, params[0], false);
            return configXml;

        }

        @Override
        protected void onPostExecute(File s) {
            super.onPostExecute(s);
            // A null result means generateXML rejected its inputs or directory. The file-not-found
            // toast then shows and the UI is restored right here, because no transfer will report
            // back through mApiHandler.
            if (s != null && s.exists()) {
                IPrograms program = ServiceManager.getInstance().GetProgram();
                // The handler receives progress and the final code for the AppExtern server type.
                // fileInfoList tells the service which MD5 belongs to which asset path.
                program.sendFCProgramFile(programActivity.getCard(), s.getAbsolutePath(),
                        HTcpClient.getServerTypeValue(HTcpClient.ServerType.AppExtern), mApiHandler, fileInfoList);
            } else {
                Toast.makeText(getActivity(), R.string.status_fileNotFound, Toast.LENGTH_SHORT).show();
                mProgressLayout.setVisibility(View.GONE);
                mOperationLayout.setVisibility(View.VISIBLE);
                programActivity.setDispatchEventEnable(true);
            }
        }
    }


    /**
     * Writes the config and every asset flat into the export directory, recorded by bare file
     * name, and reports success as a Boolean to onPostExecute.
     */
    private class ExportTask extends AsyncTask<Program, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressLayout.setVisibility(View.VISIBLE);
            mOperationLayout.setVisibility(View.GONE);
            progressText.setText(getActivity().getResources().getString(R.string.program_exporting));
            programActivity.setDispatchEventEnable(false);
        }

        @Override
        protected Boolean doInBackground(Program... params) {
            Boolean exportResult = false;
            String usbPath = FileHelper.getExportDirPath(getActivity());

            // An empty or missing export path ends the export as a failure before anything is
            // deleted.
            if (usbPath == null || "".equals(usbPath)) {
                Toast.makeText(getActivity(), getResources().getString(R.string.usb_not_found), Toast.LENGTH_SHORT).show();
                return false;
            }

            File root = new File(usbPath);
            // Any existing export directory is deleted and recreated, so files from an earlier
            // export never mix with this one. If mkdirs fails, the export fails.
            if (root.exists()) {
                Tools.deleteDir(root);
            }
            if (!root.mkdirs()) {
                return false;
            }

            // isUsb true puts all assets beside config.xml and records them by bare file name,
            // since the XML and assets are read from the same folder.
            File exportFile = generateXML(root, params[0], true);
            // Each exported file is passed to MediaScannerWrapper with a wildcard MIME type so it
            // is registered with the media scanner.
            MediaScannerWrapper scannerWrapper = new MediaScannerWrapper(getActivity(), exportFile.getAbsolutePath(), "*/*");
            scannerWrapper.scan();

            if (exportFile != null && exportFile.exists()) {
                exportResult = true;
            }
            return exportResult;
        }


        @Override
        protected void onPostExecute(Boolean exportResult) {
            super.onPostExecute(exportResult);
            // Any exception from rescanSdcard is ignored, so the success toast depends only on the
            // config file existing.
            if (exportResult) {
                try {
                    rescanSdcard();
                } catch (Exception e) {

                }
                Toast.makeText(getActivity(), getResources().getString(R.string.file_import_success), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.file_import_fail), Toast.LENGTH_SHORT).show();
            }
            mProgressLayout.setVisibility(View.GONE);
            mOperationLayout.setVisibility(View.VISIBLE);
            programActivity.setDispatchEventEnable(true);
        }
    }

    /**
     * Returns null when the directory or program is null, or when the path is not an existing
     * directory. Otherwise it writes config.xml as config.boo/content: first a channel element
     * with only setSize="0", then, if the program has any areas, one channel holding a frame and
     * one area element per child area.
     */
    private File generateXML(File file, Program currentProgram, boolean isUsb) {
        File configFile = null;
        if (file != null && currentProgram != null) {
            if (!file.isDirectory()) {
                return configFile;
            }

            if (!file.exists()) {
                file.mkdirs();
            } else {
                // Wipes what is already in the directory so assets from an earlier run do not
                // remain. For export this runs right after ExportTask has recreated an empty
                // directory.
                Tools.deleteDirContent(file);
            }

            configFile = new File(file.getPath()
                    + File.separator + "config.xml");
            FileOutputStream fos = null;
            try {
                configFile.createNewFile();
                fos = new FileOutputStream(configFile);
                XmlSerializer serializer = Xml.newSerializer();
                serializer.setOutput(fos, "utf-8");
                serializer.startDocument("utf-8", true);
                serializer.startTag(null, "config.boo");

                serializer.startTag(null, "content");
                serializer.startTag(null, "channel");
                serializer.attribute(null, "setSize", "0");
                serializer.endTag(null, "channel");

                // 添加区域信息
                int channelCount = currentProgram.getChildCount();
                if (channelCount > 0) {
                    serializer.startTag(null, "channel");
                    // A fresh random UUID per generation, so each config sent carries a different
                    // channel guid.
                    serializer.attribute(null, "guid", UUID.randomUUID()
                            .toString());
                    serializer.attribute(null, "action", "add");
                    //添加边框信息
                    if (currentProgram.isBorderEnable()) {
                        serializer.startTag(null, "frame");
                        serializer.attribute(null, "speed", String.valueOf(currentProgram.getBorderSpeed()));
                        serializer.attribute(null, "effect", currentProgram.getBorderEffect().getValue());
                        // The border type's value is used as the attribute name, and
                        // getBorderValue() as its content.
                        serializer.attribute(null, currentProgram.getBorderType().getValue(), currentProgram.getBorderValue());
                        serializer.endTag(null, "frame");
                    }
                    int cardWidth = currentProgram.getWidth();
                    int cardHeight = currentProgram.getHeight();
                    for (int i = 0; i < currentProgram.getChildCount(); i++) {
                        // Every program child is cast to Area, so any other node type here would
                        // throw ClassCastException.
                        Area area = (Area) currentProgram.getChildAt(i);

                        serializer.startTag(null, "area");
                        serializer.attribute(null, "action", "add");
                        // index is the area's position in the program, starting at 0, in child
                        // order.
                        serializer.attribute(null, "index", String.valueOf(i));

                        if (area.isBorderEnable()) {
                            serializer.startTag(null, "frame");
                            serializer.attribute(null, "speed", String.valueOf(area.getBorderSpeed()));
                            serializer.attribute(null, "effect", area.getBorderEffect().getValue());
                            serializer.attribute(null, area.getBorderType().getValue(), area.getBorderValue());
                            serializer.endTag(null, "frame");
                        }

                        serializer.startTag(null, "rectangle");

                        int areaX = area.getX();
                        int areaY = area.getY();
                        int areaWidth = area.getWidth();
                        int areaHeight = area.getHeight();

                        //如果有边框，那区域的位置和大小需要调整
                        if (currentProgram.isBorderEnable()) {
                            int borderSize = currentProgram.getBorderSize();
                            if (areaWidth > cardWidth - borderSize * 2) {
                                areaX = borderSize;
                                areaWidth = cardWidth - (borderSize * 2);
                            } else if (areaX < borderSize) {
                                areaX = borderSize;
                            }
                            if (areaX + areaWidth > cardWidth - borderSize) {
                                areaX = cardWidth - borderSize - areaWidth;
                            }

                            if (areaHeight > cardHeight - borderSize * 2) {
                                areaY = borderSize;
                                areaHeight = cardHeight - (borderSize * 2);
                            } else if (areaY < borderSize) {
                                areaY = borderSize;
                            }
                            if (areaY + areaHeight > cardHeight - borderSize) {
                                areaY = cardHeight - borderSize - areaHeight;
                            }
                        }

                        serializer.attribute(null, "width", String.valueOf(areaWidth));
                        serializer.attribute(null, "height", String.valueOf(areaHeight));
                        serializer.attribute(null, "x", String.valueOf(areaX));
                        serializer.attribute(null, "y", String.valueOf(areaY));
                        serializer.endTag(null, "rectangle");

                        serializer.startTag(null, "render");
                        // Every area is written fully opaque; alpha is always 255.
                        serializer.attribute(null, "alpha", "255");
                        serializer.endTag(null, "render");

                        serializer.startTag(null, "materials");

                        // Each material is tested as Clock first, then Text, Video and Image. A
                        // node matching none of these writes nothing into materials.
                        for (int j = 0; j < area.getChildCount(); j++) {
                            Node node = area.getChildAt(j);
                            if (node instanceof Clock) {
                                Clock clock = (Clock) node;
                                addClockNode(serializer, clock, file, isUsb);
                            } else if (node instanceof Text) {
                                Text text = (Text) node;
                                addTextNode(serializer, text, area, file, isUsb);
                            } else if (node instanceof Video) {
                                Video video = (Video) node;
                                addVideoNode(serializer, video, file, isUsb);
                            } else if (node instanceof Image) {
                                Image image = (Image) node;
                                addImageNode(serializer, image, file, isUsb);
                            }
                        }
                        serializer.endTag(null, "materials");
                        serializer.endTag(null, "area");
                    }
                    serializer.endTag(null, "channel");
                }
                serializer.endTag(null, "content");
                serializer.endTag(null, "config.boo");
                serializer.endDocument();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return configFile;
    }

    /**
     * Resolves the image URI to a file path. A missing file returns before any tag is opened, so
     * no image element is written. The image is re-rendered to the parent area's inner size, minus
     * twice that area's border, and saved into the images folder (send) or the export root (USB).
     */
    private void addImageNode(XmlSerializer serializer, Image currentImage, File file, boolean isUsb) throws IOException {
        String sImagePath = currentImage.getFilePath();
        String decode_path = FileUtils.getAbsolutePath(Uri.parse(sImagePath), getActivity());
        File imageFile = new File(decode_path);

        if (!imageFile.exists()) {
            Log.w(TAG, "image is not exists:" + decode_path);
            return;
        }
        serializer.startTag(null, "image");
        serializer.attribute(null, "action", "add");
        serializer.startTag(null, "effect");
        // Hold time is written multiplied by 10, so getHoldTime() = 5 becomes "50". In and out
        // speeds are both the ordinal of the single effect speed, so reordering that enum changes
        // the values written.
        serializer.attribute(null, "holdTime",
                Integer.toString(currentImage.getHoldTime() * 10));
        serializer.attribute(null, "in",
                Integer.toString(currentImage.getInEffectType()
                        .getValue()));
        serializer.attribute(null, "out", Integer.toString(currentImage.getOutEffectType().getValue()));
        serializer.attribute(null, "outSpeed", Integer.toString(currentImage.getEffectSpeed().ordinal()));
        serializer.attribute(null, "inSpeed", Integer.toString(currentImage.getEffectSpeed().ordinal()));
        serializer.endTag(null, "effect");

        File imagesDIR;
        if (!isUsb) {
            imagesDIR = new File(file.getPath() + File.separator + "images");
        } else {
            imagesDIR = file;
        }

        if (!imagesDIR.exists()) {
            imagesDIR.mkdirs();
        }
        // inJustDecodeBounds makes decodeFile fill only outWidth and outHeight, without allocating
        // pixels. Those source dimensions drive the aspect-ratio scaling below.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(decode_path, options);

        File imageFile2 = null;
        Area parent = (Area) currentImage.getParent();

        int borderSize = 0;
        if (parent != null && parent.isBorderEnable()) {
            borderSize = parent.getBorderSize();
        }

        if (parent != null) {
            Bitmap bitmap2 = null;
            // The image is letterboxed into a canvas the size of the area's inner box, with the
            // origin moved to its centre. Example with a 128x64 box: a 100x100 image gives scaleW
            // 1.28 and scaleH 0.64, so it becomes 64x64 and is drawn at (-32,-32) from the centre,
            // leaving 32-pixel side margins filled with the background colour.
            if (currentImage.isKeepAspectRadio()) {
                bitmap2 = Bitmap.createBitmap(parent.getWidth() - (borderSize * 2), parent.getHeight() - (borderSize * 2), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap2);
                if (programActivity.getCard() != null && programActivity.getCard().isCorDCardType()) {
                    bitmap2.eraseColor(COLOR_FOR_CD);
                } else {
                    bitmap2.eraseColor(0x00000000);
                }

                canvas.translate((parent.getWidth() - (borderSize * 2)) / 2f, (parent.getHeight() - (borderSize * 2))
                        / 2f);
                int width = options.outWidth;
                int height = options.outHeight;
                float scaleW = (parent.getWidth() - (borderSize * 2)) * 1f / width;
                float scaleH = (parent.getHeight() - (borderSize * 2)) * 1f / height;
                float scale = Math.min(scaleW, scaleH);
                // Adding 0.5 before the int cast rounds to the nearest pixel instead of
                // truncating, for example 63.6 becomes 64.
                int outWidth = (int) (width * scale + 0.5);
                int outHeight = (int) (height * scale + 0.5);
                Bitmap bm = PictureUtils.getImageThumbnail(decode_path, outWidth, outHeight);
                // Centring uses the thumbnail's actual size, which may differ from the requested
                // outWidth x outHeight.
                canvas.drawBitmap(bm, -bm.getWidth() * 1f / 2, -bm.getHeight() * 1f / 2, new Paint());
                imageFile2 = PictureUtils.saveBitmap(bitmap2, new File(imagesDIR.getAbsolutePath()));
                // Both bitmaps are recycled only after saveBitmap has written bitmap2, because a
                // recycled bitmap cannot be drawn or saved.
                bm.recycle();
                bitmap2.recycle();

            } else {
                // Without aspect keeping, the thumbnail is requested at the inner box size
                // directly.
                Bitmap bm = PictureUtils.getImageThumbnail(decode_path, parent.getWidth() - (borderSize * 2), parent.getHeight() - (borderSize * 2));

                imageFile2 = PictureUtils.saveBitmap(bm, new File(imagesDIR.getAbsolutePath()));
                bm.recycle();
            }

            // When the parent is null, the else branch only logs, and the image element is closed
            // with its effect but no file child.
            if (imageFile2.exists()) {
                serializer.startTag(null, "file");
                serializer.attribute(null, "size", Long.toString(FileUtils.getFileSize(imageFile2)));
                String md5 = FileUtils.getFileMD5(imageFile2);

                // The USB path is a bare name because the asset sits beside config.xml. The send
                // path is absolute on this device, and fileInfoList stores the same string as the
                // XML.
                if (isUsb) {
                    serializer.attribute(null, "path", imageFile2.getName());
                    fileInfoList.put(md5, imageFile2.getName());
                } else {
                    serializer.attribute(null, "path", imageFile2.getAbsolutePath());
                    fileInfoList.put(md5, imageFile2.getAbsolutePath());
                }
                serializer.attribute(null, "md5", md5);
                serializer.endTag(null, "file");
            }

            if (isUsb) {
                MediaScannerWrapper scannerWrapper = new MediaScannerWrapper(getActivity(), imageFile2.getAbsolutePath(), "*/*");
                scannerWrapper.scan();
            }
        } else {
            Log.e(TAG, "image's Parent is null ");
        }
        serializer.endTag(null, "image");
    }

    /**
     * Resolves the video URI to a file path and returns before writing anything if the file is
     * missing. Videos are not re-encoded: for USB a copy named after the file's MD5 is placed in
     * the export root, while sending references the original file by absolute path.
     */
    private void addVideoNode(XmlSerializer serializer, Video video, File file, boolean isUsb) throws IOException {
        String sVideoPath = video.getFilePath();
        String decode_path = FileUtils.getAbsolutePath(Uri.parse(sVideoPath), getActivity());
        File videoFile = new File(decode_path);

        if (!videoFile.exists()) {
            Log.w(TAG, "image is not exists:" + decode_path);
            return;
        }

        serializer.startTag(null, "video");
        serializer.attribute(null, "action", "add");
        serializer.startTag(null, "playParams");
        // playTimes is always "1".
        serializer.attribute(null, "playTimes", "1");//播放次数，默认1次
        serializer.endTag(null, "playParams");

        String fileNewName = "";
        if (videoFile.exists()) {
            String md5 = FileUtils.getFileMD5(videoFile);
            if (isUsb) {
                File folder = file;
                String originalFileName = videoFile.getName();
                // The extension is whatever follows the last dot, so "clip.mp4" becomes md5 +
                // ".mp4". A name with no dot gives lastIndexOf -1 and substring(0), so "clip"
                // becomes md5 + ".clip".
                String extendName = originalFileName.substring(originalFileName.lastIndexOf(".") + 1);
                fileNewName = md5 + "." + extendName;
                videoFile = FileHelper.copyFile(videoFile, folder, fileNewName);
            }

            serializer.startTag(null, "file");
            // For USB the size is read from the copy that copyFile returned; for sending, from the
            // original.
            serializer.attribute(null, "size", Long.toString(FileUtils.getFileSize(videoFile)));
            if (isUsb) {
                serializer.attribute(null, "path", videoFile.getName());
                fileInfoList.put(md5, new String(videoFile.getName().getBytes("UTF-8"), "UTF-8"));
            } else {
                serializer.attribute(null, "path", videoFile.getAbsolutePath());
                fileInfoList.put(md5, new String(videoFile.getAbsolutePath().getBytes("UTF-8"), "UTF-8"));
            }
            serializer.attribute(null, "md5", md5);
            serializer.endTag(null, "file");

            if (isUsb) {
                MediaScannerWrapper scannerWrapper = new MediaScannerWrapper(getActivity(), videoFile.getAbsolutePath(), "*/*");
                scannerWrapper.scan();
            }
        }
        serializer.endTag(null, "video");
    }

    /**
     * Renders the styled text to one bitmap per page with CharSequenceToBitmap, saves each page as
     * an image file, and writes one file element per page plus pageCount and singleMode.
     * Single-line text also gets a continuousMove element describing scrolling.
     */
    private void addTextNode(XmlSerializer serializer, Text text, Area area, File file, boolean isUsb) throws IOException {

        serializer.startTag(null, "text");
        serializer.attribute(null, "action", "add");

        serializer.startTag(null, "effect");
        serializer.attribute(null, "holdTime", Integer.toString(text.getHoldTime() * 10));
        // Single-line text uses its one text effect type for both in and out, while multi-line
        // text has separate in and out types.
        if (text.isSingleLine()) {
            serializer.attribute(null, "in", Integer.toString(text.getTextEffectType().getValue()));
            serializer.attribute(null, "out", Integer.toString(text.getTextEffectType().getValue()));
        } else {
            serializer.attribute(null, "in", Integer.toString(text.getInEffectType().getValue()));
            serializer.attribute(null, "out", Integer.toString(text.getOutEffectType().getValue()));
        }
        serializer.attribute(null, "outSpeed", Integer.toString(text.getEffectSpeed().ordinal()));
        serializer.attribute(null, "inSpeed", Integer.toString(text.getEffectSpeed().ordinal()));
        serializer.endTag(null, "effect");

        File textDir;
        if (!isUsb) {
            textDir = new File(file.getPath() + File.separator + "text");
        } else {
            textDir = file;
        }

        if (!textDir.exists()) {
            textDir.mkdirs();
        }

        CharSequenceToBitmap charSequenceToBitmap = new CharSequenceToBitmap();
        TypefaceManager tipManager = TypefaceManager.getInstance(getActivity());
        Typeface typeface = tipManager.getTypefaceByFamilyName(text.getFontFamily());

        if (programActivity.getCard() != null && programActivity.getCard().isCorDCardType()) {
            charSequenceToBitmap.setBackgroundColor(COLOR_FOR_CD);
        } else {
            charSequenceToBitmap.setBackgroundColor(0x00000000);
        }

        List<Bitmap> bitmapList = null;

        int borderSize = 0;
        if (area.isBorderEnable()) {
            borderSize = area.getBorderSize();
        }
        // Single-line rendering gets the full area width but a height reduced by twice the border.
        // Multi-line rendering reduces both. A lineCount other than -1 is passed as a flag
        // together with the count itself.
        if (text.isSingleLine()) {
            bitmapList = charSequenceToBitmap.getSinglelineBitmap(text.getSpannable(),
                    typeface, area.getWidth(),
                    area.getHeight() - (borderSize * 2),
                    text.getVerticalAlignStyle().getValue(), text.getLineCount() != -1,
                    text.getLineCount(), true, text.isHeadTail(),
                    text.getTextEffectType());
        } else {
            bitmapList = charSequenceToBitmap.getBitmaps(text.getSpannable(), typeface,
                    area.getWidth() - (borderSize * 2), area.getHeight() - (borderSize * 2),
                    text.isSingleLine(),
                    text.getVerticalAlignStyle().getValue(), text.getLineCount() != -1,
                    text.getLineCount(), true);

        }

        List<File> files = new ArrayList<>();
        if (bitmapList != null) {
            // PictureUtils.index is a static counter that saveClock also resets. It is zeroed
            // before and after this loop, so each text node starts from the same state and leaves
            // it at 0.
            PictureUtils.index = 0;
            for (Bitmap bitmap : bitmapList) {
                File temp = PictureUtils.saveBitmap(bitmap, textDir);
                files.add(temp);
                // Each page is recycled right after saving, to free its pixel memory before the
                // next page is handled.
                bitmap.recycle();
            }
            PictureUtils.index = 0;
        }

        // pageCount equals the number of saved page files, and is 0 when no bitmaps were produced.
        serializer.startTag(null, "pageCount");
        serializer.text(Integer.toString(files.size()));
        serializer.endTag(null, "pageCount");

        for (File temp : files) {
            String md5 = FileUtils.getFileMD5(temp);
            serializer.startTag(null, "file");
            serializer.attribute(null, "size", Long.toString(temp.length()));
            if (!isUsb) {
                // When sending, text pages are recorded as "text/" plus the name, relative to the
                // program directory. Images and video instead use absolute paths.
                serializer.attribute(null, "path", "text/" + temp.getName());
                fileInfoList.put(md5, "text/" + temp.getName());
            } else {
                serializer.attribute(null, "path", temp.getName());
                fileInfoList.put(md5, temp.getName());
            }
            serializer.attribute(null, "md5", md5);
            serializer.endTag(null, "file");

            if (isUsb) {
                MediaScannerWrapper scannerWrapper = new MediaScannerWrapper(getActivity(), temp.getAbsolutePath(), "image/png");
                scannerWrapper.scan();
            }
        }

        serializer.startTag(null, "singleMode");
        serializer.text(text.isSingleLine() ? "1" : "0");
        serializer.endTag(null, "singleMode");

        // Written only for single-line text. byCount is added only for the COUNT play type and
        // byTime only for TIME; any other play type writes just playType.
        if (text.isSingleLine()) {
            serializer.startTag(null, "continuousMove");
            serializer.attribute(null, "headCloseToTail", text.isHeadTail() ? "1" : "0");
            serializer.attribute(null, "speed", Integer.toString(text.getEffectSpeed().ordinal()));
            serializer.attribute(null, "playType", text.getPlayType().getValue());
            switch (text.getPlayType()) {
                case COUNT:
                    serializer.attribute(null, "byCount", Integer.toString(text.getByCount()));
                    break;
                case TIME:
                    serializer.attribute(null, "byTime", Integer.toString(text.getByTime()));
                    break;
            }
            serializer.endTag(null, "continuousMove");
        }
        serializer.endTag(null, "text");
    }

    /**
     * Writes the clock's settings, then renders every glyph strip the device may need into the
     * clock folder (send) or the export root (USB), and lists each strip as a file element with
     * its key.
     */
    private void addClockNode(XmlSerializer serializer, Clock clock, File file, boolean isUsb) throws IOException {
        serializer.startTag(null, "clock");
        serializer.attribute(null, "action", "add");

        serializer.startTag(null, "clockCom");
        // The clock type is written as its enum ordinal, so reordering Clock.ClockType changes the
        // values the device receives.
        serializer.attribute(null, "clockType",
                Integer.toString(clock.getClockType().ordinal()));
        serializer.attribute(null, "timeZone", clock.gettimeZone());
        serializer.attribute(null, "timeAdjust", Integer.toString(clock.getTimeAdjust()));
        serializer.endTag(null, "clockCom");

        serializer.startTag(null, "fixedText");
        serializer.attribute(null, "display", clock.isFixedTextVisible() ? "1" : "0");
        serializer.endTag(null, "fixedText");

        serializer.startTag(null, "date");
        serializer.attribute(null, "display", clock.isDateVisible() ? "1" : "0");
        serializer.attribute(null, "type", Integer.toString(clock.getDateFormat()));
        serializer.endTag(null, "date");

        serializer.startTag(null, "time");
        serializer.attribute(null, "display", clock.isTimeVisible() ? "1" : "0");
        serializer.attribute(null, "type", Integer.toString(clock.getTimeFormat()));
        serializer.endTag(null, "time");

        serializer.startTag(null, "week");
        serializer.attribute(null, "display", clock.isWeekVisible() ? "1" : "0");
        serializer.attribute(null, "type", Integer.toString(clock.getWeekFormat()));
        serializer.endTag(null, "week");

        serializer.startTag(null, "lunar");
        serializer.attribute(null, "display", clock.isLunarVisible() ? "1" : "0");
        serializer.endTag(null, "lunar");

        serializer.startTag(null, "clockTextsSyle");
        serializer.attribute(null, "space", "0");
        // swapArea is "0" when the week is shown first and "1" otherwise.
        serializer.attribute(null, "swapArea", clock.isWeekFront() ? "0" : "1");
        serializer.endTag(null, "clockTextsSyle");

        // Digital clocks write display mode and time mode: "0" means single line or 24-hour
        // respectively. Any other clock type gets the analog hand and scale settings instead.
        if (clock.getClockType() == Clock.ClockType.DIGITAL_CLOCK) {
            serializer.startTag(null, "digital");
            serializer.attribute(null, "displayMode", clock.isShowSingleLine() ? "0" : "1");
            serializer.attribute(null, "timeMode", clock.isTime24() ? "0" : "1");
            serializer.endTag(null, "digital");
        } else {
            serializer.startTag(null, "analog");
            serializer.attribute(null, "hourHandColor", Tools.toHexEncoding(clock.getHourHandColor()));
            serializer.attribute(null, "minuteHandColor", Tools.toHexEncoding(clock.getMinuteHandColor()));
            serializer.attribute(null, "secondHandColor", Tools.toHexEncoding(clock.getSecondHandColor()));
            serializer.attribute(null, "hourScaleType", Integer.toString(clock.getHourScaleType()));
            serializer.attribute(null, "hourScaleFontName", clock.getHourScaleFName());
            serializer.attribute(null, "hourScaleFontSize", Integer.toString(clock.getFontSize()));
            serializer.attribute(null, "hourScaleColor", Tools.toHexEncoding(clock.getHourScaleColor()));
            serializer.attribute(null, "minuteScaleType", Integer.toString(clock.getMinuteScaleType()));
            serializer.attribute(null, "minuteScaleColor", Tools.toHexEncoding(clock.getMinuteScaleColor()));
            serializer.endTag(null, "analog");
        }

        File clockFileDir;
        if (!isUsb) {
            clockFileDir = new File(file.getPath() + File.separator + "clock");
        } else
            clockFileDir = file;

        // For USB this is the export root, which already exists, so mkdirs does nothing there.
        clockFileDir.mkdirs();

        List<ClockFile> clockFiles = saveClock(clock, clockFileDir, isUsb);
        for (int i = 0; i < clockFiles.size(); i++) {
            ClockFile clockFile = clockFiles.get(i);
            serializer.startTag(null, "file");
            serializer.attribute(null, "size", Long.toString(clockFile.size));
            serializer.attribute(null, "path", clockFile.path);
            serializer.attribute(null,
                    "md5", clockFile.md5);
            serializer.attribute(null, "key", clockFile.key);
            serializer.endTag(null, "file");
            // The key is the strip's MD5, so strips with identical bytes, such as two digit strips
            // drawn in the same colour, share one fileInfoList entry.
            fileInfoList.put(clockFile.md5, clockFile.path);

            if (isUsb) {
                // For USB, clockFile.path is only a name, so it is joined with the directory to
                // give the scanner a full path.
                String filePath = clockFileDir + File.separator + clockFile.path;
                MediaScannerWrapper scannerWrapper = new MediaScannerWrapper(getActivity(), filePath, "image/png");
                scannerWrapper.scan();
            }
        }
        serializer.endTag(null, "clock");
    }

    /**
     * Reads the rendered file's length and MD5 and appends a ClockFile entry. The path is the bare
     * name for USB and the absolute path for sending, matching how the other assets are recorded.
     */
    private void addClockFile(File file, String key, List<ClockFile> files, boolean isUsb )
            throws IOException {
        long size = file.length();
        String md5 = FileUtils.getFileMD5(file);

        ClockFile clockFile = new ClockFile();
        clockFile.size = size;
        clockFile.key = key;
        clockFile.md5 = md5;
        if (isUsb) {
            clockFile.path = file.getName();
        } else {
            clockFile.path = file.getAbsolutePath();
        }

        files.add(clockFile);
    }


    /**
     * Renders each clock text group to an image with one shared Paint, whose text size is the
     * clock font size. The colour is switched before each group: week, date, time, lunar, fixed
     * text, then hour scale. Each file gets the key the device uses to find it.
     */
    private List<ClockFile> saveClock(Clock clock, File clockFileDir, boolean isUsb) throws IOException {
        PictureUtils.index = 0;

        Paint p = new Paint();
        List<ClockFile> files = new ArrayList<>();
        File file;

        p.setTextSize(clock.getFontSize());
        int backgroundColor;
        if (programActivity.getCard() != null && programActivity.getCard().isCorDCardType()) {
            backgroundColor = COLOR_FOR_CD;
        } else {
            backgroundColor = 0;
        }
        p.setColor(clock.getWeekColor());
        // Keys run from 1 to n. Key i uses array entry i, except the last key, which wraps to
        // entry 0. With 7 entries, _chWeek_1 to _chWeek_6 use entries 1 to 6 and _chWeek_7 uses
        // entry 0. The two English week loops below follow the same mapping.
        for (int i = 1; i <= Tools.weeks_cn.length; i++) {
            if (i == Tools.weeks_cn.length) {
                file = PictureUtils.generateFile(Tools.weeks_cn[0], p, clockFileDir, backgroundColor);
            } else {
                file = PictureUtils.generateFile(Tools.weeks_cn[i], p, clockFileDir, backgroundColor);
            }
            addClockFile(file, "_chWeek_" + i, files, isUsb);
        }

        for (int i = 1; i <= Tools.weeks_en.length; i++) {
            if (i == Tools.weeks_en.length) {
                file = PictureUtils.generateFile(Tools.weeks_en[0], p, clockFileDir, backgroundColor);
            } else {
                file = PictureUtils.generateFile(Tools.weeks_en[i], p, clockFileDir, backgroundColor);
            }
            addClockFile(file, "_enWeek_" + i, files, isUsb);
        }

        for (int i = 1; i <= Tools.weeks_en_simple.length; i++) {
            if (i == Tools.weeks_en_simple.length) {
                file = PictureUtils.generateFile(Tools.weeks_en_simple[0], p, clockFileDir, backgroundColor);
            } else {
                file = PictureUtils.generateFile(Tools.weeks_en_simple[i], p, clockFileDir, backgroundColor);
            }
            addClockFile(file, "_enWeekSim_" + i, files, isUsb);
        }


        p.setColor(clock.getDateColor());
        // Month keys are 1-based: key i uses array entry i-1, so _dateEnMonth_1 uses entry 0.
        for (int i = 1; i <= Tools.months_en_simple.length; i++) {
            file = PictureUtils.generateFile(Tools.months_en_simple[i - 1], p, clockFileDir, backgroundColor);
            addClockFile(file, "_dateEnMonth_" + i, files, isUsb);
        }

        file = PictureUtils.generateFile(", /", p, clockFileDir, backgroundColor);
        addClockFile(file, "_dateChar", files, isUsb);

        // Digits are rendered three times (date, time and hour scale), each in that group's
        // colour, and each gets its own key.
        file = PictureUtils.generateFile("0123456789", p, clockFileDir, backgroundColor);
        addClockFile(file, "_dateNumber", files, isUsb);

        file = PictureUtils.generateFile("年月日", p, clockFileDir, backgroundColor);
        addClockFile(file, "_dateCh", files, isUsb);

        p.setColor(clock.getTimeColor());
        file = PictureUtils.generateFile("时分秒", p, clockFileDir, backgroundColor);
        addClockFile(file, "_timeCh", files, isUsb);

        file = PictureUtils.generateFile(":", p, clockFileDir, backgroundColor);
        addClockFile(file, "_timeChar", files, isUsb);

        file = PictureUtils.generateFile("0123456789", p, clockFileDir, backgroundColor);
        addClockFile(file, "_timeNumber", files, isUsb);

        file = PictureUtils.generateFile("AM", p, clockFileDir, backgroundColor);
        addClockFile(file, "_timeAM", files, isUsb);

        file = PictureUtils.generateFile("PM", p, clockFileDir, backgroundColor);
        addClockFile(file, "_timePM", files, isUsb);

        p.setColor(clock.getLunarColor());
        file = PictureUtils.generateFile("一二三四五六七八九十农历年月日初正", p, clockFileDir, backgroundColor);
        addClockFile(file, "_lunar", files, isUsb);

        p.setColor(clock.getFixedTextColor());
        // The fixed text is the clock's own string, drawn in the fixed-text colour under key
        // _toptext.
        file = PictureUtils.generateFile(clock.getFixedText(), p, clockFileDir, backgroundColor);
        addClockFile(file, "_toptext", files, isUsb);

        p.setColor(clock.getHourScaleColor());
        file = PictureUtils.generateFile("0123456789", p, clockFileDir, backgroundColor);
        addClockFile(file, "_hourhandNumber", files, isUsb);

        // Resets the shared static counter so later text and clock rendering starts from 0.
        PictureUtils.index = 0;
        return files;
    }

    /**
     * One rendered clock strip: its byte length, MD5, device lookup key, and the path written to
     * the XML (a bare name for USB, absolute for sending).
     */
    public static class ClockFile {
        public long size;
        public String path;
        public String key;
        public String md5;
    }

    private void rescanSdcard() throws Exception {
    }
}
