// Stand-in for AndroidSocketClient's SocketClientDelegate (obfuscated as helper.b); called on the main thread.
package com.vilyever.socketclient.helper;

import com.vilyever.socketclient.SocketClient;

public interface b {
    void onConnected(SocketClient client);

    void onDisconnected(SocketClient client);

    void onResponse(SocketClient client, i responsePacket);
}
