// Replacement for the MediaInfo library's Android wrapper (native, not served): only get(path,
// VIDEO, n, "Codec"), read from the file's own header. MP4/MOV/3GP sample entries, AVI stream
// headers, FLV video tags, RealMedia, ASF and Matroska codec marks are known; "" when the file
// can't be read or holds no video stream it knows.
package org.mediainfo.android;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

public class MediaInfo {

    public enum StreamKind { GENERAL, VIDEO, AUDIO, TEXT, OTHER, IMAGE, MENU }

    public String get(String path, StreamKind kind, int streamNumber, String parameter) {
        if (path == null || kind != StreamKind.VIDEO || !"Codec".equals(parameter)) {
            return "";
        }
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            // Apart from MP4, only this first 64 KiB is searched, so a stream header further in
            // gives "" here, where MediaInfo reads further into the file.
            byte[] head = new byte[(int) Math.min(file.length(), 1 << 16)];
            file.readFully(head);
            String tag = ascii(head, 4, 4);
            if (tag.equals("ftyp") || tag.equals("moov") || tag.equals("mdat") || tag.equals("wide")) {
                return mp4Codec(file, 0, file.length(), streamNumber);
            }
            String text = new String(head, StandardCharsets.ISO_8859_1);
            // Outside MP4, streamNumber is ignored in this stub: the first video stream found
            // answers, where MediaInfo reports the stream with the given number.
            if (text.startsWith("RIFF") && ascii(head, 8, 4).equals("AVI ")) {
                for (int strh = text.indexOf("strh"); strh >= 0; strh = text.indexOf("strh", strh + 4)) {
                    if (ascii(head, strh + 8, 4).equals("vids")) {
                        // BITMAPINFOHEADER.biCompression of the stream format that follows
                        int strf = text.indexOf("strf", strh);
                        return fourccName(strf < 0 ? ascii(head, strh + 12, 4) : ascii(head, strf + 24, 4));
                    }
                }
                return "";
            }
            if (text.startsWith("FLV")) {
                return flvCodec(head);
            }
            if (text.startsWith(".RMF")) {
                int vido = text.indexOf("VIDO");
                return vido < 0 ? "" : fourccName(ascii(head, vido + 4, 4));
            }
            for (String mark : new String[]{"V_MPEG4/ISO/AVC", "V_MPEGH/ISO/HEVC", "V_MPEG4/ISO/", "V_VP8", "V_VP9", "WMV3", "WVC1", "WMV2", "WMV1"}) {
                if (text.contains(mark)) {
                    return fourccName(mark);
                }
            }
        } catch (IOException | RuntimeException e) {
            return "";
        }
        return "";
    }

    /** Walks the boxes down to each video track's first sample entry. */
    private String mp4Codec(RandomAccessFile file, long start, long end, int streamNumber) throws IOException {
        int videoIndex = 0;
        long pos = start;
        while (pos + 8 <= end) {
            file.seek(pos);
            long size = file.readInt() & 0xffffffffL;
            byte[] type = new byte[4];
            file.readFully(type);
            String name = new String(type, StandardCharsets.ISO_8859_1);
            int header = 8;
            if (size == 1) {
                size = file.readLong();
                header = 16;
            } else if (size == 0) {
                size = end - pos;
            }
            if (size < header) {
                return "";
            }
            if (name.equals("moov")) {
                return mp4Codec(file, pos + header, pos + size, streamNumber);
            }
            if (name.equals("trak")) {
                String codec = trackCodec(file, pos + header, pos + size);
                if (codec != null && videoIndex++ == streamNumber) {
                    return codec;
                }
            }
            pos += size;
        }
        return "";
    }

    /** The sample entry type of a video track (hdlr "vide"), null for other tracks. */
    private String trackCodec(RandomAccessFile file, long start, long end) throws IOException {
        file.seek(start);
        byte[] box = new byte[(int) Math.min(end - start, 1 << 20)];
        file.readFully(box);
        String text = new String(box, StandardCharsets.ISO_8859_1);
        int hdlr = text.indexOf("hdlr");
        if (hdlr < 0 || !ascii(box, hdlr + 12, 4).equals("vide")) {
            return null;
        }
        int stsd = text.indexOf("stsd");
        return stsd < 0 ? "" : fourccName(ascii(box, stsd + 16, 4));
    }

    private String flvCodec(byte[] head) {
        int pos = ((head[5] & 0xff) << 24 | (head[6] & 0xff) << 16 | (head[7] & 0xff) << 8 | (head[8] & 0xff)) + 4;
        while (pos + 11 < head.length) {
            int dataSize = (head[pos + 1] & 0xff) << 16 | (head[pos + 2] & 0xff) << 8 | (head[pos + 3] & 0xff);
            if ((head[pos] & 0x1f) == 9) {
                switch (head[pos + 11] & 0x0f) {
                    case 2: return "H.263";
                    case 4: case 5: return "VP6";
                    case 7: return "AVC";
                    default: return "";
                }
            }
            pos += 11 + dataSize + 4;
        }
        return "";
    }

    private static String fourccName(String code) {
        switch (code.toLowerCase()) {
            case "avc1": case "avc3": case "h264": case "x264": case "v_mpeg4/iso/avc":
                return "AVC";
            case "hvc1": case "hev1": case "hevc": case "v_mpegh/iso/hevc":
                return "HEVC";
            case "s263": case "h263": case "u263":
                return "H.263";
            case "mp4v": case "xvid": case "divx": case "dx50": case "fmp4": case "v_mpeg4/iso/":
                return "MPEG-4 Visual";
            case "wmv3": case "wvc1":
                return "VC-1";
            case "rv40":
                return "RealVideo 4";
            case "rv30":
                return "RealVideo 3";
            case "vp08": case "v_vp8":
                return "VP8";
            case "vp09": case "v_vp9":
                return "VP9";
            default:
                return code.trim();
        }
    }

    private static String ascii(byte[] data, int offset, int length) {
        if (offset < 0 || offset + length > data.length) {
            return "";
        }
        return new String(data, offset, length, StandardCharsets.ISO_8859_1);
    }
}
