/*
 * Shows the bank's winning tickets for a date range and prints them. onCreate sets up two date
 * pickers, writes today's date into both date buttons, reads the bank from the "login"
 * preferences, runs a first report and checks for a printer. loadReport sends the two button texts
 * and bank_id to list/wintickets. On the UI thread it keeps only entries whose wincheck is 1 in
 * winningTickets, stores DateRapport and binds the list through TicketAdapter. The print button
 * hands both values to App.instance, by the built-in path on SUNMI devices or by Bluetooth when a
 * printer address is saved.
 */
package com.example.lotto;

import adapter.TicketAdapter;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.lotto.flow.CloseDialogListener;
import app.lotto.flow.TicketDateOneListener;
import app.lotto.flow.TicketDateTwoListener;

import model.Ticket;

public class TicketgenyenActivity extends AppCompatActivity {
    /**
     * Null until onCreate parses the stored bank; loadReport returns early while it is null.
     */
    public JSONObject bankInfo = null;
    public DatePickerDialog startDatePicker;
    public DatePickerDialog endDatePicker;
    public Button reportButton, printButton, dateStartButton, dateEndButton;

    public ListView ticketsList;
    public TicketAdapter ticketsAdapter;
    /**
     * Replaced by a fresh list at the start of each loadReport and filled on the UI thread when
     * the response arrives; the print button sends whatever it holds at that moment.
     */
    public ArrayList<Ticket> winningTickets = new ArrayList<>();
    public JSONArray ticketsArray;
    public JSONObject reportJson;
    /**
     * Set from DateRapport by a successful report; stays null until then, and the print button
     * passes it as it is.
     */
    public String reportDate = null;
    /**
     * Empty means no Bluetooth printer address is saved; filled from the "blthPrinter"
     * preferences.
     */
    public String printerAddress = "";

