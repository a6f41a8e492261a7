/*
 * Frames one binary message for the socket library's ISendable. It starts with a fixed 16-byte tag
 * and eight 4-byte little-endian ints. For messages that carry a body, an 8-byte length follows.
 * Then come the file name bytes and, last, the body. The constructors decide whether there is a
 * body, and parse() sizes its buffer from that same choice, so the buffer is filled exactly.
 */
package com.garmenix.android_teacher.SendDataModel;

import android.util.Log;

import com.xuhao.didi.core.iocore.interfaces.ISendable;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class ImgSendData implements ISendable {
    private byte[] cutTag = {18, 52, 86, 120, 120, 86, 52, 18,
            120, 86, 52, 18, 18, 52, 86, 120};
    private int messageType;
    private int fileSize;
    private int m_uiParam_1;
    private int m_uiParam_2;
    private int m_uiParam_3;
    private int m_iRes_1;
    private int m_iRes_2;
    private int m_iRes_3;

    /**
     * Body length written as the 8-byte field. It stays 0 when there is no body.
     */
    private long size;
    private String fileName;
    private byte[] body;

    public ImgSendData(String messageId, int messageType, String fileName, byte[] data) {
//        2、内容（共56 + 实际数据字节长度，字节序：小端模式）：
//        1）固定分割标识：12 34 56 78 78 56 34 12 78 56 34 12 12 34 56 78
//        2）消息类型（4 字节）
//        3）文件大小（4 字节）
//        4）参数 1（4 字节）
//        5）参数 2（4 字节）
//        6）保留参数 3（4 字节）
//        7）保留参数 1（4 字节）
//        8）保留参数 2（4 字节）
//        9）保留参数 3（4 字节）
//        10）数据长度（8 字节）
//        11）数据（实际长度）
        Log.e("TAG", "ImgSendData: " + fileName );
        this.messageType = messageType;
        // Counts encoded bytes in the default charset, which can exceed the character count for
        // non-ASCII names.
        int fileSize = fileName.getBytes(Charset.defaultCharset()).length;
        // Types 1, 9, 20, 21 or a null data array send no body. body stays null and the header
        // field holds just the name length.
        if (messageType == 1 || messageType == 9 || messageType == 20 || messageType == 21 || data == null) {
            this.fileSize = fileSize;
            this.size = 0;
        } else {
            // With a body, the field counts the 8-byte length plus the name. For a 5-byte name and
            // 100 bytes of data this gives fileSize 13 and size 100.
            this.fileSize = 8 + fileSize;
            this.body = data;
            this.size = data.length;
        }
        this.fileName = fileName;
        this.m_iRes_1 = 0;
        this.m_iRes_2 = 0;
        this.m_iRes_3 = 0;
        this.m_uiParam_1 = 0;
        this.m_uiParam_2 = 0;
        // An empty message id leaves the parameter at 0; any other value must be a decimal int or
        // parseInt throws NumberFormatException.
        if (messageId.length() > 0) {
            this.m_uiParam_2 = Integer.parseInt(messageId);
        }
        this.m_uiParam_3 = 0;
    }

    /**
     * Same as the other constructor, except the second parameter is always 0.
     */
    public ImgSendData(int messageType, String fileName, byte[] data) {
        this.messageType = messageType;
        int fileSize = fileName.getBytes(Charset.defaultCharset()).length;
        if (messageType == 1 || messageType == 9 || messageType == 20 || messageType == 21 || data == null) {
            this.fileSize = fileSize;
            this.size = 0;
        } else {
            this.fileSize = 8 + fileSize;
            this.body = data;
            this.size = data.length;
        }
        this.fileName = fileName;
        this.m_iRes_1 = 0;
        this.m_iRes_2 = 0;
        this.m_iRes_3 = 0;
        this.m_uiParam_1 = 0;
        this.m_uiParam_2 = 0;
        this.m_uiParam_3 = 0;
    }

    @Override
    public byte[] parse() {
        byte[] fileNameData = fileName.getBytes(Charset.defaultCharset());
        ByteBuffer byteBuffer;
        // Because body is only set when the type allows it, this reduces to body == null. In that
        // case the buffer is 16 + 8×4 = 48 bytes plus the name.
        if (messageType == 1 || messageType == 9 || messageType == 20 || messageType == 21 || body == null) {
            byteBuffer = ByteBuffer.allocate(48 + fileNameData.length);
        } else {
            // 48 header bytes + 8 length bytes + name + body. For the example above that is 56 + 5
            // + 100 = 161.
            byteBuffer = ByteBuffer.allocate(56 + fileNameData.length + body.length);
        }
        byteBuffer.put(cutTag);
        byteBuffer.put(intToByteArray(messageType));
        byteBuffer.put(intToByteArray(fileSize));
        byteBuffer.put(intToByteArray(m_uiParam_1));
        byteBuffer.put(intToByteArray(m_uiParam_2));
        byteBuffer.put(intToByteArray(m_uiParam_3));
        byteBuffer.put(intToByteArray(m_iRes_1));
        byteBuffer.put(intToByteArray(m_iRes_2));
        byteBuffer.put(intToByteArray(m_iRes_3));
        // The length field is written only when a body exists, which matches the 56-byte
        // allocation.
        if (body != null) {
            byteBuffer.put(longToByteArray(size));
        }
        byteBuffer.put(fileNameData);
        if (body != null) {
            byteBuffer.put(body);
        }
        // The backing array is returned whole. That works because the allocated size equals the
        // bytes put.
        return byteBuffer.array();
    }

    /**
     * Writes the int low byte first (little-endian). For example, 258 becomes 02 01 00 00.
     */
    public static byte[] intToByteArray(int a) {
        return new byte[]{
                (byte) ((a) & 0xFF),
                (byte) ((a >> 8) & 0xFF),
                (byte) ((a >> 16) & 0xFF),
                (byte) ((a >> 24) & 0xFF)
        };
    }

    /**
     * The same low-byte-first layout over 8 bytes.
     */
    public static byte[] longToByteArray(long l) {
        byte[] result = new byte[8];
        result[0] = (byte) (l & 0xFF);
        result[1] = (byte) ((l >> 8) & 0xFF);
        result[2] = (byte) ((l >> 16) & 0xFF);
        result[3] = (byte) ((l >> 24) & 0xFF);
        result[4] = (byte) ((l >> 32) & 0xFF);
        result[5] = (byte) ((l >> 40) & 0xFF);
        result[6] = (byte) ((l >> 48) & 0xFF);
        result[7] = (byte) ((l >> 56) & 0xFF);
        return result;
    }
}
