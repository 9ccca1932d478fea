/*
 * Renders a TemperatureHumidity widget into a bitmap owned by this renderer. It shows temperature
 * only (type 0), humidity only (type 1) or both (type 2); both are placed side by side when
 * lineCount is 0 and on two rows otherwise. updateLayout allocates the bitmap, builds the value
 * strings with their units and measures value and title widths. draw clears the bitmap, resets the
 * stored positions and dispatches to one layout method. Each layout method picks x from alignType,
 * records each title's top-left in the model and draws title then value. The measured widths are
 * reused by every draw until the next updateLayout.
 */
package cn.fenvinor.singlecolor.view.clock;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Log;

import cn.fenvinor.singlecolor.model.widget.TemperatureHumidity;

import org.greenrobot.eventbus.EventBus;

/**
 * 温湿度模板的渲染
 */
public class TemperatureHumidityRenderer {

    private TemperatureHumidity temperatureHumidity;
    private Bitmap bitmap;
    private Canvas canvas;
    private Paint paint;
    private int width;
    private int height;

    // tempText, 温度的内容，比如 "26℃"
    private String tempText;
    // humiText, 湿度的内容，比如 "50%"
    private String humiText;

    /**
     * Pixel widths of tempText and humiText from updateLayout; each is refreshed only when its
     * part is enabled by type.
     */
    private float tempValueWidth;
    private float humiValueWidth;

    /**
     * True only when the matching title is non-empty; titles are skipped in drawing otherwise,
     * though their zero width still feeds the layout.
     */
    private boolean hasTempTitle;
    private boolean hasHumiTitle;

    // 温度的标题宽度
    private float tempTitleWidth;
    // 湿度的标题宽度
    private float humiTitleWidth;

    public TemperatureHumidityRenderer() {
        paint = new Paint();
    }

    public void setTemperatureHumidity(TemperatureHumidity temperatureHumidity) {
        this.temperatureHumidity = temperatureHumidity;
    }

    public void draw() {
        if (temperatureHumidity == null || bitmap == null || canvas == null) {
            return;
        }
        // 清空画布
        bitmap.eraseColor(Color.TRANSPARENT);

        // 重置位置
        temperatureHumidity.tempPositionX = 0;
        temperatureHumidity.tempPositionY = 0;
        temperatureHumidity.humiPositionX = 0;
        temperatureHumidity.humiPositionY = 0;
        // 显示温湿度
        if (temperatureHumidity.type == 2) {
            // 并排显示
            if (temperatureHumidity.lineCount == 0) {
                layoutSideBySide();
            } else {
                // 分行显示温湿度
                layoutStacked();
            }
        } else {
            // 单一显示温度或湿度
            layoutSingleRow();
        }
    }

    /** 单一显示 */
    private void layoutSingleRow() {
        // Centres one line vertically: height 40 and font 16 give y = 12.
        float y = (float) ((height - temperatureHumidity.fontSize) / 2.0);
        layoutRow(y, temperatureHumidity.type == 0);
    }

    /** 排版: 分行显示温湿度 */
    private void layoutStacked() {
        float fontSize = temperatureHumidity.fontSize;
        // Centres two lines of fontSize with a 2 px gap between them: height 40 and font 16 give
        // y1 = 3 and y2 = 21.
        float y1 = (float) ((height - 2 - fontSize * 2) / 2.0);
        float y2 = 2 + y1 + fontSize;
        // changePosition puts humidity on the top row and temperature below.
        if (temperatureHumidity.changePosition) {
            layoutRow(y1, false);
            layoutRow(y2, true);
        } else {
            layoutRow(y1, true);
            layoutRow(y2, false);
        }
    }

