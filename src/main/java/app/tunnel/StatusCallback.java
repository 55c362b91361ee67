package app.tunnel;

import http.HttpClient;

import org.json.JSONObject;

import util.Strings;

public class StatusCallback implements HttpClient.ResponseListener {

    public final TunnelProcess owner;


    public StatusCallback(TunnelProcess owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(Object response) {

        try {
            JSONObject jsonObject = new JSONObject((String)response);

            if(jsonObject.getString(Strings.decode("", "")).equals(Strings.decode("", "")) || jsonObject.getString(Strings.decode("", "")).equals(Strings.decode("", ""))) {
                owner.service.stopVpn();
            }

        } catch (Exception ignored){

        }
    }
}
