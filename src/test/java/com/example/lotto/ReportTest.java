/*
 * Tests the report screen: its totals, a reload over a date range, and the full and summary prints
 * along each printer route. The route is chosen by the manufacturer and model set through
 * ShadowBuild. The routes are the Woyou and Ipos service stubs handed to the app's connections,
 * the app's own printer paper, and the BluetoothPrinter shadow. report() sets the manufacturer,
 * logs the seller in, opens the report and waits for reportJson. The results list and the
 * Bluetooth printer picker are also checked.
 */
package com.example.lotto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import java.util.Collections;

import ipos.IposPrinter;
import model.ReportRow;
import model.ResultRow;
import woyou.WoyouPrinter;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBuild;

/**
 * The report with its prints, the results, the Bluetooth printer setup.
 */
@Config(shadows = BluetoothPrinter.class)
public class ReportTest extends AppTestBase {

    @After
    public void stopSerialReader() {
        // Runs after every test, even a failed one, and sets the app's stopped flag.
        app.stopped = true;
    }

    public RapoActivity report(String manufacturer) {
        // The manufacturer is set before the login and before the screen starts, so it is in place
        // when they read it.
        ShadowBuild.setManufacturer(manufacturer);
        loginSeller();
        RapoActivity screen = start(RapoActivity.class);
        // reportJson stays null until the report request has answered.
        waitFor(() -> screen.reportJson != null);
        return screen;
    }

    /** The full print has a block per draw; the summary only the totals. */
    public static void assertPrints(String full, String summary) {
        for (String paper : new String[]{full, summary}) {
            // Both prints must carry the bank name, the cancelled count and the loss; only the
            // full print has a "Tiraj" line, one for each of the two draws.
            assertTrue(paper, paper.contains("Delma") && paper.contains("Total Tikè Anile : 1") && paper.contains("Total Pèt : 500 HTG"));
        }
        assertTrue(full, full.contains("Tiraj : FL MIDI") && full.contains("Tiraj : NY MIDI"));
        assertFalse(summary, summary.contains("Tiraj"));
    }

    @Test
    public void theReportShowsTheTotalsAndADrawPerLine() {
        RapoActivity screen = report("Unknown");
        assertText("2", screen, R.id.tv_total_tike);
        assertText("1", screen, R.id.tv_total_genyen);
        assertText("1", screen, R.id.tv_total_anile);
        assertText("25", screen, R.id.tv_total_vant);
        assertText("500", screen, R.id.tv_total_pet);
        // The balance is sales minus loss: 25 - 500 = -475; the FL MIDI row gives 20 - 500 = -480.
        assertText("-475", screen, R.id.tv_total_balans);
        ListView list = screen.findViewById(R.id.rapport_list);
        assertEquals(2, list.getAdapter().getCount());
        ReportRow florida = (ReportRow) list.getAdapter().getItem(0);
        assertEquals("FL MIDI 1 1 20 500 -480", florida.tirage + " " + florida.ticketCount + " " + florida.winningTicketCount
                + " " + florida.totalSales + " " + florida.totalLoss + " " + florida.balance);

        // Month 2 is shown as "Mas", so the month argument counts from zero.
        TicketTest.pick(screen, R.id.et_datedebut, 2025, 2, 1);
        TicketTest.pick(screen, R.id.et_datefin, 2025, 2, 31);
        assertText("1 Mas 2025", screen, R.id.et_datedebut);
        // Clearing reportJson makes the wait below see the new answer rather than the old one;
        // March 2025 has no tickets.
        screen.reportJson = null;
        screen.findViewById(R.id.btn_rapot).performClick();
        waitFor(() -> screen.reportJson != null);
        assertText("0", screen, R.id.tv_total_tike);
        assertEquals(0, ((ListView) screen.findViewById(R.id.rapport_list)).getAdapter().getCount());
    }

    @Test
    public void onSunmiTheReportPrintsInFullAndAsASummary() {
        WoyouPrinter.Stub full = new WoyouPrinter.Stub();
        // The stub is handed over as the service binder. A second stub replaces it before the
        // summary, so each print's text lands on its own stub.
        app.woyouConnection.onServiceConnected(null, full);
        RapoActivity screen = report("SUNMI");
        screen.findViewById(R.id.btn_print_rapo).performClick();
        WoyouPrinter.Stub summary = new WoyouPrinter.Stub();
        app.woyouConnection.onServiceConnected(null, summary);
        screen.findViewById(R.id.btn_print_rezime).performClick();
        assertPrints(full.paper.text(), summary.paper.text());
    }

    @Test
    public void onAlpsTheReportPrintsOnTheIposAndThermalPrinters() {
        IposPrinter.Stub full = new IposPrinter.Stub();
        app.iposConnection.onServiceConnected(null, full);
        RapoActivity screen = report("alps");
        screen.findViewById(R.id.btn_print_rapo).performClick();
        // The thermal print runs asynchronously, so the test waits for its balance line, then
        // clears the paper so the summary is read alone.
        waitFor(() -> app.printer.paper.text().contains("Balans : -475 HTG"));
        String thermalFull = app.printer.paper.text();
        app.printer.paper.clear();

        IposPrinter.Stub summary = new IposPrinter.Stub();
        app.iposConnection.onServiceConnected(null, summary);
        screen.findViewById(R.id.btn_print_rezime).performClick();
        assertPrints(full.paper.text(), summary.paper.text());
        waitFor(() -> app.printer.paper.text().contains("Gran Balans : -475 HTG"));
        assertPrints(thermalFull, app.printer.paper.text());
    }

