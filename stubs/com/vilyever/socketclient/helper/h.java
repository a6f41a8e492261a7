// Stand-in for AndroidSocketClient's SocketPacket (obfuscated as helper.h): data to send.
package com.vilyever.socketclient.helper;

public class h {
    public final byte[] data;
    private final boolean heartBeat;

    public h(byte[] data, boolean heartBeat) {
        this.data = data;
        this.heartBeat = heartBeat;
    }

    public boolean d() { return heartBeat; }
}
