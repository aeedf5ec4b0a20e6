/*
 * Runs the main sales screen for single-number bets and keeps the ticket being built in
 * SharedPreferences. onCreate reads the stored bank and draw lists, starts an HTTP request for the
 * cash totals, restores ticketList from the "list" store, sums it into totalMiz and lists its type
 * 1 bets. New bets come from the number and stake fields, or from applyStake for every number in
 * selectedNumbers. A bet matching an existing number, type and option is merged by adding amounts.
 * saveTickets then persists the list, and the screen is rebuilt so onCreate reloads it. Popup
 * menus reopen the last ticket, open other screens or log out.
 */
package com.example.lotto;

import android.app.AlertDialog;
import android.content.Context;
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

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import app.lotto.flow.InputUtils;
import app.lotto.flow.MenuActionListener;
import app.lotto.flow.VenteHistoryLoader;
import app.lotto.flow.VenteItemLoader;

import model.Bet;
import model.Draw;

import adapter.BetAdapter;

import data.NumberSelection;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the ToolsFragment callback through applyStake and as the click handler for the main
 * popup menu.
 */
public class VenteActivity extends AppCompatActivity implements ToolsFragment.ToolsCallback, PopupMenu.OnMenuItemClickListener {


    /**
     * boulInput takes the bet number and mizInput its stake. The TextWatcher in onCreate moves
     * focus from one to the other after two digits.
     */
    public EditText boulInput,mizInput;
    public TextView totalMizText, salesText,lossText,ticketCountText;
    public Button okButton,ticketButton;

    public ListView boulListView;
    public RadioButton mariyajButton,lotto3Button,lotto4Button,lotto5Button;
    /**
     * The "nameValuePairs" object from the stored bank. It stays null until loadCaisse parses it,
     * and its "id" selects the bank for the cash request.
     */
    public JSONObject bankJson = null;
    /**
     * Last values parsed from the number and stake fields by either submit handler.
     */
    public int boulNumber, mizAmount;
    /**
     * Sum of every bet amount in ticketList, of all types, computed in onCreate and shown in
     * totalMizText.
     */
    public int totalMiz = 0;


    /**
     * applyStake creates one type 1 bet per entry, each with the same stake.
     */
    public List<Integer> selectedNumbers = new ArrayList<>();
    /**
     * Non-empty only between an edit that filled the number field to two characters and the next
     * edit. The TextWatcher uses it as the "already jumped" flag.
     */
    public StringBuilder digitBuffer = new StringBuilder();

    /**
     * Every bet of the current ticket, of all types. It is saved as JSON under "List_key" in the
     * "list" store and reloaded in each onCreate.
     */
    public ArrayList<Bet> ticketList = new ArrayList<>();
    /**
     * The type 1 subset of ticketList that backs the list view adapter.
     */
    public ArrayList<Bet> displayedList = new ArrayList<>();
    /**
     * Filled by loadTirages from the stored "TirageAbregers" array.
     */
    public ArrayList<String> abbreviatedTirages = new ArrayList<>();

    public NumberSelection store = new NumberSelection();


    /**
     * Last stake parsed by applyStake.
     */
    public int stake = 0;





    /**
     * Loaded from the "lastTicket" key when that menu item is chosen.
     */
    public ArrayList<Bet> lastTicketList = new ArrayList<Bet>();


