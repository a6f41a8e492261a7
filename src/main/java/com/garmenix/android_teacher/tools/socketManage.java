/*
 * Keeps one shared TCP connection for the teacher app and speaks one of two wire formats. On LAN
 * it reads binary packets with a 48-byte little-endian header (action at offset 16, body length at
 * 20, message id at 28); on WAN it reads JSON frames ended by "\r\n". connect() configures the
 * client that getSocketClient() builds once, and that client's response delegate decodes each
 * packet and routes it through handleData or handleWanData into VoteDataManager, then on to the
 * getServerInfoStatus listener. Outgoing commands go through sendCtrlMessage, which numbers them
 * and can queue them in ackMessageArr; a 3-second timer started by startMessageCheck resends
 * unacknowledged ones and, after repeated failures, reports status -2 through delayRun.
 */
package com.garmenix.android_teacher.tools;

import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garmenix.android_teacher.Activity.VoteActivity;
import com.garmenix.android_teacher.SendDataModel.ImgSendData;
import com.garmenix.android_teacher.SendDataModel.KMWanData;
import com.garmenix.android_teacher.t_model.KMTCPMessage;
import com.garmenix.android_teacher.t_model.teaching.OptionTable;
import com.vilyever.socketclient.SocketClient;
import com.vilyever.socketclient.helper.SocketPacketHelper;
import com.vilyever.socketclient.helper.SocketClientDelegate;
import com.vilyever.socketclient.helper.SocketClientReceivingDelegate;
import com.vilyever.socketclient.helper.SocketClientSendingDelegate;
import com.vilyever.socketclient.helper.SocketPacket;
import com.vilyever.socketclient.helper.SocketResponsePacket;
import com.vilyever.socketclient.util.CharsetUtil;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Singleton: the constructor is private, so every caller shares the one connection, listener set
 * and retry queue reached through getInstance().
 */
public class socketManage {

    /**
     * Created on the first getInstance() call and kept for the life of the process.
     */
    private static socketManage instance = null;//声明静态变量

    // 公网接口
    public static final String defineIP = "203.0.113.10";
    public static final String definePort = "22321";

    private String ip;
    private String port;
    // 局域网接口
    public String ip_str;
    /**
     * Together with ip_str, the endpoint that connect() passes to the client; connect(ip, port)
     * overwrites both, while reConnect() reuses whatever they already hold.
     */
    public String port_str;
    /**
     * Chooses the wire format. connect() reads it to set the framing, but onResponse,
     * sendCtrlMessage and the progress delegate read it at call time, so it must be set before
     * connect() and left unchanged while connected, or packets are built and parsed in different
     * formats.
     */
    private boolean is_Lan;
    private sendingProgress sendingProgress;
    private sendingInfoStatus sendingInfoStatus;
    private sendingStatus sendingStatus;
    private connectStatus connectListener;
    /**
     * Receives every decoded server message; handleData and handleWanData report through it, and
     * onResponse only calls them after checking it is non-null.
     */
    private getServerInfoStatus getServerInfoStatus;

    private SocketClient socketClient;
    /**
     * Holds the code from the latest sendData call; onSendPacketEnd maps it to a status, so it
     * describes the most recent send request rather than the packet that just finished.
     */
    private int sendCode;
    // 是否手动断开
    public boolean isSocketOfflineByUser;
    /**
     * Disconnect reason that onDisconnected passes to connectListener. -1 means none, and -100
     * suppresses the report. It is set from each WAN ret code and from any LAN body that parses as
     * an integer, and reset to -1 on connect, on connection and after each disconnect.
     */
    private int mReson_Code = -1;
    /**
     * Sent inside every WAN packet that sendCtrlMessage builds.
     */
    private String wan_relationID;
    private static final int delayTime = 30 * 1000;//心跳检测时间

    /**
     * Watchdog that tells connectListener status -2 without closing the socket. onResponse re-arms
     * it 10 seconds ahead on each LAN heartbeat (action 20), so a 10-second gap triggers it;
     * checkMessageArr also posts it at once after two messages run out of retries.
     */
    private Runnable delayRun = new Runnable() {
        @Override
        public void run() {
            // Goes through getInstance(), which is this same object because the class is a
            // singleton.
            socketManage.getInstance().isSocketOfflineByUser = false;
            if (socketManage.this.connectListener != null) {
                // Cleared so that a disconnect arriving after this report sends -1 instead of an
                // earlier stale reason.
                mReson_Code = -1;
                VoteDataManager.getInstance().addLog("30", "onDisconnected:" + -2 + "心跳断开");
                socketManage.this.connectListener.connectStatus(-2);
            }
        }
    };
    /**
     * Built with no Looper argument, so it posts to the Looper of the thread that first creates
     * the singleton, and that thread must have one; delayRun runs there.
     */
    private Handler handler = new Handler();

