/*
 * Builds JSON text messages for the socket connection and frames each one as content bytes
 * followed by CRLF. Each constructor fills the content with a different field set. On a
 * JSONException the content stays empty, and parse() then sends only the line terminator.
 */
package com.garmenix.android_teacher.SendDataModel;

import com.xuhao.didi.core.iocore.interfaces.ISendable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public class KMWanData implements ISendable {

    private String content;

    /**
     * Takes the action from the caller and always sends role "1".
     */
    public KMWanData(String relationId, String action, String equipmentInfo) {
        content = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", action);
            jsonObject.put("relation_id", relationId);
            jsonObject.put("equipment_info", equipmentInfo);
            jsonObject.put("role", "1");
            content =  jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A result message with action "7" that carries a message id.
     */
    public KMWanData(String message_id, String relationId, int type, String result, String start_time) {
        content = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "7");
            jsonObject.put("relation_id", relationId);
            jsonObject.put("message_id", message_id);
            // Joined as type_result, e.g. type 200 and result "ok" give "200_ok".
            jsonObject.put("data", String.valueOf(type) + "_" + result);
            jsonObject.put("start_time", start_time);
            content =  jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The same action "7" result message without a message_id key.
     */
    public KMWanData(String relationId, int type, String result, String start_time) {
        content = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "7");
            jsonObject.put("relation_id", relationId);
            jsonObject.put("data", String.valueOf(type) + "_" + result);
            jsonObject.put("start_time", start_time);
            content =  jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public byte[] parse() {

        // The receiver can split messages on this terminator, so content should not itself contain
        // CRLF.
        String endFlag = "\r\n"; // 换行
        byte[] endFlagData = endFlag.getBytes();
        byte[] contentData = content.getBytes(Charset.defaultCharset());

        // Sized for content plus terminator exactly, so array() returns only those bytes.
        ByteBuffer byteBuffer = ByteBuffer.allocate(contentData.length + endFlagData.length);

        byteBuffer.order(ByteOrder.BIG_ENDIAN);
        byteBuffer.put(contentData);

        byteBuffer.put(endFlagData);

        return byteBuffer.array();
    }
}
