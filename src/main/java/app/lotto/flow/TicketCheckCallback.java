/*
 * Handles the OkHttp reply to a ticket lookup for TicketActivity. On success the body is read on
 * the network thread, then parsed on the UI thread in two passes: the "Ticket" object drives the
 * number, win and status labels and the pay button, and the "TicketDetail" array becomes Bet
 * objects appended to activity.savedTickets. A failed status shows a warning dialog; a transport
 * failure only dismisses the progress dialog and prints the trace.
 */
package app.lotto.flow;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.view.View;

import model.Bet;
import com.example.lotto.App;
import com.example.lotto.R;
import com.example.lotto.TicketActivity;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketCheckCallback implements Callback {
    public final TicketActivity activity;
    public final ProgressDialog progressDialog;

    public TicketCheckCallback(TicketActivity activity, ProgressDialog progressDialog) {
        this.activity = activity;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Dismissed first so the progress dialog goes away whatever the outcome.
        progressDialog.dismiss();
        if (response.isSuccessful()) {
            // The body must be read here, not inside the UI runnable, because response.close()
            // later in this method will normally run before that runnable does.
            final String body = response.body().string();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // TicketInfo
                        JSONObject ticketInfo = new JSONObject(body);
                        activity.ticketInfo = ticketInfo.getJSONObject("Ticket");

                        // Labels change only when the ticket's bank_id matches the activity's
                        // bank; otherwise parsing goes straight on to the details.
                        if (activity.ticketInfo.getInt("bank_id") == activity.bankInfo.getInt("")) {
                            // wincheck 1 with paycheck 0 is the only case showing the pay button;
                            // paycheck 1 shows the winnings without it, and any other combination
                            // clears the win label.
                            if (activity.ticketInfo.getInt("wincheck") == 1 &&
                                    activity.ticketInfo.getInt("paycheck") == 0) {
                                activity.numberLabel.setText(activity.ticketInfo.getString("ticket_number"));
                                activity.winLabel.setText(activity.ticketInfo.getString("winamout") + "");
                                activity.payButton.setVisibility(View.VISIBLE);
                                activity.statusLabel.setText("------ GEN Pou PEYE ------");
                            } else if (activity.ticketInfo.getInt("wincheck") == 1 &&
                                    activity.ticketInfo.getInt("paycheck") == 1) {
                                activity.numberLabel.setText(activity.ticketInfo.getString("ticket_number"));
                                activity.winLabel.setText(activity.ticketInfo.getString("winamout") + "");
                                activity.statusLabel.setText("------ GEN PEYE DEJA ------");
                            } else {
                                android.widget.Toast.makeText(activity, "", android.widget.Toast.LENGTH_SHORT).show();
                                activity.numberLabel.setText(activity.ticketInfo.getString("ticket_number"));
                                activity.statusLabel.setText("------ GEN ------");
                                activity.winLabel.setText("");
                            }
                        }

                        // TicketDetail
                        JSONObject jsonObject = new JSONObject(body);
                        activity.tickets = jsonObject.getJSONArray("TicketDetail");

                        for (int i = 0; i < activity.tickets.length(); i++) {
                            JSONObject ticket = activity.tickets.getJSONObject(i);
                            Bet bet = new Bet(
                                    ticket.getInt("game_id"),
                                    ticket.getInt("number"),
                                    ticket.getInt("gameoption"),
                                    ticket.getInt(""),
                                    ticket.getInt("promotion_id")
                            );
                            // Bets are appended, so entries added by earlier calls stay in the
                            // list.
                            activity.savedTickets.add(bet);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // App.instance is read on the network thread and handed to the dialog's button
            // listener.
            App app = App.instance;
            // A dialog needs the activity and its UI thread; this callback runs on OkHttp's thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(activity).setTitle("").setIcon(R.drawable.ic_warning)
                            .setMessage("Fich pa disponib").setPositiveButton("", new DismissClickListener(app)).show();
                }
            });
        }
        // Closing releases the connection; the success branch has already consumed the body.
        response.close();
    }

    @Override
    public void onFailure(Call call, IOException e) {
        progressDialog.dismiss();
        // No dialog appears on a transport failure, so the user only sees the progress dialog
        // vanish.
        e.printStackTrace();
    }
}
