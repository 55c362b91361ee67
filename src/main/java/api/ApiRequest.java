package api;

import http.HttpClient;

/** A GET of url: the body goes to the response listener, a failure to the error listener. */
public class ApiRequest {

    public final String url;
    public final HttpClient.ResponseListener responseListener;
    public final HttpClient.ErrorListener errorListener;

    public ApiRequest(String url, HttpClient.ResponseListener responseListener, HttpClient.ErrorListener errorListener) {
        this.url = url;
        this.responseListener = responseListener;
        this.errorListener = errorListener;
    }
}
