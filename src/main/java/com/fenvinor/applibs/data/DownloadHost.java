package com.fenvinor.applibs.data;

/**
 * The one place that reads the download-host setting. The fonts, card model lists and firmware
 * come from placeholder hosts; the system property "fenvinor.download.host" (e.g.
 * http://127.0.0.1:8080) points them at another server, keeping each address's path.
 */
public class DownloadHost {

    public static final String PROPERTY = "fenvinor.download.host";

    /**
     * Returns url with its scheme and host replaced by the setting, or url itself when the
     * setting is not given.
     */
    public static String resolve(String url) {
        String host = System.getProperty(PROPERTY);
        if (host == null || host.isEmpty()) {
            return url;
        }
        int start = url.indexOf("://");
        int path = start < 0 ? -1 : url.indexOf('/', start + 3);
        String tail = path < 0 ? "" : url.substring(path);
        return (host.endsWith("/") ? host.substring(0, host.length() - 1) : host) + tail;
    }
}
