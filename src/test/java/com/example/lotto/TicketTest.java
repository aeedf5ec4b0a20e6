/*
 * Looks up tickets in TicketActivity and drives the lists of winning tickets and of the day's
 * tickets. lookUp logs in, types a number and taps search. Tests then wait for ticketInfo before
 * paying, since the pay button acts on the loaded ticket. Payments are checked through alert
 * messages and the backend's paycheck value. The list screens signal a finished load by setting
 * reportDate, which a test sets to null so it can wait on a reload.
 */
package com.example.lotto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import model.Ticket;
import woyou.WoyouPrinter;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Look up, pay and replay a ticket; the winning tickets and the tickets of the day.
 */
@Config(shadows = BluetoothPrinter.class)
public class TicketTest extends AppTestBase {

    @After
    public void stopSerialReader() {
        app.stopped = true;
    }

    public TicketActivity lookUp(String number) {
        loginSeller();
        TicketActivity screen = start(TicketActivity.class);
        type(screen, R.id.et_nimewo_tk, number);
        screen.findViewById(R.id.btn_chache_tk).performClick();
        return screen;
    }

    @Test
    public void theLookUpStopsAtTheHiddenBankKeySoNothingIsShownOrReplayed() {
        TicketActivity screen = lookUp("100000000011");
        // The lookup answer arrives asynchronously, so the checks wait until ticketInfo is set.
        waitFor(() -> screen.ticketInfo != null);
        // The callback compares the ticket's bank with bankInfo.getInt(""), a key left blank where
        // the text was hidden: the lookup stops there, before the state and the bets.
        assertEquals("", text(screen, R.id.tv_textgen));
        // The pay button stays hidden and no tickets are saved.
        assertEquals(View.GONE, screen.findViewById(R.id.btn_PayerTicket).getVisibility());
        assertTrue(screen.savedTickets.isEmpty());

        screen.findViewById(R.id.btn_rejwe_tk).performClick();
        // Replaying with no bets loaded stores an empty list, and the screen still moves to sales.
        assertEquals("[]", app.getSharedPreferences("list", Context.MODE_PRIVATE).getString("List_key", ""));
        assertEquals(VenteActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
    }

    @Test
    public void anUnknownTicketIsReportedAsUnavailable() {
        lookUp("999");
        // A number the backend does not know gives this alert.
        assertEquals("Fich pa disponib", alertMessage());
    }

    @Test
    public void onlyAWinningUnpaidTicketIsPaid() {
        TicketActivity screen = lookUp("100000000013");
        waitFor(() -> screen.ticketInfo != null);
        screen.findViewById(R.id.btn_PayerTicket).performClick();
        // Ticket 13 is not a winner, so the wait is for its dialog to close, and no success toast
        // may follow.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(!"Tike peye avek sikse".equals(ShadowToast.getTextOfLatestToast()));

        TicketActivity winner = lookUp("100000000011");
        waitFor(() -> winner.ticketInfo != null);
        winner.findViewById(R.id.btn_PayerTicket).performClick();
        assertEquals("Tike peye avek sikse", alertMessage());
        // A paycheck of 1 marks the ticket as paid on the server.
        assertEquals(1, backend.data.ticket("100000000011").paycheck);

        // Paid already: the server refuses and no second success is shown.
        winner.findViewById(R.id.btn_PayerTicket).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Every success alert shown so far is counted, so exactly one means the second tap added
        // none.
        long successes = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof android.app.AlertDialog && isAlert((android.app.AlertDialog) d) && shadowOf((android.app.AlertDialog) d).getMessage().equals("Tike peye avek sikse")).count();
        assertEquals(1, successes);
        // The refused ticket 13 was never marked as paid.
        assertEquals(0, backend.data.ticket("100000000013").paycheck);
    }

    @Test
    public void aPaymentThatCannotReachTheServerSaysSo() {
        TicketActivity screen = lookUp("100000000011");
        waitFor(() -> screen.ticketInfo != null);
        // The backend is stopped only after the lookup, so only the payment fails.
        backend.stop();
        screen.findViewById(R.id.btn_PayerTicket).performClick();
        assertEquals("Peye tike sa pa posib", alertMessage());
    }

    @Test
    public void withoutAStoredBankTheListScreensAskNothing() {
        start(TikejounenActivity.class).findViewById(R.id.btn_rapot).performClick();
        start(TicketgenyenActivity.class).findViewById(R.id.btn_rapot).performClick();
        start(RapoActivity.class).findViewById(R.id.btn_rapot).performClick();
        // With no login there is no bank, and tapping report on each list must leave no wait
        // showing.
        assertNoWaitShown();
    }

