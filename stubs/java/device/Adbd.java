// Stand-in for a device's adbd: serves "shell:" over the ADB wire protocol (no AUTH) on localhost.
package device;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A small adbd: answers CNXN with CNXN, opens "shell:" streams backed by a real {@code sh}
 * (same environment as this process, so PATH and DUMPSYS_FILE reach dumpsys), and relays
 * WRTE/OKAY/CLSE. Other services are refused with CLSE.
 */
public final class Adbd implements Closeable {

    static final int CNXN = 0x4e584e43;
    static final int OPEN = 0x4e45504f;
    static final int OKAY = 0x59414b4f;
    static final int WRTE = 0x45545257;
    static final int CLSE = 0x45534c43;
    static final int VERSION = 0x01000000;
    static final int MAXDATA = 4096;

    private final ServerSocket server;

    private Adbd(ServerSocket server) {
        this.server = server;
    }

    /** Binds 127.0.0.1:port and accepts connections on a daemon thread. */
    public static Adbd start(int port) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        final Adbd adbd = new Adbd(server);
        daemon("adbd-accept", new Runnable() {
            @Override
            public void run() {
                adbd.acceptLoop();
            }
        });
        return adbd;
    }

    /** Stops accepting; connections already open run on until their client leaves. */
    @Override
    public void close() throws IOException {
        server.close();
    }

    /** Runs until killed; port from args[0], default 5555. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 5555;
        start(port);
        System.out.println("adbd listening on 127.0.0.1:" + port);
        Thread.sleep(Long.MAX_VALUE);
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                final Socket socket = server.accept();
                daemon("adbd-conn", new Runnable() {
                    @Override
                    public void run() {
                        new Connection(socket).serve();
                    }
                });
            } catch (IOException e) {
                return;
            }
        }
    }

    static Thread daemon(String name, Runnable body) {
        Thread thread = new Thread(body, name);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    /** One client connection: reads messages and dispatches them to its streams. */
    static final class Connection {
        private final Socket socket;
        private OutputStream out;
        private final Map<Integer, ShellStream> streams = new ConcurrentHashMap<>();
        private int nextLocalId = 1;

        Connection(Socket socket) {
            this.socket = socket;
        }

        void serve() {
            try (Socket s = socket) {
                out = s.getOutputStream();
                DataInputStream in = new DataInputStream(s.getInputStream());
                byte[] header = new byte[24];
                while (true) {
                    in.readFully(header);
                    ByteBuffer h = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
                    int command = h.getInt();
                    int arg0 = h.getInt();
                    int arg1 = h.getInt();
                    // The magic and checksum words are skipped without being checked, and length
                    // is not capped at MAXDATA; real adbd drops a message whose magic is not the
                    // bitwise complement of its command.
                    int length = h.getInt();
                    byte[] payload = new byte[length];
                    in.readFully(payload);
                    handle(command, arg0, arg1, payload);
                }
            } catch (IOException e) {
                // Client gone.
            } finally {
                for (ShellStream stream : streams.values()) {
                    stream.kill();
                }
            }
        }

        private void handle(int command, int arg0, int arg1, byte[] payload) throws IOException {
            if (command == CNXN) {
                send(CNXN, VERSION, MAXDATA, "device::\0".getBytes(StandardCharsets.UTF_8));
            } else if (command == OPEN) {
                String service = new String(payload, StandardCharsets.UTF_8);
                if (service.endsWith("\0")) {
                    service = service.substring(0, service.length() - 1);
                }
                int localId = nextLocalId++;
                // Only the bare interactive service is served. A service with a command, such as
                // "shell:ls", is refused with CLSE here, while real adbd runs the given command.
                if (!service.equals("shell:")) {
                    send(CLSE, 0, arg0, null);
                    return;
                }
                ShellStream stream;
                try {
                    stream = new ShellStream(this, localId, arg0);
                } catch (IOException e) {
                    send(CLSE, 0, arg0, null);
                    return;
                }
                streams.put(localId, stream);
                send(OKAY, localId, arg0, null);
                stream.startPump();
            } else if (command == WRTE) {
                ShellStream stream = streams.get(arg1);
                if (stream != null) {
                    send(OKAY, arg1, arg0, null);
                    stream.toShell(payload);
                }
            } else if (command == OKAY) {
                ShellStream stream = streams.get(arg1);
                if (stream != null) {
                    stream.okay();
                }
            } else if (command == CLSE) {
                ShellStream stream = streams.remove(arg1);
                if (stream != null) {
                    stream.kill();
                    send(CLSE, arg1, arg0, null);
                }
            }
        }

        /** Drops a stream that ended on our side; false if the client already closed it. */
        boolean forget(int localId) {
            return streams.remove(localId) != null;
        }

        /** Writes one message: 24-byte little-endian header, then the payload. */
        synchronized void send(int command, int arg0, int arg1, byte[] payload) throws IOException {
            int length = payload == null ? 0 : payload.length;
            int checksum = 0;
            for (int i = 0; i < length; i++) {
                checksum += payload[i] & 0xff;
            }
            ByteBuffer b = ByteBuffer.allocate(24 + length).order(ByteOrder.LITTLE_ENDIAN);
            b.putInt(command).putInt(arg0).putInt(arg1).putInt(length).putInt(checksum)
                    .putInt(command ^ 0xffffffff);
            if (payload != null) {
                b.put(payload);
            }
            out.write(b.array());
            out.flush();
        }
    }

    /** A "shell:" stream: a running sh whose output goes back as WRTE, one unacknowledged at a time. */
    static final class ShellStream {
        private final Connection connection;
        private final int localId;
        private final int remoteId;
        private final Process process;
        private boolean acknowledged = true;
        private volatile boolean killed;

        ShellStream(Connection connection, int localId, int remoteId) throws IOException {
            this.connection = connection;
            this.localId = localId;
            this.remoteId = remoteId;
            this.process = new ProcessBuilder("sh").redirectErrorStream(true).start();
        }

        void startPump() {
            daemon("adbd-shell-" + localId, new Runnable() {
                @Override
                public void run() {
                    pump();
                }
            });
        }

        /** Copies sh's output to the client, then sends CLSE once sh has exited. */
        private void pump() {
            InputStream in = process.getInputStream();
            byte[] buffer = new byte[MAXDATA];
            try {
                int n;
                while ((n = in.read(buffer)) > 0) {
                    awaitOkay();
                    if (killed) {
                        return;
                    }
                    byte[] chunk = new byte[n];
                    System.arraycopy(buffer, 0, chunk, 0, n);
                    connection.send(WRTE, localId, remoteId, chunk);
                }
                process.waitFor();
                awaitOkay();
                if (connection.forget(localId)) {
                    connection.send(CLSE, localId, remoteId, null);
                }
            } catch (IOException e) {
                kill();
            } catch (InterruptedException e) {
                kill();
            }
        }

        private synchronized void awaitOkay() throws InterruptedException {
            while (!acknowledged) {
                wait();
            }
            acknowledged = false;
        }

        /** The client acknowledged our last WRTE. */
        synchronized void okay() {
            acknowledged = true;
            notifyAll();
        }

        void toShell(byte[] data) {
            try {
                OutputStream stdin = process.getOutputStream();
                stdin.write(data);
                stdin.flush();
            } catch (IOException e) {
                // sh has already exited; its output pump sends CLSE.
            }
        }

        void kill() {
            killed = true;
            process.destroy();
            synchronized (this) {
                acknowledged = true;
                notifyAll();
            }
        }
    }
}
