package tracing;

import android.os.Build;
import android.os.Trace;

public class TraceSupport {

    public static boolean isEnabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && Trace.isEnabled();
    }
}