    @Test
    public void winningTicketsAreListedAndPrintedOnSunmi() {
        ShadowBuild.setManufacturer("SUNMI");
        WoyouPrinter.Stub woyou = new WoyouPrinter.Stub();
        app.woyouConnection.onServiceConnected(null, woyou);
        loginSeller();
        TicketgenyenActivity screen = start(TicketgenyenActivity.class);
        // reportDate is set once the list has loaded.
        waitFor(() -> screen.reportDate != null);
        ListView list = screen.findViewById(R.id.lvticketjounen);
        assertEquals(1, list.getAdapter().getCount());
        Ticket ticket = (Ticket) list.getAdapter().getItem(0);
        assertEquals("100000000011", ticket.ticketNumber);
        // The single winning ticket won 500.
        assertEquals(500, ticket.winAmount);

        screen.findViewById(R.id.empresyonwinticket).performClick();
        String paper = woyou.paper.text();
        assertTrue(paper, paper.contains("Tikè Genyen") && paper.contains("TNo: 100000000011") && paper.contains("Total Genyen : 500 HTG"));
    }

    @Test
    public void winningTicketsPrintOnTheBluetoothPrinter() {
        BluetoothPrinter.pair();
        // The printer address is stored directly instead of being chosen on the Bluetooth screen.
        app.getSharedPreferences("blthPrinter", 0).edit().putString("SGL_PRINTER_BLTH", BluetoothPrinter.ADDRESS).commit();
        loginSeller();
        TicketgenyenActivity screen = start(TicketgenyenActivity.class);
        waitFor(() -> screen.reportDate != null);
        screen.findViewById(R.id.empresyonwinticket).performClick();
        String paper = BluetoothPrinter.text();
        assertTrue(paper, paper.contains("Tikè Genyen") && paper.contains("TNo: 100000000011") && paper.contains("Genyen : 500 HTG"));
    }

    @Test
    public void theDaysTicketsShowTheirStatesAndPrintOnSunmi() {
        ShadowBuild.setManufacturer("SUNMI");
        WoyouPrinter.Stub woyou = new WoyouPrinter.Stub();
        app.woyouConnection.onServiceConnected(null, woyou);
        loginSeller();
        TikejounenActivity screen = start(TikejounenActivity.class);
        waitFor(() -> screen.reportDate != null);
        StringBuilder states = new StringBuilder();
        for (Ticket ticket : screen.ticketItems) {
            states.append(ticket.ticketNumber).append('=').append(ticket.state).append(' ');
        }
        // Each ticket's state is shown in list order, one state per ticket.
        assertEquals("100000000011=GENYEN 100000000012=EFASE 100000000013=Anrejistre ", states.toString());

        screen.findViewById(R.id.empresyonticketvannyo).performClick();
        String paper = woyou.paper.text();
        // The printed count includes all three tickets, the erased one as well.
        assertTrue(paper, paper.contains("Tikè Jounen") && paper.contains("EFASE") && paper.contains("Total Tikè : 3"));
    }

    /** Picks a date (month from 0) in the picker that the date button opens. */
    public static void pick(android.app.Activity screen, int button, int year, int month, int day) {
        screen.findViewById(button).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is given from 0, so 0 is January and 1 is February.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting until the picker closes makes sure the chosen date has been applied before the
        // field is read.
        waitFor(() -> !picker.isShowing());
    }

    @Test
    public void aPickedDateIsShownWithItsCreoleMonthAndBoundsTheList() {
        loginSeller();
        TikejounenActivity screen = start(TikejounenActivity.class);
        waitFor(() -> screen.reportDate != null);
        pick(screen, R.id.et_datedebut, 2026, 0, 5);
        // Month 0 is shown as Jan and month 1 as Fev.
        assertText("5 Jan 2026", screen, R.id.et_datedebut);
        pick(screen, R.id.et_datefin, 2026, 1, 28);
        assertText("28 Fev 2026", screen, R.id.et_datefin);

        // Setting reportDate to null lets the wait detect the reload. The new range holds no
        // tickets, so the list is empty rather than null.
        screen.reportDate = null;
        screen.findViewById(R.id.btn_rapot).performClick();
        waitFor(() -> screen.reportDate != null);
        assertNotNull(screen.ticketItems);
        assertTrue(screen.ticketItems.isEmpty());
    }
}
