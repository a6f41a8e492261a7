// Stand-in for AndroidSocketClient's SocketHeartBeatHelper (obfuscated as helper.f).
package com.vilyever.socketclient.helper;

public class f {
    public byte[] sendData, receiveData;
    public long interval;
    public boolean enabled;

    public void l(byte[] defaultSendData) { this.sendData = defaultSendData; }

    public void k(byte[] defaultReceiveData) { this.receiveData = defaultReceiveData; }

    public void m(long heartBeatInterval) { this.interval = heartBeatInterval; }

    public void q(boolean sendHeartBeatEnabled) { this.enabled = sendHeartBeatEnabled; }
}
