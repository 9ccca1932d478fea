package com.fenvinor.applibs.common.util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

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
}
