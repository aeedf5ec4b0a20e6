/*
 * Sells tickets from FicheActivity and checks what each printer path receives. ticketScreen sets
 * the device maker, logs in and waits for the draws and the ticket number, then stores the bets
 * and opens the ticket screen. print picks the first draw and waits until the backend records a
 * new ticket or a new alert appears; for a refusal it returns that alert's message. Printer stubs
 * are connected before printing and read back through their paper. The After method stops the
 * serial reader and clears the static printer services, so they do not carry into later tests.
 */
package com.example.lotto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.widget.ListView;

import com.google.gson.Gson;

import java.util.Arrays;

import aidl.IPrinterService;
import app.lotto.flow.PrinterServiceConnection;
import backend.Data;
import gocs.GoCsApi;
import gocsaidl.GoCsPrinterService;
import ipos.IposPrinter;
import model.Bet;
import posprinter.PosPrinter;
import service.PrinterServiceHolder;
import woyou.WoyouPrinter;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

/**
 * Review the ticket, sell it, and print it on each printer.
 */
@Config(shadows = BluetoothPrinter.class)
public class TicketSaleTest extends AppTestBase {
    /**
     * The numbers 12, 1234 and 4567 carry stakes of 10, 5 and 3, so the total is 18 HTG, the
     * figure every printed paper must show.
     */
    public static final Bet[] BETS = {new Bet(1, 12, 0, 10, 0), new Bet(2, 1234, 0, 5, 0), new Bet(4, 4567, 2, 3, 0)};

    @After
    public void stopSerialReader() {
        app.stopped = true;
        PrinterServiceHolder.printerService = null;
        GoCsApi.service = null;
    }

    public String stored(String key) {
        return app.getSharedPreferences("list", Context.MODE_PRIVATE).getString(key, "");
    }

    /** Logs the seller in on a device of that maker, with these bets on the ticket screen. */
    public FicheActivity ticketScreen(String manufacturer, Bet... bets) {
        ShadowBuild.setManufacturer(manufacturer);
        VenteActivity sales = loginSeller();
        // Printing takes the first stored draw and the paper checks expect NY MIDI, so both the
        // draws and the ticket number must be loaded first.
        waitFor(() -> app.getSharedPreferences("tirages", Context.MODE_PRIVATE).getString("TirageAbregers", "").contains("NY MIDI")
                && !text(sales, R.id.tv_nbtk).isEmpty());
        store(bets);
        return start(FicheActivity.class);
    }

    /** Taps print and picks the first draw; returns the dialog of the draws. */
    public static AlertDialog chooseFirstDraw(FicheActivity fiche) {
        fiche.findViewById(R.id.btn_print).performClick();
        AlertDialog draws = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(draws).clickOnItem(0);
        return draws;
    }

    /** Prints the ticket on the first draw, NY MIDI; returns the message shown if the sale is refused. */
    public String print(FicheActivity fiche) {
        // The count taken before the sale lets the wait and the check below tell whether a new
        // ticket was recorded.
        int sold = backend.data.tickets.size();
        clearStarted();
        AlertDialog draws = chooseFirstDraw(fiche);
        waitFor(() -> backend.data.tickets.size() > sold
                || ShadowAlertDialog.getLatestAlertDialog() != draws && isAlert(ShadowAlertDialog.getLatestAlertDialog()));
        // If no ticket was added, the server refused the sale and the alert holds its reason.
        if (backend.data.tickets.size() == sold) {
            return alertMessage();
        }
        // A successful sale returns to the sales screen.
        assertEquals(VenteActivity.class.getName(), nextStarted(fiche).getComponent().getClassName());
        return null;
    }

    public Data.Ticket lastSold() {
        return backend.data.tickets.get(backend.data.tickets.size() - 1);
    }

    /** What every paper holds: shop, bank, draw, ticket number, each bet and the total. */
    public void assertTicket(String paper) {
        Data.Ticket ticket = lastSold();
        // The pair 1234 is printed as 12x34, and 18 HTG is the total of BETS.
        for (String part : new String[]{"12 Ri Kapwa", "Delma", "NY MIDI", ticket.ticket_number, "12", "12x34", "4567", "18 HTG"}) {
            assertTrue(part + " not in:\n" + paper, paper.contains(part));
        }
    }

