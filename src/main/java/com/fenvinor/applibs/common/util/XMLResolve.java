package com.fenvinor.applibs.common.util;


import com.fenvinor.applibs.common.file.DateUtils;
import com.fenvinor.applibs.config.XmlConfigUtils;
import com.fenvinor.applibs.entity.model.BrightModel.BrightType;
import com.fenvinor.applibs.entity.model.fullcolor.BrightSettingsViewModel;
import com.fenvinor.applibs.entity.model.fullcolor.BrightSettingsViewModel.CustomBrightItem;
import com.fenvinor.applibs.entity.model.fullcolor.BrightSettingsViewModel.NetcardBrightInfo;
import com.fenvinor.applibs.entity.model.fullcolor.FullColorCard;
import com.fenvinor.applibs.entity.model.fullcolor.LightInfo;
import com.fenvinor.applibs.entity.model.fullcolor.LightInfo.LightInfoMode;
import com.fenvinor.applibs.entity.model.fullcolor.LightInfo.LightPloyItem;
import com.fenvinor.applibs.entity.model.fullcolor.ScreenOnOffInfo;
import com.fenvinor.applibs.entity.model.fullcolor.ScreenOnOffInfo.ScreenOnOffItem;
import com.fenvinor.applibs.entity.model.fullcolor.TimeSwitchViewModel;
import com.fenvinor.applibs.entity.model.fullcolor.TimeSwitchViewModel.TimeSwitchItemViewModel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Reads the small XML documents that full-colour cards send, such as the discovery extension
 * {@code <Extend><CPUType Value="20"/><ScreenOnOff Value="1"/><ScreenR Value="0"/></Extend>},
 * and reads and writes the older full-colour screens' setting files (luminance, switch screen,
 * camera program) in the formats of config.XmlConfigUtils.
 */
public class XMLResolve {

