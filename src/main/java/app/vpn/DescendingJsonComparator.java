package app.vpn;

import java.util.Comparator;

import master.ds.app.activities.OpenVPNClient;

import org.json.JSONException;
import org.json.JSONObject;

import util.Strings;

public class DescendingJsonComparator implements Comparator {
    public DescendingJsonComparator(OpenVPNClient client) {
    }

    // Compares the int values as text, in reverse order
    public int compare(Object o1, Object o2) {
        JSONObject v1 = (JSONObject) o1;
        JSONObject v2 = (JSONObject) o2;
        int result = 0;
        try {
            String s2 = String.valueOf(v2.getInt(Strings.decode("", "")));
            String s1 = String.valueOf(v1.getInt(Strings.decode("", "")));
            result = s2.compareTo(s1);
        } catch (JSONException ignored) {
        }
        return result;
    }
}
