// Stand-in for AndroidSocketClient's SocketClientReceivingDelegate (obfuscated as helper.c); main thread.
package com.vilyever.socketclient.helper;

import com.vilyever.socketclient.SocketClient;

public interface c {
    void onReceivePacketBegin(SocketClient client, i packet);

    void onReceivePacketEnd(SocketClient client, i packet);

    void onReceivePacketCancel(SocketClient client, i packet);

    void onReceivingPacketInProgress(SocketClient client, i packet, float progress, int receivedLength);
}
