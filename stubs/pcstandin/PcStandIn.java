// Stand-in for the classroom PC program the app commands over the LAN link (tools.socketManage, LAN framing):
// a TCP server on 127.0.0.1 that answers the login (31, or 30 + a refusal reason), sends 20 "Server heart" every
// 3 s, acks (22) each app message carrying an id, prints what it receives and sends each stdin line "TYPE TEXT".
// App -> PC frames are read as 48-byte header + text (the app sends no body frames here: no camera).
package pcstandin;

import java.io.*;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicLong;

public class PcStandIn {
    static final byte[] TAG = {0x12, 0x34, 0x56, 0x78, 0x78, 0x56, 0x34, 0x12, 0x78, 0x56, 0x34, 0x12, 0x12, 0x34, 0x56, 0x78};

    /** One message received from the app. */
    public static final class Msg {
        public final int type;
        public final long id;
        public final String text;
        Msg(int type, long id, String text) { this.type = type; this.id = id; this.text = text; }
        @Override public String toString() { return "type=" + type + " id=" + id + " text=" + text; }
    }

    /** Messages from the app in arrival order (its 21 heartbeats and resent duplicates left out). */
    public final BlockingQueue<Msg> received = new LinkedBlockingQueue<>();
    private final ServerSocket server;
    private final String refuseReason;
    private final AtomicLong nextId = new AtomicLong(1);
    private final Set<Long> seen = ConcurrentHashMap.newKeySet();
    private final ScheduledExecutorService heart = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "pc-heart");
        t.setDaemon(true);
        return t;
    });
    private volatile Socket client;

    private PcStandIn(int port, String refuseReason) throws IOException {
        this.refuseReason = refuseReason;
        server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::acceptLoop, "pc-accept");
        t.setDaemon(true);
        t.start();
        heart.scheduleAtFixedRate(() -> { if (client != null) send(20, "Server heart", 0); }, 3, 3, TimeUnit.SECONDS);
    }

    /** refuseReason null: logins are accepted (31); else refused with 30 and this reason. */
    public static PcStandIn start(int port, String refuseReason) throws IOException { return new PcStandIn(port, refuseReason); }

    public int getPort() { return server.getLocalPort(); }

    /** Closes the listening socket and the client (the app sees the link drop). */
    public void stop() {
        heart.shutdownNow();
        close(server);
        close(client);
    }

    /** Sends a message to the app with a fresh id; false when no client is connected. */
    public boolean send(int type, String text) { return send(type, text, nextId.getAndIncrement()); }

    /** Waits up to ms for the next received message of this type (skipping others), or null. */
    public Msg await(int type, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        for (Msg m; (m = received.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; )
            if (m.type == type) return m;
        return null;
    }

    private synchronized boolean send(int type, String text, long id) {
        Socket c = client;
        if (c == null) return false;
        byte[] t = text.getBytes(StandardCharsets.UTF_8);
        ByteBuffer b = ByteBuffer.allocate(48 + t.length).order(ByteOrder.LITTLE_ENDIAN);
        b.put(TAG).putInt(type).putInt(t.length).putInt(0).putLong(id).putInt(0).putInt(0).putInt(0).put(t);
        try {
            c.getOutputStream().write(b.array());
            c.getOutputStream().flush();
            return true;
        } catch (IOException e) {
            close(c);
            return false;
        }
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try (Socket c = server.accept()) {
                client = c;
                System.out.println("client connected " + c.getRemoteSocketAddress());
                DataInputStream in = new DataInputStream(new BufferedInputStream(c.getInputStream()));
                byte[] h = new byte[48];
                while (true) {
                    in.readFully(h);
                    ByteBuffer hb = ByteBuffer.wrap(h).order(ByteOrder.LITTLE_ENDIAN);
                    int type = hb.getInt(16), len = Math.max(hb.getInt(20), 0);
                    long id = hb.getLong(28);
                    byte[] t = new byte[len];
                    in.readFully(t);
                    onMessage(new Msg(type, id, new String(t, StandardCharsets.UTF_8)));
                }
            } catch (IOException e) {
                // client gone or server closed
            } finally {
                client = null;
            }
            if (!server.isClosed()) System.out.println("client disconnected");
        }
    }

    private void onMessage(Msg m) {
        if (m.type == 21) return; // the app's heartbeat
        if (m.id > 0 && m.type != 22) { // acks are not acked; a resent id is acked again and dropped
            send(22, String.valueOf(m.id), 0);
            if (!seen.add(m.id)) return;
        }
        System.out.println("recv " + m);
        received.add(m);
        if (m.type == 1) send(refuseReason == null ? 31 : 30, refuseReason == null ? "" : refuseReason);
    }

    private static void close(Closeable c) {
        try { if (c != null) c.close(); } catch (IOException ignored) { }
    }

    /** Args: PORT [REASON]. Each stdin line "TYPE TEXT" is sent to the app. */
    public static void main(String[] args) throws Exception {
        PcStandIn pc = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : null);
        System.out.println("listening on 127.0.0.1:" + pc.getPort());
        BufferedReader r = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = r.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty()) continue;
            int sp = line.indexOf(' ');
            try {
                int type = Integer.parseInt(sp < 0 ? line : line.substring(0, sp));
                System.out.println(pc.send(type, sp < 0 ? "" : line.substring(sp + 1)) ? "sent" : "no client");
            } catch (NumberFormatException e) {
                System.out.println("usage: TYPE TEXT");
            }
        }
        Thread.currentThread().join(); // keep serving when stdin ends
    }
}
