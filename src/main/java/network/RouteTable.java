package network;

import java.util.Vector;

import vpnstate.CidrAddress;

/** The route table: networks to route through the tunnel (included) or around it (excluded). */
public class RouteTable {

    public Vector<RouteEntry> entries = new Vector<>();

    public static class RouteEntry {
        public final CidrAddress cidr;
        public final boolean included;
        public final int prefixLength;

        public RouteEntry(CidrAddress cidr, boolean included) {
            this.cidr = cidr;
            this.included = included;
            this.prefixLength = cidr.prefixLength;
        }

        public String address() {
            // dotted-decimal notation
            int n = cidr.network;
            // The shifts read the network int as unsigned: 0xC0A80100 gives 192.168.1.0.
            return (n >>> 24) + "." + (n >>> 16 & 255) + "." + (n >>> 8 & 255) + "." + (n & 255);
        }

        public boolean covers(RouteEntry other) {
            return prefixLength <= other.prefixLength
                    && ((cidr.network ^ other.cidr.network) & 0xffffffffL) >>> 32 - prefixLength == 0;
        }

        @Override
        public String toString() {
            return address() + "/" + prefixLength;
        }
    }

    public Vector<RouteEntry> selectEntries(boolean included) {
        Vector<RouteEntry> selected = new Vector<>();
        for (RouteEntry entry : entries) {
            if (entry.included == included) {
                selected.add(entry);
            }
        }
        return selected;
    }

    /**
     * The networks to route: the included ones less the excluded ones, split where an entry lies
     * inside. Each address follows the most specific entry that covers it (excluded on a tie).
     */
    public Vector<RouteEntry> listRoutes() {
        Vector<RouteEntry> routes = new Vector<>();
        addRoutes(new CidrAddress(0, 0), routes);
        return routes;
    }

    void addRoutes(CidrAddress network, Vector<RouteEntry> routes) {
        // The block being decided, wrapped as an entry so covers can compare it with the table.
        RouteEntry route = new RouteEntry(network, true);
        RouteEntry best = null;
        for (RouteEntry entry : entries) {
            // A longer entry inside this block means parts of it may route differently, so the
            // block is split into its two halves and each is decided on its own; the depth stops
            // at /32 because a split needs an entry with a longer prefix.
            if (entry.prefixLength > network.prefixLength && route.covers(entry)) {
                addRoutes(new CidrAddress(network.network, network.prefixLength + 1), routes);
                addRoutes(new CidrAddress(network.network | 1 << 31 - network.prefixLength, network.prefixLength + 1), routes);
                return;
            }
            // With no entry inside, the longest entry covering the block decides all of it, and an
            // excluded entry wins a tie; a block that no entry covers is left out.
            if (entry.covers(route) && (best == null || entry.prefixLength > best.prefixLength
                    || entry.prefixLength == best.prefixLength && !entry.included)) {
                best = entry;
            }
        }
        if (best != null && best.included) {
            routes.add(route);
        }
    }
}
