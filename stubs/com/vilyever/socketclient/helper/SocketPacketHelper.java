// Stand-in for AndroidSocketClient's SocketPacketHelper (send/receive settings; setters under obfuscated names).
package com.vilyever.socketclient.helper;

public class SocketPacketHelper {
    public enum ReadStrategy { AutoReadByLength, AutoReadToTrailer }

    /** ReceivePacketDataLengthConvertor: body length from the header bytes. */
    public interface b {
        int obtainReceivePacketDataLength(SocketPacketHelper helper, byte[] packetLengthData);
    }

    public long sendTimeout, receiveTimeout;
    public boolean sendTimeoutEnabled, segmentEnabled, receiveTimeoutEnabled;
    public int segmentLength, lengthDataLength;
    public byte[] trailer;
    public ReadStrategy readStrategy = ReadStrategy.AutoReadToTrailer;
    public b convertor;

    public void J(long sendTimeout) { this.sendTimeout = sendTimeout; }

    public void K(boolean enabled) { this.sendTimeoutEnabled = enabled; }

    public void H(boolean enabled) { this.segmentEnabled = enabled; }

    public void I(int length) { this.segmentLength = length; }

    public void E(byte[] receiveTrailerData) { this.trailer = receiveTrailerData; }

    public void w(ReadStrategy strategy) { this.readStrategy = strategy; }

    public void z(int receivePacketLengthDataLength) { this.lengthDataLength = receivePacketLengthDataLength; }

    public void y(b convertor) { this.convertor = convertor; }

    public void C(long receiveTimeout) { this.receiveTimeout = receiveTimeout; }

    public void D(boolean enabled) { this.receiveTimeoutEnabled = enabled; }
}
