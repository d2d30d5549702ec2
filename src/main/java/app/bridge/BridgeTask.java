/*
 * Runs one bridge request off the UI thread, with the kind of request chosen by mode. Modes 0 to 2
 * query TrService with data and hand the original data and the result, as two JSON-quoted strings,
 * to the JavaScript function named by callback in the main WebView. Any other mode sends an HTTP
 * DELETE and reports nothing back. Every failure is swallowed, so the page always gets a call with
 * a fallback value in modes 0 to 2.
 */
package app.bridge;

import com.telvadex.flix.MainActivity;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public final class BridgeTask implements Runnable {
    public final int mode;
    public final String data;
    public final String callback;

    public BridgeTask(String data, String callback, int mode) {
        this.mode = mode;
        this.data = data;
        this.callback = callback;
    }

    /**
     * Turns a dotted name into bracketed lookups, e.g. "a.b" gives window["a"]["b"]. The -1 limit
     * keeps empty parts, so "a." gives window["a"][""], and String.valueOf turns a null name into
     * "null".
     */
    private static String callbackRef(String callback) {
        StringBuilder ref = new StringBuilder("window");
        for (String part : String.valueOf(callback).split("\\.", -1)) {
            ref.append('[').append(JSONObject.quote(part)).append(']');
        }
        return ref.toString();
    }

    public final void run() {
        // Modes 0 and 1 send this empty-array text to the page when the service call throws.
        String result = "[]";
        switch (mode) {
            case 0:
                try {
                    result = TrService.feed(data);
                } catch (Throwable e) {}
                // The "ref && ref(...)" form evaluates to nothing instead of throwing when the
                // page has not defined the callback.
                MainActivity.runOnWebView(callbackRef(callback) + "&&" + callbackRef(callback) + "(" + JSONObject.quote(data) + ","
                        + JSONObject.quote(result) + ")");
                return;
            case 1:
                try {
                    result = TrService.candidates(data).toString();
                } catch (Throwable e) {}
                MainActivity.runOnWebView(callbackRef(callback) + "&&" + callbackRef(callback) + "(" + JSONObject.quote(data) + ","
                        + JSONObject.quote(result) + ")");
                return;
            case 2:
                {
                    // Mode 2 falls back to an empty string rather than "[]".
                    String found = "";
                    try {
                        found = TrService.find(data);
                    } catch (Throwable e) {}
                    MainActivity.runOnWebView(callbackRef(callback) + "&&" + callbackRef(callback) + "(" + JSONObject.quote(data)
                            + "," + JSONObject.quote(found) + ")");
                    return;
                }
            default:
                {
                    // data is the server base, callback the path below /emby
                    try {
                        HttpURLConnection connection =
                                (HttpURLConnection) new URL(data + "/emby" + callback).openConnection();
                        connection.setRequestMethod("DELETE");
                        // Asking for the response code makes the request actually go out; the body
                        // is never read.
                        connection.getResponseCode();
                        connection.disconnect();
                    } catch (Exception e) {}
                    return;
                }
        }
    }
}
