package com.fenvinor.applibs.common.util;

import com.fenvinor.applibs.common.file.DateUtils;
import com.fenvinor.applibs.entity.model.BrightModel;
import com.fenvinor.applibs.entity.model.fullcolor.BrightSettingsViewModel;
import com.fenvinor.applibs.entity.model.fullcolor.LightInfo;
import com.fenvinor.applibs.transmit.fullColor.DataUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Reads the small XML documents that full-colour cards send, such as the discovery extension
 * {@code <Extend><CPUType Value="20"/><ScreenOnOff Value="1"/><ScreenR Value="0"/></Extend>}.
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

    /**
     * Writes a full-colour brightness setting (net card 1: default level and the timed levels)
     * as the card's luminance file, the one the luminance request uploads.
     */
    public static void wirteBrightToXml(String filePath, BrightSettingsViewModel model) {
        LightInfo info = new LightInfo();
        BrightSettingsViewModel.NetcardBrightInfo netCard = model.getNetcardBrightInfo1();
        info.setDefaultValue(netCard.getDefaultBright());
        info.setMode(model.getType() == BrightModel.BrightType.ByTimePeriod ? LightInfo.LightInfoMode.kPloys
                : model.getType() == BrightModel.BrightType.Auto ? LightInfo.LightInfoMode.kSensor : LightInfo.LightInfoMode.kDefault);
        List<LightInfo.LightPloyItem> ploys = new ArrayList<>();
        for (BrightSettingsViewModel.CustomBrightItem item : netCard.getCustomBright()) {
            LightInfo.LightPloyItem ploy = new LightInfo.LightPloyItem();
            ploy.setEnable(item.getIsEnable());
            ploy.setPercent(item.getBrightPrecent());
            ploy.setStart(DateUtils.toSecondsOfDay(item.getStartTime()));
            ploy.setEnd(DateUtils.toSecondsOfDay(item.getEndTime()));
            ploys.add(ploy);
        }
        info.setPloys(ploys);
        DataUtils.saveLightInfo(filePath, info);
    }

    /** The brightness setting in a luminance file (the inverse of wirteBrightToXml), for both net cards. */
    public static Object getLuminance(String filePath) {
        LightInfo info = DataUtils.loadLightInfo(filePath);
        BrightSettingsViewModel model = new BrightSettingsViewModel();
        List<BrightSettingsViewModel.CustomBrightItem> items = new ArrayList<>();
        for (LightInfo.LightPloyItem ploy : info.getPloys()) {
            items.add(model.new CustomBrightItem(ploy.isEnable(), ploy.getPercent(), timeOfDay(ploy.getStart()), timeOfDay(ploy.getEnd())));
        }
        BrightSettingsViewModel.NetcardBrightInfo netCard = model.new NetcardBrightInfo(info.getDefaultValue(), items);
        model.setNetcardBrightInfo1(netCard);
        model.setNetcardBrightInfo2(netCard);
        model.setType(info.getMode() == LightInfo.LightInfoMode.kPloys ? BrightModel.BrightType.ByTimePeriod
                : info.getMode() == LightInfo.LightInfoMode.kSensor ? BrightModel.BrightType.Auto : BrightModel.BrightType.Default);
        return model;
    }

    private static Calendar timeOfDay(int seconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, seconds / 3600);
        calendar.set(Calendar.MINUTE, seconds / 60 % 60);
        calendar.set(Calendar.SECOND, seconds % 60);
        return calendar;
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
        }
    }
}
