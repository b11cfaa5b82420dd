/*
 * Asks an NTP server for the time with a single 48-byte UDP exchange and stores the corrected time
 * together with the SystemClock.elapsedRealtime tick at which the reply arrived. requestTime must
 * succeed before the getters mean anything; until then they return 0, and after a failure they
 * keep the values from the last success. The stored pair lets the current time be derived as
 * ntpTime plus the ticks elapsed since syncElapsedRealtime, unaffected by later wall-clock
 * changes.
 */
package app.util;

import android.os.SystemClock;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URI;

public class SntpClient {
    // Leap Indicator | Version number | Mode
    private final static byte FIRST_BYTE = 0b0001_1011;

    /**
     * Server-corrected time in Unix milliseconds for the moment the reply arrived.
     */
    private long ntpTime;
    private long syncElapsedRealtime;
    @SuppressWarnings("unused")
    private long roundTripDelay;

    private long readUint32(byte[] buffer, int offset) {
        // Big-endian read; each byte widens as a signed Java byte, so 0xFF arrives as -1 and the
        // lines below map it back to 255.
        int b0 = buffer[offset];
        int b1 = buffer[offset + 1];
        int b2 = buffer[offset + 2];
        int b3 = buffer[offset + 3];
        // Conver signed byte into unsigned byte
        b0 = (0x80 == (b0 & 0x80)) ? ((b0 & 0x7F) + 0x80) : b0;
        b1 = (0x80 == (b1 & 0x80)) ? ((b1 & 0x7F) + 0x80) : b1;
        b2 = (0x80 == (b2 & 0x80)) ? ((b2 & 0x7F) + 0x80) : b2;
        b3 = (0x80 == (b3 & 0x80)) ? ((b3 & 0x7F) + 0x80) : b3;
        // Combine into an unsigned 32-bit value
        long seconds = ((long)b0 << 24) + ((long)b1 << 16) + ((long)b2 << 8) + (long)b3;

        return seconds;
    }

    private long readTimestamp(byte[] buffer, int offset) {
        long seconds = readUint32(buffer, offset);
        // The second word is a binary fraction of a second: 0x80000000 gives 2^31 * 1000 / 2^32 =
        // 500 ms, and the product stays below 2^42, well inside a long.
        long millis = readUint32(buffer, offset + 4) * 1000 / 0x100000000L;
        // NTP counts seconds from 1900, and subtracting the 2208988800 seconds up to 1970 gives
        // Unix milliseconds.
        return (seconds - 2208988800L) * 1000 + millis;

    }

    private void writeTimestamp(byte[]buffer, int offset, long ts) {
        long seconds = ts / 1000;
        long fraction = ts - (seconds * 1000);
        seconds += 2208988800L;
        int idx = offset;
        buffer[idx++] = (byte) (seconds >> 24);
        buffer[idx++] = (byte) (seconds >> 16);
        buffer[idx++] = (byte) (seconds >> 8);
        buffer[idx++] = (byte) (seconds >> 0);

        // Inverse of readTimestamp: 500 ms becomes 500 * 2^32 / 1000 = 0x80000000, and only its
        // top three bytes are written.
        fraction = fraction * 0x100000000L / 1000;
        buffer[idx++] = (byte) (fraction >> 24);
        buffer[idx++] = (byte) (fraction >> 16);
        buffer[idx++] = (byte) (fraction >> 8);

        // instead of rounding to zero, use some randomness
        buffer[idx++] = (byte) (Math.random() * 255);

    }

    public boolean requestTime(String host, int timeout) {
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            socket.setSoTimeout(timeout);
            // host or host:port; the NTP port 123 when none is given
            URI server = new URI("ntp://" + host);
            InetAddress address = InetAddress.getByName(server.getHost());
            byte[] buffer = new byte[48];
            DatagramPacket request = new DatagramPacket(buffer, buffer.length, address, server.getPort() < 0 ? 123 : server.getPort());
            // The first byte encodes leap indicator 0, version 3 and mode 3 (client); all other
            // bytes except the transmit timestamp stay 0.
            buffer[0] = FIRST_BYTE;
            long requestTime = System.currentTimeMillis();
            long requestTicks = SystemClock.elapsedRealtime();
            // Offset 40 is the transmit timestamp, which the server echoes back in the originate
            // field at offset 24.
            writeTimestamp(buffer, 40, requestTime);

            socket.send(request);

            // Get response
            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            // The request buffer is reused, so the reply overwrites what was sent.
            socket.receive(response);
            long responseTicks = SystemClock.elapsedRealtime();
            // Derived from monotonic ticks rather than a second clock read, so a wall-clock change
            // during the round trip cannot skew it.
            long responseTime = requestTime + (responseTicks - requestTicks);

            // Extract the results
            long originateTime = readTimestamp(buffer, 24);
            long receiveTime = readTimestamp(buffer, 32);
            long transmitTime = readTimestamp(buffer, 40);
            // Offset ((T2 - T1) + (T3 - T4)) / 2 is added to T4: with T1 = 1000, T2 = 1600, T3 =
            // 1610 and T4 = 1020, the offset is (600 + 590) / 2 = 595, so ntpTime is 1615.
            ntpTime = responseTime + ((receiveTime - originateTime) + (transmitTime - responseTime)) / 2;
            syncElapsedRealtime = responseTicks;
            // Round trip minus the server's holding time; in that example, 20 - 10 = 10 ms.
            roundTripDelay = (responseTicks - requestTicks) - (transmitTime - receiveTime);
        } catch (Exception e) {
            LogUtil.logDebug("SntpClient", "request time failed: " + e);
            // A timeout, an unknown host or a bad host string all end here and leave the stored
            // fields unchanged.
            return false;
        } finally {
            if(socket != null) {
                socket.close();
            }
        }
        return true;
    }


    public long getNtpTime() {
        return ntpTime;
    }

    public long getSyncElapsedRealtime() {
        return syncElapsedRealtime;
    }
}
