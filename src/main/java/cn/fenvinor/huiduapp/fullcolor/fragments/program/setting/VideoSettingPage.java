/*
 * Shows a single tab that describes the video of a VideoAreaView (first frame, frame size,
 * duration and keep-aspect-ratio setting) and lets the user pick a new video. onCreateView
 * inflates the tab and wires the switch and the picker button, and onInitView stores the model and
 * fills the tab through initView. The picker starts a GET_CONTENT activity on the host activity.
 * onResultFromActivity then feeds the chosen URI to the model, starts playback and refreshes the
 * tab, and the duration is updated again once the player reports it is prepared.
 */
package cn.fenvinor.huiduapp.fullcolor.fragments.program.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.util.Tools;
import cn.fenvinor.view.CustomSwitch;

import com.galtedex.fullcolorprogram.media.IMediaPlayer;
import com.galtedex.fullcolorprogram.util.FileUtils;
import com.galtedex.fullcolorprogram.view.widget.VideoAreaView;

public class VideoSettingPage extends TabViewSettingPage {
    private View view;
    /**
     * Two request codes separate pickers launched on KitKat and later from those on older
     * releases; onResultFromActivity handles both the same way.
     */
    private static final int SELECT_VIDEO_KITKAT = 102;
    private static final int SELECT_VIDEO = 103;
    private ImageView ivFirstFrame;
    private Activity mContext;
    private TextView tvResolution;
    private TextView tvDuration;
    private CustomSwitch keepAspectRatioSwitch;
    /**
     * The model being shown; it stays null until onInitView supplies one, and the switch listener
     * writes to it directly.
     */
    private VideoAreaView videoAreaView;

    @Override
    public View onCreateView(Context context, ViewGroup root) {
        // The cast requires an Activity context, because startActivityForResult is called on it.
        this.mContext = (Activity) context;
        view = LayoutInflater.from(context).inflate(R.layout.view_video_setting, null);
        ivFirstFrame = (ImageView) view.findViewById(R.id.video_first_frame);
        tvResolution = (TextView) view.findViewById(R.id.resolution);
        tvDuration = (TextView) view.findViewById(R.id.duration);
        keepAspectRatioSwitch = (CustomSwitch) view.findViewById(R.id.switchUse);
        keepAspectRatioSwitch.setOnCheckedChangeListener(new CustomSwitch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CustomSwitch obj, boolean isChecked) {
                videoAreaView.setKeepAspectRatio(isChecked);
            }
        });

        view.findViewById(R.id.choose_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("android.intent.action.GET_CONTENT");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("video/*");
                // The SDK level only selects the request code; the same intent is sent either way.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    mContext.startActivityForResult(intent, SELECT_VIDEO_KITKAT);
                } else {
                    mContext.startActivityForResult(intent, SELECT_VIDEO);
                }


            }
        });
        return super.onCreateView(context, root);
    }

    @Override
    public void onInitView(Object... arguments) {
        if (arguments != null && arguments[0] != null
                && arguments[0] instanceof VideoAreaView) {
            this.videoAreaView = (VideoAreaView) arguments[0];
            initView();
        }
    }

    private void initView() {
        // On KitKat and later the URI is turned into an absolute path with FileUtils before
        // reading; older releases read it through the context and URI directly.
        boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        Uri path = Uri.parse(videoAreaView.getDataSource().toString());
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        if (isKitKat) {
            String pathStr = FileUtils.getAbsolutePath(path, mContext);
            media.setDataSource(pathStr);
        } else {
            media.setDataSource(mContext, path);
        }
        // getFrameAtTime with no time argument returns a representative frame, or null if none can
        // be extracted. The retriever is released straight after.
        Bitmap bitmap = media.getFrameAtTime();
        try {
            media.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ivFirstFrame.setImageBitmap(bitmap);
        // The resolution text is set only when a frame exists; otherwise the previous text stays.
        if (bitmap != null) {
            tvResolution.setText(String.format("%d*%d", bitmap.getWidth(), bitmap.getHeight()));
        }
        // The division by 1000 treats the duration as milliseconds, and adding 0.5 before
        // truncating rounds to whole seconds: 2600 gives 2.6 + 0.5 = 3.1, truncated to 3.
        tvDuration.setText(String.valueOf(Tools.secToTime((int) (videoAreaView.getDuration() * 1.0f / 1000f + 0.5))));
        keepAspectRatioSwitch.setChecked(videoAreaView.isKeepAspectRatio());
    }

    @Override
    protected int getTabViewCount() {
        // This page always has exactly one tab, backed by view.
        return 1;
    }

    @Override
    protected View getTabView(int position) {
        return view;
    }

    @Override
    protected CharSequence getTabViewTitle(int position, Resources mResources) {
        return mResources.getString(R.string.video);
    }

    @Override
    public boolean onResultFromActivity(int requestCode, int resultCode, Intent data) {
        // A result without data returns false; otherwise true is returned, even for request codes
        // this page does not handle.
        if (data != null && data != null) {
            if (requestCode == SELECT_VIDEO_KITKAT || requestCode == SELECT_VIDEO) {

                // Without a model the result is reported as handled but changes nothing.
                if (videoAreaView == null) {
                    return true;
                }
                videoAreaView.setVideoPath(data.getData().toString());
                videoAreaView.start();
                // Once the player is prepared, the duration label is refreshed from the player's
                // own reported duration.
                videoAreaView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(IMediaPlayer mp) {
                        tvDuration.setText(String.valueOf(Tools.secToTime((int) (mp.getDuration() * 1.0f / 1000f + 0.5))));
                    }
                });
                // Rereads the first frame, resolution and duration from the model's new data
                // source.
                initView();
            }
            return true;
        }
        return false;
    }
}
