/*
 * Orders JSON objects by an int field, largest first, for use in sorting.
 */
package app.vpn;

import java.util.Comparator;

import master.ds.app.activities.OpenVPNClient;

import org.json.JSONException;
import org.json.JSONObject;

import util.Strings;

public class DescendingJsonComparator implements Comparator<JSONObject> {
    /**
     * The client argument is accepted but neither stored nor used.
     */
    public DescendingJsonComparator(OpenVPNClient client) {
    }

    // Compares the int values, in reverse order
    public int compare(JSONObject v1, JSONObject v2) {
        int result = 0;
        try {
            int s2 = v2.getInt(Strings.decode("", ""));
            int s1 = v1.getInt(Strings.decode("", ""));
            // Arguments are swapped for descending order: with v1=3 and v2=7, compare(7, 3)
            // returns 1, so v1 sorts after v2.
            result = Integer.compare(s2, s1);
        } catch (JSONException ignored) {
        }
        // If either object lacks the field or it is not an int, the pair compares as equal and
        // keeps its relative position in a stable sort.
        return result;
    }
}
