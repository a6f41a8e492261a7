/*
 * Describes one file chunk as a JSON message with action "6". It carries the file name, the chunk
 * number and total, a URL, a message id and a start time, all as strings. parse() writes the JSON
 * bytes in the default charset followed by CRLF. If building the JSON throws, the content stays
 * empty and only the terminator is sent.
 */
package com.garmenix.android_teacher.SendDataModel;

import com.xuhao.didi.core.iocore.interfaces.ISendable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public class KMWanFileInfoData implements ISendable {

    private String content;

    public KMWanFileInfoData(String message_id, String relation_id, String file_name, String blob_num, String total_blob_num, String file_url, String start_time) {
        content = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "6");
            jsonObject.put("relation_id", relation_id);
            jsonObject.put("file_name", file_name);
            // blob_num and total_blob_num are passed through as strings unchanged.
            jsonObject.put("blob_num", blob_num);
            jsonObject.put("total_blob_num", total_blob_num);
            jsonObject.put("file_url", file_url);
            jsonObject.put("message_id", message_id);
            jsonObject.put("start_time", start_time);

            content =  jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public byte[] parse() {

        String endFlag = "\r\n"; // 换行
        byte[] endFlagData = endFlag.getBytes();
        byte[] contentData = content.getBytes(Charset.defaultCharset());

        // Exact size, so array() holds only the content and the two-byte terminator.
        ByteBuffer byteBuffer = ByteBuffer.allocate(contentData.length + endFlagData.length);

        byteBuffer.order(ByteOrder.BIG_ENDIAN);
        byteBuffer.put(contentData);

        byteBuffer.put(endFlagData);

        return byteBuffer.array();
    }
}
