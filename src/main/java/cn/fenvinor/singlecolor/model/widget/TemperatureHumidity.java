package cn.fenvinor.singlecolor.model.widget;

import android.graphics.Color;
import android.graphics.Typeface;

import cn.fenvinor.singlecolor.model.Node;

/**
 * Temperature and humidity readout of the card's sensor. temperatureUnit 0 is Celsius, 1
 * Fahrenheit; the default values stand in for the sensor in the preview.
 */
public class TemperatureHumidity extends Node {

    public int type;
    public int hardwareType;
    public String temperatureTitle = "";
    public String humidityTitle = "";
    public int temperatureTitleColor = Color.RED;
    public int temperatureValueColor = Color.RED;
    public int humidityTitleColor = Color.RED;
    public int humidityValueColor = Color.RED;
    public int temperatureCorrection;
    public int humidityCorrection;
    public int temperatureUnit;
    public int fontSize = 12;
    /** 0 left, 1 right, 2 centre */
    public int alignType;
    public int lineCount;
    public boolean changePosition;
    public int defaultTemperature = 25;
    public int defaultHumidity = 50;
    public int tempPositionX;
    public int tempPositionY;
    public int humiPositionX;
    public int humiPositionY;
    public transient Typeface typeface;

    public TemperatureHumidity() {
    }
}
