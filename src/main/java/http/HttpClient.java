package http;

/** What an HTTP request reports to. */
public class HttpClient {

    public interface ResponseListener {
        void onResponse(Object response);
    }

    public interface ErrorListener {
        void onError(Exception error);
    }
}
