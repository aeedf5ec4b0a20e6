/*
 * Lets the user enter "maryaj" bets, which are two two-digit numbers joined into one number and
 * stored as type 2 bets. The bets are kept as one JSON list in the "list" preferences. onCreate
 * loads that list, sums every stake into total, shows the type 2 bets and collects the type 1 bets
 * for automatic pairing. Manual entry goes through addBet, which merges, saves and recreates the
 * activity. The automatic dialog calls submit, which saves every new pair and restarts the screen.
 * Each path writes the list before the screen is rebuilt, because onCreate takes its state only
 * from the stored JSON.
 */
package com.example.lotto;

import android.app.AlertDialog;
import android.content.DialogInterface;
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

import app.lotto.flow.InputUtils;
import app.lotto.flow.MariageDataLoader;

import model.Bet;

import adapter.BetAdapter;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Also serves as the listener for the automatic-pairing dialog and for the popup menu opened by
 * showmenu.
 */
public class MariageActivity extends AppCompatActivity implements  MaryajAutoDialogFragment.MaryajAutoListener,PopupMenu.OnMenuItemClickListener {

    public EditText firstInput,secondInput,amountInput;
    public Button okButton,ticketButton,autoButton;
    /**
     * total is the sum of every bet's amount of any type, rebuilt in onCreate; amount holds the
     * stake last passed to submit.
     */
    public int total=0,amount=0;
    public TextView totalMizText;
    /**
     * Shared by both text watchers; when it is non-empty, the first field's two digits have
     * already been taken and focus has moved on.
     */
    public StringBuilder digitBuffer = new StringBuilder();
    public String boulNumber;
    /**
     * The full persisted list of bets of all types, written whole by saveBets.
     */
    public ArrayList<Bet>bets=new ArrayList<>();
    /**
     * The type 1 entries of bets, filled in onCreate; these are the numbers submit pairs up.
     */
    public ArrayList<Bet>singleBets=new ArrayList<>();
    public ListView betListView;
    /**
     * Backs the list view; onCreate fills it with the type 2 bets only.
     */
    public ArrayList<Bet>displayedBets=new ArrayList<>();
    public RadioButton boletRadio,lotto4Radio,lotto5Radio,mariyajRadio;

    /**
     * Merges a bet into the list by matching type, number and option. For example, an existing
     * type 2 bet on 1234 for 10 plus a new one on 1234 for 5 becomes one bet of 15. The merged bet
     * is built fresh with 0 as its last argument. Without a match, the bet is appended.
     */
    public static void addBet(MariageActivity maryajActivity, Bet bet){
       if(maryajActivity.bets.isEmpty()){
           maryajActivity.bets.add(bet);
       }else {
           int index = 0;
           boolean found = false;
           for (Bet b : maryajActivity.bets
           ) {
               // index is incremented before the comparison, so index - 1 is the position of b.
               index++;
               if (bet.number == b.number && bet.type == b.type && bet.option == b.option) {
                   int mise = b.amount + bet.amount;
                   Bet bet2 = new Bet(bet.type, bet.number, bet.option, mise, 0);
                   maryajActivity.bets.set(index - 1, bet2);
                   found = true;
               }
               }
                if (!found) {
                    maryajActivity.bets.add(bet);
                }

           // This runs only when the list was non-empty; total and displayedBets changed here are
           // rebuilt by onCreate after recreate().
           for (Bet b : maryajActivity.bets){
               maryajActivity.total += b.amount;
               if (b.type == 1) {
                   maryajActivity.displayedBets.add(b);

               }
            }
       }
        // Saving must come before recreate(), since onCreate reads the bets back from preferences;
        // apply() updates the in-memory preferences at once, so the new instance sees the change.
        maryajActivity.saveBets();
        maryajActivity.firstInput.getText().clear();
        maryajActivity.secondInput.getText().clear();
        maryajActivity.amountInput.getText().clear();
        maryajActivity.firstInput.requestFocus();
        maryajActivity.recreate();
    }