    @Test
    public void theTicketListsAllBetsAndRemovesOneOrAll() {
        FicheActivity fiche = ticketScreen("SUNMI", BETS);
        assertText("18 HTG", fiche, R.id.miztotal);
        ListView list = fiche.findViewById(R.id.lisboulebolet);
        assertEquals(3, list.getAdapter().getCount());

        // A long click on row 1, followed by confirming, removes the 1234 bet and keeps the other
        // two in their order.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !stored("List_key").contains("1234"));
        assertEquals(new Gson().toJson(Arrays.asList(BETS[0], BETS[2])), stored("List_key"));

        fiche = start(FicheActivity.class);
        fiche.findViewById(R.id.btn_trash_ticket).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Emptying the ticket stores an empty JSON array, then goes back to the sales screen.
        waitFor(() -> stored("List_key").equals("[]"));
        assertEquals(VenteActivity.class.getName(), nextStarted(fiche).getComponent().getClassName());
    }

    @Test
    public void aSoldTicketIsSavedPrintedOnSunmiAndBecomesTheLastTicket() {
        WoyouPrinter.Stub woyou = new WoyouPrinter.Stub();
        // The stub is connected by hand so that the app's SUNMI printing writes to it.
        app.woyouConnection.onServiceConnected(null, woyou);
        assertEquals(null, print(ticketScreen("SUNMI", BETS)));

        // The sale is saved as PENDING under seller user 1.
        assertEquals("PENDING", lastSold().status);
        assertEquals(1, lastSold().user_id);
        assertTicket(woyou.paper.text());
        // The first item on the paper is a bitmap, ahead of the text.
        assertTrue(woyou.paper.get(0) instanceof Bitmap);
        // After the sale, the bets become the last ticket and the current list is emptied.
        assertEquals(new Gson().toJson(Arrays.asList(BETS)), stored("lastTicket"));
        assertEquals("[]", stored("List_key"));
    }

    @Test
    public void theServersRefusalsShowTheirMessages() {
        // A stake of 150 on 13 is over the maximum of 100. Selling 100 then uses up 13's limit, so
        // a stake of 1 is refused next.
        assertEquals("Miz Maksimòm ou ka fè sou 13 se 100", print(ticketScreen("SUNMI", new Bet(1, 13, 0, 150, 0))));
        print(ticketScreen("SUNMI", new Bet(1, 13, 0, 100, 0)));
        assertEquals("Limit boul 13 la rive, ou paka vann li ankò.", print(ticketScreen("SUNMI", new Bet(1, 13, 0, 1, 0))));
        // 150 is refused as a number that is not valid for game 1.
        assertEquals("Nimewo 150 pa bon pou jwèt 1", print(ticketScreen("SUNMI", new Bet(1, 150, 0, 1, 0))));
        backend.data.bank(1).bankstatus = "INACTIVE";
        // With the bank set INACTIVE, the whole sale is refused.
        assertEquals("Bank la bloke, ou pa ka vann", print(ticketScreen("SUNMI", BETS)));
    }


    @Test
    public void aRefusedSaveKeepsTheTicketUnprintedForARetry() {
        WoyouPrinter.Stub woyou = new WoyouPrinter.Stub();
        app.woyouConnection.onServiceConnected(null, woyou);
        FicheActivity fiche = ticketScreen("SUNMI", BETS);
        // An earlier try of this ticket reached the server, which has canceled the ticket since.
        backend.data.ticket("100000000012").uid = "u1B1ts5";
        // The stored UID matches the server's canceled ticket, so the save is answered with 409.
        // The ticket is kept unprinted, with its UID, for a retry.
        app.getSharedPreferences("uid", Context.MODE_PRIVATE).edit().putString("UIDz", "u1B1ts5").commit();
        chooseFirstDraw(fiche);
        waitFor(() -> "Erè 409".equals(ShadowToast.getTextOfLatestToast()));
        assertNoWaitShown();
        assertTrue(woyou.paper.isEmpty());
        assertEquals(new Gson().toJson(Arrays.asList(BETS)), stored("List_key"));
        assertEquals("u1B1ts5", app.getSharedPreferences("uid", Context.MODE_PRIVATE).getString("UIDz", ""));
    }

