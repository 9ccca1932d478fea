package zxing.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Plain stand-in for the scanner module's camera screen: the camera is a device this build does
 * not drive, so the screen only says so; back closes it.
 */
public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("QR scanner: no camera in this build");
        setContentView(text);
    }
}