    /**
     * Builds one type 2 bet for each unordered pair of type 1 numbers, in list order, all at the
     * given stake. Three distinct singles give three pairs. Integer.parseInt throws if the text is
     * not a whole number.
     */
    @Override
    public void submit(String amountToSet) {
        amount = Integer.parseInt(amountToSet);
        displayedBets.clear();
        ArrayList<Bet>otherBets=new ArrayList<>();
        int index=0;
        for (Bet b1:singleBets){
            index++;
            int index2=0;
            for (Bet b2:singleBets){
                index2++;
                // Only entries after b1 are collected, so each pair is made once and no bet is
                // paired with itself.
                if(index<index2){
                    otherBets.add(b2);
                }
            }

            for (Bet b3:otherBets){
                if(b3.type==1){
                    // Two singles with the same number make no pair, so the auto button's size
                    // check can pass and still yield no bets.
                    if(b1.number !=b3.number){
                        // %02d pads each number to two digits before joining. For example, 7 and
                        // 23 give "0723", which parses to 723.
                        String combined = String.format("%02d",b1.number)+String.format("%02d",b3.number);
                        int toplay=Integer.parseInt(combined);
                        Bet mariyaj = new Bet(2,toplay,0,this.amount,0);
                        displayedBets.add(mariyaj);
                    }


                }

            }
            otherBets.clear();
        }
        // displayedBets was emptied of the type 2 bets loaded in onCreate, so only the new pairs are
        // added to bets.
        for (Bet b5:displayedBets){
            Bet bet=new Bet(2,b5.number,0,amount,0);
            // Unlike addBet, these bets are appended without merging, so a pair already saved
            // gains a second entry.
            bets.add(bet);
        }
        displayedBets.clear();
        saveBets();
        BetAdapter adapter=new BetAdapter(MariageActivity.this,displayedBets);
        this.betListView.setAdapter(adapter);
        // Finishing and restarting with the same intent reloads the screen from the saved list;
        // overridePendingTransition(0, 0) suppresses the animation.
        finish();
        startActivity(getIntent());
        overridePendingTransition(0, 0);

    }
    @Override
    public void onBackPressed(){
        // Returns to VenteActivity as the root of a fresh task, clearing this task's activities.
        Intent startMain = new Intent(this, VenteActivity.class);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(startMain);
        super.onBackPressed();

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mariage);
        firstInput=findViewById(R.id.inp_boul);
        secondInput=findViewById(R.id.inp_boul2);
        amountInput=findViewById(R.id.inp_miz);
        okButton=findViewById(R.id.btnok);

        ticketButton=findViewById(R.id.btn_ticket);
        totalMizText=findViewById(R.id.miztotal);
        boletRadio=findViewById(R.id.btn_bolet);
        RadioButton lotto3Radio=findViewById(R.id.btn_lotto3);
        lotto4Radio=findViewById(R.id.btn_lotto4);
        lotto5Radio=findViewById(R.id.btn_lotto5);
        mariyajRadio=findViewById(R.id.btn_mariyaj);

        autoButton=findViewById(R.id.btn_maryaj_auto);
        Button more=findViewById(R.id.btn_more);
        // An empty default means nothing was saved yet. Gson returns null for empty input, which
        // the check below replaces with an empty list.
        SharedPreferences prefs = getSharedPreferences("list", MODE_PRIVATE);
        String json = prefs.getString("List_key", "");
        Gson gson = new Gson();
        // describes the structure of ArrayList<Bet>
        Type type = new MariageDataLoader(this).getType();

