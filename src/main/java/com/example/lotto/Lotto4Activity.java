/*
 * Lets the user enter loto 4 bets and keeps them in one shared bet list. onCreate reads every
 * stored bet from the "list" preferences as JSON, adds all amounts into total and lists only the
 * type 4 bets. A four-digit number, or the ok button, opens Loto4DialogFragment, whose
 * three-argument submit turns each positive amount into a bet, merges it through addTicket and
 * saves. The auto button gathers the stored type 1 bets into boules and opens
 * Loto4AutoDialogFragment, whose four-argument submit pairs them into new loto 4 numbers. Both
 * callbacks end by restarting the activity, so onCreate rebuilds the total and the list from what
 * was saved.
 */
package com.example.lotto;

import android.app.AlertDialog;
import android.content.Context;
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

import adapter.BetAdapter;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;

import app.lotto.flow.InputUtils;
import app.lotto.flow.Lotto4ListCallback;

import model.Bet;

public class Lotto4Activity extends AppCompatActivity implements  Loto4DialogFragment.Loto4Listener,
        Loto4AutoDialogFragment.Loto4AutoListener, PopupMenu.OnMenuItemClickListener {
    public Button ticketButton, okButton, autoButton;
    public EditText bouleInput, mizInput;
    public  TextView totalText;
    /**
     * Sum of the amounts of every stored bet, of all types, shown in totalText with the " HTG"
     * suffix.
     */
    public int total = 0;
    public ListView ticketList;

    /**
     * The last number read from bouleInput, kept until the option dialog calls back into the
     * three-argument submit.
     */
    public int boule;

    /**
     * The first three hold the option 1, 2 and 3 amounts from the single-number dialog, and the
     * Bet fields hold the same options from the auto dialog; a value of 0 means that option is not
     * bet.
     */
    public int firstAmount = 0,  secondAmount = 0, thirdAmount = 0,firstBet=0,secondBet=0,thirdBet=0;
    /**
     * Holds the typed number once four digits are reached, so the dialog opens only once per
     * entry; it is emptied before every text change.
     */
    public StringBuilder result = new StringBuilder();
    /**
     * Full list of bets of every type, and the only list written back to preferences;
     * displayedBets holds just what the list view shows.
     */
    public ArrayList<Bet> allTickets = new ArrayList<>();
    public ArrayList<Bet> displayedBets = new ArrayList<>();
    /**
     * Filled only by the auto button with the type 1 bets, emptied first on each click.
     */
    public ArrayList<Bet> boules = new ArrayList<>();
    public  RadioButton boletRadio,lotto3Radio,lotto5Radio,mariageRadio;

    @Override
    public void onBackPressed() {
        // NEW_TASK with CLEAR_TASK empties the back stack, so the sales screen becomes the only
        // screen left in the task.
        Intent intent = new Intent(this, VenteActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        super.onBackPressed();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {

        getSupportActionBar().hide();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lotto4);
        bouleInput = findViewById(R.id.inp_boul);
        mizInput=findViewById(R.id.inp_miz);
        okButton = findViewById(R.id.btnok);
        autoButton=findViewById(R.id.btn_lotto4_auto);
        ticketButton = findViewById(R.id.btn_ticket);
        totalText=findViewById(R.id.miztotal);
        boletRadio = findViewById(R.id.btn_bolet);
        lotto3Radio = findViewById(R.id.btn_lotto3);
        RadioButton lotto4Radio = findViewById(R.id.btn_lotto4);
        lotto5Radio = findViewById(R.id.btn_lotto5);
        mariageRadio=findViewById(R.id.btn_mariyaj);
        Button moreBtn = findViewById(R.id.btn_more);

/********** get data from shared pref *****************************/
        SharedPreferences preferences=getSharedPreferences("list",Context.MODE_PRIVATE);
        // If nothing has been saved yet, Gson returns null for the empty default, and the null
        // check below turns that into an empty list.
        String json=preferences.getString("List_key","");
        Gson converter=new Gson();
        // Gson needs the full generic list type to build Bet elements, because a plain class
        // literal cannot carry the element type.
        Type listType=new Lotto4ListCallback(this).getType();
        allTickets= converter.fromJson(json,listType);

        if(allTickets==null){
            allTickets=new ArrayList<>();
        }
        // The total counts bets of every game, while only type 4 bets go to this screen's list.
        for (Bet bet:allTickets) {
            total+=bet.amount;
            if(bet.type==4){
                displayedBets.add(bet);
            }

        }

        totalText.setText(total +" HTG");
        ticketList =findViewById(R.id.lisboulebolet);
        BetAdapter betAdapter = new BetAdapter(this, displayedBets);
        ticketList.setAdapter(betAdapter);

        /************* get the entered numbers and store in boul and miz objets*************************/
        bouleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                if(result.length()>0){
                    result.setLength(0);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The length test fires only when the field holds exactly four digits, and the
                // empty result blocks a second dialog for the same entry. For example, typing
                // "1234" opens the dialog once; deleting a digit and retyping it opens it again,
                // because beforeTextChanged emptied result.
                if(result.length()==0 & bouleInput.length()==4){
                    result.append(s);
                    bouleInput.clearFocus();
                    mizInput.requestFocus();
                    mizInput.setCursorVisible(true);
                    // The number is stored before the dialog opens, because the dialog's submit
                    // reads boule rather than the field.
                    boule=InputUtils.parseIntText(bouleInput);
                    Loto4DialogFragment dialog= new Loto4DialogFragment();
                    dialog.show(getSupportFragmentManager(), "Loto 4 Obsyon");
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Until a full number has been captured, focus is kept on the number field.
                if(result.length()==0){
                    bouleInput.requestFocus();
                }
            }
        });
        mizInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String bouleStr = String.valueOf(bouleInput.getText());
                String mizStr = String.valueOf(mizInput.getText());
                // Both fields must hold text; otherwise an error dialog asks the user to fill them
                // in.
                if (!bouleStr.isEmpty()&&!mizStr.isEmpty()){
                    boule= InputUtils.parseIntText(bouleInput);
                    int miz=Integer.parseInt(String.valueOf(mizInput.getText()));

                }else{
                    showError( "Tanpri rampli chan yo!");
                }
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String bouleStr = String.valueOf(bouleInput.getText());
                String mizStr = String.valueOf(mizInput.getText());
                // Integer.parseInt throws on text that is not a whole number, so the fields are
                // expected to hold digits only.
                if (!bouleStr.isEmpty()&&!mizStr.isEmpty()){
                    boule=Integer.parseInt(String.valueOf(bouleInput.getText()));
                    int miz=Integer.parseInt(String.valueOf(mizInput.getText()));
                    // Bets are created only when the dialog calls submit with its three amounts,
                    // not in this handler.
                    Loto4DialogFragment dialog= new Loto4DialogFragment();
                    dialog.show(getSupportFragmentManager(),"Loto 4 Obsyon");
                }else{
                    showError( "Tanpri rampli chan yo!");
                }
            }
        });
        autoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // boules is rebuilt from the type 1 bets on each click, so bets deleted elsewhere
                // do not linger between clicks.
                boules.clear();
                for (Bet bet:allTickets) {
                    total+=bet.amount;
                    if(bet.type==1){
                        boules.add(bet);
                    }
                }
                // Pairing needs at least two numbers; with zero or one, an error is shown instead
                // of the dialog.
                if(boules.size()<2){
                    showError("Pa gen ase boule pou fè loto 4 otomatik!");
                }else {
                    Loto4AutoDialogFragment dialog= new Loto4AutoDialogFragment();
                    dialog.show(getSupportFragmentManager(),"Loto 4 Otomatik");
                }
            }
        });
        ticketButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent(Lotto4Activity.this, FicheActivity.class);
                Lotto4Activity.this.startActivity(intent);
            }
        });
        // Each game radio button opens the activity for that game.
        boletRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent(Lotto4Activity.this, VenteActivity.class);
                Lotto4Activity.this.startActivity(intent);
            }
        });
        lotto3Radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent(Lotto4Activity.this, Lotto3Activity.class);
                Lotto4Activity.this.startActivity(intent);
            }
        });

        lotto5Radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent(Lotto4Activity.this, Lotto5Activity.class);
                Lotto4Activity.this.startActivity(intent);
            }
        });

        mariageRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =new Intent(Lotto4Activity.this, MariageActivity.class);
                Lotto4Activity.this.startActivity(intent);
            }
        });
    }

    @Override
    public void submit(String first, String second, String third, String reverse){
        firstBet=Integer.parseInt(first);
        secondBet=Integer.parseInt(second);
        thirdBet=Integer.parseInt(third);
        Boolean reversed=false;
        if(reverse=="1") {
            reversed = true;
        }

        // displayedBets is emptied of the loto 4 bets shown on the screen, so only the new pairs
        // are added to allTickets below.
        displayedBets.clear();
        // temp collects only the boules after the current one, so each unordered pair is visited
        // once. For example, numbers 12, 34 and 56 give the pairs (12,34), (12,56) and (34,56),
        // never (34,12).
        ArrayList<Bet> temp=new ArrayList<>();
        int i=0;
        for (Bet boul:boules) {
            i+=1;
            int n=0;
            for (Bet boulTemp:boules) {
                n+=1;
                if(i<n){
                    temp.add(boulTemp);
                }
            }
            for(Bet boulTemp:temp){
                if(boulTemp.type==1){
                    int boul1=boul.number;
                    int boul2=boulTemp.number;
                    // Pairs of two equal numbers are skipped.
                    if(boul1!=boul2){
                        // Both halves are padded to two digits before being joined. For example, 5
                        // and 34 give "05"+"34" = 534 as an int, and the mirror "34"+"05" gives
                        // 3405.
                        String boul1Str=String.format("%02d",boul1);
                        String boul2Str=String.format("%02d",boul2);
                        int pairNumber = Integer.parseInt(boul1Str+boul2Str);
                        // An option with an amount of 0 produces no bet, so each pair yields zero
                        // to three bets, or up to six when mirrored.
                        if(firstBet>0){
                            Bet bet=new Bet(4,pairNumber,1,firstBet,0);
                            displayedBets.add(bet);
                        }
                        if (secondBet>0){
                            Bet bet=new Bet(4,pairNumber,2,secondBet,0);
                            displayedBets.add(bet);
                        }
                        if(thirdBet>0){
                            Bet bet=new Bet(4,pairNumber,3,thirdBet,0);
                            displayedBets.add(bet);
                        }
                        // The mirrored number gets the same three option amounts as the original
                        // pair.
                        if(reversed){
                            int reversedPairNumber = Integer.parseInt(boul2Str+boul1Str);
                            if(firstBet>0){
                                Bet bet=new Bet(4,reversedPairNumber,1,firstBet,0);
                                displayedBets.add(bet);
                            }
                            if (secondBet>0){
                                Bet bet=new Bet(4,reversedPairNumber,2,secondBet,0);
                                displayedBets.add(bet);
                            }
                            if(thirdBet>0){
                                Bet bet=new Bet(4,reversedPairNumber,3,thirdBet,0);
                                displayedBets.add(bet);
                            }
                        }
                    }
                }
            }
            temp.clear();
        }
        // The generated bets are appended as new Bet objects without going through addTicket, so a
        // pair that already exists becomes a separate entry instead of being merged.
        for(Bet element:displayedBets){
            Bet bet = new Bet(4,element.number,element.option,element.amount,0);
            allTickets.add(bet);
        }
        displayedBets.clear();
        // The list is saved before the restart below, because the new instance reloads everything
        // from preferences in onCreate.
        saveTickets();
        BetAdapter adapter =new BetAdapter(this,displayedBets);
        ticketList.setAdapter(adapter);
        // Recreating the activity from its own intent rebuilds total and the list from the saved
        // data; overridePendingTransition(0, 0) hides the animation.
        finish();
        startActivity(getIntent());
        overridePendingTransition(0, 0);
    }

    @Override
    public void submit(String opt1, String opt2, String opt3){
        firstAmount=Integer.parseInt(opt1);
        secondAmount=Integer.parseInt(opt2);
        thirdAmount=Integer.parseInt(opt3);

        if(firstAmount>0){
            Bet bt  =new Bet(4,boule,1,firstAmount,0);
            addTicket(bt);
        }
        if(secondAmount>0){
            Bet bt  =new Bet(4,boule,2,secondAmount,0);
            addTicket(bt);
        }
        if(thirdAmount>0){
            Bet bt  =new Bet(4,boule,3,thirdAmount,0);
            addTicket(bt);
        }
        BetAdapter adapter =new BetAdapter(this,displayedBets);
        ticketList.setAdapter(adapter);
        bouleInput.getText().clear();
        mizInput.getText().clear();
        bouleInput.requestFocus();
        // Restarting reloads the saved list, so the displayed total and list include the bets just
        // added.
        finish();
        startActivity(getIntent());
        overridePendingTransition(0, 0);
    }

    /**
     * Adds a bet, or merges it into every stored bet with the same number, type and option by
     * summing the amounts. For example, a stored (4, 1234, option 1, 10) plus a new (4, 1234,
     * option 1, 5) becomes (4, 1234, option 1, 15). set() replaces an element without changing the
     * size, so it is allowed inside the for-each loop, and the list is saved at the end in both
     * branches.
     */
    public final void addTicket(Bet ticket){
        if(allTickets.isEmpty()){
            allTickets.add(ticket);
        }else{
            Boolean found=false;
            int i=0;
            for (Bet element:allTickets) {
                i+=1;
                if(ticket.number==element.number&& ticket.type==element.type&& ticket.option==element.option){
                    int mergedAmount=element.amount+ticket.amount;
                    Bet bet  =new Bet(ticket.type,ticket.number,ticket.option,mergedAmount,0);
                    allTickets.set(i-1,bet);
                    found=true;
                }
            }
            if(!found) {
                allTickets.add(ticket);
            }
            for (Bet bet:allTickets) {
                total+=bet.amount;
                if(bet.type==1){
                    displayedBets.add(bet);
                }
            }
        }
        saveTickets();
    }
    public void showmenu(View view) {
        // Builds the popup from bottom_nav_menu and sends its clicks to onMenuItemClick.
        PopupMenu popupMenu = new PopupMenu(this, view);
        popupMenu.setOnMenuItemClickListener(this);
        popupMenu.inflate(R.menu.bottom_nav_menu);
        popupMenu.show();
    }

    public void showoutils(View view) {

    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // lastTicket acts in place and returns at once; the other known items pick a target
        // activity that is started after the switch.
        Intent intent=null;
        int id=  item.getItemId() ;
        switch (id){
            case R.id.lastTicket:
                App.instance.restoreTickets();
                return true;
            case R.id.bank:

                intent=new Intent(this, BankActivity.class);
                break;
            case R.id.rapo:
                intent=new Intent(this, RapoActivity.class);
                break;

            case R.id.peyeTike:
                intent=new Intent(this, TicketActivity.class);
                break;
            case R.id.dekonekte:
                // Logging out clears every entry in the "login" preferences before the login
                // screen opens.
                SharedPreferences settings =getSharedPreferences("login",Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.clear();
                editor.apply();
                intent=new Intent(this, LoginActivity.class);
                break;
            default:
                // Returning false for an unknown item leaves the click unhandled, so startActivity
                // is never reached with a null intent.
                return false;
        }
        startActivity(intent);
        return true;
    }

    public void showError(String error){
        // The only button just closes the dialog; the screen's state is left unchanged.
        new AlertDialog.Builder(this)
                .setTitle("Erè")
                .setIcon(R.drawable.ic_warning)
                .setMessage(error)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }
    public void saveTickets(){
        // The whole list is written under a single key, replacing the previous value. apply()
        // updates the in-memory preferences at once and writes to disk in the background, so an
        // activity restarted right after still reads the new list.
        SharedPreferences preferences =getSharedPreferences("list",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Gson converter=new Gson();
        String jsonbt=converter.toJson(allTickets);//convert list to string and save in shared prefrence.
        editor.putString("List_key",jsonbt);
        editor.apply();
    }
}
