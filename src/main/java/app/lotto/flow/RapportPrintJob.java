/*
 * Prints a report summary receipt from a report JSON object. It loads the logo from a raw
 * resource, reads the grand totals and dates, builds a list of per-draw rows and loads login info.
 * It then sends a header and the grand totals to app.printer. A JSONException or PrinterException
 * stops the job at the point where it occurs and is only printed.
 */
package app.lotto.flow;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.example.lotto.App;
import com.example.lotto.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import exceptions.PrinterException;
import model.ReportRow;

public class RapportPrintJob implements Runnable {
    public final App app;
    public final JSONObject report;

    public RapportPrintJob(App app, JSONObject report) {
       this.app = app;
       this.report = report;
    }

    @Override
    public void run() {
        // The decoded logo and its stream replace any earlier values on app.logo and
        // app.logoStream.
        try {
            app.logoStream = app.getResources().openRawResource(R.raw.imgfich);
            app.logo = BitmapFactory.decodeStream(app.logoStream);

            JSONArray rapports = report.getJSONArray("Rapports");
            int grandTotalTickets = report.getInt("Grandtotal");
            int grandWinningTickets = report.getInt("GTotalTicketG");
            int grandTotalCanceled = report.getInt("GTotalTicketCanceled");
            int grandTotalWin = report.getInt("GrandTotalV");
            int grandTotalPayout = report.getInt("GrandTotalP");
            String reportStartDate = report.getString("DateDebut");
            String reportEndDate = report.getString("DateFin");
            String reportActualDate = report.getString("DateRapport");

            ArrayList<ReportRow> rapportRows = new ArrayList<>();
            // Every row must carry all six keys; a missing one throws JSONException before
            // anything is printed.
            for (int i = 0; i < rapports.length(); i++) {
                JSONObject obj = rapports.getJSONObject(i);
                rapportRows.add(new ReportRow(
                        obj.getString("tirage"),
                        obj.getString("nbr_ticket"),
                        obj.getString("nbr_tck_gagnant"),
                        obj.getString("total_v"),
                        obj.getString("total_p"),
                        obj.getString("balans")
                ));
            }

            // Runs before the header lines that read app.shopInfo and app.bankInfo.
            app.loadLoginInfo();

            app.printer.setFontSize(7);
            app.printer.setLineSpacing(0);
            app.printer.setAlignment(1);
            app.printer.setBold(true);
            // The logo grows by 80 pixels in width and 50 in height, so a 200 by 100 logo prints
            // at 280 by 150.
            Bitmap resizedLogoBitmap = app.scaleBitmap(app.logo, app.logo.getWidth() + 80, app.logo.getHeight() + 50);
            app.printer.printImage(resizedLogoBitmap, true);
            app.printer.setAlignment(1);
            app.printer.feedLines(1);
            app.printer.setTextSize(1);
            app.printer.setTextSize(30);
            app.printer.printLine(app.getString(R.string.app_name));
            app.printer.setBold(false);
            app.printer.setTextSize(25);
            app.printer.printLine(app.shopInfo.name);
            app.printer.printLine(app.shopInfo.address);
            // A missing name key throws JSONException here, after the logo and shop lines have
            // already been sent.
            app.printer.printLine(app.bankInfo.getString("name"));

            app.printer.printLine("--- Rapò ---");
            app.printer.setAlignment(0);

            app.printer.printLine("Soti : " + reportStartDate);
            app.printer.printLine("Pou : " + reportEndDate + "\n");
            app.printer.printLine("Dat Rapò : " + reportActualDate + "\n");
            app.printer.setAlignment(1);
            app.printer.printLine("---- Gran Total ----");
            app.printer.setAlignment(0);
            app.printer.printLine("Total Tikè : " + grandTotalTickets);
            app.printer.printLine("Total Tikè Genyen : " + grandWinningTickets);
            app.printer.printLine("Total Tikè Anile : " + grandTotalCanceled);
            app.printer.printLine("Total Vant : " + grandTotalWin + " HTG");
            app.printer.printLine("Total Pèt : " + grandTotalPayout + " HTG");
            // The balance is computed here as sales minus payout: 5000 in sales and 3200 paid out
            // print 1800 HTG.
            app.printer.printLine("Gran Balans : " + (grandTotalWin - grandTotalPayout) + " HTG");
            app.printer.flush();
            // The data is flushed before the trailing 15-line feed.
            app.printer.feedLines(15);

        } catch (JSONException | PrinterException e) {
            e.printStackTrace();
        }
    }
}