    /** 排版: 并排显示*/
    private void layoutSideBySide() {
        // The order is title, value, a 2 px gap, title, value. Example with widths 20, 30, 20 and
        // 25: tx 0, tvx 20, hx 52, hvx 72.
        float y = (float) ((height - temperatureHumidity.fontSize) / 2.0);
        // 温度标题、温度内容、湿度标题、湿度内容的水平位置
        float tx = 0;
        float tvx = tempTitleWidth;
        float hx = tempTitleWidth + tempValueWidth + 2;
        float hvx = tempValueWidth + tempTitleWidth + 2 + humiTitleWidth;
        if (temperatureHumidity.changePosition) {
            // 湿度在前
            hx = 0;
            hvx = humiTitleWidth;
            tx = hvx + humiValueWidth + 2;
            tvx = humiValueWidth + hvx + 2 + tempTitleWidth;
        }
        // 可放下
        if (tempTitleWidth + tempValueWidth + humiTitleWidth + humiValueWidth + 2 <= width) {
            // Right alignment starts the chain at width minus the total: width 200 and total 97
            // give a start of 103.
            if (temperatureHumidity.alignType == 1) {
                if (temperatureHumidity.changePosition) {
                    hx = width - tempTitleWidth - tempValueWidth - humiTitleWidth - humiValueWidth - 2;
                    hvx = humiTitleWidth + hx;
                    tx = humiValueWidth + hvx + 2;
                    tvx = tempTitleWidth + tx;
                } else {
                    tx = width - tempTitleWidth - tempValueWidth - humiTitleWidth - humiValueWidth - 2;
                    tvx = tempTitleWidth + tx;
                    hx = tempValueWidth + tvx + 2;
                    hvx = humiTitleWidth + hx;
                }
            } else if (temperatureHumidity.alignType == 2) {
                if (temperatureHumidity.changePosition) {
                    hx = (float) ((width - tempTitleWidth - tempValueWidth - humiTitleWidth - humiValueWidth - 2) / 2.0);
                    hvx = humiTitleWidth + hx;
                    tx = humiValueWidth + hvx + 2;
                    tvx = tempTitleWidth + tx;
                } else {
                    tx = (float) ((width - tempTitleWidth - tempValueWidth - humiTitleWidth - humiValueWidth - 2) / 2.0);
                    tvx = tempTitleWidth + tx;
                    hx = tempValueWidth + tvx + 2;
                    hvx = humiTitleWidth + hx;
                }
            }
        }
        // The recorded positions are the left edge of each title, truncated to int, and share one
        // y.
        temperatureHumidity.tempPositionX = (int) tx;
        temperatureHumidity.tempPositionY = (int) y;
        temperatureHumidity.humiPositionX = (int) hx;
        temperatureHumidity.humiPositionY = (int) y;
        // 绘制温度
        if (hasTempTitle) {
            drawText(canvas, temperatureHumidity.temperatureTitle, temperatureHumidity.temperatureTitleColor, tx, y);
        }
        // 绘制温度内容
        drawText(canvas, tempText, temperatureHumidity.temperatureValueColor, tvx, y);
        // 绘制湿度
        if (hasHumiTitle) {
            drawText(canvas, temperatureHumidity.humidityTitle, temperatureHumidity.humidityTitleColor, hx, y);
        }
        // 绘制湿度内容
        drawText(canvas, humiText, temperatureHumidity.humidityValueColor, hvx, y);
    }

