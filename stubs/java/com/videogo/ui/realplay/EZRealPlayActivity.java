package com.videogo.ui.realplay;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.videogo.openapi.bean.EZCameraInfo;

/*
 * Stand-in for the Ezviz SDK's live view (a video player, not rebuilt): shows which camera
 * (serial number and channel of com.videogo.EXTRA_CAMERA_INFO) would play.
 */
public class EZRealPlayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EZCameraInfo camera = (EZCameraInfo) getIntent().getSerializableExtra("com.videogo.EXTRA_CAMERA_INFO");
        TextView text = new TextView(this);
        text.setText(camera == null ? "" : camera.getDeviceSerial() + " / " + camera.getCameraNo());
        setContentView(text);
    }
}
