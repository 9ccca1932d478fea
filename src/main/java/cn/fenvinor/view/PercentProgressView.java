package cn.fenvinor.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Font download progress of the text editors' font lists: the LinearPercentProgressView bar, also
 * reachable as updateProgress.
 */
public class PercentProgressView extends LinearPercentProgressView {

    public PercentProgressView(Context context) {
        super(context);
    }

    public PercentProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void updateProgress(float progress) {
        setProgress(progress);
    }
}