    /**
     * Lays out and draws one row, the temperature pair when the flag is true and the humidity pair
     * otherwise. The value starts right after its title. Example: width 100, title 20, value 30,
     * centred gives x = 25 and vx = 45. A row wider than width stays at x 0.
     */
    private void layoutRow(float y, boolean isTemperatureStacked) {
        float x = 0;
        float vx = 0;
        if (isTemperatureStacked) {
            vx = tempTitleWidth;
            if (tempTitleWidth + tempValueWidth <= width) {
                if (temperatureHumidity.alignType == 1) {
                    x = width - tempTitleWidth - tempValueWidth;
                } else if (temperatureHumidity.alignType == 2) {
                    x = (float) ((width - tempTitleWidth - tempValueWidth) / 2.0);
                }
                vx = tempTitleWidth + x;
            }
            // 确定位置
            temperatureHumidity.tempPositionX = (int) x;
            temperatureHumidity.tempPositionY = (int) y;
            // 绘制温度
            if (hasTempTitle) {
                drawText(canvas, temperatureHumidity.temperatureTitle, temperatureHumidity.temperatureTitleColor, x, y);
            }
            // 绘制温度内容
            drawText(canvas, tempText, temperatureHumidity.temperatureValueColor, vx, y);
        } else {
            vx = humiTitleWidth;
            if (humiTitleWidth + humiValueWidth <= width) {
                if (temperatureHumidity.alignType == 1) {
                    x = width - humiTitleWidth - humiValueWidth;
                } else if (temperatureHumidity.alignType == 2) {
                    x = (float) ((width - humiTitleWidth - humiValueWidth) / 2.0);
                }
                vx = humiTitleWidth + x;
            }
            // 确定标题位置
            temperatureHumidity.humiPositionX = (int) (x);
            temperatureHumidity.humiPositionY = (int) y;
            // 绘制湿度
            if (hasHumiTitle) {
                drawText(canvas, temperatureHumidity.humidityTitle, temperatureHumidity.humidityTitleColor, x, y);
            }
            // 绘制湿度内容
            drawText(canvas, humiText, temperatureHumidity.humidityValueColor, vx, y);
        }
    }

    /** 绘制文本 */
    private void drawText(Canvas canvas, String text, int color, float x, float y) {
        paint.setColor(color);
        // 获取字体度量
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // 由顶部纵坐标换算出基线
        y = y - fontMetrics.ascent;
        Log.d(EventBus.TAG, "drawText: +++baseLine" + y);
        canvas.drawText(text, x, y, paint);
    }

    /** 更新布局: 测量宽高*/
    public void updateLayout(int width, int height) {
        if (temperatureHumidity == null) return;
        if (width <= 0 || height <= 0) return;
        this.width = width;
        this.height = height;
        // The bitmap is reused when the size is unchanged; draw erases it before each pass.
        if (this.bitmap == null || this.bitmap.getWidth() != this.width || this.bitmap.getHeight() != this.height) {
            this.bitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
            this.canvas = new Canvas(this.bitmap);
        }
        if (temperatureHumidity.typeface != null) {
            paint.setTypeface(temperatureHumidity.typeface);
        }
        // Typeface and size are applied before any measureText so widths match the drawn text.
        paint.setTextSize(temperatureHumidity.fontSize);
        //摄氏度
        String temUnitStr = "℃";
        // The temperature part is built for types 0 and 2.
        if (temperatureHumidity.type == 0 || temperatureHumidity.type == 2) {
            // 温度
            int intTemperature = temperatureHumidity.defaultTemperature;
            // 温度单位
            if (temperatureHumidity.temperatureUnit == 1) {
                // 华氏度
                intTemperature = (int) (intTemperature * 1.8F + 32.0F);
                temUnitStr = "℉";
            }
            // Java evaluates + left to right, so whether the correction is added numerically or
            // appended as text depends on its declared type.
            tempText = intTemperature + temperatureHumidity.temperatureCorrection + temUnitStr;
            // 内容宽度
            tempValueWidth = paint.measureText(tempText);
            // The flags and widths are reset before measuring, so a title cleared since the last
            // call stops being drawn.
            hasTempTitle = false;
            tempTitleWidth = 0;
            if (!TextUtils.isEmpty(temperatureHumidity.temperatureTitle)) {
                hasTempTitle = true;
                tempTitleWidth = paint.measureText(temperatureHumidity.temperatureTitle);
            }
        }
        // The humidity part is built for types 1 and 2; the same left-to-right concatenation
        // applies to the correction.
        if (temperatureHumidity.type == 1 || temperatureHumidity.type == 2) {
            // 湿度
            humiText = temperatureHumidity.defaultHumidity + temperatureHumidity.humidityCorrection + "%";
            humiValueWidth = paint.measureText(humiText);
            hasHumiTitle = false;
            humiTitleWidth = 0;
            if (!TextUtils.isEmpty(temperatureHumidity.humidityTitle)) {
                hasHumiTitle = true;
                humiTitleWidth = paint.measureText(temperatureHumidity.humidityTitle);
            }
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
