/*
 * Lets the user pick one of three quality presets, each a "bitrate-fps-width-height" string, saves
 * the choice in the default SharedPreferences under "recoderFormat" and "recoderUrl", and
 * highlights the selected label. setCameraActivity must run before the view is built or clicked,
 * because onClick reads preferences through the stored activity and updateTextColors dereferences
 * currentFormat. The static getFormatFocusUrl fits the chosen preset to the frame rates and
 * preview sizes reported by CameraPreview and skips sizes in failedSizes. It then builds an
 * "h264=" string and records the final size in the static currentSize. The presets, current URL,
 * size and failed list are static, so every instance shares them.
 */
package cn.fenvinor.huiduapp.ledart.ui.fullcolor.camera;

import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;
import android.app.Activity;
import com.fenvinor.applibs.entity.Size;

import java.util.List;

public class RtspSettingFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = "RtspSettingFragment";

	/**
	 * Fields are split on "-" in getFormatFocusUrl as param[0] bitrate, param[1] fps, param[2]
	 * width and param[3] height; here 800, 20, 640x480.
	 */
	public static String sdUrl = "800-20-640-480";
	public static String hdUrl = "1500-15-1280-720";
	static public String smoothUrl = "400-15-320-240";
	/**
	 * Null until setCameraActivity or a click sets it, and getFormatFocusUrl splits it, so one of
	 * those must run first.
	 */
	public static String currentUrl;

	private String currentFormat;
	
	private Activity activity = null;
	
	private int focusColor, lostFocusColor;
	private TextView hdView, sdView, smoothView;

    private static Size currentSize;

    /**
     * Overwrites the static presets on matching device models, which changes them for all
     * instances for the rest of the process.
     */
    public RtspSettingFragment(){
        if (Build.MODEL.contains("ALE-UL00")){
            this.smoothUrl = "400-10-480-320";
            this.hdUrl = "1200-15-800-480";
        }
        else if (Build.MODEL.contains("MI 4LTE")){
            this.hdUrl = "1200-15-800-480";
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void setCameraActivity(Activity activity) {
		this.activity = activity;

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);

		// With nothing saved, the sd label and sdUrl are used; a saved URL is kept as stored even
		// if the presets have since changed.
		currentFormat = settings.getString("recoderFormat", "标清");
		currentUrl = settings.getString("recoderUrl", sdUrl);

        Log.d(TAG, "setCameraActivity mFocusString: " + currentFormat + ", mFocusUrl: " + currentUrl);
	}

	/**
	 * Builds the same view as onCreateView from the activity's inflater outside the fragment
	 * lifecycle, and returns null if no activity was set.
	 */
	public View inflateView() {
		if (activity != null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			View view = inflater.inflate(R.layout.fragment_rtsp_setting, null);

			hdView = (TextView) view.findViewById(R.id.textView_hd);
			hdView.setOnClickListener(this);
			sdView = (TextView) view.findViewById(R.id.textView_sd);
			sdView.setOnClickListener(this);
			smoothView = (TextView) view.findViewById(R.id.textView_liuchang);
			smoothView.setOnClickListener(this);

			focusColor = activity.getResources().getColor(R.color.focuscolor);
			lostFocusColor = activity.getResources().getColor(R.color.lostfocuscolor);

			updateTextColors();

			return view;
		}

		return null;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_rtsp_setting, container, false);

		hdView = (TextView) view.findViewById(R.id.textView_hd);
		hdView.setOnClickListener(this);
		sdView = (TextView) view.findViewById(R.id.textView_sd);
		sdView.setOnClickListener(this);
		smoothView = (TextView) view.findViewById(R.id.textView_liuchang);
		smoothView.setOnClickListener(this);

		focusColor = getResources().getColor(R.color.focuscolor);
		lostFocusColor = getResources().getColor(R.color.lostfocuscolor);

		updateTextColors();

		return view;
	}

	@Override
	public void onClick(View v) {
		// Uses the activity field rather than the fragment's host, so setCameraActivity is a
		// precondition here too.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor editor = settings.edit();

		Log.d(TAG, "onClick v.id=" + v.getId());

		switch (v.getId() ){
			case R.id.textView_hd:
				editor.putString("recoderFormat", "高清");
				editor.putString("recoderUrl", hdUrl);
				currentFormat = "高清";
				currentUrl = hdUrl;
				editor.commit();
				break;
			case R.id.textView_sd:
				editor.putString("recoderFormat", "标清");
				editor.putString("recoderUrl", sdUrl);
				currentFormat = "标清";
				currentUrl = sdUrl;
				editor.commit();
				break;
			case R.id.textView_liuchang:
				editor.putString("recoderFormat", "流畅");
				editor.putString("recoderUrl", smoothUrl);
				currentFormat = "流畅";
				currentUrl = smoothUrl;
				editor.commit();
				break;
		}

		// A click on any other id changes nothing but still repaints the labels.
		updateTextColors();
	}

	
	/**
	 * 根据摄像头所支持的帧数和预览尺寸，调整画质设置URL中的参数
	 * @return 画质设置URL
	 */
    public static String getFormatFocusUrl(){
    	int fps = 15, width = 640, height = 480, videoBitrate = 500;
		List<Integer> frameRates = CameraPreview.getSupportedFrameRates();
		List<Camera.Size> previewSizes = CameraPreview.getPreviewSizes();
		String[] param = currentUrl.split("-");
		
		// With fewer than four parts the rest keep their defaults, so "800-20" yields 800, 20 fps
		// and 640x480.
		try{
			videoBitrate = Integer.parseInt(param[0]);
			fps = Integer.parseInt(param[1]);
			width = Integer.parseInt(param[2]);
			height = Integer.parseInt(param[3]);
		}
		catch(IndexOutOfBoundsException e ){
			// 参数不全时其余参数保留默认值
		}
		
		// An exact match keeps fps. Otherwise the first listed rate below it is taken, or the last
		// rate if none is lower. With rates [30, 25, 15], fps 20 becomes 15 and fps 10 also
		// becomes 15.
		if(frameRates != null && frameRates.size() > 0){
			int i;
			for(i = 0; i < frameRates.size(); i++){
				if( frameRates.get(i).equals(fps) )
					break;
			}
			if( i == frameRates.size() ){
				for(i = 0; i < frameRates.size(); i++){
					if( frameRates.get(i) < fps ){
						fps = frameRates.get(i);
						break;
					}
				}
				if(i == frameRates.size()){
					fps = frameRates.get(frameRates.size()-1);
				}
			}
		}

		// A size listed in failedSizes forces i to -1, which skips the exact-match search and goes
		// straight to the fallback.
		if(previewSizes != null && previewSizes.size() > 0) {
			int i;
			boolean bFailListContainsRes = false;
            Size findSize = new Size(width, height);

            if(failedSizes != null) {
                bFailListContainsRes = failedSizes.contains(findSize);
            }
            Log.d(TAG, "mFailRtspResWHList : " + failedSizes + ", bFailListContainsRes: " + bFailListContainsRes);

            if (bFailListContainsRes == false) {
                for (i = 0; i < previewSizes.size(); i++) {
                    if (previewSizes.get(i).width == width && previewSizes.get(i).height == height)
                        break;
                }
            } else{
                i = -1;
            }

			// Takes the first preview size, in list order, whose width is at most the requested
			// width and that is not in failedSizes. For a request of 1280x720 and sizes
			// [1920x1080, 960x540, 640x480], the result is 960x540.
			if( i == previewSizes.size() || i == -1 ) {
				// 候选宽度，比较时始终以原宽度为上限
				int candidateWidth = width;
				for(i = 0; i < previewSizes.size(); i++){
					if( previewSizes.get(i).width <= width ) {
                        candidateWidth = previewSizes.get(i).width;
                        height = previewSizes.get(i).height;

                        if (failedSizes != null && (failedSizes.size() > 0)){
                            findSize = new Size(candidateWidth, height);
                            bFailListContainsRes = failedSizes.contains(findSize);
                            Log.d(TAG, "getFormatFocusUrl bFailListContainsRes: " + bFailListContainsRes + " ,findSize: " + findSize);
                        }

                        if (bFailListContainsRes == false) {
                            break;
                        }
                    }
				}
				// No candidate qualified, so the last preview size wins, replacing any height
				// copied from a rejected candidate.
				if(i == previewSizes.size()){
					width = previewSizes.get(previewSizes.size() - 1).width;
					height = previewSizes.get(previewSizes.size() - 1).height;
				} else {
					width = candidateWidth;
				}
			}
		}

    	// The format string has no arguments, so the result reads like "h264=800-20-640-480".
    	String url = String.format("h264=" + videoBitrate + "-" + fps + "-"+ width + "-" + height);
        currentSize = new Size(width, height);

        return url;
    }

    public Size getCurrentSize(){
        return currentSize;
    }

    /**
     * Holds the list reference passed to setFailedSizes; it stays null until set, which the checks
     * above allow.
     */
    private static List<Size> failedSizes;

    public void setFailedSizes(List<Size> sizes){
        failedSizes = sizes;
    }
	
	/**
	 * Any label other than the hd or smooth one highlights sd, which matches the sd default used
	 * in setCameraActivity.
	 */
	private void updateTextColors() {
		if(currentFormat.equals("高清")) {
			hdView.setTextColor(focusColor);
			sdView.setTextColor(lostFocusColor);
			smoothView.setTextColor(lostFocusColor);
		} else if(currentFormat.equals("流畅")) {
			hdView.setTextColor(lostFocusColor);
			sdView.setTextColor(lostFocusColor);
			smoothView.setTextColor(focusColor);
		} else {
			hdView.setTextColor(lostFocusColor);
			sdView.setTextColor(focusColor);
			smoothView.setTextColor(lostFocusColor);
		}
	}
}
