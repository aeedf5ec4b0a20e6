/*
 * Looks up and pays tickets by number for the bank stored at login. onCreate picks a device
 * identifier once and wires five buttons. View and pay each re-read the bank from the "login"
 * preferences and build a GET URL carrying deviceId, bank_id and the typed ticket number. Each
 * then queues an OkHttp call whose callback receives this activity and a blocking progress dialog.
 * Pay starts hidden and proceeds only when ticketInfo holds a ticket_number. Reset rewrites the
 * stored ticket list and returns to VenteActivity, two buttons open report screens, and Back
 * restarts VenteActivity as the root of a fresh task.
 */
package com.example.lotto;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.lotto.flow.TicketCheckCallback;
import app.lotto.flow.TicketPayCallback;

import model.Bet;

public class TicketActivity extends AppCompatActivity {
    public EditText ticketNumberInput;
    public Button viewButton, payButton, resetButton, winTicketsButton, dayButton;
    public TextView statusLabel, winLabel, numberLabel;
    public String deviceId;

    /**
     * Filled by loadBankInfo from the stored "Bank" entry; null until the first view or pay click.
     */
    public JSONObject bankInfo = null;
    /**
     * Read by the pay listener, which needs it non-null and carrying "ticket_number" before a
     * payment request is sent.
     */
    public JSONObject ticketInfo = null;
    public JSONArray tickets;

    /**
     * Serialized by saveTickets to the "list" preferences under "List_key".
     */
    public ArrayList<Bet> selectedTickets = new ArrayList<Bet>();
    public ArrayList<Bet> savedTickets = new ArrayList<Bet>();

