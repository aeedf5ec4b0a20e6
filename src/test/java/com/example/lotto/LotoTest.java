/*
 * Tests the bet screens for loto 3, 4 and 5 and for maryaj. The ticket is read back as the JSON
 * string kept under "List_key" in the "list" preferences, and compared with a Gson serialization
 * of the expected bets, so order and every field count. The arguments of Bet are, as these tests
 * use them, the game kind (1 to 5), the number, the option and the stake. answer() fills the
 * fields of an option dialog found by its fragment tag; ok() presses its positive button and waits
 * until the stored ticket changes.
 */
package com.example.lotto;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import model.Bet;

import org.junit.Test;

/**
 * Loto 3, loto 4 with its options and auto dialogs, loto 5, maryaj and maryaj auto.
 */
public class LotoTest extends AppTestBase {

    public String stored() {
        // An empty string means that no ticket has been stored yet.
        return app.getSharedPreferences("list", Context.MODE_PRIVATE).getString("List_key", "");
    }

    public static String json(Bet... bets) {
        // This serializes the same way store() does, so equal tickets give identical strings.
        return new Gson().toJson(Arrays.asList(bets));
    }

    /** Fills the fields of the dialog shown under tag and presses Ok. */
    public static AlertDialog answer(AppCompatActivity screen, String tag, int[] fields, String... values) {
        // The dialog fragment is added through posted work, so the looper runs until it can be
        // found by tag.
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag(tag) != null);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
        // Fields and values pair by index; values needs at least as many entries as fields, and an
        // empty fields array just returns the dialog.
        for (int i = 0; i < fields.length; i++) {
            ((EditText) dialog.findViewById(fields[i])).setText(values[i]);
        }
        return dialog;
    }

    public void ok(AlertDialog dialog) {
        // The snapshot is taken before the click; if the click stores nothing new, the wait below
        // fails after 15 s.
        String before = stored();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !stored().equals(before));
    }

    @Test
    public void aLoto3BetIsAddedAndMerged() {
        loginSeller();
        Lotto3Activity screen = start(Lotto3Activity.class);
        // Two bets on the same number merge into one: stakes 10 + 5 give one loto 3 bet of stake
        // 15.
        SalesTest.bet(screen, "123", "10");
        SalesTest.bet(screen, "123", "5");
        assertEquals(json(new Bet(3, 123, 0, 15, 0)), stored());
        // An empty number raises the alert and leaves the ticket unchanged; a fresh screen still
        // totals 15 HTG.
        SalesTest.bet(screen, "", "5");
        assertEquals("Tanpri rampli chan yo!", alertMessage());
        assertText("15 HTG", start(Lotto3Activity.class), R.id.miztotal);
    }

    @Test
    public void theLoto4OptionsGiveOneBetPerOptionMergedByNumberAndOption() {
        loginSeller();
        Lotto4Activity screen = start(Lotto4Activity.class);
        // Typing four digits opens the options dialog; "0512" is kept as the int 512, so the
        // leading zero is lost.
        type(screen, R.id.inp_boul, "0512");
        ok(answer(screen, "Loto 4 Obsyon", new int[]{R.id.loto4_opt1, R.id.loto4_opt3}, "10", "5"));
        // Options 1 and 3 each give their own bet on the same number; option 2, left unfilled,
        // gives none.
        assertEquals(json(new Bet(4, 512, 1, 10, 0), new Bet(4, 512, 3, 5, 0)), stored());

        Lotto4Activity again = start(Lotto4Activity.class);
        type(again, R.id.inp_boul, "0512");
        // A second round on the same number and option adds its stake: option 1 goes from 10 to
        // 12, and option 3 keeps 5.
        ok(answer(again, "Loto 4 Obsyon", new int[]{R.id.loto4_opt1}, "2"));
        assertEquals(json(new Bet(4, 512, 1, 12, 0), new Bet(4, 512, 3, 5, 0)), stored());
    }

    @Test
    public void loto4AutoPairsTheBoletNumbersAndTheirReverse() {
        loginSeller();
        Lotto4Activity screen = start(Lotto4Activity.class);
        screen.findViewById(R.id.btn_lotto4_auto).performClick();
        // With no loto 1 bets stored, the auto dialog is refused.
        assertEquals("Pa gen ase boule pou fè loto 4 otomatik!", alertMessage());

        Bet twelve = new Bet(1, 12, 0, 5, 0);
        Bet thirtyFour = new Bet(1, 34, 0, 5, 0);
        // The pair 12 and 34 combines as 12 * 100 + 34 = 1234.
        store(twelve, thirtyFour);
        screen = start(Lotto4Activity.class);
        screen.findViewById(R.id.btn_lotto4_auto).performClick();
        AlertDialog dialog = answer(screen, "Loto 4 Otomatik", new int[]{R.id.et_mizgeneralOpt2}, "10");
        ((Switch) dialog.findViewById(R.id.switch1)).setChecked(true);
        ok(dialog);
        // The general stake of the option 2 field becomes option 2 on each new bet, and the stored
        // bets keep their places ahead of them.
        assertEquals(json(twelve, thirtyFour, new Bet(4, 1234, 2, 10, 0), new Bet(4, 3412, 2, 10, 0)), stored());
    }

    @Test
    public void loto4AutoAddsOnlyTheNewPairsBesideTheStoredLoto4Bets() {
        loginSeller();
        Bet twelve = new Bet(1, 12, 0, 5, 0);
        Bet thirtyFour = new Bet(1, 34, 0, 5, 0);
        // The loto 4 bet that is already stored stays as it is, and the new pair is appended after
        // it.
        Bet loto4 = new Bet(4, 5555, 1, 3, 0);
        store(twelve, thirtyFour, loto4);
        Lotto4Activity screen = start(Lotto4Activity.class);
        screen.findViewById(R.id.btn_lotto4_auto).performClick();
        ok(answer(screen, "Loto 4 Otomatik", new int[]{R.id.et_mizgeneralOpt2}, "10"));
        assertEquals(json(twelve, thirtyFour, loto4, new Bet(4, 1234, 2, 10, 0)), stored());
    }

    @Test
    public void loto4AutoTappedTwicePairsEachBoletNumberOnce() {
        loginSeller();
        Bet twelve = new Bet(1, 12, 0, 5, 0);
        Bet thirtyFour = new Bet(1, 34, 0, 5, 0);
        store(twelve, thirtyFour);
        Lotto4Activity screen = start(Lotto4Activity.class);
        screen.findViewById(R.id.btn_lotto4_auto).performClick();
        // The first dialog is cancelled, and the second tap waits for its fragment to be gone;
        // otherwise findFragmentByTag could return the old dialog.
        answer(screen, "Loto 4 Otomatik", new int[0]).cancel();
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("Loto 4 Otomatik") == null);
        screen.findViewById(R.id.btn_lotto4_auto).performClick();
        ok(answer(screen, "Loto 4 Otomatik", new int[]{R.id.et_mizgeneralOpt1}, "5"));
        // Only one 1234 bet results, so the cancelled first tap left no pair behind.
        assertEquals(json(twelve, thirtyFour, new Bet(4, 1234, 1, 5, 0)), stored());
    }

    @Test
    public void theOkButtonBetsOnTheTypedLoto4AndLoto5Number() {
        loginSeller();
        Lotto4Activity loto4 = start(Lotto4Activity.class);
        // Typing the three-digit number "345" on the loto 4 screen still opens the options, and
        // the bet keeps 345 as its number.
        SalesTest.bet(loto4, "345", "2");
        ok(answer(loto4, "Loto 4 Obsyon", new int[]{R.id.loto4_opt1}, "2"));
        assertEquals(json(new Bet(4, 345, 1, 2, 0)), stored());

        // store() with no bets writes an empty list, which clears the ticket between the loto 4
        // and loto 5 parts.
        store();
        Lotto5Activity loto5 = start(Lotto5Activity.class);
        SalesTest.bet(loto5, "4321", "2");
        ok(answer(loto5, "Loto 5 Obsyon", new int[]{R.id.loto5_opt2}, "2"));
        assertEquals(json(new Bet(5, 4321, 2, 2, 0)), stored());
    }

    @Test
    public void aNumberRetypedAfterTheOptionsWereCancelledOpensThemAgain() {
        loginSeller();
        // Only the retyped number is stored, 0613 as 613, which shows that the cancelled dialog
        // added nothing.
        retypeAfterCancelling(start(Lotto4Activity.class), "Loto 4 Obsyon", "0512", "0613", R.id.loto4_opt1, "2");
        assertEquals(json(new Bet(4, 613, 1, 2, 0)), stored());

        store();
        retypeAfterCancelling(start(Lotto5Activity.class), "Loto 5 Obsyon", "12345", "54321", R.id.loto5_opt3, "3");
        assertEquals(json(new Bet(5, 54321, 3, 3, 0)), stored());
    }

    /** Types a number, cancels the options dialog it opens, types another and answers the dialog again. */
    public void retypeAfterCancelling(AppCompatActivity screen, String tag, String first, String second, int field, String stake) {
        type(screen, R.id.inp_boul, first);
        // An empty fields array returns the dialog untouched, so it can be cancelled.
        answer(screen, tag, new int[0]).cancel();
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag(tag) == null);
        type(screen, R.id.inp_boul, second);
        ok(answer(screen, tag, new int[]{field}, stake));
    }

    @Test
    public void theLoto5OptionsGiveOneBetPerOption() {
        loginSeller();
        Lotto5Activity screen = start(Lotto5Activity.class);
        type(screen, R.id.inp_boul, "12345");
        // An empty stake for option 2 yields no bet, so only options 1 and 3 are stored.
        ok(answer(screen, "Loto 5 Obsyon", new int[]{R.id.loto5_opt1, R.id.loto5_opt2, R.id.loto5_opt3}, "1", "", "3"));
        assertEquals(json(new Bet(5, 12345, 1, 1, 0), new Bet(5, 12345, 3, 3, 0)), stored());
    }

    @Test
    public void twoNumbersMakeOneMaryajBet() {
        loginSeller();
        MariageActivity screen = start(MariageActivity.class);
        type(screen, R.id.inp_boul, "05");
        type(screen, R.id.inp_boul2, "12");
        type(screen, R.id.inp_miz, "10");
        screen.findViewById(R.id.btnok).performClick();
        // Numbers 05 and 12 combine as 5 * 100 + 12 = 512; formatNumber splits them back into
        // two-digit halves, giving "05x12".
        assertEquals(json(new Bet(2, 512, 0, 10, 0)), stored());
        assertEquals("05x12", adapter.BetAdapter.formatNumber(new Gson().fromJson(stored(), Bet[].class)[0]));
    }

    @Test
    public void maryajAutoPairsEachTwoBoletNumbersOnce() {
        loginSeller();
        MariageActivity screen = start(MariageActivity.class);
        screen.findViewById(R.id.btn_maryaj_auto).performClick();
        assertEquals("Pa gen boule pou fè maryaj!", alertMessage());

        List<Bet> bolet = Arrays.asList(new Bet(1, 1, 0, 5, 0), new Bet(1, 22, 0, 5, 0), new Bet(1, 33, 0, 5, 0));
        store(bolet.toArray(new Bet[0]));
        screen = start(MariageActivity.class);
        screen.findViewById(R.id.btn_maryaj_auto).performClick();
        ok(answer(screen, "Maryaj Otomatik", new int[]{R.id.et_mizgeneral}, "4"));
        ArrayList<Bet> expected = new ArrayList<>(bolet);
        // Each unordered pair of the three numbers appears once, in stored order: 1 and 22 give
        // 122, 1 and 33 give 133, 22 and 33 give 2233, each with the general stake of 4.
        expected.addAll(Arrays.asList(new Bet(2, 122, 0, 4, 0), new Bet(2, 133, 0, 4, 0), new Bet(2, 2233, 0, 4, 0)));
        assertEquals(new Gson().toJson(expected), stored());
    }

    @Test
    public void maryajAutoAddsOnlyTheNewPairsBesideTheStoredMaryajBets() {
        loginSeller();
        Bet maryaj = new Bet(2, 4567, 0, 3, 0);
        Bet eight = new Bet(1, 8, 0, 5, 0);
        Bet nineteen = new Bet(1, 19, 0, 5, 0);
        store(maryaj, eight, nineteen);
        MariageActivity screen = start(MariageActivity.class);
        screen.findViewById(R.id.btn_maryaj_auto).performClick();
        ok(answer(screen, "Maryaj Otomatik", new int[]{R.id.et_mizgeneral}, "1"));
        // Only 8 and 19 are paired, giving 819; the stored maryaj bet 4567 is kept ahead of it.
        assertEquals(json(maryaj, eight, nineteen, new Bet(2, 819, 0, 1, 0)), stored());
    }
}
