/*
 * Turns the report response into RapoActivity state. Grand totals, dates and per-draw rows go into
 * the activity's fields, the totals go into its text views, and the rows go into a ReportAdapter
 * bound to the report list. The progress dialog closes on both success and failure; a non-success
 * status changes nothing else. Parsing stops at the first JSONException, which leaves any fields
 * already assigned in place.
 */
package app.lotto.flow;

import android.app.ProgressDialog;

import com.example.lotto.R;
import com.example.lotto.RapoActivity;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import adapter.ReportAdapter;
import model.ReportRow;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * OkHttp callback for the report request. It reads the body on OkHttp's thread, then parses it and
 * fills RapoActivity's fields and views on the UI thread.
 */
public class RapportResponseHandler implements Callback {

    public final RapoActivity rapoActivity;
    public final ProgressDialog progressDialog;

    public RapportResponseHandler(RapoActivity activity, ProgressDialog pd) {
        rapoActivity = activity;
        progressDialog = pd;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Dialog.dismiss may be called from any thread, so this runs directly on OkHttp's callback
        // thread.
        progressDialog.dismiss();
        e.printStackTrace();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {

        // Dismissed before the status check so that the dialog also closes on error statuses.
        progressDialog.dismiss();

        // Handle the response
        if (response.isSuccessful()) {

            // Get the response body as Strings
            final String body = response.body().string();

            // The body was read to a string before this post, because the response is closed right
            // after posting and possibly before the UI runnable runs.
            rapoActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    try {
                        // Fields are set in order, so a missing key such as GrandTotalP leaves the
                        // earlier ones assigned and the views untouched.
                        rapoActivity.reportJson = new JSONObject(body);
                        rapoActivity.rapportsArray = rapoActivity.reportJson.getJSONArray("Rapports");

                        rapoActivity.totalWinningTickets = rapoActivity.reportJson.getInt("GTotalTicketG");
                        rapoActivity.totalCanceledTickets = rapoActivity.reportJson.getInt("GTotalTicketCanceled");
                        rapoActivity.totalTickets = rapoActivity.reportJson.getInt("Grandtotal");
                        rapoActivity.totalSales = rapoActivity.reportJson.getInt("GrandTotalV");
                        rapoActivity.totalPayout = rapoActivity.reportJson.getInt("GrandTotalP");
                        rapoActivity.startDateText = rapoActivity.reportJson.getString("DateDebut");
                        rapoActivity.endDateText = rapoActivity.reportJson.getString("DateFin");
                        rapoActivity.reportDateText = rapoActivity.reportJson.getString("DateRapport");

                        for(int i = 0 ; i < rapoActivity.rapportsArray.length() ; i++){
                            JSONObject obj = rapoActivity.rapportsArray.getJSONObject(i);

                            rapoActivity.reportRow = new ReportRow(obj.getString("tirage"),obj.getString("nbr_ticket"),obj.getString("nbr_tck_gagnant"),obj.getString("total_v"),obj.getString("total_p"),obj.getString("balans"));
                            // Rows are appended to the activity's existing list, so a second
                            // response adds its draws after the first; reportRow ends up holding
                            // the last row.
                            rapoActivity.reportRows.add(rapoActivity.reportRow);
                        }

                        String strTotalTickets = String.valueOf(rapoActivity.totalTickets);
                        rapoActivity.totalTicketsView.setText(strTotalTickets);

                        String strWinningTickets = String.valueOf(rapoActivity.totalWinningTickets);
                        rapoActivity.totalWinningTicketsView.setText(strWinningTickets);

                        String strCanceledTickets = String.valueOf(rapoActivity.totalCanceledTickets);
                        rapoActivity.totalCanceledTicketsView.setText(strCanceledTickets);

                        String strTotalSales = String.valueOf(rapoActivity.totalSales);
                        rapoActivity.totalSalesView.setText(strTotalSales);

                        String strTotalPayout = String.valueOf(rapoActivity.totalPayout);
                        rapoActivity.totalPayoutView.setText(strTotalPayout);

                        // The balance is derived here rather than read from JSON: 12000 in sales
                        // and 7500 in payout shows 4500.
                        int balance = rapoActivity.totalSales - rapoActivity.totalPayout;
                        String strTotalBalance = String.valueOf(balance);

                        rapoActivity.totalBalanceView.setText(strTotalBalance);

                        // Get a reference to the ListView, and attach the adapter to the listView.
                        rapoActivity.reportListView = rapoActivity.findViewById(R.id.rapport_list);

                        // A new adapter is built on every response over the same reportRows list.
                        rapoActivity.reportAdapter = new ReportAdapter(rapoActivity, rapoActivity.reportRows);
                        rapoActivity.reportListView.setAdapter(rapoActivity.reportAdapter);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        // Closed for every status; a successful body was already consumed above.
        response.close();
    }
}
