package app.tunnel;

import http.HttpClient;

import util.Strings;

public class FailureCallback implements HttpClient.ErrorListener {

    public final TunnelProcess owner;

    public FailureCallback(TunnelProcess owner) {
        this.owner = owner;
    }

    @Override
    public void onError(Exception error) {
        owner.service.logMessage(Strings.decode("", "") + error);
    }
}
