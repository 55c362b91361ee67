/*
 * Parses the text body of a status request as JSON and stops the owner's VPN service when one
 * field holds either of two values. Bodies that are not valid JSON, or that lack the field, are
 * ignored.
 */
package app.tunnel;

import com.android.volley.Response;

import org.json.JSONObject;

import util.Strings;

public class StatusCallback implements Response.Listener<String> {

    public final TunnelProcess owner;


    public StatusCallback(TunnelProcess owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(String response) {

        try {
            JSONObject jsonObject = new JSONObject(response);

            if(jsonObject.getString(Strings.decode("", "")).equals(Strings.decode("", "")) || jsonObject.getString(Strings.decode("", "")).equals(Strings.decode("", ""))) {
                owner.service.stopVpn();
            }

        } catch (Exception ignored){

        }
    }
}
