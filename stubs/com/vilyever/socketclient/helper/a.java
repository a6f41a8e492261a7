// Stand-in for AndroidSocketClient's SocketClientAddress (obfuscated as helper.a).
package com.vilyever.socketclient.helper;

public class a {
    public String ip, port;
    public int timeout = 15000;

    public void j(String ip) { this.ip = ip; }

    public void k(String port) { this.port = port; }

    public void h(int connectionTimeout) { this.timeout = connectionTimeout; }
}
