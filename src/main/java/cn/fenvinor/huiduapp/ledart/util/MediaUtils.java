/*
 * Reads video metadata. The codec name comes from MediaInfo, and width, height and duration come
 * from Android's MediaMetadataRetriever. isSupportFormat feeds getVideoCodec into isSupportCodec
 * to test a file against a fixed set of codec families. Metadata read failures are swallowed and
 * come back as zero values.
 */
package cn.fenvinor.huiduapp.ledart.util;

import android.graphics.Point;
import android.media.MediaMetadataRetriever;

import org.mediainfo.android.MediaInfo;
import org.mediainfo.android.VideoCodingFormat;

public class MediaUtils {

    public static String getVideoCodec(String filePath) {
        MediaInfo mediaInfo = new MediaInfo();

        return mediaInfo.get(filePath, MediaInfo.StreamKind.VIDEO, 0, "Codec");
    }

    /**
     * A null or empty codec name is unsupported. Otherwise only names that map to AVC, DEFAULT,
     * H263, VC1 or REALVIDEO4 return true.
     */
    public static boolean isSupportCodec(String codec) {
        boolean isSupport = false;
        if (null != codec && !codec.equals("")) {
            VideoCodingFormat videoCodingFormat = VideoCodingFormat.toVideoCodingFormat(codec);
            switch (videoCodingFormat) {
                case AVC:
                case DEFAULT:
                case H263:
                case VC1:
                case REALVIDEO4:
                    isSupport = true;
                    break;
            }
        }
        return isSupport;
    }

    /**
     * Any exception from setDataSource or extraction leaves a dimension null, and a missing width
     * or height gives (0, 0). The retriever is released in finally so it is freed on failure too.
     */
    public static Point getVideoSize(String filePath) {
        String width = null;
        String height = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);//宽
            height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);//高
        } catch (Exception e) {
        } finally {
            try {
                retriever.release();
            } catch (Exception ex) {

            }
        }
        if (null != width && null != height) {
            // The strings are parsed outside the try, so only a null value is turned into the (0,
            // 0) fallback.
            return new Point(Integer.valueOf(width), Integer.valueOf(height));
        } else {
            return new Point(0, 0);
        }
    }

    /**
     * The duration key is in milliseconds, so the result is too; 0 means it could not be read.
     */
    public static int getVideoDuration(String filePath) {
        String duration = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION); //时长
        } catch (Exception e) {
        } finally {
            try {
                retriever.release();
            } catch (Exception ex) {

            }
        }
        return null == duration ? 0 : Integer.valueOf(duration);
    }

    /**
     * Goes through MediaInfo's codec name only; the retriever-based methods above are not used for
     * this check.
     */
    public static boolean isSupportFormat(String filesPath) {
        return isSupportCodec(getVideoCodec(filesPath));
    }
}
