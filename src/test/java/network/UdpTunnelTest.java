/*
 * Tests of the UDP tunnel's pieces: the service start sequence, restarting over an existing DNS
 * thread, route table expansion from included and excluded CIDR entries, and free-port search.
 * They also cover a DNS relay that fails over to the next server, line reading from a child
 * process, status requests answered on the main thread, and the traffic counter's totals and size
 * formatting. Network tests use loopback and ephemeral ports.
 */
package network;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.os.Looper;
import android.os.SystemClock;

import app.core.StatsHistory;
import app.core.TrafficMonitor;
import app.tunnel.FailureCallback;
import app.tunnel.StatusCallback;
import app.tunnel.TunnelProcess;
import com.android.volley.toolbox.StringRequest;
import com.sun.net.httpserver.HttpServer;
import core.ProcessOutputReader;

import java.io.IOException;
import java.net.*;
import java.util.*;
import java.util.function.BooleanSupplier;

import master.ds.app.service.UDPService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import vpnstate.CidrAddress;
import vpnstate.ConnectionState;
import vpnstate.StateManager;

@RunWith(RobolectricTestRunner.class)
public class UdpTunnelTest {
    /**
     * One loopback address shared by every socket, so no traffic leaves the host.
     */
    static final InetAddress LO = InetAddress.getLoopbackAddress();

