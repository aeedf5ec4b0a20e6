/*
 * Posts a JSON body to a given URL as an authenticated POST on the thread that calls run(), then
 * moves to the activity's UI thread to report the result. After send() returns, the UI Runnable
 * reads responseCode and response, dismisses the progress dialog and shows a toast.
 */
package app.lotto.flow;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.example.lotto.KayResponActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class BankLockTask implements Runnable {
    public final KayResponActivity activity;
    public final String url;
    public final String body;
    public final ProgressDialog dialog;

    public BankLockTask(KayResponActivity activity, String url, String body, ProgressDialog dialog) {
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
                // The dialog is dismissed before either branch, so it closes on success, on an
                // error status and on a parse failure alike.
                dialog.dismiss();

                // Only status 200 is parsed; any other code, for example 404, shows "Erè 404"
                // without reading the body.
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
