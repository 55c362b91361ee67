/*
 * Provides two network probes: scanning a range of local ports for one that nobody is listening
 * on, and choosing a candidate address block not already matched by this device's IPv4 addresses.
 * Port probing opens a TCP connection with a one-second timeout per port. Endpoint selection
 * starts from four candidate blocks, removes each one whose range matches a local address, and
 * returns one that survives.
 */
package network;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import util.Strings;

public class NetworkUtil {

    /**
     * Immutable description of one candidate block: a host address, a network address, a prefix
     * length and a token string.
     */
    public static class Endpoint {

        public final String host;
        public final String network;
        public final int prefixLength;
        public final String token;

        public Endpoint(String host, String network, int prefixLength, String token) {
            this.host = host;
            this.network = network;
            this.prefixLength = prefixLength;
            this.token = token;
        }
    }

    /**
     * Tries ports first through first+count-1 in order and returns the first that refuses a
     * connection, or 0 if none does; for example, first=8000 and count=3 probe 8000, 8001 and
     * 8002. Each probe can take up to one second, and a range whose end overflows int runs no
     * probe and returns 0.
     */
    public static int findFreePort(int first, int count) {
        for (int port = first; port < first + count; port++) {
            if (!isPortOpen(Strings.decode("", ""), port)) {
                return port;
            }
        }
        return 0;
    }

    /**
     * Returns true on a successful connect or a timeout, and false only on other IOExceptions,
     * such as a refused connection.
     */
    private static boolean isPortOpen(final String ip, final int port) {
        boolean connected = false;
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(ip, port), 1000);
            connected = true;
        } catch (SocketTimeoutException e) {
            // A timeout counts as in use, so the port is skipped.
            connected = true;
        } catch (IOException e) {
            // Port is not open
            connected = false;
        } finally {
            try {
                s.close();
            } catch (final IOException ignore) {
            }
        }

        return connected;
    }

    static {
        Strings.decode("", "");
        Strings.decode("", "");
        Pattern.compile(Strings.decode("", ""));
        Pattern.compile(Strings.decode("", ""));
        Pattern.compile(Strings.decode("", ""));
    }


    public static Endpoint findServerEndpoint() throws Exception {
        // Candidates are keyed by labels that the loop below maps local addresses onto; their
        // prefix lengths are 8, 12, 16 and 24.
        HashMap<String,Endpoint> list = new HashMap<>();
        list.put(Strings.decode("", ""), new Endpoint(Strings.decode("", ""), Strings.decode("", ""), 8, Strings.decode("", "")));
        list.put(Strings.decode("", ""), new Endpoint(Strings.decode("", ""), Strings.decode("", ""), 12, Strings.decode("", "")));
        list.put(Strings.decode("", ""), new Endpoint(Strings.decode("", ""), Strings.decode("", ""), 16, Strings.decode("", "")));
        list.put(Strings.decode("", ""), new Endpoint(Strings.decode("", ""), Strings.decode("", ""), 24, Strings.decode("", "")));

        List<NetworkInterface> interfaces;
        try {
            interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
        } catch (SocketException e) {
            e.printStackTrace();
            throw new Exception(Strings.decode("", ""), e);
        }
        // Every non-loopback IPv4 address on every interface is classified, and addresses matching
        // no range are skipped through continue.
        for (NetworkInterface intf : interfaces) {
            List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
            for (InetAddress addr : addrs) {
                if (!addr.isLoopbackAddress()) {
                    if (addr instanceof Inet4Address) {
                        String ip = addr.getHostAddress();
                        String endpoint = "";
                        if (ip.startsWith(Strings.decode("", ""))) {
                            endpoint = Strings.decode("", "");
                        } else if (ip.length()>=6 && ip.substring(0,6).compareTo(Strings.decode("", ""))>=0 && ip.substring(0,6).compareTo(Strings.decode("", ""))<=0 ) {
                            endpoint = Strings.decode("", "");
                        } else if (ip.startsWith(Strings.decode("", ""))) {
                            endpoint = Strings.decode("", "");
                        } else {
                            continue;
                        }
                        // Removing a key that is already gone, for example one removed earlier
                        // because of another address, changes nothing.
                        list.remove(endpoint);
                    }
                }
            }
        }
        if (list.size()>0) {
            // HashMap iteration order is unspecified, so when more than one candidate remains,
            // which one is returned is not fixed.
            return list.values().iterator().next();
        } else {
            throw new Exception(Strings.decode("", ""));
        }
    }
}
