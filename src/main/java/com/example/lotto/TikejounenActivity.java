/*
 * Shows the tickets sold by the logged-in bank over a date range and can print them. On creation,
 * both date buttons show today's date as built by formatDate, the bank record is read from the
 * "login" preferences, and loadTickets fetches the list once. The report button repeats the fetch
 * using whatever text the two date buttons show. loadTickets queries the server asynchronously
 * with OkHttp, parses the JSON reply on the UI thread into ticketItems and reportDate, and binds a
 * new TicketAdapter to the list. The print button passes those two fields to the app's invoice
 * printer, so it prints the list as it stands, which loadTickets empties as soon as a new request
 * starts.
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

import model.Ticket;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import app.lotto.flow.TikejounenDateOneListener;
import app.lotto.flow.TikejounenDateTwoListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TikejounenActivity extends AppCompatActivity {

    /**
     * Passed unchanged as the third Ticket constructor argument for every ticket built from the
     * server reply.
     */
    public static final int DEFAULT_ARG = 0;
    public Button endDateButton;
    public Button printButton;
    public ListView ticketListView;
    public TicketAdapter ticketAdapter;
    public JSONObject reportJson;
    public JSONArray ticketArray;
    public DatePickerDialog startDatePicker;
    public DatePickerDialog endDatePicker;
    public Button reportButton;
    public Button startDateButton;
    /**
     * Holds the object found under "nameValuePairs" in the stored bank JSON. It stays null when
     * that JSON is missing or unparsable, and loadTickets then does nothing.
     */
    public JSONObject bankInfo = null;
    /**
     * Replaced by a fresh list at the start of each load and filled on the UI thread, so a print
     * pressed mid-load sees an empty or partial list.
     */
    public ArrayList<Ticket> ticketItems = new ArrayList<>();
    /**
     * Stays null until a reply with "DateRapport" has been parsed, and that value is what the
     * print button sends.
     */
    public String reportDate = null;

    @Override
    public void onBackPressed() {
        // The clear-task flags make the sale screen the root of a new task, so back from it does
        // not return here.
        Intent page = new Intent(this, VenteActivity.class);
        page.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(page);
        // The superclass call then finishes this activity after the new one has been started.
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tikejounen);

        // Both date listeners receive this activity, so they can reach its public fields such as
        // the two date buttons.
        DatePickerDialog.OnDateSetListener startDateListener = new TikejounenDateOneListener(this);

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // The picker opens on today's date in the legacy light theme; only its listener decides
        // what happens with the chosen date.
        startDatePicker = new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, startDateListener, year, month, day);
        // Date Picker2 Listener
        DatePickerDialog.OnDateSetListener endDateListener = new TikejounenDateTwoListener(this);

        Calendar endCalendar = Calendar.getInstance();
        int endYear = endCalendar.get(Calendar.YEAR);
        int endMonth = endCalendar.get(Calendar.MONTH);
        int endDay = endCalendar.get(Calendar.DAY_OF_MONTH);

        endDatePicker = new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, endDateListener, endYear, endMonth, endDay);

        startDateButton = (Button) findViewById(R.id.et_datedebut);
        endDateButton = (Button) findViewById(R.id.et_datefin);
        // Both bounds start as today, so the first load asks for a single day.
        startDateButton.setText(todayDate());
        endDateButton.setText(todayDate());

        reportButton = (Button) findViewById(R.id.btn_rapot);
        printButton = (Button) findViewById(R.id.empresyonticketvannyo);

        try {
            SharedPreferences preferences = getSharedPreferences("login", Context.MODE_PRIVATE);
            // Any parse failure of the stored bank JSON is only logged, which leaves bankInfo
            // null and skips the first load.
            String s = preferences.getString("Bank", "");

            // An empty stored string cannot be parsed and throws, which lands in the catch below.
            JSONObject jsonObject = new JSONObject(s);
            // The bank data is stored wrapped in a "nameValuePairs" object, and the fields are
            // read from inside it.
            bankInfo = jsonObject.getJSONObject("nameValuePairs");

            loadTickets();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    loadTickets();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Printing is only supported on the built-in SUNMI printer
                if (TextUtils.equals(Build.MANUFACTURER, "SUNMI")) {
                    // ticketItems and reportDate are passed as they are at the moment of the
                    // click, with no check that a load has finished.
                    App.instance.printInvoice(ticketItems, reportDate);
                }
            }
        });
    }

    public void showdatedebu(View v) {
        startDatePicker.show();
    }

    public void showdatefin(View v) {
        endDatePicker.show();
    }


    public final void loadTickets() throws JSONException {
        // Without a stored "Bank" entry there is no list to ask for, and one without "id" throws
        // before the loading dialog is shown.
        if (bankInfo == null) {
            return;
        }
        // The bank id is sent as a number, so a stored id is parsed to an int before the request
        // is built.
        int bankId = Integer.parseInt(bankInfo.getString("id"));

        final ProgressDialog loadingDialog = new ProgressDialog(TikejounenActivity.this);
        loadingDialog.setTitle("Chajman");
        loadingDialog.setMessage("Tanpri Tann...");
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        // A new list is allocated rather than cleared, so the adapter still bound to the view
        // keeps showing the old list until the reply is bound.
        ticketItems = new ArrayList<>();

        String datdebut = startDateButton.getText().toString();
        String datfin = endDateButton.getText().toString();

        // The date bounds are sent in the same display form the buttons show, for example "5 Mas"
        // followed by the year.
        String path = getString(R.string.api_server) + "list/tickets" + "?bank_id=" + bankId + "&datdebut=" + datdebut + "&datfin=" + datfin;

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(path).build();

        Call call = client.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The dialog closes on any reply, whatever its status; a non-2xx status leaves the
                // screen unchanged and only closes the response.
                loadingDialog.dismiss();

                if (response.isSuccessful()) {
                    // The body is read here on OkHttp's callback thread, before the response is
                    // closed at the end of this method; only the parsed string crosses to the UI
                    // thread.
                    final String responseString = response.body().string();

                    // Fields and views are touched only inside runOnUiThread because enqueue
                    // delivers this callback off the main thread.
                    TikejounenActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                reportJson = new JSONObject(responseString);
                                ticketArray = reportJson.getJSONArray("Tickets");
                                reportDate = reportJson.getString("DateRapport");

                                // Status label is kept from the previous ticket when none of the checks match
                                String status = "";
                                // A missing or mistyped field in any ticket throws out of the
                                // loop, so the tickets parsed so far are kept in ticketItems but
                                // never bound to the list.
                                for (int i = 0; i < ticketArray.length(); i++) {
                                    JSONObject obj = ticketArray.getJSONObject(i);

                                    int sequence = obj.getInt("sequence");
                                    int price = obj.getInt("price");
                                    if (obj.getString("status").equalsIgnoreCase("PENDING")) {
                                        status = "Anrejistre";
                                    }
                                    if (obj.getString("status").equalsIgnoreCase("CREATED")) {
                                        status = "Gate";
                                    }
                                    if (obj.getString("status").equalsIgnoreCase("CANCELED")) {
                                        status = "EFASE";
                                    }
                                    // A winning ticket overrides its server status
                                    if (obj.getInt("wincheck") == 1) {
                                        status = "GENYEN";
                                    }

                                    // The ticket number is read as a long and stored as text, so
                                    // numbers beyond the int range survive.
                                    String ticketNumber = String.valueOf(obj.getLong("ticket_number"));

                                    Ticket ticket = new Ticket(sequence, price, DEFAULT_ARG, ticketNumber, status);
                                    ticketItems.add(ticket);
                                }

                                ticketListView = findViewById(R.id.lvticketjounen);
                                // Each successful load builds a new adapter over the new list
                                // instead of refreshing the old one.
                                ticketAdapter = new TicketAdapter(TikejounenActivity.this, ticketItems);
                                ticketListView.setAdapter(ticketAdapter);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                response.close();
            }

            @Override
            public void onFailure(Call call, IOException e) {
                loadingDialog.dismiss();
                // A network failure only closes the dialog and logs, so the previous list stays on
                // screen while ticketItems has already been emptied.
                e.printStackTrace();
            }
        });
    }

    public final String todayDate() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Calendar.MONTH counts from zero, so it is raised by one before formatting; a MONTH value
        // of 2 becomes 3 and gives "Mas".
        return formatDate(day, ++month, year);
    }

    public final String formatDate(int day, int month, int year) {
        String dateString;
        // This starting value is what remains for any month outside 1 to 12, so 0 or 13 both yield
        // "Jan".
        String monthString = "Jan";

        switch (month) {
            case 1:
                monthString = "Jan";
                break;
            case 2:
                monthString = "Fev";
                break;
            case 3:
                monthString = "Mas";
                break;
            case 4:
                monthString = "Avr";
                break;
            case 5:
                monthString = "Me";
                break;
            case 6:
                monthString = "Jen";
                break;
            case 7:
                monthString = "Jwi";
                break;
            case 8:
                monthString = "Daw";
                break;
            case 9:
                monthString = "Sept";
                break;
            case 10:
                monthString = "Okt";
                break;
            case 11:
                monthString = "Nov";
                break;
            case 12:
                monthString = "Des";
                break;
        }

        // The result has the form day, short month name, year, separated by single spaces, with no
        // zero padding: day 5 gives "5", not "05".
        dateString = day + " " + monthString + " " + year;
        return dateString;
    }
}
