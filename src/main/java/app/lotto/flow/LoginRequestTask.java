package app.lotto.flow;

import android.app.ProgressDialog;
import android.content.Intent;

import com.example.lotto.LoginActivity;
import com.example.lotto.RefekodsekreActivity;

/**
 * Sends the login and password on the calling thread, then shows the result on the UI thread; run
 * it off the UI thread.
 */
public class LoginRequestTask implements Runnable {
    public final RefekodsekreActivity activity;
    public final String login;
    public final String password;
    public final ProgressDialog dialog;

    public LoginRequestTask(RefekodsekreActivity activity, String login, String password, ProgressDialog dialog) {
        this.activity = activity;
        this.login = login;
        this.password = password;
        this.dialog = dialog;
    }

    @Override
    public void run() {

        HttpRequest request = new HttpRequest(activity, login);
        request.setMethod("post");
        request.body = password;
        request.send();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Unboxing throws NullPointerException if no response code was set.
                Integer response = (Integer) request.responseCode;
                dialog.dismiss();

                // Only an exact 200 counts as success; every other code shows the same
                // connection-error message.
                if (response == 200) {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    activity.startActivity(intent);
                    activity.finish();
                } else {
                    activity.showErrorDialog("Tanpri verifye entènèt ou eseye ankò!");
                }

            }
        });
    }
}
