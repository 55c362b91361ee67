/*
 * Thread that drains a stream line by line: a caller builds it with the stream and listener,
 * starts it, and may set stopped to end it early.
 */
package core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/** Hands each line of a stream to its listener until the stream ends or it is stopped. */
public class ProcessOutputReader extends Thread {

    public interface LineListener {
        void onLine(String line);
    }

    /**
     * Volatile, so a stop set on another thread is seen by the loop. The flag is checked only
     * after the next line arrives, so a read that is blocked keeps waiting.
     */
    public volatile boolean stopped;
    public InputStream stream;
    public LineListener listener;

    public ProcessOutputReader(InputStream stream, LineListener listener) {
        this.stream = stream;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            String line;
            // A read error ends the loop the same way as end of stream, with nothing reported.
            while ((line = reader.readLine()) != null && !stopped) {
                listener.onLine(line);
            }
        } catch (IOException e) {
        }
    }
}