    public void onBackPressed() {
        Intent localIntent = new Intent(this, VenteActivity.class);
        localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.startActivity(localIntent);

        super.onBackPressed();
    }
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_ticketgenyen);

        // Start date
        TicketDateOneListener startDateListener = new TicketDateOneListener(this);
        // Calendar months are zero-based, which is what DatePickerDialog expects, so no 1 is added
        // here, unlike in currentDate.
        Calendar startCalendar = Calendar.getInstance();
        int year = startCalendar.get(Calendar.YEAR);
        int month = startCalendar.get(Calendar.MONTH);
        int day = startCalendar.get(Calendar.DAY_OF_MONTH);
        // Both pickers open on today's date.
        startDatePicker = new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, startDateListener, year, month, day);

        // End date
        TicketDateTwoListener endDateListener = new TicketDateTwoListener(this);
        Calendar endCalendar = Calendar.getInstance();
        year = endCalendar.get(Calendar.YEAR);
        month = endCalendar.get(Calendar.MONTH);
        day = endCalendar.get(Calendar.DAY_OF_MONTH);
        endDatePicker = new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, endDateListener, year, month, day);

        this.dateStartButton = this.findViewById(R.id.et_datedebut);
        this.dateEndButton = this.findViewById(R.id.et_datefin);
        // Both buttons show today's date in formatDate's text form, and loadReport sends these
        // texts unchanged as datdebut and datfin, so the server receives that form.
        this.dateStartButton.setText(this.currentDate());
        this.dateEndButton.setText(this.currentDate());
        this.reportButton = this.findViewById(R.id.btn_rapot);
        this.printButton = this.findViewById(R.id.empresyonwinticket);

        try {
            // A missing or malformed "Bank" entry throws before loadReport and checkPrinter run,
            // leaving bankInfo null and printerAddress empty.
            SharedPreferences localSharedPreferences = this.getSharedPreferences("login", Context.MODE_PRIVATE);
            this.bankInfo = new JSONObject(localSharedPreferences.getString("Bank", "")).getJSONObject("nameValuePairs");
            this.loadReport();
            // Read here for the print button; checkPrinter reads the same key again for devices
            // that need Bluetooth.
            this.printerAddress = getSharedPreferences("blthPrinter", Context.MODE_PRIVATE).getString("SGL_PRINTER_BLTH", "");
            checkPrinter();
        } catch (JSONException jSONException) {
            jSONException.printStackTrace();
        }

        //Report button
        View.OnClickListener reportListener = new View.OnClickListener() {
            public void onClick(View param1View) {
                try {
                    TicketgenyenActivity.this.loadReport();
                } catch (JSONException jSONException) {
                    jSONException.printStackTrace();
                }
            }
        };

        //Print button
        View.OnClickListener printListener = new View.OnClickListener() {
            public void onClick(View param1View) {
                // SUNMI devices print on their built-in printer. Other devices print over
                // Bluetooth only when an address is saved; otherwise the click does nothing.
                if(TextUtils.equals(Build.MANUFACTURER, "SUNMI")){
                    App.instance.startPrintTicketGenyen(winningTickets, reportDate);
                } else {
                    if (!printerAddress.equalsIgnoreCase("")){
                        App.instance.startPrintTicketGenyenBTPrinter(winningTickets, reportDate);
                    }
                }
            }
        };

        this.reportButton.setOnClickListener(reportListener);
        this.printButton.setOnClickListener(printListener);
    }

    public final void checkPrinter(){
        // Matched by exact, case-sensitive equality with Build.MANUFACTURER. A device on this list
        // is taken to have a built-in printer and gets no Bluetooth setup. The repeated last entry
        // does not change the result.
        List<String> listIntegratedPrinter = Arrays.asList("Mobiwire",
                "MOBIIOT",
                "SUNMI",
                "alps",
                "POS-OS01",
                "POSC-OS01",
                "TPS390",
                "TPS320",
                "TPS520",
                "TPS570",
                "TPS900",
                "TPS900B",
                "unknow",
                "POSC-OS01");

        if(!listIntegratedPrinter.contains(Build.MANUFACTURER)){
            this.printerAddress = this.getSharedPreferences("blthPrinter", Context.MODE_PRIVATE).getString("SGL_PRINTER_BLTH", "");

            // With no saved address the warning is shown and ConnecterbluetoothActivity is started
            // right away, without waiting for the Ok button.
            if(printerAddress.equalsIgnoreCase("")){
                new AlertDialog.Builder(this)
                        .setTitle("Erè")
                        .setIcon(R.drawable.ic_warning)
                        .setMessage("Konekte yon enprimant tanpri")
                        .setPositiveButton("Ok", new CloseDialogListener(this))
                        .show();
                startActivity(new Intent(TicketgenyenActivity.this, ConnecterbluetoothActivity.class));
            }else{
                // Locates and connects the saved printer through the application object, then
                // writes a single newline to its stream; an IOException there is only logged.
                App.instance.findBluetoothPrinter();
                App.instance.connectBluetooth();
                try {
                    App.instance.outputStream.write("\n".getBytes());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    // Format the date with the Creole month name
    public final String formatDate(int day, int month, int year){
        // The month argument is 1-based, and any value outside 1 to 12 keeps the initial "Jan".
        // The day is not padded, so day 7 with month 3 gives "7 Mas" followed by a space and the
        // year.
        String d = String.valueOf(day);
        String m = "Jan";
        if(month == 1){
            m = "Jan";
        }else if(month == 2){
            m = "Fev";
        }else if(month == 3){
            m = "Mas";
        }else if(month == 4){
            m = "Avr";
        }else if(month == 5){
            m = "Me";
        }else if(month == 6){
            m = "Jen";
        }else if(month == 7){
            m = "Jwi";
        }else if(month == 8){
            m = "Daw";
        }else if(month == 9){
            m = "Sept";
        }else if(month == 10){
            m = "Okt";
        }else if(month == 11){
            m = "Nov";
        }else if(month == 12){
            m = "Des";
        }

        String p = String.valueOf(year);

        return d + " " + m + " " + p;
    }

    /**
     * Both take a View, the form an android:onClick handler needs; each only shows the picker
     * built in onCreate.
     */
    public void showdatedebu(View paramView) { this.startDatePicker.show(); }

    public void showdatefin(View paramView) { this.endDatePicker.show(); }

    /**
     * Fetch data ticked gen yen from server .
     * @throws JSONException
     */
    public final void loadReport() throws JSONException {
        // Without a stored "Bank" entry there is no list to ask for, and one without "id" throws
        // before the dialog is shown; a non-numeric id throws an uncaught NumberFormatException.
        if (this.bankInfo == null) {
            return;
        }
        int bankId = Integer.parseInt(this.bankInfo.getString("id"));

        // Affichage du ProgreesDialog
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setTitle("Chajman");
        dialog.setMessage("Tanpri Tann...");
        dialog.setCancelable(false);
        dialog.show();

        // A new list object rather than clear(), so the adapter bound by the previous load keeps
        // its old list until the response binds a new one.
        this.winningTickets = new ArrayList<>();

        String startDateString = this.dateStartButton.getText().toString();
        String endDateString = this.dateEndButton.getText().toString();

        String url = getString(R.string.api_server)+"list/wintickets?"+"bank_id="+bankId+"&datdebut="+startDateString+"&datfin="+endDateString;
        Call call = new OkHttpClient().newCall(new Request.Builder().url(url).build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure only closes the dialog and logs; the screen keeps the previous
                // list.
                dialog.dismiss();
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The dialog is dismissed on OkHttp's worker thread before the body is read;
                // Dialog.dismiss can be called off the UI thread.
                dialog.dismiss();
                // Read data in the worker thread
                if (response.isSuccessful()) {
                    // string() reads the whole body into memory here; only JSON parsing and view
                    // updates move to the UI thread below.
                    final String body = response.body().string();

                    TicketgenyenActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                reportJson = new JSONObject(body);
                                ticketsArray = reportJson.getJSONArray("Tickets");
                                reportDate = reportJson.getString("DateRapport");
                                // Only entries with wincheck 1 get past the check below, so every
                                // kept ticket is labelled "GENYEN".
                                String winState = "";

                                for (int i = 0; i < ticketsArray.length(); i++) {
                                    JSONObject ticketItem = ticketsArray.getJSONObject(i);
                                    int winCheck = ticketItem.getInt("wincheck");
                                    if(winCheck == 1){
                                        int sequence = ticketItem.getInt("sequence");
                                        int betAmount = ticketItem.getInt("price");
                                        int winAmount = ticketItem.getInt("winamout");

                                        if(winCheck == 1){
                                            winState = "GENYEN";
                                        }

                                        // Read as a long and turned into text, so ticket numbers
                                        // beyond the int range are kept whole.
                                        String ticketnumber = String.valueOf(ticketItem.getLong("ticket_number"));
                                        Ticket ticketData = new Ticket(sequence, betAmount, winAmount, ticketnumber, winState);

                                        winningTickets.add(ticketData);
                                    }
                                }

                                // A new adapter is bound on each load, so the list shows exactly
                                // this response's winners.
                                ticketsList = (ListView)TicketgenyenActivity.this.findViewById(R.id.lvticketjounen);
                                ticketsAdapter =new TicketAdapter(TicketgenyenActivity.this, winningTickets);
                                ticketsList.setAdapter(ticketsAdapter);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                // Runs for both outcomes; an unsuccessful response changes nothing on screen.
                response.close();
            }
        });
    }

    /**
     * Calendar.MONTH is zero-based, so 1 is added to match formatDate's 1-based months.
     */
    public final String currentDate() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH)+1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        return formatDate(day, month, year);
    }
}
