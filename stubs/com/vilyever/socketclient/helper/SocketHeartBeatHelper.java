// Stand-in for AndroidSocketClient's SocketHeartBeatHelper.
package com.vilyever.socketclient.helper;

public class SocketHeartBeatHelper {
    public byte[] sendData, receiveData;
    public long interval;
    public boolean enabled;

    public void setDefaultSendData(byte[] defaultSendData) { this.sendData = defaultSendData; }

    public void setDefaultReceiveData(byte[] defaultReceiveData) { this.receiveData = defaultReceiveData; }

    public void setHeartBeatInterval(long heartBeatInterval) { this.interval = heartBeatInterval; }

    public void setSendHeartBeatEnabled(boolean sendHeartBeatEnabled) { this.enabled = sendHeartBeatEnabled; }
}
