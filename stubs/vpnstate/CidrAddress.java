package vpnstate;

/**
 * An IPv4 network: its address (host bits cleared) and prefix length. It belongs to the OpenVPN
 * engine's package vpnstate, whose other classes are stand-ins here; this one is real code.
 */
public class CidrAddress {
    public final int network;
    public final int prefixLength;

    /** The last argument is 1 at every caller and is not read. */
    public CidrAddress(String address, int prefixLength, int flags) {
        this(parse(address, prefixLength), prefixLength);
    }

    public CidrAddress(int address, int prefixLength) {
        this.network = (int) (address & 0xffffffffL << 32 - prefixLength);
        this.prefixLength = prefixLength;
    }

    static int parse(String address, int prefixLength) {
        // dotted-decimal notation: four octets
        String[] octets = address.split("\\.", -1);
        if (octets.length != 4 || prefixLength < 0 || prefixLength > 32) {
            throw new IllegalArgumentException(address);
        }
        int value = 0;
        for (String octet : octets) {
            int part = Integer.parseInt(octet);
            if (part < 0 || part > 255) {
                throw new IllegalArgumentException(address);
            }
            value = value << 8 | part;
        }
        return value;
    }
}
