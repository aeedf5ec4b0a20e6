/*
 * Handles entry of type-3 bets: a number typed into the first field and an amount into the second.
 * addBet merges the bet into the stored list, saves it as JSON in the "list" preferences and
 * recreates the activity, so onCreate reloads the list, recomputes the total and shows the type-3
 * bets through BetAdapter. A text watcher moves focus to the amount field once three characters
 * are typed. The radio buttons switch to the other game screens, a popup menu handles logout,
 * tickets, reports and bank, and Back restarts VenteActivity as a fresh task.
 */
package com.example.lotto;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import adapter.BetAdapter;
import model.Bet;

import app.lotto.flow.InputUtils;
import app.lotto.flow.Lotto3DismissListener;
import app.lotto.flow.Lotto3ListCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class Lotto3Activity extends AppCompatActivity implements PopupMenu.OnMenuItemClickListener {
    public RadioButton boletRadio, mariageRadio, lotto4Radio, lotto5Radio;
    public Button ticketButton, okButton;
    public ListView ticketList;
    public EditText bouleInput, mizInput;
    /**
     * Sum of the amounts of every stored bet, of all types, computed in onCreate.
     */
    public int total = 0;
    public int bouleNumber;
    public int mizNumber;
    /**
     * Holds the number text once it reaches three characters; its being non-empty marks that focus
     * has already jumped to the amount field.
     */
    public StringBuilder pendingDigits = new StringBuilder();
    /**
     * Every stored bet of any type, as loaded from preferences; displayedBets below keeps only the
     * type-3 ones for the list view.
     */
    public ArrayList<Bet> bets = new ArrayList<>();
    public ArrayList<Bet> displayedBets = new ArrayList<Bet>();
    public TextView totalView;

    /**
     * Static so it can be called with the activity from the click listeners; the button's
     * behaviour comes from Lotto3DismissListener.
     */
    public static void showError(Lotto3Activity activity, String err) {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle("Erè")
                .setIcon(R.drawable.ic_warning)
                .setMessage(err)

                .setPositiveButton("Ok", new Lotto3DismissListener(activity)).show();
    }

    public static void addBet(Lotto3Activity activity, Bet bet) { // add bet to the list of bets
        boolean BetFound = false;
        int i = 0;

        // An empty list needs no merge search, so the bet is appended directly.
        if (activity.bets.isEmpty()) {
            activity.bets.add(bet);

        } else {
            // Bets match when number, type and option are all equal; the match is replaced by a
            // new Bet with the amounts summed, e.g. existing (3, 123, 0, 10) plus new (3, 123, 0,
            // 5) becomes (3, 123, 0, 15).
            for (Bet currentbet : activity.bets) {
                // Incremented before the test, so i-1 is the index of the current element.
                i++;
                if ((bet.number == currentbet.number) && (bet.type == currentbet.type) && (bet.option == currentbet.option)) {
                    BetFound = true;
                    int mergedAmount = currentbet.amount + bet.amount;
                    Bet newBet = new Bet(bet.type, bet.number, bet.option, mergedAmount, 0);
                    // ArrayList.set does not change the list's structure, so replacing during the
                    // for-each does not throw ConcurrentModificationException.
                    activity.bets.set(
                            i-1, newBet
                    );
                }
            }
            // Adding is done after the loop because adding inside the for-each would throw
            // ConcurrentModificationException.
            if (!BetFound) { activity.bets.add(bet); }

            // These fields belong to the instance that recreate() below replaces; the new instance
            // recomputes total and displayedBets in onCreate.
            for (Bet currentbet : activity.bets) {
                activity.total += currentbet.amount;
                if (currentbet.type == 1) {
                    activity.displayedBets.add(currentbet);
                }
            }
        }

        // persist the list of bets
        SharedPreferences sharedPreferences = activity.getSharedPreferences("list", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Gson pojoSerialization = new Gson();
        String value = pojoSerialization.toJson(activity.bets); // To Json String
        editor.putString("List_key", value);
        // apply writes to disk asynchronously but updates the in-memory preferences at once, so
        // the recreated activity reads the new list.
        editor.apply();
        // clear the input fields and reload the screen
        activity.bouleInput.getText().clear();
        activity.mizInput.getText().clear();
        activity.bouleInput.requestFocus();

        // Destroys and rebuilds the activity, re-running onCreate, which reloads bets from
        // preferences and refreshes the total and list.
        activity.recreate();
    }

    public void showoutils(View view) {
    }

    public void showmenu(View v) {
        // This activity is the menu's listener, so each selection goes to onMenuItemClick.
        PopupMenu popupMenu = new PopupMenu(this, v);
        popupMenu.setOnMenuItemClickListener(this);
        popupMenu.inflate(R.menu.bottom_nav_menu);
        popupMenu.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Stays null for any item not handled below, which makes the method return false.
        Intent intent = null;
        switch (item.getItemId()) {
            case R.id.dekonekte:
                // Logging out clears every entry in the "login" preferences before returning to
                // LoginActivity.
                SharedPreferences sharedPreferences = getSharedPreferences("login", MODE_PRIVATE);
                SharedPreferences.Editor Ed = sharedPreferences.edit();
                Ed.clear();
                Ed.apply();
                intent = new Intent(Lotto3Activity.this, LoginActivity.class);
                break;
            case R.id.peyeTike:
                intent = new Intent(Lotto3Activity.this, TicketActivity.class);
                break;
            case R.id.lastTicket:
                // Handled in place without opening a screen, so it returns true directly.
                App.instance.restoreTickets();
                return true;
            case R.id.rapo:
                intent = new Intent(Lotto3Activity.this, RapoActivity.class);
                break;
            case R.id.bank:
                intent = new Intent(Lotto3Activity.this, BankActivity.class);
                break;
        }
        if (intent != null) {
            startActivity(intent);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(Lotto3Activity.this, VenteActivity.class);
        // NEW_TASK with CLEAR_TASK starts VenteActivity as the root of a fresh task, removing this
        // screen and any others in the stack; super then finishes this one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        super.onBackPressed();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        getSupportActionBar().hide();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lotto3);

        bouleInput = findViewById(R.id.inp_boul);
        mizInput = findViewById(R.id.inp_miz);
        okButton = findViewById(R.id.btnok);
        ticketButton = findViewById(R.id.btn_ticket);
        totalView = findViewById(R.id.miztotal);

        boletRadio = findViewById(R.id.btn_bolet);
        lotto4Radio = findViewById(R.id.btn_lotto4);
        lotto5Radio = findViewById(R.id.btn_lotto5);
        mariageRadio = findViewById(R.id.btn_mariyaj);

        Button moreButton = findViewById(R.id.btn_more);

        SharedPreferences sharedPreferences = getSharedPreferences("list", MODE_PRIVATE);
        Gson gson = new Gson();
        // When nothing has been saved yet, Gson returns null for the stored value, which is
        // replaced by an empty list below.
        String json = sharedPreferences.getString("List_key", "");

        // From JSON to ArrayList<Bet>
        Type type = new Lotto3ListCallback(this).getType();
        bets = gson.fromJson(json, type);

        if (bets == null) {
            bets = new ArrayList<>();
        }

        // The total counts all types while the list shows only type 3; e.g. stored bets of 10
        // (type 3) and 25 (type 1) show 35 HTG with one row.
        for (Bet currentbet : bets) {
            total += currentbet.amount;
            if (currentbet.type == 3) { displayedBets.add(currentbet); }
        }

        totalView.setText(total + " HTG");
        ticketList = findViewById(R.id.lisboulebolet);
        BetAdapter betAdapter = new BetAdapter(this, displayedBets);
        ticketList.setAdapter(betAdapter);

        bouleInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged (final Editable string) {
                // Until three characters have been captured, focus stays on the number field.
                if (pendingDigits.length() == 0) {
                    bouleInput.requestFocus();
                }
            }

            public void beforeTextChanged (final CharSequence s, final int start, final int count, final int after) {
                // Cleared before every edit, so after the number is changed the three-character
                // jump can fire again.
                if (pendingDigits.length() > 0){ pendingDigits.setLength(0); }
            }

            public void onTextChanged (final CharSequence string, final int start, final int before, final int count) {
                // Fires once when the number reaches three characters, e.g. typing 1, 2, 3
                // triggers on the third key and moves focus to the amount field.
                if ((pendingDigits.length() == 0) & (bouleInput.length() == 3)) {
                    pendingDigits.append(string);
                    bouleInput.clearFocus();
                    mizInput.requestFocus();
                    mizInput.setCursorVisible(true);
                }
            }
        });

        // Clicking the amount field submits the bet with the same checks as the OK button.
        mizInput.setOnClickListener(new View.OnClickListener() {
            public void onClick (View view){

                String bouleStr = String.valueOf(bouleInput.getText());
                String mizStr = String.valueOf(mizInput.getText());
                if (!bouleStr.isEmpty() && !mizStr.isEmpty()) {
                    // Amounts below 1 are rejected before any bet is built.
                    if ( InputUtils.parseIntText(mizInput) >= 1) {
                        bouleNumber = InputUtils.parseIntText(bouleInput);
                        mizNumber = InputUtils.parseIntText(mizInput);
                        // Type 3 and option 0, so this screen's bets merge only with other type-3
                        // bets on the same number.
                        Bet bet = new Bet(3, bouleNumber, 0, mizNumber, 0);
                        addBet(Lotto3Activity.this, bet);

                    } else {
                        showError(Lotto3Activity.this, "Pi piti miz la se 1 HTG!");
                    }
                } else {
                    showError(Lotto3Activity.this, "Tanpri rampli chan yo!");
                }

            }
        });

        // Same validation and submission as the amount-field click above.
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick (View view){

                String bouleStr = String.valueOf(bouleInput.getText());
                String mizStr = String.valueOf(mizInput.getText());
                if (!bouleStr.isEmpty() && !mizStr.isEmpty()) {
                    if ( InputUtils.parseIntText(mizInput) >= 1) {
                        bouleNumber = InputUtils.parseIntText(bouleInput);
                        mizNumber = InputUtils.parseIntText(mizInput);
                        Bet bet = new Bet(3, bouleNumber, 0, mizNumber, 0);
                        addBet(Lotto3Activity.this, bet);

                    } else {
                        showError(Lotto3Activity.this, "Pi piti miz la se 1 HTG!");
                    }
                } else {
                    showError(Lotto3Activity.this, "Tanpri rampli chan yo!");
                }

            }
        });

        ticketButton.setOnClickListener(new View.OnClickListener() {
            public void onClick (View view) {
                // Opens FicheActivity without passing data; the bets reach it only through what
                // was saved in preferences.
                Intent intent = new Intent(Lotto3Activity.this, FicheActivity.class);
                startActivity(intent);
            }
        });

        // Each game radio button starts its own screen and leaves this one on the back stack.
        boletRadio.setOnClickListener(new View.OnClickListener() {
            public void onClick (View view) {
                Intent intent = new Intent(Lotto3Activity.this, VenteActivity.class);
                startActivity(intent);
            }
        });
        lotto4Radio.setOnClickListener(new View.OnClickListener() {
            public void onClick (View view) {
                Intent intent = new Intent(Lotto3Activity.this, Lotto4Activity.class);
                startActivity(intent);
            }
        });
        lotto5Radio.setOnClickListener(new View.OnClickListener() {
            public void onClick (View view) {
                Intent intent = new Intent(Lotto3Activity.this, Lotto5Activity.class);
                startActivity(intent);
            }
        });
        mariageRadio.setOnClickListener(new View.OnClickListener() {
            public void onClick (View view) {
                Intent intent = new Intent(Lotto3Activity.this, MariageActivity.class);
                startActivity(intent);
            }
        });
    }
}
