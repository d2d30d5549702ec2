/*
 * Performs one HTTP request and returns its status, message, header fields and whole body, decoded
 * as UTF-8, in an HttpResponse. Error statuses are returned, not thrown. Network failures are
 * thrown as IOException.
 */
package app.bridge;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import net.HttpResponse;

// The extractor's downloader (MediaUtils.initialize hands it on): one request, its answer as it came.
public final class HttpFetcher {
    public HttpResponse fetch(String method, String url, Map<String, String> headers, byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod(method);
            // headers must be non-null; an empty map sends only HttpURLConnection's default
            // headers.
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // A null body sends nothing. setDoOutput has to be set before the output stream is
            // opened, for example for a POST.
            if (body != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = connection.getResponseCode();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            // For 400 and above the body comes from the error stream, so error pages are returned
            // rather than thrown. That stream can be null, which leaves the body empty.
            try (InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                // The loop stops on -1 at end of stream, and also on a read of 0.
                for (int n; in != null && (n = in.read(buffer)) > 0; ) text.write(buffer, 0, n);
            }
            return new HttpResponse(url, code, connection.getResponseMessage(), connection.getHeaderFields(), text.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }
}
