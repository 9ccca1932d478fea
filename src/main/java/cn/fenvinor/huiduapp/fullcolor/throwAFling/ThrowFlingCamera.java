/*
 * Camera screen with cancel, capture and confirm buttons over a CameraSurfaceView. Capture hides
 * itself and shows confirm; confirm reads the saved path from the view and returns it to the
 * caller in the result intent under "hasNewImage" and "newImagePath". Cancel and a null path both
 * leave without setting a result. Analytics sessions are paired in onResume and onPause.
 */
package cn.fenvinor.huiduapp.fullcolor.throwAFling;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;

import cn.fenvinor.huiduapp.R;

import com.umeng.analytics.MobclickAgent;

public class ThrowFlingCamera extends AppCompatActivity implements View.OnClickListener {


    private FrameLayout cancel;
    private FrameLayout capture;
    private FrameLayout confirm;
    private CameraSurfaceView cameraSurfaceView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.throw_fling_camera);

        cancel = (FrameLayout) findViewById(R.id.cancel);
        capture = (FrameLayout) findViewById(R.id.capture);
        confirm = (FrameLayout) findViewById(R.id.confirm);
        // Confirm stays hidden until a picture has been taken.
        confirm.setVisibility(View.INVISIBLE);

        cameraSurfaceView = (CameraSurfaceView) findViewById(R.id.camera);

        cancel.setOnClickListener(this);
        capture.setOnClickListener(this);
        confirm.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.capture:
                cameraSurfaceView.tackPicture();
                capture.setVisibility(View.INVISIBLE);
                confirm.setVisibility(View.VISIBLE);
                break;
            case R.id.cancel:
                cameraSurfaceView.cancel();
                onBackPressed();
                break;
            case R.id.confirm:
                // A null path means no image to return, so the screen closes without a result.
                String imagePath = cameraSurfaceView.confirm();
                if (imagePath == null) {
                    onBackPressed();
                    break;
                }
                Intent intent = new Intent();
                intent.putExtra("hasNewImage", true);
                intent.putExtra("newImagePath", imagePath);
                // The result code is 0, the value of Activity.RESULT_CANCELED, so the caller has
                // to read the "hasNewImage" extra to tell that an image came back.
                setResult(0, intent);
                onBackPressed();
                break;

            default:
                break;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with MobclickAgent.onResume so the analytics session covers only the time the
        // screen is in front.
        MobclickAgent.onPause(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

    }
}
