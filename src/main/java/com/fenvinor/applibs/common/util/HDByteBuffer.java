package com.fenvinor.applibs.common.util;

import android.util.Log;

/**
 * 实现字节缓冲区
 * <p>该缓冲区的最大作用就是作为字节缓存使用</p>
 */
public class HDByteBuffer {

    private static final String TAG = "HDByteBuffer";
    /** 数据缓冲区 */
    private byte[] data;
    /** 当前正要写入（读取）数据的位置 */
    private int position;

    private HDByteBuffer() {
    }

    /**
     * 创建一个空的缓冲区
     *
     * @param size 需要分配的内存块大小
     */
    public static HDByteBuffer allocate(int size) {
        HDByteBuffer buffer = new HDByteBuffer();

        buffer.data = new byte[size];
        buffer.position = 0;

        return buffer;
    }

    /**
     * 初始化一个缓冲区
     *
     * @param data 需要包装的数据
     */
    public static HDByteBuffer wrap(byte[] data) {
        HDByteBuffer buffer = new HDByteBuffer();
        // The caller's array is used directly, so writes land in it until checkSize replaces it
        // with a larger copy.
        buffer.data = data;
        buffer.position = 0;

        return buffer;
    }

    /**
     * 裁剪缓冲区的内存（去除空数据）
     *
     * @return 返回源对象
     */
    public HDByteBuffer clip() {
        // Keeps only bytes before position, so anything written beyond it by the indexed puts is
        // dropped.
        byte[] dest = new byte[position];
        System.arraycopy(data, 0, dest, 0, position);
        data = dest;

        return this;
    }

    /**
     * 获取内部数据的数组形式
     */
    public byte[] array() {
        // May be longer than the written data; use position or clip first.
        return data;
    }

    /**
     * 获取内部字节数组的长度
     */
    public int length() {
        return data.length;
    }

    /**
     * 获取当前的位置
     */
    public int position() {
        return position;
    }

    /**
     * 跳过指定的字节
     *
     * @param skip 需要跳过的字节
     */
    public void skip(int skip) {
        // Not bounds checked; a later put grows the array and the skipped bytes stay zero.
        position += skip;
    }

    /**
     * 设置当前操作的位置
     *
     * @param position 新的位置
     */
    public void position(int position) {
        this.position = position;
    }

    /**
     * 添加数据到缓冲区
     *
     * @param data 字节
     */
    public void put(byte[] data) {
        checkSize(position + data.length);
        System.arraycopy(data, 0, this.data, position, data.length);

        position += data.length;
    }

    /**
     * 添加单个整数数据到缓冲区
     *
     * @param data 整数
     */
    public void putInt8(int data) {
        // The indexed overload does not move position, so it is advanced here.
        putInt8(position, data);
        position++;
    }

    /**
     * 添加单个整数数据到指定位置
     *
     * @param position 位置
     * @param data     1字节数据
     */
    public void putInt8(int position, int data) {
        checkSize(position + 1);

        this.data[position] = (byte) (data & 0xFF);
    }

    /**
     * 添加2字节数据到缓冲区
     *
     * @param data 2字节无符号数据
     */
    public void putInt16(int data) {
        putInt16(position, data);
        position += 2;
    }

    /**
     * 添加2字节数据到指定位置
     *
     * @param position 位置
     * @param data     2字节无符号数据
     */
    public void putInt16(int position, int data) {
        checkSize(position + 2);

        this.data[position] = (byte) ((data >> 8) & 0xFF);
        this.data[position + 1] = (byte) (data & 0xFF);
    }

    /**
     * 添加3字节数据到缓冲区
     *
     * @param data 3字节无符号数据
     */
    public void putInt24(int data) {
        putInt24(position, data);
        position += 3;
    }

    /**
     * 添加3字节数据到指定位置
     *
     * @param position 位置
     * @param data     3字节无符号数据
     */
    public void putInt24(int position, int data) {
        checkSize(position + 3);

        // Only the low 24 bits are kept, so 0x12345678 is stored as 34 56 78.
        this.data[position] = (byte) ((data >> 16) & 0xFF);
        this.data[position + 1] = (byte) ((data >> 8) & 0xFF);
        this.data[position + 2] = (byte) (data & 0xFF);
    }

    /**
     * 添加4字节数据到缓冲区
     *
     * @param data 4字节数据
     */
    public void putInt32(int data) {
        putInt32(position, data);
        position += 4;
    }

    /**
     * 添加4字节数据到指定位置
     *
     * @param position 位置
     * @param data     4字节数据
     */
    public void putInt32(int position, int data) {
        checkSize(position + 4);

        // Written big-endian, so 0x12345678 is stored as 12 34 56 78.
        this.data[position] = (byte) ((data >> 24) & 0xFF);
        this.data[position + 1] = (byte) ((data >> 16) & 0xFF);
        this.data[position + 2] = (byte) ((data >> 8) & 0xFF);
        this.data[position + 3] = (byte) (data & 0xFF);
    }

    /**
     * 检测内存是否足够
     *
     * @param size 检测当前大小是否能满足需求
     */
    private void checkSize(int size) {
        if (size > data.length) {
            Log.d(TAG, "checkSize::out of memory: " + data.length);

            // Grows by at least 1024 bytes to avoid reallocating on every small write, or to
            // exactly the needed size if that is larger. For example, length 10 needing 12 gives
            // 1034, while length 10 needing 2000 gives 2000.
            byte[] dest = new byte[Math.max(data.length + 1024, size)];
            System.arraycopy(data, 0, dest, 0, data.length);
            data = dest;
        }
    }

}
