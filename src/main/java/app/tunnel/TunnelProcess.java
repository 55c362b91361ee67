/*
 * Runs an external native tunnel binary on its own thread. It builds a JSON configuration from the
 * saved settings with credentials substituted in, resolves the configured host to an IPv4 address
 * where it can, and writes the result to a file in app storage. It then launches the binary with
 * that file as its last argument and blocks until the binary exits. Output lines from the process
 * either post a notification and report device details to a server, or start a restart.
 * interrupt() is the teardown path, and run() also calls it when the file cannot be written.
 */
package app.tunnel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import app.core.AppSettings;
import core.ProcessOutputReader;

import notification.NotificationChannels;
import notification.Notifications;

import dev.master.superudp.vpn.R;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.io.PrintWriter;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

import master.ds.app.service.UDPService;

import org.json.JSONException;
import org.json.JSONObject;

import util.Strings;

public class TunnelProcess extends Thread {

    public Context context;
    public UDPService service;
    /**
     * The field is volatile so that interrupt(), called from another thread, sees the process that
     * run() started.
     */
    public volatile Process process;
    public AppSettings settings;
    public File configFile;
    public ProcessOutputReader stdoutReader;
    public ProcessOutputReader stderrReader;
    public static RequestQueue requestQueue;

    public TunnelProcess(Context context, UDPService service) {
        this.context = context;
        this.service = service;
        this.settings = new AppSettings(context);
    }


    // One queue for the app: each new queue starts dispatcher threads that never end.
    public static synchronized RequestQueue requestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    @Override
    public void interrupt() {
        // Each reader is stopped and then set to null, so a second interrupt() call skips it.
        if(stdoutReader != null) {
            stdoutReader.stopped = true;
            stdoutReader.interrupt();
            stdoutReader = null;
        }

        if(stderrReader != null) {
            stderrReader.stopped = true;
            stderrReader.interrupt();
            stderrReader = null;
        }

        if(process != null) {
            process.destroy();
            process = null;
        }

        if(configFile != null && configFile.exists()) {
            configFile.delete();
        }

        // Thread.interrupt is called last, after the child resources are released. If run() is
        // blocked in waitFor, this makes waitFor throw InterruptedException.
        super.interrupt();
    }

    @Override
    public void run() {
        // String.replace swaps every occurrence of one marker for the username and password joined
        // by a separator. When the enabled setting is on, both values come from stored
        // preferences; otherwise they come from the settings getters.
        String configuration = settings.getConfig().replace(Strings.decode("", ""),
                (settings.isEnabled() ? AppSettings.preferences.getString(Strings.decode("", ""), "") : settings.getUsername())
                        + Strings.decode("", "")
                        + (settings.isEnabled() ? AppSettings.preferences.getString(Strings.decode("", ""), "") : settings.getPassword()));
        boolean success = true;

        try {
            // If the text is not valid JSON, the catch below skips the host rewrite, and the text
            // with credentials substituted is written as it is.
            JSONObject jsonObject = new JSONObject(configuration);

            // The field holds two parts joined by a separator. A value of the form A<sep>B is
            // rewritten further down as resolvedA<sep>B.
            String[] hosts = jsonObject.getString(Strings.decode("", "")).split(Strings.decode("", ""));

            String hostname = hosts[0];

            // The empty default means a failed lookup leaves the loop below with nothing to scan.
            InetAddress[] addresses = new InetAddress[0];

            try {
                addresses = InetAddress.getAllByName(hostname);
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }


            InetAddress address = null;

            // Prefer the first IPv4 address; keep the original host if none resolves
            try {
                for (InetAddress addr : addresses) {
                    if (addr instanceof Inet4Address) {
                        address = addr;
                        break;
                    }
                }
                // When no IPv4 address was found, address is still null, so this line throws and
                // the empty handler leaves hostname as configured.
                hostname = address.getHostAddress();
            } catch (Exception e) {

            }

            jsonObject.put(Strings.decode("", ""), hostname + Strings.decode("", "") + jsonObject.getString(Strings.decode("", "")).split(Strings.decode("", ""))[1]);

            configuration = jsonObject.toString();
            // The value saved here is either the resolved IPv4 text or the original host name.
            settings.saveHostAddress(hostname);
        } catch (JSONException ignored) {

        }

        // interrupt() deletes this file again, so it lives only as long as the tunnel does.
        configFile = new File(context.getFilesDir().getPath(), Strings.decode("", ""));

        try {
            PrintWriter pw = new PrintWriter(configFile);
            pw.println(configuration);
            pw.flush();
            pw.close();
        } catch (Exception ex) {
            // A failed write skips the launch and takes the interrupt() teardown path at the end.
            success = false;
            ex.printStackTrace();
        }

        if (success) {

            // The binary is taken from the app's native library directory and receives two fixed
            // arguments followed by the config file path.
            String file = new File(context.getApplicationInfo().nativeLibraryDir, Strings.decode("", "")).getAbsolutePath();
            String arg1 = Strings.decode("", "");
            String arg2 = Strings.decode("", "");
            String arg3 = configFile.getAbsolutePath();

            // Both readers share this listener, so onLine can run on two threads. Its branches are
            // tested in order, and only the first matching one acts.
            ProcessOutputReader.LineListener listener = new ProcessOutputReader.LineListener() {
                @Override
                public void onLine(String line) {
                    if(line.contains(Strings.decode("", ""))) {
                        Notifications.show(Strings.decode("", ""), Strings.decode("", ""), R.string.app_name, NotificationChannels.DEFAULT_CHANNEL);

                        String username = settings.getUsername();
                        String model = Build.MODEL;
                        @SuppressLint("HardwareIds") String androidId = Settings.Secure.getString(context.getContentResolver(), Strings.decode("", ""));
                        // The username, Android ID and device model are formatted into the request
                        // URL. Volley sends it as a GET, and the outcome goes to StatusCallback on
                        // success or FailureCallback on error.
                        String endpoint = String.format(Strings.decode("", ""), username, androidId, model);
                        StringRequest request = new StringRequest(endpoint, new StatusCallback(TunnelProcess.this), new FailureCallback(TunnelProcess.this));
                        requestQueue(context).add(request);
                    } else if (line.contains(Strings.decode("", "")) || line.contains(Strings.decode("", ""))) {


                    } else if (line.contains(Strings.decode("", ""))) {
                        // The restart runs on a new thread, so this reader returns straight to
                        // reading output.
                        new Thread(new TunnelRestarter(TunnelProcess.this)).start();
                    } else if (line.contains(Strings.decode("", ""))) {

                    }

                }
            };

            try {
                // Because redirectErrorStream is set, stderr is merged into stdout: every line
                // arrives through the first reader, and the error stream gives the second reader
                // no data.
                process = new ProcessBuilder()
                        .command(file, arg1, arg2, arg3)
                        .redirectErrorStream(true)
                        .start();

                stdoutReader = new ProcessOutputReader(process.getInputStream(), listener);
                stderrReader = new ProcessOutputReader(process.getErrorStream(), listener);

                // The stopped flag is cleared before start, so each reader begins in the running
                // state.
                stdoutReader.stopped = false;
                stdoutReader.start();

                stderrReader.stopped = false;
                stderrReader.start();

                // This blocks until the binary exits or this thread is interrupted.
                process.waitFor();
            } catch (Exception ignored) {
                // interrupted while starting or waiting: interrupt() may have missed the process
                Process started = process;
                if (started != null) started.destroy();

            }
        } else {
            // Calling interrupt() here releases the readers, the process and the config file in
            // one place.
            interrupt();
        }
    }
}
