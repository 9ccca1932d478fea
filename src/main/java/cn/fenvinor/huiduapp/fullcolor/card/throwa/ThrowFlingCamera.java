/*
 * Camera screen with a preview and three buttons. Capture takes a picture and swaps itself for
 * confirm, and cancel discards the picture and closes the screen. Confirm returns the picture's
 * path to the caller through the activity result. Resume and pause are reported to Umeng analytics
 * through MobclickAgent.
 */
package cn.fenvinor.huiduapp.fullcolor.card.throwa;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;

import cn.fenvinor.huiduapp.R;

import com.umeng.analytics.MobclickAgent;

public class ThrowFlingCamera extends AppCompatActivity implements View.OnClickListener {
    private FrameLayout cancel, capture, confirm;//按钮
    private CameraSurfaceView cameraSurfaceView;//相机预览类

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.throw_fling_camera);
        //找控件,设置点击事件,设置显示状态
        cancel = (FrameLayout) findViewById(R.id.cancel);
        capture = (FrameLayout) findViewById(R.id.capture);
        confirm = (FrameLayout) findViewById(R.id.confirm);
        // Confirm stays hidden until a capture click shows it, so a path can only be confirmed
        // after a picture was taken.
        confirm.setVisibility(View.INVISIBLE);
        cameraSurfaceView = (CameraSurfaceView) findViewById(R.id.camera);

        cancel.setOnClickListener(this);
        capture.setOnClickListener(this);
        confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.capture://拍照
                cameraSurfaceView.tackPicture();
                capture.setVisibility(View.INVISIBLE);
                confirm.setVisibility(View.VISIBLE);
                break;
            case R.id.cancel://取消
                cameraSurfaceView.cancel();
                onBackPressed();
                break;
            case R.id.confirm://确定
                String path = cameraSurfaceView.confirm();
                // With no path there is nothing to return, so the screen closes without setting a
                // result.
                if (path == null) {
                    onBackPressed();
                    break;
                }
                Intent intent = new Intent();
                intent.putExtra("hasNewImage",true);
                intent.putExtra("newImagePath",path);
                // Result code 0 is the value of RESULT_CANCELED, so the caller has to check the
                // hasNewImage extra rather than the code. The result is set before onBackPressed
                // closes the screen so that it is delivered.
                setResult(0,intent);
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
