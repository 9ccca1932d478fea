/*
 * Reads and writes XML configuration files for screen on/off schedules and brightness settings,
 * and writes a one-material program file, using DOM parsing and a Transformer for output. Times of
 * day are kept in the XML as local "HH:mm:ss" strings and in the models as seconds shifted by the
 * default time zone's raw offset; parseLocalTimeToUtc and formatSecondsToLocalTime are the paired
 * conversions. The load methods print any exception and return an empty model object. The save
 * methods build a whole Document first and then stream it to the file through writeDocument.
 * Saving can change the caller's model in place, through the forced disable of schedule items and
 * through normalizePloys.
 */
package com.fenvinor.applibs.config;

import android.graphics.Point;
import android.media.MediaMetadataRetriever;

import com.fenvinor.applibs.common.file.Md5Utils;
import com.fenvinor.applibs.common.util.FileHelper;
import com.fenvinor.applibs.entity.model.fullcolor.LightInfo;
import com.fenvinor.applibs.entity.model.fullcolor.LightInfo.LightInfoMode;
import com.fenvinor.applibs.entity.model.fullcolor.LightInfo.LightPloyItem;
import com.fenvinor.applibs.entity.model.fullcolor.ScreenOnOffInfo;
import com.fenvinor.applibs.entity.model.fullcolor.ScreenOnOffInfo.ScreenOnOffItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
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

/**
 * Static helpers with no fields, so calls share no state.
 */
public final class XmlConfigUtils {

