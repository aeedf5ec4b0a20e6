/*
 * Reports a bank's sales between two chosen dates. The two date buttons set the range, and
 * loadReport asks the server for the report with OkHttp. The response goes to
 * RapportResponseHandler, which gets this activity and the progress dialog. printReport then sends
 * the stored reportJson to whichever printer path fits the device's maker and model. Both the
 * first load and the report button depend on bankInfo, which comes from the "login" preferences.
 */
package com.example.lotto;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import adapter.ReportAdapter;
import app.lotto.flow.PrinterInitRunnable;
import app.lotto.flow.PrinterStartRunnable;
import app.lotto.flow.RapoEndDateListener;
import app.lotto.flow.RapoStartDateListener;
import app.lotto.flow.RapportPrintJob;
import app.lotto.flow.RapportPrintTask;
import app.lotto.flow.RapportResponseHandler;
import model.ReportRow;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The bank's report between two dates: totals and one line per draw, filled by
 * RapportResponseHandler, printed in full or as a summary on the device's printer.
 */
public class RapoActivity extends AppCompatActivity {
    /**
     * Each picker's listener receives this activity, so the date chosen in it reaches the
     * activity's own fields and buttons.
     */
    public DatePickerDialog startDatePicker, endDatePicker;
    public Button startDateButton, endDateButton, reportButton, printButton, summaryButton;
    public TextView totalTicketsView, totalWinningTicketsView, totalCanceledTicketsView, totalSalesView, totalPayoutView,
            totalBalanceView;
    public ListView reportListView;
    public ReportAdapter reportAdapter;
    /**
     * bankInfo stays null when no usable "Bank" entry is stored. In that case loadReport does
     * nothing.
     */
    public JSONObject bankInfo = null;
    /**
     * reportJson stays null until a report is stored, and printReport returns at once while it is
     * null.
     */
    public JSONObject reportJson = null;
    public JSONArray rapportsArray;
    public ReportRow reportRow;
    public ArrayList<ReportRow> reportRows = new ArrayList<>();
    public int totalTickets, totalWinningTickets, totalCanceledTickets, totalSales, totalPayout;
    public String startDateText, endDateText, reportDateText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rapo);

        // Both pickers open on today's date, and Calendar.MONTH counts from 0.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        startDatePicker = new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, new RapoStartDateListener(this), year, month, day);
        endDatePicker = new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, new RapoEndDateListener(this), year, month, day);

        startDateButton = findViewById(R.id.et_datedebut);
        endDateButton = findViewById(R.id.et_datefin);
        // The 0-based month is shifted to 1-based for formatDate: March is 2, which becomes 3,
        // giving "Mas".
        startDateButton.setText(formatDate(day, month + 1, year));
        endDateButton.setText(formatDate(day, month + 1, year));
        reportButton = findViewById(R.id.btn_rapot);
        printButton = findViewById(R.id.btn_print_rapo);
        summaryButton = findViewById(R.id.btn_print_rezime);
        totalTicketsView = findViewById(R.id.tv_total_tike);
        totalWinningTicketsView = findViewById(R.id.tv_total_genyen);
        totalCanceledTicketsView = findViewById(R.id.tv_total_anile);
        totalSalesView = findViewById(R.id.tv_total_vant);
        totalPayoutView = findViewById(R.id.tv_total_pet);
        totalBalanceView = findViewById(R.id.tv_total_balans);

        try {
            // The stored bank is a JSON string wrapped in "nameValuePairs". If it is missing, the
            // empty default makes the JSONObject constructor throw. The catch then leaves bankInfo
            // null and skips the first load.
            bankInfo = new JSONObject(getSharedPreferences("login", Context.MODE_PRIVATE).getString("Bank", "")).getJSONObject("nameValuePairs");
            // The first load asks for today to today, because both buttons start on today's date.
            loadReport();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        reportButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    loadReport();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        printButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                printReport(true);
            }
        });
        summaryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                printReport(false);
            }
        });
    }

    // Formats a date as "day Mon year" with Creole month abbreviations
    public final String formatDate(int day, int month, int year) {
        String[] months = {"Jan", "Fev", "Mas", "Avr", "Me", "Jen", "Jwi", "Daw", "Sept", "Okt", "Nov", "Des"};
        // A month outside 1–12 falls back to "Jan" instead of indexing out of range: month 0 or 13
        // gives "Jan".
        return day + " " + (month >= 1 && month <= 12 ? months[month - 1] : "Jan") + " " + year;
    }

    public void showdatedebu(View view) {
        // Shows the start picker, already set to the date it last had.
        startDatePicker.show();
    }

    public void showdatefin(View view) {
        endDatePicker.show();
    }

    /**
     * Asks the server for the bank's report between the two dates shown.
     */
    public final void loadReport() throws JSONException {
        // Without a stored "Bank" entry there is no report to ask for, and one without "id"
        // throws before the dialog is shown.
        if (bankInfo == null) {
            return;
        }
        // The id is parsed before the dialog is shown, so if the parse fails no dialog is left on
        // the screen.
        int bankId = Integer.parseInt(bankInfo.getString("id"));

        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setTitle("Chajman");
        dialog.setMessage("Tanpri Tann...");
        // The dialog can't be closed by back or by an outside tap. It is handed to the response
        // handler together with the call.
        dialog.setCancelable(false);
        dialog.show();

        // The list is replaced on each request rather than cleared, so a new load starts from no
        // rows.
        reportRows = new ArrayList<>();
        // The dates go as the buttons' labels in "day Mon year" form. The server receives them in
        // that text form.
        String url = getString(R.string.api_server) + "rapport?bank_id=" + bankId + "&datdebut=" + startDateButton.getText()
                + "&datfin=" + endDateButton.getText();
        Call call = new OkHttpClient().newCall(new Request.Builder().url(url).build());
        // enqueue returns at once, and the response reaches RapportResponseHandler on an OkHttp
        // worker thread, not on the UI thread.
        call.enqueue(new RapportResponseHandler(this, dialog));
    }

    /**
     * Prints the loaded report on the device's printer, as tickets are printed: the woyou printer
     * on SUNMI, the ipos and thermal printers on alps and TPS devices, the Bluetooth printer
     * elsewhere. full adds the lines of each draw to the totals. Where no ipos service is bound
     * (TPS devices of other makers), the ipos print throws and the thermal printer prints alone.
     */
    public void printReport(boolean full) {
        if (reportJson == null) {
            return;
        }
        App app = App.instance;
        // The order of checks matters: SUNMI wins first, then alps, "unknow" or a listed model,
        // and every other device falls to the Bluetooth printer.
        String manufacturer = Build.MANUFACTURER;
        List<String> thermalModels = Arrays.asList("alps POSH5-OS01", "alpsll 5501L", "TPS390", "TPS320", "TPS520",
                "TPS570", "TPS900", "TPS900B", "POSC-OS01");
        if (TextUtils.equals(manufacturer, "SUNMI")) {
            if (full) {
                app.printReportPosSimple(reportJson);
            } else {
                app.printReportPos(reportJson);
            }
        } else if (manufacturer.equalsIgnoreCase("alps") || manufacturer.equalsIgnoreCase("unknow")
                || thermalModels.contains(Build.MODEL)) {
            if (full) {
                // The ipos print is wrapped in its own catch so that its failure does not stop the
                // thermal print that follows.
                try {
                    app.printReportIposSimple(reportJson);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The printer is started before the report prints, on the same thread.
                new Thread(() -> {
                    new PrinterStartRunnable(app).run();
                    new RapportPrintTask(app, reportJson).run();
                }).start();
            } else {
                try {
                    app.printReportIpos(reportJson);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The summary uses the same pattern as the full report with its own start and
                // print steps: the printer is made ready first, then the job runs on one
                // background thread.
                new Thread(() -> {
                    new PrinterInitRunnable(app).run();
                    new RapportPrintJob(app, reportJson).run();
                }).start();
            }
        } else if (full) {
            // Every device that is neither SUNMI nor a listed thermal model prints over Bluetooth.
            app.printReportSerial(reportJson);
        } else {
            app.printSummarySerial(reportJson);
        }
    }
}
