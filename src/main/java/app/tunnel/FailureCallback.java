/*
 * Volley error listener that writes a failed request to the owning tunnel process's service log, a
 * fixed prefix followed by the error's text.
 */
package app.tunnel;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import util.Strings;

public class FailureCallback implements Response.ErrorListener {

    public final TunnelProcess owner;

    public FailureCallback(TunnelProcess owner) {
        this.owner = owner;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        owner.service.logMessage(Strings.decode("", "") + error);
    }
}
