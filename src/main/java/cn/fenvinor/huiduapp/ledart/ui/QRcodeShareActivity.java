package cn.fenvinor.huiduapp.ledart.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.ui.base.BaseActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * "Share app" from the settings tab: shows a QR code of the app's store link, built from its
 * package name, for another phone to scan.
 */
public class QRcodeShareActivity extends BaseActivity {

    /**
     * Side length in pixels of both the encoded matrix and the bitmap, so each matrix cell maps to
     * exactly one pixel.
     */
    private static final int QR_SIZE = 480;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_share);
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        ImageView qrView = findViewById(R.id.iv_qrcode);
        qrView.setImageBitmap(createQrCode("market://details?id=" + getPackageName()));
    }

    private static Bitmap createQrCode(String content) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
            int[] pixels = new int[QR_SIZE * QR_SIZE];
            for (int y = 0; y < QR_SIZE; y++) {
                for (int x = 0; x < QR_SIZE; x++) {
                    // Row-major order: pixel (x, y) lands at y * 480 + x, e.g. (3, 2) at index
                    // 963; set cells are black, all others white.
                    pixels[y * QR_SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            // On an encode error, null is returned and setImageBitmap(null) leaves the view with
            // no image.
            return null;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish; 0 gives the incoming page no animation while this one slides
        // out to the right.
        overridePendingTransition(0, R.anim.exit_to_right);
    }
}
