/*
 * Copies bytes between two sockets in both directions, with one thread for each direction, so that
 * a connection pair is relayed until either side ends. The upstream copy, from the client, passes
 * bytes through untouched. The downstream copy looks at the first line of each chunk it reads.
 * When that line starts with a fixed prefix, it reads a three-digit status code from it and
 * forwards the chunk only for 200, sending a fixed reply in its place otherwise.
 */
package app.tunnel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import util.Strings;

public class SocketRelay extends Thread {

    /**
     * The constructor always overwrites these defaults. Each value must parse as a positive
     * decimal integer, because it sets the read buffer length for its direction.
     */
    public String bufferSizeUp = Strings.decode("", "");
    public String bufferSizeDown = Strings.decode("", "");
    public Socket inSocket;
    public Socket outSocket;
    public boolean fromClient;


    public SocketRelay(Socket in, Socket out, boolean fromClient, String bufferSizeUp,String bufferSizeDown, boolean useSsh) {
        inSocket = in;
        outSocket = out;
        this.fromClient = fromClient;
        this.bufferSizeUp = bufferSizeUp;
        this.bufferSizeDown = bufferSizeDown;
    }

    /**
     * Each socket serves as input for one thread and output for the other, and the flag tells each
     * thread which buffer size to use and whether to inspect what it reads.
     */
    public static void startRelay(Socket in, Socket out,String bufferSizeUp ,String bufferSizeDown,boolean useSsh) {
        SocketRelay client = new SocketRelay(in, out, true,bufferSizeUp,bufferSizeDown, useSsh);
        SocketRelay server = new SocketRelay(out, in, false,bufferSizeUp,bufferSizeDown, useSsh);
        client.start();
        server.start();
    }

    @Override
    public final void run() {

        byte buf[] = new byte[Integer.parseInt(fromClient ? bufferSizeUp : bufferSizeDown)];
        int len;

        try {

            InputStream inputStream = inSocket.getInputStream();
            OutputStream outputStream = outSocket.getOutputStream();


            while ((len = inputStream.read(buf)) != -1) {

                try {
                    // The chunk is decoded with the platform default charset only so it can be
                    // inspected, and the raw bytes are what get forwarded.
                    String bufString = new String(buf, 0, len);

                    if (!fromClient) {

                        String[] responseResult = bufString.split("\r\n");

                        // This check runs on every downstream chunk, not only the first one, so
                        // any later chunk whose first line starts with the prefix is filtered in
                        // the same way.
                        if (responseResult[0].startsWith(Strings.decode("", ""))) {
                            String responseCode = responseResult[0];
                            Strings.decode("", "");
                            // Status code sits after the fixed-width protocol prefix of the status line
                            int startIndex = 9;
                            int endIndex = startIndex + 3;
                            // With startIndex 9 the code is characters 9 to 11 and the reason
                            // phrase begins at index 13. A line shorter than 12 characters, or one
                            // with non-digits there, throws and ends the relay through the handler
                            // below.
                            String code = responseCode.substring(startIndex, endIndex);
                            int statusCode = Integer.parseInt(code);

                            int start = endIndex + 1;
                            // Math.min keeps a line of exactly 12 characters from throwing: start
                            // 13 is clamped to 12, which gives an empty phrase.
                            String reasonPhrase = responseCode.substring(Math.min(start, responseCode.length()));
                            String statusLine = String.format(Strings.decode("", ""), String.valueOf(statusCode), reasonPhrase);
                            if (statusCode == 200) {

                                outputStream.write(buf, 0, len);

                            } else {
                                outputStream.write(Strings.decode("", "").getBytes());

                            }
                        } else {
                            outputStream.write(buf, 0, len);
                        }

                    } else {
                        outputStream.write(buf, 0, len);
                    }
                    outputStream.flush();

                } catch (Exception e) {
                    // Any exception while inspecting or writing closes both sockets and ends this
                    // thread. If closing throws, the loop is left and the finally block tries
                    // again.
                    try {
                        if (inSocket != null) {
                            inSocket.close();
                        }

                        if (outSocket != null) {
                            outSocket.close();
                        }
                        return;
                    } catch (IOException closeException) {
                        break;
                    }
                } catch (Throwable t) {
                    // Errors that are not Exceptions close both sockets but stay in the loop. The
                    // next read on the closed socket then fails and ends the thread through the
                    // outer handler.
                    try {
                        if (inSocket != null) {
                            inSocket.close();
                        }

                        if (outSocket != null) {
                            outSocket.close();
                        }
                    } catch (IOException e) {

                    }
                }
            }

        } catch (Exception ignored) {

        } finally {
            // either side ending ends the relay: closing both sockets stops the opposite thread too
            try {
                if (inSocket != null) {
                    inSocket.close();
                }

                if (outSocket != null) {
                    outSocket.close();
                }
            } catch (IOException ignored) {

            }
        }
    }

}
