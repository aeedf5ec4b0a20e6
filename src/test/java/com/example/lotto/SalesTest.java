/*
 * Tests the sales screens mostly through their stored state. Bets entered with bet are kept as
 * Gson JSON of Bet in the "list" preferences under List_key, and storedBets reads them back.
 * Number-group tests open the tools popup, choose a group and fill the stake dialog of the "Zouti"
 * fragment. Game buttons, the ticket button and logging out are checked by the activity each one
 * starts. Replaying the last ticket is checked by comparing the lastTicket JSON with List_key.
 */
package com.example.lotto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;

import model.Bet;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * Bolèt bets, number groups, moving between screens and logging out,
 * replaying the last ticket.
 */
public class SalesTest extends AppTestBase {

    public ArrayList<Bet> storedBets() {
        String json = app.getSharedPreferences("list", Context.MODE_PRIVATE).getString("List_key", "");
        ArrayList<Bet> bets = new Gson().fromJson(json, new TypeToken<ArrayList<Bet>>() {}.getType());
        // Gson gives null for the empty default string, so null becomes an empty list and callers
        // can use size and isEmpty without a check.
        return bets == null ? new ArrayList<>() : bets;
    }

    /**
     * A popup must already be showing: the latest one is taken and its listener is called directly
     * with the chosen item.
     */
    public static void clickMenuItem(int id) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem item = popup.getMenu().findItem(id);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
    }

    public static void bet(Activity screen, String number, String stake) {
        type(screen, R.id.inp_boul, number);
        type(screen, R.id.inp_miz, stake);
        // Tapping OK is what checks the two fields and then stores a new bet or merges the stake
        // into an existing one.
        screen.findViewById(R.id.btnok).performClick();
    }

    @Test
    public void aBoletBetIsAddedAndTheSameNumberMerges() {
        VenteActivity screen = loginSeller();
        bet(screen, "12", "10");
        bet(screen, "07", "5");
        // Number 12 again: its stake of 15 merges into the stored 10, giving 25 instead of a third
        // bet.
        bet(screen, "12", "15");
        ArrayList<Bet> bets = storedBets();
        assertEquals(2, bets.size());
        assertEquals(25, bets.get(0).amount);
        // The typed "07" is stored as the number 7.
        assertEquals(7, bets.get(1).number);

        VenteActivity again = start(VenteActivity.class);
        // A fresh screen rebuilds from storage, so the total is 25 + 5 = 30 and the list has two
        // rows.
        assertText("30 HTG", again, R.id.miztotal);
        assertEquals(2, ((ListView) again.findViewById(R.id.lisboulebolet)).getAdapter().getCount());
    }

    @Test
    public void anEmptyFieldOrAZeroStakeAddsNothing() {
        VenteActivity screen = loginSeller();
        bet(screen, "12", "");
        // An empty stake field gives this alert and stores nothing.
        assertEquals("Tanpri rampli chan yo!", alertMessage());
        bet(screen, "12", "0");
        // A zero stake is refused with its own alert, so after both tries the stored list is still
        // empty.
        assertEquals("Pi piti miz la se 1 HTG!", alertMessage());
        assertTrue(storedBets().isEmpty());
    }

    @Test
    public void theSalesScreenTakesBetsWithoutAStoredBank() {
        loginSeller();
        // The Bank key is blanked after login to show that a blank bank does not stop a bet from
        // being stored.
        app.getSharedPreferences("login", Context.MODE_PRIVATE).edit().putString("Bank", "").commit();
        bet(start(VenteActivity.class), "12", "10");
        assertEquals(1, storedBets().size());
    }

    /** Picks a number group in the tools menu and returns the stake dialog it opens. */
    public static AlertDialog pickGroup(VenteActivity screen, int group) {
        screen.showoutils(screen.findViewById(R.id.btn_outils));
        clickMenuItem(group);
        // An always-true wait only lets queued work run, so the dialog fragment is attached before
        // it is looked up by tag.
        waitFor(() -> true);
        DialogFragment tools = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("Zouti");
        return (AlertDialog) tools.getDialog();
    }

    public void applyStake(AlertDialog dialog, String stake) {
        ((EditText) dialog.findViewById(R.id.et_mizgeneral)).setText(stake);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aNumberGroupGetsTheStakeTypedInTheToolsDialog() {
        VenteActivity screen = loginSeller();
        bet(screen, "15", "5");
        // Restarting makes the new screen load the stored bet on 15 before the group is applied to
        // it.
        screen = start(VenteActivity.class);
        applyStake(pickGroup(screen, R.id.blok10_19), "20");
        // The group is written asynchronously, so the wait is for more than the one bet stored
        // earlier.
        waitFor(() -> storedBets().size() > 1);

        ArrayList<Bet> bets = storedBets();
        assertEquals(10, bets.size());
        for (Bet bet : bets) {
            assertTrue(bet.number >= 10 && bet.number <= 19);
            // Each of 10 to 19 gets the stake of 20. Number 15 already had 5, so its stake merges
            // to 25.
            assertEquals(bet.number == 15 ? 25 : 20, bet.amount);
        }
    }

    @Test
    public void aNumberGroupMergesIntoTheBoletBetsBehindAnotherGamesBet() {
        loginSeller();
        // A bet of another game, number 345, is stored first so that it sits ahead of the bolèt
        // bets.
        store(new Bet(3, 345, 0, 2, 0));
        bet(start(VenteActivity.class), "10", "5");
        applyStake(pickGroup(start(VenteActivity.class), R.id.blok10_19), "7");
        waitFor(() -> storedBets().size() > 2);

        ArrayList<Bet> bets = storedBets();
        // The count is 1 + 10 numbers = 11. Number 10 had 5 and gains 7, giving 12 at index 1. The
        // last group bet, at index 10, holds 7 alone.
        assertEquals(11, bets.size());
        assertEquals(345, bets.get(0).number);
        assertEquals(12, bets.get(1).amount);
        assertEquals(7, bets.get(10).amount);
    }

    @Test
    public void aNumberGroupPickedAgainAfterItsDialogGetsTheStakeOnce() {
        VenteActivity screen = loginSeller();
        applyStake(pickGroup(screen, R.id.blok50_59), "");
        // An empty stake only raises an alert. Picking the group again opens a new dialog.
        assertEquals("Mete champ", alertMessage());
        applyStake(pickGroup(screen, R.id.blok50_59), "2");
        waitFor(() -> !storedBets().isEmpty());

        ArrayList<Bet> bets = storedBets();
        assertEquals(10, bets.size());
        for (Bet bet : bets) {
            // Every bet holds 2, not 4, so the earlier empty try left nothing behind to merge
            // with.
            assertEquals(2, bet.amount);
        }
    }

    @Test
    public void eachGameButtonOpensTheScreenItNames() {
        loginSeller();
        // Each row holds a screen and the four game buttons it shows besides its own.
        Object[][] screens = {
                {VenteActivity.class, new int[]{R.id.btn_lotto3, R.id.btn_lotto4, R.id.btn_lotto5, R.id.btn_mariyaj}},
                {Lotto3Activity.class, new int[]{R.id.btn_bolet, R.id.btn_lotto4, R.id.btn_lotto5, R.id.btn_mariyaj}},
                {Lotto4Activity.class, new int[]{R.id.btn_bolet, R.id.btn_lotto3, R.id.btn_lotto5, R.id.btn_mariyaj}},
                {Lotto5Activity.class, new int[]{R.id.btn_bolet, R.id.btn_lotto3, R.id.btn_lotto4, R.id.btn_mariyaj}},
                {MariageActivity.class, new int[]{R.id.btn_bolet, R.id.btn_lotto3, R.id.btn_lotto4, R.id.btn_lotto5}},
        };
        // Maps each button to the activity it must start, whichever screen it is tapped on.
        java.util.Map<Integer, Class<?>> named = new java.util.HashMap<>();
        named.put(R.id.btn_bolet, VenteActivity.class);
        named.put(R.id.btn_lotto3, Lotto3Activity.class);
        named.put(R.id.btn_lotto4, Lotto4Activity.class);
        named.put(R.id.btn_lotto5, Lotto5Activity.class);
        named.put(R.id.btn_mariyaj, MariageActivity.class);
        for (Object[] row : screens) {
            @SuppressWarnings("unchecked")
            Activity screen = start((Class<Activity>) row[0]);
            for (int button : (int[]) row[1]) {
                screen.findViewById(button).performClick();
                // The message holds the screen and button id, so a failure points to the exact
                // row.
                assertEquals(row[0] + " " + button, named.get(button).getName(),
                        shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            }
            // Every screen's ticket button must start FicheActivity.
            screen.findViewById(R.id.btn_ticket).performClick();
            assertEquals(FicheActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void logOutClearsTheLogin() {
        VenteActivity screen = loginSeller();
        screen.showmenu(screen.findViewById(R.id.btn_more));
        clickMenuItem(R.id.dekonekte);
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        // The whole "login" preferences file is emptied, not just one key.
        assertTrue(app.getSharedPreferences("login", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    @Test
    public void theLastTicketBecomesTheCurrentListFromEachScreen() {
        // The last ticket holds a bolèt bet and a bet of game 3, so the replay carries more than
        // one game.
        String last = new Gson().toJson(Arrays.asList(new Bet(1, 33, 0, 10, 0), new Bet(3, 123, 0, 5, 0)));
        loginSeller();
        app.getSharedPreferences("list", Context.MODE_PRIVATE).edit().putString("lastTicket", last).commit();

        VenteActivity vente = start(VenteActivity.class);
        vente.showmenu(vente.findViewById(R.id.btn_more));
        clickMenuItem(R.id.lastTicket);
        // Replaying copies lastTicket into List_key unchanged, so the two JSON texts must match
        // exactly.
        assertEquals(last, new Gson().toJson(storedBets()));

        // List_key is cleared first, so the second check proves that the Lotto4 screen writes it
        // itself.
        app.getSharedPreferences("list", Context.MODE_PRIVATE).edit().putString("List_key", "").commit();
        Lotto4Activity lotto4 = start(Lotto4Activity.class);
        lotto4.showmenu(lotto4.findViewById(R.id.btn_more));
        clickMenuItem(R.id.lastTicket);
        assertEquals(last, new Gson().toJson(storedBets()));
        // From Lotto4, the replay also moves to the sales screen; the start is read from the
        // application's record.
        Intent sales = shadowOf(app).getNextStartedActivity();
        assertEquals(VenteActivity.class.getName(), sales.getComponent().getClassName());
    }
}
