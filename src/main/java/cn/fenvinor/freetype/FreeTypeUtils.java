/*
 * Produces glyph outline data for a string through the native freetype library.
 * generateOutlineFiles packs the characters and style flags into int arrays, and the native call
 * writes two fixed-name temp files in tempDir. Each temp file is then Base64-encoded, prefixed
 * with its four-byte big-endian length, and saved as a .bin file named by the MD5 hex of those
 * bytes. Calls sharing one tempDir must not overlap, because the temp names are fixed.
 */
package cn.fenvinor.freetype;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FreeTypeUtils {

    static {
        System.loadLibrary("freetype");
    }

    private static native void nCreateOutlineData(String fontPath, int[] renderText, int[] renderParams, String pathTempFile, String descentTempFile);

    /**
     * 生成PathData.temp和DescentVector.temp, 转成以MD5命名的文件后返回
     *
     * @param text     需要渲染的字符
     * @param fontPath 字库文件路径
     * @param tempDir  点阵临时文件目录
     * @return 返回渲染描述文件
     */
    public static File[] generateOutlineFiles(String text, String fontPath, int width,
                                              boolean bold, boolean netFont, boolean manualRotate, boolean italic, String tempDir) {
        File pathFile = new File(tempDir, "PathData.temp");
        File descentFile = new File(tempDir, "DescentVector.temp");
        // Each UTF-16 code unit becomes one int, so a supplementary character yields two surrogate
        // values.
        int[] character = new int[text.length()];
        for (int index = 0; index < text.length(); ++index) {
            character[index] = text.charAt(index);
        }
        // The second value has three states: 1 for netFont whatever bold is, 0 for bold, and -1
        // for neither.
        int[] params = new int[]{
                width,
                netFont ? 1 : (bold ? 0 : -1),
                manualRotate ? 1 : 0,
                italic ? 1 : 0
        };
        nCreateOutlineData(fontPath, character, params, pathFile.getAbsolutePath(), descentFile.getAbsolutePath());
        // 然后读取这些临时文件, 写入到最终文件中
        File pathOutFile = saveLengthPrefixedFile(pathFile.getAbsolutePath(), tempDir);
        File descentOutFile = saveLengthPrefixedFile(descentFile.getAbsolutePath(), tempDir);
        // 删除临时文件
        pathFile.delete();
        descentFile.delete();
        // 返回PathData文件和DescentVector文件
        return new File[]{ pathOutFile, descentOutFile };
    }

    /**
     * 读取字库临时文件, Base64之后返回
     *
     * @param path       源文件
     * @return Base64编码后的数据
     */
    private static byte[] readFileAsBase64(String path) {
        byte[] resultValue;
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(path);
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            int data;
            byte[] byteBuffer = new byte[1024];
            while ((data = inputStream.read(byteBuffer)) != -1)
                buffer.write(byteBuffer, 0, data);

            // Base64.DEFAULT keeps padding and line breaks, so the encoded length exceeds the
            // plain 4/3 ratio.
            byte[] byteEncode = Base64.encode(buffer.toByteArray(), Base64.DEFAULT);

            resultValue = byteEncode;
        } catch (IOException e) {
            e.printStackTrace();
            // On a read failure null is returned and no file is saved.
            resultValue = null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return resultValue;
    }

    /**
     * 读取FreeType生成的临时字库文件, 添加长度数值, 以md5命名保存后返回
     *
     * @param filePath  临时文件
     * @param outDirectory 目标目录
     * @return 返回被命名的文件
     */
    private static File saveLengthPrefixedFile(String filePath, String outDirectory) {
        File resultValue;
        FileOutputStream outStream = null;
        try {
            byte[] byteBuffer = readFileAsBase64(filePath);
            // The return inside try still runs finally, where outStream is null and nothing is
            // closed.
            if (byteBuffer == null) {
                return null;
            }
            int length = byteBuffer.length;
            byte[] outputBuffer = new byte[byteBuffer.length + 4];
            // 写大端序长度数值
            outputBuffer[0] = (byte)((length >> 24) & 0xFF);
            outputBuffer[1] = (byte)((length >> 16) & 0xFF);
            outputBuffer[2] = (byte)((length >> 8) & 0xFF);
            outputBuffer[3] = (byte)(length & 0xFF);
            // 写入buffer数值
            System.arraycopy(byteBuffer, 0, outputBuffer, 4, byteBuffer.length);
            // 按照MD5命名文件
            String md5Code = computeMd5Hex(outputBuffer);
            File outputFile = new File(outDirectory, md5Code + ".bin");
            outStream = new FileOutputStream(outputFile);
            outStream.write(outputBuffer);
            resultValue = outputFile;
        } catch (IOException e) {
            e.printStackTrace();
            resultValue = null;
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return resultValue;
    }

    public static String computeMd5Hex(byte[] data) {
        String resultValue = null;
        // Null or empty input returns null without hashing.
        if (data != null && data.length != 0) {
            try {
                // 获得MD5摘要算法的 MessageDigest 对象
                MessageDigest mdInst = MessageDigest.getInstance("MD5");
                // 使用指定的字节更新摘要
                mdInst.update(data);
                resultValue = bytesToHex(mdInst.digest());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        return resultValue;
    }

    private static String bytesToHex(byte[] bys) {
        StringBuilder hexValueBuilder = new StringBuilder();
        String tmp;
        for (byte cur : bys) {
            // Masking with 0xFF maps a signed byte to 0..255, and single digits get a leading
            // zero; for example -1 gives "ff" and 10 gives "0a".
            tmp = Integer.toHexString(0xFF & cur);
            if (tmp.length() == 1) {
                hexValueBuilder.append("0");
            }
            hexValueBuilder.append(tmp);
        }
        return hexValueBuilder.toString();
    }
}