    /**
     * CLEAR_TASK together with NEW_TASK removes every activity in the task, so VenteActivity
     * becomes its only entry; super.onBackPressed then finishes this one.
     */
    public void onBackPressed() {
        Intent localIntent = new Intent(this, VenteActivity.class);
        localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.startActivity(localIntent);

        super.onBackPressed();
    }
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_ticket);

        this.ticketNumberInput = (EditText)this.findViewById(R.id.et_nimewo_tk);
        this.viewButton = (Button)this.findViewById(R.id.btn_chache_tk);
        this.payButton = (Button)this.findViewById(R.id.btn_PayerTicket);
        this.resetButton = (Button)this.findViewById(R.id.btn_rejwe_tk);
        this.winTicketsButton = (Button)this.findViewById(R.id.tikegenyen);
        this.dayButton = (Button)this.findViewById(R.id.tikejounen);
        this.statusLabel = this.findViewById(R.id.tv_textgen);
        this.payButton.setVisibility(View.GONE);
        this.winLabel = this.findViewById(R.id.Gen);
        this.numberLabel = this.findViewById(R.id.tv_numewo_tk);

        //Get device serial ID
        String serialId = null;
        // Below API level 29 the telephony device ID is preferred, falling back to ANDROID_ID when
        // it is null. From 29 on, ordinary apps cannot read that ID, so ANDROID_ID is used.
        if (Build.VERSION.SDK_INT < 29) {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if(telephonyManager.getDeviceId() != null){
                serialId = telephonyManager.getDeviceId();
            }else {
                serialId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        } else {
            serialId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        deviceId  = serialId;

        //Search button listener
        View.OnClickListener viewListener = new View.OnClickListener() {
            public void onClick(View param1View) {
                // Affichage du ProgreesDialog
                final ProgressDialog dialog = new ProgressDialog(TicketActivity.this);
                dialog.setTitle("Chajman");
                dialog.setMessage("Tanpri Tann...");
                dialog.setCancelable(false);
                dialog.show();
                try {
                    // Reloaded on each click so the request uses the bank currently stored at
                    // login.
                    TicketActivity.this.loadBankInfo();

                    // If the stored bank JSON is missing or unparsable, the catch below logs it
                    // and closes the dialog shown above.
                    int bankId = bankInfo.getInt("id");
                    // The ticket number is encoded as a query value.
                    String url = getString(R.string.api_server)+"view/ticket?"+"deviceId="+deviceId+"&bank_id="+bankId+"&ticket_number="+Uri.encode(ticketNumberInput.getText().toString());

                    // Each click builds a new OkHttpClient; the call is queued, so the click
                    // handler returns at once.
                    Call call = new OkHttpClient().newCall(new Request.Builder().url(url).build());
                    call.enqueue(new TicketCheckCallback(TicketActivity.this, dialog));
                } catch (JSONException jSONException) {
                    jSONException.printStackTrace();
                    dialog.dismiss();
                }
            }
        };

        //Payer button listener
        View.OnClickListener payListener = new View.OnClickListener() {
            public void onClick(View param1View) {
                try {
                    // The returned value is discarded: the call only checks that the key exists,
                    // since a missing key throws JSONException and skips payTicket.
                    TicketActivity.this.ticketInfo.getString("ticket_number");
                    TicketActivity.this.payTicket();
                } catch (JSONException jSONException) {
                    jSONException.printStackTrace();
                }
            }
        };

        //Reset button listener
        View.OnClickListener resetListener = new View.OnClickListener() {
            public void onClick(View param1View) {
                // Clearing then saving writes an empty list; the second save stores whatever
                // savedTickets holds. Afterwards both fields refer to the same list object.
                TicketActivity.this.selectedTickets.clear();
                TicketActivity.this.saveTickets();
                TicketActivity.this.selectedTickets = TicketActivity.this.savedTickets;
                TicketActivity.this.saveTickets();
                Intent intent = new Intent(TicketActivity.this, VenteActivity.class);
                TicketActivity.this.startActivity(intent);
                TicketActivity.this.finish();
            }
        };

        //WinTicket button listener
        View.OnClickListener winListener = new View.OnClickListener() {
            public void onClick(View param1View) {
                Intent intent = new Intent(TicketActivity.this, TicketgenyenActivity.class);
                TicketActivity.this.startActivity(intent);
            }
        };

        //Tikejounen button listener
        View.OnClickListener dayListener = new View.OnClickListener() {
            public void onClick(View param1View) {
                Intent intent = new Intent(TicketActivity.this, TikejounenActivity.class);
                TicketActivity.this.startActivity(intent);
            }
        };

        this.viewButton.setOnClickListener(viewListener);
        this.payButton.setOnClickListener(payListener);
        this.resetButton.setOnClickListener(resetListener);
        this.winTicketsButton.setOnClickListener(winListener);
        this.dayButton.setOnClickListener(dayListener);
    }

    /**
     * Load bank info
     * @throws JSONException
     */
    public final void loadBankInfo() throws JSONException {
        // Parses the "Bank" text kept in the "login" preferences and keeps its inner
        // nameValuePairs object, which holds the id field. A missing or malformed entry throws
        // JSONException to the caller.
        SharedPreferences localSharedPreferences = this.getSharedPreferences("login", Context.MODE_PRIVATE);
        this.bankInfo = new JSONObject(localSharedPreferences.getString("Bank", "")).getJSONObject("nameValuePairs");
    }

    /**
     * Send a request to the server to pay the ticket whose number was entered
     */
    public void payTicket() {
        // Affichage du ProgreesDialog
        final ProgressDialog dialog = new ProgressDialog(this);
        // Same pattern as the view listener: the dialog is dismissed here only when the bank id
        // cannot be read; otherwise it goes to TicketPayCallback along with this activity.
        dialog.setTitle("Peye...");
        dialog.setMessage("Tanpri Tann...");
        dialog.setCancelable(false);
        dialog.show();
        try {
            this.loadBankInfo();

            int bankId = bankInfo.getInt("id");
            // Same query as the view request, sent to the payer/ticket path instead.
            String url = getString(R.string.api_server)+"payer/ticket?"+"deviceId="+deviceId+"&bank_id="+bankId+"&ticket_number="+Uri.encode(ticketNumberInput.getText().toString());

            Call call = new OkHttpClient().newCall(new Request.Builder().url(url).build());
            call.enqueue(new TicketPayCallback(TicketActivity.this, dialog));
        } catch (JSONException jSONException) {
            jSONException.printStackTrace();
            dialog.dismiss();
        }
    }

    /**
     * Save the selected tickets list in the sharedPreferences using gson
     */
    public void saveTickets() {
        // Gson writes the whole list as JSON text, replacing any earlier value; apply commits
        // asynchronously, so the write may finish after this method returns.
        SharedPreferences localSharedPreferences = this.getSharedPreferences("list", Context.MODE_PRIVATE);
        SharedPreferences.Editor localEditor = localSharedPreferences.edit();
        String str = new Gson().toJson(this.selectedTickets);
        localEditor.putString("List_key", str);
        localEditor.apply();
    }
}
