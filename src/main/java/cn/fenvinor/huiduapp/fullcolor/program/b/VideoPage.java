/*
 * Plays one video from a list full screen, with a selection mark and a tap toggle between play and
 * pause. show resets the preview, takes the item at position, applies its selection, attaches the
 * root view once, sets the video path and starts playback. A tap on the mark toggles selection
 * through the callback; any other tap reaching this listener pauses a playing video or starts it
 * otherwise. onError clears prepared, so later play attempts only show a toast until show runs
 * again.
 */
package cn.fenvinor.huiduapp.fullcolor.program.b;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import cn.fenvinor.huiduapp.R;

import java.util.List;

/**
 * Single-video page. One view is inflated once and reused for every show.
 */
public class VideoPage extends ProgramPage implements MediaPlayer.OnErrorListener, View.OnClickListener {
    /**
     * Set true on every show and cleared only by onError. playVideo refuses to start while it is
     * false.
     */
    private boolean prepared;
    private VideoView videoView;
    /**
     * Item on screen; set by show and read by the mark's click handler.
     */
    private MediaItem current;

    private View rootView;
    private ImageView staticCloudIcon;
    private ImageView uploadCloudIcon;
    private ImageView selectedMark;
    private ProgressBar progress;
    private ImageView previewImage;
    private ImageView playIcon;

    public VideoPage(Context context, ViewGroup container) {
        super(context, container);
        setupView(container);
    }

    public void setupView(ViewGroup container){
        // Inflated against container without attaching; show adds it.
        rootView = LayoutInflater.from(this.context).inflate(R.layout.item_fc_video_show_page, container,false);
        {
            videoView = (VideoView) rootView.findViewById(R.id.video);
            staticCloudIcon = (ImageView) rootView.findViewById(R.id.static_cloud);
            uploadCloudIcon = (ImageView) rootView.findViewById(R.id.upload_cloud);
            selectedMark = (ImageView) rootView.findViewById(R.id.selected_mark);
            progress = (ProgressBar) rootView.findViewById(R.id.upload_progress);

            previewImage = (ImageView) rootView.findViewById(R.id.preview_image);
            playIcon = (ImageView) rootView.findViewById(R.id.play_icon);
            selectedMark.setOnClickListener(this);
            // Taps on the page outside the mark fall to the default branch of onClick.
            rootView.setOnClickListener(this);
            videoView.setOnErrorListener(this);
        }
    }

    @Override
    public void pause() {
        // VideoView keeps its position, so a later start resumes from there.
        videoView.pause();
        playIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void show(List<MediaItem> items, int position) {
        // Runs first so prepared is true again after an earlier error, and the preview and play
        // icon cover the view until playback starts.
        showPreview();
        // position must be within items, or get throws.
        current = items.get(position);
        // setSelected writes to current, so current has to be set before this line.
        setSelected(current.selected);
        hideBadges();
        // Adding a view that already has a parent throws, so the view is attached only on the
        // first show after a hide.
        if(rootView.getParent()==null){
            container.addView(rootView);
        }
        videoView.setVideoPath(current.path);
        // prepared was just set true, so start is requested at once; VideoView holds the start
        // until the media has been prepared.
        playVideo();
    }

    @Override
    public void release() {

    }

    private void showPreview() {
        // Set here on each show rather than by a prepare callback, so it only records that no
        // error has been seen since.
        prepared = true;
        previewImage.setVisibility(View.VISIBLE);
        playIcon.setVisibility(View.VISIBLE);
    }

    /**
     * current stays null until the next show.
     */
    public void hide(){
        videoView.stopPlayback();
        container.removeView(rootView);
        current = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.selected_mark:
                // current is null after hide, so this handler relies on the view being shown.
                boolean isSelected = !current.selected;
                {
                    boolean newState = callback.toggleSelection(current, isSelected);
                    setSelected(newState);
                }
                break;
            default:
                // Toggles on each tap: pause when playing, otherwise play.
                if (videoView.isPlaying()) {
                    pauseVideo();
                } else {
                    playVideo();
                }
                break;
        }
    }

    @Override
    public void setCallback(ProgramCallback callback){
        super.setCallback(callback);
    }

    private void pauseVideo() {
        videoView.pause();
        playIcon.setVisibility(View.VISIBLE);
    }

    private void playVideo() {
        if (prepared) {
            videoView.start();
            playIcon.setVisibility(View.GONE);
            previewImage.setVisibility(View.GONE);
        } else {
            Toast.makeText(this.context, this.context.getString(R.string.cannot_play_this_video), Toast.LENGTH_SHORT).show();
        }
    }

    public void setSelected(boolean selected) {
        {
            current.selected = selected;
            if (selected) {
                selectedMark.setImageResource(R.drawable.checked);
            } else {
                selectedMark.setImageResource(R.drawable.uncheck);
            }

        }
    }

    public void hideBadges() {
        {
            staticCloudIcon.setVisibility(View.GONE);
            uploadCloudIcon.setVisibility(View.GONE);
            progress.setVisibility(View.GONE);
        }
    }

    /**
     * Returning true marks the error as handled, so VideoView shows no dialog of its own and no
     * completion callback follows. Until the next show, play attempts only show the toast.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Toast.makeText(context, context.getString(R.string.cannot_play_this_video), Toast.LENGTH_SHORT).show();
        // Stays false until the next show calls showPreview.
        this.prepared=false;
        return true;
    }
}
