// Stand-in for the host server package (it drives a Linux desktop; not rebuilt). On port 48653 it answers
// HELLO (TCP) with "OK <version>" and DISCOVER (UDP) with its name, and prints each line it receives.
import java.io.*;
import java.net.*;
import java.util.concurrent.*;

public class HostServer implements AutoCloseable {
    public static final int PORT = 48653;
    public final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    private final ServerSocket server = new ServerSocket(PORT);
    private final DatagramSocket udp = new DatagramSocket(PORT);
    private final int version;

    public HostServer(int version) throws IOException {
        this.version = version;
        new Thread(this::accept).start();
        new Thread(this::discovery).start();
    }

    public static void main(String[] args) throws IOException {
        new HostServer(args.length > 0 ? Integer.parseInt(args[0]) : 2);
    }

    private void received(String line) {
        System.out.println(line);
        received.add(line);
    }

    private void accept() {
        try {
            while (true) {
                Socket socket = server.accept();
                new Thread(() -> serve(socket)).start();
            }
        } catch (IOException closed) {
        }
    }

    private void serve(Socket socket) {
        try (socket; BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()))) {
            for (String line; (line = in.readLine()) != null; ) {
                received(line);
                if (line.startsWith("HELLO ")) socket.getOutputStream().write(("OK " + version + "\n").getBytes());
            }
        } catch (IOException closed) {
        }
    }

    private void discovery() {
        try {
            byte[] name = InetAddress.getLocalHost().getHostName().getBytes();
            while (true) {
                DatagramPacket packet = new DatagramPacket(new byte[64], 64);
                udp.receive(packet);
                String line = new String(packet.getData(), 0, packet.getLength()).trim();
                received(line);
                if (line.equals("DISCOVER")) udp.send(new DatagramPacket(name, name.length, packet.getSocketAddress()));
            }
        } catch (IOException closed) {
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
        udp.close();
    }
}
