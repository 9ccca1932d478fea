/*
 * Inspects local video files. The codec name is read with the MediaInfo library and checked
 * against a fixed accepted set. Resolution and duration come from Android's
 * MediaMetadataRetriever, which is released after each use. Retriever failures are swallowed and
 * reported as zero values.
 */
package cn.fenvinor.huiduapp.util;

import android.graphics.Point;
import android.media.MediaMetadataRetriever;

import org.mediainfo.android.MediaInfo;
import org.mediainfo.android.VideoCodingFormat;

public class MediaUtils {
    /**
     * 获取视频编码格式
     */
    public static String getVideoCodec(String filesPath){
        // Reads the Codec field of the first video stream, index 0.
        MediaInfo mInfo = new MediaInfo();
        return mInfo.get(filesPath, MediaInfo.StreamKind.VIDEO,0,"Codec");
    }

    /**
     * 是否支持该编码格式
     */
    public static boolean isSupportCodec(String codec){
        // Null or empty means no codec was read, which counts as unsupported.
        if(codec == null || codec.equals("")) return false;
        VideoCodingFormat vtype = VideoCodingFormat.toVideoCodingFormat(codec);

        // Only these five VideoCodingFormat values are accepted; any other value is rejected.
        switch (vtype){
            case H263:
            case REALVIDEO4:
            case DEFAULT:
            case VC1:
            case AVC:
                return true;
            default:
                return false;
        }
    }

    /**
     * 从视频文件中获取影片的分辨率
     * @return Resolution
     */
    public static Point getVideoSize(String filesPath){
        // A missing width or height, including after a failed setDataSource, gives (0,0).
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        String width = null;
        String height = null;
        try{
            mediaMetadataRetriever.setDataSource(filesPath);
            width = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            height = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        }catch(Exception ex){
        } finally {
            try{
                mediaMetadataRetriever.release();
            }catch(RuntimeException ex){
            }
        }
        return width != null && height != null ? new Point(Integer.valueOf(width), Integer.valueOf(height)) : new Point(0,0);
    }

    /**
     * 获取视频的时长
     * @return Video Duration
     */
    public static int getVideoDuration(String filesPath){
        // The duration metadata is in milliseconds; 0 means it could not be read.
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        String duration = null;
        try {
            mediaMetadataRetriever.setDataSource(filesPath);
            duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

        }catch (Exception ex){
        }finally {
            try {
               mediaMetadataRetriever.release();
            }catch (RuntimeException ex){

            }
        }
        return duration == null ? 0 : Integer.valueOf(duration);
    }

    /**
     * 音频视频是否可播
     */
    public static boolean isSupportFormat(String filesPath){
        // Support is judged by the video codec alone.
        String codec = getVideoCodec(filesPath);
        return isSupportCodec(codec);
    }
}
