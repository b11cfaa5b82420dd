// Stands in for the NTP servers (pool.ntp.org) that the app's clock check asks; the app takes the host
// from the "ntp.host" setting (localhost:PORT). An SNTP responder on UDP: each client packet gets a
// server reply (stratum 1) carrying the client's transmit time as originate time and this machine's
// clock, moved by offsetMillis, as receive and transmit times.
package server;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;

public class NtpServer {
    private static final long EPOCH_OFFSET = 2208988800L; // seconds from 1900 to 1970
    private final DatagramSocket socket;
    /** Added to this machine's clock in every answer (a test can make the clock look wrong). */
    public volatile long offsetMillis;

    public NtpServer(int port, long offsetMillis) throws IOException {
        this.offsetMillis = offsetMillis;
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("localhost"), port));
        Thread thread = new Thread(this::serve, "ntp");
        thread.setDaemon(true);
        thread.start();
    }

    public int port() {
        return socket.getLocalPort();
    }

    public void stop() {
        socket.close();
    }

    private static void timestamp(byte[] b, int offset, long millis) {
        long seconds = millis / 1000 + EPOCH_OFFSET;
        long fraction = (millis % 1000) * 0x100000000L / 1000;
        for (int k = 0; k < 4; k++) {
            b[offset + k] = (byte) (seconds >> (24 - 8 * k));
            b[offset + 4 + k] = (byte) (fraction >> (24 - 8 * k));
        }
    }

    private void serve() {
        byte[] in = new byte[512];
        while (!socket.isClosed()) {
            try {
                DatagramPacket request = new DatagramPacket(in, in.length);
                socket.receive(request);
                if (request.getLength() < 48) continue;
                long received = System.currentTimeMillis() + offsetMillis;
                byte[] out = new byte[48];
                int version = (in[0] >> 3) & 7;
                out[0] = (byte) ((version << 3) | 4); // no leap warning, client's version, mode 4 (server)
                out[1] = 1; // stratum 1
                out[2] = in[2]; // poll interval as asked
                out[3] = (byte) -20; // precision about 1 microsecond
                out[12] = 'L'; out[13] = 'O'; out[14] = 'C'; out[15] = 'L'; // reference id: local clock
                timestamp(out, 16, received); // reference time
                System.arraycopy(in, 40, out, 24, 8); // originate = the client's transmit time
                timestamp(out, 32, received);
                timestamp(out, 40, System.currentTimeMillis() + offsetMillis);
                socket.send(new DatagramPacket(out, out.length, request.getSocketAddress()));
                System.out.println("ntp: answered " + request.getSocketAddress());
            } catch (SocketException closed) {
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
