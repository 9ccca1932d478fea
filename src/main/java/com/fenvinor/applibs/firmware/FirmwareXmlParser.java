/*
 * Turns a firmware catalog, given as an already parsed DOM Document, into model objects, and
 * formats version strings. parseVersions reads one FirmwareVersion per child element of the root.
 * parseFirmwares reads one Firmware per version element under each Item. readFileBytes loads a
 * whole file into memory. versionToCode and formatVersion share two helpers that cut a string such
 * as V1.05 into major and minor numbers; the first packs them into a 16-bit code and the second
 * renders them for display.
 */
package com.fenvinor.applibs.firmware;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class FirmwareXmlParser {

    /**
     * Returns the whole file as bytes, or null if opening or reading fails; the stream is closed
     * in finally on both paths.
     */
    public static byte[] readFileBytes(String fullPath) {
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(fullPath);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            int length = 0;
            byte[] buff = new byte[1024];
            // Only the count actually read is written, so a short final chunk adds no stale bytes
            // from the buffer.
            while ((length = inputStream.read(buff)) != -1) {
                outputStream.write(buff,0,length);
            }
            return outputStream.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public static List<FirmwareVersion> parseVersions(Document xml) {
        List<FirmwareVersion> versions = new ArrayList<>();
        Element root = xml.getDocumentElement();
        NodeList nodes = root.getChildNodes();
        // Only direct children are visited; the Element check skips the text and comment nodes
        // between them.
        for (int i = 0; i < nodes.getLength(); i ++) {
            Node node = nodes.item(i);
            if (!(node instanceof Element)) {
                continue;
            }
            Element e = (Element)node;
            String tag = e.getTagName();
            String versionName = e.getAttribute("version");
            String commonStr = e.getAttribute("common");
            FirmwareVersion v = new FirmwareVersion();
            v.setCommon("true".equals(commonStr));
            // The tag name itself becomes the id; for example, an element tagged V2 gives
            // versionId V2.
            v.setVersionId(tag);
            v.setVersionName(versionName);
            // This searches all descendants, and when several logs share a language, the last one
            // wins.
            NodeList elemUpdateLogs = e.getElementsByTagName("UpdateLog");
            for (int j = 0; j < elemUpdateLogs.getLength(); j ++) {
                Element elemUpdateLog = (Element)elemUpdateLogs.item(j);
                String lang = elemUpdateLog.getAttribute("lang");
                if ("ch".equals(lang)) {
                    v.setUpdateLog(elemUpdateLog.getTextContent());
                } else if ("en".equals(lang)) {
                    v.setUpdateLogEn(elemUpdateLog.getTextContent());
                }
            }
            versions.add(v);
        }
        return versions;
    }

    public static List<Firmware> parseFirmwares(Document xml) {
        List<Firmware> firmwares = new ArrayList<Firmware>();
        Element root = xml.getDocumentElement();
        // Item elements are found at any depth, not only as direct children of the root.
        NodeList items = root.getElementsByTagName("Item");
        for (int i = 0; i < items.getLength(); i ++) {
            Element item = (Element)items.item(i);
            // A missing or non-numeric id throws NumberFormatException and aborts the whole parse.
            int modelId = Integer.parseInt(item.getAttribute("id"));
            String modelName = item.getAttribute("name");

            NodeList versionNodes = item.getElementsByTagName("version");
            for (int j = 0; j < versionNodes.getLength(); j ++) {
                Element version = (Element)versionNodes.item(j);
                // Entries marked delete="true" are skipped, so removed firmware never reaches the
                // returned list.
                if (version.hasAttribute("delete") && version.getAttribute("delete").equals("true")) {
                    // version need to delete
                    continue;
                }
                String versionName = version.getAttribute("num");
                String filename = version.getAttribute("FileName");
                String fileMd5 = version.getAttribute("FileMD5");
                // The element's text, not an attribute, supplies the version id that
                // Firmware.equals compares.
                String versionId = version.getTextContent();

                Firmware firmware = new Firmware();
                firmware.setModelId(modelId);
                firmware.setModelName(modelName);
                firmware.setVersionName(versionName);
                firmware.setVersionId(versionId);
                firmware.setFileName(filename);
                firmware.setFileMd5(fileMd5);

                firmwares.add(firmware);
            }
        }
        return firmwares;
    }

    /**
     * Null or empty input gives 0. For example, V1.05 splits into V1 and 05, giving major 1 and
     * minor 5, and the code is 5 | (1 << 8) = 261.
     */
    public static int versionToCode(String versionName) {
        if (null == versionName || versionName.length() == 0)
            return 0;

        String[] vers = versionName.split("[.]");
        int major = 0, minor = 0;

        // If major fails to parse, minor is never attempted and stays 0; if major parses but minor
        // fails, major is kept.
        try {
            if (vers.length > 0)
                major = Integer.parseInt(trailingVersionPart(vers[0]));

            if (vers.length > 1)
                minor = Integer.parseInt(leadingVersionDigits(vers[1]));
        } catch(Exception ex) {
            ex.printStackTrace();
        }

        // Each part is masked to 8 bits, so a minor of 300 wraps to 44 and never spills into the
        // major byte.
        return (0x000000ff & minor) | ((0x000000ff & major) << 8);  // 16bit int
    }

    /**
     * Uses the same split but trims the minor and pads it to two digits: 1.5 gives V1.05, 2 gives
     * V2.00, and null or empty gives --.
     */
    public static String formatVersion(String version) {
        if (null == version || version.length() == 0)
            return "--";
        String[] vers = version.split("[.]");
        int major =0, minor = 0;
        try {
            if (vers.length > 0)
                major = Integer.parseInt(trailingVersionPart(vers[0]));

            if (vers.length > 1)
                minor = Integer.parseInt(leadingVersionDigits(vers[1].trim()));
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return String.format(Locale.US, "V%d.%02d", major, minor);
    }

    /**
     * Drops a non-digit prefix by starting at the first digit, so ver12 gives 12. With no digit at
     * all, start stays 0, the whole string is returned and parseInt then fails.
     */
    private static String trailingVersionPart(String value) {
        int start = 0;
        for (int i = 0; i < value.length(); i ++) {
            if (isDigitChar(value.charAt(i))) {
                start = i;
                break;
            }
        }
        return value.substring(start);
    }

    /**
     * Keeps the digits up to the first non-digit, so 05beta gives 05; a value starting with a
     * non-digit yields an empty string, which parseInt rejects.
     */
    private static String leadingVersionDigits(String value) {
        int end = value.length();
        for (int i = 0; i < value.length(); i ++) {
            if (!isDigitChar(value.charAt(i))) {
                end = i;
                break;
            }
        }
        return value.substring(0, end);
    }

    /**
     * Accepts only the ASCII digits 0 to 9, unlike Character.isDigit, which also matches digits
     * from other scripts.
     */
    private static boolean isDigitChar(char ch) {
        return ch == '0' || ch == '1' || ch == '2' || ch == '3' || ch == '4' || ch == '5' || ch == '6' || ch == '7' || ch == '8'|| ch == '9';
    }
}
