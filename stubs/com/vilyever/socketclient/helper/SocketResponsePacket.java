// Stand-in for AndroidSocketClient's SocketResponsePacket: a received packet.
package com.vilyever.socketclient.helper;

public class SocketResponsePacket {
    public byte[] header, body;
    public boolean heartBeat;

    /** Body (null when empty). */
    public byte[] getData() { return body; }

    /** Packet length data (the header). */
    public byte[] getPacketLengthData() { return header; }

    public boolean isHeartBeat() { return heartBeat; }
}
