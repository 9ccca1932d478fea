/*
 * Builds a play/stop button and a progress spinner, either through the fragment lifecycle in
 * onCreateView or directly through getInflateView using the activity's inflater; both paths wire
 * the same tap handler. A tap calls startRTSP or stopRTSP on the activity given to
 * setCameraActivity, chosen by mStatus. updateStatus stores the status and switches between
 * showing the button icon and showing the spinner. setCameraActivity must come before
 * getInflateView, and one of the inflate paths must run before updateStatus.
 */
package cn.fenvinor.huiduapp.ledart.ui.fullcolor.camera;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.fullcolor.card.FcCameraActivity;

/**
 * Play/stop button for the camera's RTSP stream. Taps are forwarded to FcCameraActivity according to
 * the status last given to updateStatus.
 */
public class RtspPlayUIFragment extends Fragment {

    /**
     * Values for updateStatus: circle shows the play icon and starts the stream on tap, rectangle
     * shows the pause icon and stops it, waiting hides the button and shows the spinner.
     */
    public static final int CONTROL_STATUS_CIRCLE = 0;
    public static final int CONTROL_STATUS_RECTANGLE = 1;
    public static final int CONTROL_STATUS_WAITING = 2;

    /**
     * Set by whichever inflate path ran last, so a later getInflateView or onCreateView replaces
     * the view that updateStatus changes.
     */
    public ImageButton mCtrlBtn;
    private ProgressBar mRtspStarting;
    private FcCameraActivity mCameraActivity = null;
    /**
     * Starts as circle, so a tap before any updateStatus call requests startRTSP.
     */
    private int mStatus = CONTROL_STATUS_CIRCLE;

    /**
     * Inflates with no parent view; returns null and leaves both view fields unset when no
     * activity has been set yet.
     */
    public View getInflateView() {
        View v = null;

        if (mCameraActivity != null) {
            v = mCameraActivity.getLayoutInflater().inflate(R.layout.fragment_rtsp_play_ui, null);
            mCtrlBtn = (ImageButton) v.findViewById(R.id.pushControl);
            mRtspStarting = (ProgressBar) v.findViewById(R.id.rtspStarting);
            mCtrlBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.pushControl: {
                            switchPlaying();
                        }
                        break;
                    }
                }
            });
        }
        return v;
    }

    public void setCameraActivity(FcCameraActivity activity) {
        mCameraActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_rtsp_play_ui, container, false);
        mCtrlBtn = (ImageButton) v.findViewById(R.id.pushControl);
        mRtspStarting = (ProgressBar) v.findViewById(R.id.rtspStarting);
        mCtrlBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.pushControl: {
                        switchPlaying();
                    }
                    break;
                }
            }
        });
        return v;
    }

    /**
     * Only requests a change and leaves mStatus as it is; the icon changes only when updateStatus
     * is called. In waiting status, or with no activity set, a tap does nothing.
     */
    private void switchPlaying() {
        if (mStatus == CONTROL_STATUS_CIRCLE) {
            if (mCameraActivity != null) {
                mCameraActivity.startRTSP();
            }
        } else if (mStatus == CONTROL_STATUS_RECTANGLE) {
            if (mCameraActivity != null) {
                mCameraActivity.stopRTSP();
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Both views must already exist, or this throws NullPointerException. Any value other than 0
     * or 1 counts as waiting: 5 hides the button, shows the spinner and makes taps do nothing.
     */
    public void updateStatus(int status) {
        mStatus = status;
        if (status == CONTROL_STATUS_RECTANGLE) {
            mCtrlBtn.setImageResource(R.drawable.pause);
            mCtrlBtn.setVisibility(View.VISIBLE);
            mRtspStarting.setVisibility(View.GONE);
        } else if (status == CONTROL_STATUS_CIRCLE) {
            mCtrlBtn.setImageResource(R.drawable.play);
            mCtrlBtn.setVisibility(View.VISIBLE);
            mRtspStarting.setVisibility(View.GONE);
        } else {
            mCtrlBtn.setVisibility(View.GONE);
            mRtspStarting.setVisibility(View.VISIBLE);
        }
    }
}