    /**
     * For example, with 12 already on the ticket at 50, a stake of "25" and selectedNumbers [12,
     * 7], 12 becomes 75 and 7 is added at 25. Non-numeric text makes Integer.parseInt throw
     * NumberFormatException.
     */
    @Override
    public void applyStake(String stakeText) {

            if (stakeText.isEmpty()) {
                showError("Mete champ");
            } else {
                stake = Integer.parseInt(stakeText);
                for (int i = 0; i < selectedNumbers.size(); i++) {
                    // type 1, selected number, option 0, stake
                    Bet newBet = new Bet(1, selectedNumbers.get(i), 0, stake, 0);
                    boolean found = false;
                    // One-based position of the current bet, so f - 1 is its index in ticketList.
                    int f = 0;
                    for (Bet bet : ticketList) {
                        f++;
                        if (newBet.number == bet.number && newBet.type == bet.type && newBet.option == bet.option) {
                            int newAmount = bet.amount + newBet.amount;
                            Bet b = new Bet( newBet.type, newBet.number, newBet.option, newAmount, 0);
                            // List.set replaces an element without a structural change, so the
                            // enhanced for loop over ticketList can keep iterating.
                            ticketList.set(f - 1, b);
                            // displayedList holds only the type 1 bets, so the bet is found there
                            // by itself rather than by its index in ticketList.
                            displayedList.set(displayedList.indexOf(bet), b);
                            found = true;
                        }
                    }
                    // Adding happens after the loop ends, never while ticketList is being
                    // iterated.
                    if (!found) {
                        ticketList.add(newBet);
                        displayedList.add(newBet);
                    }
                }

                // Saved before the restart because the new instance rebuilds ticketList and
                // displayedList from the "list" store in onCreate.
                saveTickets();

                BetAdapter adapter =new BetAdapter(VenteActivity.this, displayedList);
                boulListView.setAdapter(adapter);

                // finish and startActivity with the same intent replace this screen with a fresh
                // instance showing the updated ticket.
                finish();

                startActivity(getIntent());

                // Passing 0 for both animations makes the restart look like an in-place refresh.
                overridePendingTransition(0, 0);

            }

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vente);
        boulInput = findViewById(R.id.inp_boul);
        mizInput = findViewById(R.id.inp_miz);


        okButton = findViewById(R.id.btnok);
        ticketButton = findViewById(R.id.btn_ticket);

        totalMizText = findViewById(R.id.miztotal);
        salesText=findViewById(R.id.tv_vnt);
        lossText=findViewById(R.id.tv_pt);
        ticketCountText=findViewById(R.id.tv_nbtk);

         lotto3Button = findViewById(R.id.btn_lotto3);
         lotto4Button = findViewById(R.id.btn_lotto4);
         lotto5Button = findViewById(R.id.btn_lotto5);
         mariyajButton = findViewById(R.id.btn_mariyaj);
        Button btnmore = findViewById(R.id.btn_more);

        try {
            // loadCaisse throws if the stored bank is not valid JSON, and loadTirages if the
            // stored draw list is not.
            loadCaisse();
            loadTirages();
        } catch (JSONException e) {
            e.printStackTrace();
            App.instance.fetchTirages();
        }
        // Runs on every create, whether or not the loads above succeeded.
        App.instance.fetchTirages();


        // The "list" store holds the current ticket under "List_key" and the previous one under
        // "lastTicket".
        SharedPreferences listPrefs = getSharedPreferences("list", Context.MODE_PRIVATE);



        Gson gson = new Gson();
        String savedJson = listPrefs.getString("List_key", "");

        // VenteItemLoader supplies the Gson target type. The result is null when nothing usable is
        // stored, which the check below replaces with an empty list.
        ticketList = gson.fromJson(savedJson, new VenteItemLoader(this).getType());

        if (ticketList == null) {
            ticketList = new ArrayList<>();
        }
        // The total counts all bet types while only type 1 bets are listed. For example, a type 1
        // bet of 50 and a type 2 bet of 20 show one row and a total of 70.
        for (Bet bet: ticketList ) {
            totalMiz += bet.amount;
                if (bet.type==1){
                    displayedList.add(bet);
                }
        }
        totalMizText.setText(totalMiz +" HTG");


        boulListView = findViewById(R.id.lisboulebolet);
        BetAdapter adapter =new BetAdapter(VenteActivity.this, displayedList);
        boulListView.setAdapter(adapter);


