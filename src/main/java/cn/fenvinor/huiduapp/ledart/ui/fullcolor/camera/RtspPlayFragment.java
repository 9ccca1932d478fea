/*
 * Play and pause control for an RTSP stream owned by a CameraActivity. One button calls the
 * activity's startRtsp or stopRtsp depending on the state last passed to setState, and setState
 * swaps the button icon or shows a progress spinner in its place. The view comes either from
 * onCreateView or from createContentView, which inflates the same layout through the activity's
 * inflater.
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
import cn.fenvinor.huiduapp.ledart.ui.fullcolor.CameraActivity;

public class RtspPlayFragment extends Fragment {

  /**
   * Set through setActivity; while null, taps do nothing and createContentView returns null.
   */
  private CameraActivity activity = null;
  /**
   * Changed only by setState; a tap does not change it, so repeated taps before setState repeat
   * the same call.
   */
  private int state = 0;
  public ImageButton pushButton;
  private ProgressBar progressBar;

  public View createContentView() {
    // setActivity must come first; the layout is inflated with no parent.
    if (activity == null) {
      return null;
    }
    View root = activity.getLayoutInflater().inflate(R.layout.fragment_rtsp_play_ui, null);
    pushButton = (ImageButton) root.findViewById(R.id.pushControl);
    progressBar = (ProgressBar) root.findViewById(R.id.rtspStarting);
    pushButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        switch (v.getId()) {
          case R.id.pushControl:
            togglePlayback();
            break;
        }
      }
    });
    return root;
  }

  public void setActivity(CameraActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.fragment_rtsp_play_ui, container, false);
    pushButton = (ImageButton) root.findViewById(R.id.pushControl);
    progressBar = (ProgressBar) root.findViewById(R.id.rtspStarting);
    pushButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        switch (v.getId()) {
          case R.id.pushControl:
            togglePlayback();
            break;
        }
      }
    });
    return root;
  }

  private void togglePlayback() {
    // In the starting state, or with no activity, a tap is ignored.
    if (state == 0) {
      if (activity != null) {
        activity.startRtsp();
      }
    } else if (state == 1 && activity != null) {
      activity.stopRtsp();
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
  }

  // 1: playing, 0: stopped, anything else: starting
  public void setState(int state) {
    // pushButton and progressBar are used directly, so a view must already have been created by
    // one of the two inflation methods.
    this.state = state;
    if (state == 1) {
      pushButton.setImageResource(R.drawable.pause);
      pushButton.setVisibility(View.VISIBLE);
      progressBar.setVisibility(View.GONE);
    } else if (state == 0) {
      pushButton.setImageResource(R.drawable.play);
      pushButton.setVisibility(View.VISIBLE);
      progressBar.setVisibility(View.GONE);
    } else {
      pushButton.setVisibility(View.GONE);
      progressBar.setVisibility(View.VISIBLE);
    }
  }
}
