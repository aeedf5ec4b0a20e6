/*
 * Prints a full report receipt from a report JSON object. After loading the logo and reading the
 * grand totals, dates and per-draw rows, it refreshes login through App.refreshLogin. It then
 * prints a header, the date lines, one block per draw and the grand totals. Each printer call
 * fetches the printer again through App.getPrinter(app). A missing resource, a printer failure or
 * a missing JSON key stops the job at that point and is only printed.
 */
package app.lotto.flow;

import android.content.res.Resources;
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

public class RapportPrintTask implements Runnable {
    public final App app;
    public final JSONObject report;

    public RapportPrintTask(App app, JSONObject report) {
       this.app = app;
       this.report = report;
    }

    @Override
    public void run() {
        try {
            // A Resources.NotFoundException from this open is caught below along with the other
            // failures.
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
            // Rows keep the order of the Rapports array, which is also their print order; any
            // missing key throws before printing starts.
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

            App.refreshLogin(app);

            App.getPrinter(app).setFontSize(7);
            App.getPrinter(app).setLineSpacing(0);
            App.getPrinter(app).setAlignment(1);
            App.getPrinter(app).setBold(true);
            // Width grows by 80 pixels and height by 50, so a 200 by 100 logo prints at 280 by
            // 150.
            Bitmap resizedLogoBitmap = app.scaleBitmap(app.logo, app.logo.getWidth() + 80, app.logo.getHeight() + 50);
            App.getPrinter(app).printImage(resizedLogoBitmap, true);
            App.getPrinter(app).setAlignment(1);
            App.getPrinter(app).feedLines(1);
            App.getPrinter(app).setTextSize(1);
            App.getPrinter(app).setTextSize(30);
            App.getPrinter(app).printLine(app.getString(R.string.app_name));
            App.getPrinter(app).setBold(false);
            App.getPrinter(app).setTextSize(25);
            App.getPrinter(app).printLine(app.shopInfo.getName());
            App.getPrinter(app).printLine(app.shopInfo.getAddress());
            // A JSONException here comes after the logo and shop lines have been sent, which
            // leaves a partial receipt.
            App.getPrinter(app).printLine(app.bankInfo.getString("name"));

            App.getPrinter(app).printLine("--- Rapò ---");
            App.getPrinter(app).setAlignment(0);

            App.getPrinter(app).printLine("Soti : " + reportStartDate);
            App.getPrinter(app).printLine("Pou : " + reportEndDate + "\n");
            App.getPrinter(app).printLine("Dat Rapò : " + reportActualDate + "\n");
            App.getPrinter(app).setAlignment(0);

            // Each row prints six lines, so three draws add eighteen lines; an empty array adds
            // none.
            if (!rapportRows.isEmpty()) {
                for (ReportRow reportRow : rapportRows) {
                    App.getPrinter(app).printLine("Tiraj : " + reportRow.getTirage());
                    App.getPrinter(app).printLine("Tikè : " + reportRow.getTicketCount());
                    App.getPrinter(app).printLine("Tikè Genyen : " + reportRow.getWinningTicketCount());
                    App.getPrinter(app).printLine("Total Vant : " + reportRow.getTotalSales());
                    App.getPrinter(app).printLine("Total Pèt : " + reportRow.getTotalLoss());
                    App.getPrinter(app).printLine("Balans : " + reportRow.getBalance());
                }
            }

            // The grand totals follow the per-draw blocks, using the alignment set above.
            App.getPrinter(app).printLine("---- Gran Total ----");
            App.getPrinter(app).printLine("Total Tikè : " + grandTotalTickets);
            App.getPrinter(app).printLine("Total Tikè Genyen : " + grandWinningTickets);
            App.getPrinter(app).printLine("Total Tikè Anile : " + grandTotalCanceled);
            App.getPrinter(app).printLine("Total Vant : " + grandTotalWin + " HTG");
            App.getPrinter(app).printLine("Total Pèt : " + grandTotalPayout + " HTG");
            // The balance is computed here as sales minus payout: 5000 sold and 3200 paid gives
            // 1800 HTG.
            App.getPrinter(app).printLine("Balans : " + (grandTotalWin - grandTotalPayout) + " HTG");
            App.getPrinter(app).flush();
            // The flush comes before the 15-line feed.
            App.getPrinter(app).feedLines(15);

        } catch (Resources.NotFoundException | PrinterException | JSONException e) {
            e.printStackTrace();
        }
    }
}
