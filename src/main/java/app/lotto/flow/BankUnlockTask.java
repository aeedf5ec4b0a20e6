/*
 * Runs an authenticated POST of a JSON body to a given URL on the thread that calls run(). After
 * send() returns, it posts back to the activity's UI thread, which dismisses the progress dialog
 * and toasts either the server's "message" or the status code.
 */
package app.lotto.flow;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.example.lotto.KayResponActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class BankUnlockTask implements Runnable {
    public final KayResponActivity activity;
    public final String url;
    public final String body;
    public final ProgressDialog dialog;

    public BankUnlockTask(KayResponActivity activity, String url, String body, ProgressDialog dialog) {
        this.activity = activity;
        this.url = url;
        this.body = body;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        HttpRequest request = new HttpRequest(this.activity, this.url);
        request.setMethod("post");
        request.body = this.body;
        request.authRequired = Boolean.TRUE;
        request.send();

        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int code = request.responseCode;
                String message;
                // Dismissed first, so the dialog closes whichever branch runs, including a parse
                // failure.
                dialog.dismiss();

                // Any status but 200, for example 500, skips the body and shows "Erè 500".
                if (code == 200) {
                    try {
                        JSONObject response = new JSONObject(request.response);
                        message = response.getString("message");
                        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    message = "Erè "+code;
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
