/*
 * Plays the video of a Video model inside a frame that stacks a TextureView for live frames above
 * which sits a hidden ImageView for a still preview. Construction gets a player from PlayerFactory
 * and registers this view with it. It then applies the file's rotation metadata and picks a data
 * source: a local cache or preview URL for http paths, or the file itself for local paths. When
 * none of these fits, it falls back to a still preview or a toast. Playback starts once the
 * TextureView hands over its surface, and it is torn down when that surface is destroyed or the
 * view detaches. The suspended flag and savedPosition link pause to resume, and onMeasure keeps
 * the aspect ratio from the videoWidth and videoHeight set from outside.
 */
package com.galtedex.fullcolorprogram.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.galtedex.fullcolorprogram.R;
import com.galtedex.fullcolorprogram.player.PlayerFactory;
import com.galtedex.fullcolorprogram.player.VideoPlayer;
import com.galtedex.fullcolorprogram.model.Video;
import com.galtedex.fullcolorprogram.text.UriUtils;

import java.io.File;

public class VideoAreaView
    extends Widget<Video>
    implements TextureView.SurfaceTextureListener, VideoPlayer.OnCompletionListener, VideoPlayer.OnErrorListener {
    /**
     * Obtained in setupPlayer; this view registers itself with it as video area and as error and
     * completion listener.
     */
    private VideoPlayer player;

    private TextureView textureView;
    private ImageView previewImage;
    /**
     * Video size used only by AspectTextureView and by the size match in
     * onSurfaceTextureSizeChanged. initViews sets it to 0, and it changes only through
     * setVideoWidth and setVideoHeight. It is separate from getVideoWidth and getVideoHeight,
     * which ask the player.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * Playback position captured by pause and restored by resume.
     */
    private int savedPosition;

    /**
     * True between pause and resume; while set, the surface callbacks do not start playback.
     */
    private boolean suspended;
    /**
     * Last size reported by onSurfaceTextureSizeChanged; 0 until that callback runs.
     */
    private int surfaceWidth;
    private int surfaceHeight;
    /**
     * Wraps the TextureView's SurfaceTexture; created when the texture becomes available and
     * released when it is destroyed.
     */
    private Surface videoSurface;

    public VideoAreaView(Context context) {
        super(context);
        initViews(context);
    }

    public VideoAreaView(Context context, Video model) {
        super(context, model);
        initViews(context);
    }

    public VideoAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        // The TextureView must exist before setupPlayer, because applyVideoRotation rotates it and
        // does nothing to it while it is null.
        this.textureView = new AspectTextureView(context);
        textureView.setSurfaceTextureListener(this);
        FrameLayout.LayoutParams params = generateDefaultLayoutParams();
        params.gravity = Gravity.CENTER;
        addView(textureView, params);

        previewImage = new ImageView(getContext());
        previewImage.setVisibility(View.GONE);
        // Added after the TextureView, so a FrameLayout draws it on top; it stays hidden until
        // showPreview.
        addView(previewImage);

        // Runs after both child views exist, because setupPlayer may call showPreview, which
        // toggles their visibility.
        setupPlayer(context);

        videoWidth = 0;
        videoHeight = 0;
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
    }

    private void setupPlayer(Context context) {
        this.player = PlayerFactory.getInstance().getPlayer();
        this.player.setVideoArea(this);
        this.player.setErrorListener(this);
        this.player.setCompletionListener(this);
        final String path = model.getFilePath();

        applyVideoRotation(path);

        // Remote paths are not handed to the player directly. The local cache wins, then the
        // preview URL. With neither, the still preview is shown, and it gets no new bitmap because
        // showPreview loads thumbnails only for non-http paths.
        if (path != null && path.startsWith("http")) {
            if (model.getLocalCache() != null) {
                player.setDataSource(context, Uri.parse(model.getLocalCache()), null);
            } else {
                if (model.getVideoPreview() != null) {
                    player.setDataSource(context, Uri.parse(model.getVideoPreview()), null);
                } else {
                    showPreview();
                }
            }
        } else {
            // A local path plays only if it resolves to an existing file; otherwise a short toast
            // is shown and no source is set.
            if (path != null && isLocalFileAvailable(path)) {
                player.setDataSource(context, Uri.parse(path), null);
            } else {
                Toast.makeText(
                    getContext(),
                    getContext().getString(R.string.can_not_found_video_file),
                    Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 显示视频预览
     */
    private void showPreview() {
        // Hides the TextureView and shows the ImageView; FIT_CENTER letterboxes the image while
        // FIT_XY stretches it to fill the view.
        setSurfaceVisible(false);
        if (isKeepAspectRatio()) {
            previewImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            previewImage.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        final String filePath = model.getFilePath();
        // Only non-http paths get a thumbnail; for http paths the ImageView keeps whatever bitmap
        // it already had.
        if (filePath != null && !filePath.startsWith("http")) {
            Bitmap bitmap = loadVideoThumbnail(filePath);
            previewImage.setImageBitmap(bitmap);
        }
    }

    /**
     * @param visible 为true时显示视频画面，为false时显示预览图
     */
    private void setSurfaceVisible(boolean visible) {
        if (visible) {
            textureView.setVisibility(View.VISIBLE);
            previewImage.setVisibility(View.GONE);
        } else {
            textureView.setVisibility(View.GONE);
            previewImage.setVisibility(View.VISIBLE);
        }
    }

    private boolean isLocalFileAvailable(String filePath) {
        // UriUtils resolves the URI to a file path, and a null result counts as not available.
        final String realPath = UriUtils.getPath(Uri.parse(filePath), getContext());
        return realPath != null && (new File(realPath).exists());
    }

    private Bitmap loadVideoThumbnail(String filePath) {
        final String realPath = UriUtils.getPath(Uri.parse(filePath), getContext());
        return ThumbnailUtils.createVideoThumbnail(realPath, 1);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        player.release(true);
    }

    public void setLocalVideoPath(String path) {
        // Switches back to the live surface and clears the cache and preview fields, so the model
        // describes only the new local file.
        setSurfaceVisible(true);

        model.setFilePath(path);
        model.setVideoPreview(null);
        model.setImagePreview(null);
        model.setLocalCache(null);

        applyVideoRotation(path);
        player.setDataSource(getContext(), Uri.parse(path), null);
    }

    private void applyVideoRotation(String path) {
        // The rotation metadata key exists only from API 17; on older devices the view's rotation
        // is left untouched.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return;
        }
        int rotation = 0;
        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            final String realPath = UriUtils.getPath(Uri.parse(path), getContext());
            retriever.setDataSource(realPath != null ? realPath : path.replace("file://", ""));
            String rotationString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            // A missing rotation value makes parseInt throw, and the catch then leaves rotation at
            // 0.
            rotation = Integer.parseInt(rotationString);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception ex) {
                // Ignore failures while cleaning up.
            }
        }
        // The view turns the opposite way to the metadata, e.g. 90 becomes setRotation(-90). A
        // rotation of 0 resets the view to unrotated.
        if (textureView != null) {
            textureView.setRotation(-rotation);
        }
    }

    public void startPlayback() {
        // Avoids restarting a player that is already running.
        if (!player.isPlaying()) {
            player.start();
        }
    }

    public int getDuration() {
        return player.getDuration();
    }

    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    public void seekTo(int position) {
        player.seekTo(position);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Wraps the texture in a Surface the player can render into; it is released in
        // onSurfaceTextureDestroyed.
        videoSurface = new Surface(surface);
        player.setSurface(videoSurface);
        // 如果非后台态，开始播放
        if (!suspended) {
            player.start();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
        final boolean isValidState = (!suspended);
        // Playback resumes here only when the surface has the exact video size. For a 1280x720
        // video, a 1280x720 surface starts playback, while a 1280x719 one does nothing.
        final boolean hasValidSize = (videoWidth == width && videoHeight == height);
        if (player != null && isValidState && hasValidSize) {
            // A non-zero pending seek is applied first, so playback starts from that position.
            if (player.getPendingSeekPosition() != 0) {
                seekTo(player.getPendingSeekPosition());
            }
            startPlayback();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Detaches the player before releasing it, so it stops rendering into a surface that is
        // going away.
        player.setSurface(null);
        player.release(true);
        // The null check and reset stop a second destroy callback from releasing the same Surface
        // twice.
        if (videoSurface != null) {
            videoSurface.release();
            videoSurface = null;
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    public void setVideoHeight(int height) {
        // Only stores the value; nothing here triggers a new layout.
        videoHeight = height;
    }

    public void setVideoWidth(int width) {
        videoWidth = width;
    }

    public int getSurfaceWidth() {
        return surfaceWidth;
    }

    public int getSurfaceHeight() {
        return surfaceHeight;
    }

    public Uri getDataSource() {
        return player.getUri();
    }

    public boolean isKeepAspectRatio() {
        return model.isKeepAspectRadio();
    }

    public void setKeepAspectRatio(boolean keepAspectRadio) {
        model.setKeepAspectRadio(keepAspectRadio);
        if (previewImage != null) {
            if (keepAspectRadio) {
                previewImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {
                previewImage.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        }
        if (textureView != null) {
            // Re-measuring makes AspectTextureView.onMeasure apply the new flag.
            textureView.requestLayout();
            textureView.invalidate();
        }

    }

    @Override
    public boolean onError(VideoPlayer mp, int what, int extra) {
        // post queues showPreview on the view's message queue, so the view changes happen on the
        // UI thread whichever thread reports the error.
        post(new Runnable() {
            @Override
            public void run() {
                showPreview();
            }
        });
        return false;
    }

    @Override
    public void onCompletion(VideoPlayer mp) {
        // Loops the video only while the view is visible: the player is reopened, rewound to 0 and
        // started again.
        if (getVisibility() == View.VISIBLE) {
            mp.open();
            mp.seekTo(0);
            mp.start();
        }
    }

    public void setOnPreparedListener(VideoPlayer.OnPreparedListener listener) {
        // The listener goes straight to the player and is not kept by this view.
        player.setPreparedListener(listener);
    }

    public View getVideoTextureView() {
        return textureView;
    }

    /**
     * Sizes the TextureView to the video's aspect ratio when the model asks for it; otherwise it
     * measures like a plain TextureView.
     */
    class AspectTextureView
        extends TextureView {

        public AspectTextureView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // These defaults stay when the video size is unknown. An UNSPECIFIED spec yields the
            // video size (0 at that point), and any other spec yields the spec size.
            int width = getDefaultSize(videoWidth, widthMeasureSpec);
            int height = getDefaultSize(videoHeight, heightMeasureSpec);
            if (!model.isKeepAspectRadio()) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }
            if (videoWidth > 0 && videoHeight > 0) {

                int widthSpecMode = View.MeasureSpec.getMode(widthMeasureSpec);
                int widthSpecSize = View.MeasureSpec.getSize(widthMeasureSpec);
                int heightSpecMode = View.MeasureSpec.getMode(heightMeasureSpec);
                int heightSpecSize = View.MeasureSpec.getSize(heightMeasureSpec);

                if (widthSpecMode == View.MeasureSpec.EXACTLY && heightSpecMode == View.MeasureSpec.EXACTLY) {
                    width = widthSpecSize;
                    height = heightSpecSize;

                    // adjust size based on aspect ratio
                    if (videoWidth * height < width * videoHeight) {
                        width = height * videoWidth / videoHeight;
                    } else if (videoWidth * height > width * videoHeight) {
                        height = width * videoHeight / videoWidth;
                    }
                } else if (widthSpecMode == View.MeasureSpec.EXACTLY) {
                    // only the width is fixed, adjust the height to match aspect ratio if possible
                    width = widthSpecSize;
                    // For example, an exact width of 1080 for a 1920x1080 video gives a height of
                    // 1080*1080/1920 = 607.
                    height = width * videoHeight / videoWidth;
                    if (heightSpecMode == View.MeasureSpec.AT_MOST && height > heightSpecSize) {
                        // couldn't match aspect ratio within the constraints
                        height = heightSpecSize;
                    }
                } else if (heightSpecMode == View.MeasureSpec.EXACTLY) {
                    // only the height is fixed, adjust the width to match aspect ratio if possible
                    height = heightSpecSize;
                    width = height * videoWidth / videoHeight;
                    if (widthSpecMode == View.MeasureSpec.AT_MOST && width > widthSpecSize) {
                        // couldn't match aspect ratio within the constraints
                        width = widthSpecSize;
                    }
                } else {
                    // neither the width nor the height are fixed, try to use actual video size
                    width = videoWidth;
                    height = videoHeight;
                    if (heightSpecMode == View.MeasureSpec.AT_MOST && height > heightSpecSize) {
                        // too tall, decrease both width and height
                        height = heightSpecSize;
                        width = height * videoWidth / videoHeight;
                    }
                    // Width is checked after height, so the width limit wins and can shrink the
                    // height again.
                    if (widthSpecMode == View.MeasureSpec.AT_MOST && width > widthSpecSize) {
                        // too wide, decrease both width and height
                        width = widthSpecSize;
                        height = width * videoHeight / videoWidth;
                    }
                }
            }
            setMeasuredDimension(width, height);
        }

    }

    @Override
    public void pause() {
        // Ignored while already suspended, so a second pause does not overwrite savedPosition.
        if (player != null && !suspended) {
            this.savedPosition = player.getCurrentPosition();
            // The player is stopped rather than paused, which is why resume reopens it before
            // seeking.
            player.stop();
            suspended = true;
        }
    }

    @Override
    public void resume() {
        // Resumes only a suspended, visible view; a hidden view stays suspended until resume is
        // called again while it is visible.
        if (player != null && suspended && getVisibility() == VISIBLE) {
            player.open();
            player.seekTo(savedPosition);
            player.start();
            suspended = false;
        }
    }

}
