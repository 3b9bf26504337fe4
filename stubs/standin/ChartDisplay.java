// Stand-in for the vision-chart display (a device that can't be had): a TCP server on this machine
// that takes the remote screen's frames (4-byte big-endian length, then the body), prints each one,
// and sends row (0x02) and result (0x03) frames when a run tells it to.
// Run: java stubs/standin/ChartDisplay.java [port, default 8080], then type "row N" or "result N".
package standin;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class ChartDisplay implements Closeable {
    private final ServerSocket server;
    private final List<byte[]> received = new ArrayList<>();
    private volatile Socket client;

    public ChartDisplay(int port) throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread accept = new Thread(this::serve, "chart-display");
        accept.setDaemon(true);
        accept.start();
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                client = s;
                System.out.println("chart display: connected " + s.getRemoteSocketAddress());
                DataInputStream in = new DataInputStream(s.getInputStream());
                while (true) {
                    byte[] body = new byte[in.readInt()];
                    in.readFully(body);
                    synchronized (received) {
                        received.add(body);
                        received.notifyAll();
                    }
                    System.out.println("chart display: received " + hex(body));
                }
            } catch (IOException e) {
                client = null;
            }
        }
    }

    /** Every frame body received so far, in order. */
    public List<byte[]> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** Waits up to timeoutMs until count frames have been received; returns them all. */
    public List<byte[]> await(int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (received) {
            while (received.size() < count && System.currentTimeMillis() < end) {
                received.wait(Math.max(1, end - System.currentTimeMillis()));
            }
            return new ArrayList<>(received);
        }
    }

    /** Moves the highlighted row of the remote screen. */
    public void sendRow(int row) throws IOException {
        send(0x02, row);
    }

    /** Gives the result of the current slot, as an index into the chart rows. */
    public void sendResult(int index) throws IOException {
        send(0x03, index);
    }

    private void send(int command, int value) throws IOException {
        Socket s = client;
        if (s == null) {
            throw new IOException("no remote screen connected");
        }
        byte[] body = ByteBuffer.allocate(5).put((byte) command).putInt(value).array();
        OutputStream out = s.getOutputStream();
        out.write(ByteBuffer.allocate(4 + body.length).putInt(body.length).put(body).array());
        out.flush();
        System.out.println("chart display: sent " + hex(body));
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(sb.length() == 0 ? "" : " ").append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    @Override
    public void close() throws IOException {
        server.close();
        Socket s = client;
        if (s != null) {
            s.close();
        }
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        try (ChartDisplay display = new ChartDisplay(port)) {
            System.out.println("chart display: listening on 127.0.0.1:" + port + " (commands: row N, result N, quit)");
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            String line;
            while (!"quit".equals(line = in.readLine())) {
                if (line == null) {
                    // no console: serve until the process is stopped
                    Thread.sleep(Long.MAX_VALUE);
                }
                String[] parts = line.trim().split("\\s+");
                try {
                    if (parts.length == 2 && parts[0].equals("row")) {
                        display.sendRow(Integer.parseInt(parts[1]));
                    } else if (parts.length == 2 && parts[0].equals("result")) {
                        display.sendResult(Integer.parseInt(parts[1]));
                    } else if (!line.isBlank()) {
                        System.out.println("chart display: commands are row N, result N, quit");
                    }
                } catch (IOException | NumberFormatException e) {
                    System.out.println("chart display: " + e.getMessage());
                }
            }
        }
    }
}