    /*
    解析 连接的AI 数据
     */
    public static void handleAiArr(String strAi) {
        // Expects Base64 text that decodes to a UTF-8 JSON array of objects, each with "decision"
        // and "id". Invalid Base64 makes Base64.decode throw IllegalArgumentException, and a
        // non-object element throws ClassCastException; neither is caught here.
        byte[] base64Byte = Base64.decode(strAi, Base64.DEFAULT);
        try {
            // UTF-8 is always supported, so the catch below is only there to satisfy the checked
            // exception.
            String base64Str = new String(base64Byte, "UTF-8");
            ArrayList jsonarray = JSON.parseObject(base64Str, ArrayList.class);
            ArrayList<OptionTable> options = new ArrayList<>();
            for (Object o : jsonarray) {
                JSONObject jsono = (JSONObject) o;
                options.add(new OptionTable(jsono.getString("decision"), jsono.getString("id")));
            }
            // The shared list is replaced only after every element parses, so a failure partway
            // keeps the previous entries.
            OptionTable.entries = options;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies one LAN action to VoteDataManager, then forwards (data, action) to the listener
     * unless a branch clears isHasServer. Actions with no branch here are forwarded unchanged.
     * Only onResponse calls it, and it does so after a null check on the listener.
     */
    private void handleData(String data, int action) {
        // Only action 40 clears this flag, and only when the mode it carries is already set.
        boolean isHasServer = true;

        if (action == 100) {
            // 班级信息
            VoteDataManager.getInstance().setClass_info(data);
        } else if (action == 26) {
            // an empty LAN body arrives as "-1"
            if (data.length() > 0 && !data.equals("-1")) {
                // An empty body becomes "-1" in onResponse, so both cases count as no group data.
                // That case is reported as failure (30, "2") and then still forwarded below.
                VoteDataManager.getInstance().setGroup_info_str(data);
            } else {
                if (socketManage.this.getServerInfoStatus != null) {
                    socketManage.this.getServerInfoStatus.tcpconnectedFailure(30, "2");
                }
            }
        } else if (action == 201) {
            // 当前试题 数据
            if (!VoteDataManager.getInstance().action_202_tag) {
                // Pairs with action 202. If a 202 has arrived since the last 201, its correctness
                // is kept; otherwise it is reset to 0. Example: 202 "85" then 201 keeps 85 and
                // clears the tag, and a second 201 without a new 202 sets 0.
                VoteDataManager.getInstance().setCorrect(0);
            }
            // Cleared so the next 201 resets correctness unless another 202 comes first.
            VoteDataManager.getInstance().action_202_tag = false;
            VoteDataManager.getInstance().setConnect_last_Result_Str(data);
        }
        else if (action == 202) {
            // 正确率 数据
            VoteDataManager.getInstance().action_202_tag = true;
            // The body must be an integer or Integer.valueOf throws NumberFormatException. An
            // empty LAN body arrives as "-1" and is stored as -1, not 0.
            VoteDataManager.getInstance().setCorrect(data.length() > 0 ? Integer.valueOf(data) : 0);
        } else if (action == 105) {
            // 签到人员 数据
            VoteDataManager.getInstance().setSign_info_str(data);
        } else if (action == 106) {
            // Ai 数据
            handleAiArr(data);
        } else if (action == 40) {
            // The mode is 1 for body "1" and 0 for any other body. If the mode is already set,
            // nothing is forwarded, so the listener only hears about changes. Example: resultType
            // 0 with body "1" sets 1 and forwards; a second "1" is dropped.
            if (data.equals("1")) {
                if (VoteDataManager.getInstance().resultType == 1) {
                    isHasServer = false;
                } else {
                    VoteDataManager.getInstance().resultType = 1;
                }
            } else {
                if (VoteDataManager.getInstance().resultType == 0) {
                    isHasServer = false;
                } else {
                    VoteDataManager.getInstance().resultType = 0;
                }
            }
        } else if (action == 47) {
            // Buffered only while VoteActivity is not in front; the data is still forwarded to the
            // listener below either way.
            if (!(KMActivityManage.getAppManager().currentActivity() instanceof VoteActivity)) {
                VoteDataManager.getInstance().addVoteData(data);
            }
        } else if (action == 46) {
            // 收到触发课堂互动的动作
            String[] arr = data.split(",");
            // The body must hold at least one comma; the vote id is the second field, and a body
            // without a comma throws ArrayIndexOutOfBoundsException.
            VoteDataManager.getInstance().currentVoteId = arr[1];
            VoteDataManager.getInstance().clearVoteData();
            // Looks up the handler for the new vote only after the earlier vote data is cleared.
            VoteDataManager.getInstance().handle_action = VoteDataManager.getInstance().getAiHandle(VoteDataManager.getInstance().currentVoteId);
        } else if (action == 49) {
            // 收到结束课堂互动的动作
            VoteDataManager.getInstance().setVoteStatus(0);
        } else if (action == 51) {
            // 开启课堂互动的动作
            VoteDataManager.getInstance().setVoteStatus(1);
            // Each start of an interaction adds one to the vote counter.
            VoteDataManager.getInstance().setVoteTime(VoteDataManager.getInstance().voteTime + 1);
        }
        if (isHasServer) {
            // Unlike the check in onResponse, there is no null check here; the caller provides it.
            socketManage.this.getServerInfoStatus.recieveServerActiveReport(data, action);
        }
    }

    /**
     * The WAN counterpart of handleData. ret_code comes from the frame's "ret" field and is stored
     * first, so a disconnect that follows reports it. 201 clears the vote data and sends a
     * synthetic action 31, 210 and 211 only store the code, 204 carries a command, and any other
     * code is reported as failure -100.
     */
    private void handleWanData(JSONObject json, int ret_code) {

        mReson_Code = ret_code;
        if (ret_code == 201) {
            // 断开
            VoteDataManager.getInstance().resetData();
            // Action 31 with empty data tells the listener the server ended the session.
            socketManage.this.getServerInfoStatus.recieveServerActiveReport("", 31);
        } else if (ret_code == 210 || ret_code == 211) {
            // 手动断开
        } else if (ret_code == 204) {
            // A 204 payload looks like "command_body". Example: "201_abc_def" gives commandCode
            // 201 and contentData "abc_def", "105_x" gives "x", and a bare "49" gives "". A
            // command that is not an integer makes parseInt throw.
            String data = json.getString("data");
            List<String> splitArr = Arrays.asList(data.split("_"));
            int commandCode = Integer.parseInt(splitArr.get(0));
            String message_id = json.getString("message_id");

            // Command 22 acknowledges one of our messages; its second field is that message's id,
            // so the payload must contain an underscore.
            if (commandCode == 22) {

                socketManage.this.timeoutCount = 0;
                String deleteMessageID = splitArr.get(1);
                removeAckMessage(deleteMessageID);
                return;
            } else {
                // Duplicate filter: a message_id already seen is acknowledged again and dropped,
                // while a new one is recorded, acknowledged and then processed. Acks are type 22,
                // which sendCtrlMessage never queues for retry.
                if (message_id != null) {
                    if (messageIdMap.containsKey(message_id)) {
                        sendCtrlMessage(message_id, 22, null);
                        return;
                    } else {
                        messageIdMap.put(message_id, "1");
                        sendCtrlMessage(message_id, 22, null);
                    }
                }
            }
            String contentData = "";
            // Both branches give everything after the first underscore; the substring keeps any
            // later underscores that split() removed.
            if (splitArr.size() == 2) {
                contentData = splitArr.get(1);
            } else if (splitArr.size() > 2) {
                contentData = data.substring(data.indexOf("_") + 1);
            }
            boolean isHasServer = true;
            // 100     班级信息
            // 201     当前试题信息
            // 202     当前试题正确率信息
            // 105     签到人员信息
            // 106     AI信息
            // 40      投票模式

            // 47      投票单号
            // 46      开始讨论
            // 49      完成讨论
            if (commandCode == 100) {
                // 班级信息
                VoteDataManager.getInstance().setClass_info(contentData);
            } else if (commandCode == 26) {
                // The WAN path has no "-1" convention, so only an empty body counts as missing
                // group data.
                if (contentData.length() > 0) {
                    VoteDataManager.getInstance().setGroup_info_str(contentData);
                } else {
                    if (socketManage.this.getServerInfoStatus != null) {
                        socketManage.this.getServerInfoStatus.tcpconnectedFailure(30, "2");
                    }
                }
            } else if (commandCode == 201) {
                // 当前试题 数据

                if (!VoteDataManager.getInstance().action_202_tag) {
                    // Same 201/202 pairing as in handleData: correctness is kept only if a 202
                    // came since the last 201.
                    VoteDataManager.getInstance().setCorrect(0);
                }
                VoteDataManager.getInstance().action_202_tag = false;
                VoteDataManager.getInstance().setConnect_last_Result_Str(contentData);

            }
            else if (commandCode == 202) {
                // 正确率 数据
                VoteDataManager.getInstance().action_202_tag = true;
                // A non-numeric body throws NumberFormatException; an empty one gives 0.
                VoteDataManager.getInstance().setCorrect(contentData.length() > 0 ? Integer.valueOf(contentData) : 0);
            } else if (commandCode == 105) {
                // 签到人员 数据
                VoteDataManager.getInstance().setSign_info_str(contentData);
            } else if (commandCode == 106) {
                // Ai 数据
                handleAiArr(contentData);
            } else if (commandCode == 40) {
                // Same rule as LAN action 40: the mode is forwarded only when it changes.
                if (contentData.equals("1")) {
                    if (VoteDataManager.getInstance().resultType == 1) {
                        isHasServer = false;
                    } else {
                        VoteDataManager.getInstance().resultType = 1;
                    }
                } else {
                    if (VoteDataManager.getInstance().resultType == 0) {
                        isHasServer = false;
                    } else {
                        VoteDataManager.getInstance().resultType = 0;
                    }
                }
            } else if (commandCode == 47) {
                // Buffered only while VoteActivity is not in front; it is still forwarded below.
                if (!(KMActivityManage.getAppManager().currentActivity() instanceof VoteActivity)) {
                    VoteDataManager.getInstance().addVoteData(contentData);
                }
            } else if (commandCode == 46) {
                // 收到触发课堂互动的动作
                String[] arr = contentData.split(",");
                // Needs at least one comma in the body; the second field is the vote id.
                VoteDataManager.getInstance().currentVoteId = arr[1];
                VoteDataManager.getInstance().clearVoteData();
                VoteDataManager.getInstance().handle_action = VoteDataManager.getInstance().getAiHandle(VoteDataManager.getInstance().currentVoteId);
            } else if (commandCode == 49) {
                // 收到结束课堂互动的动作
                VoteDataManager.getInstance().setVoteStatus(0);
            } else if (commandCode == 51) {
                // 开启课堂互动的动作
                VoteDataManager.getInstance().setVoteStatus(1);
                VoteDataManager.getInstance().setVoteTime(VoteDataManager.getInstance().voteTime + 1);
            } else if (commandCode == 30 || commandCode == 33) {
                // Failure text is only the second field, or the ret code ("204") if there is none.
                // Example: "30_a_b" reports (30, "a"), not "a_b".
                String message = String.valueOf(ret_code);
                if (splitArr.size() > 1) {
                    message = splitArr.get(1);
                }
                socketManage.this.getServerInfoStatus.tcpconnectedFailure(commandCode, message);
                // Failures go only to tcpconnectedFailure and are not forwarded as reports.
                isHasServer = false;
            }

            if (isHasServer) {
                socketManage.this.getServerInfoStatus.recieveServerActiveReport(contentData, commandCode);
            }
        } else {
            // Every ret code without a branch is reported with code -100 and the ret value as
            // text.
            socketManage.this.getServerInfoStatus.tcpconnectedFailure(-100, String.valueOf(ret_code));
        }
    }

    /**
     * Set of ids of received messages already processed; the value is always "1".
     * startMessageCheck clears it.
     */
    private HashMap<String, String> messageIdMap = new HashMap<>();
    /**
     * Our sent messages still waiting for an ack of type 22. sendCtrlMessage adds to it,
     * removeAckMessage removes from it, and checkMessageArr rebuilds it.
     */
    private ArrayList<KMTCPMessage> ackMessageArr = new ArrayList<>();
    /**
     * Counts messages that used up their retries since the last ack. Any ack, connect() or
     * startMessageCheck() resets it.
     */
    private int timeoutCount = 0;
    private Handler messageHandler = new Handler();
    /**
     * Reposts itself every 3 seconds until sendTimerStop removes it.
     */
    private Runnable messageRunnable = new Runnable() {
        @Override
        public void run() {
            socketManage.this.checkMessageArr();
            messageHandler.postDelayed(this, 3000);
        }
    };

    /**
     * Removes the first queued message whose id equals the ack text. Ids are compared as strings,
     * so a LAN ack body must be the decimal id.
     */
    private void removeAckMessage(String deleteMessageID) {
        // 取消消息确认
        socketManage.this.timeoutCount = 0;
        for (int i = 0; i < ackMessageArr.size(); i++) {
            KMTCPMessage message = ackMessageArr.get(i);
            if (message.messageId.equals(deleteMessageID)) {
                ackMessageArr.remove(message);
                break;
            }
        }
    }

    private void sendTimerStart() {
        // Only startMessageCheck calls this, right after sendTimerStop, so at most one timer chain
        // is pending.
        messageHandler.postDelayed(messageRunnable, 3000);
    }

    private void sendTimerStop() {
        messageHandler.removeCallbacks(messageRunnable);
    }

    /**
     * Takes a snapshot, empties the queue and re-adds each message that is still live. The timeout
     * is 3 s, or 6 s for types 9 and 10. Because the timer ticks every 3 s, a 3 s message is
     * resent at ticks about 3, 6 and 9 s after sending and dropped at about 12 s.
     */
    private void checkMessageArr() {
        if (this.ackMessageArr.size() > 0) {
            ArrayList<KMTCPMessage> messageArrayList = new ArrayList<>();
            messageArrayList.addAll(this.ackMessageArr);
            this.ackMessageArr.clear();
            for (int i = 0; i < messageArrayList.size(); i++) {
                KMTCPMessage message = messageArrayList.get(i);
                long curTime = System.currentTimeMillis();
                int timeOutTime = 3000;
                if (message.messageType == 9 || message.messageType == 10) {
                    timeOutTime = 6000;
                }
                if (curTime - message.sendTime >= timeOutTime) {
                    // 超时进行重发
                    if (message.sendCount >= 3) {
                        // 重发超过3次 取消
                        this.timeoutCount++;
                        // The second exhausted message since the last ack triggers delayRun. The
                        // break also drops the rest of the snapshot, which leaves the queue
                        // holding only the entries re-added before it.
                        if (this.timeoutCount >= 2) {
                            // 重连
                            this.timeoutCount = 0;
                            handler.removeCallbacks(delayRun);
                            handler.post(delayRun);
                            break;
                        }
                    } else {
                        // 进行重发
                        message.sendTime = curTime;
                        message.sendCount++;
                        // Resends with the same messageId so the peer's duplicate filter sees it
                        // as the same message. This private overload does not queue it, hence the
                        // add below, but it appends responseBlock to responseArr again.
                        sendCtrlMessage(message.messageId, message.data, message.messageType, message.responseBlock, message.sendCode, message.startTime);
                        ackMessageArr.add(message);
                    }
                } else {
                    ackMessageArr.add(message);
                }
            }
        }
    }


    /**
     * Source of outgoing ids "1", "2", and so on. startMessageCheck and connect do not reset it.
     */
    private int message_positon = 0;

    public String getMessageId(int flag) {
        // flag is ignored; pre-increment makes the first id "1".
        return String.valueOf(++message_positon);
    }

    // 局域网连接 默认协议版本
    public static final String default_protocol_version_LAN = "5";
    // 公网连接 默认协议版本
    public static final String default_protocol_version_WAN = "4";
    /**
     * getInstance overrides this with 3. Any value of 3 or more turns on ack queuing in
     * sendCtrlMessage; 2 would send without retries.
     */
    public static final int default_try_old = 4;

    public String protocol_version_LAN = socketManage.default_protocol_version_LAN;
    public String protocol_version_WAN = socketManage.default_protocol_version_WAN;
    public int try_old_connect = default_try_old;
    /**
     * Lazily creates the singleton. It reassigns both protocol versions to their defaults and sets
     * try_old_connect to 3, replacing the field initializer's 4.
     */
    public static socketManage getInstance() {
        if (instance == null) {
            instance = new socketManage();
            instance.protocol_version_LAN = default_protocol_version_LAN;
            instance.protocol_version_WAN = default_protocol_version_WAN;
            instance.try_old_connect = 3;
        }
        return instance;
    }

    public boolean getIs_Lan() {
        return is_Lan;
    } // 是否局域网

    /**
     * Must be called before connect(); see is_Lan.
     */
    public void setIs_Lan(boolean is_Lan) {
        this.is_Lan = is_Lan;
    }

    private socketManage() {

    }

    public void setSendingProgress(sendingProgress sendingProgress) {
        this.sendingProgress = sendingProgress;
    }

    public void setSendingStatus(sendingStatus sendingStatus) {
        this.sendingStatus = sendingStatus;
    }

    public void sendingInfoStatus(sendingInfoStatus sendingInfoStatus) {
        this.sendingInfoStatus = sendingInfoStatus;

    }

    public void setConnectListener(connectStatus connectListener) {
        this.connectListener = connectListener;
    }

    public void setGetServerInfoStatus(getServerInfoStatus getServerInfoStatus) {
        this.getServerInfoStatus = getServerInfoStatus;
    }

    /**
     * Builds the client once and registers its connection, sending and receiving delegates; later
     * calls return the same client. The inner getSocketClient() calls do not recurse, because
     * socketClient is assigned first.
     */
    public SocketClient getSocketClient() {
        if (this.socketClient == null) {
            this.socketClient = new SocketClient();
            // 连接情况
            getSocketClient().registerSocketClientDelegate(new SocketClientDelegate() {
                @Override
                public void onConnected(SocketClient client) {
                    // Status 0 means connected; any stored reason is cleared.
                    if (socketManage.this.connectListener != null) {
                        socketManage.this.connectListener.connectStatus(0);
                    }
                    mReson_Code = -1;
                }

                @Override
                public void onDisconnected(SocketClient client) {
                    // Only the WAN path cancels the watchdog here. On LAN a scheduled delayRun
                    // stays pending and can still report -2 after this disconnect report.
                    if (delayRun != null && !getIs_Lan()) {
                        handler.removeCallbacks(delayRun);
                    }
                    if (connectListener != null) {
                        // -100 marks a disconnect that should not be reported; the LAN path sets
                        // it when a numeric body equals 0.
                        if (mReson_Code != -100) {
                            VoteDataManager.getInstance().addLog("30", "onDisconnected:" + mReson_Code);
                            connectListener.connectStatus(mReson_Code);
                        }
                    }
                    mReson_Code = -1;
                }

                @Override
                public void onResponse(SocketClient client, SocketResponsePacket responsePacket) {
                    // Heartbeat replies are matched by the client's heartbeat helper and carry no
                    // data for the listeners.
                    if (responsePacket.isHeartBeat()) {
                        return;
                    }
                    byte[] data = responsePacket.getData();
                    if (socketManage.getInstance().is_Lan) {
                        // 局域网连接
                        byte[] actionArr = new byte[4];
                        // getPacketLengthData is the 48-byte header configured in connect(); the
                        // action is the 4 bytes at offset 16.
                        System.arraycopy(responsePacket.getPacketLengthData(), 16, actionArr, 0, actionArr.length);
                        int action = ByteBuffer.wrap(actionArr).order(ByteOrder.LITTLE_ENDIAN).getInt();
                        // Actions 20, 25 and 8 are never handed to the listeners. Only 20 re-arms
                        // the 10-second watchdog.
                        if (action == 20 || action == 25 || action == 8) {
                            if (action == 20) {
                                // 心跳 收到心跳消息
                                if (delayRun != null) {
                                    handler.removeCallbacks(delayRun);
                                }
                                handler.postDelayed(delayRun, 10000);
                            }
                            return;
                        }
                        byte[] lenArr = new byte[4];
                        System.arraycopy(responsePacket.getPacketLengthData(), 20, lenArr, 0, lenArr.length);
                        int dataLen = ByteBuffer.wrap(lenArr).order(ByteOrder.LITTLE_ENDIAN).getInt();

                        String dataStr;
                        // An empty body becomes "-1". A negative length or one longer than the
                        // received bytes becomes "".
                        if (dataLen == 0) {
                            dataStr = "-1";
                        } else {
                            byte[] con = responsePacket.getData();
                            if (con != null && dataLen > 0 && dataLen <= con.length) {
                                byte[] ret_arr = new byte[dataLen];
                                System.arraycopy(con, 0, ret_arr, 0, dataLen);
                                dataStr = new String(ret_arr, StandardCharsets.UTF_8);

                                try {
                                    // Any purely numeric body, whatever its action, becomes the
                                    // disconnect reason. Example: body "85" on action 202 sets 85,
                                    // and body "0" sets -100 so the next disconnect is not
                                    // reported.
                                    mReson_Code = Integer.parseInt(dataStr);
                                    if (mReson_Code == 0) {
                                        mReson_Code = -100;
                                    }
                                } catch (Exception e) {
                                }
                            } else {
                                dataStr = "";
                            }
                        }
                        byte[] arr = new byte[8];
                        System.arraycopy(responsePacket.getPacketLengthData(), 28, arr, 0, arr.length);

                        // The 64-bit sender id sits at offset 28. Acks of type 22 name their
                        // target in the body, not here.
                        long messageID = ByteBuffer.wrap(arr).order(ByteOrder.LITTLE_ENDIAN).getLong();
                        String message_id = String.valueOf(messageID);
                        if (action == 22) {
                            socketManage.this.timeoutCount = 0;
                            String deleteMessageID = dataStr;
                            removeAckMessage(deleteMessageID);
                            return;
                        } else {

                            // Ids of 0 or less skip both duplicate filtering and acknowledgement.
                            if (messageID > 0) {
                                if (messageIdMap.containsKey(message_id)) {
                                    sendCtrlMessage(message_id, 22, null);
                                    return;
                                } else {
                                    messageIdMap.put(message_id, "1");
                                    sendCtrlMessage(message_id, 22, null);
                                }
                            }
                        }
                        // Every non-heartbeat, non-ack packet is logged before dispatch,
                        // duplicates excluded.
                        VoteDataManager.getInstance().addLog(String.valueOf(action), dataStr);
                        if (socketManage.this.getServerInfoStatus != null) {
                            // Actions 30 and 33 are failures and bypass handleData.
                            if (action == 30 || action == 33) {
                                socketManage.this.getServerInfoStatus.tcpconnectedFailure(action, dataStr);
                            } else {
                                handleData(dataStr, action);
                            }
                        }

                    } else {
                        // 公网连接
                        JSONObject infoJson = JSON.parseObject(new String(data));
                        int retCode = infoJson.getIntValue("ret");
                        String ret = String.valueOf(retCode);
                        VoteDataManager.getInstance().addLog(ret, infoJson.getString("data"));
                        if (socketManage.this.getServerInfoStatus != null) {
                            // 网络消息处理
                            handleWanData(infoJson, retCode);
                        }
                    }
                }
            });
            // 发送情况
            getSocketClient().registerSocketClientSendingDelegate(new SocketClientSendingDelegate() {
                @Override
                public void onSendPacketBegin(SocketClient client, SocketPacket sendingPacket) {

                }

                @Override
                public void onSendingPacketInProgress(SocketClient client, SocketPacket sendingPacket, float progress, int sendedLength) {
                    // Progress is only reported for LAN sends, which connect() splits into
                    // 100-byte segments.
                    if (!socketManage.getInstance().getIs_Lan()) {
                        return;
                    }
                    if (socketManage.this.sendingProgress != null) {
                        socketManage.this.sendingProgress.sendingProgress(progress, sendedLength);
                    }
                }

                @Override
                public void onSendPacketEnd(SocketClient client, SocketPacket sendingPacket) {
                    // sendCode 1 maps to status 0, codes 2 to 5 map to themselves, and any other
                    // code gets no callback. Example: WAN sends use code 10, so they report
                    // nothing.
                    if (sendingPacket.isHeartBeat()) {
                        return;
                    }
                    if (socketManage.this.sendingStatus != null) {
                        if (sendCode == 1) {
                            socketManage.this.sendingStatus.sendingStatus(0);
                        } else if (sendCode == 2) {
                            socketManage.this.sendingStatus.sendingStatus(2);
                        } else if (sendCode == 3) {
                            socketManage.this.sendingStatus.sendingStatus(3);
                        } else if (sendCode == 4) {
                            socketManage.this.sendingStatus.sendingStatus(4);
                        } else if (sendCode == 5) {
                            socketManage.this.sendingStatus.sendingStatus(5);
                        }

                    }

                }

                @Override
                public void onSendPacketCancel(SocketClient client, SocketPacket sendingPacket) {
                    // A cancelled send reports -1 whatever the sendCode.
                    if (socketManage.this.sendingStatus != null) {
                        socketManage.this.sendingStatus.sendingStatus(-1);
                    }
                }
            });
            // 接收情况
            socketClient.registerSocketClientReceiveDelegate(new SocketClientReceivingDelegate() {
                @Override
                public void onReceivePacketBegin(SocketClient client, SocketResponsePacket receivingPacket) {

                }

                @Override
                public void onReceivingPacketInProgress(SocketClient client, SocketResponsePacket receivingPacket, float progress, int receivedLength) {
                }

                @Override
                public void onReceivePacketEnd(SocketClient client, SocketResponsePacket receivingPacket) {

                }

                @Override
                public void onReceivePacketCancel(SocketClient client, SocketResponsePacket receivingPacket) {
                }
            });

        }
        return socketClient;
    }

    // 设置 wan 连接信息
    public void setWAN_relationID(String wan_id) {
        this.wan_relationID = wan_id;
    }

    // 获取 wan 信息
    public String getWAN_relationID() {
        return this.wan_relationID;
    }

    /**
     * Must be called for the retry mechanism to run: it empties the duplicate and pending records,
     * resets the failure count and restarts the 3-second timer.
     */
    public void startMessageCheck() {
        timeoutCount = 0;
        messageIdMap.clear();
        ackMessageArr.clear();
        sendTimerStop();
        sendTimerStart();
    }

    public boolean isConnect() {
        // Creates the client if needed, so it returns false before the first connect.
        return getSocketClient().isConnected();
    }

    /**
     * Cancels the heartbeat watchdog and closes an open connection. The retry timer keeps running.
     */
    public void disconnect() {
        Log.e("socketManage", "disconnect: ==========fsdf" );
        if (delayRun != null) {
            handler.removeCallbacks(delayRun);
        }
        if (getSocketClient() != null && getSocketClient().isConnected()) {
            getSocketClient().disconnect();
        }
    }

    public void reConnect() {
        // Does nothing while isDefine is true.
        if (!getInstance().isDefine) {
            connect();
        }
    }

    public void connect(String ip, String port) {

        this.ip_str = ip;
        this.port_str = port;
        connect();
    }

    /**
     * Resets the failure and reason state and drops any current connection, then reconfigures the
     * shared client for the mode in is_Lan and connects to ip_str:port_str. Because the client is
     * reused, settings made only in one branch, such as the LAN segment length, stay in place
     * after switching modes.
     */
    public void connect() {
        timeoutCount = 0;
        socketManage.this.mReson_Code = -1;
        Log.e("socketManage", "connect: ==========fsdf" );
        this.disconnect();

        getSocketClient().getAddress().setRemoteIP(ip_str);
        getSocketClient().getAddress().setRemotePort(port_str);
        // Waits up to 10 seconds to connect; sends may take up to 60 seconds.
        getSocketClient().getAddress().setConnectionTimeout(10 * 1000);

        getSocketClient().getSocketPacketHelper().setSendTimeout(60 * 1000);
        getSocketClient().getSocketPacketHelper().setSendTimeoutEnabled(true);
        getSocketClient().getSocketPacketHelper().setSendSegmentEnabled(true);
        if (instance.getIs_Lan()) {
            getSocketClient().getSocketPacketHelper().setSendSegmentLength(100);
        }
        if (instance.getIs_Lan()) {
            // LAN packets have no trailer: the client reads the fixed 48-byte header, then as many
            // body bytes as the convertor below returns.
            getSocketClient().getSocketPacketHelper().setReceiveTrailerData(null);
            // localhost 解析
            getSocketClient().getSocketPacketHelper().setReadStrategy(SocketPacketHelper.ReadStrategy.AutoReadByLength);

            socketClient.getSocketPacketHelper().setReceivePacketLengthDataLength(48);

            socketClient.getSocketPacketHelper().setReceivePacketDataLengthConvertor(new SocketPacketHelper.ReceivePacketDataLengthConvertor() {
                @Override
                public int obtainReceivePacketDataLength(SocketPacketHelper socketPacketHelper, byte[] bytes) {
                    byte[] actionArr = new byte[4];
                    System.arraycopy(bytes, 16, actionArr, 0, actionArr.length);
                    int action = ByteBuffer.wrap(actionArr).order(ByteOrder.LITTLE_ENDIAN).getInt();
                    if (action == 27) {
                        Log.i("socketManage", "obtainReceivePacketDataLength: 123");
                    }
                    byte[] lenArr = new byte[4];
                    System.arraycopy(bytes, 20, lenArr, 0, lenArr.length);
                    int dataLen = ByteBuffer.wrap(lenArr).order(ByteOrder.LITTLE_ENDIAN).getInt();
                    if (action == 20 || action == 25 || action == 8) {

                    } else {
                        Log.i("socketManage", "obtainReceivePacketDataLength: 123");
                    }
                    return Math.max(dataLen, 0);
                }
            });

        } else {
            // WAN frames end at "\r\n".
            byte[] data_Target = "\r\n".getBytes();
            getSocketClient().getSocketPacketHelper().setReadStrategy(SocketPacketHelper.ReadStrategy.AutoReadToTrailer);
            getSocketClient().getSocketPacketHelper().setReceiveTrailerData(data_Target);

        }
        // A 60-second receive timeout applies in both modes.
        getSocketClient().getSocketPacketHelper().setReceiveTimeout(60 * 1000);
        getSocketClient().getSocketPacketHelper().setReceiveTimeoutEnabled(true);
        if (instance.getIs_Lan()) {

            // The client sends an action-21 packet every 3 seconds and treats an action-20 packet
            // as the heartbeat reply, which onResponse skips through isHeartBeat.
            ImgSendData sendData = new ImgSendData(21, "Client heart", null);
            getSocketClient().getHeartBeatHelper().setDefaultSendData(sendData.parse());

            sendData = new ImgSendData(20, "Server heart", null);
            getSocketClient().getHeartBeatHelper().setDefaultReceiveData(sendData.parse());
            getSocketClient().getHeartBeatHelper().setHeartBeatInterval(3000);
            getSocketClient().getHeartBeatHelper().setSendHeartBeatEnabled(true);
        } else {
            // On WAN the heartbeat is the text "OK\r\n" out and "OK" back, also every 3 seconds.
            getSocketClient().getHeartBeatHelper().setDefaultSendData(CharsetUtil.stringToData("OK\r\n", "UTF-8"));
            getSocketClient().getHeartBeatHelper().setDefaultReceiveData(CharsetUtil.stringToData("OK", "UTF-8"));
            getSocketClient().getHeartBeatHelper().setHeartBeatInterval(3000);
            getSocketClient().getHeartBeatHelper().setSendHeartBeatEnabled(true);
        }
        getSocketClient().connect();
    }

    public void readDataToData() {
        byte[] bytes = new byte[]{0x12, 0x34, 0x56, 0x78, 0x78, 0x56, 0x34, 0x12, 0x78, 0x56, 0x34, 0x12, 0x12, 0x34, 0x56, 0x78};
        getSocketClient().readDataToData(bytes, true);
    }

    /**
     * Records sendCode before sending so onSendPacketEnd can report the matching status.
     */
    public void sendData(byte[] sendByte, int sendCode) {
        this.sendCode = sendCode;
        getSocketClient().sendData(sendByte);
    }


    /**
     * Shortest form: startTime defaults to "0" and sendCode to 1.
     */
    public void sendCtrlMessage(String cmdStr, int type, ResponseBlock responseBlock) {
        this.sendCtrlMessage(cmdStr, type, "0", responseBlock);
    }

    public void sendCtrlMessage(String cmdStr, int type, String startTime, ResponseBlock responseBlock) {
        this.sendCtrlMessage(cmdStr, type, responseBlock, 1, startTime);
    }

    /**
     * Gives the command a new id, records it and then sends it. It is queued for retry only when
     * type is neither 1 nor 22 and try_old_connect is at least 3, and it is queued before sending
     * so an early ack can find it.
     */
    public void sendCtrlMessage(String cmdStr, int type, ResponseBlock responseBlock, int sendCode, String startTime) {
        String messageID = getMessageId(type);
        KMTCPMessage kmtcpMessage = new KMTCPMessage();
        kmtcpMessage.messageId = messageID;
        kmtcpMessage.messageType = type;
        kmtcpMessage.responseBlock = responseBlock;
        kmtcpMessage.startTime = startTime;
        kmtcpMessage.data = cmdStr;
        kmtcpMessage.sendTime = System.currentTimeMillis();
        kmtcpMessage.sendCount = 0;
        kmtcpMessage.sendCode = sendCode;
        if (type != 1 && type != 22 && try_old_connect >= 3) {
            // try_old_connect 老版本不进行防丢机制  新版本才进行处理
            ackMessageArr.add(kmtcpMessage);
        }
        sendCtrlMessage(messageID, cmdStr, type, responseBlock, sendCode, startTime);

    }

    /**
     * Sends one command with an id that already exists. On LAN it is a binary packet carrying the
     * id; on WAN it is a frame carrying the relation id, always sent with code 10. Each call
     * appends a non-null responseBlock to responseArr, including resends.
     */
    private void sendCtrlMessage(String messageID, String cmdStr, int type, ResponseBlock responseBlock, int sendCode, String startTime) {
        VoteDataManager.getInstance().addLog(String.valueOf(type), "messageId(" + messageID + ")_" + cmdStr);
        if (instance.getIs_Lan()) {
            ImgSendData sendData = new ImgSendData(messageID, type, cmdStr, null);
            sendData(sendData.parse(), sendCode);
            if (responseBlock != null) {
                responseArr.add(responseBlock);
            }
        } else {
            String absID = instance.getWAN_relationID();
            KMWanData sendData;
            // Ids from getMessageId are never empty, so the id-less constructor is only reached by
            // other callers of this overload.
            if (messageID.length() > 0) {
                sendData = new KMWanData(messageID, absID, type, cmdStr, startTime);
            } else {
                sendData = new KMWanData(absID, type, cmdStr, startTime);
            }
            sendData(sendData.parse(), 10);
            if (responseBlock != null) {
                responseArr.add(responseBlock);
            }
        }
    }

    public interface sendingProgress {
        void sendingProgress(float progress, int sendedLength);
    }

    public interface sendingInfoStatus {
        void sendingInfoStatus(int status);
    }

    public interface connectStatus {
        void connectStatus(int status);
    }

    /**
     * Report callbacks get decoded payloads with their action; tcpconnectedFailure gets 30 or 33,
     * -100 for an unknown WAN ret code, or 30 with "2" for missing group data.
     */
    public interface getServerInfoStatus {
        void recieveServerActiveReport(String serverInfoData, int type);

        void tcpconnectedFailure(int code, String data);
    }

    public interface sendingStatus {
        void sendingStatus(int status);
    }

    public interface ResponseBlock {
        void response(String data, int action);
    }

    /**
     * Every send that carries a ResponseBlock appends it here.
     */
    public ArrayList<ResponseBlock> responseArr = new ArrayList<ResponseBlock>();

    /**
     * Masks to an unsigned value: for example, a byte of -16 becomes 240.
     */
    public static Integer byteToInteger(Byte b) {
        return b & 0xFF;
    }

    public boolean defaultPolizRecord = false;
    public boolean pcBindPolizDevice = false;
    /**
     * When true, reConnect() does nothing.
     */
    public boolean isDefine = false;


}
