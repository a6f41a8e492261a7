// Stand-in for AndroidSocketClient's SocketResponsePacket (obfuscated as helper.i): a received packet.
package com.vilyever.socketclient.helper;

public class i {
    public byte[] header, body;
    public boolean heartBeat;

    /** Body (null when empty). */
    public byte[] b() { return body; }

    /** Packet length data (the header). */
    public byte[] c() { return header; }

    public boolean e() { return heartBeat; }
}
