// Replacement for the MediaInfo wrapper's codec enum (see MediaInfo): the codec names MediaInfo
// reports, DEFAULT for a name it doesn't list.
package org.mediainfo.android;

public enum VideoCodingFormat {
    AVC("AVC"), HEVC("HEVC"), H263("H.263"), MPEG4("MPEG-4 Visual"), VC1("VC-1"),
    REALVIDEO3("RealVideo 3"), REALVIDEO4("RealVideo 4"), VP6("VP6"), VP8("VP8"), VP9("VP9"), DEFAULT("");

    private final String codecName;

    VideoCodingFormat(String codecName) {
        this.codecName = codecName;
    }

    public static VideoCodingFormat toVideoCodingFormat(String codec) {
        for (VideoCodingFormat format : values()) {
            if (format != DEFAULT && format.codecName.equalsIgnoreCase(codec)) {
                return format;
            }
        }
        return DEFAULT;
    }
}
