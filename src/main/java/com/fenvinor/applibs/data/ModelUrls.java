/*
 * Supplies the fixed download addresses of the simple-color and full-color model lists, both
 * served as JSON.
 */
package com.fenvinor.applibs.data;

public class ModelUrls {
    public static String getSimpleColorModelsUrl() {
        return "https://service.example/CardList/simple_color_models.json";
    }

    public static String getFullColorModelsUrl() {
        return "https://service.example/CardList/full_color_models.json";
    }
}
