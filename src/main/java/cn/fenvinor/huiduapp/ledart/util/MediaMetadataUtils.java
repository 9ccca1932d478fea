package cn.fenvinor.huiduapp.ledart.util;

import android.graphics.Point;
import android.media.MediaMetadataRetriever;

/**
 * Media(audio, video, etc.) metadata utils.
 * Thread-safe.
 */
public class MediaMetadataUtils {

    /**
     * Obtain width & height info from the provided video.
     *
     * @param videoUrl path of the video file.
     * @return a point with x=width, y=height; if error occurs and no metadata can be retrieved,
     * point x=0, y=0 will be returned.
     */
    public static Point getVideoSize(String videoUrl) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        String videoWidth = null;
        String videoHeight = null;
        try {
            retriever.setDataSource(videoUrl);
            videoWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            videoHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        } catch (Exception e) {
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }

        if (videoWidth == null || videoHeight == null) {
            return new Point(0, 0);
        }
        // Non-numeric metadata throws NumberFormatException here.
        return new Point(Integer.valueOf(videoWidth), Integer.valueOf(videoHeight));

    }

    /**
     * Obtain duration info from the provided video.
     *
     * @param videoUrl path of the video file.
     * @return the length/duration of the video; if error occurs and no metadata can be retrieved,
     * 0 will be returned.
     */
    public static int getVideoDuration(String videoUrl) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        String duration;
        try {
            retriever.setDataSource(videoUrl);
            duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

        } catch (Exception e) {
            duration = null;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }

        return duration == null ? 0 : Integer.valueOf(duration);
    }


}