    @Test
    public void onATps900OfAnotherMakerTheReportPrintsOnTheThermalPrinter() {
        // The model alone selects the thermal printer here, since the manufacturer is "Other".
        ShadowBuild.setModel("TPS900");
        RapoActivity screen = report("Other");
        screen.findViewById(R.id.btn_print_rapo).performClick();
        waitFor(() -> app.printer.paper.text().contains("Balans : -475 HTG"));
        String full = app.printer.paper.text();
        app.printer.paper.clear();
        screen.findViewById(R.id.btn_print_rezime).performClick();
        waitFor(() -> app.printer.paper.text().contains("Gran Balans : -475 HTG"));
        assertPrints(full, app.printer.paper.text());
    }

    @Test
    public void elsewhereTheReportPrintsOnTheBluetoothPrinter() {
        BluetoothPrinter.pair();
        // The saved address tells the app which bonded printer to use; mode 0 is MODE_PRIVATE.
        app.getSharedPreferences("blthPrinter", 0).edit().putString("SGL_PRINTER_BLTH", BluetoothPrinter.ADDRESS).commit();
        RapoActivity screen = report("Unknown");
        screen.findViewById(R.id.btn_print_rapo).performClick();
        // The paper is read without waiting, so the bytes must already be written when
        // performClick returns.
        String full = BluetoothPrinter.text();
        // The first socket is kept before the second print replaces BluetoothPrinter.socket.
        BluetoothSocket first = BluetoothPrinter.socket;
        // Pairing again empties the paper, so the summary's text can be read alone.
        BluetoothPrinter.pair();
        screen.findViewById(R.id.btn_print_rezime).performClick();
        assertPrints(full, BluetoothPrinter.text());
        // Each print connects again, after closing the connection of the print before.
        assertFalse(first.isConnected());
        assertTrue(BluetoothPrinter.socket.isConnected());
    }

    @Test
    public void theResultsListEachDrawsWinningNumbers() {
        ResultatActivity screen = start(ResultatActivity.class);
        waitFor(() -> screen.adapter != null);
        ListView list = screen.findViewById(R.id.tv_lisrezilta);
        // There must be one row per backend result.
        assertEquals(backend.data.results.size(), list.getAdapter().getCount());
        ResultRow florida = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ResultRow row = (ResultRow) list.getAdapter().getItem(i);
            if (row.tirage.equals("FL MIDI")) {
                florida = row;
            }
        }
        // The winning numbers are joined by spaces; the test fails with a null pointer if no FL
        // MIDI row exists.
        assertEquals("123 45 67", florida.winningNumbers);
    }

    @Test
    public void thePrinterListIsEmptyWithoutBluetoothAndFilledOnceBluetoothIsOn() {
        // Without Bluetooth support, no adapter is set on the list.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        ConnecterbluetoothActivity without = start(ConnecterbluetoothActivity.class);
        assertNull(((ListView) without.findViewById(R.id.listblueth)).getAdapter());
        ShadowBluetoothAdapter.setIsBluetoothSupported(true);

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);
        shadowOf(adapter).setBondedDevices(Collections.emptySet());
        // The controller is kept so the activity's result can be delivered later.
        ActivityController<ConnecterbluetoothActivity> choose = Robolectric.buildActivity(ConnecterbluetoothActivity.class).setup();
        assertEquals(0, choose.get().devices.size());
        // With Bluetooth off, the screen asks to enable it through an activity started for a
        // result.
        Intent enable = shadowOf(choose.get()).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());

        // The user turns Bluetooth on, and the bonded printer becomes visible.
        shadowOf(adapter).setEnabled(true);
        BluetoothPrinter.pair();
        // Delivering RESULT_OK refills the list asynchronously with the one bonded printer.
        shadowOf(choose.get()).receiveResult(enable, Activity.RESULT_OK, null);
        waitFor(() -> choose.get().devices.size() == 1);
        assertEquals(BluetoothPrinter.ADDRESS, choose.get().devices.get(0).getAddress());
    }

    @Test
    public void aBondedPrinterIsChosenSavedAndShown() {
        BluetoothPrinter.pair();
        PrinterbltActivity settings = start(PrinterbltActivity.class);
        // No printer is shown before one is chosen.
        assertText("", settings, R.id.tv_printer);
        settings.findViewById(R.id.button_printer).performClick();
        assertEquals(ConnecterbluetoothActivity.class.getName(), nextStarted(settings).getComponent().getClassName());

        ConnecterbluetoothActivity choose = start(ConnecterbluetoothActivity.class);
        ListView devices = choose.findViewById(R.id.listblueth);
        assertEquals(1, devices.getAdapter().getCount());
        // The started-activity queue is shared, so it is drained first, leaving the picker's
        // return as the next started intent.
        clearStarted();
        // Clicking row 0 opens a confirm dialog, and pressing its positive button saves the
        // printer.
        devices.performItemClick(null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(PrinterbltActivity.class.getName(), nextStarted(choose).getComponent().getClassName());
        // A new settings screen shows the saved address, so the choice persists beyond the picker.
        assertText(BluetoothPrinter.ADDRESS, start(PrinterbltActivity.class), R.id.tv_printer);
    }
}