        // restore the saved list of bets
        bets = gson.fromJson(json, type);
        if(bets==null){
            bets =new ArrayList<>();
        }
        // total counts bets of every type, but only type 2 bets are listed here.
        for (Bet b: bets
        ) {
            total+=b.amount;
            if(b.type==2){
                displayedBets.add(b);
            }
        }
        for (Bet b: bets
        ) {
            if(b.type==1){
                singleBets.add(b);
            }
        }
        totalMizText.setText(total+ " HTG");
        betListView=findViewById(R.id.lisboulebolet);
        BetAdapter adapter=new BetAdapter(this,displayedBets);
        betListView.setAdapter(adapter);
        firstInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
                // Both watchers share digitBuffer; it is emptied before each edit.
                if(digitBuffer.length()>0){
                    digitBuffer.setLength(0);
                }

            }
            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                // Fires once the first field holds two characters. It appends the text to the
                // buffer and moves focus to the second field.
                if( digitBuffer.length() == 0 & firstInput.length()==2){
                    digitBuffer.append(sequence);
                    firstInput.clearFocus();
                    secondInput.requestFocus();
                    secondInput.setCursorVisible(true);
                }

            }
            @Override
            public void afterTextChanged(Editable s) {
                // While the buffer is still empty, fewer than two digits have been typed, so focus
                // stays on the first field.
                if (digitBuffer.length() == 0) {
                    firstInput.requestFocus();
                }
            }
        });
        secondInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
                if(digitBuffer.length()>0){
                    digitBuffer.setLength(0);
                }

            }
            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                // Two digits in the second field move focus to the amount field.
                if(secondInput.length()==2){
                    digitBuffer.append(sequence);
                    amountInput.requestFocus();
                    amountInput.setCursorVisible(true);
                }

            }
            @Override
            public void afterTextChanged(Editable s) {
                if (digitBuffer.length() == 0) {
                    secondInput.requestFocus();
                }
            }
        });
        // Clicking the amount field submits the same way as the OK button.
        amountInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String firstText = firstInput.getText().toString();
                final String secondText = secondInput.getText().toString();

                final  String amountText= String.valueOf(amountInput.getText());


                // All three fields must be filled, and the stake must be at least 1, before a bet
                // is made.
                if(!firstText.isEmpty()&&!secondText.isEmpty()&&!amountText.isEmpty()){
                    if (InputUtils.parseIntText(amountInput) >= 1) {
                        // The two fields are joined as text, so "05" and "07" give "0507". This
                        // parses to 507, because the leading zero is lost.
                        boulNumber = firstInput.getText() + "" + secondInput.getText();
                        int number = Integer.parseInt(boulNumber);
                        // This local amount shadows the field of the same name.
                        int amount = InputUtils.parseIntText(amountInput);
                        Bet bet1 = new Bet(2, number, 0, amount, 0);
                        addBet(MariageActivity.this, bet1);
                    } else {
                        showError("Pi piti miz la se 1 HTG!");
                    }
                }else{
                    showError("Tanpri rampli chan yo!");
                }


            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String firstText = firstInput.getText().toString();
                final String secondText = secondInput.getText().toString();

                final  String amountText= String.valueOf(amountInput.getText());


                // Same checks and bet construction as the amount field's click handler.
                if(!firstText.isEmpty()&&!secondText.isEmpty()&&!amountText.isEmpty()){
                    if (InputUtils.parseIntText(amountInput) >= 1) {
                        boulNumber = firstInput.getText() + "" + secondInput.getText();
                        int number = Integer.parseInt(boulNumber);
                        int amount = InputUtils.parseIntText(amountInput);
                        Bet bet1 = new Bet(2, number, 0, amount, 0);
                        addBet(MariageActivity.this, bet1);
                    } else {
                        showError("Pi piti miz la se 1 HTG!");
                    }
                }else{
                    showError("Tanpri rampli chan yo!");
                }


            }
        });
        autoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pairing needs at least two type 1 bets; otherwise an error is shown instead of
                // the dialog.
                if(singleBets.size()<2){
                    showError("Pa gen boule pou fè maryaj!");

                }else{
                    MaryajAutoDialogFragment dialog = new MaryajAutoDialogFragment();
                    dialog.show(getSupportFragmentManager(), "Maryaj Otomatik");

                }

            }
        });
        ticketButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MariageActivity.this, FicheActivity.class);
                startActivity(intent);
            }
        });

        boletRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MariageActivity.this, VenteActivity.class);
                startActivity(intent);
            }
        });
        lotto3Radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               Intent intent = new Intent(MariageActivity.this, Lotto3Activity.class);
               startActivity(intent);
            }
        });
        lotto4Radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MariageActivity.this, Lotto4Activity.class);
                startActivity(intent);
            }
        });
        lotto5Radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MariageActivity.this, Lotto5Activity.class);
                startActivity(intent);
            }
        });


    }
    public void showoutils(View v){

    }
    /**
     * Opens the bottom_nav_menu popup anchored to v; choices go to onMenuItemClick.
     */
    public void showmenu(View v){
        PopupMenu popup = new PopupMenu(this, v);
        popup.setOnMenuItemClickListener(this); // to implement on click event on items of menu
        popup.inflate(R.menu.bottom_nav_menu);
        popup.show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        Intent intent;
        // Returns true for each handled menu item and false for any other id.
        switch (menuItem.getItemId()) {

            case R.id.bank:
                intent = new Intent(MariageActivity.this, BankActivity.class);
                startActivity(intent);
                return true;
            case R.id.lastTicket:
                App.instance.restoreTickets();
                return true;
            case R.id.rapo:

                intent = new Intent(MariageActivity.this, RapoActivity.class);
                startActivity(intent);
                return true;
            case R.id.peyeTike:

                intent = new Intent(MariageActivity.this, TicketActivity.class);
                startActivity(intent);
                return true;

            case R.id.dekonekte:
                // Logging out clears all stored login preferences before opening LoginActivity.
                SharedPreferences prefs = getSharedPreferences("login", MODE_PRIVATE);
                SharedPreferences.Editor editer=prefs.edit();
                editer.clear();
                editer.apply();
                Intent loginIntent = new Intent(this, LoginActivity.class);
                startActivity(loginIntent);
                return true;
        }
        return false;
    }
    public final void showError(String message) {

        // Shows a modal error dialog whose single OK button only dismisses it.
        new AlertDialog.Builder(this)
                .setTitle("Erè")
                .setIcon(R.drawable.ic_warning)
                .setMessage(message)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }


                }).show();

    }
    /**
     * Replaces the stored JSON with the whole current bets list.
     */
    public void saveBets() {
        // create the shared preferences object
        SharedPreferences prefs = getSharedPreferences("list", MODE_PRIVATE);

        // create the editor object
        SharedPreferences.Editor editor = prefs.edit();

        // convert the ArrayList<Bet> to a string
        Gson gson=new Gson();
        String json = gson.toJson(bets);

        // store the string in the shared preferences
        editor.putString("List_key", json);
        editor.apply();
    }

}