    /**
     * Polls done while idling the main looper, so main-thread callbacks get to run. If done stays
     * false past five seconds, the test fails by assertion.
     */
    static void await(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    static RouteTable.RouteEntry route(String address, int prefix, boolean included) {
        return new RouteTable.RouteEntry(new CidrAddress(address, prefix, 1), included);
    }

    @Test
    public void serviceStartStopsAtTheUnnamedNotificationManager() throws Exception {
        ServiceController<UDPService> controller = Robolectric.buildService(UDPService.class).create();
        UDPService svc = controller.get();
        // getSystemService("") gives no manager: the channel cannot be made
        assertNull(svc.notificationManager);
        // By the time startCommand throws at createNotificationChannel, it has already set
        // running, the STARTING state, the start time and the 60-entry rx history. The monitor
        // thread was never started.
        String npe = assertThrows(NullPointerException.class, () -> controller.startCommand(0, 1)).getMessage();
        assertTrue(npe, npe.contains("createNotificationChannel"));
        assertTrue(UDPService.running);
        assertEquals(ConnectionState.STARTING, StateManager.history.getLast().level);
        assertEquals(SystemClock.elapsedRealtime(), UDPService.startTime);
        assertEquals(60, StatsHistory.rxHistory.size());
        assertNull(svc.monitorThread);
        // The stats thread had already started, so it is interrupted and joined to keep it from
        // running into later tests.
        svc.statsThread.interrupt();
        svc.statsThread.join(5000);
        // the stored config is "": no JSON, no routes
        assertFalse(UDPService.establishVpn(svc));
        assertTrue(svc.rtTable.entries.isEmpty());
    }

    @Test
    public void secondStartStopsThePreviousTunnel() throws Exception {
        ServiceController<UDPService> controller = Robolectric.buildService(UDPService.class).create();
        UDPService svc = controller.get();
        // A real notification manager lets startCommand get past channel creation.
        svc.notificationManager = svc.getSystemService(NotificationManager.class);
        // A running DNS proxy stored as dnsThread stands for a previous tunnel. The start command
        // must stop it, which the bounded join then confirms.
        DnsProxy dns = new DnsProxy(svc, new String[] {"127.0.0.1"}, 53, "127.0.0.1", 0);
        dns.start();
        svc.dnsThread = dns;
        controller.startCommand(0, 2);
        dns.join(5000);
        assertFalse(dns.isAlive());
        controller.destroy();
    }

    @Test
    public void includeAllLessTwoHosts() {
        RouteTable table = new RouteTable();
        table.entries.add(route("0.0.0.0", 0, true));
        RouteTable.RouteEntry a = route("192.0.2.1", 32, false), b = route("192.0.2.2", 32, false);
        table.entries.add(a);
        table.entries.add(b);
        // 30 siblings on the shared path, then .0/32 and .3/32
        Vector<RouteTable.RouteEntry> routes = table.listRoutes();
        assertEquals(32, routes.size());
        long size = 0;
        for (RouteTable.RouteEntry r : routes) {
            assertFalse(r.covers(a) || r.covers(b));
            // Each route holds 2^(32 - prefix) addresses; the subtraction binds before the shift.
            // The 30 siblings cover 2^32 - 4 addresses and the two /32s add 2, giving 2^32 - 2.
            size += 1L << 32 - r.prefixLength;
        }
        assertEquals((1L << 32) - 2, size);
        assertTrue(routes.toString().contains(" 192.0.2.0/32, 192.0.2.3/32, "));
        RouteTable.RouteEntry net = route("10.1.2.3", 8, true);
        assertEquals("10.0.0.0", net.address());
        assertTrue(net.covers(route("10.200.0.0", 16, false)));
        assertFalse(net.covers(route("11.0.0.0", 16, false)));
        // /0 is wider than /8, so the narrower network does not cover it.
        assertFalse(net.covers(route("0.0.0.0", 0, true)));
        assertThrows(IllegalArgumentException.class, () -> route("", 32, true));
        // the most specific entry wins: an included host inside an excluded network stays routed
        table.entries.clear();
        table.entries.add(route("10.0.0.0", 8, false));
        table.entries.add(route("10.1.1.1", 32, true));
        assertEquals("[10.1.1.1/32]", table.listRoutes().toString());
    }

    @Test
    public void freePortSkipsAHeldPort() throws Exception {
        // Retries until an ephemeral port is found whose next port is also free; if port + 1 is
        // taken, it loops for a new port.
        while (true) {
            try (ServerSocket held = new ServerSocket(0, 1, LO)) {
                int port = held.getLocalPort();
                try {
                    new ServerSocket(port + 1, 1, LO).close();
                } catch (IOException taken) {
                    continue;
                }
                // Searching two ports from the held one returns the next port. Searching only the
                // held port finds nothing and returns 0.
                assertEquals(port + 1, NetworkUtil.findFreePort(port, 2));
                assertEquals(0, NetworkUtil.findFreePort(port, 1));
                return;
            }
        }
    }

    @Test
    public void dnsProxyTriesTheNextServer() throws Exception {
        try (DatagramSocket server = new DatagramSocket(0, LO); DatagramSocket client = new DatagramSocket(0, LO)) {
            server.setSoTimeout(5000);
            client.setSoTimeout(5000);
            // Both upstream entries point at the same local server. The second query the server
            // receives is therefore the proxy's retry after the first went unanswered.
            DnsProxy proxy = new DnsProxy(null, new String[] {"127.0.0.1", "127.0.0.1"}, server.getLocalPort(), "127.0.0.1", 0);
            proxy.start();
            // A 12-byte DNS header: id 0x1234, flags 0x0100 (recursion desired), all four counts
            // zero.
            byte[] query = {0x12, 0x34, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            client.send(new DatagramPacket(query, query.length, LO, proxy.socket.getLocalPort()));
            DatagramPacket in = new DatagramPacket(new byte[512], 512);
            server.receive(in); // the first server does not answer
            server.receive(in);
            assertArrayEquals(query, Arrays.copyOf(in.getData(), in.getLength()));
            byte[] answer = query.clone();
            // Setting the top bit of byte 2 sets the QR flag, which marks the packet as a
            // response.
            answer[2] |= 0x80;
            server.send(new DatagramPacket(answer, answer.length, in.getSocketAddress()));
            client.receive(in);
            assertArrayEquals(answer, Arrays.copyOf(in.getData(), in.getLength()));
            proxy.interrupt();
            proxy.join(5000);
            assertFalse(proxy.isAlive());
        }
    }

    @Test
    public void readerHandsEachLine() throws Exception {
        List<String> lines = new Vector<>();
        // The shell prints two lines. The reader hands each one to the consumer without its
        // newline; a Vector keeps the adds from the reader thread synchronized.
        Process process = new ProcessBuilder("sh", "-c", "printf 'a\\nb\\n'").start();
        ProcessOutputReader reader = new ProcessOutputReader(process.getInputStream(), lines::add);
        reader.start();
        reader.join(5000);
        assertEquals(Arrays.asList("a", "b"), lines);
    }

    @Test
    public void requestAnswersOnTheMainThread() throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress(LO, 0), 0);
        http.createContext("/", x -> {
            byte[] body = "{\"\":\"\"}".getBytes();
            // /ok answers 200 and any other path answers 500, both with the same body.
            x.sendResponseHeaders(x.getRequestURI().getPath().equals("/ok") ? 200 : 500, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        http.start();
        String base = "http://127.0.0.1:" + http.getAddress().getPort();
        UDPService svc = Robolectric.setupService(UDPService.class);
        TunnelProcess owner = new TunnelProcess(svc, svc);
        // Set to true so the stop triggered by the status callback shows up as it turning false.
        UDPService.running = true;
        // {"":""} matches the hidden status: the service stops
        TunnelProcess.requestQueue(svc).add(new StringRequest(base + "/ok", new StatusCallback(owner), new FailureCallback(owner)));
        await(() -> !UDPService.running);
        assertEquals(ConnectionState.STOPPING, StateManager.history.getLast().level);
        TunnelProcess.requestQueue(svc).add(new StringRequest(base + "/bad", new StatusCallback(owner), new FailureCallback(owner)));
        // The 500 reaches FailureCallback, which logs the Volley error's class name. await waits
        // until that log line appears.
        await(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals("com.android.volley.ServerError")));
        http.stop(0);
    }

    @Test
    public void counterTotalsAndSizes() {
        TrafficMonitor.TrafficCounter counter = new TrafficMonitor.TrafficCounter();
        counter.addRx(1000);
        counter.addRx(1048);
        counter.addTx(5);
        // The counter keeps running totals: 1000 + 1048 = 2048 received, 5 sent.
        assertEquals(2048, counter.rxBytes);
        assertEquals(5, counter.txBytes);
        // 2048 / 1024 gives 2.0 KB with one decimal. Small counts print as whole bytes, and the
        // rate flag appends "/s". 3 << 19 = 1572864 = 1.5 * 1048576, hence 1.5 MB/s.
        assertEquals("2.0 KB", counter.formatBytes(counter.rxBytes, false));
        assertEquals("5 B/s", counter.formatBytes(counter.txBytes, true));
        assertEquals("1.5 MB/s", counter.formatBytes(3 << 19, true));
    }
}
