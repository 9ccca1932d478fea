package com.fenvinor.applibs.data;

public class ModelUrls {
    /**
     * The service address; the system property "model.list.url" points it at another server.
     */
    private static String base() {
        return System.getProperty("model.list.url", "https://service.example");
    }

    /**
     * Both model lists come from that address and differ only in file name.
     */
    public static String getSimpleColorModelsUrl() {
        return base() + "/CardList/simple_color_models.json";
    }

    public static String getFullColorModelsUrl() {
        return base() + "/CardList/full_color_models.json";
    }
}
