/*
 * Runs a small local TCP server on its own thread that answers each connecting client with one
 * fixed reply and then drops the connection. The listening socket binds to a port chosen by the
 * system, and that port is logged once. Clients are served one after another on this same thread,
 * so a slow client delays the next accept. The public running flag is checked before each accept
 * to decide whether to keep serving.
 */
package app.tunnel;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import util.Strings;

public class LocalProxyServer extends Thread {
    public ServerSocket serverSocket;

    public boolean running = true;
    public Socket clientSocket;

    @Override
    public void run() {

        try {
              serverSocket = new ServerSocket();
              serverSocket.setReuseAddress(true);
              // Port 0 lets the system pick any free port, and the next line reads back the number
              // it chose.
              serverSocket.bind(new InetSocketAddress(0));

            int localServerPort = serverSocket.getLocalPort();
            Log.i(Strings.decode("", ""), Strings.decode("", "") + localServerPort);

            while(running) {
                try {

                    clientSocket = serverSocket.accept();

                    BufferedReader in = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
                    // The reply is sent after the first line the client sends, and the socket is
                    // closed on that same pass, so the loop body runs at most once for each
                    // client.
                    while (in.readLine() != null) {
                        OutputStream clientOutput = clientSocket.getOutputStream();
                        clientOutput.write(Strings.decode("", "").getBytes());
                        clientOutput.flush();
                        if(!clientSocket.isClosed()) {
                            clientSocket.close();
                        }
                    }
                    clientSocket.close();
                } catch (Exception e) {
                    // On any failure the same reply is still attempted before closing, and errors
                    // from that attempt are dropped so that the accept loop keeps going.
                    try {
                        OutputStream clientOutput = clientSocket.getOutputStream();
                        clientOutput.write(Strings.decode("", "").getBytes());
                        clientOutput.flush();
                        if(!clientSocket.isClosed()) {
                            clientSocket.close();
                        }
                    } catch (Exception ignored){

                    }
                }
            }

        } catch (Exception e) {
            Log.i(Strings.decode("", ""), e.getMessage());
        }
        super.run();
    }
}
