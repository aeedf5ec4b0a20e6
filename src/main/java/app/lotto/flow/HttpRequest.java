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
    public Object context;
    public Object method;
    public Object url;
    public Object body;
    public Object response;
    public Object responseCode;
    public Object authRequired;
    public Object colors;

    public HttpRequest(Context context, String url) {
        this.method = "GET";
        this.body = null;
        this.response = null;
        this.responseCode = 0;
        this.authRequired = false;
        this.context = context;
        this.url = url;
        this.colors = new PreferenceStore(context);
    }

    public void setMethod(String method) {
        this.method = method.toUpperCase();
    }

    public void send() {
        try {
            URL url = new URL((String) this.url);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod((String) this.method);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("X-Requested-With", "XMLHttpRequest");

            if ((Boolean) this.authRequired) {
                String str = "";
                ((PreferenceStore)this.colors).key = str = ((PreferenceStore)this.colors).prefs.getString("TOKEN", "");
                conn.setRequestProperty("Authorization", "Bearer " + str);
            }

            if (!((String) this.method).equals("GET")) {
                conn.setDoOutput(true);
            }

            if ((String) this.body != null) {
                OutputStream os = conn.getOutputStream();
                os.write(((String) this.body).getBytes());
                os.flush();
                os.close();
            }

            this.responseCode = conn.getResponseCode();

            // An error answer without a body has no error stream; it reads as an empty body.
            InputStream errorStream = conn.getErrorStream();
            InputStreamReader streamReader =
                    ((Integer) this.responseCode >= 200 && (Integer) this.responseCode <= 299) ?
                            new InputStreamReader(conn.getInputStream()) :
                            new InputStreamReader(errorStream == null ? new ByteArrayInputStream(new byte[0]) : errorStream);

            BufferedReader reader = new BufferedReader(streamReader);
            StringBuffer jsonString = new StringBuffer();
            while (true) {
                final String line = reader.readLine();
                if (line == null) break;
                jsonString.append(line);
            }

            reader.close();
            this.response = jsonString.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