    /**
     * The whole-number attribute of the first child element with the tag, or 0 when the element,
     * the attribute or its number is missing.
     */
    public static int getIntValue(Element parent, String tag, String attribute) {
        NodeList nodes = parent.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node instanceof Element) {
                return StringUtils.parseInt(((Element) node).getAttribute(attribute));
            }
        }
        return 0;
    }

    /** The "Value" of the tag in the XML text; 0 when the text is no XML or lacks it. */
    public static int parseXmlString(String xml, String tag) {
        Document document = XmlDomUtils.loadFromString(xml);
        return document == null ? 0 : getIntValue(document.getDocumentElement(), tag, "Value");
    }

    /** The program's videoSupportType (the root attribute of a saved full-colour program); 0 without. */
    public static int getVideoSupportType(File programFile) {
        Document document = XmlDomUtils.loadFromString(FileHelper.ReadFile(programFile.getPath()));
        return document == null ? 0 : StringUtils.parseInt(document.getDocumentElement().getAttribute("videoSupportType"));
    }

    /** The card's luminance file as the settings of one port (both ports carry the same). */
    public static BrightSettingsViewModel getLuminance(String filePath) {
        LightInfo info = XmlConfigUtils.loadLightInfo(filePath);
        BrightSettingsViewModel model = new BrightSettingsViewModel();
        BrightType type = info.getMode() == LightInfoMode.kPloys ? BrightType.ByTimePeriod
                : info.getMode() == LightInfoMode.kSensor ? BrightType.Auto : BrightType.Default;
        List<CustomBrightItem> items = new ArrayList<>();
        for (LightPloyItem ploy : info.getPloys()) {
            items.add(model.new CustomBrightItem(ploy.isEnable(), ploy.getPercent(),
                    toCalendar(ploy.getStart()), toCalendar(ploy.getEnd())));
        }
        NetcardBrightInfo port = model.new NetcardBrightInfo(info.getDefaultValue(), items);
        return new BrightSettingsViewModel(type, false, port, port);
    }

    /** Writes port 1's settings as the card's luminance file. */
    public static void wirteBrightToXml(String filePath, BrightSettingsViewModel model) {
        LightInfo info = new LightInfo();
        info.setMode(model.getType() == BrightType.ByTimePeriod ? LightInfoMode.kPloys
                : model.getType() == BrightType.Auto ? LightInfoMode.kSensor : LightInfoMode.kDefault);
        NetcardBrightInfo port = model.getNetcardBrightInfo1();
        info.setDefaultValue(port.getDefaultBright());
        for (CustomBrightItem item : port.getCustomBright()) {
            LightPloyItem ploy = new LightPloyItem();
            ploy.setEnable(item.getIsEnable());
            ploy.setPercent(item.getBrightPrecent());
            ploy.setStart(toSeconds(item.getStartTime()));
            ploy.setEnd(toSeconds(item.getEndTime()));
            info.getPloys().add(ploy);
        }
        XmlConfigUtils.saveLightInfo(filePath, info);
    }

    /** The card's switch-screen file as on/off ranges. */
    public static TimeSwitchViewModel getTimeswitchViewModel(String filePath, FullColorCard card) {
        ScreenOnOffInfo info = XmlConfigUtils.loadScreenOnOffInfo(filePath);
        TimeSwitchViewModel model = new TimeSwitchViewModel(card, info.isEnable());
        for (ScreenOnOffItem item : info.getPloys()) {
            model.getViewModels().add(new TimeSwitchItemViewModel(item.isEnable(),
                    toCalendar(item.getStart()), toCalendar(item.getEnd())));
        }
        return model;
    }

    public static void wirteSwitchScreenToXml(String filePath, TimeSwitchViewModel model) {
        ScreenOnOffInfo info = new ScreenOnOffInfo();
        info.setEnable(model.getIsEnable());
        for (TimeSwitchItemViewModel item : model.getViewModels()) {
            ScreenOnOffItem range = new ScreenOnOffItem();
            range.setEnable(item.getIsEnable());
            range.setStart(toSeconds(item.getStartTime()));
            range.setEnd(toSeconds(item.getEndTime()));
            info.getPloys().add(range);
        }
        XmlConfigUtils.saveScreenOnOffInfo(filePath, info);
    }

    /** Today at the local time of day that the setting files' seconds stand for. */
    private static Calendar toCalendar(int fileSeconds) {
        int seconds = XmlConfigUtils.parseTimeToSeconds(XmlConfigUtils.formatSecondsToLocalTime(fileSeconds));
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, seconds / 3600);
        calendar.set(Calendar.MINUTE, seconds % 3600 / 60);
        calendar.set(Calendar.SECOND, seconds % 60);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    private static int toSeconds(Calendar calendar) {
        return XmlConfigUtils.parseLocalTimeToUtc(XmlConfigUtils.formatTimeOfDay(DateUtils.toSecondsOfDay(calendar)));
    }

    /**
     * Writes the box player's RTSP file: state 1 plays the stream at url full-screen on the
     * card (width x height), state 2 stops it.
     */
    public static void writeRTSPConfigFile(String filePath, int state, String cardId, int width, int height, String url) {
        try {
            Document doc = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = doc.createElement("config.boo");
            root.setAttribute("version", "1.0");
            doc.appendChild(root);
            Element rtsp = doc.createElement("rtsp");
            rtsp.setAttribute("action", state == 1 ? "play" : "stop");
            rtsp.setAttribute("card", cardId);
            rtsp.setAttribute("width", String.valueOf(width));
            rtsp.setAttribute("height", String.valueOf(height));
            rtsp.setAttribute("url", url == null ? "" : url);
            root.appendChild(rtsp);
            Writer out = new OutputStreamWriter(new FileOutputStream(filePath), "UTF-8");
            try {
                javax.xml.transform.TransformerFactory.newInstance().newTransformer()
                        .transform(new javax.xml.transform.dom.DOMSource(doc), new javax.xml.transform.stream.StreamResult(out));
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // No older or half-written file may go out in its place: without it the transfer
            // reports fileNotFound to the screen.
            new File(filePath).delete();
        }
    }
}
