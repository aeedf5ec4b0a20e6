/*
 * Builds and sends one blocking HTTP request with a JSON content type and reads the reply into a
 * string. Callers pass the URL to the constructor, adjust method, body and authRequired, then call
 * send; afterwards responseCode and response hold the outcome. When authRequired is set, a bearer
 * token is read from the PreferenceStore created with the request.
 */
package app.lotto.flow;

import android.content.Context;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpRequest {
    public Context context;
    public String method;
    public String url;
    public String body;
    public String response;
    public int responseCode;
    public boolean authRequired;
    public PreferenceStore prefStore;

    public HttpRequest(Context context, String url) {
        this.method = "GET";
        this.body = null;
        this.response = null;
        this.responseCode = 0;
        this.authRequired = false;
        this.context = context;
        this.url = url;
        this.prefStore = new PreferenceStore(context);
    }

    public void setMethod(String method) {
        // Upper-casing lets "post" or "get" match the GET check in send; a null method throws
        // here.
        this.method = method.toUpperCase();
    }

    public void send() {
        try {
            URL url = new URL(this.url);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod(this.method);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("X-Requested-With", "XMLHttpRequest");

            if (this.authRequired) {
                String token;
                // Sending also copies the token into prefStore.key as a side effect.
                this.prefStore.key = token = this.prefStore.prefs.getString("TOKEN", "");
                conn.setRequestProperty("Authorization", "Bearer " + token);
            }

            // Only non-GET requests enable output, while the body is written whenever it is
            // non-null.
            if (!this.method.equals("GET")) {
                conn.setDoOutput(true);
            }

            if (this.body != null) {
                OutputStream os = conn.getOutputStream();
                os.write(this.body.getBytes());
                os.flush();
                os.close();
            }

            this.responseCode = conn.getResponseCode();

            // An error answer without a body has no error stream; it reads as an empty body.
            InputStream errorStream = conn.getErrorStream();
            // A status from 200 to 299 reads the normal stream; any other, such as 404 or 500,
            // reads the error body instead.
            InputStreamReader streamReader =
                    (this.responseCode >= 200 && this.responseCode <= 299) ?
                            new InputStreamReader(conn.getInputStream()) :
                            new InputStreamReader(errorStream == null ? new ByteArrayInputStream(new byte[0]) : errorStream);

            BufferedReader reader = new BufferedReader(streamReader);
            StringBuffer jsonString = new StringBuffer();
            while (true) {
                final String line = reader.readLine();
                if (line == null) break;
                // Lines are joined without their line breaks, so multi-line text comes back as one
                // line.
                jsonString.append(line);
            }

            reader.close();
            this.response = jsonString.toString();
        } catch (IOException e) {
            // On failure the trace is printed and response keeps its previous value, null on a
            // fresh request; responseCode may already be set.
            e.printStackTrace();
        }
    }
}
