// Stand-in for vilyever AndroidSocketClient's SocketClient: a small TCP client.
package com.vilyever.socketclient;

import android.os.Handler;
import android.os.Looper;

import com.vilyever.socketclient.helper.SocketPacketHelper;
import com.vilyever.socketclient.helper.SocketClientAddress;
import com.vilyever.socketclient.helper.SocketClientDelegate;
import com.vilyever.socketclient.helper.SocketClientReceivingDelegate;
import com.vilyever.socketclient.helper.SocketClientSendingDelegate;
import com.vilyever.socketclient.helper.SocketHeartBeatHelper;
import com.vilyever.socketclient.helper.SocketPacket;
import com.vilyever.socketclient.helper.SocketResponsePacket;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class SocketClient {
    private static final int DISCONNECTED = 0, CONNECTING = 1, CONNECTED = 2, DISCONNECTING = 3;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final SocketClientAddress address = new SocketClientAddress();
    private final SocketPacketHelper packetHelper = new SocketPacketHelper();
    private final SocketHeartBeatHelper heartBeatHelper = new SocketHeartBeatHelper();
    private final List<SocketClientDelegate> delegates = new CopyOnWriteArrayList<>();
    private final List<SocketClientReceivingDelegate> receivingDelegates = new CopyOnWriteArrayList<>();
    private final List<SocketClientSendingDelegate> sendingDelegates = new CopyOnWriteArrayList<>();
    private final LinkedBlockingQueue<SocketPacket> queue = new LinkedBlockingQueue<>();
    private volatile int state = DISCONNECTED;
    private volatile Socket socket;
    private volatile InputStream in;
    private volatile long lastReceived, sendingSince;

    public void registerSocketClientDelegate(SocketClientDelegate delegate) { delegates.add(delegate); }

    public void registerSocketClientReceiveDelegate(SocketClientReceivingDelegate delegate) { receivingDelegates.add(delegate); }

    public void registerSocketClientSendingDelegate(SocketClientSendingDelegate delegate) { sendingDelegates.add(delegate); }

    public boolean isConnected() { return state == CONNECTED; }

    public boolean isConnecting() { return state == CONNECTING; }

    public SocketClientAddress getAddress() { return address; }

    public SocketPacketHelper getSocketPacketHelper() { return packetHelper; }

    public SocketHeartBeatHelper getHeartBeatHelper() { return heartBeatHelper; }

    /** Connects on a background thread; no-op unless disconnected. */
    public void connect() {
        Socket s;
        synchronized (this) {
            if (state != DISCONNECTED) return;
            state = CONNECTING;
            socket = s = new Socket();
        }
        new Thread(() -> run(s), "SocketClient-connect").start();
    }

    /** Disconnects asynchronously; ends with onDisconnected once. */
    public void disconnect() {
        synchronized (this) {
            if (state == DISCONNECTED || state == DISCONNECTING) return;
            state = DISCONNECTING;
        }
        new Thread(() -> {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            for (SocketPacket p; (p = queue.poll()) != null; ) {
                final SocketPacket cancelled = p;
                main.post(() -> { for (SocketClientSendingDelegate d : sendingDelegates) d.onSendPacketCancel(this, cancelled); });
            }
            state = DISCONNECTED;
            main.post(() -> { for (SocketClientDelegate d : delegates) d.onDisconnected(this); });
        }, "SocketClient-disconnect").start();
    }

    /** Queues data to send; null (dropped) when not connected. */
    public SocketPacket sendData(byte[] data) {
        if (state != CONNECTED) return null;
        SocketPacket p = new SocketPacket(data, false);
        queue.add(p);
        return p;
    }

    /** Reads (blocking) up to and including the given data; includeData keeps it in the result. */
    public SocketResponsePacket readDataToData(byte[] data, boolean includeData) {
        if (state != CONNECTED) return null;
        SocketResponsePacket r = new SocketResponsePacket();
        try {
            r.body = readTo(data, includeData);
        } catch (IOException e) {
            disconnect();
            return null;
        }
        return r;
    }

    private void run(Socket s) {
        try {
            s.connect(new InetSocketAddress(address.ip, Integer.parseInt(address.port)), address.timeout);
            in = new BufferedInputStream(s.getInputStream());
            synchronized (this) {
                if (state != CONNECTING) return;
                state = CONNECTED;
            }
            lastReceived = System.currentTimeMillis();
            main.post(() -> { for (SocketClientDelegate d : delegates) d.onConnected(this); });
            new Thread(() -> sendLoop(s), "SocketClient-send").start();
            new Thread(() -> watchLoop(s), "SocketClient-watch").start();
            readLoop(s);
        } catch (Exception e) {
            if (socket == s) disconnect();
        }
    }

    private boolean alive(Socket s) { return socket == s && state == CONNECTED; }

    private void sendLoop(Socket s) {
        SocketPacket p = null;
        try {
            OutputStream out = s.getOutputStream();
            while (alive(s)) {
                if ((p = queue.poll(100, TimeUnit.MILLISECONDS)) == null) continue;
                final SocketPacket packet = p;
                sendingSince = System.currentTimeMillis();
                main.post(() -> { for (SocketClientSendingDelegate d : sendingDelegates) d.onSendPacketBegin(this, packet); });
                int len = p.data.length;
                int seg = packetHelper.segmentEnabled && packetHelper.segmentLength > 0 ? packetHelper.segmentLength : len;
                for (int off = 0; off < len; ) {
                    int n = Math.min(seg, len - off);
                    out.write(p.data, off, n);
                    out.flush();
                    final int sent = off += n;
                    main.post(() -> { for (SocketClientSendingDelegate d : sendingDelegates) d.onSendingPacketInProgress(this, packet, sent / (float) len, sent); });
                }
                sendingSince = 0;
                p = null;
                main.post(() -> { for (SocketClientSendingDelegate d : sendingDelegates) d.onSendPacketEnd(this, packet); });
            }
        } catch (Exception e) {
            final SocketPacket packet = p;
            if (packet != null) main.post(() -> { for (SocketClientSendingDelegate d : sendingDelegates) d.onSendPacketCancel(this, packet); });
            if (socket == s) disconnect();
        }
    }

    /** Heartbeat at the interval; drops the link on send or receive timeout. */
    private void watchLoop(Socket s) {
        long lastBeat = System.currentTimeMillis();
        while (alive(s)) {
            long now = System.currentTimeMillis(), since = sendingSince;
            if (heartBeatHelper.enabled && heartBeatHelper.sendData != null && now - lastBeat >= heartBeatHelper.interval) {
                lastBeat = now;
                queue.add(new SocketPacket(heartBeatHelper.sendData, true));
            }
            if ((packetHelper.receiveTimeoutEnabled && now - lastReceived > packetHelper.receiveTimeout)
                    || (packetHelper.sendTimeoutEnabled && since > 0 && now - since > packetHelper.sendTimeout)) {
                disconnect();
                return;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void readLoop(Socket s) throws IOException {
        while (alive(s)) {
            final SocketResponsePacket r = new SocketResponsePacket();
            boolean byLength = packetHelper.readStrategy == SocketPacketHelper.ReadStrategy.AutoReadByLength;
            receiving(d -> d.onReceivePacketBegin(this, r));
            try {
                if (byLength) {
                    r.header = readN(packetHelper.lengthDataLength);
                    int n = packetHelper.convertor.obtainReceivePacketDataLength(packetHelper, r.header);
                    r.body = n > 0 ? readN(n) : null;
                } else {
                    r.body = readTo(packetHelper.trailer, false);
                }
            } catch (IOException e) {
                receiving(d -> d.onReceivePacketCancel(this, r));
                throw e;
            }
            r.heartBeat = r.body != null && Arrays.equals(r.body, heartBeatHelper.receiveData);
            int len = (r.header == null ? 0 : r.header.length) + (r.body == null ? 0 : r.body.length);
            receiving(d -> d.onReceivingPacketInProgress(this, r, 1f, len));
            receiving(d -> d.onReceivePacketEnd(this, r));
            main.post(() -> { for (SocketClientDelegate d : delegates) d.onResponse(this, r); });
        }
    }

    private interface ReceivingCall { void call(SocketClientReceivingDelegate delegate); }

    private void receiving(ReceivingCall call) {
        main.post(() -> { for (SocketClientReceivingDelegate d : receivingDelegates) call.call(d); });
    }

    private int read() throws IOException {
        int v = in.read();
        if (v < 0) throw new EOFException();
        lastReceived = System.currentTimeMillis();
        return v;
    }

    private byte[] readN(int n) throws IOException {
        byte[] buf = new byte[n];
        for (int off = 0, got; off < n; off += got) {
            if ((got = in.read(buf, off, n - off)) < 0) throw new EOFException();
            lastReceived = System.currentTimeMillis();
        }
        return buf;
    }

    private byte[] readTo(byte[] end, boolean include) throws IOException {
        byte[] buf = new byte[256];
        for (int n = 0; ; ) {
            if (n == buf.length) buf = Arrays.copyOf(buf, n * 2);
            buf[n++] = (byte) read();
            if (n >= end.length && Arrays.equals(buf, n - end.length, n, end, 0, end.length)) {
                return Arrays.copyOf(buf, include ? n : n - end.length);
            }
        }
    }
}
