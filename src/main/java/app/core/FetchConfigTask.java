/*
 * Downloads a text document in the background and, back on the main thread, parses it as JSON to
 * decide whether to pass a message to the Listener. doInBackground treats its first parameter as
 * the URL and hands the body, or null on any failure, to onPostExecute. The JSON is searched first
 * for a key equal to the Activity's title and then for the package name, and the boolean under the
 * matching key becomes the show flag.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import util.Strings;

public class FetchConfigTask extends AsyncTask {

    public static final String CONFIG_URL = new String( new byte[] {
            'h','t','t','p','s',':','/','/','n','o','t','i','c','e','.','e','x','a','m','p','l','e','/','r','a','w','/','c','o','n','f','i','g'
    });
    /**
     * Must be an Activity: onPostExecute casts it to read the title, and that cast sits outside
     * the try, so any other Context throws ClassCastException.
     */
    public Context context;

    public FetchConfigTask(Context context) {
        this.context = context;
    }

    public interface Listener {
        void showMessage(boolean shouldShow, String message);
    }

    /**
     * Must be set before the task finishes; a null listener throws inside the try, and the result
     * is then dropped without notice.
     */
    public Listener listener;

    @Override
    public Object doInBackground(Object[] params) {

        String [] urls = (String []) params;
        String response = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(urls[0]);
            urlConnection
                    = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            StringBuilder sb = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            char []  buf = new char[1024];
            int numRead=0;
            // Reads in 1024-char chunks until read returns -1 at end of stream, holding the whole
            // body in memory.
            while( (numRead = reader.read(buf)) > 0 ){
                sb.append(buf, 0, numRead);
            }
            reader.close();
            response = sb.toString();
        } catch (Exception e) {
            // ignore
        } finally {
            if (urlConnection != null) urlConnection.disconnect();
        }

        return response;
    }

    @Override
    public void onPostExecute(Object o) {

        String jsonResponse = (String) o;
        if (jsonResponse!= null) {

            String title = ((Activity) context).getTitle().toString();
            String packageName = context.getPackageName();
            try {

                JSONObject mainObject = new JSONObject(jsonResponse);

                boolean show;
                String message;
                // The title takes priority, so if both keys exist only the title's flag is used;
                // for example, a body {"MyApp": true, ...} with title MyApp gives show = true. If
                // neither key exists, the listener is not called.
                if (mainObject.has(title)) {
                    show = mainObject.getBoolean(title);
                    message = mainObject.getString(Strings.decode("", ""));
                    listener.showMessage(show, message);
                } else if (mainObject.has(packageName)) {
                    show =  mainObject.getBoolean(packageName);
                    message =  mainObject.getString(Strings.decode("", ""));
                    listener.showMessage(show, message);
                }

            } catch (Exception e) {
                //ignore
            }
        }
        super.onPostExecute(o);
    }
}
