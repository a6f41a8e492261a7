// Stand-in for AndroidSocketClient's SocketClientAddress.
package com.vilyever.socketclient.helper;

public class SocketClientAddress {
    public String ip, port;
    public int timeout = 15000;

    public void setRemoteIP(String ip) { this.ip = ip; }

    public void setRemotePort(String port) { this.port = port; }

    public void setConnectionTimeout(int connectionTimeout) { this.timeout = connectionTimeout; }
}