        // Typing a second digit moves focus to the stake field; any other edit keeps focus on the
        // number field.
        boulInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Clearing the buffer before each edit lets the next two-digit entry trigger the
                // jump again.
                if (digitBuffer.length() > 0) {
                    digitBuffer.setLength(0);
                }
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // For example, typing "4" leaves the field at length 1 and focus stays. Typing "2"
                // makes "42", fills the buffer and jumps to mizInput. The check uses the field's
                // length, not the changed range.
                if (digitBuffer.length() == 0 & boulInput.length() == 2) {
                    // Two digits typed: remember them and move on to the stake field
                    digitBuffer.append(s);
                    boulInput.clearFocus();
                    mizInput.requestFocus();
                    mizInput.setCursorVisible(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged follows onTextChanged for the same edit, so an empty buffer
                // here means no jump just happened.
                if (digitBuffer.length()==0){
                    boulInput.requestFocus();
                }
            }
        });





        // Tapping the stake field submits the bet exactly as okButton does, so a change to one
        // handler must be made to both.
        mizInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String boulInput_str = String.valueOf(boulInput.getText());
                String mizInput_str = String.valueOf(mizInput.getText());

                if (boulInput_str.isEmpty() || mizInput_str.isEmpty()) {
                    showError("Tanpri rampli chan yo!");

                } else {
                    // Stakes that parse to less than 1 are refused with an error and nothing is
                    // added.
                    if (InputUtils.parseIntText(mizInput) >=1 ) {
                        boulNumber = InputUtils.parseIntText(boulInput);
                        mizAmount = InputUtils.parseIntText(mizInput);
                        Bet b = new Bet(1, boulNumber, 0, mizAmount, 0);
                        // Add to ticketList
                        if (ticketList.isEmpty()) {
                            ticketList.add(b);
                        } else {
                            boolean found = false;
                            int f = 0;
                            // A bet with the same number, type and option is replaced by one
                            // carrying the summed amount. For example, 42 at 10 plus 42 at 15
                            // becomes 42 at 25.
                            for (Bet bet : ticketList) {
                                f++;

                                if (b.number == bet.number && b.type == bet.type && b.option == bet.option) {
                                    int newAmount = bet.amount + b.amount;
                                    Bet merged = new Bet(b.type, b.number,b.option, newAmount, 0);
                                    ticketList.set(f - 1, merged);
                                    found = true;
                                }
                            }

                            if (!found) {
                                ticketList.add(b);
                            }
                            for (Bet bet : ticketList) {
                                totalMiz += bet.amount;
                                if (bet.type==1){
                                    displayedList.add(bet);
                                }
                            }
                        }

                        // Saved before recreate, because the new instance's onCreate recomputes
                        // totalMiz and displayedList from the stored ticket.
                        saveTickets();
                        // Reset inputs
                        boulInput.getText().clear();
                        mizInput.getText().clear();
                        boulInput.requestFocus();
                        // Recreate activity to refresh UI
                        recreate();
                    } else {
                        showError("Pi piti miz la se 1 HTG!");
                    }
                }
            }
        });
        // Same merge and save logic as the stake field's click handler.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String boulInput_str = String.valueOf(boulInput.getText());
                String mizInput_str = String.valueOf(mizInput.getText());

                if (boulInput_str.isEmpty() || mizInput_str.isEmpty()) {
                    showError("Tanpri rampli chan yo!");

                } else {
                    if (InputUtils.parseIntText(mizInput) >=1 ) {
                        boulNumber = InputUtils.parseIntText(boulInput);
                        mizAmount = InputUtils.parseIntText(mizInput);
                        Bet b = new Bet(1, boulNumber, 0, mizAmount, 0);
                        // Add to ticketList
                        if (ticketList.isEmpty()) {
                            ticketList.add(b);
                        } else {
                            boolean found = false;
                            int f = 0;
                            for (Bet bet : ticketList) {
                                f++;

                                if (b.number == bet.number && b.type == bet.type && b.option == bet.option) {
                                    int newAmount = bet.amount + b.amount;
                                    Bet merged = new Bet(b.type, b.number,b.option, newAmount, 0);
                                    ticketList.set(f - 1, merged);
                                    found = true;
                                }
                            }

                            if (!found) {
                                ticketList.add(b);
                            }
                            for (Bet bet : ticketList) {
                                totalMiz += bet.amount;
                                if (bet.type==1){
                                    displayedList.add(bet);
                                }
                            }
                        }

                        saveTickets();
                        // Reset inputs
                        boulInput.getText().clear();
                        mizInput.getText().clear();
                        boulInput.requestFocus();
                        // Recreate activity to refresh UI
                        recreate();
                    } else {
                        showError("Pi piti miz la se 1 HTG!");
                    }
                }
            }
        });

        // Each of these buttons starts another screen without finishing this one, so Back returns
        // here.
        lotto3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent gotoLotto3 = new Intent(VenteActivity.this, Lotto3Activity.class);
                startActivity(gotoLotto3);
            }

        });

        lotto4Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent gotoLotto4 = new Intent(VenteActivity.this, Lotto4Activity.class);
                startActivity(gotoLotto4);
            }
        });
        lotto5Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent gotoLotto5 = new Intent(VenteActivity.this, Lotto5Activity.class);
                startActivity(gotoLotto5);
            }
        });
        mariyajButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent gotoMaryaj = new Intent(VenteActivity.this, MariageActivity.class);
                startActivity(gotoMaryaj);
            }
        });
        ticketButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent gotoFiche= new Intent(VenteActivity.this, FicheActivity.class);
                startActivity(gotoFiche);

            }
        });

    }

    /**
     * Handles the main popup's items and returns true for each id it recognises.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        // Restores the saved last ticket as the current one and rebuilds the screen. When nothing
        // is stored, the current ticket is left as it is.
        if (id == R.id.lastTicket) {
            SharedPreferences lastTickets = getSharedPreferences("list", Context.MODE_PRIVATE);
            Gson gson = new Gson();
            String lastTicketJson = lastTickets.getString("lastTicket", "");
            lastTicketList = gson.fromJson(lastTicketJson, new VenteHistoryLoader(this).getType());
            if (lastTicketList == null) {
                lastTicketList = new ArrayList<>();
            } else {
                // A fresh list replaces the current ticket entirely rather than merging with it.
                ticketList = new ArrayList<>();
                for (Bet bet : lastTicketList) {
                    ticketList.add(bet);
                }
                SharedPreferences shared = getSharedPreferences("list", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = shared.edit();
                Gson converter = new Gson();
                String json = converter.toJson(ticketList);
                // Written under the same key saveTickets uses, so onCreate after recreate loads
                // the restored ticket.
                editor.putString("List_key", json);
                editor.apply();
                recreate();
            }
            return true;
        }

        else if(id == R.id.peyeTike) {
            Intent gotoTicket= new Intent(VenteActivity.this, TicketActivity.class);
            startActivity(gotoTicket);
            return true;}

        else if(id == R.id.rapo) {
            Intent gotoRapo= new Intent(VenteActivity.this, RapoActivity.class);
            startActivity(gotoRapo);
            return true;
        }
        else if (id == R.id.resultat) {
            Intent gotoResultat = new Intent(VenteActivity.this, ResultatActivity.class);
            startActivity(gotoResultat);
            return true;
        }

       else if (id ==R.id.printer) {
            Intent printerIntent = new Intent(this, PrinterbltActivity.class);
            startActivity(printerIntent);
            return true;
        }
        else if(id == R.id.bank) {
            Intent bankIntent = new Intent(this, BankActivity.class);
            startActivity(bankIntent);
            return true;
        }
        else if (id == R.id.dekonekte) {
            // Clearing the whole "login" store also removes the "Bank" entry that loadCaisse
            // needs.
            SharedPreferences userDetails = getSharedPreferences("login", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = userDetails.edit();
            editor.clear();
            editor.apply();
            Intent goLogin = new Intent(this, LoginActivity.class);
            startActivity(goLogin);
            // Finishing keeps Back from returning to this screen after logout.
            finish();
            return true;
        }


        // Unrecognised ids are reported as not handled.
        return false;
    }

    /**
     * Reads the stored bank JSON, which must hold a "nameValuePairs" object with an "id". It then
     * asks the server for this bank's cash totals without blocking. Parse errors are rethrown to
     * the caller.
     */
    public final void loadCaisse() throws JSONException {

        SharedPreferences userDetails = getSharedPreferences("login", Context.MODE_PRIVATE);
        String bankupdate = userDetails.getString("Bank", "");

        JSONObject jsonobject = null;
        try {
            jsonobject = new JSONObject(bankupdate);
            // On a parse failure bankJson stays null, so the error goes on to the catch in
            // onCreate before the bank id is read.
            bankJson = jsonobject.getJSONObject("nameValuePairs");
        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }
        int bankId = Integer.parseInt(bankJson.getString("id"));

        // For example, a bank id of 7 gives a URL ending in "etat/caisse?bank_id=7".
        String url = getString(R.string.api_server) + "etat/caisse?bank_id=" + bankId;
        OkHttpClient client = new OkHttpClient();

        // Asynchronous request for the cash register state of this bank
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        Call call = client.newCall(requestBuilder.build());
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // The body is read on OkHttp's background thread before posting, and the views
                    // are updated on the main thread through runOnUiThread.
                    String body = response.body().string();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonobject;
                                jsonobject = new JSONObject(body);
                                // The response must contain "nbr_ticket", "vente" and "perte". A
                                // missing key is logged and the later labels are left unchanged.
                                ticketCountText.setText(jsonobject.getString("nbr_ticket"));
                                salesText.setText(jsonobject.getString("vente"));
                                lossText.setText(jsonobject.getString("perte"));

                            }catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }
                // Closes the response for both successful and unsuccessful replies, releasing the
                // connection.
                response.close();
            }
        });

    }

    /**
     * Appends each string of the stored "TirageAbregers" array to abbreviatedTirages. Text that is
     * not a JSON array throws JSONException to onCreate.
     */
    public void loadTirages() throws JSONException {
        SharedPreferences tiragePrefs = getSharedPreferences("tirages", Context.MODE_PRIVATE);


        Gson gson = new Gson();
        String abbreviatedJson = tiragePrefs.getString("TirageAbregers", "");

        JSONArray abbreviatedArray = new JSONArray(abbreviatedJson);
        for (int i = 0; i < abbreviatedArray.length(); i++) {
            abbreviatedTirages.add(abbreviatedArray.getString(i));
        }
        ArrayList<Draw> draws = gson.fromJson(tiragePrefs.getString("Tirages", ""), new TypeToken<ArrayList<Draw>>() {
        }.getType());
    }

    /**
     * Serialises all of ticketList, of every type, under "List_key". apply updates the in-memory
     * store at once and writes to disk in the background.
     */
    public void saveTickets(){
        SharedPreferences shared = getSharedPreferences("list", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        Gson gson = new Gson();
        String json = gson.toJson(ticketList);
        editor.putString("List_key", json);
        editor.apply();
    }

    /**
     * Item clicks on this popup go to onMenuItemClick.
     */
    public void showmenu (View view) {
        // Menu pour le bottom navigation bar
        PopupMenu popup = new PopupMenu(this, view);
        popup.setOnMenuItemClickListener(this);
        popup.inflate(R.menu.bottom_nav_menu);
        popup.show();
    }
    /**
     * Items on this popup are handled by MenuActionListener, not by this activity.
     */
    public void showoutils (View view) {
        PopupMenu popup = new PopupMenu(this, view);
        popup.setOnMenuItemClickListener(new MenuActionListener(this));
        popup.inflate(R.menu.outils);
        popup.show();
    }

    /**
     * Shows a titled warning dialog whose single button only dismisses it. Every input error on
     * this screen goes through here.
     */
    public final void showError(String msg) {
        new AlertDialog.Builder(this)
                .setTitle("Erè")
                .setIcon(R.drawable.ic_warning)
                .setMessage(msg)
                .setPositiveButton("Ok", (dialog, which) -> dialog.dismiss())
                .show();
    }



}
