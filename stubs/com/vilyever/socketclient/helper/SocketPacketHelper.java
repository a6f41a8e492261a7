// Stand-in for AndroidSocketClient's SocketPacketHelper (send/receive settings).
package com.vilyever.socketclient.helper;

public class SocketPacketHelper {
    public enum ReadStrategy { AutoReadByLength, AutoReadToTrailer }

    /** Body length from the header bytes. */
    public interface ReceivePacketDataLengthConvertor {
        int obtainReceivePacketDataLength(SocketPacketHelper helper, byte[] packetLengthData);
    }

    public long sendTimeout, receiveTimeout;
    public boolean sendTimeoutEnabled, segmentEnabled, receiveTimeoutEnabled;
    public int segmentLength, lengthDataLength;
    public byte[] trailer;
    public ReadStrategy readStrategy = ReadStrategy.AutoReadToTrailer;
    public ReceivePacketDataLengthConvertor convertor;

    public void setSendTimeout(long sendTimeout) { this.sendTimeout = sendTimeout; }

    public void setSendTimeoutEnabled(boolean enabled) { this.sendTimeoutEnabled = enabled; }

    public void setSendSegmentEnabled(boolean enabled) { this.segmentEnabled = enabled; }

    public void setSendSegmentLength(int length) { this.segmentLength = length; }

    public void setReceiveTrailerData(byte[] receiveTrailerData) { this.trailer = receiveTrailerData; }

    public void setReadStrategy(ReadStrategy strategy) { this.readStrategy = strategy; }

    public void setReceivePacketLengthDataLength(int receivePacketLengthDataLength) { this.lengthDataLength = receivePacketLengthDataLength; }

    public void setReceivePacketDataLengthConvertor(ReceivePacketDataLengthConvertor convertor) { this.convertor = convertor; }

    public void setReceiveTimeout(long receiveTimeout) { this.receiveTimeout = receiveTimeout; }

    public void setReceiveTimeoutEnabled(boolean enabled) { this.receiveTimeoutEnabled = enabled; }
}
