/*
 * Tests of three parts nothing else calls: a local proxy thread that accepts connections, a relay
 * that copies between two sockets and filters the status lines coming back, and the client-side
 * binder proxy for certificate signing. All sockets are loopback only. Every blocking read has a
 * five-second timeout, so a hang fails the test instead of stalling it.
 */
package app.tunnel;

import static org.junit.Assert.*;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import com.belnono.ovpn3.api.ExternalCertificateProvider;

import java.io.DataInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Parts nothing in the program calls yet. */
@RunWith(RobolectricTestRunner.class)
public class IdlePartsTest {

    /**
     * Blocks until exactly length bytes arrive; readFully throws EOFException if the stream ends
     * first. The bytes are decoded with the platform charset.
     */
    static String read(Socket socket, int length) throws Exception {
        byte[] buf = new byte[length];
        new DataInputStream(socket.getInputStream()).readFully(buf);
        return new String(buf);
    }

    @Test
    public void localProxyAnswersAndCloses() throws Exception {
        LocalProxyServer server = new LocalProxyServer();
        server.start();
        // The server binds its socket on its own thread. The test therefore polls for up to five
        // seconds until serverSocket exists and is bound, and only then connects.
        long deadline = System.currentTimeMillis() + 5000;
        while ((server.serverSocket == null || !server.serverSocket.isBound()) && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), server.serverSocket.getLocalPort())) {
            socket.setSoTimeout(5000);
            socket.getOutputStream().write("GET / HTTP/1.1\r\n\r\n".getBytes());
            // the answer is hidden (""): the request line is met with a close
            assertEquals(-1, socket.getInputStream().read());
        }
        // Clearing running and closing the socket lets the accept loop end. join waits at most
        // five seconds for the thread.
        server.running = false;
        server.serverSocket.close();
        server.join(5000);
        assertFalse(server.isAlive());
    }

    @Test
    public void relayPassesBothWaysAndDropsNon200() throws Exception {
        // Two loopback connection pairs come from one listener with backlog 4. client and
        // clientSide stand for the local end; upstream and upstreamSide stand for the remote end.
        try (ServerSocket listener = new ServerSocket(0, 4, InetAddress.getLoopbackAddress());
                Socket client = new Socket(listener.getInetAddress(), listener.getLocalPort());
                Socket clientSide = listener.accept();
                Socket upstream = new Socket(listener.getInetAddress(), listener.getLocalPort());
                Socket upstreamSide = listener.accept()) {
            client.setSoTimeout(5000);
            upstreamSide.setSoTimeout(5000);
            // a 26-byte buffer down reads each 26-byte status line apart
            SocketRelay.startRelay(clientSide, upstream, "1024", "26", false);
            String request = "CONNECT host.test:443 HTTP/1.1\r\n\r\n";
            client.getOutputStream().write(request.getBytes());
            // The request passes upstream unchanged, byte for byte.
            assertEquals(request, read(upstreamSide, request.length()));
            String forbidden = "HTTP/1.1 403 Forbidden\r\n\r\n";
            String ok = "HTTP/1.1 200 Connected\r\n\r\n";
            upstreamSide.getOutputStream().write((forbidden + ok).getBytes());
            // the 403 line is replaced by the hidden text, ""
            assertEquals(ok, read(client, ok.length()));
            // the client's end of stream ends the relay: the upstream connection is closed too
            client.shutdownOutput();
            assertEquals(-1, upstreamSide.getInputStream().read());
        }
    }

    @Test
    public void certificateProxyCarriesSignData() throws Exception {
        // A fake remote binder. It checks the call code and interface token, then replies with the
        // certificate and data joined by a colon, so the assertion shows exactly what the proxy
        // marshalled.
        Binder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                assertEquals(IBinder.FIRST_CALL_TRANSACTION, code);
                data.enforceInterface("");
                String certificate = data.readString();
                byte[] signed = (certificate + ":" + new String(data.createByteArray())).getBytes();
                reply.writeNoException();
                reply.writeByteArray(signed);
                return true;
            }
        };
        // Stub.Proxy wraps the binder directly, so signData goes through transact into onTransact
        // in the same process.
        ExternalCertificateProvider provider = new ExternalCertificateProvider.Stub.Proxy(remote);
        assertEquals("cert:data", new String(provider.signData("cert", "data".getBytes())));
        assertSame(remote, provider.asBinder());
    }
}
