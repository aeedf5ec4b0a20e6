/*
 * Handles the OkHttp reply to a ticket payment request. Only the status matters, so the response
 * is closed at once; a successful status shows a toast and a success dialog, while any other
 * status only dismisses the progress dialog. A transport failure shows a warning dialog and prints
 * the trace.
 */
package app.lotto.flow;

import android.app.ProgressDialog;

import com.example.lotto.R;
import com.example.lotto.TicketActivity;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;

public class TicketPayCallback implements Callback {
    public final TicketActivity activity;
    public final ProgressDialog progressDialog;

    public TicketPayCallback(TicketActivity activity, ProgressDialog progressDialog) {
        this.activity = activity;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onResponse(Call call, Response response) {
        // isSuccessful reads only the status code, which remains available after close.
        response.close();
        progressDialog.dismiss();
        if (response.isSuccessful()) {
            // Toasts and dialogs must be created on the UI thread, since OkHttp calls back on its
            // own thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    android.widget.Toast.makeText(activity, "Tike peye avek sikse", android.widget.Toast.LENGTH_SHORT).show();
                    new android.app.AlertDialog.Builder(activity)
                            .setTitle("Siks\u00e8")
                            .setIcon(R.drawable.ic_check)
                            .setMessage("Tike peye avek sikse")
                            .setPositiveButton("", new NoOpClickListener(activity))
                            .show();
                }
            });
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // A dialog needs the UI thread; this callback runs on OkHttp's thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new android.app.AlertDialog.Builder(activity)
                        .setTitle("")
                        .setIcon(R.drawable.ic_warning)
                        .setMessage("Peye tike sa pa posib")
                        .setPositiveButton("", new DismissClickListener2(activity))
                        .show();
            }
        });
        // The progress dialog is dismissed from the network thread, while the warning is only
        // queued for the UI thread.
        progressDialog.dismiss();
        e.printStackTrace();
    }
}
