// Stand-in for AndroidSocketClient's SocketClientSendingDelegate (obfuscated as helper.d_2); main thread.
package com.vilyever.socketclient.helper;

import com.vilyever.socketclient.SocketClient;

public interface d_2 {
    void onSendPacketBegin(SocketClient client, h packet);

    void onSendPacketEnd(SocketClient client, h packet);

    void onSendPacketCancel(SocketClient client, h packet);

    void onSendingPacketInProgress(SocketClient client, h packet, float progress, int sendedLength);
}
