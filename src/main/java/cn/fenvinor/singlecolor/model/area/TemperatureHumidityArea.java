/*
 * Wraps a single TemperatureHumidity widget; createChild builds one only for the
 * "TemperatureHumidity" tag and returns null for any other tag.
 */
package cn.fenvinor.singlecolor.model.area;

import cn.fenvinor.singlecolor.model.Area;
import cn.fenvinor.singlecolor.model.widget.TemperatureHumidity;

/**
 * Area holding one TemperatureHumidity.
 */
public class TemperatureHumidityArea extends Area<TemperatureHumidity> {

    public TemperatureHumidityArea() {
    }

    public TemperatureHumidity getTemperatureHumidity() {
        return getChild(0);
    }

    public void setTemperatureHumidity(TemperatureHumidity temperatureHumidity) {
        // Clearing first keeps one child, so the getter, which reads index 0, returns the widget
        // just set.
        removeAllChild();
        addChild(temperatureHumidity);
    }

    @Override
    protected TemperatureHumidity createChild(String tag) {
        return "TemperatureHumidity".equals(tag) ? new TemperatureHumidity() : null;
    }
}
