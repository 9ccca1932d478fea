/*
 * Loads firmware data from disk, turns two parsed XML documents into FirmwareVersion and
 * FirmwareInfo lists, and reads version text such as "V1.23". The version document has one element
 * per version, and its tag name is the version id. The file document has Item elements whose
 * nested version elements carry that same id as text, so the two lists can be joined by versionId.
 * parseVersionCode and getDisplayVersionName share the same split on '.' and the private
 * digit-trimming helpers.
 */
package com.fenvinor.applibs.data.firmware;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class FirmwareHelper {

    private FirmwareHelper() {

    }

    /**
     * Reads the whole file into memory in 1 KB chunks. A missing or unreadable file gives null,
     * not an empty array, and the stream is closed in every case.
     */
    public static byte[] loadFirmware(String firmwarePath) {
        byte[] firmware = null;
        InputStream is = null;
        try {
            is = new FileInputStream(firmwarePath);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            firmware = baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return firmware;
    }

    public static List<FirmwareVersion> loadVersions(Document document) {
        List<FirmwareVersion> versionList = new ArrayList<>();
        // Read Version info.
        Element root = document.getDocumentElement();
        // Only direct children of the root are taken; text or comment nodes between them are
        // skipped by the Element check.
        NodeList list = root.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            if (list.item(i) instanceof Element) {
                Element ver = (Element) list.item(i);
                // The tag name itself is the id. DOM getAttribute returns an empty string, not
                // null, when "version" or "common" is missing, so common is true only for the
                // exact text "true".
                String versionId = ver.getTagName();
                String versionName = ver.getAttribute("version");
                String isCommonVal = ver.getAttribute("common");
                FirmwareVersion versionInfo = new FirmwareVersion();
                versionInfo.setCommon("true".equals(isCommonVal));
                versionInfo.setVersionId(versionId);
                versionInfo.setVersionName(versionName);

                // Searches all descendants. When several logs share the same lang the last one
                // wins, and languages other than "ch" and "en" are ignored.
                NodeList logList = ver.getElementsByTagName("UpdateLog");
                for (int j = 0; j < logList.getLength(); j++) {
                    Element log = (Element) logList.item(j);
                    String lang = log.getAttribute("lang");
                    if ("ch".equals(lang)) {
                        String updateLog = log.getTextContent();
                        versionInfo.setUpdateLog(updateLog);
                    } else if ("en".equals(lang)) {
                        String updateLog = log.getTextContent();
                        versionInfo.setUpdateLogEn(updateLog);
                    }
                }

                versionList.add(versionInfo);
            }
        }
        return versionList;
    }

    public static List<FirmwareInfo> loadFirmwares(Document document) {
        List<FirmwareInfo> firmwareList = new ArrayList<>();
        // Read file list info.
        Element root = document.getDocumentElement();
        // Item elements are found at any depth below the root.
        NodeList list = root.getElementsByTagName("Item");
        for (int i = 0; i < list.getLength(); i++) {
            Element item = (Element) list.item(i);
            // A missing or non-numeric id attribute makes Integer.parseInt throw
            // NumberFormatException, which is not caught here and stops the whole load.
            int modelId = Integer.parseInt(item.getAttribute("id"));
            String modelName = item.getAttribute("name");

            NodeList verList = item.getElementsByTagName("version");
            for (int j = 0; j < verList.getLength(); j++) {
                Element ver = (Element) verList.item(j);
                String versionName = ver.getAttribute("num");
                String fileName = ver.getAttribute("FileName");
                String fileMd5 = ver.getAttribute("FileMD5");
                // The element text is the version id that links this file to a FirmwareVersion;
                // any whitespace around it in the document is kept.
                String versionId = ver.getTextContent();
                FirmwareInfo fileInfo = new FirmwareInfo();
                fileInfo.setModelId(modelId);
                fileInfo.setModelName(modelName);
                fileInfo.setVersionName(versionName);
                fileInfo.setVersionId(versionId);
                fileInfo.setFileName(fileName);
                fileInfo.setFileMd5(fileMd5);
                firmwareList.add(fileInfo);
            }
        }
        return firmwareList;
    }

    /**
     * Packs major and minor into 16 bits. "V1.23" splits into "V1" and "23", trimBeforeNumber
     * turns the major into 1, and the minor is 23, giving (1 << 8) | 23 = 279. Each part keeps
     * only its low 8 bits, so a minor of 300 counts as 44. "1." splits to one part, so the minor
     * is 0. If the major has no digits, the exception leaves both at 0; a failing minor keeps the
     * major already parsed.
     */
    public static int parseVersionCode(String versionName) {
        int versionCode = 0;

        if (versionName == null || versionName.length() == 0) {
            return versionCode;
        }

        String[] items = versionName.split("[.]");

        int id = 0;
        int subid = 0;
        try {
            if (items.length > 0) {
                id = Integer.parseInt(trimBeforeNumber(items[0]));
            }
            if (items.length > 1) {
                subid = Integer.parseInt(trimAfterNumber(items[1]));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        versionCode = id & 0xFF;
        versionCode <<= 8;
        versionCode |= subid & 0xFF;

        return versionCode;
    }

    /**
     * Formats "V" plus the major and a two-digit minor: "1.5" gives "V1.05" and "2.10b" gives
     * "V2.10". Null or empty input gives "--", and a part that fails to parse shows as 0. Unlike
     * parseVersionCode, the minor is trimmed of spaces first and no 8-bit limit applies.
     */
    public static String getDisplayVersionName(String versionName) {
        String displayName = "--";

        if (versionName == null || versionName.length() == 0) {
            return displayName;
        }

        String[] items = versionName.split("[.]");
        int leftVal = 0;
        int rightVal = 0;
        try {
            if (items.length > 0) {
                leftVal = Integer.parseInt(trimBeforeNumber(items[0]));
            }
            if (items.length > 1) {
                rightVal = Integer.parseInt(trimAfterNumber(items[1].trim()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        displayName = String.format(Locale.US, "V%d.%02d", leftVal, rightVal);

        return displayName;
    }

    /**
     * Drops everything before the first digit, so "V12" gives "12". With no digit the string is
     * returned whole, and the caller's parseInt then fails.
     */
    private static String trimBeforeNumber(String in) {
        int offset = 0;
        for (int i = 0; i < in.length(); i++) {
            char ch = in.charAt(i);
            if (isNumber(ch)) {
                offset = i;
                break;
            }
        }
        return in.substring(offset);
    }

    /**
     * Keeps the leading run of digits, so "05rc" gives "05". Text starting with a non-digit gives
     * "", which parseInt rejects.
     */
    private static String trimAfterNumber(String in) {
        int offset = in.length();
        for (int i = 0; i < in.length(); i++) {
            char ch = in.charAt(i);
            if (!isNumber(ch)) {
                offset = i;
                break;
            }
        }
        return in.substring(0, offset);
    }

    /**
     * Only ASCII digits count, unlike Character.isDigit, which also accepts digits from other
     * scripts.
     */
    private static boolean isNumber(char ch) {
        return ch == '0' || ch == '1' || ch == '2' || ch == '3' || ch == '4' ||
                ch == '5' || ch == '6' || ch == '7' || ch == '8' || ch == '9';
    }
}
