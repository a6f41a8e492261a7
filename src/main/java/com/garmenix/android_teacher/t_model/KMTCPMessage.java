/*
 * Public-field holder for one socket message: payload, type, send count and times, code, id and
 * response callback.
 */
package com.garmenix.android_teacher.t_model;

import com.garmenix.android_teacher.tools.socketManage;

public class KMTCPMessage {
    public String data;
    public int messageType;
    public String startTime;
    public int sendCount;
    public long sendTime;
    public int sendCode;
    public String messageId;
    public socketManage.ResponseBlock responseBlock;
}
