package api;

import android.content.Context;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import util.Strings;

/** Runs each request on its own thread and reports back on the main thread. */
public class RequestManager {

    public final Handler handler;

    public RequestManager(Context context) {
        this.handler = new Handler(context.getMainLooper());
    }

    public static RequestManager get(Context context) {
        return new RequestManager(context);
    }

    public void add(final ApiRequest request) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String body = fetch(request.url);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            request.responseListener.onResponse(body);
                        }
                    });
                } catch (final IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            request.errorListener.onError(e);
                        }
                    });
                }
            }
        }).start();
    }

    public static String fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                throw new IOException(Strings.decode("", "") + code);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            return body.toString(StandardCharsets.UTF_8.name());
        } finally {
            connection.disconnect();
        }
    }
}
