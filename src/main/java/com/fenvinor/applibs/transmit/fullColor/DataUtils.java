/*
 * Converts time-of-day values between local time and UTC, and reads and writes the XML files that
 * hold screen on/off ranges, brightness settings and a one-program playback config. Load methods
 * parse a file with DOM into ScreenOnOffInfo or LightInfo, turning UTC HH:MM:SS attributes into
 * local seconds through getTimeFromUtc. Save methods do the reverse with getUtcTime and pass the
 * finished Document to callWriteXmlFile. Saving brightness first sorts the schedule and derives
 * each end time from the next start, then encodes the same model for both ports. The load, save
 * and create methods catch any exception, print it and carry on, so loads return an empty model
 * and saves report nothing to the caller.
 */
package com.fenvinor.applibs.transmit.fullColor;

import android.graphics.Point;
import android.media.MediaMetadataRetriever;

import com.fenvinor.applibs.common.file.Md5Utils;
import com.fenvinor.applibs.common.util.FileHelper;
import com.fenvinor.applibs.entity.model.fullcolor.LightInfo;
import com.fenvinor.applibs.entity.model.fullcolor.ScreenOnOffInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * 数据处理辅助类
 */
public final class DataUtils {
    private static final String TAG = "DataUtils";

    /**
     * 把格式化的时间字符串转换成毫秒值
     */
    public static long parseDate(String source) {
        // A new formatter is made on each call, so no formatter state is shared between callers.
        // No time zone is set, so the text is read in the device's default zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // Stays 0 when parsing fails, so 0 doubles as the error result and cannot be told apart
        // from the epoch.
        long result = 0;
        try {
            Date date = dateFormat.parse(source);
            result = date.getTime();

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 把java时间转换成格式化的字符串
     */
    public static String formatDate(long date) {
        // Uses the same pattern and default zone as parseDate, so its output can be read back by
        // parseDate.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date dt = new Date(date);
        return dateFormat.format(dt);
    }


    /**
     * 把HH:MM:SS格式的时间转换成秒数
     */
    public static int parseTime(String source) {
        int result = 0;
        try {
            // Only the first three colon-separated parts are used. Null input, fewer parts or a
            // non-numeric part throws, is caught below and yields 0. Example: "12:30:05" gives
            // 12*3600 + 30*60 + 5 = 45005.
            String[] params = source.split("[:]");
            int hour = Integer.parseInt(params[0]);
            int minute = Integer.parseInt(params[1]);
            int seconds = Integer.parseInt(params[2]);
            result = hour * 3600 + minute * 60 + seconds;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 把时间转换成指定格式HH:MM:SS
     */
    public static String formatTime(int time) {
        // Wraps any value into one day, 0 to 86399 seconds. Java's % keeps the sign, so a negative
        // remainder needs a day added. Example: 90000 becomes 3600 (01:00:00) and -60 becomes
        // 86340 (23:59:00).
        int times = time % (24 * 3600);
        if (times < 0) {
            times += 24 * 3600;
        }
        int hour = times / (3600);
        int minute = (times % 3600) / 60;
        int seconds = (times % 3600) % 60;
        // Locale.US keeps ASCII digits in the output whatever the device locale is.
        return String.format(Locale.US, "%02d:%02d:%02d", hour, minute, seconds);
    }


    /**
     * 获取以本地时间为标准，绝对时间时间
     */
    public static int getTimeFromUtc(String time) {
        // Reads a UTC time of day and adds the zone offset. The sum is not wrapped, so it can
        // exceed 86399 or fall below 0. Example: in UTC+8, "20:00:00" gives 72000 + 28800 =
        // 100800.
        int times = DataUtils.parseTime(time);
        // getRawOffset excludes daylight saving, so the shift is the same all year.
        TimeZone timeZone = TimeZone.getDefault();

        /** 1. 先获取相对于UTC时间的时差(秒)*/
        int raw = timeZone.getRawOffset() / 1000;

        /** 2. 计算这个时间相对本地时间的时差*/
        return times + raw;
    }

    /**
     * 根据时间获取UTC时间
     */
    public static String getUtcTime(int time) {
        // The inverse of getTimeFromUtc, again using the raw offset without daylight saving.
        TimeZone timeZone = TimeZone.getDefault();

        /** 1. 先获取相对于UTC时间的时差(秒)*/
        int raw = timeZone.getRawOffset() / 1000;

        /** 2. 计算这个时间相对UTC时间的时差,比如当前时间为08:00--->08:00-(+8)*/
        int value = time - raw;
        // formatTime wraps the difference into one day. Example: 01:00 local (3600) in UTC+8 gives
        // 3600 - 28800 = -25200, which wraps to 61200 and is written as 17:00:00.
        return DataUtils.formatTime(value);
    }

    /**
     * 获取定时开关屏信息
     */
    public static ScreenOnOffInfo loadSwitchScreen(String path) {
        ScreenOnOffInfo result = null;
        try {
            result = new ScreenOnOffInfo();

            File inputFile = new File(path);

            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            // A missing or malformed file throws here and lands in the catch below.
            Document doc = dBuilder.parse(inputFile);
            Element element = doc.getDocumentElement();

            // Only direct children of the root are examined, so Range elements nested deeper are
            // not read.
            NodeList items = element.getChildNodes();
            boolean checkEnable = false;
            for (int i = 0; i < items.getLength(); i++) {
                Node n = items.item(i);

                // Matches any child whose name contains Range, such as the Range1, Range2 and so
                // on written by saveSwitchScreen. Text nodes are named #text and never match, so
                // the matched node is an element.
                if (n.getNodeName().trim().contains("Range")) {
                    Element xmlElement = (Element) n;
                    // A range is enabled only for the exact value 1 after trimming. A missing
                    // Check attribute counts as disabled.
                    boolean isEnable = xmlElement.getAttribute("Check").trim().toLowerCase().equals("1");
                    String start = xmlElement.getAttribute("Start");
                    String endTime = xmlElement.getAttribute("End");

                    ScreenOnOffInfo.ScreenOnOffItem model = new ScreenOnOffInfo.ScreenOnOffItem();
                    model.setEnable(isEnable);
                    // Start and End are stored in the file as UTC HH:MM:SS and become local
                    // seconds of the day here.
                    model.setStart(getTimeFromUtc(start));
                    model.setEnd(getTimeFromUtc(endTime));
                    result.getPloys().add(model);

                    if (isEnable) {
                        checkEnable = true;
                    }
                }
            }

            // The master switch is on when at least one range is checked. It is off for a file
            // with no ranges.
            result.setEnable(checkEnable);
        } catch (Exception e) {
            e.printStackTrace();
            // Any error, including a missing file, yields an empty info and drops the ranges read
            // so far.
            result = new ScreenOnOffInfo();
        }
        return result;
    }

    /**
     * 设置定时关机信息
     */
    public static void saveSwitchScreen(String fileName, ScreenOnOffInfo model) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.newDocument();
            // The root is named XML. Its Operate, Status and Switch children carry fixed values
            // and are ignored by loadSwitchScreen, which reads only Range children.
            Element root = doc.createElement("XML");

            Element operate = doc.createElement("Operate");
            operate.setAttribute("Operate", "0");
            root.appendChild(operate);

            Element status = doc.createElement("Status");
            status.setAttribute("Status", "1");
            root.appendChild(status);

            Element timeSwitch = doc.createElement("Switch");
            timeSwitch.setAttribute("Switch", "1");
            root.appendChild(timeSwitch);

            /* 填充定时关机列表信息 */
            List<ScreenOnOffInfo.ScreenOnOffItem> items = model.getPloys();
            for (int i = 0; i < items.size(); ++i) {
                ScreenOnOffInfo.ScreenOnOffItem item = items.get(i);

                // Clears the caller's item flags in place, so the model itself stays changed after
                // the save.
                if (!model.isEnable()) {
                    /** 总开关关闭时，各单项也置为未选中 */
                    item.setEnable(false);
                }

                // Names are numbered from 1 in list order; for example, the third item becomes
                // Range3.
                Element element = doc.createElement("Range" + (i + 1));
                element.setAttribute("Check", item.isEnable() ? "1" : "0");

                // Times go back to UTC strings, the inverse of the conversion in loadSwitchScreen.
                String endTime = DataUtils.getUtcTime(item.getEnd());
                element.setAttribute("End", endTime);

                String startTime = DataUtils.getUtcTime(item.getStart());
                element.setAttribute("Start", startTime);

                root.appendChild(element);
            }

            // The root is attached only after all its children are built; a DOM document holds a
            // single root element.
            doc.appendChild(root);

            // Save to file.
            try {
                // Create file
                FileOutputStream fout = new FileOutputStream(fileName);
                // callWriteXmlFile leaves closing to the caller, so the writer and then the stream
                // are closed here.
                OutputStreamWriter outw = new OutputStreamWriter(fout);
                callWriteXmlFile(doc, outw);
                outw.close();
                fout.close();
            } catch (Exception e) {
                // Write failures are printed and swallowed, and the caller gets no signal.
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取灯光配置信息
     */
    public static LightInfo loadLightInfo(String path) {
        LightInfo result;
        try {
            File inputFile = new File(path);

            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(inputFile);
            Element element = doc.getDocumentElement();

            Node node = null;
            // The Node element may be the root itself or a direct child of it; the first matching
            // child is taken.
            if (!element.getNodeName().equals("Node")) {
                NodeList items = element.getChildNodes();
                for (int i = 0; i < items.getLength(); i++) {
                    Node n = items.item(i);
                    if (n.getNodeName().equals("Node")) {
                        node = n;
                        break;
                    }
                }
            } else {
                node = element;
            }

            // When no Node element is found, a default LightInfo is returned.
            if (node == null) {
                result = new LightInfo();
            } else {
                result = new LightInfo();
                NodeList nodeList = node.getChildNodes();
                for (int i = 0; i < nodeList.getLength(); i++) {

                    Node item = nodeList.item(i);

                    // Skips whitespace text nodes and the Distinguish port written by
                    // saveLightInfo. Only port One is decoded, and if several One ports exist the
                    // last one wins.
                    if (!item.getNodeName().trim().equals("#text") && !((Element) item).getAttribute("name").equals("Distinguish")) {
                        if (((Element) item).getAttribute("name").equals("One")) {
                            result = DataUtils.getNetCardBrightInfo(item);
                        } else if (((Element) item).getAttribute("name").equals("Two")) {
                            /* 网口2信息，不处理 */
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Parsing or number errors anywhere below fall back to a default LightInfo.
            result = new LightInfo();
        }
        return result;
    }

    /**
     * 保存灯光信息
     */
    public static void saveLightInfo(String fileName, LightInfo model) {
        try {
            // Sorts the caller's schedule in place by start time and fills every end time before
            // encoding. This must come first because encodeNetCardBrightInfo writes the stored end
            // values.
            DataUtils.fillLightPloyItemEndTime(model);

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.newDocument();
            Element element = doc.createElement("Node");

            // The Distinguish port holds a flags Attribute with text 1. loadLightInfo skips this
            // port by its name.
            Element portType = doc.createElement("PortType");
            portType.setAttribute("name", "Distinguish");
            Element portTypeEl_Attribute = doc.createElement("Attribute");
            portTypeEl_Attribute.setAttribute("Name", "flags");
            Text text = doc.createTextNode("1");
            portTypeEl_Attribute.appendChild(text);
            portType.appendChild(portTypeEl_Attribute);

            element.appendChild(portType);
            // Both ports are encoded from the same model, so One and Two carry identical settings.
            // Loading reads back only One.
            element.appendChild(DataUtils.encodeNetCardBrightInfo(doc, model, 1));
            element.appendChild(DataUtils.encodeNetCardBrightInfo(doc, model, 2));
            doc.appendChild(element);

            /* 保存到文件 */
            try {
                FileOutputStream fout = new FileOutputStream(fileName);
                OutputStreamWriter outw = new OutputStreamWriter(fout);
                DataUtils.callWriteXmlFile(doc, outw);
                outw.close();
                fout.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建透传配置文件 "config.boo"
     */
    public static void createThrowConfigFile(String configFile, String file, int type, int timeSeconds, int width, int height) {
        try {
            // Used only for its parent directory, which receives the copied video file.
            File curFile = new File(configFile);

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.newDocument();
            // Builds config.boo > content > channel > area > materials, plus an auto element that
            // plays the channel by its guid.
            Element xml = doc.createElement("config.boo");
            xml.setAttribute("version", "1.0");
            doc.appendChild(xml);

            Element content = doc.createElement("content");
            xml.appendChild(content);

            /* 添加节目 */
            Element channel = doc.createElement("channel");
            // A random guid ties the channel to the auto entry added at the end, and each call
            // makes a new one.
            String guid = UUID.randomUUID().toString();
            channel.setAttribute("action", "add");
            channel.setAttribute("guid", guid);
            channel.setAttribute("name", "New program");
            content.appendChild(channel);

            Element background = doc.createElement("background");
            background.setAttribute("alpha", "255");
            channel.appendChild(background);

            Element color = doc.createElement("color");
            color.setTextContent("#000000");
            background.appendChild(color);

            // 区域节点
            Element area = doc.createElement("area");
            area.setAttribute("action", "add");
            area.setAttribute("index", "0");
            channel.appendChild(area);

            /* 填充 area, 相当于屏幕配置 */
            Element rectangle = doc.createElement("rectangle");
            // The area is a single rectangle at the origin covering the given width and height.
            rectangle.setAttribute("width", String.valueOf(width));
            rectangle.setAttribute("x", "0");
            rectangle.setAttribute("y", "0");
            rectangle.setAttribute("height", String.valueOf(height));
            area.appendChild(rectangle);

            /* 添加播放项，播放时候的渲染模式 */
            Element render = doc.createElement("render");
            render.setAttribute("alpha", "255");
            area.appendChild(render);

            Element materials = doc.createElement("materials");
            area.appendChild(materials);

            // type 0 adds an image and type 1 adds a video. Any other value leaves materials empty
            // but still writes the file.
            if (0 == type) {
                /* 图片类型 */
                Element img = doc.createElement("image");
                img.setAttribute("action", "add");
                materials.appendChild(img);

                Element effect = doc.createElement("effect");
                // holdTime is written as ten times timeSeconds, so 5 becomes 50. The in and out
                // values are fixed at 25, with speed 4.
                effect.setAttribute("holdTime", String.valueOf(timeSeconds * 10));
                effect.setAttribute("in", "25");
                effect.setAttribute("out", "25");
                effect.setAttribute("outSpeed", "4");
                effect.setAttribute("inSpeed", "4");
                img.appendChild(effect);

                Element imgEle = doc.createElement("file");
                File f = new File(file);
                // The image is referenced at its given path and not copied. Its size and md5 come
                // from that file, and File.length gives 0 if the file does not exist.
                imgEle.setAttribute("size", String.valueOf(f.length()));
                imgEle.setAttribute("path", file);
                imgEle.setAttribute("md5", Md5Utils.computeFileMd5(f));
                img.appendChild(imgEle);

            } else if (1 == type) {
                /* 视频 */
                Element video = doc.createElement("video");
                video.setAttribute("action", "add");
                materials.appendChild(video);

                Element playParams = doc.createElement("playParams");
                playParams.setAttribute("playTimes", "1");
                // The video plays once, and duration is timeSeconds unscaled, unlike the image
                // holdTime.
                playParams.setAttribute("duration", String.valueOf(timeSeconds));
                video.appendChild(playParams);

                // The resolution comes from the file's metadata, or is 0 by 0 when it cannot be
                // read.
                Point point = DataUtils.getVideoSize(file);
                Element resolution = doc.createElement("resolution");
                resolution.setAttribute("width", String.valueOf(point.x));
                resolution.setAttribute("height", String.valueOf(point.y));
                video.appendChild(resolution);

                Element videoFile = doc.createElement("file");
                File f = new File(file);
                String name = f.getName();
                // Takes the extension after the last dot of the name only. For example, clip.mp4
                // gives .mp4 and clip gives no extension.
                String ext = name.lastIndexOf(".") >= 0 ? "." + name.substring(name.lastIndexOf(".") + 1) : "";

                File root = curFile.getParentFile();
                String fileName = UUID.randomUUID() + ext;
                // Copies the video next to the config file under a random UUID name. From here on,
                // the size, absolute path and md5 describe the copy, not the source.
                f = FileHelper.copyFile(f, root.getPath(), fileName);
                videoFile.setAttribute("size", String.valueOf(f.length()));
                videoFile.setAttribute("path", f.getAbsolutePath());
                videoFile.setAttribute("md5", Md5Utils.computeFileMd5(f));
                video.appendChild(videoFile);
            }

            Element auto = doc.createElement("auto");
            // Auto-play refers to the channel guid generated above.
            auto.setAttribute("action", "play");
            auto.setAttribute("guid", guid);
            content.appendChild(auto);

            // Save to file.
            try {
                // Create file
                FileOutputStream fout = new FileOutputStream(configFile);
                OutputStreamWriter outw = new OutputStreamWriter(fout);
                // Serialises the whole tree to configFile, replacing any earlier contents.
                DataUtils.callWriteXmlFile(doc, outw);
                outw.close();
                fout.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取视频的宽和高
     */
    public static Point getVideoSize(String path) {
        String w = null;
        String h = null;

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        try {
            retriever.setDataSource(path);
            // extractMetadata returns each dimension as a decimal string, or null when the key is
            // absent.
            w = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            h = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        } catch (Exception e) {
            // 读取失败时返回 (0, 0)
        } finally {
            try {
                // Release runs in finally, so the retriever is freed even when setDataSource
                // fails.
                retriever.release();
            } catch (Exception e) {
                // 释放失败时忽略
            }
        }

        // Both values are needed; if either is missing, the result is 0 by 0.
        if (w != null && h != null) {
            return new Point(Integer.valueOf(w), Integer.valueOf(h));
        }
        return new Point(0, 0);
    }

    /**
     * 填充灯光列表时间信息
     */
    private static void fillLightPloyItemEndTime(LightInfo model) {
        List<LightInfo.LightPloyItem> listItems = model.getPloys();

        /** 1. 根据时间排序*/
        for (int i = 0; i < listItems.size(); ++i) {
            // Sorts by start time, ascending. Whenever the entry at j starts before the one at i,
            // the two are swapped by removing both and reinserting each at the other's index.
            // Example: starts [5, 3] become [3, 5].
            for (int j = i + 1; j < listItems.size(); ++j) {
                LightInfo.LightPloyItem pItem_i = listItems.get(i);
                LightInfo.LightPloyItem pItem_j = listItems.get(j);
                if (pItem_i.getStart() > pItem_j.getStart()) {
                    listItems.remove(pItem_i);
                    listItems.remove(pItem_j);
                    listItems.add(i, pItem_j);
                    listItems.add(j, pItem_i);
                }
            }
        }

        /** 2. 获取截止时间 */
        for (int i = 0; i < listItems.size(); ++i) {
            LightInfo.LightPloyItem pItem;
            // Each end is one second before the next start, and the last item wraps to the first
            // item's start. Example: starts 3600 and 7200 give ends 7199 and 3599. A single item
            // ends one second before its own start.
            if (i < (listItems.size() - 1)) {
                pItem = listItems.get(i + 1);
            } else {
                /* 如果是最后一个，就取第0个的开始时间 */
                pItem = listItems.get(0);
            }
            LightInfo.LightPloyItem item = listItems.get(i);
            // When the first start is 0, the last end becomes -1, which the later wrap in
            // getUtcTime treats as 23:59:59 local time.
            item.setEnd(pItem.getStart() - 1);
        }
    }

    /**
     * 组装网卡的亮度信息
     */
    private static Element encodeNetCardBrightInfo(Document doc, LightInfo model, int netCard) {
        List<LightInfo.LightPloyItem> listItems = model.getPloys();
        // The default percent is written only in the default-mode branch.
        int dPercent = model.getDefaultValue();
        LightInfo.LightInfoMode lightSetting = model.getMode();

        Element portType = doc.createElement("PortType");
        // A netCard of 1 names the port One; any other number gives Two.
        portType.setAttribute("name", (netCard == 1) ? "One" : "Two");

        Element attribute_Setting = doc.createElement("Attribute");
        attribute_Setting.setAttribute("Name", "bs_setting");
        portType.appendChild(attribute_Setting);
        Text text;
        // Sensor mode writes only the bs_automatic setting, with no list and no default
        // brightness.
        if (LightInfo.LightInfoMode.kSensor == lightSetting) {
            text = doc.createTextNode("bs_automatic");
            attribute_Setting.appendChild(text);
        } else if (LightInfo.LightInfoMode.kPloys == lightSetting) {
            text = doc.createTextNode("bs_custom");
            attribute_Setting.appendChild(text);
            // Custom mode adds a BrightSettingList with one ListItem per schedule entry, in list
            // order.
            Element list = doc.createElement("List");
            portType.appendChild(list);
            list.setAttribute("Name", "BrightSettingList");

            for (int i = 0; i < listItems.size(); ++i) {
                Element listItem = doc.createElement("ListItem");
                list.appendChild(listItem);
                LightInfo.LightPloyItem item = listItems.get(i);
                listItem.setAttribute("Check", item.isEnable() ? "1" : "0");

                // Start and end are written as UTC strings, matching getNetCardBrightInfo, which
                // reads StartTime back through getTimeFromUtc.
                String startTime = DataUtils.getUtcTime(item.getStart());
                listItem.setAttribute("StartTime", startTime);

                String endTime = DataUtils.getUtcTime(item.getEnd());
                listItem.setAttribute("EndTime", endTime);

                listItem.setAttribute("Brightness", String.valueOf(item.getPercent()));
            }
        } else {
            // Every mode other than sensor and ploys, including kDefault, ends up here.
            text = doc.createTextNode("bs_default");
            attribute_Setting.appendChild(text);
            Element attribute_Default = doc.createElement("Attribute");
            portType.appendChild(attribute_Default);
            attribute_Default.setAttribute("Name", "bs_default_brightness");
            text = doc.createTextNode(String.valueOf(dPercent));
            attribute_Default.appendChild(text);
        }

        return portType;
    }

    /**
     * 获取网卡灯光配置信息
     */
    private static LightInfo getNetCardBrightInfo(Node node) {
        LightInfo result = new LightInfo();
        NodeList attList = node.getChildNodes();
        // Stays kDefault unless a child's text names another mode.
        LightInfo.LightInfoMode mode = LightInfo.LightInfoMode.kDefault;

        if ((attList != null) && (attList.getLength() > 0)) {
            for (int i = 0; i < attList.getLength(); i++) {
                Node att = attList.item(i);
                if (!att.getNodeName().trim().equals("#text")) {

                    // The mode is chosen from each element child's full text content: an exact
                    // bs_default or bs_custom, or any text containing bs_automatic.
                    if (att.getTextContent().equals("bs_default")) {
                        mode = LightInfo.LightInfoMode.kDefault;
                    } else if (att.getTextContent().equals("bs_custom")) {
                        mode = LightInfo.LightInfoMode.kPloys;
                    } else if (att.getTextContent().contains("bs_automatic")) {
                        mode = LightInfo.LightInfoMode.kSensor;
                        // The loop stops at the automatic setting, so children after it are not
                        // read.
                        break;
                    }

                    if (att.getNodeName().trim().equals("Attribute")
                            && ((Element) att).getAttribute("Name").trim().equals("bs_default_brightness")) {
                        // The default brightness is the first child's text parsed as an integer. A
                        // non-numeric value throws, and loadLightInfo then returns a default
                        // LightInfo.
                        Node n0 = att.getChildNodes().item(0);

                        /* 默认亮度值 */
                        int percent = Integer.valueOf(n0.getNodeValue());
                        result.setDefaultValue(percent);

                    } else if (att.getNodeName().trim().equals("List") || "BrightSettingList".equals(att.getNodeName().trim())) {
                        // A List child, or one named BrightSettingList, supplies the schedule and
                        // resets the default brightness to 0.
                        NodeList items = att.getChildNodes();
                        result.setDefaultValue(0);

                        for (int j = 0; j < items.getLength(); j++) {
                            Node itemNode = items.item(j);
                            // The Element check skips the whitespace text nodes between ListItems.
                            if (itemNode instanceof Element) {
                                Element e1 = (Element) itemNode;

                                boolean isEnable = e1.getAttribute("Check").toLowerCase().equals("1");
                                int percent = Integer.valueOf(e1.getAttribute("Brightness"));
                                String startTime = e1.getAttribute("StartTime");
                                // EndTime is read but not kept, so loaded items hold only enable,
                                // start and percent.
                                e1.getAttribute("EndTime");

                                LightInfo.LightPloyItem model = new LightInfo.LightPloyItem();
                                model.setEnable(isEnable);
                                // StartTime is UTC in the file and is stored as local seconds.
                                model.setStart(getTimeFromUtc(startTime));
                                model.setPercent(percent);
                                result.getPloys().add(model);
                            }
                        }
                    }
                }
            }
            // The mode is applied after the walk, so a later setting element overrides an earlier
            // one unless bs_automatic already stopped the loop.
            result.setMode(mode);
            return result;
        }

        // A port node with no children returns a new LightInfo whose mode is never set here.
        return result;
    }

    /**
     * 构造xml并写入一个指定的文件中
     */
    private static void callWriteXmlFile(Document doc, Writer w) {
        try {
            Source source = new DOMSource(doc);
            Result result = new StreamResult(w);

            // An identity Transformer copies the DOM tree unchanged into the writer and declares
            // utf-8 in the XML header.
            Transformer xformer = TransformerFactory.newInstance().newTransformer();
            xformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
            // The writer is not closed here; callers close it after this returns.
            xformer.transform(source, result);

        } catch (TransformerConfigurationException e) {
            // Errors are printed and swallowed, so callers cannot tell a failed write from a good
            // one.
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }
    }
}
