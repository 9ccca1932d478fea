package com.galtedex.rtspserver.streaming.rtsp;

import android.net.Uri;

import com.galtedex.rtspserver.streaming.Session;
import com.galtedex.rtspserver.streaming.SessionBuilder;
import com.galtedex.rtspserver.streaming.video.VideoQuality;

/**
 * Builds a client's session from the query of its URL, e.g.
 * rtsp://phone:8086?h264=500-15-640-480 (kbit/s-fps-width-height), aac, amr. Without a query the
 * builder's settings apply; with one, only the streams it names are sent. encodermode only
 * chose the phone's encoder API.
 */
public class UriParser {

    public static Session parse(String uri) {
        SessionBuilder builder = SessionBuilder.getInstance();
        String query = Uri.parse(uri).getEncodedQuery();
        if (query == null || query.length() == 0) {
            return builder.build();
        }
        int video = SessionBuilder.VIDEO_NONE;
        int audio = SessionBuilder.AUDIO_NONE;
        VideoQuality quality = new VideoQuality(0, 0, 0, 0);
        for (String param : query.split("&")) {
            String[] pair = param.split("=", 2);
            String name = pair[0].toLowerCase();
            if ("h264".equals(name)) {
                video = SessionBuilder.VIDEO_H264;
                if (pair.length > 1) {
                    String[] values = pair[1].split("-");
                    int[] numbers = new int[4];
                    for (int i = 0; i < values.length && i < 4; i++) {
                        try {
                            numbers[i] = Integer.parseInt(values[i]);
                        } catch (NumberFormatException e) {
                            numbers[i] = 0;
                        }
                    }
                    quality = new VideoQuality(numbers[2], numbers[3], numbers[1], numbers[0] * 1000);
                }
            } else if ("aac".equals(name)) {
                audio = SessionBuilder.AUDIO_AAC;
            } else if ("amr".equals(name)) {
                audio = SessionBuilder.AUDIO_AMRNB;
            }
        }
        return builder.build(video, audio, quality);
    }
}
