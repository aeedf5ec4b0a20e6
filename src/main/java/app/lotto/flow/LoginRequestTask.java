/*
 * Posts a request body to a URL, then on the UI thread closes the progress dialog and either opens
 * the login screen or shows an error.
 */
package app.lotto.flow;

import android.app.ProgressDialog;
import android.content.Intent;

import com.example.lotto.LoginActivity;
import com.example.lotto.RefekodsekreActivity;

/**
 * Sends the new password on the calling thread, then shows the result on the UI thread; run
 * it off the UI thread.
 */
public class LoginRequestTask implements Runnable {
    public final RefekodsekreActivity activity;
    public final String url;
    public final String body;
    public final ProgressDialog dialog;

    public LoginRequestTask(RefekodsekreActivity activity, String url, String body, ProgressDialog dialog) {
        this.activity = activity;
        this.url = url;
        this.body = body;
        this.dialog = dialog;
    }

    @Override
    public void run() {

        // send finishes before the UI step reads responseCode, because the UI runnable is posted
        // only after it returns on this thread.
        HttpRequest request = new HttpRequest(activity, url);
        request.setMethod("post");
        request.body = body;
        request.send();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int responseCode = request.responseCode;
                // Dismissed first so that neither outcome leaves the dialog showing.
                dialog.dismiss();

                if (responseCode == 200) {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    activity.startActivity(intent);
                    // Finishing removes this screen, so going back from the login screen does not
                    // return here.
                    activity.finish();
                } else {
                    activity.showErrorDialog("Tanpri verifye entènèt ou eseye ankò!");
                }

            }
        });
    }
}
