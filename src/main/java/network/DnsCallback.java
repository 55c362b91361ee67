/*
 * Logs a failed DNS forward through the UDP service, a fixed prefix followed by the exception
 * text; a null failure prints as "null".
 */
package network;

import master.ds.app.service.UDPService;

import util.Strings;

/** What the DNS proxy reports: a query no server answered. */
public class DnsCallback {

    public final UDPService service;

    public DnsCallback(UDPService service) {
        this.service = service;
    }

    public void onFailure(Exception error) {
        service.logMessage(Strings.reveal("", "") + error);
    }
}
