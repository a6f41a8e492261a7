// Stand-in for AndroidSocketClient's SocketPacket: data to send.
package com.vilyever.socketclient.helper;

public class SocketPacket {
    public final byte[] data;
    private final boolean heartBeat;

    public SocketPacket(byte[] data, boolean heartBeat) {
        this.data = data;
        this.heartBeat = heartBeat;
    }

    public boolean isHeartBeat() { return heartBeat; }
}