	/**
	 * Parses in the default time zone to epoch milliseconds. On a ParseException it prints the
	 * trace and returns 0, so 0 also means failure.
	 */
	public static long parseDateTime(String szDateTime) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", 
				Locale.US);
		try {
			return format.parse(szDateTime).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Uses the same pattern and zone as parseDateTime, so a round trip keeps whole seconds but
	 * drops milliseconds.
	 */
	public static String formatDateTime(long installTime) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", 
				Locale.US);
		return format.format(new Date(installTime));
	}

	/**
	 * Splits on ':' and sums the fields, so "08:30:15" gives 8*3600 + 30*60 + 15 = 30615. Fields
	 * are not range-checked ("25:00:00" gives 90000) and extra pieces are ignored. Any failure,
	 * such as fewer than three pieces or non-numeric text, prints the trace and returns 0, the
	 * same value as "00:00:00".
	 */
	public static int parseTimeToSeconds(String szTime) {
		try {
			String[] pieces = szTime.split("[:]");
			int n = 0;
			// 时
			n = Integer.parseInt(pieces[0]);
			n *= 3600;
			// 分
			int n2 = Integer.parseInt(pieces[1]);
			n2 *= 60;
			// 秒
			int n3 = Integer.parseInt(pieces[2]);
			return n + n2 + n3;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	// 格式化一天中的时间
	public static String formatTimeOfDay(int n) {	    
		// Java's % keeps the sign of the dividend, so a negative input stays negative here and the
		// next line moves it into 0..86399, e.g. -3600 becomes 82800, "23:00:00".
		n = n % (24 * 3600);
		n = n < 0 ? n + 24 * 3600 : n;
		// For 30615: hour 8, minute 30615 % 3600 / 60 = 30, second 15, giving "08:30:15".
		int nHour = n / 3600;
		int nMin = n % 3600 / 60;
		int nSec = n % 60;
		return String.format(Locale.US, "%02d:%02d:%02d", nHour, nMin, nSec);
	}
	
	/**
	 * Adds the raw zone offset in seconds, ignoring daylight saving. In UTC+8, "08:00:00" gives
	 * 28800 + 28800 = 57600. The sum is not wrapped, so it can exceed 86399 or, west of UTC, be
	 * negative.
	 */
	public static int parseLocalTimeToUtc(String szTime) {
		return parseTimeToSeconds(szTime) + TimeZone.getDefault().getRawOffset() / 1000; 
	}
	
	/**
	 * Subtracts the same raw offset and lets formatTimeOfDay wrap the result, so 57600 in UTC+8
	 * returns to "08:00:00" even though the stored value was outside one day.
	 */
	public static String formatSecondsToLocalTime(int nSeconds) {
		int offset = (int) (TimeZone.getDefault().getRawOffset() / 1000);
		return formatTimeOfDay(nSeconds - offset);
	}

	// 加载开关屏信息文件
	public static ScreenOnOffInfo loadScreenOnOffInfo(String path)
	{
		// A new parser is made per call. A missing file, malformed XML or a non-element match all
		// fall to the catch, which returns an empty ScreenOnOffInfo rather than the ranges read so
		// far.
		try {
			ScreenOnOffInfo screenInfo = new ScreenOnOffInfo();
			File file = new File(path);
			DocumentBuilderFactory domFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder domBuilder = domFactory.newDocumentBuilder();
			Document document = domBuilder.parse(file);

			Element rootElement = document.getDocumentElement();
			NodeList nodeList = rootElement.getChildNodes();
			int nEnableCount = 0;
			for (int i = 0; i < nodeList.getLength(); ++i) {
				Node node = nodeList.item(i);

				// The test is a substring test, so "Range1", "Range2" and any other direct child
				// whose name contains "Range" is read, in document order. Operate, Status, Switch
				// and whitespace text nodes ("#text") are passed over.
				if (node.getNodeName().trim().contains("Range")) {

					Element element = (Element) node;
					// Only a trimmed Check of "1" enables the item. A missing attribute reads as
					// "" and leaves the item disabled.
					boolean bCheck = element.getAttribute("Check").trim().toLowerCase().equals("1");

					// A missing Start or End reads as "". parseTimeToSeconds turns that into 0, so
					// the stored time is the zone offset alone.
					String szStartTime = element.getAttribute("Start");
					String szEndTime = element.getAttribute("End");

					ScreenOnOffItem item = new ScreenOnOffItem();
					item.setEnable(bCheck);
					// 明确一天中的时间戳
					item.setStart(parseLocalTimeToUtc(szStartTime));
					item.setEnd(parseLocalTimeToUtc(szEndTime));
					screenInfo.getPloys().add(item);
					if (bCheck) {
						nEnableCount++;
					}
				}
			}
			// The overall switch is not read from the file. It is on when at least one range is
			// checked.
			screenInfo.setEnable(nEnableCount > 0);
			return screenInfo;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return new ScreenOnOffInfo();
	}

	/**
	 * Writes the root "XML" with fixed Operate, Status and Switch children, then one RangeN per
	 * item in list order. loadScreenOnOffInfo reads these back. When the info's overall switch is
	 * off, each item's enable flag is also cleared in the caller's list. Errors are printed, not
	 * thrown.
	 */
	public static void saveScreenOnOffInfo(
			String filePath, ScreenOnOffInfo screenInfo) {

		try {
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			Document document = documentBuilder.newDocument();
			
			// 创建根元素
			Element element = document.createElement("XML");
			Element elementOperate = document.createElement("Operate");
			elementOperate.setAttribute("Operate", "0");
			element.appendChild(elementOperate);
			
			Element elementStatus = document.createElement("Status");
			elementStatus.setAttribute("Status", "1");
			element.appendChild(elementStatus);
			
			Element elementSwitch = document.createElement("Switch");
			elementSwitch.setAttribute("Switch", "1");
			element.appendChild(elementSwitch);

			int nIndex = 0;
			List<ScreenOnOffItem> ploys = screenInfo.getPloys();
			// 总开关关闭时, 所有项都不启用
			while (nIndex < ploys.size()) {
				
				ScreenOnOffItem item = ploys.get(nIndex);
				if(!screenInfo.isEnable()) {
					item.setEnable(false);
				}		
				
				// Numbering starts at 1: index 0 becomes "Range1", index 1 becomes "Range2".
				String szRangeId = "Range" + (nIndex + 1);
				Element elementRange = document.createElement(szRangeId);
				
				elementRange.setAttribute("Check", item.isEnable() ? "1" : "0");
				// Stored shifted seconds go back to local "HH:mm:ss", the form loadScreenOnOffInfo
				// parses.
				elementRange.setAttribute("End", formatSecondsToLocalTime(item.getEnd()));
				elementRange.setAttribute("Start", formatSecondsToLocalTime(item.getStart()));
				element.appendChild(elementRange);
				
				++nIndex;
			}

			document.appendChild(element);

			// The file is opened only after the document is complete. Closing the writer flushes
			// its buffered characters into the stream.
			try {
				OutputStream os = new FileOutputStream(filePath);
				OutputStreamWriter osW = new OutputStreamWriter(os);
				writeDocument(document, osW);
				osW.close();
				os.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 加载亮度信息文件
	public static LightInfo loadLightInfo(String path)
	{
		try {
			File file = new File(path);
			DocumentBuilderFactory domFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder domBuilder = domFactory.newDocumentBuilder();
			Document document = domBuilder.parse(file);

			Element rootElement = document.getDocumentElement();
			
			// The settings are taken from an element named "Node". That is either the root itself,
			// as saveLightInfo writes it, or the first direct child with that name. If neither
			// exists, an empty LightInfo is returned.
			Node node = rootElement;
					
			// 如果根元素不是 "Node"
			if(!rootElement.getNodeName().equals("Node")){

				// 遍历根元素找到子元素
				NodeList nodeList = rootElement.getChildNodes();
				// node is cleared on every non-matching iteration, so it is null after the loop
				// unless a match broke out of it.
				node = null;
				for (int i = 0; i < nodeList.getLength(); ++i) {
					node = nodeList.item(i);
								
					if (node.getNodeName().equals("Node")) {
						break;
					}
					node = null;
				}				
			}

			if (node == null) {
				return new LightInfo();
			}
			
			LightInfo lightInfo = new LightInfo();
			
			NodeList nodeList = node.getChildNodes();
			for (int i = 0; i < nodeList.getLength(); ++i) {
				Node portNode = nodeList.item(i);
		
				// Whitespace text between PortType elements is skipped. Any other child is cast to
				// Element, and a failed cast ends in the catch with an empty LightInfo.
				if (portNode.getNodeName().trim().equals("#text")) {
					continue;
				}

				// 根据属性来区分
				Element element = (Element) portNode;
				// The "Distinguish" PortType is skipped, and only a PortType named "One" is parsed
				// into the result. If several are named "One", the last one wins. saveLightInfo
				// writes identical settings to One and Two.
				String szPropertyFlag = element.getAttribute("name");

				// "区分属性"项
				if (szPropertyFlag.equals("Distinguish")) {
					// 忽略
				} else {
					// 一般情况第一项为 "One", 第二项为 "Two"
					if (element.getAttribute("name").equals("One")) {
						lightInfo = parseLightInfoNode(portNode);
					} else if (element.getAttribute("name").equals("Two")) {

					}
				}
			}

			return lightInfo;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new LightInfo();
	}

	public static void saveLightInfo(String filePath, LightInfo lightInfo) {

		try {
			// 隐含的逻辑:
			// 所有保存的时间点都以开始时间为参照, 并且结束时间为下一项的开始时间前1秒
			
			// 需要排序
			normalizePloys(lightInfo);
			
			// The document mirrors what loadLightInfo expects: a root "Node", a "Distinguish"
			// PortType with flags 1, then PortTypes One and Two built from the same normalized
			// LightInfo.
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			Document document = documentBuilder.newDocument();
			
			// 创建根元素
			Element elementRoot = document.createElement("Node");

			{
				// 区分属性
				Element elementPortType = document.createElement("PortType");
				elementPortType.setAttribute("name", "Distinguish");
				Element elementAttribute = document.createElement("Attribute");
				elementAttribute.setAttribute("Name", "flags");
				elementAttribute.appendChild(document.createTextNode("1"));
				elementPortType.appendChild(elementAttribute);
				elementRoot.appendChild(elementPortType);
			}
			
			{
				// createPortTypeElement names port id 1 "One" and any other id "Two".
				Element element = createPortTypeElement(document, lightInfo, 1);
				elementRoot.appendChild(element);
			}

			// 第二个端口, 使用相同的设置
			{
				Element element = createPortTypeElement(document, lightInfo, 2);
				elementRoot.appendChild(element);
			}

			document.appendChild(elementRoot);

			try {
				OutputStream os = new FileOutputStream(filePath);
				OutputStreamWriter osW = new OutputStreamWriter(os);
				writeDocument(document, osW);
				osW.close();
				os.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 按开始时间排序, 并设置各项的结束时间
	private static void normalizePloys(LightInfo lightInfo)
	{
		// 排序
		List<LightPloyItem> ploys = lightInfo.getPloys();
		
		// This is an exchange sort by ascending start. For each i, the item now at i is re-read
		// and compared with every later j. Both items are removed by identity; re-inserting item2
		// at i and then item1 at j puts them back at swapped positions. For starts [300, 100,
		// 200]: i=0, j=1 swaps to [100, 300, 200]; i=1, j=2 swaps to [100, 200, 300].
		for(int i = 0; i < ploys.size(); ++i) {			
			int nIndex1 = i;
			for(int j = nIndex1 + 1; j < ploys.size(); ++j) {

				LightPloyItem item1 = ploys.get(nIndex1);
				LightPloyItem item2 = ploys.get(j);
				
				if(item1.getStart() > item2.getStart()) {
					ploys.remove(item1);
					ploys.remove(item2);
					ploys.add(nIndex1, item2);
					ploys.add(j, item1);
				}
			}
		}
		
		// 结束时间为下一个开始时间前1秒
		for(int i = 0; i < ploys.size(); ++i) {		
			// Each end becomes the next item's start minus 1, and the last item wraps to the
			// first. Starts 100, 200, 300 give ends 199, 299, 99. A single item ends one second
			// before its own start. An empty list skips the loop.
			LightPloyItem item = null;
			if(i < ploys.size() - 1) {
				item = ploys.get(i+1);
			}else{
				item = ploys.get(0);
			} 	
			LightPloyItem itemRef = ploys.get(i);
			itemRef.setEnd(item.getStart() - 1);
		}
	}	
	
	/**
	 * Builds one PortType with a "bs_setting" Attribute whose text names the mode. The mode picks
	 * one of three branches below, and the list or default value that goes with it is added beside
	 * that Attribute.
	 */
	private static Element createPortTypeElement(Document document, LightInfo lightInfo, int portId)
	{
		List<LightPloyItem> ploys = lightInfo.getPloys();
		int nDefaultValue = lightInfo.getDefaultValue();
		LightInfoMode settingMode = lightInfo.getMode();
				
		Element elementPortType = document.createElement("PortType");
		elementPortType.setAttribute("name", 1 == portId ? "One" : "Two");
		Element elementAttribute = document.createElement("Attribute");
		elementAttribute.setAttribute("Name", "bs_setting");
		elementPortType.appendChild(elementAttribute);
		
		// kSensor writes only "bs_automatic". kPloys writes "bs_custom" plus a BrightSettingList
		// with one ListItem per item. Any other mode, including null, writes "bs_default" plus a
		// "bs_default_brightness" Attribute holding the default value.
		if(LightInfoMode.kSensor == settingMode) {
			elementAttribute.appendChild(document.createTextNode("bs_automatic"));	
		}else if(LightInfoMode.kPloys == settingMode) {
			// 节点类型
			elementAttribute.appendChild(document.createTextNode("bs_custom"));
			Element elementList = document.createElement("List");
			elementPortType.appendChild(elementList);
			elementList.setAttribute("Name", "BrightSettingList");

			for (int i = 0; i < ploys.size(); ++i) {
				Element elementListItem = document.createElement("ListItem");
				elementList.appendChild(elementListItem);
				LightPloyItem ployItem = ploys.get(i);
				elementListItem.setAttribute("Check", ployItem.isEnable() ? "1" : "0");
				elementListItem.setAttribute("StartTime", formatSecondsToLocalTime(ployItem.getStart()));
				// EndTime carries the end set by normalizePloys. parseLightInfoNode never reads it
				// back and rebuilds ends only on the next save.
				elementListItem.setAttribute("EndTime", formatSecondsToLocalTime(ployItem.getEnd()));
		
				elementListItem.setAttribute("Brightness", String.valueOf(ployItem.getPercent()));
			}
		}else {
			// bs_default
			elementAttribute.appendChild(document
					.createTextNode("bs_default"));
			Element elementAttribute2 = document.createElement("Attribute");
			elementPortType.appendChild(elementAttribute2);
			elementAttribute2.setAttribute("Name", "bs_default_brightness");
			elementAttribute2.appendChild(document.createTextNode(String
					.valueOf(nDefaultValue)));
		}

		return elementPortType;
	}	

	// 解析屏亮度
	private static LightInfo parseLightInfoNode(Node portNode) {

		LightInfo lightInfo = new LightInfo();

		// 该项的子节点
		NodeList nodeList3 = portNode.getChildNodes();
		LightInfoMode mode = LightInfoMode.kDefault;
		// A port with no children returns the LightInfo as constructed, because setMode below is
		// not reached.
		if (null == nodeList3 || nodeList3.getLength() <= 0) {
			return lightInfo;
		}

		for (int j = 0; j < nodeList3.getLength(); ++j) {

			Node childNode = nodeList3.item(j);

			if (childNode.getNodeName().trim().equals("#text")) {
				continue;
			}

			// The mode comes from each child's whole text content: exactly "bs_default", exactly
			// "bs_custom", or any text containing "bs_automatic". The last match stops the scan,
			// so nothing after it is read. Later matches override earlier ones, and kDefault stays
			// if none match.
			if (childNode.getTextContent().equals("bs_default")) {
				mode = LightInfoMode.kDefault;
			} else if (childNode.getTextContent().equals("bs_custom")) {
				mode = LightInfoMode.kPloys;
			} else if (childNode.getTextContent().contains("bs_automatic")) {
				mode = LightInfoMode.kSensor;
				break;
			}

			if (childNode.getNodeName().trim().equals("Attribute")) {

				Element element2 = (Element) childNode;
				String szAttribute2 = element2.getAttribute("Name");

				// The first child node's value is parsed as an int. There is no catch here, so a
				// missing or non-numeric value propagates to loadLightInfo, which then returns an
				// empty LightInfo.
				if (szAttribute2.trim().equals("bs_default_brightness")) {
					int n = Integer.valueOf(childNode.getChildNodes().item(0)
							.getNodeValue());
					lightInfo.setDefaultValue(n);
				}
			} else {

				// Matches the "List" element that createPortTypeElement writes. The second test
				// compares the element name, not its Name attribute, with "BrightSettingList".
				if (childNode.getNodeName().trim().equals("List")
						|| "BrightSettingList".equals(childNode.getNodeName()
								.trim())) {

					NodeList nodeList4 = childNode.getChildNodes();
					
					// When a list is present, the default brightness is reset to 0, even if
					// bs_default_brightness appeared earlier.
					lightInfo.setDefaultValue(0);
					
					for (int k = 0; k < nodeList4.getLength(); ++k) {

						Node listItemNode = nodeList4.item(k);
						// Every Element child is read as an item, whatever its name. Whitespace
						// text between items is skipped.
						if (!(listItemNode instanceof Element)) {
							continue;
						}

						Element listItemElem = (Element) listItemNode;
						// A missing Check leaves the item disabled. A missing Brightness reads as
						// "", and Integer.valueOf then throws, ending the whole load in
						// loadLightInfo's catch.
						boolean bCheck = listItemElem.getAttribute("Check").toLowerCase().equals("1");
						int nValue = Integer.valueOf(listItemElem.getAttribute("Brightness"));
						
						String szStartTime = listItemElem.getAttribute("StartTime");
						String szEndTime = listItemElem.getAttribute("EndTime");
						
						LightPloyItem item = new LightPloyItem();

						item.setEnable(bCheck);
						// Only the start is restored. The end stays unset until normalizePloys
						// recomputes it on save.
						item.setStart(parseLocalTimeToUtc(szStartTime));
						item.setPercent(nValue);

						lightInfo.getPloys().add(item);
					}
				}
			}
		}

		lightInfo.setMode(mode);

		return lightInfo;
	}
	
	// write the XML document to the given writer
	// 把xml文本写到指定的输出流
	private static void writeDocument(Document domdoc, Writer w) {
		// Serializes the DOM unchanged with a default Transformer into the caller's Writer. Errors
		// are printed and swallowed, so callers see no difference between a failed write and a
		// successful one.
		try {
			Source source = new DOMSource(domdoc);
			Result result = new StreamResult(w);
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer transformer;
			transformer = tf.newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
			transformer.transform(source, result);
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		}
	}
		
	/**
	 * Writes a config.boo document with one channel (random GUID, black background, alpha 255)
	 * holding one area at 0,0 of nWidth by nHeight. nType 0 adds an image material, 1 adds a video
	 * material, and any other value leaves materials empty. An "auto" play element after the
	 * channel refers back to it by the same GUID.
	 */
	public static void writeProgramConfig(String filePath, String resPath, int nType, int nDisplayDuration, int nWidth, int nHeight) {

		try {
			File file = new File(filePath);
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			Document document = documentBuilder.newDocument();
			// 创建根元素 <config.boo version="1.0">
			Element elementRoot = document.createElement("config.boo");
			elementRoot.setAttribute("version", "1.0");
			
			document.appendChild(elementRoot);
			
			Element elementContent = document.createElement("content"); 
			elementRoot.appendChild(elementContent);
			
			Element elementChannel = document.createElement("channel");
			
			// The same GUID goes on the auto element below, which ties the play action to this
			// channel.
			String szGuid = UUID.randomUUID().toString();

			elementChannel.setAttribute("action", "add");//添加一个属性
			elementChannel.setAttribute("guid", szGuid);//添加一个属性
			elementChannel.setAttribute("name", "New program");//添加一个属性
			elementContent.appendChild(elementChannel);
			
			Element elementBackground = document.createElement("background");
			elementBackground.setAttribute("alpha", "255");//添加一个属性
			elementChannel.appendChild(elementBackground);
			Element elementColor = document.createElement("color");
			elementColor.setTextContent("#000000");
			elementBackground.appendChild(elementColor);
						
			Element elementArea = document.createElement("area");
			elementArea.setAttribute("action", "add");//添加一个属性
			elementArea.setAttribute("index", "0");//添加一个属性		
			elementChannel.appendChild(elementArea);
			
			Element elementRect = document.createElement("rectangle");
			{
				elementRect.setAttribute("width", String.valueOf(nWidth));//添加一个属性
				elementRect.setAttribute("x", "0");//添加一个属性
				elementRect.setAttribute("y", "0");//添加一个属性
				elementRect.setAttribute("height", String.valueOf(nHeight));//添加一个属性
			}
			elementArea.appendChild(elementRect);
			
			Element elementRender = document.createElement("render");		
			elementRender.setAttribute("alpha", "255");//添加一个属性	
			elementArea.appendChild(elementRender);
			
			Element elementMaterials = document.createElement("materials");		
			elementArea.appendChild(elementMaterials);
			
			if(0 == nType) {
				Element elementImage = document.createElement("image");			
				elementImage.setAttribute("action", "add");//添加一个属性	
				elementMaterials.appendChild(elementImage);
				
				Element elementEffect = document.createElement("effect");			
				// holdTime is the duration times ten, so 5 gives "50". The video branch writes its
				// duration unscaled.
				elementEffect.setAttribute("holdTime", String.valueOf(nDisplayDuration * 10));//添加一个属性	
				elementEffect.setAttribute("in", "25");//添加一个属性	
				elementEffect.setAttribute("out", "25");//添加一个属性	
				elementEffect.setAttribute("outSpeed", "4");//添加一个属性	
				elementEffect.setAttribute("inSpeed", "4");//添加一个属性	
				elementImage.appendChild(elementEffect);
				
				Element elementFile = document.createElement("file");			
		
				// 媒体信息
				File mediaFile = new File(resPath);				
				// The image is referenced in place at resPath, so size and MD5 describe the
				// original file. File.length() gives 0 for a file that does not exist.
				elementFile.setAttribute("size", String.valueOf(mediaFile.length()));
				elementFile.setAttribute("path", resPath);	
				elementFile.setAttribute("md5", Md5Utils.computeFileMd5(mediaFile
						.getAbsoluteFile()));
				
				elementImage.appendChild(elementFile);
				
			} else if(1 == nType) {
				Element elementVideo = document.createElement("video");			
				elementVideo.setAttribute("action", "add");//添加一个属性	
				elementMaterials.appendChild(elementVideo);
				
			
				Element elementPlay = document.createElement("playParams");
				elementPlay.setAttribute("playTimes", "1");
				elementPlay.setAttribute("duration", String.valueOf(nDisplayDuration));
				
				elementVideo.appendChild(elementPlay);
				
				// getVideoResolution gives 0x0 when metadata cannot be read, and that value is
				// written as it is.
				Point videoResolution = getVideoResolution(resPath);
				Element elementResolution = document.createElement("resolution");
				elementResolution.setAttribute("width", String.valueOf(videoResolution.x));
				elementResolution.setAttribute("height", String.valueOf(videoResolution.y));
				
				elementVideo.appendChild(elementResolution);
				
				Element elementFile = document.createElement("file");		
		
				File mediaFile = new File(resPath);
				// Holds '.' and the text after the last '.' of the name, so "/a/clip.mp4" gives
				// ".mp4". With no '.' in the name, the copy gets the bare UUID.
				String szFileName = mediaFile.getName();
				String szFileNameWithoutExt = szFileName.lastIndexOf(".") >= 0
						? szFileName.substring(szFileName.lastIndexOf(".")) : "";
				// Unlike the image, the video is copied into the config file's directory under a
				// random UUID name plus the original extension. Size, path and MD5 then describe
				// the copy.
				String szSavedFileName = UUID.randomUUID() + szFileNameWithoutExt;
				// 拷贝文件
				File savedFile = FileHelper
						.copyFile(mediaFile, file.getParent(),
								szSavedFileName);
				// 媒体信息			
				elementFile.setAttribute("size", String.valueOf(savedFile.length()));
				elementFile.setAttribute("path", savedFile.getAbsolutePath());
				elementFile.setAttribute("md5", Md5Utils.computeFileMd5(savedFile
						.getAbsoluteFile()));
				elementVideo.appendChild(elementFile);
			}

			// auto is appended to content after the channel, as its sibling.
			Element elementAuto = document.createElement("auto");
			elementAuto.setAttribute("action", "play");
			elementAuto.setAttribute("guid", szGuid);
			elementContent.appendChild(elementAuto);
						
			try {
				OutputStream os = new FileOutputStream(filePath);
				OutputStreamWriter osW = new OutputStreamWriter(os);
				writeDocument(document, osW);
				osW.close();
				os.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Any exception from setDataSource or extraction is swallowed, and release is always
	 * attempted. Both strings must be present for a real size; otherwise (0,0) is returned.
	 * Parsing happens outside the try, so non-numeric metadata would throw NumberFormatException
	 * to the caller.
	 */
	public static Point getVideoResolution(String videoPath) throws IOException {
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		String heightString = null;
		String widthString = null;
	    try {
	        mmr.setDataSource(videoPath);
	        widthString = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH); 
	        heightString = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
	    } catch (Exception ex) {
	    }finally {
	        try {
	            mmr.release();
	        } catch (RuntimeException ignored) {
	        }
	    }
	    if(widthString != null && heightString != null) {
	    	return new Point(Integer.valueOf(widthString), Integer.valueOf(heightString));
	    }else {
	    	return new Point(0,0);
	    } 
	}
}
