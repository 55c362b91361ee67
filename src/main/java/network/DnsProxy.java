/*
 * Listens on a local UDP socket and forwards each query on its own thread. The servers are tried
 * in order, one socket per try, and the first answer goes back to the query's sender. interrupt
 * closes the socket, which makes the blocked receive throw and ends the loop. The constructor
 * leaves callback unset, and it is read whenever every server fails, so it must be assigned before
 * then.
 */
package network;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;

import master.ds.app.service.UDPService;

/** Answers DNS queries on (host, localPort) by asking the servers in turn and relaying the answer. */
public class DnsProxy extends Thread {

    public String[] servers;
    public int port;
    public DatagramSocket socket;
    public DnsCallback callback;

    public DnsProxy(UDPService service, String[] servers, int port, String host, int localPort) throws SocketException {
        this.servers = servers;
        this.port = port;
        this.socket = new DatagramSocket(new InetSocketAddress(host, localPort));
    }

    @Override
    public void interrupt() {
        // Closing comes first because Thread.interrupt alone does not wake a blocked
        // DatagramSocket.receive.
        socket.close();
        super.interrupt();
    }

    @Override
    public void run() {
        try {
            while (true) {
                // Each query gets its own buffer because the packet is handed to another thread
                // while the loop receives the next one; a shared buffer would be overwritten.
                final DatagramPacket query = new DatagramPacket(new byte[4096], 4096);
                socket.receive(query);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        forward(query);
                    }
                }).start();
            }
        } catch (IOException e) {
            // the socket is closed
        }
    }

    public void forward(DatagramPacket query) {
        IOException failure = null;
        for (String server : servers) {
            // try-with-resources closes each upstream socket whether or not it got an answer.
            try (DatagramSocket upstream = new DatagramSocket()) {
                // a client gives up after about 5 s: leave time for the next server
                upstream.setSoTimeout(2000);
                // connect makes receive accept only packets from that server and port;
                // setSoTimeout makes receive throw after 2 s, so the next server is tried.
                upstream.connect(InetAddress.getByName(server), port);
                upstream.send(new DatagramPacket(query.getData(), query.getLength()));
                // 65535 bytes holds any UDP payload, so a large answer is not cut short.
                DatagramPacket answer = new DatagramPacket(new byte[65535], 65535);
                upstream.receive(answer);
                // The answer goes out on the listening socket, so the client sees it come from the
                // address it queried.
                socket.send(new DatagramPacket(answer.getData(), answer.getLength(), query.getSocketAddress()));
                return;
            } catch (IOException e) {
                failure = e;
            }
        }
        // Reached only when every server failed; failure is the last server's error, or null when
        // the list is empty.
        callback.onFailure(failure);
    }
}