    @Test
    public void aSaveThatCannotReachTheServerClosesTheWaitAndSaysSo() {
        FicheActivity fiche = ticketScreen("SUNMI", BETS);
        int sold = backend.data.tickets.size();
        // The backend is stopped once it has recorded the ticket while the screen still waits, so
        // no answer arrives. The app reports the connection and keeps the bets.
        stopBackendOnceAnswered(() -> chooseFirstDraw(fiche), () -> backend.data.tickets.size() > sold && uiWaiting());
        assertEquals("Tanpri verifye koneksyon entènèt la epi eseye ankò!", alertMessage());
        assertNoWaitShown();
        assertEquals(new Gson().toJson(Arrays.asList(BETS)), stored("List_key"));
    }

    @Test
    public void onAlpsTheTicketReachesTheIposThermalAndReceiptPrinters() {
        IposPrinter.Stub ipos = new IposPrinter.Stub();
        app.iposConnection.onServiceConnected(null, ipos);
        PosPrinter.Stub receipt = new PosPrinter.Stub();
        waitFor(() -> true); // App's own bind of the receipt service finds no service here
        // The receipt stub is connected by hand because the app's own bind found no service.
        new PrinterServiceConnection(app).onServiceConnected(null, receipt);
        print(ticketScreen("alps", BETS));
        assertTicket(ipos.paper.text());
        // Thermal printing runs asynchronously, so the test waits for the Total line before
        // reading the paper.
        waitFor(() -> app.printer.paper.text().contains("Total"));
        assertTicket(app.printer.paper.text());
        assertTicket(receipt.paper.text());
    }

    @Test
    public void onATps900OfAnotherMakerTheThermalPrinterPrintsAndTheTicketStaysTheLast() {
        // Model TPS900 combined with an unknown maker takes the thermal printer path.
        ShadowBuild.setModel("TPS900");
        print(ticketScreen("Other", BETS));
        waitFor(() -> app.printer.paper.text().contains("Total"));
        assertTicket(app.printer.paper.text());
        assertEquals(new Gson().toJson(Arrays.asList(BETS)), stored("lastTicket"));
    }

    @Test
    public void aFreeMaryajPrintsOnceOnTheThermalAndReceiptPapers() {
        app.iposConnection.onServiceConnected(null, new IposPrinter.Stub());
        PosPrinter.Stub receipt = new PosPrinter.Stub();
        waitFor(() -> true);
        new PrinterServiceConnection(app).onServiceConnected(null, receipt);
        // Two bolèt bets, 12 at 30 and 34 at 25, are sold alone; the papers then show the pair
        // 12x34.
        print(ticketScreen("alps", new Bet(1, 12, 0, 30, 0), new Bet(1, 34, 0, 25, 0)));
        waitFor(() -> app.printer.paper.text().contains("Total"));
        for (String paper : new String[]{app.printer.paper.text(), receipt.paper.text()}) {
            // The first and last positions are equal only if 12x34 appears exactly once on the
            // paper.
            assertEquals(paper, paper.indexOf("12x34"), paper.lastIndexOf("12x34"));
            assertTrue(paper, paper.contains("Maryaj gratis") && paper.contains("12x34"));
        }
    }

    @Test
    public void onMobiwireTheLogoGoesToGoCsAndTheTextToThePrinterService() {
        GoCsPrinterService.Stub gocs = new GoCsPrinterService.Stub();
        GoCsApi.service = gocs;
        IPrinterService.Stub text = new IPrinterService.Stub();
        PrinterServiceHolder.printerService = text;
        print(ticketScreen("Mobiwire", BETS));
        // The GoCs service gets exactly one item, while the ticket text goes to the printer
        // service.
        assertEquals(1, gocs.paper.size());
        assertTicket(text.paper.text());
    }

    @Test
    public void elsewhereTheChosenBluetoothPrinterPrintsIt() {
        BluetoothPrinter.pair();
        ConnecterbluetoothActivity choose = start(ConnecterbluetoothActivity.class);
        ListView devices = choose.findViewById(R.id.listblueth);
        // Choosing the first paired device and confirming saves its address under
        // SGL_PRINTER_BLTH, which the wait below checks for.
        devices.performItemClick(null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !app.getSharedPreferences("blthPrinter", 0).getString("SGL_PRINTER_BLTH", "").isEmpty());

        print(ticketScreen("Unknown", BETS));
        // The text is read from the Bluetooth shadow that received the ticket.
        assertTicket(BluetoothPrinter.text());
    }
}
